package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.Dialogbox;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.utilities.Utility;

/**
 * An Android AlertDialog with up to three buttons (first, second, third as positive, negative,
 * neutral). A click reports the button index to the listener; isShowing is true while one is up.
 */
public class AndroidDialogbox implements Dialogbox {

    public static boolean isShowing;

    public int dialogType;
    public String title, message;
    public String[] buttonTexts;
    public DialogboxListener listener;
    public Runnable[] runnables;

    public AndroidDialogbox(int dialogType, String title, String message, String[] buttonTexts, DialogboxListener listener) {
        this.dialogType = dialogType;
        this.title = title;
        this.message = message;
        this.buttonTexts = buttonTexts == null ? new String[0] : buttonTexts;
        this.listener = listener;
    }

    @Override
    public void show() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder((Context) ExtensionManager.activityContext);
                    builder.setTitle(title).setMessage(message).setCancelable(false);
                    for (int i = 0; i < buttonTexts.length && i < 3; i++) {
                        final int index = i;
                        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowing = false;
                                if (listener != null)
                                    listener.onButtonClicked(dialogType, index, runnables);
                            }
                        };
                        if (i == 0) builder.setPositiveButton(buttonTexts[i], click);
                        else if (i == 1) builder.setNegativeButton(buttonTexts[i], click);
                        else builder.setNeutralButton(buttonTexts[i], click);
                    }
                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            isShowing = false;
                        }
                    });
                    dialog.show();
                    isShowing = true;
                } catch (Exception e) {
                    isShowing = false;
                    e.printStackTrace();
                }
            }
        });
    }
}

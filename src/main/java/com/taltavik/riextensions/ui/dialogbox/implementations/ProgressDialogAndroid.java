package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialogbox.ProgressDialog;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A non-cancelable Android progress dialog with a message, made on the main thread when first
 * shown. Each call waits until the main thread has done its work (so it must not be called on
 * the main thread).
 */
public class ProgressDialogAndroid implements ProgressDialog {

    public android.app.ProgressDialog progressDialog;
    public String message = "";

    @Override
    public void setMessage2(String message) {
        this.message = message;
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.setMessage(ProgressDialogAndroid.this.message);
            }
        });
    }

    @Override
    public void setVisible(final boolean visible) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    if (progressDialog == null) {
                        progressDialog = new android.app.ProgressDialog((Context) ExtensionManager.activityContext);
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                    }
                    progressDialog.setMessage(message);
                    if (!progressDialog.isShowing())
                        progressDialog.show();
                } else if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.hide();
                }
            }
        });
    }

    @Override
    public void hide2() {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    @Override
    public void dispose() {
        hide2();
        progressDialog = null;
    }

    public static void runAndWait(final Runnable task) {
        final boolean[] done = {false};
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                done[0] = true;
            }
        });
        while (!done[0])
            Utility.sleepMillis(10);
    }
}

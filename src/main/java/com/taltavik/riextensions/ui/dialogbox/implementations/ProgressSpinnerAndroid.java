package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Spinner-only progress dialog: a borderless, transparent-backed Dialog holding a centred
 * indeterminate ProgressBar. Every method touches the dialog on the main thread and, except
 * dismissAsync, blocks the caller until that work has run.
 */
public class ProgressSpinnerAndroid extends ProgressDialogAndroid{

    public Dialog dialog;
    public ProgressBar progressBar;
    public ProgressSpinnerAndroid(boolean isTransparent) {
        // The flag starts true and the main-thread task clears it; the loop below waits on it, so
        // the constructor returns only after dialog exists or creation failed. Calling this
        // constructor on the main thread would spin forever, because the posted task could never
        // run.
        final boolean[] done = {true};
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The static activity context is used as it is; a non-Context value fails the
                    // cast and lands in the catch, leaving dialog null.
                    Context context = (Context) ExtensionManager.activityContext;

                    // Create dialog
                    dialog =  new Dialog(context);
                    // requestWindowFeature must come before setContentView, or the platform
                    // rejects it.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // A transparent window background leaves only the spinner visible instead of a
                    // dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    // Create progress bar
                    progressBar = new ProgressBar(context);
                    progressBar.setIndeterminate(true);

                    // Wrap the progress bar in a centered, transparent layout
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ));
                    layout.setBackgroundColor(Color.TRANSPARENT );

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.gravity = Gravity.CENTER;
                    layout.addView(progressBar, params);

                    // Apply the layout to the dialog
                    dialog.setContentView(layout);
                    // Not cancelable by back press or outside touch; only hide2,
                    // setVisible(false), dispose or dismissAsync remove it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    // Modify dialog window parameters
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // Wrap the window around its content
                        window.setLayout(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                        // Dim behind if requested
                        if (isTransparent) {
                            // Dim and touch-modal flags are changed only when isTransparent is
                            // true, so the dim amount below has an effect only in that case.
                            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                        }

                        // Set dim amount
                        window.setDimAmount(0.3f);
                        // Clearing FLAG_NOT_FOCUSABLE lets the dialog take focus and key events
                        // away from the activity while it is showing.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even after an exception, so the waiting constructor always returns; dialog
                // may then be null or partly set up.
                done[0] = false;
            }
        });

        // Polls every 10 ms; there is no timeout.
        while (done[0])
            Utility.sleepMillis(10);
    }

    /**
     * Static accessor for dialog, used by DismissTask.
     */
    public static Dialog getDialog(ProgressSpinnerAndroid spinner) {
        return spinner.dialog;
    }

    @Override
    public void setMessage2(String message) {

    }

    /**
     * Dismisses the dialog synchronously. The flag is set first inside the task, so the caller is
     * released even when an early return skips the dismiss.
     */
    @Override
    public void hide2() {
        final boolean[] done = {false};

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                done[0] = true;
                // Dismissing while the activity is finishing or destroyed is skipped, and the
                // dialog is left as it is.
                if((ExtensionManager.activityContext instanceof Activity) && (((Activity)ExtensionManager.activityContext).isFinishing()))
                    return;
                if((ExtensionManager.activityContext instanceof Activity) && ((Activity)ExtensionManager.activityContext).isDestroyed())
                    return;
                if(dialog!=null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        while(!done[0])
            Utility.sleepMillis(20);
    }

    /**
     * Shows or hides the same dialog instance without recreating it; hide() keeps it attached, so
     * a later show is cheap. Does nothing if creation failed and dialog is null.
     */
    @Override
    public void setVisible(boolean visible) {

        System.out.println("A  showProgressDialog   " + visible);
        final boolean[] done = {false};

        Utility.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                System.out.println("A  showProgressDialog   inside uI Thread..." + visible + "    " + dialog);
                try {
                    if (dialog!=null) {

                        if (visible) {
                            System.out.println("A  showProgressDialog   inside !=null..." + visible + "    " + dialog);
                            if (!dialog.isShowing()) {
                                System.out.println("A  showProgressDialog  !spinnerDialog.isShowing()..." + visible + "    " + dialog);
                                dialog.show();
                            }
                        } else {
                            System.out.println("A  showProgressDialog   inside else " + visible + "    " + dialog);
                            if (dialog.isShowing()) {
                                System.out.println("A  showProgressDialog  spinnerDialog.isShowing()." + visible + "    " + dialog);
                                dialog.hide();
                            }
                        }

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Reached after an exception too, so the wait below always ends.
                done[0] = true;

            }
        });

        while(!done[0])
            Utility.sleepMillis(20);
    }

    /**
     * Dispose only dismisses; the fields keep their references.
     */
    @Override
    public void dispose() {
       this.hide2();
    }


    /**
     * Non-blocking dismiss; returns before the dismiss has run.
     */
    public void dismissAsync(){
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                if(dialog !=null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Main-thread task that dismisses the spinner's dialog and then sets done[0] so a waiting thread
     * can continue. Both fields must be set before it runs.
     */
    static class DismissTask implements Runnable {
        public ProgressSpinnerAndroid spinner;
        public boolean[] done;

        @Override // java.lang.Runnable
        public void run() {
            try {
                Object obj = ExtensionManager.activityContext;
                // When the activity is finishing, the dismiss is skipped but done is still set, so the
                // waiter is released.
                if ((obj instanceof Activity) && ((Activity) obj).isFinishing()) {
                    this.done[0] = true;
                    System.out.println(" SpinnerRI_ +act finish......");
                    return;
                }
                if (ProgressSpinnerAndroid.getDialog(this.spinner) != null) {
                    System.out.println(" SpinnerRI_ spinnerDialog is dismissing.......");
                    ProgressSpinnerAndroid.getDialog(this.spinner).dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after any exception as well, so the waiter never blocks forever.
            this.done[0] = true;
        }
    }
}

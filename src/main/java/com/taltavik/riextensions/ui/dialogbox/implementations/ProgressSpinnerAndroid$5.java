package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Main-thread task that dismisses the spinner's dialog and then sets done[0] so a waiting thread
 * can continue. Both fields must be set before it runs.
 */
class ProgressSpinnerAndroid$5 implements Runnable {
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

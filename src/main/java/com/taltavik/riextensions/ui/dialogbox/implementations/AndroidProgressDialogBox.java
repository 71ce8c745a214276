package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The single download-progress dialog (a horizontal bar from 0 to 100) shown while files are
 * downloaded. Work on the dialog is posted to the main thread.
 */
public class AndroidProgressDialogBox {

    public static AndroidProgressDialogBox instance;

    public android.app.ProgressDialog progressDialog;

    public static AndroidProgressDialogBox getInstance() {
        if (instance == null)
            instance = new AndroidProgressDialogBox();
        return instance;
    }

    public static void showProgress() {
        final AndroidProgressDialogBox box = getInstance();
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (box.progressDialog == null) {
                        box.progressDialog = new android.app.ProgressDialog((Context) ExtensionManager.activityContext);
                        box.progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                        box.progressDialog.setMessage("Downloading...");
                        box.progressDialog.setCancelable(false);
                        box.progressDialog.setMax(100);
                    }
                    box.progressDialog.setProgress(0);
                    if (!box.progressDialog.isShowing())
                        box.progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void hideProgress() {
        final AndroidProgressDialogBox box = getInstance();
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (box.progressDialog != null && box.progressDialog.isShowing())
                    box.progressDialog.dismiss();
            }
        });
    }

    public void setProgress(final int progress) {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null)
                    progressDialog.setProgress(progress);
            }
        });
    }
}

package com.taltavik.riextensions.ui.dialogbox;

/**
 * A blocking "please wait" progress dialog.
 */
public interface ProgressDialog {
    void setMessage2(String message);

    void setVisible(boolean visible);

    void hide2();

    void dispose();
}

package com.taltavik.riextensions.ui.dialogbox;

/**
 * Receives the button pressed in a dialog box. The runnables are the ones attached to the
 * dialog's buttons, in button order; running them is left to the listener.
 */
public interface DialogboxListener {
    void onButtonClicked(int dialogType, int buttonIndex, Runnable[] runnableArray);
}

/*
 * Shows a platform dialog through DialogboxManager and routes its button clicks to one static
 * listener. showDialog passes a new PlatformUtilities as each dialog's callback object, and
 * onButtonClicked forwards the dialog type, button index and runnables to listener.
 */
package com.taltavik.riextensions.platformUtilities;

import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;

public class PlatformUtilities implements DialogboxListener {

    /**
     * Shared by every dialog; while it is null, button clicks are dropped.
     */
    public static PlatformUtilitiesListener listener;
    public boolean enabled = true;
    public interface PlatformUtilitiesListener {
        void onDialogButtonClicked(int dialogType, int buttonIndex, Runnable[] runnableArray);
    }

    public static void showDialog(int dialogType, String title, String message, String[] buttonTexts){
        DialogboxManager.showDialog(dialogType,title,message,buttonTexts,new PlatformUtilities());
    }

    @Override
    public void onButtonClicked(int dialogType, int buttonIndex, Runnable[] runnableArray) {
        if(listener != null){
            listener.onDialogButtonClicked(dialogType,buttonIndex, runnableArray);
        }
    }
}

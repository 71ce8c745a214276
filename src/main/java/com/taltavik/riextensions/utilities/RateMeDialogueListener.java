package com.taltavik.riextensions.utilities;

/**
 * Notified once the in-app review flow has finished.
 */


public interface RateMeDialogueListener {
    /**
     * Called on RateMeManager's executor thread, not the UI thread, once the review flow task
     * completes.
     */
    public void onDialogueDismissed();
}

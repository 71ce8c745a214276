package com.taltavik.riextensions.utilities;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Review state lives in static fields shared by RateMeManager$1, which caches reviewInfo, and
 * RateMeManager$2, which launches the flow with it.
 */
public class RateMeManager implements LifeCycleEventListener {


    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;
    public static ExecutorService executor;
    public static RateMeDialogueListener dialogueListener;


    public static void log(String message) {
         debugLog(message);
    }

    public static void debugLog(String message) {
        Debug.log("RATE_ME" + " " + message);
    }


    public static boolean setReviewInProgress(boolean v) {
        return v;
    }

    public static long recordPromptTime(long value) {
        return value;

    }

    /**
     * Clears cached review state and swaps in a fresh executor after shutting down any earlier
     * one; each call also registers one more lifecycle listener instance.
     */
    public static void init() {
        reviewManager = null;
        reviewInfo = null;
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object v) {

    }

    @Override
    public void onPause(Object v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object v) {

    }

    @Override
    public void onNewIntent(Object v) {

    }

    @Override
    public void onDestroy(Object v) {

    }
}

/*
 * Drives the in-app review flow through static state. init clears the cached manager and
 * ReviewInfo, replaces the executor and registers a lifecycle listener. ReviewInfoRequestTask
 * caches a ReviewInfo when its request succeeds. ReviewFlowLaunchTask later shows the review with
 * that value and reports completion to dialogueListener. Both tasks hand their completion work to
 * the shared executor, so init must have run before any of those callbacks fire.
 */
package com.taltavik.riextensions.utilities;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.content.Context;
import androidx.annotation.NonNull;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewManagerFactory;
import android.app.Activity;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Review state lives in static fields shared by ReviewInfoRequestTask, which caches reviewInfo, and
 * ReviewFlowLaunchTask, which launches the flow with it.
 */
public class RateMeManager implements LifeCycleEventListener {


    /**
     * Created lazily by ReviewInfoRequestTask and kept until init clears it. ReviewFlowLaunchTask
     * assumes it is set whenever reviewInfo is non-null.
     */
    public static ReviewManager reviewManager;
    public static ReviewInfo reviewInfo;
    /**
     * Single-threaded, so completion handlers from both tasks run one at a time in submission
     * order.
     */
    public static ExecutorService executor;
    /**
     * Called on the executor thread, not the main thread. When it is null, no callback is made.
     */
    public static RateMeDialogueListener dialogueListener;


    public static void log(String message) {
         debugLog(message);
    }

    public static void debugLog(String message) {
        Debug.log("RATE_ME" + " " + message);
    }


    /**
     * Returns its argument unchanged and stores nothing.
     */
    public static boolean setReviewInProgress(boolean v) {
        return v;
    }

    /**
     * Returns its argument unchanged and stores nothing.
     */
    public static long recordPromptTime(long value) {
        return value;

    }

    /**
     * shutdown lets the old executor finish handlers already queued but refuses new ones. Each
     * call adds one more RateMeManager to ExtensionManager.lifeCycleListeners.
     */
    public static void init() {
        reviewManager = null;
        reviewInfo = null;
        if (executor != null) executor.shutdown();
        executor = Executors.newSingleThreadExecutor();
        ExtensionManager.lifeCycleListeners.add(new RateMeManager());
    }

    /**
     * All lifecycle callbacks are no-ops.
     */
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

    /**
     * Creates the ReviewManager once and asks for a ReviewInfo; ReviewFlowLaunchTask launches nothing until
     * this request has succeeded and reviewInfo is set.
     */
    public static final class ReviewInfoRequestTask  implements Runnable
    {
        /**
         * ExtensionManager.appContext must be a Context for the factory call. A manager built on
         * an earlier run is reused.
         */
        @Override
        public void run()
        {
            // 1. Create ReviewManager
            if ( RateMeManager.reviewManager == null ) RateMeManager.reviewManager = ReviewManagerFactory.create((Context) ExtensionManager.appContext);
            // 2. Request reviewInfo; on failure the task carries the error.
            Task<ReviewInfo> request = RateMeManager.reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>()
            {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task)
                {
                    // The result is handled on the single-thread executor, so writes to reviewInfo run
                    // one at a time alongside ReviewFlowLaunchTask's completion work.
                    RateMeManager.executor.submit(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // On failure, the exception is cast to ReviewException to read its
                            // error code. Clearing reviewInfo makes ReviewFlowLaunchTask do
                            // nothing until a later request succeeds.
                            if ( task.isSuccessful() )
                            {
                                //  RateMe was cached  successfully
                                RateMeManager.reviewInfo = task.getResult();
                                RateMeManager.log("Successful rateMe cached ");
                            } else
                            {
                                //  fail to cache RateMe
                                RateMeManager.log("ERROR " + ((ReviewException)task.getException()).getErrorCode());

                                RateMeManager.reviewInfo = null;
                            }
                        }
                    });
                }
            });
        }
    }

    public static final class ReviewFlowLaunchTask  implements Runnable
    {
        @Override
        public void run()
        {
            // Without a cached ReviewInfo the task returns silently. ExtensionManager.appContext
            // must be an Activity here, because launchReviewFlow receives it through that cast.
            if ( RateMeManager.reviewInfo != null )
            {
                // 3. Launch the RateMe request
                Task<Void> flow = RateMeManager.reviewManager.launchReviewFlow((Activity) ExtensionManager.appContext, RateMeManager.reviewInfo);
                RateMeManager.recordPromptTime(System.currentTimeMillis());
                RateMeManager.setReviewInProgress(true);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flow is complete.
                        RateMeManager.executor.submit(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // For a Task<Void> getResult() is null, so a successful flow logs
                                // "task null". On failure getResult is skipped because it would
                                // throw.
                                RateMeManager.log("task " + (task.isSuccessful() ? task.getResult() : null));
                                if ( task.getException() != null )
                                {
                                    RateMeManager.log("getException " + task.getException());
                                }
                                RateMeManager.setReviewInProgress(false);
                                // Runs whether or not the flow succeeded, on the executor thread.
                                if (RateMeManager.dialogueListener != null) RateMeManager.dialogueListener.onDialogueDismissed();
                            }
                        });
                    }
                });
                flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        long currTime = System.currentTimeMillis();
                    }
                });

            }
        }
    }
}

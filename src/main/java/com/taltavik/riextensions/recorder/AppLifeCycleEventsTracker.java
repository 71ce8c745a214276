/*
 * Forwards Android activity lifecycle callbacks and LifeCycleEventListener events to static
 * methods of RIGamePlayRecorder: activity creation and stop are recorded, resume marks an ad end,
 * status changes report focus, and destroy shuts the recorder down. Every forwarded call swallows
 * exceptions so recording problems never reach the host app; the other callbacks do nothing.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

public class AppLifeCycleEventsTracker implements Application.ActivityLifecycleCallbacks, LifeCycleEventListener {
    /**
     * Captured once at construction and reused by onActivityStopped, whichever activity actually
     * stopped.
     */
    public String activityName;

    public AppLifeCycleEventsTracker(Context context) {
        // The context must be an Activity, otherwise the cast throws ClassCastException and
        // construction fails.
        this.activityName = ((android.app.Activity) context).getLocalClassName();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        try {
            // Unlike onActivityStopped, this records the name of the activity being created.
            RIGamePlayRecorder.recordActivity(activity.getLocalClassName());
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            RIGamePlayRecorder.recordActivity(activityName);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onCreate(Object data) {

    }

    @Override
    public void onResume(Object data) {
        try {
            // markAdEnd is tied to the listener's resume event, not to onActivityResumed, which is
            // empty.
            RIGamePlayRecorder.markAdEnd();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onPause(Object data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStatusChanged(boolean isInForeground, String status) {
        try {
            RIGamePlayRecorder.onFocusChanged(isInForeground, status);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onDestroy(Object data) {
        try {
            RIGamePlayRecorder.shutdown();
        } catch (Exception ignore) {
        }
    }
}

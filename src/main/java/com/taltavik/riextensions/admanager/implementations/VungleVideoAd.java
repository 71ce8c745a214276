/*
 * Wraps Vungle interstitial video ads behind the shared VideoAd contract and reports their
 * progress to AdManager. cacheAd starts the SDK, posts the load to the UI thread and blocks until
 * loadCallback or cancelAd clears the loading flag. On success it registers itself as a lifecycle
 * listener. Later, showAd plays the placement set in the extension config, and playCallback drives
 * the shown, closed and reward events that unregister the listener again.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleVideoAd extends VideoAd implements LifeCycleEventListener {

    /**
     * Set only by cancelAd; once true, closing the ad no longer triggers
     * AdManager.onVideoAdClosed.
     */
    public boolean dismissed;
    /**
     * True while cacheAd is waiting; load success, load error, an uninitialized SDK or cancelAd
     * set it to false and end the wait.
     */
    public boolean loading;
    /**
     * Read by cacheAd once loading is false to choose its return value.
     */
    public boolean loadFailed;
    /**
     * Set when playback starts and read by isShown after its wait.
     */
    public boolean adStarted;

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public final PlayAdCallback playCallback = new PlayAdCallback() {

        @Override
        public void onAdStart(String id) {
            logMessage("Ad Shown : " + id);
            onAdShown();

        }

        @Override
        public void onAdEnd(String id, boolean rewarded, boolean play) {
            logMessage("Ad Ended : " +id);
            onAdClosed();
            // A reward is granted when either flag is true, so an ad that was played without the
            // rewarded flag still rewards the user.
            if (rewarded || play) {
                rewardUser2();
            }
        }

        @Override
        public void onError(String id, Throwable error) {
            logMessage("Error while showing : " +id+ " : " +error.getLocalizedMessage());
        }
    };


    public final LoadAdCallback loadCallback = new LoadAdCallback() {

        @Override
        public void onAdLoad(String id) {
            logMessage("AdLoaded : " + id);
            loading = false;
            loadFailed = false;
        }

        @Override
        public void onError(String id, Throwable error) {
            logMessage("Load Error for ID : " +id+ " : " +error.getLocalizedMessage());

            try {
                // When the load error is a VungleException with code 9, the shared SDK
                // initialization state is reset. Other exception types make the cast throw, which
                // is only logged.
                if (((VungleException) error).getExceptionCode() == 9) {
                    VungleAd.resetSdkInitialized();
                }
            } catch (ClassCastException e) {
                logMessage(e.getMessage());
            }
            // Both flags are updated after the check so that cacheAd's loop ends and returns
            // false.
            loading = false;
            loadFailed = true;
        }
    };

    public static void logMessage(String message) {
        log(message);

    }

    public void onAdShown() {
        adStarted = true;
        AdManagerEvents events = AdManager.events;
        if (events != null) events.onAdShown();
    }

    public void onAdClosed() {
        // Undoes the registration done in cacheAd after a successful load.
        ExtensionManager.lifeCycleEventListeners.remove(this);

        if ((!dismissed) && (AdManager.events != null)) AdManager.onVideoAdClosed();
    }

    public void rewardUser2() {
        log("rewardUser()");
        AdManager.rewardUser(this);

    }

    @Override
    public boolean cacheAd(String source, final String placementId) {

        // The load is posted only if the SDK reports it is initialized; otherwise the load is
        // marked as failed so the loop below ends and false is returned.
        VungleAd.initSdk();
        log("Cache Ad");
        loading = true;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Vungle.isInitialized()) {
                    Vungle.loadAd(placementId, loadCallback);
                } else {
                    loadFailed = true;
                    loading = false;
                }
            }
        });

        // block until the load callback or cancelAd() ends the loading state
        while (loading) {
            Utility.sleep(500);
        }
        if (loadFailed) {
            return false;
        } else {
            // Registered only for successful loads, so failed or cancelled loads leave no listener
            // behind.
            ExtensionManager.lifeCycleEventListeners.add(this);
            return true;
        }
    }

    @Override
    public boolean isShown() {
        // Gives the ad ExtensionManager.adStartWaitTime to start before reporting whether
        // onAdStart fired.
        Utility.sleep(ExtensionManager.adStartWaitTime);
        return adStarted;
    }



    public static void log(String message) {
        Debug.log("<VUNGLE_VIDEO>" + message);
    }


    @Override
    public void showAd(String source) {
        log("Show Ad : " +source);
        // The placement comes from the "vungle_video" config entry, not from the id passed to
        // cacheAd. Without that entry a fixed fallback id is used, and canPlayAd decides whether
        // it plays.
        String placementId = (ExtensionManager.config.containsKey("vungle_video") ? (String) ExtensionManager.config.get("vungle_video") : "---");
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, null, playCallback);
        } else {
            log("Cannot Play Ad : " + placementId);
        }
    }


    @Override
    public void cancelAd() {
        // Marks the ad dismissed and forces the load to count as failed, so a blocked cacheAd
        // returns false at its next poll.
        dismissed = true;
        loading = false;
        loadFailed = true;
    }

    @Override
    public void onResume(Object params) {

    }

    @Override
    public void onPause(Object params) {
    }

    @Override
    public void onDestroy(Object params) {
       
    }

    @Override
    public void onNewIntent(Object params) {
     
    }

    @Override
    public void onActivityResult(int n, int n2, Object obj) {

    }
}

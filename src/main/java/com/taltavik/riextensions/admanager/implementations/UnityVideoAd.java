/*
 * Wraps Unity Ads rewarded video for the ad manager. requestAd starts Unity initialization through
 * UnityInitHelper and polls until it completes or times out. It then calls UnityAds.load and
 * blocks its own thread on the loading flag until the load listener clears it through onAdLoaded
 * or onAdFailedToLoad. setAdUnit plays the stored placement with UnityAds.show, and its listener
 * routes start, click, completion and failure into AdManager callbacks, while showAd marks the ad
 * cancelled and failed. The static shown flag is written by onAdShown and read by isLoaded, and
 * the cancelled flag decides in onAdClosed whether AdManager is told about the close.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAd extends VideoAd implements LifeCycleEventListener {

    /**
     * Static, so every instance shares it: setAdUnit clears it before a show and onAdShown sets it
     * when playback starts.
     */
    public static boolean shown;
    /**
     * Set before the load request and cleared by either load callback or by showAd; requestAd
     * sleeps while it stays true.
     */
    public boolean loading = false;
    /**
     * Read by requestAd after its wait to pick the return value; true after a load failure, a show
     * failure or showAd.
     */
    public boolean failed = false;
    /**
     * Set only by showAd; while true, onAdClosed skips AdManager.onAdClosed.
     */
    public boolean cancelled = false;
    public static boolean initialized;
    public String spotName;
    public String placementId = null;

    /**
     * Resets only this class's static flags; UnityInitHelper keeps its own state.
     */
    public static void init() {
        log("unity video ad init");
        shown = false;
        initialized = false;
    }

    /**
     * Hands the SDK's failure message to setPlacement on the given instance; the load listener
     * calls it with the outer instance.
     */
    public static void notifyFailure(UnityVideoAd unityVideoAd, String message) {
        unityVideoAd.setPlacement(message);
    }

    public static void logEvent(String message) {
        log(message);
    }

    private static void log(String message) {
        Debug.log("UnityAdVideo>>> " + message);
    }

    /**
     * Static accessors for the show listener's click event, which passes this ad's spot name and
     * placement id to AdManager.
     */
    public static String getSpotName(UnityVideoAd unityVideoAd) {
        return unityVideoAd.spotName;
    }

    public static String getPlacementId(UnityVideoAd unityVideoAd) {
        return unityVideoAd.placementId;
    }

    @Override
    public void onCreate(Object arg1) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume(Object arg1) {
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Object data) {
    }

    @Override
    public void onPause(Object arg1) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStatusChanged(boolean arg0, String arg1) {
    }

    @Override
    public void onDestroy(Object arg1) {
    }

    @Override
    public boolean requestAd(String spotName, String placementId) {
        //init the spot name
        this.spotName = spotName;
        //init Unity if not already inited
        try {
            // Only the first call since the last reset starts the SDK; later calls just log.
            UnityInitHelper.initialize();
        } catch (Exception e) {
            // A thrown exception marks the load as failed, but execution still falls through to
            // the wait loop below.
            onAdFailedToLoad();
        }

        // Init wait is retryCount minus 3 but at least 10 seconds, e.g. retryCount 30
        // gives 27 s and retryCount 5 gives 10 s.
        long limit = retryCount - 3;
        // Elapsed wait in milliseconds, stepped by 500, so a limit of 10 s gives at most 20
        // sleeps.
        long t = 0;
        limit = Math.max(10, limit);

        while (!UnityInitHelper.initialized && t < limit * 1000) {
            t += 500;
            Utility.sleepMillis(500);
        }

        // Initialization did not finish in time, so no load is attempted and "InitTimedOut" is
        // passed to setPlacement.
        if (!UnityInitHelper.initialized) {
            setPlacement("InitTimedOut");
            return false;
        }

        // Paired with recordEndTime in the load callback to time the load request.
        recordStartTime();

        DictionaryKeyValue<String, String> dict = new DictionaryKeyValue<>();
        dict.put("unity video ad spot", spotName);

        loading = true;
        // Returns false before any load request when no unity_key is registered.
        if (ExtensionManager.idsDictionary.get("unity_key") == null) {
            log("unity_key not found");
            return false;
        }

        log("Unity video about to cache for " + placementId);

        // Stored so setAdUnit shows this same placement and the click event reports it.
        this.placementId = placementId;

        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                recordEndTime();
                onAdLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                notifyFailure(UnityVideoAd.this, message);
                logEvent("onAdFailedToLoad: " + message);
                onAdFailedToLoad();
            }
        });


        // No time limit here: the loop ends only when onAdLoaded, onAdFailedToLoad or showAd sets
        // loading to false.
        while (loading)
            Utility.sleepMillis(500);

        // failed is true after a load failure or when showAd ran during the wait; a successful
        // load clears it.
        if (failed) {
            log("Returning false " + spotName);
            return false;
        }
        log("Returning True " + spotName);
        return true;
    }

    @Override
    public void showAd() {
        // Ends a pending requestAd wait with a false result and marks the ad cancelled, so a later
        // close does not reach AdManager.onAdClosed.
        EventLogger.e("RI_UnityVideoAd_cancelAd_" + spotName);
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isLoaded() {

        // Waits a fixed 6 s, then reports whether onUnityAdsShowStart has fired for the current
        // show.
        Utility.sleepMillis(6000);
        return shown;
    }

    @Override
    public void setAdUnit(String adUnit) {

        EventLogger.e("RI_UnityVideoAd_showAd_" + spotName);
        // Cleared before the show so isLoaded reflects only this show.
        shown = false;
        UnityAds.show((Activity) ExtensionManager.activityContext, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A show failure reuses the load-failure path, which clears loading and sets
                // failed.
                onAdFailedToLoad();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                onAdShown();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                AdManager.sendAdEvent(AdManager.rewardedClickedEvent, state,
                                      UnityVideoAd.getSpotName(UnityVideoAd.this), UnityVideoAd.getPlacementId(UnityVideoAd.this),
                                      errorMessage);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // COMPLETED grants the reward and SKIPPED reports that the listener finished; any
                // other state does neither, but closeAd runs in every case.
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    onRewarded();
                } else if (state == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                    onSkipped();
                }
                closeAd();
            }
        });
    }


    public void reportShown() {
        AdManager.onAdShown(spotName);
    }

    public void onAdLoaded() {
        EventLogger.e("RI_UnityVideoAd_onAdLoaded1_" + spotName);
        log("unity video ad loaded");
        loading = false;
        failed = false;
    }

    public void onAdShown() {

        log("unity video ad shown");
        shown = true;
        // Audio stays muted during playback; closeAd unmutes it.
        AdManager.muteAudio((Context) ExtensionManager.activityContext);
        reportShown();
    }

    public void onAdClosed() {
        // Unregisters this ad from lifecycle callbacks whether or not it was cancelled.
        ExtensionManager.lifeCycleListeners.remove(this);
        if (!cancelled) {
            EventLogger.e("RI_UnityVideoAd_returnFromAd_" + spotName);
            AdManager.onAdClosed();
        }
    }

    public void closeAd() {
        log("unity video ad closed");
        AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
        onAdClosed();
    }

    public void onAdFailedToLoad() {
        EventLogger.e("RI_UnityVideoAd_onAdFailedToLoad1_" + spotName);
        log("unity video ad failed to load");
        loading = false;
        failed = true;
    }

    public void onRewarded() {
        AdManager.notifyAdClicked(this);
    }

    public void onSkipped() {
        AdManager.notifyListenerFinished();
    }
}

/*
 * Loads and shows a Meta Audience Network rewarded video. requestAd starts the load and then
 * blocks until an anonymous RewardedVideoAdListener clears loading on load or error; it returns
 * whether the load succeeded, and on success joins the lifecycle listeners. The impression,
 * completion and close callbacks mark the ad shown, report the reward through
 * AdManager.notifyAdClicked, unmute audio and report the close. A static spot map keeps one ad per
 * spot, and reset or a new request for a spot destroys the previous rewarded video. Static helpers
 * let the listener reach this instance's private and inherited members.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class FacebookVideoAd extends VideoAd implements LifeCycleEventListener {
    public boolean loading = false, failed = false, shown = false;
    public boolean cancelled = false;

    public RewardedVideoAd rewardedAd;
    public String spot;
    /**
     * Built by reset, which must run before any requestAd; it holds the latest ad per spot.
     */
    public static DictionaryKeyValue adsBySpot;

    private void destroyRewardedAd() {
        // Because rewardedAd is set to null after destroy, a second call does nothing.
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    private void clearLoadingFlags() {
        // Called when the ad loads: ending loading with failed false makes requestAd return true.
        loading = false;
        failed = false;
    }

    public static void reset() {
        // Errors while destroying still leave the old map cleared, and a fresh empty map is
        // installed either way.
        if (adsBySpot != null) {
            try {
                for (Object key : adsBySpot.keys()) {
                    FacebookVideoAd ad = (FacebookVideoAd) adsBySpot.get(key);
                    if (ad != null)
                        ad.destroyRewardedAd();
                }
                adsBySpot.clear();
            } catch (Exception e) {
                adsBySpot.clear();
                //IGNORE EXCEPTION IF ANY
                log("ERROR while destroying list");
            }
        }
        adsBySpot = new DictionaryKeyValue();
        log("facebook init");
    }

    @Override
    public boolean requestAd(String spot, String adUnit) {
        this.spot = spot;
        loading = true;

        AudienceNetworkInitializeHelper.initialize();
        int i = 0;
        // Polls at most 6 times at one second each, about six seconds, before the request fails.
        while (!AudienceNetworkInitializeHelper.isInitialized() && i < 6) {
            Utility.sleepMillis(1000);
            log("Waiting For Init To Finish");
            i++;
        }

        if (!AudienceNetworkInitializeHelper.isInitialized()) {
            log("Audience Network not initialized yet..");
            onLoadFailed();
            return false;
        }

        log("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());

        try {
            // A new request for a spot destroys the older rewarded video first; a failure is
            // logged and loading continues.
            FacebookVideoAd ad = (FacebookVideoAd) adsBySpot.get(spot);
            if (ad != null) {
                ad.destroyRewardedAd();
                log("Destroyed Ad For Spot " + spot + " Before loading another one..");
            }
        } catch (Exception e) {
            log("Failed to destroy previous ad for this spot " + spot);
            e.printStackTrace();
        }
        adsBySpot.put(spot, this);

        // activityContext must be castable to Context.
        rewardedAd = new RewardedVideoAd((Context) ExtensionManager.activityContext, adUnit);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError i) {
                logEvent("Error occured" +
                        " = " + ad.getPlacementId() + " and i = " + i.getErrorMessage() + " , " + i.getErrorCode());
                // The code and message go to setBidValue and setPlacement, then loading ends with
                // failed set.
                reportErrorCode(FacebookVideoAd.this, i.getErrorCode());
                reportErrorMessage(FacebookVideoAd.this, i.getErrorMessage());
                failLoad(FacebookVideoAd.this);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                logEvent("ad loaded");
                recordEndTime();
                // Ends the wait in requestAd with a true result.
                clearFlagsFor(FacebookVideoAd.this);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                logEvent("onAdClicked");
                AdManager.sendAdEvent(AdManager.rewardedClickedEvent, state, spot, adUnit, errorMessage);
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                logEvent("adShown" + ad);
                // Display is taken from the impression callback: audio is muted and notifyShown
                // sets shown, which isLoaded reads.
                AdManager.muteAudio((Context) ExtensionManager.activityContext);
                notifyShown();
            }

            @Override
            public void onRewardedVideoCompleted() {
                logEvent("reward user");
                // Completion is reported to AdManager through notifyAdClicked.
                rewardUser();
            }

            @Override
            public void onRewardedVideoClosed() {
                logEvent("Ad Closed ");
                AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
                // onClosed resets shown, leaves the lifecycle listeners and reports the close
                // unless the request was cancelled.
                closeAd(FacebookVideoAd.this);
            }
        };

        // These device IDs are registered with AdSettings as test devices.
        AdSettings.addTestDevice("0c6a5278-cf74-44b5-bfac-dce05add761b");
        AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");
        AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");

        RewardedVideoAd.RewardedVideoLoadAdConfig rewardedVideoLoadAdConfig = rewardedAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener).build();
        recordStartTime();
        rewardedAd.loadAd(rewardedVideoLoadAdConfig);

        // Ends on onAdLoaded, onError or showAd.
        while (loading) {
            Utility.sleepMillis(500);
        }

        if (failed) {
            return false;
        }
        ExtensionManager.lifeCycleListeners.add(this);
        return true;
    }

    @Override
    public void showAd() {
        // Cancels the request: requestAd returns false, and later closes skip
        // AdManager.onAdClosed.
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isLoaded() {
        // Sleeps six seconds, then returns whether the impression callback has set shown.
        Utility.sleepMillis(6000);
        return shown;
    }

    public void onDismissed() {
        if (!cancelled) {
            AdManager.onAdClosed();
        }
    }

    public void rewardUser() {
        AdManager.notifyAdClicked(this);
    }

    @Override
    public void setAdUnit(String spot) {
        // Shows only an ad that has finished loading; otherwise nothing happens and shown stays
        // false.
        shown = false;
        if ((rewardedAd != null) && (rewardedAd.isAdLoaded())) {
            rewardedAd.show();
        }
    }

    public void notifyShown() {
        shown = true;
        AdManager.onAdShown(spot);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    @Override
    public void onPause(Object activity) {
    }

    @Override
    public void onResume(Object activity) {
    }

    @Override
    public void onCreate(Object activity) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy(Object activity) {
        // Releases the rewarded video when the activity is destroyed; errors are printed.
        try {
            if (rewardedAd != null) {
                rewardedAd.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStatusChanged(boolean status, String network) {
    }

    // STATIC FUNCTIONS

    public static void logEvent(String msg) {
        log(msg);
    }

    public static void failLoad(FacebookVideoAd ad) {
        ad.onLoadFailed();
    }

    public static void closeAd(FacebookVideoAd ad) {
        ad.onClosed();
    }

    public static void reportErrorCode(FacebookVideoAd ad, float errorCode) {
        // The int code from AdError is widened to this float parameter.
        ad.setBidValue(errorCode);
    }

    public static void clearFlagsFor(FacebookVideoAd ad) {
        ad.clearLoadingFlags();
    }

    public static void reportErrorMessage(FacebookVideoAd ad, String errorMessage) {
        ad.setPlacement(errorMessage);
    }

    private static void log(String msg) {
        Debug.log("<<FacebookVideoAd>> " + msg);
    }

    public final void onClosed() {
        // Called from the close callback; it leaves the lifecycle listeners that requestAd joined
        // on success.
        shown = false;
        ExtensionManager.lifeCycleListeners.remove(this);
        onDismissed();
    }

    public final void onLoadFailed() {
        loading = false;
        failed = true;
    }

}

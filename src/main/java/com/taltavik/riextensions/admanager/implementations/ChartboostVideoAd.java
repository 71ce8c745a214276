/*
 * Handles Chartboost rewarded video for the ad manager and shares the SDK start-up with
 * ChartboostAd. cacheAd3 posts the cache request to the UI thread and polls every 500 ms until
 * ChartboostDelegate sets the static cached flag. The delegate sets that flag on both success and
 * failure, so the result is then taken from hasRewardedVideo. showAd3 plays the video and starts a
 * watchdog that brings the app to the front if willDisplayVideo has not set videoDisplayed within
 * six seconds. Lifecycle events reach the SDK only once a cache attempt has finished, and rewards
 * and clicks flow from the delegate into AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class ChartboostVideoAd extends VideoAd implements LifeCycleEventListener {
    public static ChartboostVideoAd instance;
    public static boolean videoDisplayed;
    /**
     * The delegate sets this when a rewarded video finished caching or failed to; it marks the end
     * of a cache attempt, not success.
     */
    public static boolean cached;
    public boolean displayed;

    public static void initVideoAd() {
        log("Chartboost video ad init");
        videoDisplayed = false;
        // Registered at init rather than after caching, so lifecycle calls arrive early; they are
        // ignored until cached is true.
        ExtensionManager.lifeCycleListeners.add(getInstance());
    }

    public ChartboostVideoAd() {
        instance = this;
    }

    public static void log(String str) {
        Debug.log("ChartboostVideoAd.java: " + str);
    }

    public static ChartboostVideoAd getInstance() {
        if (instance == null)
            return new ChartboostVideoAd();
        return instance;
    }

    @Override
    public boolean cacheAd3(final String spot, String object2) throws JSONException {
        ChartboostAd.startSdk();
        log("cacheAd(" + spot + ")");
        if (ExtensionManager.config.get("chartboost_app_id") == null) {
            log("chartboostVideo_key not found");
            return false;
        }
        if (ExtensionManager.config.get("chartboost_signature") == null) {
            log("chartboostVideo_signature not found");
            return false;
        }
        // Reset before the request, so the wait below ends only on a callback for this attempt.
        cached = false;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingStarted();
                Chartboost.cacheRewardedVideo(spot);
                Chartboost.onCreate(((Activity) ExtensionManager.activityContext));
            }
        });

        // the delegate sets the flag once loading succeeded or failed
        while (!cached) {
            Utility.sleep(500);
        }
        // The cached flag is also set on failure, so availability is checked here to tell the two
        // cases apart.
        if (Chartboost.hasRewardedVideo(spot)) {
            cacheLoaded();
            return true;
        }
        log("Chartboost failed to cache Ad");
        return false;
    }

    @Override
    public void onBackKey(Object object) {
        if (!cached)
            return;
        log("onBackKey()");
        Chartboost.onBackPressed();
    }

    @Override
    public void cancelAd3() {
        log("cancelAd()");
    }

    @Override
    public void onResume(Object object) {
        log("onResume()");
        if (cached)
            Chartboost.onResume(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onPause(Object object) {
        log("onPause()");
        if (cached)
            Chartboost.onPause(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onDestroy(Object object) {
        if (!cached)
            return;
        log("onExit()");
        Chartboost.onDestroy(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public boolean isShown3() {
        log("isShown()");
        // Always reports shown; display state for video is tracked in videoDisplayed and displayed
        // instead.
        return true;
    }

    @Override
    public void onStart() {
        if (!cached)
            return;
        log("onStart()");
        Chartboost.onStart(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onStop() {
        log("onStop()");
        if (cached)
            Chartboost.onStop(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void showAd3(final String spot) {
        log("showAd()");
        Chartboost.showRewardedVideo(spot);

        // bring the app back to the front if the video has not been displayed after a while
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waiting six seconds gives willDisplayVideo time to set videoDisplayed. If it is
                // still false, the launch intent for this package with REORDER_TO_FRONT brings the
                // existing activity forward instead of starting a new one.
                Utility.sleep(6000);
                if (!videoDisplayed) {
                    String packageName = ((Context) ExtensionManager.activityContext).getPackageName();
                    Intent intent = ((Context) ExtensionManager.activityContext).getPackageManager().getLaunchIntentForPackage(packageName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ((Activity) ExtensionManager.activityContext).startActivity(intent);
                }
            }
        }).start();
    }

    @Override
    public void onEvent(int procId, int code, Object object) {
    }

    public void onAdClicked(String spot) {
        AdManager.adClicked(AdManager.videoAdType, getAdName(), adKey, spot, adInfo);
    }

    public void onAdShown() {
        log("adShown()");
    }

    public void rewardUser2() {
        log("rewardUser()");
        // The delegate calls this when a video completes; AdManager grants the reward for this ad.
        AdManager.rewardUser(this);
    }
}

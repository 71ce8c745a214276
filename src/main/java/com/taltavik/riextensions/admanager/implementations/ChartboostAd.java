/*
 * Drives Chartboost interstitials for the ad manager. cacheAd2 starts the SDK once, registers the
 * shared instance under its spot in adsBySpot, posts the cache request to the UI thread and then
 * blocks, polling every 500 ms, until caching is cleared. ChartboostDelegate callbacks look the
 * instance up by spot and call onAdLoaded, onAdLoadFailed, onAdDisplayed, onAdClosed or
 * onAdClicked, which set the shared flags and report to AdManager; cancelAd2 ends the wait from
 * outside. Lifecycle events reach the SDK only after sdkStarted is set, and initInterstitial must
 * run before caching so that adsBySpot exists.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.ChartboostDelegate;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class ChartboostAd extends Ad implements LifeCycleEventListener {
    /**
     * The most recently constructed object; the constructor assigns it, so getInstance, cacheAd2
     * and the delegate all reach the same one.
     */
    public static ChartboostAd instance;
    /**
     * Maps a spot name to the ChartboostAd the delegate should notify; initInterstitial replaces
     * it with an empty map.
     */
    public static DictionaryKeyValue adsBySpot;
    public static boolean sdkStarted;

    public boolean shown;
    public boolean cancelled;
    public boolean failed;
    /**
     * True while cacheAd2 is waiting; onAdLoaded, onAdLoadFailed and cancelAd2 clear it.
     */
    public boolean caching = false;

    public ChartboostAd() {
        instance = this;
        log("instance et = " + instance);
    }

    public static void startSdk() {
        if (sdkStarted)
            return;
        ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the UI thread because several calls can post this runnable
				// before the first one runs; only the first starts the SDK.
				if (sdkStarted)
			       return;
		        sdkStarted = true;
		        Chartboost.startWithAppId(((Activity) ExtensionManager.activityContext),(String) ExtensionManager.config.get("chartboost_app_id"),(String) ExtensionManager.config.get("chartboost_signature"));
		        Chartboost.onCreate(((Activity) ExtensionManager.activityContext));
		        Chartboost.onStart(((Activity) ExtensionManager.activityContext));
		        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		        // With auto-caching off, an interstitial is fetched only when cacheAd2 requests
		        // it.
		        Chartboost.setAutoCacheAds(false);
		        // SDK callbacks go to ChartboostDelegate, which dispatches them back to this class
		        // and ChartboostVideoAd.
		        Chartboost.setDelegate(new ChartboostDelegate());
			}
		});
    }

    public static void initInterstitial() {
        log("Chartboost interstitial init()");
        adsBySpot = new DictionaryKeyValue();
        // Clearing the flag lets the next startSdk call start the SDK again.
        sdkStarted = false;
    }

    public static void log(String str) {
        Debug.log("<<ChartboostAd>> " + str + " instance = " + instance);
    }

    public static ChartboostAd getInstance() {
        if (instance == null)
            return new ChartboostAd();
        return instance;
    }

    @Override
    public boolean cacheAd2(final String spot, String object2) throws JSONException {
        startSdk();
        log("cacheAd(" + spot + ")");
        // Both config values are required; without either one, caching stops here and returns
        // false.
        if (ExtensionManager.config.get("chartboost_app_id") == null) {
            log("chartboost Interstitial_key not found");
            return false;
        }
        if (ExtensionManager.config.get("chartboost_signature") == null) {
            log("chartboost Interstitial_signature not found");
            return false;
        }
        // The shared instance is stored under the spot (a null spot becomes the key "null"), so
        // delegate callbacks for that location reach it.
        adsBySpot.put("" + spot, instance);

        cancelled = false;
        // caching is set before the request is posted, so a fast load callback cannot clear it
        // before the wait loop starts.
        caching = true;

        ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loadingStarted();
                    Chartboost.cacheInterstitial(spot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // wait until the delegate reports the load result or the ad is cancelled
        while (caching)
            Utility.sleep(500);

        // failed is set by onAdLoadFailed or cancelAd2 and cleared by onAdLoaded, so a cancelled
        // cache returns false here.
        if (failed) {
            log("Chartboost failed to cache Ad");
        } else {
            // Lifecycle forwarding is registered only after a successful cache.
            ExtensionManager.lifeCycleListeners.add(ChartboostAd.getInstance());
            log("Chartboost ad cached");
            return true;
        }

        return false;
    }

    @Override
    public void onBackKey(Object object) {
        if(!sdkStarted)
            return;
        Chartboost.onBackPressed();
    }

    @Override
    public void cancelAd2() {
        log("cancelAd()");
        // Setting caching false and failed true releases the wait in cacheAd2 and makes it return
        // false.
        cancelled = true;
        caching = false;
        failed = true;
    }

    @Override
    public void onResume(Object object) {
        if(!sdkStarted)
            return;
        Chartboost.onResume(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onPause(Object object) {
        if(!sdkStarted)
            return;
        Chartboost.onPause(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onDestroy(Object object) {
        if(!sdkStarted)
            return;
        Chartboost.onDestroy(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public boolean isShown2() {
        log("isShown()");
        // Blocks the caller for six seconds, so a display callback that arrives in that window has
        // already set shown when it is read.
        Utility.sleep(6000);
        return shown;
    }

    @Override
    public void onStart() {
        if(!sdkStarted)
            return;
        Chartboost.onStart(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void onStop() {
        if(!sdkStarted)
            return;
        Chartboost.onStop(((Activity) ExtensionManager.activityContext));
    }

    @Override
    public void showAd2(String spot) {
        log("showAd()");
        // Cleared before showing; only onAdDisplayed sets it again, and isShown2 reads it.
        shown = false;
        Chartboost.showInterstitial(spot);
    }

    @Override
    public void onEvent(int procId, int code, Object object) {
    }

    public void onAdShown() {
        log("adShown()");
        AdManager.adShown();
    }

    public void onAdClicked(String spot) {
        AdManager.adClicked(AdManager.interstitialAdType, getAdName(), adKey, spot, adInfo);
    }


    public void onAdClosed() {
        Debug.log("Chartboost ad closed");
        AdManager.adClosed(((Context) ExtensionManager.activityContext));
        // AdManager learns of the close first; returnFromAd2 then skips the return when the ad was
        // cancelled.
        returnFromAd2();
    }

    public void onAdLoaded() {
        Debug.log("Chartboost ad loaded");
        cacheLoaded();
        caching = false;
        failed = false;
    }

    public void onAdDisplayed() {
        Debug.log("Chartboost ad shown");
        shown = true;
        AdManager.adOpened(((Context) ExtensionManager.activityContext));
        onAdShown();
    }

    public void onAdLoadFailed(int errorCode, String errorDescription) {
        Debug.log("Chartboost ad failed to load");
        // The delegate passes the error's ordinal as the code and its name as the description;
        // both are reported before the wait is released.
        loadingFailed(errorCode);
        loadingError(errorDescription);
        caching = false;
        failed = true;
    }

    /**
     * cancelled is set by cancelAd2 and cleared when the next ad starts caching, so a cancel only
     * suppresses the return from the current ad.
     */
    public void returnFromAd2() {
        log("returnFromAd()");
        if (!cancelled) {
            AdManager.returnedFromAd();
        }
    }
}

/*
 * Loads and shows Unity Ads placements and turns SDK callbacks into AdManager events. requestAd
 * blocks its calling thread: it waits for UnityInitHelper to report initialization, starts a load,
 * and polls every 500 ms until a callback or showAd clears loading. It returns true only if failed
 * stays false. setAdUnit shows the stored placement, and isLoaded waits six seconds and reports
 * whether showing started.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;

public class UnityAd extends Ad implements LifeCycleEventListener {
    /**
     * Static, so every instance shares it; cleared by init and setAdUnit and set when a show
     * starts.
     */
    public static boolean adShown;


    public static void log(String log) {
        Debug.log("UnityAdInterstitial>>> " + log);
    }


    public String spot;

    private void onAdClosed() {
        log("unity ad closed");
        onReturnFromAd();
    }


    /**
     * Clearing loading releases the wait loop in requestAd, which then returns false; show
     * failures reuse this path.
     */
    private void onAdFailedToLoad() {
        EventLogger.e("RI_UnityAd_onAdFailedToLoad1_" + spot);
        loading = false;
        failed = true;
    }


    private void onAdLoaded() {
        EventLogger.e("RI_UnityAd_onAdLoaded1_" + spot);
        log("unity ad loaded");
        loading = false;
        failed = false;
    }


    private void onAdShown() {
        log("unity ad shown");
        adShown = true;
        reportShown();
    }


    /**
     * Written from SDK callback threads and by showAd, and polled by requestAd's wait loop.
     */
    public boolean loading = false;
    public boolean failed = false;


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onCreate(Object param) {

    }

    @Override
    public void onResume(Object param) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object param) {

    }



    @Override
    public void onPause(Object param) {

    }

    @Override
    public void onStatusChanged(boolean status, String param) {

    }

    @Override
    public void onDestroy(Object param) {

    }



    /**
     * Clears the shared shown flag and resets the init helper.
     */
    public static void init(){
        log("unity ad init");
        adShown = false;
        UnityInitHelper.reset();
    }
    public String placementId = null;


    @Override
    public boolean requestAd(String spot, String adunit)  {


        loading = true;
        this.spot = spot;

        Object keyData = ExtensionManager.idsDictionary.get("unity_key");
        if(keyData==null) {
            log("unity_key not found");
            return(false);
        }

        log("Unity about to cache " + spot);

        // An init exception marks the request failed, but the method still goes on to the
        // initialization wait.
        try{
            UnityInitHelper.initialize();
        }catch (Exception e){
            onAdFailedToLoad();
        }

        // wait for the SDK to finish initializing, at least 10 seconds
        long waitTime = Math.max(10,  retryCount - 3);
        // The wait is max(10, retryCount - 3) seconds: retryCount 5 gives 10 s and 20 gives 17 s,
        // checked once per 500 ms sleep.
        long iter = 0;
        boolean initialized;
        // initialized keeps the value read on the last check, so a success seen on the final poll
        // is not lost.
        while(!(initialized = UnityInitHelper.initialized) && (iter < 1000 * waitTime)){
            iter+=500;
            Utility.sleepMillis(500);
        }
        if(!initialized){
            setPlacement ("InitTimedOut");
            return(false);
        }



        recordStartTime();
        placementId = adunit;
        UnityAds.load(adunit, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                recordEndTime();
                onAdLoaded();
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                // Stores the error enum's ordinal through setBidValue and the SDK message through
                // setPlacement before marking failure.
                setBidValue(error.ordinal());
                setPlacement(message);
                log("onAdFailedToLoad: " + message);
                onAdFailedToLoad();
            }
        });

        // Waits with no time limit until onAdLoaded, onAdFailedToLoad or showAd clears loading.
        while (this.loading) {
            Utility.sleepMillis(500);
        }
        if (this.failed) {
            log("Returning false "+spot);
            return false;
        } else {
            log("Returning True "+spot);
            return true;
        }
    }

    public void reportShown(){
        AdManager.onAdShown(spot);
    }




    /**
     * Marks the request cancelled: clearing loading and setting failed make a waiting requestAd
     * return false, and cancelled makes onReturnFromAd skip AdManager.onAdClosed.
     */
    @Override
    public synchronized void showAd(){
        EventLogger.e("RI_UnityAd_cancelAd_"+spot);
        cancelled = true;
        loading = false;
        failed = true;
    }
    public boolean cancelled = false;

    /**
     * Sleeps six seconds on the caller's thread, then reports whether onUnityAdsShowStart has
     * fired.
     */
    @Override
    public boolean isLoaded() {
        Utility.sleepMillis(6000);
        return adShown;
    }

    /**
     * Shows the placement stored by requestAd on the extension activity, ignoring unitId; adShown
     * is cleared first so isLoaded reflects only this show.
     */
    @Override
    public void setAdUnit(String unitId) {
        adShown = false;

        {
            EventLogger.e("RI_UnityAd_showAd_" + spot);
            UnityAds.show((Activity) ExtensionManager.activityContext, placementId, new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    onAdFailedToLoad();
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    onAdShown();
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    onClicked();
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    onAdClosed();
                }
            });

        }
    }

    /**
     * Sends the click with the state and error message held by the Ad base.
     */
    public final void onClicked() {
        AdManager.sendAdEvent(AdManager.interstitialClickedEvent, state, spot, placementId, errorMessage);
    }
    /**
     * Removes this object from the lifecycle listener list, then reports the close unless showAd
     * marked the request cancelled.
     */
    public void onReturnFromAd() {

        ArrayList list = ExtensionManager.lifeCycleListeners;
        if(list != null){
            list.remove(this);
        }
        if(!cancelled){
            EventLogger.e("RI_UnityAd_returnFromAd_"+spot);
            AdManager.onAdClosed();
        }
    }
}

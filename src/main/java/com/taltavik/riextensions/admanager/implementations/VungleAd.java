/*
 * Wraps the Vungle SDK as an Ad. initSdk runs Vungle.init once per process, guarded by a static
 * flag that only the init success callback sets. cacheAd starts init, posts loadAd on the UI
 * thread and blocks until the load callback or onPause clears the loading flag. A successful load
 * registers the instance as a lifecycle listener. showAd maps a place name to a configured
 * placement ID and plays it. The play callbacks set adShown, notify AdManager and unregister the
 * instance when the ad ends.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleAd extends Ad implements LifeCycleEventListener {

    /**
     * True while a load is outstanding; cacheAd's wait loop spins until it is cleared.
     */
    public boolean loading;
    public boolean loadFailed;
    /**
     * Set by onPause and cleared by onStart; while set, onAdEnded does not report the ad as
     * closed.
     */
    public boolean paused;
    public boolean adShown;

    /**
     * Shared by all instances. It is set only by the init success callback and cleared when a load
     * fails with exception code 9.
     */
    public static boolean sdkInitialized;


    public static void log(String message) {
        logVungle(message);
    }


    public static void resetSdkInitialized() {
        sdkInitialized = false;
    }

    /**
     * The flag becomes true only when onSuccess runs on the UI thread, so calls made before then
     * post init again. The consent update runs on the calling thread straight after posting,
     * without waiting for init.
     */
    public static void initSdk() {

        if (sdkInitialized) return;

        logVungle("init()");


        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vungle.init(ExtensionManager.config.get("vungle_app_id").toString(),(((Context) ExtensionManager.activityContext).getApplicationContext()), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        setSdkInitialized(true);
                        log("Vungle Initialized");
                    }

                    @Override
                    public void onError(Throwable cause) {
                        log("Init Failed :" + cause.getLocalizedMessage());
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementReferenceId) {

                    }
                });
            }
        });

        // Opts in when ExtensionManager.userConsent is true, and opts out otherwise.
        Vungle.updateConsentStatus(ExtensionManager.userConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");

    }

    public static boolean setSdkInitialized(boolean sdkInitialized) {
        return VungleAd.sdkInitialized = sdkInitialized;
    }

    /**
     * Both outcomes clear loading, which releases the wait loop in cacheAd. loadFailed then tells
     * it which result to return.
     */
    public final LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            log("AdLoaded : " + id);
            setLoading(false);
            setLoadFailed(false);
        }

        @Override
        public void onError(String placementId, Throwable cause) {
            log("Load Error for ID : " + placementId + " : " + cause.getLocalizedMessage());
            try {
                // Code 9 clears the init flag so the next cacheAd runs init again. A cause that is
                // not a VungleException fails the cast, and that is logged; the load is still
                // marked failed.
                if (((VungleException) cause).getExceptionCode() == 9) {
                    resetSdkInitialized();
                }
            } catch (ClassCastException ce) {
                log(ce.getMessage());
            }

            setLoading(false);
            setLoadFailed(true);
        }
    };

    private boolean setLoading(boolean loading) {
        return this.loading = loading;
    }

    private boolean setLoadFailed(boolean loadFailed) {
        return this.loadFailed = loadFailed;
    }


    /**
     * Sleeps adShowWaitTime first so the play callback has time to set adShown, then reports it.
     */
    @Override
    public boolean hasShownAd() {
        Utility.sleep(ExtensionManager.adShowWaitTime);
        return adShown;
    }

    public void onAdStarted() {
        adShown = true;
        if (AdManager.eventListener != null) {
            AdManager.eventListener.onAdShown();
        }
    }

    public final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            log("Ad Shown : " + id);
            onAdStarted();
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            log("Ad Ended : " + id);
            onAdEnded();
        }

        @Override
        public void onError(String id, Throwable cause) {
            log("Error while showing : " + id + " : " + cause.getLocalizedMessage());
        }
    };

    /**
     * Unregisters first so later pauses no longer touch this instance. The close is reported only
     * when the app is not paused and a listener exists.
     */
    public void onAdEnded() {
        ExtensionManager.lifeCycleListeners.remove(this);
        if(!paused) {
            if(AdManager.eventListener!=null){
                AdManager.onAdClosed();
            }
        }
    }

    @Override
    public boolean cacheAd(String response, final String adId) {
        initSdk();
        logVungle("Cache Ad");
        // Set before posting, so the loop below cannot see false before the UI-thread runnable
        // runs.
        loading = true;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Vungle.isInitialized()) {
                    Vungle.loadAd(adId, loadCallback);
                } else {
                    // When the SDK is not yet initialized the load fails at once instead of being
                    // queued.
                    setLoadFailed(true);
                    setLoading(false);
                }
            }
        });

        // Wait until the load callback (or onPause) clears the loading flag
        while (loading) {
            Utility.sleep(500);
        }
        if (loadFailed) {
            return false;
        }

        // Registered only after a successful load, so onPause during play can mark it paused.
        ExtensionManager.lifeCycleListeners.add(this);

        return true;
    }


    @Override
    public void showAd(String place) {
        logVungle("Show Ad : "+place);
        // place must be non-null, since a switch on a null String throws. Any other place keeps
        // "---".
        String placementId = "---";
        switch (place) {
            case "start":
                placementId = ExtensionManager.config.get("vungle_start").toString();
                break;
            case "middle":
                placementId = ExtensionManager.config.get("vungle_middle").toString();
                break;
            case "end":
                placementId=ExtensionManager.config.get("vungle_end").toString();
                break;
        }

        // When the ad cannot play this only logs, so adShown stays false and hasShownAd returns
        // false after its wait.
        if(Vungle.canPlayAd(placementId)){
            Vungle.playAd(placementId,null,playCallback);
        }else{
            logVungle("Cannot Play Ad : "+placementId);
        }

    }

    public static void logVungle(String message) {
        Debug.log("<VUNGLE>" + message);
    }

    /**
     * Also ends any cacheAd wait in progress and makes it return false.
     */
    @Override
    public void onPause() {
        paused = true;
        loading=false;
        loadFailed=true;
    }

    @Override
    public void onStart() {
        paused = false;
    }

    /**
     * The remaining lifecycle callbacks do nothing for this ad.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Object intentObject) {
    }

    @Override
    public void onData(Object intentObject) {
    }

    @Override
    public void onError2(Object object) {
    }

    @Override
    public void onCancel(Object object) {
    }

    @Override
    public void onComplete(Object object) {
    }
}

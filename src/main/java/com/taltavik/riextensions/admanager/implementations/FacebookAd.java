/*
 * Loads and shows a Meta Audience Network interstitial, blocking the caller of requestAd until
 * loading is cleared. The instance is its own ad listener: the load, error, display and dismiss
 * callbacks set the loading, failed and shown flags, mute or unmute audio, and report to
 * AdManager. A static map keyed by spot keeps the latest ad per spot, so a new request destroys
 * the old interstitial first, and reset destroys all of them. After a successful load the ad joins
 * the lifecycle listeners, so destroying the activity frees the interstitial.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class FacebookAd extends Ad implements InterstitialAdListener, LifeCycleEventListener {
    public boolean loading = false, failed = false, shown = false, cancelled = false;

    public InterstitialAd interstitial;
    public String spot = "";

    /**
     * Created by reset, which must run before requestAd reads it; it holds one entry per spot,
     * replaced on each request.
     */
    public static DictionaryKeyValue adsBySpot;

    private static void log(String msg) {
        Debug.log("<<FacebookAd>> " + msg);
    }

    /**
     * A failure while destroying still clears the old map, and a new empty map is installed either
     * way.
     */
    public static void reset() {
        if (adsBySpot != null) {
            try {
                for (Object key : adsBySpot.keys()) {
                    FacebookAd ad = (FacebookAd) adsBySpot.get(key);
                    if (ad != null)
                        ad.destroyInterstitial();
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
        // Polls at most 6 times at 1 s each, so it waits about six seconds before failing with
        // failed set.
        int i = 0;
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

        try {
            log("Audience Network Initialized" + AudienceNetworkInitializeHelper.isInitialized());
            try {
                // Destroys the earlier ad for this spot before registering this one; a failure
                // there is logged and the load continues.
                FacebookAd ad = (FacebookAd) adsBySpot.get(spot);
                if (ad != null) {
                    ad.destroyInterstitial();
                    log("Destroyed Ad For Spot " + spot + " Before loading another one..");
                }
            } catch (Exception e) {
                log("Failed to destroy previous ad for this spot " + spot);
                e.printStackTrace();
            }
            adsBySpot.put(spot, this);

            // activityContext must be an Activity; a failed cast or SDK error reaches onLoadFailed
            // below.
            interstitial = new InterstitialAd((Activity) ExtensionManager.activityContext, adUnit);
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitial.buildLoadAdConfig()
                    .withAdListener(this)
                    .build();
            // These device IDs are registered with AdSettings as test devices before the load
            // starts.
            AdSettings.addTestDevice("db1f241d387d03b0daf04a2e99cc4727");
            AdSettings.addTestDevice("5c10baa8ca751ed9bb504a2f90855b5f");
            AdSettings.addTestDevice("e7207d89-20a1-4172-a164-6c422c8b44c0");
            AdSettings.addTestDevice("dea102e6-b494-4265-9d40-5c0546bdcbf5");

            // Paired with recordEndTime in onAdLoaded.
            recordStartTime();
            interstitial.loadAd(loadAdConfig);
        } catch (Exception e) {
            onLoadFailed();
        }

        // If construction threw, onLoadFailed has already cleared loading, so this loop ends at
        // once.
        while (interstitial == null && loading) {
            Utility.sleepMillis(500);
        }

        // Ends on onAdLoaded, onError or showAd.
        while (loading) {
            Utility.sleepMillis(500);
        }

        if (failed) {
            return false;
        }

        // Only a successful load joins the lifecycle listeners.
        ExtensionManager.lifeCycleListeners.add(this);
        return true;
    }

    @Override
    public void showAd() {
        // Cancels the pending request: requestAd returns false, and later dismissals skip
        // AdManager.onAdClosed.
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isLoaded() {
        // Sleeps six seconds, then reports whether onInterstitialDisplayed has set shown.
        Utility.sleepMillis(6000);
        return shown;
    }

    public void onDismissed() {
        if (!cancelled) {
            AdManager.onAdClosed();
        }
    }

    @Override
    public void setAdUnit(String spot) {
        // Clears shown so that isLoaded reflects only this display; interstitial must be non-null
        // here.
        shown = false;
        interstitial.show();
    }

    public void notifyShown() {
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
        // Frees the interstitial when the activity is destroyed.
        if (interstitial != null) {
            interstitial.destroy();
            interstitial = null;
        }
    }

    @Override
    public void onStatusChanged(boolean status, String network) {
    }

    @Override
    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
        AdManager.muteAudio((Context) ExtensionManager.activityContext);
        onShown();
    }

    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
        AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
        onClosed();
    }

    @Override
    public void onError(com.facebook.ads.Ad ad, AdError i) {
        // The error code and message go to the inherited setBidValue and setPlacement, then the
        // load is marked failed.
        setBidValue(i.getErrorCode());
        setPlacement(i.getErrorMessage());
        onLoadFailed();
    }

    @Override
    public void onAdLoaded(com.facebook.ads.Ad ad) {
        recordEndTime();
        onLoaded();
    }

    @Override
    public void onAdClicked(com.facebook.ads.Ad ad) {
        AdManager.sendAdEvent(AdManager.interstitialClickedEvent, state, spot, networkName, errorMessage);
    }

    @Override
    public void onLoggingImpression(com.facebook.ads.Ad ad) {
    }

    public final void destroyInterstitial() {
        // Does nothing once the interstitial is null; errors from destroy are printed, not thrown,
        // so reset can loop over every spot.
        try {
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    private void onShown() {
        log("facebook ad shown");
        shown = true;
        notifyShown();
    }

    private void onClosed() {
        log("facebook ad closed");
        onDismissed();
    }

    private void onLoadFailed() {
        log("facebook ad failed to load");
        loading = false;
        failed = true;
    }

    private void onLoaded() {
        log("facebook ad loaded");
        loading = false;
        failed = false;
    }
}

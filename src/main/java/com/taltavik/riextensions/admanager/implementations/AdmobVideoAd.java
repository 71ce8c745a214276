/*
 * Loads a Google Mobile Ads rewarded ad for one spot and blocks the calling thread until the load
 * callbacks settle. It then shows the ad on request and passes impression, click, reward, close
 * and paid-value events to AdManager, the analytics layer and AppsFlyer. requestAd clears the
 * flags and calls loadRewardedAd, which builds a shared static AdRequest once, polls until
 * AdmobInitHelper reports the SDK initialized, and starts the load on the UI thread. The load
 * callbacks clear loading, which ends the wait in requestAd. After that, setAdUnit shows the ad,
 * showAd marks the request cancelled, and isLoaded waits and reports whether an impression
 * occurred. The static request fields are shared by every instance until resetInitialized clears
 * them.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.github.anrwatchdog.EventLogger;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.VideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AdmobVideoAd extends VideoAd implements LifeCycleEventListener {

    /**
     * Placement name set by requestAd and attached to every AdManager call and logged event.
     */
    public String spot;
    /**
     * Shared by all instances; built only while initialized is false and handed to every
     * RewardedAd.load through getAdRequest.
     */
    public static AdRequest adRequest;
    /**
     * Network extras attached to adRequest; holds "npa" = "1" only if userConsent was false when
     * the request was built.
     */
    public static Bundle adExtras;
    /**
     * True once adRequest exists; resetInitialized clears it so the next load rebuilds the
     * request.
     */
    public static boolean initialized = false;

    @Override
    public void onCreate(Object savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    /**
     * Polled by requestAd. Set true when loadRewardedAd starts, and cleared by onLoadFailed,
     * onLoadSucceeded or showAd.
     */
    public boolean loading = false;
    public boolean loaded = false;
    /**
     * Set by the impression callback and cleared by setAdUnit just before showing; isLoaded
     * returns it.
     */
    public boolean displayed = false;
    /**
     * Set by showAd; once true, onAdClosed no longer calls AdManager.onAdClosed.
     */
    public boolean cancelled = false;
    /**
     * Reset on each successful load; decides whether closing the ad counts as a skip.
     */
    public boolean rewardEarned = false;
    public RewardedAd rewardedAd;
    /**
     * Simple class name of the mediation adapter, filled in by setupCallbacks; stays "NA" until
     * then.
     */
    public String mediationNetwork = "NA";

    public void notifyAdReady() {
        AdManager.onAdShown(spot);
    }

    /**
     * Sleeps in a loop until the SDK is ready, so it blocks whatever thread calls it. Calling it
     * on the UI thread would freeze that thread.
     */
    public final void loadRewardedAd(final String adUnit) {
        loading = true;

        // Called on every load; the polling loop below waits on the flag this helper sets.
        AdmobInitHelper.initialize();

        // userConsent is read only here, so a consent change affects requests only after
        // resetInitialized runs.
        if (!initialized) {
            adExtras = new Bundle();
            if (!ExtensionManager.userConsent)
                adExtras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
            initialized = true;
        }

        // Wait until the Mobile Ads SDK has finished initializing
        while (!AdmobInitHelper.initialized) {
            Utility.sleepMillis(500);
        }

        ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Admob initialization status " + AdmobInitHelper.initialized);
                    // Paired with recordEndTime in onAdLoaded around the load call.
                    recordStartTime();

                    RewardedAd.load((Context) ExtensionManager.activityContext, adUnit, getAdRequest(), new RewardedAdLoadCallback() {

                        @Override
                        public void onAdLoaded(RewardedAd adL) {
                            recordEndTime();
                            rewardedAd = adL;
                            log("onRewardedVideoAdLoaded()");
                            try {
                                // Post-load work runs through executeAsync; the surrounding catch
                                // handles only exceptions raised while scheduling the runnable,
                                // not inside it.
                                Utility.executeAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        // adId is set before onLoadSucceeded clears loading.
                                        // setupCallbacks runs afterwards, so requestAd can return
                                        // while mediationNetwork is still "NA".
                                        adId = rewardedAd.getResponseInfo().getResponseId();
                                        onLoadSucceeded();
                                        setupCallbacks(rewardedAd);
                                    }
                                });
                            } catch (Exception e) {
                                // A local exception records -1 as the bid value and its message as
                                // the placement, whereas an SDK failure records the error code.
                                setBidValue(-1f);
                                setPlacement(e.getMessage());
                                onLoadFailed();
                                rewardedAd = null;
                            }

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // Stores the SDK error code and message through the parent's setters
                            // before clearing loading.
                            setBidValue(adError.getCode());
                            setPlacement(adError.getMessage());
                            log("onRewardedVideoAdFailedToLoad " + adError.getMessage());
                            onLoadFailed();
                            rewardedAd = null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFailed();
                }

            }
        });

    }

    /**
     * Case-insensitive substring checks run in order: "unity" gives UNITY, "lovin" or "meta" gives
     * APPLOVIN_MAX, "facebook" gives CUSTOM_MEDIATION, and anything else, including "NA", gives
     * GOOGLE_ADMOB. A name containing both "meta" and "facebook" therefore gives APPLOVIN_MAX.
     */
    public final MediationNetwork getMediationNetwork() {
        MediationNetwork mediationNetwork1 = MediationNetwork.GOOGLE_ADMOB;
        if (mediationNetwork.toLowerCase().contains("unity"))
            mediationNetwork1 = MediationNetwork.UNITY;
        else if (mediationNetwork.toLowerCase().contains("lovin") || mediationNetwork.toLowerCase().contains("meta"))
            mediationNetwork1 = MediationNetwork.APPLOVIN_MAX;
        else if (mediationNetwork.toLowerCase().contains("facebook")) {
            mediationNetwork1  = MediationNetwork.CUSTOM_MEDIATION;
        }
        return mediationNetwork1;
    }

    /**
     * value is the truncated decimal string built in onPaidEvent, parsed again here for the
     * AppsFlyer record. Nothing is sent unless AppsFlyerManager reports it is initialized.
     */
    public final void trackAdRevenue(AdValue adValue, String value) {
        if (AppsFlyerManager.getInstance().isInitialized()) {
            MediationNetwork mediationNetwork1 = getMediationNetwork();
            double mRevenue =Double.parseDouble(value);

            AFAdRevenueData data = new AFAdRevenueData("admob", mediationNetwork1, adValue.getCurrencyCode(), mRevenue);

            Map<String, Object> additionalParams = new HashMap<>();
            additionalParams.put("country", ExtensionManager.countryCode);
            additionalParams.put("ad_unit", networkName);
            additionalParams.put("ad_type", "rewarded_video");
            additionalParams.put("placement", spot);
            additionalParams.put("value", value);
            AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams);


        }
    }

    /**
     * Only loading changes, so loaded stays false and requestAd returns false.
     */
    public void onLoadFailed() {
        EventLogger.e("RI_AdmobVideoAd_onAdFailedToLoad1_" + spot);
        log("admobVideo ad failed to load");
        loading = false;
    }

    /**
     * Called from the async runnable after adId is set. It clears loading so requestAd stops
     * waiting.
     */
    public void onLoadSucceeded() {
        rewardEarned = false;
        EventLogger.e("RI_AdmobVideoAd_onAdLoaded1_" + spot);
        log("admobVideo ad loaded");
        loading = false;
        loaded = true;
    }

    /**
     * Marks the ad as displayed, so a later isLoaded call returns true, and reports the show to
     * AdManager.
     */
    public void onImpression() {
        displayed = true;
        notifyAdReady();
    }

    /**
     * Handles both dismissal and failure to show. It unregisters the lifecycle listener and clears
     * loaded. If no reward arrived, it reports a skip, so a failed show also counts as a skip.
     */
    public final void onAdClosed() {
        ExtensionManager.lifeCycleListeners.remove(this);
        loaded = false;
        if (!cancelled)
            AdManager.onAdClosed();
        if (!rewardEarned) {
            log("Skipping User");
            notifyUserSkipped();
        }
    }

    /**
     * Reports the reward through AdManager.notifyAdClicked and sets rewardEarned so the later
     * close is not treated as a skip.
     */
    public void onUserRewarded() {
        rewardEarned = true;
        AdManager.notifyAdClicked(this);
    }

    /**
     * Attaches the paid-value listener on the main thread, records the mediation adapter name,
     * then sets the full-screen callbacks. Each of the first two steps catches its own exceptions
     * so the callbacks are still set.
     */
    public final void setupCallbacks(final RewardedAd rewardedAdN) {
        try {
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAdN.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
                            params.put("NetworkName", networkName);
                            params.put("spot", spot);
                            params.put("mediationNetwork", mediationNetwork);
                            params.put("adUnitId", networkName);
                            params.put("adType", "rewarded_video");
                            try {
                                params.put("precisionType", "" + adValue.getPrecisionType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            params.put("adValueMicros", adValue.getValueMicros());

                            // Converts micros to currency units, e.g. 1234567 micros becomes
                            // 1.234567.
                            BigDecimal bigDecimal = BigDecimal.valueOf(adValue.getValueMicros() * Math.pow(10, -6));

                            String value = bigDecimal.toString();
                            // Strings of eight or more characters are cut to five digits after the
                            // point, e.g. "1.234567" becomes "1.23456"; "0.5" is kept as is.
                            if (value.length() >= 8) {
                                value = value.substring(0, value.indexOf(".") + 6);
                            }
                            // Analytics gets the parsed double, while AppsFlyer gets the same
                            // truncated string through trackAdRevenue.
                            params.put("value", Double.parseDouble(value));
                            params.put("currency", adValue.getCurrencyCode());
                            AnalyticsManager.logRIEvent("ri_ad_value", params, false);
                            trackAdRevenue(adValue, value);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Keeps only the text after the last dot, e.g. "a.b.UnityAdapter" becomes
            // "UnityAdapter". On an exception the previous value stays.
            mediationNetwork = rewardedAdN.getResponseInfo().getMediationAdapterClassName();
            if (mediationNetwork.contains(".")) {
                mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        rewardedAdN.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                super.onAdClicked();
                // Forwards the click to AdManager with the current state, spot, network name and
                // response id.
                AdManager.sendAdEvent(AdManager.rewardedClickedEvent, state, spot, networkName, adId);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                log("onRewardedVideoAdClosed()");
                // Restores the audio that onAdImpression muted, before running the shared close
                // handling.
                AdManager.unmuteAudio((Context) ExtensionManager.activityContext);
                onAdClosed();

            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                log("onRewardedVideoAdOpened()");
                // Mutes app audio for the duration of the ad; dismissal unmutes it.
                AdManager.muteAudio((Context) ExtensionManager.activityContext);
                onImpression();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                log("onRewardedAdFailedToShow()");
                // A failed show goes through the same close path; since no reward was earned, it
                // is reported as a skip.
                onAdClosed();
            }

        });
    }


    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy(Object activity) {

    }

    @Override
    public void onStatusChanged(boolean purchased, String purchaseID) {

    }


    /**
     * Resets both flags, starts the load and waits in 500 ms steps until a callback clears
     * loading. For example, a load failure clears loading but leaves loaded false, so the method
     * returns false without registering a listener.
     */
    @Override
    public boolean requestAd(String spot, String adUnit) {
        this.spot = spot;
        log("Request received for spot " + spot);
        loaded = false;
        loading = false;
        loadRewardedAd(adUnit);
        // Block until the load callbacks clear the loading flag
        while (loading) {
            Utility.sleepMillis(500);
        }
        if (loaded) {
            // The instance is registered for lifecycle events only after a successful load;
            // onAdClosed removes it.
            ExtensionManager.lifeCycleListeners.add(this);
        }
        return loaded;
    }

    /**
     * Marks the request cancelled and clears loading, which releases a requestAd waiting in its
     * loop; no ad is shown.
     */
    @Override
    public void showAd() {
        EventLogger.e("RI_AdmobVideoAd_cancelAd_" + spot);
        cancelled = true;
        loading = false;
    }

    /**
     * Waits a fixed eight seconds, then returns true only if an impression was recorded since the
     * last setAdUnit call.
     */
    @Override
    public boolean isLoaded() {
        Utility.sleepMillis(8000);
        return displayed;
    }


    /**
     * Clears displayed and shows the loaded ad in immersive mode, with a reward listener. Does
     * nothing when no ad has loaded.
     */
    @Override
    public void setAdUnit(String spot) {
        displayed = false;
        if (rewardedAd != null) {
            EventLogger.e("RI_AdmobVideoAd_showAd_" + this.spot);
            log("rewardedVideo mediation network: " + mediationNetwork);
            rewardedAd.setImmersiveMode(true);
            rewardedAd.show((Activity) ExtensionManager.activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    onUserRewarded();
                }
            });
        }
    }

    public void notifyUserSkipped() {
        AdManager.notifyListenerFinished();
    }

    public static void log(String message) {
        Debug.log("AdmobVideoAd >>> " + message);
    }


    /**
     * Makes the next loadRewardedAd rebuild adExtras and adRequest, reading userConsent again.
     */
    public static void resetInitialized() {
        log("admobVideo init");
        initialized = false;
    }


    /**
     * Stays null until the first loadRewardedAd builds it.
     */
    public static AdRequest getAdRequest() {
        return adRequest;
    }
}

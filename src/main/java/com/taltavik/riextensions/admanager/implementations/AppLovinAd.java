/*
 * Loads an AppLovin MAX interstitial for one spot, blocking the caller until the listener reports
 * load success or failure. It then shows the ad on request and reports display, click, revenue and
 * dismissal. requestAd waits for the SDK to initialize, creates a new interstitial, and polls the
 * loading flag; the listener callbacks clear loading and set failed, and failed decides the return
 * value. showAd cancels the request and releases that wait. setAdUnit shows the ad if it is ready,
 * and isLoaded waits six seconds before reporting whether a display happened. Revenue from a
 * displayed ad is truncated to a decimal string and sent to analytics and, when initialized, to
 * AppsFlyer.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.utils.AppLovinHelper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class AppLovinAd extends Ad {
    public String spot;
    /**
     * Polled by requestAd; cleared by load success, load failure, display failure or showAd.
     */
    public boolean loading;
    /**
     * Set by load failure, display failure or showAd; decides what requestAd returns.
     */
    public boolean failed;
    /**
     * Set when the ad is displayed; isLoaded returns it.
     */
    public boolean shown;
    /**
     * Set by showAd; once true, dismissal no longer calls AdManager.onAdClosed.
     */
    public boolean cancelled;
    public MaxInterstitialAd interstitialAd;
    /**
     * Network name reported by MAX for the loaded ad, trimmed after its last dot; "NA" until an ad
     * loads.
     */
    public String mediationNetwork = "NA";

    private void log(String message) {
        System.out.println("AppLovinInterstitial: " + message);
    }

    /**
     * Default APPLOVIN_MAX. "unity" gives UNITY. "lovin" or "meta" gives GOOGLE_ADMOB if the name
     * also contains "admob", otherwise CUSTOM_MEDIATION. "facebook" alone gives CUSTOM_MEDIATION.
     * For example "Google AdMob" matches none of these checks and stays APPLOVIN_MAX.
     */
    private MediationNetwork getMediationNetwork() {
        MediationNetwork mediationNetwork1 = MediationNetwork.APPLOVIN_MAX;
        if (mediationNetwork.toLowerCase().contains("unity"))
            mediationNetwork1 = MediationNetwork.UNITY;
        else if (mediationNetwork.toLowerCase().contains("lovin") || mediationNetwork.toLowerCase().contains("meta"))
            if (mediationNetwork.toLowerCase().contains("admob")) {
                mediationNetwork1 = MediationNetwork.GOOGLE_ADMOB;
            } else {
                mediationNetwork1 = MediationNetwork.CUSTOM_MEDIATION;
            }
        else if (mediationNetwork.toLowerCase().contains("facebook")) {
            mediationNetwork1 = MediationNetwork.CUSTOM_MEDIATION;
        }
        return mediationNetwork1;
    }

    @Override
    public boolean requestAd(final String spot, final String adUnit) {
        this.spot = spot;
        loading = true;

        AppLovinHelper.initialize();

        log("Caching interstitial");
        // Blocks the calling thread in 500 ms steps until the SDK reports initialized.
        while (!AppLovinSdk.getInstance((Context) ExtensionManager.activityContext).isInitialized()) {
            log("Waiting since not initialized");
            Utility.sleepMillis(500);
        }
        log("Creating Rewarded AD");

        // Each request creates a fresh interstitial and replaces any earlier one.
        interstitialAd = new MaxInterstitialAd(adUnit, (Context) ExtensionManager.activityContext);
        interstitialAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                log("Ad expanded");
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                log("onAdCollapsed");
                // Collapse and hide both go through onAdDismissed.
                onAdDismissed();
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                log("Ad Loaded");
                mediationNetwork = ad.getNetworkName();
                if (mediationNetwork.contains(".")) {
                    mediationNetwork = mediationNetwork.substring(mediationNetwork.lastIndexOf(".") + 1);
                }
                recordEndTime();
                // Clearing loading ends the wait in requestAd, and failed being false makes it
                // return true.
                loading = false;
                failed = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                log("Ad Displayed");
                shown = true;
                notifyAdReady();
                try {
                    DictionaryKeyValue<String, Object> params = new DictionaryKeyValue<>();
                    params.put("NetworkName", networkName);
                    params.put("spot", spot);
                    params.put("mediationNetwork", mediationNetwork);
                    params.put("adUnitId", adUnit);
                    params.put("adType", "interstitial");
                    // Revenue is truncated the same way as the other ad types, e.g. 0.0012345678
                    // becomes "0.00123".
                    String revenueString = BigDecimal.valueOf(ad.getRevenue()).toString();
                    String value = revenueString;
                    if (value.length() >= 8) {
                        value = value.substring(0, value.indexOf(".") + 6);
                    }
                    params.put("value", Double.parseDouble(value));
                    // Currency is always reported as USD.
                    params.put("currency", "USD");
                    AnalyticsManager.logRIEvent("ri_ad_value", params, false);
                    trackRevenue(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                log("Ad Clicked");
                AdManager.sendAdEvent(AdManager.interstitialClickedEvent, networkName, spot, adUnit, adId);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                log("Ad Load Failed");
                // Releases the wait in requestAd with failed set, so it returns false.
                loading = false;
                failed = true;
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                log("Ad Display Failed");
                // Only the flags change here; no dismissal is reported for a failed display.
                loading = false;
                failed = true;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                log("Ad Hidden");
                onAdDismissed();
            }
        });

        interstitialAd.loadAd();

        // Block until the listener clears the loading flag
        while (loading) {
            Utility.sleepMillis(500);
        }

        if (failed) {
            log("Returning false " + spot);
            return false;
        }

        log("Returning True " + spot);
        return true;
    }

    /**
     * Tells AdManager the ad closed unless showAd has cancelled this request.
     */
    public void onAdDismissed() {
        if (!cancelled)
            AdManager.onAdClosed();
    }

    @Override
    public void showAd() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isLoaded() {
        // Waits a fixed six seconds, then reports whether onAdDisplayed has run.
        Utility.sleepMillis(6000);
        return shown;
    }


    @Override
    public void setAdUnit(String spot) {
        if (interstitialAd.isReady()) {
            interstitialAd.showAd((Activity) ExtensionManager.activityContext);
        }

    }

    public void notifyAdReady() {
        AdManager.onAdShown(spot);
    }

    /**
     * Skipped unless AppsFlyer is initialized. Otherwise it sends the revenue with networkName as
     * the monetization network, the mapped mediation network and USD, plus country, spot and the
     * original string value.
     */
    public final void trackRevenue(String value) {
        if (AppsFlyerManager.getInstance().isInitialized()) {
            double mRevenue =Double.parseDouble(value);

            AFAdRevenueData data = new AFAdRevenueData(networkName, getMediationNetwork(), "USD", mRevenue);

            Map<String, Object> additionalParams = new HashMap<>();
            additionalParams.put("country", ExtensionManager.countryCode);
            additionalParams.put("ad_unit", networkName);
            additionalParams.put("ad_type", "rewarded_video");
            additionalParams.put("placement", spot);
            additionalParams.put("value", value);
            AppsFlyerLib.getInstance().logAdRevenue(data, additionalParams);


        }


    }


}

/*
 * Loads and shows an AppLovin MAX rewarded video by blocking the thread that calls requestAd while
 * MAX callbacks change this instance's flags. Every instance shares one static MaxRewardedAd, one
 * parked MaxAd and one busy/available state, so concurrent requests queue on adState. An ad that
 * finishes loading after its requester stopped waiting is parked in loadedAd for the next request.
 * attachListener binds the shared ad's callbacks to the current instance, which then reports
 * display, reward, click, close and revenue to AdManager, analytics and AppsFlyer. reset must run
 * before the first requestAd, since adState starts null.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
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

public class AppLovinVideoAd extends Ad {

    /**
     * busy is held from the start of a load until the ad is hidden or a load or display fails;
     * available lets the next request start its own load.
     */
    public enum State {
        available, busy;
        public static State[] all() {
            return new State[]{available, busy};
        }
    }

    /**
     * Shared across instances; only the instance whose listener was attached last receives its
     * callbacks.
     */
    public static MaxRewardedAd rewardedAd;
    /**
     * Holds an ad that loaded after its requester was cancelled; requestAd takes it over and sets
     * this back to null.
     */
    public static MaxAd loadedAd;

    public static State adState;

    public String spot;

    /**
     * requestAd polls loading and returns based on failed; showAd sets cancelled, which ends the
     * waits in requestAd; shown is set by the display callback and read by isLoaded.
     */
    public boolean loading = false, cancelled = false, failed = false, shown = false;

    private void log(String msg) {
        System.out.println("ApplovinVideo: " + msg);
    }

    /**
     * Checks lowercase substrings of adId in order: "Unity Ads" gives UNITY, "AppLovin" contains
     * "lovin" but not "admob" and gives CUSTOM_MEDIATION, and "Facebook" gives CUSTOM_MEDIATION.
     * An admob match counts only when the name also contains lovin or meta. A name matching no
     * test keeps APPLOVIN_MAX.
     */
    private MediationNetwork resolveMediationNetwork(){
        MediationNetwork network = MediationNetwork.APPLOVIN_MAX;

        if (adId.toLowerCase().contains("unity")) {
            network = MediationNetwork.UNITY;
        } else if (adId.toLowerCase().contains("lovin") || adId.toLowerCase().contains("meta")) {
            if(adId.toLowerCase().contains("admob")){
                network = MediationNetwork.GOOGLE_ADMOB;
            }else {
                network = MediationNetwork.CUSTOM_MEDIATION;
            }
        } else if(adId.toLowerCase().contains("facebook")){
            network = MediationNetwork.CUSTOM_MEDIATION;
        }

        return network;
    }

    /**
     * Does nothing until the AppsFlyer manager is initialized. The string is parsed as a USD
     * amount and is also sent unchanged under "value", with the inherited state as the network and
     * the spot as the placement. A non-numeric string makes parseDouble throw; the one caller here
     * catches it.
     */
    private void reportRevenue(String valueMicros) {
        if (AppsFlyerManager.getInstance().isInitialized()) {
            double value = Double.parseDouble(valueMicros);
            String currency = "USD";
            AFAdRevenueData adRevenueData = new AFAdRevenueData(state, resolveMediationNetwork(), currency, value);
            Map<String, Object> params = new HashMap<>();
            params.put("country", ExtensionManager.countryCode);
            params.put("ad_unit", networkName);
            params.put("ad_type", "rewarded_video");
            params.put("placement", spot);
            params.put("value", valueMicros);

            AppsFlyerLib.getInstance().logAdRevenue(adRevenueData, params);
        }
    }

    /**
     * Gives adState its first value and drops the shared ad, so the next request creates a new
     * one.
     */
    public static void reset() {
        adState = State.available;
        rewardedAd = null;
        loadedAd = null;
    }


    /**
     * Replaces any listener on the shared rewardedAd, so earlier instances stop getting callbacks;
     * rewardedAd must already be non-null.
     */
    public final void attachListener(String spot, String adUnit) {
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(final MaxAd ad) {
                logFor(AppLovinVideoAd.this, "Ad Loaded");
                // Stored in the static field only when this instance has already stopped waiting,
                // so a later request can reuse it.
                if (isCancelled(AppLovinVideoAd.this)) setLoadedAd(ad);
                // adId then holds the network name, which finishLoad trims and
                // resolveMediationNetwork later reads.
                adId = ad.getNetworkName();
                processLoaded(AppLovinVideoAd.this);
                // If the requester is still waiting, the state stays busy, so no other request
                // loads over this ad before it is hidden.
                if (isCancelled(AppLovinVideoAd.this)) setState(State.available);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                logFor(AppLovinVideoAd.this, "Ad Load Failed");
                // Clearing loading ends the wait in requestAd, and the failed flag makes it return
                // false.
                setLoading(AppLovinVideoAd.this, false);
                setFailed(AppLovinVideoAd.this, true);
                setState(State.available);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                logFor(AppLovinVideoAd.this, "Ad Displayed");
                setShown(AppLovinVideoAd.this, true);
                notifyShown();
                try {
                    DictionaryKeyValue adData = new DictionaryKeyValue();
                    adData.put("NetworkName", state);
                    adData.put("spot", spot);
                    adData.put("mediationNetwork", adId);
                    adData.put("adUnitId", adUnit);
                    adData.put("adType", "rewarded_video");

                    // Revenue text of 8 or more characters is cut to five decimals: 0.0123456789
                    // has its dot at index 1, so substring(0, 7) keeps "0.01234". Shorter text
                    // such as "0.00125" is kept whole.
                    String value = BigDecimal.valueOf(ad.getRevenue()).toString();
                    if (value.length() >= 8) {
                        value = value.substring(0, value.indexOf(".") + 6);
                    }
                    adData.put("value", Double.parseDouble(value));
                    adData.put("currency", "USD");
                    AnalyticsManager.logRIEvent("ri_ad_value", adData, false);

                    // The trimmed text also goes to AppsFlyer, so the analytics event and the
                    // AppsFlyer report carry the same amount.
                    reportRevenueFor(AppLovinVideoAd.this, value);
                } catch (Exception e) {
                    // Any failure while building or sending the revenue events is printed and
                    // swallowed, so the display callback still completes.
                    e.printStackTrace();
                }

            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                logFor(AppLovinVideoAd.this, "Rewarded User");
                // The reward is reported through AdManager.notifyAdClicked.
                AdManager.notifyAdClicked(AppLovinVideoAd.this);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                logFor(AppLovinVideoAd.this, "Ad Display Failed");
                setLoading(AppLovinVideoAd.this, false);
                setFailed(AppLovinVideoAd.this, true);
                setState(State.available);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                logFor(AppLovinVideoAd.this, "Ad Clicked");
                AdManager.sendAdEvent(AdManager.rewardedClickedEvent, state, spot, adUnit, errorMessage);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                logFor(AppLovinVideoAd.this, "Ad Hidden");
                // onDismissed informs AdManager only when this request was not cancelled.
                onDismissed();
                setState(State.available);
            }
        });

    }

    /**
     * Keeps only the text after the last dot of adId, so "a.b.Unity" becomes "Unity". It then
     * clears loading and failed, which ends the wait in requestAd with success.
     */
    public final void finishLoad() {
        log("Ad Loaded " + adId);
        if (adId.contains(".")) {
            adId = adId.substring(adId.lastIndexOf(".") + 1);
        }
        recordEndTime();
        loading = false;
        failed = false;
    }

    @Override
    public boolean requestAd(String spot, String adUnit) {
        this.spot = spot;

        loading = true;
        AppLovinHelper.initialize();
        log("Caching Video");

        // Has no time limit; it polls every 500 ms until the SDK reports it is initialized.
        while (!AppLovinSdk.getInstance((Context) ExtensionManager.activityContext).isInitialized()) {
            log("Waiting since not initialized");
            Utility.sleepMillis(500);
        }

        // A parked ad from an earlier cancelled request is taken over, and its callbacks now
        // report to this instance and spot.
        if (loadedAd != null) {
            attachListener(spot, adUnit);
            finishLoad();
            loadedAd = null;
            return true;
        }

        // The rewarded ad is shared, so wait while another request is loading it
        while (adState.equals(State.busy) && !cancelled) {
            log("Waiting since ad is already caching");
            Utility.sleepMillis(500);
        }

        // Only showAd sets cancelled, so this is the exit from the busy wait while another request
        // still holds the state.
        if (cancelled) {
            log("Timed out");
            return false;
        }

        // Checked again because the request that was busy may have been cancelled and parked its
        // ad while this one waited.
        if (loadedAd != null) {
            attachListener(spot, adUnit);
            finishLoad();
            loadedAd = null;
            return true;
        }

        log("Creating Rewarded AD");
        // Set before the load is created so that concurrent requests wait in the loop above.
        adState = State.busy;

        rewardedAd = MaxRewardedAd.getInstance(adUnit, (Context) ExtensionManager.activityContext);

        attachListener(spot, adUnit);
        rewardedAd.loadAd();

        while (loading) Utility.sleepMillis(500);

        // failed is true after a load failure, a display failure or a cancel from showAd.
        if (failed) {
            log("Returning false " + spot);
            return false;
        }

        log("Returning True " + spot);
        return true;
    }

    /**
     * Cancels the request rather than displaying: requestAd's loops end with false, a later load
     * is parked in loadedAd, and onDismissed stops reporting closes.
     */
    @Override
    public void showAd() {
        cancelled = true;
        loading = false;
        failed = true;
    }

    @Override
    public boolean isLoaded() {
        // After a fixed six-second sleep it returns whether onAdDisplayed has fired for this
        // instance.
        Utility.sleepMillis(6000);
        return shown;
    }

    public void onDismissed() {
        if(!cancelled) {
            AdManager.onAdClosed();
        }
    }

    @Override
    public void setAdUnit(String spot) {
        // Marks the shared ad busy so no request loads over it until it is hidden or fails to
        // display. It shows only when MAX reports it ready, using the activity context.
        adState = State.busy;
        loadedAd = null;

        if (rewardedAd.isReady()) rewardedAd.showAd((Activity) ExtensionManager.activityContext);
    }

    public void notifyShown() {
        AdManager.onAdShown(spot);
    }

    // STATIC FUNCTIONS
    public static boolean setLoading(AppLovinVideoAd rewardedVideoAd, boolean b) {
        // These static setters and forwarders let the anonymous listener change the instance
        // passed in; each returns the value it stored.
        rewardedVideoAd.loading = b;
        return b;
    }

    public static MaxAd setLoadedAd(MaxAd ad) {
        // Parks the ad in the shared field for whichever request runs next.
        loadedAd = ad;
        return loadedAd;
    }

    public static boolean setShown(AppLovinVideoAd rewardedVideoAd, boolean b) {
        rewardedVideoAd.shown = b;
        return b;
    }

    public static boolean isCancelled(AppLovinVideoAd appLovinVideoAd) {
        return appLovinVideoAd.cancelled;
    }

    public static boolean setFailed(AppLovinVideoAd rewardedVideoAd, boolean b) {
        rewardedVideoAd.failed = b;
        return rewardedVideoAd.failed;
    }

    public static State setState(State s) {
        adState = s;
        return adState;
    }

    public static void reportRevenueFor(AppLovinVideoAd appLovinVideoAd, String valueMicros) {
        appLovinVideoAd.reportRevenue(valueMicros);
    }

    public static void logFor(AppLovinVideoAd appLovinVideoAd, String msg) {
        appLovinVideoAd.log(msg);
    }

    public static void processLoaded(AppLovinVideoAd appLovinVideoAd) {
        appLovinVideoAd.finishLoad();
    }
}

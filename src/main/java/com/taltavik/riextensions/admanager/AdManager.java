/*
 * Fetches, caches and shows ads for named spots, using a waterfall of ad networks for each spot,
 * with all state held in static fields. Configuration comes from parseWaterfall or
 * loadHardCodedWaterfall, plus parseAdLimits. init parses the configuration and sets initialized,
 * which every download worker polls before it starts. downloadAd passes a spot either to a
 * background thread or to the waterfall and download executors. Those run fetchAd, then
 * downloadFromWaterfall, then downloadWithTimeout and cacheAd for each network, while readyAds
 * marks the spot as downloading (an empty string) or ready (an Ad). showAd gates on state, the
 * disabled flags and two time intervals before showReadyAd hands the Ad off; resetState and
 * createExecutors must run before any download or show, because those paths use the collections
 * and executors they create.
 */
package com.taltavik.riextensions.admanager;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.github.anrwatchdog.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    /**
     * Created by createExecutors and set back to null by shutdownExecutors, so any submit made
     * between a shutdown and the next createExecutors throws a NullPointerException.
     */
    public static ExecutorService showExecutor;
    public static ExecutorService callbackExecutor;
    public static ExecutorService downloadExecutor;
    public static ExecutorService waterfallExecutor;

    /**
     * Persisted under the key DisableAdsRIExtension by disableInterstitials and
     * enableInterstitials, and read back by loadHardCodedWaterfall; purchaserDisabled is in memory
     * only and is cleared by resetState.
     */
    public static boolean interstitialDisabled;
    public static boolean purchaserDisabled;
    public static AdManagerEvents listener;

    /**
     * Download workers sleep in one-second steps until init sets this, so no network request goes
     * out before the waterfalls are parsed.
     */
    public static boolean initialized;
    /**
     * Handed to the ads provider by registerAdClasses and setAdsEnabled; the download and show
     * gates check adsDisabled instead.
     */
    public static boolean adsEnabled = true;
    /**
     * Set to showing by showAdOnMainThread for every spot without "banner" in its name, and back
     * to notshowing only in listener-guarded branches; while it is showing, showAd returns early
     * and downloadWithTimeout may wait.
     */
    public static AdStates state; //only for other ads like interstitials and video
    /**
     * Epoch milliseconds of the last interstitial or video close, skip or video click;
     * isWithinAdInterval measures from here. It starts at zero, so the very first interstitial is
     * never held back by the interval.
     */
    public static long lastAdShownTime;
    public static AdType currentAdType;
    /**
     * Minimum whole seconds between interstitials, compared after integer division: 59.9 elapsed
     * seconds count as 59 and are still inside the default 60.
     */
    public static int adIntervalSeconds = 60;
    /**
     * When true, both downloadAd and showAd return at once, for every spot.
     */
    public static boolean adsDisabled;
    /**
     * Seconds after ExtensionManager.initStartTime during which interstitial spots are skipped.
     */
    public static int firstAdIntervalSeconds = 15;

    public static String interstitialClickedEvent = "ri_interstitial_clicked";
    public static String rewardedClickedEvent = "ri_rewarded_clicked";
    /**
     * Every network name seen by parseWaterfall; initUnityAds looks in it for the unity entries.
     */
    public static HashSet adNetworkNames;
    /**
     * Waterfall shared by all spots whose name starts with "video"; fetchAd clones the array, but
     * the AdServerProperties elements are shared, so counters changed during a download persist
     * here.
     */
    public static AdServerProperties videoWaterfall[];
    /**
     * Maps a spot name to its AdServerProperties[] in request order.
     */
    public static DictionaryKeyValue waterfalls;
    public static DictionaryKeyValue readyAds; // holds an Ad once loaded, or "" while downloading
    /**
     * Spots asked to be redownloaded while they had no ready ad; fetchAd checks this after each
     * download and discards and refetches the result.
     */
    public static ArrayList pendingSpots;
    /**
     * Read from AppInitializeConfig in init; when true, a request that fails while offline queues
     * its spot in retryQueue for the network callback.
     */
    public static boolean retryWhenOffline;
    /**
     * Bounded to four entries by init, so adding a fifth distinct spot makes add throw; cacheAd's
     * outer catch logs that.
     */
    public static Queue retryQueue;
    public static ConnectivityManager connectivityManager;
    public static NetworkRequest networkRequest;
    public static ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Maps a network name to the Class that instantiateAd creates with newInstance.
     */
    public static DictionaryKeyValue adClasses;
    /**
     * When true, downloadWithTimeout polls every two seconds until no ad is showing before it
     * starts a request.
     */
    public static boolean waitForAdToFinish;
    /**
     * Persisted as noOfAdsShown and passed to DynamicConfigManager after each counted impression.
     */
    public static int adsShownCount;
    /**
     * Per-network maximum from parseAdLimits; while it is null, fetchAd uses the full waterfalls
     * with no filtering.
     */
    public static HashMap adLimits;
    /**
     * Despite the name, cacheAd increments this on every request attempt, before the outcome is
     * known; fetchAd compares it with adLimits.
     */
    public static HashMap shownCounts;

    public static boolean isInterstitialDisabled() {
        return interstitialDisabled;
    }

    /**
     * Always takes effect in memory; isSave only controls whether the disabled flag survives a
     * restart.
     */
    public static void disableInterstitials(boolean isSave) {
        Debug.log(" Interstitial Ads disabled ");

        if (isSave) {
            Storage.save("DisableAdsRIExtension", "true");
        }

        interstitialDisabled = true;
    }



    /**
     * A purchaser stays disabled, because this returns before changing either the stored flag or
     * the field.
     */
    public static void enableInterstitials() {
        if (purchaserDisabled)
            return;

        Debug.log(" Interstitial Ads enabled ");

        Storage.save("DisableAdsRIExtension", "false");

        interstitialDisabled = false;
    }

    public enum AdType {
        interstitialAd,
        video,
        others;

        public static AdType[] all() {
            return new AdType[]{interstitialAd, video, others};
        }
    }

    public enum AdStates {
        showing, notshowing;

        public static AdStates[] all() {
            return new AdStates[]{showing, notshowing};
        }
    }

    public static ExecutorService getDownloadExecutor() {
        return downloadExecutor;
    }

    /**
     * Sets purchaserDisabled, which enableInterstitials checks before doing anything, so only
     * resetState undoes this.
     */
    public static void disableForPurchaser() {
        purchaserDisabled = true;
        interstitialDisabled = true;
        System.out.println("Interstitial Ads are disabled for purchaser");
    }

    /*
     * @param String of ad_id
     * downloads ad for given ad_id
     * if ad is downloading or has it already downloaded, it returns without downloading again.
     */

    public static void downloadAd(String spot) {
        // Video spots bypass the interstitial-disabled check because it only applies to names not
        // starting with "video".
        if (adsDisabled) return;
        if (!spot.startsWith("video") && interstitialDisabled) {
            Debug.log(" Interstitial Ads are disabled ");
            return;
        }

        // The duplicate check only runs once initialized; before that, readyAds may not hold the
        // spot yet, and the worker repeats the check after waiting.
        if (initialized && (hasReadyAd(spot) || isDownloading(spot))) {
            return;
        }
        // Selects between a dedicated thread per call and the pooled path in downloadOneAtATime;
        // exceptions from starting either path are only printed.
        if (AppInitializeConfig.getInstance().downloadOneAdAtATime == false) {
            try {
                downloadAdInBackground(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                downloadOneAtATime(spot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole download on a new thread so the caller never blocks; fetchAd does the network
     * work and fills readyAds.
     */
    public static void downloadAdInBackground(final String spot) {
        Thread downloadAdThread = new Thread() {
            @Override
            public void run() {
                if (!initialized)
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");

                // Polls each second until init has finished and the app is in the foreground, so a
                // backgrounded app delays downloads without dropping them.
                while (!initialized || !ExtensionManager.isInForeground) {
                    Utility.sleepMillis(1000);
                }

                // The flag is read again after the wait; if it is now set, the spot goes through
                // the single download executor instead of this thread.
                if (AppInitializeConfig.getInstance().downloadOneAdAtATime) {
                    queueDownload(spot);
                    return;
                }

                if (hasReadyAd(spot)) {
                    return; //already downloaded, no need to download again.
                } else if (isDownloading(spot)) {
                    return; //already downloading, no need to download again.
                }

                // Allows only one of video1 or video2 to be downloading or ready at a time; the
                // other waits until that one is shown and removed from readyAds.
                if (spot.startsWith("video")) {
                    // wait until no other video ad is downloading or ready
                    while (isDownloading("video1") || hasReadyAd("video1") || isDownloading("video2") || hasReadyAd("video2")) {
                        Utility.sleepMillis(1000);
                    }
                }
                try {
                    // The empty-string marker makes isDownloading true, so repeat calls for this
                    // spot return until fetchAd replaces the marker or removes it.
                    getReadyAds().put(spot, ""); //indicate that we are downloading.
                    downloadAdForSpot(spot);
                } catch (Exception e) {
                    // Clears the marker when downloadAdForSpot throws, so a later downloadAd can
                    // try the spot again.
                    if (getReadyAds().get(spot) != null) {
                        getReadyAds().remove(spot); //remove downloading indicator
                    }
                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
            }
        };
        downloadAdThread.start();
    }

    public static void downloadAdForSpot(String spot) {
        fetchAd(spot);
    }

    /**
     * Download through one executor (waterfall)*
     */

    public static void downloadOneAtATime(String spot) {
        // Uses two executors: a waterfall pool of three threads does the waiting and checks, then
        // hands the fetch to the single-thread download executor, so network fetches run one at a
        // time.
        logMessage("downloadOneAdAtATime " + spot);
        waterfallExecutor.submit(new Runnable() {
            @Override
            public void run() {
                AdManager.logAdManager("downloadAdExecutorService start " + spot);
                if (!initialized)
                    Debug.log("Admanager:" + spot + ": (waiting for init to finish)");

                // Each waiting spot holds one of the three waterfall threads, so a fourth spot
                // queues behind them until one of them finishes.
                while (!initialized || !ExtensionManager.isInForeground) {
                    Utility.sleepMillis(1000);
                }

                if (hasReadyAd(spot)) return;
                if (isDownloading(spot)) return;

                if (spot.startsWith("video")) {
                    // wait until no other video ad is downloading or ready
                    while (isDownloading("video1") || hasReadyAd("video1") || isDownloading("video2") || hasReadyAd("video2")) {
                        Utility.sleepMillis(1000);
                    }
                }
                try {
                    // The marker is placed before the fetch is queued, so a second call for the
                    // same spot returns at isDownloading while the first is still waiting in the
                    // download queue.
                    getReadyAds().put(spot, ""); //indicate that we are downloading.
                    // The waterfall task ends once the fetch is queued, which frees its pool
                    // thread while the download itself is still pending.
                    getDownloadExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.logAdManager("downloadAdSingleThreadExecutorService start " + spot);
                            AdManager.downloadAdForSpot(spot);
                            AdManager.logAdManager("downloadAdSingleThreadExecutorService end   " + spot);
                        }
                    });
                } catch (Exception e) {
                    if (getReadyAds().get(spot) != null) {
                        getReadyAds().remove(spot); //remove downloading indicator
                    }
                    Debug.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
                AdManager.logAdManager("downloadAdExecutorService end " + spot);
            }
        });
    }

    /**
     * Chooses the servers for the spot, filters them by adLimits, runs downloadFromWaterfall once
     * in skipping mode and once in fallback mode, then stores the Ad or clears the marker and
     * notifies the listener.
     */
    public static void fetchAd(String spot) {
        try {
            Ad ad = null;

            if (spot.startsWith("video")) {

                // keep only networks that are still below their show limit
                AdServerProperties[] adServers = videoWaterfall.clone();
                // A server stays in the list only when it has entries in both shownCounts and
                // adLimits, is not loaded, and has a count below its limit. Example: limits
                // {admobVideo:2} with an empty shownCounts keep nothing, so every count is reset
                // to 0 and the full clone is used.
                if (adLimits != null) {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < videoWaterfall.length; i++) {
                        // adLimits and shownCounts are created together in parseAdLimits, so
                        // shownCounts is non-null whenever this branch runs.
                        if (shownCounts.get(adServers[i].serverName) == null)
                            continue;

                        if (adLimits.get(adServers[i].serverName) == null) {
                            continue;
                        }
                        if (adServers[i].loaded) {
                            logMessage("removing ad of : " + adServers[i].serverName);
                            continue;
                        } else if ((int) shownCounts.get(adServers[i].serverName) < (int) adLimits.get(adServers[i].serverName)) {
                            list.add(adServers[i]);

                        } else {
                            logMessage("removing ad of : " + adServers[i].serverName);
                        }
                    }
                    // With no servers left, the unfiltered clone stays in use and every count goes
                    // back to 0, so the next download starts a fresh limit cycle.
                    if (list.size() >= 1) {
                        adServers = new AdServerProperties[list.size()];
                        for (int i = 0; i < adServers.length; i++) {
                            adServers[i] = (AdServerProperties) list.get(i);
                        }

                    } else {
                        logMessage("resetting values for noOfAdsShown");
                        for (int i = 0; i < videoWaterfall.length; i++) {
                            shownCounts.put(adServers[i].serverName, 0);
                        }

                    }
                }

                //new Ad downloads
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                ad = downloadFromWaterfall(spot, adServers, true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                if (ad == null) {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                    ad = downloadFromWaterfall(spot, adServers, false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                }

            } else {

                // A new dictionary holding the same arrays, so the filtered array put back below
                // replaces the entry for this download only and leaves waterfalls unchanged.
                DictionaryKeyValue adServersForSpot = new DictionaryKeyValue();
                adServersForSpot.putAll(waterfalls);
                if (adLimits != null) {
                    // A spot missing from waterfalls yields null here; the loop below then throws
                    // and the outer catch clears the marker and any pending entry.
                    AdServerProperties[] adServers = (AdServerProperties[]) adServersForSpot.get(spot);

                    ArrayList list = new ArrayList();
                    for (int i = 0; i < adServers.length; i++) {
                        if (shownCounts.get(adServers[i].serverName) == null)
                            continue;

                        if (adLimits.get(adServers[i].serverName) == null) {
                            continue;
                        }
                        if (adServers[i].loaded) {
                            logMessage("removing ad of : " + adServers[i].serverName);
                            continue;
                        } else if ((int) shownCounts.get(adServers[i].serverName) < (int) adLimits.get(adServers[i].serverName)) {
                            list.add(adServers[i]);
                        } else {
                            logMessage("removing ad of : " + adServers[i].serverName);
                        }
                    }


                    if (list.size() >= 1) {
                        adServers = new AdServerProperties[list.size()];
                        for (int i = 0; i < adServers.length; i++) {
                            adServers[i] = (AdServerProperties) list.get(i);
                        }
                        adServersForSpot.put(spot, adServers);

                    } else {
                        logMessage("resetting values for noOfAdsShown");
                        for (int i = 0; i < ((AdServerProperties[]) adServersForSpot.get(spot)).length; i++) {
                            shownCounts.put(((AdServerProperties[]) adServersForSpot.get(spot))[i].serverName, 0);
                        }

                    }
                }

                //new Ad downloads
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                // The first pass skips servers marked loaded; the second runs only when the first
                // found nothing and retries just the servers the first pass skipped.
                ad = downloadFromWaterfall(spot, (AdServerProperties[]) adServersForSpot.get(spot), true);
                Debug.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                if (ad == null) {
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                    ad = downloadFromWaterfall(spot, (AdServerProperties[]) adServersForSpot.get(spot), false);
                    Debug.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                }
            }

            // The listener's onAdShown callback fires here, when the ad becomes ready and not when
            // it is displayed; a failure fires onAdError instead.
            if (ad != null) {
                getReadyAds().put(spot, ad);

                if (listener != null) {
                    listener.onAdShown(spot); //notify only once ready.
                }
            } else {
                getReadyAds().remove(spot); //remove downloading indicator
                if (listener != null) {
                    listener.onAdError(spot); //notfiy in case of failure
                }
                Debug.log("Admanager:" + spot + ": (download failed!!!)");
            }

            // A redownload requested during this fetch discards the fresh result, the stored Ad or
            // the cleared state, and starts the spot over through downloadAd.
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
                removeReadyAd(spot); //remove and redownload
                downloadAd(spot);
            }
        } catch (Exception e) {
            // Any exception leaves the spot with no marker and drops it from pendingSpots, so
            // nothing keeps waiting on it.
            if (getReadyAds().get(spot) != null) {
                getReadyAds().remove(spot); //remove downloading indicator
            }
            if (pendingSpots.contains(spot)) {
                pendingSpots.remove(spot);
            }
            Debug.logException("AdManager->downloadAd->thread:" + spot, e);
            Utility.logError("AdManager->downloadAd->thread:" + spot, e);
        }
    }

    /**
     * Runs only for requests that already timed out. Example: a start of 1000 ms and an end of
     * 4500 ms store 3.5 as the bid value and "timeout" as the placement, which logAdRequestFailed
     * then reports as reason_code and reason_message.
     */
    public static void markTimeout(long startTime, final Ad ad) {
        try {
            long endTime = System.currentTimeMillis();
            // Only an ad still holding the "NA" defaults in both fields is overwritten, so a
            // failure reason set by the ad itself is kept.
            if (ad.getBidValue().equals("NA") && ad.getPlacement().equals("NA")) {
                ad.setBidValue(((endTime - startTime) / 1000f));
                ad.setPlacement("timeout");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Walks the servers in order and returns the first Ad obtained. In the first pass, servers
     * whose cachedCount has reached zero are marked loaded and skipped, and each attempt uses up
     * one count. In the second pass, only those skipped servers are tried. Example: A (count 1)
     * and B (count 0); the first pass skips B, tries A and lowers it to 0; if A fails, the second
     * pass tries only B.
     */
    public static Ad downloadFromWaterfall(final String spot, final AdServerProperties AdServers[], boolean shouldIgnore) {
        /*
        if shouldIgnore is true that means we want to ignore the ads which already loaded, if shouldIgnore is false we want to Download the ads which are ignored but atleast one ad should be downloaded
        the ads if it is unfilled

         */

        Ad result = null;

        // hasCache is true for every server the first pass tried without getting an ad; if all are
        // set, the second pass has nothing new to try, so the flags are cleared and null is
        // returned.
        if (!shouldIgnore) {
            boolean isAllUnfilled = true;
            for (int i = 0; i < AdServers.length; i++) {
                if (AdServers[i].hasCache) {
                    continue;
                }
                isAllUnfilled = false;
                break;
            }
            if (isAllUnfilled) {
                for (int i = 0; i < AdServers.length; i++) {
                    AdServers[i].hasCache = false;
                }
                return result; // If all are Unfilled so we don't download any Ad
            }
        } else {
            // The first pass starts by clearing every no-fill flag so that only its own results
            // mark servers.
            for (int i = 0; i < AdServers.length; i++) {
                AdServers[i].hasCache = false;
            }
        }

        //Reset Ad Loaded Status Accordingly.
        boolean shouldReset = true;
        // Only when every server is marked loaded are the counts refilled from defaultCount and
        // the loaded flags cleared, so a full rotation has to complete before any server is
        // retried in the skipping pass.
        for (int i = 0; i < AdServers.length; i++) {
            if (AdServers[i].loaded) {
                continue;
            }
            shouldReset = false;
            break;
        }

        if (shouldReset) {
            for (int i = 0; i < AdServers.length; i++) {
                AdServers[i].cachedCount = AdServers[i].defaultCount;
                AdServers[i].resetCachedCount();
                AdServers[i].loaded = false;

                Debug.log("<<NewAd>> Resetting Default Cache count for " + AdServers[i].serverName);
            }
        }

        for (int i = 0; i < AdServers.length; i++) {

            // A count at or below zero marks the server loaded in either pass, so the second pass
            // still reaches it through the hasCache check.
            if (AdServers[i].cachedCount <= 0) {

                Debug.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                AdServers[i].loaded = true;

            }

            Debug.log("<<CachedCount>> Downloading ad for spot = " + spot + " Ad = " + AdServers[i].serverName);

            // Skipped in the first pass; the server's hasCache stays false, which is what lets the
            // second pass pick it.
            if (AdServers[i].loaded && shouldIgnore) {
                Debug.log("<<CachedCount>> Ad ignored = " + AdServers[i].storageKey + " for spot = " + spot);
                result = null;
            } else {
                if (AdServers[i].loaded) {
                    Debug.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = " + AdServers[i].storageKey);
                }

                if (shouldIgnore) {
                    result = downloadWithTimeout(spot, AdServers[i]);
                } else if (!AdServers[i].hasCache) {
                    result = downloadWithTimeout(spot, AdServers[i]);
                    Debug.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored " + AdServers[i].serverName);
                } else {
                    result = null;
                }

                // Records a no-fill from the first pass for the isAllUnfilled test of the second
                // pass.
                if (result == null && shouldIgnore) {
                    AdServers[i].hasCache = true;
                    Debug.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for " + AdServers[i].serverName);
                }
            }

            Debug.log("<<NewAd>> Current Cache Counter for spot =  " + spot + " and ad  = " + AdServers[i].serverName + " = " + AdServers[i].cachedCount);

            // Only the first pass uses up a count, and it does so whether or not the request
            // filled; saveCount persists the new value.
            if (AdServers[i].cachedCount > 0 && shouldIgnore) {
                AdServers[i].cachedCount = AdServers[i].cachedCount - 1;
                AdServers[i].saveCount();

                Debug.log("<<NewAd>> Cache Counter After Decreasing for ad " + AdServers[i].serverName + " " + AdServers[i].cachedCount);
            }
            if (result != null) {
                return result;
            }
            // Stops walking the waterfall once the app is exiting and returns null.
            if (ExtensionManager.isExiting) {
                Debug.log("App exited. Cancelling ad download for:" + spot);
                break;
            }
        }
        return null;

    }

    public static Ad cacheAdForSpot(String spot, AdServerProperties adServer, final Wrapp wrapp) {
        return cacheAd(spot, adServer, wrapp);
    }

    /**
     * reason_code and reason_message come from the ad's bid value and placement fields, which
     * markTimeout overwrites for timed-out requests.
     */
    public static void logAdRequestFailed(final Ad ad, final String adName, final String spot, final String adUnitID) {
        DictionaryKeyValue paramsConversion = new DictionaryKeyValue();
        paramsConversion.put("NetworkName", adName);
        paramsConversion.put("spot", spot);
        paramsConversion.put("isInternetConnected", Utility.isNetworkConnected());
        paramsConversion.put("isWiFiConnected", Utility.isWifiConnected());
        paramsConversion.put("reason_code", ad.getBidValue());
        paramsConversion.put("reason_message", ad.getPlacement());
        paramsConversion.put("adUnitId", adUnitID);
        try {
            paramsConversion.put("mediationNetwork", ad.adId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.logRIEvent("ri_ad_request_failed", paramsConversion, false);
    }

    public static void logAdRequestFilled(Ad ad, String adName, String spot, String adUnitID) {
        DictionaryKeyValue paramsConversion = new DictionaryKeyValue();
        paramsConversion.put("NetworkName", adName);
        paramsConversion.put("spot", spot);
        paramsConversion.put("isInternetConnected", Utility.isNetworkConnected());
        paramsConversion.put("isWiFiConnected", Utility.isWifiConnected());
        paramsConversion.put("adUnitId", adUnitID);
        paramsConversion.put("cacheTimeInSec", ad.getDuration());
        try {
            paramsConversion.put("mediationNetwork", ad.adId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsManager.logRIEvent("ri_ad_request_filled", paramsConversion, false);
    }

    /**
     * Runs createAd and cacheAd on a helper thread and waits up to cacheLimit seconds in
     * one-second steps. Example: a cacheLimit of 120 waits at most about 120 seconds, less if the
     * helper finishes or the app exits. A cacheLimit of zero or below does not wait at all, so the
     * result counts as timed out unless the helper has already finished.
     */
    public static Ad downloadWithTimeout(String spot, AdServerProperties adServer) {
        if (waitForAdToFinish) {
            while (state == AdStates.showing) {
                Utility.sleepMillis(2000);
            }
        }
        // Shared with the helper thread: isLoaded signals that it finished, and isReady tells
        // cacheAd afterwards that the wait already timed out.
        final Wrapp wrapp = new Wrapp();

        final Ad ad_result[] = new Ad[1];

        Thread downloadTimeoutThread = new Thread() {
            @Override
            public void run() {
                // A null from createAd skips caching, so the helper finishes at once and the wait
                // ends after one sleep with a null result.
                wrapp.ad = createAd(adServer);
                if (wrapp.ad != null) {
                    ad_result[0] = cacheAdForSpot(spot, adServer, wrapp);
                }

                wrapp.isLoaded = true; //loaded means that we are ready to make another ad request.
            }
        };

        downloadTimeoutThread.start();

        for (int i = 0; i < adServer.cacheLimit; i++) {
            Utility.sleepMillis(1000);
            if (wrapp.isLoaded || ExtensionManager.isExiting) {
                break;
            }
        }

        // After a timeout the helper keeps running, but its result is never read; null is returned
        // so the waterfall moves on to the next server.
        if (!wrapp.isLoaded) {
            wrapp.isReady = true; // marks the request as timed out
            Debug.log("Time out:" + adServer.serverName + ":" + spot);
            if (wrapp.ad != null)
                wrapp.ad.showAd();
        }else {
            return ad_result[0];
        }

        return null;
    }


    /**
     * Fills the Ad from the server entry, counts the attempt, logs the request, and returns the Ad
     * only when requestAd reports a fill; any Throwable is logged and gives null.
     */
    public static Ad cacheAd(String location, AdServerProperties adServer, final Wrapp wrapp) {
        final long startTime = System.currentTimeMillis();
        String adUnitID = adServer.suffix;
        try {
            // On Fire TV only the serverside network is requested; every other server returns null
            // without counting an attempt.
            if (ExtensionManager.isFireTv && !adServer.serverName.equals("serverside")) {
                return null;
            }
            // Example: no entry becomes 1 and an entry of 1 becomes 2; this runs before requestAd,
            // so failed requests count toward the limit as well.
            if (shownCounts != null) {
                shownCounts.put(adServer.serverName, shownCounts.get(adServer.serverName) != null ? (int) shownCounts.get(adServer.serverName) + 1 : 1);
            }
            Ad ad = wrapp.ad;
            ad.state = adServer.serverName;
            ad.networkName = adUnitID;
            ad.retryCount = adServer.cacheLimit;

            Debug.log("Caching " + adServer.serverName + " ad with spot = " + location);
            Debug.log("Caching " + adServer.serverName + " ad with ID = " + adUnitID);

            String spot = location;
            // Chartboost requests carry the country code, as spot__code; showReadyAd builds the
            // same suffix so the shown unit matches the one requested.
            if (adServer.serverName.contains("chartboost"))
                spot = location + "__" + ExtensionManager.countryCode;
            logAdRequest(adServer.serverName, spot, adUnitID);
            try {
                EventLogger.e("RI_AdManager_cacheAd_" + adServer.serverName + "_spot_" + spot);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // requestAd blocks this helper thread until it fills or fails; downloadWithTimeout may
            // already have timed out by then.
            if (ad.requestAd(spot, adUnitID)) {
                logAdRequestFilled(ad, adServer.serverName, spot, adUnitID);
                Debug.log("Ad loaded : " + adServer.serverName + " : " + spot);
                return ad;
            } else {

                if (wrapp.isReady) {
                    //request is already timeout, so calculating endTime and checking if it is timeout again
                    markTimeout(startTime, ad);
                }

                logAdRequestFailed(ad, adServer.serverName, spot, adUnitID);
                Debug.log("Ad caching failed for:" + adServer.serverName);

                // Queued only when the failure happened while offline and retries are enabled;
                // duplicates are left out so each spot is retried once per reconnect.
                if (AdManager.retryWhenOffline && !Utility.isNetworkConnected()) {
                    if (!retryQueue.contains(spot)) {
                        retryQueue.add(spot);
                    }
                }
            }
        } catch (Throwable t) {
            Debug.log("Ad caching failed with exception for:" + adServer.serverName);
            Debug.logException("adManager->downloadbyName", t);
        }
        return null;
    }

    /**
     * Passes the enabled flag and the class map to the provider; adClasses has to be filled before
     * this for the provider to see any networks.
     */
    public static void registerAdClasses() {
        ExtensionManager.adsProvider.setConfig(adsEnabled, adClasses);
    }

    /**
     * A fallback configuration that only adds entries for start, middle and end and replaces
     * videoWaterfall, with no network call; waterfalls must already exist, for example from
     * resetState.
     */
    public static void loadHardCodedWaterfall() {
        interstitialDisabled = Boolean.parseBoolean(Storage.getValue("DisableAdsRIExtension", "false"));

        if (interstitialDisabled) {
            Debug.log("InterstitialAds disabled");
        } else {
            Debug.log("InterstitialAds enabled");
        }

        Debug.log(">>> Getting HardCoded waterFall");
        // The three AdServerProperties arguments after the name are passed through unchanged; ids
        // come from ExtensionManager.idsDictionary and may be null, in which case instantiateAd
        // declines to create the ad.
        waterfalls.put("start", new AdServerProperties[]{
                new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_start")),
        });
        waterfalls.put("middle", new AdServerProperties[]{
                new AdServerProperties("admob", 120, 1, (String) ExtensionManager.idsDictionary.get("admob_middle")),
        });
        waterfalls.put("end", new AdServerProperties[]{
                new AdServerProperties("serverside", 300, 999, "NA")

        });

        videoWaterfall = new AdServerProperties[]{
                new AdServerProperties("admobVideo", 120, 1, (String) ExtensionManager.idsDictionary.get("admobVideo_unitID")),


        };

    }

    public static void noOpMethod() {

    }

    /**
     * Replaces the collections with empty ones and clears both init flags; it does not create
     * executors or touch the disabled flags or the adLimits maps.
     */
    public static void resetState() {
        initialized = false;
        purchaserDisabled = false;
        pendingSpots = new ArrayList();
        adNetworkNames = new HashSet<>();
        waterfalls = new DictionaryKeyValue();
        readyAds = new DictionaryKeyValue();
        adClasses = new DictionaryKeyValue();
    }


    /**
     * Rebuilds the spot waterfalls from "ads" and the video waterfall from "videoAds"; a missing
     * key leaves the earlier value in place. Any malformed entry throws a JSONException or a
     * NumberFormatException, which ends parsing partway, and init catches it.
     */
    public static void parseWaterfall(JSONObject jsonObj) throws JSONException {
        // A null argument skips this reset and then fails at the first has call.
        if (jsonObj != null) {
            pendingSpots = new ArrayList();
            adNetworkNames = new HashSet<>();
        }
        Debug.log(">>> Getting WaterFall from server");
        Log.d("AppsFlyerManager", "Getting WaterFall from server");
        // both values carry over to later entries that do not set them
        int maxCacheCount = 999;
        String adUnitID = null;
        if (jsonObj.has("ads")) {

            // Cleared only when "ads" is present, so a feedback object without it keeps the
            // hardcoded or earlier waterfalls.
            waterfalls.clear();

            JSONArray adsArray = jsonObj.getJSONArray("ads");
            for (int i = 0; i < adsArray.length(); i++) {
                JSONObject adObj = adsArray.getJSONObject(i);
                String spot = adObj.getString("spot");

                JSONArray networkOrder = adObj.getJSONArray("order");
                AdServerProperties adServerProperties[] = new AdServerProperties[networkOrder.length()];
                for (int j = 0; j < networkOrder.length(); j++) {
                    String networkName = networkOrder.getJSONObject(j).getString("name");
                    int timeout = Integer.parseInt(networkOrder.getJSONObject(j).getString("timeout"));
                    // Example: an entry with maxCacheCount 3 and adUnitId X, followed by an entry
                    // with neither, gives both entries 3 and X; the carry-over continues into the
                    // videoAds entries because the same variables are reused.
                    if (networkOrder.getJSONObject(j).has("maxCacheCount"))
                        maxCacheCount = Integer.parseInt(networkOrder.getJSONObject(j).getString("maxCacheCount"));
                    if (networkOrder.getJSONObject(j).has("adUnitId"))
                        adUnitID = networkOrder.getJSONObject(j).getString("adUnitId");
                    boolean isIgnoreExit = true;
                    if (networkOrder.getJSONObject(j).has("resetCacheCountOnExit")) {
                        isIgnoreExit = Boolean.parseBoolean(networkOrder.getJSONObject(j).getString("resetCacheCountOnExit"));
                    }

                    adServerProperties[j] = new AdServerProperties(networkName, timeout, maxCacheCount, adUnitID).configure(spot, isIgnoreExit);
                    adNetworkNames.add(networkName);

                }

                waterfalls.put(spot, adServerProperties);
            } //for
        }//if

        // for videos

        if (jsonObj.has("videoAds")) {
            // The array is replaced as a whole, with one element for each JSON entry, in order.
            JSONArray adsArray = jsonObj.getJSONArray("videoAds");
            videoWaterfall = new AdServerProperties[adsArray.length()];
            for (int i = 0; i < adsArray.length(); i++) {
                String networkName = adsArray.getJSONObject(i).getString("name");
                int timeout = Integer.parseInt(adsArray.getJSONObject(i).getString("timeout"));
                if (adsArray.getJSONObject(i).has("maxCacheCount"))
                    maxCacheCount = Integer.parseInt(adsArray.getJSONObject(i).getString("maxCacheCount"));
                if (adsArray.getJSONObject(i).has("adUnitId"))
                    adUnitID = adsArray.getJSONObject(i).getString("adUnitId");
                boolean isIgnoreExit = true;
                if (adsArray.getJSONObject(i).has("resetCacheCountOnExit")) {
                    isIgnoreExit = Boolean.parseBoolean(adsArray.getJSONObject(i).getString("resetCacheCountOnExit"));
                }
                adNetworkNames.add(networkName);
                // Video entries are configured with an empty spot name, since all video spots
                // share this one array.
                videoWaterfall[i] = (new AdServerProperties(networkName, timeout, maxCacheCount, adUnitID).configure("", isIgnoreExit));
            }
        }
    }

    public static DictionaryKeyValue getReadyAds() {
        return readyAds;
    }

    /**
     * Loads persisted counters, sets up offline retry, the provider and the waterfalls, then sets
     * initialized, which releases the download workers waiting on it.
     */
    public static void init() {
        try {
            adsShownCount = Integer.parseInt(Storage.getValue("noOfAdsShown", "0"));
            // Created here and nowhere else, so cacheAd's offline queueing depends on init having
            // run.
            retryQueue = new LinkedBlockingQueue<>(4);
            // The network callback is registered only when offline retry is enabled;
            // registerNetworkCallback needs ExtensionManager.activityContext.
            retryWhenOffline = AppInitializeConfig.getInstance().isRetryFailedAdsDueToNoInternet();
            if (retryWhenOffline) {
                registerNetworkCallback();
            }
            EventLogger.e("RI_AdManagerInit");

            state = AdStates.notshowing;

            initExtensionAds();
            registerAdClasses();
            try {
                parseWaterfall(ExtensionManager.serverFeedback);
                initUnityAds();
                // Set on both the success and the failure path of parsing, so workers proceed with
                // whatever configuration exists; if an earlier step in the outer try throws, it
                // stays false and workers keep waiting.
                initialized = true;

            } catch (Exception e) {
                initialized = true;
                Debug.logException("AdManager->init->thread", e);
                Utility.logError("AdManager->init->thread", e);
            }
        } catch (Exception e) {
            Debug.logException("AdManager->init", e);
            Utility.logError("AdManager->init", e);
        }
        EventLogger.e("RI_AdManagerInitCompleted");
    }

    /**
     * Calls the provider's show only when the SDK is set to initialise at launch and a unity or
     * unityVideo network was parsed; it does nothing before parseWaterfall has filled
     * adNetworkNames.
     */
    public static void initUnityAds() {
        if (AppInitializeConfig.getInstance().isInitAdSdkOnLaunch() == false)
            return;

        if (adNetworkNames != null && (adNetworkNames.contains("unity") || adNetworkNames.contains("unityVideo"))) {
            ExtensionManager.adsProvider.show();
        }
    }

    public static void disableInterstitialsAndSave() {
        disableInterstitials(true);
    }

    public static void initExtensionAds() {
        ExtensionManager.adsProvider.load();
    }

    public static Ad createAd(AdServerProperties adServerProperties) {
        return instantiateAd(adServerProperties);
    }

    /**
     * Shuts down the old pools first, so calling this again never leaves two sets of executors
     * running.
     */
    public static void createExecutors() {
        shutdownExecutors();
        showExecutor = Executors.newFixedThreadPool(3);
        callbackExecutor = Executors.newFixedThreadPool(2);
        // A single thread, so downloads queued through downloadOneAtATime run strictly one after
        // another.
        downloadExecutor = Executors.newSingleThreadExecutor();
        waterfallExecutor = Executors.newFixedThreadPool(3);
    }

    /**
     * The field changes only if the provider call succeeds; an exception leaves both sides as they
     * were.
     */
    public static void setAdsEnabled(boolean adsEnabled) {
        try {
            ExtensionManager.adsProvider.setEnabled(adsEnabled);
            AdManager.adsEnabled = adsEnabled;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* Removes a ready ad of the spot and downloads it again */
    public static void removeAndRedownload(String spot) {
        // Ready spots are cleared and refetched at once. Downloading or absent spots are noted in
        // pendingSpots, and the next fetchAd to finish for that spot discards its result and
        // refetches.
        if (hasReadyAd(spot)) {
            System.out.println(" removing spot: " + spot);
            removeReadyAd(spot); //remove and redownload
            downloadAd(spot);
        } else { // add into the lit and when spot is downloaded it will check in pending spots and will be redownloaded on the server changes.
            pendingSpots.add(spot);
        }
    }

    public static long getAdIntervalSeconds() {
        return adIntervalSeconds;
    }

    public static void setAdIntervalSeconds(int adIntervalSeconds) {
        AdManager.adIntervalSeconds = adIntervalSeconds;
    }

    /**
     * Works on a copy of readyAds and returns each key whose entry is still a downloading marker
     * or an Ad that isDuplicateAd does not match; each key appears once.
     */
    public static ArrayList getUnfilledSpots(boolean disregardOnDemand) {
        DictionaryKeyValue snapshot = new DictionaryKeyValue();
        snapshot.putAll(readyAds); //defensive copy
        ArrayList failedSpots = new ArrayList();
        Object[] keys = snapshot.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                Object val = snapshot.get(keys[i]);
                // Example: a video spot whose Ad networkName equals a videoWaterfall suffix is
                // matched and left out; a marker string is never an Ad, so it is always included.
                if (val instanceof Ad && isDuplicateAd((String) keys[i], ((Ad) val).networkName, disregardOnDemand)) {
                    continue;
                }
                if (!failedSpots.contains(((String) keys[i]))) { //avoid duplicates
                    failedSpots.add(((String) keys[i]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return failedSpots;
    }

    /**
     * Compares the ad's networkName, which cacheAd sets to the unit id, with the suffixes in the
     * spot's current waterfall; any exception, such as a spot absent from waterfalls, gives false.
     */
    public static boolean isDuplicateAd(String spot, String networkName, boolean disregardOnDemand) {
        try {
            if (spot.toLowerCase().contains("video")) {
                for (int i = 0; i < videoWaterfall.length; i++) {
                    if (videoWaterfall[i].suffix.equals(networkName)) return true;
                }
                return false;

            }
            // The search stops at the first serverside entry. Example: with [admob X, serverside]
            // and networkName Y, it returns true when disregardOnDemand is false and false when it
            // is true.
            AdServerProperties[] adaway = (AdServerProperties[]) waterfalls.get(spot);
            for (int i = 0; i < adaway.length; i++) {
                if (adaway[i].serverName.equals("serverside")) {
                    return !disregardOnDemand;
                }
                // Entries with the suffix "NA" never match, so the placeholder unit of a
                // serverside entry is not compared.
                if (!adaway[i].suffix.equals("NA") && adaway[i].suffix.equals(networkName)) return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * readyAds holds three states for each spot: absent, an empty-string marker meaning
     * downloading, or an Ad meaning ready; this method and isDownloading tell them apart.
     */
    public static boolean hasReadyAd(String spot) {
        return (readyAds.get(spot) != null) && (readyAds.get(spot) instanceof Ad);
    }

    public static boolean isDownloading(String spot) {
        return (readyAds.get(spot) != null) && (readyAds.get(spot) instanceof String);
    }

    /**
     * Sets currentAdType from the spot name, applies the interstitial gates, and only then shows a
     * stored Ad; spots that are downloading or absent return with no callback.
     */
    public static void showAd(final String spot) {

        if (adsDisabled) return;
        // Every spot is blocked while another ad is showing, banners included.
        if (state == AdStates.showing) { //show is already in progress
            return;
        }

        try {
            final long currentTime = System.currentTimeMillis();

            // Name checks are substrings checked in order, so a spot containing both "end" and
            // "video" is treated as an interstitial.
            if (spot.contains("start") || spot.contains("middle") || spot.contains("end")) {
                // A disabled interstitial triggers the listener's onAdFailedToLoad asynchronously;
                // with no listener the call simply returns.
                if (isInterstitialDisabled()) {
                    if (listener != null) {
                        notifyListenerAsync();
                        state = AdStates.notshowing;
                    }
                    return;
                }

                currentAdType = AdType.interstitialAd;
                // Example: a show 10 seconds after initStartTime is below the default 15 and is
                // skipped.
                if (isWithinFirstInterval(currentTime)) {
                    System.out.println("<<RI_EXTENSIONS>>  Returning from showAd: firstAdInterval" + firstAdIntervalSeconds + " current interval" + (currentTime - ExtensionManager.initStartTime) / 1000);
                    // Switching to others first means onAdSkipped does not update lastAdShownTime,
                    // so a skipped show does not restart the interval.
                    currentAdType = AdType.others;
                    onAdSkipped();
                    return;
                }

                if (isWithinAdInterval(currentTime)) {
                    currentAdType = AdType.others;
                    onAdSkipped();
                    return;
                }

            } else if (spot.contains("video")) {
                currentAdType = AdType.video;
            } else {
                currentAdType = AdType.others;
            }

            if (readyAds.get(spot) instanceof String) {
                return;
            }

            if (readyAds.get(spot) == null) {
                return;
            }

            // Native spots are only removed from readyAds, never shown; when interstitials are
            // disabled, the entry is left untouched.
            if (spot.contains("nativeAd")) {
                if (isInterstitialDisabled()) return;
                readyAds.remove(spot);
                return;
            }
            // The interstitial gates have already passed, and state becomes showing in the next
            // step.
            showAdOnMainThread(spot);
        } catch (Exception e) {
            onAdClosed();
            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logError("AdManager->showAd->thread:" + spot, e);
        }
    }

    /**
     * Skips every gate in showAd, including the showing check.
     */
    public static void showAdNow(final String spot) {
        showAdOnMainThread(spot);
    }

    /**
     * Whole seconds since initStartTime, so 14.9 seconds count as 14.
     */
    public static boolean isWithinFirstInterval(long currentTime) {
        return ((currentTime - ExtensionManager.initStartTime) / 1000) < firstAdIntervalSeconds;
    }

    public static Queue getRetryQueue() {
        return retryQueue;
    }

    public static ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public static ConnectivityManager setConnectivityManager(ConnectivityManager connectivityManager1) {
        connectivityManager = connectivityManager1;
        return connectivityManager;
    }

    /**
     * Shows the ad of the spot on the main thread.
     *
     * @param spot key to find Ad instance in {@link #readyAds}
     */
    public static void showAdOnMainThread(final String spot) {
        // Banner spots leave state unchanged, so they do not block interstitial or video shows.
        if (spot != null && !spot.contains("banner")) {  //we wont set state to showing for banner ads

            state = AdStates.showing;
        }

        // On the main thread the show runs right away; otherwise it is posted to the activity,
        // which requires ExtensionManager.activityContext to be an Activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showReadyAd(spot);
        } else {
            ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the UI thread, after state is already showing.
                    showAdInternal(spot);
                }
            });
        }
    }

    public static void showAdInternal(String spot) {
        showReadyAd(spot);
    }

    public static NetworkRequest getNetworkRequest() {
        return networkRequest;
    }

    public static ConnectivityManager.NetworkCallback getNetworkCallback() {
        return networkCallback;
    }

    /**
     * Builds a request for an internet-capable Wi-Fi or cellular network and registers, on the
     * main thread, a callback that retries the spots in retryQueue when a network becomes
     * available.
     */
    public static void registerNetworkCallback() {

        networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                try {
                    System.out.println("INTERNET>> CONNECTED " + getRetryQueue().size());
                    // Queued spots that are already ready or downloading are skipped; the rest go
                    // through downloadAd, which applies its usual gates.
                    for (Object spot : getRetryQueue()) {
                        if (hasReadyAd((String) spot) || isDownloading((String) spot)) {
                            System.out.println("INTERNET>> SKIPPED, Already Downloading " + spot.toString());
                        } else {
                            System.out.println("INTERNET>> Retry " + spot.toString());
                            downloadAd((String) spot);
                        }
                    }
                    // The whole queue is emptied after one pass, so a spot whose retry fails again
                    // while offline must be queued anew by cacheAd.
                    getRetryQueue().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                System.out.println("INTERNET>> DISCONNECTED");
            }
        };

        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setConnectivityManager(((Context) ExtensionManager.activityContext).getSystemService(ConnectivityManager.class));
                getConnectivityManager().registerNetworkCallback(getNetworkRequest(), getNetworkCallback());
            }
        });
    }

    /**
     * Returns a fresh instance of the class registered for the server name, or null when there is
     * no class, the suffix is null, or construction throws.
     */
    public static Ad instantiateAd(AdServerProperties adServerProperties) {
        Ad adwrapper = null;
        try {

            Object adObj = adClasses.get(adServerProperties.serverName);

            if (adObj == null) {
                Debug.log("Ad implementation class not found for: " + adServerProperties.serverName);
            } else if (adServerProperties.suffix == null) {
                Debug.log("AdUnitID not found for: " + adServerProperties.suffix);
            } else {
                // newInstance needs a public no-argument constructor; if it throws, the exception
                // is printed and null is returned.
                adwrapper = (Ad) ((Class) adObj).newInstance();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adwrapper;
    }

    /**
     * Each pool is interrupted with shutdownNow and its field nulled, so queued downloads and
     * callbacks are dropped.
     */
    public static void shutdownExecutors() {
        if (showExecutor != null) {
            if (!showExecutor.isShutdown()) {
                showExecutor.shutdownNow();
            }
            showExecutor = null;
        }
        if (callbackExecutor != null) {
            if (!callbackExecutor.isShutdown()) {
                callbackExecutor.shutdownNow();
            }
            callbackExecutor = null;
        }
        if (downloadExecutor != null) {
            if (!downloadExecutor.isShutdown()) {
                downloadExecutor.shutdownNow();
            }
            downloadExecutor = null;
        }
        if (waterfallExecutor != null) {
            if (!waterfallExecutor.isShutdown()) {
                waterfallExecutor.shutdownNow();
            }
            waterfallExecutor = null;
        }
    }

    public static void notifyListener() {
        notifyListenerAsync();
    }

    /**
     * Example: with lastAdShownTime 30 seconds ago and the default 60, this returns true and
     * showAd skips the interstitial.
     */
    public static boolean isWithinAdInterval(long currentTime) {
        return ((currentTime - lastAdShownTime) / 1000) < getAdIntervalSeconds();
    }

    /**
     * Delivers the listener's onAdFailedToLoad on the callback pool, which needs createExecutors
     * to have run; the listener is read when the task runs, not when it is submitted.
     */
    public static void notifyListenerAsync() {
        callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (getListener() != null)
                    getListener().onAdFailedToLoad();
            }
        });
    }

    public static AdManagerEvents getListener() {
        return listener;
    }

    public static void setListener(AdManagerEvents listener) {
        AdManager.listener = listener;
    }

    /**
     * Logged before every request attempt, so comparing it with the filled and failed events gives
     * the outcome counts.
     */
    public static void logAdRequest(String adName, String spot, String adUnitID) {
        DictionaryKeyValue paramsConversion = new DictionaryKeyValue();
        paramsConversion.put("NetworkName", adName);
        paramsConversion.put("spot", spot);
        paramsConversion.put("adUnitId", adUnitID);
        paramsConversion.put("isInternetConnected", Utility.isNetworkConnected());
        paramsConversion.put("isWiFiConnected", Utility.isWifiConnected());
        AnalyticsManager.logRIEvent("ri_ad_request", paramsConversion, false);
    }

    /**
     * Removes the spot's Ad from readyAds, logs impression events off-thread, sets the ad unit,
     * and starts a watcher that closes the show if the ad is not loaded; a missing Ad or any
     * Throwable ends with onAdClosed.
     */
    public static void showReadyAd(String spot) {

        try {
            // A downloading marker fails this cast, and the outer catch turns that into
            // onAdClosed.
            final Ad ad = (Ad) readyAds.get(spot);
            if (ad != null) {
                Debug.log("Show " + ad.getClass().getName() + " Ad: spot = " + spot);

                final String spotName = spot;
                final String adName = readyAds.get(spot).getClass().getSimpleName();
                final Ad ad_one = ad;

                // bannerAd spots keep their Ad in readyAds; every other spot must be downloaded
                // again before its next show.
                if (!spot.contains("bannerAd")) {
                    readyAds.remove(spot);
                }
                Debug.log("SHOWING AD");
                Debug.log("Show Ad" + ad.getClass().getSimpleName());
                try {

                    // Runs on the show pool so analytics never delay the show itself; failures
                    // there are only logged.
                    showExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DictionaryKeyValue paramsConversion = new DictionaryKeyValue();
                                paramsConversion.put("NetworkName", adName);
                                paramsConversion.put("spot", spotName);
                                paramsConversion.put("mediationNetwork", ad_one.adId);
                                paramsConversion.put("adUnitId", ad_one.networkName);
                                paramsConversion.put("cacheTimeInSec", ad_one.getDuration());
                                String errorId1 = ad_one.errorMessage;
                                if (errorId1 != null) {
                                    paramsConversion.put("responseId", errorId1);
                                }
                                String spot2 = spotName.toLowerCase();
                                if (spot2.contains("video")) {
                                    paramsConversion.put("adType", "rewarded_video");
                                    AnalyticsManager.logRIEvent("ri_rewarded_impression", paramsConversion, false);
                                } else if (spot2.contains("start") || spot2.contains("middle") || spot2.contains("end")) {
                                    paramsConversion.put("adType", "interstitial");
                                    AnalyticsManager.logRIEvent("ri_interstital_impression", paramsConversion, false);

                                }
                                // Sent for every spot, on top of the rewarded or interstitial
                                // event chosen above.
                                AnalyticsManager.logRIEvent("ri_ad_impression", paramsConversion, false);
                            } catch (Exception e) {
                                Debug.log(adName + "AdShow event failed");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Uses the ad's class name, not the spot name, to match the chartboost suffix that
                // cacheAd used when requesting.
                String spotCountryCode = spot;
                if (ad.getClass().getSimpleName().toLowerCase().contains("chartboost")) {
                    spotCountryCode = spot + "__" + ExtensionManager.countryCode;
                    Debug.log("SPOT WITH COUNTRY CODE : " + spotCountryCode);
                }
                ad.setAdUnit(spotCountryCode);
                // checkAdShown only calls noOpMethod, so this check runs right after the thread
                // starts.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            checkAdShown();
                            // If the ad reports it is not loaded, showAd is called on it and the
                            // show is closed as others, so lastAdShownTime is not updated.
                            if (ad != null && ad.isLoaded() == false) {
                                Debug.log(spot + ": AD FAILED TO SHOW (Time out) !!!!!");
                                ad.showAd();
                                setCurrentAdType(AdType.others);
                                onAdClosed();
                            }
                        } catch (Exception e) {
                            Debug.logException("AdManager->ad.isShown:" + spot, e);
                            Utility.logError("AdManager->ad.isShown:" + spot, e);
                        }
                    }
                }.start();
            } else {
                onAdClosed();
            }
        } catch (Throwable t) {
            onAdClosed();
            Debug.logException("AdManager->showAd:" + spot, t);
            Utility.logError("AdManager->showAd:" + spot, t);
        }
    }

    public static AdType setCurrentAdType(AdType adType) {
        currentAdType = adType;
        return adType;
    }

    public static void checkAdShown() {
        noOpMethod();
    }

    /**
     * Gives the listener its onRewardEarned callback, stores the show time, and, unless
     * subPopUpAfterAdImp is -999, counts the impression for DynamicConfigManager.
     */
    public static void onAdShown(String spot) {
        if (listener != null) {
            listener.onRewardEarned(spot);
        }

        try {
            Storage.save("LastTimeAdShownTimeInEpoch", "" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (RemoteConfigManager.subPopUpAfterAdImp != -999) {

            // Example: at Integer.MAX_VALUE the count wraps to 0 and is then incremented to 1, so
            // it never overflows into negative values.
            if (adsShownCount == Integer.MAX_VALUE)
                adsShownCount = 0;
            adsShownCount++;

            try {
                DynamicConfigManager.updatePopUpFlags(adsShownCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Storage.save("noOfAdsShown", "" + adsShownCount);
        }

        RIGamePlayRecorder.markAdStart();
    }

    /**
     * Interstitial and video closes restart the interval clock; state only goes back to notshowing
     * when a listener is set, so without one later showAd calls stop at the showing check.
     */
    public static void onAdClosed() {

        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }
        if (listener != null) {
            notifyListener();
            state = AdStates.notshowing;
        }

        RIGamePlayRecorder.markAdEnd();
    }

    /**
     * Like onAdClosed, but it also calls onAdLoaded on the listener directly, and it does not mark
     * the end of the ad in the game play recorder.
     */
    public static void onAdSkipped() {

        if (currentAdType == AdType.interstitialAd || currentAdType == AdType.video) {
            lastAdShownTime = System.currentTimeMillis();
        }

        if (listener != null) {
            notifyListener();
            listener.onAdLoaded();
            state = AdStates.notshowing;
        }
    }

    /**
     * Calls onAdClosed on the listener synchronously, on the calling thread, unlike the notify
     * methods that use the callback pool.
     */
    public static void notifyListenerFinished() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    //=======================================================================


    public static void parseAdLimits(JSONObject adLimits) {

        // An empty object leaves both maps as they were; while adLimits is still null, fetchAd
        // applies no limits.
        if (adLimits.length() == 0) return;

        // shownCounts starts empty, so the first fetchAd after this resets every count to 0 before
        // any limit applies.
        AdManager.adLimits = new HashMap<>();
        shownCounts = new HashMap<>();
        Iterator<String> keys = adLimits.keys();
        while (keys.hasNext()) {
            try {
                String adServer = keys.next();
                // Values that getInt cannot read are skipped, so that network simply has no limit
                // entry.
                int noOfAdsToBeShown = adLimits.getInt(adServer);
                AdManager.adLimits.put(adServer, noOfAdsToBeShown);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates a throwaway WebView on the main thread and logs how long that took, with touch input
     * blocked until it is done.
     */
    public static void preloadWebView() {
        Utility.logAndRunOnMainThread("RI_AdManager_loadEmptyWebView", new Runnable() {
            @Override
            public void run() {
                WebView _webView;

                ((Activity) ExtensionManager.activityContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                long diff = System.currentTimeMillis();
                try {

                    // Exceptions here are caught, so clearFlags below always runs and touch input
                    // comes back.
                    _webView = new WebView((Context) ExtensionManager.activityContext);
                    _webView.loadUrl("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                diff = System.currentTimeMillis() - diff;
                Log.d("WebView", "WebView init diff: " + diff);
                EventLogger.e("WebViewLoadingTime_" + diff + "ms");

                ((Activity) ExtensionManager.activityContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
    }

    /**
     * Reads the name of the app's music preference from idsDictionary; a missing key or any
     * exception counts as not muted.
     */
    public static boolean isGameMusicMuted() {

        try {
            if (ExtensionManager.idsDictionary.containsKey("gameMusicKey")) {
                String musicKey = ExtensionManager.idsDictionary.get("gameMusicKey").toString();
                // Example: a stored "false" means muted and gives true; a missing preference
                // defaults to "true" and gives false.
                return !Boolean.parseBoolean(Utility.getAppPrefs(true).getString(musicKey, "true"));
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Acts only when config muteSoundOnAdShown is set and isGameMusicMuted is true; then the music
     * stream is muted, and errors are ignored.
     */
    public static void muteAudio(Context context) {
        if (AppInitializeConfig.getInstance().muteSoundOnAdShown == false)
            return;

        if (isGameMusicMuted())
            try {

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

            } catch (Exception e) {
            }

    }

    /**
     * Uses the same two conditions as muteAudio, so a pair of calls with unchanged settings undoes
     * the mute.
     */
    public static void unmuteAudio(Context context) {
        if (AppInitializeConfig.getInstance().muteSoundOnAdShown == false)
            return;

        if (isGameMusicMuted()) {
            try {

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            } catch (Exception ignored) {
            }
        }
    }

    public static void removeReadyAd(String spot) {
        readyAds.remove(spot);
    }

    /**
     * Empties the ready ads, the waterfalls and the ad classes; executors are shut down only when
     * shutDownExecutorsOnDestroy is set, after which createExecutors is needed before anything
     * else is submitted.
     */
    public static void clearAds() {
        readyAds.clear();
        waterfalls.clear();
        adClasses.clear();
        if (AppInitializeConfig.getInstance() != null && AppInitializeConfig.getInstance().shutDownExecutorsOnDestroy == true) {
            AdManager.shutdownExecutors();
        }
    }


    /**
     * Every queued download goes through the waterfall pool and then the single download thread.
     */
    public static void queueDownload(String spot) {
        downloadOneAtATime(spot);
    }

    public static void notifyAdClicked(final Ad ad) {
        // The video ads report their reward here; it restarts the interval timer only for video ads.
        if (currentAdType == AdType.video)
            lastAdShownTime = System.currentTimeMillis();
        // Calls onAdDismissed on the listener from the callback pool.
        callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (getListener() != null)
                    getListener().onAdDismissed();
            }
        });
    }


    /**
     * Only rewardedClickedEvent is tagged rewarded_video; any other event name is tagged
     * interstitial, and a null event skips the tag.
     */
    public static void sendAdEvent(String adEvent, String adName, String spot, String adUnitID, String errorId) {

        DictionaryKeyValue paramsConversion = new DictionaryKeyValue();
        paramsConversion.put("NetworkName", adName);
        paramsConversion.put("spot", spot);
        paramsConversion.put("adUnitId", adUnitID);
        try {
            // equals on a null adEvent throws, and the empty catch just leaves ad_type unset.
            if (adEvent.equals(AdManager.rewardedClickedEvent))
                paramsConversion.put("ad_type", "rewarded_video");
            else
                paramsConversion.put("ad_type", "interstitial");
        } catch (Exception ignored) {
        }
        if (errorId != null) {
            paramsConversion.put("responseId", errorId);
        }
        AnalyticsManager.logRIEvent(adEvent, paramsConversion, false);
    }

    public static void logAdManager(String msg) {
        logMessage(msg);
    }

    public static void logMessage(String msg) {
        Debug.log("<<AdManager>> " + msg);
    }

    /**
     * On the callback pool, resolves each host tag and reports blocked only when every tag fails
     * or resolves to a wildcard or loopback address and at least one of the given spots has no
     * ready ad.
     */
    public static void checkAdBlocked(final JSONArray adTags, final String[] spots, final AdBlockerStatusListener listener) {
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isAdBlocked = false;

                int ipsFailedCount = 0;
                try {
                    for (int i = 0; i < adTags.length(); i++) {
                        try {
                            // A lookup failure counts the same as a blocked address.
                            InetAddress ip = InetAddress.getByName(adTags.getString(i));
                            boolean local0 = ip.isAnyLocalAddress();
                            boolean local1 = ip.isLoopbackAddress();
                            if (local0 || local1) {
                                ipsFailedCount++;
                            }

                        } catch (Exception e) {
                            ipsFailedCount++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                boolean adsFailed = false;

                // An empty spots array leaves this false, so the result is never blocked.
                for (int i = 0; i < spots.length; i++) {
                    adsFailed |= !hasReadyAd(spots[i]);
                }

                // Example: three tags all resolving to loopback and one spot without an ad gives
                // true; with an empty tags array, the first condition holds as 0 == 0, so any spot
                // without an ad makes the result true.
                if (ipsFailedCount == adTags.length() && adsFailed) {
                    isAdBlocked = true;
                }

                listener.onAdBlockerDetected(isAdBlocked);

            }
        });
    }
}

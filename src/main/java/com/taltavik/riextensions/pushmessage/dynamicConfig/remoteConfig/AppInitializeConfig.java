/*
 * Holds one shared, lazily created set of app-start settings fetched as JSON, and drives their
 * loading. fetchAndApply calls fetchConfig, which posts device parameters, keeps the response in
 * rawConfig, falls back to the cached copy when none arrives and re-caches whatever rawConfig ends
 * up holding. applyParamExcludeList and parseConfig then turn rawConfig into fields, each keeping
 * its default when its key is absent. A fetch that asks for sensitive info never touches rawConfig
 * or the cache. Other code reads the parsed values through the getters, and checkSessionTimeout
 * uses the session fields to start a new session or recreate the activity.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;
import android.util.Log;

import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInitializeConfig {
    public boolean showLogs;
    /**
     * Shared instance created on the first getInstance call; reset sets it to null so the next
     * call builds a fresh one with field defaults.
     */
    public static AppInitializeConfig instance;
    public boolean includeSensitiveInfo;

    //Config
    public JSONObject rawConfig = null;
    public int responseConnectionTimeout = 30000;
    public int responseReadTimeout = 30000;
    /**
     * Static, so reset leaves it untouched; parseConfig may set it from the remote key and then
     * again through readProperty, which runs last and wins.
     */
    public static boolean useSystemTimeForSubscription = true;
    public int appsFlyerTimeout = 5000;
    public int eventCacherTimeout = 60000;
    public boolean downloadOneAdAtATime = true;
    public boolean shutDownExecutorsOnDestroy = false;
    public boolean useDynamicConfigOnlyRequest = false;
    public boolean enableCachedServerResponse = false;
    public boolean logGameTimeSpent;
    public JSONArray extensionList;
    public String country = null;
    /**
     * Stays -1 until decided: loadRemoteConfigSource sets 3 when the remote-config preferences
     * hold any entry, else 0, and parseConfig sets it from remote_config_source, falling back to
     * 0. ServerSideRemoteConfig runs its fetch only when this is 3.
     */
    public int remoteConfigSource = -1;
    public boolean showEventLogToast = false;
    public boolean muteSoundOnAdShown;
    /**
     * Static like useSystemTimeForSubscription, so it keeps the last parsed value across reset.
     */
    public static int extensionInitLogTimeout = 60000;
    /**
     * Both stay -1 unless anr_watchdog_config supplies anr_report_time or anr_kill_time.
     */
    public int anrReportTime = -1;
    public int anrKillTime = -1;
    public boolean allowLoggingBeforeDie = false;
    public String threadDumpFilters = "*";
    public String reportFilters = "*";

    public boolean logCrashFromStorage = false;

    public boolean loadEmptyWebView = false;
    public boolean watchInMessageQueue=false;
    public boolean pause3rdPartyMusic = false;

    public boolean isAnalyticsEnabled = false;
    public int workManagerDelaySeconds = 15;
    public int workManagerGapSeconds = 3;
    public int maxWorkManagerJobs = 20;
    public int chunkSizeInBytes = 8192;
    public long uploadTimeThresholdSeconds = 30;
    public String analyticsUrl = null;
    public long failedUploadAutoScheduleDelay = 10;
    /**
     * A value of zero or less makes checkSessionTimeout return without doing anything; parseConfig
     * resets it to -1 before each parse.
     */
    public long sessionTimeoutMinutes = -1;
    public boolean recreateActivityOnTimeout = false;

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isShowLogs() {
        return showLogs;
    }

    public boolean isEnableCachedServerResponse() {
        return enableCachedServerResponse;
    }


    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }

    public boolean isAnalyticsEnabled() {
        return isAnalyticsEnabled;
    }

    /**
     * Every key is required and read as a string before parsing, so one missing or non-numeric
     * entry jumps to the catch. The catch turns analytics off, while fields assigned before the
     * failing key keep their new values. For example, without chunkSizeInBytes the enabled flag,
     * showLogs and both work-manager intervals are already updated, but isAnalyticsEnabled ends
     * false.
     */
    public final void parseAnalyticsConfig(JSONObject ri_analytics_config) {

        try {
            isAnalyticsEnabled = Boolean.parseBoolean(ri_analytics_config.getString("enabled"));
            showLogs = Boolean.parseBoolean(ri_analytics_config.getString("showLogs"));
            workManagerDelaySeconds = Integer.parseInt(ri_analytics_config.getString("workManagerDelayInSeconds"));
            workManagerGapSeconds = Integer.parseInt(ri_analytics_config.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(ri_analytics_config.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(ri_analytics_config.getString("maxWorkManagerJobs"));
            analyticsUrl = ri_analytics_config.getString("analyticsURL");
            uploadTimeThresholdSeconds = Long.parseLong(ri_analytics_config.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(ri_analytics_config.getString("failedUploadAutoScheduleDelay"));

        } catch (Exception e) {
            isAnalyticsEnabled = false;
            e.printStackTrace();
        }

    }

    /**
     * Both keys are read as strings; if the second is missing, the timeout from the first is kept
     * and the flag keeps its previous value, which parseConfig sets to false before calling here.
     */
    public final void parseSessionConfig(JSONObject jsonObject) {
        try {
            sessionTimeoutMinutes = Long.parseLong(jsonObject.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean((jsonObject.getString("recreateActivityOnTimeout")));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    /**
     * The status match is case-insensitive and by substring, so any status containing that word
     * triggers a second request with sensitive info, whose response fetchAndApply neither stores
     * nor parses.
     */
    public void enableSensitiveInfoIfLoopback(){
        try {
            if (rawConfig != null && rawConfig.has("status")) {
                if (rawConfig.getString("status").toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                    fetchAndApply(true);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * lastSessionTime is a wall-clock time in milliseconds; a non-positive time, a clock that now
     * reads earlier, or a non-positive timeout all return early.
     */
    public void checkSessionTimeout(long lastSessionTime) {
        if (lastSessionTime <= 0)return;
        long        timeDiff = System.currentTimeMillis()   -lastSessionTime;
        if (timeDiff <= 0 || sessionTimeoutMinutes <=0)return;
        // toMinutes truncates, so with a 10-minute timeout a gap of 599,999 ms counts as 9 minutes
        // and nothing happens, while 600,000 ms counts as 10 and triggers the timeout.
        if (TimeUnit.MILLISECONDS.toMinutes(timeDiff) >= getInstance().sessionTimeoutMinutes) {

            if (recreateActivityOnTimeout) {
                // The cast requires appContext to be an Activity; this branch restarts the UI
                // instead of the analytics session.
                Activity activity = (Activity) ExtensionManager.appContext;
                activity.recreate();
            } else {
                // Resets the analytics session before starting a new one, then logs
                // ri_session_start with OS version and install campaign so the new session opens
                // with that event.
                RIAnalyticsAgent.resetSession();
                ExtensionManager.startSession();
                DictionaryKeyValue dict = new DictionaryKeyValue();
                dict.put("osVersion", Utility.getOSVersion());
                dict.put("campaign", InstallReferrerUtility.getInstance().getCampaign());
                AnalyticsManager.logEvent("ri_session_start", dict,false);
            }

        }

    }

    /**
     * Fetch the app initialize config; then apply it unless sensitive info was requested.
     *
     * @param includeSensitiveInfo - pass true to request the config with sensitive info; the response is then neither stored nor applied.
     */
    public static void fetchAndApply(boolean includeSensitiveInfo) {
        // Any exception from fetching or parsing is swallowed here, so callers get no signal of
        // failure beyond the unchanged fields.
        try {
            getInstance().fetchConfig(includeSensitiveInfo);

            if (!includeSensitiveInfo) {
                // Runs before parseConfig; both read the same rawConfig that fetchConfig just
                // filled, from the network or from the cache.
                applyParamExcludeList();
                getInstance().parseConfig();
            }
        } catch (Exception e) {
        }
    }


    /**
     * The list is split on commas without trimming, so "a, b" registers "a" and " b", while Java's
     * split drops trailing empties, so "a,b," yields two entries. Duplicates are passed on as they
     * come.
     */
    public static void applyParamExcludeList() {
        try {
            JSONObject arc = getInstance().rawConfig;

            if (arc == null) return;

            if (arc.has("paramExcludeList")) {
                String excludeList = arc.getString("paramExcludeList");
                String[] list = excludeList.split(",");

                for (int i = 0; i < list.length; i++) {
                    ExtensionManager.addExcludedParam(list[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset to default values.
     */
    public static void reset() {
        // Only instance fields return to defaults; static fields such as
        // useSystemTimeForSubscription and extensionInitLogTimeout keep their values. The new
        // instance at once recomputes remoteConfigSource from stored preferences.
        instance = null;
        try {
            getInstance().loadRemoteConfigSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Getter Setter*/
    public static AppInitializeConfig getInstance() {
        if (instance == null) instance = new AppInitializeConfig();
        return instance;
    }


    public String getCountry() {
        return country;
    }


    public void loadRemoteConfigSource(){
        // Any stored entry in the remote-config preferences, whatever its key, counts as source 3.
        Map<String, ?> dbConfig = Utility.getPreferences("_ri_remote_config_").getAll();
        if (dbConfig!=null && dbConfig.size() >0)remoteConfigSource=3;
        else remoteConfigSource = 0;
    }

    public boolean hasRemoteConfigSource(int source){
        return remoteConfigSource == source;
    }

    public int getRemoteConfigSource() {
        return remoteConfigSource;
    }

    /**
     * Clears the extension list, session fields and includeSensitiveInfo first, so a config
     * lacking those keys does not inherit values from an earlier parse; every other field keeps
     * its previous value when its key is absent. Keys read outside their own try, such as a
     * non-integer responseConnectionTimeout, throw to the outer catch and skip every key after
     * them, including the analytics and session sections.
     */
    public final void parseConfig() {
        try {
            extensionList = null;
            sessionTimeoutMinutes = -1;
            recreateActivityOnTimeout = false;
            includeSensitiveInfo = false;
            JSONObject arc = rawConfig;

            if (arc != null) {
                /*Whether to fetch sensitive info (like deviceId etc...) with the config or not.*/
                try {
                    if (arc.has(ExtensionConstants.INCLUDE_SENSITIVE_INFO)) {
                        includeSensitiveInfo = arc.getBoolean(ExtensionConstants.INCLUDE_SENSITIVE_INFO);
                    }
                } catch (Exception e) {
                    includeSensitiveInfo = false;
                }

                if (arc.has("extensionInitLogTimeOut")) {
                    extensionInitLogTimeout = arc.getInt("extensionInitLogTimeOut");
                }

                // This local showLogs only feeds Debug.setEnabled and leaves the showLogs field,
                // which parseAnalyticsConfig sets, unchanged.
                if (arc.has("debugLogs")) {
                    boolean showLogs = arc.getBoolean("debugLogs");
                    Debug.setEnabled(showLogs);
                }

                if (arc.has("responseConnectionTimeout")) responseConnectionTimeout = arc.getInt("responseConnectionTimeout");

                if (arc.has("useSystemTimeForDynamicSubscription")) useSystemTimeForSubscription = arc.getBoolean("useSystemTimeForDynamicSubscription");

                if (arc.has("pause3rdPartyMusic")) pause3rdPartyMusic = arc.getBoolean("pause3rdPartyMusic");

                if (arc.has("listenForRateMEImpressionTimer")) {
                    arc.getInt("listenForRateMEImpressionTimer");
                }

                if (arc.has("responseReadTimeout")) responseReadTimeout = arc.getInt("responseReadTimeout");

                if (arc.has("appsFlyerTimeout")) appsFlyerTimeout = arc.getInt("appsFlyerTimeout");

                if (arc.has("eventCacherTimeout"))
                    eventCacherTimeout = arc.getInt("eventCacherTimeout");

                if (arc.has("downloadOneAdAtATime"))
                    downloadOneAdAtATime = arc.getBoolean("downloadOneAdAtATime");

                if (arc.has("logGameTimeSpent"))
                    logGameTimeSpent = arc.getBoolean("logGameTimeSpent");

                if (arc.has("shutDownExecutorsOnDestroy"))
                    shutDownExecutorsOnDestroy = arc.getBoolean("shutDownExecutorsOnDestroy");

                if (arc.has("useDynamicConfigOnlyRequest"))
                    useDynamicConfigOnlyRequest = arc.getBoolean("useDynamicConfigOnlyRequest");

                if (arc.has("enableCachedServerResponse"))
                    enableCachedServerResponse = arc.getBoolean("enableCachedServerResponse");

                if (arc.has("country"))
                    country = arc.getString("country");

                if (arc.has(ExtensionConstants.EXTENSION_LIST))
                    extensionList = arc.getJSONArray(ExtensionConstants.EXTENSION_LIST);

                try {
                    if (arc.has("show_event_log_toast"))
                        showEventLogToast = arc.getBoolean("show_event_log_toast");

                } catch (Exception e) {
                    showEventLogToast = false;
                }

                try {
                    if (arc.has("mute_sound_on_ad_shown"))
                        muteSoundOnAdShown = arc.getBoolean("mute_sound_on_ad_shown");

                } catch (Exception e) {
                    muteSoundOnAdShown = false;
                }

                try {
                    if (arc.has("smartlook_server_key"))
                        arc.getBoolean("smartlook_server_key");

                } catch (Exception e) {
                    // nothing to do here
                }
                try {
                    if (arc.has("loadEmptyWebView"))
                        loadEmptyWebView = arc.getBoolean("loadEmptyWebView");

                } catch (Exception e) {
                    loadEmptyWebView = false;
                }
                try {
                    if (arc.has("smartlook_server_mode_key"))
                        arc.getInt("smartlook_server_mode_key");

                } catch (Exception e) {
                    // nothing to do here
                }

                // An absent or non-integer remote_config_source resets the source to 0, overriding
                // what loadRemoteConfigSource decided from storage.
                try {
                    if (arc.has("remote_config_source"))
                        remoteConfigSource = arc.getInt("remote_config_source");
                        // Leave at Default Value (0)
                    else remoteConfigSource = 0;
                } catch (Exception e) {
                    remoteConfigSource = 0;
                }

                try {
                    if (arc.has("start_recording_event"))
                        arc.getString("start_recording_event");

                } catch (Exception e) {
                    // nothing to do here
                }

                try {
                    if (arc.has("stop_recording_event"))
                        arc.getString("stop_recording_event");

                } catch (Exception e) {
                    // nothing to do here
                }
                // Values here are read with getString and then parsed, so each may be a JSON
                // number or a numeric string; a non-numeric one aborts the rest of parseConfig.
                if (arc.has("anr_watchdog_config")) {
                    JSONObject anr_watchdog_config = arc.getJSONObject("anr_watchdog_config");
                    if (anr_watchdog_config.has("anr_report_time"))
                        anrReportTime = Integer.parseInt(anr_watchdog_config.getString("anr_report_time"));
                    if (anr_watchdog_config.has("anr_kill_time"))
                        anrKillTime = Integer.parseInt(anr_watchdog_config.getString("anr_kill_time"));
                    if (anr_watchdog_config.has("threadDumpFilters"))
                        threadDumpFilters = anr_watchdog_config.getString("threadDumpFilters");
                    if (anr_watchdog_config.has("reportFilters"))
                        reportFilters = anr_watchdog_config.getString("reportFilters");
                    if(anr_watchdog_config.has("allowLoggingBeforeDie"))
                        allowLoggingBeforeDie=Boolean.parseBoolean(anr_watchdog_config.getString("allowLoggingBeforeDie"));
                    if(anr_watchdog_config.has("logCrashFromStorage"))
                        logCrashFromStorage=Boolean.parseBoolean(anr_watchdog_config.getString("logCrashFromStorage"));
                    if(anr_watchdog_config.has("watchInMessageQueue"))
                        watchInMessageQueue=Boolean.parseBoolean(anr_watchdog_config.getString("watchInMessageQueue"));


                }
                if (arc.has("ri_analytics_config")) {
                    JSONObject ri_analytics_config = arc.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(ri_analytics_config);
                    // The analytics block is saved on its own so that a later parse with no
                    // rawConfig can restore these settings through the else branch.
                    Storage.save("ri_analytics_config", ri_analytics_config.toString());
                }

                if (arc.has(ExtensionConstants.SESSION_CONFIG)){
                    parseSessionConfig(arc.getJSONObject(ExtensionConstants.SESSION_CONFIG));
                }
            } else {
                try {
                    // With no saved block the default "{}" lacks every key, so
                    // parseAnalyticsConfig fails internally and leaves analytics disabled.
                    String ri_analytics_config = Storage.getValue("ri_analytics_config", "{}");
                    parseAnalyticsConfig(new JSONObject(ri_analytics_config));
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception ex) {
                        return;
                    }
                }
            }

            // Runs after the remote keys, so a value found through readProperty overrides
            // useSystemTimeForDynamicSubscription from the config.
            try {
                if (Utility.readProperty("useSystemTimeForDynamicSubscription", null + "") != null)
                    useSystemTimeForSubscription = Boolean.parseBoolean(Utility.readProperty("useSystemTimeForDynamicSubscription", "" + useSystemTimeForSubscription));
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
        }
    }


    /**
     * Posts device parameters and, for a normal fetch, stores the parsed response in rawConfig and
     * logs the timing; with no response it logs a failure event carrying the reason recorded under
     * request id 100. Afterwards a normal fetch falls back to the cache and refreshes it.
     */
    public final void fetchConfig(boolean includeSensitiveInfo) {
        try {

            /*For Analytics 'ri_AppInitializeConfigReceived' event*/
            long requestSent = System.currentTimeMillis();
            long requestCompleted = 0;

            String urlPath = "https://config.example/DynamicConfiguration/AppInitializeConfig/";
            DictionaryKeyValue param = Utility.getDeviceInfoParams();
            // A normal fetch strips three device identifiers from the request; a sensitive-info
            // fetch keeps them and flags the request instead.
            if (!includeSensitiveInfo) {
                param.remove("appSet_id");
                param.remove("deviceUID");
                param.remove("android_id");

            } else {
                param.put("includeSensitiveInfo", "true");
            }
            param.put("initialize_config_version", "2");
            param.put("initializeConfigRequest", "true");
            // 100 is the request id; the failure branch looks up the error reason under the same
            // key.
            String response = Utility.makeHttpRequest(urlPath, Utility.buildPostData(param), "POST", 100);
            requestCompleted = System.currentTimeMillis();

            if (response != null) {
                // A sensitive-info response is dropped here and fires no event, so rawConfig keeps
                // its previous value.
                if (!includeSensitiveInfo) {
                    // A body that is not valid JSON throws here, skipping the event and jumping to
                    // the outer catch, and rawConfig keeps its previous value.
                    rawConfig = new JSONObject(response);

                    /*Fire analytics event 'ri_AppInitializeConfigReceived'*/
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    dictionaryKeyValue.put("isInternetConnected", Utility.isNetworkConnected());
                    // Elapsed milliseconds as seconds: a request taking 1,500 ms logs 1.5.
                    dictionaryKeyValue.put("timeInSec", (float) (requestCompleted - requestSent) / 1000);
                    if (Utility.isNetworkConnected()) dictionaryKeyValue.put("isWiFi", Utility.isWifiConnected());
                    AnalyticsManager.logEvent("ri_AppInitializeConfigReceived", dictionaryKeyValue,false);
                }
            }else{
                try {
                    DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                    DictionaryKeyValue e=Utility.getRequestErrors();
                    if(e!=null){
                        if(e.containsKey(100))dictionaryKeyValue.put("reason",e.get(100));
                    }
                    dictionaryKeyValue.put("isInternetConnected", Utility.isNetworkConnected());
                    // Only normal fetches report the failure event.
                    if(!includeSensitiveInfo)AnalyticsManager.logEvent("ri_AppInitializeConfigFailed",dictionaryKeyValue,false);
                }catch (Exception e){}
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }

        // Runs even after an exception above. The cache is used only when rawConfig is still null,
        // so a value kept from an earlier fetch on this instance takes precedence over it.
        if (!includeSensitiveInfo) {
            /*Fetch the old cached config if any*/
            try {
                String cachedConfig = Storage.getValue(ExtensionConstants.APP_INIT_CONFIG_CACHE_KEY, null);

                if (cachedConfig != null) {
                    JSONObject arc = new JSONObject(cachedConfig);// load cache

                    // load cache only if current config is still null
                    // null means failed to load the new config
                    // then try to load the old one (if exist)
                    if (rawConfig == null) rawConfig = arc;
                }
            } catch (Exception e) {
                Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
            }

            /*** Cache the new/updated config******/
            if (rawConfig != null) {
                // Whatever rawConfig holds, fresh or from the cache, is saved back, so a cached
                // config is rewritten unchanged.
                Storage.save(ExtensionConstants.APP_INIT_CONFIG_CACHE_KEY, rawConfig.toString());
            }
        }
    }

    public JSONObject getRawConfig() {
        return rawConfig;
    }


    public String getAnalyticsUrl() {
        // Falls back to a built-in endpoint until ri_analytics_config supplies analyticsURL.
        return analyticsUrl == null ? "https://203.0.113.251/testScript.php" : analyticsUrl;
    }

    public long getUploadTimeThresholdSeconds() {
        return uploadTimeThresholdSeconds;
    }

    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    public int getWorkManagerGapSeconds() {
        return workManagerGapSeconds;
    }

    public int getWorkManagerDelaySeconds() {
        return workManagerDelaySeconds;
    }

    /**
     * Stored as an int and widened to long on return.
     */
    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    public String getReportFilters() {
        return reportFilters;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public int getEventCacherTimeout() {
        return eventCacherTimeout;
    }

   public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }
}

/*
 * Holds the SDK's remote initialize-config settings as public fields and getters on one lazily
 * created shared instance. The static initialize method runs fetchConfig, which posts device
 * parameters to the config endpoint and keeps the parsed reply in configJson. If that fails it
 * falls back to a bundled asset and then to a preference cache, and it writes whichever config it
 * ends up with back to preferences. A non-loopback run then applies the comma-separated parameter
 * exclude list and calls applyConfig. applyConfig resets groups of fields, then copies each
 * recognised key into fields, into Storage or into other managers' static state, with nested
 * objects handled by the parse helpers.
 */
package com.taltavik.riextensions.remoteConfig;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncAnalytics;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUploader;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and other modules read them directly, so a value written here takes effect at
 * once, with no notification. Fields start from loadDefaults, and applyConfig and the parse
 * helpers overwrite them. Fields that applyConfig does not reset keep whatever an earlier run
 * parsed when a later config lacks their key.
 */
public class AppInitializeConfig {
    /**
     * RI Extensions Features Config JSON. This json contains parameters from dashboard specific to the SDK features
     * Example Parameters : Disable GameAnalyticsSDK !
     */
    public JSONObject configJson;

    /**
     * constructor sets all variables to their default values
     */
    public AppInitializeConfig() {
        // configJson starts null, so a fresh instance carries no remote config until fetchConfig
        // assigns one. Several of these defaults differ from the ones resetAnalyticsConfig writes
        // (gap 3 s against 15 s, chunk 8192 against 7800 bytes, upload threshold 30 s against 10
        // s). The effective value therefore depends on whether applyConfig has run.
        loadDefaults();
    }

    /**
     * upload time threshold in seconds
     *
     * @return upload time threshold
     */

    public long getUploadTimeThresholdInSeconds() {
        return uploadTimeThresholdInSeconds;
    }

    /**
     * max times the work manager request will be queued and performs the work
     *
     * @return max job that can be queue up
     */
    public int getMaxWorkManagerJobs() {
        return maxWorkManagerJobs;
    }

    /**
     * Timeout in ms for remote config network call.
     * Picked from dashboard.
     * Default : -999
     */
    public int getRemoteConfigTimeoutMs() {
        // This holds -999 until a config with remote_config_timeout_ms has been applied, because
        // both loadDefaults and applyConfig set that value before parsing. Callers must treat -999
        // as "not configured".
        return remoteConfigTimeoutMs;
    }

    /**
     * When ANR is reported java stacks from all threads (java handled) can be reported, along with native trace however
     * time taken to produce traces is big, if only few threads are to be reported provide substrings separated by ',' here.
     * Default : *
     */
    public String getReportFilters() {
        return reportFilters;
    }

    /**
     * Connection timeout in ms for remote response.
     * Picked from dashboard.
     * Default : 30_000
     */
    public int getResponseConnectionTimeout() {
        return responseConnectionTimeout;
    }

    /**
     * applyConfig does not reset this one, so after a config without responseReadTimeout it keeps
     * the last parsed value or the 30_000 default.
     */
    public int getResponseReadTimeout() {
        return responseReadTimeout;
    }

    /**
     * When ANR Is reported all java stacks from all threads (java handled) can be reported, however this sometimes is not needed.
     * If only few threads are to be reported provide substrings separated by ',' here.
     * Default : *
     */
    public String getThreadDumpFilters() {
        return threadDumpFilters;
    }

    /**
     * Get default timeout of touch lock in ms
     *
     * @return touch blocking time in ms
     */
    public long getTouchBlockingTimeoutMs() {
        try {
            // touchBlockingConfig stays null until applyConfig sees a touchBlockingConfig key. The
            // resulting null dereference, a missing timeoutInMs key or a wrong type are all
            // caught, and the method falls through to -999.
            return touchBlockingConfig.getLong("timeoutInMs");
        } catch (Exception e) {
        }
        return -999;
    }

    /**
     * Gets chunk size in bytes to distribute the data for background upload.
     *
     * @return get Chunk size in bytes
     */
    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    /**
     * Gets work manager scheduling delay in seconds
     *
     * @return work manager delay in seconds
     */
    public int getWorkManagerDelayInSeconds() {
        return workManagerDelayInSeconds;
    }

    /**
     * Gets work manager scheduling gap in seconds
     *
     * @return work manager Gap in seconds
     */
    public int getWorkManagerGapInSeconds() {
        return workManagerGapInSeconds;
    }


    /**
     * Generate proper values for analytics
     */
    public final void applyConfig() {
        // These three resets run before any key is read, so analytics, DB-analytics and retry
        // settings missing from the new config go back to defaults instead of keeping values from
        // an earlier run.
        resetAnalyticsConfig();
        resetDbAnalyticsDefaults();
        setRetryDefaults();

        // Like the resets above, these fields return to fixed values on every call. A key absent
        // from the new config therefore cannot leave a stale touch-blocking object, exclude list,
        // timeout or game-analytics credential behind.
        touchBlockingConfig = null;
        gameAnalyticsEnabled = true;
        gameAnalyticsClientKey = "NA";
        gameAnalyticsClientSecret = "NA";
        analyticsExcludeList = null;
        sessionTimeoutInMinutes = 10;
        remoteConfigTimeoutMs = -999;
        recreateActivityOnTimeout = false;
        disableAdsForPurchasers = false;
        pause3rdPartyMusic = true;
        performanceObserverConfig = null;

        // The whole parse sits in one try with an empty catch. A present key with the wrong type,
        // such as "debugLogs": "yes", makes its typed getter throw and silently skips every key
        // after it. Later fields then keep their reset or earlier values. Only the keys wrapped in
        // their own try below avoid this.
        try {
            if (configJson != null) {
                if(configJson.has("performanceObserverConfig")){
                    performanceObserverConfig = configJson.getJSONObject("performanceObserverConfig");
                    // The performance config is handed to ExtensionManager as soon as it is read,
                    // not stored for later.
                    ExtensionManager.applyPerformanceConfig(performanceObserverConfig);
                }

                if (configJson.has("touchBlockingConfig")) {
                    touchBlockingConfig = configJson.getJSONObject("touchBlockingConfig");
                    // Keep-screen-on is requested only when the touch-blocking object's enabled
                    // flag reads true. A config without that object does not undo an earlier
                    // request here.
                    if(isTouchBlockingEnabled()) ExtensionManager.applyKeepScreenOn();
                }
                // Present means save and absent means remove, so the persisted ping URL always
                // mirrors the latest applied config.
                if (configJson.has("notificationPingURL"))
                    Storage.save("notificationPingURL", configJson.getString("notificationPingURL"));
                else Storage.remove("notificationPingURL");

                if (configJson.has("remote_config_timeout_ms")) {
                    remoteConfigTimeoutMs = configJson.getInt("remote_config_timeout_ms");
                    // The timeout is also persisted as text, for example 4000 is stored as "4000",
                    // so it can be read without this object.
                    Storage.save("remote_config_timeout_ms", configJson.getInt("remote_config_timeout_ms") + "");
                }

                if (configJson.has("useSystemTimeForDynamicSubscription")) {
                    useSystemTimeForDynamicSubscription = configJson.getBoolean("useSystemTimeForDynamicSubscription");
                }

                if (configJson.has("debugLogs")) {
                    // Toggles debug logging globally. Because it runs during parsing, only keys
                    // after this point see the new setting.
                    Debug.setEnabled(configJson.getBoolean("debugLogs"));
                }

                if(configJson.has("day_start_event_threshold")){
                    dayStartEventThreshold = configJson.getInt("day_start_event_threshold");
                }

                if(configJson.has("ignoreCachingAllPurchaseUpdates")){
                    ignoreCachingAllPurchaseUpdates = configJson.getBoolean("ignoreCachingAllPurchaseUpdates");
                }

                if(configJson.has("isGDPRCountry")){
                    isGdprCountry = configJson.getBoolean("isGDPRCountry");
                }

                if(configJson.has("enable_db_migration_worker")){
                    enableDbMigrationWorker = configJson.getBoolean("enable_db_migration_worker");
                }
                if(configJson.has("responseConnectionTimeout")){
                    responseConnectionTimeout = configJson.getInt("responseConnectionTimeout");
                }
                if(configJson.has("assetBundleManagerTimeOut")){
                    assetBundleManagerTimeout = configJson.getInt("assetBundleManagerTimeOut");
                }
                if (configJson.has("sdkFlagM")) {
                    sdkFlagM = configJson.getBoolean("sdkFlagM");
                }
                if (configJson.has("eventsToSkip")) {
                    eventsToSkip = configJson.getJSONArray("eventsToSkip");
                }
                if (configJson.has("specialEventNames")) {
                    specialEventNames = configJson.getJSONArray("specialEventNames");
                }
                if (configJson.has("requestAudioFocus")) {
                    requestAudioFocus = configJson.getBoolean("requestAudioFocus");
                }
                if (configJson.has("syncOnPause")) {
                    syncOnPause = configJson.getBoolean("syncOnPause");
                }
                if (configJson.has("logIntentData")) {
                    logIntentData = configJson.getBoolean("logIntentData");
                }
                if (configJson.has("preloadAdsOnInit")) {
                    preloadAdsOnInit = configJson.getBoolean("preloadAdsOnInit");
                }
                if (configJson.has("useRIAnrWatchDog")) {
                    useRIAnrWatchDog = configJson.getBoolean("useRIAnrWatchDog");
                }
                if(configJson.has("disableVungle")){
                    disableVungle = configJson.getBoolean("disableVungle");
                }

                if(configJson.has("disableChartboost")){
                    disableChartboost = configJson.getBoolean("disableChartboost");
                }

                if(configJson.has("disableMintegral")){
                    disableMintegral = configJson.getBoolean("disableMintegral");
                }

                if(configJson.has("keysToLogFromAFlyerConversionData")){
                    // When the config names no attribution keys, a built-in list of four key names
                    // is passed instead. AppsFlyerManager receives a list on every run that
                    // reaches this point.
                    AppsFlyerManager.addAttributionKeys(configJson.getJSONArray("keysToLogFromAFlyerConversionData"));
                }else{
                    AppsFlyerManager.addAttributionKeys(new JSONArray("[ \"campaign\", \"af_status\", \"campaign_id\",\"media_source\"]\n"));
                }

                if(configJson.has("listenForRateMEImpressionTimer")){
                    listenForRateMeImpressionTimer = configJson.getInt("listenForRateMEImpressionTimer");
                }

                if (configJson.has("retryFailedAdsDueToNoInternet")) {
                    retryFailedAdsDueToNoInternet = configJson.getBoolean("retryFailedAdsDueToNoInternet");
                } else {
                    // The explicit else restores true because the reset steps at the top of this
                    // method do not cover this field.
                    retryFailedAdsDueToNoInternet = true;
                }

                if (configJson.has("responseReadTimeout")) {
                    responseReadTimeout = configJson.getInt("responseReadTimeout");
                }

                if(configJson.has("gdprConfig")){
                    GDPR.applyRemoteConfig(configJson.getJSONObject("gdprConfig"));
                }

                if (configJson.has("appsFlyerTimeout")) {
                    appsFlyerTimeout = configJson.getInt("appsFlyerTimeout");
                }

                if (configJson.has("installReferrerTimeout")) {
                    installReferrerTimeout = configJson.getInt("installReferrerTimeout");
                }

                if (configJson.has("downloadOneAdAtATime")) {
                    downloadOneAdAtATime = configJson.getBoolean("downloadOneAdAtATime");
                }
                if(configJson.has("inMobiAdsEnabled")){
                    inMobiAdsEnabled = configJson.getBoolean("inMobiAdsEnabled");
                }

                if (configJson.has("callConsumePurchaseMethod")) {
                    callConsumePurchaseMethod = configJson.getBoolean("callConsumePurchaseMethod");
                }

                if (configJson.has("allPurchaseUpdates")) {
                    allPurchaseUpdates = configJson.getBoolean("allPurchaseUpdates");
                }

                if (configJson.has("forceInValidateSubscription")) {
                    forceInValidateSubscription = configJson.getBoolean("forceInValidateSubscription");
                }

                if (configJson.has("logGameTimeSpent")) {
                    logGameTimeSpent = configJson.getBoolean("logGameTimeSpent");
                }

                if (configJson.has("shutDownExecutorsOnDestroy")) {
                    shutDownExecutorsOnDestroy = configJson.getBoolean("shutDownExecutorsOnDestroy");
                }

                if (configJson.has("enableCachedServerResponse")) {
                    enableCachedServerResponse = configJson.getBoolean("enableCachedServerResponse");
                }

                if (configJson.has("country")) {
                    country = configJson.getString("country");
                }

                if (configJson.has("pause3rdPartyMusic")) {
                    pause3rdPartyMusic = configJson.getBoolean("pause3rdPartyMusic");
                }

                if (configJson.has("purchaseProductTimeoutInMS")) {
                    purchaseProductTimeoutMs = configJson.getLong("purchaseProductTimeoutInMS");
                }

                if (configJson.has("enableInstallReferrerViaDeepLink")) {
                    enableInstallReferrerViaDeepLink = configJson.getBoolean("enableInstallReferrerViaDeepLink");
                }

                if(configJson.has("enableBackendManagerWorkerForOfflineUser")) {
                    enableBackendManagerWorkerForOfflineUser = configJson.getBoolean("enableBackendManagerWorkerForOfflineUser");
                }

                if(configJson.has("enabledAppsFlyerUninstallService")) {
                    enabledAppsFlyerUninstallService = configJson.getBoolean("enabledAppsFlyerUninstallService");
                }

                if(configJson.has("showPlayerIdWithErrorCodeInInit")) {
                    showPlayerIdWithErrorCodeInInit = configJson.getBoolean("showPlayerIdWithErrorCodeInInit");
                }

                if(configJson.has(ExtensionConstants.analyticsExcludeListKey)) {
                    // These two keys are looked up through ExtensionConstants rather than
                    // literals, so the JSON key names live there.
                    analyticsExcludeList = configJson.getJSONArray(ExtensionConstants.analyticsExcludeListKey);
                }

                if(configJson.has(ExtensionConstants.criticalAnalyticsEventsKey)) {
                    criticalAnalyticsEvents = configJson.getJSONArray(ExtensionConstants.criticalAnalyticsEventsKey);
                }

                if (configJson.has("show_event_log_toast")) {
                    // Each of these inner tries turns a wrongly typed value into false for that
                    // field alone, so one bad flag does not abort the rest of the parse as it
                    // would through the outer try.
                    try {
                        showEventLogToast = configJson.getBoolean("show_event_log_toast");
                    } catch (Exception e) {
                        showEventLogToast = false;
                    }
                }

                if (configJson.has("mute_sound_on_ad_shown")) {
                    try {
                        muteSoundOnAdShown = configJson.getBoolean("mute_sound_on_ad_shown");
                    } catch (Exception e) {
                        muteSoundOnAdShown = false;
                    }
                }

                if (configJson.has("loadEmptyWebView")) {
                    try {
                        loadEmptyWebView = configJson.getBoolean("loadEmptyWebView");
                    } catch (Exception e) {
                        loadEmptyWebView = false;
                    }
                }

                if (configJson.has("gameAnalyticsSDKConfig")) {
                    try {
                        // parseGameAnalyticsConfig catches its own errors. This catch only fires
                        // when gameAnalyticsSDKConfig is present but is not a JSON object.
                        parseGameAnalyticsConfig(configJson.getJSONObject("gameAnalyticsSDKConfig"));
                    } catch (Exception e) {
                        gameAnalyticsEnabled = false;
                    }
                }

                if (configJson.has(ExtensionConstants.disableAdsForPurchasersKey)) {
                    try {
                        disableAdsForPurchasers = configJson.getBoolean(ExtensionConstants.disableAdsForPurchasersKey);
                    } catch (Exception e) {
                        disableAdsForPurchasers = false;
                    }
                }

                if (configJson.has(ExtensionConstants.initAdSdkOnLaunchKey)) {
                    try {
                        initAdSdkOnLaunch = configJson.getBoolean(ExtensionConstants.initAdSdkOnLaunchKey);
                    } catch (Exception e) {
                        initAdSdkOnLaunch = false;
                    }
                }
                // Watchdog values are read with getString and then parsed. A value that is not a
                // valid int, such as "5s", throws NumberFormatException and skips every later key.
                // Boolean.parseBoolean yields true only for "true", ignoring case, so any other
                // text becomes false.
                if (configJson.has("anr_watchdog_config")){
                    JSONObject anrWatchdog = configJson.getJSONObject("anr_watchdog_config");
                    if (anrWatchdog.has("anr_report_time")) {
                        anrReportTime = Integer.parseInt(anrWatchdog.getString("anr_report_time"));
                    }
                    if (anrWatchdog.has("anr_kill_time")) {
                        anrKillTime = Integer.parseInt(anrWatchdog.getString("anr_kill_time"));
                    }
                    if (anrWatchdog.has("anr_analytics_sleep_time")) {
                        anrAnalyticsSleepTime = Integer.parseInt(anrWatchdog.getString("anr_analytics_sleep_time"));
                    }

                    if (anrWatchdog.has("threadDumpFilters")) {
                        threadDumpFilters = anrWatchdog.getString("threadDumpFilters");
                    }

                    if (anrWatchdog.has("reportFilters")) {
                        reportFilters = anrWatchdog.getString("reportFilters");
                    }
                    if (anrWatchdog.has("allowLoggingBeforeDie")) {
                        allowLoggingBeforeDie = Boolean.parseBoolean(anrWatchdog.getString("allowLoggingBeforeDie"));
                    }
                    if (anrWatchdog.has("logCrashFromStorage")) {
                        logCrashFromStorage = Boolean.parseBoolean(anrWatchdog.getString("logCrashFromStorage"));
                    }

                    if (anrWatchdog.has("watchInMessageQueue")) {
                        watchInMessageQueue = Boolean.parseBoolean(anrWatchdog.getString("watchInMessageQueue"));
                    }
                }

                // After parsing, the raw object is saved to Storage so that a later run with no
                // config can restore it in the else branch below.
                if (configJson.has("ri_analytics_config")) {
                    JSONObject analyticsConfig = configJson.getJSONObject("ri_analytics_config");
                    parseAnalyticsConfig(analyticsConfig);
                    Storage.save("ri_analytics_config", analyticsConfig.toString());
                }

                if (configJson.has("ri_analytics_db_config")) {
                    JSONObject analyticsDbConfig = configJson.getJSONObject("ri_analytics_db_config");
                    parseDbAnalyticsConfig(analyticsDbConfig);
                    Storage.save("ri_analytics_db_config", analyticsDbConfig.toString());
                }

                if (configJson.has("sessionTimeoutConfig")) {
                    JSONObject sessionTimeoutObject = configJson.getJSONObject("sessionTimeoutConfig");
                    // parseSessionTimeoutConfig swallows its own errors, so a malformed session
                    // object leaves the previous timeout values in place.
                    parseSessionTimeoutConfig(sessionTimeoutObject);
                }

                if (configJson.has("cloud_sync_config")) {
                    JSONObject cloudSyncObject = configJson.getJSONObject("cloud_sync_config");
                    // parseCloudSyncConfig declares JSONException. A wrongly typed cloud sync key
                    // ends up in the outer catch and skips the retry config that follows.
                    parseCloudSyncConfig(cloudSyncObject);
                }
                if (configJson.has(ExtensionConstants.backEndResponseUpdateThreadConfigKey)) {
                    JSONObject config = configJson.getJSONObject(ExtensionConstants.backEndResponseUpdateThreadConfigKey);
                    parseRetryConfig(config);
                }
            } else {

                // With no config at all, the analytics settings are restored from their persisted
                // copies. The "{}" fallback parses to an object without "enabled", so the parse
                // throws internally and resetAnalyticsConfig leaves defaults in place.
                try{
                    String analyticsConfig = Storage.getValue("ri_analytics_config", "{}");
                    JSONObject anlConf = new JSONObject(analyticsConfig);
                    parseAnalyticsConfig(anlConf);

                }catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try{
                    String dbAnalyticsConfig = Storage.getValue("ri_analytics_db_config", "{}");
                    JSONObject anlConf = new JSONObject(dbAnalyticsConfig);
                    parseDbAnalyticsConfig(anlConf);
                }catch ( Exception e )
                {
                    e.printStackTrace();
                }


                // null + "" is the four-character string "null", not a null reference. The flag is
                // static, so whatever this branch sets also survives reset().
                if (Utility.getExtensionString("useSystemTimeForDynamicSubscription", null + "") != null) {
                    useSystemTimeForDynamicSubscription = Boolean.parseBoolean(Utility.getExtensionString("useSystemTimeForDynamicSubscription", useSystemTimeForDynamicSubscription + ""));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called on a fresh instance after a reset.
     */
    public void onLoad() {
    }

    /**
     * default all variables
     */
    private void loadDefaults() {
        // Every field not listed here starts at the Java default (false, 0 or null), for example
        // disableVungle, initAdSdkOnLaunch, eventsToSkip and criticalAnalyticsEvents.
        enabled = true;
        dayStartEventThreshold = 7;
        purchaseProductTimeoutMs = 65_000;
        callConsumePurchaseMethod = true;
        allPurchaseUpdates = true;
        forceInValidateSubscription = false;
        inMobiAdsEnabled = true;
        // Clearing configJson here is what makes applyConfig take its no-config branch until
        // fetchConfig supplies a reply.
        configJson = null;
        downloadOneAdAtATime = true;
        shutDownExecutorsOnDestroy = false;
        extraFeatureEnabled = false;
        enableInstallReferrerViaDeepLink = false;
        enableBackendManagerWorkerForOfflineUser = true;
        enabledAppsFlyerUninstallService = true;
        showEventLogToast = false;
        listenForRateMeImpressionTimer = 25_000;
        assetBundleManagerTimeout = 15_000;
        responseConnectionTimeout = 30_000;
        responseReadTimeout = 30_000;
        appsFlyerTimeout = 8_000;
        installReferrerTimeout = 5_000;
        enableCachedServerResponse = true;
        country=null;
        sessionTimeoutInMinutes = 10;
        recreateActivityOnTimeout = false;
        pause3rdPartyMusic = true;
        retryFailedAdsDueToNoInternet = true;
        remoteConfigTimeoutMs = -999;
        anrReportTime = -1;
        anrKillTime = -1;
        allowLoggingBeforeDie = false;
        threadDumpFilters = "*";
        reportFilters = "*";
        loadEmptyWebView = false;
        logCrashFromStorage = false;
        watchInMessageQueue = false;
        anrAnalyticsSleepTime = 100;
        // Analytics upload stays off until a parsed ri_analytics_config sets its enabled flag to
        // "true".
        analyticsEnabled = false;
        workManagerDelayInSeconds = 15;
        workManagerGapInSeconds = 3;
        maxWorkManagerJobs = 20;
        chunkSizeInBytes = 8192;
        uploadTimeThresholdInSeconds = 30;
        autoUploadIntervalInSeconds = -1;
        analyticsUrl = null;
        failedUploadAutoScheduleDelay = 10;
        gameAnalyticsClientKey = "NA";
        gameAnalyticsClientSecret = "NA";
        maxEventsPerRequest = 1000;
        autoUploadIntervalMs = -1;
        enableLogging = false;
        enableDbMigrationWorker = true;
        // disableChartboost and disableMintegral default to true while disableVungle keeps the
        // Java default false. Each changes only when its own key is present.
        disableChartboost = true;
        requestAudioFocus = true;
        syncOnPause = false;
        logIntentData = true;
        preloadAdsOnInit = false;
        useRIAnrWatchDog = false;
        disableMintegral = true;
        ignoreCachingAllPurchaseUpdates = true;
    }

    public boolean isAllowLoggingBeforeDie() {
        return allowLoggingBeforeDie;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public boolean isLoggingEnabled() {
        return enableLogging;
    }
    public boolean isShowLogs() {
        return showLogs;
    }
    public boolean isEnableCachedServerResponse(){
        return enableCachedServerResponse;
    }
    public boolean isLogCrashFromStorage() {
        return logCrashFromStorage;
    }
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    public boolean isTouchBlockingEnabled() {
        try {
            // Returns false when no touch-blocking object has been applied, when its enabled key
            // is missing, or when that key is not a boolean.
            return touchBlockingConfig.getBoolean("enabled");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Serves both as the pre-parse reset in applyConfig and as the fallback when
     * parseAnalyticsConfig fails. Any field added to parseAnalyticsConfig needs a default here, or
     * a failed parse would leave it half-updated.
     */
    public final void resetAnalyticsConfig() {
        try {
            analyticsEnabled = false;
            showLogs=false;
            workManagerDelayInSeconds = 15;
            workManagerGapInSeconds = 15;
            chunkSizeInBytes = 7800;
            maxWorkManagerJobs = 20;//will do 20 tasks
            analyticsUrl = "https://analytics.example/Analytics/analytics_all_games.php";
            uploadTimeThresholdInSeconds = 10;
            failedUploadAutoScheduleDelay = 12;
            autoUploadIntervalInSeconds = -1;
            allowWorkersInAutoUpload = false;
        } catch (Exception e) {
            analyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * All nine required keys must be present and parse, or the catch calls resetAnalyticsConfig
     * and wipes even the fields already assigned. For example, enabled "true" together with
     * chunkSizeInBytes "8k" ends with analyticsEnabled false and every value back at its default.
     */
    public final void parseAnalyticsConfig(JSONObject analyticsConfig) {
        try {
            analyticsEnabled = Boolean.parseBoolean(analyticsConfig.getString("enabled"));
            showLogs = Boolean.parseBoolean(analyticsConfig.getString("showLogs"));
            workManagerDelayInSeconds = Integer.parseInt(analyticsConfig.getString("workManagerDelayInSeconds"));
            workManagerGapInSeconds = Integer.parseInt(analyticsConfig.getString("workManagerGapInSeconds"));
            chunkSizeInBytes = Integer.parseInt(analyticsConfig.getString("chunkSizeInBytes"));
            maxWorkManagerJobs = Integer.parseInt(analyticsConfig.getString("maxWorkManagerJobs"));
            analyticsUrl = analyticsConfig.getString("analyticsURL");
            uploadTimeThresholdInSeconds = Long.parseLong(analyticsConfig.getString("uploadTimeThresholdInSeconds"));
            failedUploadAutoScheduleDelay = Long.parseLong(analyticsConfig.getString("failedUploadAutoScheduleDelay"));
            if (analyticsConfig.has("autoUploadIntervalInSeconds"))
                autoUploadIntervalInSeconds = Float.parseFloat(analyticsConfig.getString("autoUploadIntervalInSeconds"));

            if (analyticsConfig.has("allowWorkersInAutoUploadTask"))
                allowWorkersInAutoUpload = Boolean.parseBoolean(analyticsConfig.getString("allowWorkersInAutoUploadTask"));
        } catch (Exception e) {
            resetAnalyticsConfig();
            e.printStackTrace();
        }
    }

    public boolean isAllowWorkersInAutoUpload() {
        return allowWorkersInAutoUpload;
    }


    /**
     * All six keys are required. A missing or unparsable one makes setRetryDefaults restore every
     * retry value, including the ones already assigned: 3 retries, 5000 ms tick, 10000 to 60000 ms
     * wait and 60-minute refetch.
     */
    public final void parseRetryConfig(JSONObject config) {
        try {
            retryEnabled = Boolean.parseBoolean(config.getString("enabled"));
            maxRetries = Integer.parseInt(config.getString("maxRetries"));
            tickMs = Long.parseLong(config.getString("tickMS"));
            minRetryThresholdMs = Long.parseLong(config.getString("minRetryThresholdMS"));
            maxRetryThresholdMs = Long.parseLong(config.getString("maxRetryThresholdMS"));
            refetchThresholdInMins = Float.parseFloat(config.getString("refetchThresholdInMins"));
        } catch (Exception e) {
            setRetryDefaults();
        }
    }

    /**
     * Checks whether the "status" of the json response contains loopbackWithSensitiveInfo,
     * and if so initializes again with sensitive info.
     */
    public void handleLoopBackStatus(){
        try {
            // Both sides are lowercased with Locale.ENGLISH, so the test is a case-insensitive
            // substring match that locale-specific case rules cannot affect. For example,
            // "OK_LoopBackWithSensitiveInfo" matches.
            if (configJson != null && configJson.has("status") && configJson.getString("status").toLowerCase(Locale.ENGLISH).contains("loopbackWithSensitiveInfo".toLowerCase(Locale.ENGLISH))) {
                InitTracker.onModuleStarted("AppInitConfig_loopBack");
                // A loopback initialize only runs fetchConfig, which does not parse or store a
                // successful loopback reply. It does replace configJson with the bundled asset
                // when the loopback request fails. No applyConfig follows in either case.
                initialize(true);
                // Success is reported here after initialize returns, in addition to whatever
                // status fetchConfig already reported for the same module.
                InitTracker.onModuleComplete("AppInitConfig_loopBack",InitTracker.status.success);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by applyConfig's pre-parse reset and by parseRetryConfig's failure path, so both
     * produce the same retry profile.
     */
    public final void setRetryDefaults() {
        retryEnabled = true;
        maxRetries = 3;
        tickMs = 5_000;
        minRetryThresholdMs = 10_000;
        maxRetryThresholdMs = 60_000;
        refetchThresholdInMins = 60;
    }

    /**
     * lastActivePauseTime is in epoch milliseconds. Zero or negative means there was no pause and
     * the check is skipped.
     */
    public void checkSessionTimeout(long lastActivePauseTime) {
        if (lastActivePauseTime > 0) {
            long timeDifference = System.currentTimeMillis() - lastActivePauseTime;
            // Elapsed milliseconds are turned into minutes as a float. For example, a pause 720000
            // ms ago gives 12.0, which is at least the default 10, so the timeout path runs. A
            // clock that moved backwards gives a negative difference and is ignored. A timeout of
            // zero or less disables the check.
            if (timeDifference > 0 && sessionTimeoutInMinutes > 0 && timeDifference / (60 * 1000f) >= getInstance().sessionTimeoutInMinutes) {
                if (recreateActivityOnTimeout) {
                    // This path assumes ExtensionManager.activityContext holds an Activity,
                    // because the cast is unchecked.
                    Activity activity = (Activity) ExtensionManager.activityContext;
                    activity.recreate();
                } else {
                    // Without recreating the activity, a new session is simulated instead. The
                    // init tracker is reset and pending analytics are flushed before the launch
                    // count is bumped and a fresh session start is logged.
                    InitTracker.reset();
                    AnalyticsManager.flushRIAnalyticsEvents();
                    ExtensionManager.updateLaunchCount();
                    AnalyticsManager.logSessionStart();
                }
            }
        }
    }

    /**
     * Unlike the analytics reset, this one leaves enableLogging alone, so a value from an earlier
     * successful DB parse survives both this reset and a failed parse.
     */
    public final void resetDbAnalyticsDefaults() {
        try {
            dbAnalyticsEnabled = true;
            maxEventsPerRequest = 1000;
            remainingDataDumpUploadThresholdMs = 1000;
            dbAnalyticsUrl = "https://analytics.example/Analytics/analytics_all_games.php";
            autoUploadIntervalMs = 5000;
            fireUploadEvents = false;
        } catch (Exception e) {
            dbAnalyticsEnabled = false;
            e.printStackTrace();
        }
    }

    /**
     * enabled, remaining_data_dump_upload_threshold_ms and url are required. Because
     * max_events_per_request is read first, a later missing required key makes the reset put it
     * back to 1000. For example, {"max_events_per_request":"50"} alone ends with 1000.
     */
    public final void parseDbAnalyticsConfig(JSONObject analyticsConfig) {
        try {
            if (analyticsConfig.has("max_events_per_request")) {
                maxEventsPerRequest = Integer.parseInt(analyticsConfig.getString("max_events_per_request"));
            }
            dbAnalyticsEnabled = Boolean.parseBoolean(analyticsConfig.getString("enabled"));
            remainingDataDumpUploadThresholdMs = Integer.parseInt(analyticsConfig.getString("remaining_data_dump_upload_threshold_ms"));
            dbAnalyticsUrl = analyticsConfig.getString("url");

            if (analyticsConfig.has("auto_upload_interval_ms")) {
                // Parsed as a float, replacing the 5000 from resetDbAnalyticsDefaults.
                autoUploadIntervalMs = Float.parseFloat(analyticsConfig.getString("auto_upload_interval_ms"));
            }

            if (analyticsConfig.has("fireUploadEvents")) {
                fireUploadEvents = Boolean.parseBoolean(analyticsConfig.getString("fireUploadEvents"));
            }

            if (analyticsConfig.has("enableLogging")) {
                enableLogging = Boolean.parseBoolean(analyticsConfig.getString("enableLogging"));
            }

        } catch (Exception e) {
            resetDbAnalyticsDefaults();
            e.printStackTrace();
        }
    }

    public boolean isDbAnalyticsEnabled() {
        return dbAnalyticsEnabled;
    }

    /**
     * enabled is required and parsed leniently, so anything other than "true" disables. A missing
     * clientKey or clientSecret becomes "NA" rather than keeping an older credential. Any
     * exception disables the integration and clears both credentials to "NA".
     */
    public final void parseGameAnalyticsConfig(JSONObject gameAnalyticsConfig) {
        try {
            gameAnalyticsEnabled = Boolean.parseBoolean(gameAnalyticsConfig.getString("enabled"));
            if (gameAnalyticsConfig.has("clientKey")) {
                gameAnalyticsClientKey = gameAnalyticsConfig.getString("clientKey");
            } else {
                gameAnalyticsClientKey = "NA";
            }
            if (gameAnalyticsConfig.has("clientSecret")) {
                gameAnalyticsClientSecret = gameAnalyticsConfig.getString("clientSecret");
            } else {
                gameAnalyticsClientSecret = "NA";
            }
        } catch (Exception e) {
            gameAnalyticsEnabled = false;
            gameAnalyticsClientKey = "NA";
            gameAnalyticsClientSecret = "NA";
            e.printStackTrace();
        }
    }

    /**
     * Fetches the config from the server, falling back to the bundled default file on failure.
     * A loopback request sends sensitive info and skips the cached config.
     */
    public final void fetchConfig(boolean isLoopBackRequest) {
        try {
            if (!isLoopBackRequest) {
                // Normal and loopback fetches report to the init tracker under different module
                // names, so each pairs with its own completion call below.
                InitTracker.onModuleStarted("AppInitConfig.init");
            } else {
                InitTracker.onModuleStarted("AppInitConfig_loopBack");
            }
            long requestStartTime = System.currentTimeMillis();
            // A normal request strips three device identifiers from the common parameters. A
            // loopback request keeps them and adds includeSensitiveInfo=true.
            DictionaryKeyValue requestParams = Utility.getPostParamsWithFlag(true);
            if (!isLoopBackRequest) {
                requestParams.remove("appSet_id");
                requestParams.remove("deviceUID");
                requestParams.remove("android_id");
            } else {
                requestParams.put("includeSensitiveInfo", "true");
            }
            requestParams.put("initialize_config_version", "2");
            requestParams.put("initializeConfigRequest", "true");
            // The 100 passed here is the code under which the failure branch later looks up the
            // error reason in Utility.getResponseCodes().
            String response = Utility.fetchServerResponseCoded("https://config.example/DynamicConfiguration/AppInitializeConfig/",
                    Utility.encodeParams(requestParams), "POST", 100);
            long requestEndTime = System.currentTimeMillis();
            JSONObject parsedResponse = null;
            // Only normal replies are parsed. A body that is not JSON has its response nulled, so
            // it follows the same failure path as a network error. Loopback replies are never
            // parsed or stored.
            if (response != null && !isLoopBackRequest) {
                try {
                    parsedResponse = new JSONObject(response);
                } catch (JSONException e) {
                    response = null;
                }
            }
            if (response != null) {
                if (!isLoopBackRequest) {
                    configJson = parsedResponse;
                    DictionaryKeyValue eventParams = new DictionaryKeyValue<>();
                    eventParams.put("isInternetConnected", Utility.isNetworkConnected());
                    // Request duration in seconds as a float, for example 2350 ms becomes 2.35.
                    eventParams.put("timeInSec", (requestEndTime - requestStartTime) / 1000.0F);
                    if (configJson.has("remote_config_timeout_ms")) {
                        // Reports the server's own timeout in seconds, for example 4000 becomes
                        // 4.0.
                        eventParams.put("remoteConfigTimeout", configJson.getInt("remote_config_timeout_ms") / 1000.0F);
                    }
                    if (Utility.isNetworkConnected()) {
                        eventParams.put("isWiFi", Utility.isWifiConnected());
                    }
                    String installTimestamp = ExtensionManager.installTimestamp;
                    if (installTimestamp != null) {
                        eventParams.put("install_timestamp", installTimestamp);
                    }
                    AnalyticsManager.logEvent("ri_AppInitializeConfigReceived", eventParams, false);
                    InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.success);
                } else {
                    InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.success);
                }
            } else {
                try {
                    DictionaryKeyValue eventParams = new DictionaryKeyValue<>();
                    DictionaryKeyValue errorReasons = Utility.getResponseCodes();
                    if (errorReasons != null && errorReasons.containsKey(100)) {
                        eventParams.put("reason", errorReasons.get(100));
                    }
                    String installTimestamp = ExtensionManager.installTimestamp;
                    if (installTimestamp != null) {
                        eventParams.put("install_timestamp", installTimestamp);
                    }
                    eventParams.put("isInternetConnected", Utility.isNetworkConnected());
                    // The failure analytics event is sent only for normal requests. Loopback
                    // failures reach analytics through nothing but the init tracker status.
                    if (!isLoopBackRequest) {
                        AnalyticsManager.logEvent("ri_AppInitializeConfigFailed", eventParams, false);
                    }
                } catch (Exception ignored) {
                }
                try {
                    // The bundled asset is read through libGDX internal files. When it does not
                    // exist, configJson keeps what it held before, which is null on a first run.
                    // The module is reported failed even when the asset loaded.
                    FileHandle handle = Gdx.files.internal("defaultAppInitializeConfig.json");
                    if (handle.exists()) {
                        configJson = new JSONObject(handle.readString());
                    }
                    if (isLoopBackRequest) {
                        InitTracker.onModuleComplete("AppInitConfig_loopBack", InitTracker.status.failed);
                    } else {
                        InitTracker.onModuleComplete("AppInitConfig.init", InitTracker.status.failed);
                    }
                } catch (Exception e) {
                    Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 1");
        }
        // Loopback requests stop here and neither read nor write the preference cache.
        if (isLoopBackRequest) {
            return;
        }
        try {
            // The cache is used only when configJson is still null, meaning the request failed and
            // no bundled asset was loaded.
            String cachedJson = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "appInitializeJson", null);
            if (cachedJson != null) {
                JSONObject cachedConfig = new JSONObject(cachedJson);
                if (configJson == null) {
                    // configJson is assigned before the worker event is built. If
                    // response_timestamp is missing, the exception only skips the event and the
                    // cached config is kept.
                    configJson = cachedConfig;
                    if (cachedConfig.has("isFetchedByWorker")) {
                        DictionaryKeyValue eventParams = new DictionaryKeyValue<>();
                        eventParams.put("isInternetConnected", Utility.isNetworkConnected());
                        eventParams.put("isWiFi", Utility.isWifiConnected());
                        eventParams.put("response_timestamp", cachedConfig.getString("response_timestamp"));
                        AnalyticsManager.logEvent("ri_AppInitializeConfigReceivedFromWorker", eventParams, false);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("AppIntitializeConfig", "SdkConfig Exception 2");
        }
        // Whatever config was chosen, whether server reply, bundled asset or cache, is written
        // back. A run that fell back to the bundled asset therefore replaces the previously cached
        // server reply.
        if (configJson != null) {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "appInitializeJson", configJson.toString());
        }
    }

    /**
     * The two keys are assigned in order with no reset on failure. If recreateActivityOnTimeout is
     * missing, the timeout parsed just before it stays set and the recreate flag keeps its old
     * value.
     */
    public final void parseSessionTimeoutConfig(JSONObject sessionTimeoutConfig) {
        try {
            sessionTimeoutInMinutes = Long.parseLong(sessionTimeoutConfig.getString("sessionTimeoutInMinutes"));
            recreateActivityOnTimeout = Boolean.parseBoolean(sessionTimeoutConfig.getString("recreateActivityOnTimeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes straight into the static state of the cloud sync classes, so the new values apply to
     * the whole process, not just this instance. Any JSONException propagates to applyConfig.
     */
    public final void parseCloudSyncConfig(JSONObject cloudSyncConfig) throws JSONException {
        if (cloudSyncConfig.has("enabled")) {
            // Sync stays enabled only if the config also lists files to include and the platform
            // does not block cloud sync. Without an "enabled" key, the sync flag and its debug
            // options are left untouched.
            CloudSyncManager.cloudSyncEnabled = cloudSyncConfig.getBoolean("enabled");
            if (cloudSyncConfig.has("printDebugs")) {
                CloudSyncManager.printDebugs = cloudSyncConfig.getBoolean("printDebugs");
            }
            if (cloudSyncConfig.has("cloudSyncForceDelayTime")) {
                CloudSyncManager.delayTimeDebug = cloudSyncConfig.getInt("cloudSyncForceDelayTime");
            }
            if (!cloudSyncConfig.has("filesToIncludeBeforeUploading")) {
                CloudSyncManager.cloudSyncEnabled = false;
            }
            if (ExtensionManager.platformInfoProvider.isCloudSyncBlocked()) {
                CloudSyncManager.cloudSyncEnabled = false;
            }
            if (ExtensionManager.platformInfoProvider.isCloudSyncBlocked()) {
                CloudSyncManager.cloudSyncEnabled = false;
            }
        }
        if (cloudSyncConfig.has("cloudSyncURL")) {
            CloudSyncUtils.serverUrl = cloudSyncConfig.getString("cloudSyncURL");
        }
        if (cloudSyncConfig.has("cloudSyncWorkerDelay")) {
            CloudSyncUploader.baseDelaySeconds = cloudSyncConfig.getInt("cloudSyncWorkerDelay");
        }
        if (cloudSyncConfig.has("cloudSyncUploadTimeThreshold")) {
            CloudSyncUploader.uploadThresholdSeconds = cloudSyncConfig.getInt("cloudSyncUploadTimeThreshold");
        }
        if (cloudSyncConfig.has("showServerResponseInAnalytics")) {
            CloudSyncAnalytics.verbose = cloudSyncConfig.getBoolean("showServerResponseInAnalytics");
        }
        if (cloudSyncConfig.has("workerThreadWaitTimeout")) {
            CloudSyncManager.workerWaitSeconds = cloudSyncConfig.getInt("workerThreadWaitTimeout");
        }
        if (cloudSyncConfig.has("cloudSyncConnectTimeOut")) {
            CloudSyncUploader.connectTimeoutMillis = cloudSyncConfig.getInt("cloudSyncConnectTimeOut");
        }
        if (cloudSyncConfig.has("cloudSyncReadTimeOut")) {
            CloudSyncUploader.readTimeoutMillis = cloudSyncConfig.getInt("cloudSyncReadTimeOut");
        }
        if (cloudSyncConfig.has("cloudSyncReadTimeOut")) {
            CloudSyncUploader.readTimeoutMillis = cloudSyncConfig.getInt("cloudSyncReadTimeOut");
        }
        if (cloudSyncConfig.has("facebookTVLoginURL")) {
            CloudSyncManager.facebookDeviceLoginUrl = cloudSyncConfig.getString("facebookTVLoginURL");
        }
        if (cloudSyncConfig.has("facebookTVLoginStatusURL")) {
            CloudSyncManager.facebookDeviceLoginStatusUrl = cloudSyncConfig.getString("facebookTVLoginStatusURL");
        }
        if (cloudSyncConfig.has("facebookPingInterval")) {
            CloudSyncManager.selectedTableId = cloudSyncConfig.getInt("facebookPingInterval");
        }
        if (cloudSyncConfig.has("amazonTVLoginURL")) {
            CloudSyncManager.amazonCodePairUrl = cloudSyncConfig.getString("amazonTVLoginURL");
        }
        if (cloudSyncConfig.has("amazonTVLoginStatusURL")) {
            CloudSyncManager.amazonTokenUrl = cloudSyncConfig.getString("amazonTVLoginStatusURL");
        }
        if (cloudSyncConfig.has("amazonUserDataURL")) {
            CloudSyncManager.amazonProfileUrl = cloudSyncConfig.getString("amazonUserDataURL");
        }
        if (cloudSyncConfig.has("amazonPingInterval")) {
            CloudSyncManager.amazonPingInterval = cloudSyncConfig.getInt("amazonPingInterval");
        }
        if (cloudSyncConfig.has("keysToExcludeWhileUploading")) {
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "keysToExcludeWhileUploading",
                    cloudSyncConfig.getJSONObject("keysToExcludeWhileUploading").toString());
        }
        // Array elements are joined with commas and no trailing separator. For example,
        // ["a.json","b.dat"] becomes "a.json,b.dat" and an empty array becomes "". The list is
        // persisted to preferences rather than held in memory.
        if (cloudSyncConfig.has("filesToIncludeBeforeUploading")) {
            JSONArray files = cloudSyncConfig.getJSONArray("filesToIncludeBeforeUploading");
            String fileList = "";
            for (int index = 0; index < files.length(); index++) {
                fileList = fileList + files.get(index);
                if (index != files.length() - 1) {
                    fileList = fileList + ",";
                }
            }
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "filesToIncludeInZipForCloudSync", fileList);
        }
        if (cloudSyncConfig.has("filesToExcludeBeforeUploading")) {
            JSONArray files = cloudSyncConfig.getJSONArray("filesToExcludeBeforeUploading");
            String fileList = "";
            for (int index = 0; index < files.length(); index++) {
                fileList = fileList + files.get(index);
                if (index != files.length() - 1) {
                    fileList = fileList + ",";
                }
            }
            Utility.putPrefString("com.taltavik.non_cloud_prefs", "filesToExcludeInZipForCloudSync", fileList);
        }
        if (cloudSyncConfig.has("filesToIncludeAfterDownloading")) {
            JSONArray files = cloudSyncConfig.getJSONArray("filesToIncludeAfterDownloading");
            // A new list replaces the static one each time the key is present, so names from an
            // earlier config do not accumulate.
            CloudSyncUtils.includeFileNames = new ArrayList<>();
            for (int index = 0; index < files.length(); index++) {
                CloudSyncUtils.includeFileNames.add(files.getString(index));
            }
        }
        if (cloudSyncConfig.has("filesToExcludeAfterDownloading")) {
            JSONArray files = cloudSyncConfig.getJSONArray("filesToExcludeAfterDownloading");
            CloudSyncUtils.excludeFileNames = new ArrayList<>();
            for (int index = 0; index < files.length(); index++) {
                CloudSyncUtils.excludeFileNames.add(files.getString(index));
            }
        }
        if (cloudSyncConfig.has("keysToExcludeAfterDownloading")) {
            // The map is replaced before parseExcludedKeys fills it, so each config starts from an
            // empty set of excluded keys.
            CloudSyncUtils.keysToExcludeByFile = new DictionaryKeyValue<>();
            CloudSyncUtils.parseExcludedKeys(cloudSyncConfig.getJSONObject("keysToExcludeAfterDownloading"), CloudSyncUtils.keysToExcludeByFile);
        }
    }

    /**
     * True if Analytics Database integration is to be enabled.
     */
    public boolean dbAnalyticsEnabled;
    /**
     * TRUE if all events are to be blocked if user is NOT CONSENTED..
     */
    public boolean isGdprCountry;
    /**
     * Threshold of remaining data after which "DataDump" to be performed.
     */
    public int remainingDataDumpUploadThresholdMs;
    /**
     * url to be used for Analytics DB Request
     */
    public String dbAnalyticsUrl;

    /**
     * True if retries after "BACKEND_RESPONSE_UPDATE_RETRY_TRACKER" fails are enabled
     */
    public boolean retryEnabled;

    /**
     * Maximum number of retries if "BACKEND_RESPONSE_UPDATE_RETRY_TRACKER" fails
     */
    public int maxRetries;

    /**
     * Interval in ms between retry ticks
     */
    public long tickMs;

    /**
     * Minimum Time to wait after "BACKEND_RESPONSE_UPDATE_RETRY_TRACKER" fails
     */
    public long minRetryThresholdMs;

    /**
     * Maximum Time to wait after "BACKEND_RESPONSE_UPDATE_RETRY_TRACKER" fails
     */
    public long maxRetryThresholdMs;

    /**
     * Time after app's request failed to USE previously fetched response
     */
    public float refetchThresholdInMins;

    /**
     * Set true by loadDefaults; applyConfig reads no key for it.
     */
    public boolean enabled;

    /**
     * Read from day_start_event_threshold; defaults to 7.
     */
    public int dayStartEventThreshold;

    /**
     * Timeout in ms for a product purchase
     */
    public long purchaseProductTimeoutMs;

    /**
     * Call the ConsumePurchase function from the bridge once purchases are stored in DB, default true
     */
    public boolean callConsumePurchaseMethod;

    /**
     * Purchase updates will be sent to all receivers, default true
     */
    public boolean allPurchaseUpdates;

    /**
     * If enabled, then every time an item is purchased, it's corresponding DLC is invalidated
     */
    public boolean forceInValidateSubscription;


    public boolean inMobiAdsEnabled;

    /**
     * To enable/disable download of one ad at a time, default true
     */
    public boolean downloadOneAdAtATime;

    /**
     * True if we need to interrupt the Executor Services that are running at that point of time in App. Default false.
     */
    public boolean shutDownExecutorsOnDestroy;

    /**
     * loadDefaults sets it false and applyConfig reads no key for it.
     */
    public boolean extraFeatureEnabled;

    /**
     * If true enables Install Referrer via deep link.
     * Default false.
     */
    public boolean enableInstallReferrerViaDeepLink;

    /**
     * If true enables Backend manager worker for offline users.
     * default true;
     */
    public boolean enableBackendManagerWorkerForOfflineUser;

    /**
     * Enables the appsflyer uninstall service.
     * Default True.
     */
    public boolean enabledAppsFlyerUninstallService;

    /**
     * Enable this to show {@code onEventLogged} toast
     */
    public boolean showEventLogToast;

    /**
     * Read from listenForRateMEImpressionTimer, whose capitalisation differs from the field name;
     * defaults to 25_000.
     */
    public long listenForRateMeImpressionTimer;

    /**
     * Time define for Asset Bundle Manager
     */
    public int assetBundleManagerTimeout;

    /**
     * Connection timeout in ms for remote response.
     * Default : 30_000
     */
    public int responseConnectionTimeout;

    /**
     * Read Timeout in ms for remote response.
     * Default : 30_000
     */
    public int responseReadTimeout;

    /**
     * Timeout in ms for appsflyer.
     * Pick from dashboard, could be changed at runtime.
     * Default : 8_000
     */
    public int appsFlyerTimeout;

    /**
     * Timeout in ms for install referrer.
     * Pick from dashboard, could be changed at runtime.
     * Default : 5_000
     */
    public int installReferrerTimeout;

    /**
     * Read from enableCachedServerResponse; defaults to true and is not reset by applyConfig.
     */
    public boolean enableCachedServerResponse;

    /**
     * Stays null until a config carries a country key. applyConfig never clears it, so a country
     * from an earlier config persists.
     */
    public String country;

    /**
     * Modifiable time in minutes. Default is 10 mins.
     */
    public long sessionTimeoutInMinutes;
    /**
     * Chooses between recreating the activity and starting a new analytics session in
     * checkSessionTimeout.
     */
    public boolean recreateActivityOnTimeout;

    /**
     * Pause 3rd party music
     */
    public boolean pause3rdPartyMusic;

    /**
     * The only field that applyConfig explicitly sets back to true when its key is absent.
     */
    public boolean retryFailedAdsDueToNoInternet;

    /**
     * Time define for apps remote Config If Timeout Occurs.
     */
    public int remoteConfigTimeoutMs;

    /**
     * If an ANR detector is to be initialized, anr report time.
     */
    public int anrReportTime;

    /**
     * If an ANR detector is to be initialized, anr kill time.
     */
    public int anrKillTime;

    /**
     * Whether logging is allowed before the app is killed on ANR.
     */
    public boolean allowLoggingBeforeDie;

    /**
     * When ANR Is reported all java stacks from all threads (java handled) can be reported, however this sometimes is not needed.
     * If only few threads are to be reported provide substrings separated by ',' here.
     */
    public String threadDumpFilters;

    /**
     * When ANR is reported java stacks from all threads (java handled) can be reported, along with native trace however
     * time taken to produce traces is big, if only few threads are to be reported provide substrings separated by ',' here.
     */
    public String reportFilters;

    /**
     * If true will initialize a blank webview.
     */
    public boolean loadEmptyWebView;

    /**
     * Will log the crash stored in storage.
     */
    public boolean logCrashFromStorage;

    /**
     * Whether to watch message queue for ANR detection.
     */
    public boolean watchInMessageQueue;

    /**
     * If an ANR detector is to be initialized, sleep time after publishing the ANR to analytics.
     */
    public int anrAnalyticsSleepTime;

    /**
     * If true: Analytics will upload data to back-end
     * If false: Don't send any data to backend
     */
    public boolean analyticsEnabled;

    /**
     * True if analytics logs are to be shown.
     */
    public boolean showLogs;

    /**
     * Delay in seconds, after schedule the worker manager, will start.
     */
    public int workManagerDelayInSeconds;

    /**
     * Gap in seconds, between two consecutive jobs of work manager
     **/
    public int workManagerGapInSeconds;

    /**
     * Maximum number of workManager jobs that we can queue up.
     */
    public int maxWorkManagerJobs;

    /**
     * Chunk size of data to be divided in within onStart Job to perform operation.
     */
    public int chunkSizeInBytes;

    /**
     * If data is available after this time frame then onStart job will be queue up to perform task.
     */
    public long uploadTimeThresholdInSeconds;

    /**
     * Period of time (in seconds) after which AUTO Upload shall take place.
     * For no auto upload, provide negative values (lesser than 0).
     */
    public float autoUploadIntervalInSeconds;

    /**
     * True if workers are allowed in the auto upload task.
     */
    public boolean allowWorkersInAutoUpload;

    /**
     * Url used for analytics upload.
     */
    public String analyticsUrl;

    /**
     * Time in second after which new request will be queue up, if last upload fails.
     */
    public long failedUploadAutoScheduleDelay;

    /**
     * Game analytics integration is enabled based on this flag.
     */
    public boolean gameAnalyticsEnabled;

    /**
     * ClientKey as per GameAnalytics
     */
    public String gameAnalyticsClientKey;

    /**
     * ClientSecret as per GameAnalytics
     */
    public String gameAnalyticsClientSecret;

    /**
     * Overridable keys and values for Touch blocking.
     */
    public JSONObject touchBlockingConfig;

    /**
     * <b>DB ANALYTICS</b>
     */
    public int maxEventsPerRequest;
    /**
     * Starts at -1 from loadDefaults, becomes 5000 after resetDbAnalyticsDefaults and takes a
     * float from auto_upload_interval_ms.
     */
    public float autoUploadIntervalMs;
    /**
     * Set only from the DB analytics config's optional enableLogging key, and not restored by
     * either reset path.
     */
    public boolean enableLogging;
    /**
     * Read from enable_db_migration_worker; defaults to true.
     */
    public boolean enableDbMigrationWorker;

    /**
     * DISABLE VUNGLE ADS if TRUE.
     */

    public boolean disableVungle;

    /**
     * DISABLE MINTEGRAL ADS if TRUE.
     */

    public boolean disableMintegral;

    /**
     * DISABLE CHARTBOOST ADS if TRUE.
     */

    public boolean disableChartboost;

    /**
     * Feature switches read from the config's keys of the same names.
     */
    public boolean requestAudioFocus;
    public boolean syncOnPause;
    public boolean logIntentData;
    public boolean preloadAdsOnInit;
    public boolean useRIAnrWatchDog;
    /**
     * These two arrays stay null until their keys appear, and applyConfig never clears them.
     */
    public JSONArray eventsToSkip;
    public JSONArray specialEventNames;
    /**
     * Starts false by the Java default and changes only when sdkFlagM is present.
     */
    public boolean sdkFlagM;
    /**
     * Set from the privacy config (GDPR.applyRemoteConfig): use the certified (UMP) consent dialogue.
     */
    public boolean useCertifiedPolicyDialogue;

    /**
     * True if upload events are to be fired.
     */
    public boolean fireUploadEvents;

    /**
     * logs GAME_END event with game session total time spent
     */
    public boolean logGameTimeSpent;

    /**
     * Cleared to null at the start of every applyConfig, so an exclude list from an earlier config
     * is dropped when the key disappears.
     */
    public JSONArray analyticsExcludeList;

    /**
     * Unlike the exclude list, this array is not cleared by applyConfig and survives configs that
     * omit it.
     */
    public JSONArray criticalAnalyticsEvents;

    /**
     * Reset to false on each applyConfig, and set false again when the value has the wrong type.
     */
    public boolean disableAdsForPurchasers;

    /**
     * Never reset by applyConfig. A wrongly typed value sets it false.
     */
    public boolean initAdSdkOnLaunch;

    public boolean muteSoundOnAdShown;

    /**
     * Cleared at the start of applyConfig and forwarded to ExtensionManager when present.
     */
    public JSONObject performanceObserverConfig;

    /**
     * Read from ignoreCachingAllPurchaseUpdates; defaults to true.
     */
    public boolean ignoreCachingAllPurchaseUpdates;

    public boolean showPlayerIdWithErrorCodeInInit;

    /**
     * Created on demand by getInstance and set back to null by reset.
     */
    public static AppInitializeConfig instance = null;

    /**
     * Static, so it survives reset() and belongs to the class rather than to any instance.
     */
    public static boolean useSystemTimeForDynamicSubscription = true;

    /**
     * Creates the instance with loadDefaults values on first use. There is no locking around the
     * null check.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            instance = new AppInitializeConfig();
        }
        return instance;
    }

    /**
     * The order matters: applyParamExcludeList reads the configJson that fetchConfig just set, and
     * applyConfig then parses it. A loopback request only fetches. Exceptions are swallowed, so
     * callers cannot tell whether anything was applied.
     */
    public static void initialize( boolean isLoopBackRequest ) {
        try {
            getInstance().fetchConfig( isLoopBackRequest );
            if(!isLoopBackRequest){
                applyParamExcludeList();
                getInstance().applyConfig();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * After reset, the new instance holds loadDefaults values with configJson null until
     * initialize runs again. The static flag is unaffected.
     */
    public static void reset(){
        instance = null;
        try{
            getInstance().onLoad();
        } catch ( Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * The value is split on commas without trimming. For example, "a, b" passes "a" and " b" with
     * its leading space. Repeated calls add the tags again.
     */
    public static void applyParamExcludeList(){
        try {
            JSONObject configObject = getInstance().configJson;
            if( configObject != null && configObject.has("paramExcludeList")){
                String paramList = configObject.getString("paramExcludeList");
                String[] list = paramList.split(",");
                for (int i=0;i<list.length;i++) {
                    ExtensionManager.addLowerCaseTag(list[i]);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public JSONObject getConfigJson() {
        return configJson;
    }

    public int getInstallReferrerTimeout(){
        return installReferrerTimeout;
    }

    public String getAnalyticsUrl() {
        // Falls back to a fixed address while analyticsUrl is null, which is true after
        // loadDefaults until resetAnalyticsConfig or a successful parse sets it.
        if( null == analyticsUrl ){
            return "https://192.168.1.251/testScript.php";
        } else {
            return analyticsUrl;
        }
    }

    public float getAutoUploadIntervalInSeconds() {
        return autoUploadIntervalInSeconds;
    }

    /**
     * @return Delay time in seconds
     */
    public long getFailedUploadAutoScheduleDelay() {
        return failedUploadAutoScheduleDelay;
    }

    public int getAnrReportTime() {
        return anrReportTime;
    }

    public int getAnrKillTime() {
        return anrKillTime;
    }

    public int getAssetBundleManagerTimeout() {
        return assetBundleManagerTimeout;
    }

    /**
     * @return Maximum number of retries if "BACKEND_RESPONSE_UPDATE_RETRY_TRACKER" fails
     */
    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * @return Auto upload interval in milliseconds
     */
    public float getAutoUploadIntervalMs() {
        // Float milliseconds: -1 from loadDefaults, 5000 after resetDbAnalyticsDefaults, or the
        // parsed auto_upload_interval_ms.
        return autoUploadIntervalMs;
    }

    /**
     * @return Threshold of remaining data after which "DataDump" to be performed.
     */
    public int getRemainingDataDumpUploadThresholdMs() {
        // Comes from remaining_data_dump_upload_threshold_ms and returns to 1000 whenever the DB
        // analytics parse fails.
        return remainingDataDumpUploadThresholdMs;
    }

    /**
     * @return url to be used for Analytics DB Request
     */
    public String getDbAnalyticsUrl() {
        return dbAnalyticsUrl;
    }

    /**
     * @return Max events per POST Request
     */
    public int getMaxEventsPerRequest() {
        return maxEventsPerRequest;
    }

    public int getAppsFlyerTimeout() {
        return appsFlyerTimeout;
    }

    public boolean isFireUploadEvents() {
        return fireUploadEvents;
    }

    public boolean isInitAdSdkOnLaunch() {
        return initAdSdkOnLaunch;
    }

    public boolean isRetryFailedAdsDueToNoInternet() {
        return retryFailedAdsDueToNoInternet;
    }

    public boolean isShowEventLogToast() {
        return showEventLogToast;
    }

    /**
     * Get the interval in ms between retry ticks
     */
    public long getTickMs() {
        // 5000 ms unless a complete retry config supplied tickMS.
        return tickMs;
    }

    /**
     * Get time need to wait for 1st retry.
     */
    public long getMinRetryThresholdMs() {
        return minRetryThresholdMs;
    }

    /**
     * Get maximum time to wait after a failed retry.
     */
    public long getMaxRetryThresholdMs() {
        return maxRetryThresholdMs;
    }

    /**
     * Refetch time interval in minutes post success.
     */
    public float getRefetchThresholdInMins() {
        // 60 minutes unless a complete retry config supplied refetchThresholdInMins.
        return refetchThresholdInMins;
    }

    public String getCountry() {
        return country;
    }
}

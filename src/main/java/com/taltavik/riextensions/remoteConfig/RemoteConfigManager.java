/*
 * Holds the remote configuration in a static dictionary and pushes its values out to the ads,
 * analytics, IAP, notification, storage, recorder and asset-bundle code. init creates the provider
 * and a dictionary holding only the defaults. Each later applyConfig, applyCachedConfig or
 * loadOnline call goes through processConfig, which builds a fresh dictionary from the defaults
 * plus the provider's values and swaps it in. It then runs applySettings, either syncs remote
 * assets or keeps the refetched JSON, and finally notifies the single listener. Once any config
 * has been applied, cached or offline data is refused, so a late cache load cannot overwrite
 * fetched values.
 */
package com.taltavik.riextensions.remoteConfig;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.noStubMethod;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.RunTimePermissionManagerForNotifiation;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.remoteConfig.providers.RIRemoteConfigProvider;
import com.taltavik.riextensions.ui.softlockdialog.SoftLockDialogManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.XMLParser;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * RemoteConfigManager orchestrates lifecycle of remote configuration and dispatches state to listeners.
 * NOTE:
 * - Loads values from active RemoteConfigProviderAbstract and stores in local dictionary.
 */
public class RemoteConfigManager {

    // Controls ad pause behavior: -999 = no subscription pop up after ad, value greater than 0 determines the duration
    //DO NOT CHANGE -999 VALUE
    public static int subPopUpAfterAdImp = -999;

    /**
     * Set on every applySettings pass from the autoPurchaseOnGameStart key. Boolean.parseBoolean
     * gives true only for "true", ignoring case, so a missing or other value leaves this false.
     */
    public static boolean autoPurchaseOnGameStart = false;

    /**
     * processConfig refuses cached and offline once a config has been applied. refetched replaces
     * the config but skips the remote asset sync. The state is also used as the first word of the
     * status text.
     */
    @noStubMethod
    public enum RemoteConfigState
    {
        offline,   // using local defaults
        online,    // Online and fetched config.
        cached,    // Not yet fetched, using cached config from earlier.
        /**
         * A later fetch that arrives through the refetch handler. processConfig keeps its JSON in
         * refetchedConfig instead of calling initRemoteAssets.
         */
        refetched,
        NO_STUB,
        loading;

        public static RemoteConfigState[] getAllStates() {return RemoteConfigState.values();}
    }//enum ends

    /**
     * Set true by the first processConfig call that is not refused; from then on cached and
     * offline data is ignored. Only init sets it back to false.
     */
    public static boolean initialized = false;
    /**
     * Debug text that starts as "loading". applyConfig and applyCachedConfig replace it with the
     * state and the elapsed milliseconds, for example "online 420ms".
     */
    public static String status = "loading";
    /**
     * Created by init, and processConfig calls fillConfig on it, so init must run before any
     * config is processed or that call throws a NullPointerException. getKeysWithPrefix returns
     * nothing until the provider reports ready.
     */
    public static RemoteConfigProviderAbstract provider;
    /**
     * Replaced by a newly built dictionary each time processConfig accepts data; getString and
     * getStringOrDefault read through this reference.
     */
    public static DictionaryKeyValue config;
    /**
     * Taken from the enabled field of the no-internet popup JSON during applySettings; init clears
     * it to false.
     */
    public static boolean enabled;
    /**
     * Reference point for the elapsed time that applyConfig writes into status; set by
     * resetStartTime.
     */
    public static long startTime;
    /**
     * The last JSON applied with state refetched; init clears it to null.
     */
    public static JSONObject refetchedConfig;


    /**
     * Builds a defaults-only dictionary and resets the flags. It does not mark the config
     * initialized, so cached or offline data can still be applied afterwards.
     */
    public static void init() {
        initialized = false;
        refetchedConfig = null;
        RemoteConfigManager.enabled = false;

        provider = new RIRemoteConfigProvider();
        config = new DictionaryKeyValue<>();
        loadDefaults(config);
    }

    /**
     * Resets the start time to the current system time.
     * This method should be called to initialize or reset the timing reference.
     */
    public static void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns true if the remote config has been processed at least once.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Processes and applies remote config data.
     * Only one thread can process config at a time, subsequent calls will wait for the first to finish.
     *
     * @param state - Indicates if config is online/offline/cached
     */
    public static synchronized void applyConfig(JSONObject jsonObject, RemoteConfigState state) {
        // status is updated only when processConfig accepts the data. Example: startTime 1000,
        // current time 1420 and state online give "online 420ms".
        if (processConfig(jsonObject, state)) {
            // Update status for debugging purpose
            setStatus(state + " " + (System.currentTimeMillis() - startTime) + "ms");
        }
    }

    /**
     * Convenience method to apply cached config.
     */
    public static synchronized void applyCachedConfig(long currTime) {
        // Without a cached server response, only the defaults exist, so the state is reported as
        // offline and a null JSON is passed on to the provider.
        var configState = ExtensionManager.cachedServerResponse == null ? RemoteConfigState.offline : RemoteConfigState.cached;
        // Elapsed time here is measured from the caller's currTime, not from startTime.
        if (processConfig(ExtensionManager.cachedServerResponse, configState)) {
            // Update status for debugging purpose
            setStatus(configState + " " + (System.currentTimeMillis() - currTime) + "ms");
        }
    }


    /**
     * Retrieves all config keys that start with the provided prefix.
     *
     * Returns an empty set if:
     *  - The provider is null or not ready
     *  - No matching keys are found
     */
    public static Set getKeysWithPrefix(String prefix) {
        // A new set is built on each call, so callers may change it freely.
        Set<String> keys = new HashSet<>();
        // The keys come from config, but the provider's readiness decides whether any are
        // returned.
        if (provider == null || !provider.isReady())
            return keys;
        try {
            // Each key is cast to String. A non-String key throws ClassCastException, which is
            // caught below, so the set keeps only the matches found before it.
            for (Object key : config.keys()) {
                if (((String) key).startsWith(prefix)) {
                    keys.add((String) key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }

    /**
     * Returns a copy of the current config dictionary.
     */
    public static DictionaryKeyValue getConfigCopy() {
        DictionaryKeyValue copy = new DictionaryKeyValue<>();
        copy.putAll(config);
        return copy;
    }

    /**
     * Get remote config value against the given key.
     * Never returns null.
     */
    public static String getString(String key) {
        // An empty stored value counts as missing, so "" comes back both for absent keys and for
        // keys stored as "".
        if (config != null && config.containsKey(key) && !config.get(key).toString().equalsIgnoreCase("")) {
            return config.get(key).toString();
        }
        return "";
    }

    /**
     * Works like getString but with a fallback chosen by the caller. applySettings passes null as
     * default_ to test whether a key is present and non-empty, since a matching value is never
     * null here.
     */
    public static String getStringOrDefault(String key, String default_) {
        if (config != null && config.containsKey(key) && !config.get(key).toString().equalsIgnoreCase("")) {
            return config.get(key).toString();
        }
        return default_;
    }

    public static String getStatus() {
        return status;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies default config values to dictionary before applying remote config values.
     * On desktop they are read from res/xml/remote_config_defaults.xml,
     * otherwise from the bundled xml resource.
     */
    public static void loadDefaults(DictionaryKeyValue dict) {
        // Failures are swallowed, so a missing or malformed defaults source leaves dict with
        // whatever entries were added before the failure.
        try {
            if (PlatformService.isDesktop()) {
                parseDesktopXml(dict);
            } else {
                parseRIXml(dict);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Android path. It first puts the built-in no-internet popup entry, then the bundled XML
     * entries, so an XML entry with the same key overrides the built-in one. Each step has its own
     * try, so a failing XML parse still leaves the built-in entry in place.
     */
    private static void parseRIXml(DictionaryKeyValue dict) {
        try {
            loadDefaultConfig(dict);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Map<String, String> xmlHashMap = XMLParser.parse((Context) ExtensionManager.activityContext, R.xml.xmlFirst);
            for (Map.Entry<String, String> entry : xmlHashMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                dict.put(key, (Object) value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Desktop path. It reads remote_config_defaults.xml from a res folder beside the assets folder
     * and copies each entry's key and value text into dict. Unlike the Android path, it does not
     * add the built-in no-internet popup entry.
     */
    private static void parseDesktopXml(DictionaryKeyValue dict) throws Exception {
        DocumentBuilder dBuilder;
        Document doc;
        DocumentBuilderFactory dbFactory;
        File xmlFile;
        dbFactory = DocumentBuilderFactory.newInstance();
        // Secure processing is on and external entities are off, so reading the file does not pull
        // in external resources.
        dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setExpandEntityReferences(false);

        dBuilder = dbFactory.newDocumentBuilder();

        // Cuts the local storage path at the last separator followed by "assets" and appends
        // separator plus "res"; for example, /work/game/assets/ becomes /work/game/res. A path
        // without that segment makes lastIndexOf return -1, so substring throws, and loadDefaults
        // swallows the exception.
        String path = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res";

        xmlFile = new File(path + File.separator + "xml" + File.separator + "remote_config_defaults.xml");

        doc = dBuilder.parse(xmlFile);

        Element element = doc.getDocumentElement();
        Node node1 = element.getElementsByTagName("entry").item(44);

        Node node2 = ((Element) node1).getElementsByTagName("value").item(0);
        String value = node2.getTextContent();

        // Each entry must hold a key child and a value child. If one is missing, item(0) is null
        // and the resulting exception ends the loop, keeping only the entries copied before it.
        NodeList nodes = element.getElementsByTagName("entry");

        for (int i = 0; i < nodes.getLength(); i++) {

            Node key = ((Element) nodes.item(i)).getElementsByTagName("key").item(0);
            String keyText = key.getTextContent();

            Node value1 = ((Element) nodes.item(i)).getElementsByTagName("value").item(0);
            String valueText = value1.getTextContent();

            dict.put(keyText, (Object) valueText);
        }
    }

    /**
     * Puts the built-in no-internet popup entry back into the live config dictionary.
     */
    public static void loadDefaultConfig() {
        loadDefaultConfig(config);
    }

    private static void loadDefaultConfig(DictionaryKeyValue dict) {
        try {
            // The popup default is stored as a JSON string like any remote value. applySettings
            // reads its enabled field, so on the Android defaults path enabled ends up true when
            // nothing overrides this entry.
            String defaultConfig = "{\n" + "    \"enabled\": \"true\",\n" + "    \"remove_ads_sku\": \"NA\",\n" + "    \"show_after_level\": \"2\",\n" + "    \"maxOfflineLevelCount\": \"15\",\n" + "    \"OfflineLevelCountIncrementPerOnlinePlayedLevel\": \"2\"\n" + "  }";
            dict.put(ExtensionConstants.noInternetPopupConfigKey, defaultConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server feedback as online config and marks the config as initialized.
     */
    public static void loadOnline() {
        // processConfig never refuses the online state, so this always applies; unlike
        // applyConfig, it does not update status.
        JSONObject configAsJson = ExtensionManager.serverFeedback;
        processConfig(configAsJson, RemoteConfigState.online);
        initialized = true;
    }

    /**
     * Applies the given config. Cached or offline config is ignored once a config has been applied.
     */
    public static synchronized boolean processConfig(JSONObject configAsJson, RemoteConfigState state) {

        // Once anything has been applied, only states other than cached and offline may replace
        // it.
        if (RemoteConfigManager.initialized && (state == RemoteConfigState.cached || state == RemoteConfigState.offline)) {
            return false; // Already fetched, can't replace with cached or offline.
        }
        // Set before the work below, so a failure later in this method still blocks later cached
        // or offline data.
        RemoteConfigManager.initialized = true;

        // Starting from the defaults every time means a key dropped from the remote data falls
        // back to its default instead of keeping the old remote value.
        DictionaryKeyValue dict = new DictionaryKeyValue<>();

        loadDefaults(dict);

        // The provider writes the remote values over the defaults; what happens with a null JSON
        // depends on the provider.
        provider.fillConfig(configAsJson, dict);
        // Swapped in before applySettings because every handler there reads through getString and
        // getStringOrDefault.
        config = dict;
        applySettings();

        if (state != RemoteConfigState.refetched) {
            // Refetched data skips this asset sync, which can block while it waits for
            // ExtensionGDX, and is kept in refetchedConfig instead.
            initRemoteAssets(configAsJson);
        } else {
            refetchedConfig = configAsJson;
        }

        // Runs after the settings and assets so the listener sees the final values. notifyListener
        // waits until a listener is set, and the class lock stays held during that wait.
        notifyListener(state);
        CloudSyncManager.onSplashViewTimeExpired();
        return true;
    }

    /**
     * There is a single listener; setListener replaces any earlier one.
     */
    public static RemoteConfigListener listener;

    public static void setListener(RemoteConfigListener listener) {
        RemoteConfigManager.listener = listener;
    }

    public static void notifyListener(RemoteConfigState configState) {
        try {
            //Sleep till Listener is not defined
            while (listener == null) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try
            {
                // The analytics event goes out before the listener call, and its failure is caught
                // here so it cannot stop the notification.
                DictionaryKeyValue map = new DictionaryKeyValue();
                map.put("configState",configState);
                AnalyticsManager.logRIEvent("remote_config_callback",map,false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // An exception thrown by the listener is swallowed by the outer catch.
            listener.onStateChanged(configState);
        } catch (Exception e) {
        }
    }

    /**
     * Pushes values from the current config into the other managers. Each block has its own try,
     * so a malformed value only skips that one setting. Most blocks act only when their key is
     * present and non-empty, so an absent key leaves the earlier setting in place.
     */
    public static void applySettings() {

        //---------- Config Handlers--------

        //process event mapping
        try {
            // The value must be a JSON object; its entries become a string dictionary for the
            // analytics mapping.
            if (getStringOrDefault(ExtensionConstants.eventNameVsValueTableKey, null) != null) {
                String eventMapJsonString = getStringOrDefault(ExtensionConstants.eventNameVsValueTableKey, null);
                JSONObject jsonObject = new JSONObject(eventMapJsonString);
                DictionaryKeyValue listOfEvents = jsonToDictionary(jsonObject);

                AnalyticsManager.setFlurryAttributesToAnalytics(listOfEvents);

            }

        } catch (Exception e) {
        }

        // A present maxAdPerNetworkCount must be a JSON object; a parse failure is printed and the
        // ad limits stay as they were.
        if(getStringOrDefault("maxAdPerNetworkCount", null) != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(getString("maxAdPerNetworkCount"));
                AdManager.parseAdLimits(jsonObject);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        //process event mapping
        try {
            if (getStringOrDefault(ExtensionConstants.fbEventNameVsValueTableKey, null) != null) {
                String eventMapJsonString = getStringOrDefault(ExtensionConstants.fbEventNameVsValueTableKey, null);
                JSONObject jsonObject = new JSONObject(eventMapJsonString);
                DictionaryKeyValue listOfEvents = jsonToDictionary(jsonObject);

                AnalyticsManager.setFirebaseAttributesToAnalytics(listOfEvents);
            }

        } catch (Exception e) {
        }

        //Sandbox purchases and iap onResume timeout for listed device models
        try {
            // The sandbox and IAP timeout keys take effect only on test devices.
            if (ExtensionManager.isTestDevice && getStringOrDefault("useSandboxPurchase","false").equals("true")) {
                ExtensionManager.platformInfoProvider.enableSandboxPurchase();
            }

            if (ExtensionManager.isTestDevice && getStringOrDefault("modelsToHaveOnResumeTimeoutForIap", null) != null) {

                String models = getStringOrDefault("modelsToHaveOnResumeTimeoutForIap", "");
                // Models are split on commas without trimming, so a space after a comma prevents a
                // match. The entry "all" matches any model; for example, "Pixel 7,all" enables the
                // timeout on every device.
                String modelsArray[] = models.split(",");
                for (int i = 0; i < modelsArray.length; i++) {
                    if (Utility.getModel().equals(modelsArray[i]) || modelsArray[i].equals("all")) {
                        ExtensionManager.platformInfoProvider.enableIapOnResumeTimeout();
                    }
                }
            }

        } catch (Exception e) {
        }

        // Enable a pop-up if multiple subscriptions are active.
        try {
            if (getStringOrDefault("showMultiSubWarning", null) != null)
                IAP.initializedFlag = Boolean.parseBoolean(getStringOrDefault("showMultiSubWarning", "false"));
        } catch (Exception e) {
        }

        //Soft LockBlock initialization
        try {
            if (getStringOrDefault("softLockConfig", null) != null)
                SoftLockDialogManager.load(new JsonReader().parse(getStringOrDefault("softLockConfig", null)));
        } catch (Exception e) {
        }

        //Auto purchase
        try {
            // Runs even without the key, so each pass resets autoPurchaseOnGameStart to false when
            // the key is absent.
            autoPurchaseOnGameStart = Boolean.parseBoolean(getStringOrDefault("autoPurchaseOnGameStart", "false"));
        } catch (Exception e) {
        }

        //Real User Loading Button Position
        try {
            if (getStringOrDefault("realUserLoadingButtonPos", null) != null) {
                // Expects two comma-separated integers, such as "120,40". Fewer than two parts or
                // non-numbers throw, and the drag call is skipped.
                String location = getStringOrDefault("realUserLoadingButtonPos", "0,0");
                String locationArray[] = location.split(",");
                RealUserLoadingGUI.handleDrag(Integer.parseInt(locationArray[0]), Integer.parseInt(locationArray[1]));
            }
        } catch (Exception e) {
        }


        //---------- Config Parsers--------
        //setting eventnames for standard events
        try {
            if (getStringOrDefault(ExtensionConstants.fbStandardEventsLookupTableKey, null) != null) {
                String eventMapJsonString = getStringOrDefault(ExtensionConstants.fbStandardEventsLookupTableKey, null);
                JSONObject jsonObject = new JSONObject(eventMapJsonString);
                DictionaryKeyValue listOfEvents = jsonToDictionary(jsonObject);

                AnalyticsManager.setFirebaseSingleEventNameRenamer(listOfEvents);
            }

        } catch (Exception e) {
        }


        //setting parameter names for standard events
        try {
            if (getStringOrDefault(ExtensionConstants.fbStandardEventsParamsLookupTableKey, null) != null) {
                String eventMapJsonString = getStringOrDefault(ExtensionConstants.fbStandardEventsParamsLookupTableKey, null);
                JSONObject jsonObject = new JSONObject(eventMapJsonString);
                DictionaryKeyValue listOfEvents = jsonToDictionary(jsonObject);

                AnalyticsManager.setFlurrySingleEventNameRenamer(listOfEvents);
            }

        } catch (Exception e) {
        }

        //Enable/Disable No Internet popup
        try {
            if (getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null) != null) {
                String configString = getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null);
                JSONObject jsonObject = new JSONObject(configString);
                // A missing enabled field throws and leaves enabled unchanged; any text other than
                // "true" sets it to false.
                RemoteConfigManager.enabled = Boolean.parseBoolean(jsonObject.getString("enabled"));
            }

        } catch (Exception e) {
        }

        // Set debug toast for event logs
        try {
            if (getStringOrDefault("show_event_log_toast", null) != null)
                AnalyticsManager.setHasAnalyticLogs(Boolean.parseBoolean(getStringOrDefault("show_event_log_toast", "false")));
        } catch (Exception e) {
        }

        //Show subscription popup after ad impression
        try {
            if (getStringOrDefault("subPopUpAfterAdImp", null) != null) {
                // A non-integer value throws and keeps the earlier subPopUpAfterAdImp.
                subPopUpAfterAdImp = Integer.parseInt(getStringOrDefault("subPopUpAfterAdImp", "-999"));
            }
        } catch (Exception e) {

        }

        //Set Store Data
        try {
            if (getStringOrDefault("store_data", null) != null) {
                String storeConfigString = getStringOrDefault("store_data", null);
                JSONObject jsonObject = new JSONObject(storeConfigString);

                DictionaryKeyValue configMap = jsonToDictionary(jsonObject);
                // jsonToDictionary returns null on failure, which this check handles. Each pair is
                // written to the _remote_config_ prefs.
                if (configMap != null)
                    for (Object key : configMap.keys()) {

                        log("|---- Key: " + key + ", Value: " + configMap.get(key));
                        if (configMap.containsKey(key.toString())) {
                            // The (String) cast on the value holds because jsonToDictionary stores
                            // getString results.
                            storeConfigData((String) key, (String) configMap.get(key));
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Store Data");
        }


        //Remove Data
        try {
            // Only the names in clear_data matter; their values are ignored.
            if (getStringOrDefault("clear_data", null) != null) {
                String clearConfigString = getStringOrDefault("clear_data", null);
                JSONObject jsonObject = new JSONObject(clearConfigString);

                DictionaryKeyValue configMap = jsonToDictionary(jsonObject);
                if (configMap != null) {
                    for (Object key : configMap.keys()) {
                        log("|---- Key: " + key + ", Value: " + configMap.get(key));
                        if (configMap.containsKey(key.toString())) {
                            clearConfigData((String) key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear Data");
        }

        //Clear All storage
        try {
            // Any non-empty clear_all value wipes the _remote_config_ prefs but not the files,
            // since false is passed. Because store_data runs first, a config with both store_data
            // and clear_all ends with nothing stored.
            if (getStringOrDefault("clear_all", null) != null) {
                clearAllConfigData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Clear All Data");
        }

        //set ad interval seconds
        try {
            if (getStringOrDefault("adInterval", null) != null) {
                // The value is in whole seconds; a non-number throws and keeps the previous
                // interval.
                AdManager.setAdIntervalSeconds(Integer.parseInt(getStringOrDefault("adInterval", "60")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        try
        {
            // Failures here are ignored so the settings below still apply.
            ExtensionManager.platformInfoProvider.onRemoteConfigUpdated();
        } catch (Exception e) {}


        //Log Analytic Events on firebase event log
        try {
            if (getStringOrDefault("log_data", null) != null) {
                // The value must be a JSON object; analytics receives it as given.
                String configAsString = getStringOrDefault("log_data", "{}");
                JSONObject configAsJson = new JSONObject(configAsString);
                AnalyticsManager.logServerEvents(configAsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Log User Properties
        try {
            if (getStringOrDefault("user_property", null) != null) {
                String configAsString = getStringOrDefault("user_property", "{}");
                JSONObject configAsJson = new JSONObject(configAsString);
                AnalyticsManager.setUserProperty(configAsJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Bundle Download Buffer Max Size
        try {
            if (getStringOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB", null) != null) {
                // Sizes are whole megabytes; in this block and the similar ones below, a
                // non-number throws and the earlier value stays.
                AssetsBundleManager.setDownloadBufferMb(Integer.parseInt(getStringOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB", "200")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //Bundle Marker threshold
        try {
            if (getStringOrDefault("DELETE_BUNDLE_MARKER_THRESHOLD", null) != null) {
                AssetsBundleManager.maxMarkerCount = Integer.parseInt(getStringOrDefault("DELETE_BUNDLE_MARKER_THRESHOLD", "3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //Bundle Download Buffer Max Size Premium
        try {
            if (getStringOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB_SUBSCRIBED_USER", null) != null) {
                AssetsBundleManager.setPremiumDownloadBufferMb(Integer.parseInt(getStringOrDefault("BUNDLE_DOWNLOAD_BUFFER_MAX_SIZE_MB_SUBSCRIBED_USER", "200")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //Bundles Access Buffer Max Size
        try {
            if (getStringOrDefault("BUNDLE_ACCESSED_BUFFER_MAX_SIZE_MB", null) != null) {
                AssetsBundleManager.setAccessBufferMb(Integer.parseInt(getStringOrDefault("BUNDLE_ACCESSED_BUFFER_MAX_SIZE_MB", "200")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //Bundles Access Buffer Max Size Premium
        try {
            if (getStringOrDefault("BUNDLE_ACCESSED_MAX_SIZE_MB_SUBSCRIBED_USER", null) != null) {
                AssetsBundleManager.setPremiumAccessBufferMb(Integer.parseInt(getStringOrDefault("BUNDLE_ACCESSED_MAX_SIZE_MB_SUBSCRIBED_USER", "200")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //Checksum changed preload count
        try {
            if (getStringOrDefault("checksum_changed_preload_count", null) != null) {
                // Saved as the raw string without parsing, so a non-numeric value is stored too.
                Storage.save("checksum_changed_preload_count", getStringOrDefault("checksum_changed_preload_count", "3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set Ad Interval..");
        }

        //First ad time per session
        try {
            if (getStringOrDefault("perSessionFirstAdTime", null) != null) {
                AdManager.firstAdIntervalSeconds = Integer.parseInt(getStringOrDefault("perSessionFirstAdTime", "0"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }

        //waitForAdToFinish
        try {
            if (getStringOrDefault("sleepDownloadAdWhileShowing", null) != null) {
                // Any text other than "true", ignoring case, sets waitForAdToFinish to false.
                AdManager.waitForAdToFinish = Boolean.parseBoolean(getStringOrDefault("sleepDownloadAdWhileShowing", "false"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to set perSessionFirstAdTime..");
        }

        //Notifications To be Scheduled
        try {
            if (getStringOrDefault("notificationConfig", null) != null) {
                NotificationManager.scheduleStoredNotifications(getStringOrDefault("notificationConfig",""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to schedule Notifications from remote config..");
        }

        //Notifications Run Time Permission Manager
        try {
            // Acts only when showAutoNotificationPermission is exactly "true" and the OS is API 33
            // or newer, where POST_NOTIFICATIONS is a runtime permission. The request is skipped
            // when the system says a rationale should be shown.
            if (getStringOrDefault("showAutoNotificationPermission", "false").equals("true")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // activityContext must be an Activity; otherwise the cast throws and the
                    // Throwable catch below handles it.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale((Activity) ExtensionManager.activityContext, Manifest.permission.POST_NOTIFICATIONS))
                    {
                        NotificationManager.requestNotificationPermission();
                    }
                }
            }

        } catch (Throwable e1) {
            e1.printStackTrace();
        }


        //Notifications Run Time Permission Manager Conditions
        try {
            // Called on every pass, with null when the key is absent or empty.
            RunTimePermissionManagerForNotifiation.parseConfig(getStringOrDefault("conditionForNotificationPermission", null));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Not wrapped in a try, so an exception here escapes applySettings and processConfig.
        CloudSyncManager.loadRemoteConfigValues();

        //-------------------------
        // Recorder config, only when PlatformService is not enabled
        if (!PlatformService.isEnabled()) {
            try {
                String value = getString("ri_recorder_config");
                // Recording starts only when ri_recorder_config is a non-empty JSON object that
                // RecorderConfig enables. Old recorder files are cleaned up whether or not
                // recording is enabled.
                if (!value.isEmpty()) {
                    JSONObject recorderConfig = new JSONObject(value);
                    boolean enableRecorder = RecorderConfig.applyConfig(recorderConfig);
                    RIGamePlayRecorder.cleanupOldFiles();
                    if (enableRecorder) {
                        // Activate Recorder
                        Thread activatorThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RIGamePlayRecorder.initialize();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        RIGamePlayRecorder.initMetaData();
                                    }
                                });
                            }
                        });
                        activatorThread.start();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // Synchronize remote assets.
    public static void initRemoteAssets(JSONObject configAsJson) {
        // Skipped when PlatformService is enabled
        if (PlatformService.isEnabled()) {
            return;
        }

        // Polls in 10 ms steps with no time limit until ExtensionGDX is initialized, so the
        // caller, inside processConfig's lock, can block here. The printed total is 10 ms per
        // poll; for example, 35 polls give 350.
        long totalWaitTime = 0;

        try {
            // Wait until ExtensionGDX is initialized
            while (!ExtensionGDX.isInitDone()) {
                totalWaitTime += 10;
                Utility.sleepMillis(10);
            }
            System.out.println("Total Sleep for Remote Asset init " + totalWaitTime);
        } catch (Exception error) {
            error.printStackTrace();
        }

        try {
            AssetsBundleManager.BundlesMetaData assetsMetaData = AssetsBundleManager.getBundlesMetaData();

            // A null config or one without remote_asset passes null on. A remote_asset value that
            // is not an object throws, and initializeChecksums is skipped.
            JSONObject remoteAssets = null;

            // Check if there are remote assets defined in the config
            if (configAsJson != null && configAsJson.has("remote_asset")) {
                remoteAssets = configAsJson.getJSONObject("remote_asset");
            }
            AssetsBundleManager.initializeChecksums(assetsMetaData.bundleNames, remoteAssets, false);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Copies each top-level name and its string value. It returns null instead of throwing when
     * anything fails, including a null jsonObject, so callers must check for null. An empty object
     * gives an empty dictionary, because names() is null then.
     */
    public static DictionaryKeyValue jsonToDictionary(JSONObject jsonObject) {

        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

            JSONArray jsonArray = jsonObject.names();

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    String key = jsonArray.getString(i);

                    dictionaryKeyValue.put(key, jsonObject.getString(key));

                }
            }

            return dictionaryKeyValue;
        } catch (Exception e) {

            return null;
        }
    }


    /**
     * Removes ALL keys and values from storage
     */
    public static void clearAllConfigData(boolean deleteAllData) {
        // deleteAllData true also removes files through clearPrefsAndFile; applySettings passes
        // false.
        log("removeAllConfigDataFromStorage");
        if (deleteAllData) {
            Utility.clearPrefsAndFile("_remote_config_");
        }else{
            Utility.clearPrefs("_remote_config_");
        }
    }

    /**
     * Removes given key and it's related data from storage
     */
    public static void clearConfigData(String key) {
        log("removeConfigDataFromStorage");
        Utility.removePref("_remote_config_", key);
    }

    public static void setStatus(String status) {
        RemoteConfigManager.status = status;
    }

    public static void storeConfigData(String key, String value) {
        log("Storing Config Data - Key: " + key + ", Value: " + value);
        // Every stored value lives under the _remote_config_ prefs name, the same one
        // clearConfigData and clearAllConfigData work on.
        Utility.putPrefString("_remote_config_", key, value);
    }


    public static void log(String msg) {
        Debug.log("<<RemoteConfig>> " + msg);
    }
}

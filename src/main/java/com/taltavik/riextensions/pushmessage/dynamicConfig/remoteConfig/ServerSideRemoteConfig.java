/*
 * Loads server-side remote config from the shared server response and keeps it in the
 * remote-config preferences. initializeRemoteConfig must run first because it creates
 * remoteParams. Only when AppInitializeConfig reports source 3 does it call fetchConfigs, which
 * copies the response's remote_config params into remoteParams, rewrites the preferences through
 * completeFetch and reports the RiRC init result. loadStoredConfigAndApply then pushes every
 * stored pair into RemoteConfig and notifies it. RefetchTask performs a fresh request on demand,
 * keeping the new params only in serverParams and passing the result to its listener.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.taltavik.riextensions.RemoteConfigRefetchListener;

public class ServerSideRemoteConfig {

    /**
     * Filled by fetchConfigs from the shared server response; created anew by
     * initializeRemoteConfig, which must run first.
     */
    public static DictionaryKeyValue remoteParams;
    /**
     * Replaced on every storeServerParams call, so it holds only the params of the latest refetch.
     */
    public static DictionaryKeyValue serverParams;

    public static String fetchRemoteConfigResponse(){
        return requestConfigFromServer();
    }

    public static void parseRemoteConfigParams(JSONObject remoteConfig) {
        storeServerParams(remoteConfig);
    }

    public static void fetchConfigs() {
        logDebug("Fetching Configs");
        try {
            // A missing server response counts as success for RiRC, leaving the stored values for
            // loadStoredConfigAndApply.
            if(ExtensionManager.serverResponse == null){
                InitTracker.onInitSuccess("RiRC");
                return;
            }

            if (ExtensionManager.serverResponse.has("remote_config")) {
                try {
                    JSONObject remote_config = ExtensionManager.serverResponse.getJSONObject("remote_config");
                    storeConfigSignature(remote_config);
                    JSONObject params = remote_config.getJSONObject("params");
                    JSONArray keys = params.names();
                    // params.names() is null for an empty params object, so the stored values are
                    // neither cleared nor rewritten, yet init still reports success.
                    if (keys != null) {
                        for (int i = 0; i < keys.length(); i++) {
                            String key = keys.getString(i);
                            // getString turns non-string JSON values into their text, so every
                            // value collected here is a string.
                            String value = params.getString(key);
                            remoteParams.put(key, value);
                        }
                        completeFetch();
                    }
                    InitTracker.onInitSuccess("RiRC");
                } catch (Exception e) {
                    InitTracker.onInitFailure("RiRC");
                    logDebug("Error while parsing data");
                }
            } else {
                InitTracker.onInitSuccess("RiRC");
            }

        } catch (Exception e) {

        }
    }

    public static void startRemoteConfig() {
        initializeRemoteConfig();
    }


    public static void initializeRemoteConfig() {
        logDebug("initializing Remote Config");
        remoteParams = new DictionaryKeyValue();
        if (AppInitializeConfig.getInstance().getRemoteConfigSource() == 3) {
            fetchConfigs();
            // Runs after fetchConfigs so the just-rewritten preferences, or the older ones when
            // nothing new came, are pushed into RemoteConfig.
            loadStoredConfigAndApply();
        }else InitTracker.onInitSuccess("RiRC");


    }

    public static void completeFetch() {
        logDebug("onFetchComplete");
        // Clears the preferences first so keys dropped on the server do not survive; the saved
        // version name records which app version wrote them.
        clearStoredConfig(false);
        for (Object key : remoteParams.getKeys()) {
            logDebug("|---- Key: " + key + ", Value: " + remoteParams.get(key));
            storeConfigValue((String) key, (String) remoteParams.get(key));
        }
        Storage.save("last_cached_version_name_serverside", Utility.getAppVersionName());
    }


    public static void logDebug(String log) {
        Debug.log("<<RI_Remote_Config - ServerSideRemoteConfig>> " + log);
    }


    public static void loadStoredConfigAndApply() {
        try {
            logDebug("Reading Config Data from storage");
            Map<String, ?> keys = Utility.getPreferences("_ri_remote_config_").getAll();

            if (keys != null) {
                for (String key : keys.keySet()) {
                    RemoteConfig.values.put(key, keys.get(key));
                    logDebug( "|---- Offline Key: " + key + ", Value: " + keys.get(key));
                }
                RemoteConfig.processConfig();
                RemoteConfig.notifyListener();

            }

        } catch (Exception e) {
        }
    }

    /**
     * Same copy as loadStoredConfigAndApply but without processConfig or notifyListener, so
     * RemoteConfig holds the values without acting on them.
     */
    public static void loadStoredConfig() {
        try {
            logDebug("Reading Config Data from storage");
            Map<String, ?> keys = Utility.getPreferences("_ri_remote_config_").getAll();

            if (keys != null) {
                for (String key : keys.keySet()) {
                    RemoteConfig.values.put(key, keys.get(key));
                    logDebug( "|---- Offline Key: " + key + ", Value: " + keys.get(key));
                }
            }

        } catch (Exception e) {
        }
    }

    public static void storeServerParams(JSONObject data) {
        try {
            serverParams = new DictionaryKeyValue();
            // A data object without params throws after serverParams was replaced, leaving it
            // empty.
            JSONObject params = data.getJSONObject("params");
            JSONArray keys = params.names();
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.getString(i);
                    String value = params.getString(key);
                    serverParams.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String requestConfigFromServer() {
        try {
            String urlPath = ExtensionManager.serverUrl;
            DictionaryKeyValue param = Utility.getServerRequestParams();
            String response = null;
            long requestSent = System.currentTimeMillis();
            long requestCompleted;
            // 101 is this request's id in the shared request-error records.
            response = Utility.makeHttpRequest(urlPath, Utility.buildPostData(param), "POST", 101);

            requestCompleted = System.currentTimeMillis();

            if (response == null)
                return null;
            else
                return response;
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearStoredConfig(boolean wholeConfig) {
        try {
            logDebug("removeAllConfigDataFromStorage");
            if (wholeConfig) Utility.removePreferences("_ri_remote_config_");
            else Utility.clearPreferences("_ri_remote_config_");
        } catch (Exception e) {
        }

    }

    public static void storeConfigSignature(JSONObject data) {
        try {
            if (data != null && data.has("config_signature")) {
                JSONObject config_signature = data.getJSONObject("config_signature");
                Iterator<String> keys = config_signature.keys();
                String key;
                while (keys.hasNext()) {
                    key = keys.next();
                    if (config_signature.getString(key) != null) {
                        Utility.putString(key, config_signature.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void storeConfigValue(String key, String value) {
        try {
            logDebug("Storing Config Data - Key: " + key + ", Value: " + value);
            Utility.putPreference("_ri_remote_config_", key, value);
        } catch (Exception e) {

        }
    }

    /**
     * A response that is not JSON with a remote_config object goes to the catch, which hands the
     * listener null plus the raw response as its message; either path marks the server feedback
     * request finished. The new params reach only serverParams, not the stored preferences or
     * RemoteConfig.
     */
    public static final class RefetchTask implements Runnable {
        public RemoteConfigRefetchListener listener;

        @Override
        public void run() {
            String response = ServerSideRemoteConfig.fetchRemoteConfigResponse();

            try {
                JSONObject responseJson = new JSONObject(response);
                ServerSideRemoteConfig.parseRemoteConfigParams(responseJson.getJSONObject("remote_config"));
                if (this.listener != null) {
                    this.listener.onRemoteConfigRefetched(responseJson, "Refetch Completed");
                }

                ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onRemoteConfigRefetched(null, response);
                }

                ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
            }

        }
    }
}

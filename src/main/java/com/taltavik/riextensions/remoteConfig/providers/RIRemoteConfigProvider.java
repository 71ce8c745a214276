package com.taltavik.riextensions.remoteConfig.providers;

import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The studio's own remote config: its values come in the "remote_config" object of the backend
 * server's response (fetched by ExtensionManager.fetchServerFeedback from getConfigUrl()). Each
 * value is kept as a string; objects and arrays as their JSON text.
 */
public class RIRemoteConfigProvider extends RemoteConfigProviderAbstract {

    public static final String defaultConfigUrl = "https://backend.example/BackendManager/BackendManager.php";

    /**
     * The server asked for the config: the stored setting "backendManagerUrl" when there is one,
     * else the studio's backend.
     */
    public static String getConfigUrl() {
        try {
            return Storage.getValue("backendManagerUrl", defaultConfigUrl);
        } catch (Exception e) {
            return defaultConfigUrl;
        }
    }

    @Override
    public void fillConfig(JSONObject configAsJson, DictionaryKeyValue dict) {
        if (configAsJson != null) {
            JSONObject remoteConfig = configAsJson.optJSONObject("remote_config");
            if (remoteConfig != null) {
                // Some responses nest the values under "params"; take those when present.
                JSONObject params = remoteConfig.optJSONObject("params");
                JSONObject values = params != null ? params : remoteConfig;
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = values.opt(key);
                    if (value == null || value == JSONObject.NULL)
                        continue;
                    String text = (value instanceof JSONObject || value instanceof JSONArray) ? value.toString() : String.valueOf(value);
                    dict.put(key, text);
                    logPair(key, text);
                }
                fetched = true;
            }
        }
        markReady();
    }
}

/*
 * Keeps a static mapping from view ids to lists of spot names, plus a background-thread flag,
 * built from either a bundled JSON file or a JSON object supplied at run time. Both loaders expect
 * view_ids_vs_spots to hold, per view id, an object with a spots array. applyConfig falls back to
 * reloading the bundled file when the supplied JSON can't be parsed.
 */
package com.taltavik;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotManager {
    /**
     * Holds the bundled config read by loadConfig; applyConfig does not replace it.
     */
    public static JSONObject config;

    /**
     * Null until a loader runs; each loader installs its new map only when it has at least one
     * view id.
     */
    public static DictionaryKeyValueTyped<String, ArrayList<String>> viewIdSpots = null;

    public static boolean backgroundThread = false;

    //To load config mapping for this class
    public static void loadConfig() {

        // Both values are reset first, so a missing or broken file leaves an empty map and the
        // flag false.
        backgroundThread = false;
        viewIdSpots = new DictionaryKeyValueTyped<>();
        try {
            // Read through libGDX's internal file handle, which resolves the app's bundled files.
            config = new JSONObject(Gdx.files.internal("iap_tool_config.json").readString());
            DictionaryKeyValueTyped<String, ArrayList<String>> temp = new DictionaryKeyValueTyped<>();
            JSONObject _viewIdSpots = config.getJSONObject("view_ids_vs_spots");
            Iterator<String> keys = _viewIdSpots.keys();
            while (keys.hasNext()) {
                ArrayList<String> list = new ArrayList<>();
                String key = keys.next();
                // A view id whose value lacks a spots array throws, abandoning the whole load and
                // keeping the empty map set above.
                JSONArray data = _viewIdSpots.getJSONObject(key).getJSONArray("spots");
                for (int i = 0; i < data.length(); i++) {
                    list.add(data.getString(i));
                }
                temp.put(key, list);
            }
            // An empty view_ids_vs_spots keeps the empty map created above.
            if (temp.size() > 0)
                viewIdSpots = temp;

            if (config.has("useBackgroundThread")) {
                backgroundThread = config.getBoolean("useBackgroundThread");
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    //To load config mapping for this class
    public static void applyConfig(JSONObject configJson) {
        // Unlike loadConfig, nothing is reset first: an empty mapping keeps the previous map, and
        // a missing useBackgroundThread keeps the previous flag.
        try {
            DictionaryKeyValueTyped<String, ArrayList<String>> temp = new DictionaryKeyValueTyped<>();
            JSONObject _viewIdSpots = configJson.getJSONObject("view_ids_vs_spots");
            Iterator<String> keys = _viewIdSpots.keys();
            while (keys.hasNext()) {
                ArrayList<String> list = new ArrayList<>();
                String key = keys.next();
                JSONArray data = _viewIdSpots.getJSONObject(key).getJSONArray("spots");
                for (int i = 0; i < data.length(); i++) {
                    list.add(data.getString(i));
                }
                temp.put(key, list);
            }
            if (temp.size() > 0)
                viewIdSpots = temp;

            if (configJson.has("useBackgroundThread")) {
                backgroundThread = configJson.getBoolean("useBackgroundThread");
            }

        } catch (Exception exp) {
            // Any parse error, such as a missing view_ids_vs_spots key, discards the supplied JSON
            // and rebuilds both values from the bundled file.
            SpotManager.loadConfig();
            exp.printStackTrace();
        }
    }

}

/*
 * Holds tuning values as a static JSON config, either loaded from Configs/values.json by load or
 * supplied through setConfig, and offers typed getters that print any error and return a fixed
 * fallback when a key is missing or malformed. Per-level costs are derived from the config's
 * "cost" object into a table indexed by level. setConfig does not rebuild that table, so
 * parseCosts must run afterwards for new costs to take effect.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardValues {
    public static JSONObject config;
    public static DictionaryKeyValue costs;

    public static void reset() {
        config = null;
    }

    public static int getCost(int level) {
        try {
            return (int) costs.get(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 300;
    }

    public static boolean getBoolean(String key) {
        try {
            return Boolean.parseBoolean(config.getString(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Point getPoint(String key) {
        Point point = null;
        try {
            String data = config.getString(key);
            String[] array = data.split(",");
            // Expects two comma-separated integers, so "12,40" gives Point(12, 40). Any parse
            // failure leaves point null, and Point(0, 0) is returned.
            point = new Point(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return point != null ? point : new Point(0, 0);
    }

    public static int getInt(String key) {
        try {
            return config.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 999;
    }

    public static void load() {
        try {
            // The table is reset before reading, so a failed read leaves it empty and getCost
            // returns 300 for every level.
            costs = new DictionaryKeyValue();
            String jsonStr = LoadResources.readFileAsString("Configs/values.json");
            config = new JSONObject(jsonStr);
            parseCosts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void parseCosts() {
        if (config == null) return;

        try {
            costs = new DictionaryKeyValue();
            JSONObject costConfig = config.getJSONObject("cost");

            int level = 0;
            int prevCost = 300;
            for (Iterator<String> iter = costConfig.keys(); iter.hasNext(); ) {
                String levelString = iter.next();
                // A key holds one or more 1-based level numbers joined by "-", and each listed
                // level gets that key's cost at its 0-based index. For example, "3-4": 500 stores
                // 500 at indices 2 and 3.
                String[] splitLevels = levelString.split("-");
                for (int i = 0; i < splitLevels.length; i++) {
                    level = Integer.parseInt(splitLevels[i]) - 1;
                    int cost = Integer.parseInt(costConfig.getString(levelString));
                    costs.put(level, cost);
                }
            }

            // Levels without a cost (or a zero cost) take the last non-zero cost
            for (int i = 0; i < ViewLevelSelect.levelCount; i++) {
                int cost;
                if (costs.get(i) != null) cost = (int) costs.get(i);
                else cost = prevCost;

                // Example: stored costs {0:400, 2:0} become 400, 400, 400 for levels 0 to 2.
                // Levels before the first non-zero cost take the starting value of 300.
                if (cost != 0) prevCost = cost;

                costs.put(i, prevCost);
            }
            Debug.logInfo("Init Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setConfig(JSONObject json) {
        config = json;
    }
}

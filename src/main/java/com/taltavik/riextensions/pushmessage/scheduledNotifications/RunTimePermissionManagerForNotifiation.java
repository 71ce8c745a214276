/*
 * Holds the conditions and text for a notification permission prompt, filled from a JSON config by
 * parseConfig. The Integer.MAX_VALUE defaults keep the thresholds and intervals out of reach until
 * a config supplies them.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class RunTimePermissionManagerForNotifiation {
    public static int launchCountMinimum = Integer.MAX_VALUE;
    public static int launchCountInterval = Integer.MAX_VALUE;
    public static int levelClearMinimum;
    public static int levelClearInterval = Integer.MAX_VALUE;
    public static int maxTimesThroughGameLife;
    public static String title;
    public static String message;
    public static int maxTimesPerSession = 1;
    public static int  sessionShownCount;

    public static void parseConfig(final String config) {
        try {
            // The session count resets on every call, even when the config is null or empty and
            // nothing else changes.
            sessionShownCount = 0;

            if(config == null){ return;}
            if(config.isEmpty()){ return;}

            final JSONObject json = new JSONObject(config);

            if(json.has("title")) {
                title = json.getString("title");
            }

            if(json.has("message")) {
                message = json.getString("message");
            }

            // The required keys are read in order, and a missing one throws a JSONException, which
            // is caught. Fields set before it keep their new values, and later ones keep their old
            // values. Example: a config without levelClearCondition updates only the title, the
            // message and the launch-count values.
            final JSONObject launchCountCondition= json.getJSONObject("launchCountCondition");
            launchCountMinimum = launchCountCondition.getInt("greaterThanEqual");
            launchCountInterval = launchCountCondition.getInt("interval");

            final JSONObject levelClearCondition = json.getJSONObject("levelClearCondition");
            levelClearMinimum = levelClearCondition.getInt("greaterThanEqual");
            levelClearInterval = levelClearCondition.getInt("interval");

            maxTimesThroughGameLife = json.getInt("maxTimesToShowThroughOutGameLife");
            maxTimesPerSession = json.getInt("maxTimesToShowInASession");
        }catch(JSONException e){
            e.printStackTrace();
        }

    }
}

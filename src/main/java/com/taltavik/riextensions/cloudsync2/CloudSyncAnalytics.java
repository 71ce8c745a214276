/*
 * Records cloud-sync analytic events in one of two ways: it sends them at once through
 * AnalyticsManager.logRIEvent, or, when the app is about to clear data or restart, it queues them
 * in a string preference under com.taltavik.non_cloud_prefs for a later session to replay.
 * saveEventForNextSession encodes each event into one delimited string and appends it to whatever
 * is already queued. sendPendingEvents, which flushPendingEvents also reaches, splits that string
 * back into events, tags each one, logs it, and then empties the preference. Most report methods
 * replace a null platform with the text "null" before logging.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Map;

public class CloudSyncAnalytics {
    /**
     * When false, reportUploadResponse logs nothing and reportUploadFailed leaves out its
     * uploadResponse parameter; this class never assigns it.
     */
    public static boolean verbose;

    public static void flushPendingEvents() {
        sendPendingEvents();
    }

    /**
     * Decodes the queue that saveEventForNextSession writes: "_abcevent_" separates events,
     * "_xyzparam_" separates the parameters of one event, and "_dfgequals_" separates a key from
     * its value. For example, "analyticEventName_dfgequals_x_xyzparam_platform_dfgequals_Google"
     * is sent as event x with platform=Google plus analyticSentInNextSession=true.
     */
    public static void sendPendingEvents() {
        String storedString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
        if (storedString != null && !storedString.equals("")) {
            String[] eventsToSend = storedString.split("_abcevent_");

            for (int i = 0; i < eventsToSend.length; i++) {
                String eventInfo = eventsToSend[i];
                DictionaryKeyValue map = new DictionaryKeyValue();
                String[] params = eventInfo.split("_xyzparam_");
                for (int j = 0; j < params.length; j++) {
                    String param = params[j];
                    String[] keyValue = param.split("_dfgequals_");
                    // Indexing [1] relies on each stored pair having been written as key,
                    // separator, non-empty value, which saveEventForNextSession does.
                    map.put(keyValue[0], keyValue[1]);
                }
                String eventName = (String) map.get("analyticEventName");
                // In storage the event name is held as an ordinary parameter, so it is read out
                // here and removed so that it is not also sent as a parameter.
                map.remove("analyticEventName");
                map.put("analyticSentInNextSession", "true");
                CloudSyncUtils.logDebug("sent analytic " + eventName + "_" + map.toString(), CloudSyncAnalytics.class);

                AnalyticsManager.logRIEvent(eventName, map, false);
            }
        }

        // The queue is emptied after the loop, so the same stored events are not replayed in a
        // later session.
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");
    }


    /**
     * Flattens the whole restore report through Map.toString into a single "report" parameter. The
     * event is queued rather than sent because restoreFromBackup calls this just before
     * verifyRestoredData returns "restart".
     */
    public static void reportRestoredBackup(Map map) {
        CloudSyncUtils.logDebug("setting restoredBackup event in " + Utility.getInstallationId(), CloudSyncAnalytics.class);
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("report", map.toString());
        saveEventForNextSession("restoredBackup", info);
    }

    /**
     * Copies info behind the reserved analyticEventName key, then joins every pair in key-iterator
     * order, dropping any pair whose value is null or empty. The casts require every value in info
     * to be a String.
     */
    public static void saveEventForNextSession(String eventName, DictionaryKeyValue info) {
        DictionaryKeyValue toSave = new DictionaryKeyValue();
        toSave.put("analyticEventName", eventName);

        Object[] keys = info.keys();

        for (int i = 0; i < keys.length; i++) {
            String key = (String) keys[i];
            String val = (String) info.get(key);
            toSave.put(key, val);
        }

        String data = null;

        Iterator iterator = toSave.keyIterator();

        while (iterator.advance()) {
            String key = (String) iterator.getCurrent();
            String val = (String) toSave.get(key);

            if (val != null && !val.equals("")) {
                String xyzparam = key + "_dfgequals_" + val;

                if (data == null) {
                    data = xyzparam;
                } else {
                    data += "_xyzparam_" + xyzparam;
                }
            }
        }

        // data stays null only when every value, the event name included, was null or empty, so
        // nothing is queued.
        if (data == null) return;

        String existingStoredString = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", "");

        // Earlier queued events are kept, and the new event goes after them with "_abcevent_"
        // between.
        if (!existingStoredString.equals("")) {
            data = existingStoredString + "_abcevent_" + data;
        }

        CloudSyncUtils.logDebug("save event analytic in storage " + data, CloudSyncAnalytics.class);

        Utility.putPrefString("com.taltavik.non_cloud_prefs", "analyticEventsToSendAfterCloudRestart", data);
    }

    public static void reportSignInClicked(String platform) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        AnalyticsManager.logRIEvent("cloudSyncSignInClicked", info, false);
    }

    public static void reportSignInFailed(String platform, String reason) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        info.put("reason", reason);
        AnalyticsManager.logRIEvent("cloudSyncSignInFailed", info, false);
    }

    public static void reportSignInSuccess(String platform, boolean deviceInstallationIdNotMatched) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        AnalyticsManager.logRIEvent("cloudSyncSignInSuccess", info, false);
    }

    public static void reportSignOutClicked(String platform) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        AnalyticsManager.logRIEvent("cloudSyncSignOutClicked", info, false);
    }

    /**
     * sendWithRestart chooses between queueing for the next session and logging now; the event
     * name is the same either way.
     */
    public static void reportSignOutFailed(String platform, boolean sendWithRestart) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        if (sendWithRestart) {
            saveEventForNextSession("cloudSyncSignOutFail", info);
        } else {
            AnalyticsManager.logRIEvent("cloudSyncSignOutFail", info, false);
        }
    }

    /**
     * When data is about to be cleared and the app restarted, an immediate log might not go out,
     * so the event is queued to be replayed after restart.
     */
    public static void reportSignOutSuccess(String platform, boolean isGoingToClearDataAndRestart) {
        if (platform == null) platform = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", platform);
        if (isGoingToClearDataAndRestart) {
            saveEventForNextSession("cloudSyncSignOutSuccess", info);
        } else {
            AnalyticsManager.logRIEvent("cloudSyncSignOutSuccess", info, false);
        }
    }

    public static void reportConflict() {
        DictionaryKeyValue info = new DictionaryKeyValue();
        AnalyticsManager.logRIEvent("cloudSyncConflict", info, false);
    }

    public static void reportUploadFailed(String uploadResponse) {
        if (uploadResponse == null) uploadResponse = "null";
        DictionaryKeyValue info = new DictionaryKeyValue();
        if (verbose) info.put("uploadResponse", uploadResponse);
        AnalyticsManager.logRIEvent("cloudDataUploadFailed", info, false);
    }

    /**
     * The empty-string concatenation turns whatever getTriggerReason returns into text.
     */
    public static void reportDataUploaded(SendPrefsToCloudInfo info1) {
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("cloudSyncSpot", "" + info1.getTriggerReason());
        AnalyticsManager.logRIEvent("cloudSyncDataUploaded", info, false);
    }

    public static void reportTimeOutDetected() {
        DictionaryKeyValue info = new DictionaryKeyValue();
        AnalyticsManager.logRIEvent("cloudSyncTimeOutDetectedFromClient", info, false);
    }

    /**
     * The platform comes from the first non-null of amazonInfo, googleInfo and facebookInfo, in
     * that order. If none is set, it falls back to the stored per-platform strings, where the
     * default "---" means absent; these are checked in the reverse order: Facebook, Google,
     * Amazon. If none is stored either, the event has no platform key.
     */
    public static void reportDataUploading(SendPrefsToCloudInfo info1) {
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("cloudSyncSpot", "" + info1.getTriggerReason());

        if (info1.amazonInfo != null) {
            info.put("platform", "Amazon");
        } else if (info1.googleInfo != null) {
            info.put("platform", "Google");
        } else if (info1.facebookInfo != null) {
            info.put("platform", "Facebook");
        } else {

            String fbDefaultValue = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
            String googleDefaultValue = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
            String amazonDefaultValue = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");

            if (!fbDefaultValue.equalsIgnoreCase("---")) {
                info.put("platform", "Facebook");
            } else if (!googleDefaultValue.equalsIgnoreCase("---")) {
                info.put("platform", "Google");
            } else if (!amazonDefaultValue.equalsIgnoreCase("---")) {
                info.put("platform", "Amazon");
            }
        }

        AnalyticsManager.logRIEvent("cloudSyncDataUploading", info, false);
    }

    public static void reportClearDataAndRestart() {
        // If uidBeforeCloudRestart was never stored, the empty default makes
        // saveEventForNextSession drop prev_installation_id, and only the event name is queued.
        String installationIDBeforeCloudRestart = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");

        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("prev_installation_id", installationIDBeforeCloudRestart);
        saveEventForNextSession("cloudSyncClearDataAndRestart", info);
    }

    public static void reportDataRestoredAndRestart() {
        String installationIDBeforeCloudRestart = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", "");

        DictionaryKeyValue info = new DictionaryKeyValue();

        info.put("prev_installation_id", installationIDBeforeCloudRestart);

        saveEventForNextSession("cloudSyncDataRestoredAndRestart", info);
    }


    /**
     * When data will be cleared, the current installation id is added and the event is queued for
     * the next session; otherwise it is logged at once without that id.
     */
    public static void reportRestoring(String installationIdToSet, boolean isGoingToClearData) {
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("next_installation_id", installationIdToSet);
        if (isGoingToClearData) {
            String currentInstallationId = Utility.getInstallationId();
            info.put("deviceIdentifier", currentInstallationId);
            saveEventForNextSession("cloudSyncRestoring", info);
        } else {
            AnalyticsManager.logRIEvent("cloudSyncRestoring", info, false);
        }
    }

    public static void reportUploadResponse(String uploadResponse, SendPrefsToCloudInfo info) {
        // The upload response is only reported in verbose mode.
        if (!verbose) {
            return;
        }

        if (uploadResponse == null) uploadResponse = "null";
        DictionaryKeyValue map = new DictionaryKeyValue();
        map.put("response", uploadResponse);
        map.put("cloudSyncSpot", "" + info.getTriggerReason());
        AnalyticsManager.logRIEvent("cloudUploadResponseReceived", map, false);
    }

    /**
     * Unlike reportRestoredBackup, this puts the Map object itself as the report value instead of
     * its string form.
     */
    public static void reportWithMap(String event, Map report) {
        DictionaryKeyValue map = new DictionaryKeyValue();
        map.put("report", report);
        AnalyticsManager.logRIEvent(event, map, false);
    }

    public static void reportDataQuery(SendPrefsToCloudInfo info) {
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        dkv.put("info", info.getDescription());
        dkv.put("cloudSyncSpot", "" + info.getTriggerReason());
        AnalyticsManager.logRIEvent("cloudSyncDataQuery", dkv, false);
    }
}

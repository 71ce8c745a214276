/*
 * Decides whether and when the Smartlook screen recorder runs, and turns app events into start and
 * stop calls on SmartlookScreenRecorderHandler. startRecorderAsync checks the enabled flag first.
 * Then, on a background thread, it rules out low-RAM and memory-pressured devices, loads the
 * start/stop event lists and level ids, sets up Smartlook with the API key resource, attaches the
 * user id, and reports to InitTracker under "Recorder". After that, dispatchEvent matches each
 * event name against the loaded lists and, in recording mode 1, starts or stops recording and
 * forwards the event data. The lists are public static fields shared by every caller, with no
 * locking.
 */
package com.taltavik.riextensions.recordingAPI;

import android.app.Activity;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenRecorder {
    /**
     * Level ids from the remote recording config; fetchLevelIds appends to this list and
     * resetState replaces it with an empty one.
     */
    public static ArrayList<String> levelIds = null;
    /**
     * The event lists stay null until loadEventConfig or a setter runs; while a list is null, the
     * matching isStartEvent or isStopEvent answers false.
     */
    public static ArrayList<String> startEvents = null;
    public static ArrayList<String> stopEvents = null;

    /**
     * Clears level ids and marks Smartlook inactive, so later handler calls do nothing until
     * setupSmartlook succeeds again; the event lists are left as they are.
     */
    public static void resetState() {
        levelIds = new ArrayList<>();
        SmartlookScreenRecorderHandler.deactivate();
    }

    public static boolean isLowRamDevice() {
        return hasSmallTotalMemory();
    }

    public static boolean isLowOnMemory() {
        return isMemoryPressured();
    }

    public static void reloadEventConfig() {
        loadEventConfig();
    }

    public static void refreshLevelIds() {
        fetchLevelIds();
    }

    /**
     * Downloads the recording config and appends each trimmed entry of its level_ids array;
     * nothing is cleared first, so repeated calls can add duplicates. A null response returns
     * quietly, while any exception reports a Recorder init failure.
     */
    public static void fetchLevelIds() {
        try {
            String api = "https://recording-config.example/DynamicConfiguration/GameplayRecording/record_config.php";
            String responseStr = Utility.getResponseFromUrl(api);

            if (responseStr == null) return;

            JSONObject responseJSON = new JSONObject(responseStr);
            if (responseJSON.has("level_ids")) {
                JSONArray levelIdsArray = responseJSON.getJSONArray("level_ids");
                if (levelIds == null)
                    levelIds = new ArrayList<>();
                for (int i = 0, ii = levelIdsArray.length(); i < ii; i++) {
                    String levelId = levelIdsArray.getString(i).trim();
                    levelIds.add(levelId);
                }
            }
        } catch (Exception ignored) {
            InitTracker.onInitFailed("Recorder");
        }

    }

    public static void startRecorderAsync() {
        // With recording disabled, no thread is started and init is reported complete at once.
        if (!AppInitializeConfig.getInstance().isRecordingEnabled()) {
            InitTracker.onInitComplete("Recorder");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Total RAM below 1.5 GB, or unknown, ends init as complete without setting up
                    // Smartlook.
                    if (isLowRamDevice()) {
                        InitTracker.onInitComplete("Recorder");
                        return;
                    }

                    // Under current memory pressure, config loading and setup are skipped, but
                    // init is still reported complete below.
                    if (!isLowOnMemory()) {
                        reloadEventConfig();
                        refreshLevelIds();

                        if (AppInitializeConfig.getInstance().isRecordingEnabled()) {
                            Context activity = (Context) ExtensionManager.activityContext;
                            String apiKey = activity.getString(R.string.smartlook_api_key);

                            // Rejects an empty key and a value equal to the resource's own name.
                            // setUserIdentifier only has an effect if setupSmartlook left the
                            // handler active.
                            if (apiKey != null && !apiKey.isEmpty() && !apiKey.equals("smartlook_api_key")) {
                                SmartlookScreenRecorderHandler.setupSmartlook(apiKey);
                                String userId = Utility.getUserId();
                                if (userId != null && !userId.isEmpty()) {
                                    setUserIdentifier(Utility.getUserId());
                                }
                            }
                        }
                    }

                    // Reached whether or not Smartlook was set up, as long as nothing above threw.
                    InitTracker.onInitComplete("Recorder");
                } catch (Exception e) {
                    InitTracker.onInitFailed("Recorder");
                }
            }
        }).start();
    }

    /**
     * Rebuilds both event lists from AppInitializeConfig, falling back to RemoteConfig for both
     * when the start string is empty; a null start string gets no fallback. Each string is split
     * on commas without trimming, and duplicates are dropped: "a,b,a" gives [a, b], while "a, b"
     * keeps " b" with its space. Exceptions are swallowed, leaving whatever was added so far.
     */
    public static void loadEventConfig() {
        try {
            startEvents = new ArrayList<>();
            stopEvents = new ArrayList<>();
            String startEvt = AppInitializeConfig.getInstance().getStartRecordingEvents();
            String stopEvt = AppInitializeConfig.getInstance().getStopRecordingEvents();

            if ((startEvt != null) && startEvt.equals("")) {
                startEvt = RemoteConfig.getString("start_recording_event", "");
                stopEvt = RemoteConfig.getString("stop_recording_event", "");
            }

            if (startEvt != null && !startEvt.isEmpty()) {
                String[] searchStartEvents = startEvt.split(",");
                for (String event : searchStartEvents) {
                    if (!startEvents.contains(event)) {
                        startEvents.add(event);
                    }
                }
            }

            if (stopEvt != null && !stopEvt.isEmpty()) {
                String[] searchStopEvents = stopEvt.split(",");
                for (String event : searchStopEvents) {
                    if (!stopEvents.contains(event)) {
                        stopEvents.add(event);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns total device RAM in bytes from ActivityManager.MemoryInfo. It returns 0 on API level
     * 16 or lower, when there is no activity context, or on any exception, including a context
     * that is not an Activity.
     */
    public static long getTotalMemory() {
        try {
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentApiVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return 0;
            }

            // We collect the total memory
            Activity activity = (Activity) ExtensionManager.activityContext;
            if (activity == null) return 0;
            android.app.ActivityManager activityManager = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * The threshold is 1.5 * 1024^3 = 1,610,612,736 bytes; because getTotalMemory returns 0
     * whenever it cannot measure, an unknown size counts as small.
     */
    public static boolean hasSmallTotalMemory() {
        try {
            long totalMem = getTotalMemory();
            // True if the device has less than 1.5 GB total RAM
            return totalMem < (1.5 * 1024 * 1024 * 1024);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Reports the system's lowMemory flag. Any case where it cannot be read (old API, no activity,
     * exception) returns true, so setup is skipped.
     */
    public static boolean isMemoryPressured() {
        try {
            int currentApiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentApiVersion <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                return true; // Old devices are treated as low on memory
            }

            Activity activity = (Activity) ExtensionManager.activityContext;
            if (activity == null) return true;

            android.app.ActivityManager activityManager = (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            return memInfo.lowMemory;
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Normalizes the name, then looks for an exact, case-sensitive match in startEvents; a null or
     * empty name gives false.
     */
    public static boolean isStartEvent(String eventName) {
        try {
            if (startEvents != null && eventName != null && !eventName.isEmpty()) {
                eventName = normalizeEventName(eventName);
                for (String startEvent : startEvents) {
                    if (startEvent.equals(eventName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Same rule as isStartEvent, checked against stopEvents.
     */
    public static boolean isStopEvent(String eventName) {
        try {
            if (stopEvents != null && eventName != null && !eventName.isEmpty()) {
                eventName = normalizeEventName(eventName);
                for (String stopEvent : stopEvents) {
                    if (stopEvent.equals(eventName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    public static void trackEvent(String eventName, JSONObject jsonObject) {
        SmartlookScreenRecorderHandler.trackEvent(eventName, jsonObject);
    }

    /**
     * Drops the first three characters if "ri_" occurs anywhere in the name, and the last three if
     * "_ri" occurs anywhere. For example, "ri_level_end_ri" becomes "level_end_ri" and then
     * "level_end". Null becomes "".
     */
    public static String normalizeEventName(String eventName) {
        if (eventName != null) {
            if (eventName.contains("ri_")) {
                eventName = eventName.substring(3);
            }

            if (eventName.contains("_ri")) {
                eventName = eventName.substring(0, eventName.length() - 3);
            }
        } else {
            return "";
        }

        return eventName;
    }

    /**
     * The start check runs before the stop check, so a name found in both lists starts recording
     * and then stops it at once.
     */
    public static void dispatchEvent(String eventName, DictionaryKeyValue data) {
        try {
            trackStartEvent(eventName, data);
            trackStopEvent(eventName, data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces startEvents with the comma-split, de-duplicated names; null or empty input leaves
     * the current list untouched.
     */
    public static void setStartEvents(String eventNames) {
        if (eventNames == null || eventNames.isEmpty()) return;
        startEvents = new ArrayList<>();
        String[] searchStartEvents = eventNames.split(",");
        for (String event : searchStartEvents) {
            if (!startEvents.contains(event)) {
                startEvents.add(event);
            }
        }
    }

    /**
     * Same as setStartEvents, for stopEvents.
     */
    public static void setStopEvents(String eventNames) {
        if (eventNames == null || eventNames.isEmpty()) return;
        stopEvents = new ArrayList<>();
        String[] searchStopEvents = eventNames.split(",");
        for (String event : searchStopEvents) {
            if (!stopEvents.contains(event)) {
                stopEvents.add(event);
            }
        }
    }

    public static void setUserIdentifier(String userId) {
        SmartlookScreenRecorderHandler.setUserId(userId);
    }

    public static void startSmartlookRecording() {
        SmartlookScreenRecorderHandler.startRecording();
    }

    /**
     * Acts only in recording mode 1, where setupSmartlook does not start recording by itself.
     * Recording starts before the event is sent. The event is tracked under the caller's raw,
     * unnormalized name, with every value turned into a string by toString; with null data,
     * recording starts but no event is tracked.
     */
    public static void trackStartEvent(String eventName, DictionaryKeyValue data) {
        try {
            if (isStartEvent(eventName) && AppInitializeConfig.getInstance().getRecordingMode() == 1) {
                startSmartlookRecording();
                if (data != null) {
                    JSONObject eventData = new JSONObject();
                    Object[] paramKeys = data.keys();

                    for (int i = 0; i < paramKeys.length; i++) {
                        String pKey = paramKeys[i].toString();
                        String pValue = data.get(paramKeys[i]).toString();

                        eventData.put(pKey, pValue);
                    }

                    trackEvent(eventName, eventData);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public static void stopSmartlookRecording() {
        SmartlookScreenRecorderHandler.stopRecording();
    }

    /**
     * Mirrors trackStartEvent, stopping recording for names found in stopEvents.
     */
    public static void trackStopEvent(String eventName, DictionaryKeyValue data) {
        try {
            if (isStopEvent(eventName) && AppInitializeConfig.getInstance().getRecordingMode() == 1) {
                stopSmartlookRecording();
                if (data != null) {
                    JSONObject eventData = new JSONObject();
                    Object[] paramKeys = data.keys();

                    for (int i = 0; i < paramKeys.length; i++) {
                        String pKey = paramKeys[i].toString();
                        String pValue = data.get(paramKeys[i]).toString();

                        eventData.put(pKey, pValue);
                    }

                    trackEvent(eventName, eventData);
                }
            }
        } catch (Exception ignored) {
        }
    }
}

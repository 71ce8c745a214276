/*
 * Takes analytics events from the app, holds them until setup finishes, then normalizes names and
 * parameters and sends each event to a Room database client, the RI agent, AppsFlyer, Firebase and
 * Facebook. onStart must run first: it creates the single-thread executor and the pending list and
 * clears isInitialized, so queueEvent buffers events. init later sets isInitialized; from then on
 * queueEvent hands each event to the executor, which drains the buffer before sending. sendEvent
 * does the per-event work and can also emit a renamed duplicate event, configured through the
 * renamer and attribute setters. The pseudo id lookup and user property retries share the same
 * static state.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncAnalytics;
import com.taltavik.riextensions.interfaces.TaskCompletionCallback;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.VolumeObserver;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsManager {
    /**
     * Cleared by onStart and set by init. While it is false, queueEvent stores events in
     * pendingEvents instead of sending them.
     */
    public static boolean isInitialized = false;
    /**
     * Single-thread executor created in onStart. queueEvent sends events on it, so they go out one
     * at a time in queue order. It is null before onStart and after shutdownExecutor.
     */
    public static ExecutorService executorService;
    /**
     * Created in init only when ExtensionManager.userConsent is set. sendEvent skips Facebook
     * while it is null.
     */
    public static AppEventsLogger facebookLogger;
    /**
     * Events buffered before init, each carrying its offset from session start. It is set to null
     * once drained, and nothing is buffered again until onStart creates a new list.
     */
    public static ArrayList<EventDataInfo> pendingEvents;
    /**
     * Passed to Firebase applyConsent in init and sent as a parameter of the session start event.
     * Facebook setup reads ExtensionManager.userConsent instead.
     */
    public static boolean consent;
    /**
     * Pseudo id read back from Storage on the executor. It is null while that read is pending, and
     * getPseudoId turns null into an empty string.
     */
    public static String storedPseudoId = "";
    /**
     * Id delivered by the Firebase config activation callback. Once non-empty it takes priority
     * over storedPseudoId in getPseudoId.
     */
    public static String firebasePseudoId = "";
    /**
     * Reset to false by onStart. When true, sendEvent prints each parameter and shows a toast for
     * every event.
     */
    public static boolean hasAnalyticLogs = false;
    public static boolean debugLogs = false;
    /**
     * Time of the last event toast. sendEvent uses it to space toasts at least 3000 ms apart.
     */
    public static long lastToastTime = 0;
    /**
     * Final event names, after the _ri suffix rule, that sendEvent drops without sending. Filled
     * from config in init.
     */
    public static ArrayList<String> skippedEvents;
    public static ArrayList<String> specialEvents;

    /**
     * Maps a final event name to a number that sendEvent adds as the "value" parameter for every
     * destination.
     */
    public static DictionaryKeyValueTyped<String, Float> flurryAttributes;
    /**
     * Keyed by the alternate name from firebaseSingleEventNames, not by the final event name. Its
     * number goes into the duplicate event as prefix + "value" and into Facebook's _valueToSum.
     */
    public static DictionaryKeyValueTyped<String, Float> firebaseAttributes;

    /**
     * Maps a final event name to an alternate name for a duplicate event. The special key "prefix"
     * sets the text placed before that name, and defaults to "fb_".
     */
    public static DictionaryKeyValueTyped<String, String> firebaseSingleEventNames;
    /**
     * Maps a parameter key to a new key that is copied into the duplicate event. The original key
     * is kept as well.
     */
    public static DictionaryKeyValueTyped<String, String> flurrySingleEventNames;

    public static JSONObject pendingUserProperty = null; // user property
    /**
     * Retry budget for setPseudoId failures. Starting at 2, it allows up to three activation
     * attempts, and nothing in this class resets it.
     */
    public static int pseudoIdTriesRemaining = 2;

    public static int getPseudoIdTriesRemaining() {
        return pseudoIdTriesRemaining;
    }
    /**
     * Post-decrement, so this returns the count before it drops: with 2 left it returns 2 and
     * leaves 1.
     */
    public static int decrementPseudoIdTries() {
        return pseudoIdTriesRemaining--;
    }

    /**
     * One buffered event. When the listener is non-null, it is called after sendEvent finishes
     * with the event.
     */
    public static class EventDataInfo {
        public String eventName;
        public DictionaryKeyValue params;
        public EventLoggedListener listener;

        public EventDataInfo(String eventName, DictionaryKeyValue params, EventLoggedListener listener) {
            this.eventName = eventName;
            this.params = params;
            this.listener = listener;
        }
    }

    /**
     * Drains the buffer on the calling thread. queueEvent calls it on the executor before each
     * post-init send, so buffered events go out before newer ones.
     */
    public static void flushPendingEvents() {
        processPendingEvents();
    }

    public static void setFlurryConsent(boolean consentFlurry){
        AnalyticsManager.consent = consentFlurry;
    }

    /**
     * Builds a new map, parsing each string value as a float, and assigns it only after the loop
     * completes. A value such as "abc" throws NumberFormatException out of this method and leaves
     * the previous flurryAttributes in place. Example: {"level_up_ri":"5"} makes sendEvent add
     * value=5.0 to level_up_ri.
     */
    static public void setFlurryAttributesToAnalytics(DictionaryKeyValue attributesToSendToFlurry)
    {
        Object[] keys = attributesToSendToFlurry.keys();
        DictionaryKeyValueTyped tempDkvt = new DictionaryKeyValueTyped();
        for (int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            tempDkvt.put((String) key, Float.parseFloat((String) attributesToSendToFlurry.get(key)));
        }

        flurryAttributes = tempDkvt;
    }
    /**
     * Same parse-then-swap as the Flurry setter. Keys must be alternate names from
     * firebaseSingleEventNames, because sendEvent looks this map up by that name.
     */
    static public void setFirebaseAttributesToAnalytics(DictionaryKeyValue attributesToSendToFirebase) {
        Object[] keys = attributesToSendToFirebase.keys();
        DictionaryKeyValueTyped tempDkvt = new DictionaryKeyValueTyped();
        for (int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            tempDkvt.put((String) key, Float.parseFloat((String) attributesToSendToFirebase.get(key)));
        }

        firebaseAttributes = tempDkvt;
    }


    /**
     * Replaces the parameter-key renames as a whole. Values are cast to String, so a non-string
     * value throws ClassCastException and the old map is kept.
     */
    static public void setFlurrySingleEventNameRenamer(DictionaryKeyValue singleEventNamesToChange) {
        Object[] keys = singleEventNamesToChange.keys();

        DictionaryKeyValueTyped tempDkvt = new DictionaryKeyValueTyped();
        for (int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            tempDkvt.put((String) key, (String) singleEventNamesToChange.get(key));
        }

        flurrySingleEventNames = tempDkvt;
    }
    /**
     * Replaces the event-to-alternate-name map as a whole. Include a "prefix" entry to change the
     * "fb_" default used for the duplicate's database, RI agent, AppsFlyer and Firebase sends.
     */
    static public void setFirebaseSingleEventNameRenamer(DictionaryKeyValue singleEventNamesToChange) {

        Object[] keys = singleEventNamesToChange.keys();

        DictionaryKeyValueTyped tempDkvt = new DictionaryKeyValueTyped();
        for (int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            tempDkvt.put((String) key, (String) singleEventNamesToChange.get(key));
        }

        firebaseSingleEventNames = tempDkvt;
    }

    static public void setHasAnalyticLogs(boolean hasAnalyticsLogs)
    {
        AnalyticsManager.hasAnalyticLogs = hasAnalyticsLogs;
    }

    /**
     * Applies each key of the JSON as a Firebase user property. On the first failure it stores the
     * whole JSON as pending and stops, so keys already applied are applied again on retry. Full
     * success clears pendingUserProperty. An exception here, such as a non-string value failing
     * the cast, leaves the pending value unchanged.
     */
    static public void setUserProperty(JSONObject userProperty)
    {
        try {
            DictionaryKeyValue temp = RemoteConfigManager.jsonToDictionary(userProperty);
            if(temp != null) {
                for (Object key : temp.keys()) {
                    Debug.log("USER_PROPERTY |---- Key: " + key + ", Value: " + temp.get(key));

                    if (temp.containsKey(key.toString())) {
                        if (!AnalyticsManager.setFirebaseUserProperty((String) key, (String)temp.get(key))) {
                            Debug.log("ERROR SETTING UP USER PROPERTY");
                            AnalyticsManager.pendingUserProperty = userProperty;
                            return;
                        }
                    }
                }
                AnalyticsManager.pendingUserProperty = null;
            }
        }
        catch (Throwable t)
        {
            Debug.log("FAILED TO SET USER PROPERTY");
        }
    }

    /**
     * Reports the outcome through logRIEvent as ri_firebase_user_property_success or
     * ri_firebase_user_property_failed. sendEvent checks for these names before retrying a pending
     * property.
     */
    public static boolean setFirebaseUserProperty(String key, String value)
    {
        try {
            ExtensionManager.firebaseProvider.setUserProperty(key, value);
            DictionaryKeyValue temp = new DictionaryKeyValue();
            temp.put("propertyName", key);
            temp.put("propertyValue", value);
            AnalyticsManager.logRIEvent("firebase_user_property_success", temp, false);
            return true;
        }
        catch (Throwable t)
        {
            DictionaryKeyValue temp = new DictionaryKeyValue();
            temp.put("propertyName", key);
            temp.put("propertyValue", value);
            AnalyticsManager.logRIEvent("firebase_user_property_failed", temp, false);
            return false;
        }
    }

    /**
     * Must run after onStart has created the executor, since both the storage read and the persist
     * are submitted to it. The stored id is reloaded under the newer key, with the older key as
     * fallback, while Firebase activation runs alongside. On failure, a new thread retries while
     * the budget allows; each retry clears storedPseudoId and reads storage again.
     */
    public static void setPseudoId() {
        try {
            // Null marks the stored id as loading; getPseudoId returns "" until the executor read
            // finishes.
            storedPseudoId = null;
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    storedPseudoId = Storage.getValue("user_pseudo_id_firebase", Storage.getValue("firebase_user_pseudo_id", ""));
                }
            });

            ExtensionManager.firebaseProvider.activateConfig(new TaskCompletionCallback()
            {
                @Override
                public void onSuccess(String... additionalDataStrings) {
                    // The first callback string is taken as the pseudo id.
                    String value = additionalDataStrings[0];
                    if (value != null)
                    {
                        firebasePseudoId = value;
                        // Written on the same single-thread executor as the storage read, so a
                        // later setPseudoId reads it back in order.
                        AnalyticsManager.getExecutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                Utility.putExtensionString("user_pseudo_id_firebase", value);

                            }
                        });
                        DictionaryKeyValue userIdBundle = new DictionaryKeyValue();
                        userIdBundle.put("user_pseudo_id_firebase", value);
                        // The starting budget is 2, so a reported value of 2 means no earlier
                        // attempt failed.
                        userIdBundle.put("triesRemaining", getPseudoIdTriesRemaining());
                        logRIEvent("firebase_pseudo_id_initialized", userIdBundle, false);
                    } else {
                        logRIEvent("firebase_pseudo_id_null", new DictionaryKeyValue(),false);
                    }
                }

                @Override
                public void onFailure(String... additionalDataStrings) {
                    DictionaryKeyValue errorBundle = new DictionaryKeyValue();
                    errorBundle.put("error", additionalDataStrings[0]);
                    logRIEvent("firebase_pseudo_id_init_failed", errorBundle, false);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Example: with 2 left, two failures lead to two retries (2 to 1, then
                            // 1 to 0). A third failure stops, because the count is then 0.
                            if(getPseudoIdTriesRemaining() > 0)
                            {
                                decrementPseudoIdTries();
                                setPseudoId();
                            }
                        }
                    }).start();
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * The Firebase-reported id wins once it is set. Otherwise the stored id is returned, with null
     * (still loading) returned as "".
     */
    public static String getPseudoId() {
        if (firebasePseudoId.isEmpty())
            return storedPseudoId == null ? "" : storedPseudoId;
        else return firebasePseudoId;
    }

    public static void flushRIAnalyticsEvents()
    {
        RIAnalyticsAgent.flushUploads();
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, so events still waiting on
     * the executor are not sent. Setting the field to null makes a second call do nothing until
     * onStart creates a new executor.
     */
    public static void shutdownExecutor()
    {
        if(executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }

    /**
     * Relies on onStart having created the executor, because the events it logs at the end go
     * through queueEvent. It loads the skip and special event lists from config, applies remote
     * config and starts each SDK, reporting status to InitTracker. It then sets isInitialized.
     * Each SDK step has its own catch, so one failing SDK does not stop the others.
     */
    public static void init() {
        Utility.initialize();
        // Fresh empty maps replace any renamer or attribute maps set earlier, so those setters
        // only take effect when called after init.
        flurryAttributes = new DictionaryKeyValueTyped<>();
        firebaseAttributes = new DictionaryKeyValueTyped<>();
        firebaseSingleEventNames = new DictionaryKeyValueTyped<>();
        flurrySingleEventNames = new DictionaryKeyValueTyped<>();
        skippedEvents = new ArrayList<>();
        specialEvents = new ArrayList<>();
        try{
            // Entries are read as strings. A bad entry stops the rest of that list but not init.
            JSONArray eventsArray = AppInitializeConfig.getInstance().eventsToSkip;
            if(eventsArray != null) {
                for (int i = 0; i < eventsArray.length(); i++) {
                    skippedEvents.add(eventsArray.getString(i));
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        try{
            JSONArray eventsArray = AppInitializeConfig.getInstance().specialEventNames;
            if(eventsArray != null)
            {
                for(int i = 0; i< eventsArray.length(); i++)
                {
                    specialEvents.add(eventsArray.getString(i));
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }




        Debug.log("Analytics Manager init" );


        lastToastTime = 0;


        try {
            // The state passed is cached when the response came from cache. Otherwise it is
            // offline when there is no server feedback and online when there is.
            RemoteConfigManager.applyConfig(ExtensionManager.serverFeedback, (ExtensionManager.isCachedResponse) ? RemoteConfigManager.RemoteConfigState.cached : ((ExtensionManager.serverFeedback == null) ? RemoteConfigManager.RemoteConfigState.offline : RemoteConfigManager.RemoteConfigState.online));
        } catch (Throwable t) {
            t.printStackTrace();
        }


        try {
            try{
                InitTracker.onModuleStarted("FirebaseAnalytics.init");
                // The boolean from applyConsent decides between success and disabled in the init
                // tracker.
                if (ExtensionManager.firebaseProvider.applyConsent(consent)) {
                    InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.success);
                } else {
                    InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.disabled);
                }
            }
            catch (Throwable t)
            {
                InitTracker.onModuleComplete("FirebaseAnalytics.init", InitTracker.status.failed);
            }


            try {
                InitTracker.onModuleStarted("FacebookSdk.init");
                // Facebook follows ExtensionManager.userConsent, not the consent field. Without
                // consent, auto init and auto logging are turned off and no logger is created
                // here.
                if (!ExtensionManager.userConsent)
                {
                    FacebookSdk.setAutoInitEnabled(false);
                    FacebookSdk.setAutoLogAppEventsEnabled(false);
                    InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.disabled);
                }
                else
                {
                    FacebookSdk.setAutoInitEnabled(ExtensionManager.userConsent);
                    FacebookSdk.setAutoLogAppEventsEnabled(true);
                    FacebookSdk.fullyInitialize();
                    facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activityContext);
                    InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.success);
                }
            }
            catch (Throwable t)
            {
                InitTracker.onModuleComplete("FacebookSdk.init", InitTracker.status.failed);
            }


            try {
                RIAnalyticsAgent.initialize();
            } catch (Throwable t) { }

            try {
                RIAnalyticsAgentRoomDBClient.init();
            } catch (Throwable t) { }

            try {
                AppsFlyerAnalytics.startTracking();
            } catch (Throwable t) { }


            // Set before the version and session events below, so those take the executor path,
            // which first drains events buffered since onStart.
            isInitialized = true;
        } catch (Throwable t) {
            isInitialized = true;
            t.printStackTrace();
            return;
        }


        try {
            String currentVersion = Utility.getAppVersionName();
            String lastDetectedVersion = Storage.getValue("last_detected_app_version_name", null);
            // Example: stored "1.2" and current "1.3" logs ri_app_update with oldVersionName 1.2.
            // No stored version with a launch count above 1 logs "unknown" as the old version. No
            // stored version on the first launch logs nothing.
            if (lastDetectedVersion != null && !lastDetectedVersion.equals(currentVersion))
            {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("oldVersionName", lastDetectedVersion);
                dictionaryKeyValue.put("currentVersionName", currentVersion);
                logRIEvent("ri_app_update", dictionaryKeyValue, false);
            }
            else if(lastDetectedVersion == null && ExtensionManager.launchCount > 1) {
                DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
                dictionaryKeyValue.put("oldVersionName", "unknown");
                dictionaryKeyValue.put("currentVersionName", currentVersion);
                logRIEvent("ri_app_update", dictionaryKeyValue, false);
            }

        } catch (Throwable t) {}

        try {
            // Saved after the comparison, so the next launch compares against this run's version.
            Storage.save("last_detected_app_version_name", Utility.getAppVersionName()); // always store the current verion

        } catch (Throwable t) {}

        try {
            // These events are queued after isInitialized is set, so they are sent on the executor
            // behind any drained buffer.
            logSessionStart();
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("version", Utility.extVersion);
            logRIEvent("ri_extension_version", dictionaryKeyValue, false);

            CloudSyncAnalytics.sendPendingEvents();
        } catch (Throwable t) {}
    }

    /**
     * Opens a new session. It replaces the executor, dropping anything queued on the old one, and
     * creates an empty buffer. It clears isInitialized so events wait until init. It then starts
     * Firebase and the pseudo id lookup on the new executor.
     */
    public static void onStart() {

        hasAnalyticLogs = false;

        try {
            RIEventJSON.resetCachedInfo();


            shutdownExecutor();
            RIAnalyticsAgent.startSession();
            RIAnalyticsAgentRoomDBClient.resumeAutoUpload(System.currentTimeMillis());

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Created outside the try, so a failing RI agent step still leaves a working executor.
        executorService = Executors.newSingleThreadExecutor();
        pendingEvents = new ArrayList<EventDataInfo>();


        ExtensionManager.firebaseProvider.init((Context) ExtensionManager.activityContext);

        setPseudoId();

        // Cleared last; events queued from here until init are buffered with their session offset.
        isInitialized = false;
    }


    /**
     * A null list, as before init, falls into the catch and returns false.
     */
    static public boolean isSpecialEvent(String s)
    {
        try {
            if (specialEvents.contains(s)) return true;
        }
        catch (Throwable t)
        {}
        return false;
    }

    /**
     * Uses Double.parseDouble, so forms such as "1e3", "NaN" and "Infinity" count as numeric, and
     * leading or trailing whitespace is accepted.
     */
    static public boolean isNumeric(String test)
    {
        if (test == null) return false;

        try {
            Double.parseDouble(test);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }


    /**
     * Sends each buffered event synchronously through logEvent. The foreground flag is restored
     * from the isBackgroundEvent marker that queueEvent added, and the marker is removed first.
     * The list is set to null afterwards, so queueEvent stops buffering.
     */
    public static void processPendingEvents() {
        if (pendingEvents == null || pendingEvents.size() == 0)
            return;
        int count = 0;
        try {
            while (count < pendingEvents.size())
            {
                EventDataInfo tempEventDataInfo = pendingEvents.get(count);
                // The marker key exists only for events queued while in the background, so its
                // presence means the foreground state is false.
                boolean eventOccuredInBackground = tempEventDataInfo.params.containsKey("isBackgroundEvent");
                boolean eventForegroundState = true && (!eventOccuredInBackground);
                String toRemove = "isBackgroundEvent";
                if (eventOccuredInBackground) {
                    tempEventDataInfo.params.remove(toRemove);
                }
                // Passing true makes sendEvent apply the _ri suffix rule, as for every event that
                // queueEvent's callers submit.
                logEvent(tempEventDataInfo.eventName, tempEventDataInfo.params, eventForegroundState, true, tempEventDataInfo.listener);
                count +=1;
            }

            pendingEvents.clear();
            pendingEvents = null;
        } catch (Throwable t) {
        }
    }

    public static void logPermissionDenied(String eventName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", eventName);
            logRIEvent("ri_permission_denied", dictionaryKeyValue, false);
        }
        catch (Throwable t){ t.printStackTrace();}
    }

    public static void logPermissionGranted(String eventName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", eventName);
            logRIEvent("ri_permission_granted", dictionaryKeyValue, false);
        }
        catch (Throwable t){ t.printStackTrace();}
    }

    public static void logPermissionRequested(String eventName) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("permissionName", eventName);
            logRIEvent("ri_permission_requested", dictionaryKeyValue, false);
        }
        catch (Throwable t){ t.printStackTrace();}
    }

    /**
     * Adds the sv_ prefix unless the name already has it. The isForegroundState argument is not
     * read; the current ExtensionManager.isInForeground is used instead.
     */
    public static void logSVEvent(String eventName,
                         DictionaryKeyValue params, boolean isForegroundState) {

        eventName =  (eventName.startsWith("sv_")) ? eventName : "sv_" + eventName;
        queueEvent(eventName, params,ExtensionManager.isInForeground, true, null);
    }

    /**
     * Each top-level key is an event name, and its object maps parameter names to string values.
     * Example: {"purchase":{"item":"sword"}} queues sv_purchase with item=sword. Empty names are
     * skipped, and any JSON error stops the remaining events.
     */
    public static void logServerEvents(JSONObject dataToSend) {
        if (dataToSend != null) {
            try {
                JSONArray events = dataToSend.names();
                for (int i = 0; i < events.length(); i++) {
                    String event = events.getString(i);
                    if (event != null && !event.isEmpty()) {
                        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

                        JSONObject params = dataToSend.getJSONObject(event);
                        JSONArray paramNames = params.names();
                        for (int ii=0; ii<paramNames.length(); ii++) {
                            String paramName = paramNames.getString(ii);
                            if (paramName != null && !paramName.isEmpty()) {
                                dictionaryKeyValue.put(paramName, params.getString(paramName));
                            }
                        }
                        logSVEvent(event, dictionaryKeyValue, false);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Gathers OS version, consent, referrer campaign, volume, AppsFlyer id, install time and
     * launch intent data into one ri_session_start event. Intent extras are wrapped with
     * JSONObject.wrap and sent as a single JSON string. An extra that cannot be added is skipped
     * on its own.
     */
    public static void logSessionStart() {
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        dictionaryKeyValue.put("osVersion", Build.VERSION.RELEASE);
        dictionaryKeyValue.put("consent", consent);
        dictionaryKeyValue.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());
        dictionaryKeyValue.put("volume", VolumeObserver.getVolume());
        if (!AppsFlyerManager.getAppsFlyerId().isEmpty()) {
            dictionaryKeyValue.put("appsFlyerID", AppsFlyerManager.getAppsFlyerId());
        }
        if (ExtensionManager.installTimestamp != null)
        {
            dictionaryKeyValue.put("install_timestamp", ExtensionManager.installTimestamp);
        }

        try {
            Intent intent = ExtensionManager.getLaunchIntent();
            if (intent != null) {
                if (intent.getDataString() != null) {
                    dictionaryKeyValue.put("intent_data", intent.getDataString());
                }
                Bundle extras = intent.getExtras();
                if(extras != null)
                {
                    JSONObject jOut = new JSONObject();
                    Set<String> keys = extras.keySet();
                    for (String key:keys) {
                        try {
                            jOut.put(key, JSONObject.wrap(extras.get(key)));
                        }
                        catch(Throwable t)
                        {}
                    }
                    dictionaryKeyValue.put("intent_extras", jOut.toString());
                }
            }
        }
            catch(Throwable t)
            {}

        // Volume is read again here and overwrites the earlier entry, so the later reading wins.
        dictionaryKeyValue.put("volume", VolumeObserver.getVolume());

        logRIEvent("ri_session_start", dictionaryKeyValue, false);
    }

    /**
     * Routes an event. Before init it is buffered with its offset from session start; afterwards
     * it goes to the executor. A buffer of 500 or more also takes the executor path, whose flush
     * sends the buffer and sets it to null, so later events skip buffering even before init.
     * Requires the executor from onStart, and exceptions here are swallowed.
     */
    public static void queueEvent(String eventName, DictionaryKeyValue params,
                         boolean isForegroundState, boolean isCustomEventToSend, EventLoggedListener listener) {
        if(ExtensionManager.isAnalyticsDisabled)
            return;
        try{
            // A null buffer means it was already drained. Reaching 500 forces a flush, so the
            // buffer cannot grow without bound.
            if (isInitialized || pendingEvents == null || pendingEvents.size() >= 500) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Draining first keeps buffered events ahead of this one in send order.
                        flushPendingEvents();
                        logEventOnExecutor(eventName, params, isForegroundState, isCustomEventToSend, listener);

                        // Day-start events. Example: with a threshold of 7, daysSinceInstall of 2
                        // and eventPrefixMap mapping this name to "level", the extra event levelD2
                        // is queued and becomes ri_levelD2. A negative threshold turns this off.
                        // The lookup uses the name as queued, before sendEvent's _ri rule.
                        if (AppInitializeConfig.getInstance().dayStartEventThreshold >= 0
                                && ExtensionManager.daysSinceInstall <= AppInitializeConfig.getInstance().dayStartEventThreshold
                                && ExtensionManager.eventPrefixMap != null
                                && ExtensionManager.eventPrefixMap.containsKey(eventName))
                        {
                            String event = ExtensionManager.eventPrefixMap.get(eventName) + "D" + ExtensionManager.daysSinceInstall;
                            AnalyticsManager.logRIEvent(event, new DictionaryKeyValue(), false);
                        }
                    }
                });
            } else {
                if(!isForegroundState)
                {
                    // Stored as a parameter marker because the buffer keeps only the name, params
                    // and listener. processPendingEvents reads and removes it.
                    params.put("isBackgroundEvent", "true");
                }

                // Offset in milliseconds from RI session start, taken at queue time so buffered
                // events keep their real timing. sendEvent removes it from the parameters and
                // passes it separately.
                params.put("eventOffset", "" + (System.currentTimeMillis() - RIAnalyticsAgent.getSessionStartTime()));

                pendingEvents.add(new EventDataInfo(eventName, params, listener));
            }

        } catch(Throwable t)
        {

        }
    }

    /**
     * Sends at once on the calling thread, with no buffering and no disabled check. queueEvent is
     * the gated entry point.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params,
                         boolean isForegroundState, boolean isCustomEventToSend, EventLoggedListener listener) {
        sendEvent(eventName, params, isForegroundState, isCustomEventToSend, listener);
    }

    /**
     * Same as logEvent; queueEvent calls it from its executor task.
     */
    public static void logEventOnExecutor(String eventName, DictionaryKeyValue params,
                         boolean isForegroundState, boolean isCustomEventToSend, EventLoggedListener listener) {
        logEvent(eventName, params, isForegroundState, isCustomEventToSend, listener);
    }



    /**
     * Mutates the given map, so the caller's DictionaryKeyValue gains session_num and day_num.
     */
    public static void addSessionParams(DictionaryKeyValue params)
    {
        params.put("session_num", "" + ExtensionManager.launchCount);
        params.put("day_num", ExtensionManager.dayNumber);
    }

    /**
     * Does the per-event work. It computes the final name, drops skipped events and normalizes
     * parameters into a capped map and an uncapped map. It can build a duplicate event under an
     * alternate name. It then sends to the database client, RI agent, AppsFlyer, Firebase and
     * Facebook, each in its own catch. The listener runs after all sends, but not for skipped
     * events, which return early.
     */
    public static void sendEvent(String eventName, DictionaryKeyValue params,
                          boolean isForegroundState, boolean isCustomEventToSend, EventLoggedListener listener) {

        String eventOffset = null;
        if(params != null) {
            // The offset is taken out so it is not sent as a normal parameter. Events that never
            // passed through the buffer have none unless the caller added one, and null is passed
            // on.
            eventOffset = (String) params.getOrDefault("eventOffset", null);
            params.remove("eventOffset");
        }
        printLog("----start-----");
        String toSend = eventName;

        Map<String, String> paramsWithLimit = new HashMap<>();
        Map<String, String> paramsWithoutLimit = new HashMap<>();
        try {

            // Example: level_up becomes level_up_ri, while ri_session_start, sv_purchase and
            // bonus_ri stay as they are. The skip list, attribute maps and renamer maps are all
            // matched on this final name.
            if (isCustomEventToSend && !(eventName.startsWith("ri_") || eventName.startsWith("sv_")|| eventName.endsWith("_ri"))) {
                toSend = eventName + "_ri";
            }


            if (skippedEvents != null
                    && skippedEvents.contains(toSend)) {
                printLog("skipping event: " + toSend);
                return;
            } else {
                printLog("event: " + toSend);
            }

            if (params != null) {

                addSessionParams(params);

                Object[] keys = params.keys();

                for (int i = 0; i < keys.length; i++) {
                    // Spaces and dots in keys become underscores; in values only spaces do. A
                    // value whose toString fails, such as a null entry, throws into the catch and
                    // leaves the remaining parameters out.
                    String sFinalKey = keys[i].toString().replaceAll(" ", "_").replace(".", "_");
                    Object objectForKey = params.get(keys[i]);
                    String sFinalValue = objectForKey.toString().replaceAll(" ", "_");
                    paramsWithLimit.put(sFinalKey, sFinalValue);
                    paramsWithoutLimit.put(sFinalKey, sFinalValue);
                    if (hasAnalyticLogs) printLog(sFinalKey + " " + sFinalValue);
                }

                // Example: 24 caller parameters plus session_num and day_num make 26. Both session
                // fields are dropped from the capped map only, leaving 24.
                limitParameters(paramsWithLimit, 25);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


        try {
            // The toast wait runs on the sending thread, normally the executor. With toasts on,
            // each event can hold back the queue for up to about three seconds.
            if ((hasAnalyticLogs || AppInitializeConfig.getInstance().isShowEventLogToast())) {
                //Shows pop-up messages for each analytics event.
                long systime = System.currentTimeMillis();
                while (systime - lastToastTime < 3000) {
                    Utility.sleepMillis(1000); //wait 1 second to let previous toast dismiss.
                    systime = System.currentTimeMillis();
                }
                lastToastTime = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + toSend + ", Params: " + paramsWithoutLimit.toString(), 3000);
            }


            // Only the uncapped map carries the background marker. It reaches the database client
            // and RI agent, but not AppsFlyer, Firebase or Facebook.
            if(!isForegroundState)
            {
                paramsWithoutLimit.put("isBackgroundEvent", "true");
            }

            // Example: with firebaseSingleEventNames {"level_up_ri":"levelUp"} and no prefix
            // entry, the duplicate event is named fb_levelUp. Without a mapping, no duplicate is
            // made.
            String oneScreenEventName = firebaseSingleEventNames.getOrDefault(toSend, null);
            String oneScreenPrefix = firebaseSingleEventNames.getOrDefault("prefix", "fb_");
            String oneScreenEventName2 = null;

            if(oneScreenEventName != null)
            {
                oneScreenEventName2 = oneScreenPrefix + oneScreenEventName;
            }

            // -999 is the not-set marker for both attribute values, so a configured value of
            // exactly -999 behaves as if absent.
            float requestedParameterValue = -999;

            if (flurryAttributes.containsKey(toSend))
            {
                requestedParameterValue = flurryAttributes.get(toSend);

                // When the capped map is full, one entry is removed to make room. HashMap
                // iteration order decides which, so it can be any parameter.
                if(paramsWithLimit.size()>= 25)
                {
                    paramsWithLimit.remove(paramsWithLimit.keySet().iterator().next());
                }
                paramsWithLimit.put("value", "" + requestedParameterValue);
                paramsWithoutLimit.put("value", "" + requestedParameterValue);
            }

            // Looked up by the alternate name, not the final name, so it only matters when a
            // duplicate exists.
            float firebaseSpecialRequestedParameter = (firebaseAttributes.containsKey(oneScreenEventName) ) ? firebaseAttributes.get(oneScreenEventName) : -999;

            Map<String, String> paramsWithLimit2 = null;
            Map<String, String> paramsWithoutLimit2 = null;

            if(oneScreenEventName2 != null)
            {

                // The copies are taken after "value" is added, so the duplicate inherits every
                // parameter, including value.
                paramsWithLimit2 = new HashMap<>(paramsWithLimit);
                paramsWithoutLimit2 = new HashMap<>(paramsWithoutLimit);

                if(firebaseSpecialRequestedParameter != -999)
                {
                    paramsWithLimit2.put(oneScreenPrefix + "value", "" + firebaseSpecialRequestedParameter);
                    paramsWithoutLimit2.put(oneScreenPrefix + "value", "" + firebaseSpecialRequestedParameter);
                }

                // Each rename copies fromA's value under the prefix plus toB. Example: with
                // renames {"level":"lvl"} and prefix fb_, level=3 adds fb_lvl=3 beside level=3.
                Object[] keys = flurrySingleEventNames.keys();

                for (int ii = 0; ii < keys.length; ii++)
                {
                    String fromA = (String) keys[ii];
                    String toB = flurrySingleEventNames.get(fromA);

                    if(paramsWithoutLimit2.containsKey(fromA))
                    {
                        paramsWithoutLimit2.put(oneScreenPrefix + toB, paramsWithoutLimit2.get(fromA));
                    }

                    if(paramsWithLimit2.containsKey(fromA))
                    {
                        paramsWithLimit2.put(oneScreenPrefix + toB, paramsWithLimit2.get(fromA));
                    }
                }
            }

            //New database entry
            try {
                // The database client and the RI agent both get the uncapped parameters and the
                // offset, with the duplicate sent after the original.
                RIAnalyticsAgentRoomDBClient.logEvent(toSend, paramsWithoutLimit, eventOffset);//Adding via RoomDB

                if (oneScreenEventName2 != null) {
                    RIAnalyticsAgentRoomDBClient.logEvent(oneScreenEventName2, paramsWithoutLimit2, eventOffset);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // RI Analytics Agent
            try {
                RIAnalyticsAgent.logEvent(toSend, paramsWithoutLimit, eventOffset);

                if (oneScreenEventName2 != null) {
                    RIAnalyticsAgent.logEvent(oneScreenEventName2, paramsWithoutLimit2, eventOffset);
                }
            } catch (Throwable t) {
                // Do nothing
            }

            try {
                // AppsFlyer gets only the capped map.
                AppsFlyerAnalytics.trackEvent(toSend, paramsWithLimit);

                if (oneScreenEventName2 != null) {

                    AppsFlyerAnalytics.trackEvent(oneScreenEventName2, paramsWithLimit2);
                }

            } catch (Throwable t) {
                // Do nothing
            }

            // Firebase
            Bundle fireBaseBundle = new Bundle();
            Bundle facebookBundle = new Bundle();

            try { //Limited Parameters for Firebase

                // Any whitespace becomes an underscore here, beyond the earlier space-only
                // replacement. Only the key "value" is sent as a double, and only when numeric, so
                // attribute values arrive as numbers; all other values stay strings.
                for (String key2 : paramsWithLimit.keySet()) {
                    String parameterKey = paramsWithLimit.get(key2);

                    String adjustedKey = key2.replaceAll("\\s+", "_"); //Remove all whitespace and replace with underscore
                    String adjustedValue = parameterKey.replaceAll("\\s+", "_"); //Remove all whitespace and replace with underscore

                    if (adjustedKey.equals("value")) {
                        if (isNumeric(adjustedValue)) {
                            fireBaseBundle.putDouble(adjustedKey, Double.parseDouble(adjustedValue));
                            facebookBundle.putDouble(adjustedKey, Double.parseDouble(adjustedValue));

                        } else {
                            fireBaseBundle.putString(adjustedKey, adjustedValue);
                            facebookBundle.putString(adjustedKey, adjustedValue);
                        }
                    } else {
                        fireBaseBundle.putString(adjustedKey, adjustedValue);
                        facebookBundle.putString(adjustedKey, adjustedValue);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }


            Bundle extraFireBaseBundle = null;

            if (oneScreenEventName2 != null) {
                extraFireBaseBundle = new Bundle(); //Second FirebaseBundle
                try {

                    // The duplicate's bundle holds strings only, including any prefixed value
                    // entry.
                    for (String key2 : paramsWithLimit2.keySet()) {
                        String parameterKey = paramsWithLimit2.get(key2);

                        String adjustedKey = key2.replaceAll("\\s+", "_"); //Remove all whitespace and replace with underscore
                        String adjustedValue = parameterKey.replaceAll("\\s+", "_");//Remove all whitespace and replace with underscore

                        extraFireBaseBundle.putString(adjustedKey, adjustedValue);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Firebase event
            try {
                if (requestedParameterValue != -999)
                {
                    // The attribute value is also added as a double, under the key that Firebase
                    // config returns for param_value, in both the Firebase and Facebook bundles.
                    fireBaseBundle.putDouble(ExtensionManager.firebaseProvider.getConfigValue("param_value"), requestedParameterValue);
                    facebookBundle.putDouble(ExtensionManager.firebaseProvider.getConfigValue("param_value"), requestedParameterValue);
                }

                ExtensionManager.firebaseProvider.logEvent(toSend, fireBaseBundle);

                // A user property that failed earlier is retried after each Firebase event other
                // than the user property result events. On success, setUserProperty clears it.
                if(pendingUserProperty != null && !toSend.startsWith("ri_firebase_user_property_")) // retry a user property that could not be set earlier
                {
                    setUserProperty(pendingUserProperty);
                }

                if (oneScreenEventName2 != null) {
                    ExtensionManager.firebaseProvider.logEvent(oneScreenEventName2, extraFireBaseBundle);
                }
            } catch (Throwable t) {
                Debug.log("Error Logging FireBaseEvent");
                t.printStackTrace();
            }
            //Facebook Event
            if (facebookLogger != null) {
                try {
                    if (requestedParameterValue !=-999) {
                        facebookBundle.putDouble("_valueToSum", requestedParameterValue); //Facebook Specific
                    }

                    facebookLogger.logEvent(toSend, facebookBundle);

                    if (oneScreenEventName != null) {

                        if (firebaseSpecialRequestedParameter != -999) {

                            facebookBundle.putDouble("_valueToSum", firebaseSpecialRequestedParameter); //Facebook Specific
                        }

                        Object[] keys = flurrySingleEventNames.keys();

                        for (int ii = 0; ii < keys.length; ii++) {
                            String fromA = (String) keys[ii];
                            String toB = flurrySingleEventNames.get(fromA);

                            if (paramsWithoutLimit.containsKey(fromA)) {
                                facebookBundle.putString(toB, paramsWithoutLimit.get(fromA));
                            }
                        }

                        facebookLogger.logEvent(oneScreenEventName, facebookBundle);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            printLog("----end----");

        }


        // Skipped events returned inside the try, so only events that reached the sends get their
        // listener call.
        if (listener != null)
            listener.onEventLogged();
    }

    /**
     * Queues through queueEvent, and the _ri rule is applied later in sendEvent. The
     * isForegroundState argument is ignored in favor of ExtensionManager.isInForeground.
     */
    public static void logEvent(String eventName, DictionaryKeyValue params,
                         boolean isForegroundState) {
        queueEvent(eventName, params, ExtensionManager.isInForeground, true, null);
    }

    /**
     * An event named in the config's critical events list is uploaded at once.
     */
    public static boolean isCriticalEvent(String eventName) {
        // A missing list or a null name means the event is not critical. Matching is exact and
        // case-sensitive.
        JSONArray criticalEvents = AppInitializeConfig.getInstance().criticalAnalyticsEvents;
        if (criticalEvents == null || eventName == null)
            return false;
        for (int i = 0; i < criticalEvents.length(); i++) {
            if (eventName.equals(criticalEvents.optString(i)))
                return true;
        }
        return false;
    }

    public static void logRIEvent(String eventName,
                         DictionaryKeyValue params, boolean isForegroundState) {
        // Adds the ri_ prefix unless present, which also exempts the name from sendEvent's _ri
        // suffix.
        eventName =  (eventName.startsWith("ri_")) ? eventName : "ri_" + eventName;
        queueEvent(eventName, params,ExtensionManager.isInForeground, true, null);
    }

    /**
     * Removes only the two session fields, so a map that starts well above the limit stays above
     * it. Example: 30 entries including both fields become 28.
     */
    public static void limitParameters(Map params, int nLimit) { // once the limit is reached, drop the session fields
        if (params.size() >= nLimit) {
            params.remove("day_num");
            params.remove("session_num");
        }
    }

    /**
     * Copies the parameters into a local map and writes each one to the debug log, warning when
     * there are more than 10 entries.
     */
    public static void logPaymentEvent(String param1, String param2, int n1, double n2, String param3, String param4, DictionaryKeyValue parameters) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        Map<String,String> map= new HashMap<String,String>();
        if(parameters!=null)
        {
            Object keys[] = parameters.keys();
            if (keys.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");

            }

            for (int i = 0; i < keys.length; i++) {
                String key = keys[i].toString();
                String value = parameters.get(keys[i]).toString();
                map.put(key, value);
                Debug.log(keys[i] + " --> " + parameters.get(keys[i]));
            }
        }
    }

    /**
     * Output goes to standard out only when hasAnalyticLogs or debugLogs is set.
     */
    public static void printLog(String logString) {
        if (hasAnalyticLogs || debugLogs) {
            System.out.println("AnalyticsManager>> " + logString);
        }
    }

    /**
     * Returns null before onStart and after shutdownExecutor, so callers such as the pseudo id
     * callback depend on a started session.
     */
    public static ExecutorService getExecutorService() {
        return executorService;
    }
}

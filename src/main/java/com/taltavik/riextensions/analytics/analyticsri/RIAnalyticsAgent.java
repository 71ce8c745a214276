/*
 * Runs a static, process-wide analytics event pipeline. logEvent builds a numbered event JSON, and
 * cacheEvent hands it to two single-thread executors: one appends the line to the persistent cache
 * record through RIAnalyticsHelper, and the other appends it to the in-memory cacheBuffer.
 * takeCachedEvents snapshots cacheBuffer on the bucket executor and drops events that are in
 * transit or whose ids are in uploadedEventIds. markUploaded records those ids, prunes the buffer
 * and appends the events to the uploaded record. initialize needs a client set first; loadCache
 * then rebuilds the buffer from storage minus previously uploaded lines and starts a "build"
 * upload, and shutdown stops the executors and clears initialized.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The main Agent class for RIAnalyticsAgent
 */
public class RIAnalyticsAgent {
    /**
     * logEvent uses this flag to save lastSessionTimeStamp once per session; resetSession and
     * shutdown set it back to false.
     */
    public static boolean sessionSaved = false; // Flag to store the sessionTime in storage as lastSession
    public static long sessionStartTime = 0; // Time when session starts;
    public static long firstSessionTime = 0; // Time when the app was first run.
    public static boolean initialized = false; // true if the agent has been initialized;

    public static ExecutorUploadModule uploadModule = null; // Executor Service used for handling upload
    public static ExecutorService cacheExecutor = null; // Executor Service used for managing the Cache File
    /**
     * Every read and write of cacheBuffer goes through this executor, except the immediate removal
     * in loadCache, so being single-threaded serializes appends, snapshots and removals in
     * submission order.
     */
    public static ExecutorService bucketExecutor = null; // Executor Service used for handling the current session events.

    public static ExecutorService uploadExecutor = null; // Executor Service used for after upload cleanup.
    /**
     * Holds newline-separated event JSON lines; it stays null until loadCache runs.
     */
    public static StringBuilder cacheBuffer = null; // The StringBuilder used to hold the current session events.
    /**
     * Persisted as EVENT_COUNTER and incremented before each event is built, so the first event
     * after a fresh install gets 1.
     */
    public static int eventCounter = 0; // Stores the current session event counter
    /**
     * Holds ids in the eventId form; it is created empty in initialize, and markUploaded adds to
     * it.
     */
    public static ArrayList uploadedEventIds = null; // Stores the in memory database of uploaded event ids

    public static Encoder encoder = null; // Default Encoder

    public static DateFormat dateFormat = null; // The date format function

    /**
     * Collects wall-clock time across checkAutoUpload calls until it reaches the configured
     * interval.
     */
    public static long elapsedMillis = 0; // Time elapsed since last auto upload check.
    public static long lastTickTime = 0; // Last tick of time when game was running.

    /**
     * Starts a new session clock; setting lastTickTime to the start time makes the first
     * checkAutoUpload measure from the session start instead of an old tick.
     */
    public static void resetSession(){
        sessionSaved = false;
        sessionStartTime = System.currentTimeMillis();
        elapsedMillis = 0;
        lastTickTime = sessionStartTime;
        RIAnalyticsAgentRoomDBClient.resumeAutoUpload(sessionStartTime);
    }

    /**
     * Triggers an auto upload once the configured interval has elapsed
     */
    public static void checkAutoUpload(){
        try {
            // An interval of zero or less turns auto upload off entirely.
            if(!initialized || !(AppInitializeConfig.getInstance().getAutoUploadIntervalInSeconds() > 0)) return;
            long ms = System.currentTimeMillis();
            // Math.abs keeps the total growing even if the clock moves backwards, e.g.
            // lastTickTime 10000 and now 9000 still add 1000.
            long diffMs = Math.abs(ms-lastTickTime);
            elapsedMillis += diffMs;
            lastTickTime = ms;
            // Example: a 60 s interval gives a 60000 ms threshold; ticks totalling 59000 and then
            // 2000 reach 61000, which fires the upload and resets the total to 0, so the extra
            // 1000 ms is dropped.
            if(elapsedMillis >= AppInitializeConfig.getInstance().getAutoUploadIntervalInSeconds() * 1000){
                elapsedMillis = 0;
                // The total is reset even in the background, so a tick missed there waits a full
                // new interval.
                if(ExtensionManager.isInForeground) {
                    if (AppInitializeConfig.getInstance().isAllowWorkersInAutoUpload()) {
                        uploadData(true, "auto");
                    } else {
                        uploadWhenOnline(); // Will Auto upload if the device if online
                    }
                }
            }
        }catch (Exception ignored) {}
    }

    /**
     * Writes the event to the cache file and to the current session bucket,
     * notifying the listeners once each write is completed.
     * @return time taken to schedule the writes in ms
     */
    public static long cacheEvent(final String eventName, String payload, final CacheWriteListener cacheListener, final BucketWriteListener bucketListener) {
        final String escapedPayload = payload.replace("\n", "\\\n"); // Escaping all new line characters to prevent them from causing any problems in future parsing
        final long startTime = System.currentTimeMillis();
        // The cache record write runs on cacheExecutor and is skipped if the agent was shut down
        // before the task ran; a failed write prints the error and does not call the listener.
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(!RIAnalyticsAgent.isInitialized())return;
                long time = System.currentTimeMillis();
                try {
                    RIAnalyticsHelper.writeToClient("analyticsReport_cached", escapedPayload + "\n", true);
                    if (cacheListener != null) cacheListener.onCacheWritten(eventName);
                }catch (Exception e){e.printStackTrace();}
                RIAnalyticsDebug.log("Cached Event in [" + (System.currentTimeMillis() - time) + " ms]" + payload, "RIAnalyticsAgent_TIME");
            }
        });

        // There is no ordering between this task and the cache task above, because they run on
        // different executors.
        bucketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    if (!RIAnalyticsAgent.isInitialized()) return;
                    // setCacheBuffer gets back the same builder, so this line is an in-place
                    // append followed by removal of lines of length 1 or less.
                    RIAnalyticsAgent.setCacheBuffer(RIAnalyticsAgent.getCacheBuffer().append(escapedPayload).append("\n"));
                    RIAnalyticsAgent.stripEmptyLinesInPlace(RIAnalyticsAgent.getCacheBuffer());
                    if (bucketListener != null) bucketListener.onBucketWritten(eventName);
                }catch (Throwable e){
                    RIAnalyticsDebug.log("Error updating cache bucket..", "RIAnalyticsAgent");
                }
            }
        });

        // Measures only the time to queue both tasks, not the writes.
        return System.currentTimeMillis()-startTime;
    }

    /**
     * Appends the report, without its short lines, to the uploaded record; isAsync queues the
     * write on uploadExecutor behind earlier saves, and false runs it on the caller's thread.
     */
    public static void saveUploadedReport(final String report, final boolean isAsync){
        Runnable run = new Runnable() {
            public boolean saved = false;
            @Override
            public void run() {
                try {
                    long time = System.currentTimeMillis();
                    RIAnalyticsHelper.writeToClient("analyticsReport_uploaded", stripEmptyLines(report), true);
                    RIAnalyticsDebug.log("Uploaded Report Saved..in " + (System.currentTimeMillis() - time) + " ms", "RIAnalyticsAgent");
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Error in writing in uploaded file..", "RIAnalyticsAgent", "Error");
                }
            }
        };

        if(isAsync) uploadExecutor.execute(run);
        else run.run();
    }

    public static StringBuilder getCacheBuffer(){
        return cacheBuffer;
    }

    public static StringBuilder setCacheBuffer(StringBuilder sb){
        cacheBuffer = sb;
        return sb;
    }

    public static void triggerUpload(boolean background, String triggerReason) {
        uploadData(background, triggerReason);
    }

    public static boolean isInitialized(){
        return initialized;
    }

    /**
     * Initializes the Agent
     */
    public static void initialize(){
        InitTracker.onModuleStarted("RIAnalyticsAgent.init");
        // Without a client the method returns early and marks the module disabled only when the
        // install source is UnknownSource; in that case it also shows a toast.
        if(RIAnalyticsHelper.getClient() == null) {
            if(ExtensionManager.getInstallSource().equals("UnknownSource")) {
                InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
                Utility.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
            }
            return;
        }
        if(AppInitializeConfig.getInstance().isShowLogs()) {
            RIAnalyticsDebug.enable();
        }
        // Dates are formatted as year_month_day with underscores, in UTC whatever the device time
        // zone is.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        encoder = new Base64EncoderAndroid();

        WorkManagerHelper.flushCompletedWork(); // Flush uploaded events on WM completion

        // Load Counter value
        String counter = RIAnalyticsHelper.getStorageValue("EVENT_COUNTER", "0");
        // parseInt throws NumberFormatException if the stored counter isn't numeric, and it is not
        // caught here.
        eventCounter = Integer.parseInt(counter);

        /* Check for first Session Time Stamp */
        String timestamp = RIAnalyticsHelper.getStorageValue("firstSessionTimeStamp", "-1"); // Loads the first session time stamp
        firstSessionTime = Long.parseLong(timestamp);

        // The value -1 means no stamp was stored; a session already started takes priority, so the
        // first session time matches its start.
        if(firstSessionTime == -1){ // If No previous Session Value was found
            firstSessionTime = sessionStartTime != 0?sessionStartTime:System.currentTimeMillis();
            RIAnalyticsHelper.saveStorageValue("firstSessionTimeStamp", firstSessionTime +""); // Saves the first session time
        }
        /* First Session Time Stamp Saved */

        if (!AppInitializeConfig.getInstance().isAnalyticsEnabled()) { // If enable is set to false, we do nothing.
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.disabled);
            return;
        }
        bucketExecutor = Executors.newSingleThreadExecutor();
        cacheExecutor = Executors.newSingleThreadExecutor();
        uploadExecutor = Executors.newSingleThreadExecutor();

        uploadModule = new ExecutorUploadModule();

        uploadedEventIds = new ArrayList();
        boolean isBootBucketLoaded = loadCache(); // Loads the cache and uploaded files.
        // This is false only when loadCache hit an OutOfMemoryError, and then every initialized
        // guard blocks further work.
        initialized = isBootBucketLoaded;

        if(isBootBucketLoaded){ //If the Boot was called successfully
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.success);
        }else{
            InitTracker.onModuleComplete("RIAnalyticsAgent.init", InitTracker.status.failed);
        }
    }

    /**
     * Returns the cached events that are neither in transit nor already uploaded
     */
    public static String takeCachedEvents(){
        // One-element arrays let the anonymous Runnable pass results back, because captured locals
        // must be effectively final.
        final String[] currentBucket = {null};
        final boolean[] isCloned = {false};
        bucketExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(RIAnalyticsAgent.getCacheBuffer().length() > 0){
                    currentBucket[0] = RIAnalyticsAgent.getCacheBuffer().toString();
                }
                isCloned[0] = true;
            }
        });
        while (!isCloned[0]) {
            PlatformService.sleepThread(5);
        }
        
        // An empty buffer produces an empty string, not null.
        if(currentBucket[0] == null)return "";
        String[] uploadBucket = currentBucket[0].split("\n");

        ArrayList inTransitEvents = WorkManagerHelper.collectTransitEvents();

        final StringBuilder buffer = new StringBuilder();
        for(int line = 0;line<uploadBucket.length;line++) {
            String eventJSON = "";
            try {
                eventJSON = uploadBucket[line];

                // A line that fails JSON parsing ends up with eventJSON reset to "" in the catch,
                // so it is left out of the result.
                String id = eventId(new JSONObject(uploadBucket[line]));
                if (inTransitEvents != null && inTransitEvents.contains(id)) {
                    RIAnalyticsDebug.log("Data already in transit.." + id, "RIAnalyticsAgent");
                    continue;
                }

                if(uploadedEventIds.contains(id)) {
                    RIAnalyticsDebug.log("Event Already uploaded.." + id, "RIAnalyticsAgent");
                    continue;
                }
            }catch (Exception e){
                eventJSON = "";
                e.printStackTrace();
                RIAnalyticsDebug.log("Error parsing event: " + eventJSON, "ExecutorUploader");
            }
            // Lines of length 1 or less are skipped, the same rule stripEmptyLines uses.
            if(eventJSON.length()>1){
                buffer.append(eventJSON).append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Keeps only lines longer than one character and ends each with a newline, e.g. "ab\n\nc\nde"
     * becomes "ab\nde\n"; it returns "" on error.
     */
    public static String stripEmptyLines(String data){
        try {
            String formatted = "";
            String[] lines = data.split("\n");
            StringBuilder str = new StringBuilder();
            for(int i = 0;i<lines.length;i++){
                if(lines[i].length() > 1) str.append(lines[i]).append("\n");
            }
            formatted = str.toString();
            return formatted;
        }catch (Throwable e){
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in formatting string " + data, "Error");
        }
        return "";
    }

    /**
     * Uses the same filter as stripEmptyLines but rebuilds the given builder and returns the same
     * object.
     */
    public static StringBuilder stripEmptyLinesInPlace(StringBuilder sb){
        try {
            String[] lines = sb.toString().split("\n");
            sb.setLength(0);
            for(int i = 0;i<lines.length;i++){
                if(lines[i].length() > 1) sb.append(lines[i]).append("\n");
            }

            return sb;
        }catch (Throwable e){
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in formatting string " + sb, "Error");
        }
        return sb;
    }


    /**
     * Removes a line only when its exact text is in the set, so the set must hold lines in the
     * same form as the buffer.
     */
    public static StringBuilder removeLinesIn(StringBuilder sb, HashSet<String> uploadedEvents){
        try {
            String[] lines = sb.toString().split("\n");
            sb.setLength(0);
            for(int i = 0;i<lines.length;i++){
                if(lines[i].length() > 1 && !uploadedEvents.contains(lines[i])) sb.append(lines[i]).append("\n");
            }

            return sb;
        }catch (Throwable e){
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in formatting string " + sb, "Error");
        }
        return sb;
    }


    /**
     * Reads the cache file and uploaded file and writes events into cache
     */
    public static boolean loadCache() {
        //Loads the cache and deletes uploaded data
        boolean errored = false;
        if(!RIAnalyticsHelper.hasKey("analyticsReport_cached")) RIAnalyticsHelper.setClientValue("analyticsReport_cached", ""); // creates an empty cache file
        if(!RIAnalyticsHelper.hasKey("analyticsReport_uploaded")) RIAnalyticsHelper.setClientValue("analyticsReport_uploaded", ""); // creates an empty uploaded file
        try{
            cacheBuffer = new StringBuilder(RIAnalyticsHelper.readStoredData("analyticsReport_cached")); // Saves the data to bufferedData
            String uplData = RIAnalyticsHelper.readStoredData("analyticsReport_uploaded"); // Reads the Upload data file
            removeUploadedFromCache(uplData, true);  // Sync clean uploaded data from cache
            RIAnalyticsHelper.setClientValue("analyticsReport_uploaded", ""); // clears the uploaded file
            RIAnalyticsHelper.setClientValue("analyticsReport_cached", cacheBuffer.toString()); // saves the cache.
        }catch (OutOfMemoryError e){
            AnalyticsManager.logRIEvent("ri_analytics_oom", new DictionaryKeyValue(), false);
            e.printStackTrace();
            errored = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        // The build upload runs only when loading did not run out of memory.
        if(!errored) try{uploadData(false, "build");}catch (Exception e){e.printStackTrace();}
        return !errored;
    }

    /**
     * Logs event
     */
    public static void logEvent(String eventName, Map parameters, String offset){
        /* Saving Last Session Time */
        try {
            if (!sessionSaved) {
                Storage.save("lastSessionTimeStamp", sessionStartTime + "");
                sessionSaved = true;
            }
        }catch (Exception ignored){

        }
        /*-- Finished Saving lastSessionTime -- */

        if(!initialized){
            RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if(eventName == null){
            RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }
        // A null map is replaced with a marker entry so the event is still recorded.
        if(parameters == null){
            parameters = new HashMap();
            parameters.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }
        try {
            eventCounter++;
            RIEventJSON event = new RIEventJSON(eventCounter, eventName, parameters); // Creates the event

            RIAnalyticsHelper.saveStorageValue("EVENT_COUNTER", eventCounter+""); // saves the counter

            // eventOffset is one of the three fields eventId combines.
            if (offset != null) {
                event.getEventJson().put("eventOffset", offset); // Sets the data offset.
            }
            final JSONObject json = event.getEventJson();
            long time = cacheEvent(eventName, json.toString(), new CacheWriteListener() {
                @Override
                public void onCacheWritten(String eventName) {
                }
            }, new BucketWriteListener() {
                // The critical-event upload is requested only after the event is in cacheBuffer,
                // because it runs from the bucket listener.
                @Override
                public void onBucketWritten(String eventName) {
                    if (AnalyticsManager.isCriticalEvent(eventName)){
                        triggerUpload(true, "criticalEvent");
                    }
                }
            });
            RIAnalyticsDebug.log("Log Event Scheduled[took " + time + " ms]" + json,"RIAnalyticsAgent");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static long getFirstSessionTime(){
        return firstSessionTime;
    }

    public static long getSessionStartTime(){
        return sessionStartTime;
    }

    public static void startSession(){
        resetSession();
    }

    /**
     * Builds eventName_sessionTimestamp_eventOffset, e.g. "level_end", "1700" and "3" give
     * "level_end_1700_3"; it returns "" and logs the error if any field is missing.
     */
    public static String eventId(JSONObject eventJson){
        String eventId = "";
        try {
            eventId = eventJson.getString("sessionTimestamp");
            eventId = eventJson.getString("eventName") + "_" + eventId + "_" + eventJson.getString("eventOffset");
            return eventId;
        }catch (Exception e){
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in getting Event ID for event for json " + eventJson.toString(), "RIAnalyticsAgent", "Error");
        }
        return "";
    }

    /**
     * Marks all events in the given event data as uploaded
     */
    public static void markUploaded(String eventData, boolean saveData){
        try {
            String[] events = stripEmptyLines(eventData).split("\n");
            for (int i = 0; i < events.length; i++) {
                try {
                    JSONObject json = new JSONObject(events[i]);
                    uploadedEventIds.add(eventId(json));
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Error Parsing uploaded JSON for event : " + events[i]);
                    e.printStackTrace();
                }
            }

            // Removes the already uploaded data
            removeUploadedFromCache(eventData, false);

            //saveUploadedReport after removing the uploaded from cache to ensure 'removeUploadedFromCache()' has access to the data
            saveUploadedReport(eventData, saveData); // Optionally Saves the uploaded reports
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the upload module
     */
    public static void flushUploads(){
        if(!initialized)
            return;
        uploadModule.onReset();
    }

    public static void onPause() {}

    /**
     * Starts a foreground upload on focus loss, but only after initialization.
     */
    public static void onFocusLost() {
        if(!initialized) return;
        uploadData(false, "onWindowFocusLost");
    }

    /**
     * Uploads data when the device is online
     */
    public static void uploadWhenOnline(){
        try {
            if (Utility.isNetworkConnected()) {
                uploadModule.uploadAutoAsync();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void uploadData(boolean background, String triggerReason) {
        try {
            uploadModule.uploadAsync(background, triggerReason);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses each line and serializes it again, so a cached line is removed only if its text
     * equals that output. immediate runs on the caller's thread; otherwise the removal is queued
     * on bucketExecutor, and an empty set changes nothing.
     */
    public static void removeUploadedFromCache(final String developersReportData, boolean immediate){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                //--Get uploaded events
                HashSet<String> uploadedEvents = new HashSet();
                String[] lines = stripEmptyLines(developersReportData).split("\n");
                for (int i = 0; i < lines.length; i++) {
                    try {
                        uploadedEvents.add(new JSONObject(lines[i]).toString());
                    } catch (Exception e) {
                        RIAnalyticsDebug.log("Error Parsing JSON : " + lines[i]);
                        e.printStackTrace();
                    }   
                }

                //--Remove events from cacheBuffer
                if(!uploadedEvents.isEmpty()) removeLinesIn(getCacheBuffer(), uploadedEvents);
            }
        };

        if(immediate) run.run();
        else
            bucketExecutor.execute(run);
    }

    /**
     * Appends the decoded lines to the uploaded record, which the next loadCache uses to prune the
     * cache.
     */
    public static void saveCompletedWork(ArrayList completedUploadData) {
        RIAnalyticsHelper.writeToClient("analyticsReport_uploaded", decodeCompletedWork(completedUploadData), true);
    }

    /**
     * Decodes each element with encoder, which initialize sets, and keeps lines longer than one
     * character; an element that fails to decode is logged and skipped.
     */
    public static String decodeCompletedWork(ArrayList completedWork){
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < completedWork.size(); i++) {
            try {
                String data = encoder.decode((String) completedWork.get(i)); // Decoding data

                String[] chunk = data.split("\n");
                for (int j = 0; j < chunk.length; j++) {
                    if (chunk[j].length() > 1) {
                        str = str.append(chunk[j]).append("\n");
                        if(RIAnalyticsDebug.isEnabled())System.out.println("Completed Work.." + chunk[j]);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.log("Error in decoding data while setting completed work..." + (String) completedWork.get(i), "RIAnalyticsAgent", "Error");
            }
        }
        return stripEmptyLines(str.toString());
    }

    /**
     * The result always has maxChunks slots, and unused slots stay null. At line indexes 10, 20
     * and so on, and at the last line, the whole buffer is encoded into the current slot,
     * replacing the earlier value. The slot advances and the buffer clears only once the encoded
     * size reaches bytesPerChunk. For example, 25 lines with a large limit end with slot 0 holding
     * all 25 lines.
     */
    public static String[] chunkify(final String data, long bytesPerChunk, int maxChunks){
        long time = System.currentTimeMillis();
        String[] chunks = new String[maxChunks];
        String[] lines = data.split("\n");
        StringBuilder buffer = new StringBuilder();
        int currentChunk = 0;
        // When currentChunk reaches maxChunks the loop stops, so the remaining lines go into no
        // chunk.
        for(int i = 0;i<lines.length && currentChunk<maxChunks;i++){
            try {
                if(lines[i].length() > 1) buffer.append(lines[i]).append("\n");
                if((i > 0 && i % 10 == 0) || i == lines.length - 1) {
                    String compressed = encoder.encode(buffer.toString()); // Encodes the buffered lines
                    long bytes = compressed.getBytes().length;
                    chunks[currentChunk] = compressed;
                    if ((bytes >= bytesPerChunk)) {
                        currentChunk++;
                        buffer.setLength(0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        RIAnalyticsDebug.log("Took " + (System.currentTimeMillis()-time) + " ms, to chunkify data..compression time: 0", "ExecutorUploader");
        return chunks;
    }

    /**
     * shutdownNow stops queued and running tasks, and the executors become null, so cacheEvent,
     * takeCachedEvents and other executor users need initialize again; cacheBuffer,
     * uploadedEventIds and uploadModule are kept.
     */
    public static void shutdown() {
        sessionSaved = false;
        initialized = false;

        if(bucketExecutor != null) bucketExecutor.shutdownNow();
        bucketExecutor = null;
        if(cacheExecutor != null) cacheExecutor.shutdownNow();
        cacheExecutor = null;
        if(uploadExecutor != null) uploadExecutor.shutdownNow();
        uploadExecutor = null;
        RIAnalyticsDebug.disable();
    }
}

/*
 * Records analytics events in a Room database and uploads them, while also draining an older file
 * cache that holds one event per line. init reads the config, opens the database, restores the
 * stored event counter and last upload time, creates the executors, and then requests a first
 * upload; every other path returns early until initialized is true. scheduleEvent numbers each
 * event on the single log thread and inserts it. requestUpload, checkAutoUpload and focus loss
 * start uploads on pooled threads or through a WorkManager worker. Each successful upload resumes
 * draining the old file cache on the single migration thread, one batch at a time, until
 * cacheDrained is set.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBCustomDataUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgentRoomDBClient {

    /**
     * logExecutor has one thread, so event writes and counter increments run in the order they
     * were submitted; migrationExecutor is also single-threaded, so two cache drains never run at
     * the same time.
     */
    public static ExecutorService migrationExecutor, logExecutor, workerExecutor, criticalEventExecutor;
    public static ExecutorService uploadExecutor;
    public static boolean initialized;
    public static boolean hasWindowFocus;
    public static RIAnalyticEventDB database;
    public static RIAnalyticsDBAccessor dbAccessor;
    public static FileHandle eventCounterFile;
    public static FileHandle uploadScheduleFile;
    public static long autoUpdateThreshold;
    /**
     * The default only applies until init replaces it with the configured maximum number of events
     * per request.
     */
    public static int batchSize = 1000;
    public static String uploadKey;
    /**
     * lastTimestamp and accumulatedTime belong to checkAutoUpload; uploadScheduleTime is the
     * wall-clock time in milliseconds when requestUpload last started, and it is also written to
     * uploadScheduleFile.
     */
    public static long lastTimestamp, accumulatedTime, uploadScheduleTime;
    /**
     * Only the log thread advances this, and its new value is written to eventCounterFile after
     * every event.
     */
    public static int eventCounter;
    public static Base64EncoderAndroid base64Encoder;
    public static Files files;
    /**
     * Set once the old cache file is missing or empty; after that, migrateOldCache and
     * drainOldCache return at once.
     */
    public static boolean cacheDrained;


    public static void init() {
        String stage = "ri_analytics_db_client";
        try {
            InitTracker.onModuleStarted(stage);
            if (!AppInitializeConfig.getInstance().isDbAnalyticsEnabled()) {
                InitTracker.onModuleComplete(stage, InitTracker.status.disabled);
                initialized = false;
                return;
            }
            // Without this, files would stay null and every files.local call below would fail.
            if (Gdx.files == null) { // no libGDX context available, fall back to Android files
                files = new DefaultAndroidFilesRI(null, new ContextWrapper((Context) ExtensionManager.activityContext), false);
            } else {
                files = Gdx.files;
            }

            // The migration executor is created before the database is opened, so the migration
            // task below may already be running while the rest of init continues.
            migrationExecutor = Executors.newSingleThreadExecutor();

            base64Encoder = new Base64EncoderAndroid();

            if (AppInitializeConfig.getInstance().enableDbMigrationWorker) // run the migration process
            {
                migrationExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // restores an interrupted temp cache, then uploads the old file cache
                        WorkManagerHelper.flushCompletedWork();

                        try {
                            // A temp file here means replaceCacheWithRemaining stopped after
                            // deleting the cache and before removing the temp, so the temp holds
                            // the newest remaining lines and is copied back over the cache.
                            FileHandle temp = files.local("analyticsReport_cached_temp");
                            if (temp.exists()) {
                                boolean copied;
                                try {
                                    temp.copyTo(files.local("analyticsReport_cached"));
                                    copied = true;
                                } catch (Exception e) {
                                    copied = false;
                                } catch (Error error) {
                                    temp.delete();
                                    throw error;
                                }
                                // the temp file is only removed once it was copied back
                                if (copied) {
                                    temp.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            FileHandle cache = files.local("analyticsReport_cached");

                            // A non-empty cache gets a WorkManager upload job enqueued and is also
                            // drained directly on this thread through continueMigration.
                            if (cache.exists() && cache.file().length() > 0) {
                                DictionaryKeyValue additionalData = Utility.getPostParamsWithFlag(false);
                                String additionalDataEncodedJson = Utility.encodeParams(additionalData);

                                RIAnalyticsMigrationUploadWorker.enqueueMigrationUpload((Context) ExtensionManager.activityContext, AppInitializeConfig.getInstance().getDbAnalyticsUrl(), additionalDataEncodedJson, AppInitializeConfig.getInstance().getMaxEventsPerRequest(), AppInitializeConfig.getInstance().getRemainingDataDumpUploadThresholdMs());
                                continueMigration();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            database = RIAnalyticsDBManager.getInstance((Context) ExtensionManager.activityContext).getDatabase();
            dbAccessor = database.accessor();


            // The counter file is looked for in three places: the local root, then an older
            // shared_prefs path under local storage, then the app data shared_prefs directory,
            // where it ends up in every case.
            eventCounterFile = files.local("globalEventCounter_db_room");
            uploadScheduleFile = files.local("RIAnalyticsDBUploadScheduleTime");

            // the counter file is moved into the shared_prefs dir
            FileHandle oldEventCounterFileUnderSharedPref = files.local("shared_prefs/globalEventCounter_db_room");
            FileHandle sharedPref_dir = getSharedPrefsDir();

            if (eventCounterFile.exists()) {
                eventCounterFile.moveTo(sharedPref_dir.child("globalEventCounter_db_room"));
                eventCounterFile = sharedPref_dir.child("globalEventCounter_db_room");
            } else if (oldEventCounterFileUnderSharedPref.exists()) {
                oldEventCounterFileUnderSharedPref.moveTo(sharedPref_dir.child("globalEventCounter_db_room"));
                eventCounterFile = sharedPref_dir.child("globalEventCounter_db_room");
            } else {
                eventCounterFile = sharedPref_dir.child("globalEventCounter_db_room");
            }

            if (!eventCounterFile.exists()) {
                // On first run the counter is seeded from the saved "globalEventCounter_db_room"
                // value, then from "EVENT_COUNTER", then from 0.
                eventCounter = Integer.parseInt(Storage.getValue("globalEventCounter_db_room", Storage.getValue("EVENT_COUNTER", "0")));
                try {
                    eventCounterFile.writeString(eventCounter + "", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    eventCounter = Integer.parseInt(eventCounterFile.readString());
                } catch (Exception e) {
                    // Unreadable or non-numeric content resets the counter to 0 and overwrites the
                    // file, so later parses succeed.
                    eventCounter = 0;
                    eventCounterFile.writeString("0", false);
                }
            }


            if (!uploadScheduleFile.exists()) {
                // Seeded from saved storage the same way as the counter; 0 means no upload has
                // been recorded yet.
                uploadScheduleTime = Long.parseLong(Storage.getValue("RIAnalyticsDBUploadScheduleTime", "0"));
                try {
                    uploadScheduleFile.writeString(uploadScheduleTime + "", false);
                } catch (Exception e) {
                }
            } else {
                try {
                    uploadScheduleTime = Long.parseLong(uploadScheduleFile.readString());
                } catch (Exception e) {
                    uploadScheduleTime = 0;
                    uploadScheduleFile.writeString("0", false);
                }
            }
            // Critical-event uploads get their own single thread, so they are never queued behind
            // the four-thread upload pool.
            criticalEventExecutor = Executors.newSingleThreadExecutor();
            uploadExecutor = Executors.newFixedThreadPool(4);
            workerExecutor = Executors.newFixedThreadPool(2);
            logExecutor = Executors.newSingleThreadExecutor();

            batchSize = AppInitializeConfig.getInstance().getMaxEventsPerRequest();
            autoUpdateThreshold = AppInitializeConfig.getInstance().getRemainingDataDumpUploadThresholdMs();
            uploadKey = AppInitializeConfig.getInstance().getDbAnalyticsUrl();
            logWorkerInfo("init", hasWindowFocus);
            // initialized has to be true before requestUpload, because requestUpload returns
            // without doing anything while it is false.
            initialized = true;
            InitTracker.onModuleComplete(stage, InitTracker.status.success);
            requestUpload("init");
        } catch (Exception e) {
            // Any exception in init is reported with its message, and initialized is not set to
            // true on this path.
            DictionaryKeyValue eventData = new DictionaryKeyValue();
            eventData.put("reason", e.getMessage());
            AnalyticsManager.logEvent("db_analytics_client_exception", eventData, false);
            InitTracker.onModuleComplete(stage, InitTracker.status.failed);
        }
    }

    /**
     * The uploaded-ids file is read whole through readEventIds, so every id it lists is skipped.
     */
    public static void migrateOldCache() {
        try {
            // uploads the events still left in the old file cache
            if(cacheDrained)
                return;

            // Ids listed in the uploaded file are gathered into a set so that each cache line can
            // be checked against them in constant time.
            List<String> uploadedEventIds = readEventIds("analyticsReport_uploaded");

            HashSet<String> uploadedEventIdsHashSet = new HashSet<String>();
            for (int i = 0; i < uploadedEventIds.size(); i++) {
                String eventId = uploadedEventIds.get(i);
                uploadedEventIdsHashSet.add(eventId.intern());
            }
            drainOldCache(uploadedEventIdsHashSet, "analyticsReport_cached");

            if (cacheDrained) {
                // After the cache is fully drained, the pending WorkManager migration job has
                // nothing left to do and is cancelled.
                RIAnalyticsMigrationUploadWorker.cancelMigrationWork((Context) ExtensionManager.activityContext);
            }

        } catch (Error | Exception e) {
            DictionaryKeyValue props = new DictionaryKeyValue();
            props.put("reason", e.getMessage());
            AnalyticsManager.logEvent("ri_migrationDataUploadError", props, false);
            e.printStackTrace();
        }
    }

    /**
     * Handles at most one full batch per call, then calls itself again while the trimmed file
     * still has lines. For example, with batchSize 1000 and 2500 new lines: 1000 uploaded leaves
     * 1500, 1000 more leaves 500, and the last 500 leave an empty file, which sets cacheDrained.
     */
    public static void drainOldCache(HashSet<String> uploadedEventIds, String fileName) throws Exception {
        if(cacheDrained)
            return;
        // uploads the old entries in batches and trims them from the cache file
        File cache = files.local(fileName).file();
        if (!cache.exists()) {
            cacheDrained = true;
            return;
        } else if (cache.length() == 0) {
            cacheDrained = true;
            return;
        }

        BufferedReader oldCacheEventUUIDsBufferedReader = new BufferedReader(new FileReader(cache.getPath()));

        String line;
        List<String> eventBatchToUpload = new ArrayList<>();

        boolean isFileCacheSubmittedFullyOnCloud = false;
        while ((line = oldCacheEventUUIDsBufferedReader.readLine()) != null) {
            // Lines already in the uploaded set are not put into the batch; they are simply read
            // past.
            if (!uploadedEventIds.contains(line)) {
                eventBatchToUpload.add(line);
            }
            if (eventBatchToUpload.size() >= RIAnalyticsAgentRoomDBClient.batchSize) {
                // On success the reader's unread lines replace the cache file, so the lines read
                // so far, including the skipped ones, are dropped from it.
                isFileCacheSubmittedFullyOnCloud = uploadBatchAndTrimCache(eventBatchToUpload, oldCacheEventUUIDsBufferedReader);
                // If the upload failed, the batch is kept and the block below tries it one more
                // time.
                if (isFileCacheSubmittedFullyOnCloud) {
                    eventBatchToUpload.clear();
                }
                // The wait between batches is the auto-upload threshold, in milliseconds.
                PlatformService.sleepThread((int) autoUpdateThreshold);
                break;
            }
        }

        // Reached either at end of file with a partial batch, or after a failed full batch.
        if (!eventBatchToUpload.isEmpty()) {
            isFileCacheSubmittedFullyOnCloud = uploadBatchAndTrimCache(eventBatchToUpload, oldCacheEventUUIDsBufferedReader);
            PlatformService.sleepThread((int) autoUpdateThreshold);
        }

        FileHandle analyticsReportCachedFile = files.local("analyticsReport_cached");
        // Recursion only continues after a successful upload; after a failure the file is left as
        // it is for a later call.
        if (analyticsReportCachedFile.file().length() > 0) {
            if (isFileCacheSubmittedFullyOnCloud) {
                drainOldCache(uploadedEventIds, "analyticsReport_cached");
            }
        } else {
            cacheDrained = true;
            // Once the cache is empty, the list of uploaded ids is no longer needed.
            files.local("analyticsReport_uploaded").delete();
        }
    }

    /**
     * Sends the given cache lines as one request tagged "init"; any exception counts as a failure,
     * so callers leave the cache untouched.
     */
    public static boolean uploadOldCacheBatch(List<String> idsToDelete) {
        try {
            DictionaryKeyValue postParams = Utility.getPostParamsWithFlag(false);
            postParams.put("requestInitiator", "init");
            String encodedParams = Utility.encodeParams(postParams);
            RIAnalyticsDBCustomDataUploadTask uploadTask = new RIAnalyticsDBCustomDataUploadTask(base64Encoder, Utility.getWorkerStatsPrefs(), null);
            RIAnalyticsDBUploadTaskResult taskResult = uploadTask.upload(idsToDelete, uploadKey, "init", encodedParams);
            return taskResult.isSuccess();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns every line of the file; an empty list when the file is missing or unreadable.
     */
    public static List<String> readEventIds(String fileName) {
        File cache = files.local(fileName).file();
        if (cache.exists()) {
            // close stream in finally after operation
            try (BufferedReader r = new BufferedReader(new FileReader(cache.getPath()))) {
                List<String> unUploadedBatch = new ArrayList<>();
                String line;
                while ((line = r.readLine()) != null) {
                    unUploadedBatch.add(line.intern());
                }
                return unUploadedBatch;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<>();

    }

    public static FileHandle getSharedPrefsDir() {
        // This is the directory under the app data dir that Android SharedPreferences files are
        // kept in.
        File sharedPreff = new File(ExtensionManager.getActivityContext().getDataDir(), "shared_prefs");
        return new FileHandle(sharedPreff);
    }

    /**
     * Clears the state that init sets, so init can run again; the executors and counters are left
     * unchanged.
     */
    public static void reset() throws IOException {
        files = null;
        hasWindowFocus = true;
        initialized = false;
        RIAnalyticsDBManager.close();
    }

    /**
     * Reports the state of every worker under the unique work name, together with any stats saved
     * for it in the worker-stats prefs, as one analytics event, then prunes finished work.
     */
    public static void logWorkerInfo(String place, boolean hasWindowFocus) {
        try {
            SharedPreferences pref = Utility.getWorkerStatsPrefs();
            Map<String, ?> entries = pref.getAll();

            Map<String, String> runningWorkers = new HashMap<>();
            DictionaryKeyValue workerData = new DictionaryKeyValue();
            workerData.put("total_workers", 0);
            // get() blocks the calling thread until WorkManager returns the list, so this method
            // belongs on a background executor.
            List<WorkInfo> workers = WorkManager.getInstance(((Context) ExtensionManager.activityContext)).getWorkInfosForUniqueWork("analytics_db_worker").get();
            int workerCount = 0;
            for (int i = 0; i < workers.size(); i++) {
                WorkInfo w = workers.get(i);
                JSONObject json = new JSONObject();
                json.put("state", w.getState());
                if(w.getState() == WorkInfo.State.SUCCEEDED || w.getState() == WorkInfo.State.FAILED)
                {
                    // The saved stats are looked up by the worker's id; "{}" is used when none
                    // exist.
                    json.put("info",pref.getString(w.getId()+"","{}"));
                }else if(w.getState() == WorkInfo.State.RUNNING)
                {
                    String wid = w.getId()+"";
                    json.put("info",pref.getString(wid,"{}"));
                    runningWorkers.put(wid,wid);
                }
                workerData.put(w.getId(), json);
                entries.remove(w.getId());
                workerCount++;
            }

            // Pref entries whose key is not a running worker are reported with state "NA" and
            // removed from the prefs, so they are only reported once.
            for (Object k : entries.keySet()) {
                JSONObject json = new JSONObject();
                String key = (String) k;
                if (!runningWorkers.containsKey(key)) {
                    json.put("state", "NA");
                    json.put("info", pref.getString(key, "{}"));
                    workerData.put(key, json);
                    pref.edit().remove(key).apply();
                }
            }
            workerData.put("total_workers", workerCount);

            workerData.put("place", place);
            workerData.put("hasWindowFocus", hasWindowFocus);
            AnalyticsManager.logEvent("db_workerInfoUpdated", workerData, false);

            WorkManager.getInstance(((Context) ExtensionManager.activityContext)).pruneWork();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void logEvent(String eventName, Map paramsList, String errorKey) {
        scheduleEvent(eventName, paramsList, errorKey, false);
    }

    /**
     * Queues the event to be numbered and written to the database. When blocking, waits up to
     * about 200 ms for the write to finish.
     *
     * @param eventName name of the event
     * @param params    event parameters
     * @param offset    optional event offset
     * @param blocking  whether to wait for the write
     */
    public static synchronized void scheduleEvent(String eventName, Map params, String offset, boolean blocking) {
        // Check if initialised
        if (!initialized) {
            RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (eventName == null) {
            RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (params == null) {
            params = new HashMap();
            params.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }
        try {
            // -1 is passed as the event number; the real number is written into the JSON as
            // eventNum on the log thread.
            RIEventJSON event = new RIEventJSON(-1, eventName, params);

            if (offset != null) {
                event.getEventJson().put("eventOffset", offset);
            }
            JSONObject paramsToLog = event.getEventJson();
            // A one-element array lets the background task report completion back to this thread,
            // since a captured local cannot be reassigned.
            boolean[] cacheWrote = new boolean[1];
            cacheWrote[0] = false;

            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();

                        //Increment the event counter
                        incrementEventCounter();
                        // Store the event in the database

                        //********************************************START SAVING EVENT***********************************************************************//
                        getEventCounterFile().writeString(getEventCounter() + "", false);
                        paramsToLog.put("eventNum", getEventCounter());
                        getDbAccessor().insertEvent(new RIAnalyticEventsTableRow(paramsToLog.toString()));
                        long end = System.currentTimeMillis();
                        //********************************************END SAVING EVENT  - took*****************************************//
                        if (RIAnalyticsDebug.isEnabled()) {
                            RIAnalyticsDebug.log("Log Event Scheduled[took " + (end - start) + " ms]" + paramsToLog, "DATABASE_ROOM");
                        }

                        if (AnalyticsManager.isCriticalEvent(eventName)) {
                            requestUpload("criticalEvent");
                        }
                        cacheWrote[0] = true;
                    } catch (Exception e) {
                        // Completion is signalled on failure too, so a blocking caller does not
                        // wait out the full timeout.
                        cacheWrote[0] = true;
                        e.printStackTrace();
                    }
                }
            });

            if (blocking) {
                long totalDuration = 0;
                long timeSlice = 16;
                // Checks every 16 ms; after 12 checks 192 < 200, so one more sleep runs, and the
                // wait ends after about 208 ms even if the write is still pending.
                while (!cacheWrote[0] && totalDuration < 200) {
                    PlatformService.sleepThread((int) timeSlice);
                    totalDuration += timeSlice;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws if init never ran, because uploadScheduleFile is only assigned there.
     */
    public static void saveUploadScheduleTime(long milliseconds) {
        uploadScheduleTime = milliseconds;
        uploadScheduleFile.writeString(uploadScheduleTime + "", false);
    }

    public static RIAnalyticsDBAccessor getDbAccessor() {
        return dbAccessor;
    }

    public static FileHandle getEventCounterFile() {
        return eventCounterFile;
    }

    public static void debugLog(String msg) {
        if (AppInitializeConfig.getInstance().isLoggingEnabled()) {
            System.out.println("DBRoomClient>> " + msg);
        }
    }

    /**
     * Increments the event counter and returns the value it had
     *
     * @return the value pre incrementation
     */
    public static int incrementEventCounter() {
        return eventCounter++;
    }

    /**
     * Returns the event counter
     *
     * @return the current value
     */
    public static int getEventCounter() {
        return eventCounter;
    }

    public static long getAutoUpdateThreshold() {
        return autoUpdateThreshold;
    }

    /**
     * The exit upload is scheduled before the database is closed, while the client is still marked
     * initialized.
     */
    public static void shutdown() {
        scheduleExitUpload();
        try {
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules an upload worker when the app is exiting.
     */
    public static void scheduleExitUpload() {
        if (initialized) {
            handleFocusChange(false, true);
        }
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;
        if (initialized) {
            handleFocusChange(hasFocus, false);
        }
    }

    /**
     * Only losing focus does anything: an immediate upload is requested, and a worker is scheduled
     * one second later under the unique name "analytics_db_worker", in case the process ends
     * before the upload finishes.
     */
    public static void handleFocusChange(boolean focusValue, boolean onExit) {
        if (!initialized) {
            return;
        }
        // ensuring we have queued worker
        if (!focusValue) {
            requestUpload("onWindowFocusChanged");
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DictionaryKeyValue extraDetails = new DictionaryKeyValue<>();
                    extraDetails.put("place", onExit ? "onExit" : "onWindowFocusChanged");
                    extraDetails.put("delayMs", 1000l);
                    AnalyticsManager.logEvent("db_worker_scheduled", extraDetails, false);

                    DictionaryKeyValue additionalData = Utility.getPostParams();
                    additionalData.put("requestInitiator", onExit ? "onExit" : "onWindowFocusChanged");
                    String additionalDataEncodedJson = Utility.encodeParams(additionalData);
                    RIAnalyticsDBRoomWorker.scheduleWorker((Context) ExtensionManager.activityContext, "analytics_db_worker", "onWindowFocusChanged", additionalDataEncodedJson, 1000L, uploadKey, autoUpdateThreshold, batchSize, true, true);

                    logWorkerInfo("onWindowFocusChanged", hasWindowFocus);
                }
            });
        }
    }

    public static void requestUpload(String requestInitiator) {
        if (!initialized) {
            return;
        }
        if (AppInitializeConfig.getInstance().isLoggingEnabled()) {
            debugLog("Upload Request Received..." + requestInitiator);
        }
        Runnable lockeScopeUploadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppInitializeConfig.getInstance().isFireUploadEvents()) {
                        logWorkerInfo(requestInitiator, hasWindowFocus);
                    }
                    // The time is stored before the upload starts, so checkAutoUpload sees a
                    // recent upload even while this one is still in progress.
                    updateUploadScheduleTime(System.currentTimeMillis());
                    DictionaryKeyValue additionalData = Utility.getPostParamsWithFlag(false);
                    additionalData.put("requestInitiator", requestInitiator);
                    String additionalDataEncodedJson = Utility.encodeParams(additionalData);

                    RIAnalyticsDBUploadTask uploadTask = new RIAnalyticsDBUploadTask(RIAnalyticsDBManager.getInstance((Context) ExtensionManager.activityContext).getDatabase(), Utility.getWorkerStatsPrefs(), null);
                    RIAnalyticsDBUploadTaskResult result = uploadTask.upload(getBatchSize(), getUploadKey(), requestInitiator, additionalDataEncodedJson);
                    if (AppInitializeConfig.getInstance().isFireUploadEvents()) {
                        DictionaryKeyValue eventData = new DictionaryKeyValue();
                        eventData.put("isSuccessful", result.isSuccess());
                        eventData.put("taskInfo", uploadTask.getProgressJson());
                        AnalyticsManager.logEvent("ri_db_uploadTaskInfoUpdated", eventData, false);
                    }
                    Storage.save("last_executed_task_info", uploadTask.getProgressJson().toString());

                    // Draining the old cache is handed to the single migration thread, so several
                    // successful uploads never run drains in parallel.
                    if (result.isSuccess()) {
                        getMigrationExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                continueMigration();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (requestInitiator.equals("criticalEvent")) {
            // high priority
            criticalEventExecutor.execute(lockeScopeUploadTask);
        } else {
            uploadExecutor.execute(lockeScopeUploadTask);
        }
    }

    /**
     * Restarts the interval count from now, so time spent away from the app is not counted towards
     * the next automatic upload.
     */
    public static void resumeAutoUpload(long currentTime) {
        hasWindowFocus = true;
        accumulatedTime = 0L;
        lastTimestamp = currentTime;
    }

    public static void checkAutoUpload() {
        try {
            if (initialized && AppInitializeConfig.getInstance().getAutoUploadIntervalMs() > 0.0F) {
                long currentTimeMillis = System.currentTimeMillis();
                // Only the time between calls is added up; Math.abs keeps the count from going
                // down if the clock moves backwards.
                long elapsed = accumulatedTime += Math.abs(currentTimeMillis - lastTimestamp);
                lastTimestamp = currentTimeMillis;
                if (elapsed >= AppInitializeConfig.getInstance().getAutoUploadIntervalMs()) {
                    long sinceLastUpload = Math.abs(currentTimeMillis - uploadScheduleTime);
                    long threshold = autoUpdateThreshold;
                    // an upload ran recently, postpone the automatic one
                    if (sinceLastUpload < threshold) {
                        long oldDelta = accumulatedTime;
                        // Shortens the count so the next upload comes exactly one threshold after
                        // the last one. With threshold 30000 and the last upload 10000 ms ago, the
                        // count drops by 20000, so 20000 ms more must pass.
                        accumulatedTime = oldDelta - (threshold - sinceLastUpload);
                        debugLog("Skipping Auto update, Adjusting threshold to " + (autoUpdateThreshold - sinceLastUpload)
                                + "old delta : " + oldDelta + " new delta : " + accumulatedTime);
                        return;
                    }
                    // The count restarts even in the background, so no upload is triggered just
                    // because the app comes back to the foreground.
                    accumulatedTime = 0L;
                    if (ExtensionManager.isInForeground) {
                        requestUpload("auto");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static ExecutorService getMigrationExecutor() {
        return migrationExecutor;
    }

    public static void continueMigration() {
        migrateOldCache();
    }

    /**
     * Trims the cache only after a successful upload, so a failed batch stays in the file.
     */
    public static boolean uploadBatchAndTrimCache(List<String> eventBatchToUpload, BufferedReader oldCacheEventUUIDsBufferedReader) throws Exception {
        boolean taskSuccess = uploadOldCacheBatch(eventBatchToUpload);
        if (taskSuccess) {
            replaceCacheWithRemaining(oldCacheEventUUIDsBufferedReader);
        }

        return taskSuccess;
    }

    /**
     * Writes the lines the reader has not yet consumed to a temp file, then replaces the cache
     * with it. If the process dies between the delete and the copy, init restores the cache from
     * the temp file.
     */
    public static void replaceCacheWithRemaining(BufferedReader oldCacheEventUUIDsBufferedReader) throws Exception {
        try {
            // Replacing the old cache with new cache . . .
            String line;
            FileHandle tempFile = files.local("analyticsReport_cached_temp");
            tempFile.parent().mkdirs();
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(tempFile.file().getPath()));
            while ((line = oldCacheEventUUIDsBufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }

            bufferedWriter.close();
        } catch (Exception e) {
            // A partly written temp file is removed, so init never restores an incomplete cache.
            files.local("analyticsReport_cached_temp").delete();
            throw e;
        }
        if (files.local("analyticsReport_cached").delete()) {
            try {
                files.local("analyticsReport_cached_temp").copyTo(files.local("analyticsReport_cached"));

                if (!files.local("analyticsReport_cached_temp").delete()) {
                    throw new Exception("Could not delete temp cache file");
                }
            } catch (Exception e) {
                throw new Exception("Error Moving temp cache file");
            }
        } else {
            throw new Exception("Could not delete old cache file");
        }
    }

    public static String getUploadKey() {
        return uploadKey;
    }

    public static int getBatchSize() {
        return batchSize;
    }

    public static void updateUploadScheduleTime(long milliseconds) {
        saveUploadScheduleTime(milliseconds);
    }

    public static Files getFiles() {
        return files;
    }
}

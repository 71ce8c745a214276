/*
 * Uploads analytics events stored in the Room database as WorkManager one-time jobs.
 * scheduleWorker packs the upload settings into Data and enqueues them under a unique work name;
 * doWork reads them back, runs RIAnalyticsDBUploadTask, and writes each progress report into
 * shared preferences keyed by the work id. When events remain while the game is not running, or
 * when an upload fails without a network constraint, doWork queues
 * RIAnalyticsDBRoomTaskContinuationWorker, which calls scheduleFromData to enqueue this worker
 * again with the network constraint switched on. The Data keys written in scheduleWorker must
 * match the keys read in doWork and scheduleFromData.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskProgressListener;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RIAnalyticsDBRoomWorker extends Worker {

    public final Context context;
    /**
     * Holds the progress JSON of each run under that run's work id, written by saveData.
     */
    public final SharedPreferences prefs;

    public RIAnalyticsDBRoomWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        logDebug("Worker Created>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + context + " Ext Context : " + ExtensionManager.activityContext + " needs internet ? " + getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT", false));
        this.context = context;
        prefs = context.getSharedPreferences("com.taltavik.db_worker_stats", Context.MODE_PRIVATE);
    }

    /**
     * True when the app is in the background or has no activity context; doWork queues a
     * continuation after a successful upload only in this case.
     */
    public static boolean isGameNotRunning() {
        return !ExtensionManager.isInForeground || ExtensionManager.activityContext == null;
    }


    /**
     * Lets the anonymous progress listener in doWork reach this instance's saveData.
     */
    public static void saveDataFromWorker(RIAnalyticsDBRoomWorker instance, String ID, String value) {
        instance.saveData(ID, value);
    }

    /**
     * Rebuilds a request from a worker's input data, with defaults of a 5000 ms delay, -999 for
     * AUTO_DUMP_THRESHOLD and 1000 events per request when a key is absent. It never waits for the
     * enqueue and always requires a connected network.
     */
    public static void scheduleFromData(Context context, Data inputData) {
        scheduleWorker(
                context,
                inputData.getString("name"),
                inputData.getString("place"),
                inputData.getString("REQUEST_PARAMS"),
                inputData.getLong("DELAY", 5000),
                inputData.getString("URL"),
                inputData.getLong("AUTO_DUMP_THRESHOLD", -999),
                inputData.getInt("max_events_per_request", 1000),
                false, true);
    }

    /**
     * Returns true whether or not enqueueing worked, because any exception is printed and
     * swallowed. A null or empty name or place is replaced by a default before it is stored in the
     * input data.
     */
    public static boolean scheduleWorker(Context context, String name, String place, String REQUEST_PARAMS, long DELAY, String URL, long AUTO_DUMP_THRESHOLD, int max_events_per_request, boolean wait_for_result, boolean APPLY_INTERNET_CONSTRAINT) {
        try {

            RIAnalyticsAgentRoomDBClient.debugLog("Scheduling Worker... place = " + place + " unique_work_name = " + name + " delay " + DELAY);

            if (name == null || name.isEmpty()) name = "analytics_db_worker";
            if (place == null || place.isEmpty()) place = "NA";


            OneTimeWorkRequest.Builder oneTimeWorkRequestBuilder = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class);
            final Data data = new Data.Builder()
                    .putString("name", name)
                    .putString("REQUEST_PARAMS", REQUEST_PARAMS)
                    .putLong("AUTO_DUMP_THRESHOLD", AUTO_DUMP_THRESHOLD)
                    .putLong("DELAY", DELAY)
                    .putString("URL", URL)
                    .putInt("max_events_per_request", max_events_per_request)
                    .putBoolean("APPLY_INTERNET_CONSTRAINT", APPLY_INTERNET_CONSTRAINT)
                    .putString("place", place).build();

            oneTimeWorkRequestBuilder.setInputData(data);

            Constraints.Builder constraintsBuilder;

            if (APPLY_INTERNET_CONSTRAINT)
                constraintsBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
            else constraintsBuilder = new Constraints.Builder();

            OneTimeWorkRequest request;
            // A non-zero DELAY becomes the initial delay in milliseconds. Both branches use linear
            // backoff starting at 10 s, which WorkManager applies when doWork returns
            // Result.retry.
            if (DELAY != 0)
                request = oneTimeWorkRequestBuilder.setConstraints(constraintsBuilder.build()).setInitialDelay(DELAY, TimeUnit.MILLISECONDS).setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS).build();
            else
                request = oneTimeWorkRequestBuilder.setConstraints(constraintsBuilder.build()).setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS).build();

            // REPLACE cancels any unfinished request with the same unique name, so repeated
            // scheduling keeps at most one pending upload per name.
            Operation operation = WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request);


            long total_time_in_ms = 0;

            // Blocks the calling thread, polling every 5 ms until the enqueue operation's future
            // is done or about 250 ms of sleep has passed (50 polls). Whether the operation
            // succeeded is not checked.
            if (wait_for_result) {
                while (!operation.getResult().isDone() && total_time_in_ms < 250) {
                    total_time_in_ms += (long) 5;
                    PlatformService.sleepThread(5);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public final void logDebug(String msg) {
        if (AppInitializeConfig.getInstance().isLoggingEnabled()) {
            System.out.println("DBRoomWorker>> " + msg);
        }
    }

    public void logWorkerStatus(String msg, String code) {
        if (AppInitializeConfig.getInstance().isLoggingEnabled()) {
            System.out.println("DBRoomWorker>> " + msg);
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // A worker already stopped by WorkManager fails at once, without uploading.
            if (isStopped()) {
                return Result.failure();
            }
            logWorkerStatus("Worker Started>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> delay ? " + getInputData().getLong("DELAY", 0), "started");
            // Without a URL the run fails permanently, with output "result" set to "url_null", and
            // no retry or continuation follows.
            if (getInputData().getString("URL") == null) {
                logWorkerStatus("URL is null, Server Request Failed", "url_invalid");
                return Result.failure(new Data.Builder().putString("result", "url_null").build());
            }
            int max_events_per_request = getInputData().getInt(
                    "max_events_per_request", 1000);

            RIAnalyticEventDB database = RIAnalyticsDBManager.getInstance(context).getDatabase();
            // Every progress report is saved under this run's UUID, so the stats file keeps one
            // entry per work request.
            RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(database, prefs, new RIAnalyticsDBUploadTaskProgressListener() {
                @Override
                public void onProgress(JSONObject data) {
                    saveDataFromWorker(RIAnalyticsDBRoomWorker.this, getId().toString(), data.toString());
                }
            });
            // The third argument tags the upload source, for example "NA_DBRoomWorker" when no
            // place was given.
            RIAnalyticsDBUploadTaskResult result = task.upload(max_events_per_request,
                    getInputData().getString("URL"),
                    getInputData().getString("place") + "_DBRoomWorker",
                    getInputData().getString("REQUEST_PARAMS")
                    );
            if (result.isSuccess()) {
                long complete_db_count = database.accessor().getEventCount();
                // Used only for logging: if the task reports 0 remaining but the database still
                // counts 300 events, total_count is 300.
                long total_count = Math.max(result.getRemaining(), complete_db_count);
                // A continuation is queued only when events remain in either count and the game is
                // not running.
                if ((result.getRemaining() > 0 || complete_db_count > 0) && isGameNotRunning()) {
                    logInternal("Task Will continue..." + total_count);
                    scheduleContinuationTask(context);
                }
                logInternal("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + "Success - remaining events : " + total_count);
                return Result.success();
            } else {
                // On failure, a worker scheduled without a network constraint hands over to the
                // continuation worker, which waits for a connection, and then fails. A worker that
                // already required a network retries under its linear backoff instead.
                boolean internet = getInputData().getBoolean("APPLY_INTERNET_CONSTRAINT", false);
                if (!internet) {
                    logDebug("Scheduling Worker...Internally with continuation task..");
                    scheduleContinuationTask(context);
                    return Result.failure();
                } else {
                    logDebug("Worker Ended>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>Retry");
                    return Result.retry();
                }
            }
        } catch (Exception e) {
            // Any exception ends the run as a failure, with no retry or continuation queued.
            return Result.failure();
        }
    }


    public final void logInternal(String msg) {
        if (AppInitializeConfig.getInstance().isLoggingEnabled()) {
            System.out.println("DBRoomWorkerInternal>> " + msg);
        }
    }


    public final void saveData(String uuid, String text) {
        // commit writes synchronously, so the entry is stored before the progress callback
        // returns.
        prefs.edit().putString(uuid, text).commit();
        logDebug("Saving Data>> " + uuid + "-->" + text);

    }

    /**
     * Copies this worker's input data into a continuation request that waits for a connected
     * network. KEEP under a fixed unique name means that while a continuation is already pending,
     * this new request is dropped. When the continuation runs, scheduleFromData enqueues this
     * worker again with the copied name, URL and delay.
     */
    public final void scheduleContinuationTask(Context context) {
        try {
            OneTimeWorkRequest.Builder oneTimeWorkRequestBuilder = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomTaskContinuationWorker.class);
            oneTimeWorkRequestBuilder.setInputData(getInputData());
            Constraints.Builder constraintsBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);

            OneTimeWorkRequest request = oneTimeWorkRequestBuilder.setConstraints(constraintsBuilder.build()).build();
            WorkManager.getInstance(context).enqueueUniqueWork("analytics_db_worker_continuation_task", ExistingWorkPolicy.KEEP, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

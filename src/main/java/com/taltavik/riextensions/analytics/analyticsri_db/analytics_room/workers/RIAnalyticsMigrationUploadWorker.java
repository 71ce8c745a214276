/*
 * Uploads analytics lines cached in the file "analyticsReport_cached" in batches, as a WorkManager
 * job, skipping any line listed in "analyticsReport_uploaded". enqueueMigrationUpload schedules
 * the job under a unique name, and cancelMigrationWork cancels it by that same name. doWork
 * postpones the upload while an activity context exists. Otherwise it loads the settings from
 * input data and calls uploadCachedEvents, which builds the exclude set and hands it to
 * uploadFile. uploadFile sends each batch through sendBatch and, after a successful batch,
 * rewriteCacheFile replaces the cache with the unread remainder, repeating until the cache is
 * empty. The job succeeds only when the cache file ends up empty; otherwise it is retried.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.AndroidFileHandleRI;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.DefaultAndroidFilesRI;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBCustomDataUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RIAnalyticsMigrationUploadWorker extends Worker {

    public String url;
    public String requestParams;
    /**
     * Batch size for uploadFile; doWork overwrites this from input data, defaulting to 1000.
     */
    public int maxEventsPerRequest = 1000;
    /**
     * Milliseconds uploadFile sleeps after each batch it sends.
     */
    public int uploadThresholdInMs = 1000;
    public Base64EncoderAndroid encoder = new Base64EncoderAndroid();
    public DefaultAndroidFilesRI files;
    public final SharedPreferences prefs;


    public RIAnalyticsMigrationUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        files = new DefaultAndroidFilesRI(null, new ContextWrapper(context), false);
        // These preferences are passed to each upload task that sendBatch creates.
        prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);

    }

    /**
     * Must use the same unique name as enqueueMigrationUpload, or the queued migration would not
     * be found.
     */
    public static void cancelMigrationWork(Context context) {
        try {

            WorkManager manager = WorkManager.getInstance(context);
            manager.cancelUniqueWork("analytics_migration_worker");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void logMigration(String msg) {

        System.out.println("MigrationUploadWorker>> " + msg);

    }

    public static void enqueueMigrationUpload(Context context, String url, String requestParams, int maxEventsPerRequest, int uploadThresholdInMs) {
        try {
            OneTimeWorkRequest.Builder oneTimeWorkRequestBuilder = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class);

            Data data = new Data.Builder().
                    putString("REQUEST_PARAMS", requestParams).putString("url", url).putInt("max_events_per_request", maxEventsPerRequest).putInt("uploadThreshold_in_ms_auto_dump", uploadThresholdInMs)
                    .build();
            oneTimeWorkRequestBuilder.setInputData(data);


            Constraints.Builder constraintsBuilder = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED);
            // The job waits for a connected network, starts 60 s after enqueueing, and backs off
            // exponentially from 10 s on each retry. REPLACE drops any earlier pending migration
            // with the same name.
            OneTimeWorkRequest request = oneTimeWorkRequestBuilder.setConstraints(constraintsBuilder.build()).setInitialDelay(60, TimeUnit.SECONDS).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS).build();

            WorkManager.getInstance(context).enqueueUniqueWork("analytics_migration_worker", ExistingWorkPolicy.REPLACE, request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {

        try {
            // While the game holds an activity context, the run is deferred through retry instead
            // of competing with the running app.
            if (ExtensionManager.activityContext != null) {
                logMigration("Skipping Worker since game is running");
                return Result.retry();
            }
            requestParams = getInputData().getString("REQUEST_PARAMS");
            url = getInputData().getString("url");
            maxEventsPerRequest = getInputData().getInt("max_events_per_request", 1000);
            uploadThresholdInMs = getInputData().getInt("uploadThreshold_in_ms_auto_dump", 1000);
            logMigration("data is url  " + url + " max events " + maxEventsPerRequest + " uploadThreshold " + uploadThresholdInMs);

            uploadCachedEvents();
            // Errors inside uploadCachedEvents are swallowed, so this file length is the only
            // measure of progress: an empty cache means success, and anything left means retry.
            if (files.getFileHandle("analyticsReport_cached").length() == 0) {
                logMigration("Success");
                return Result.success();
            }
            logMigration("retry");
            return Result.retry();
        } catch (Exception e) {
            logMigration("Exception");
            e.printStackTrace();
            return Result.retry();
        }

    }

    /**
     * The reader is positioned just after the last line of this batch, so on success the cache is
     * rewritten to contain only the lines not yet read. On failure the file is left unchanged.
     */
    public final boolean uploadBatch(List<String> payl, BufferedReader reader) throws Exception {

        logMigration("performing upload batch size is " + payl.size());
        boolean success = sendBatch(payl);
        if (success) {
            logMigration("upload is successful" + payl.size());
            rewriteCacheFile(reader);
        }
        return success;
    }


    /**
     * Copies the reader's remaining lines into a temp file, deletes the cache, then moves the temp
     * file into the cache's place. A failed copy deletes the temp file and rethrows. A failed
     * delete or move throws an exception, which travels up to uploadCachedEvents.
     */
    public final void rewriteCacheFile(BufferedReader breader) throws Exception {


        try {

            {
                AndroidFileHandleRI tempFile = files.getFileHandle("analyticsReport_cached_temp");
                tempFile.parent().mkdirs();
                BufferedWriter tempWriter = new BufferedWriter(new FileWriter(tempFile.file().getPath()));

                String line = null;
                while ((line = breader.readLine()) != null) {
                    tempWriter.write(line);
                    tempWriter.newLine();
                }
                tempWriter.close();
            }


        } catch (Exception e) {
            files.getFileHandle("analyticsReport_cached_temp").delete();
            throw e;
        }

        if (files.getFileHandle("analyticsReport_cached").delete()) {
            //file deleted
            logMigration("cache file deleted");
            try {
                files.getFileHandle("analyticsReport_cached_temp").moveTo(files.getFileHandle("analyticsReport_cached"));
                logMigration("cache file recreated");
                // After the move, the temp file must be gone or removable; otherwise the exception
                // thrown here is caught just below and replaced by the generic move error.
                if (!files.getFileHandle("analyticsReport_cached_temp").file().exists() || files.getFileHandle("analyticsReport_cached_temp").delete()) {
                    //file deleted
                    logMigration("temp cache file deleted");
                } else {
                    logMigration("temp cache not file deleted");
                    throw new Exception("Could not delete temp cache file");
                }
            } catch (Exception e) {
                logMigration("Error Moving temp cache file");
                throw new Exception("Error Moving temp cache file");
            }


        } else {
            logMigration("cache not file deleted");
            throw new Exception("Could not delete old cache file");

        }


    }

    public final void uploadCachedEvents() {

        try {

            // A missing uploaded-list file gives an empty list, so nothing is excluded.
            List<String> excludeList = readLinesFromFile("analyticsReport_uploaded");

            HashSet<String> excludeEvents = new HashSet<>();
            for (int i = 0; i < excludeList.size(); i++) {
                excludeEvents.add(excludeList.get(i).intern());
            }
            logMigration("exclude list is " + excludeList.size());
            uploadFile(excludeEvents, "analyticsReport_cached");

        } catch (Error | Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every line of the file, so the exclude set covers all the uploaded lines.
     */
    public List readLinesFromFile(String filePath) {

        AndroidFileHandleRI file = files.getFileHandle(filePath);
        File f = file.file();

        List<String> dlist = new ArrayList<>();

        if (!f.exists()) {
            return dlist;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(f.getPath()))) {
            String line = null;
            List<String> payload = new ArrayList<>();

            while ((line = reader.readLine()) != null) {
                payload.add(line.intern());
            }
            return payload;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dlist;
    }


    public final boolean sendBatch(List<String> payload) {
        try {
            String path = "analyticsMigrationWorker";

            // The server request carries the source tag appended to the stored request parameters,
            // for example "...&requestSource=analyticsMigrationWorker".
            String newRequestUrl = requestParams + "&requestSource=" + path;

            RIAnalyticsDBCustomDataUploadTask task = new RIAnalyticsDBCustomDataUploadTask(encoder, prefs, null);
            RIAnalyticsDBUploadTaskResult result = task.upload(payload, url, path, newRequestUrl);
            return result.isSuccess();
        } catch (Exception e) {
            // Any exception counts as a failed batch, which leaves the cache file unchanged.
            return false;
        }

    }

    public void uploadFile(HashSet<String> prevUploaded, String fileName) throws Exception {


        AndroidFileHandleRI file = files.getFileHandle(fileName);
        File f = file.file();
        if (!f.exists() || f.length() == 0) {
            return;
        }
        boolean success = false;
        BufferedReader reader = new BufferedReader(new FileReader(f.getPath()));
        String line = null;
        List<String> payload = new ArrayList<>();

        while ((line = reader.readLine()) != null) {

            // Excluded lines are skipped here; because the rewrite keeps only the lines after the
            // batch, lines skipped before it are also dropped from the cache.
            if (!prevUploaded.contains(line)) {
                payload.add(line);
            }

            if (payload.size() >= maxEventsPerRequest) {
                success = uploadBatch(payload, reader);
                PlatformService.sleepThread(uploadThresholdInMs);
                // this batch is done; the check below is only for a final partial batch
                payload.clear();
                break;
            }
        }

        // Reached with lines only when the file ended before the batch filled. The reader is then
        // at the end, so a successful upload rewrites the cache as empty.
        if (!payload.isEmpty()) {
            success = uploadBatch(payload, reader);
            PlatformService.sleepThread(uploadThresholdInMs);
        }

        long newSize = files.getFileHandle("analyticsReport_cached").file().length();
        // If every line was excluded, nothing was sent and success stays false, so the cache file
        // stays as it is and no recursion happens.
        if (newSize > 0L) {
            if (success) {
                //keep uploading with threshold sleep.
                uploadFile(prevUploaded, "analyticsReport_cached");
            }
        } else {
            //everything uploaded. now delete the file
            AndroidFileHandleRI uploadedFile = files.getFileHandle("analyticsReport_uploaded");
            uploadedFile.delete();
        }
    }


}

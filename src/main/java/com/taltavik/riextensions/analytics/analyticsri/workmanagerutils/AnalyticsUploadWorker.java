/*
 * Runs as a WorkManager job that POSTs one encoded analytics payload to the URL in its input data
 * and reports the outcome as output data. The payload under DATA is mirrored into progress while
 * the job runs, so WorkManagerHelper can recover it from RUNNING jobs. On a confirmed upload it
 * becomes the output, so it can be read back from SUCCEEDED jobs. A rejected or failed upload
 * still finishes as success, with output DATA set to "Failed".
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class AnalyticsUploadWorker extends Worker {
    public boolean isEnabled=false;

    public AnalyticsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Copying DATA into progress at construction keeps the payload readable through
        // getProgress while the job is RUNNING.
        Data d = getInputData();
        String orignal = d.getString("DATA");
        Data progressData = new Data.Builder()
                .putString("DATA", orignal)
                .build();
        setProgressAsync(progressData);
    }

    @NonNull
    @Override
    public Result doWork() {
        RIAnalyticsDebug.log("Starting to upload data..", "UploadWorker");
        String data = getInputData().getString("DATA");
        String processed = "Failed";


        //send data to server

        try {
            // A missing DATA value throws here and is caught below, leaving the result "Failed".
            RIAnalyticsDebug.log("Uploading :-" + data.getBytes().length + " Bytes Starting at " + getInputData().getString("SCHEDULE_TIME"), "UploadWorker");

            String params = getInputData().getString("REQUEST_PARAMS");
            params += "&data=" + URLEncoder.encode(data, "UTF-8");
            Set<String> tags = getTags();
            // WorkManager tags each job with its worker class name; removing it leaves only the
            // caller's tags, appended as the set's text form, e.g.
            // requestSource=uploadWorker[ri_analytics].
            tags.remove(AnalyticsUploadWorker.class.getCanonicalName());
            params += "&requestSource=uploadWorker" + tags;
            params += "&requestTime=" + System.currentTimeMillis();
            params += "&scheduleTime=" + getInputData().getString("SCHEDULE_TIME");
            params += "&simplifiedJSONResponse=true";
            // Each timeout defaults to 30000 ms when the enqueuer did not supply one.
            String response = RIAnalyticsHelper.sendHttpRequest(getInputData().getString("URL"), getInputData().getInt("CONNECTION_TIMEOUT", 30 * 1000), getInputData().getInt("RESPONSE_READ_TIMEOUT", 30 * 1000), params,"POST");
            // Delivery counts only for a non-null response without the text "error" that parses as
            // JSON with response equal to "ok"; then the original payload becomes the output.
            if (!(response == null || response.contains("error"))) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response") && jsonObject.getString("response").equals("ok")) {
                        processed = getInputData().getString("DATA");
                    } else {
                        //response is perhaps wrong
                        processed = "Failed";
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                    processed = "Failed";
                }
                RIAnalyticsDebug.log("Processed.." + processed, "UploadWorker");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                processed = "Failed";
            } catch (Exception de) {
                RIAnalyticsDebug.log("Exception in sending data...", "UploadWorker", "Error");
            }
        }

        setProgressAsync(new Data.Builder().build());

        // Always success, so WorkManager does not retry; readers tell delivery from failure by
        // checking whether DATA is "Failed".
        return Result.success(new Data.Builder().putString("DATA", "" + processed).build());
    }

    @Override
    public void onStopped() {
        RIAnalyticsDebug.log("Worker Stopped..." + getId(), "UploadWorker", "Error");
    }
}

/*
 * Runs as a WorkManager job that POSTs a notification payload to the url in its input Data through
 * RIAnalyticsHelper.sendHttpRequest. The request body is built from requestParams, the URL-encoded
 * payload, the job's own tags and the scheduleTime input.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

public class NotificationPingWorker extends Worker
{
    public NotificationPingWorker(@NonNull Context context, @NonNull WorkerParameters params)
    {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork()
    {
        System.out.println("<<ALARM>>"+"Starting to upload data..");
        Data input = getInputData();
        String payload = input.getString("payload");

        try {
            System.out.println("<<ALARM>>"+"Uploading :-" + input.getString("url"));
            // The payload is URL-encoded as UTF-8 and appended to requestParams, which is used as
            // an already-encoded form string. A missing payload makes encode throw, and the job
            // then reports failure.
            String request = input.getString("requestParams") + "&payload=" + URLEncoder.encode(payload,"UTF-8");

            Set<String> tags = getTags();
            // WorkManager tags each job with its worker class name; removing it leaves only the
            // tags set when the job was enqueued.
            tags.remove("com.taltavik.riextensions.utilities.scheduledNotifications.NotificationPingWorker");

            // The remaining tags are appended in Set.toString form, for example
            // requestSource=uploadWorker[daily].
            request += "&requestSource=uploadWorker" + tags;
            request += "&workerScheduleTime=" + input.getString("scheduleTime");
            System.out.println("<<ALARM>> " + "Sending Request: " + request);
            String response = RIAnalyticsHelper.sendHttpRequest(input.getString("url"), 30000, 30000,request, "POST");

            System.out.println("<<ALARM>> " + "Response: " + response);
        } catch (Exception ioe)
        {
            // Any exception returns failure, which WorkManager does not retry.
            return ListenableWorker.Result.failure();
        }
        return ListenableWorker.Result.success();
    }
}

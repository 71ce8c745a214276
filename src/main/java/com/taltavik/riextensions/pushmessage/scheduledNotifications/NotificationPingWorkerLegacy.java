/*
 * WorkManager worker that posts a legacy notification ping once, with a fixed eventName added, and
 * reports success whenever the request completes without throwing.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

public class NotificationPingWorkerLegacy extends Worker {
    public NotificationPingWorkerLegacy(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Uploads the legacy notification ping once, without checking the response
        System.out.println("<<ALARM>>Starting to upload data..");
        final String payload = getInputData().getString("payload");

        try{
            System.out.println("<<ALARM>>Uploading :-"+ getInputData().getString("url"));
            String stringParams = getInputData().getString("requestParams");
            // A null payload makes encode throw, which gives failure.
            stringParams += "&payload="+ URLEncoder.encode(payload,"UTF-8");

            Set<String> tagSet = getTags();
            tagSet.remove("com.taltavik.riextensions.utilities.scheduledNotifications.NotificationPingWorker");
            stringParams += "&requestSource=uploadWorker"+tagSet;
            stringParams += "&workerScheduleTime="+getInputData().getString("scheduleTime");
            stringParams += "&eventName=notificationImpressionLegacy";
            System.out.println("<<ALARM>> Sending Request: "+stringParams);

            // The response is logged but not examined, so any server reply counts as success; only
            // an exception returns failure, which WorkManager does not retry.
            String response = RIAnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30000, 30000, stringParams, "POST");
            System.out.println("<<ALARM>> Response: "+response);
        }catch(Exception e){
            return Result.failure();
        }
        return Result.success();
    }
}

/*
 * WorkManager worker that posts a queued notification ping to the URL in its input data and asks
 * to be retried until the server replies ok. Its input keys url, payload, scheduleTime and
 * requestParams come from enqueuePingWork.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class NotificationPingWorker extends Worker {
    public NotificationPingWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Uploads the notification ping; retried until the server answers "ok"
        System.out.println("<<NotificationPingWorker>>Starting to upload data..");
        final String payload = getInputData().getString("payload");

        try{
            System.out.println("<<NotificationPingWorker>>Uploading :-"+ getInputData().getString("url")+getTags());
            String params = getInputData().getString("requestParams");
            // A null payload makes URLEncoder.encode throw, which, like a network error, lands in
            // the outer catch and ends in retry.
            params += "&payload="+ URLEncoder.encode(payload,"UTF-8");

            Set<String> tagSet = getTags();
            // WorkManager tags each request with its worker class name; removing it leaves only
            // the caller's tags, which are appended in the Set's bracketed text form.
            tagSet.remove("com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker");
            params += "&requestSource=uploadWorker"+tagSet;
            params += "&workerScheduleTime="+getInputData().getString("scheduleTime");
            params += "&simplifiedJSONResponse=true";
            System.out.println("<<NotificationPingWorker>> Sending Request: "+params);

            String response = RIAnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30000, 30000, params, "POST");
            System.out.println("<<NotificationPingWorker>> Response: "+response);
            // Only a JSON response field equal to ok counts as success; anything else returns
            // retry, and WorkManager reschedules the job under its backoff policy.
            if(response != null){
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("response") && responseObj.getString("response").equals("ok")) {
                        return Result.success();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
        }
        return Result.retry();
    }
}

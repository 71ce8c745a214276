/*
 * Sends cached analytics events to a server, either by a direct HTTP POST or by queuing
 * WorkManager upload jobs. The async methods put work on a single-thread executor, which runs
 * performScheduledUpload or performAutoUpload; both are synchronized, so one instance runs one
 * upload at a time. A scheduled upload takes the cached events and queues worker jobs as a
 * fallback. If the throttle window measured from lastUploadTime has not passed, it stops there;
 * otherwise it posts the first chunk, and an "ok" reply cancels the "ri_analytics" jobs and marks
 * the chunk as sent. lastUploadTime is kept in storage, so the window holds across restarts.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {

    /**
     * Logs a failure event with the initiator and the exception message. The initiator must not be
     * null, since equals is called on it.
     */
    public static void reportUploadFailure(String initiator, Exception e) {
        // Automatic uploads are not reported
        if (initiator.equals("auto")) return;

        DictionaryKeyValue param = new DictionaryKeyValue();
        param.put("requestInitiator", initiator);
        param.put("reason", e.getMessage());
        AnalyticsManager.logRIEvent("analyticsUploadFailed", param, false);
    }

    /**
     * Logs a start event carrying only the initiator; "auto" is skipped as in the other report
     * methods.
     */
    public static void reportUploadStarted(String initiator) {
        // Automatic uploads are not reported
        if (initiator.equals("auto")) return;

        DictionaryKeyValue param = new DictionaryKeyValue();
        param.put("requestInitiator", initiator);
        AnalyticsManager.logRIEvent("analyticsUploadStarted", param, false);
    }

    /**
     * responseTime is the elapsed milliseconds the caller measured from building the request to
     * getting the reply.
     */
    public static void reportUploadSuccess(String initiator, long responseTime) {
        // Automatic uploads are not reported
        if (initiator.equals("auto")) return;

        DictionaryKeyValue param = new DictionaryKeyValue();
        param.put("requestInitiator", initiator);
        param.put("responseTime", responseTime);
        AnalyticsManager.logRIEvent("analyticsUploadSuccess", param, false);
    }


    public boolean isUploading = false;
    /**
     * Epoch milliseconds of the last throttled upload, compared against the configured threshold
     * in performScheduledUpload.
     */
    public long lastUploadTime;
    /**
     * Tasks submitted here run one after another, in the order they were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    public ExecutorUploadModule(){

        // A missing stored value falls back to "0", so the first scheduled upload sees a very
        // large elapsed time and is not throttled. A stored value that is not a number throws
        // NumberFormatException here.
        lastUploadTime = Long.parseLong(RIAnalyticsHelper.getStorageValue("lastUploadTimeForAnalytics", "0"));
    }

    /**
     * Returns at once. Any exception from the upload is caught on the executor thread and logged
     * with only its cause, so the caller never sees a result or an error.
     */
    public void uploadAsync(final boolean ignoreDelay, final String initiator) {
        executor.submit(new Runnable() {
            public boolean isRunning = false;
            public void run() {
                try{
                    performScheduledUpload(ignoreDelay, initiator);
                } catch(Exception e){
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    /**
     * Queues an auto upload with the same one-at-a-time ordering and error handling as
     * uploadAsync.
     */
    public void uploadAutoAsync() {
        executor.submit(new Runnable() {
            public boolean isRunning = false;
            public void run() {
                try {
                    performAutoUpload();
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }
            }
        });
    }

    /**
     * Cancels the work under the given tag and, in every case, the work under "ri_analytics".
     */
    public static void clearWorkTags(String initiator, String tag) {
        WorkManagerHelper.cancelWorkByTag(tag);
        WorkManagerHelper.cancelWorkByTag("ri_analytics");
    }

    public String getUploadUrl() {
        return AppInitializeConfig.getInstance().getAnalyticsUrl();
    }

    /**
     * Stored as a decimal string, which the constructor parses back when the module is created.
     */
    public final void updateLastUploadTime(){
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.saveStorageValue("lastUploadTimeForAnalytics", "" + lastUploadTime);
    }



    @Override
    public void markAsSent(String localUrl, boolean isWorker) {
        // Hands the decoded chunk to the agent; isWorker is false on both direct-upload paths
        // here.
        RIAnalyticsAgent.markUploaded(localUrl, isWorker);
    }

    @Override
    public void onReset() {
    }


    /**
     * The byte budget per job is 9728 minus the encoded params. If the full event string is larger
     * than that budget, it is split into at most the configured maximum number of jobs. Otherwise
     * one job is queued with dataToUpload.
     */
    public final void scheduleWorkers(String dataToUpload, String eventAnalytics, long initialDelay, long defaultGap, String encodedRequestParams, String... tags) {
        RIAnalyticsDebug.log("SCHEDULING WORKER>> Internal Delay : " + initialDelay + " GAP : " + defaultGap, "ExecutorUploader");
        // Bytes left for event data in one work request
        int dataSizeToUploadInBytes = 9728 - encodedRequestParams.getBytes().length;
        // When the params alone take 9728 bytes or more, nothing is queued and no error is raised.
        if (dataSizeToUploadInBytes > 0) {
            if (eventAnalytics.getBytes().length > dataSizeToUploadInBytes) {
                // Break the chunk into chunks and created multiple Jobs
                String[] chunks = RIAnalyticsAgent.chunkify(eventAnalytics, dataSizeToUploadInBytes, AppInitializeConfig.getInstance().getMaxWorkManagerJobs());
                for (int i = 0; i < chunks.length; i++) {
                    // The jobs are staggered by the gap; for example, with initialDelay 30 and gap
                    // 10, chunks 0, 1 and 2 are queued at delays of 30, 40 and 50.
                    long delay = initialDelay + (i * (defaultGap));
                    WorkManagerHelper.enqueueUpload(chunks[i], encodedRequestParams, delay, getUploadUrl(), tags);
                }
            } else {
                // This queues dataToUpload (the first chunk), not the whole eventAnalytics string.
                WorkManagerHelper.enqueueUpload(dataToUpload, encodedRequestParams, initialDelay, getUploadUrl(), tags);
            }
        }
    }


    /**
     * Runs the throttled upload path. The worker fallback is queued before any direct post, so the
     * events stay queued even if the post fails.
     */
    public final synchronized void performScheduledUpload(boolean ignoreDelay, String initiator){
        long currentTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Start>>-----------------------" + currentTime + "-------------------", "ExecutorUploader");
        RIAnalyticsDebug.log("Received upload request from.." + initiator + "..at..." + currentTime + " Should Ignore Delay? " + ignoreDelay, "ExecutorUploader");

        int workManagerDelay = AppInitializeConfig.getInstance().getWorkManagerDelayInSeconds();
        int workManagerGap = AppInitializeConfig.getInstance().getWorkManagerGapInSeconds();
        // Seconds since the last throttled upload; for example, 20000 ms ago gives 20. It goes
        // negative if the clock is now earlier than lastUploadTime.
        long nextChance = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - lastUploadTime);
        long nextChanceDelay = AppInitializeConfig.getInstance().getUploadTimeThresholdInSeconds();
        // A negative elapsed time is treated as a full threshold, so the window counts as passed,
        // unless delay is ignored anyway.
        if (nextChance < 0 && !ignoreDelay) nextChance = nextChanceDelay;

        String eventDataString = RIAnalyticsAgent.takeCachedEvents();
        // No events means nothing is uploaded and no workers are queued.
        if (eventDataString.isEmpty()) {
            RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }
        // A limit of 1 is passed and only chunks[0] is used for the direct post; the full string
        // still goes to scheduleWorkers.
        String[] chunks = RIAnalyticsAgent.chunkify(eventDataString, AppInitializeConfig.getInstance().getChunkSizeInBytes(), 1);
        DictionaryKeyValue deviceParams = RIAnalyticsHelper.getDeviceParams();
        // The initiator is added before encoding, so the queued jobs carry it too.
        deviceParams.put("requestInitiator", initiator);
        String encodedRequestParams = RIAnalyticsHelper.encodeParams(deviceParams);
        String dataToUpload = chunks[0];

        if (dataToUpload == null) {
            RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader");
            return;
        }

        try {
            // Schedule WM...in WM mode for remaining part
            if (nextChanceDelay - nextChance > 0 && dataToUpload.getBytes().length < AppInitializeConfig.getInstance().getChunkSizeInBytes() && !ignoreDelay) { // Schedule Work Manager with new Time
                // For example, with a threshold of 60 s, 20 s elapsed and a failed-upload delay of
                // 15 s, the workers run after 60 - 20 + 15 = 55 s and no direct upload happens
                // now.
                long fallbackTimer = nextChanceDelay - nextChance + AppInitializeConfig.getInstance().getFailedUploadAutoScheduleDelay();
                RIAnalyticsDebug.log("Scheduling auto remaining data dump after " + fallbackTimer + "s, dataToUpload is :" + dataToUpload, "ExecutorUploader");
                // These jobs get both tags, so a later successful post that cancels "ri_analytics"
                // also removes them.
                scheduleWorkers(dataToUpload, eventDataString, fallbackTimer, workManagerGap, encodedRequestParams, "ri_analytics_reliable", "ri_analytics");
                RIAnalyticsDebug.log("Can Schedule Actual Upload after " + (nextChanceDelay - nextChance) + "s, dataToUpload is :" + dataToUpload, "ExecutorUploader");
                return;
            } else {
                try {
                    // Older jobs stay queued, since they hold events already taken from the
                    // cache.
                    scheduleWorkers(dataToUpload, eventDataString, workManagerDelay, workManagerGap, encodedRequestParams, "ri_analytics");
                } catch (Exception e) {
                    // A scheduling failure is only logged; the direct upload below still goes
                    // ahead.
                    RIAnalyticsDebug.log("Exception in scheduling workers...", "ExecutorUploader", "Error");
                    e.printStackTrace();
                }
            }
            // The direct post happens only when the configured worker delay is positive; otherwise
            // the queued workers alone carry the data.
            if(workManagerDelay <= 0) return;

            // Do Actual Upload
            reportUploadStarted(initiator);
            // Uploads that ignore the delay leave lastUploadTime alone, so they do not restart the
            // throttle window.
            if (!ignoreDelay) {
                updateLastUploadTime();
            }

            RIAnalyticsDebug.log("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            long scheduleTime = System.currentTimeMillis();
            // deviceParams is reused: the chunk and timing fields are added to it and it is
            // re-encoded, so the post carries both the device fields and the data.
            deviceParams.put("data", dataToUpload);
            deviceParams.put("requestSource", "executor_" + initiator);
            deviceParams.put("requestTime", "" + scheduleTime);
            deviceParams.put("scheduleTime", "" + scheduleTime);
            deviceParams.put("simplifiedJSONResponse", "true");
            encodedRequestParams = RIAnalyticsHelper.encodeParams(deviceParams);

            // Blocking call
            String response = RIAnalyticsHelper.sendHttpRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), encodedRequestParams, "POST");

            RIAnalyticsDebug.log("Received Response:-" + response, "ExecutorUploader");
            // A null response is reported as "response_null", and the queued workers remain.
            if(response!=null) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // Only a "response" field equal to "ok" counts as success. Any other reply
                    // leaves the workers queued and reports neither success nor failure.
                    if (responseJSON.has("response") && responseJSON.getString("response").equals("ok")) {
                        WorkManagerHelper.cancelWorkByTag("ri_analytics");
                        markAsSent(RIAnalyticsAgent.encoder.decode(dataToUpload), false);
                        reportUploadSuccess(initiator, System.currentTimeMillis() - scheduleTime);
                    }
                }catch (Exception e){
                    reportUploadFailure(initiator, e);
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }
            } else reportUploadFailure(initiator, new Exception("response_null"));
        } catch (Exception e) {
            reportUploadFailure(initiator, e);
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.log("Finished upload request..." + currentTime, "ExecutorUploader");
        RIAnalyticsDebug.log("End>>-----------------------" + currentTime + "-------------------", "ExecutorUploader");
    }

    /**
     * Posts the first chunk directly, with no throttle check, no worker scheduling and no
     * lastUploadTime update. Its reports are suppressed because the initiator is "auto".
     */
    public final synchronized void performAutoUpload(){
        long currentTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Start>>-----------------------" + currentTime + "-------------------", "ExecutorUploader");
        RIAnalyticsDebug.log("Received upload request..." + currentTime, "ExecutorUploader");

        String eventDataString = RIAnalyticsAgent.takeCachedEvents();
        if (eventDataString.isEmpty()) {
            RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }
        String[] chunks = RIAnalyticsAgent.chunkify(eventDataString, AppInitializeConfig.getInstance().getChunkSizeInBytes(), 1);
        DictionaryKeyValue deviceParams = RIAnalyticsHelper.getDeviceParams();
        deviceParams.put("requestInitiator", "auto");
        String encodedRequestParams;
        String dataToUpload = chunks[0];

        // As in the scheduled path, a null first chunk ends the call before any request is built.
        if (dataToUpload == null) {
            RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader");
            return;
        }

        // Do Actual Upload
        try {
            RIAnalyticsDebug.log("Uploading :-" + dataToUpload.getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");
            deviceParams.put("data", dataToUpload);
            deviceParams.put("requestSource", "executor_auto");
            deviceParams.put("requestTime", "" + System.currentTimeMillis());
            // requestTime and scheduleTime each read the clock separately here, so they can differ
            // slightly.
            deviceParams.put("scheduleTime", "" + System.currentTimeMillis());
            deviceParams.put("simplifiedJSONResponse", "true");
            encodedRequestParams = RIAnalyticsHelper.encodeParams(deviceParams);

            // Blocking call
            String response = RIAnalyticsHelper.sendHttpRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), encodedRequestParams, "POST");

            RIAnalyticsDebug.log("Received Response:-" + response, "ExecutorUploader");
            if(response!=null) {
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("response") && responseJSON.getString("response").equals("ok")) {
                        // Unlike the scheduled path, success here does not cancel any queued
                        // worker jobs.
                        markAsSent(RIAnalyticsAgent.encoder.decode(dataToUpload), false);
                    }
                }catch (Exception e){
                    // A bad or null response is only logged; the taken events are not re-queued on
                    // this path.
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader", "Error");
        }
        RIAnalyticsDebug.log("Finished upload request..." + currentTime, "ExecutorUploader");
        RIAnalyticsDebug.log("END>>---------------------" + currentTime + "-------------------", "ExecutorUploader");
    }
}

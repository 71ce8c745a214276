/*
 * Wraps WorkManager queries and enqueueing for analytics upload jobs, mostly those tagged
 * "ri_analytics". enqueueUpload checks remaining capacity against the configured job limit and
 * schedules an AnalyticsUploadWorker that needs a network connection. collectTransitEvents turns
 * payloads of running and succeeded jobs into event ids, while flushCompletedWork hands succeeded
 * payloads to RIAnalyticsAgent and then prunes finished work. Each query blocks on the returned
 * future and catches exceptions, printing the stack trace.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.common.util.concurrent.ListenableFuture;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkManagerHelper {

    /**
     * Cancels each job with the tag that is not RUNNING, so an upload in progress can finish; a
     * failure on one job does not stop the rest.
     */
    public static void cancelWorkByTag(String tag) {
        try {
            ListenableFuture<List<WorkInfo>> futureIds = WorkManager.getInstance((Context) ExtensionManager.activityContext).getWorkInfosByTag(tag);
            // get() blocks the calling thread until WorkManager returns the job list.
            List<WorkInfo> workInfos = futureIds.get();
            for (int i = 0; i < workInfos.size(); i++) {
                try {
                    WorkInfo workInfo = workInfos.get(i);
                    if (workInfo.getState() != WorkInfo.State.RUNNING) {
                        WorkManager.getInstance((Context) ExtensionManager.activityContext).cancelWorkById(workInfo.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every extension preference whose key passes Utility.isUuid, keeps the rest, then
     * prints the elapsed milliseconds.
     */
    public static void clearStorage(){
        try {
            long start=System.currentTimeMillis();
            java.util.ArrayList<String> trash = new java.util.ArrayList<>();

            SharedPreferences prefs = Utility.getExtensionPrefs();
            // Keys are copied out first and removed in a second pass, so removal through Storage
            // never changes the map being iterated.
            Map<String, Object> allEntries = new HashMap<>();
            allEntries.putAll(prefs.getAll());
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String workerID = entry.getKey();
                if (entry.getKey() != null) {

                    if (Utility.isUuid(workerID)){
                        trash.add(workerID);
                    }
                }
            }
            for (int i = 0; i < trash.size(); i++) {
                Storage.remove(trash.get(i));
            }

        long end=System.currentTimeMillis();
            System.out.println("CLEAR_TIME>>"+(end-start));
    }catch (Exception e){
        e.printStackTrace();
    }

    }

    /**
     * Returns ids of events held by in-flight or succeeded jobs that have not been pruned yet; a
     * failure before the parse loop returns an empty list.
     */
    public static ArrayList collectTransitEvents() {
        try {


            // fetch running workers
            ArrayList allData = new ArrayList();
            ListenableFuture<List<WorkInfo>> futureIds = WorkManager.getInstance((Context) ExtensionManager.activityContext).getWorkInfosByTag("ri_analytics");
            List<WorkInfo> workInfos = futureIds.get();
            for (int i = 0; i < workInfos.size(); i++) {
                WorkInfo workInfo = workInfos.get(i);
                // Succeeded jobs carry the payload in output data and running jobs in the progress
                // set by the worker's constructor; jobs in every other state are skipped. A
                // succeeded job whose upload was rejected contributes "Failed" rather than a
                // payload.
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    RIAnalyticsDebug.log("succeeded Worker, Data is " + workInfo.getOutputData().getString("DATA"), "WorkManagerHelper");
                    allData.add(workInfo.getOutputData().getString("DATA"));
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    RIAnalyticsDebug.log("Running Worker, Data is " + workInfo.getProgress().getString("DATA"), "WorkManagerHelper");
                    allData.add(workInfo.getProgress().getString("DATA"));
                } else {
                    // workers in other states are ignored
                }
            }
            // decodeCompletedWork yields newline-separated JSON events; lines of one character or
            // less are skipped, and a line that does not parse is dropped without stopping the
            // rest.
            String[] events = RIAnalyticsAgent.decodeCompletedWork(allData).split("\n");
            ArrayList transitEvents = new ArrayList();

            for (String line : events) {
                try {
                    if (line.length()>1) {
                        RIAnalyticsDebug.log("Adding Event to transit list = " + line, "WorkManagerHelper");
                        JSONObject eventJSON = new JSONObject(line);
                        transitEvents.add(RIAnalyticsAgent.eventId(eventJSON));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return transitEvents;

        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }

    }

    /**
     * Capacity is the configured maximum minus ENQUEUED and RUNNING jobs, floored at 0: a limit of
     * 5 with 2 enqueued and 1 running gives 2. If the query fails both counts stay 0 and the full
     * limit is returned.
     */
    public static int remainingWorkerCapacity() {

        // fetch running workers
        int remaining = 0, enqueued = 0,running=0;
        try {
            ListenableFuture<List<WorkInfo>> futureIds = WorkManager.getInstance((Context) ExtensionManager.activityContext).getWorkInfosByTag("ri_analytics");
            List<WorkInfo> workInfos = futureIds.get();
            for (int i = 0; i < workInfos.size(); i++) {
                WorkInfo workInfo = workInfos.get(i);
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    enqueued++;
                    remaining++;
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    remaining++;
                    running++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RIAnalyticsDebug.log("Running Workers " + running + " Enqueued Workers " + enqueued, "WorkManagerHelper");

        return Math.max(0, AppInitializeConfig.getInstance().getMaxWorkManagerJobs() - remaining);
    }

    /**
     * Saves the payloads of SUCCEEDED jobs through RIAnalyticsAgent, then prunes finished work.
     */
    public static void flushCompletedWork() {
        ArrayList allData = new ArrayList();

        try {
            ListenableFuture<List<WorkInfo>> futureIds = WorkManager.getInstance((Context) ExtensionManager.activityContext).getWorkInfosByTag("ri_analytics");
            List<WorkInfo> workInfos = futureIds.get();
            for (int i = 0; i < workInfos.size(); i++) {
                try {
                    WorkInfo workInfo = workInfos.get(i);
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        allData.add(workInfo.getOutputData().getString("DATA"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Saving must precede pruneWork, which deletes finished jobs and their output data; if
            // saving throws, the catch skips the prune so the outputs can be read again later.
            RIAnalyticsAgent.saveCompletedWork(allData);
            // all work done, prune finished work
            WorkManager.getInstance((Context) ExtensionManager.activityContext).pruneWork();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True as soon as one job with the tag is RUNNING; false when none is or when the query fails.
     */
    public static boolean hasRunningWorkers(String tag) {
        boolean hasWorker = false;
        try {
            ListenableFuture<List<WorkInfo>> futureIds = WorkManager.getInstance(ExtensionManager.getActivityContext()).getWorkInfosByTag(tag);
            List<WorkInfo> workInfos = futureIds.get();
            for (WorkInfo i : workInfos) {
                if (i.getState() == WorkInfo.State.RUNNING) {
                    hasWorker = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasWorker;
    }

    /**
     * Returns false only when no worker capacity is left; a null payload returns true without
     * scheduling anything, as does an exception while building or enqueueing the request.
     */
    public static boolean enqueueUpload(String data, String requestParams, long delayInSec, String url, String... tags) {
        if (data == null) return true;

        try {

            // If available capacity is zero then return false
            if (WorkManagerHelper.remainingWorkerCapacity() <= 0) {
                RIAnalyticsDebug.log("Max Worker Limit Reached...", "WorkManagerHelper");
                return false;
            }

            // build constraints
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();


            // Build worker
            WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);
            // These keys are the ones AnalyticsUploadWorker reads; SCHEDULE_TIME records the
            // enqueue time in milliseconds and both timeouts come from AppInitializeConfig.
            Data.Builder builder1 = new Data.Builder()
                    .putString("delay", delayInSec + "")
                    .putString("SCHEDULE_TIME", System.currentTimeMillis() + "")
                    .putString("URL", url)
                    .putString("DATA", data + "")
                    .putString("REQUEST_PARAMS", requestParams)
                    .putInt("CONNECTION_TIMEOUT", AppInitializeConfig.getInstance().getResponseConnectionTimeout())
                    .putInt("RESPONSE_READ_TIMEOUT", AppInitializeConfig.getInstance().getResponseReadTimeout());


            builder.setInputData(builder1.build());

            // The capacity, transit and flush queries count a job only when one of these tags is
            // "ri_analytics".
            for (int i = 0; i < tags.length; i++) {
                builder.addTag(tags[i]);
            }

            // Build the worker
            WorkRequest uploadWorkRequest;
            // A delay of 0 skips setInitialDelay; either way the job waits for a connected
            // network.
            if (delayInSec != 0) {
                uploadWorkRequest = builder
                        .setConstraints(constraints)
                        .setInitialDelay(delayInSec, TimeUnit.SECONDS)
                        .build();
            } else {
                uploadWorkRequest = builder
                        .setConstraints(constraints)
                        .build();
            }

            WorkManager.getInstance((Context) ExtensionManager.activityContext).enqueue(uploadWorkRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}

/*
 * A WorkManager job that rebuilds the upload zip and posts it with the parameters given when it
 * was enqueued, using CloudSyncUploader.postMultipartUpload with no info, so that call makes no
 * timeout checks. It sets the extension manager's context when it starts and clears it on every
 * exit. Between steps it checks whether it was stopped, which happens when the tag is cancelled.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;

import java.io.File;
import java.util.ArrayList;

public class CloudSyncWorker extends Worker {

    public Context appContext;

    /**
     * Set from the isDebugBuild input at the start of doWork; until then debugLog prints nothing.
     */
    public boolean debugEnabled;

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public CloudSyncWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);

        this.appContext = appContext;
    }

    /**
     * Output goes to standard out with the thread id, and only when debugEnabled is set.
     */
    public void debugLog(Object obj, Class tag) {
        if (debugEnabled) {
            System.out.println("[CLD][" + tag.getSimpleName() + "] " + obj + ", threadID: " + Thread.currentThread().getId());
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            // The context is set first because createUploadZip and the upload run against it, and
            // every return path below sets it back to null.
            ExtensionManager.setAppContext(appContext);

            // When the flag is true the worker also marks the initial sync as done and turns on
            // the shared debug logs.
            debugEnabled = getInputData().getBoolean("isDebugBuild", false);

            if (debugEnabled) {
                CloudSyncManager.initialSyncDone = true;
                Debug.setEnabled(true); //enabling debug logs
            }

            debugLog("(worker) Worker start with context " + appContext, CloudSyncWorker.class);

            long time = System.currentTimeMillis();

            String urlStr = getInputData().getString("url");

            // The worker adds its own source and spot fields to the parameters that were stored
            // when it was enqueued.
            String postParams = getInputData().getString("requestParams") + "&requestSource=uploadWorker";
            postParams += "&cloudSyncSpot=worker";

            debugLog("(worker) Worker POST_PARAMS " + postParams, CloudSyncWorker.class);

            // A stop before the zip is built ends the job as a failure with nothing sent.
            if (isStopped()) {
                debugLog("(worker) " + "<<Worker :(Cancel detected, returning1)", CloudSyncWorker.class);

                //resetting extension manager
                ExtensionManager.setAppContext(null);

                return Result.failure();
            }

            ArrayList<File> files = new ArrayList<>();
            // The tag is empty, and a null result would still be added to the list.
            File zipFile = CloudSyncUtils.createUploadZip(appContext, "");
            files.add(zipFile);

            // This second check covers a cancel that arrives while the zip was being built.
            if (isStopped()) {
                debugLog("(worker) " + "<<Worker :(Cancel detected, returning2)", CloudSyncWorker.class);

                //resetting extension manager
                ExtensionManager.setAppContext(null);

                return Result.failure();
            }

            // The response is only logged; any return, null included, leads to Result.success
            // below.
            String response = CloudSyncUploader.postMultipartUpload(urlStr, postParams, files, "(worker) ", null);

            debugLog("(worker) " + "<<Worker :(Done)  " + response, CloudSyncWorker.class);

            debugLog("(worker) " + "<<Worker :(time taken)  " + (System.currentTimeMillis() - time), CloudSyncWorker.class);

        } catch (Exception e) {
            // Any exception clears the context and ends the job as a failure.
            debugLog("(worker) " + "Worker exception", CloudSyncWorker.class);

            e.printStackTrace();

            //resetting extension manager
            ExtensionManager.setAppContext(null);

            return Result.failure();
        }

        //resetting extension manager
        ExtensionManager.setAppContext(null);

        return Result.success();
    }
}

/*
 * Keeps the app's saved preferences in step with a sync server and runs Google, Facebook and
 * Amazon sign-in and sign-out on top of that sync, all through static state shared by every
 * caller. initCloudSync must run first: it creates the single-thread executor, waits for
 * background upload workers, checks any earlier restore and runs the initial sync. Sign-in,
 * sign-out and async requests each register a listener and queue a SendPrefsToCloudInfo on that
 * executor. sendPrefsToCloudSync uploads under syncLock and branches on the reply's "status":
 * restore server data and restart, plain success, a multi-device conflict view, clear storage and
 * restart, an update dialog, or failure. onSendPrefsFailure reports the failure and clears the
 * pending listeners.
 */
package com.taltavik.riextensions.cloudsync2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.TimeOutChecker;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.cloudsync2.facebooklogin.FacebookLogInAPI;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressDialogAndroid;
import com.taltavik.riextensions.ui.dialogbox.implementations.ProgressSpinnerAndroid;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CloudSyncManager {
    public static String amazonCodePairUrl = "https://api.amazon.com/auth/o2/create/codepair";
    public static String amazonTokenUrl = "https://api.amazon.com/auth/o2/token";
    public static String amazonProfileUrl = "https://api.amazon.com/user/profile";
    public static String facebookDeviceLoginUrl = "https://graph.facebook.com/v2.6/device/login";
    public static String facebookDeviceLoginStatusUrl = "https://graph.facebook.com/v2.6/device/login_status";
    public static int selectedTableId = -1;
    /**
     * Per-provider login callbacks; every success and failure path below sets the matching one
     * back to null.
     */
    public static LogInAPIListener googleLogInListener;
    public static LogInAPIListener facebookLogInListener;
    public static LogInAPIListener amazonLogInListener;
    /**
     * Set once by onSplashViewTimeExpired and read only by shouldStopSync, where it ends an
     * initial-sync restore.
     */
    public static boolean splashViewTimeExpired = false;
    /**
     * Set by onClientTimeOut and reset to false at the start of each sign-in or sign-out; while
     * true, failure callbacks to listeners are skipped and checkTimeOut makes the restore path
     * stop.
     */
    public static boolean timedOut = false;
    /**
     * Guards hideProgressSpinner so hide2 is only called on a spinner that showProgressSpinner
     * created.
     */
    public static boolean progressSpinnerShowing = false;
    public static ProgressDialogAndroid progressSpinner;
    /**
     * While true, isPrefsSyncBlocked reports every prefs file except the non-cloud prefs as
     * blocked; the render-thread part of restartApp clears it.
     */
    public static boolean appRestarting = false;

    public static int delayTimeDebug = 0;
    // set from the cloud-sync config ("printDebugs", "amazonPingInterval")
    public static boolean printDebugs = false;
    public static int amazonPingInterval;
    public static boolean cloudSyncEnabled = false;
    public static boolean forceSync = false;
    public static boolean initialSyncDone = false;
    /**
     * Upper bound for waitForWorkerThread; the default 2 seconds becomes 2000 ms, polled every 200
     * ms, so about ten checks at most.
     */
    public static float workerWaitSeconds = 2f;
    /**
     * Raw reply of the last upload, "noInternet" when there was no connection, or null after an
     * exception; onSendPrefsFailure puts it in its failure reports.
     */
    public static String lastResponse;

    /**
     * Taken from the "userPK" key of each reply and overwritten on every sync; null when the reply
     * is missing, unparsable or lacks the key.
     */
    public static String userPk;
    public static int syncAttemptCount = 0;
    /**
     * Loaded from remote config with "15" as the default and passed to each listener's onProgress;
     * it stays 0 if the config value can't be parsed on the first load.
     */
    public static float signInTimeOutSeconds;
    /**
     * When true, onAppPause skips its upload; the failed-restore branches set it back to false.
     */
    public static boolean haltOnPauseUpload = false;
    public static boolean uploadDisabled = false;

    /**
     * True while InitTracker has not yet been given a final status for the init; markInitSuccess
     * and the no-network path clear it, so a success or failure status is sent at most once per
     * init.
     */
    public static boolean initPending = false;
    /**
     * Set by the sign-out methods; notifySignOutResult matches "amazon" and "google" and treats
     * any other value as Facebook.
     */
    public static String signInProvider = null;


    /**
     * Created in initCloudSync as a single-thread executor, so queued syncs run one at a time in
     * the order they were submitted.
     */
    public static ExecutorService syncExecutor;
    public static ExecutorService secondaryExecutor;

    public static FacebookLogInAPI facebookLogInApi;
    public static GoogleAmazonLogInAPI googleAmazonLogInApi;

    /**
     * Serialises sendPrefsToCloudSync between the executor thread and direct callers, such as the
     * initial sync in initCloudSync, which runs on the caller's thread.
     */
    public static Object syncLock = new Object();

    /**
     * Non-null means a sign-in is in progress; new sign-in requests are refused until a success or
     * failure path clears it.
     */
    public static SignInListener signInListener;
    /**
     * Non-null means a sign-out is in progress; in every reply branch it is checked before any
     * sign-in listener, so a sign-out result wins.
     */
    public static SignOutListener signOutListener;
    /**
     * Told when the server holds newer data or a multi-device conflict is found, and told again
     * when a restart or an async sync finishes.
     */
    public static ConflictListener conflictListener;

    public static boolean isCloudSyncEnabled() {
        return cloudSyncEnabled;
    }

    /**
     * These five status checks work the same way: each is true only when the JSON has a "status"
     * key equal, ignoring case, to one fixed value, and a null reply or a missing key gives false.
     */
    public static boolean isStatusOk(JsonValue jsonValue) {
        if (jsonValue == null) {
            return false;
        }
        if (jsonValue.has("status")) {
            return jsonValue.getString("status", "").equalsIgnoreCase("ok");
        }
        return false;
    }

    public static boolean isUpdateRequired(JsonValue jsonValue) {
        if (jsonValue == null) {
            return false;
        }
        if (jsonValue.has("status")) {
            return jsonValue.getString("status", "").equalsIgnoreCase("updateRequired");
        }
        return false;
    }

    public static boolean isMultipleDevicesDetected(JsonValue jsonValue) {
        if (jsonValue == null) {
            return false;
        }
        if (jsonValue.has("status")) {
            return jsonValue.getString("status", "").equalsIgnoreCase("multipleDevicesDetected");
        }
        return false;
    }

    public static boolean isLatestDataPresentOnServer(JsonValue jsonValue) {
        if (jsonValue == null) {
            return false;
        }
        if (jsonValue.has("status")) {
            return jsonValue.getString("status", "").equalsIgnoreCase("latestDataPresentOnServer");
        }
        return false;
    }

    public static boolean isClearStorage(JsonValue jsonValue) {
        if (jsonValue == null) {
            return false;
        }
        if (jsonValue.has("status")) {
            return jsonValue.getString("status", "").equalsIgnoreCase("clearStorage");
        }
        return false;
    }

    /**
     * Always returns a two-element array of title and message; a null reply or a missing key gives
     * empty strings rather than null.
     */
    public static String[] getDialogTitleAndMessage(JsonValue jsonValue) {
        if (jsonValue == null) {
            return new String[]{"", ""};
        }
        String title = jsonValue.getString("title", "");
        String message = jsonValue.getString("message", "");
        return new String[]{title, message};
    }

    /**
     * Parses "tableId,deployType" or a bare "tableId" and queues a sync for that table; "42,dev"
     * gives table 42 with data type "dev", and "42" gives table 42 with "prod". "42," splits to
     * one part, so reading the second part throws, the catch returns and nothing is sent. It does
     * not check the enabled flag but uses syncExecutor, so initCloudSync must have run.
     */
    public static void retrieveRealUserData(final String userData) {
        if (userData == null || userData.equals("")) {
            return;
        }
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncUtils.logDebug("retrieveRealUserData: " + userData, CloudSyncManager.class);

                int tableId;
                String deployType;

                try {
                    if (userData.contains(",")) {
                        String[] parts = userData.split(",");
                        tableId = Integer.parseInt(parts[0]);
                        deployType = parts[1];
                    } else {
                        tableId = Integer.parseInt(userData);
                        deployType = "prod";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
                queryInfo.cloudSyncTableId = tableId;
                queryInfo.dataType = deployType;

                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * Resets the shared state before the enabled check, so a second init starts with no leftover
     * listeners, provider or response. The executor is created even when sync is disabled, so
     * retrieveRealUserData still has a thread to use.
     */
    public static void initCloudSync() {
        syncExecutor = Executors.newSingleThreadExecutor();
        InitTracker.onModuleStarted("CloudSyncManager.init");
        initPending = true;
        progressSpinnerShowing = false;
        haltOnPauseUpload = false;
        googleLogInListener = null;
        amazonLogInListener = null;
        secondaryExecutor = null;
        facebookLogInListener = null;
        uploadDisabled = false;
        lastResponse = null;
        signInListener = null;
        signOutListener = null;
        signInProvider = null;
        userPk = null;

        if (!isCloudSyncEnabled()) {
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.disabled);
            initPending = false;
            CloudSyncUtils.logDebug("CloudSync enabled: false", CloudSyncUtils.class);
            return;
        }

        // Disable the extension if there is some data saved for real user
        if (getRealUserDataTableId() > 0) {
            // The table id is written only by the real-user restore in sendPrefsToCloudSync; once
            // stored, every later init turns cloud sync off here.
            cloudSyncEnabled = false;
            CloudSyncUtils.logDebug("CloudSync force enabled: false", CloudSyncUtils.class);
            return;
        }

        CloudSyncUtils.logDebug("CloudSync enabled: true", CloudSyncUtils.class);

        AnalyticsManager.logRIEvent("cloudSyncInit", new DictionaryKeyValue<>(), false);

        //initialize objects
        googleAmazonLogInApi = ModuleInstanceProvider.createGoogleLogIn();
        googleAmazonLogInApi.logOut();

        facebookLogInApi = new FacebookLogInAPI();
        facebookLogInApi.init();

        CloudSyncUtils.logDebug("(onExtensionInit)", CloudSyncUploader.class);

        // Blocks the caller for up to workerWaitSeconds while a worker tagged CLOUD_SYNC_WORKER is
        // running, before the restore check and the initial sync.
        waitForWorkerThread();

        String verifyResult = CloudSyncDataRestoreReport.verifyRestoredData();
        CloudSyncUtils.logDebug("verifyIntegrityOfDataAfterDataRestore result: " + verifyResult, CloudSyncManager.class);

        // "return" ends init here, "restart" restarts the app and ends init, and any other result
        // goes on to the initial sync.
        if (verifyResult.equals("return")) {
            return;
        } else if (verifyResult.equals("restart")) {
            restartApp();
            return;
        }

        // The initial sync runs on the calling thread under syncLock, not on syncExecutor, so
        // initCloudSync returns only after the upload and any restore.
        SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
        queryInfo.initialSync = true;

        sendPrefsToCloud(queryInfo);
    }

    /**
     * Checks run in order: uploads disabled, then a halted pause upload, then sync disabled; only
     * when all three pass is a pause upload submitted.
     */
    public static void onAppPause() {
        if (uploadDisabled) {
            return;
        }
        if (haltOnPauseUpload) {
            CloudSyncUtils.logDebugUntagged("onPause: haltOnPauseUpload: true");
            return;
        }

        if (!isCloudSyncEnabled()) {
            return;
        }
        CloudSyncUploader.submitPauseUpload();
    }

    public static void onSplashViewTimeExpired() {
        splashViewTimeExpired = true;
        CloudSyncUtils.logDebug("SplashViewTimeExpired true", CloudSyncUtils.class);
    }

    /**
     * Reports the failed upload, lets the conflict view handle it and hides the spinner, then ends
     * at most one pending request. A pending sign-out wins; otherwise the first provider info
     * found in queryInfo picks the sign-in to fail. After a time-out the sign-in callback is
     * skipped, but the listener is still cleared so a new sign-in can start.
     */
    public static void onSendPrefsFailure(SendPrefsToCloudInfo queryInfo, String tag) {
        CloudSyncUtils.logDebug(tag + "onSendPrefsFailure response: " + lastResponse, CloudSyncUtils.class);

        CloudSyncAnalytics.reportUploadFailed(lastResponse);

        ViewCloudSyncConflict.handleSyncFailure(queryInfo);

        hideProgressSpinner();

        if (signOutListener != null) {
            notifySignOutResult(false, false);
        } else if (queryInfo.amazonInfo != null && signInListener != null) {
            if (!timedOut) {
                signInListener.onComplete(false, false);
            }
            signInListener = null;
            amazonLogInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Amazon", "response_" + lastResponse);
        } else if (queryInfo.googleInfo != null && signInListener != null) {
            if (!timedOut) {
                signInListener.onComplete(false, false);
            }
            signInListener = null;
            googleLogInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Google", "response_" + lastResponse);
        } else if (queryInfo.facebookInfo != null && signInListener != null) {
            if (!timedOut) {
                signInListener.onComplete(false, false);
            }
            signInListener = null;
            facebookLogInListener = null;
            CloudSyncUtils.logDebug(tag +"5 facebookLogInAPIListener = null", CloudSyncUtils.class);
            CloudSyncAnalytics.reportSignInFailed("Facebook", "response_" + lastResponse);
        }
    }

    public static void onClientTimeOut() {
        timedOut = true;
        CloudSyncUtils.logDebug("time Out Called by Client", CloudSyncManager.class);
    }

    /**
     * Returns null for null input or any parse error, and every status check treats null as no
     * match, so such a reply ends in the last failure branch of sendPrefsToCloudSync.
     */
    public static JsonValue parseJson(String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            return new JsonReader().parse(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns at once when no worker is running; otherwise it sleeps 200 ms per pass and stops
     * when the workers finish or the time runs out. The time check comes before each worker check,
     * so the last pass may end on the time-out even if the worker just finished.
     */
    public static void waitForWorkerThread() {
        long timeoutMillis = (long) (workerWaitSeconds * 1000);
        long startTime = System.currentTimeMillis();
        if (WorkManagerHelper.hasRunningWorkers("CLOUD_SYNC_WORKER")) {
            CloudSyncUtils.logDebug("pauseForWorkerThreadRunning true", CloudSyncManager.class);
        } else {
            CloudSyncUtils.logDebug("pauseForWorkerThreadRunning false", CloudSyncManager.class);
            return;
        }
        try {
            while (true) {
                Thread.sleep(200);
                if ((System.currentTimeMillis() - startTime) >= timeoutMillis) {
                    CloudSyncUtils.logDebug("pauseForWorkerThreadRunning Timeout reached", CloudSyncManager.class);
                    break;
                }
                boolean hasRunningWorkers = WorkManagerHelper.hasRunningWorkers("CLOUD_SYNC_WORKER");
                if (!hasRunningWorkers) {
                    CloudSyncUtils.logDebug("pauseForWorkerThreadRunning Work finished", CloudSyncManager.class);
                    break;
                } else {
                    CloudSyncUtils.logDebug("pauseForWorkerThreadRunning true", CloudSyncManager.class);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag so callers further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Prefers the id the server stored earlier; the "---" default means none was stored. Otherwise
     * it reads the id from the downloaded zip through a one-element array that the unzip helper
     * fills. It returns null when the zip is missing, holds no id, or any Exception or Error is
     * thrown.
     */
    public static String getInstallationId() {
        String uidFromServer = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
        if (!uidFromServer.equals("---")) {
            return uidFromServer;
        }

        try {
            FileHandle downloadedFileHandle = Gdx.files.local("downloaded_cloud_sync.zip");
            if (downloadedFileHandle.exists()) {
                File zisFile = downloadedFileHandle.file();

                String[] installationId = new String[1];
                if (CloudSyncUtils.unzipPrefsAndGetInstallId(zisFile, installationId) && installationId[0] != null) {
                    // getDir returns a folder inside the app's data directory, so its parent is
                    // that data directory, and shared_prefs_temp sits next to it; it is deleted
                    // only when an id was found.
                    File dir = ((Context) ExtensionManager.activityContext).getDir("", Context.MODE_PRIVATE);
                    File parentDir = dir.getParentFile();

                    FileHandle tempDirPath = Gdx.files.getFileHandle(parentDir.getPath() + "/shared_prefs_temp", Files.FileType.Absolute);
                    tempDirPath.deleteDirectory();
                    return installationId[0];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A value that can't be parsed leaves signInTimeOutSeconds as it was, 0 before any successful
     * load.
     */
    public static void loadRemoteConfigValues() {
        try {
            signInTimeOutSeconds = Float.parseFloat(RemoteConfigManager.getStringOrDefault(ExtensionConstants.cloudSyncSignInTimeOutKey, "15"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        CloudSyncUtils.logDebug("remote config values signInTimeOut: " + signInTimeOutSeconds + ", delayTimeDebug: " + delayTimeDebug, CloudSyncManager.class);
    }

    /**
     * The restart is posted to the render thread, where the game's views and their textures are made,
     * and the conflict listener is told right away, so onConflictResolved can run before the restart.
     */
    public static void restartApp() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Cleared on the render thread just before the refresh, so isPrefsSyncBlocked
                // stops blocking from this point on.
                appRestarting = false;

                CloudSyncUtils.logDebug("RESTARTING APP..", CloudSyncUtils.class);
                ExtensionGDX.gameClient.refresh();
            }
        });
        if(conflictListener!=null){
            conflictListener.onConflictResolved();
        }
    }

    /**
     * The caller must pass a non-null reply; each caller here does so only after a status check
     * has matched, which needs a non-null value. A missing "installation_id" keeps the id stored
     * before.
     */
    public static void storeInstallationId(JsonValue json) {
        String installationId = json.getString("installation_id", null);
        if (installationId == null) {
            return;
        }
        CloudSyncUtils.logDebug("installation_id recieved from server: " + installationId, CloudSyncManager.class);
        Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", installationId);
    }

    /**
     * Reports success only while init is still pending, so repeated calls after restores or
     * uploads send it once.
     */
    public static void markInitSuccess() {
        if (initPending) {
            initPending = false;
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.success);
        }
    }

    /**
     * The lock is held for the whole upload, download, restore and listener handling, so a call
     * from another thread waits until all of it is done.
     */
    public static void sendPrefsToCloud(final SendPrefsToCloudInfo queryInfo) {
        CloudSyncUtils.logDebug("sendPrefsToCloud", CloudSyncManager.class);
        synchronized (syncLock) {
            sendPrefsToCloudSync(queryInfo);
        }
    }

    public static void sendPrefsToCloudSync(final SendPrefsToCloudInfo queryInfo) {
        // The tag prefixes every log line of this request, so lines from concurrent requests can
        // be told apart.
        final String tag = queryInfo.generateCodeTag();
        CloudSyncUtils.logDebug(tag + "sendPrefsToCloud_Synch", CloudSyncManager.class);

        // Cleared first so a failure below never reports the reply of an earlier request.
        lastResponse = null;
        JsonValue jsonValue;

        CloudSyncUploader.cancelWorker(tag);

        // Without a network, the failure is reported as "noInternet", and the init is marked
        // failed only if no status was sent for it yet.
        if (!Utility.isNetworkConnected()) {
            lastResponse = "noInternet";
            onSendPrefsFailure(queryInfo, tag);
            if (initPending) {
                initPending = false;
                InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.failed);
            }
            return;
        }
        try {
            CloudSyncAnalytics.reportDataQuery(queryInfo);
            // An exception leaves lastResponse null, which parses to null and ends in the last
            // failure branch.
            lastResponse = CloudSyncUploader.performUploadTask(queryInfo, tag);
        } catch (Exception e) {
            lastResponse = null;
            e.printStackTrace();
        }
        jsonValue = parseJson(lastResponse);
        userPk = getUserPk(jsonValue);

        CloudSyncAnalytics.reportUploadResponse(lastResponse, queryInfo);

        //checks for timeout before starting data restore flow
        //if client timed out do not proceed with data restore

        if (isLatestDataPresentOnServer(jsonValue)) {
            if (conflictListener != null) {
                conflictListener.onConflictDetected();
            }

            if (queryInfo.checkForTimeOut) {
                if (checkTimeOut(tag + "beforeFetchCloudSyncZipFromServer")) {
                    onSendPrefsFailure(queryInfo, tag);
                    return;
                }
            }

            // Handed to the downloader so a client time-out can also stop the download partway
            // through.
            TimeOutChecker timeOutChecker = new TimeOutChecker() {
                @Override
                public boolean isTimedOut() {
                    if (queryInfo.checkForTimeOut) {
                        return checkTimeOut(tag + "downloadPartTimeoutChecker");
                    } else {
                        return false;
                    }
                }
            };

            boolean fileFetchSuccess = CloudSyncDownloader.downloadFromServer(jsonValue, timeOutChecker);
            if (fileFetchSuccess) {

                if (queryInfo.checkForTimeOut) {
                    if (checkTimeOut(tag + "beforeFetchCloudSyncZipFromServer")) {
                        onSendPrefsFailure(queryInfo, tag);
                        return;
                    }
                }

                CloudSyncDataRestoreReport.addToProgressReport("progress", "start");
                //make a backup of sharedPrefs, so that the prefs can be restored after a sync failure

                String dupBackupStatus = CloudSyncUtils.duplicateSharedPrefsBackup(ExtensionManager.getActivityContext());

                CloudSyncUtils.logDebug(tag + "duplicateSharedPrefsBackup_ " + dupBackupStatus, CloudSyncUtils.class);

                // Any backup status other than "success" stops here, before local data changes.
                if (!dupBackupStatus.equals("success")) {
                    onSendPrefsFailure(queryInfo, tag);
                    return;
                }
                CloudSyncUtils.logDebug(tag + "queryInfo.initialSync: " + queryInfo.initialSync, CloudSyncUtils.class);
                // During the initial sync, once the splash time has run out the restore stops
                // before any local state changes, unless dontAbort is set.
                if (shouldStopSync(queryInfo)) {
                    CloudSyncUtils.logDebug(tag + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                    onSendPrefsFailure(queryInfo, tag);
                    return;
                }

                CloudSyncDataRestoreReport.addToProgressReport("progress", "backupDone");

                //if cloudSyncTableId is greater than 0, it indicates that the prefs is being sent from real user prefs
                if (queryInfo.cloudSyncTableId > 0) {
                    // Keeps the current id so it can be put back if the downloaded prefs hold no
                    // id.
                    String uidBeforeRealUserRestore = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
                    // The "---" value makes getInstallationId skip the stored id and read the one
                    // in the downloaded zip. With a stored "abc" and a zip holding "xyz", the
                    // stored id becomes "tester_xyz"; with no id in the zip, "abc" is put back.
                    Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", "---");
                    String uidFromDownloadedPrefs = getInstallationId();
                    if (uidFromDownloadedPrefs != null) {
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", "tester_" + uidFromDownloadedPrefs);
                        CloudSyncUtils.logDebug(tag + "new installID: tester_" + uidFromDownloadedPrefs, CloudSyncUtils.class);

                        // All three stored sign-ins are set to "---", so hasStoredSignIn is false
                        // afterwards, and the stored table id turns cloud sync off at the next
                        // init.
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                        googleAmazonLogInApi.logIn();
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                        facebookLogInApi.logOut();
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "realUserDataTableID", "" + queryInfo.cloudSyncTableId);

                        boolean unzipAndOverlapSuccess;
                        try {
                            unzipAndOverlapSuccess = CloudSyncDownloader.replaceFromServer(queryInfo, jsonValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                            unzipAndOverlapSuccess = false;
                        }
                        if (unzipAndOverlapSuccess) {
                            restartApp();
                        } else {
                            appRestarting = false;
                            haltOnPauseUpload = false;
                        }
                        // Returns whatever the outcome, so the regular listener handling below
                        // never runs for a real-user restore.
                        return;
                    } else {
                        CloudSyncUtils.logDebug(tag + "installID NOT Found", CloudSyncUtils.class);
                        Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidFromServer", uidBeforeRealUserRestore);
                        onSendPrefsFailure(queryInfo, tag);
                        return;
                    }
                }

                // The second argument of the listener calls is true here and in the clear-storage
                // branch, and false in the plain upload branch.
                if (signOutListener != null) {
                    notifySignOutResult(true, true);
                } else if (queryInfo.amazonInfo != null && signInListener != null) {
                    Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonInfo.toString());
                    signInListener.onComplete(true, true);
                    signInListener = null;
                    amazonLogInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
                } else if (queryInfo.googleInfo != null && signInListener != null) {
                    Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleInfo.toString());
                    signInListener.onComplete(true, true);
                    signInListener = null;
                    googleLogInListener = null;
                    CloudSyncAnalytics.reportSignInSuccess("Google", true);
                } else if (queryInfo.facebookInfo != null && signInListener != null) {
                    Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookInfo.toString());
                    signInListener.onComplete(true, true);
                    signInListener = null;
                    facebookLogInListener = null;
                    CloudSyncUtils.logDebug(tag +"2 facebookLogInAPIListener = null", CloudSyncUtils.class);
                    CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
                }


                // The current id is saved as the pre-restart id before storeInstallationId
                // replaces it with the server's id.
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getInstallationId());
                CloudSyncAnalytics.reportDataRestoredAndRestart();

                storeInstallationId(jsonValue);

                //whenever installationId is retrieved/stored, mark init success
                //if not already marked

                markInitSuccess();

                reportInstallationIdIfPresent();

                CloudSyncUtils.logDebug(tag + "queryInfo.initialSync: " + queryInfo.initialSync, CloudSyncUtils.class);
                // The listeners were already told and cleared above, so stopping here reports the
                // failure without calling a sign-in or sign-out listener again.
                if (shouldStopSync(queryInfo)) {
                    CloudSyncUtils.logDebug(tag + "SplashViewTimeExpired!!, stopping Cloud Sync", CloudSyncUtils.class);
                    onSendPrefsFailure(queryInfo, tag);
                    return;
                }

                boolean unzipAndOverlapSuccess;
                try {
                    unzipAndOverlapSuccess = CloudSyncDownloader.replaceFromServer(queryInfo, jsonValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    unzipAndOverlapSuccess = false;
                }
                if (unzipAndOverlapSuccess) {
                    // wait until the game client exists before restarting
                    if (ExtensionGDX.gameClient == null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (ExtensionGDX.gameClient == null) {
                                    Utility.sleepMillis(100);
                                }
                                onSyncFinished();
                                restartAppNow();
                            }
                        }).run();
                    } else {
                        onSyncFinished();
                        restartAppNow();
                    }
                } else {
                    appRestarting = false;
                    haltOnPauseUpload = false;
                    onSendPrefsFailure(queryInfo, tag);
                }
            } else {
                // A failed download goes the same way as a failed replace.
                appRestarting = false;
                haltOnPauseUpload = false;
                onSendPrefsFailure(queryInfo, tag);
            }
        } else if (isStatusOk(jsonValue)) {
            //upload success report
            hideProgressSpinner();
            CloudSyncAnalytics.reportDataUploaded(queryInfo);

            if (signOutListener != null) {
                notifySignOutResult(true, false);
            } else if (queryInfo.amazonInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonInfo.toString());
                signInListener.onComplete(true, false);
                amazonLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Amazon", false);
            } else if (queryInfo.googleInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleInfo.toString());
                signInListener.onComplete(true, false);
                googleLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Google", false);
            } else if (queryInfo.facebookInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookInfo.toString());
                signInListener.onComplete(true, false);
                facebookLogInListener = null;
                CloudSyncUtils.logDebug(tag +"3 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.reportSignInSuccess("Facebook", false);
            }
            // the sign-in is done, as after a restore: a later one is not refused as in progress
            signInListener = null;

            markInitSuccess();

        } else if (isMultipleDevicesDetected(jsonValue)) {
            hideProgressSpinner();

            if (queryInfo.checkForTimeOut) {
                if (checkTimeOut(tag + "after dataConflictDetected")) {
                    onSendPrefsFailure(queryInfo, tag);
                    return;
                }
            }
            // Report the conflict event to Analytics
            CloudSyncAnalytics.reportConflict();

            // InitTracker gets a pending status rather than success, since the conflict view
            // decides what happens next.
            InitTracker.onModuleComplete("CloudSyncManager.init", InitTracker.status.pending);

            // The view gets the parsed reply under "json" and the request that caused it under
            // "sendPrefsInfo".
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue<>();
            dictionaryKeyValue.put("json", jsonValue);
            dictionaryKeyValue.put("sendPrefsInfo", queryInfo);
            ExtensionGDX.showViewWithData(13, dictionaryKeyValue);

            if (conflictListener != null) {
                conflictListener.onConflictDetected();
            }
        } else if (isClearStorage(jsonValue)) {
            if (signOutListener != null) {
                notifySignOutResult(true, true);
            } else if (queryInfo.amazonInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", queryInfo.amazonInfo.toString());
                signInListener.onComplete(true, true);
                amazonLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Amazon", true);
            } else if (queryInfo.googleInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", queryInfo.googleInfo.toString());
                signInListener.onComplete(true, true);
                googleLogInListener = null;
                CloudSyncAnalytics.reportSignInSuccess("Google", true);
            } else if (queryInfo.facebookInfo != null && signInListener != null) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", queryInfo.facebookInfo.toString());
                signInListener.onComplete(true, true);
                facebookLogInListener = null;
                CloudSyncUtils.logDebug(tag +"4 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.reportSignInSuccess("Facebook", true);
            }

            signInListener = null;

            Utility.putPrefString("com.taltavik.non_cloud_prefs", "uidBeforeCloudRestart", Utility.getInstallationId());
            CloudSyncAnalytics.reportClearDataAndRestart();

            storeInstallationId(jsonValue);

            // Storage is deleted and the app restarted on the render thread, as in restartApp. Deletion
            // comes first so the restarted app starts from empty storage.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    CloudSyncUtils.logDebug(tag + "DELETING STORAGE.1.", CloudSyncUtils.class);
                    CloudSyncUtils.deleteNonCloudFiles();
                    CloudSyncUtils.logDebug(tag + "RESTARTING APP..", CloudSyncUtils.class);
                    // Unlike the restore branch, this does not wait for the game client, so
                    // ExtensionGDX.gameClient must exist when the runnable runs.
                    ExtensionGDX.gameClient.refresh();
                    onSyncFinished();

                }
            });
        } else if (isUpdateRequired(jsonValue)) {
            String dialogTitle;
            String dialogMessage;
            boolean openApp = true;

            String[] showDialogAndReason = getDialogTitleAndMessage(jsonValue);
            dialogTitle = showDialogAndReason[0];
            dialogMessage = showDialogAndReason[1];
            if (queryInfo.initialSync && !hasStoredSignIn()) {
                openApp = false;
            }
            if (openApp) {
                ExtensionManager.releaseKeepScreenOn();
                ExtensionGDX.gameClient.showDialogBox(dialogTitle, dialogMessage, false, new DialogBoxButtonInfo("OK"));
            }

            onSendPrefsFailure(queryInfo, tag);
            return;
        } else {
            onSendPrefsFailure(queryInfo, tag);
            return;
        }
    }

    /**
     * With analytics ready, the report is followed by a one-second sleep on the calling thread,
     * which here is the one holding syncLock; otherwise the report is made with true as its second
     * argument.
     */
    public static void reportInstallationId(String installationId) {
        if (AnalyticsManager.isInitialized) {
            CloudSyncAnalytics.reportRestoring(installationId, false);
            Utility.sleepMillis(1000);
        } else {
            CloudSyncAnalytics.reportRestoring(installationId, true);
        }
    }

    /**
     * A null name is treated like any other prefs name and follows appRestarting.
     */
    public static boolean isPrefsSyncBlocked(String prefsName) {
        if (prefsName != null) {

            // the non-cloud prefs file is never blocked
            if (prefsName.equals("com.taltavik.non_cloud_prefs")) {
                return false;
            }
        }
        return appRestarting;
    }

    /**
     * Makes a new spinner on each call and replaces the reference to the earlier one.
     */
    public static void showProgressSpinner() {
        progressSpinnerShowing = true;
        CloudSyncUtils.logDebugUntagged("showProgressSpinner");
        progressSpinner = new ProgressSpinnerAndroid(false);
        progressSpinner.setMessage2("Please wait...");
        progressSpinner.setVisible(true);
    }

    /**
     * Needs signOutListener and signInProvider to be set, as the sign-out methods do before
     * queuing. Success is always reported to the listener, but failure only when no time-out came
     * first. On success the provider's stored sign-in is set to "---" and a previously-signed-in
     * flag is stored; the listener is cleared at the end in every case.
     */
    public static void notifySignOutResult(boolean result, boolean isSyncOperationActive) {
        if (result) {
            signOutListener.onComplete(result);
        } else {
            if (!timedOut) {
                signOutListener.onComplete(result);
            }
        }

        if (result) {
            if (signInProvider.equals("amazon")) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "true");
                googleAmazonLogInApi.logIn();
                CloudSyncAnalytics.reportSignOutSuccess("Amazon", isSyncOperationActive);
            } else if (signInProvider.equals("google")) {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "true");
                googleAmazonLogInApi.logIn();
                CloudSyncAnalytics.reportSignOutSuccess("Google", isSyncOperationActive);
            } else {
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
                Utility.putPrefString("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "true");
                facebookLogInApi.logOut();
                CloudSyncAnalytics.reportSignOutSuccess("Facebook", isSyncOperationActive);
            }
        } else {
            CloudSyncUtils.logDebug("signOutConfirmed fail", CloudSyncManager.class);
            if (signInProvider.equals("google")) {
                CloudSyncAnalytics.reportSignOutFailed("Google", isSyncOperationActive);
            } else if (signInProvider.equals("amazon")) {
                CloudSyncAnalytics.reportSignOutFailed("Amazon", isSyncOperationActive);
            } else {
                CloudSyncAnalytics.reportSignOutFailed("Facebook", isSyncOperationActive);
            }
        }
        signOutListener = null;
    }

    /**
     * Each call that finds a time-out sends its own analytics event; methodName is used only in
     * the log.
     */
    public static boolean checkTimeOut(String methodName) {
        if (timedOut) {
            CloudSyncAnalytics.reportTimeOutDetected();
            CloudSyncUtils.logDebug("timeOutDetected " + methodName + ", Cloud Sync Stopped", CloudSyncUtils.class);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while sync is disabled; the conflict listener is told resolved after the sync,
     * whatever its outcome.
     */
    public static void sendPrefsToCloudAsync(final SendPrefsToCloudInfo queryInfo) {
        if (!isCloudSyncEnabled()) {
            return;
        }
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendPrefs(queryInfo);
                ConflictListener conflictListener = CloudSyncManager.getConflictListener();
                if (conflictListener != null) {
                    conflictListener.onConflictResolved();
                }
            }
        });
    }

    /**
     * False only when all three stored sign-ins equal "---"; with Facebook "---" and a stored
     * Google profile the result is true, and a null value also counts as signed in.
     */
    public static boolean hasStoredSignIn() {
        String fbStorage = getFacebookStorage();
        if (fbStorage != null && fbStorage.equals("---")) {
            String googleStorage = getGoogleStorage();
            if (googleStorage != null && googleStorage.equals("---")) {
                String amazonStorage = getAmazonStorage();
                if (amazonStorage != null && amazonStorage.equals("---")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * dontAbort wins; otherwise only an initial sync after the splash time has run out stops. An
     * initial sync with the splash expired stops, and a sign-in sync with it expired goes on.
     */
    public static boolean shouldStopSync(SendPrefsToCloudInfo queryInfo) {
        if (queryInfo.dontAbort) {
            return false;
        }
        return queryInfo.initialSync && splashViewTimeExpired;
    }

    public static void onSyncFinished() {
        hideProgressSpinner();
    }

    public static void restartAppNow() {
        restartApp();
    }

    public static FacebookLogInAPI getFacebookLogInApi() {
        return facebookLogInApi;
    }

    /**
     * Runs on the caller's thread and waits for syncLock; queued callers call it on syncExecutor.
     */
    public static void sendPrefs(SendPrefsToCloudInfo queryInfo) {
        sendPrefsToCloud(queryInfo);
    }

    public static ExecutorService getExecutor() {
        return syncExecutor;
    }

    public static boolean isTimedOut() {
        return timedOut;
    }

    /**
     * Returns the value it was given, not the value held before.
     */
    public static boolean setTimedOut(boolean timedOut) {
        CloudSyncManager.timedOut = timedOut;
        return timedOut;
    }

    public static GoogleAmazonLogInAPI getGoogleAmazonLogInApi() {
        return googleAmazonLogInApi;
    }

    public static ConflictListener getConflictListener() {
        return conflictListener;
    }

    public static String getAmazonStorage() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "amazonStorageStr", "---");
    }

    public static String getUserPk(JsonValue jsonValue) {
        if (jsonValue == null) {
            return null;
        }
        if (jsonValue.has("userPK")) {
            return jsonValue.getString("userPK", "");
        }
        return null;
    }

    public static String getFacebookStorage() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "facebookStorageStr", "---");
    }

    public static String getGoogleStorage() {
        return Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "googleStorageStr", "---");
    }

    /**
     * Builds a comma list in the fixed order fb, google, amazon, or null if no flag is "true";
     * Google and Amazon flags alone give "google,amazon".
     */
    public static String getPreviouslySignedInProviders() {
        String result = null;

        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByFB", "false"))) {
            result = "fb";
        }
        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByGoogle", "false"))) {
            if (result == null) {
                result = "google";
            } else {
                result = result + ",google";
            }
        }
        if (Boolean.parseBoolean(Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "userPreviouslySignedInByAmazon", "false"))) {
            if (result == null) {
                result = "amazon";
            } else {
                result = result + ",amazon";
            }
        }

        return result;
    }

    /**
     * Uses "0" when nothing is stored; a stored value that is not a number makes parseInt throw.
     */
    public static int getRealUserDataTableId() {
        String value = Utility.getStringFromPrefs("com.taltavik.non_cloud_prefs", "realUserDataTableID", "0");
        return Integer.parseInt(value);
    }

    /**
     * Refused when sync is disabled or another sign-in is pending. Otherwise the listener is
     * stored, told the time-out, and a login listener is given to the Google/Amazon API after
     * timedOut is reset. The flow goes on in onLogInError: it fetches account info with the given
     * user id and token and, if found, queues a sign-in sync that checks for time-outs; with no
     * info, the sign-in is failed and cleared.
     */
    public static void signInWithGoogle(final SignInListener listener) {
        if (!isCloudSyncEnabled()) {
            if (listener != null) {
                listener.onComplete(false, false);
            }
            return;
        }

        CloudSyncAnalytics.reportSignInClicked("Google");
        if (signInListener != null) {
            CloudSyncUtils.logDebug("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onComplete(false, false);
            }
            return;
        }
        signInListener = listener;
        listener.onProgress(signInTimeOutSeconds);
        CloudSyncUtils.logDebug("GOOGLE SIGN IN INITIATED", CloudSyncManager.class);


        LogInAPIListener logInAPIListener = new LogInAPIListener() {
            @Override
            public void onLogInSuccess(JSONObject response, String reason) {

            }

            @Override
            public void onLogInError(String userId, final String accessToken, final String reason) {
                // The account info is fetched on the callback's thread, before anything is queued
                // on syncExecutor.
                final JSONObject googleInfo = googleAmazonLogInApi.fetchAccountInfo(userId, accessToken);
                if (googleInfo != null) {
                    syncExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
                            queryInfo.signIn = true;
                            queryInfo.googleInfo = googleInfo;
                            queryInfo.checkForTimeOut = true;
                            sendPrefs(queryInfo);
                        }
                    });
                } else {
                    CloudSyncUtils.logDebug("googleLogIn fail timeOutDetected " + isTimedOut(), CloudSyncManager.class);
                    if (!isTimedOut()) {
                        if (listener != null) {
                            listener.onComplete(false, false);
                        }
                    }
                    onSyncFinished();
                    CloudSyncAnalytics.reportSignInFailed("Google", reason);
                    googleLogInListener = null;
                    signInListener = null;
                }
            }
        };

        if (Utility.isNetworkConnected()) {
            try {
                timedOut = false;
                googleAmazonLogInApi.setLogInListener(logInAPIListener);
            } catch (Exception e) {
                listener.onComplete(false, false);
                signInListener = null;
                CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + e.toString());
                googleLogInListener = null;
                hideProgressSpinner();
                e.printStackTrace();
            } catch (Error e) {
                listener.onComplete(false, false);
                signInListener = null;
                CloudSyncAnalytics.reportSignInFailed("Google", "csm_" + e.toString());
                googleLogInListener = null;
                hideProgressSpinner();

                if (e instanceof NoSuchMethodError) {
                    CloudSyncUtils.logDebug("Library not found. Try Signed Build and check Proguard Rules", CloudSyncManager.class);
                }
                e.printStackTrace();
            }
        } else {
            listener.onComplete(false, false);
            hideProgressSpinner();
            googleLogInListener = null;
            signInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Google", "internetNotConnected");
        }
    }

    /**
     * Refused while another sign-out is pending. The provider is set before the sync is queued,
     * because notifySignOutResult reads it from the reply handling, and timedOut is reset on the
     * executor thread just before the sync.
     */
    public static void signOutGoogle(SignOutListener listener) {
        CloudSyncAnalytics.reportSignOutClicked("Google");
        if (signOutListener != null) {
            CloudSyncUtils.logDebug("Cloud Sync googleSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }
        CloudSyncUtils.logDebug("GOOGLE SIGN OUT INITIATED", CloudSyncManager.class);
        signOutListener = listener;
        listener.onProgress(signInTimeOutSeconds);
        showProgressSpinner();
        signInProvider = "google";

        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.setTimedOut(false);
                final SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
                queryInfo.signOut = true;
                queryInfo.checkForTimeOut = true;
                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * Same gating as the Google sign-in, but here the flow goes on in onLogInSuccess: the response
     * is converted to a profile and, if that works, a sign-in sync that checks for time-outs is
     * queued; a null profile fails and clears the sign-in.
     */
    public static void signInWithFacebook(final SignInListener listener) {

        if (!isCloudSyncEnabled()) {
            if (listener != null) {
                listener.onComplete(false, false);
            }
            return;
        }

        CloudSyncAnalytics.reportSignInClicked("Facebook");
        if (signInListener != null) {
            CloudSyncUtils.logDebug("Cloud Sync Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onComplete(false, false);
            }
            return;
        }
        signInListener = listener;
        listener.onProgress(signInTimeOutSeconds);
        CloudSyncUtils.logDebug("FACEBOOK SIGN IN INITIATED", CloudSyncManager.class);
        LogInAPIListener logInAPIListener = new LogInAPIListener() {
            @Override
            public void onLogInSuccess(JSONObject response, String reason) {
                if (response != null) {
                    CloudSyncUtils.logDebug(response.toString(), CloudSyncManager.class);
                }
                final JSONObject profile = getFacebookLogInApi().convertProfile(response);
                if (profile != null) {
                    getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
                            queryInfo.signIn = true;
                            queryInfo.facebookInfo = profile;
                            queryInfo.checkForTimeOut = true;
                            sendPrefs(queryInfo);
                        }
                    });
                } else {
                    if (!isTimedOut()) {
                        if (listener != null) {
                            listener.onComplete(false, false);
                        }
                    }
                    onSyncFinished();
                    facebookLogInListener = null;
                    signInListener = null;
                    CloudSyncUtils.logDebug("6 facebookLogInAPIListener = null", CloudSyncUtils.class);
                    CloudSyncAnalytics.reportSignInFailed("Facebook", reason);
                }
            }

            @Override
            public void onLogInError(String method, String methodParams, String reason) {
            }
        };

        if (Utility.isNetworkConnected()) {
            try {
                timedOut = false;
                facebookLogInApi.logIn(logInAPIListener);
            } catch (Exception e) {
                listener.onComplete(false, false);
                hideProgressSpinner();
                facebookLogInListener = null;
                signInListener = null;
                CloudSyncUtils.logDebug("7 facebookLogInAPIListener = null", CloudSyncUtils.class);
                CloudSyncAnalytics.reportSignInFailed("Facebook", "csm_" + e.toString());
                e.printStackTrace();
            }
        } else {
            listener.onComplete(false, false);
            hideProgressSpinner();
            facebookLogInListener = null;
            signInListener = null;
            CloudSyncAnalytics.reportSignInFailed("Facebook", "internetNotConnected");
        }
    }

    /**
     * Works like signOutGoogle, with "facebook" as the provider that notifySignOutResult will
     * read.
     */
    public static void signOutFacebook(SignOutListener listener) {
        CloudSyncAnalytics.reportSignOutClicked("Facebook");
        if (signOutListener != null) {
            CloudSyncUtils.logDebug("Cloud Sync facebookSignOut Denied; in progress", CloudSyncManager.class);
            if (listener != null) {
                listener.onComplete(false);
            }
            return;
        }
        CloudSyncUtils.logDebug("FACEBOOK SIGN OUT INITIATED", CloudSyncManager.class);
        signOutListener = listener;
        listener.onProgress(signInTimeOutSeconds);
        signInProvider = "facebook";
        showProgressSpinner();
        syncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CloudSyncManager.setTimedOut(false);
                final SendPrefsToCloudInfo queryInfo = new SendPrefsToCloudInfo();
                queryInfo.signOut = true;
                queryInfo.checkForTimeOut = true;
                sendPrefs(queryInfo);
            }
        });
    }

    /**
     * Reports only when getInstallationId finds an id, stored or read from the downloaded zip.
     */
    public static void reportInstallationIdIfPresent() {
        String installationId = getInstallationId();
        if (installationId != null) {
            reportInstallationId(installationId);
        }
    }

    /**
     * Encodes the text into a 400 by 400 module matrix and fills a row-major pixel array, so x 3,
     * y 2 lands at index 2 * 400 + 3 = 803. The texture is first made from an empty RGBA8888
     * Pixmap of the same size, then the Bitmap is uploaded into its GL handle with GLUtils. GL
     * calls need the thread that owns the GL context, so this must run on the render thread.
     */
    public static Texture createQrCodeTexture(String qrText) {
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter.encode(qrText, BarcodeFormat.QR_CODE, 400, 400);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        int black = Color.BLACK;
        int white = Color.WHITE;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? black : white;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        Pixmap pixmap = new Pixmap(bitmap.getWidth(), bitmap.getHeight(), Pixmap.Format.RGBA8888);
        PixmapTextureData textureData = new PixmapTextureData(pixmap, null, false, false);
        Texture texture = new Texture(textureData);

        // Binds the texture, replaces level 0 with the bitmap's pixels, then unbinds so later GL
        // code doesn't write to this texture by mistake.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureObjectHandle());
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The pixels are already on the GPU at this point, so the Bitmap's memory can be freed.
        bitmap.recycle();

        return texture;
    }

    /**
     * Does nothing unless showProgressSpinner ran since the last hide, so callers on every path
     * can call it without checking.
     */
    public static void hideProgressSpinner() {
        if (!progressSpinnerShowing) {
            return;
        }
        CloudSyncUtils.logDebugUntagged("hideProgressSpinner");
        progressSpinnerShowing = false;
        progressSpinner.hide2();
    }
}

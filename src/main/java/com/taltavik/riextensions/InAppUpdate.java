/*
 * Drives the Play in-app update flow from static state that every method here shares. init reads
 * the enabled flag and update type from JSON, registers a lifecycle listener, creates the
 * AppUpdateManager from ExtensionManager.activityContext and requests update info. A successful
 * request hands the info to onUpdateInfoReceived, which may start the update flow with request
 * code 121. An install state listener and the resume check both call onUpdateDownloaded when a
 * flexible download has finished, which shows a dialog whose YES button completes the update.
 * Activity results are only logged, and only outside release builds.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppUpdate {
    /**
     * Created in init only when updates are enabled; until then it is null, which
     * showUpdateDownloadedDialog checks for.
     */
    public static AppUpdateManager updateManager;
    public static boolean enabled;
    /**
     * Set by init to the JSON value, or to "flexible" when it could not be read; onResume acts
     * only on exactly "flexible" or "immediate".
     */
    public static String updateType;
    /**
     * The last update info received, from init's first request or a later resume check; while it
     * is null the resume check does nothing.
     */
    public static AppUpdateInfo appUpdateInfo;

    public static AppUpdateManager getUpdateManager() {
        return updateManager;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }

    public static String getUpdateType() {
        return updateType;
    }

    public static void onUpdateDownloaded() {
        showUpdateDownloadedDialog();
    }

    public static void onUpdateFlowResult(int resultCode) {
        logUpdateFlowResult(resultCode);
    }

    public static LifeCycleEventListener getLifeCycleListener() {
        return new LifeCycleEventListener() {
            @Override
            public void onResume(Object result) {
                // All three must be set, and appUpdateInfo is assigned only after an update info
                // request succeeds. A resume before init's first query completes, or with updates
                // disabled, therefore does nothing.
                if (InAppUpdate.isEnabled() && InAppUpdate.getAppUpdateInfo() != null && InAppUpdate.getUpdateType() != null) {
                    // Queries afresh on each resume and replaces the stored info, because the
                    // download or install state may have changed while the app was in the
                    // background.
                    InAppUpdate.getUpdateManager().getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo info) -> {
                    InAppUpdate.appUpdateInfo = info;
                    // Flexible updates download in the background, so on return to the app this
                    // checks whether the download has finished and, if so, shows the install
                    // prompt.
                    if (InAppUpdate.getUpdateType().equals("flexible")) {
                        if (InAppUpdate.getAppUpdateInfo().installStatus() == InstallStatus.DOWNLOADED) {
                            InAppUpdate.onUpdateDownloaded();
                        }
                    }
                    else if (InAppUpdate.getUpdateType().equals("immediate")) {
                        // For immediate updates, a flow that was started but not finished is
                        // started again with request code 121, the same code onUpdateInfoReceived
                        // uses.
                        if (InAppUpdate.getAppUpdateInfo().updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                            Activity activity = (Activity)ExtensionManager.activityContext;

                            // If an in-app update is already running, resume the update.
                            try {
                                InAppUpdate.getUpdateManager().startUpdateFlowForResult(
                                        InAppUpdate.getAppUpdateInfo(),
                                        activity,
                                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                                        121);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    });
                }
            }
            @Override
            public void onPause(Object result) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Object data) {
                // Logs the result code of every activity result, whatever its request code; codes
                // other than the three handled in logUpdateFlowResult print nothing.
                InAppUpdate.onUpdateFlowResult(resultCode);
            }

            @Override
            public void onDestroy(Object result) {

            }

            @Override
            public void onNewIntent(Object result) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        };
    }

    /**
     * Called with the info from init's request. It either resumes an immediate update that is
     * already in progress, or starts a new flow of the configured type when an update is available
     * and that type is allowed. In every other case, such as no update or a disallowed type, it
     * only logs.
     */
    public static void onUpdateInfoReceived(int installType, Activity activity, AppUpdateInfo appUpdateInfo) {
        InAppUpdate.appUpdateInfo = appUpdateInfo;
        log("Success");

        log("appUpdateInfo.updateAvailability(): " + appUpdateInfo.updateAvailability());
        log("appUpdateInfo.isUpdateTypeAllowed: " + appUpdateInfo.isUpdateTypeAllowed(installType));

        // Resuming applies only to immediate installs. With a flexible install type, an
        // in-progress update falls through to the else branch, where the UPDATE_AVAILABLE check
        // fails and nothing starts.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                && installType == AppUpdateType.IMMEDIATE){

            // If an in-app update is already running, resume the update.
            try {
                updateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        activity,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        121);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
        else {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // Request the update.
                    && appUpdateInfo.isUpdateTypeAllowed(installType)) {

                // Create an AppUpdateOptions object for defining an update flow.
                AppUpdateOptions appUpdateOptions = AppUpdateOptions
                        .newBuilder(installType)
                        .build();

                try {
                    updateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            activity,
                            appUpdateOptions,
                            121);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void onUpdateFailure(Exception e) {
        log("Failure");
        e.printStackTrace();
    }

    public static void onUpdateCancelled() {
        log("Cancelled");
    }

    public static void onUpdateComplete(Task<AppUpdateInfo> task) {
        log("Complete");
    }

    /**
     * Prints with an "[IAU]" prefix only when the game manager reports a non-release build;
     * ExtensionGDX.gameManager must already be set.
     */
    public static void log(String x) {
        if (!ExtensionGDX.gameManager.isReleaseBuild()) {
            System.out.println("[IAU] " + x);
        }
    }

    public static void logUpdateFlowResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            log("Update flow Success!");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            log("Update flow failed! RESULT_CANCELED");
        } else if (resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
            log("Update flow failed! RESULT_IN_APP_UPDATE_FAILED");
        }
    }

    public static void showUpdateDownloadedDialog() {
        // Without a manager there is nothing to complete, so no dialog is shown; this is the case
        // when init was not called or updates are disabled.
        if (updateManager == null) {
            return;
        }

        ExtensionGDX.gameManager.showDialog(
                "Update Downloaded",
                "Install Update?",
                false,
                new DialogBoxButtonInfo("YES", new Runnable() {
                    @Override
                    public void run() {
                        // Installs the downloaded flexible update. NO leaves the update
                        // downloaded, so the next resume check finds DOWNLOADED and shows the
                        // dialog again.
                        updateManager.completeUpdate();
                    }
                }),

                new DialogBoxButtonInfo("NO", new Runnable() {
                    @Override
                    public void run() {

                    }
                })
        );
    }

    public static void init(JSONObject data) {
        // These defaults apply when a key is missing or unreadable: updates disabled and flexible
        // type. Only the string "true", in any letter case, enables updates; for example, "yes"
        // leaves them disabled.
        boolean enabledLocal = false;
        String updateTypeLocal = "flexible";

        // Parse data.
        try {
            enabledLocal = Boolean.parseBoolean(data.getString("enabled"));
            // If reading "enabled" throws, this line is skipped, so the type stays "flexible" even
            // when the key is present. If only this key fails, enabled keeps the value already
            // parsed.
            updateTypeLocal = data.getString("updateType");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        enabled = enabledLocal;
        updateType = updateTypeLocal;

        if (!enabled) {
            return;
        }

        // Any type other than "immediate" maps to FLEXIBLE, for example "flexible" or a misspelled
        // value.
        final int installType =
                updateType.equals("immediate") ?
                        AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;

        // Registered before the manager exists; its onResume stays inactive until a successful
        // request sets appUpdateInfo.
        ExtensionManager.lifeCycleListeners.add(getLifeCycleListener());

        // Creates instance of the manager.
        final Activity activity = (Activity)ExtensionManager.activityContext;
        // Needs ExtensionManager.activityContext to be set before init is called.
        updateManager = AppUpdateManagerFactory.create((Context)ExtensionManager.activityContext);

        // Requests the current update info.
        Task<AppUpdateInfo> appUpdateInfoTask = updateManager.getAppUpdateInfo();

        log("InAppUpdate start");

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask
                .addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) (AppUpdateInfo appUpdateInfo) -> InAppUpdate.onUpdateInfoReceived(installType, activity, appUpdateInfo))
                .addOnFailureListener((Exception e) -> InAppUpdate.onUpdateFailure(e))
                .addOnCanceledListener(() -> InAppUpdate.onUpdateCancelled())
                .addOnCompleteListener((Task<AppUpdateInfo> task) -> InAppUpdate.onUpdateComplete(task));

        // Creates a listener for request status updates.
        InstallStateUpdatedListener listener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                // Fires while the app is running; the resume check in getLifeCycleListener looks
                // for the same DOWNLOADED status after the app returns.
                if (state.installStatus() == InstallStatus.DOWNLOADED){
                    onUpdateDownloaded();
                }
            }
        };

        // Register the listener
        updateManager.registerListener(listener);

    }
}

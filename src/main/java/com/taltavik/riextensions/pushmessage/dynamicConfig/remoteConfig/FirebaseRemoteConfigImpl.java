/*
 * Fetches Firebase Remote Config and passes the results on to other managers. init resets
 * fetchComplete, takes the FirebaseRemoteConfig singleton and calls fetchRemoteConfig, which
 * applies the XML defaults and then fetches and activates with a callback bound to the current
 * Activity. On success, a new thread loads every key into RemoteDataManager, notifies the
 * listener, sets AdManager.adInterval and the notification config, and starts the recording config
 * load. On failure, the listener gets onConfigFailed and the recording config is still loaded.
 * setListener either stores the listener for that callback or, once fetchComplete is true, calls
 * it at once.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.recording.RecordingManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import java.util.Set;

public class FirebaseRemoteConfigImpl {

    public static FirebaseRemoteConfig remoteConfig;

    public static RemoteConfig.RemoteConfigListener listener;
    public static boolean fetchComplete;

    public static void init(){
        fetchComplete = false;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        fetchRemoteConfig();
    }

    public static void fetchRemoteConfig() {
        final long startTime = System.currentTimeMillis();
        setDefaultsFromXml();
        // The listener is tied to the activity's lifecycle, so ExtensionManager.activityContext must be
        // an Activity and non-null.
        remoteConfig.fetchAndActivate().addOnCompleteListener((Activity) ExtensionManager.activityContext, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(final Task<Boolean> task) {

                // This is set before the success check, so after either outcome setListener calls
                // any new listener's onConfigUpdated directly.
                fetchComplete = true;

                if (task.isSuccessful()) {
                    // The follow-up work runs on its own thread rather than inside the callback,
                    // which Firebase delivers on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // An empty prefix matches every key, so all active values are handed
                            // to RemoteDataManager.
                            RemoteDataManager.load(getAllKeys(),  RemoteDataManager.remoteDataProviders.firebase);

                            if (listener != null)
                                listener.onConfigUpdated();

                            try {
                                // Non-numeric text makes parseInt throw, and the catch then leaves
                                // adInterval at its previous value.
                                AdManager.adInterval = Integer.parseInt(getString("adInterval"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Debug.log("Failed to set Ad Interval..");
                            }
                            try {
                                NotificationManager.setConfig(getString("notificationConfig"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Debug.log("Failed to set Ad Interval..");
                            }

                            // This is reached on both branches, so the recording config is read
                            // from whatever values are active, including defaults, even after a
                            // failed fetch.
                            initRecordingConfig();

                            // fetchAndActivate yields true when newly fetched values were
                            // activated and false when the active values were already current; the
                            // result is only logged.
                            boolean updated = task.getResult();
                            log("Config params updated: " + updated + "Thread " + Utility.currentThreadName() + "Time = " + (System.currentTimeMillis() - startTime));
                        }
                    }).start();
                } else {

                    if (listener != null)
                        listener.onConfigFailed();

                    initRecordingConfig();
                    log("Config params fetch failed: " );
                }
            }
        });

        logMessage("Waiting For fetch to complete");
    }

    public static void initRecordingConfig() {
        loadRecordingConfig();
    }

    /**
     * loadConfig can fetch a URL and sleep while waiting for a recording listener, so it gets its
     * own thread; the try here only covers starting that thread.
     */
    public static void loadRecordingConfig() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RecordingManager.getInstance().loadConfig(getString("recordingConfig"));
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setDefaultsFromXml(){
        // Gives getString in-app fallback values from the XML resource when the fetch fails or a
        // key is absent remotely.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Only one listener is kept, so a second call before the fetch finishes replaces the first.
     */
    public static void setListener (RemoteConfig.RemoteConfigListener listener2){
        if (!fetchComplete){
            listener = listener2;
        }
        else{
            // if already fetch complete call listener immediately
            listener2.onConfigUpdated();
        }

    }

    public static String getString (String key){
        return remoteConfig.getString(key);
    }

    public static Set<String> getKeysWithPrefix (String prefix){
        return remoteConfig.getKeysByPrefix(prefix);
    }

    public static Set<String> getAllKeys(){
        return remoteConfig.getKeysByPrefix("");
    }

    public static void log(String s) {
        logMessage(s);
    }

    public static void logMessage (String message){
        Debug.log("<<FireBaseRemoteConfig>> " + message);
    }
}

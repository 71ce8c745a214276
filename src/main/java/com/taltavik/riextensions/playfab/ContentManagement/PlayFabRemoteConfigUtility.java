/*
 * Downloads PlayFab title data, copies each key/value pair into RemoteConfig.values and stores it
 * in the "_playfab_" shared preferences, then has RemoteConfig apply its configs and notify its
 * listener. scheduleFetch resets fetchComplete and starts a thread that waits for login, then
 * calls start, then initialize (which makes a new cache), then fetchTitleData, which ends in
 * handleFetchComplete or handleFetchFailed. The static configCache and fetchComplete are shared by
 * these steps and read by isReady. When the player is not logged in, loadOfflineData fills
 * RemoteConfig.values from the stored preferences.
 */
package com.taltavik.riextensions.playfab.ContentManagement;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

public class PlayFabRemoteConfigUtility
{
    /**
     * initialize replaces this with a new empty instance, and fetchTitleData writes into it, so
     * initialize must run before a fetch.
     */
    public static DictionaryKeyValue configCache = null;
    /**
     * Both handlers set this to true and scheduleFetch resets it, so it means an attempt finished,
     * not that it succeeded.
     */
    public static boolean fetchComplete = false;

    public static void start() {
        initialize();
    }

    public static void fetchTitleData()
    {
        log("Fetching Configs");
        try {
            PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult> result = PlayFabClientAPI.GetTitleData(new PlayFabClientModels.GetTitleDataRequest());
            if (result.Error == null)
            {
                // An empty Data map counts as a failure, so the stored preferences are not
                // cleared.
                if (result.Result != null && !result.Result.Data.isEmpty())
                {
                    for (String key : result.Result.Data.keySet())
                    {
                        configCache.put(key, result.Result.Data.get(key));
                    }
                    handleFetchComplete();
                }
                else
                {
                    handleFetchFailed();
                }
            }
            else
            {
                handleFetchFailed();
                log("Error - " + result.Error.pfErrorCode + ", Message: " + result.Error.errorMessage);
            }
            // Success is reported whenever the call returns without throwing, even when the result
            // carried an error.
            InitTracker.onInitSuccess("PlayFabRC");
        }
        catch (Exception e){
            // Neither handler runs on an exception, so fetchComplete keeps its value, but
            // listeners are still notified.
            InitTracker.onInitFailure("PlayFabRC");
            RemoteConfig.applyConfigs();
            RemoteConfig.notifyListener();
        }
    }

    public static void scheduleFetch()
    {
        fetchComplete = false;

        if(!AppInitializeConfig.getInstance().hasRemoteConfigSource(2))
        {
            // The fetch is skipped when the config lacks source 2, but init is still reported as
            // successful.
            InitTracker.onInitSuccess("PlayFabRC");
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                int counter = 0;
                // The counter adds 1000 before each sleep and is checked while it is at most
                // 10000, so the loop makes at most 11 one-second sleeps; start runs whether or not
                // login happened.
                while (!PlayFabManager.isLoggedIn() && counter <= 10000)//maximum 10 seconds waiting
                {
                    counter += 1000;
                    Utility.sleepThread(1000);
                }
                start();
            }
        });
        t.start();
    }

    public static void initialize()
    {
        log("initializing PlayFab Remote Config");
        configCache = new DictionaryKeyValue();
        fetchTitleData();

        // Stored data is used only when the player is not logged in and a fetch attempt has
        // finished.
        if (!PlayFabManager.isLoggedIn() && isReady())
            loadOfflineData();
    }

    public static boolean isReady()
    {
        return configCache != null && fetchComplete;
    }

    public static void handleFetchComplete()
    {
        log("onFetchComplete");
        // Clearing first makes the stored preferences match the latest fetch exactly, so keys
        // missing from it are dropped.
        clearStoredTitleData(false);

        Object[] allKeys = configCache.keys();

        for (Object key : allKeys)
        {
            log("|---- Key: " + key + ", Value: " + configCache.get(key));
            RemoteConfig.values.put(key, configCache.get(key));
            storeTitleData((String) key, (String)configCache.get(key));
        }
        fetchComplete = true;

        RemoteConfig.applyConfigs();
        RemoteConfig.notifyListener();
    }

    public static void handleFetchFailed()
    {
        log("onFetchFailed");
        // Marking the fetch done even on failure lets isReady return true.
        fetchComplete = true;
        RemoteConfig.applyConfigs();
        RemoteConfig.notifyListener();
    }

    public static void log(String str)
    {
        Debug.log("<<PlayFab - PlayFabRemoteConfigUtility>> " + str);
    }

    public static void loadOfflineData()
    {
        log("Reading Title Data from storage");

        Map<String, ?> titleData = Utility.getSharedPreferences("_playfab_").getAll();
        if (titleData != null)
        {
            for (String key : titleData.keySet())
            {
                RemoteConfig.values.put(key, titleData.get(key));
                log("|---- Offline Key: " + key + ", Value: " + titleData.get(key));
            }
        }
    }

    public static void clearStoredTitleData(boolean isLogout)
    {
        log("removeAllTitleDataFromStorage");
        // On logout the preferences file is deleted; otherwise it is only emptied.
        if (isLogout)
            Utility.deleteSharedPreferences("_playfab_");
        else
            Utility.clearSharedPreferences("_playfab_");
    }

    public static void storeTitleData(String key, String value)
    {
        log("Storing Title Data - Key: " + key + ", Value: " + value);
        Utility.saveSharedPreference("_playfab_", key, value);
    }

}

/*
 * Fetches the Flurry config and copies it over the shared RemoteConfig.values. init resets
 * Flurry's state, registers a listener and starts a fetch. A successful fetch is activated, and
 * activation marks fetchComplete and replaces each existing key's value with Flurry's. The current
 * value is passed as the default, so keys Flurry lacks keep their value. getString returns null
 * until activation finishes, and loadKeys waits for it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

public class FlurryRemoteConfig {

    public static FlurryConfig config;
    public static FlurryConfigListener configListener;

    public static boolean fetchComplete;
    public static long fetchStartTime;

    public static void init(){
        try {
            fetchComplete = false;
            config = FlurryConfig.getInstance();
            config.resetState();
            configListener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // Remote Configuration fetched. Activate it.
                    getConfig().activateConfig();
                }

                @Override
                public void onActivateComplete(boolean b) {
                    System.out.println("<<FireBaseRemoteConfig>> Flurry fetch complete " + (System.currentTimeMillis() - getFetchStartTime()));
                    setFetchComplete(true);

                    // Remote Configuration activated. You can now access Remote Configuration.
                    Object[] keys = RemoteConfig.values.keys();
                    // Only keys already in RemoteConfig.values are refreshed; Flurry keys that are
                    // absent there are not added.
                    for (Object key : keys) {
                        String defaultValue = RemoteConfig.values.get(key.toString()).toString();
                        String value = getConfig().getString(key.toString(), defaultValue);
                        RemoteConfig.values.put(key.toString(), value);
                    }
                }

                // Neither the no-change nor the error callback sets fetchComplete, so after them
                // getString keeps returning null and loadKeys keeps polling.
                @Override
                public void onFetchNoChange() {
                    // Remote Configuration has not changed since your last fetch.
                }

                @Override
                public void onFetchError(boolean b) {
                    // Remote Configuration fetch has failed.
                }

            };
            config.registerListener(configListener);
            config.fetchConfig();
            // This is recorded after fetchConfig returns, so the logged duration leaves out the
            // time the call itself took.
            fetchStartTime = System.currentTimeMillis();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static FlurryConfig getConfig() {
        return config;
    }

    public static long getFetchStartTime() {
        return fetchStartTime;
    }

    public static boolean setFetchComplete(boolean fetchComplete) {
        FlurryRemoteConfig.fetchComplete = fetchComplete;
        return fetchComplete;
    }


    public static String getString (String key){
        if (config == null || !fetchComplete){
            Utility.showMessage("Trying to get String before init " + config + " isFetchCompelte "+ fetchComplete , 4000);
            return null;
        }
        return config.getString(key, null);
    }

    /**
     * Polls every 100 ms, holding the calling thread until activation completes, then loads the
     * keys through RemoteDataManager as the flurry provider.
     */
    public static void loadKeys(Set<String> keys) {

        // wait until flurry data fetch is complete
        while (!fetchComplete){
            Utility.sleepMillis(100);
        }
        RemoteDataManager.load(keys, RemoteDataManager.remoteDataProviders.flurry);
    }
}

/*
 * Holds the key/value store that FlurryRemoteConfig refreshes and a single listener;
 * notifyListener tells that listener the config is ready, then starts the Flurry fetch.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class RemoteConfig {

    public static DictionaryKeyValue values;
    public static RemoteConfig.RemoteConfigListener listener;


    public static void notifyListener (){
        // notify the listener that remote config is fetched.
        if (listener != null)
            listener.onConfigUpdated();

        FlurryRemoteConfig.init();
    }

    public interface RemoteConfigListener {
        public void onConfigUpdated();
        public void onConfigFailed();
    }
}

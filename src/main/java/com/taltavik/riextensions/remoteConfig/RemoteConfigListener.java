package com.taltavik.riextensions.remoteConfig;

/**
 * To be notified when remote config is set and ready to use.
 */
public interface RemoteConfigListener {
    /**
     * Called from processConfig after the new config is in place; may run on whichever thread
     * applied the config.
     */
    void onStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState);
}

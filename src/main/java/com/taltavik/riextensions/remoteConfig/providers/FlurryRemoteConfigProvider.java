/*
 * Loads remote config through FlurryConfig and marks the provider ready once the fetch settles.
 * load registers one listener and then starts the fetch. A successful fetch leads to activation,
 * and getString reads single keys afterwards.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.platform.DictionaryKeyValue;

public class FlurryRemoteConfigProvider extends RemoteConfigProviderAbstract {
    public FlurryConfig config;
    public FlurryConfigListener listener;

    public FlurryRemoteConfigProvider() {
    }

    /**
     * markReady runs from every listener path except success, which waits for activation to
     * report back.
     */
    @Override
    public void load(DictionaryKeyValue cache) {
        try {
            config = FlurryConfig.getInstance();
            listener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    // Readiness is signalled later, by onActivateComplete, not here.
                    config.activateConfig();
                }

                @Override
                public void onFetchNoChange() {

                    FlurryRemoteConfigProvider.this.markReady();
                }

                @Override
                public void onFetchError(boolean b) {

                    FlurryRemoteConfigProvider.this.markReady();
                }

                @Override
                public void onActivateComplete(boolean b) {

                    FlurryRemoteConfigProvider.this.markReady();
                }
            };
            // The listener is registered before the fetch starts, so it receives that fetch's
            // callbacks.
            config.registerListener(listener);
            config.fetchConfig();
        } catch (Exception e) {
            // If setup throws here, no listener path runs, so markReady is never called from this
            // load.
            e.printStackTrace();
        }
    }

    @Override
    public String getString(String key) {
        // Returns null for a key the config does not hold.
        return config.getString(key, null);
    }
}

/*
 * Forwards each successful refetch to RemoteConfigManager.applyConfig with the refetched state,
 * which replaces the config but skips the asset sync.
 */
package com.taltavik.riextensions.remoteConfig;

import org.json.JSONObject;

class RemoteConfigRefetchHandler implements RemoteConfigRefetchListener {

    @Override
    public void onRefetched(JSONObject object, String status) {
        RemoteConfigManager.applyConfig(object,RemoteConfigManager.RemoteConfigState.refetched);
    }

    @Override
    public void onRefetchFailed() {

    }
}

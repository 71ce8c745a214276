/*
 * Callbacks for a config refetch: the new JSON with a status, or a failure.
 */
package com.taltavik.riextensions.remoteConfig;

import org.json.JSONObject;

public interface RemoteConfigRefetchListener {
    void onRefetched(JSONObject object,String status);
    void onRefetchFailed();
}

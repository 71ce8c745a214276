/*
 * Callback contract that receives a refetched remote configuration as a JSONObject, together with
 * a string.
 */
package com.taltavik.riextensions;

import org.json.JSONObject;

public interface RemoteConfigRefetchListener {
    void onRemoteConfigRefetched(JSONObject jsonObject, String str);
}

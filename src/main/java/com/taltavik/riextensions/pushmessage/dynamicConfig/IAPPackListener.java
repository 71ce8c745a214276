/*
 * Receives IAP and subscription pack params; onIapPackReceived may get null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

public interface IAPPackListener {
    void onIapPackReceived(JSONObject iapPackParams);

    void onSubPackReceived(JSONObject subPackParams);
}

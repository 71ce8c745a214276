/*
 * Callbacks reporting the outcome of a login: account info on success, or a login type with
 * description and details on error.
 */
package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

public interface LogInAPIListener {
    void onLogInSuccess(JSONObject accountInfo, String logintype);

    void onLogInError(String loginType, String desc, String details);
}

/*
 * Fetches the signed-in user's id, name and email from the Facebook Graph API and hands the
 * outcome to CloudSyncManager.facebookLogInListener, which must already be set. fetchProfile sends
 * an asynchronous SDK request built from a LoginResult, while fetchProfileWithToken does a
 * blocking HTTP GET with a raw token for the device log-in path. Success delivers the JSON object
 * with a null message. Failure delivers a null object with a message, prefixed "fga_" except for
 * the time-out case.
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraphAPI {

    public static void fetchProfile(LoginResult loginResult){
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        CloudSyncUtils.logDebug("GraphRequest onCompleted", FacebookGraphAPI.class);
                        // Uses the same "beforeLogIn" key that logIn checks before opening the
                        // dialog, so a log-in that ran too long reports "timeOut" instead of a
                        // profile.
                        if (CloudSyncManager.checkTimeOut("beforeLogIn")) {
                            CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "timeOut");
                            return;
                        }
                        try {
                            CloudSyncUtils.logDebug("object: " + object, FacebookGraphAPI.class);
                            // The error is checked before the object is handed on, because a
                            // failed request can leave the object without the requested fields.
                            if (response.getError() != null) {
                                CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "fga_" + response.getError().getErrorMessage());
                                return;
                            }
                            CloudSyncManager.facebookLogInListener.onLogInSuccess(object, null);
                        }
                        catch (Exception e) {
                            CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "fga_" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                });

        Bundle parameters = new Bundle();
        // Asks only for the three fields that FacebookLogInAPI.convertProfile reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // Returns at once, and the callback above fires later with the result.
        request.executeAsync();
    }



    public static void fetchProfileWithToken(String fbAccessToken) {
        // The token travels as a query parameter, and the fields are the same three that the SDK
        // request asks for.
        String url = "https://graph.facebook.com/v2.3/me?fields=id,name,email&access_token=" + fbAccessToken;
        // A blocking call, reached from the device log-in polling thread rather than the UI
        // thread.
        String reply = Utility.getServerResponse(url, null, "GET");
        CloudSyncUtils.logDebug(reply, FacebookGraphAPI.class);

        try {
            // A null reply or text that is not JSON falls to the catch below and is reported as an
            // "fga_" error.
            JSONObject object = new JSONObject(reply);
            CloudSyncManager.facebookLogInListener.onLogInSuccess(object, null);
        } catch (JSONException | NullPointerException e) {
            CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "fga_" + e.getMessage());
            e.printStackTrace();
        }
    }
}

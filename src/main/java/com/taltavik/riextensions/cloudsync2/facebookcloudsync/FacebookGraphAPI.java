/*
 * Fetches the signed-in Facebook user's id, name and email with an asynchronous Graph "me" request
 * and passes the resulting JSON object to signInListener. The static listener is shared with
 * FacebookCloudSync, which reports null to it when login is cancelled or fails.
 */
package com.taltavik.riextensions.cloudsync2.facebookcloudsync;

import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListenerInternal;

import org.json.JSONObject;

public class FacebookGraphAPI {

    public static SignInListenerInternal signInListener;

    public static void requestUserProfile(LoginResult loginResult){

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        CloudSyncUtils.log("GraphRequest onCompleted", FacebookGraphAPI.class);

                        // Any exception from logging or from the listener is caught and printed,
                        // so a failing listener, or one left null, does not escape the Graph
                        // callback.
                        try {
                            CloudSyncUtils.log("object: " + object, FacebookGraphAPI.class);

                            signInListener.onProfileResult(object);

                        }catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        Bundle parameters = new Bundle();

        parameters.putString("fields", "id,name,email");

        request.setParameters(parameters);

        request.executeAsync();
    }
}

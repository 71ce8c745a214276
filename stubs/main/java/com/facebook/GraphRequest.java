// Stand-in for the Facebook SDK's GraphRequest: the Graph API can't be reached here, so a request completes with no object.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(org.json.JSONObject object, GraphResponse response);
    }

    GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphJSONObjectCallback cb = callback;
        if (cb == null) {
            return;
        }
        new Thread(() -> cb.onCompleted(null, new GraphResponse(null, new FacebookRequestError("the Graph API can't be reached here")))).start();
    }
}

package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.RemoteConfigRefetchListener;

import org.json.JSONObject;

/**
 * Refetches the remote config; the request state is set to finished on success and on failure.
 */
public final class ServerSideRemoteConfig$1 implements Runnable {
    public RemoteConfigRefetchListener listener;

    @Override
    public void run() {
        String response = ServerSideRemoteConfig.fetchRemoteConfigResponse();

        try {
            // A null response throws here, so the listener gets null JSON and the raw response as
            // message.
            JSONObject responseJson = new JSONObject(response);
            ServerSideRemoteConfig.parseRemoteConfigParams(responseJson.getJSONObject("remote_config"));
            if (this.listener != null) {
                this.listener.onRemoteConfigRefetched(responseJson, "Refetch Completed");
            }

            ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onRemoteConfigRefetched(null, response);
            }

            ExtensionManager.serverFeedbackRequestState = ExtensionManager.serverFeedbackRequestStates.finished;
        }

    }
}

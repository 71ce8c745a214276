/*
 * Receives new Firebase Cloud Messaging tokens, logs each one under a banner line and subscribes
 * the app to the "global" topic through PushMessageManager.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Debug;

public class AppInstanceIDService extends FirebaseMessagingService {

    public AppInstanceIDService() {}

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Debug.log("AppInstanceIDService.java : Refreshed token: " + refreshedToken);
        logToken(refreshedToken);
        // This runs on every token refresh, so the topic subscription is repeated each time the
        // token changes.
        PushMessageManager.subscribeTopic("global");
    }

    public final void logToken (String refreshedToken){
        String msg = "==============================Refreshed Token=====================================";
        Debug.log(msg);
        Debug.log(refreshedToken);
    }
}

/*
 * Logs a debug message tagged with GoogleLogInAPI and prints the stack trace when an authorization
 * task fails. The failure is not passed on.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

class AuthorizationFailureListener implements OnFailureListener {
    @Override
    public void onFailure(@NonNull Exception e) {
        CloudSyncUtils.logDebug("AuthorizationResult failure", GoogleLogInAPI.class);
        e.printStackTrace();
    }
}

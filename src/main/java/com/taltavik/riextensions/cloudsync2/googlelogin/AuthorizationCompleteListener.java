/*
 * Logs a debug message, tagged with GoogleLogInAPI, when an authorization task completes, whether
 * it succeeded, failed or was canceled. Neither the task nor its result is read.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

class AuthorizationCompleteListener implements OnCompleteListener<AuthorizationResult> {
    @Override
    public void onComplete(@NonNull Task task) {
        CloudSyncUtils.logDebug("AuthorizationResult onComplete", GoogleLogInAPI.class);

    }
}

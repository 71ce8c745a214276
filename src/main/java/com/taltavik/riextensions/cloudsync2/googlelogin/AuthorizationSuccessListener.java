/*
 * Logs, tagged with GoogleLogInAPI, that an authorization task succeeded and whether its result
 * has a resolution, meaning the user must still grant access through a pending intent. Nothing
 * more is done.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

class AuthorizationSuccessListener implements OnSuccessListener<AuthorizationResult> {
    @Override
    public void onSuccess(AuthorizationResult authorizationResult) {
        CloudSyncUtils.logDebug("AuthorizationResult success", GoogleLogInAPI.class);
        CloudSyncUtils.logDebug("authorizationResult.hasResolution(): " + authorizationResult.hasResolution(), GoogleLogInAPI.class);
    }
}

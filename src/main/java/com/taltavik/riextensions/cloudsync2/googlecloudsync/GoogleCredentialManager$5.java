package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

/**
 * Only logs the result; it never starts the consent screen or a profile fetch.
 */
class GoogleCredentialManager$5 implements OnSuccessListener<AuthorizationResult> {

    @Override
    public void onSuccess(AuthorizationResult authorizationResult) {
        CloudSyncUtils.log("AuthorizationResult success", GoogleCredentialManager.class);

        CloudSyncUtils.log("authorizationResult.hasResolution(): "+ authorizationResult.hasResolution(), GoogleCredentialManager.class);
    }
}

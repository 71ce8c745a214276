package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

/**
 * Only logs that authorization finished, whether it succeeded or failed.
 */
class GoogleCredentialManager$3 implements OnCompleteListener<AuthorizationResult> {

    @Override
    public void onComplete(@NonNull Task<AuthorizationResult> task) {
        CloudSyncUtils.log("AuthorizationResult onComplete", GoogleCredentialManager.class);
    }
}

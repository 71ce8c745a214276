package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

/**
 * Only logs an authorization failure and prints it; the listener is not told.
 */
class GoogleCredentialManager$4 implements OnFailureListener {

    @Override
    public void onFailure(@NonNull Exception e) {

        CloudSyncUtils.log("AuthorizationResult failure", GoogleCredentialManager.class);
        e.printStackTrace();
    }
}

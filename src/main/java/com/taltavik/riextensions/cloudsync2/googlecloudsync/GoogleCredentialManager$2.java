package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import com.google.android.gms.tasks.OnCanceledListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

/**
 * Only logs a cancelled authorization; the listener is not told.
 */
class GoogleCredentialManager$2 implements OnCanceledListener {

    @Override
    public void onCanceled() {
        CloudSyncUtils.log("AuthorizationResult onCanceled", GoogleCredentialManager.class);
    }
}

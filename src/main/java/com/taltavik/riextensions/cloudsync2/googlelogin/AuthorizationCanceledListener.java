/*
 * Logs a debug message, tagged with GoogleLogInAPI, when an authorization task is canceled, and
 * does nothing else.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import com.google.android.gms.tasks.OnCanceledListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

class AuthorizationCanceledListener implements OnCanceledListener {
    @Override
    public void onCanceled() {
        CloudSyncUtils.logDebug("AuthorizationResult onCanceled", GoogleLogInAPI.class);
    }
}

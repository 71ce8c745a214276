package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import androidx.annotation.NonNull;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

/**
 * Receives the Credential Manager result; any failure is reported as a null, null sign-in.
 */
class GoogleCredentialManager$1 implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

    public GoogleCredentialManager manager;
    @Override
    public void onError(@NonNull GetCredentialException e) {

        GooglePeopleAPI.signInListener.onSignInResult(null, null);

        CloudSyncUtils.log("handleFailure result: " + e, GoogleCredentialManager.class);
    }

    @Override
    public void onResult(GetCredentialResponse result) {
        try {
            // Exceptions are caught so a parsing failure still reaches the listener.
            GoogleCredentialManager.handleCredentialResponse(manager, result);
        } catch (Exception e) {
            e.printStackTrace();
            // Throws if no sign-in listener has been set.
            GooglePeopleAPI.signInListener.onSignInResult(null, null);
        }
    }
}

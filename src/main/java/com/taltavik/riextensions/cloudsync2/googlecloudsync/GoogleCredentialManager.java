/*
 * Turns a Credential Manager sign-in result into a Google profile fetch. A
 * CredentialResponseCallback carrying this manager passes the response to processCredential, which
 * keeps the Google ID token credential and requests authorization for the sync scopes. If consent
 * is needed, it launches the consent screen with request code 124, and the result returns through
 * onActivityResult once register has added this object to the lifecycle listeners. Both the
 * already-granted path and the consent path end in GooglePeopleAPI.fetchProfile with the
 * credential's id, and each failure along the way reports null, null to
 * GooglePeopleAPI.signInListener.
 */
package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.utilities.Debug;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleCredentialManager implements LifeCycleEventListener
{
    /**
     * Created lazily by signOut when it is not already set.
     */
    public CredentialManager credentialManager;
    /**
     * Set by processCredential and read in onActivityResult after the consent screen returns, so
     * the consent result must reach the same instance that processed the credential.
     */
    public GoogleIdTokenCredential idTokenCredential;


    /**
     * The consent path depends on this: without registration, onActivityResult never sees request
     * code 124 and the flow does not continue after the consent screen.
     */
    public void register(){

        ExtensionManager.lifeCycleListeners.add(this);
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume(Object result) {

    }

    @Override
    public void onPause(Object result) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {


        // Every activity result arrives here; without a listener, or when the result is not for
        // the authorization request code 124, nothing is processed.
        if (GooglePeopleAPI.signInListener == null || requestCode != 124) {
            return;
        }

        CloudSyncUtils.log("onActivityResult", GoogleCredentialManager.class);

        Context context = (Context)ExtensionManager.activity;

        try {
            // Throws ApiException when the user refused consent, which ends the flow with a
            // null result to the listener.
            AuthorizationResult authResult = Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent((Intent) data);

            // Reaching this line means consent was granted; the profile fetch then uses the id of
            // the credential that processCredential stored earlier as the account name.
            GooglePeopleAPI.fetchProfile(idTokenCredential.getId());
        }
        catch (ApiException e) {
            e.printStackTrace();
            GooglePeopleAPI.signInListener.onSignInResult(null, null);
        }
    }

    @Override
    public void onDestroy(Object result) {

    }

    @Override
    public void onNewIntent(Object result) {

    }

    /**
     * Clears the credential state kept by Credential Manager; the outcome is only logged, and
     * nothing is reported to signInListener.
     */
    public void signOut() {
        if (credentialManager == null) {
            credentialManager = CredentialManager.create((Context)ExtensionManager.activity);
        }

        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();

        CancellationSignal cancellationSignal = new CancellationSignal();
        // Each call creates a new single-thread executor, which runs the result callback off the
        // calling thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        credentialManager.clearCredentialStateAsync(
                clearRequest,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override public void onResult(Void result) {

                        CloudSyncUtils.log("sign out success", GoogleCredentialManager.class);
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        CloudSyncUtils.log("sign out error", GoogleCredentialManager.class);
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * Static entry point used by CredentialResponseCallback; it delegates to processCredential and
     * lets the parsing exception propagate.
     */
    public static void handleCredentialResponse(GoogleCredentialManager manager, GetCredentialResponse result) throws GoogleIdTokenParsingException {
        manager.processCredential(result);
    }

    public static GoogleIdTokenCredential getIdTokenCredential(GoogleCredentialManager manager) {
        return manager.idTokenCredential;
    }

    // Reads the Google ID token from the response and requests authorization for the sync scopes.
    public final void processCredential(GetCredentialResponse result)
            throws GoogleIdTokenParsingException
    {
        // Extract credential from the result returned by Credential Manager
        Credential credential = result.getCredential();

        // Two credential shapes are accepted: a CustomCredential of the Google ID token type,
        // whose data is parsed into a token credential, or a credential that is already a
        // GoogleIdTokenCredential. Anything else ends the sign-in with null, null.
        if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {

                // Throws GoogleIdTokenParsingException if the data cannot be parsed;
                // CredentialResponseCallback.onResult catches it and reports a null result.
                idTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            } else {
                // Catch any unrecognized credential type here.
                CloudSyncUtils.log("unsupported credential type: " + credential, GoogleCredentialManager.class);
                GooglePeopleAPI.signInListener.onSignInResult(null, null);
                return;
            }
        }
        else if(credential instanceof GoogleIdTokenCredential){

            idTokenCredential = (GoogleIdTokenCredential)credential;
        }
        else {
            // Catch any unrecognized credential type here.
            CloudSyncUtils.log("unsupported credential type: " + credential, GoogleCredentialManager.class);
            GooglePeopleAPI.signInListener.onSignInResult(null, null);
            return;
        }

        Debug.log("asd" + idTokenCredential);

        // These scopes come from CloudSyncUtils, as do the scope strings for the People API
        // credential that GooglePeopleAPI builds.
        List<Scope> requestedScopes = CloudSyncUtils.getRequestedScopes();

        AuthorizationRequest authorizationRequest =
                AuthorizationRequest.builder().setRequestedScopes(requestedScopes).build();

        Identity.getAuthorizationClient((Context)ExtensionManager.activity)
                .authorize(authorizationRequest)
                .addOnSuccessListener(new OnSuccessListener<AuthorizationResult>() {

                    @Override
                    public void onSuccess(AuthorizationResult authorizationResult) {
                        CloudSyncUtils.log("OnSuccessListener<AuthorizationResult ", GoogleCredentialManager.class);

                        // A resolution means the user still has to grant access, so the consent
                        // screen is started with request code 124, the code onActivityResult
                        // checks before continuing.
                        if (authorizationResult.hasResolution()) {
                            PendingIntent pendingIntent = authorizationResult.getPendingIntent();

                                try {
                                    ((Activity) ExtensionManager.activity).startIntentSenderForResult(
                                            pendingIntent.getIntentSender(),
                                            124,
                                            null,
                                            0,
                                            0,
                                            0,
                                            null);
                                } catch (IntentSender.SendIntentException e) {
                                    CloudSyncUtils.log("Couldn't start Authorization UI: "+e.getLocalizedMessage(), GoogleCredentialManager.class);
                                    // If the consent screen cannot be started, the sign-in ends
                                    // here with a null result instead of waiting for an activity
                                    // result that will not arrive.
                                    GooglePeopleAPI.signInListener.onSignInResult(null, null);
                                }

                        } else {
                            // Access already granted, continue with user action
                            CloudSyncUtils.log("Access already granted", GoogleCredentialManager.class);

                            // Goes through the static accessor, but reads this same instance's
                            // idTokenCredential.
                            GooglePeopleAPI.fetchProfile(getIdTokenCredential(GoogleCredentialManager.this).getId());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CloudSyncUtils.log("OnFailureListener onFailure", GoogleCredentialManager.class);
                        // Authorization failure and cancellation both end the sign-in with null,
                        // null.
                        GooglePeopleAPI.signInListener.onSignInResult(null, null);
                        e.printStackTrace();
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        GooglePeopleAPI.signInListener.onSignInResult(null, null);
                        CloudSyncUtils.log("OnCanceledListener onCanceled", GoogleCredentialManager.class);
                    }
                });

    }

    /**
     * Receives Credential Manager's get-credential result. The manager field must point at the
     * instance that will receive the consent result; if it is left null, processCredential's call
     * throws, and onResult's catch turns that into a null sign-in result.
     */
    static class CredentialResponseCallback implements CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

        public GoogleCredentialManager manager;
        @Override
        public void onError(@NonNull GetCredentialException e) {

            GooglePeopleAPI.signInListener.onSignInResult(null, null);

            CloudSyncUtils.log("handleFailure result: " + e, GoogleCredentialManager.class);
        }

        @Override
        public void onResult(GetCredentialResponse result) {
            try {
                GoogleCredentialManager.handleCredentialResponse(manager, result);
            } catch (Exception e) {
                e.printStackTrace();
                GooglePeopleAPI.signInListener.onSignInResult(null, null);
            }
        }
    }

    /**
     * These are log-only listeners for an authorization task: unlike the listeners attached in
     * processCredential, none of them notifies signInListener or continues the flow.
     */
    static class AuthorizationCanceledLogger implements OnCanceledListener {

        @Override
        public void onCanceled() {
            CloudSyncUtils.log("AuthorizationResult onCanceled", GoogleCredentialManager.class);
        }
    }

    static class AuthorizationCompleteLogger implements OnCompleteListener<AuthorizationResult> {

        @Override
        public void onComplete(@NonNull Task<AuthorizationResult> task) {
            CloudSyncUtils.log("AuthorizationResult onComplete", GoogleCredentialManager.class);
        }
    }

    static class AuthorizationFailureLogger implements OnFailureListener {

        @Override
        public void onFailure(@NonNull Exception e) {

            CloudSyncUtils.log("AuthorizationResult failure", GoogleCredentialManager.class);
            e.printStackTrace();
        }
    }

    static class AuthorizationSuccessLogger implements OnSuccessListener<AuthorizationResult> {

        @Override
        public void onSuccess(AuthorizationResult authorizationResult) {
            CloudSyncUtils.log("AuthorizationResult success", GoogleCredentialManager.class);

            CloudSyncUtils.log("authorizationResult.hasResolution(): "+ authorizationResult.hasResolution(), GoogleCredentialManager.class);
        }
    }
}

/*
 * Signs a user in with Google through Credential Manager, then requests API authorization for the
 * sync scopes and hands off to GooglePeopleAPI to fetch the profile. setLogInListener starts the
 * flow and stores the listener in CloudSyncManager. processCredentialResponse keeps the returned
 * ID token credential in a field and asks for authorization. If the user must consent, the consent
 * screen returns through onActivityResult with request code 124, which reads that same field. Most
 * failures, cancels and timeouts are reported to the shared listener's onLogInError as error
 * strings, and fetchAccountInfo later flattens the People API JSON into an account record.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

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
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogInAPI extends GoogleAmazonLogInAPI implements LifeCycleEventListener {

    /**
     * Created in setLogInListener, or in logIn if that runs first.
     */
    public CredentialManager creds;
    /**
     * Set by processCredentialResponse and read by onActivityResult and the authorization success
     * path, so both of those assume it is non-null by then.
     */
    public GoogleIdTokenCredential googleIdTokenCredential;

    @Override
    public void onCreate(Object activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume(Object activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
        // Returns without doing anything until setLogInListener has stored a listener, or when the
        // result is not for the authorization request code 124.
        if (CloudSyncManager.googleLogInListener == null || requestCode != 124) return;
        CloudSyncUtils.logDebug("onActivityResult", GoogleLogInAPI.class);
        Context context = ((Context) ExtensionManager.activityContext);

        try {
            // Throws ApiException when the returned intent does not carry a granted authorization,
            // and then the profile is not fetched.
            AuthorizationResult authotizationResult = Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent((Intent) data);

            // The credential was stored by processCredentialResponse before the consent screen was
            // launched.
            CloudSyncUtils.logDebug("gitc_id: " + googleIdTokenCredential.getId(), GoogleLogInAPI.class);

            GooglePeopleAPI.fetchProfile(googleIdTokenCredential.getId());

        } catch (ApiException e) {
            // Only a user cancel is passed to the listener. Any other ApiException is only
            // printed.
            if (resultCode == Activity.RESULT_CANCELED) {
                CloudSyncManager.googleLogInListener.onLogInError(null, null, "activity_cancelled");
            }
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Object activity) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy(Object activity) {

    }

    @Override
    public void onStatusChanged(boolean status, String name) {

    }

    @Override
    public void logOut() {
        // Only registers this instance for lifecycle events.
        ExtensionManager.lifeCycleListeners.add(this);
    }

    @Override
    public JSONObject fetchAccountInfo(String accountName, String profileInfoJSON) {
        // A null account gives null. A null profile gives only the ID, e.g. accountName "user1"
        // gives {"googleID":"user1"}.
        if (accountName == null) return null;
        try {
            if (profileInfoJSON == null) {
                JSONObject json = new JSONObject();
                json.put("googleID", accountName);
                return json;
            }
            String googleName = null, DOB = null, gender = null;

            JSONObject meInfo = new JSONObject(profileInfoJSON);
            // Expects People API JSON with a non-empty "names" array; a missing key or empty array
            // there throws and the method returns null. Gender and birthday are optional.
            JSONArray temp = meInfo.getJSONArray("names");
            // Only the first names entry is used.
            googleName = temp.getJSONObject(0).getString("unstructuredName");

            temp = meInfo.optJSONArray("genders");
            if (temp != null && temp.length() > 0)
                gender = temp.getJSONObject(0).optString("formattedValue", null);

            temp = meInfo.optJSONArray("birthdays");
            if (temp != null && temp.length() > 0)
                DOB = getBirthdayString(meInfo);

            // org.json's put with a null value removes the key, so a missing name part, gender or
            // birthday is left out of the result rather than stored as null.
            JSONObject json = new JSONObject();
            json.put("googleID", accountName);
            json.put("googleName", googleName);
            json.put("googleDOB", DOB);
            json.put("googleGender", gender);
            return json;

        } catch (Exception e) {
            // Any parse failure, including a bad date entry thrown by getBirthdayString, ends with
            // null.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setLogInListener(LogInAPIListener logInListener) {
        // Stored globally because the callbacks here, onActivityResult and GooglePeopleAPI all
        // report through CloudSyncManager.googleLogInListener.
        CloudSyncManager.googleLogInListener = logInListener;
        CloudSyncManager.showProgressSpinner();

        try {
            creds = CredentialManager.create((Context) ExtensionManager.activityContext);
            // The server client ID comes from a string resource and is given to the Sign in with
            // Google option.
            String serverClientId = ((Context) ExtensionManager.activityContext).getString(R.string.stringFifth);

            GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(serverClientId).build();

            GetCredentialRequest request = new GetCredentialRequest.Builder().addCredentialOption(signInWithGoogleOption).setPreferImmediatelyAvailableCredentials(true).build();

            CancellationSignal cancellationSignal = new CancellationSignal();
            // A new single-thread executor per call delivers the callbacks below, so they run off
            // the calling thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            creds.getCredentialAsync((Activity) ExtensionManager.activityContext, request, cancellationSignal, executor, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                @Override
                public void onError(@NonNull GetCredentialException e) {
                    CloudSyncUtils.logDebug("handleFailure result: " + e, GoogleLogInAPI.class);
                    CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_onError_" + e.toString());
                }

                @Override
                public void onResult(GetCredentialResponse result) {
                    // When CloudSyncManager.checkTimeOut reports true for this step, the response
                    // is dropped and timeOut is reported instead.
                    if (CloudSyncManager.checkTimeOut("CredentialManagerCallback_onResult")) {
                        CloudSyncManager.googleLogInListener.onLogInError(null, null, "timeOut");
                        return;
                    }

                    try {
                        // Exceptions from parsing the ID token or from starting authorization are
                        // reported with the gcm_res_ prefix.
                        processCredentialResponse(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_res_ " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            // Catches synchronous failures before the request is sent, such as the activity
            // context not being an Activity or the resource lookup failing.
            CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_sign_in " + e.toString());
            e.printStackTrace();
        }

    }

    @Override
    public void logIn() {
        // Created here too, so this method can run before setLogInListener.
        if (creds == null)
            creds = CredentialManager.create((Context) ExtensionManager.activityContext);
        // Both callbacks below set isComplete, so the wait ends on success or on error.
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        CancellationSignal cancellationSignal = new CancellationSignal();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A one-element array lets the anonymous callback on the executor thread set a flag that
        // this thread polls.
        final boolean[] isComplete = {false};
        creds.clearCredentialStateAsync(clearRequest, cancellationSignal, executor, new CredentialManagerCallback<Void, ClearCredentialException>() {
            @Override
            public void onError(@NonNull ClearCredentialException e) {
                CloudSyncUtils.logDebug("sign out error " + e, GoogleLogInAPI.class);
                e.printStackTrace();
                isComplete[0] = true;
            }

            @Override
            public void onResult(Void result) {
                CloudSyncUtils.logDebug("sign out success", GoogleLogInAPI.class);
                isComplete[0] = true;
            }
        });

        // Block until the clear request completes, waiting no longer than 2 seconds
        long timeStart = System.currentTimeMillis();
        // Polls every 100 ms, so loops reaches about 20 if the 2000 ms limit runs out. Returning
        // then does not cancel the clear request.
        int loops = 0;
        while (!isComplete[0] && System.currentTimeMillis() - timeStart < 2000) {
            loops++;
            Utility.sleepMillis(100);
        }
        CloudSyncUtils.logDebug("loops waited: " + loops, GoogleLogInAPI.class);

    }

    /**
     * Builds day/month/year with no zero padding and NA for a missing part, e.g.
     * {"day":5,"month":3} gives "5/3/NA". A present part that is not an integer makes getInt
     * throw, and the whole result is "NA".
     */
    public final String formatDate(JSONObject date) {
        String s = "";
        try {
            if (date.has("day")) s += date.getInt("day");
            else s += "NA";
            s += "/";
            if (date.has("month")) s += date.getInt("month");
            else s += "NA";
            s += "/";
            if (date.has("year")) s += date.getInt("year");
            else s += "NA";
        } catch (Exception e) {
            e.printStackTrace();
            return "NA";
        }
        return s;
    }

    /**
     * Returns the first birthday whose date has day, month and year, otherwise the first entry's
     * date. Needs a non-empty array whose entries each hold a date object; otherwise JSONException
     * propagates to the caller.
     */
    public final String getBirthdayString(JSONObject meInfo) throws JSONException {
        JSONArray temp = meInfo.getJSONArray("birthdays");
        for (int i = 0; i < temp.length(); i++) {// find the DOB with year of birth
            JSONObject date = temp.getJSONObject(i).getJSONObject("date");
            if (date.has("day") && date.has("month") && date.has("year"))
                return formatDate(date);
        }
        JSONObject date = temp.getJSONObject(0).getJSONObject("date"); //if day month year of date not found, just return the first date
        return formatDate(date);
    }

    /**
     * Runs on the Credential Manager executor thread. createFrom can throw
     * GoogleIdTokenParsingException, which the caller reports.
     */
    public final void processCredentialResponse(@NonNull GetCredentialResponse response) throws GoogleIdTokenParsingException {
        Credential credential = response.getCredential();
        final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

        if (credential instanceof CustomCredential) {
            if (TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());

            } else { // Catch any unrecognized credential type here.
                CloudSyncUtils.logDebug("unsupported credential type: " + credential, GoogleLogInAPI.class);
                CloudSyncManager.googleLogInListener.onLogInError(null, null, "unsupported credential type: " + credential);
            }
        } else if (credential instanceof GoogleIdTokenCredential) {
            googleIdTokenCredential = (GoogleIdTokenCredential) credential;

        } else { // Catch any unrecognized credential type here.
            CloudSyncUtils.logDebug("unsupported credential type: " + credential, GoogleLogInAPI.class);
            CloudSyncManager.googleLogInListener.onLogInError(null, null, "unsupported credential type: " + credential);
        }

        // Authorization uses CloudSyncUtils.getGoogleScopes, while GooglePeopleAPI builds its
        // credential from getGoogleScopeNames.
        List<Scope> scopes = CloudSyncUtils.getGoogleScopes();
        AuthorizationRequest authRequest = AuthorizationRequest.builder().setRequestedScopes(scopes).build();


        Identity.getAuthorizationClient((Context) ExtensionManager.activityContext).authorize(authRequest).addOnSuccessListener(new OnSuccessListener<AuthorizationResult>() {
            @Override
            public void onSuccess(AuthorizationResult authorizationResult) {
                if (CloudSyncManager.checkTimeOut("OnSuccessListener<AuthorizationResult")) {
                    CloudSyncManager.googleLogInListener.onLogInError(null, null, "timeOut");
                    return;
                }
                CloudSyncUtils.logDebug("OnSuccessListener<AuthorizationResult ", GoogleLogInAPI.class);

                // When a resolution is needed, the consent result returns through
                // onActivityResult, which only handles request code 124.
                if (authorizationResult.hasResolution()) {
                    // Access needs to be granted by the user
                    PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                    // A failure to launch the consent UI is reported with the gcm_success_ prefix.
                    try {
                        ((Activity) ExtensionManager.activityContext).startIntentSenderForResult(pendingIntent.getIntentSender(), 124 /*requestCode*/, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        CloudSyncUtils.logDebug("Couldn't start Authorization UI: " + e.getLocalizedMessage(), GoogleLogInAPI.class);
                        CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_success_" + e.toString());
                    }
                } else {
                    // Access already granted, continue with user action
                    CloudSyncUtils.logDebug("Access already granted: gitc_id: " + GoogleLogInAPI.this.googleIdTokenCredential.getId(), GoogleLogInAPI.class);
                    // With no consent step, the profile is fetched at once using the ID from the
                    // stored credential.
                    String googleUserName = GoogleLogInAPI.this.googleIdTokenCredential.getId();
                    GooglePeopleAPI.fetchProfile(googleUserName);

                }

            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CloudSyncUtils.logDebug("OnFailureListener onFailure", GoogleLogInAPI.class);
                CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_sign_in_fail_" + e.toString());
                e.printStackTrace();
            }
        }).addOnCanceledListener(new OnCanceledListener() {
            @Override
            public void onCanceled() {
                CloudSyncUtils.logDebug("OnCanceledListener onCanceled", GoogleLogInAPI.class);
                // A canceled authorization task is reported as a user cancel.
                CloudSyncManager.googleLogInListener.onLogInError(null, null, "gcm_sign_in_user_cancel");

            }
        });

    }


}

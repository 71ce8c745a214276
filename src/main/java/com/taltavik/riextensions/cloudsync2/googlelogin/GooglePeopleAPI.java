/*
 * Fetches the People API profile for an account name and reports it to CloudSyncManager's shared
 * login listener. fetchProfile builds an OAuth2 account credential for the sync scope names and a
 * PeopleService client on the calling thread, then checks the timeout. It then runs the network
 * request on CloudSyncManager.secondaryExecutor. The profile string, or an error string prefixed
 * gpa_, goes to onLogInError together with the account name.
 */
package com.taltavik.riextensions.cloudsync2.googlelogin;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Person;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Collection;
import java.util.concurrent.Executors;

public class GooglePeopleAPI {

    static public void fetchProfile(String accountName) {
        Collection<String> scopeNames = CloudSyncUtils.getGoogleScopeNames();
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2((Context) ExtensionManager.activityContext, scopeNames);

        CloudSyncUtils.logDebug("credential: " + credential, GooglePeopleAPI.class);

        // Ties the credential to the ID from the Google ID token credential, so requests are made
        // for that account.
        credential.setSelectedAccountName(accountName);

        CloudSyncUtils.logDebug("credential getSelectedAccount: " + credential.getSelectedAccount(), GooglePeopleAPI.class);


        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        PeopleService PeopleAPIbuilder = new PeopleService.Builder(transport, jsonFactory, credential).setApplicationName(Utility.getAppName()).build();

        // Checked before any network work, so a timed-out login stops here with timeOut.
        if (CloudSyncManager.checkTimeOut("PeopleAPIbuilder.build()")) {
            CloudSyncManager.googleLogInListener.onLogInError(null, null, "timeOut");
            return;
        }
        // Created on first use and then shared. Being single-threaded, profile fetches queue and
        // run one after another.
        if (CloudSyncManager.secondaryExecutor == null)
            CloudSyncManager.secondaryExecutor = Executors.newSingleThreadExecutor();
        CloudSyncManager.secondaryExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests only names, birthdays and genders, the fields fetchAccountInfo in
                    // GoogleLogInAPI reads.
                    Person meProfile = PeopleAPIbuilder.people().get("people/me").setPersonFields("names,birthdays,genders").execute();
                    if (CloudSyncManager.checkTimeOut("PeopleAPI")) {
                        CloudSyncManager.googleLogInListener.onLogInError(null, null, "timeOut");
                        return;
                    }
                    CloudSyncUtils.logDebug("meProfile: " + meProfile.toString(), GooglePeopleAPI.class);
                    // Success is reported through onLogInError with the account name, the profile
                    // string and a null error string.
                    if (CloudSyncManager.googleLogInListener != null)
                        CloudSyncManager.googleLogInListener
                                .onLogInError(accountName, meProfile.toString(), null);


                } catch (Exception e) {
                    // The null check covers the listener being cleared while the request was
                    // running.
                    if (CloudSyncManager.googleLogInListener != null)
                        CloudSyncManager.googleLogInListener.onLogInError(accountName, null, "gpa_" + e.toString());
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Fetches the signed-in user's Google profile through the People API and reports it to
 * signInListener. fetchProfile builds an OAuth2 account credential for the given account name with
 * the scopes from CloudSyncUtils, creates a People service on it, and runs a blocking request for
 * the user's own names, birthdays and genders on a single-thread executor. On success it reports
 * the account name with the profile's string form; on any exception it reports the account name
 * with a null profile.
 */
package com.taltavik.riextensions.cloudsync2.googlecloudsync;

import android.content.Context;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.people.v1.PeopleService;
import com.google.api.services.people.v1.model.Person;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.SignInListenerInternal;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GooglePeopleAPI {

    /**
     * Shared by all calls, so overlapping fetches run one after another.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Shared with GoogleCredentialManager, whose failure paths call it directly; this class checks
     * it for null before each call.
     */
    public static SignInListenerInternal signInListener;

    public static void fetchProfile(String selectedEmail){
        Collection<String> scopes = CloudSyncUtils.getScopeStrings();

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2((Context)ExtensionManager.activity, scopes);

        CloudSyncUtils.log("credential: " + credential, GooglePeopleAPI.class);

        String accountName = selectedEmail;

        // The credential authenticates as this account; GoogleCredentialManager passes in the id
        // of its token credential.
        credential.setSelectedAccountName(accountName);

        CloudSyncUtils.log("credential getSelectedAccount: " + credential.getSelectedAccount(), GooglePeopleAPI.class);

        HttpTransport transport = AndroidHttp.newCompatibleTransport();

        GsonFactory gsonFactory = GsonFactory.getDefaultInstance();

        PeopleService peopleService = new PeopleService.Builder(
                transport, gsonFactory, credential)
                .setApplicationName("Cooking Star Chef")
                .build();

        if(executor == null){
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This is a blocking network call, so it runs on the executor thread.
                    Person meProfile = peopleService.people().get("people/me")
                            .setPersonFields("names,birthdays,genders")
                            .execute();

                    CloudSyncUtils.log("meProfile: " + meProfile.toString(), GooglePeopleAPI.class);

                    // Read once into a local variable, so the null check and the call see the same
                    // listener even if another thread changes the static field.
                    SignInListenerInternal listener = signInListener;
                    if(listener != null) {
                        listener.onSignInResult(accountName, meProfile.toString());
                    }

                } catch (Exception e) {

                    SignInListenerInternal listener = signInListener;
                    if(listener != null) {
                        listener.onSignInResult(accountName, null);
                    }

                    e.printStackTrace();
                }
            }
        });
    }

}

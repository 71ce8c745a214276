/*
 * Connects Facebook login to a shared profile dictionary. initialize creates the dictionary and
 * one CallbackManager, adds a lifecycle listener that forwards activity results to that manager,
 * registers the login callback on it, starts a profile tracker, and then seeds the dictionary from
 * the current profile if there is one. A successful login stores a token value and asks
 * FacebookGraphAPI for the user's profile; cancel and error report a null profile to
 * FacebookGraphAPI.signInListener. initialize must run before any login, because the callbacks and
 * the tracker write to profileValues.
 */
package com.taltavik.riextensions.cloudsync2.facebookcloudsync;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.DynamicPanels.DictionaryKeyValueTypedConcurrent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;

public class FacebookCloudSync {

    /**
     * Holds the keys "fb name", "fb id" and "token1 user id"; initialize, the login callback and
     * the profile tracker all write to it.
     */
    public DictionaryKeyValueTypedConcurrent profileValues;

    public void initialize(){
        this.profileValues = new DictionaryKeyValueTypedConcurrent();

        // Both registrations must get this same instance: login results reach the callback only
        // when activity results are forwarded to this manager.
        CallbackManager callbackManager = CallbackManager.Factory.create();

        registerActivityResult(callbackManager);

        registerLoginCallback(callbackManager);

        trackProfile();

        // The tracker reports only changes, so a profile that already exists before initialize is
        // copied in here.
        Profile mProfile = ProfileManager.getInstance().getCurrentProfile();

        if(mProfile != null) {
            profileValues.put("fb name", mProfile.b() + " " + mProfile.d());
            profileValues.put("fb id", "" + mProfile.c());
        }
    }

    public final void registerActivityResult(CallbackManager callbackManager){

        ExtensionManager.lifeCycleListeners.add(new LifeCycleEventListener() {
            @Override
            public void onResume(Object result) {

            }

            @Override
            public void onPause(Object result) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Object data) {
                // Activity results reach the Facebook SDK only while a sign-in listener is set;
                // without one, a login result is dropped.
                if (FacebookGraphAPI.signInListener == null) {
                    return;
                }

                // Pass the activity result back to the Facebook SDK
                callbackManager.onActivityResult(requestCode, resultCode, (Intent) data);
            }

            @Override
            public void onDestroy(Object result) {

            }

            @Override
            public void onNewIntent(Object result) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onStop() {

            }
        });
    }


    public final void registerLoginCallback(CallbackManager callbackManager){
        // Register login callback
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                CloudSyncUtils.log("FB Log in onSuccess", FacebookCloudSync.class);

                profileValues.put("token1 user id", loginResult.getAccessToken().m());

                // The profile request completes asynchronously and delivers its result to the same
                // signInListener that the cancel and error paths use.
                FacebookGraphAPI.requestUserProfile(loginResult);
            }

            @Override
            public void onCancel() {
                FacebookGraphAPI.signInListener.onProfileResult(null);

                CloudSyncUtils.log("FB Log in onCancel", FacebookCloudSync.class);
            }

            @Override
            public void onError(FacebookException error) {
                FacebookGraphAPI.signInListener.onProfileResult(null);

                CloudSyncUtils.log("FB Log in onError", FacebookCloudSync.class);
                error.printStackTrace();
            }
        });
    }

    public void logOut(){
        LoginManager.getInstance().s();
    }

    public final void trackProfile(){

        new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                CloudSyncUtils.log("old profile: " + oldProfile, CloudSyncUtils.class);
                CloudSyncUtils.log("currentProfile profile: " + currentProfile, CloudSyncUtils.class);

                // A null current profile removes both the name and the id keys; otherwise both are
                // overwritten.
                if(currentProfile == null){
                    profileValues.remove("fb name");
                    profileValues.remove("fb id");
                }else {
                    profileValues.put("fb name", currentProfile.b() + " " + currentProfile.d());
                    profileValues.put("fb id", "" + currentProfile.c());
                }
            }
        }.d();
    }
}

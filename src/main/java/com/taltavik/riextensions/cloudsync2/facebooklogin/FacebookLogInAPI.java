/*
 * Connects Facebook log-in to the app and reports results through the static
 * CloudSyncManager.facebookLogInListener, which logIn sets first. init must run beforehand: it
 * creates one CallbackManager, feeds activity results into it and registers the SDK callback,
 * which passes a successful LoginResult to FacebookGraphAPI.fetchProfile. On Fire TV, logIn
 * instead starts a thread running the device-code flow. That flow requests a code, shows it with a
 * QR texture through CloudSyncManager.signInListener, and polls until a token arrives, then
 * fetches the profile with that token. convertProfile reshapes a Graph profile into the keys
 * facebookID, facebookName and facebookEmail.
 */
package com.taltavik.riextensions.cloudsync2.facebooklogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.CloudSyncUtils;
import com.taltavik.riextensions.cloudsync2.LogInAPIListener;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogInAPI {

    public void init() {
        // One manager is shared by both registrations, because results forwarded from
        // onActivityResult only reach the callback registered on the same instance.
        final CallbackManager callbackManager = CallbackManager.Factory.create();
        registerActivityResultListener(callbackManager);
        registerLoginCallback(callbackManager);
        trackProfileChanges();
        // Runs after the tracker starts, so the tracker is already listening when the cached
        // profile is loaded.
        ProfileManager.getInstance().loadCurrentProfile();
    }

    public JSONObject convertProfile(JSONObject object) {
        // A null input gives a null output, which passes a failed fetch through unchanged.
        if (object == null) return null;

        try {
            // "id" is required, and its absence throws JSONException so the method returns null.
            // The other two fields default to "NA"; for example, {"id":"42"} becomes
            // {"facebookID":"42","facebookName":"NA","facebookEmail":"NA"}.
            String id = (String) object.get("id");
            String name = "NA";
            if (object.has("name"))
                name = (String) object.get("name");

            String email = "NA";
            if (object.has("email"))
                email = (String) object.get("email");

            JSONObject profileObject = new JSONObject();
            profileObject.put("facebookID", id);
            profileObject.put("facebookName", name);
            profileObject.put("facebookEmail", email);
            return profileObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void registerActivityResultListener(final CallbackManager callbackManager) {
        ExtensionManager.lifeCycleListeners.add(new LifeCycleEventListener() {
            @Override
            public void onCreate(Object activity) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Object data) {
                // Results arriving while no listener is set are not forwarded to the SDK.
                if (CloudSyncManager.facebookLogInListener == null) return;

                // The Object from the lifecycle interface is cast to Intent here, as the SDK
                // requires.
                callbackManager.onActivityResult(requestCode, resultCode, (Intent) data);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResume(Object activity) {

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
            public void onStatusChanged(boolean isInternetConnected, String networkStatus) {

            }
        });
    }

    public final void registerLoginCallback(CallbackManager callbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        CloudSyncUtils.logDebug("FB Log in onSuccess", FacebookLogInAPI.class);
                        if (CloudSyncManager.checkTimeOut("logInOnSuccess")) {
                            CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "timeOut");
                        }
                        // The profile request carries this result's access token, and its own
                        // callback reports to the listener.
                        FacebookGraphAPI.fetchProfile(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        CloudSyncUtils.logDebug("FB Log in onCancel", FacebookLogInAPI.class);
                        // A cancelled dialog is reported as the fixed message "fcs_userCancelled".
                        CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "fcs_userCancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        CloudSyncUtils.logDebug("FB Log in onError", FacebookLogInAPI.class);
                        CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "fcs_" + exception.toString());
                        exception.printStackTrace();
                    }

                });
    }

    public void logIn(LogInAPIListener logInAPIListener) {
        // This static field is shared with the Graph callbacks and the polling loop. The loop
        // keeps running only while the field is non-null, so setting it to null stops polling.
        CloudSyncManager.facebookLogInListener = logInAPIListener;

        if (ExtensionManager.isFireTv) {
            // The device flow blocks on network calls and sleeps, so it gets its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runDeviceLogIn(FacebookLogInAPI.this);
                }
            }).start();
        } else {
            CloudSyncManager.showProgressSpinner();

            // Drops any current token and profile, so the request below starts with no session.
            LoginManager.getInstance().logOut();

            if (CloudSyncManager.checkTimeOut("beforeLogIn")) {
                CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "timeOut");
            }

            // ExtensionManager.activityContext must be an Activity here. The requested permissions
            // match the fields fetched afterwards.
            LoginManager.getInstance().logInWithReadPermissions((Activity) ExtensionManager.activityContext, Arrays.asList("public_profile", "email"));
        }
    }

    // Device log-in: request a code, show it to the user, then poll until an access token arrives
    public final void pollDeviceLogin() {
        try {
            // Two string resources joined by "|" form the token used both to request the code and
            // to poll.
            String fbAccessToken = ((Context) ExtensionManager.activityContext).getString(R.string.stringThird) + "|" + ((Context) ExtensionManager.activityContext).getString(R.string.stringFourth);

            final JsonValue reply = requestDeviceCode(fbAccessToken);
            // requestDeviceCode has already reported a null response to the listener.
            if (reply == null) return;

            final String deviceCode = reply.get("code").asString();
            final String user_code = reply.get("user_code").asString();

            final String verification_uri = reply.get("verification_uri").asString();

            // Both values are in seconds and are converted to milliseconds below.
            int expire = reply.get("expires_in").asInt();
            int pollInterval = reply.get("interval").asInt();
            // Any value other than -1 in CloudSyncManager.selectedTableId overrides the server's
            // poll interval. For example, an interval of 5 means a poll every 5000 ms unless that
            // override is set.
            if (CloudSyncManager.selectedTableId != -1) {
                pollInterval = CloudSyncManager.selectedTableId;
            }

            String display_verification_uri = verification_uri.replace("https://", "");
            display_verification_uri = display_verification_uri.replace("www.", "");

            final HashMap<String, String> data1 = new HashMap<String, String>();
            data1.put("title", "Log In With Facebook");
            data1.put("user_code", user_code);
            data1.put("URL", display_verification_uri);
            data1.put("expires_in", "" + expire);

            // The texture is built and handed over on the libGDX render thread. Only its pixmap is
            // disposed afterwards, and the texture itself stays with the listener.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    String urlForQrCode = "https://www.facebook.com/device?user_code=" + user_code;
                    Texture texture = CloudSyncManager.createQrCodeTexture(urlForQrCode);
                    CloudSyncManager.signInListener.onUserInfo(data1, texture);

                    texture.getTextureData().consumePixmap().dispose();
                }
            });

            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("access_token", fbAccessToken);
            params.put("code", deviceCode);

            // Starting at 0 makes the first pass poll at once, since the elapsed time then exceeds
            // any interval.
            long lastTime = 0;
            // For example, an expires_in of 420 gives a deadline 420000 ms from now.
            long expiredTime = System.currentTimeMillis() + expire * 1000;
            String fbAccessTokenFinal = "";
            String failMessage = "userCancelled";

            int confirmReason = 3; //1 success 3 canceled or failed

            // The loop ends on a received token, on the failing subcode below, or when the
            // listener is set to null.
            while (CloudSyncManager.facebookLogInListener != null) {
                long currentTime = System.currentTimeMillis();
                // When a code expires, a new one is requested and shown again. The parameters are
                // rebuilt with the new code, and lastTime is reset so polling resumes immediately.
                if (currentTime > expiredTime) {

                    JsonValue reply1 = requestDeviceCode(fbAccessToken);
                    if (reply1 == null) return;

                    final String deviceCode1 = reply1.get("code").asString();
                    final String user_code1 = reply1.get("user_code").asString();

                    String display_verification_uri1 = reply1.get("verification_uri").asString();

                    display_verification_uri1 = display_verification_uri1.replace("https://", "");
                    display_verification_uri1 = display_verification_uri1.replace("www.", "");

                    int expire1 = reply1.get("expires_in").asInt();
                    int pollInterval1 = reply1.get("interval").asInt();
                    // Same interval rule as before: selectedTableId wins unless it is -1.
                    pollInterval = CloudSyncManager.selectedTableId;
                    if (pollInterval == -1) {
                        pollInterval = pollInterval1;
                    }

                    final HashMap<String, String> data2 = new HashMap<String, String>();
                    data2.put("title", "Log In With Facebook");
                    data2.put("user_code", user_code1);
                    data2.put("URL", display_verification_uri1);
                    data2.put("expires_in", "" + expire1);

                    Gdx.app.postRunnable(new Runnable() {

                        @Override
                        public void run() {
                            String urlForQrCode = "https://www.facebook.com/device?user_code=" + user_code1;
                            Texture texture = CloudSyncManager.createQrCodeTexture(urlForQrCode);
                            CloudSyncManager.signInListener.onUserInfo(data2, texture);

                            texture.getTextureData().consumePixmap().dispose();
                        }
                    });

                    params = new DictionaryKeyValue();
                    params.put("access_token", fbAccessToken);
                    params.put("code", deviceCode1);

                    currentTime = System.currentTimeMillis();
                    lastTime = 0;
                    expiredTime = currentTime + expire1 * 1000;
                    continue;
                }

                // Polls at most once per interval. Passes in between only sleep 500 ms at the
                // bottom of the loop.
                if (currentTime - lastTime > pollInterval * 1000) {
                    String params1 = Utility.encodeParams(params);

                    final String loginStatusResponse = Utility.getServerResponse(CloudSyncManager.facebookDeviceLoginStatusUrl, params1, "POST");
                    // The log masks the reply whenever it contains a token.
                    CloudSyncUtils.logDebug("fb loginStatusResponse :" + (loginStatusResponse != null && loginStatusResponse.contains("access_token") ? "<access token received>" : loginStatusResponse), FacebookLogInAPI.class);

                    // A null reply counts as a completed poll, so the next try waits a full
                    // interval.
                    if (loginStatusResponse == null) {
                        lastTime = currentTime;
                        PlatformService.sleepThread(500);
                        continue;
                    }

                    final JsonValue reply2 = new JsonReader().parse(loginStatusResponse);

                    // A token ends the loop with confirmReason 1 and is kept for the profile
                    // fetch.
                    if (reply2.has("access_token")) {
                        confirmReason = 1;
                        final String fbAccessTokenTemp = reply2.get("access_token").asString();
                        fbAccessTokenFinal = fbAccessTokenTemp;
                        CloudSyncUtils.logDebug("fb login status: SUCCESS", FacebookLogInAPI.class);
                        break;
                    }

                    if (reply2.has("error")) {
                        final JsonValue error = reply2.get("error");
                        int subCode = error.get("error_subcode").asInt();

                        // Subcodes logged as "waiting" or "ping too quick" keep polling, and so
                        // does any unlisted subcode. Only the subcode logged as "fail" ends the
                        // loop.
                        if (1349174 == subCode) {
                            CloudSyncUtils.logDebug("fb login status: waiting", FacebookLogInAPI.class);
                        } else if (1349172 == subCode) {
                            CloudSyncUtils.logDebug("fb login status: ping too quick", FacebookLogInAPI.class);
                        } else if (1349152 == subCode) {
                            failMessage = error.asString();
                            confirmReason = 3;
                            CloudSyncUtils.logDebug("fb login status: fail", FacebookLogInAPI.class);
                            break;
                        }

                        lastTime = currentTime;
                        PlatformService.sleepThread(500);
                        continue;
                    }

                    // A reply with neither a token nor an error is treated like a pending one.
                    lastTime = currentTime;
                    PlatformService.sleepThread(500);
                    continue;
                }
                PlatformService.sleepThread(500);
            }

            // The profile fetch blocks this thread and reports through the listener itself.
            if (confirmReason == 1) {
                CloudSyncManager.showProgressSpinner();
                FacebookGraphAPI.fetchProfileWithToken(fbAccessTokenFinal);
            } else {
                // The listener is checked again because it can be set to null while polling. The
                // message looks like "signInTV_status:3_" followed by failMessage.
                if (CloudSyncManager.facebookLogInListener != null)
                    CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "signInTV_status:" + confirmReason + "_" + failMessage);
            }
        } catch (Exception e) {
            // Any other exception, such as a reply missing an expected field, is reported with the
            // prefix "signInTV_:".
            if (CloudSyncManager.facebookLogInListener != null)
                CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "signInTV_:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and scopes to the device log-in endpoint. It returns the parsed reply, or
     * null after reporting the failure, and expects the listener to be set already.
     */
    public final JsonValue requestDeviceCode(String access_token) {
        final DictionaryKeyValue postParams = new DictionaryKeyValue();
        postParams.put("access_token", access_token);
        postParams.put("scope", "public_profile,email");

        String params = Utility.encodeParams(postParams);

        final String response = Utility.getServerResponse(CloudSyncManager.facebookDeviceLoginUrl, params, "POST");
        CloudSyncUtils.logDebug("fb res:" + response, FacebookLogInAPI.class);

        if (response == null) {
            CloudSyncManager.facebookLogInListener.onLogInSuccess(null, "signInTV_loginResponse null");
            return null;
        }

        return new JsonReader().parse(response);
    }

    public static void runDeviceLogIn(FacebookLogInAPI fb) {
        // Static entry point used by the thread that logIn starts.
        fb.pollDeviceLogin();
    }

    public final void trackProfileChanges() {
        // The tracker only logs profile changes and returns nothing to callers.
        new ProfileTracker() {
            @Override
            public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                CloudSyncUtils.logDebug("old profile: " + oldProfile, CloudSyncUtils.class);
                CloudSyncUtils.logDebug("currentProfile profile: " + currentProfile, CloudSyncUtils.class);
            }
        }.startTracking();
    }

    public void logOut() {
        // The Fire TV path never logs in through LoginManager, so there is no SDK session to clear
        // there.
        if (!ExtensionManager.isFireTv)
            LoginManager.getInstance().logOut();
    }
}

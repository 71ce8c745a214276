/*
 * Sets up the PlayFab client for the extension. refreshEnabled reads the remote app config to
 * decide whether PlayFab is on, and passes any event filters to the analytics utility. init then
 * resets login and cloud-script state, sets the title id from the extension config and starts a
 * device login. Push tokens are kept in a static field and sent to PlayFab on a background thread
 * once a login exists. All state is static, so refreshEnabled has to run before init or init sees
 * PlayFab as disabled.
 */
package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.playfab.PlayFabSettings;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.playfab.Automation.PlayFabCloudScript;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayFabManager
{
    /**
     * Created lazily by getInstance and reset to null by init, so each init builds a fresh object.
     */
    public static PlayFabManager instance = null;
    /**
     * While this is true, checkEnabledConfig returns false and setupTitleId does nothing.
     */
    public static boolean initialized = false;
    /**
     * Stays set until clearPushToken runs, so a token received before login can still be sent
     * later.
     */
    public static String pushToken = null;
    public static boolean enabled = false;

    public static void init()
    {
        // These resets run before the enabled check, so a re-init clears earlier login state even
        // when PlayFab is disabled.
        PlayFabManager.instance = null;
        PlayFabLoginUtility.clearLoginState();
        PlayFabCloudScript.reset();
        if(!isEnabled())
        {
            // A disabled PlayFab is reported as a successful init, not as a failure.
            InitTracker.onInitSuccess("PlayFabManager");
            return;
        }
        try {
            PlayFabManager.getInstance().setupTitleId();
            InitTracker.onInitSuccess("PlayFabManager");
        }
        catch (Exception e){
            e.printStackTrace();
            InitTracker.onInitFailure("PlayFabManager");
        }
    }

    public static void refreshEnabled()
    {
        // The stored token is dropped each time the config is re-read.
        clearPushToken();
        enabled = checkEnabledConfig();
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    public static boolean isLoggedIn()
    {
        return PlayFabLoginUtility.isLoggedIn();
    }

    public static void updatePushToken(String token)
    {
        // The literal "success" in any case is not stored, so an earlier real token is kept; a
        // null token throws here.
        if (!token.equalsIgnoreCase("success"))
            PlayFabManager.pushToken = token;
        // Without a login the token is only stored, and nothing is sent from this call.
        if (!PlayFabManager.isLoggedIn())
        {
            return;
        }
        // The non-async PlayFabClientAPI call blocks until PlayFab answers, so it runs on a new
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                registerPushToken();
            }
        });
        thread.start();
    }

    public static void log(String str)
    {
        Debug.log("<<PlayFab>> " + str);
    }

    public static PlayFabManager getInstance()
    {
        if (PlayFabManager.instance == null)
            PlayFabManager.instance = new PlayFabManager();
        return PlayFabManager.instance;
    }

    public static void registerPushToken() {
        sendPushRegistration();
    }

    public static void sendPushRegistration() {
        // A null token is skipped; exceptions are swallowed and the result is ignored.
        if (PlayFabManager.pushToken != null) {
            try {
                final PlayFabClientModels.AndroidDevicePushNotificationRegistrationRequest androidDevicePushNotificationRegistrationRequest = new PlayFabClientModels.AndroidDevicePushNotificationRegistrationRequest();
                androidDevicePushNotificationRegistrationRequest.DeviceToken = PlayFabManager.pushToken;
                androidDevicePushNotificationRegistrationRequest.ConfirmationMessage = "Push Notification Registration - Success";
                androidDevicePushNotificationRegistrationRequest.SendPushNotificationConfirmation = true;
                PlayFabClientAPI.AndroidDevicePushNotificationRegistration(androidDevicePushNotificationRegistrationRequest);
            } catch (Exception ex) {
            }
        }
    }

    public static void clearPushToken() {
        PlayFabManager.pushToken = null;
    }

    /**
     * For errorMessage "Bad input" and details {"Email": ["too short", "no @"]}, this returns "Bad
     * input\nEmail: too short\nEmail: no @". It returns null when there is no error and starts
     * with a newline when errorMessage is null.
     */
    public <RT> String formatError(final PlayFabErrors.PlayFabResult<RT> playFabResult) {
        if (playFabResult == null || playFabResult.Error == null) {
            return null;
        }
        String str = "";
        if (playFabResult.Error.errorMessage != null) {
            str = "" + playFabResult.Error.errorMessage;
        }
        if (playFabResult.Error.errorDetails != null) {
            for (final Map.Entry<String, List<String>> entry : playFabResult.Error.errorDetails.entrySet()) {
                final Iterator<String> iterator2 = entry.getValue().iterator();
                while (iterator2.hasNext()) {
                    str = str + "\n" + entry.getKey() + ": " + iterator2.next();
                }
            }
        }
        log(str);
        return str;
    }

    public static boolean checkEnabledConfig() {
        try {
            // Without a title id or a raw config, control falls through to return false.
            if (!initialized && ExtensionManager.configData.getValue("playFabTitleId", null) != null) {
                org.json.JSONObject rawConfig = AppInitializeConfig.getInstance().getRawConfig();
                if (rawConfig != null) {
                    boolean enablePlayfab = false;
                    if (rawConfig.has("enablePlayfab") && !rawConfig.isNull("enablePlayfab")) {

                        // The value is read as a string and parsed, so only "true" in any case
                        // enables PlayFab; a missing key leaves it false.
                        enablePlayfab = Boolean.parseBoolean(rawConfig.getString("enablePlayfab"));
                    }
                    // Filters are added on every call, even when enablePlayfab is false, and
                    // earlier entries are not removed here.
                    if (rawConfig.has("event_filter") && !rawConfig.isNull("event_filter")) {
                        org.json.JSONObject getValue = rawConfig.getJSONObject("event_filter");
                        if (getValue.has("includedEvents") && !getValue.isNull("includedEvents")) {
                            org.json.JSONArray jSONArray = getValue.getJSONArray("includedEvents");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                PlayFabAnalyticsUtility.addIncludedEvent(jSONArray.getString(i));
                            }
                        }
                        if (getValue.has("excludedEvents") && !getValue.isNull("excludedEvents")) {
                            org.json.JSONArray jSONArray2 = getValue.getJSONArray("excludedEvents");
                            for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                                PlayFabAnalyticsUtility.addExcludedEvent(jSONArray2.getString(i2));
                            }
                        }
                    }
                    return enablePlayfab;
                }
            }
        } catch (Exception e) {
            // On any JSON error the previous enabled value is kept, and filters added before the
            // error stay registered.
            return enabled;
        }
        return false;
    }

    public final void setupTitleId() {
        log("Initializing PlayFabManager");
        if (!initialized) {
            if (ExtensionManager.configData.getValue("playFabTitleId", null) == null) {
                return;
            }
            // The title id must be set before loginDevice, since the login request goes to this
            // title.
            PlayFabSettings.TitleId=ExtensionManager.configData.getValue("playFabTitleId", null).toString();
            loginDevice();
        }
    }

    public final void loginDevice() {
        PlayFabLoginUtility.loginWithDeviceId();
    }
}

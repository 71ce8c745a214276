/*
 * Logs the device into PlayFab by its Android device id and records the outcome in a static flag.
 * The blocking login request also creates an account when none exists. A response carrying a
 * Result counts as success: the flag is set and "success" is passed to
 * PlayFabManager.updatePushToken. Otherwise the failure is logged, after the error is formatted
 * whenever PlayFab returned one.
 */
package com.taltavik.riextensions.playfab;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.taltavik.riextensions.utilities.Utility;

public class PlayFabLoginUtility
{
    /**
     * Shared login state read by isLoggedIn; in this class only onLoginSuccess sets it to true and
     * only clearLoginState sets it to false.
     */
    public static boolean loggedIn;

    public static void loginWithDeviceId()
    {
        PlayFabClientModels.LoginWithAndroidDeviceIDRequest loginRequest = new PlayFabClientModels.LoginWithAndroidDeviceIDRequest();
        loginRequest.AndroidDeviceId = Utility.getDeviceId();
        loginRequest.CreateAccount = Boolean.valueOf(true);
        PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult> loginResult = null;
        loginResult = PlayFabClientAPI.LoginWithAndroidDeviceID(loginRequest);
        if (loginResult == null || loginResult.Result == null)
        {
            if (loginResult != null && loginResult.Error != null)
            {
                PlayFabManager.getInstance().formatError(loginResult);
                logLoginFailure();
            } else {
                logLoginFailure();
            }
        } else {
            onLoginSuccess();
        }
    }

    public static void clearLoginState()
    {
        loggedIn = false;
    }

    public static boolean isLoggedIn()
    {
        return loggedIn;
    }

    public static void logLoginFailure()
    {
        PlayFabManager.log("Login Failure");
    }

    public static void onLoginSuccess()
    {
        PlayFabManager.log("Login Successful");
        loggedIn = true;
        PlayFabManager.updatePushToken("success");
    }
}

package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * Receives the results of Facebook and Google sign-in; a null argument means the sign-in failed or
 * was cancelled.
 */
public interface SignInListenerInternal {

    /**
     * Calls with profile fetch result.
     *
     * @param profileKey a unique key of the signed in user profile
     * @param profileString values of the profile's fields
     */
    void onSignInResult(String profileKey, String profileString);

    /**
     * Called with null when Facebook login is cancelled or fails.
     */
    void onProfileResult(JSONObject object);
}

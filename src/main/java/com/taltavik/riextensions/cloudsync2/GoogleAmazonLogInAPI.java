package com.taltavik.riextensions.cloudsync2;

import org.json.JSONObject;

/**
 * Empty base class. Every method does nothing, and fetchAccountInfo returns null.
 */
public class GoogleAmazonLogInAPI {

    public void setLogInListener(LogInAPIListener listener){

    }

    /**
     * method to be called for logging in, when logged in successfully, listener should be called
     */
    public void logIn(){

    }


    /**
     * method to be called to fetch accountInfo, when fetched successfully, listener should be called
     */
    public JSONObject  fetchAccountInfo(String accessToken, String userID){

        return null;
    }

    /**
     * method to be called for logging out
     */
    public void logOut(){
    }
}

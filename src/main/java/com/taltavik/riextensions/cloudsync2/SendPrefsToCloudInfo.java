/*
 * Holds the flags and sign-in data for one upload of preferences to the cloud, and turns them into
 * text for logging and reporting. generateCodeTag gives a short random tag followed by markers for
 * the active flags. getDescription builds a summary of the request, and getTriggerReason picks one
 * trigger name by a fixed priority.
 */
package com.taltavik.riextensions.cloudsync2;

import com.taltavik.ext_gamemanager.GameManagerUtility;

import org.json.JSONObject;

public class  SendPrefsToCloudInfo {

    public JSONObject facebookInfo;
    public JSONObject googleInfo;
    public JSONObject amazonInfo;
    public boolean signIn;
    public boolean signOut;
    public int cloudSyncTableId;
    public boolean initialSync;
    public boolean dontAbort;
    public boolean onPauseUpload;
    public String selectedConflictData;
    public String dataType;
    public boolean checkForTimeOut;

    public SendPrefsToCloudInfo() {
    }

    /**
     * Builds three letters, each chosen at random as upper or lower case by adding 0 to 25 to 'A'
     * or 'a', for example "qTb".
     */
    public static String generateRandomCode() {
        StringBuilder salt = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (GameManagerUtility.randomBoolean()) {
                salt.append((char) (GameManagerUtility.randomInt(26) + 'A'));
            } else {
                salt.append((char) (GameManagerUtility.randomInt(26) + 'a'));
            }
        }
        return salt.toString();
    }

    public String generateCodeTag() {
        String code = "[" + generateRandomCode() + "]";
        // The code is logged before the flag markers are appended, so the log shows only the
        // bracketed letters.
        CloudSyncUtils.logDebug("generate code.." + code, CloudSyncUtils.class);
        if (onPauseUpload) code += "(onPauseUpload)";
        if (initialSync) code += "(initialSync)";
        if (signIn) code += "(signIN)";
        if (signOut) code += "(signOut)";
        return code;
    }

    /**
     * The sign-in, provider, timeout, conflict, sign-out and table items are comma separated, and
     * an empty result becomes "uploadingData". For example, googleInfo set with cloudSyncTableId 5
     * and dataType "x" gives "attemptingLogInGoogleInfo,cloudSyncTableID-5,type-x".
     */
    public String getDescription() {
        String desc = "";
        if (signIn) desc += "userAttemptingLogIn";
        if (dontAbort) desc += "dontAbort";
        if (onPauseUpload) desc += "onPauseUpload";
        if (googleInfo != null) {
            if (!desc.isEmpty()) desc += ",";
            desc += "attemptingLogInGoogleInfo";
        }
        if (amazonInfo != null) {
            if (!desc.isEmpty()) desc += ",";
            desc += "attemptingLogInAmazonInfo";
        }
        if (facebookInfo != null) {
            if (!desc.isEmpty()) desc += ",";
            desc += "attemptingLogInFacebookInfo";
        }
        if (checkForTimeOut) {
            if (!desc.isEmpty()) desc += ",";
            desc += "checkForTimeOut";
        }
        if (selectedConflictData != null) {
            if (!desc.isEmpty()) desc += ",";
            desc += "dataSelectedToResolveConflict";
        }
        if (signOut) {
            if (!desc.isEmpty()) desc += ",";
            desc += "userAttemptingLogOut";
        }
        // Only a positive table ID is reported, and dataType is printed even when it is null.
        if (cloudSyncTableId > 0) {
            if (!desc.isEmpty()) desc += ",";
            desc += "cloudSyncTableID-" + cloudSyncTableId + ",type-" + dataType;
        }
        if (initialSync) desc += "initialSync";
        if (desc.isEmpty()) desc= "uploadingData";
        return desc;
    }

    /**
     * Flags are checked in the order launch, onPause, signIn, signOut, so a request with both
     * initialSync and signIn reports "launch". The method returns null when none of these four
     * flags is set.
     */
    public String getTriggerReason(){
        if(initialSync) return "launch";
        if(onPauseUpload) return "onPause";
        if(signIn) return "signIn";
        if(signOut) return "signOut";
        return null;
    }
}

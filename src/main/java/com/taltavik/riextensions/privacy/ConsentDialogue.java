/*
 * Drives a consent flow built on Google's User Messaging Platform and turns its outcome into
 * ExtensionManager.userConsent. requestConsentInfo starts a consent-info update and sets
 * consentReady when the update succeeds, fails or throws. showConsentForm waits for that flag,
 * shows the form on the main thread if one is required, and calls checkConsentStatus when the form
 * is dismissed. checkConsentStatus reads the stored purpose-consent string on a new thread, then
 * either continues initialization through ExtensionManager.onConsentGiven or, for a user-initiated
 * change, asks for a restart. All state is static and shared with GDPR, which sets the debug
 * fields from remote config.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class ConsentDialogue {

    /**
     * Hashed test device id, used only when debugGeographyForced is set; GDPR.applyRemoteConfig
     * can replace it from the testDeviceHash key.
     */
    public static String testDeviceHash = "12345";
    public static ConsentInformation consentInformation;
    /**
     * Set by requestConsentInfo on every outcome, polled by showConsentForm and cleared by reset.
     */
    public static boolean consentReady = false;
    /**
     * Set from the remote config key testForceGeography; when true, requestConsentInfo asks for
     * the EEA debug geography.
     */
    public static boolean debugGeographyForced = false;

    public static void promptRestart() {
        showRestartDialog();
    }

    /**
     * Clears both fields so that a later showConsentForm waits for a fresh requestConsentInfo
     * instead of reusing the old consent information.
     */
    public static void reset(){
        consentReady = false;
        consentInformation = null;
    }

    /**
     * Runs on a new thread, so the preference read and the follow-up call stay off the caller's
     * thread. isPrompt true marks a user-initiated change from the privacy options form.
     * isFirstTime decides whether the result is saved and logged through GDPR.saveConsentResult.
     * finalConsentInformation may be null, and then the stored string alone decides consent.
     */
    public static void checkConsentStatus(boolean isPrompt,final ConsentInformation finalConsentInformation, boolean isFirstTime){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences((Context) ExtensionManager.activityContext);
                    // A missing key reads as "0", which gives no consent.
                    String personalizedAdsString = prefs.getString("IABTCF_PurposeConsents", "0");
                    // The previous string is kept in ExtensionManager.pendingDeeplink and replaced
                    // by the current one, so a later prompted call can tell whether the user
                    // changed anything.
                    String lastPersonalizedAdsString = ExtensionManager.pendingDeeplink;
                    ExtensionManager.pendingDeeplink = personalizedAdsString;

                    // When the privacy options entry point is not required, consent counts as
                    // given whatever the stored string says, and in that branch nothing is saved.
                    if(finalConsentInformation != null && finalConsentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED){
                        ExtensionManager.userConsent = true;
                    }else {
                        // Only the first character of the purpose-consent string is read. An empty
                        // stored string reads as denied.
                        ExtensionManager.userConsent = (!personalizedAdsString.isEmpty() && personalizedAdsString.charAt(0) == '1');
                        // Saving comes after userConsent is set, because saveConsentResult picks
                        // the accepted or denied event from that field.
                        if(isFirstTime) GDPR.saveConsentResult(personalizedAdsString);
                    }
                    // The initial flow continues module initialization. A prompted flow restarts
                    // only when the string changed, for example from "1" to "0", and does nothing
                    // when the user kept the same choices.
                    if (!isPrompt) {
                        ExtensionManager.onConsentGiven(ExtensionManager.activityContext, ExtensionManager.idsDictionary);
                    }else if(!personalizedAdsString.equals(lastPersonalizedAdsString)){
                        promptRestart();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Must run before showConsentForm, which otherwise keeps waiting on consentReady, and needs
     * ExtensionManager.activityContext to be an Activity. Both listeners log a consentInfoUpdated
     * analytics event with a status and set consentReady, so a failed update still lets the form
     * step proceed.
     */
    public static void requestConsentInfo(){
        try{
            ConsentRequestParameters params;
            if(debugGeographyForced){
                ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder((Context) ExtensionManager.activityContext)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA) // Simulate a user in the EEA
                        .addTestDeviceHashedId(testDeviceHash)
                        .build();

                params = new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings)
                        .build();
            }else {
                params = new ConsentRequestParameters.Builder()
                        .build();
            }

            consentInformation = UserMessagingPlatform.getConsentInformation((Context) ExtensionManager.activityContext);
            consentInformation.requestConsentInfoUpdate((Activity) ExtensionManager.activityContext, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            DictionaryKeyValue attributes = new DictionaryKeyValue<String, Object>();
                            attributes.put("status", "successful");
                            AnalyticsManager.logRIEvent("consentInfoUpdated", attributes, true);
                            consentReady = true;
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            DictionaryKeyValue attributes = new DictionaryKeyValue<String, Object>();
                            attributes.put("status", "failed");
                            attributes.put("errorCode", formError.getMessage());
                            AnalyticsManager.logRIEvent("consentInfoUpdated", attributes, true);
                            consentReady = true;
                        }
                    });
        }catch (Exception e){
            consentReady = true; // let initialization continue; consent is not applied
            e.printStackTrace();
        }
    }

    public static void showConsentForm(){
            // Blocks the calling thread in 16 ms sleeps until requestConsentInfo finishes; an
            // interrupt is printed and the wait goes on.
            while (!consentReady){
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // True only when a form exists and consent is not yet OBTAINED. For example, an
                // OBTAINED status gives false, so the check after dismissal neither saves nor logs
                // a result.
                boolean isFormAvailable = consentInformation != null && consentInformation.isConsentFormAvailable() && consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED;
                GameClientInterface gameClient = ExtensionGDX.gameClient;
                if(gameClient!=null){
                    // The game is paused while the form may be showing and is reinitialized in the
                    // dismiss listener.
                    gameClient.pause();
                }
                    boolean finalIsFormAvailable = isFormAvailable;
                    ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener=
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    try {
                                        GameClientInterface gameClient = ExtensionGDX.gameClient;
                                        if(gameClient!=null){
                                            gameClient.initialize();
                                        }
                                        // Runs before the error dialog, so initialization goes on
                                        // with whatever consent string is stored even when the
                                        // form failed to load.
                                        checkConsentStatus(false, consentInformation, finalIsFormAvailable);
                                        if(formError != null){
                                            ExtensionGDX.gameClient.showDialogBox("Error", "Couldn't load privacy form. Please check your internet connection.", true, new DialogBoxButtonInfo("OK"));
                                            System.out.println("RI_ error"+ formError.getMessage());
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                    // When no form is required, the SDK calls the dismiss listener right away, so
                    // checkConsentStatus still runs and initialization continues.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity)ExtensionManager.activityContext,onConsentFormDismissedListener);
            }
        });

    }

    /**
     * Posts to the main thread. The Restart button recreates the activity so the new consent takes
     * effect on the next creation. A missing game client throws inside the try and is only
     * printed.
     */
    public static void showRestartDialog(){
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    GameClientInterface gameClient = ExtensionGDX.gameClient;
                    gameClient.showDialogBox("Game Restart", "Game needs to restart to apply settings.", true, new DialogBoxButtonInfo("Restart", new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) ExtensionManager.activityContext).recreate();
                        }
                    }, true));
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * User-initiated path that needs the activity context. On a clean dismissal it rechecks
     * consent as a prompt with no consent information. The stored string then decides consent, the
     * result is saved, and a changed string brings up the restart dialog.
     */
    public static void showPrivacyOptionsForm(){
        UserMessagingPlatform.showPrivacyOptionsForm((Activity)ExtensionManager.activityContext, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        if (formError == null) {
                            // Handle dismissal by completing form
                            try {
                                checkConsentStatus(true, null, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            System.out.println("RI_ form error: "+formError.getMessage());
                            ExtensionGDX.gameClient.showDialogBox("Error", "Couldn't load privacy form. Please check your internet connection.", true, new DialogBoxButtonInfo("OK"));
                        }
                    }
                }
        );
    }

}

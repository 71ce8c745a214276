/*
 * Decides whether a consent dialog is needed, based on the platform, the resolved country code and
 * remote config, and records the user's answer. resolveConsent runs initConsent. That call either
 * settles consent from stored preferences and returns true, or resolves the country and calls
 * onCountryResolved. onCountryResolved then shows the permission dialog or continues through
 * ExtensionManager.onConsentGiven. euCountries must be filled by loadCountries before
 * isConsentRequired or applyRemoteConfig reads it. Consent is stored as the extension string
 * userConsent, whose "NA" default means never answered.
 */
package com.taltavik.riextensions.privacy;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONObject;

public class GDPR implements CountryListener {

    /**
     * Maps country codes to upper-case names; filled by populateCountries and extended by the
     * additionalCountries remote-config object.
     */
    public static DictionaryKeyValue euCountries;
    /**
     * Remote-config switch that makes every non-null country code require consent.
     */
    public static boolean allCountriesEnabled = false;
    /**
     * Also read for analytics labels; null, empty or "NA" counts as not yet resolved.
     */
    public static String countryCode = null;
    public static CountryListener countryListener;

    /**
     * Checks in order: a supported platform gives false, a null code gives true,
     * allCountriesEnabled gives true, and otherwise the code must match either a key or a name
     * value. For example, "DE" matches a key and "GERMANY" matches a value, so both give true,
     * while "US" gives false. Matching is case sensitive.
     */
    public static boolean isConsentRequired(String countryCode) {
        if(ExtensionManager.platformInfoProvider.isSupported()){
            return false;
        }else {
            if (countryCode == null) {
                return true;
            } else {
                if (allCountriesEnabled) {
                    return true;
                } else {
                    if (euCountries.containsKey(countryCode)) {
                        return true;
                    }
                    else if(euCountries.map.containsValue(countryCode)){
                        return true;
                    }else {
                        return false;
                    }
                }
            }
        }

    }

    /**
     * Returns true when consent is settled without a dialog. Returns false when the flow goes on
     * asynchronously through onCountryResolved or through the fallback in the catch.
     */
    public  static boolean initConsent(){
        InitTracker.onModuleStarted("GDPR");
        if(ExtensionManager.platformInfoProvider.isSupported()){
            ExtensionManager.userConsent = false;
            Utility.putExtensionString("userConsent", "false");
            return true;
        }else {

            countryListener = new GDPR();
            // Any stored value other than the NA default means consent was answered on an earlier
            // launch.
            boolean isSavedUserConsent = !Utility.getExtensionString("userConsent", "NA").equals("NA");

            // Here the platform is known to be unsupported. So the certified dialogue flag alone,
            // a first launch or a missing stored answer sends the flow to country resolution;
            // otherwise the stored answer is reused.
            if ((!ExtensionManager.platformInfoProvider.isSupported() && AppInitializeConfig.getInstance().useCertifiedPolicyDialogue) || ExtensionManager.launchCount == 1 || !isSavedUserConsent) {

                try {

                    // Looks the country up only when no usable code is set, and shares the result
                    // through ExtensionManager.setCountryCode.
                    if ((countryCode == null || countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("NA"))) {
                        countryCode = Utility.getCountryForLocation();
                        ExtensionManager.setCountryCode(countryCode);
                    }
                    countryListener.onCountryResolved();

                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, initialization continues without a dialog, using whatever
                    // userConsent currently holds.
                    ExtensionManager.onConsentGiven(ExtensionManager.activityContext,ExtensionManager.idsDictionary);
                }

                return false;
            } else {
                // A stored "true" parses to true; "false" or any other text parses to false.
                ExtensionManager.userConsent = Boolean.parseBoolean(Utility.getExtensionString("userConsent", "true"));
                return true;
            }

        }
    }

    /**
     * Replaces the whole table, so entries added by remote config before this call are lost; call
     * it before applyRemoteConfig.
     */
    public static void populateCountries() {
        euCountries = new DictionaryKeyValue<String, String>();
        euCountries.put("AL", "ALBANIA");
        euCountries.put("AM", "ARMENIA");
        euCountries.put("AD", "ANDORRA");
        euCountries.put("AT", "AUSTRIA");
        euCountries.put("AZ", "AZERBAIJAN");
        euCountries.put("BE", "BELGIUM");
        euCountries.put("BY", "BELARUS");
        euCountries.put("BA", "BOSNIA AND HERZEGOVINA");
        euCountries.put("BG", "BULGARIA");
        euCountries.put("CY", "CYPRUS");
        euCountries.put("CZ", "CZECH REPUBLIC");
        euCountries.put("DK", "DENMARK");
        euCountries.put("EE", "ESTONIA");
        euCountries.put("FI", "FINLAND");
        euCountries.put("FR", "FRANCE");
        euCountries.put("GE", "GEORGIA");
        euCountries.put("GR", "GREECE");
        euCountries.put("DE", "GERMANY");
        euCountries.put("HR", "CROATIA");
        euCountries.put("HU", "HUNGARY");
        euCountries.put("IS", "ICELAND");
        euCountries.put("IE", "IRELAND");
        euCountries.put("IT", "ITALY");
        euCountries.put("KZ", "KAZAKASTAN");
        euCountries.put("LV", "LATVIA");
        euCountries.put("LI", "LIECHTENSTEIN");
        euCountries.put("LT", "LITHUANIA");
        euCountries.put("LU", "LUXEMBOURG");
        euCountries.put("MK", "MACEDONIA");
        euCountries.put("MT", "MALTA");
        euCountries.put("MD", "MOLDOVA");
        euCountries.put("MC", "MONACO");
        euCountries.put("NL", "NETHERLANDS");
        euCountries.put("PL", "POLAND");
        euCountries.put("PT", "PORTUGAL");
        euCountries.put("RO", "ROMANIA");
        euCountries.put("SM", "SAN MARINO");
        euCountries.put("SK", "SLOVAKIA");
        euCountries.put("SI", "SLOVENIA");
        euCountries.put("ES", "SPAIN");
        euCountries.put("SE", "SWEDEN");
        euCountries.put("CH", "SWITZERLAND");
        euCountries.put("TR", "TURKEY");
        euCountries.put("UA", "UKRAINE");
        euCountries.put("GB", "UNITED KINGDOM");
        euCountries.put("RS", "SERBIA");
        euCountries.put("VA", "HOLY SEE (VATICAN CITY STATE)");

    }

    public static void loadCountries() {
        populateCountries();

    }

    @Override
    public void onCountryResolved() {
        // The wearos build and countries not flagged isGdprCountry skip the dialog, and their
        // consent is set to true and stored. In a GDPR country, a missing or "NA" code denies
        // consent, without storing it, and continues with no dialog.
        if (!Utility.getBuildType().equals("wearos") && AppInitializeConfig.getInstance().isGdprCountry) {
            if (countryCode != null && !countryCode.isEmpty() && !countryCode.equalsIgnoreCase("NA")) {
                // Passes false because this is the automatic first prompt, not a user request.
                PermissionManager.showPermissionDialog(false);
            } else {
                ExtensionManager.userConsent = false;
                ExtensionManager.onConsentGiven(ExtensionManager.activityContext, ExtensionManager.idsDictionary);
            }
        } else {
            System.out.println("GDPR>>> Country was not null or country is Non EU");
            ExtensionManager.userConsent = true;
            Utility.putExtensionString("userConsent", "true");
            System.out.println("TEST");
            ExtensionManager.onConsentGiven(ExtensionManager.activityContext, ExtensionManager.idsDictionary);
        }
    }

    /**
     * Initiates the consent resolution process.
     *
     * @return Returns 'true' if no dialog is needed for gathering user consent,
     * indicating that we should proceed with the initialization of other modules.
     *
     * If a dialog is required for obtaining user consent, 'false' is returned.
     *
     */
    public static boolean resolveConsent() {
        return initConsent();
    }


    /**
     * Labels the country as "null", "empty" or the code itself, so analytics can tell an
     * unresolved lookup from an empty one.
     */
    public static void logDialogShown(boolean isUserInitiated) {

        DictionaryKeyValue attributes = new DictionaryKeyValue<String, Object>();
        if(countryCode == null){
            attributes.put("country", "null");
        }else if(countryCode.isEmpty()){
            attributes.put("country", "empty");
        }else {
            attributes.put("country", countryCode);
        }
        attributes.put("isUserInitiated", isUserInitiated);

        AnalyticsManager.logRIEvent("ri_privacy_dialog_shown", attributes, false);
    }

    /**
     * Each key is optional. A value of the wrong type throws, is printed, and skips every later
     * key, including additionalCountries. Added entries overwrite equal codes; for example,
     * {"US":"UNITED STATES"} makes US require consent.
     */
    public static void applyRemoteConfig(JSONObject jsonObject) {
        try{
            if (jsonObject.has("allCountriesEnabled")) {
                allCountriesEnabled =  jsonObject.getBoolean("allCountriesEnabled");
            }
            if(jsonObject.has("useCertifiedPolicyDialogue")){
                AppInitializeConfig.getInstance().useCertifiedPolicyDialogue = jsonObject.getBoolean("useCertifiedPolicyDialogue");
            }
            if (jsonObject.has("testForceGeography")) {
                ConsentDialogue.debugGeographyForced =  jsonObject.getBoolean("testForceGeography");
            }
            if (jsonObject.has("testDeviceHash")) {
                ConsentDialogue.testDeviceHash = jsonObject.getString("testDeviceHash");
            }
            if ((jsonObject.has("additionalCountries"))) {
                JSONObject jsonObj = jsonObject.getJSONObject("additionalCountries");
                Iterator<?> keys = jsonObj.keys();
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    String value = jsonObj.getString(key);
                    euCountries.put(key, value);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads ExtensionManager.userConsent, so the caller must set it first. result is the raw
     * purpose-consent string and is logged unchanged, together with the country label.
     */
    public static void saveConsentResult(String result){
        DictionaryKeyValue attributes = new DictionaryKeyValue<String, Object>();
        if(countryCode == null){
            attributes.put("country", "null");
        }else if(countryCode.isEmpty()){
            attributes.put("country", "empty");
        }else {
            attributes.put("country", countryCode);
        }
        attributes.put("consentString", result);

        if (ExtensionManager.userConsent) {
            Utility.putExtensionString("userConsent", "true");
            AnalyticsManager.logRIEvent("ri_privacy_dialog_accepted", attributes, false);
        } else {
            Utility.putExtensionString("userConsent", "false");
            AnalyticsManager.logRIEvent("ri_privacy_dialog_denied", attributes, false);
        }
    }

    /**
     * Stores the age the user picked and the consent given with it; AgeConsentPolicy reads both
     * back.
     */
    public static void setUserAge(int age, boolean consent) {
        // Stored as text; for example, age 16 with consent true becomes "16" and "true".
        Utility.putExtensionString("userAge", age + "");
        Utility.putExtensionString("userAgeConsent", consent + "");
    }

    /**
     * Applies one consent flag to ads, push messaging and Flurry analytics together.
     */
    public static void applyConsentToSdks(boolean consent){
        AdManager.setAdsEnabled(consent);
        PushMessageManager.setFcmEnabled(consent);
        AnalyticsManager.setFlurryConsent(consent);
    }
}

/*
 * Keeps a persisted count of offline levels the player has earned, plus an ad-blocker flag, in
 * static state configured from a JSON config. loadRemoteConfig takes the config from
 * RemoteConfigManager and saves a copy to Storage, or falls back to that copy, and parseConfig
 * applies it and starts a check. adBlockerTimer is created only in resetWallet, so that must run
 * before parseConfig or checkAdBlockerIfNeeded use the timer. addOfflineLevel and
 * removeOfflineLevel move the count within 0 to maxOfflineLevels and save it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionConstants;
import com.taltavik.riextensions.admanager.AdBlockerStatusListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class OfflineLevelWallet {
    public static int maxOfflineLevels;
    public static int incrementPerLevel;
    public static int offlineLevelCount;
    public static boolean enabled;
    /**
     * Empty until the config supplies remove_ads_sku.
     */
    public static String removeAdsSku="";
    /**
     * Level index threshold below which the wallet count does not change; the config may replace
     * it.
     */
    public static int showAfterLevel=2;
    public static JSONArray adBlockerDomains;
    public static boolean adBlockerDetected;
    public static Timer adBlockerTimer;

    public static boolean isAdBlocked() {
        return adBlockerDetected;
    }
    public static boolean setAdBlocked(boolean blocked) {
        adBlockerDetected=blocked;
        return adBlockerDetected;
    }
    public static void checkAdBlocker() {
        if(!enabled) return;
        if(adBlockerDomains==null) return;
        // Cleared before the check so that only the listener's result sets the flag.
        adBlockerDetected=false;
        AdManager.checkAdBlocked(adBlockerDomains, new String[]{"middle"}, new AdBlockerStatusListener() {
            @Override
            public void onAdBlockerDetected(boolean detected) {
                setAdBlocked(detected);
                if(!isAdBlocked())
                {
                    // The "middle" and "video1" ads are downloaded only when no blocker is
                    // reported.
                    AdManager.downloadAd("middle");
                    AdManager.downloadAd("video1");
                }
            }
        });
    }
    public static int getOfflineLevelCount()
    {
        return offlineLevelCount;
    }

    public static void addOfflineLevel() {

        if(!enabled) return;
        // Adding needs index >= showAfterLevel while removing needs index > showAfterLevel, so at
        // exactly that index levels are added but not removed.
        if(LevelInfo.getCurrentLevel().getIndex() < showAfterLevel) return;
        offlineLevelCount+=incrementPerLevel;
        // Example: max 5, count 4 and increment 2 give 6, clamped to 5.
        if(offlineLevelCount>=maxOfflineLevels) offlineLevelCount=maxOfflineLevels;
        // Stored as text under the key that loadOfflineLevelCount reads back.
        Storage.putString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");
        System.out.println("offlineLevels: "+offlineLevelCount);
    }
    public static void resetWallet()
    {
        adBlockerDetected = false;
        enabled = false;
        // Very long placeholder duration until parseConfig sets the configured one.
        adBlockerTimer = new Timer(999999f);

    }
    public static boolean isAdBlockedFlag()
    {
        return adBlockerDetected;
    }

    public static void removeOfflineLevel() {
        if(!enabled) return;
        if(LevelInfo.getCurrentLevel().getIndex() <= showAfterLevel) return;
        offlineLevelCount--;
        if(offlineLevelCount<0) offlineLevelCount=0;
        Storage.putString("numberOfOfflineLevelsInWallet", offlineLevelCount + "");
        System.out.println("offlineLevels: "+offlineLevelCount);
    }
    public static void parseConfig(String popupConfig) throws JSONException {
        JSONObject obj = new JSONObject(popupConfig);

        // getString throws JSONException when "enabled" is missing; any text other than "true",
        // ignoring case, disables the wallet.
        enabled=Boolean.parseBoolean(obj.getString("enabled"));
        if(obj.has("maxOfflineLevelCount")) {
            maxOfflineLevels = Integer.parseInt(obj.getString("maxOfflineLevelCount"));
        }
        if(obj.has("OfflineLevelCountIncrementPerOnlinePlayedLevel"))
        {
            incrementPerLevel= Integer.parseInt(obj.getString("OfflineLevelCountIncrementPerOnlinePlayedLevel"));
        }
        if(obj.has("remove_ads_sku"))
        {
            removeAdsSku=obj.getString("remove_ads_sku");
        }
        if(obj.has("show_after_level"))
        {
            showAfterLevel=Integer.parseInt(obj.getString("show_after_level"));
        }
        if(obj.has("domainsToCheckForAdBlocker"))
        {
            adBlockerDomains=obj.getJSONArray("domainsToCheckForAdBlocker");
        }
        if(obj.has("adblockerDetectionDurationInSeconds"))
        {
            // The value is already in seconds and is set as is.
            adBlockerTimer.setDurationSeconds((float) obj.getInt("adblockerDetectionDurationInSeconds"));
            // The timer restarts each time a config with this key is parsed.
            adBlockerTimer.start();
        }
        // checkAdBlocker returns at once when the wallet is disabled or no domains were
        // configured.
        checkAdBlocker();


    }

    public static void loadOfflineLevelCount() {
        // Defaults to 0 when nothing is stored; non-numeric text throws NumberFormatException.
        offlineLevelCount=Integer.parseInt(Storage.getString("numberOfOfflineLevelsInWallet", "0"));
    }

    public static void loadRemoteConfig(boolean useCache) {
        try{
            // A missing or empty remote value falls back to the stored copy, and only when
            // useCache is set and that copy is not empty.
            if(RemoteConfigManager.getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null)==null||RemoteConfigManager.getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null).equalsIgnoreCase("")){
                if(useCache && !Storage.getString(ExtensionConstants.noInternetPopupConfigKey, "").equals("")){
                    String json = Storage.getString(ExtensionConstants.noInternetPopupConfigKey, "");
                    parseConfig(json);
                }

            }else{
                String json = RemoteConfigManager.getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null);

                parseConfig(json);
                // Saved only after parseConfig succeeds, so a config that fails to parse does not
                // replace the stored copy.
                Storage.putString(ExtensionConstants.noInternetPopupConfigKey, RemoteConfigManager.getStringOrDefault(ExtensionConstants.noInternetPopupConfigKey, null));

            }
        } catch (Exception e) {
            // Every failure is printed, and fields parseConfig set before the failure keep their
            // new values.
            e.printStackTrace();
        }
    }

    public static void checkAdBlockerIfNeeded()
    {
        if(!enabled) return;
        // The timer advances once per call, and a new check runs only if no blocker has been found
        // yet.
        if(adBlockerTimer.advanceFrame())
        {
            if(!adBlockerDetected)
             checkAdBlocker();
        }
    }
}

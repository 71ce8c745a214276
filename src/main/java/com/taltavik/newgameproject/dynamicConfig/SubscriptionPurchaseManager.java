/*
 * Records purchased subscriptions in storage and grants their unlocks and daily rewards through
 * DynamicConfigClient. When activateSubscription gets a revocation JSON, it appends the id to the
 * comma-separated "dynamicSubPurchased" list and stores the JSON under "revokeItems_<id>". It then
 * grants the unlocks, catches up the daily rewards day by day and may move the saved start date.
 * restoreSubscriptions first clears ids that the store reports as unpurchased. For each id still
 * listed, it rebuilds the unlock and reward maps from the stored JSON and replays activation once
 * per elapsed renewal period. clearSubscription takes an id off the list and drops its stored
 * keys.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionPurchaseManager {

    public static DictionaryKeyValue subscriptionItems = new DictionaryKeyValue();


    public static void restoreSubscriptions(){
        // Revocation runs before the list is read again, so ids cleared here are not restored
        // below.
        revokeUnownedSubscriptions(Storage.getString("dynamicSubPurchased",""));
        String itmsString= Storage.getString("dynamicSubPurchased","");
        if(itmsString.equals("")) {
            return;
        }
        String[] items=itmsString.split(",");
        for(int i=0;i<items.length;i++) {
            JSONObject revocationItem = null;
            try {
                revocationItem = new JSONObject(Storage.getString("revokeItems_" + items[i], ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String[] unlocks = new String[0];
            try {
                unlocks = revocationItem.getString("subscriptionUnlocks").split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            com.taltavik.platform.DictionaryKeyValue unlockItems = new com.taltavik.platform.DictionaryKeyValue();
            for (int j = 0; j < unlocks.length; j++) {
                // Each entry has the form "name|value". Pattern.quote is needed because split
                // takes a regex, and in a regex a bare "|" matches the empty string.
                String[] s = unlocks[j].split(Pattern.quote("|"));
                unlockItems.put(s[0], s[1]);
            }

            String[] dailyRewards = new String[0];
            try {
                dailyRewards = revocationItem.getString("dailyRewards").split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            com.taltavik.platform.DictionaryKeyValue dailyRewardsItems = new com.taltavik.platform.DictionaryKeyValue();
            for (int j = 0; j < dailyRewards.length; j++) {
                String[] s = dailyRewards[j].split(Pattern.quote("|"));
                dailyRewardsItems.put(s[0], s[1]);
            }
            long currentDate = PlatformService.getServerTime();
            // A missing start date defaults to the current time, which gives a difference of 0 and
            // no renewals.
            long startDate=Long.parseLong(Storage.getString("startDate_" + items[i] , "" + currentDate));
            int noOfDays=Integer.parseInt(Storage.getString("noOfDays"+items[i],"0"));
            long diff = currentDate - startDate;
            // Counts whole periods only. Example: a start 65 days ago with 30-day periods gives
            // 65/30 = 2 renewals.
            int noOfRenewals=(int) ((diff/(1000*60*60*24))/noOfDays);
            // A server time of -1 is treated as offline, and the restore stops before granting
            // anything.
            if (currentDate==-1){
                PlatformService.showInfoDialog("NO INTERNET","PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
                return;
            }
            // The loop runs noOfRenewals + 1 passes, and only passes after the first set isPopUp.
            // So the start date is saved only when at least one renewal elapsed, and the unlocks
            // are granted once per pass. Daily rewards are paid on the first pass; later passes
            // find the stored day already equal to today.
            for(int j=0;j<=noOfRenewals;j++) {
                activateSubscription(currentDate, startDate, unlockItems, dailyRewardsItems, items[i], null, j!=0,noOfRenewals,noOfDays);
            }
            if(noOfRenewals>0){
                PlatformService.showInfoDialog("Thank you"," Your Subscription is Renewed");
            }
        }
    }

    /**
     * Grants every reward once for each calendar day between the stored day and today, then stores
     * today. The stored day defaults to the previous day, so a first call grants one day's
     * rewards. Example: a stored day three days back grants each item three times.
     */
    public static void fulfilDailyRewards(long currentDate,com.taltavik.platform.DictionaryKeyValue items, String subscriptionId) {
        String key = "lastDayCheckedForDailyReward_" + subscriptionId;
        String lastCheckedDay = Storage.getString(key, "" + PlatformService.getPreviousDayFromMillis(currentDate));
        String currentDay = PlatformService.formatDate(currentDate);
        long diff = PlatformService.daysBetween(lastCheckedDay,currentDay);
        DynamicSubClient.log("no of days pass " + diff);
        if (diff > 0) {
            for(int i=1;i<=diff;i++){
                Object[] itemLists=items.keys();
                for(int j=0;j<itemLists.length;j++) {
                    String key1 = (String) itemLists[j];
                    String val = (String) items.get(key1);
                    fulfilItem(true, key1, val);
                }
            }
            Storage.putString(key, "" + currentDay);
        }
    }

    /**
     * A non-null revocationJson marks a new purchase that must be recorded. restoreSubscriptions
     * passes null, so replaying does not append the id to the list again.
     */
    public static void activateSubscription(long currentSystemDate, long subDate, com.taltavik.platform.DictionaryKeyValue unlocks, com.taltavik.platform.DictionaryKeyValue dailyRewards, final String subscriptionId, String revocationJson, boolean isPopUp, int noOfRenewals,int noOfDays) {
        if (revocationJson != null) {
            String itmsString= Storage.getString("dynamicSubPurchased","");
            if(!itmsString.equals("")){
                itmsString+=",";
            }
            Storage.putString("dynamicSubPurchased",itmsString+subscriptionId);
            Storage.putString("revokeItems_" + subscriptionId, revocationJson);
        }
        Utility.putExtensionString("useSystemTimeForDynamicSubscription",""+AppInitializeConfig.useSystemTimeForDynamicSubscription);
        fulfilUnlocks(unlocks,isPopUp);
        fulfilDailyRewards(currentSystemDate, dailyRewards, subscriptionId);
        saveStartDate(subDate, noOfRenewals,subscriptionId,isPopUp,noOfDays);
    }
    public static void fulfilItem(boolean isSubRenewedPopup, String unlockName, String value) {
        DynamicSubClient.log("fullfil " + unlockName + "   " + value);
        DynamicConfigClient.grantPurchase(unlockName, value,isSubRenewedPopup, true);
    }

    public static void fulfilUnlocks(com.taltavik.platform.DictionaryKeyValue items,boolean isPopUp) {
        Object[] itemLists = items.keys();
        for (int i = 0; i < itemLists.length; i++) {
            String key = (String) itemLists[i];
            String val = (String) items.get(key);
            fulfilItem(isPopUp,key, val);
        }
    }

    /**
     * Rebuilds the list without subId. A comma is added after every kept entry that was not last
     * in the old list, so removing "c" from "a,b,c" leaves "a,b,". On later reads, String.split
     * drops that trailing empty entry.
     */
    public static void removePurchasedSubscription(String subId) {
        String itmsString= Storage.getString("dynamicSubPurchased","");
        String newItms="";
        if(!itmsString.equals("")){
            String[] i = itmsString.split(",");
            for(int j=0;j<i.length;j++){
                if(!i[j].equals(subId)){
                    newItms+=i[j];
                    if(j!=i.length-1) {
                        newItms += ",";
                    }
                }
            }
        }
        Storage.putString("dynamicSubPurchased", newItms);
    }

    /**
     * Calls grantProductItem with the name part of each stored unlock, then drops the revocation
     * JSON and the daily-reward keys for the id.
     */
    public static void revokeSubscriptionItems(String subId){
        JSONObject revocationItem = null;
        try {
            revocationItem = new JSONObject(Storage.getString("revokeItems_" + subId,""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] unlocks = new String[0];
        try {
            unlocks = revocationItem.getString("subscriptionUnlocks").split(",");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for(int j=0;j<unlocks.length;j++){
            String[] s = unlocks[j].split(Pattern.quote("|"));
            DynamicConfigClient.grantProductItem(s[0]);
        }
        Storage.removeKey("revokeItems_" + subId);
        Storage.removeKey("lastDayCheckedForDailyReward_" + subId);
        Storage.removeKey("dailyRewardMsg_" + subId);
    }
    /**
     * Acts only on renewal passes, and moves the start forward by renewals times noOfDays from the
     * given date. Example: a start at day 0 with 2 renewals of 30 days saves day 60, so the next
     * restore counts from there. Repeated passes with the same arguments save the same value.
     */
    public static void saveStartDate(long currentDate, int renewals, String subscriptionId, boolean isSubRenewedPopup, int noOfDays) {
        if(isSubRenewedPopup) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(currentDate);
            c.add(Calendar.DATE, renewals*noOfDays);
            Storage.putString("startDate_" + subscriptionId, "" + c.getTimeInMillis());
            Storage.putString("noOfDays"+subscriptionId, noOfDays + "");
        }
    }
    public static void clearSubscription(String subscriptionId){
        removePurchasedSubscription(subscriptionId);
        revokeSubscriptionItems(subscriptionId);
    }
    /**
     * The product array is read by the same index as the ids. A null array skips every id, and
     * null entries are skipped too. An id is cleared only when its product info exists and has no
     * purchase.
     */
    public static void revokeUnownedSubscriptions(String itms){
        if(itms.equals("")){
            return;
        }
        String[] items=itms.split(",");
        IAPProduct[] iap = IAP.getProductInfoByIdStrict(items);
        if (iap == null) {
            return;
        }
        for (int i=0;i<iap.length;i++){
            IAPProduct p=iap[i];
            if( p!=null &&p.purchase==null){
                clearSubscription(items[i]);
            }
        }
    }
}

/*
 * Pack that pays a fixed amount of one currency each day for a set number of days. Purchase stores
 * "daysLeft|currencyType|amountPerDay|date" under "Record_" plus the itemId, dated the previous
 * day, so one day has already elapsed at the first claim. claimToday pays for the days since the
 * stored date, capped at daysLeft, then rewrites or removes the record. loadCache restores the
 * state from that record.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class DailyPackInformation extends Information{

    public long lastClaimTime;
    public int daysLeft ;
    public int amountPerDay;
    public int currencyType;
    public boolean isPending = false;
    public boolean isActive;
    public boolean isStarted;

    public DailyPackInformation(String itemId, int category, JsonValue libItem) {
        super(itemId, category);
        unlock();
        // The key here is lowercase "itemInfo". "days" and "amountToGiveEachDay" must parse as
        // ints, and the currency name is mapped by PlayerWallet.
        JsonValue itemInfo = libItem.get("itemInfo");
        daysLeft = Integer.parseInt(itemInfo.getString("days"));
        amountPerDay = Integer.parseInt(itemInfo.getString("amountToGiveEachDay"));
        currencyType = PlayerWallet.getCurrencyType(itemInfo.getString("currency"));

    }

    @Override
    public void save() {
        // Requires the current view to be a GUIGameView; any other view throws on the cast after
        // the claim has been saved.
        saveClaim();
        ((GUIGameView) GameManager.currentView).scrollingButtonManager.removeButtonsByName(itemId);
    }

    @Override
    public void onClose() {

    }

    public void claimToday(){
        isActive = false;
        // Requires an existing record, since index 3 is read as the start date.
        String[] temp =  Utility.splitString(Storage.getString("Record_"+itemId,null),"\\|");
        int daysElapsed = (int) PlatformService.daysBetween(temp[3], PlatformService.getTodayDate());
        // Example: daysLeft 3, 5 days elapsed, 10 per day: pays 30, daysLeft becomes 0, and
        // saveRecord deletes the record.
        if(daysElapsed > daysLeft) daysElapsed = daysLeft;
        PlayerWallet.addCurrency(amountPerDay * daysElapsed, currencyType);
        daysLeft -= daysElapsed;
        saveRecord();
    }
    public String getPendingRewardText(){
        String[] temp =  Utility.splitString(Storage.getString("Record_"+itemId,null),"\\|");
        int daysElapsed = (int) PlatformService.daysBetween(temp[3], PlatformService.getTodayDate());
        if(daysElapsed > daysLeft) daysElapsed = daysLeft;
    // Currency type 0 is prefixed with GameFont.separator; other types get a leading space.
    if(currencyType == 0)return GameFont.separator + " " +amountPerDay * daysElapsed;
    else return " " +amountPerDay * daysElapsed;
    }

    public final void loadRecord() {
        String temp =  Storage.getString("Record_"+itemId,null);
        if(temp!=null) {
            isStarted = true;
            String[] temp2 = Utility.splitString(temp, "\\|");

            daysLeft = Integer.parseInt(temp2[0]);
            currencyType = Integer.parseInt(temp2[1]);
            amountPerDay = Integer.parseInt(temp2[2]);

            // isActive is set only when at least one day has passed since the stored date; a
            // record dated today leaves it unchanged.
            int daysDifference = (int) PlatformService.daysBetween(temp2[3], PlatformService.getTodayDate());
            if(daysDifference > 0) isActive = true;

            // Uses the hours between yesterday and today, not the stored date.
            lastClaimTime = PlatformService.hoursBetween(PlatformService.getYesterdayDate(),PlatformService.getTodayDate());

        }
    }

    public final void saveRecord(){
        Utility.splitString(Storage.getString("Record_"+itemId,null),"\\|");
        // A record with days remaining is redated to today, so the next claim counts from now. At
        // zero the key is removed and isStarted is cleared.
        if(daysLeft > 0) {
            Storage.putString("Record_" + itemId, daysLeft + "|" + currencyType + "|" + amountPerDay + "|" + PlatformService.getTodayDate());
        }else{
            isStarted = false;
            Storage.removeKey("Record_"+itemId);
        }
    }

    public void saveClaim(){
        isStarted = true;
        isActive = true;
        lastClaimTime = PlatformService.hoursBetween(PlatformService.getYesterdayDate(),PlatformService.getTodayDate());
        Storage.putString("Record_"+itemId, daysLeft + "|" + currencyType + "|" + amountPerDay +"|"+PlatformService.getPreviousDayDate());
    }

    @Override
    public void loadCache() {
        super.loadCache();
        // The base cache loads first, then the stored record overrides the day count, currency and
        // amount taken from JSON.
        loadRecord();
    }

}

/*
 * Keeps the common loot crate recharge state in static fields: rechargeEndTime and rechargeActive.
 * loadRechargeTime fills them from Storage, where "-1" means no recharge running.
 * getRechargeTimeText formats the time left until rechargeEndTime using the local clock.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class CommonLootCrateBuilder {
	public boolean enabled = false;
    public static long rechargeEndTime;
    public static boolean rechargeActive;
    public static void onInit() {
    }

    public static void resetRecharge(){
        rechargeEndTime = 0;
        rechargeActive = false;
    }
    public static long getRechargeEndTime(){
        return rechargeEndTime;
    }

    public static String getRechargeTimeText(){
        // A past end time gives a negative amount, which is passed to Time.formatClock as is.
        long timeLeftMillis = getRechargeEndTime() - PlatformService.getLocalTime();
        return Time.formatClock(timeLeftMillis);
    }
    
    public static void loadRechargeTime() {        
        // With no stored value, the default is the current time plus 7200000 ms, which is 2 hours.
        String destTimeStr = Storage.getString("commonlootCrateRechargeDestTime", "" + (PlatformService.getCurrentTime() + 7200000L));

        // "-1" turns the recharge off and leaves rechargeEndTime at its previous value; any other
        // string must parse as a long or parseLong throws.
        if( destTimeStr.equals("-1") ){
            rechargeActive = false;
        }
        else {
            rechargeActive = true;
            rechargeEndTime = Long.parseLong(destTimeStr); 
        }

        // With no crates left, the end time is persisted and the recharge is forced active. If
        // "-1" was stored, a new end time of now plus 2 hours is used.
        if(PlayerProfile.getCommonLootCrates() < 1){
            if( !rechargeActive ){
                rechargeEndTime = PlatformService.getCurrentTime() + 7200000L;
            }
            Storage.putString("commonlootCrateRechargeDestTime", "" + rechargeEndTime);
            rechargeActive = true;
        }
    }
}

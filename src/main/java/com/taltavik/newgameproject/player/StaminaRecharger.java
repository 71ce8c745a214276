/*
 * Keeps a static stamina recharge deadline in milliseconds, stored under storageKey, where the
 * string -1 means no recharge is running. A recharge runs 300000 ms, five minutes, from the
 * current time. loadRechargeState restores the deadline, defaulting to now plus five minutes when
 * nothing is stored. updateRecharge restarts the countdown while stamina is below maximum, and
 * otherwise writes -1 and clears the flag.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger
{
	public static String storageKey = "staminaRechargeDestTime";
	public static boolean rechargeActive;
	public static long rechargeDestTime;
	public boolean initialized = false;
	
	public static void init()
	{
		
	}

	public static void reset()
	{
		rechargeDestTime = 0;
		rechargeActive	= false;
		// The key goes back to its default together with the deadline and flag.
		storageKey = "staminaRechargeDestTime";
	}
	
	public static long getRechargeDestTime() {
		return rechargeDestTime;
	}
	public static String getRemainingTimeText() {
		return Time.formatMinSecSpaced((int)Time.toSeconds(getRechargeDestTime() - PlatformService.getLocalTime()));
	}
	
	public static boolean isRechargeActive() {
		return rechargeActive;
	}

	public static void loadRechargeState()
	{
		String timeString = Storage.getString(storageKey, "" + (PlatformService.getCurrentTime()+300000L));
		if(timeString.equals("-1"))
		{
			rechargeActive = false;
		}else
		{
			rechargeActive = true;
			rechargeDestTime	= Long.parseLong(timeString);
		}
		
		// When stamina is short, the loaded deadline is written back and the flag forced on. If -1
		// was read, the deadline keeps its earlier value, which is 0 after reset.
		if(PlayerProfile.stamina < PlayerProfile.maxStamina){
			
			Storage.putString(storageKey, "" + rechargeDestTime);
			rechargeActive = true;
		}
			
	}
	
	public static void updateRecharge()
	{
		if(PlayerProfile.stamina < PlayerProfile.maxStamina)
		{
			startRecharge();
		}else
		{
			Storage.putString(storageKey, "-1");
			rechargeActive	= false;
		}
	}

	public static void startRecharge()
	{
		if(PlayerProfile.stamina < PlayerProfile.maxStamina)
		{
			// Each call replaces any running deadline, so the full five minutes restart from now.
			rechargeDestTime	= PlatformService.getCurrentTime() + 300000L;
			
			Storage.putString(storageKey, "" + rechargeDestTime);
			rechargeActive	= true;
		}
	}
}

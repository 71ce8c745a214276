package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class RareLootCrateBuilder
{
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
	}
	
	public static long getRechargeDestTime() {
		return rechargeDestTime;
	}
	public static String getRemainingTimeText() {
		// Measured against local time, while deadlines are set from current time.
		return Time.formatClock(getRechargeDestTime() - PlatformService.getLocalTime());
	}
	
	public static void loadRechargeState()
	{
		// With no stored value the deadline defaults to 24 hours (86400000 ms) from now; -1 means
		// no recharge is running.
		String timeString = Storage.getString("rarelootCrateRechargeDestTime", ""+(PlatformService.getCurrentTime()+86400000L));
		if(timeString.equals("-1"))
		{
			rechargeActive = false;
			
		}
		else
		{
			rechargeActive = true;
			rechargeDestTime	= Long.parseLong(timeString);
		}
		// With no crates left the recharge is forced on and the deadline written back; if -1 was
		// read, a new deadline of now plus 24 hours is used.
		if(PlayerProfile.getRareLootCrates() < 1){
			if(!rechargeActive){
				rechargeDestTime = PlatformService.getCurrentTime()+86400000L;
			}
			Storage.putString("rarelootCrateRechargeDestTime", ""+ rechargeDestTime);
			rechargeActive = true;
		}
	}
}

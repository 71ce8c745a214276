package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Skill {

    public String skillId;
    public long expiryTime;
    public long durationMs;
    public String  storageKey;
    public boolean initialized = false;
    public boolean isActive;

    public Skill(String skillId)
    {
        this.skillId=skillId;
        this.storageKey=skillId+"_skill";

    }


    /**
     * Activates a skill for the specified duration
     * @param durationInHrs
     */
    public void activate(float durationInHrs)
    {
        long currentTime = PlatformService.getCurrentTime();

        // Activating again while active extends from the old expiry. For example, 1 hour remaining
        // plus 2 hours gives 3 hours from now.
        long extendedTime=isActive ? expiryTime:currentTime;

        // Hours are converted to ms: 1.5 gives 5,400,000.
        durationMs = (long) (durationInHrs * 60 * 60 * 1000);
        expiryTime = extendedTime +durationMs;

        Storage.putString(storageKey,expiryTime+"");
        isActive=true;
    }

    /**
     * returns the timestamp at which skill will expire
     */
    public long getExpiryTime() {
        return expiryTime;
    }

    /**
     * returns formatted string containing remaining time of skill
     */
    public String getRemainingTimeText(){
       // This subtracts local time, while activate uses getCurrentTime.
       return Time.formatClock(getExpiryTime() -PlatformService.getLocalTime());
    }

    /**
     * returns true if skill is active else false
     */
    public boolean isActive() {

        return isActive;
    }

    /**
     * loads state of skill from storage, if skill was active previoulsy then it initializes the skill
     */
    public void loadState()
    {
        String expiryString= Storage.getString(storageKey,"-1");

        // -1 means never activated. A stored past expiry still loads as active.
        if(expiryString.equals("-1"))
        {
            //skill not active
            isActive=false;
        }
        else
        {
            //skill active

            isActive=true;
            expiryTime=Long.parseLong(expiryString);
        }

    }
  
}

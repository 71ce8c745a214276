/*
 * Holds one timed side pack's state and formats its countdown text. Each instance takes its index
 * from a shared static counter when it is built, and reads a flag stored under
 * "shownAfterViewGmply_" plus its packId. The countdown switches between colons and spaces on
 * alternate frames of the side-pack rotation cooldown, so the separator blinks.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class ActivePacksAndTimeInfo {
    public boolean isHidden;
    public String name;
    public long startTime;
    /**
     * Stays -999 until a caller sets it; formatRemainingTime subtracts the current local time from
     * this value.
     */
    public long expiryTime = -999L;
    public String packId;
    public int index;
    public boolean shownAfterView;

    public static int instanceCounter = 1200;

    public ActivePacksAndTimeInfo(String name, long startTime, String packId) {
        this.name = name;
        this.startTime = startTime;
        this.packId = packId;
        // Post-increment, so the first instance gets 1200, the next 1201, and so on; nothing here
        // resets the counter.
        this.index = instanceCounter++;
        // A missing key yields "false", so a pack with no saved flag starts with shownAfterView
        // false.
        shownAfterView = Boolean.parseBoolean( Storage.getString("shownAfterViewGmply_" + this.packId,"false"));
    }

    public String formatRemainingTime(){
        // On even frame counts the text keeps its colons; on odd counts every colon becomes a
        // space.
        if(SidePacksManager.rotationCooldown.getElapsedFrames() % 2 == 0) {
            return Time.formatRemaining(this.expiryTime - PlatformService.getLocalTime());
        }
        else{
            return Time.formatRemaining(this.expiryTime - PlatformService.getLocalTime()).replaceAll(":", " ");
        }
    }
}

package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * Keeps the achievement counters in Storage. So far it counts the enemies the player has killed
 * himself (ID 100, not his bullets).
 */
public class AchievementsStorageClass {
    public static int playerKills;

    public static void load() {
        try {
            playerKills = Integer.parseInt(Storage.getString("achievementPlayerKills", "0"));
        } catch (NumberFormatException e) {
            playerKills = 0;
        }
    }

    public static void onPlayerKill() {
        playerKills++;
        Storage.putString("achievementPlayerKills", "" + playerKills);
    }
}

/*
 * Copies the activation-event and leaderboard configs from Game into static fields. The
 * leaderboard config is passed to LeaderboardValues only when it is non-null, so a missing one
 * leaves the earlier values config in place.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

import com.taltavik.newgameproject.Game;

import org.json.JSONObject;

public class RemoteConfigReader {
    public static JSONObject primaryConfig;
    public static JSONObject secondaryConfig;

    public static void clear() {
        primaryConfig = null;
        secondaryConfig = null;
    }

    public static void load() {
        primaryConfig = Game.activationEventConfig;
        secondaryConfig = Game.leaderboardConfig;

        if (secondaryConfig != null) {
            LeaderboardValues.setConfig(secondaryConfig);
        }
    }
}

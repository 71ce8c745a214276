/*
 * Keeps the player's display name, whether the player chose it, and a best-score table per level
 * in static fields backed by Storage. load must run before getTopScore or updateTopScore, because
 * it creates the table. Those two methods change memory only. save writes the table as its
 * toString text, which load later parses as comma-separated id=score pairs, stripping any braces.
 */
package com.taltavik.newgameproject.LeaderboardSprint;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerDataManager {
    public static String playerName = "Player";
    public static boolean isPlayerNameSet = false;
    public static DictionaryKeyValue topScores;

    public static boolean initialized = false;

    public static String getPlayerName() {
        return playerName;
    }

    public static int getTopScore(int levelId) {
        if (topScores.get(levelId) != null) return (int) topScores.get(levelId);
        return 0;
    }

    public static void load() {
        // The default name appends the uuid from its fourth character onward.
        playerName = Storage.getString("playerName", "Player_" + GameManager.uuid.substring(3));
        isPlayerNameSet = Boolean.parseBoolean(Storage.getString("isPlayerNameSet", "false"));

        topScores = new DictionaryKeyValue();
        String data = Storage.getString("levelTopScores", "");
        data = Storage.getString("levelTopScores", "---");
        data = data.replace("{", "");
        data = data.replace("}", "");
        String[] scores = data.split(",");
        // The "---" default means nothing has been stored. A malformed entry is skipped with its
        // error printed, and the remaining entries are still read.
        if (!data.equals("---")) {
            for (int i = 0; i < scores.length; i++) {
                try {
                    String[] split = scores[i].split("=");
                    int levelId = Integer.parseInt(split[0].trim());
                    int topScore = Integer.parseInt(split[1].trim());
                    topScores.put(levelId, topScore);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        initialized = true;
    }

    public static boolean isPlayerNameSet() {
        return isPlayerNameSet;
    }

    public static void updateTopScore(int levelId, int position) {
        if (topScores.get(levelId) != null) {
            // Only a higher value replaces the stored one. With 5 stored, a position of 3 leaves
            // 5, while 7 replaces it.
            if (position > (int) topScores.get(levelId)) {
                topScores.put(levelId, position);
            }
        } else {
            topScores.put(levelId, position);
        }
    }

    public static void save() {
        Storage.putString("playerName", "" + playerName);
        // An empty table is not written, so any scores already in Storage remain.
        if (topScores.size() > 0)
            Storage.putString("levelTopScores", "" + topScores.toString());
    }

    public static void setPlayerName(String name) {
        playerName = name;
        isPlayerNameSet = true;
        Storage.putString("isPlayerNameSet", "true");
        Storage.putString("playerName", "" + playerName);
    }
}

/*
 * Turns a level's time and score into a rank, tier and grade letter, and maps scores to reward
 * values. calculateRank averages a time weight and a score weight and rounds the result;
 * getTierByRank and getTierByLevel map numbers to tiers 3 to 10, which getGradeLetter spells out.
 * initTable must run before getRankValue, which looks up the score rounded down to a multiple of 5
 * and scales it with Cost.scaleByGame when premium is unlocked.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.platform.DictionaryKeyValue;

public class InGameRankCalculater {

    public static DictionaryKeyValue rankTable;

    public static float getTimeWeight(int timeSeconds) {
        // Bounds are inclusive and checked in order: 0 or negative seconds give 10, 3 seconds
        // gives 5, 6 or more give 3.
        if (timeSeconds <= 0) return 10f;
        if (timeSeconds <= 1) return 9f;
        if (timeSeconds <= 2) return 7f;
        if (timeSeconds <= 5) return 5f;
        return 3f;
    }

    public static float getScoreWeight(int score) {
        // Bounds are exclusive: a score of 25 gives 5, 75 or more gives 10.
        if (score < 25) return 3f;
        if (score < 45) return 5f;
        if (score < 60) return 7f;
        if (score < 75) return 9f;
        return 10f;
    }

    public static int averageRounded(float t, float s) {
        float rankCalculated = (t+s)/2;
        Debug.logInfo("rankCalculated: " + rankCalculated);

        int truncated = (int) rankCalculated;
        Debug.logInfo("truncated : " + truncated);
        // Exactly .5 is not above 0.5, so halves round down: time 0 (weight 10) and score 30
        // (weight 5) average 7.5 and give 7.
        if(Math.abs(rankCalculated - truncated) >0.5f  ){
            truncated+=1;
        }

        return truncated;
    }

    public static int getTierByRank(int rank) {
        // calculateRank only yields 3 to 10, so through it this reaches tiers 3 to 6: rank 10
        // gives tier 6.
        if (rank <= 3) return 3;   // C
        if (rank <= 5) return 4;   // C+
        if (rank <= 8) return 5;   // B
        if (rank <= 12) return 6;   // B+
        if (rank <= 18) return 7;   // A
        if (rank <= 25) return 8;   // A+
        if (rank <= 35) return 9;   // S
        return 10;                  // SS
    }

    public static String getGradeLetter(int tier) {
        // Tiers 1, 2 and anything above 10 fall to the default and give an empty string.
        switch (tier) {
            case 0:  return "?";
            case 3:  return "C";
            case 4:  return "C+";
            case 5:  return "B";
            case 6:  return "B+";
            case 7:  return "A";
            case 8:  return "A+";
            case 9:  return "S";
            case 10: return "SS";
            default: return "";
        }
    }

    // ---- Score table ----
    public static void initTable(){
        rankTable = new DictionaryKeyValue();
        Integer k = 0;
        // Keys 0, 5, ..., 100 map to key minus 5, so 60 maps to 55; the two puts below then
        // replace the entries for 5 and 0.
        for(int i = k; i<=100; i+=5){
            rankTable.put(i, i-5);
        }
        rankTable.put(5, 2);
        rankTable.put(0, 0);
    }

    public static int getRankValue(int levelScore) {
        if(levelScore > rankTable.size())
            rankTable.get(60);
        if(!Game.premiumUnlocked){
            // The key is the score rounded down to a multiple of 5: 67 becomes 65, which the table
            // maps to 60.
            return (int) rankTable.get(levelScore/5*5);
        }
        return (int)Cost.scaleByGame((int) rankTable.get(levelScore/5*5));
    }

    public static int calculateRank(int lvTime,int lvScore) {
        return averageRounded(getTimeWeight(lvTime), getScoreWeight(lvScore));
    }
    public static int getTierByLevel(int levelId) {
        if (levelId <= 10)  return 3;   // C
        if (levelId <= 20)  return 4;   // C+
        if (levelId <= 30)  return 5;   // B
        if (levelId <= 40)  return 6;   // B+
        if (levelId <= 55)  return 7;   // A
        if (levelId <= 79)  return 8;   // A+
        if (levelId <= 100) return 9;   // S
        return 10;                      // SS
    }
}

/*
 * Loads the rank table from the internal file jsonFiles/ranks.json into a static array and answers
 * lookups by 1-based rank number. Each rank carries its XP requirement, a name, a map from reward
 * name to count and a list of unlock names. loadRanks or parseRanks must run before any getter.
 * After clearRanks the array is null, so getters throw until it is reloaded.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerRankInfo{
    public static class Rank {
        public int rankNumber;
        public float xpRequired;
        public String name;
        public DictionaryKeyValue<String, String> rewards;
        public String[] unlocks;

        public Rank(int rankNumer, float xpRequired, String name, DictionaryKeyValue<String, String> rewards, String[] unlocks) {
            this.rankNumber = rankNumer;
            this.xpRequired = xpRequired;
            this.name = name;
            this.rewards = rewards;
            this.unlocks=unlocks;
        }

        @Override
        public String toString() {
            return rankNumber + " " + name + " " + xpRequired;
        }
    }

    /**
     * Index i holds rank i+1 and every getter subtracts 1, so rank 0 or a rank above the array
     * length throws ArrayIndexOutOfBoundsException.
     */
    public static Rank ranks[];

    public static void clearRanks()
    {
        ranks=null;
    }

    /**
     * Tells InformationCenter the rank number for each rank's unlocks. A failure for one rank is
     * printed, and the remaining ranks are still processed.
     */
    public static void registerRankRewards() {
        for(int i=0; i<ranks.length; i++)
        {
            try {
                InformationCenter.setLevelForAll(ranks[i].unlocks, ranks[i].rankNumber);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static int getRankCount() {
        return ranks.length;
    }

    public static String getRankName(int rank) {
        return ranks[rank - 1].name;
    }

    public static DictionaryKeyValue<String, String> getRankRewards(int rank) {
        return ranks[rank - 1].rewards;
    }

    public static String[] getRankUnlocks(int rank) {
        return ranks[rank - 1].unlocks;
    }

    public static float getRankXp(int rank) {
        return ranks[rank - 1].xpRequired;
    }

    public static void loadRanks() {
        JsonValue value = new JsonReader().parse(Gdx.files.internal("jsonFiles/ranks.json"));
        parseRanks(value);
    }

    /**
     * The root's first child is treated as the array of ranks, and rank numbers come from array
     * order rather than from the file. XP is read as a string and parsed, so a non-numeric value
     * throws NumberFormatException. Missing Rewards or Unlocks give an empty map or a zero-length
     * array rather than null.
     */
    public static void parseRanks(JsonValue value) {
        int i;
        JsonValue rootArray = value.child();
        ranks = new Rank[rootArray.size];
        for ( i = 0; i < rootArray.size; i++) {
            JsonValue object = rootArray.get(i);
            String name = object.get("Name").asString().trim();
            float xp = Float.parseFloat(object.get("XP").asString().trim());
            JsonValue rewardsArray = object.get("Rewards");
            DictionaryKeyValue<String, String> rewards = new DictionaryKeyValue();
        if(rewardsArray != null){
            parseRewards(rewardsArray, rewards);
        }
            JsonValue unlocksArray = object.get("Unlocks");
            String[] unlocks = new String[(unlocksArray==null)?0:unlocksArray.size];
        if(unlocksArray != null){
            parseUnlocks(unlocksArray, unlocks);
        }
            ranks[i] = new Rank(i+1, xp, name, rewards, unlocks);
        }
    }

    /**
     * Each entry's JSON name becomes the reward key and its string value becomes the count; a
     * repeated name is put again under the same key.
     */
    public static void parseRewards(JsonValue rewardsArray, DictionaryKeyValue<String,String> rewards) {
        for(int i=0; i<rewardsArray.size; i++)
        {
            JsonValue rewardObject = rewardsArray.get(i);
            rewards.put(rewardObject.name,rewardObject.asString());
        }
    }

    public static void parseUnlocks(JsonValue unlocksArray, String[] unlocks) {
        for(int i=0; i<unlocksArray.size; i++)
        {
            JsonValue rewardObject = unlocksArray.get(i);
            unlocks[i] = rewardObject.asString();
        }
    }
}

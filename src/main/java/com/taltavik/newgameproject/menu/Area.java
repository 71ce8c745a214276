/*
 * Holds one area's levels and its side missions, built from a JSON node, and keeps a set of
 * selected missions in Storage under a per-area key. The stored value is a run of
 * underscore-separated groups of four fields each: mission type, wave index, saved X and saved Y.
 * The constructor either draws two missions and writes a fresh value, or rebuilds the selection
 * from that value. replaceSelectedMission swaps a mission out and rewrites the whole value through
 * saveSelectedMissions, while MissionInfo.saveProgress edits only its own group. Throughout, -999
 * marks a wave or position that has not been set.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Area {
    public final String gameOverCountKey;
    public float timeoutScale = 10.0F;
    public ArrayList levels;
    public int areaId;
    public ArrayList missions;
    public ArrayList selectedMissions;
    /**
     * The three challenge ids that MissionInfo assigns from the mission names.
     */
    public NumberPool challengeTypes = new NumberPool<Integer>(new Integer[]{1005, 1007, 1006});
    /**
     * Supplies indices 0 to 2 for the first draw of selected missions, so the JSON node needs at
     * least three missions.
     */
    public NumberPool missionIndexPool;
    public int gameOverCount;
    public String selectedMissionsKey;

    public Area(int i, JsonValue jv) {
        // Keys are prefixed with the area number, e.g. area 3 uses "3_SELECTED_MISSIONS" and
        // "3__GAMEOVER_COUNT".
        selectedMissionsKey = i + "_SELECTED_MISSIONS";
        gameOverCountKey = i + "__GAMEOVER_COUNT";
        // The count is stored as a string and read only here, defaulting to "0" when the key is
        // absent; a non-numeric value throws.
        gameOverCount = Integer.parseInt(Storage.getString(gameOverCountKey, "0"));

        this.levels = new ArrayList();
        this.areaId = i;
        this.missions = new ArrayList();
        this.selectedMissions = new ArrayList();

        //load mission data in to memory
        for (int rv = 0; rv < jv.size; rv++) {
            // Each child of jv is one mission, and its JSON key becomes missionType.
            MissionInfo tempMissionLevel = new MissionInfo(jv.get(rv));
            this.missions.add(tempMissionLevel);
        }

        missionIndexPool = new NumberPool(new Integer[]{0, 1, 2});
        //Initalize selectedMissions. Its values are chosen randomly and saved in storage.
        if (Storage.getString(selectedMissionsKey, "").equals("")) {
            selectedMissions.add(this.missions.get((Integer) missionIndexPool.next()));
            selectedMissions.add(this.missions.get((Integer) missionIndexPool.next()));
            String result = "";
            for (int selectedMissionsIndex = 0; selectedMissionsIndex < selectedMissions.size(); selectedMissionsIndex++) {
                // Each group gets a wave index drawn below that mission's waves.length and -999
                // positions, e.g. "TimeChallenge_1_-999_-999_BossChallenge_0_-999_-999". This draw
                // is separate from the wave the MissionInfo constructor already picked.
                result += ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).missionType + "_" + PlatformService.randomIntBelow(((MissionInfo) selectedMissions.get(selectedMissionsIndex)).waves.length) + "_" + "-999" + "_" + "-999";
                if (selectedMissionsIndex != selectedMissions.size() - 1) {
                    result += "_";
                }
            }

            Storage.putString(selectedMissionsKey, result);
        } else {
            // Fields are read in steps of four; a group whose type matches no mission adds
            // nothing.
            String[] selectedMissionsStringSplit = Utility.splitString(Storage.getString(selectedMissionsKey, ""), "_");
            for (int selectedMissionsStringIndex = 0; selectedMissionsStringIndex < selectedMissionsStringSplit.length; selectedMissionsStringIndex += 4) {
                for (int missionsIndex = 0; missionsIndex < missions.size(); missionsIndex++) {
                    if (((MissionInfo) missions.get(missionsIndex)).missionType.equals(selectedMissionsStringSplit[selectedMissionsStringIndex])) {
                        selectedMissions.add(missions.get(missionsIndex));

                        ((MissionInfo) missions.get(missionsIndex)).selectedWave = Integer.parseInt(selectedMissionsStringSplit[selectedMissionsStringIndex + 1]);
                        // A stored -999 wave is replaced by a fresh random draw.
                        if (((MissionInfo) missions.get(missionsIndex)).selectedWave == -999) {
                            ((MissionInfo) missions.get(missionsIndex)).pickRandomWave();
                        }
                        ((MissionInfo) missions.get(missionsIndex)).savedPosX = Float.parseFloat(selectedMissionsStringSplit[selectedMissionsStringIndex + 2]);
                        ((MissionInfo) missions.get(missionsIndex)).savedPosY = Float.parseFloat(selectedMissionsStringSplit[selectedMissionsStringIndex + 3]);
                        ((MissionInfo) missions.get(missionsIndex)).saveProgress(((MissionInfo) missions.get(missionsIndex)).selectedWave, 0, 0);
                        // Only the first mission with a matching type is used for each group.
                        break;
                    }
                }
            }
        }
    }

    public void addLevel(Level level) {
        levels.add(level);
    }

    /**
     * Returns the value read in the constructor; nothing in this class changes it.
     */
    public int getGameOverCount() {
        return gameOverCount;
    }

    public boolean isChallengeSelected(int challengeId) {
        // Linear scan; the result is true if any selected mission carries the given challenge id.
        for (int selectedChallenges = 0; selectedChallenges < selectedMissions.size(); selectedChallenges++) {
            if (((MissionInfo) selectedMissions.get(selectedChallenges)).challengeId == challengeId) {
                return true;
            }
        }
        return false;
    }

    /**
     * levelIndex is a position in this area's own levels list, e.g. 0 for its first level.
     */
    public boolean isLevelUnlocked(int levelIndex) {
        return ((Level) levels.get(levelIndex)).isUnlocked();
    }

    public boolean allLevelsComplete() {
        // Returns true only when no level reports isUnlocked(), which includes an area with no
        // levels.
        for (int i = 0; i < levels.size(); i++) {
            if (((Level) levels.get(i)).isUnlocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads missions 0 to 2 and picks one of them from the current selection: with 0 and 1
     * selected it picks 2; with 1 and 2 selected it picks 0; any other combination, e.g. 0 and 2,
     * picks 1. The picked mission is added after old is removed.
     */
    public void replaceSelectedMission(MissionInfo old) {
        MissionInfo liveMission;

        if (selectedMissions.contains(missions.get(0)) && selectedMissions.contains(missions.get(1))) {
            liveMission = (MissionInfo) missions.get(2);
        } else if (selectedMissions.contains(missions.get(2)) && selectedMissions.contains(missions.get(1))) {
            liveMission = (MissionInfo) missions.get(0);
        } else {
            liveMission = (MissionInfo) missions.get(1);
        }

        //Remove old mission
        selectedMissions.remove(old);

        // Clearing the wave and position means the next saveSelectedMissions or select() draws a
        // new wave if this mission returns.
        old.selectedWave = -999;
        old.savedPosX = old.savedPosY = -999;

        //Add new mission
        selectedMissions.add(liveMission);

        //save new mission
        saveSelectedMissions();
    }

    /**
     * Rebuilds the whole stored value from selectedMissions in their current order. Each field,
     * including the last, is followed by "_", and positions are written as floats, e.g.
     * "BossChallenge_2_-999.0_-999.0_".
     */
    public final void saveSelectedMissions() {
        String newData = "";
        for (int selectedMissionsIndex = 0; selectedMissionsIndex < selectedMissions.size(); selectedMissionsIndex++) {
            newData += ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).missionType + "_";
            int tempwave = ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).selectedWave;
            // A mission without a wave gets one drawn here, and it is kept on the mission as well
            // as written.
            if (tempwave == -999) {
                ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).pickRandomWave();
                tempwave = ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).selectedWave;
            }
            newData += tempwave + "_";
            newData += ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).savedPosX + "_";
            newData += ((MissionInfo) selectedMissions.get(selectedMissionsIndex)).savedPosY + "_";
        }
        Storage.putString(selectedMissionsKey, newData);
    }

    public class MissionInfo {
        public String missionType;
        public String description;
        public String goalText;
        public int challengeId;
        public float timers[];
        public float[] waves;
        public float hpMultiplier;
        public float xpMultiplier;
        public float cashMultiplier;
        public float cashReward;
        public float goldReward;
        public int staminaCost;
        public int requiredLevel;
        public float riflePower;
        public float pistolPower;
        public float meleePower;
        /**
         * The -999 defaults mean no wave or saved position yet.
         */
        public int selectedWave = -999;
        public float savedPosX = -999;
        public float savedPosY = -999;

        public MissionInfo(JsonValue jv) {
            // The JSON key names the mission; a name other than the three below leaves challengeId
            // at 0.
            missionType = jv.name;
            if (missionType.equals("BossChallenge"))
                challengeId = 1005;
            else if (missionType.equals("TimeChallenge"))
                challengeId = 1007;
            else if (missionType.equals("WaveChallenge"))
                challengeId = 1006;

            waves = parseFloatArray(jv.getString("Waves"));
            timers = parseFloatArray(jv.getString("Timer"));

            // selectedWave is always -999 here, so a wave is drawn whenever waves is non-null.
            if (selectedWave == -999 && waves != null) {
                selectedWave = PlatformService.randomIntBelow(waves.length);
            }


            // For a WaveChallenge the timers are replaced by one -999 entry per wave. This gives
            // timers the same length as waves, so pickRandomWave, which draws below timers.length,
            // returns a valid index into waves.
            if (jv.name.equals("WaveChallenge")) {
                timers = new float[waves.length];
                for (int i = 0; i < waves.length; ++i) {
                    timers[i] = -999;
                }
            }

            // These fields are required: a malformed or missing value throws out of the
            // constructor.
            hpMultiplier = Float.parseFloat(jv.getString("hpMultiplier"));
            xpMultiplier = Float.parseFloat(jv.getString("xpMultiplier"));
            cashMultiplier = Float.parseFloat(jv.getString("cashMultiplier"));
            cashReward = Float.parseFloat(jv.getString("cash"));
            goldReward = Float.parseFloat(jv.getString("gold"));
            staminaCost = Integer.parseInt(jv.getString("staminaCost"));
            // The premium flag is checked only when the mission is built, so a mission built
            // beforehand keeps its cost.
            if (Game.premiumUnlocked) {
                staminaCost = 0;
            }

            // Weapon power fields and requiredLevel may be absent; any that fail to parse stay at 0
            // along with the ones after them.
            try {
                riflePower = Float.parseFloat(jv.getString("riflePower"));
                pistolPower = Float.parseFloat(jv.getString("pistolPower"));
                meleePower = Float.parseFloat(jv.getString("meleePower"));
                requiredLevel = Integer.parseInt(jv.getString("requiredLevel"));
            } catch (Exception e) {
            }
            updateDescription();
        }

        /**
         * Splits on commas and parses each part, e.g. "5,10,15" gives {5.0, 10.0, 15.0}; a part
         * that is not a number throws.
         */
        public float[] parseFloatArray(String value) {
            String waveString[] = Utility.splitString(value, ",");

            float output[] = new float[waveString.length];

            for (int i = 0; i < waveString.length; i++) {
                output[i] = Float.parseFloat(waveString[i]);
            }

            return output;
        }

        public String getGoalText() {
            return goalText;
        }

        /**
         * The text depends on challengeId. With waves {5, 10} and selectedWave 1, a 1006 mission
         * reads "Complete wave 10". Any id other than 1005 or 1006 also needs timers[1] for its
         * time limit. selectedWave must be a valid index for these lookups.
         */
        public void updateDescription() {
            if (selectedWave == -999) {
                description = " ";
            }

            if (challengeId == 1005) {
                description = "Defeat the boss";
                goalText = "Goal: Defeat the boss";
            } else if (challengeId == 1006) {
                description = "Complete wave " + (int) waves[selectedWave];
                goalText = "Goal: Wave " + (int) waves[selectedWave];
            } else {
                description = "Complete wave " + (int) waves[selectedWave] + " within " + Time.formatMinutes((int) timers[selectedWave]);
                goalText = "Goal: Wave  " + (int) waves[selectedWave];
            }
        }

        public void saveProgress(int selectedWave, float x, float y) {
            // Rewrites the stored value, changing only the group whose first field equals
            // missionType. This object's fields change only if such a group exists. For example,
            // "BossChallenge_0_-999_-999" with saveProgress(2, 4.5f, 1.0f) becomes
            // "BossChallenge_2_4.5_1.0".
            String tempString[] = Utility.splitString(Storage.getString(selectedMissionsKey, ""), "_");
            String result = "";
            for (int i = 0; i < tempString.length; i += 4) {
                if (tempString[i].equals(missionType)) {
                    tempString[i + 1] = selectedWave + "";
                    tempString[i + 2] = x + "";
                    tempString[i + 3] = y + "";

                    savedPosX = x;
                    savedPosY = y;
                    this.selectedWave = selectedWave;
                }
            }
            // Joins the fields back with "_" and no trailing separator.
            for (int i = 0; i < tempString.length; i++) {
                result += tempString[i];
                if (i != tempString.length - 1) {
                    result += "_";
                }
            }
            Storage.putString(selectedMissionsKey, result);
        }

        /**
         * Makes this the mission to play: a mission without a wave (-999, e.g. after
         * replaceSelectedMission) draws one, and its description and goal text follow the wave.
         */
        public void select() {
            if (selectedWave == -999) {
                pickRandomWave();
            }
            updateDescription();
        }

        public void pickRandomWave() {
            // The index is drawn below timers.length.
            selectedWave = PlatformService.randomIntBelow(timers.length);
        }
    }
}

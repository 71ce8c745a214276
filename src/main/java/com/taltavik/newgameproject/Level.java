/*
 * Describes one playable level built from JSON, and decides whether the equipped guns are
 * under-levelled for the current play. create builds a Level, fills it through parse, then sets
 * its unlocked flag and may override updateRectScale by area and mission. parse reads the numeric
 * and flag fields and applies premium adjustments to stamina and gold. needsUpgrade reads the
 * current level and game mode from LevelInfo and compares the levels of equipped guns against
 * thresholds.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewLevelSelect;

public class Level
{
    public static int totalLevels;
    public MODE mode;
    public int index;
    public int tier;

    public int riflePower;
    public int pistolPower;
    public int meleePower;
    public boolean removeDeco;
    public boolean bossLevel;
    public boolean lastMission;
    public boolean completed;
    public boolean unlocked;
    /**
     * Set by parse for area 5 and above; while true, setUnlocked ignores changes.
     */
    public boolean highArea;
    public String chapter;

    public String description, subtitle, thumbnail, iconPath, name, world, area, mission, meleeRecommended, pistolRecommended, rifleRecommended1, rifleRecommended2, displayName;
    public int  areaNumber;
    /**
     * Four gold slots filled from levelGold; slots without a matching entry stay 0, and more than
     * four entries overflow the array.
     */
    public int[] goldValues = new int[4];
    /**
     * Defaults to 2. It is replaced by the JSON value when that key is present, and by create for
     * two area and mission pairs.
     */
    public float updateRectScale = 2;
    public int staminaRequired = 1;
    public String storeItem;

    public Level(int index)
    {
        this.index = index;
    }

    public static Level create(int index, JsonValue levelData) {
        Level level = new Level(index);
        parse(levelData, level);

        if (!LevelInfo.isLevelUnlocked(level.index))
            level.unlocked = true;
        else
            level.unlocked = false;

        if(!com.taltavik.newgameproject.Game.debugEnabled) {
            level.unlocked = true;
        }
        // Runs after parse, so for area 2 mission 5 and area 3 mission 1 it overrides any
        // updateRectScale from the JSON.
        if (level.getArea().equalsIgnoreCase("2") && level.getMission().equalsIgnoreCase("5")) {
            level.updateRectScale = 1.5f;
        } else if (level.getArea().equalsIgnoreCase("3") && level.getMission().equalsIgnoreCase("1")) {
            level.updateRectScale = 1.5f;
        }
        return level;
    }
    public static String getCurrentLabel() {
        // Outside level select, with a current level, the label is its display name; otherwise it
        // is LEVEL plus the last unlocked level, e.g. LEVEL 7.
        if (!(GameManager.currentView
                instanceof ViewLevelSelect) && LevelInfo.getCurrentLevel() != null) {
            return "" + LevelInfo.getCurrentLevel().getDisplayName();
        } else {
            return "LEVEL " + LevelInfo.getLastUnlockedLevel();
        }
    }
    public static boolean needsUpgrade() {
        Level currentLevel = LevelInfo.getCurrentLevel();
        boolean recommendedUpgrade = false;
        // With no first primary gun an upgrade is always recommended, and no later check runs.
        if (GunSlotAndEquip.getPrimaryGun(0) == null) {
            return true;
        }
        GameMode mode = LevelInfo.currentGameMode;
        // Modes 1004 and 1008 use the game mode's gun levels. A slot needs upgrading when its
        // owned level is at most the target divided by 1.6: target 16 gives 10, so owned level 10
        // triggers it and 11 does not.
        if (1004 == mode.modeId || 1008 == mode.modeId) {
            // The second primary slot counts only when secondPrimaryGunSlot is not visible and a
            // gun is equipped there.
            if (InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(0).gunId) <= LevelInfo.currentGameMode.primaryGunLevel / 1.6f ||
                    (!InformationCenter.isVisible("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(1).gunId) <= LevelInfo.currentGameMode.primaryGunLevel / 1.6f) ||
                    InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGun(0).gunId) <= LevelInfo.currentGameMode.pistolGunLevel / 1.6f ||
                    InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGunName()) <= LevelInfo.currentGameMode.meleeGunLevel / 1.6f) {
                recommendedUpgrade = true;
            }
        }
        else if (mode.bossMode) {
            // Boss modes skip numeric thresholds and recommend an upgrade when any checked gun's
            // status is not ok.
            if (!GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).gunId).equals("ok") ||
                    (!InformationCenter.isVisible("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).gunId).equals("ok")) ||
                    !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).gunId).equals("ok") ||
                    !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok")) {
                recommendedUpgrade = true;
            }
        }
          else {
            // Other modes use the current level's power values with the same 1.6 divisor; with no
            // current level nothing is recommended.
            if (currentLevel == null)
                return false;
            if (InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(0).gunId) <= currentLevel.riflePower / 1.6f ||
                    (!InformationCenter.isVisible("secondPrimaryGunSlot") && GunSlotAndEquip.getPrimaryGun(1) != null && InformationCenter.getOwnedLevel(GunSlotAndEquip.getPrimaryGun(1).gunId) <= currentLevel.riflePower/ 1.6f) ||
                    InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGun(0).gunId) <= currentLevel.pistolPower / 1.6f ||
                    InformationCenter.getOwnedLevel(GunSlotAndEquip.getMeleeGunName()) <= currentLevel.meleePower / 1.6f) {
                recommendedUpgrade = true;
            }
        }
        return recommendedUpgrade;
    }
    public static void parse(JsonValue levelData, Level level) {
        level.name = levelData.getString("name");
        level.displayName =  levelData.getString("displayName");

        // World is fixed to 1 whatever the JSON holds, so toString always starts with 1-.
        level.world = "1";

        level.area = levelData.getString("area");
        // Area must be an integer string or parseInt throws; 5 and above marks the level as high.
        level.areaNumber = Integer.parseInt(level.area);
        if(level.areaNumber>=5)
            level.highArea = true;
        level.mission = levelData.getString("Mission");
        level.mode = MODE.NORMAL;
        // Stamina is read from JSON but becomes 0 when premium is unlocked.
        level.staminaRequired = Integer.parseInt(levelData.getString("staminaRequired"));
        if(Game.premiumUnlocked) {
            level.staminaRequired = 0;
        }
        if(levelData.has("updateRectScale"))
            level.updateRectScale = Float.parseFloat(levelData.getString("updateRectScale"));
        level.riflePower = Integer.parseInt(levelData.getString("riflePower"));
        // Only the key's presence matters; its value is never read.
        level.removeDeco = levelData.has("removeDeco");
        level.pistolPower = Integer.parseInt(levelData.getString("pistolPower"));
        level.meleePower = Integer.parseInt(levelData.getString("meleePower"));
        level.meleeRecommended = levelData.getString("meleeRecommended");
        level.pistolRecommended = levelData.getString("pistolRecommended");
        level.rifleRecommended1 = levelData.getString("rifleRecommended1");
        level.rifleRecommended2 = levelData.getString("rifleRecommended2");
        // parseBoolean gives true only for the text true, ignoring case; any other value, null
        // included, gives false.
        level.bossLevel = Boolean.parseBoolean(levelData.getString("isBossLevel"));
        level.lastMission = Boolean.parseBoolean(levelData.getString("lastMission"));
        level.chapter = LevelInfo.getMapPath(level);


        JsonValue values = levelData.get("levelGold");
        // Each entry is parsed as an int and, under premium, rescaled through Cost.scaleByGame and
        // truncated to int.
        for (int i = 0; i < values.size; i ++) {
            level.goldValues[i] = Integer.parseInt(values.getString(i));
            if(Game.premiumUnlocked) {
                level.goldValues[i] = (int)Cost.scaleByGame(level.goldValues[i]);
            }
        }
    }
    public String getArea() {
        return area;
    }
    public String getDisplayName() {
        return this.displayName;
    }
    public String getWorld() {
        return world;
    }

    public int getIndex() {
        return index;
    }
    public String getMission() {
        return mission;
    }
    public String getName() {
        return name;
    }

    public int getStaminaRequired() {
        return staminaRequired;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCompleted (boolean completed) {
        this.completed = completed;
    }

    public void setUnlocked(boolean unlocked) {
        // High-area levels keep the unlocked value that create gave them.
        if(highArea)
            return;

        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        // With world 1 and display name Canyon this yields 1-Canyon.
        return this.world + "-" + this.getDisplayName();
    }

    public enum MODE {
        NORMAL;
        /**
         * Builds a new array on each call, so a caller that changes it affects no other caller.
         */
        public static MODE[] all() {
            return new MODE[] {NORMAL};
        }
    }
}

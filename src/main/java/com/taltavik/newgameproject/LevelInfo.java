/*
 * Keeps the game's level catalogue and mode selection in static state that the rest of the game
 * reads. initForEpisode rebuilds the mode list and, for episode 1, calls loadLevelInfo. That
 * parses jsonFiles/levelInfo.json into levels and an area/mission key index, then restores saved
 * unlocks and two-character rankings from Storage. startLevelById and selectGameModeByName then
 * set currentLevel and currentGameMode, and getMapPath and getMapPathForMode read them to pick a
 * map file. Stars and unlock progress are written back through Storage as the player clears
 * levels.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.GameMode;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.io.File;
import java.net.URISyntaxException;

/**
 * All members are static, so callers share one level list and one current level and mode;
 * loadLevelInfo or initForEpisode must run before the lookups, because levels is null until then.
 */
public class LevelInfo {
    public static ArrayList levels;

    public static boolean isDisabled;

    public static NumberPool pool;
    public static int modeIndex;

    public static GameMode currentGameMode;
    public static ArrayList gameModes = new ArrayList();

    public static int selectedArea;// selected episode
    public static Level currentLevel;
    public static int lastUnlockedLevel;
    public static int cachedValue;
    public static int stateId;
    public static int maxLevelIndex;
    public static StringBuffer levelProgressString;
    public static DictionaryKeyValue levelIndexByKey = new DictionaryKeyValue();
    public static boolean isInitialized = false;
    public static DictionaryKeyValue starsByLevel = new DictionaryKeyValue();

    public static boolean isWaterLevel(){
        return stateId ==11;
    }

    public static boolean isAirLevel(){
        return stateId ==22;
    }

    public static boolean isGroundLevel(){
        return stateId ==33;
    }

    /**
     * Index 0 and every multiple of 5 count, so 10 is a checkpoint and 12 is not.
     */
    public static boolean isCheckpointLevel(int index)
    {
        return (index % 5)==0;
    }

    /**
     * Converts a stored progress string that has one ranking per entry of levelSplit.json into one
     * ranking per level. It repeats each ranking until the level index that entry maps to is
     * reached.
     */
    public static String expandProgressString(StringBuffer oldString)
    {
        // The first four characters are dropped; only the remainder holds the two-character
        // rankings.
        String mProgressString = oldString.substring(4);
        JsonValue levelSplitJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        String oldProgressString = mProgressString;
        String newProgressString = "";

        int totalLevelSoFar = 0;
        int indexLocked = 0;
        for(int i = 0; i < oldProgressString.length();)
        {
            // Entry number totalLevelSoFar of the split file is read as "area-mission" and turned
            // into a level index. Example: if the first entry maps to index 3 with ranking "02",
            // "02" is appended three times; a next entry mapping to 5 with "01" adds "01" twice.
            int areaNumber = Integer.parseInt(Utility.splitString(levelSplitJson.getString(totalLevelSoFar), "-")[0]);
            int missionNumber = Integer.parseInt(Utility.splitString(levelSplitJson.getString(totalLevelSoFar), "-")[1]);
            int finalTotalLevel = getLevelIndexByAreaMission(areaNumber,missionNumber);
            String ranking = oldProgressString.substring(i, i + 2);

            for (int j = 0; j<(finalTotalLevel - indexLocked); j++)
            {
                newProgressString += ranking;
            }
            i+=2;
            indexLocked = finalTotalLevel;
            totalLevelSoFar++;
        }
        // Moves the result to the _NEW key, so loadLevelProgress will not find the old key on a
        // later load and will not expand again.
        Storage.removeKey("InGameRankKeyEpisode1");
        Storage.putString("InGameRankKeyEpisode1_NEW", newProgressString);
        return newProgressString;
    }

    /**
     * Differs from resetGunsAndInventory in that saved gadgets are not reloaded and the airstrike
     * bonus is left unchanged.
     */
    public static void resetGadgetsForMode() {
        GunSlotAndEquip.resetGunLists();
        GunSlotAndEquip.onLoadComplete();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        InformationCenter.setBonus("adrenaline", 0.0f);
        InformationCenter.setBonus(StoreConstants.Gadgets.lifeGadget, 0.0f);
        InformationCenter.setBonus(StoreConstants.Gadgets.bulletsGadget, 0.0f);
    }

    public static void resetGunsAndInventory(){
        GunSlotAndEquip.resetGunLists();
        GunSlotAndEquip.onLoadComplete();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }
        PlayerInventory.loadSavedGadgets(null);

        InformationCenter.setBonus("airstrike", 0.0f);
        InformationCenter.setBonus("adrenaline", 0.0f);
        InformationCenter.setBonus(StoreConstants.Gadgets.lifeGadget, 0.0f);
        InformationCenter.setBonus(StoreConstants.Gadgets.bulletsGadget, 0.0f);
    }

    public static void clearCurrentLevel() {
        currentLevel = null;
    }

    public static void setLevelProgress(Level level, int levelFinishStatus) {
        levels.indexOf(level);
        level.tier = levelFinishStatus;
    }

    public static void setSelectedArea(int area) {
        selectedArea = area;
    }


    /**
     * Fills the level's display fields from InformationCenter's item lookups for the level's
     * pistol, rifle and melee power. When a lookup returns null, the level's own recommended name
     * is used instead.
     */
    public static void setCurrentLevel(Level level) {
        currentLevel = level;

        currentLevel.iconPath = InformationCenter.findPistolItem(currentLevel.pistolPower);
        if (currentLevel.iconPath == null)
            currentLevel.iconPath = currentLevel.pistolRecommended;

        currentLevel.subtitle = InformationCenter.findRifleItem(currentLevel.riflePower);
        if (currentLevel.subtitle == null)
            currentLevel.subtitle = currentLevel.rifleRecommended1;

        currentLevel.thumbnail = InformationCenter.findSecondRifleItem(currentLevel.riflePower);
        if (currentLevel.thumbnail == null)
            currentLevel.thumbnail = currentLevel.rifleRecommended2;

        currentLevel.description = InformationCenter.findMeleeItem(currentLevel.meleePower);
        if (currentLevel.description == null)
            currentLevel.description = currentLevel.meleeRecommended;

    }

    /**
     * The loop does not stop at a match, so every mode with this id is prepared, and the last one
     * stays current.
     */
    public static void selectGameModeById(int modeId) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (((GameMode) gameModes.get(i)).modeId == modeId) {
                currentGameMode = (GameMode) gameModes.get(i);
                ((GameMode) gameModes.get(i)).prepare();
            }
        }
    }

    /**
     * Besides making the mode current, this loads the mode's armory. For any mode other than 1001
     * it runs the parsed "unhide" button actions on the current map.
     */
    public static void selectGameModeByName(String modeName) {
        for (int i = 0; i < gameModes.size(); i++) {
            if (((GameMode) gameModes.get(i)).modeName.equals(modeName)) {
                currentGameMode = (GameMode) gameModes.get(i);
                ((GameMode) gameModes.get(i)).prepare();
                GunSlotAndEquip.loadLevelArmory(currentGameMode.modeId);

                if(currentGameMode.modeId != 1001){
                    ButtonAction buttonActions[] = Utility.parseButtonActions("unhide>s_GUNS.048,unhide>s_GUNS.043", null );
                    for (int i1 = 0; i1 < buttonActions.length; i1++) {
                        buttonActions[i1].perform(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }

    public static void loadLevelProgress() {
        // The old key wins when it exists. The _NEW key is read only after expandProgressString
        // has removed the old one.
        if (Storage.getString("InGameRankKeyEpisode1", null) != null) {
            levelProgressString = new StringBuffer(Storage.getString("InGameRankKeyEpisode1", ""));
        } else {
            levelProgressString = new StringBuffer(Storage.getString("InGameRankKeyEpisode1_NEW", ""));
        }

        // With no saved data, every level gets "00". A string shorter than levels.size()-4
        // characters is treated as the old per-entry format and expanded.
        if (levelProgressString.toString().equals(""))
            for (int i = 0; i< levels.size(); i++)
                levelProgressString.append("00");
        else if (levelProgressString.length()<levels.size()-4)
            levelProgressString = new StringBuffer(expandProgressString(levelProgressString));

        // two characters per level, starting with the level at index 1
        for (int i = 1, j = 0; i < levels.size(); i++, j += 2) {
            // Level at position 1 reads characters 0-1, position 2 reads 2-3, and so on; position
            // 0 never gets a tier from storage. For "0300", level 1 gets tier 3 and is marked
            // completed, and level 2 stays at 0.
            String prog = "" + levelProgressString.charAt(j) + levelProgressString.charAt(j + 1);
            ((Level) levels.get(i)).tier = Integer.parseInt(prog);

            if (((Level) levels.get(i)).tier > 0) {
                ((Level) levels.get(i)).setCompleted(true);
            }
        }
    }

    public static void loadLastUnlockedLevel() {
        // Defaults to 1 and writes the value back, so the key exists after the first load.
        lastUnlockedLevel = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "1"));
        Storage.putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }


    public static void saveLastUnlockedLevel(int levelNumber) {
        // Stores the level after the given one, so finishing level 4 saves 5.
        lastUnlockedLevel = levelNumber+1;
            Storage.putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }


    /**
     * Matches on each level's own index rather than its list position. A match always switches to
     * mode 1001 before setting the current level.
     */
    public static void startLevelById(int id) {
        if (isDisabled)
            return;
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);

            if (id == level.getIndex()) {
                selectGameModeById(1001);//default Game Mode
                setCurrentLevel(level);
                return;
            }
        }
        GameError.logError("Level not found in list: " + id);
    }

    public static void startMissionByName(String areaName, String missionName) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);

            if (missionName.equals(level.getMission()) && areaName.equals(level.getArea())) {
                startLevelById(level.getIndex());
                return;
            }
        }
        GameError.logError("Level not found in list: " + areaName + "mission " + missionName);
    }

    public static void loadLevelStars()
    {
        for(int i = 0; i< ViewLevelSelect.levelCount;i++)
        {
            // Keys are one-based: list slot 0 is stored under "LevelStarInfo_Level1".
            starsByLevel.put(i+1,Integer.parseInt(Storage.getString("LevelStarInfo_Level"+(i+1),"0")));
        }
    }

    //Update stars of the current level
    public static void saveLevelStars(float totalHpDecreased)
    {
        // The value is a percentage where more is better (the callers pass the health left or the
        // kills' share): below 40 gives 1 star, below 70 gives 2 stars, and anything else gives 3.
        if(totalHpDecreased < 40)
        {
            // The star map uses currentLevel's index plus one as its key, matching loadLevelStars.
            starsByLevel.put((currentLevel.getIndex()+1),1);
        }
        else if(totalHpDecreased < 70)
        {
            starsByLevel.put((currentLevel.getIndex()+1),2);
        }
        else
        {
            starsByLevel.put((currentLevel.getIndex()+1),3);
        }

       String levelCurrentString =  "LevelStarInfo_LevelCurrent"+(currentLevel.getIndex()+1);
        // The Current key always receives this run's stars, even when the best score is kept
        // below.
        Storage.putString(levelCurrentString, (starsByLevel.get((currentLevel.getIndex()+1))+""));

        // The saved best is kept when it is higher than this run. Example: a stored 3 and a new 2
        // return here and keep 3; a stored 1 and a new 2 go on and save 2.
        if(Storage.getString("LevelStarInfo_Level"+(currentLevel.getIndex()+1),"0") != null && (Integer.parseInt(Storage.getString("LevelStarInfo_Level"+(currentLevel.getIndex()+1),"0"))>
                (int)starsByLevel.get((currentLevel.getIndex()+1)))){
            return;
        }

        String levelKey =  "LevelStarInfo_Level"+(currentLevel.getIndex()+1);
        Storage.putString(levelKey, (starsByLevel.get((currentLevel.getIndex()+1))+""));
    }

    public static void loadLevelInfo() {
        levelIndexByKey = new DictionaryKeyValue();
        levels = new ArrayList();

        String json = "levelInfo";

        String path = "jsonFiles/"+json+".json";

        // The first child of the JSON root holds one entry per level, and the entry's position
        // becomes the level's index.
        JsonValue p = new JsonReader().parse(Gdx.files.internal(path));

        for (int i = 0; i<p.get(0).size; i++) {
            Level level = Level.create(i, p.get(0).get(i));
            // The key uses getMission's text as is, while getLevelIndexByAreaMission pads the
            // mission to two digits before looking it up.
            levelIndexByKey.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            levels.add(level);
        }


        maxLevelIndex = levels.size() - 1;
        // The level clear reads the count to tell the last level, before any level map is opened.
        ViewLevelSelect.levelCount = levels.size();
        // Progress must load after levels is filled, because it walks the list by size.
        loadLastUnlockedLevel();

        loadLevelProgress();

        // isLevelUnlocked is negated, so only levels whose index is below lastUnlockedLevel get
        // setUnlocked(true); with lastUnlockedLevel 4, indices 0 to 3 are unlocked.
        for (int i = 0; i < levels.size(); i++) {
            ((Level) levels.get(i)).setUnlocked(!isLevelUnlocked(((Level) levels.get(i)).getIndex()));
        }

        LevelGoldValue.init();
        // Once the flag is stored, or when remoteConfigLimit is -999, the splash is released at
        // once. Otherwise the background thread writes the flag and releases it, so the thread
        // runs only until the flag exists.
        if (Storage.getString("FORCE_CLEAR_STORAGE", null) != null || (Game.remoteConfigLimit == -999 )) {
            ViewSplash.assetsLoaded = true;
        }else {
            clearStorageInBackground();
        }
    }

    public static void initEmptyMode() {
    }

    public static void launchGameMode() {
        // currentGameMode must be set first; mode 1001 opens view 506 and every other mode opens
        // view 500.
        if (currentGameMode.modeId == 1001) {
            Game.pushView(506);
        } else {
            Game.pushView(500);
        }
    }

    public static void unlockLevelOne() {
        Level level1 = findLevelById(1);
        level1.setUnlocked(true);
    }

    public static void unlockNextLevel() {
        // Requires a current level that is not the last in the list, since the next position is
        // read directly.
        Level nextLevel = (Level) levels.get(currentLevel.getIndex() + 1);
        // Saves progress only when the next level's index is at or above lastUnlockedLevel, so
        // replaying an earlier level does not lower it.
        if (isLevelUnlocked(nextLevel.getIndex())){
            saveLastUnlockedLevel(nextLevel.getIndex());
        }
        ((Level) levels.get(currentLevel.getIndex() + 1)).setUnlocked(true);

        nextLevel.setUnlocked(true);
    }

    /**
     * Clears the level state, but gameModes, levelIndexByKey and starsByLevel keep their contents
     * until the next init.
     */
    public static void resetState(){
        levels = new ArrayList();
        isDisabled = false;
        pool = null;
        modeIndex =0;

        currentGameMode = null;
        selectedArea = 0;// selected episode
        currentLevel = null;
        isInitialized = false;
        lastUnlockedLevel = 0;
        cachedValue = 0;
        stateId = 0;
        maxLevelIndex = 0;
        levelProgressString = null;
    }

    public static void clearStorageInBackground(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println("deleteAllExtractedMaps");
                    // The flag is written before the splash is released. Any exception is caught,
                    // so assetsLoaded is still set and the splash can continue.
                    Storage.putString("FORCE_CLEAR_STORAGE","true");
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                ViewSplash.assetsLoaded = true;
            }
        }).start();
    }

    public static String getLevelName(int id) {
        return getLevelByNumber(id).getArea();
    }

    public static int getLevelProgress(Level currentLevel) {
        return currentLevel.tier;
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    public static Level getFirstLevel() {
        if (isDisabled)
            return null;
        // Position 1, the same first slot that loadLevelProgress fills from storage.
        return (Level) levels.get(1);
    }

    public static GameMode getGameModeById(int modeId) {
        for (int i = 0; i < gameModes.size(); i++)
            if (modeId == ((GameMode) gameModes.get(i)).modeId)
                return (GameMode) gameModes.get(i);

        return null;
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    public static Level findLevelById(int id) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);

            if (id == level.getIndex()) {
                return level;
            }
        }
        return null;
    }

    public static Level getLevelByAreaMission(int area, int mission) {
        // The mission is not padded here. The boxed Integer from the lookup is unboxed, which
        // throws if the key is absent and get returns null.
        int index = ((Integer) levelIndexByKey.get("AREA" + area + "_MISSION" + mission)).intValue();
        return (Level) levels.get(index);
    }

    public static Level getLevelByNumber(int levelNum) {
        for (int i = 0; i < levels.size(); i++)
            if (levelNum == ((Level) levels.get(i)).getIndex())
                return (Level) levels.get(i);

        return null;
    }

    /**
     * Example: world 1, area 2, mission 5 gives "maps/episode1/area02/mission5", because "area0"
     * is prefixed to the area.
     */
    public static String getLevelFolderPath(Level level) {
        return "maps/episode" + level.getWorld() + "/area0" + level.getArea()
                + "/mission" + level.getMission();
    }

    public static int getLevelIndexByAreaMission(int area, int mission) {
        int levelIndex = (Integer) levelIndexByKey.get("AREA" + area + "_MISSION" + padTwoDigits(mission));
        return levelIndex;
    }

    public static String getMapPath(Level level) {
        // In non-debug builds with skipAdsOnce set, the map is taken from a testmap folder beside
        // the running jar or classes location. The path is cut at its last backslash and then
        // turned into forward slashes.
        if(!Game.debugEnabled)
        if (Game.skipAdsOnce) {
            try {
                File jarPath = new File(LevelInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                String propertiesPath = jarPath.getPath();
                propertiesPath = propertiesPath.substring(0, propertiesPath.lastIndexOf("\\")) + "\\testmap\\test.map";
                propertiesPath = propertiesPath.replace("\\", "/");
                return propertiesPath;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        // Non-default modes get their map from getMapPathForMode. That method calls back here only
        // for a null mode or 1001, which skip this branch, so the two do not recurse endlessly.
        if (currentGameMode != null && currentGameMode.modeId != 1001) {
            return getMapPathForMode();
        } else if (currentGameMode != null && currentGameMode.modeId != 1001) {
            return getMapPathForMode();
        } else if (level.getName().equalsIgnoreCase("prologue")) {
            return "maps/episode1/prologue/prologue.map";
        } else {
            // The map file repeats the mission folder name, e.g. ".../mission5/mission5.map".
            return getLevelFolderPath(level) + "/mission" + level.getMission() + ".map";
        }
    }

    public static int getLevelStars(int levelIndex){
       return (int)starsByLevel.get(levelIndex);
    }

    public static String getMapPathForMode() {
        // With no mode, or the default mode 1001, the level's own map path is used.
        if (currentGameMode == null)
            return getMapPath(getCurrentLevel());
        switch (currentGameMode.modeId) {
            case 1001:
                return getMapPath(getCurrentLevel());
            case 1002:
                // Low-density devices get the _1GB variant of the map folder.
                if (PlatformService.isLowDensity())
                    return "maps/survival/saviour_1GB/saviour.map";
                else
                    return "maps/survival/saviour/saviour.map";
            case 1005:
                return "maps/survival/bossAreas/bossAreas.map";
            case 1004:
                if (PlatformService.isLowDensity())
                    return "maps/survival/mercenary_1GB/mercenary.map";
                else
                    return "maps/survival/mercenary/mercenary.map";
            case 1007:
                // Both side-mission modes take the path stored on the area selected in AreaInfo,
                // which must be a SideMissionSpots.
                return ((SideMissionSpots) AreaInfo.selectedLevelArea).mapPath;
            case 1006:
                return ((SideMissionSpots) AreaInfo.selectedLevelArea).mapPath;
            case 1008:
                return "maps/survival/bossRush/bossRush.map";
            case 1009:
                return "maps/survival/timeTrial/timeTrial.map";
        }

        // Any mode id not listed above yields null.
        return null;
    }

    public static String padTwoDigits(int area) {
        // Example: 7 gives "07" and 12 gives "12".
        if (area < 10)
            return "0" + area;
        else
            return area + "";
    }

    public static String getGameModeName(int modeId) {
        for (int i = 0; i < gameModes.size(); i++)
            if (modeId == ((GameMode) gameModes.get(i)).modeId)
                return ((GameMode) gameModes.get(i)).modeName;

        return "";
    }

    public static Level getNextLevel() {
        if (isDisabled)
            return null;
        // Returns null at the end of the list; otherwise the level after the current one in list
        // order.
        int index = levels.indexOf(currentLevel);
        if (index == levels.size() - 1)
            return null;
        else
            return (Level) levels.get(++index);
    }

    public static int getLevelCount() {
        return levels.size();
    }

    public static void initGameModes() {
        // Replaces the list each time with one fresh GameMode for each of the eight ids. Any
        // previously prepared mode objects are discarded.
        gameModes = new ArrayList();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    public static void initForEpisode(int episode) {
        initGameModes();
        setSelectedArea(episode);

        // Only episode 1 loads level data. Episode 2 calls initEmptyMode, which does nothing, and
        // other values skip both, leaving levels as they were.
        switch (episode) {
            case 1: {
                loadLevelInfo();
                break;
            }
            case 2: {
                initEmptyMode();
                break;
            }
        }
        // The flags are set and the areas loaded whatever episode was passed.
        isInitialized = true;
        isDisabled = false;
        AreaInfo.loadAreas();
    }

    public static boolean isLevelUnlocked(int levelNumber) {
        // True for the level at lastUnlockedLevel and every level after it.
        return levelNumber >= lastUnlockedLevel;
    }

}

package com.taltavik;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

/**
 * One way to play (1001 the level campaign, the others survival, boss and side-mission modes),
 * with its settings read from "Configs/GameModes/<modeId>.csv" as "key;value" lines.
 */
public class GameMode {

    /**
     * Settings already read, by mode id, so rebuilding the modes for an episode reads no file twice.
     */
    public static DictionaryKeyValue<Integer, DictionaryKeyValue> settingsByMode = new DictionaryKeyValue<>();

    public int modeId;
    public String modeName;
    public boolean bossMode;
    public boolean isAreaMode;
    public boolean isSurvival;
    /** Recommended items shown before the mode starts. */
    public String gun1;
    public String gun2;
    public String item;
    public String special;
    /** Lowest gun levels the mode asks for, by slot. */
    public int pistolGunLevel;
    public int primaryGunLevel;
    public int meleeGunLevel;
    /** Lives the player has in this mode; prepare() sets it back to the mode's own count. */
    public int lives;

    public GameMode(int modeId) {
        this.modeId = modeId;
        DictionaryKeyValue settings = getSettings();
        modeName = (String) settings.getOrDefault("name", "");
        bossMode = Boolean.parseBoolean((String) settings.get("bossMode"));
        isAreaMode = Boolean.parseBoolean((String) settings.get("areaMode"));
        isSurvival = Boolean.parseBoolean((String) settings.get("survival"));
        gun1 = (String) settings.get("gun1");
        gun2 = (String) settings.get("gun2");
        item = (String) settings.get("item");
        special = (String) settings.get("special");
        pistolGunLevel = Integer.parseInt((String) settings.getOrDefault("pistolGunLevel", "0"));
        primaryGunLevel = Integer.parseInt((String) settings.getOrDefault("primaryGunLevel", "0"));
        meleeGunLevel = Integer.parseInt((String) settings.getOrDefault("meleeGunLevel", "0"));
        prepare();
    }

    private DictionaryKeyValue getSettings() {
        DictionaryKeyValue settings = settingsByMode.get(modeId);
        if (settings == null) {
            settings = LoadResources.loadKeyValues("Configs/GameModes/" + modeId + ".csv");
            settingsByMode.put(modeId, settings);
        }
        return settings;
    }

    /**
     * Called when the mode is selected.
     */
    public void prepare() {
        lives = Integer.parseInt((String) getSettings().getOrDefault("lives", "3"));
    }

    public static void initStatics() {
        settingsByMode = new DictionaryKeyValue<>();
    }
}

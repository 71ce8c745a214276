package com.taltavik;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A value that depends on the level being played, read from a remote config key. The config is a
 * JSON object whose keys are level ranges ("from-to", or one level number; levels count from 1)
 * and whose values are of the type given at construction ("boolean", "int", "float" or "string").
 * Levels outside every range get the default value.
 */
public class LevelRangeValue {
    public String type;
    public Object defaultValue;
    public int[] rangeStarts = new int[0];
    public int[] rangeEnds = new int[0];
    public Object[] values = new Object[0];

    public LevelRangeValue(String type, Object defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public void loadFromRemoteConfig(String key) throws Exception {
        String config = Game.getRemoteConfigString(key);
        if (config == null || config.trim().equals("")) return;
        JSONObject json = new JSONObject(config);
        int count = json.length();
        int[] starts = new int[count];
        int[] ends = new int[count];
        Object[] parsed = new Object[count];
        Iterator<String> keys = json.keys();
        for (int i = 0; keys.hasNext(); i++) {
            String range = keys.next();
            String[] bounds = range.split("-");
            starts[i] = Integer.parseInt(bounds[0].trim());
            ends[i] = Integer.parseInt(bounds[bounds.length - 1].trim());
            parsed[i] = parse(json.get(range).toString());
        }
        rangeStarts = starts;
        rangeEnds = ends;
        values = parsed;
    }

    private Object parse(String value) {
        switch (type) {
            case "boolean":
                return Boolean.parseBoolean(value);
            case "int":
                return Integer.parseInt(value);
            case "float":
                return Float.parseFloat(value);
            default:
                return value;
        }
    }

    public Object getForLevel(int levelNumber) {
        for (int i = 0; i < values.length; i++) {
            if (levelNumber >= rangeStarts[i] && levelNumber <= rangeEnds[i]) return values[i];
        }
        return defaultValue;
    }

    public Object getForCurrentLevel() {
        Level level = LevelInfo.getCurrentLevel();
        if (level == null) return defaultValue;
        return getForLevel(level.getIndex() + 1);
    }
}

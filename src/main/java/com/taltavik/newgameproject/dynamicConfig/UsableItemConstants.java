/*
 * Builds new dictionaries for PlayerBagPack.initAmounts: every usable item starts at "0" and is
 * capped at "20", both as strings because the bag parses them. The two key sets must match, since
 * getMaxAmount looks up the same item name in the caps.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.DictionaryKeyValue;

public class UsableItemConstants {
    public static DictionaryKeyValue createInitialAmounts(){
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        dkv.put("airstrike","0");
        dkv.put("laser","0");
        dkv.put("magnet","0");
        dkv.put("shield","0");
        dkv.put("drone","0");
        dkv.put("health","0");
        dkv.put("spawner","0");
        return dkv;
    }
    public static DictionaryKeyValue createMaxAmounts(){
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        dkv.put("airstrike","20");
        dkv.put("laser","20");
        dkv.put("magnet","20");
        dkv.put("shield","20");
        dkv.put("drone","20");
        dkv.put("health","20");
        dkv.put("spawner","20");

        return dkv;
    }
}

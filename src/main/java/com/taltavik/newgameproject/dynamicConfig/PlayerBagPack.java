/*
 * Keeps a count for each usable item as a decimal string in a shared static dictionary, next to a
 * second dictionary holding each item's cap. initAmounts must run before the amount methods,
 * because both dictionaries start as null. Each read parses the stored string to an int, and each
 * change writes it back as a string. saveAmounts writes every entry to storage under a "BAG_"
 * prefixed key. readSavedAmount reads one of those keys back, with "0" as the default.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.debug.GameError;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class PlayerBagPack {
    public static DictionaryKeyValue amounts = null;
    public static DictionaryKeyValue maxAmounts = null;

    public static void useItem(String str){
        consumeItem(str,1);
    }

    /**
     * No floor is applied here, so consuming more than is held stores a negative count.
     */
    public static void consumeItem(String str, int amount){
        checkItemExists(str);
        int i = Integer.parseInt((String) amounts.get(str));
        i -= amount;
        amounts.put(str, i + "");
    }

    public static int getAmount(String str){
        checkItemExists(str);
        return Integer.parseInt((String) amounts.get(str));
    }
    public static String readSavedAmount(String str){
        return Storage.getString(("BAG_" + str), "0");
    }
    public static int getMaxAmount(String str){
        return Integer.parseInt((String) maxAmounts.get(str));
    }

    /**
     * Returns amount minus the free room, which is negative while room is left. Example: with 15
     * held and a cap of 20, adding 3 stores 18 and returns -2. At 9999 or more, the count is reset
     * to 9999 and the whole amount is returned.
     */
    public static int addItem(String str, int amount){
        checkItemExists(str);
        if(getAmount(str) >= 9999){
            amounts.put(str, "9999");
            return amount;
        }
        int oldAmount = Integer.parseInt((String) amounts.get(str));
        int maxAmount = getMaxAmount(str);
        int actualAddable = maxAmount - oldAmount;

        int newAmount = oldAmount + amount;
        newAmount = newAmount < maxAmount ? newAmount : maxAmount;
        amounts.put(str, newAmount + "");
        int unaddedAmount = amount - actualAddable;
        return unaddedAmount;
    }
    public static void initAmounts(){
        amounts = UsableItemConstants.createInitialAmounts();
        maxAmounts = UsableItemConstants.createMaxAmounts();
    }
    public static void saveAmounts(){
        Object[] keys = amounts.keys();
        for (Object key : keys) {
            Storage.putString("BAG_" + key, (String) amounts.get((String) key));
        }
    }
    public static void setAmount(String str, int amount){
        amounts.put(str, amount + "");
    }
    /**
     * This only logs the missing item, so the caller carries on with its lookup.
     */
    public static void checkItemExists(String str){
        if(amounts.get(str) == null){
            GameError.logWithLevel("Item Does not exist !! " + str,0);
        }
    }
}

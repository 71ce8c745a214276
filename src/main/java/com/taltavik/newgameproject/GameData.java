/*
 * Keeps the player's skin and booster ownership, equip flags, consumable counts and booster cost
 * table in static fields, and copies them to and from the platform Storage as string key–value
 * pairs. Flags are stored as "true"/"false" and counts as decimal text, and the loaders read each
 * field's key with that field's current value as the default, so a missing key leaves the field as
 * it was. Every write goes through save, which drops keys listed in skipSaveKeys, so
 * initSkipSaveKeys must run before any save or reloadData call. Booster purchases and stock
 * changes pass through onBoosterPurchased and refreshBoosterCount into PlayerBagPack, and
 * updateBoosterCosts rebuilds boosterCosts from per-level JSON in Game.boosterCostMap.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.dynamicConfig.PlayerBagPack;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

import org.json.JSONObject;

public class GameData {


    /**
     * Ownership flags for skins 1 to 13. Only skin 1 starts true, and these initial values also
     * serve as the Storage defaults when no key has been written yet.
     */
    public static boolean skin1Purchased = true;
    public static boolean skin2Purchased = false;
    public static boolean skin3Purchased = false;
    public static boolean skin4Purchased = false;
    public static boolean skin5Purchased = false;
    public static boolean skin6Purchased = false;
    public static boolean skin7Purchased = false;
    public static boolean skin8Purchased = false;
    public static boolean skin9Purchased = false;
    public static boolean skin10Purchased = false;
    public static boolean skin11Purchased = false;
    public static boolean skin12Purchased = false;
    public static boolean skin13Purchased = false;

    /**
     * Equip flags for skins 1 to 13, with skin 1 equipped at start. Nothing in this class keeps
     * them mutually exclusive, so callers that change one must clear the others themselves.
     */
    public static boolean skin1Equipped = true;
    public static boolean skin2Equipped = false;
    public static boolean skin3Equipped = false;
    public static boolean skin4Equipped = false;
    public static boolean skin5Equipped = false;
    public static boolean skin6Equipped = false;
    public static boolean skin7Equipped = false;
    public static boolean skin8Equipped = false;
    public static boolean skin9Equipped = false;
    public static boolean skin10Equipped = false;
    public static boolean skin11Equipped = false;
    public static boolean skin12Equipped = false;
    public static boolean skin13Equipped = false;

    /**
     * Equip flags for the ten booster slots; slot 1 starts equipped and the loaders restore every
     * slot from Storage.
     */
    public static boolean booster1Equipped = true;
    public static boolean booster2Equipped = false;
    public static boolean booster3Equipped = false;
    public static boolean booster4Equipped = false;
    public static boolean booster5Equipped = false;
    public static boolean booster6Equipped = false;
    public static boolean booster7Equipped = false;
    public static boolean booster8Equipped = false;
    public static boolean booster9Equipped = false;
    public static boolean booster10Equipped = false;

    /**
     * Slots 1–5 start purchased and no loader ever reads their keys back, so within this class
     * only updateBoosterCosts changes them, by setting them to false. Slots 6–10 are the ones tied
     * to named boosters through isBoosterPurchased and onBoosterPurchased.
     */
    public static boolean booster1Purchased = true;
    public static boolean booster2Purchased = true;
    public static boolean booster3Purchased = true;
    public static boolean booster4Purchased = true;
    public static boolean booster5Purchased = true;
    public static boolean booster6Purchased = false;
    public static boolean booster7Purchased = false;
    public static boolean booster8Purchased = false;
    public static boolean booster9Purchased = false;
    public static boolean booster10Purchased = false;

    /**
     * Consumable counts, saved as decimal text and parsed back with Integer.parseInt, which throws
     * NumberFormatException if a stored value is not a plain integer.
     */
    public static int magnetCount = 0;
    public static int airstrikeCount = 0;
    public static int shieldCount = 0;
    public static int droneCount = 0;
    public static int laserCount = 0;

    /**
     * Thirteen prices, the same number as there are skin flags.
     */
    public static int[] skinPrices = new int[]{100, 1000, 3000, 4500, 5000, 6500, 7000, 8500, 9000, 10500, 12000, 13500, 14000};

    // Keys listed here are not written to storage by save()
    public static ArrayList skipSaveKeys;

    /**
     * Ten booster costs indexed 0–9; updateBoosterCosts replaces the whole array with these same
     * defaults before applying any per-level overrides.
     */
    public static int[] boosterCosts = new int[]{0, 0, 0, 0, 0, 1000, 1000, 1000, 1000, 1000};

    /**
     * Twenty entries, all 10; the trailing comma in the initializer does not add an element.
     */
    public static int[] defaultCountsPrimary = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,};

    public static int[] defaultCountsSecondary = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,};


    public static int defaultCount = 3;

    /**
     * Writes every skin and booster flag, the five counts and the coin total through save, so any
     * key in skipSaveKeys is left untouched in Storage. The loaders use the same key strings, so a
     * key renamed here must be renamed there too.
     */
    public static void saveAll(boolean force) {
        save("PlayerSkin1Purchased", skin1Purchased + "");
        save("PlayerSkin2Purchased", skin2Purchased + "");
        save("PlayerSkin3Purchased", skin3Purchased + "");
        save("PlayerSkin4Purchased", skin4Purchased + "");
        save("PlayerSkin5Purchased", skin5Purchased + "");
        save("PlayerSkin6Purchased", skin6Purchased + "");
        save("PlayerSkin7Purchased", skin7Purchased + "");
        save("PlayerSkin8Purchased", skin8Purchased + "");
        save("PlayerSkin9Purchased", skin9Purchased + "");
        save("PlayerSkin10Purchased", skin10Purchased + "");
        save("PlayerSkin11Purchased", skin11Purchased + "");
        save("PlayerSkin12Purchased", skin12Purchased + "");
        save("PlayerSkin13Purchased", skin13Purchased + "");

        save("PlayerSkin1Equipped", skin1Equipped + "");
        save("PlayerSkin2Equipped", skin2Equipped + "");
        save("PlayerSkin3Equipped", skin3Equipped + "");
        save("PlayerSkin4Equipped", skin4Equipped + "");
        save("PlayerSkin5Equipped", skin5Equipped + "");
        save("PlayerSkin6Equipped", skin6Equipped + "");
        save("PlayerSkin7Equipped", skin7Equipped + "");
        save("PlayerSkin8Equipped", skin8Equipped + "");
        save("PlayerSkin9Equipped", skin9Equipped + "");
        save("PlayerSkin10Equipped", skin10Equipped + "");
        save("PlayerSkin11Equipped", skin11Equipped + "");
        save("PlayerSkin12Equipped", skin12Equipped + "");
        save("PlayerSkin13Equipped", skin13Equipped + "");

        save("PlayerBooster1Equipped", booster1Equipped + "");
        save("PlayerBooster2Equipped", booster2Equipped + "");
        save("PlayerBooster3Equipped", booster3Equipped + "");
        save("PlayerBooster4Equipped", booster4Equipped + "");
        save("PlayerBooster5Equipped", booster5Equipped + "");
        save("PlayerBooster6Equipped", booster6Equipped + "");
        save("PlayerBooster7Equipped", booster7Equipped + "");
        save("PlayerBooster8Equipped", booster8Equipped + "");
        save("PlayerBooster9Equipped", booster9Equipped + "");
        save("PlayerBooster10Equipped", booster10Equipped + "");

        save("PlayerBooster1Purchased", booster1Purchased + "");
        save("PlayerBooster2Purchased", booster2Purchased + "");
        save("PlayerBooster3Purchased", booster3Purchased + "");
        save("PlayerBooster4Purchased", booster4Purchased + "");
        save("PlayerBooster5Purchased", booster5Purchased + "");
        save("PlayerBooster6Purchased", booster6Purchased + "");
        save("PlayerBooster7Purchased", booster7Purchased + "");
        save("PlayerBooster8Purchased", booster8Purchased + "");
        save("PlayerBooster9Purchased", booster9Purchased + "");
        save("PlayerBooster10Purchased", booster10Purchased + "");

        save("MagnetCount", magnetCount + "");
        save("AirstrikeCount", airstrikeCount + "");
        save("ShieldCount", shieldCount + "");
        save("DroneCount", droneCount + "");
        save("LaserCount", laserCount + "");

        // The current skin id is written only on a forced save; reloadData and loadAllData call
        // this with false, so their first-run writes leave any stored currentSkin as it is.
        if (force) {
            // Stores the player id's string form, which loadData later strips of "P" and parses as
            // a skin number.
            save("currentSkin", PlayerProfile.getPlayerId() + "");
        }
        // The coin total is read from ScoreManager at save time, so it must already be up to date
        // before saveAll runs.
        save("CoinsCollected", ScoreManager.getCoins() + "");
    }

    /**
     * Each skin-purchase key is passed with force set to true; whether anything reaches Storage is
     * decided entirely by the condition in saveUnlessSkipped.
     */
    public static void saveSkinPurchases() {
        saveUnlessSkipped("PlayerSkin1Purchased", skin1Purchased + "", true);
        saveUnlessSkipped("PlayerSkin2Purchased", skin2Purchased + "", true);
        saveUnlessSkipped("PlayerSkin3Purchased", skin3Purchased + "", true);
        saveUnlessSkipped("PlayerSkin4Purchased", skin4Purchased + "", true);
        saveUnlessSkipped("PlayerSkin5Purchased", skin5Purchased + "", true);
        saveUnlessSkipped("PlayerSkin6Purchased", skin6Purchased + "", true);
        saveUnlessSkipped("PlayerSkin7Purchased", skin7Purchased + "", true);
        saveUnlessSkipped("PlayerSkin8Purchased", skin8Purchased + "", true);
        saveUnlessSkipped("PlayerSkin9Purchased", skin9Purchased + "", true);
        saveUnlessSkipped("PlayerSkin10Purchased", skin10Purchased + "", true);
        saveUnlessSkipped("PlayerSkin11Purchased", skin11Purchased + "", true);
        saveUnlessSkipped("PlayerSkin12Purchased", skin12Purchased + "", true);
        saveUnlessSkipped("PlayerSkin13Purchased", skin13Purchased + "", true);
    }

    /**
     * Creates a new empty list, so calling it again discards every key registered so far. It must
     * run before save, saveUnlessSkipped or reloadData, since those call methods on skipSaveKeys
     * and would fail on a null list.
     */
    public static void initSkipSaveKeys() {
        skipSaveKeys = new ArrayList();
    }

    /**
     * A key added here stays blocked for every later save until reloadData clears the list or
     * initSkipSaveKeys replaces it.
     */
    public static void addSkipSaveKey(String key) {
        skipSaveKeys.add(key);
    }

    /**
     * Skipped keys are dropped without any signal to the caller, so the in-memory field and
     * Storage can differ until the key is removed from the list.
     */
    public static void save(String key, String value) {
        if (!skipSaveKeys.contains(key))
            Storage.putString(key, value);
    }

    // Writes only when the key is not skipped and force is false
    public static void saveUnlessSkipped(String key, String value, boolean force) {
        if (!skipSaveKeys.contains(key) && !force) {
            Storage.putString(key, value);
        }
    }

    /**
     * With no skipped keys this is just loadData. Otherwise it runs a partial load of the skin
     * flags first, then clears the skip list and does the full loadData, so the skin keys are read
     * twice.
     */
    public static void reloadData() {
        // An empty skip list means every earlier save reached Storage, so the extra steps below
        // are not needed.
        if (skipSaveKeys.size() <= 0) {
            loadData();
            return;
        }
        // Reads skin 1's stored ownership, using the field's value as the default. If the stored
        // or default value is false, saveAll(false) writes the current fields first, except for
        // keys that are still skipped.
        String min = "" + skin1Purchased;
        String r = Storage.getString("PlayerSkin1Purchased", min);
        if (!Boolean.parseBoolean(r)) {
            saveAll(false);
        }
        // Only skins 2–13 ownership and all thirteen equip flags are refreshed here;
        // skin1Purchased is read but not assigned.
        skin2Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin2Purchased", skin2Purchased + ""));
        skin3Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin3Purchased", skin3Purchased + ""));
        skin4Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin4Purchased", skin4Purchased + ""));
        skin5Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin5Purchased", skin5Purchased + ""));
        skin6Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin6Purchased", skin6Purchased + ""));
        skin7Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin7Purchased", skin7Purchased + ""));
        skin8Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin8Purchased", skin8Purchased + ""));
        skin9Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin9Purchased", skin9Purchased + ""));
        skin10Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin10Purchased", skin10Purchased + ""));
        skin11Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin11Purchased", skin11Purchased + ""));
        skin12Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin12Purchased", skin12Purchased + ""));
        skin13Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin13Purchased", skin13Purchased + ""));

        skin1Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin1Equipped", skin1Equipped + ""));
        skin2Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin2Equipped", skin2Equipped + ""));
        skin3Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin3Equipped", skin3Equipped + ""));
        skin4Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin4Equipped", skin4Equipped + ""));
        skin5Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin5Equipped", skin5Equipped + ""));
        skin6Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin6Equipped", skin6Equipped + ""));
        skin7Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin7Equipped", skin7Equipped + ""));
        skin8Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin8Equipped", skin8Equipped + ""));
        skin9Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin9Equipped", skin9Equipped + ""));
        skin10Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin10Equipped", skin10Equipped + ""));
        skin11Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin11Equipped", skin11Equipped + ""));
        skin12Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin12Equipped", skin12Equipped + ""));
        skin13Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin13Equipped", skin13Equipped + ""));

        // Clearing the list means every later save writes its key again, including keys that were
        // blocked before this call.
        skipSaveKeys.clear();
        // The full load runs after the clear, so it also restores boosters, counts and the checked
        // current skin.
        loadData();
    }

    /**
     * Loads without consulting skipSaveKeys. A false skin-1 entry in Storage (or a false default)
     * triggers saveAll(false) first, so on first run the defaults are written before being read
     * back unchanged.
     */
    public static void loadAllData() {
        String min = "" + skin1Purchased;
        String r = Storage.getString("PlayerSkin1Purchased", min);
        if (!Boolean.parseBoolean(r)) {
            saveAll(false);
        }
        // skin1Purchased is only probed above, not reassigned, so its in-memory value is kept.
        skin2Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin2Purchased", skin2Purchased + ""));
        skin3Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin3Purchased", skin3Purchased + ""));
        skin4Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin4Purchased", skin4Purchased + ""));
        skin5Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin5Purchased", skin5Purchased + ""));
        skin6Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin6Purchased", skin6Purchased + ""));
        skin7Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin7Purchased", skin7Purchased + ""));
        skin8Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin8Purchased", skin8Purchased + ""));
        skin9Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin9Purchased", skin9Purchased + ""));
        skin10Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin10Purchased", skin10Purchased + ""));
        skin11Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin11Purchased", skin11Purchased + ""));
        skin12Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin12Purchased", skin12Purchased + ""));
        skin13Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin13Purchased", skin13Purchased + ""));

        skin1Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin1Equipped", skin1Equipped + ""));
        skin2Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin2Equipped", skin2Equipped + ""));
        skin3Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin3Equipped", skin3Equipped + ""));
        skin4Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin4Equipped", skin4Equipped + ""));
        skin5Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin5Equipped", skin5Equipped + ""));
        skin6Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin6Equipped", skin6Equipped + ""));
        skin7Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin7Equipped", skin7Equipped + ""));
        skin8Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin8Equipped", skin8Equipped + ""));
        skin9Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin9Equipped", skin9Equipped + ""));
        skin10Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin10Equipped", skin10Equipped + ""));
        skin11Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin11Equipped", skin11Equipped + ""));
        skin12Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin12Equipped", skin12Equipped + ""));
        skin13Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin13Equipped", skin13Equipped + ""));

        booster1Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster1Equipped", booster1Equipped + ""));
        booster2Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster2Equipped", booster2Equipped + ""));
        booster3Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster3Equipped", booster3Equipped + ""));
        booster4Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster4Equipped", booster4Equipped + ""));
        booster5Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster5Equipped", booster5Equipped + ""));
        booster6Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster6Equipped", booster6Equipped + ""));
        booster7Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster7Equipped", booster7Equipped + ""));
        booster8Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster8Equipped", booster8Equipped + ""));
        booster9Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster9Equipped", booster9Equipped + ""));
        booster10Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster10Equipped", booster10Equipped + ""));

        // Only slots 6–10 are restored; slots 1–5 keep their in-memory values.
        booster6Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster6Purchased", booster6Purchased + ""));
        booster7Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster7Purchased", booster7Purchased + ""));
        booster8Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster8Purchased", booster8Purchased + ""));
        booster9Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster9Purchased", booster9Purchased + ""));
        booster10Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster10Purchased", booster10Purchased + ""));

        // Counts are parsed as integers, so non-numeric stored text throws here and stops the
        // remaining loads.
        magnetCount = Integer.parseInt(Storage.getString("MagnetCount", magnetCount + ""));
        airstrikeCount = Integer.parseInt(Storage.getString("AirstrikeCount", airstrikeCount + ""));
        shieldCount = Integer.parseInt(Storage.getString("ShieldCount", shieldCount + ""));
        droneCount = Integer.parseInt(Storage.getString("DroneCount", droneCount + ""));
        laserCount = Integer.parseInt(Storage.getString("LaserCount", laserCount + ""));

        // Restores the current skin id as stored, without the ownership check that loadData
        // applies.
        PlayerProfile.setPlayerId(Storage.getString("currentSkin", PlayerProfile.getPlayerId() + ""));

        // Coins are pushed into ScoreManager, with its current total as the default when nothing
        // is stored.
        ScoreManager.setCoins(Integer.parseInt(Storage.getString("CoinsCollected", ScoreManager.getCoins() + "")));

    }

    /**
     * Runs only when cost gating is on and the current level index has reached
     * Game.freeBoosterLevelCap. In that case slots 1–5 lose their purchased state, and
     * boosterCosts is rebuilt from the JSON entry for the next level when a cost map exists.
     */
    public static void updateBoosterCosts() {
        if (Game.boosterCostsEnabled && LevelInfo.getCurrentLevel().getIndex() >= Game.freeBoosterLevelCap) {
            // Slots 1–5 are reset on every qualifying call and no loader restores them, so they
            // stay false for the rest of the session.
            booster1Purchased = false;
            booster2Purchased = false;
            booster3Purchased = false;
            booster4Purchased = false;
            booster5Purchased = false;
            // Without a cost map, the purchase flags above are still cleared but boosterCosts
            // keeps whatever it last held.
            if (Game.boosterCostMap != null) {
                // The map is looked up with the level index plus one; for level index 4 that is
                // entry 5.
                JSONObject aiRobotData = Game.boosterCostMap.get(LevelInfo.getCurrentLevel().getIndex() + 1);
                // Resetting to the defaults first means a cost missing from the JSON falls back to
                // 0 or 1000 instead of keeping an earlier level's value.
                boosterCosts = new int[]{0, 0, 0, 0, 0, 1000, 1000, 1000, 1000, 1000};
                for (int i = 0; i < 10; i++) {
                    // Indexes 5–9 cost double the JSON value. For example, a "magnet" entry of 300
                    // gives boosterCosts[2] = 300 and boosterCosts[7] = 600.
                    int factor = i > 4 ? 2 : 1;
                    if (aiRobotData != null) {
                        // i runs from 0 to 9, so getBoosterName receives 0 (default "airstrike")
                        // through 9 ("laser"), and index 5 reads "drone".
                        if (aiRobotData.has(getBoosterName(i))) {
                            try {
                                boosterCosts[i] = aiRobotData.getInt(getBoosterName(i)) * factor;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // When the level entry is missing, aiRobotData is reassigned to entry 0
                        // and this index takes entry 0's value without the factor. Because the
                        // variable now holds entry 0, later indexes go through the first branch
                        // and do apply the factor.
                        aiRobotData = Game.boosterCostMap.get(0);
                        if (aiRobotData != null && aiRobotData.has(getBoosterName(i))) {
                            try {
                                boosterCosts[i] = aiRobotData.getInt(getBoosterName(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a slot number to its booster key, with 1–5 and 6–10 sharing the same five names in the
     * same order. Any other value, including 0, falls to "airstrike".
     */
    public static String getBoosterName(int i) {
        switch (i) {
            case 1:
            case 6:
                return "airstrike";
            case 2:
            case 7:
                return "magnet";
            case 3:
            case 8:
                return "shield";
            case 4:
            case 9:
                return "laser";
            case 5:
            case 10:
                return "drone";
            default:
                return "airstrike";
        }
    }

    /**
     * Matches the name case-insensitively against the five boosters and reports slots 6–10 in
     * getBoosterName's order. An unknown name returns false, and a null item throws on
     * equalsIgnoreCase.
     */
    public static boolean isBoosterPurchased(String item) {
        if (item.equalsIgnoreCase("airstrike")) {
            return booster6Purchased;
        }
        if (item.equalsIgnoreCase("magnet")) {
            return booster7Purchased;
        }
        if (item.equalsIgnoreCase("shield")) {
            return booster8Purchased;
        }
        if (item.equalsIgnoreCase("laser")) {
            return booster9Purchased;
        }
        if (item.equalsIgnoreCase("drone")) {
            return booster10Purchased;
        }
        return false;
    }

    /**
     * Sets the bag amount for one named booster from its stored stock. If that stock is zero or
     * below and the booster was marked as bought by subscription, ownership of its slot 6–10 is
     * revoked and saved. Amounts are saved to PlayerBagPack even when the name matches nothing.
     */
    public static void refreshBoosterCount(String item) {
        // The key is built from item exactly as passed while the matching below ignores case, so
        // "Shield" reads "Shield_DynamicIapBoosterCount". A missing key gives 0, and non-numeric
        // text throws NumberFormatException.
        int count = Integer.parseInt(Storage.getString(item + "_DynamicIapBoosterCount", "0"));
        if (item.equalsIgnoreCase("airstrike")) {
            PlayerBagPack.setAmount("airstrike", count);
            // Only the exact string "true" counts as a subscription purchase. When the stock is
            // positive, the purchase flag is left as it is.
            if (count <= 0 && Storage.getString(item + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.booster6Purchased = false;
                // Goes through save, so a skipped key changes only the in-memory flag.
                save("PlayerBooster6Purchased", "false");
            }

        }
        if (item.equalsIgnoreCase("magnet")) {
            PlayerBagPack.setAmount("magnet", count);
            if (count <= 0 && Storage.getString(item + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.booster7Purchased = false;
                save("PlayerBooster7Purchased", "false");
            }
        }
        if (item.equalsIgnoreCase("shield")) {
            PlayerBagPack.setAmount("shield", count);
            if (count <= 0 && Storage.getString(item + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.booster8Purchased = false;
                save("PlayerBooster8Purchased", "false");
            }
        }
        if (item.equalsIgnoreCase("laser")) {
            PlayerBagPack.setAmount("laser", count);
            if (count <= 0 && Storage.getString(item + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.booster9Purchased = false;
                save("PlayerBooster9Purchased", "false");
            }
        }
        if (item.equalsIgnoreCase("drone")) {
            PlayerBagPack.setAmount("drone", count);
            if (count <= 0 && Storage.getString(item + "_purchaseWithSubscription", "false").equals("true")) {
                GameData.booster10Purchased = false;
                save("PlayerBooster10Purchased", "false");
            }
        }

        // Persists bag amounts once, after any branch, even when item matched nothing.
        PlayerBagPack.saveAmounts();
    }

    /**
     * Marks the named booster's slot 6–10 as purchased, saves the flag, and adds count units to
     * the bag before saving the amounts once. An unknown name changes nothing, but saveAmounts
     * still runs.
     */
    public static void onBoosterPurchased(String item, int count) {
        if (item.equalsIgnoreCase("airstrike")) {
            booster6Purchased = true;
            save("PlayerBooster6Purchased", "true");
            PlayerBagPack.addItem("airstrike", count);
        }
        if (item.equalsIgnoreCase("magnet")) {
            booster7Purchased = true;
            save("PlayerBooster7Purchased", "true");
            PlayerBagPack.addItem("magnet", count);
        }
        if (item.equalsIgnoreCase("shield")) {
            booster8Purchased = true;
            save("PlayerBooster8Purchased", "true");
            PlayerBagPack.addItem("shield", count);
        }
        if (item.equalsIgnoreCase("laser")) {
            booster9Purchased = true;
            save("PlayerBooster9Purchased", "true");
            PlayerBagPack.addItem("laser", count);
        }
        if (item.equalsIgnoreCase("drone")) {
            booster10Purchased = true;
            save("PlayerBooster10Purchased", "true");
            PlayerBagPack.addItem("drone", count);
        }

        PlayerBagPack.saveAmounts();
    }

    /**
     * Restores all skin flags, booster equip flags, slots 6–10 ownership and the five counts. It
     * then picks the current skin, falling back to "P1" when the current id's skin is not marked
     * purchased in Storage. Coins are not loaded here.
     */
    public static void loadData() {
        skin1Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin1Purchased", skin1Purchased + ""));
        skin2Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin2Purchased", skin2Purchased + ""));
        skin3Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin3Purchased", skin3Purchased + ""));
        skin4Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin4Purchased", skin4Purchased + ""));
        skin5Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin5Purchased", skin5Purchased + ""));
        skin6Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin6Purchased", skin6Purchased + ""));
        skin7Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin7Purchased", skin7Purchased + ""));
        skin8Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin8Purchased", skin8Purchased + ""));
        skin9Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin9Purchased", skin9Purchased + ""));
        skin10Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin10Purchased", skin10Purchased + ""));
        skin11Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin11Purchased", skin11Purchased + ""));
        skin12Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin12Purchased", skin12Purchased + ""));
        skin13Purchased = Boolean.parseBoolean(Storage.getString("PlayerSkin13Purchased", skin13Purchased + ""));

        skin1Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin1Equipped", skin1Equipped + ""));
        skin2Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin2Equipped", skin2Equipped + ""));
        skin3Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin3Equipped", skin3Equipped + ""));
        skin4Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin4Equipped", skin4Equipped + ""));
        skin5Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin5Equipped", skin5Equipped + ""));
        skin6Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin6Equipped", skin6Equipped + ""));
        skin7Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin7Equipped", skin7Equipped + ""));
        skin8Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin8Equipped", skin8Equipped + ""));
        skin9Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin9Equipped", skin9Equipped + ""));
        skin10Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin10Equipped", skin10Equipped + ""));
        skin11Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin11Equipped", skin11Equipped + ""));
        skin12Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin12Equipped", skin12Equipped + ""));
        skin13Equipped = Boolean.parseBoolean(Storage.getString("PlayerSkin13Equipped", skin13Equipped + ""));

        booster1Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster1Equipped", booster1Equipped + ""));
        booster2Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster2Equipped", booster2Equipped + ""));
        booster3Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster3Equipped", booster3Equipped + ""));
        booster4Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster4Equipped", booster4Equipped + ""));
        booster5Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster5Equipped", booster5Equipped + ""));
        booster6Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster6Equipped", booster6Equipped + ""));
        booster7Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster7Equipped", booster7Equipped + ""));
        booster8Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster8Equipped", booster8Equipped + ""));
        booster9Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster9Equipped", booster9Equipped + ""));
        booster10Equipped = Boolean.parseBoolean(Storage.getString("PlayerBooster10Equipped", booster10Equipped + ""));

        // As in loadAllData, slots 1–5 ownership is never read back.
        booster6Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster6Purchased", booster6Purchased + ""));
        booster7Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster7Purchased", booster7Purchased + ""));
        booster8Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster8Purchased", booster8Purchased + ""));
        booster9Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster9Purchased", booster9Purchased + ""));
        booster10Purchased = Boolean.parseBoolean(Storage.getString("PlayerBooster10Purchased", booster10Purchased + ""));

        magnetCount = Integer.parseInt(Storage.getString("MagnetCount", magnetCount + ""));
        airstrikeCount = Integer.parseInt(Storage.getString("AirstrikeCount", airstrikeCount + ""));
        shieldCount = Integer.parseInt(Storage.getString("ShieldCount", shieldCount + ""));
        droneCount = Integer.parseInt(Storage.getString("DroneCount", droneCount + ""));
        laserCount = Integer.parseInt(Storage.getString("LaserCount", laserCount + ""));
        // Derives the skin number from the in-memory id. For example, "P3" becomes "3", then 3,
        // then key "PlayerSkin3Purchased". Here the default is "false" rather than the field, so a
        // skin with no stored key counts as not owned. An id that is not "P" plus digits makes
        // Integer.parseInt throw.
        if (!Boolean.parseBoolean(Storage.getString("PlayerSkin" + Integer.parseInt(PlayerProfile.getPlayerId().replace("P", "")) + "Purchased", "false"))) {
            // Falling back to "P1" relies on skin 1 starting purchased.
            PlayerProfile.setPlayerId("P1");
        } else {
            // The ownership check uses the in-memory id, not the stored currentSkin that is loaded
            // here, so the loaded id is not itself checked.
            PlayerProfile.setPlayerId(Storage.getString("currentSkin", PlayerProfile.getPlayerId() + ""));
        }
    }

    /**
     * Changes only the in-memory flag and does not write to Storage; a later saveAll persists it.
     * Numbers outside 1–13 do nothing.
     */
    public static void lockSkin(int skinNum) {
        switch (skinNum) {
            case 1:
                skin1Purchased = false;
                break;
            case 2:
                skin2Purchased = false;
                break;
            case 3:
                skin3Purchased = false;
                break;
            case 4:
                skin4Purchased = false;
                break;
            case 5:
                skin5Purchased = false;
                break;
            case 6:
                skin6Purchased = false;
                break;
            case 7:
                skin7Purchased = false;
                break;
            case 8:
                skin8Purchased = false;
                break;
            case 9:
                skin9Purchased = false;
                break;
            case 10:
                skin10Purchased = false;
                break;
            case 11:
                skin11Purchased = false;
                break;
            case 12:
                skin12Purchased = false;
                break;
            case 13:
                skin13Purchased = false;
                break;
        }
    }

    /**
     * Sets the in-memory ownership flag only; the caller must save for the unlock to survive the
     * next load, because loadData would otherwise read back the stored false. Numbers outside 1–13
     * do nothing.
     */
    public static void unlockSkin(int skinNum) {
        switch (skinNum) {
            case 1:
                skin1Purchased = true;
                break;
            case 2:
                skin2Purchased = true;
                break;
            case 3:
                skin3Purchased = true;
                break;
            case 4:
                skin4Purchased = true;
                break;
            case 5:
                skin5Purchased = true;
                break;
            case 6:
                skin6Purchased = true;
                break;
            case 7:
                skin7Purchased = true;
                break;
            case 8:
                skin8Purchased = true;
                break;
            case 9:
                skin9Purchased = true;
                break;
            case 10:
                skin10Purchased = true;
                break;
            case 11:
                skin11Purchased = true;
                break;
            case 12:
                skin12Purchased = true;
                break;
            case 13:
                GameData.skin13Purchased = true;
                break;
        }

    }
}

/*
 * Keeps the equipped loadout as static lists: primaryGuns and meleeGuns hold Gun objects by slot
 * index (null marks an empty slot), and meleeGunNames holds one stored item id. Equipping is
 * routed by InformationCenter category: 1 goes to primaryGuns, 7 to meleeGuns, and any other id
 * replaces the stored melee name. Each gun leaving a slot is reported through refreshItem and each
 * newly placed one through upgradeItem, and placements can be written back to Storage.
 * initGunLists or resetGunLists must run before any accessor, and loadLevelArmory rebuilds the
 * whole loadout from a per-mode JSON file when a level starts.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class GunSlotAndEquip {
    public static ArrayList<Gun> primaryGuns, meleeGuns;
    public static ArrayList<String> meleeGunNames;

    public static void notifyGunRemoved(String gunId) {
        InformationCenter.refreshItem(gunId);
    }

    public static void initGunLists() {
        primaryGuns = new ArrayList<Gun>();
        meleeGuns = new ArrayList<Gun>();
        meleeGunNames = new ArrayList<String>();
    }

    /**
     * Replaces the list contents with this single id, so meleeGunNames holds exactly one entry
     * afterwards. The key written here is the one resetGunLists reads back, falling back to knife.
     */
    public static void saveMeleeGun(String newMeleeGun, boolean saveInPref) {
        meleeGunNames.clear();
        meleeGunNames.add(newMeleeGun);
        InformationCenter.upgradeItem(newMeleeGun);
        if (saveInPref) {
            Storage.putString("savedMeleeGunList1", newMeleeGun);
        }
    }

    /**
     * The slot argument is ignored here. It always uses slot 0.
     */
    public static void equipMelee(String gunName, int slot, boolean saveInPref) {
        equipGun(gunName, 0, meleeGuns, saveInPref);
    }

    public static void equipPrimary(String gunName, int slot, boolean saveInPref) {
        equipGun(gunName, slot, primaryGuns, saveInPref);
    }

    /**
     * Does nothing if the gun is already in some slot, so one gun never fills two slots. Missing
     * slots up to slot are added as empty ones before the index based get and remove.
     */
    public static void equipGun(String newGunId, int slot, ArrayList gunSlots, boolean saveInPref) {
        Gun newGun = GunAndMeleeItems.createGunByName(newGunId);
        if (gunSlots.contains(newGun)) {
            return;
        }
        // Pads with empty slots so that get, clearSlot and placeGun can index slot; for example,
        // an empty list with slot 1 grows to two null entries.
        while (gunSlots.size() <= slot) {
            gunSlots.add(null);
        }

        // An occupied slot is emptied before its gun is reported, so the refresh sees the gun
        // already out of the list.
        if ((Gun) gunSlots.get(slot) != null) {
            Gun gunToRemove = (Gun) gunSlots.get(slot);

            clearSlot((ArrayList<Gun>) gunSlots, slot);

            notifyGunRemoved(gunToRemove.gunId);
        }

        clearSlot((ArrayList<Gun>) gunSlots, slot);
        // placeGun overwrites the slot in place, so list size and the positions of other slots
        // stay unchanged; the new id is then passed to unreserveGun, which calls upgradeItem.
        GunSlotAndEquip.placeGun(slot, gunSlots, newGun, saveInPref);
        unreserveGun(newGunId);
    }

    public static void equipGunByType(String newGunId, int slot, boolean saveInPref) {
        int itemType = InformationCenter.getCategory(newGunId);
        // Category 1 goes to the primary list and category 7 to meleeGuns; every other category is
        // treated as a replacement for the stored melee name.
        if (itemType == 1) {
            GunSlotAndEquip.equipPrimary(newGunId, slot, saveInPref);
        } else if (itemType == 7) {
            GunSlotAndEquip.equipMelee(newGunId, slot, saveInPref);
        } else {
            // Both the player's current melee id and the previously stored name are refreshed
            // before saveMeleeGun overwrites the stored name.
            InformationCenter.refreshItem(PlayerInventory.getMeleeGunName(ViewGameplay.playerQuery.getPlayer()));
            if (meleeGunNames != null && meleeGunNames.get(0) != null) {
                InformationCenter.refreshItem(meleeGunNames.get(0));
            }
            saveMeleeGun(newGunId, saveInPref);
        }
    }

    public static void equipCurrentMelee() {
        // Copies the stored name from saveMeleeGun or resetGunLists into the player's inventory.
        PlayerInventory.saveMeleeGunList(meleeGunNames.get(0), ViewGameplay.playerQuery.getPlayer());
    }

    public static void placeGun(int slot, ArrayList<Gun> gunSlots, Gun gunToPlace, boolean saveInPref) {
        // Category 1 guns are saved under the primary key; every other category, including the
        // category 7 guns in meleeGuns, uses the pistol key.
        String savedGunList = InformationCenter.getCategory(gunToPlace.gunId) == 1 ? "savedPrimaryGunList1" : "savedPistolGun1";

        clearSlot(gunSlots, slot);
        gunSlots.remove(slot);
        gunSlots.insert(slot, gunToPlace);

        if (!saveInPref) {
            return;
        }

        // slot must index an existing entry of the split string. Only that entry is replaced and
        // the rest are joined back with commas, so a stored a,b with slot 1 and gun c becomes a,c.
        String str = Storage.getString(savedGunList, " , ");
        String[] array = Utility.splitString(str, ",");
        array[slot] = gunToPlace.gunId;
        str = "";
        for (int i = 0; i < array.length; i++) {
            str += array[i];
            if (i != array.length - 1) {
                str += ",";
            }
        }

        Storage.putString(savedGunList, str);
    }

    /**
     * Compares the gun's level with a required level picked by category (7 uses the pistol values,
     * 1 the rifle or primary values, anything else the melee values) and by mode: mode 1001 reads
     * the current level, area modes read the selected area's level, and others read the game
     * mode's fixed values.
     */
    public static String getGunLevelStatus(String gunName) {

        float gunlevel = InformationCenter.getLevel(gunName);
        float minLevel;
        if (InformationCenter.getCategory(gunName) == 7) {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                minLevel = LevelInfo.getCurrentLevel().pistolPower;
            } else if (LevelInfo.currentGameMode.isAreaMode) {
                minLevel = AreaInfo.selectedLevelArea.level.pistolPower;
            } else {
                minLevel = LevelInfo.currentGameMode.pistolGunLevel;
            }
        } else if (InformationCenter.getCategory(gunName) == 1) {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                minLevel = LevelInfo.getCurrentLevel().riflePower;
            } else if (LevelInfo.currentGameMode.isAreaMode) {
                minLevel = AreaInfo.selectedLevelArea.level.riflePower;
            } else {
                minLevel = LevelInfo.currentGameMode.primaryGunLevel;
            }
        } else {
            if (1001 == LevelInfo.currentGameMode.modeId) {
                minLevel = LevelInfo.getCurrentLevel().meleePower;
            } else if (LevelInfo.currentGameMode.isAreaMode) {
                minLevel = AreaInfo.selectedLevelArea.level.meleePower;
            } else {
                minLevel = LevelInfo.currentGameMode.meleeGunLevel;
            }
        }

        // With a required level of 16, levels up to 10 give veryLow, levels up to about 14.5 give
        // low, and anything higher gives ok.
        if (gunlevel <= minLevel / 1.6f) {
            return "veryLow";
        }
        if (gunlevel <= minLevel / 1.1) {
            return "low";
        }
        return "ok";
    }

    public static void unreserveGun(String gunId) {
        InformationCenter.upgradeItem(gunId);
    }

    /**
     * Returns null both past the end of the list and for an empty slot inside it.
     */
    public static Gun getGunAt(ArrayList<Gun> gunSlots, int slot) {
        if (gunSlots.size() <= slot) {
            return null;
        } else {
            return gunSlots.get(slot);
        }
    }

    public static Gun getMeleeGun(int slot) {
        if (meleeGuns.size() <= slot) {
            return null;
        } else {
            return meleeGuns.get(slot);
        }
    }

    public static Gun getPrimaryGun(int slot) {
        if (primaryGuns.size() <= slot) {
            return null;
        } else {
            return primaryGuns.get(slot);
        }
    }

    public static Bitmap getMeleeIcon(int slot) {
        if (meleeGuns.size() <= slot) {
            return null;
        }
        Gun g = GunSlotAndEquip.getGunAt(meleeGuns, slot);
        if (g != null) {
            return GUIData.getStoreItemBitmap(g.gunId);
        } else {
            return null;
        }
    }

    public static Bitmap getPrimaryIcon(int slot) {
        if (primaryGuns.size() <= slot) {
            return null;
        }
        Gun g = GunSlotAndEquip.getGunAt(primaryGuns, slot);
        if (g != null) {
            return GUIData.getStoreItemBitmap(g.gunId);
        } else {
            return null;
        }
    }

    /**
     * Checks primary slots 0 and 1, then melee slot 0, then the stored melee name, and returns the
     * first id rated veryLow, or null when none is.
     */
    public static String getVeryLowGunName() {
        if (getPrimaryGun(0) != null) {
            if (getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).gunId).equals("veryLow")) {
                return getPrimaryGun(0).gunId;
            }
        }

        if (getPrimaryGun(1) != null) {
            if (getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).gunId).equals("veryLow")) {
                return getPrimaryGun(1).gunId;
            }
        }

        if (getMeleeGun(0) != null) {
            if (getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).gunId).equals("veryLow")) {
                return getMeleeGun(0).gunId;
            }
        }

        if (GunSlotAndEquip.getMeleeGunName() != null) {
            if (getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("veryLow")) {
                return GunSlotAndEquip.getMeleeGunName();
            }
        }

        return null;
    }

    /**
     * Reads the single entry that saveMeleeGun and resetGunLists keep in the list.
     */
    public static String getMeleeGunName() {
        return meleeGunNames.get(0);
    }

    /**
     * Returns an empty string when there is no gun, where the primary variant below returns its
     * placeholder label.
     */
    public static String getMeleeDisplayName(int slot) {
        if (meleeGuns.size() <= slot) {
            return "";
        }
        Gun g = GunSlotAndEquip.getGunAt(meleeGuns, slot);
        if (g != null) {
            return InformationCenter.getName(g.gunId);
        } else {
            return "";
        }
    }

    public static String getPrimaryDisplayName(int slot) {
        if (primaryGuns.size() <= slot) {
            return "Primary Gun";
        }
        Gun g = GunSlotAndEquip.getGunAt(primaryGuns, slot);
        if (g != null) {
            return InformationCenter.getName(g.gunId);
        } else {
            return "Primary Gun";
        }
    }

    /**
     * releaseAllGuns runs first so the guns in the old lists are still reported before the lists
     * are replaced. Each new list starts with one empty slot, and the melee name is reloaded from
     * storage.
     */
    public static void resetGunLists() {
        releaseAllGuns();
        primaryGuns = new ArrayList<Gun>();
        meleeGuns = new ArrayList<Gun>();
        meleeGunNames = new ArrayList<String>();
        primaryGuns.add(null);
        meleeGuns.add(null);
        meleeGunNames.add(Storage.getString("savedMeleeGunList1", "knife"));
    }

    public static void onLoadComplete() {
    }

    /**
     * Uses the same category routing as equipGunByType; for other categories nothing is removed
     * and only the player's current melee id is refreshed.
     */
    public static void unequipGun(String gunId) {
        int itemType = InformationCenter.getCategory(gunId);
        if (itemType == 1) {
            removeGunFromList(primaryGuns, gunId);
        } else if (itemType == 7) {
            removeGunFromList(meleeGuns, gunId);
        } else {
            InformationCenter.refreshItem(PlayerInventory.getMeleeGunName(ViewGameplay.playerQuery.getPlayer()));
        }
    }

    public static void removeGunFromList(ArrayList<Gun> gunSlots, String gunId) {
        Gun gun = GunAndMeleeItems.createGunByName(gunId);
        if (gun != null) {
            // The slot is found through indexOf on a freshly created Gun, so the match relies on
            // how Gun compares for equality.
            int slot = gunSlots.indexOf(gun);

            clearSlot(gunSlots, slot);

            InformationCenter.refreshItem(gunId);
        }
    }

    /**
     * Swaps the entry for null rather than removing it, so later slots keep their indices.
     */
    public static void clearSlot(ArrayList<Gun> gunSlots, int slot) {
        gunSlots.remove(slot);
        gunSlots.insert(slot, null);
    }

    public static void loadLevelArmory(int levelID) {
        // Mode 1001 and area modes only reset gadgets and return before the JSON is read, so their
        // guns, multipliers and lives are left unchanged here.
        if (levelID == 1001 || LevelInfo.getGameModeById(levelID).isAreaMode) {
            LevelInfo.resetGadgetsForMode();
            return;
        }

        JsonValue armoriesInLevels = new JsonReader().parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));
        JsonValue levelArmory = armoriesInLevels.get(LevelInfo.getGameModeName(levelID));
        // Modes 1004, 1008 and 1009 keep the player's own guns; every other mode clears the lists
        // and equips the ones listed in the file.
        boolean dontUnequipGuns = levelID == 1004 || levelID == 1008 || levelID == 1009;
        if (dontUnequipGuns) {
            LevelInfo.resetGunsAndInventory();
        } else {
            JsonValue primaryGunsArray = levelArmory.get("primaryGun");
            JsonValue pistolGunsArray = levelArmory.get("pistolGun");
            GunSlotAndEquip.resetGunLists();
            for (int i = 0; i < primaryGunsArray.size; i++) {
                // Each entry's name gives the gun id and its array index gives the slot.
                // saveInPref is false, so the player's stored loadout is not overwritten.
                GunSlotAndEquip.equipGunByType(primaryGunsArray.get(i).name, i, false);
            }
            for (int i = 0; i < pistolGunsArray.size; i++) {
                GunSlotAndEquip.equipGunByType(pistolGunsArray.get(i).name, i, false);
            }
        }

        // The first melee entry always replaces the stored melee name, including in modes that
        // keep the player's guns, and then the player gets the resulting loadout.
        GunSlotAndEquip.saveMeleeGun(levelArmory.get("melee").get(0).name, false);
        PlayerInventory.applyLoadout(ViewGameplay.playerQuery.getPlayer());

        // Each multiplier is stored in the JSON as a string and parsed to a float before being
        // passed to setBonus.
        InformationCenter.setBonus("airstrike", Float.parseFloat(levelArmory.get("priceMultipliers").getString("airstrike")));
        InformationCenter.setBonus("adrenaline", Float.parseFloat(levelArmory.get("priceMultipliers").getString("adrenaline")));
        InformationCenter.setBonus(StoreConstants.Gadgets.lifeGadget, Float.parseFloat(levelArmory.get("priceMultipliers").getString(StoreConstants.Gadgets.lifeGadget)));
        InformationCenter.setBonus(StoreConstants.Gadgets.bulletsGadget, Float.parseFloat(levelArmory.get("priceMultipliers").getString(StoreConstants.Gadgets.bulletsGadget)));
        InformationCenter.setBonus("machineGunDrone", Float.parseFloat(levelArmory.get("priceMultipliers").getString("machineGunDrone")));
        InformationCenter.setBonus("chaserDrone", Float.parseFloat(levelArmory.get("priceMultipliers").getString("chaserDrone")));
        InformationCenter.setBonus("heavyDrone", Float.parseFloat(levelArmory.get("priceMultipliers").getString("heavyDrone")));
        PlayerProfile.setLives(Integer.parseInt(levelArmory.getString("defaultLives")));
        // Copies the lives just stored in the profile into the current game mode.
        LevelInfo.currentGameMode.lives = PlayerProfile.getLives();
    }

    public static void releaseAllGuns() {
        // Only primaryGuns is checked, which is enough to skip the reports before the lists have
        // been created.
        if (primaryGuns == null) {
            return;
        }
        for (int i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null) {
                notifyGunRemoved(primaryGuns.get(i).gunId);
            }
        }
        for (int i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null) {
                notifyGunRemoved(meleeGuns.get(i).gunId);
            }
        }
        for (int i = 0; i < meleeGunNames.size(); i++) {
            if (meleeGunNames.get(i) != null) {
                notifyGunRemoved(meleeGunNames.get(i));
            }
        }
    }
}

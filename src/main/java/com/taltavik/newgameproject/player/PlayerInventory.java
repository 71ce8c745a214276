/*
 * Static façade over per-player gun and gadget inventories. Each Player is mapped by playerIndex
 * to an Inventory, and a null player resolves to a shared default inventory, so most static
 * methods look the inventory up first and then delegate to it. An Inventory keeps three single-gun
 * slots (guns, slotOneGuns, slotTwoGuns) plus an active and a secondary gun. equipGun fills those
 * slots, selectNextGun and the switchToSlot methods move among them, and switchToGun performs the
 * hand-over. Gadget counts live in each inventory's gadgetCounts and are mirrored into Storage on
 * every change, with keys chosen per game mode. initInventories must run before any lookup, and
 * setupInventory must run before a player's inventory is used.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class PlayerInventory {

    public static Bitmap cachedBitmap;
    /**
     * Keyed by Player.playerIndex; the first player set up gets defaultInventory itself as its
     * entry.
     */
    public static DictionaryKeyValue inventoriesByPlayer;
    /**
     * Inventory returned for a null player; it is also the first player's inventory, so changes
     * made through either reach the same object.
     */
    public static Inventory defaultInventory;
    /**
     * Both maps are keyed by the store id given to loadPowerUpAssets and are emptied by
     * deallocate.
     */
    public static DictionaryKeyValue powerUpAnimations = new DictionaryKeyValue();
    public static DictionaryKeyValue powerUpBitmaps = new DictionaryKeyValue();

    public static void setSecondaryGun(Gun secondaryGun, Player player) { getInventory(player).secondaryGun = secondaryGun; }

    /**
     * Replaces both the map and the default inventory, so inventories built earlier are dropped
     * and players must go through setupInventory again before getInventory finds them.
     */
    public static void initInventories() {
        inventoriesByPlayer = new DictionaryKeyValue();
        defaultInventory = new Inventory();
    }

    public static void equipGun(Gun gun, Player player) {
        getInventory(player).equipGun(gun, player);
    }

    public static void selectNextGun(Player player) {
        getInventory(player).selectNextGun(player);
    }

    public static void selectSlotOneGun(Player player) {
        getInventory(player).switchToSlotOne(player);
    }

    public static void selectSlotTwoGun(Player player) {
        getInventory(player).switchToSlotTwo(player);
    }

    public static void selectSlotThreeGun(Player player) {
        getInventory(player).switchToSlotThree(player);
    }

    public static void switchActiveGun(Gun gun, Player player) {
        getInventory(player).switchToGun(gun, player);
    }

    public static void clearGadgetCounts(Player player){
        getInventory(player).gadgetCounts.clear();
    }

    /**
     * Chooses the Storage key from the gadget id. In modes other than 1001 and boss modes the mode
     * id is appended: two airstrikes in mode 7 are written as "current_airstrike_7" = "2", while
     * in mode 1001 they are written as "current_airstrike" = "2".
     */
    public static void saveGadgetCount(int gadgetId, int count){
        String gadgetName = null;
        String gadgetCount = count + "";

        if(gadgetId == StoreConstants.Gadgets.Adrenaline.adrenalineId)
            gadgetName = "current_adrenaline";
        else if(gadgetId == StoreConstants.Gadgets.AirStrike.airStrikeId)
            gadgetName = "current_airstrike";
        else if(gadgetId == StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId)
            gadgetName = "current_MachineGunDrone";
        else if(gadgetId == StoreConstants.Gadgets.ChaserDrone.chaserDroneId)
            gadgetName = "current_ChaserDrone";
        else if(gadgetId == StoreConstants.Gadgets.HeavyDrone.heavyDroneId)
            gadgetName = "current_HeavyDrone";

        // A null current mode counts as the shared case, so counts saved outside any mode land on
        // the plain keys that loadSavedGadgets reads.
        if(LevelInfo.currentGameMode == null || 1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.bossMode){
            Storage.putString(gadgetName, gadgetCount);
        }else{
            Storage.putString(gadgetName + "_" + LevelInfo.currentGameMode.modeId, gadgetCount);
        }
    }

    /**
     * Spends one gadget when one is in stock and its effect fires. The count drops only on
     * success, but it is written back to the inventory and to Storage either way; with no stock
     * the call goes to the shop lookup instead.
     */
    public static void useGadget(int gadgetId, Player player) {
        int numGadgetsAvailable = getInventory(player).gadgetCounts.containsKey(gadgetId) ? (Integer) getInventory(player).gadgetCounts.get(gadgetId) : 0;
        if (numGadgetsAvailable > 0) {
            // This counter and its Storage copy rise on every call with stock, before the gadget
            // is tried, so an airstrike refused by the cooldown still counts. Reaching exactly 12
            // fires the utility pack event.
            PlayerProfile.totalGadgetsPurchased++;
            Storage.putString("total_gadgets_purchased", PlayerProfile.totalGadgetsPurchased + "");

            if (PlayerProfile.totalGadgetsPurchased == 12) {
                SidePacksManager.triggerPackEvent("EVENT_UTILITY_PACK");
            }

            if (gadgetId == StoreConstants.Gadgets.Adrenaline.adrenalineId) {
                if (player.useAdrenaline()) {
                    numGadgetsAvailable--;
                }
            }else if (gadgetId == StoreConstants.Gadgets.AirStrike.airStrikeId) {
                long now = PlatformService.getCurrentTime();
                // Fires when view id 500 is current and more than 1300 ms have passed since the
                // last attempt, or unconditionally on the first attempt. The time is stored on
                // every attempt: a press at 1000 fires, one at 2000 is refused and moves the mark,
                // and one at 3400 fires because it comes 1400 ms later.
                if (((GameManager.currentView.viewId == 500) && (now - getInventory(player).lastAirStrikeTime) > 1300) || getInventory(player).lastAirStrikeTime == 0) {
                    EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), new AirStrikePlane(ViewGameplay.playerQuery.getPlayer()), null);
                    numGadgetsAvailable--;
                }
                getInventory(player).lastAirStrikeTime = now;
            } else {
                // Drones are spawned for the player from ViewGameplay.playerQuery, not for the
                // player argument. The count drops only when trySpawn reports success; for the
                // machine-gun drone, success is a non-null result.
                boolean spawned = false;
                if (gadgetId == StoreConstants.Gadgets.ChaserDrone.chaserDroneId) {
                    spawned = ChaserDrone.trySpawn(ViewGameplay.playerQuery.getPlayer());
                } else if (gadgetId == StoreConstants.Gadgets.MachineGunDrone.machineGunDroneId) {
                    spawned = MachineGunDrone.trySpawn(ViewGameplay.playerQuery.getPlayer()) != null;
                } else if (gadgetId == StoreConstants.Gadgets.HeavyDrone.heavyDroneId) {
                    spawned = HeavyDrone.trySpawn(ViewGameplay.playerQuery.getPlayer());
                }
                if (spawned) {
                    numGadgetsAvailable--;
                }
            }
            getInventory(player).gadgetCounts.put(gadgetId, numGadgetsAvailable);
            saveGadgetCount(gadgetId, numGadgetsAvailable);
        } else {
            // When out of stock in mode 1001 on the last level, nothing further happens.
            if (LevelInfo.currentGameMode.modeId == 1001 && LevelInfo.getCurrentLevel().getIndex() == Level.totalLevels) {
                return;
            }

            String key;
            // The id is mapped back to its name by hash. The life gadget, adrenaline and airstrike
            // use an "InGame" variant of the name as the shop key, for example "airstrikeInGame".
            String name = PlatformService.getStringByHash(gadgetId);
            if (name.equals(StoreConstants.Gadgets.lifeGadget) || name.equals("adrenaline") || name.equals("airstrike")) key = name + "InGame";
            else key = name;
            ShopManagerV2.getItemCost(key, 100, 0);
        }
    }

    /**
     * Stored under the key "savedMeleeGunList1", because the 1 is appended as text.
     */
    public static void saveMeleeGunList(String name, Player player){
        getInventory(player).meleeGunName = name;
        Storage.putString("savedMeleeGunList" + 1, name);
    }

    /**
     * Either path may be null to skip that asset; bitmaps are loaded from under
     * Images/GameObjects/Player/.
     */
    public static void loadPowerUpAssets(int storeId, String animPath, String bmPath) {
        if (animPath != null) powerUpAnimations.put(storeId, new PowerUpAnimation(new SkeletonResources(animPath, 0.13f)));
        if (bmPath != null) powerUpBitmaps.put(storeId, new Bitmap("Images/GameObjects/Player/" + bmPath));
    }

    /**
     * Rebuilds the counts from the unsuffixed Storage keys, using 1 of each when nothing is saved.
     * Counts are cleared first because addGadget adds to the current value, and each add also
     * writes the total back through saveGadgetCount. Integer.parseInt throws if a stored value
     * isn't a number.
     */
    public static void loadSavedGadgets(Player player)
    {
        clearGadgetCounts(player);
        addAdrenaline(Integer.parseInt(Storage.getString("current_adrenaline", "1" )), true, player);
        addChaserDrone(Integer.parseInt(Storage.getString("current_ChaserDrone", "1" )), true, player);
        addHeavyDrone(Integer.parseInt(Storage.getString("current_HeavyDrone", "1" )), false, player);
        addMachineGunDrone(Integer.parseInt(Storage.getString("current_MachineGunDrone", "1" )), true, player);
        addAirStrike(Integer.parseInt(Storage.getString("current_airstrike", "1" )), true, player);
    }

    public static Gun getFirstGunFrom(DictionaryKeyValue dictionary, Player player) {
        return getInventory(player).getFirstGun(dictionary);
    }

    /**
     * Returns null for a player whose index has no entry yet, which applyLoadout checks for.
     */
    public static Inventory getInventory(Player player) {
        return player == null ? defaultInventory : (Inventory) inventoriesByPlayer.get(player.playerIndex);
    }

    public static LinkedDictionaryKeyValue getGunSlots(Player player) {
        return getInventory(player).guns;
    }

    public static void clearDefaultInventory(){
        clearInventory(null);
    }

    /**
     * Empties the three gun slots in place; gadget counts and the active and secondary guns are
     * left as they are.
     */
    public static void clearInventory(Player player) {
        getInventory(player).clearSlots();
    }

    /**
     * Falls back to the secondary gun, which must be set. When no gun is active, the secondary is
     * made active directly, because switchToGun dereferences the current active gun. That path
     * plays no switch sound and calls no equip hooks, only onGunSwitched.
     */
    public static void resetActiveGun(Player player) {
        if(getInventory(player).activeGun != null){
            getInventory(player).activeGun.clearBullets();
        }
        Gun secondaryGun = getInventory(player).secondaryGun;
        secondaryGun.refillAmmo();
        if (getInventory(player).activeGun == null) {
            getInventory(player).activeGun = secondaryGun;
            secondaryGun.active = true;
            player.onGunSwitched(secondaryGun);
        } else {
            switchActiveGun(secondaryGun, player);
        }
    }

    /**
     * Gives the default inventory fresh slot and gadget dictionaries, then refills its gadget
     * counts from Storage.
     */
    public static void resetInventory() {
        defaultInventory.resetSlots();
        loadSavedGadgets(null);
    }

    /**
     * Adds amount to the current count, with missing ids starting at 0, and saves the total.
     */
    public static void addGadget(int gadgetId, int amount, boolean firstQuick, Player player) {
        Inventory inventory = getInventory(player);
        int gadgetCount = inventory.gadgetCounts.containsKey(gadgetId) ? (Integer) inventory.gadgetCounts.get(gadgetId) : 0;
        gadgetCount += amount;
        inventory.gadgetCounts.put(gadgetId, gadgetCount);
        saveGadgetCount(gadgetId, gadgetCount);
    }

    public static void addAdrenaline(int amount, boolean firstQuick, Player player) { addGadgetByName("adrenaline", amount, firstQuick, player); }
    public static void addAirStrike(int amount, boolean firstQuick, Player player) { addGadgetByName("airstrike", amount, firstQuick, player); }
    public static void addMachineGunDrone(int amount, boolean firstQuick, Player player) { addGadgetByName("machineGunDrone", amount, firstQuick, player); }
    public static void addChaserDrone(int amount, boolean firstQuick, Player player) { addGadgetByName("chaserDrone", amount, firstQuick, player); }
    public static void addHeavyDrone(int amount, boolean firstQuick, Player player) { addGadgetByName("heavyDrone", amount, firstQuick, player); }

    /**
     * Gadget ids are the platform hash of the gadget name; useGadget turns an id back into a name
     * with getStringByHash.
     */
    public static void addGadgetByName(String gadgetName, int amount, boolean firstQuick, Player player) {
        addGadget(PlatformService.hashString(gadgetName), amount, firstQuick, player);
    }

    /**
     * The primary slot holds one gun, so adding a gun evicts whatever was there.
     */
    public static void addGun(Gun gun, Player player) {
        getInventory(player).addGunToPrimarySlot(gun);
    }

    public static void onInventoryReady(Player player) {
        applyLoadout(player);
    }

    /**
     * Equips the player with the guns the armory slots hold (the first slot ends up active) and
     * the chosen melee.
     */
    public static void applyLoadout(Player player) {
        if (getInventory(player) == null)
            return;
        // A null primaryGuns list starts the index at -1, so the loop is skipped. Each slot gun is
        // rebuilt by name through createGunByName, and names that yield null are skipped.
        for (int i = GunSlotAndEquip.primaryGuns == null ? -1 : GunSlotAndEquip.primaryGuns.size() - 1; i >= 0; i--) {
            Gun slotGun = GunSlotAndEquip.primaryGuns.get(i);
            if (slotGun == null)
                continue;
            Gun gun = GunAndMeleeItems.createGunByName(slotGun.name);
            if (gun != null)
                equipGun(gun, player);
        }
        // With no armory gun to take, the player flies with the machine gun, the gun every
        // inventory keeps as its secondary.
        if (getInventory(player).activeGun == null && MachineGun5.fromSupplies(player) != null)
            equipGun(MachineGun5.fromSupplies(player), player);
        // Only the first chosen melee name is kept.
        if (GunSlotAndEquip.meleeGunNames != null && GunSlotAndEquip.meleeGunNames.size() > 0)
            saveMeleeGunList(GunSlotAndEquip.meleeGunNames.get(0), player);
    }

    /**
     * A count of 0 still gets an entry, so "0" is written to Storage for gadgets the player has
     * none of.
     */
    public static void giveDefaultGadgets(Player player){
        int numAdrenaline = getGadgetCount(StoreConstants.Gadgets.Adrenaline.adrenalineId, player);
        if(numAdrenaline == 0)
            addAdrenaline(0, true, player);

        int numAirstrike = getGadgetCount(StoreConstants.Gadgets.AirStrike.airStrikeId, player);
        if(numAirstrike== 0)
            addAirStrike(0, true, player);
    }


    public static int getGadgetCount(int gadgetId, Player player) {
        return getInventory(player).gadgetCounts.containsKey(gadgetId) ? (Integer) getInventory(player).gadgetCounts.get(gadgetId) : 0;
    }

    public static int getGadgetCountByName(String gadgetName, Player player) {
        return getGadgetCount(PlatformService.hashString(gadgetName), player);
    }

    public static Gun getActiveGun(Player player) {
        return getInventory(player).activeGun;
    }

    public static String getMeleeGunName(Player player){ return getInventory(player).meleeGunName; }

    /**
     * Frees each power-up animation and bitmap before dropping its entry, then clears both maps.
     * The cached bitmap is disposed and nulled, so a second call leaves it alone.
     */
    public static void deallocate() {
        if (powerUpAnimations != null) {
            Iterator itr = powerUpAnimations.keyIterator();
            while (itr.advance()) {
                ((PowerUpAnimation) powerUpAnimations.get(itr.getCurrent()))._deallocateClass();
                itr.remove();
            }
            powerUpAnimations.clear();
        }
        if (powerUpBitmaps != null) {
            Iterator itr = powerUpBitmaps.keyIterator();
            while (itr.advance()) {
                ((Bitmap) powerUpBitmaps.get(itr.getCurrent())).dispose();
                itr.remove();
            }
            powerUpBitmaps.clear();
        }
        if (cachedBitmap != null) {
            cachedBitmap.dispose();
        }
        cachedBitmap = null;
    }

    /**
     * The first player set up takes defaultInventory as it is. Each later player gets a new
     * inventory with emptied slots. The supply machine gun is unequipped, and only the secondary
     * gun goes into the primary slot. The current melee is re-equipped, saved gadgets are loaded
     * in mode 1001, and missing adrenaline and airstrike entries are added. Both paths end in
     * applyLoadout.
     */
    public static void setupInventory(Player player) {
        player.loadSupplies();
        if(PlayerInventory.inventoriesByPlayer.size() == 0){
            PlayerInventory.inventoriesByPlayer.put(player.playerIndex, PlayerInventory.defaultInventory);
        } else {
            Inventory inventory = new Inventory();
            inventory.resetSlots();
            PlayerInventory.inventoriesByPlayer.put(player.playerIndex, inventory);
            PlayerInventory.clearInventory(player);
            Gun.unequip(MachineGun5.fromSupplies(player), player);
            PlayerInventory.addGun(PlayerInventory.getInventory(player).secondaryGun, player);
            GunSlotAndEquip.equipCurrentMelee();
            if(LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1001)
                PlayerInventory.loadSavedGadgets(player);
            PlayerInventory.giveDefaultGadgets(player);
        }
        PlayerInventory.getInventory(player);
        PlayerInventory.onInventoryReady(player);

    }

    /**
     * One player's loadout. Under equipGun each of the three slot dictionaries holds at most one
     * gun, keyed by gunNumber. activeGun is the gun in use, and secondaryGun is the fallback that
     * resetActiveGun returns to.
     */
    public static class Inventory {
        public Gun activeGun = null, secondaryGun = null;
        /**
         * Wall-clock milliseconds of the last airstrike attempt. 0 means none yet, which lets the
         * first airstrike skip both the cooldown and the view check.
         */
        public long lastAirStrikeTime;
        public LinkedDictionaryKeyValue guns = new LinkedDictionaryKeyValue();
        public LinkedDictionaryKeyValue slotOneGuns = new LinkedDictionaryKeyValue();
        public LinkedDictionaryKeyValue slotTwoGuns = new LinkedDictionaryKeyValue();
        public ArrayList spareGunList = new ArrayList<>();
        public ArrayList spareDroneList = new ArrayList<>();
        public LinkedDictionaryKeyValue gadgetCounts = new LinkedDictionaryKeyValue();
        public String meleeGunName;


        /**
         * When a gun is present, the first key in iteration order is removed before the new gun is
         * put, so guns keeps a single entry.
         */
        public void addGunToPrimarySlot(Gun gun) {
            if (guns.size() >= 1) {
                Iterator iterator = guns.keyIterator();
                iterator.advance();
                guns.remove(iterator.getCurrent());
            }
            guns.put(gun.gunNumber, gun);
        }

        /**
         * Unlike resetSlots, keeps the same dictionary objects, so references taken through
         * getGunSlots stay current.
         */
        public void clearSlots() {
            slotOneGuns.clear();
            guns.clear();
            slotTwoGuns.clear();
        }

        /**
         * Cycles the active gun from guns to slotOneGuns to slotTwoGuns and back to guns. When no
         * rule picks a gun, it falls back to the first gun in guns. Example: with guns {S}, slot
         * one {A} and slot two {B}, active S picks A, active A picks B, and active B picks S.
         */
        public void selectNextGun(Player player) {
            Object[] keys = guns.values();

            int size = keys.length;

            // gunsNewestFirst is guns' values in reverse, so gunsNewestFirst[0] is the most recently inserted gun.
            Gun[] gunsNewestFirst = new Gun[size];
            for(int i = keys.length - 1; i >= 0; i--){
                gunsNewestFirst[keys.length - i - 1] = (Gun) keys[i];
            }
            Gun nextGun = null;
            //trying to switch from slot 0 to slot 1
            if (size > 0 && (gunsNewestFirst[0] != null && gunsNewestFirst[0].equals(activeGun))) {
                if (size == 2) {
                    nextGun = gunsNewestFirst[1];
                }
                if (nextGun == null) {
                    nextGun = getFirstGun(slotOneGuns);
                }
                if (nextGun == null) {
                    nextGun = getFirstGun(slotTwoGuns);
                }
            } else if (size > 0 && gunsNewestFirst[0] == null) {
                nextGun = getFirstGun(slotOneGuns);
                if (nextGun == null) {
                    nextGun = getFirstGun(slotTwoGuns);
                }
            }
            //trying to swap from slot 1 to slot 2
            if (size == 2 && gunsNewestFirst[1] != null && gunsNewestFirst[1].equals(activeGun)) {
                nextGun = getFirstGun(slotOneGuns);
                if (nextGun == null) {
                    nextGun = getFirstGun(slotTwoGuns);
                }
            } else {
                if (getFirstGun(slotOneGuns) != null && getFirstGun(slotOneGuns).equals(activeGun)) {
                    nextGun = getFirstGun(slotTwoGuns);
                }
            }
            //trying to swap back from slot 2 to slot 0
            if (getFirstGun(slotTwoGuns) != null && getFirstGun(slotTwoGuns).equals(activeGun)) {
                if (size > 0) {
                    nextGun = gunsNewestFirst[0];
                } else {
                    nextGun = getFirstGun(slotOneGuns);
                }
            }
            if (nextGun == null) {
                nextGun = getFirstGun(guns);
            }
            switchToGun(nextGun, player);
        }

        /**
         * Returns the value under the first key in iteration order; callers test the result
         * against null to detect an empty dictionary.
         */
        public Gun getFirstGun(DictionaryKeyValue dictionary) {
            Iterator iterator = dictionary.keyIterator();
            iterator.advance();
            return (Gun) dictionary.get(iterator.getCurrent());
        }

        /**
         * Unlike clearSlots, swaps in new dictionaries, including the gadget counts.
         */
        public void resetSlots() {
            guns = new LinkedDictionaryKeyValue();
            slotOneGuns = new LinkedDictionaryKeyValue();
            slotTwoGuns = new LinkedDictionaryKeyValue();
            gadgetCounts =  new LinkedDictionaryKeyValue();
        }

        /**
         * Refills the gun and notifies the player before any slot changes, then makes the gun
         * active. A gun whose number is already in a slot isn't stored again; otherwise it goes to
         * the first empty slot of slot one and slot two. With both full, it replaces the slot
         * holding the active gun, unless the active or secondary gun sits in guns, in which case
         * guns is replaced. activeGun and secondaryGun must both be set in that full case.
         * Example: with slot one {A}, slot two {B} and guns {S}, where S is secondary, equipping C
         * replaces S.
         */
        public void equipGun(Gun gun, Player player) {
            gun.autoRefill();
            if (player != null) player.onGunSwitched(gun);
            //if the gun is already in a slot don't add it again.
            if (!guns.containsKey(gun.gunNumber) && !slotOneGuns.containsKey(gun.gunNumber) && !slotTwoGuns.containsKey(gun.gunNumber)) {
                if (slotOneGuns.size() == 0) {
                    slotOneGuns.put(gun.gunNumber, gun);
                } else if (slotTwoGuns.size() == 0) {
                    slotTwoGuns.put(gun.gunNumber, gun);
                } else {
                    if (!guns.containsKey(activeGun.gunNumber) && !guns.containsKey(secondaryGun.gunNumber)) {
                        if (slotOneGuns.containsKey(activeGun.gunNumber)) {
                            slotOneGuns.clear();
                            slotOneGuns.put(gun.gunNumber, gun);
                        } else if (slotTwoGuns.containsKey(activeGun.gunNumber)) {
                            slotTwoGuns.clear();
                            slotTwoGuns.put(gun.gunNumber, gun);
                        }
                    } else {
                        guns.clear();
                        guns.put(gun.gunNumber, gun);
                    }
                }
            }
	        // The outgoing gun is stopped and deactivated before the new one is activated; unlike
	        // switchToGun, only onUnequip is called here.
	        if (activeGun != null) {
		        activeGun.onUnequip(gun);
		        activeGun.stopSound();
		        activeGun.active = false;
		        activeGun = null;
	        }
	        activeGun = gun;
	        activeGun.loadStats(gun.gunId);
            activeGun.active = true;
        }

        /**
         * With slot two filled this picks slot two's gun, otherwise slot one's, and with both
         * empty nothing changes. So when both are filled, key one selects slotTwoGuns and key two
         * selects slotOneGuns.
         */
        public void switchToSlotOne(Player player) {
            if (slotTwoGuns.size() == 0) {
                if (slotOneGuns.size() == 0) {
                    return;
                }
                switchToGun((Gun) slotOneGuns.values()[0], player);
            } else {
                switchToGun((Gun) slotTwoGuns.values()[0], player);
            }
        }

        /**
         * With slot two empty this picks the gun in guns, otherwise the gun in slot one.
         */
        public void switchToSlotTwo(Player player) {
            if (slotTwoGuns.size() == 0) {
                if (slotOneGuns.size() == 0) {
                    return;
                }
                switchToGun((Gun) guns.values()[0], player);
            } else {
                switchToGun((Gun) slotOneGuns.values()[0], player);
            }
        }

        /**
         * Both branches pick the gun in guns; the only other step is the return when both numbered
         * slots are empty.
         */
        public void switchToSlotThree(Player player) {
            if (slotTwoGuns.size() == 0) {
                if (slotOneGuns.size() == 0) {
                    return;
                }
                switchToGun((Gun) guns.values()[0], player);
            } else {
                switchToGun((Gun) guns.values()[0], player);
            }
        }

        /**
         * activeGun must be non-null, because it is stopped and unequipped before the hand-over.
         * The old gun's onUnequip receives the new gun, the new gun's onEquip receives the old
         * one, and onGunSwitched is told last. The switch sound is skipped for players flagged
         * isGUIEntity.
         */
        public void switchToGun(Gun gun, Player player) {
            activeGun.stopSound();
            activeGun.active = false;
            activeGun.onUnequip(gun);
            gun.onEquip(activeGun);
            activeGun = gun;
            activeGun.active = true;
            if (!player.isGUIEntity) {
                SoundManager.playSoundSimple(155, false);
            }
            player.onGunSwitched(activeGun);
        }

    }
}

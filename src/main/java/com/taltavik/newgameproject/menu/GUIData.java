/*
 * Shared static state and lookups for the menu screens: the selected level and item, and caches of
 * store-item bitmaps and skeleton animations. GUI elements pass a condition or attribute string
 * in. The string is mapped to a player, shop or platform value by getDataBarValue,
 * getDefaultItemValue and evaluateButtonCondition. getStoreItemBitmap and loadSkeletonResources
 * create their caches lazily if they are null. disposeCaches and deallocate dispose the cached
 * objects and null the caches. The level value -999 marks "no level": the numeric getters then
 * read player data instead of an item level.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class GUIData {
    /**
     * -999 is the "no level" marker that getDataBarValue, getDefaultItemValue and
     * getItemUpgradeValue compare against.
     */
    public static int selectedLevel = -999;

    /**
     * Keyed by asset folder name, holding SkeletonResources; filled by loadSkeletonResources.
     */
    public static DictionaryKeyValue skeletonCache;
    /**
     * Keyed by store item id, with "India" appended for some items, holding Bitmap; filled by
     * getStoreItemBitmap.
     */
    public static DictionaryKeyValue bitmapCache;
    public static int itemIndex;
    public static String selectedItemId;
    public boolean enabled = false;

    /**
     * Disposes every non-null cached value, then empties and nulls both caches. The next bitmap or
     * skeleton request builds a fresh cache.
     */
    public static void disposeCaches() {
        if (skeletonCache != null) {
            Iterator iterator = skeletonCache.keyIterator();
            while (iterator.advance()) {
                if (skeletonCache.get(iterator.getCurrent()) != null) {
                    ((SkeletonResources) skeletonCache.get(iterator.getCurrent())).dispose();
                }
            }
            skeletonCache.clear();
        }
        skeletonCache = null;

        if (bitmapCache != null) {
            Iterator iterator = bitmapCache.keyIterator();
            while (iterator.advance()) {
                if (bitmapCache.get(iterator.getCurrent()) != null) {
                    ((Bitmap) bitmapCache.get(iterator.getCurrent())).dispose();
                }
            }
            bitmapCache.clear();
        }
        bitmapCache = null;
    }

    /**
     * Leaves both caches empty but non-null, itemIndex 0, no selected item and level -999. The old
     * cache contents are dropped without being disposed.
     */
    public static void reset() {
        skeletonCache = null;
        bitmapCache = null;
        itemIndex = 0;
        selectedItemId = null;
        selectedLevel = -999;

        skeletonCache = new DictionaryKeyValue();
        bitmapCache = new DictionaryKeyValue();
        itemIndex = 0;
        selectedItemId = null;
        selectedLevel = -999;
        skeletonCache = new DictionaryKeyValue();
        bitmapCache = new DictionaryKeyValue();
        itemIndex = 0;
        selectedLevel = -999;
        selectedItemId = null;
        bitmapCache = new DictionaryKeyValue();
    }

    public static int getSelectedLevel() {
        return selectedLevel;
    }

    public static String getSelectedItemId() {
        return selectedItemId;
    }

    /**
     * Like disposeCaches, but also clears the currency icons held by BitmapCacher.
     */
    public static void deallocate() {
        if (skeletonCache != null) {
            Iterator iterator = skeletonCache.keyIterator();
            while (iterator.advance()) {
                ((SkeletonResources) skeletonCache.get(iterator.getCurrent())).dispose();
            }
            skeletonCache.clear();
            skeletonCache = null;
        }

        if (bitmapCache != null) {
            Iterator iterator = bitmapCache.keyIterator();
            while (iterator.advance()) {
                ((Bitmap) bitmapCache.get(iterator.getCurrent())).dispose();
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
        BitmapCacher.clearCurrencyIcons();
    }

    /**
     * Returns the current value for a data bar; getDefaultItemValue returns the matching full-bar
     * value.
     */
    public static float getDataBarValue(String attribute, int level, GUIDataBarAbstract caller) {
        // A level index reads the item's value for that level; otherwise the attribute names a player stat
        if (level != -999) {
            // Null or empty attributes, and attributes that canPurchase rejects for this level,
            // read as 0.
            if(attribute == null || attribute =="" || !InformationCenter.canPurchase(attribute, level))
                return 0;

            try {
                // The item text must be a plain number; any parse or lookup failure reads as 0.
                return Float.parseFloat(InformationCenter.getItemText(level, attribute));

            } catch (Exception e) {
                return 0;
            }
        }
        //Other Data
        else {
            // Format "stamina|N", giving 1 when the player has at least N stamina. Example:
            // "stamina|5" with stamina 7 gives 1, with stamina 3 gives 0. "levelStaminaBlock" has
            // a capital S, so it does not match here and reaches the next branch.
            if (attribute.contains("stamina")) {
                int requiredStamina = Integer.parseInt(Utility.splitString(attribute, "\\|")[1]);
                if (PlayerProfile.getStamina() >= requiredStamina) {
                    return 1;
                } else
                    return 0;
            } else if (attribute.contains("levelStaminaBlock")) {
                // Format "levelStaminaBlock|N", giving 1 when the stamina cost of the caller's
                // parent is at least N. Needs a non-null caller whose parent has map attributes.
                int requiredStamina = Integer.parseInt(Utility.splitString(attribute, "\\|")[1]);
                // Side-mission parents take their cost from their "area" and "gameMode"
                // attributes.
                if (caller.parent.name.contains("sideMission")) {
                    if (AreaInfo.getStaminaCost(Integer.parseInt(caller.parent.entityMapInfo.attributes.get("area")), Integer.parseInt(caller.parent.entityMapInfo.attributes.get("gameMode"))) >= requiredStamina) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    int levelStamina;
                    try {
                        // Other parents look up their level by the numeric "levelName" attribute;
                        // any failure is printed and reads as 0.
                        levelStamina = LevelInfo.getLevelByNumber(Integer.parseInt(caller.parent.entityMapInfo.attributes.get("levelName"))).getStaminaRequired();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }

                    if (levelStamina >= requiredStamina) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else if (attribute.equals("playerRank")) {
                return PlayerProfile.currentRank;
            } else if (attribute.equals("soundMultiplier")) {
                return PlayerProfile.getSfxMultiplier();

            } else if (attribute.equals("musicMultiplier")) {
                return PlayerProfile.getMusicMultiplier();

            }else if (attribute.equals("xp")) {
                // At the last rank there is no next rank, so the bar reports that rank's XP
                // figure. getDefaultItemValue returns the same figure there. Example: with 10
                // ranks and currentRank 10, 11 > 10, so both return getRankXp(10).
                if (PlayerProfile.currentRank + 1 > PlayerRankInfo.getRankCount()) {
                    return PlayerRankInfo.getRankXp(PlayerProfile.currentRank);
                }
                return PlayerProfile.xp;

            }
        }

        // Unknown attributes read as 0.
        return 0;
    }

    /**
     * Decides whether a button condition holds. A null or unmatched attribute counts as true. The
     * branches are tried in order, and several match by substring (contains), so a new condition
     * name must not contain an earlier substring-matched name.
     */
    public static boolean evaluateButtonCondition(GUIButtonAbstract caller, String attribute) {
        if (attribute == null) {
            return true;
        }
        if (attribute.equals("soundStatus"))
            return PlayerProfile.isSfxAudible();
        else if (attribute.equalsIgnoreCase("isPaidBuild") || attribute.equalsIgnoreCase("isPadBuild"))
            return Game.premiumUnlocked;
        else if (attribute.equalsIgnoreCase("isNotPaidBuild"))
            return !Game.premiumUnlocked;
        else if (attribute.equals("noCommonLootCrates"))
            return PlayerProfile.getCommonLootCrates() > 0 ? false : true;
        else if (attribute.equals("hasCommonLootCrates"))
            return PlayerProfile.getCommonLootCrates() <= 0 ? false : true;
        else if (attribute.equals("noRareLootCrates"))
            return PlayerProfile.getRareLootCrates() > 0 ? false : true;
        else if (attribute.equals("hasRareLootCrates"))
            return PlayerProfile.getRareLootCrates() <= 0 ? false : true;
        else if (attribute.equals("noLegendaryLootCrates"))
            return PlayerProfile.getLegendaryLootCrates() > 0 ? false : true;
        else if (attribute.equals("hasLegendaryLootCrates"))
            return PlayerProfile.getLegendaryLootCrates() <= 0 ? false : true;
        else if (attribute.equals("itemUnlocked")) {
            // itemUnlocked returns isNew for the selected item and itemlocked returns its
            // negation. Both are false when nothing is selected or the id is unknown.
            if (getSelectedItemId() != null) {
                if (InformationCenter.hasItem(getSelectedItemId())) {
                    return InformationCenter.isNew(getSelectedItemId());
                }
            }
            return false;
        } else if (attribute.equals("itemlocked")) {
            if (getSelectedItemId() != null) {
                if (InformationCenter.hasItem(getSelectedItemId())) {
                    return !InformationCenter.isNew(getSelectedItemId());
                }
            }
            return false;
        } else if (attribute.equals("isItemPurchased")) {
            if (getSelectedItemId() != null) {
                if (InformationCenter.hasItem(getSelectedItemId())) {
                    return InformationCenter.isVisible(getSelectedItemId());
                }
            }
            return false;
        } else if (attribute.equals("isAvailableInChest")) {
            if (getSelectedItemId() != null) {
                if (InformationCenter.hasItem(getSelectedItemId())) {
                    // True when the item's unlockCondition is empty in any case. The branch also
                    // returns true when no item is selected or the id is unknown.
                    return InformationCenter.getInformation(getSelectedItemId()).unlockCondition.equalsIgnoreCase("") ? true : false;
                }
            }
            return true;
        } else if (attribute.equalsIgnoreCase("youtubeLikeDone")) {
            // Each of these three conditions becomes true once any value is stored under its key.
            return Storage.getString(StoreConstants.FreePremiumCurrency.youtubeLikeKey, null) == null ? false : true;
        } else if (attribute.equalsIgnoreCase("facebookLikeDone")) {
            return Storage.getString(StoreConstants.FreePremiumCurrency.facebookLikeKey, null) == null ? false : true;

        } else if (attribute.equalsIgnoreCase("twitterLikeDone")) {
            return Storage.getString(StoreConstants.FreePremiumCurrency.twitterLikeKey, null) == null ? false : true;
        } else if (attribute.equalsIgnoreCase("lowLife")) {
            // True only while the player has more than 2 lives.
            return PlayerProfile.getLives() <= 2 ? false : true;
        } else if (attribute.equals("isSteamBuild")) {
            return  true;
        } else if (attribute.equals("isAmazonBuild")) {
            return false;

        } else if (attribute.equals("isNotSteamBuild")) {
            return false;

        } else if (attribute.equals("isAndroidBuild")) {
            return true;
        } else if (attribute.equals("isAndroid")) {
            return !PlatformService.isIOS();
        } else if (attribute.equals("isSurvivalUnlocked")) {
            // True while rank is below 3. The rank checks below follow the same pattern with their
            // own thresholds.
            return  PlayerProfile.currentRank >= 3 ? false : true;
        } else if (attribute.equals("isTimeTrialLocked")) {
            return  PlayerProfile.currentRank >= 5 ? false : true;
        } else if (attribute.equals("isLegendaryCrateLocked")) {
            return isLegendaryRankLocked();
        } else if (attribute.equals("isRareCrateLocked")) {
            return isRareRankLocked();
        } else if (attribute.equals("ispurchased")) {

            return  true;
        } else if (attribute.equals("lessThan1GbRam")) {

            return PlatformService.isLowDensity();
        } else if (attribute.equals("hideOnLevel1")) {
            // True only when the level select screen is at index 1; the next branch is true only
            // at index 9.
            return LevelSelectScreen.currentLevelIndex != 1 ? false : true;
        } else if (attribute.equals("hideOnLastLevel")) {
            return LevelSelectScreen.currentLevelIndex != 9 ? false : true;
        } else if (attribute.contains("checkCount")) {
            // Format "checkCount|id", returning InformationCenter.isMaxed for that id.
            return InformationCenter.isMaxed(Utility.splitString(attribute, "\\|")[1]);
        } else if (attribute.contains("isBossRushUnlocked")) {
            return PlayerProfile.currentRank >= 5 ? false : true;
        } else if (attribute.contains("isNoCrateAvailable")) {
            // True only when the player holds no common, rare or legendary crate.
            return PlayerProfile.getCommonLootCrates() > 0 || PlayerProfile.getRareLootCrates() > 0 || PlayerProfile.getLegendaryLootCrates() > 0 ? false : true;
        } else if (attribute.equals("isNotPurchased")) {
            return getSelectedItemId() == null ? true : !InformationCenter.isVisible(getSelectedItemId());
        } else if (attribute.equals("musicStatus")) {
            return PlayerProfile.isMusicAudible();
        } else if (attribute.equals("vibrationStatus")) {
            return PlayerProfile.isVibrationEnabled();
        } else if (attribute.contains("isEquipped")) {
            // The button's pendingData is used as the item id; null or empty gives false.
            if (caller.pendingData != null && !caller.pendingData.equals(""))
                return InformationCenter.isEnabled(caller.pendingData);
            return false;
        } else if (attribute.equals("gpgs")) {
            return false;
        } else if (attribute.contains("checkView")) {
            if (GameManager.currentView != null) {
                // Format "checkView>ScreenName", true only when the current view's id equals that
                // screen's id. With no current view it is false.
                return Constants.getScreenIdForName(Utility.splitString(attribute, ">")[1]) != GameManager.currentView.viewId ? false : true;
            }
            return false;
        } else if (attribute.contains("showOnlyInView")) {
            // The inverse of checkView: false only in the named view, true elsewhere and when
            // there is no current view.
            return GameManager.currentView != null && Constants.getScreenIdForName(Utility.splitString(attribute, ">")[1]) == GameManager.currentView.viewId ? false : true;
        } else if (attribute.equals("hasStaminaOrEneryDrink")) {
            // False only when there are no energy drinks and stamina is zero or below.
            return PlayerProfile.getEnergyDrinks() <= 0 && PlayerProfile.getStamina() <= 0 ? false : true;
        } else if (attribute.equals("hasNoStaminaAndEnergyDrink")) {
            // True only when there are no energy drinks and stamina is zero or below, the
            // complement of the previous condition.
            return PlayerProfile.getEnergyDrinks() > 0 || PlayerProfile.getStamina() > 0 ? false : true;
        } else if (attribute.equals("mappingTypeController")) {
            // The controller condition is true for mappingMode 2; the keyboard condition is true
            // for mappingMode 1.
            return ViewControlsMapping.mappingMode != 2 ? false : true;
        } else if (attribute.equals("mappingTypeKeyboard")) {
            return ViewControlsMapping.mappingMode != 1 ? false : true;
        } else if (attribute.equals("mappingTypeController")) {
            return ViewControlsMapping.mappingMode != 1 ? false : true;
        } else if (attribute.equals("windowedMode")) {
            return !PlatformService.isFullscreen();
        } else if (attribute.toLowerCase().contains("AG2Action".toLowerCase())) {
            return false;
        } else if (attribute.toLowerCase().contains("isSelectedItemLocked".toLowerCase())) {
            return getSelectedItemId() == null ? false : !InformationCenter.isNew(getSelectedItemId());
        }

        return true;
    }

    /**
     * Returns null when weapons is null or holds no gun for the player. Otherwise the gun's id is
     * looked up through the bitmap cache.
     */
    public static Bitmap getGunBitmap(DictionaryKeyValue weapons, Player playerRef) {
        if (weapons == null)
            return null;

        Gun gun = PlayerInventory.getFirstGunFrom(weapons, playerRef);

        if (gun == null)
            return null;

        String itemId = gun.gunId;

        return getStoreItemBitmap(itemId);
    }

    /**
     * Category 0 scales to 0.5, categories 1, 7, 8 and 9 to 0.45, and every other category to
     * 0.35.
     */
    public static float getCategoryScale(String item) {
        int category = InformationCenter.getCategory(item);
        if (category == 0) {
            return 0.5f;
        } else if (category == 7 || category == 1 || category == 9 || category == 8) {
            return 0.45f;
        } else
            return 0.35f;
    }

    /**
     * Returns the cached bitmap for an item, loading and caching it on first use.
     */
    public static Bitmap getStoreItemBitmap(String itemId) {

        if (itemId != null && InformationCenter.hasItem(itemId)) {

            if (InformationCenter.getCategory(itemId) == 2 || InformationCenter.getCategory(itemId) == 3)
                if (InformationCenter.getInformation(itemId).useIndiaImage) {
                    // For categories 2 and 3 with useIndiaImage set, both the cache key and the
                    // file name get "India" appended, so "x" becomes "xIndia".
                    itemId = itemId + "India";
                }
        }

        if (bitmapCache != null) {
            if (bitmapCache.containsKey(itemId)) {
                return (Bitmap) bitmapCache.get(itemId);
            }
        }

        if(bitmapCache==null)
            bitmapCache = new DictionaryKeyValue();

        // A failed load is printed, returns null and caches nothing, so a later call tries the
        // file again.
        try {
            Bitmap bitmap = new Bitmap("Images/GUI/storeItemAssets/images/" + itemId);

            bitmapCache.put(itemId, bitmap);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Reads the upgrade value from the item's unit label. Null attributes, rejected purchases and
     * level -999 give 0.
     */
    public static float getItemUpgradeValue(String attribute, int level) {
        if(attribute != null && InformationCenter.canPurchase(attribute, level)) {
            if (level != -999) {
                String v = InformationCenter.getUnitLabel(level, attribute);
                if (v.equals("MaxUpgradeReached")) {
                    // A maxed item has no number in its label, so the current value from
                    // getDataBarValue is used instead. The null caller is not read, because level
                    // is not -999 here.
                    return getDataBarValue(attribute, level, null);
                } else {
                    // Any other label must parse as a float; a non-numeric label throws
                    // NumberFormatException to the caller.
                    return Float.parseFloat(v);
                }
            }
        }
        return 0;
    }

    public static boolean isRareRankLocked() {
        // Locked below rank 4; the legendary check below locks below rank 6.
        return PlayerProfile.currentRank < 4;
    }

    public static boolean isLegendaryRankLocked() {
        return PlayerProfile.currentRank < 6;
    }

    /**
     * Returns the skeleton for an asset folder, checking the PolygonMap cache first (keyed by full
     * path) and then the local cache (keyed by folder name) before loading. scale only applies
     * when the skeleton is loaded here; a cached entry keeps the scale it was first loaded with.
     */
    public static SkeletonResources loadSkeletonResources(float scale, String assetFolderName) {
        String filePath = "Images/GUI/storeItemAssets/animations/" + assetFolderName + "/";

        if (PolygonMap.getInstance() != null) {
            if (PolygonMap.getInstance().skeletonCache.containsKey(filePath)) {
                return (SkeletonResources) PolygonMap.getInstance().skeletonCache.get(filePath);
            }
        }

        if (skeletonCache != null) {
            if (skeletonCache.get(assetFolderName) != null) {
                return (SkeletonResources) skeletonCache.get(assetFolderName);
            }
        }

        TextureAtlas atlas = null;

        try {
            atlas = Bitmap.loadTextureAtlas(filePath + "/skeleton.atlas");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the binary skeleton data, scaled, into resources that pair it with its atlas.
        SkeletonBinary binary = new SkeletonBinary(atlas);
        binary.setScale(scale);
        SkeletonData data;
        data = binary.readSkeletonData(Gdx.files.internal(filePath + "skeleton.skel"));
        SkeletonResources res = new SkeletonResources(atlas, data);

        if(skeletonCache == null)
            skeletonCache = new DictionaryKeyValue();

        // Cached under the folder name, so the next call with the same folder returns this object.
        skeletonCache.put(assetFolderName, res);

        return res;
    }

    /**
     * Returns the full-bar value paired with getDataBarValue: the item value for a level, or a
     * fixed maximum for player attributes. Any unmatched attribute gives 1.
     */
    public static float getDefaultItemValue(String attribute, int level) {
        if (level != -999) {
            if(attribute == null || !InformationCenter.canPurchase(attribute, level))
                return 0;

            return InformationCenter.getValue(level, attribute);
        }
        else {
            if (attribute.equals("stamina")) {
                return 1;
            } else if (attribute.equals("playerRank")) {
                // The rank bar's maximum is the number of ranks.
                return PlayerRankInfo.getRankCount();
            } else if (attribute.equals("soundMultiplier")) {
                return 1;

            } else if (attribute.equals("musicMultiplier")) {
                return 1;

            } else if (attribute.equals("xp")) {
                if (PlayerProfile.currentRank + 1 > PlayerRankInfo.getRankCount()) {
                    return PlayerRankInfo.getRankXp(PlayerProfile.currentRank);
                }
                // Below the last rank, the xp bar is measured against the next rank's XP. Example:
                // at rank 3 of 10, this returns getRankXp(4).
                return PlayerRankInfo.getRankXp(PlayerProfile.currentRank + 1);
            }
        }

        return 1;
    }

    public static void setSelectedLevel(int level) {
        selectedLevel = level;
    }

    public static void setSelectedItemId(String id) {
        selectedItemId = id;
    }

    /**
     * The gun that the gun try equips: the selected item when it is a gun (shop category 1), else the
     * first of the shop's guns that the player does not own.
     */
    public static String getTryGunName() {
        if (selectedItemId != null && InformationCenter.getCategory(selectedItemId) == 1) return selectedItemId;
        // If every listed gun is visible, the loop finds none and the first entry is returned; the
        // array must hold at least one gun.
        String[] guns = StoreConstants.packRotations.get("1");
        for (int i = 0; i < guns.length; i++)
            if (!InformationCenter.isVisible(guns[i])) return guns[i];
        return guns[0];
    }

    /**
     * Ends the try of gunId: it is no longer the selected item.
     */
    public static void clearTryGun(String gunId) {
        // Only a matching id clears the selection, so a null id or another gun's id leaves it
        // unchanged.
        if (gunId != null && gunId.equals(selectedItemId)) selectedItemId = null;
    }
}

/*
 * Keeps the shop's item table in static state and drives purchases from it. initialize parses the
 * shop JSON into informationMap, which maps each item id to an Information object. It also records
 * each category's item order in StoreConstants.packRotations, applies rank and initial unlocks,
 * and may start a background refresh of store prices. Most static accessors look up an item in
 * informationMap and delegate to its Information object, so they need initialize to have run and a
 * known id. purchaseItem picks an action from the item's purchase state and hands a
 * PaymentInformation to PaymentManager. The single instance then receives onPaymentResult, and
 * completed payments queue a pending entry and start ItemBuilder.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;

/**
 * The one instance created by initialize is the listener passed to every
 * PaymentInformation.configure call, so payment results come back to onPaymentResult.
 */
public class InformationCenter implements PaymentManagerListener {
    public static ArrayList unlockQueue;
    public static ArrayList purchaseQueue;
    public static ArrayList pendingList;
    public static ArrayList dailyList;
    public static ArrayList eventList;

    public static ArrayList cacheList;
    /**
     * Item id to Information, filled by loadItems; set to null by reset, after which every lookup
     * here fails until initialize runs again.
     */
    public static DictionaryKeyValue informationMap;
    public static DictionaryKeyValue secondaryMap;


    /**
     * refreshIapCache only starts its worker while this is false, and the worker sets it back to
     * false when it finishes or fails.
     */
    public static boolean productRefreshing;
    /**
     * Set by initialize and cleared by reset; purchaseItem and startBuilding pass it as the
     * listener, so it must exist before a payment starts.
     */
    public static InformationCenter instance;

    /**
     * Returns the currencySymbol field, which refreshIapCache fills from the store listing, not a
     * numeric price.
     */
    public static String getPrice(String itemId) {
        return getInformation(itemId).currencySymbol;
    }

    //applys initial unlocks
    public static void applyInitialUnlocks() {
        //applying initial unlocks
        for (int i = 0; i < informationMap.size(); i++) {
            Iterator iterator = informationMap.keyIterator();
            while (iterator.advance()) {
                // An item whose displayOrder is 0 is unlocked here; the outer loop repeats the
                // whole key scan informationMap.size() times, so unlock can run on the same item
                // more than once.
                if (((Information) informationMap.get(iterator.getCurrent())).displayOrder == 0) {
                    ((Information) informationMap.get(iterator.getCurrent())).unlock();
                }
            }
        }
    }


    /**
     * For any currency type other than 2 this is the item's purchaseCount, which getCostValue uses
     * as the number of compounding steps; type 2 always gives 0, so its cost never grows.
     */
    public static int getCount(String itemId, int currencyType) {
        if (currencyType != 2)
            return getInformation(itemId).purchaseCount;
        return 0;
    }

    /**
     * returns the object Information associated with the given itemId
     *
     * @param itemId
     * @return
     */
    public static Information getInformation(String itemId) {
        // Returns null for an id that was never loaded; most accessors below dereference the
        // result directly.
        return (Information) informationMap.get(itemId);
    }


    public static int getMaxLevel(String itemId) {
        return getInformation(itemId).maxCountAllowed;
    }

    public static int getCategory(String itemId) {
        return getInformation(itemId).category;
    }

    /**
     * @param level
     * @param itemId
     * @return
     */
    public static float getValue(int level, String itemId) {
        // Delegates to getMaxValue for the given level.
        return ((Information) informationMap.get(itemId)).getMaxValue(level);
    }

    public static String getItemText(int level, String itemId) {
        return ((Information) informationMap.get(itemId)).getCurrentName(level);
    }

    public static boolean isNew(String itemId) {
        // Reports the item's unlocked flag.
        return ((Information) informationMap.get(itemId)).unlocked;
    }

    public static String getName(String itemId) {
        return ((Information) informationMap.get(itemId)).displayLabel;
    }

    /**
     * @param level
     * @param itemId
     * @return
     */
    public static String getUnitLabel(int level, String itemId) {
        // Delegates to getNextName for the given level.
        return ((Information) informationMap.get(itemId)).getNextName(level);
    }

    public static int getLevelCount(String itemId) {
        // Items flagged cannotBeUpgraded report 0 levels; others report the number of rows in
        // levels.
        return getInformation(itemId).cannotBeUpgraded ? 0 : getInformation(itemId).levels.length;
    }

    /**
     * Parses the options of the product's first level by splitting them
     * by comma and "|" symbol
     *
     * @param obj
     * @return
     */
    public static com.taltavik.platform.DictionaryKeyValue parseProductOptions(PaymentInformation obj) {
        // The item id of the first entry of the first level is read as comma-separated "key|value"
        // pairs, so "a|1,b|2" gives {a=1, b=2}. Any failure, such as an unknown product, no levels
        // or a pair without "|", is printed and an empty dictionary is returned, dropping the
        // pairs already read.
        try {
            String rawString = getInformation(obj.productId).levels[0][0].getItemId();
            com.taltavik.platform.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.platform.DictionaryKeyValue<String, String>();
            String[] pairs = rawString.split(",");
            for (int j = 0; j < pairs.length; j++) {
                // The bar is escaped because String.split takes a regular expression.
                String[] split = pairs[j].split("\\|");
                dictionaryKeyValue.put(split[0], split[1]);
            }
            return dictionaryKeyValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new com.taltavik.platform.DictionaryKeyValue<>();
    }


    /**
     * @param itemId
     * @return
     */
    public static String getPluralName(String itemId) {
        // Any id containing "life" gets the fixed plural "lives"; every other item appends "s" to
        // its displayName.
        if (itemId.contains("life"))
            return "lives";
        else
            return ((Information) informationMap.get(itemId)).displayName + "s";
    }

    /**
     * @param itemId
     * @param level
     * @param currencyType
     * @return
     */
    public static float getCostValue(String itemId, int level, int currencyType) {
        // The base cost text from getNextValue must parse as a float. Each of purchaseCount rounds
        // then adds multiplier times the current value. For example, base 100 with count 2 and
        // progress 0.1 becomes 110 and then 121. For currency type 2 the count is 0, so the base
        // is returned unchanged.
        float nextValue = Float.parseFloat(getInformation(itemId).getNextValue(level, currencyType));
        //Applying increment in unlock cost;
        int count = getCount(itemId, currencyType);
        for (int i = 0; i < count; i++) {
            nextValue += (getMultiplier(itemId, currencyType) * nextValue);
        }
        return nextValue;
    }

    /**
     * For currency types other than 2 this is the item's progress field, which setBonus writes and
     * resetBonuses clears.
     */
    public static float getMultiplier(String itemId, int currencyType) {
        if (currencyType != 2)
            return getInformation(itemId).progress;
        return 0f;
    }

    //returns Icon name
    public static String getIconName(String itemId) {
        Information information = getInformation(itemId);
        // The Information's description field is what serves as the icon name.
        return information.description;
    }

    /**
     * Returns the remaining build time in minutes, scaled by the bonus of the currency type
     */
    public static int getBuildTime(String itemId, int level, int currencyType) {
        float multiplier = StoreConstants.getDefaultBonus(currencyType);
        // Remaining time is converted to seconds, divided by 60, scaled by the currency bonus and
        // rounded up. For example, 90 seconds with bonus 1 gives 1.5 and then 2 minutes; zero
        // stays 0.
        int minutes = (int) Math.ceil((Time.toSeconds(ItemBuilder.getRemainingTime(itemId, level)) / 60f) * multiplier);
        return minutes;
    }

    /**
     * @param itemId
     * @param level
     * @param currencyType
     * @param currencyItemId
     * @return
     */
    public static int getPurchaseState(String itemId, int level, int currencyType, int currencyItemId) {
        // A null id or level -999 yields state 14 without touching the map; every other case is
        // decided by the item itself.
        if (itemId == null || level == -999)
            return 14;
        else
            return getInformation(itemId).getPurchaseState(level, currencyType, currencyItemId);
    }

    /**
     * Returns the id of the requiredIndex-th owned item of the given category
     * whose elapsed value is at least minimumLevel
     *
     * @param minimumLevel
     * @return
     */
    public static String findItemByCategory(float minimumLevel, int category, int requiredIndex) {
        // count starts at 1, so requiredIndex is 1-based: 2 skips the first qualifying item. Only
        // owned items of the category with elapsed at least minimumLevel qualify, in
        // informationMap's key order. Returns null when fewer items qualify.
        int count = 1;
        Iterator it = informationMap.keyIterator();
        while (it.advance()) {
            Information information = (Information) informationMap.get(it.getCurrent());
            if (information.category == category) {
                if (!information.owned)
                    continue;

                if ((information.elapsed < minimumLevel))
                    continue;
                if (count == requiredIndex) {
                    return information.itemId;
                } else
                    count++;
            }
        }
        return null;
    }

    /**
     * The codes used by these finders match getCategoryCode: 8 is melee, 7 pistols and 1 rifles,
     * and findSecondRifleItem asks for the second qualifying rifle.
     */
    public static String findMeleeItem(float minLevel) {
        return findItemByCategory(minLevel, 8, 1);
    }

    public static String findPistolItem(float minLevel) {
        return findItemByCategory(minLevel, 7, 1);
    }

    public static String findRifleItem(float minLevel) {
        return findItemByCategory(minLevel, 1, 1);
    }

    public static String findSecondRifleItem(float minLevel) {
        return findItemByCategory(minLevel, 1, 2);
    }

    public static String getTimestamp(String itemId) {
        // itemId is not used; every item gets the same time left until tomorrow.
        return Time.timeUntilTomorrow();

    }

    /**
     * @param jsonValue
     * @return
     */
    public static int getCategoryCode(JsonValue jsonValue) {
        // The first eleven section names are compared whole and case-insensitively, while the last
        // four are case-sensitive substring checks, so a name such as "DailyPacksCash2" still
        // gives 11. Unmatched names give -999, which createInformation turns into a plain
        // Information.
        if (jsonValue.name.equalsIgnoreCase("pistols"))
            return 7;
        else if (jsonValue.name.equalsIgnoreCase("rifles"))
            return 1;
        else if (jsonValue.name.equalsIgnoreCase("Character"))
            return 0;
        else if (jsonValue.name.equalsIgnoreCase("melee"))
            return 8;
        else if (jsonValue.name.equalsIgnoreCase("Gadgets"))
            return 9;
        else if (jsonValue.name.equalsIgnoreCase("cashPacks"))
            return 3;
        else if (jsonValue.name.equalsIgnoreCase("goldPacks"))
            return 2;
        else if (jsonValue.name.equalsIgnoreCase("consumable"))
            return 4;
        else if (jsonValue.name.equalsIgnoreCase("Utilities"))
            return 5;
        else if (jsonValue.name.equalsIgnoreCase("comboPacks"))
            return 6;
        else if (jsonValue.name.equalsIgnoreCase("nonConsumables"))
            return 10;
        else if (jsonValue.name.contains("DailyPacksCash"))
            return 11;
        else if (jsonValue.name.contains("DailyPacksGold"))
            return 12;
        else if (jsonValue.name.contains("DailyDeals"))
            return 13;
        else if (jsonValue.name.contains("WeeklyDeals"))
            return 14;

        return -999;
    }

    public static int getLevel(String itemId) {
        // Returns displayOrder, the same field applyInitialUnlocks tests and setLevelForAll
        // writes.
        return getInformation(itemId).displayOrder;
    }

    public static String getFormattedValue(int level, String itemId, int currencyType) {
        return ((Information) informationMap.get(itemId)).getUnitName(level, currencyType);
    }

    /**
     * This method is used to check if you can start a purchase on a item
     * Be it building or upgrading !
     *
     * @param itemId
     * @param level
     * @return
     */

    public static boolean canPurchase(String itemId, int level) {
        // The id must be non-empty. Levels 100 and 101, the amounts purchaseItem uses for states 2
        // and 3, pass regardless of the upgrade flag or level count. Any other level needs an
        // upgradable item and a level below levels.length that is not -999. For an item with 3
        // levels, level 2 passes and level 3 fails.
        return itemId != null && !itemId.equals("") && (level == 100 || level == 101
                        || !getInformation(itemId).cannotBeUpgraded) &&
                (getInformation(itemId).levels.length > level && level != -999
                        || level == 100
                        || level == 101);
    }


    /**
     * The queues are recreated, but the map, secondaryMap and instance become null, so lookups and
     * payments need initialize before further use.
     */
    public static void reset() {
        unlockQueue = new ArrayList<>();
        purchaseQueue = new ArrayList<>();
        informationMap = null;
        secondaryMap = null;
        instance = null;
    }

    public static boolean hasItem(String itemId) {
        // Unlike getInformation followed by a field read, this works for unknown ids.
        return informationMap.containsKey(itemId);
    }


    /**
     * returns the level that is currently owned by player
     *
     * @param itemId
     * @param currencyType
     * @return
     */
    public static int getOwnedCount(String itemId, int currencyType) {
        // A null or empty id gives 0; otherwise the item's getIncrement for the currency type is
        // returned.
        if (itemId == null || itemId.equals(""))
            return 0;
        return getInformation(itemId).getIncrement(currencyType);
    }

    /**
     * Queries all the costs to confirm if the cost of given amount is free or cost it !
     *
     * @param itemId
     * @param amount
     * @return
     */
    public static boolean isFree(String itemId, int amount) {
        // Free only when the cost is zero in currency types 2, 1 and 0; the checks short-circuit,
        // so later costs are not computed once one is non-zero.
        return (getCostValue(itemId, amount, 2) == 0 && getCostValue(itemId, amount, 1) == 0) && getCostValue(itemId, amount, 0) == 0;
    }

    public static void addPendingPurchase(String itemId, int level) {
        // Records "itemId|level", the format removePendingPurchase splits on "|"; nothing is
        // recorded when the item has no upgrade list.
        ArrayList arrayList = getInformation(itemId).getUpgradeList();
        if (arrayList != null)
            arrayList.add(itemId + "|" + level);
    }

    /**
     * returns true if the item is disabled or does not exist
     *
     * @param itemId
     * @return
     */
    public static boolean isDisabled(String itemId) {
        // Unknown ids count as disabled; known items report their hidden flag.
        if (getInformation(itemId) == null)
            return true;
        return getInformation(itemId).hidden;
    }

    public static boolean isActive(String itemId) {
        // Delegates to isConsumable; refreshIapCache uses it to decide whether an
        // already-purchased product still needs onClose.
        return ((Information) informationMap.get(itemId)).isConsumable();
    }


    /**
     * Each listing's cache key is split on "@" into name, store id, type, price text and currency
     * symbol. The store id is then mapped back to a shop item through IAPManager.storeIdToProduct.
     */
    public static void refreshIapCache() {
        if (!productRefreshing) {
            // Information fields and Storage are written from this worker thread, not the thread
            // that called refreshIapCache.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        IAPProduct[] products = IAP.getProductInfoById(IAPManager.getIapIds());

                        // The null test in the loop condition makes a null product array skip the
                        // loop entirely.
                        for (int i = 0; products != null && i < products.length; i++) {
                            // a product the store does not list is null, and keeps its cached info
                            if (products[i] == null)
                                continue;
                            // Each product has its own try, so a malformed entry or an unmapped
                            // item id is printed and the remaining products are still read.
                            try {
                                Debug.logInfo("READING PRODUCT:  " + products[i]);
                                String description = products[i].getCacheKey();
                                String[] parsedDescription = Utility.splitString(description, "@");
                                String productName = InformationCenter.stripParenthesis(parsedDescription[0]);
                                String type = parsedDescription[2];
                                // For example, a price text of "US$1,299.00" becomes "1299".
                                String priceTag = InformationCenter.extractNumber(parsedDescription[3]);
                                String currencySymbol = parsedDescription[4];
                                String iapId = parsedDescription[1];
                                String itemId = (String) IAPManager.storeIdToProduct.get(iapId);
                                try {
                                    // A product that already carries a store purchase gets onClose
                                    // on its Information unless isActive is already true; a
                                    // failure here is printed and caching still goes on.
                                    if (products[i].purchase != null) {
                                        //Activate the item if it already has a purchase
                                        if (!isActive(itemId)) {
                                            getInformation(itemId).onClose();
                                        }
                                    }
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }

                                //caching
                                Storage.putString("cachedInfo_" + itemId, description);

                                // Rifles, pistols and melee (codes 1, 7 and 8) keep their JSON
                                // costs. Other items take the store price as the currency-type-2
                                // entry of both unlock and build cost, plus the store's currency
                                // symbol.
                                if ((getInformation(itemId).category != 8 &&
                                        getInformation(itemId).category != 7 && getInformation(itemId).category != 1)) {
                                    getInformation(itemId).unlockCost.values[2] = Float.parseFloat(priceTag);
                                    getInformation(itemId).buildCost.values[2] = Float.parseFloat(priceTag);
                                    getInformation(itemId).currencySymbol = currencySymbol;
                                    // When Game.ignoreRewards is set, the store's symbol is
                                    // overwritten with "$".
                                    if (Game.ignoreRewards) {
                                        getInformation(itemId).currencySymbol = "$";
                                    }
                                }
                                com.taltavik.riextensions.utilities.Debug.log("Product description added : " + itemId);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (products != null)
                            Debug.logInfo("IAP=> **IAP** Iap Caching successful  " + products.length + "   ");

                        // The flag is cleared on both the success path and the outer failure path.
                        productRefreshing = false;
                    } catch (Exception e) {
                        productRefreshing = false;
                        Debug.logInfo("IAP=> *-*- Error While refreshing IAP cache");
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * returns true if the item is enabled
     *
     * @param itemId
     * @return
     */
    public static boolean isEnabled(String itemId) {
        // Reports the item's special flag.
        return getInformation(itemId).special;
    }

    public static int getOwnedLevel(String itemId) {
        // Delegates to the item's getDefaultLevel.
        return getInformation(itemId).getDefaultLevel();
    }

    /**
     * returns true of given itemId exists in table
     *
     * @param itemId
     * @return
     */
    public static boolean exists(String itemId) {
        return getInformation(itemId) != null;

    }

    public static boolean tryUpgrade(String itemId, int wantedLevel) {
        // True only when wantedLevel is valid for the item and the item reports a level after it.
        if (getInformation(itemId).isValidLevel(wantedLevel))
            return getInformation(itemId).hasNextLevel(wantedLevel);
        return false;
    }

    public static boolean isRestricted(String itemId) {
        return getInformation(itemId).cannotBeUpgraded;
    }

    public static boolean isCurrencyCategory(int category) {
        // applyPurchaseResult passes the payment's requestId here; a match makes the build cost 0
        // and skips the purchase sound.
        return category == 3 || category == 1 || category == 2;
    }

    public static boolean isVisible(String itemId) {
        // Safe for unknown ids, which report false; known items report their owned flag.
        return informationMap.get(itemId) != null && ((Information) informationMap.get(itemId)).owned;
    }

    public static boolean isOwned(String itemId) {
        // Same check as isActive; onPaymentResult consumes the store purchase when this is true.
        return getInformation(itemId).isConsumable();
    }

    public static void hideSoldDailyPacks(ScrollingButtonManager buttonManager) {
        // Every child of the scrolling panel is cast to GUIButtonScrollable, and its guiTag is
        // looked up as a shop item id.
        ArrayList<Entity> buttonScrollables = buttonManager.parent.childrenList;
        for (int j = 0; j < buttonScrollables.size(); j++) {
            GUIButtonScrollable GUIButtonScrollable = (GUIButtonScrollable) buttonScrollables.get(j);

            //if the pack is already sold
            //remove the pack
            if (InformationCenter.getInformation(GUIButtonScrollable.guiTag) instanceof DailyPackInformation
                    && ((DailyPackInformation) InformationCenter.getInformation(GUIButtonScrollable.guiTag)).isStarted) {
                buttonScrollables.remove(GUIButtonScrollable);
                GUIButtonScrollable.hide = true;
                // Removing the child shifts the next one into slot j, so j steps back to avoid
                // skipping it.
                j--;
            }
        }
    }

    public static void applyPurchase(String itemId, int newLevel, int locateInPack, int currencyType) {

        // The item applies the purchase first; the matching "itemId|level" pending entry is
        // removed afterwards.
        getInformation(itemId).handleAction(locateInPack, newLevel, currencyType);
        removePendingPurchase(itemId, newLevel);

        if (PolygonMap.getInstance() != null) {
            refreshScrollButtons();
        }

    }

    public static void refreshScrollButtons() {
        // Nothing happens unless the current view is a GUIGameView that has a scrolling button
        // manager.
        GameView currentView = GameManager.currentView;
        if (currentView instanceof GUIGameView) {
            ScrollingButtonManager scrollingButtonManager = ((GUIGameView) currentView).scrollingButtonManager;
            if (scrollingButtonManager != null) {
                // The buttons play out and the category is laid out again with the new state.
                scrollingButtonManager.selectCategory(scrollingButtonManager.currentCategory);
            }
        }
    }

    public static boolean isMaxed(String itemId) {
        // Unknown ids report false; known items report the result of Information.isFree.
        if (hasItem(itemId))
            return getInformation(itemId).isFree();

        return false;
    }

    /**
     * Loads the shop items from json and applies the rank unlocks
     */
    public static void initialize() {
        // The order matters: a fresh map and fresh queues come first, then the default items,
        // which record the category rotations. After that come the optional second file, the
        // rotation aliases, the side packs, the rank unlocks and the initial unlocks. The IAP
        // refresh starts last.
        instance = new InformationCenter();
        JsonReader jsonReader = new JsonReader();
        JsonValue json = jsonReader.parse(Gdx.files.internal("jsonFiles/shop.json"));
        informationMap = new DictionaryKeyValue<>();
        unlockQueue = new ArrayList<>();
        purchaseQueue = new ArrayList<>();
        StoreConstants.packRotations = new DictionaryKeyValue<>();
        // The GadgetsInShop rotation is a fixed list rather than one read from the JSON.
        StoreConstants.packRotations.put("GadgetsInShop", new String[]{"adrenaline", "airstrike", "doubleDamage", "doubleCash", "doubleJump", "life"});

        // With isDefault true, each category's item ids are also stored as a rotation keyed by its
        // code.
        loadItems(json, true);
        LootCrateStats.load();
        if (!Game.ignoreRewards && Game.loadingComplete) {
            // The second file is read only when rewards are not ignored and loading is complete.
            // Its items replace entries with the same id and are marked partsLoaded, but they add
            // no rotations.
            JsonValue shopIndiaJsonValue = jsonReader.parse(Gdx.files.internal("jsonFiles/shopIndia.json"));
            loadItems(shopIndiaJsonValue, false);
        }
        // Aliases the category-10 (nonConsumables), 3 (cashPacks) and 2 (goldPacks) rotations
        // under the names the shop asks for; this must run after loadItems has stored them.
        StoreConstants.packRotations.put("specialItemScreen", StoreConstants.packRotations.get("10"));
        StoreConstants.packRotations.put("seq_Cash", StoreConstants.packRotations.get("3"));
        StoreConstants.packRotations.put("seq_Gold", StoreConstants.packRotations.get("2"));
        // The side packs are built anew from these combo packs and the stored offers.
        SidePacksManager.allPacks = null;
        SidePacksManager.init();

        //iniatializing rank unlocks
        PlayerRankInfo.registerRankRewards();

        //REFRESHING ITEMS AS PER THE RANK AND BONUSES THAT PLAYER IS ENTITILED TO ;
        for (int i = 0; i < PlayerProfile.currentRank; i++)
            refreshItems(PlayerRankInfo.getRankUnlocks(i + 1));

        // Runs after the rank unlocks, so items with displayOrder 0 end up unlocked whatever the
        // rank.
        applyInitialUnlocks();
        // Store prices are not fetched once premium is unlocked, so prices stay as loaded from
        // JSON.
        if (!Game.premiumUnlocked) {
            refreshIapCache();
        }
    }

    /**
     * @param dailyPackName
     */
    public static void refreshDailyPack(String dailyPackName) {
        ((DailyPackInformation) getInformation(dailyPackName)).claimToday();
    }

    /**
     * @param itemId item to unlock
     */
    public static void unlockItem(String itemId) {
        // The item is saved and then unlocked. The item "smg4" is also equipped in slot 0 and
        // reset.
        Information information = InformationCenter.getInformation(itemId);
        if (itemId != null) {
            information.save();
            information.unlock();
            if (information.itemId.equals("smg4")) {
                GunSlotAndEquip.equipGunByType(itemId, 0, true);
                information.onReset();
            }
        }
    }


    public static int purchaseItem(String itemId, int wantedLevel, int currencyType, int currencyItemId) {
        // With premium unlocked, currency type 2 requests are charged as type 1 instead.
        if (Game.premiumUnlocked && currencyType == 2)
            currencyType = 1;

        int purchaseState = getPurchaseState(itemId, wantedLevel, currencyType, currencyItemId);
        // State 1 pays for wantedLevel as item type 1, state 2 pays amount 100 as type 0, and
        // state 3 pays amount 101 as type 2. onPurchaseComplete later passes that type on as the
        // payment type. States 4, 5 and 11 only give feedback, and every other state does nothing
        // here but is still returned to the caller.
        PaymentInformation paymentInformation = new PaymentInformation(currencyItemId);
        switch (purchaseState) {
            case 1:
                float cost = getCostValue(itemId, wantedLevel, currencyType);
                paymentInformation.configure(itemId, wantedLevel, 1, currencyType, instance, cost);
                PaymentManager.processPayment(paymentInformation);
                break;
            case 2:
                cost = getCostValue(itemId, wantedLevel, currencyType);
                paymentInformation.configure(itemId, 100, 0, currencyType, instance, cost);
                PaymentManager.processPayment(paymentInformation);
                break;
            case 3:
                cost = getCostValue(itemId, wantedLevel, currencyType);
                paymentInformation.configure(itemId, 101, 2, currencyType, instance, cost);
                PaymentManager.processPayment(paymentInformation);
                break;
            case 4:
                SoundManager.playSoundSimple(152, false);
                GameView currentView = GameManager.currentView;
                // The view is told the cost of the wanted level so it can report the shortfall.
                currentView.onInsufficientFunds(0, getCostValue(itemId, wantedLevel, currencyType), "misc");
                break;
            case 5:
                PlatformService.showInfoDialog("UPGRADE FULL", "Upgrade is FULL");
                break;
            case 11:
                PlatformService.showInfoDialog("Unlock Failed", "ONLY PLAYER RANK CAN UNLOCK IT");
                break;
        }
        return purchaseState;
    }

    public static void consumePendingIap() {
        // Every store purchase on record for the known IAP ids is consumed. A null array or a
        // consume failure is caught and only logged, which stops the remaining products.
        IAPProduct[] products = IAP.getProductInfoById(IAPManager.getIapIds());
        try {
            for (int i = 0; i < products.length; i++) {
                if (products[i] != null && products[i].purchase != null) {
                    Debug.logInfo("**IAP** Cosuming " + products[i]);
                    IAP.consumePurchase(products[i].purchase);
                }
            }
        } catch (Exception e) {
            Debug.logInfo("**IAP** " + e.toString());
        }
    }

    /**
     * @param itemId
     * @return always false
     */
    public static boolean isDisabledForSale(String itemId) {
        return false;
    }

    /**
     * Creates a information Object and returns it with respect to the category of the item
     *
     * @param itemId
     * @param jsonValue
     * @return
     */
    public static Information createInformation(String itemId, JsonValue jsonValue) {
        Information information;
        // The category comes from the parent section's name, and it picks the Information
        // subclass. Codes without a branch, including -999, get a plain Information. populate then
        // reads the item's "ItemInfo" child.
        int category = getCategoryCode(jsonValue.parent);
        if (category == 1 || category == 7 || category == 8) {
            information = new GunAndMeleeItems(itemId, category);
        } else if (category == 0) {
            information = new CharacterItems(itemId, category);
        } else if (category == 4) {
            information = new ConsumableItems(itemId, category);
        } else if (category == 9) {
            information = new Gadgets(itemId, category);
        } else if (category == 5) {
            information = new UtilitiesItems(itemId, category);
        } else if (category == 3
                || category == 2) {
            information = new CreditPacks(itemId, category);
        } else if (category == 11 || category == 12) {
            information = new DailyPackInformation(itemId, category, jsonValue);
        } else if (category == 10) {
            information = new NonConsumables(itemId, category);
        } else if (category == 6 ||
                category == 13
                || category == 14) {
            information = new ComboPack(itemId, category, jsonValue);
        } else {
            information = new Information(itemId, category);
        }
        information.populate(jsonValue, information.category, jsonValue.get("ItemInfo"));
        return information;
    }

    /**
     * Parses the categorys and items within the given category
     *
     * @param json
     * @param isDefault
     */
    public static void loadItems(JsonValue json, boolean isDefault) {
        String[] items;

        // Each top-level child is a category section, and each child of a section is an item whose
        // name becomes its id; a later item with the same id overwrites the earlier one.
        for (int j = 0; j < json.size; j++) {
            items = new String[json.get(j).size];
            for (int i = 0; i < json.get(j).size; i++) {
                items[i] = json.get(j).get(i).name;
                // The section is looked up again by name, which with JsonValue.get returns the
                // first child of that name, so it matches json.get(j) only while section names are
                // unique.
                informationMap.put(json.get(j).get(i).name, createInformation(items[i], json.get(json.get(j).name).get(i)));
                if (!isDefault)
                    ((Information) informationMap.get(json.get(j).get(i).name)).partsLoaded = true;
            }
            // Rotations are keyed by the category code as text, for example "10", "3" or "2",
            // which initialize then aliases.
            if (isDefault)
                StoreConstants.packRotations.put("" + getCategoryCode(json.get(j)), items);
        }

    }

    /**
     * @param displayOrder
     * @param itemIds
     *            sets the shop level for all items
     */
    public static void setLevelForAll(String[] itemIds, int displayOrder) {
        // Ids not in the map are skipped, and any failure on one id is printed without stopping
        // the rest.
        for (int i = 0; i < itemIds.length; i++) {
            try {
                if (getInformation(itemIds[i]) != null)
                    getInformation(itemIds[i]).displayOrder = displayOrder;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Extracts the numeric part of a formatted price
     *
     * @param s
     * @return
     */
    public static String extractNumber(String s) {
        // start is the first digit, and end is the last digit found scanning down to index 1. If
        // there are no digits, the whole string is kept. For "US$1,299.00" the slice is
        // "1,299.00", trimming gives "1,299", and removing commas gives "1299".
        int startIndex = 0;
        int endIndex = s.length() - 1;
        //skipping the currency code
        for (int i = 0; i < s.length(); i++) {

            if (Character.isDigit(s.charAt(i))) {
                startIndex = i;
                break;
            }
        }

        for (int i = s.length() - 1; i > 0; i--) {
            if (Character.isDigit(s.charAt(i))) {
                endIndex = i;
                break;
            }
        }
        s = s.substring(startIndex, endIndex + 1);
        return "" + trimTrailingZeros(s).replace(",", "");
    }

    public static String trimTrailingZeros(String numberValue) {
        int index = numberValue.indexOf(".");
        // without a decimal point there are no trailing zeros to remove
        if (index < 0)
            return numberValue;
        // Scans back from the end toward the point: "2.50" gives "2.5", and "3.00" gives "3" once
        // only zeros follow the point.
        for (int i = numberValue.length() - 1; i > index; i--) {
            if (numberValue.charAt(i) != '0') {
                return numberValue.substring(0, i + 1);
            }
        }
        return numberValue.substring(0, index);
    }

    //get String from iap
    public static String stripParenthesis(String s) {
        // Everything from the first "(" on is cut, so "Gold Pack (x)" becomes "Gold Pack " with
        // its trailing space kept.
        if (s.contains("("))
            return s.substring(0, s.indexOf("("));
        else
            return s;
    }

    public static void startBuilding(String itemId, int wantedLevel, int currencyType, int currencyItemId) {
        // Only state 9 starts a build. The amount paid is the build time in minutes from
        // getBuildTime, and item type 4 makes onPurchaseComplete route the result to resetSlot.
        if (getPurchaseState(itemId, wantedLevel, currencyType, currencyItemId) == 9) {
            float cost = getBuildTime(itemId, wantedLevel, currencyType);
            PaymentInformation paymentInformation = new PaymentInformation(currencyItemId);
            paymentInformation.configure(itemId, wantedLevel, 4, currencyType, instance, cost);
            PaymentManager.processPayment(paymentInformation);
        } else {
            PlatformService.showInfoDialog("Not in building state", "not in building queue");
        }
    }

    @Override
    public void onPaymentResult(PaymentInformation paymentInformation, int status) {
        Debug.logInfo("On Payment event: " + status);
        // When Game.debugEnabled is set, a currency-2 result without a store purchase is ignored
        // entirely, including the timestamp below.
        if (Game.debugEnabled && paymentInformation.getPurchase() == null && paymentInformation.currencyType == 2) {
            return;
        }
        // Every remaining currency-2 result, whatever its status, stores the local time of the
        // last store purchase.
        if (paymentInformation.currencyType == 2)
            Storage.putString("IAP_PURCHASED_TIME_LAST", "" + PlatformService.getLocalTime());
        switch (status) {
            case 101:
                //consumable purchases are consumed so that they can be bought again
                if (isOwned(paymentInformation.productId) && paymentInformation.currencyType == 2
                        && paymentInformation.getPurchase() != null)
                    IAP.consumePurchase(paymentInformation.getPurchase());
                onPurchaseComplete(paymentInformation);
                break;
            case 103:
                // Unlike status 101, this consumes the store purchase for any currency type, as
                // long as the item passes isOwned and a purchase exists.
                if (isOwned(paymentInformation.productId) && paymentInformation.getPurchase() != null)
                    IAP.consumePurchase(paymentInformation.getPurchase());
                onPurchaseComplete(paymentInformation);
                break;
            case 105:
                // Status 105 is only logged; statuses without a case are ignored after the
                // timestamp.
                Debug.logInfo("IAP response failed for " + paymentInformation.productId);
                break;
        }
    }

    /**
     * Logs purchaseSuccessful with the product id and ShopManagerV2.place; an analytics failure is
     * printed and does not affect the purchase.
     */
    public final void trackPurchase(PaymentInformation paymentInformation) {
        try {
            com.taltavik.platform.DictionaryKeyValue data = new com.taltavik.platform.DictionaryKeyValue<String, String>();
            data.put("productID", paymentInformation.productId);
            data.put("place", ShopManagerV2.place);
            AnalyticsManager.logEvent("purchaseSuccessful", data, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Applies a completed payment according to its item type and logs it
     *
     * @param paymentInformation
     */
    public void onPurchaseComplete(PaymentInformation paymentInformation) {
        if (paymentInformation.currencyType == 2)
            Game.trackEvent("CgkI24a4iNEJEAIQJQ");
        // Item types 0, 1 and 2 go to applyPurchaseResult as its payment type, with requestId
        // passed as the category argument. Type 4 starts resetSlot with amount as the level. Other
        // types are only tracked, and tracking runs after every branch.
        switch (paymentInformation.itemType) {
            case 0:
                applyPurchaseResult(paymentInformation.productId, paymentInformation.amount, 0, paymentInformation.currencyType, paymentInformation.requestId);
                break;
            case 1:
                applyPurchaseResult(paymentInformation.productId, paymentInformation.amount, 1, paymentInformation.currencyType, paymentInformation.requestId);
                break;
            case 2:
                applyPurchaseResult(paymentInformation.productId, paymentInformation.amount, 2, paymentInformation.currencyType, paymentInformation.requestId);
                break;
            case 4:
                resetSlot(paymentInformation.productId, paymentInformation.amount);
                break;
        }
        trackPurchase(paymentInformation);
    }


    /**
     * Queues the purchase and starts building the item
     *
     * @param itemId
     * @param currentNumber
     * @param paymentType
     * @param currencyType
     * @param category
     */
    public static void applyPurchaseResult(String itemId, int currentNumber, int paymentType, int currencyType, int category) {
        // The pending entry is added before the build starts, so it is listed while ItemBuilder
        // runs. The build cost is 0 for a currency category and otherwise getCost for the level in
        // the paid currency.
        addPendingPurchase(itemId, currentNumber);
        ItemBuilder.startBuild(itemId, currentNumber, paymentType, isCurrencyCategory(category) ? 0L : getInformation(itemId).getCost(currentNumber, true, currencyType), category);
        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().sendGUIExternalEvent(8000);
        }
        if (!isCurrencyCategory(category))
            SoundManager.playSoundSimple(153, false);
    }

    /**
     * Initiates the shop upgrade more like a quick upgrade
     *
     * @param itemId
     */
    public static void resetSlot(String itemId, int level) {
        // Delegates straight to the item's startBuild for the given level, without a payment
        // check.
        getInformation(itemId).startBuild(level);
    }


    /**
     * Resets the item if it is equipable and informs the game menu
     *
     * @param itemId
     */
    public static void refreshItem(String itemId) {
        // Only equipable items are reset; the menu is notified with event 8001 when a PolygonMap
        // instance exists.
        if (getInformation(itemId).isEquipable()) {
            getInformation(itemId).onReset();
            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().sendGUIExternalEvent(8001);
            }
        }
    }

    /**
     * @param itemId Loads the item if it is equipable and informs the game menu
     */
    public static void upgradeItem(String itemId) {
        // A null id returns at once; otherwise only equipable items run onLoad, and the same 8001
        // event is sent.
        if (itemId == null)
            return;
        if (getInformation(itemId).isEquipable()) {
            getInformation(itemId).onLoad();
            if (PolygonMap.getInstance() != null) {
                PolygonMap.getInstance().sendGUIExternalEvent(8001);
            }
        }
    }


    /**
     * Unlock lists are applied for ranks 1 through currentRank, so rank 0 unlocks nothing; this
     * repeats the rank loop in initialize.
     */
    public static void refreshRankItems() {
        //REFRESHING ITEMS AS PER THE RANK AND BONUSES THAT PLAYER IS ENTITILED TO ;
        for (int i = 0; i < PlayerProfile.currentRank; i++)
            refreshItems(PlayerRankInfo.getRankUnlocks(i + 1));
    }


    /**
     * @param itemIds itemIds array of itemIds to unlock
     */
    public static void refreshItems(String[] itemIds) {
        // Unknown ids are skipped, but one try wraps the whole loop, so a null array or a failing
        // unlock stops the remaining ids.
        try {
            for (int i = 0; i < itemIds.length; i++) {
                if (getInformation(itemIds[i]) != null)
                    getInformation(itemIds[i]).unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetBonuses() {
        //resetting bonuses to 0
        Iterator it = informationMap.keyIterator();
        while (it.advance()) {
            ((Information) informationMap.get(it.getCurrent())).progress = 0;
            ((Information) informationMap.get(it.getCurrent())).purchaseCount = 0;
        }
    }

    public static String getFormattedTime(String itemId, int level, int nextId) {
        // nextId is passed to getCost as its currency argument, and the result is formatted as a
        // short duration.
        return Time.formatDurationShort(getInformation(itemId).getCost(level, true, nextId));
    }

    public static void setBonus(String itemId, float bonus) {
        getInformation(itemId).progress = bonus;
    }

    public static String getComboName(String itemId) {
        // Casts to ComboPack, so an item of any other type throws ClassCastException.
        return ((ComboPack) getInformation(itemId)).category2;
    }

    public static String getSubtitle(String itemId) {
        return ((Information) informationMap.get(itemId)).getDisplayName();
    }

    public static float getDiscountPercent(String itemId, int currencyType, float multiplier, float value) {
        // When the item is locked for the currency type, the spawn weight is turned into a
        // fraction, for example 25 into 0.25; otherwise 0.
        if ((getInformation(itemId).isLocked(currencyType)))
            return getInformation(itemId).getSpawnWeight(value, multiplier) / 100f;
        else
            return 0;

    }
    /**
     * @return Array of visible daily packs
     */
    public static String[] getVisibleDailyPacks() {
        // Cash daily packs (rotation "11") come before gold daily packs ("12"). Only packs whose
        // isStarted is set are kept, and each id must map to a DailyPackInformation.
        String[] visibleDailyPacks = Utility.concatArrays(StoreConstants.packRotations.get("11"), StoreConstants.packRotations.get("12"));
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < visibleDailyPacks.length; i++) {
            if (((DailyPackInformation) getInformation(visibleDailyPacks[i])).isStarted)
                arrayList.add(visibleDailyPacks[i]);
        }
        return (String[]) arrayList.toStringArray();
    }

    /**
     * @param itemId
     * @param level  removes the pending purchases of the item for the given level
     */
    public static void removePendingPurchase(String itemId, int level) {
        ArrayList arrayList = getInformation(itemId).getUpgradeList();
        if (arrayList == null)
            return;
        for (int i = 0; i < arrayList.size(); i++) {
            // Entries use the "itemId|level" form written by addPendingPurchase; id and level are
            // both compared case-insensitively.
            String[] psTemp = Utility.splitString((String) arrayList.get(i), "\\|");
            if (psTemp[0].equalsIgnoreCase(itemId) && psTemp[1].equalsIgnoreCase(level + "")) {
                arrayList.removeAt(i);
            }
        }
    }

    /**
     * @param dailyPackName get pending rewards as text
     * @return
     */
    public static String getDailyPackText(String dailyPackName) {
        return ((DailyPackInformation) getInformation(dailyPackName)).getPendingRewardText();
    }

}

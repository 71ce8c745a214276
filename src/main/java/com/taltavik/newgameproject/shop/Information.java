/*
 * Holds one shop item's settings and upgrade state. populate builds it from a JSON node whose
 * children are upgrade parts plus one "ItemInfo" entry, reading item settings from a second node.
 * Progress lives in upgradeLevels, one current index per part into the level tables in levels, and
 * is kept in Storage under saveKey as the indexes joined by "|"; the part count and a cached store
 * price use keys of their own. The getters serve the shop UI: getPurchaseState turns build queue,
 * lock, ownership and wallet state into a numeric code, while getNextValue and getCost report
 * prices and build times, with 100 and 101 standing for build and unlock instead of a part index.
 * handleAction applies a finished purchase by saving, upgrading or unlocking.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

public class Information
{
   
    public String saveKey;
    public final String itemId;
    public boolean unlocked;
    public boolean owned;
    public boolean hidden;
    /**
     * Cap kept when the item's JSON has no maxCountAllowed; populate uses the same number as its
     * fallback.
     */
    public int maxCountAllowed = 9999999;
    public String currencySymbol;
    public long purchaseBuildTime;
    public long purchaseBuildTimeGold;
    public long unlockBuildTime;
    public float buildDiscount;
    public float unlockDiscount;
    public boolean realMoney;
    public String description;
    public int category;
    public boolean consumable;
    public boolean equipable;
    public boolean cannotBeUpgraded;
    public String displayName;
    public boolean special;
    public int displayOrder;
    public int maxParts;
    public int currentParts;
    public boolean partsLoaded;
    public String weaponType;
    public String unlockCondition = "";
    public boolean useIndiaImage;
            
    public float progress = 0;
    public String displayLabel = "";
    public int purchaseCount = 0;
    public float elapsed = 0.0f;
    /**
     * Kept unless the item's JSON gives its own expiryTime.
     */
    public float expiryTime = 48.0f;
    
    /**
     * levels[part][level] is each part's level table and upgradeLevels[part] the current index
     * into it, running from 0 to levels[part].length - 1.
     */
    public InformationUnit[][] levels;
    public int[] upgradeLevels;
    public Cost unlockCost;
    public Cost buildCost;
    public Cost baseCost;


    public Information(String id, int category)
    {
        this.itemId = id;
        this.category = category;
    }

    public void populate(JsonValue arg0,int category,  JsonValue arg1)
    {
        Debug.logInfo("POPULATE INFORMATION FOR "+arg0.name);
        saveKey = arg0.name;
        // Every child of arg0 is an upgrade part except the settings entry, so one is subtracted
        // when arg1 is given: a node with four children yields three parts.
        int lvlCount = arg0.size;
        if (arg1 != null) {
            lvlCount--;
        }
        upgradeLevels = new int[lvlCount];
        levels = new InformationUnit[lvlCount][];

        // Only the exact string "true" marks an item consumable, and categories 2, 3, 13 and 14
        // are consumable regardless of the JSON.
        consumable = arg1.has("consumable") && arg1.getString("consumable").equals("true");
        if(category == 2 || category == 3 || category == 13 || category == 14)
        {
            consumable = true;
        }
        equipable = arg1.has("equipable");
        realMoney = arg1.has("realMoney");
        cannotBeUpgraded  = arg1.has("cannotBeUpgraded");
        unlockCost = new Cost(arg1.getString("unlockCost"));
        buildCost = new Cost(arg1.getString("buildCost"));
        baseCost = new Cost("1,0,0");
        // The gold build time starts equal to the normal one and is replaced only when the JSON
        // has its own gold value.
        purchaseBuildTimeGold = purchaseBuildTime = Time.parseDuration(arg1.getString("purchaseBuildTime"));
        if (arg1.has("purchaseBuildTimeGold")) {
			purchaseBuildTimeGold = Time.parseDuration(arg1.getString("purchaseBuildTimeGold"));
		}
        unlockBuildTime = Time.parseDuration(arg1.getString("unlockBuildTime"));
        if (Game.premiumUnlocked) {
            unlockBuildTime = 0;
        }
        loadWeaponType(arg1);
        
        //Load saved levels, or start every level at zero
        loadSaved(arg0);
        
        description = arg1.has("description") ? arg1.getString("description") : "No description";
        // The value is parsed as an integer, so a non-numeric maxCountAllowed throws
        // NumberFormatException out of populate.
        maxCountAllowed = Integer.parseInt(arg1.has("maxCountAllowed") ? arg1.getString("maxCountAllowed"): "9999999");
        unlockCondition = arg1.has("unlockCondition") ? arg1.getString("unlockCondition") : "";
        useIndiaImage = arg1.has("useIndiaImage");
        
        // loadCache may later swap "$" for a locale symbol; premium builds show no symbol.
        currencySymbol = "$";
        if(Game.premiumUnlocked == true)
        {
            currencySymbol = "";
        }
        // Only the part-collecting categories read maxParts, defaulting to 7, and the stored part
        // count, which is 0 when nothing is saved.
        if (this.hasParts()) {
            if (arg1.has("maxParts")) {
                this.maxParts = Integer.parseInt(arg1.getString("maxParts"));
            } else {
                this.maxParts = 7;
            }
            this.currentParts = Integer.parseInt(Storage.getString(this.itemId+"_parts", "0"));
        }
        // Owned items count as fully assembled whatever part count was stored.
        if (this.owned) {
            this.currentParts = this.maxParts;
        }

        if(arg1.has("displayName"))
            {
            displayName = arg1.getString("displayName");
        }
        
        int part = -1;
        for (int i = 0; i < arg0.size; i++)
        {
            JsonValue value = arg0.get(i);
            
            if(value.name.equalsIgnoreCase("ItemInfo"))
            {
                continue;
            }
            
            // Indexed by part position, counting only upgrade parts, so ItemInfo may appear
            // anywhere among the children.
            levels[++part] = new InformationUnit[value.size];
            for (int j = 0; j < value.size; j++)
            {
                // Each level's "value" string becomes the unit's name, which getCurrentName,
                // getNextName and getMaxValue read back.
                String name = value.get(j).getString("value");
                long buildTime = Time.parseDuration(value.get(j).getString("buildTime"));
                long buildTimeGold = buildTime;
                // A level's gold time falls back to its normal time, as the item build time does.
                if (value.get(j).has("buildTimeInMilliSecondsGold")) {
                    buildTimeGold = Time.parseDuration(value.get(j).getString("buildTimeInMilliSecondsGold"));
                }
                
                Cost upgradeCost = new Cost(value.get(j).getString("upgradeCost"));
                Cost instantBuildCost = new Cost(value.get(j).getString("instantBuildCost"));
                Cost speedUpCost = new Cost(value.get(j).getString("speedUPCost"));
                InformationUnit infoUnit = new InformationUnit(upgradeCost, instantBuildCost, speedUpCost, name, buildTime, buildTimeGold);
                                
                levels[part][j] = infoUnit;
                
            }
        }
        
        displayLabel = displayName;
        if(arg1.has("expiryTime"))
        {
            expiryTime = Float.parseFloat(arg1.getString("expiryTime"));
        }

        // The cache runs only outside premium builds, and premium builds then zero the unlock cost
        // and all build times, overriding the values read earlier in populate.
        if(Game.premiumUnlocked == false)
        {
            loadCache();
        }


        if (Game.premiumUnlocked) {
            unlockCost = new Cost("0,0,0");
            unlockBuildTime = 0;
            purchaseBuildTime = 0;
            purchaseBuildTimeGold = 0;
        }
    }
    
    /**
     * One entry per part, each followed by "|": levels 2, 0 and 1 are stored as "2|0|1|". Saving
     * also marks the item owned.
     */
    public void save() {
        owned = true;
        String level = "";
        for (int i = 0; i < upgradeLevels.length; i++) {
            level += (upgradeLevels[i] + "|");
        }
        Storage.putString(saveKey, level);
    }

    public void startBuild(int i) {
        ItemBuilder.completeBuild(itemId,i);
    }
    
    public boolean isLocked(int i)
    {
        return false;
    }
    
    public void loadWeaponType(JsonValue info)
    {
        if(info.has("gunType"))
        {
            // gunType wins when both keys are present; with neither, the type is an empty string.
            weaponType = info.get("gunType").asString();
        }
        else if(info.has("meleeType"))
        {
            weaponType = info.get("meleeType").asString();
        }
        else
        {
            weaponType = "";
        }
    }
    
    public void onClose()
    {
       
    }

    public void saveParts() {
        // Written as a decimal string under the same key populate reads the part count from.
        Storage.putString(this.itemId +"_parts", ""+currentParts);
    }

    public void unlock() {
        unlocked = true;
    }
    
    public void upgrade(int i, String itemId) {
        // Raises part i by one and rewrites the whole level string in the save format, so storage
        // matches after every upgrade.
        upgradeLevels[i]++;
        String level = "";
        for (int j = 0; j < upgradeLevels.length; j++) {
            level += (upgradeLevels[j] + "|");
        }
        Storage.putString(this.saveKey, level);
        // The tracked event fires for this item id only, when the upgrade leaves every part at its
        // last level.
        if (this.itemId.equals("laserGun")) {
            if (isMaxed()) {
                Game.trackEvent("CgkI24a4iNEJEAIQJg");
            }
        }
    }

    public int getIncrement(int arg0)
    {
        // Adrenaline's first part steps by 100; every other item and part steps by 1.
        if(itemId.equals("adrenaline"))
        {
            if(arg0==0)
            {
                return 100;
            }
        }
        return 1;
    }
    
    public boolean isFree()
    {
        return false;
    }

    /**
     * This method will be called if item is bought
     */
    public void handleAction(int arg0, int b, int category)
    {
        // Currency purchases skip the on-screen notification; other items queue one with the item
        // id and b.
        boolean isCurrency = InformationCenter.isCurrencyCategory(category);

        // 0 records a purchase, 1 upgrades part b, 2 unlocks and saves; the sound plays after any
        // value, including ones with no case.
        switch(arg0)
        {
        case 0:
            save();
            if(isCurrency == false)
            {
                MessageNotificationOnGUIPurchase.queueMessage(itemId, b);
            }
            break;
        case 1:
            upgrade(b, saveKey);
            if(isCurrency == false)
            {
                MessageNotificationOnGUIPurchase.queueMessage(itemId, b);
            }
            break;
        case 2:
            unlock();
            save();
            break;
        }
        SoundManager.playSoundSimple(153, false);
    }
            
    public int getDefaultLevel()
    {
        return 0;
    }
    
    public boolean hasNextLevel(int a)
    {
        // True while the current index is not the part's last: a part with 4 levels returns false
        // at level 3.
        return upgradeLevels[a]!= levels[a].length-1;
    }

    public boolean isValidLevel(int a)
    {
        // The codes -999, 100 and 101 are never taken as part indexes, even if levels has that
        // many entries; other values below levels.length pass.
        if(a == -999)
        {
            return false;
        }
        else if(a == 101 || a == 100)
        {
            return false;
        }
        else if(a < levels.length)
        {
            return true;
        }

        return false;
    }

    public void onReset()
    {

    }

    public void onLoad()
    {

    }

    public int getLevel(int part)
    {
        return upgradeLevels[part];
    }

    public String getCurrentName(int part)
    {
        return levels[part][upgradeLevels[part]].getItemId();
    }

    public int getSpawnWeight(float a, float d)
    {
        // Weights fall as a rises: a = 0.25 gives 7, a = 0.6 gives 3, and 0.8 or more gives 0.
        if(a<0.1f)
        {
            return 10;
        }
        else if(a<0.2f)
        {
            return 8;
        }
        else if(a<0.3f)
        {
            return 7;
        }
        else if(a<0.5f)
        {
            return 5;
        }
        else if(a < 0.8f)
        {
            return 3;
        }
        return 0;
    }

    public float getMaxValue(int part)
    {
        InformationUnit[] values = levels[part];
        // The last level's name is parsed as a float, so a non-numeric name throws
        // NumberFormatException.
        return Float.parseFloat(values[values.length-1].getItemId());
    }

    public String getNextName(int part)
    {
        if(!hasNextLevel(part))
        {
            return "MaxUpgradeReached";
        }
        return levels[part][upgradeLevels[part]+1].getItemId();
    }

    public String getNextValue(int arg0, int arg1)
    {

        if(arg0 == 101)
        {
            // The discount is a percentage: an unlock cost of 200 with unlockDiscount 25 gives 200
            // - 200*25/100 = 150.
            return ""+(unlockCost.getValue(arg1) - unlockCost.getValue(arg1)*unlockDiscount/100);
        }
        else if(arg0 == 100)
        {
            return ""+(buildCost.getValue(arg1) - buildCost.getValue(arg1)*buildDiscount/100);
        }
        // For a real part the price is the next level's discounted cost, and "Purchased" once the
        // part has no further level.
        int level = getLevel(arg0)+1;
        if(level >= levels[arg0].length)
        {
            return "Purchased";
        }
        return ""+levels[arg0][getLevel(arg0)+1].getDiscountedCost(arg1);
    }

    public ArrayList getUpgradeList()
    {
        return null;
    }

    /**
     * Returns a build time, not a price: currency 2 always gets 0, 101 the unlock time, 100 the
     * gold or normal purchase time, and a part index the current or, with next set, the following
     * level's time.
     */
    public long getCost(int level, boolean next, int currencyIndex)
    {
        if(currencyIndex == 2)
        {
            return 0;
        }
        if(level == 101)
        {
            // Lets send claim build time
            return unlockBuildTime;
        }
        else if(level == 100)
        {
            if (currencyIndex == 0) {
                return purchaseBuildTimeGold;
            }
            return purchaseBuildTime;
        }
        if (next) {
            return levels[level][upgradeLevels[level]+1].getTime(currencyIndex);
        }
        return levels[level][upgradeLevels[level]].getTime(currencyIndex);
    }

    /**
     * Returns a UI state code. Queued builds come first, then locked state, then unowned, then
     * upgrade state; 101 and 100 mean unlock and build, and any other value is a part index. Costs
     * are read in currency arg1; the last argument is the caller's category, as subclasses pass it.
     */
    public int getPurchaseState(int arg0, int arg1, int currencyIndex)
    {
        // A queued build for this item and part overrides every other state.
        if(ItemBuilder.isQueued(itemId, arg0))
        {
            return 9;
        }
        if(unlocked == false)
        {
            if(arg0 == 101)
            {
                // Item is not purchaseable or claimable
                if(unlockCost.isZero())
                {
                    return 15;
                }
                else if(unlockCost.isFree(arg1))
                {
                    return 11;
                }
                else if(!PlayerWallet.canAfford(unlockCost.getValue(arg1), arg1))
                {
                    // Item not owned cant afford
                    return 4;
                }
                return 3;
            }
            return 8;
        }
        // Once unlocked, the unlock code 101 always reports 10.
        if(arg0 == 101)
        {

            return 10;
        }

        // An unowned item can only be built through code 100; any other part index reports 7.
        if(owned == false)
        {

            if(arg0 == 100)
            {
                if(PlayerWallet.canAfford(buildCost.getValue(arg1), arg1))
                {
                    return 2; // Can buy
                }
                else
                {
                    return 4; // Can show dialog

                }
            }
            return 7;
        }

        if(arg0 == 100)
        {
            return 5;
        }

        // A part at its last level reports 12; otherwise the next level's discounted cost decides
        // between 1 and 4, e.g. part 0 at level 1 of 3 with enough funds gives 1.
        if(!hasNextLevel(arg0))
        {
            return 12;
        }

        if(PlayerWallet.canAfford(levels[arg0][upgradeLevels[arg0]+1].getDiscountedCost(arg1), arg1))
        {
            return 1;
        }
        return 4;
    }

    public String getUnitName(int result, int unitNum) 
    {
        return levels[result][unitNum].getItemId();
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isMaxed()
    {
        if (!owned) {
            return false;
        }
        // Starts false with no parts, so an item without parts is never maxed; tables of length 3
        // and 4 at levels 2 and 3 return true.
        boolean result = upgradeLevels.length > 0;
        // Every part must be at its last level for the result to be true.
        for (int i = 0; i < upgradeLevels.length; i++) {
            result = result && upgradeLevels[i]==(levels[i].length-1);
        }
        return result;
    }

    public boolean isConsumable()
    {
        return consumable;
    }

    public void incrementCount()
    {
        this.purchaseCount++;
    }
    
    public final void loadSaved(JsonValue arg0) {
        String defaultLevel = "";
        // One "0|" per part, e.g. "0|0|" for two parts, matching the save format.
        for (int i = 0; i < upgradeLevels.length; i++) {
            defaultLevel += ("0|");
        }
        // Any saved string means the item was bought: it is unlocked, its part count set to
        // maxParts, and it is marked owned except in categories 9, 4, 11, 12, 13 and 14.
        String level = Storage.getString(arg0.name, null);
        String[] loadedlevel = null;
        if (level != null) {
            loadedlevel = Utility.splitString(level, "\\|");
            if (this.category == 9 || this.category == 4 || this.category == 12 || this.category == 11 || category==14 || category==13) {

            } else {
                owned = true;
            }
            this.unlock();
            this.currentParts = this.maxParts;
        } else {
            loadedlevel = Utility.splitString(defaultLevel, "\\|");
            owned = false;
        }
        // With no parts nothing is parsed, but the unlock and owned flags set above still hold.
        if (this.upgradeLevels.length == 0) {
            return;
        }
        // Each entry fills the part at the same index, so entries 2, 0 and 1 restore those levels.
        for (int i = 0; i < loadedlevel.length; i++) {
            this.upgradeLevels[i] = Integer.parseInt(loadedlevel[i]);
        }
    }

    public boolean hasParts() {
        return this.category == 8 || this.category == 7 || this.category == 1;
    }

    public boolean isEquipable() {
        return this.equipable;
    }

    public void loadCache() 
    {
        // The cache is one string under "cachedInfo_" plus the item id; when it is missing, "null"
        // or empty, prices stay as loaded.
        String tempCache = Storage.getString("cachedInfo_"+itemId, null);

        if(tempCache == null || tempCache.equals("null") || tempCache.equals(""))
        {
            return;
        }
        // Old values are kept so any failure while parsing puts the item back as it was.
        String displayNameOld = displayName;
        float unlockCostOld = unlockCost.values[2];
        float buildCostOld = buildCost.values[2];
        String currencySymbolOld = currencySymbol;
        
        try
        {
            String tempCacheArr[] = Utility.splitString(tempCache, "@");
            InformationCenter.stripParenthesis(tempCacheArr[0]);
            // Field 3 holds the price, of which only the number is kept, and field 4 the currency
            // symbol; the price replaces value index 2 of both unlock and build costs.
            String priceDollar = InformationCenter.extractNumber(tempCacheArr[3]);
            String localeCurrencySymbol = tempCacheArr[4];

            unlockCost.values[2] = Float.parseFloat(priceDollar);
            buildCost.values[2] = Float.parseFloat(priceDollar);
            currencySymbol = localeCurrencySymbol;
        }
        catch (NumberFormatException e)
        {
            // Both catch blocks restore the same values, so a short cache string or a bad number
            // leaves the item unchanged.
            displayName = displayNameOld;
            unlockCost.values[2] = unlockCostOld;
            buildCost.values[2] = buildCostOld;
            currencySymbol = currencySymbolOld;
        }
        catch (Exception e2)
        {
            displayName = displayNameOld;
            unlockCost.values[2] = unlockCostOld;
            buildCost.values[2] = buildCostOld;
            currencySymbol = currencySymbolOld;
        }
        
    }
}

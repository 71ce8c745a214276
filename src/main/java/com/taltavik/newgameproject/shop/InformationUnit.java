/*
 * Holds one level's pricing for a shop item: copies of three Cost objects, an item id and two
 * durations. With Game.premiumUnlocked set at construction, a currency-0 base cost moves into
 * currency 1 when that slot is 0, and both times become 0. getDiscountedCost takes discountPercent
 * percent off the base cost.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;

public class InformationUnit {
    public float discountPercent;
    public Cost baseCost;
    public Cost maxCost;
    public Cost finalCost;
    public String itemId;
    public long primaryTime;
    public long secondaryTime;

    public InformationUnit(Cost prevCost, Cost baseCost, Cost maxCost, String itemId, long time, long time2) {
        // Each field gets the previous parameter: prevCost becomes baseCost, baseCost becomes
        // maxCost and maxCost becomes finalCost, each copied through the Cost constructor.
        this.baseCost = new Cost(prevCost);
        this.maxCost = new Cost(baseCost);
        if (Game.premiumUnlocked) {
            if (this.baseCost.values[1] == 0)
                this.baseCost.values[1] = this.baseCost.values[0];
            this.baseCost.values[0] = 0;
        }
        this.finalCost = new Cost(maxCost);
        this.itemId = itemId;
        this.primaryTime = time;
        this.secondaryTime = time2;
        if (Game.premiumUnlocked) {
            primaryTime = 0;
            secondaryTime = 0;
        }
    }

    public String getItemId() {
        return itemId;
    }

    public long getTime(int type) {
        if (type == 1) {
            return primaryTime;
        } else
            return secondaryTime;
    }

    public float getDiscountedCost(int currencyType) {
        // For example, a base cost of 200 with discountPercent 25 gives 200 - 50 = 150.
        return baseCost.getValue(currencyType) - baseCost.getValue(currencyType) * discountPercent / 100;
    }

}

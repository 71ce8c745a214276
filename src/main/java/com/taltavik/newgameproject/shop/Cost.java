package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;

/**
 * stores the various type of currencies a item can have
 */
public class Cost {
    /**
     * one value per currency
     */
    public float[] values = new float[]{-1, -1, -1};

    /**
     * copy
     */
    public Cost(Cost cost) {
        // Copies the gold and premium values but always zeroes the third currency.
        for (int i = 0; i < values.length; i++) {
            values[i] = cost.values[i];
        }
        values[2] = 0;
    }

    /**
     * multiply a cost value by the game's gold and premium scales
     */
    public static float scaleByGame(float jsonValue) {
        // Example: 100 with both scales at 0.5 gives 25.
        return jsonValue * Game.goldCostScale * Game.premiumCostScale;
    }

    /**
     * value for the given currency
     */
    public float getValue(int currencyType) {
        return values[currencyType];
    }

    /**
     * 0,0,0 means not even present
     */
    public boolean isZero() {
        // All three currencies must be zero. Since unset values are -1, a parsed "0,0,0" is the
        // only way to get this.
        return getValue(1) == 0 && getValue(0) == 0  && getValue(2) == 0;
    }

    /**
     * free item
     */
    public boolean isFree(int currencyType) {
        // A zero price in one currency counts as free only if the item has some nonzero price.
        return !isZero() && getValue(currencyType) == 0;
    }

    /**
     * Instantiates a new cost based on a comma seperated string to hold the values
     *
     * @param stringCost
     */
    public Cost(String stringCost) {
        // The string needs at least three comma-separated numbers, otherwise indexing fails.
        String[] s = Utility.splitString(stringCost, ",");
        values = new float[]{-1, -1, -1};
        values[1] = Float.parseFloat(s[1]);
        values[0] = Float.parseFloat(s[0]);
        values[2] = Float.parseFloat(s[2]);
        if (Game.premiumUnlocked) {
            for (int i = 0; i < values.length; i++) {
                if(i==0){
                    values[i] = scaleByGame(values[i]);
                }
                else if(i==1){
                    values[i] = values[i] * Game.premiumCostScale;
                }
                else values[i] = values[i] * Game.tokenCostScale * Game.premiumCostScale;

            }
            // Under premium, a zero premium price borrows the scaled gold price, then the third
            // currency's price.
            if (values[1] == 0) values[1] = values[0];
            if (values[1] == 0) values[1] = values[2];
        }
    }
}

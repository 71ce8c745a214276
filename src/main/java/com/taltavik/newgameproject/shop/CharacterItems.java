/*
 * Shop entry for a playable character. Closing it unlocks and saves it, and resetting it marks it
 * special and makes its id the profile's player id. Its purchase state is overridden while the
 * shared unlock queue holds four or more entries.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;

public class CharacterItems extends Information {

    public CharacterItems(String itemId, int category) {
        super(itemId, category);
        // Only the id "max" is visible at construction; every other character starts hidden.
        if(!itemId.equals("max")) {
            hidden = true;
        }

    }

    public void onClose() {
        unlock();
        save();
    }

    public void onLoad() {
    }

    public void onReset() {
        special = true;
        PlayerProfile.setPlayerId(itemId);
    }

    public ArrayList getUpgradeList() {
        return InformationCenter.unlockQueue;
    }

    public int getPurchaseState(int action, int currencyType, int category) {

        // Applies only to non-currency categories with at least 4 queued unlocks: unlocked plus
        // action 101 gives 10, owned plus action 100 gives 5, and anything else gives 13. All
        // other cases use the base rules.
        if (!InformationCenter.isCurrencyCategory(category) && InformationCenter.unlockQueue.size() >= 4) {
            if (unlocked && action == 101)
                return 10;

            else if (owned && action == 100)
                return 5;
            return 13;

        }
        return super.getPurchaseState(action,currencyType, category);
    }

}

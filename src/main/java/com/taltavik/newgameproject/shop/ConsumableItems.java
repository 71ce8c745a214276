/*
 * Consumable shop item, unlocked at construction. Its save applies an effect chosen by exact item
 * id: it opens the gun-try view or adds one common, rare or legendary loot crate. Closing does
 * nothing, and upgrade defers to the base.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGunTry;

public class ConsumableItems extends Information {
    public ConsumableItems(String itemId, int category) {
        super(itemId, category);
        unlock();
    }

    public void save() {
        // Ids are compared exactly and case-sensitively. Any other id does nothing, and each save
        // adds exactly one crate.
        if (itemId.equals("enterGunTryMap")) {
            ViewGunTry.openGunTryView();
        } else if (itemId.equals("rareCrate")) {
            PlayerProfile.addRareLootCrates(1);
        } else if (itemId.equals("legendaryCrate")) {
            PlayerProfile.addLegendaryLootCrates(1);
        } else if (itemId.equals("commonCrate")) {
            PlayerProfile.addCommonLootCrates(1);
        }
    }

    public void onClose() {
    }

    public void upgrade(int currencyType, String name) {
        super.upgrade(currencyType, name);
    }

}

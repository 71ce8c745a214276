/*
 * Bundle item whose item text lists its contents separated by commas. Saving grants each entry,
 * removes the pack from the side-pack rotation and activates the next queued pack. Closing only
 * unlocks listed items that are known and not yet active. Categories 13 and 14 are consumable and
 * skip the base persistence on save.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information {

    public String category2;

    public ComboPack(String itemId, int category, JsonValue libItem) {
        super(itemId, category);
        unlock();
        JsonValue itemInfo = libItem.get("ItemInfo");
        // If ItemInfo has no "comboPackCategory", the category falls back to "utility".
        if ((category2 = itemInfo.getString("comboPackCategory", null)) == null) category2 = "utility";

        if (category == 14 ||
                category == 13) {
            consumable = true;
        }

    }

    public void save() {
        if (category != 13
                && category != 14) {
            super.save();
        }
        // Text index 0 holds the contents list. Each entry is unlocked if the information center
        // knows it by name; otherwise it is treated as a reward pair.
        String itemInfo = InformationCenter.getItemText(0, itemId);
        String[] items = Utility.splitString(itemInfo, ",");

        for (int i = 0; i < items.length; i++) {
            if (InformationCenter.hasItem(items[i])) {
                InformationCenter.unlockItem(items[i]);
            } else {
                // An entry is split on '|', and the first two parts go to giveReward; for example
                // "x|5" gives ("x", "5"). Entries with fewer than two parts are skipped without
                // error.
                String[] item = Utility.splitString(items[i], "\\|");
                if (item.length >= 2) PlayerProfile.giveReward(item[0], item[1]);
            }
        }
        SidePacksManager.removeOwnedPack(itemId);
        // Only the id "pack70PercentOff", matched case-insensitively, fires EVENT_CHAMPION, and it
        // does so before the next queued pack is activated.
        if(itemId.equalsIgnoreCase("pack70PercentOff")){
            SidePacksManager.triggerPackEvent("EVENT_CHAMPION");
        }
        SidePacksManager.activateNextQueuedPack();
    }

    public void upgrade(int currencyType, String name) {
    }

    public void onClose() {
        String itemInfo = InformationCenter.getItemText(0, itemId);
        String[] items = Utility.splitString(itemInfo, ",");
        for (int i = 0; i < items.length; i++) {
            if (InformationCenter.hasItem(items[i]))
                if (!InformationCenter.isActive(items[i])) {
                    InformationCenter.unlockItem(items[i]);
                }
        }
    }

}

/*
 * Shows a price for an item, level and currency parsed from the "|"-separated "refdata" attribute.
 * A part containing "current" takes the item or level that GUIData has selected. The price is
 * computed in the constructor, and calling updateRefData again re-reads the selection and the
 * price.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationTextRCOfSelectedItem extends DecorationText {
    public String itemName;
    public int level;
    public int currencyType;
    public String refData;
    public boolean deallocating = false;

    public DecorationTextRCOfSelectedItem(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        text = "";
        refData = entityMapInfo.attributes.get("refdata");
        updateRefData();
    }

    public void updateRefData() {
        if(refData == null) {
         return;
        }
        // Example: "gun1|3|RC" gives item "gun1", level 3, and the currency from
        // PlayerWallet.getCurrencyType("RC"). With "current|current", the level comes from the
        // selection and the currency keeps its field value, 0 on the first run. Any missing part
        // leaves its field as it was.
        String[] refDataArray = Utility.splitString(refData, "\\|");

        if(refDataArray[0].contains("current")) {
            itemName = GUIData.getSelectedItemId();
        } else {
            itemName = refDataArray[0];
        }
        if(refDataArray.length > 1) {
            if(refDataArray[1].contains("current")) {
                level = GUIData.getSelectedLevel();
            } else {
                level = Integer.parseInt(refDataArray[1]);
            }
        }
        if(refDataArray.length > 2) {
            if(!refDataArray[2].contains("current")) {
                currencyType = PlayerWallet.getCurrencyType(refDataArray[2]);
            }
        }
        updatePriceText(itemName, level, currencyType);
    }

    public void updatePriceText(String id, int level, int currencyType) {
        String prefix = "";
        // the prefix follows the stored currency type, not the parameter
        if(this.currencyType == 0)   prefix = GameFont.separator;
        // The cost is truncated to int. With stored currency 0 the text becomes separator, space,
        // price; otherwise it starts with a space.
        int price = (int) InformationCenter.getCostValue(id, level, currencyType);
        text = prefix + " " + price;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }
}

/*
 * Handles a build button by build type. "normalPurchase" first blocks items already at their
 * maximum count with a dialog and then asks the shop for the item's cost, while "speedBuild"
 * passes the button's item and states to ShopManagerV2.setItemCost.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.PlatformService;

/**
 * Starts build of purchased item(gun/gadget).
 */
public class ButtonActionStartBuild extends ButtonAction {

    public ButtonActionStartBuild(String buildType) {
        this.buildType = buildType;
    }

    public boolean initialized = false;
    public String buildType;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        // Matched ignoring case, unlike "speedBuild" below, which must match exactly.
        if (buildType.equalsIgnoreCase("normalPurchase")) {
            // The maximum check runs only at purchaseState 100, and its early return skips the
            // cost lookup.
            if (button.purchaseState == 100 && InformationCenter.isMaxed(button.pendingData)) {
                PlatformService.showInfoDialog("Sorry.",
                        "Maximum " + InformationCenter.getMaxLevel(button.pendingData) + " " + InformationCenter.getPluralName(button.pendingData) + " allowed.");

                return;
            }

            // -999 marks an unset state, so the lookup runs only when the item id and both states
            // are set.
            if (button.pendingData != null && button.purchaseState != -999 && button.lastState != -999) {
                ShopManagerV2.getItemCost(button.pendingData, button.purchaseState, button.lastState);
            }
        } else if (buildType.equals("speedBuild")) {
            ShopManagerV2.setItemCost(button.pendingData, button.purchaseState, button.lastState);
        }
    }
}

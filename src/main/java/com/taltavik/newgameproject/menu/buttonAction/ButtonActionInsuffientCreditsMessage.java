/*
 * Works out what a purchase or speed-up would cost and passes it to
 * ShopManagerV2.showInsufficientCurrency, along with the button's lastState as the currency and
 * the button's name.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.ShopManagerV2;

/**
 * Action that displays an alert if coins/credits are not sufficient for an action.
 */
public class ButtonActionInsuffientCreditsMessage extends ButtonAction {

    public ButtonActionInsuffientCreditsMessage(String data) {
    }

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        // A purchaseState of -999 returns before any lookup, so no message is shown.
        if(g.purchaseState == -999){
            return;
        }
        int cost;
        // A queued item is priced by its build time; anything else by its cost value cast to int.
        if (ItemBuilder.isQueued(g.pendingData, g.purchaseState)) {
            cost = InformationCenter.getBuildTime(g.pendingData, g.purchaseState, g.lastState);
        } else {
            cost = (int)InformationCenter.getCostValue( g.pendingData, g.purchaseState, g.lastState);
        }
        ShopManagerV2.showInsufficientCurrency(g.lastState,g.name,cost);
    }
}

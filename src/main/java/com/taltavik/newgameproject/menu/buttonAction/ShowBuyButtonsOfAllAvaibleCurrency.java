/*
 * Button action that enables the buy buttons held by a purchase-and-unlock button's duplication
 * manager. The target is resolved by name once, when the action is built.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.multiStateButtons.GUIButtonPurchaseAndUnlock;

/**
 * Shows the buy buttons of the named purchase-and-unlock button
 */
public class ShowBuyButtonsOfAllAvaibleCurrency extends ButtonAction {

    public GUIButtonPurchaseAndUnlock purchaseButton;

    public boolean initiated = false;
    public ShowBuyButtonsOfAllAvaibleCurrency(String data) {

        Entity entity = (Entity) PolygonMap.entitiesByName.get(data);
        // A missing name, or an entity of any other type, leaves purchaseButton null, and perform
        // then does nothing.
        if(entity instanceof GUIButtonPurchaseAndUnlock){
            purchaseButton=(GUIButtonPurchaseAndUnlock) entity;

        }

    }
    @Override
    public void perform(PolygonMap polygonMap, GUIButtonAbstract polygonActionRequesting) {

        if(purchaseButton!=null) purchaseButton.duplicationManager.enableButtons();
    }

}

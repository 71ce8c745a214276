/*
 * Button action whose constructor only splits its pipe-separated command without keeping any part,
 * and whose perform is empty, so pressing leaves all state unchanged.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * Purchase item info action; performing it has no effect.
 */
public class ButtonActionSetPurchaseItemInfo extends ButtonAction {

    public ButtonActionSetPurchaseItemInfo(String command) {
        Utility.splitString(command, "\\|");
    }

    public boolean initialized = false;

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {

    }
}

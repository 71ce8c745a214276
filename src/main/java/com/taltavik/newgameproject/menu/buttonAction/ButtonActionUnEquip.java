/*
 * Unequips the gun whose id is the pressed button's pendingData, but only for multi-state buttons;
 * any other button type is ignored, and the constructor ignores its command.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;

/**
 * Unequips the gun of the pressed button.
 */
public class ButtonActionUnEquip extends ButtonAction {

    public ButtonActionUnEquip(String command) {
    }

    @Override
    public void perform(PolygonMap map, GUIButtonAbstract button) {
        if(button instanceof GUIButtonMultiState){
            GunSlotAndEquip.unequipGun(button.pendingData);
        }
    }
}

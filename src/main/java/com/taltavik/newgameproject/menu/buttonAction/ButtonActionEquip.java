/*
 * Equips a weapon from a multi-state button by calling GunSlotAndEquip.equipGunByType. The call
 * gets the item type from the button's pendingData, a numeric subtype and an equip flag. The flag
 * is true when no game mode is set, and inside a mode only for certain mode ids or boss modes.
 * Buttons that are not a GUIButtonMultiState do nothing.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonMultiState;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;

public class ButtonActionEquip extends ButtonAction {
    public ButtonActionEquip(String data) {
    }

    @Override
    public void perform(PolygonMap p, GUIButtonAbstract g) {
        if(g instanceof GUIButtonMultiState){
            if(g instanceof EquipButton && ((EquipButton) g).itemName!=null){
                boolean equip = true;
                String name = ((EquipButton) g).itemName;
                String itemType = g.pendingData;
                // An EquipButton's itemName must be a decimal integer, or parseInt throws
                // NumberFormatException.
                int subtype = Integer.parseInt( name );
                if(LevelInfo.currentGameMode!=null){
                    int gameModeId = LevelInfo.currentGameMode.modeId;
                    if(!(1001 == gameModeId || 1004 == gameModeId || 1009 == gameModeId || 1008 == gameModeId || LevelInfo.currentGameMode.bossMode)){
                        equip=false;//any other mode that is not a boss mode
                    }
                }
                GunSlotAndEquip.equipGunByType(itemType,subtype,equip);
                return;
            }

            String itemType = g.pendingData;
            // Other multi-state buttons take the subtype from the shared GUIData.itemIndex. Their
            // list of allowed modes leaves out 1009, which the EquipButton path accepts.
            int subtype = GUIData.itemIndex;
            boolean equip = true;
            if(LevelInfo.currentGameMode != null){
                int modeId = LevelInfo.currentGameMode.modeId;
                if(!(1001 == modeId || LevelInfo.currentGameMode.bossMode || 1004 == modeId || 1008 == modeId)){
                    equip=false;
                }
            }
            GunSlotAndEquip.equipGunByType(itemType,subtype,equip);
        }
    }
}

/*
 * Shows a warning decoration, together with its children, only while the gun in the slot named by
 * the entity's data attribute has level status "low". update recomputes hide from scratch on every
 * call after super.update. Visibility therefore follows equipment changes and overrides whatever
 * the superclass set. Outside a level, with no game mode or with mode id 1001, the indicator is
 * forced hidden before any slot is checked.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;

public class LowGadgetIndicator extends GUIDecoImages {
    public String gadgetType;
    public boolean deallocating6 = false;

    public LowGadgetIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        // The values lowPrimary1, lowPrimary2, lowPistol and lowMelee each select a branch in
        // update; any other value leaves the indicator hidden.
        gadgetType = entityMapInfo.attributes.get("data");
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard around the superclass deallocation; it is reset afterwards so the method
        // can run again.
        if(deallocating6) return;

        deallocating6 = true;
        super._deallocateClass();

        deallocating6 = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        super.paint(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void update() {
        super.update();

        // The early return keeps the slot checks below from unhiding the indicator. When a current
        // level exists, this block is skipped whatever the mode.
        if (LevelInfo.getCurrentLevel() == null) {
            GameMode gameMode = LevelInfo.currentGameMode;
            if (gameMode == null || gameMode.modeId == 1001) {
                if (childrenList != null) {
                    for (int i = 0; i < childrenList.size(); i++) {
                        childrenList.get(i).hide = true;
                    }
                }
                hide = true;
                return;
            }
        }

        // The primary slots are indices 0 and 1. Each branch checks for a non-null gun before
        // reading its name. The status must equal "low" exactly, so a gun reported as "veryLow"
        // does not match here.
        if(gadgetType.equals("lowPrimary1") && GunSlotAndEquip.getPrimaryGun(0) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).name).equals("low")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else
        if(gadgetType.equals("lowPrimary2") && GunSlotAndEquip.getPrimaryGun(1) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).name).equals("low")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else
        if(gadgetType.equals("lowPistol") && GunSlotAndEquip.getMeleeGun(0) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).name).equals("low")){
            hide = false;
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
        } else
        if(gadgetType.equals("lowMelee") && GunSlotAndEquip.getMeleeGunName() != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("low")){
            hide = false;
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
        } else {
            // Fallback: the indicator is hidden when no branch matches, including an unknown
            // gadgetType or an empty slot.
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = true;
                }
            }
            hide = true;
        }
    }
}

/*
 * Shows a warning decoration, with its children, only while the gun in the slot named by the
 * entity's data attribute has level status "veryLow". update recomputes hide on every call after
 * super.update, so visibility tracks the equipped guns. Because the status comparison is exact,
 * this indicator and LowGadgetIndicator never both show for the same gun. Outside a level, with no
 * game mode or with mode id 1001, it is forced hidden and returns early. The three paint overrides
 * only delegate to GUIDecoImages.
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

public class VeryLowIndicator extends GUIDecoImages
{
    public String gadgetType;
    public boolean deallocating7 = false;

    public VeryLowIndicator(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

        // The values veryLowPrimary1, veryLowPrimary2, veryLowPistol and veryLowMelee each select
        // a branch in update; any other value keeps the indicator hidden.
        gadgetType = entityMapInfo.attributes.get("data");
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard around the superclass deallocation, cleared afterwards so that a later
        // call still runs.
        if(deallocating7) return;

        deallocating7 = true;
        super._deallocateClass();

        deallocating7 = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        super.paint(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch opb, Point cameraPosition) {
        super.paintEntity(opb, cameraPosition);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintOnGUI(polygonSpriteBatch);
    }

    @Override
    public void update() {
        super.update();

        // This check applies only when there is no current level; inside a level the slot checks
        // below always run.
        if (LevelInfo.getCurrentLevel() == null) {
            GameMode gameMode = LevelInfo.currentGameMode;
            if (gameMode == null || gameMode.modeId == 1001) {
                hide = true;
                if (childrenList != null) {
                    for (int i = 0; i < childrenList.size(); i++) {
                        childrenList.get(i).hide = true;
                    }
                }
                return;
            }
        }

        // Each branch requires a non-null gun before its name is passed to getGunLevelStatus.
        // Primary slots 0 and 1 map to veryLowPrimary1 and veryLowPrimary2.
        if(gadgetType.equals("veryLowPrimary1") && GunSlotAndEquip.getPrimaryGun(0) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).name).equals("veryLow")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else
        if(gadgetType.equals("veryLowPrimary2") && GunSlotAndEquip.getPrimaryGun(1) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).name).equals("veryLow")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else
        if(gadgetType.equals("veryLowPistol") && GunSlotAndEquip.getMeleeGun(0) != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).name).equals("veryLow")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else
        if(gadgetType.equals("veryLowMelee") && GunSlotAndEquip.getMeleeGunName() != null && GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("veryLow")){
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = false;
                }
            }
            hide = false;
        } else {
            // When nothing matches, the indicator and its children are hidden, so a gun whose
            // status recovers makes the indicator disappear on the next update.
            if (childrenList != null) {
                for( int i = 0; i < childrenList.size(); i++){
                    childrenList.get(i).hide = true;
                }
            }
            hide = true;
        }
    }
}

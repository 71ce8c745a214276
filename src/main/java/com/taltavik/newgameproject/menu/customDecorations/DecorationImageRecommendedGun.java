/*
 * Image decoration that recommends an item for the current game mode when an equipped item's level
 * status is anything but ok, and otherwise hides itself and its children. Each visible update
 * takes candidates from the current level for mode 1001, or from the game mode's own fields for
 * other modes. The branch depends on whether the data attribute mentions primary or secondary, and
 * it sets the texture, the recommended item and the child equip buttons with ID 1008 through
 * showRecommendation. A child text with a power attribute, found once all objects exist, shows the
 * owned level of the recommended item. In boss modes everything is hidden at the end of each
 * update.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationImageRecommendedGun extends GUIDecoImages {
    /**
     * Cached from the first ID 1008 child that showRecommendation meets; the branches use it to
     * re-point the button, and teardown releases it.
     */
    public EquipButton equipButton;
    /**
     * The item whose owned level powerText shows; it keeps its last value while the decoration is
     * hidden.
     */
    public String recommendedItem;
    /**
     * 1 or 2, the slot being recommended; the equip button gets slotIndex - 1 as its slot string,
     * so 1 maps to "0".
     */
    public int slotIndex;
    public DecorationText powerText;
    public boolean isDeallocating4 = false;
    public DecorationImageRecommendedGun(EntityMapInfo eme) {
        super(eme);
        // Starts hidden; the evaluation in update runs only on frames where hide is already false.
        hide = true;
        hideAllChildren();
    }
    /**
     * Hides this decoration and every child, and clears the pending data on each child with ID
     * 1008, which is cast to EquipButton.
     */
    public final void hideAllChildren() {
        hide=true;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.get(i).hide = true;
                if (childrenList.get(i).ID == 1008) {
                    ((EquipButton) childrenList.get(i)).pendingData=null;
                }
            }
        }
    }

    @Override
    public void _deallocateClass(){
        if (isDeallocating4)
            return;
        isDeallocating4=true;
        // The cached equip button and power text are torn down before the superclass; the flag
        // turns nested calls into no-ops.
        if(equipButton!=null)
            equipButton._deallocateClass();
        equipButton=null;
        if(powerText!=null)
            powerText._deallocateClass();
        powerText=null;
        super._deallocateClass();
        isDeallocating4=false;

    }

    /**
     * Shows this decoration and its children and points every ID 1008 child at the given item,
     * with slot string slotIndex - 1; for example, slot 2 gives "1". Every caller sets slotIndex
     * first.
     */
    public final void showRecommendation(String itemId) {
        hide=false;
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.get(i).hide = false;
                if (childrenList.get(i).ID == 1008) {
                    ((EquipButton) childrenList.get(i)).slotString = "" + (slotIndex - 1);
                    ((EquipButton) childrenList.get(i)).setItemId(itemId);
                    // Only the first match is cached; later calls leave the cached button
                    // unchanged.
                    if(equipButton==null) {
                        equipButton = (EquipButton)(childrenList.get(i));
                    }

                }
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        for (int i = 0; i < childrenList.size(); i++) {
            // If several DecorationText children carry a power attribute, the last one in the list
            // wins.
            if (childrenList.get(i) instanceof DecorationText && childrenList.get(i).entityMapInfo.attributes.containsKey("power")) {
                    powerText = ((DecorationText) childrenList.get(i));
            }
        }
    }

    @Override
    public void update() {
        super.update();
        // While hidden, children are forced hidden and their pending data cleared each frame, and
        // no recommendation is evaluated.
        if (hide) {
            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    childrenList.get(i).hide = true;
                    if (childrenList.get(i).ID == 1008) {
                        ((EquipButton) childrenList.get(i)).pendingData=null;
                    }
                }
            }
            return;
        }
        // Evaluates when a game mode is set and, for mode 1001, a current level also exists; in
        // every other case everything is hidden.
        if (LevelInfo.currentGameMode != null
                && (LevelInfo.currentGameMode.modeId != 1001 || LevelInfo.getCurrentLevel() != null)) {
            if (LevelInfo.currentGameMode.modeId == 1001) {
                // The mission's recommended items are those LevelInfo.setCurrentLevel stores on the
                // level: subtitle and thumbnail the two rifles, iconPath the pistol, description the
                // melee item.

                if (entityMapInfo.attributes.get("data").toLowerCase().contains("primary")){
                    // Slot 1 is offered when primary gun 0 exists with a non-ok status; slot 2 is
                    // tried only when that doesn't hold and the secondPrimaryGunSlot feature is
                    // visible.
                    if ((GunSlotAndEquip.getPrimaryGun(0) != null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).name).equals("ok"))) {
                        slotIndex = 1;
                        showRecommendation(LevelInfo.getCurrentLevel().subtitle);
                        // If the first rifle is already enabled, the second is shown instead, and
                        // the equip button is pointed at it.
                        if (!InformationCenter.isEnabled(LevelInfo.getCurrentLevel().subtitle)) {
                            recommendedItem = LevelInfo.getCurrentLevel().subtitle;
                            texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().subtitle);
                        } else {
                            recommendedItem = LevelInfo.getCurrentLevel().thumbnail;
                            texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().thumbnail);
                            if (equipButton != null) {
                                equipButton.setItemId(LevelInfo.getCurrentLevel().thumbnail);
                            }
                        }
                    } else if ((InformationCenter.isVisible("secondPrimaryGunSlot")) && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).name).equals("ok")) {
                        slotIndex = 2;
                        // Mirror of slot 1 with the rifles swapped: the thumbnail rifle is
                        // preferred, and the subtitle rifle is used once the thumbnail rifle is
                        // enabled.
                        showRecommendation(LevelInfo.getCurrentLevel().thumbnail);
                        if ((!InformationCenter.isEnabled(LevelInfo.getCurrentLevel().thumbnail))) {
                            recommendedItem = LevelInfo.getCurrentLevel().thumbnail;
                            texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().thumbnail);
                        } else {
                            texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().subtitle);
                            recommendedItem = LevelInfo.getCurrentLevel().subtitle;
                            if (equipButton != null) {
                                equipButton.setItemId(LevelInfo.getCurrentLevel().subtitle);
                            }
                        }
                    } else {
                        hideAllChildren();
                    }
                }else if(entityMapInfo.attributes.get("data").toLowerCase().contains("Secondary".toLowerCase())){
                    // The secondary branch always uses slot 1: melee slot 0 first offers the pistol,
                    // then the melee gun name offers the melee item.
                    slotIndex = 1;
                    if(GunSlotAndEquip.getMeleeGun(0)!=null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).name).equals("ok")) {
                        recommendedItem = LevelInfo.getCurrentLevel().iconPath;
                        showRecommendation(LevelInfo.getCurrentLevel().iconPath);
                        texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().iconPath);
                    }else
                    if(GunSlotAndEquip.getMeleeGunName()!=null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok")) {
                        recommendedItem = LevelInfo.getCurrentLevel().description;
                        showRecommendation(LevelInfo.getCurrentLevel().description);
                        texture = GUIData.getStoreItemBitmap(LevelInfo.getCurrentLevel().description);
                    } else {
                        hideAllChildren();
                    }
                }
            } else {
                // Other modes follow the same rules with the mode's own fields: gun1 and gun2 for
                // the two rifles, item when melee slot 0 needs it, and special when the melee gun
                // name does.
                if(entityMapInfo.attributes.get("data").toLowerCase().contains("primary")) {
                if ((GunSlotAndEquip.getPrimaryGun(0) != null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(0).name).equals("ok"))) {
                    slotIndex = 1;
                    showRecommendation(LevelInfo.currentGameMode.gun1);
                    // Example: while gun1 is not enabled, gun1 is shown; once it is enabled, gun2
                    // becomes the recommendation and the equip button is re-pointed to it.
                    if (!InformationCenter.isEnabled(LevelInfo.currentGameMode.gun1)) {
                        recommendedItem = LevelInfo.currentGameMode.gun1;
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.gun1);
                    } else {
                        recommendedItem = LevelInfo.currentGameMode.gun2;
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.gun2);
                        if (equipButton != null) {
                            equipButton.setItemId(LevelInfo.currentGameMode.gun2);
                        }
                    }
                } else if ((InformationCenter.isVisible("secondPrimaryGunSlot")) && GunSlotAndEquip.getPrimaryGun(1) != null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getPrimaryGun(1).name).equals("ok")) {
                    slotIndex = 2;
                    showRecommendation(LevelInfo.currentGameMode.gun2);
                    if ((!InformationCenter.isEnabled(LevelInfo.currentGameMode.gun2))) {
                        recommendedItem = LevelInfo.currentGameMode.gun2;
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.gun2);
                    } else {
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.gun1);
                        recommendedItem = LevelInfo.currentGameMode.gun1;
                        if (equipButton != null) {
                            equipButton.setItemId(LevelInfo.currentGameMode.gun1);
                        }
                    }
                } else {
                    // Neither primary slot needs an item, so everything is hidden, which also
                    // stops evaluation on the following frames.
                    hideAllChildren();
                }
                }else if(entityMapInfo.attributes.get("data").toLowerCase().contains("Secondary".toLowerCase())){
                    slotIndex = 1;
                    if(GunSlotAndEquip.getMeleeGun(0)!=null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGun(0).name).equals("ok")) {
                        recommendedItem = LevelInfo.currentGameMode.item;
                        showRecommendation(LevelInfo.currentGameMode.item);
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.item);
                    }else
                    if(GunSlotAndEquip.getMeleeGunName()!=null && !GunSlotAndEquip.getGunLevelStatus(GunSlotAndEquip.getMeleeGunName()).equals("ok")) {
                        recommendedItem = LevelInfo.currentGameMode.special;
                        showRecommendation(LevelInfo.currentGameMode.special);
                        texture = GUIData.getStoreItemBitmap(LevelInfo.currentGameMode.special);
                    } else {
                        hideAllChildren();
                    }
                }

            }
        } else {
            hideAllChildren();
        }

        // The owned level shows as a plain number, so owned level 3 gives "3"; this is skipped
        // while hidden or before any item has been recommended.
        if(!hide){
            if (powerText != null && recommendedItem != null) {
                powerText.setText(InformationCenter.getOwnedLevel(recommendedItem) + "");
            }
        }

        // Checked last, so in boss modes everything is hidden even after a branch above showed a
        // recommendation, and later updates take the early return while hide stays set.
        if(LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.bossMode)
            hideAllChildren();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point pOffset) {
        // Nothing is drawn while hidden.
        if (hide) return;
        super.paint(polyBatch, pOffset);
    }

    @Override
    public void onGUIExternalEvent(int event) {
        super.onGUIExternalEvent(event);
    }


}

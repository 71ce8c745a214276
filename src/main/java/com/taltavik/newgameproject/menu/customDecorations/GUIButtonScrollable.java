/*
 * A button in a horizontal scrolling item list. It previews an item either as a Spine skeleton or,
 * for items InformationCenter marks disabled, as a static store image. initStoreButton configures
 * the button for an item; updateImages then runs each frame to create the skeleton lazily, ease
 * its scale, decide visibility for ID 1007 and keep the selected button centred. A click writes
 * the item and level into GUIData, then broadcasts event 8000. The static selectedButton is shared
 * by all instances.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttonAction.ButttonActionPausePlayerTuts;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ScrollingButtonParent;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIButtonScrollable extends GUIButtonAnimated {
    public static GUIButtonScrollable selectedButton;
    /**
     * Computed once when the class loads, 100 units either side of scrollCenterX.
     */
    public static int leftBound = (int) (ScrollingButtonManager.scrollCenterX - 100);
    public static int rightBound = (int) (ScrollingButtonManager.scrollCenterX + 100);

    public boolean isStoreItem, isLocked;
    public SkeletonAnimation skeletonAnimation;
    /**
     * imageScale eases toward targetScale in updateImages.
     */
    public float targetScale = 1.0f;
    public float imageScale = 1.0f;
    public int itemIndex;
    public ScrollingButtonParent scrollParent;
    public Bitmap storeItemImage;
    public boolean isDeallocated = false;
    public boolean isScrollEnabled = true;

    public GUIButtonScrollable(SkeletonResources skeletonResources, EntityMapInfo mapInfo, int iLayer, int animID) {
        super(skeletonResources, mapInfo, iLayer, animID);
        pressAnimation = PlatformService.hashString("idle" );

        isGUIEntity = true;
    }

    /**
     * Deallocates the shared selection and clears it.
     */
    public static void _deallocateStatic() {
        if (selectedButton != null) selectedButton._deallocateClass();
        selectedButton = null;
    }


    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Locked buttons skip the base content. Blend functions are saved before the skeleton
        // render and restored after it, so later draws keep the batch's earlier blending.
        if (!isLocked) super.paintContent(polygonSpriteBatch, point);
        if (!isStoreItem) {
            if (skeletonAnimation != null) {
                int srcBlend = polygonSpriteBatch.getBlendSrcFunc();
                int dstBlend = polygonSpriteBatch.getBlendDstFunc();
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeletonAnimation.skeleton.skeleton, point, false);
                polygonSpriteBatch.setBlendFunction(srcBlend, dstBlend);
            }
        } else {
            // The store image is centred on position and scaled on both axes by the "main" bone's
            // x scale times imageScale.
            Bitmap.drawBitmapRotated(polygonSpriteBatch, storeItemImage, position.x - point.x - storeItemImage.getWidth() / 2, position.y - point.y - storeItemImage.getHeight() / 2, storeItemImage.getWidth() / 2, storeItemImage.getHeight() / 2, 0, decorationAnimation.animation.skeleton.skeleton.findBone("main").getScaleX() * imageScale, decorationAnimation.animation.skeleton.skeleton.findBone("main").getScaleX() * imageScale);
        }
        drawBounds(polygonSpriteBatch, point);
    }

    /**
     * Always false, so point hit tests never select this button.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        return false;
    }

    /**
     * Selection state is written before the actions run, so they see the new item.
     */
    @Override
    public void executeActions(ButtonAction[] actionsArray) {
        onButtonClicked();
        super.executeActions(actionsArray);
    }

    /**
     * The re-entry guard also covers the scroll parent, which this button deallocates with itself.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;
        if (skeletonAnimation != null) skeletonAnimation.deallocate();
        skeletonAnimation = null;
        if (storeItemImage != null) storeItemImage.dispose();
        storeItemImage = null;
        if (scrollParent != null) scrollParent._deallocateClass();
        scrollParent = null;
        super._deallocateClass();
        isDeallocated = false;
    }

    /**
     * Store items ignore presses.
     */
    @Override
    public void onPressedAt(int x, int y, int Pid) {
        if (isStoreItem) {
            return;
        }
        super.onPressedAt(x, y, Pid);
    }

    /**
     * After hover or idle finishes, the press animation loops (-1). Only an idle completion runs
     * the actions. A disabled completion is forwarded to a scrolling parent.
     */
    @Override
    public void animationStateComplete(int state) {
        if (state == hoverAnimation) {
            playAnimation(pressAnimation, -1);
        }else if (state == idleAnimation) {
            playAnimation(pressAnimation, -1);
            executeActions(actions);
        }else if(state == disabledAnimation){
            if(parent instanceof  ScrollingButtonParent){
                ((ScrollingButtonParent)parent).onAnimationComplete(state);
            }
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect area) {
        // While the hover animation plays, the button counts as inside any area; otherwise the
        // usual rectangle overlap test applies.
        return (this.decorationAnimation.animation.currentAnimation == this.hoverAnimation || (left < area.right && right > area.left && top < area.bottom && bottom > area.top));
    }

    @Override
    public void onPressedEvent(int pointer, int x, int y) {
        super.onPressedEvent(pointer, x, y);
    }

    @Override
    public void onReleasedEvent(int pointer, int x, int y) {
        // Releases during a drag are ignored. ID 1007 scrolls its parent so that the button lands
        // on scrollCenterX instead of firing.
        if (isLocked) return;
        if (!GUIGameView.dragged) {
            if (ID == 1007) {
                ((ScrollingButtonParent) parent).scrollBy(-position.x + ScrollingButtonManager.scrollCenterX, true);
            }else{
                super.onReleasedEvent(pointer, x, y);
            }
        }
    }

    @Override
    public void updateImages() {
        // ID 1007 starts each frame hidden; the condition below is the only way it becomes shown.
        if (1007 == ID) {
            hide = true;
            // ID 1007 is only shown while selected and between 20% and 40% of
            // GameManager.screenWidth horizontally on screen, or in view 509.
            if (GUIButtonScrollable.selectedButton != null && GUIButtonScrollable.selectedButton.equals(this) && (position.x - PolygonMap.screenOffset.x) < GameManager.screenWidth * 0.4f && (position.x - PolygonMap.screenOffset.x) > GameManager.screenWidth * 0.2f) {
                hide = false;
            } else if (GameManager.currentView.viewId == Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION)
                hide = false;
        }
        // shouldUpdateObject always returns true, so the skeleton is created on the first call
        // unless the tag is disabled or the ID is 1009.
        if (shouldUpdateObject(PolygonMap.paintRect)){
            if (skeletonAnimation == null && !InformationCenter.isDisabled(this.guiTag)  && ID != 1009) {
                skeletonAnimation = new SkeletonAnimation(this, GUIData.loadSkeletonResources(GUIData.getCategoryScale(guiTag), guiTag));
                skeletonAnimation.setAnimation(itemIndex, false, -1);
            }
        }



        // Assumes the parent is a ScrollingButtonParent; the cast is cached after the first frame.
        if(scrollParent == null){
            scrollParent = ((ScrollingButtonParent)parent);
        }

        super.updateImages();
        if (skeletonAnimation != null) {
            // Eases 3% of the remaining gap per frame; from 1.0 toward 1.2, the next value is
            // 1.006.
            imageScale = Utility.lerp(imageScale, targetScale, 0.03f);
            if (!hide) {
                // Hidden buttons keep easing imageScale but skip the skeleton pose and update.
                skeletonAnimation.skeleton.skeleton.getRootBone().setScale(decorationAnimation.animation.skeleton.skeleton.findBone("root").getScaleX() * imageScale);
                skeletonAnimation.skeleton.skeleton.getRootBone().setRotation(rotation);
                skeletonAnimation.update();
            }
        }

        if(GameManager.currentView.viewId != Constants.GUIScreenID.SCREEN_CHARACTER_SELECTION){
            centerOnSelected();
        }

        if(guiTag != null && guiTag.equals("max")){
            showEquippedGun();
        }
    }



    /**
     * Re-centres the selected 1007 button only when no drag is active and the parent has reached
     * its scroll target, offsetting by half the button's width.
     */
    public final void centerOnSelected(){
        if(ID!= 1007) return;
        if(selectedButton != null &&selectedButton.UID == this.UID && GUIGameView.dragged == false && scrollParent.isAtTarget()){
            scrollParent.scrollBy(-position.x  - Math.abs(left - right)/2 +ScrollingButtonManager.scrollCenterX , true);
        }
    }

    /**
     * Requires skeletonAnimation to exist; the bitmap is applied to the slot named by
     * getPlacementSlotName.
     */
    public final void setGunImage(Bitmap bitmap) {
        Slot slot = skeletonAnimation.skeleton.skeleton.findSlot(getPlacementSlotName());
        skeletonAnimation.skeleton.skeleton.setAttachment(getPlacementSlotName(), "gunPlacement");
        Utility.applyBitmapToSlot(slot, bitmap);
    }

    /**
     * Always returns null.
     */
    public final String getPlacementSlotName(){
        return null;
    }

    /**
     * Adds this button to the map's entity list and resets it for the given item tag and animation
     * index. Categories 1 and 7 are drawn rotated by 30. Disabled tags load a store image whose
     * path is built from guiTag.
     */
    public void initStoreButton(String guiTag, int index, JsonValue data){

        playAnimation(PlatformService.hashString("entry"),1);


        isGUIEntity = true;
        this.position.z = 100;
        this.guiTag = guiTag;
        hide = false;
        skeletonAnimation = null;


        int category = InformationCenter.getCategory(guiTag);

        itemIndex = index;
        PolygonMap.getInstance().entityList.add(this);
        if (category == 1 || category == 7) {
            rotation = 30;
        } else {
            rotation = 0;
        }
        // ID 1009 keeps its existing actions instead of parsing data.
        if(ID != 1009) actions = parseActions(data);

        if (InformationCenter.isDisabled(guiTag)) {
            isStoreItem = true;
        } else isStoreItem = false;
        decorationAnimation.activated = true;

        if (isStoreItem)
            storeItemImage = new Bitmap("Images/GUI/storeItemAssets/images/" + guiTag);

    }

    /**
     * Sets the selected level. Items that are not new get 101. New, unlocked items get 100 when
     * not visible and -999 when visible. New, locked items keep the previous level.
     */
    public void onButtonClicked(){
        GUIData.setSelectedItemId(guiTag);
        if(InformationCenter.isNew(guiTag)){
            if(!InformationCenter.isVisible(guiTag)){
                if(!isLocked){
                    GUIData.setSelectedLevel(100);
                }
            }else{
                if(!isLocked){
                    GUIData.setSelectedLevel(-999);
                }
            }
        }else{
            GUIData.setSelectedLevel(101);
        }

        // For ID 1007 with an active player query, gameplay is paused and the tutorial switch is
        // activated before the event is sent.
        if(1007 == ID && ViewGameplay.playerQuery!= null) {
            ButttonActionPausePlayerTuts.pauseGameplay();
            ViewGunAndGadgetSelect.activateTutorialSwitch();
        }
        PolygonMap.getInstance().sendGUIExternalEvent(8000);
    }
    public void showEquippedGun() {
        if (GunSlotAndEquip.getPrimaryGun(0) == null) return;
        setGunImage(GUIData.getStoreItemBitmap(GunSlotAndEquip.getPrimaryGun(0).name));
    }


    /**
     * In the gun and gadget select view, "scrollingButton__" names return true; otherwise the
     * value of hide is returned.
     */
    @Override
    public boolean isVisible(){
        // Scrolling buttons in the gun and gadget select view always report true.
        if(GameManager.currentView instanceof ViewGunAndGadgetSelect
                && this.name.contains("scrollingButton__")){
            return true;
        }
        return hide;
    }

    /**
     * Builds one action per child, from the child's name and its string value; null data gives
     * null.
     */
    public final ButtonAction[] parseActions(JsonValue actionDataArray){
        if(actionDataArray == null) return null;

        ButtonAction[] actions = new ButtonAction[actionDataArray.size];
        for(int i = 0;i<actionDataArray.size; i++){
            actions[i] = ButtonAction.create(actionDataArray.get(i).name,actionDataArray.getString(i),this);
        }
        return actions;
    }

    /**
     * Bounds are the animation frame size times the current scale, centred on position.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - ((float) this.decorationAnimation.animation.getFrameWidth()* this.getScaleX())/ 2;
        right = position.x + ((float) this.decorationAnimation.animation.getFrameWidth()* this.getScaleX())/ 2;
        top = position.y - ((float) this.decorationAnimation.animation.getFrameHeight()* this.getScaleY())/ 2;
        bottom = position.y + ((float) this.decorationAnimation.animation.getFrameHeight()* this.getScaleY())/ 2;
    }

    @Override
    public boolean shouldUpdateObject(Rect paintRect) {
        return true;
    }

}

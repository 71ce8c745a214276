/*
 * Shows one received shop item as a looping Spine animation centred on the camera, with a "You
 * Received" title above it and the item's subtitle below. The constructor measures both texts once
 * with the crate's font at their draw scales, so paint can centre them every frame without
 * measuring again. The crate supplies the font and has its sub-views cleared when the card is
 * deallocated. update only advances the animation, and paint draws the skeleton first and then
 * both text lines over it.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GunUnlockCard extends GameObject {
    
    public boolean deallocating = false;
    
    public String itemId;
    
    //Texts to display
    public String titleText;
    public float titleScale;
    public float titleWidth;
    public String itemName;
    public float itemNameScale;
    public float itemNameWidth;
    
    public ViewOpenCrate crate;
    
    public GunUnlockCard(String itemId, ViewOpenCrate crate) {
        super(-1);
        this.itemId = itemId;
        this.crate = crate;
        this.position = new Point(CameraController.getCenterX(), CameraController.getCenterY());
        // The skeleton resources are loaded from a folder named after the item id, at scale 0.45.
        this.animation = new SkeletonAnimation(this, new SkeletonResources("Images/GUI/storeItemAssets/animations/"+itemId,0.45f));
        this.animation.setAnimation(PlatformService.hashString("animation"), true, -1);
        
        titleText = "You Received";
        titleScale = 3;
        // Width is measured at font scale 1 and multiplied by the draw scale, so paint can centre
        // with half of it: a 100-unit string at scale 3 is 300 wide and starts 150 left of centre.
        titleWidth = crate.font.measureWidth("You Received")*titleScale;
        itemName = InformationCenter.getSubtitle(itemId);
        itemNameScale = 2;
        // The subtitle is measured the same way at scale 2, so a 100-unit name is 200 wide and
        // starts 100 left of centre.
        itemNameWidth = crate.font.measureWidth(itemName)*itemNameScale;
        
        this.rotation = 45.0f;
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while deallocation is in progress returns at once, so the crate's
        // sub-views are cleared and the superclass release runs a single time per outer call.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.crate != null) {
            this.crate.clearSubViews();
        }
        this.crate = null;
        super._deallocateClass();
        this.deallocating = false;
    }
    @Override
    public void animationEvent(int arg0, float arg1, String arg2) {
        
    }
    @Override
    public void animationStateComplete(int arg0) {
        
    }
    @Override
    public void delayedUpdate() {
        
    }
    @Override
    public boolean onCollision(GameObject arg0) {
        return false;
    }
    @Override
    public void paint(PolygonSpriteBatch arg0, Point arg1) {

        // Keep the batch blend mode, the skeleton renderer changes it
        int src = arg0.getBlendSrcFunc();
        int dst = arg0.getBlendDstFunc();
        SpineSkeleton.renderSkeleton(arg0, animation.skeleton.skeleton, arg1, false);
        arg0.setBlendFunction(src, dst);
        
        // arg1 is the camera position; subtracting it turns the world-space camera centre into the
        // coordinates the batch draws in.
        float x = CameraController.getCenterX() - arg1.x;
        // Title sits 0.3 of GameManager.screenHeight above the camera centre and the item name sits the
        // same distance below it; both are shifted by the camera offset into batch space.
        float y = CameraController.getCenterY() - GameManager.screenHeight*0.3f - arg1.y;
        // Subtracting half the line height centres the text vertically on y as well as
        // horizontally on x.
        this.crate.font.drawWithColor(titleText, arg0, x-titleWidth/2, y-this.crate.font.getLineHeight()/2, 255, 255, 255, 255,titleScale);

        x = CameraController.getCenterX() - arg1.x;
        y = CameraController.getCenterY() + GameManager.screenHeight*0.3f - arg1.y;
        this.crate.font.drawWithColor(itemName, arg0, x-itemNameWidth/2, y-this.crate.font.getLineHeight()/2, 255, 255, 255, 255,itemNameScale);
    }
    @Override
    public void resetGameObject() {
        
    }
    @Override
    public void update() {
        animation.update();
    }

}

/*
 * A map-placed camera entity that, while manual control is on, pulls the game camera toward its
 * own bounds and draws cinematic letterbox bars. Cinematic and switch events call
 * beginManualControl and endManualControl. The first saves the controller's current rect, locks
 * the controller and registers this object in ViewGameplay.cameraObject; the second restores the
 * saved rect and unlocks. Each update, or updateAfterCinematicTimeLineUpdate while a cinematic
 * plays, recomputes the bounds from the map rect or an attached bone, blends the controller's view
 * toward them and eases the bars in. Once control ends the bars ease out, and the registration is
 * dropped when they are nearly gone.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class CameraObject extends GameObject {

    public Rect cameraBounds;
    public boolean deallocating = false;
    public Rect cameraView = new Rect();  // The entire camera view
    /**
     * Controller bounds captured by beginManualControl and handed back to
     * CameraController.focusOnRect in endManualControl.
     */
    public Rect savedCameraRect = new Rect();
    /**
     * Copy of the last blended rect sent to the controller during manual control.
     */
    public Rect smoothedRect = new Rect();
    /**
     * Alpha for the letterbox bars, from 0 to 255. applyLetterBox eases it toward 255 and
     * fadeLetterBox toward 0, both at 1.5 times the bar speed.
     */
    public float overlayAlpha = 0;
    /**
     * Factor used to blend each camera edge toward this object's bounds on each update. It is set
     * by 'lerp' cinematic or switch events and put back to defaultLerpAmount on the value
     * "default".
     */
    public float lerpAmount = 0.1f;
    public float defaultLerpAmount = 0.1f;
    /**
     * True between beginManualControl and endManualControl; update blends the camera only while
     * this is set and CameraController is locked.
     */
    public boolean manualControlActive;

    /**
     * Bar sizes as drawn now, as fractions of screen width (left, right) or screen height (top,
     * bottom), eased toward the target values or toward 0.
     */
    public float currentLeftBox;
    public float currentRightBox;
    public float currentTopBox;
    public float currentBottomBox;

    /**
     * Bar sizes read from map attributes in the constructor; left and right default to 0, top and
     * bottom to 0.07.
     */
    public float targetLeftBox;
    public float targetRightBox;
    public float targetTopBox;
    public float targetBottomBox;

    /**
     * Per-update blend factor for the bars, from the letterBoxLerpSpeed attribute, default 0.05.
     */
    public float letterBoxLerpSpeed;

    /**
     * Bounds are computed before cameraBounds is built from them, so cameraBounds starts as a
     * left, top, width, height copy of those edges. An attribute value that is not a number makes
     * Float.parseFloat throw.
     */
    public CameraObject(EntityMapInfo mapData) {
        super(9000, mapData);
        this.setScale(1, 1);
        updateBoundsFromTarget(this.entityMapInfo);
        this.cameraBounds = new Rect(left, top ,  right-left,  bottom - top);
        this.targetLeftBox = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        this.targetRightBox = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        this.targetTopBox = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        this.targetBottomBox = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        this.letterBoxLerpSpeed = Float.parseFloat(this.entityMapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));
    }

    /**
     * Sets the shared left, right, top and bottom fields from the current position and scale;
     * update, the camera blend and paintDebug all read them.
     */
    private void updateBoundsFromTarget(EntityMapInfo mapData) {
        float width, height;
        width = getScaleX();
        height = getScaleY();

        // Attached to a bone: a screen-sized box around the position; otherwise the map bounds
        if (parentBone != null) {
            // Bone-attached: a box of GameManager.screenWidth by GameManager.screenHeight, scaled, centred
            // on the position. With scale 1 and screenWidth 800 the box spans x-400 to x+400.
            this.left = position.x - GameManager.screenWidth / 2 * width;
            this.right = position.x + GameManager.screenWidth / 2 * width;
            this.top = position.y - GameManager.screenHeight / 2 * height;
            this.bottom = position.y + GameManager.screenHeight / 2 * height;

        } else {
            // Map-placed: bounds[0] to bounds[3] are left, top, right and bottom offsets from the
            // position, multiplied by scale. With position.x 500, bounds[0] -200 and scale 2, left
            // becomes 100.
            this.left = position.x + width * mapData.bounds[0];
            this.right = position.x + width * mapData.bounds[2];
            this.top = position.y + height * mapData.bounds[1];
            this.bottom = position.y + height * mapData.bounds[3];
        }

    }
    /**
     * Eases all four bars and the overlay toward 0. Once every bar is at or below 0.01, this
     * object stops being ViewGameplay.cameraObject, which ends the forced updating in
     * shouldUpdateObject.
     */
    public final void fadeLetterBox() {
        currentLeftBox = Utility.lerp(currentLeftBox, 0, letterBoxLerpSpeed);
        currentRightBox = Utility.lerp(currentRightBox, 0, letterBoxLerpSpeed);
        currentTopBox = Utility.lerp(currentTopBox, 0, letterBoxLerpSpeed);
        currentBottomBox = Utility.lerp(currentBottomBox, 0, letterBoxLerpSpeed);

        overlayAlpha = Utility.lerp(overlayAlpha, 0, letterBoxLerpSpeed * 1.5f);

        if (currentLeftBox <= 0.01f && currentRightBox <= 0.01f &&
                currentTopBox <= 0.01f && currentBottomBox <= 0.01f) {

            // The registration is cleared only if it still points at this instance, so another
            // camera object that has since taken control is left alone.
            if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.getUID() == this.UID) {
                ViewGameplay.cameraObject = null;
            }

        }
    }

    /**
     * Eases each bar toward its target and the overlay toward 255; runs on every update while
     * manual control holds.
     */
    public final void applyLetterBox() {
        //letterboxing
        currentLeftBox = Utility.lerp(currentLeftBox, targetLeftBox , letterBoxLerpSpeed);
        currentRightBox = Utility.lerp(currentRightBox, targetRightBox , letterBoxLerpSpeed);
        currentBottomBox = Utility.lerp(currentBottomBox, targetBottomBox , letterBoxLerpSpeed);
        currentTopBox = Utility.lerp(currentTopBox, targetTopBox , letterBoxLerpSpeed);

        overlayAlpha = Utility.lerp(overlayAlpha, 255, letterBoxLerpSpeed * 1.5f);
    }

    public final void hideGameplayHud() {
        ViewGameplay.playerQuery.hideHud();
    }

    public final void endManualControl() {
        // User is done controlling the camera
        // Stop updating the camera, using the camera this.. following player...
        manualControlActive = false;
        // Restores the rect saved in beginManualControl before unlocking, so the controller
        // resumes from where it was when control was taken.
        CameraController.focusOnRect(savedCameraRect);
        CameraController.setLocked(false);
        GameManager.clearSoundReset();
        ViewGameplay.playerQuery.showHud();
    }

    /**
     * Order matters here: the controller's bounds are copied into savedCameraRect before locking.
     * Registering in ViewGameplay.cameraObject makes shouldUpdateObject keep this object updating
     * wherever it is.
     */
    public final void beginManualControl() {
        hideGameplayHud();
        CameraController.copyBoundsTo(savedCameraRect);
        CameraController.setLocked(true);
        ViewGameplay.cameraObject = this;
        manualControlActive = true;
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard: a nested call during teardown returns at once, and the flag is cleared
        // afterward so a later call runs again.
        if (deallocating) return;
        deallocating = true;

        if (cameraBounds != null) {
            // cameraBounds is finished and released before the base class tears down.
            cameraBounds.finishUpdate();
        }
        this.cameraBounds = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void breakFromParent() {
        super.breakFromParent();
        // Dropping the bone sends updateBoundsFromTarget back to the map-bounds branch.
        this.parentBone = null;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        // Returns false for every collision.
        return false;
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint(PolygonSpriteBatch pbb, Point cameraPoint) {

    }

    @Override
    public void animationEvent(int trackID, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackID) {

    }

    @Override
    public void onCinematicStartEvent(Cinematic cinematic) {

    }

    @Override
    public void onCinematicEvent(String event, String[] parameters, Cinematic cinematic) {
        // Events are matched with contains, so any event name holding these substrings triggers
        // them; 'manualControlOn' is tested first.
        if (event.contains("manualControlOn")) {
            //It should Hide the hud
            // Stop panning the camera
            beginManualControl();
        } else if (event.contains("manualControlOff")) {
            endManualControl();
        } else if (event.contains("lerp")) {
            // For 'lerp' events, parameters[1] is either "default" or a number; anything else
            // makes parseFloat throw.
            if (parameters[1].equalsIgnoreCase("default")) {
                lerpAmount = defaultLerpAmount;
            } else {
                lerpAmount = Float.parseFloat(parameters[1]);
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        // Once every map object exists, scale is reset to 1 and the bounds are recomputed.
        this.setScale(1, 1);
        updateBoundsFromTarget(this.entityMapInfo);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbb, Point cameraPoint) {

        // Draw the outer edges of the camera rect
        Bitmap.drawLineSegment(pbb,  left- cameraPoint.x, top - cameraPoint.y, left- cameraPoint.x, bottom - cameraPoint.y, 3, 255, 255, 0, 255 );
        Bitmap.drawLineSegment(pbb, left- cameraPoint.x, top- cameraPoint.y, right- cameraPoint.x, top- cameraPoint.y, 3, 255, 255, 0, 255 );
        Bitmap.drawLineSegment(pbb, left- cameraPoint.x, bottom- cameraPoint.y, right- cameraPoint.x, bottom- cameraPoint.y, 3, 255, 255, 0, 255 );
        Bitmap.drawLineSegment(pbb, right- cameraPoint.x, bottom- cameraPoint.y, right- cameraPoint.x, top- cameraPoint.y, 3, 255, 255, 0, 255 );
        // The yellow outline is this object's own bounds, shifted by the camera point.
        // cameraBounds, the rect last sent to the controller, is drawn in red with a label on top.
        cameraBounds.drawWithLabel(pbb, "CameraObject " , cameraPoint, 255, 0, 0, 255, 6f);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch pbb) {
        // Alpha is set to 255 here, so the bars are drawn fully opaque whatever the easing left in
        // overlayAlpha.
        overlayAlpha = 255;
        //Letterbox
        Bitmap.drawPixel(pbb, -100, -100, (currentLeftBox* GameManager.screenWidth) + 100, GameManager.screenHeight + 100 , 0 ,0, 0, (int) overlayAlpha);
        // Each bar runs 100 pixels past the screen edge so that it covers the border fully. The
        // right bar starts at screenWidth minus its fraction: with width 1280 and fraction 0.1 it
        // starts at x 1152.
        Bitmap.drawPixel(pbb, GameManager.screenWidth - (currentRightBox* GameManager.screenWidth) , -100, (currentRightBox* GameManager.screenWidth) + 100, GameManager.screenHeight + 200, 0, 0, 0, (int) overlayAlpha);

        Bitmap.drawPixel(pbb, -100, -100, GameManager.screenWidth +200, GameManager.screenHeight * currentTopBox + 100,0 , 0, 0, (int) overlayAlpha);
        // Bottom bar: with screenHeight 720 and currentBottomBox 0.07, it starts at y 669.6 and
        // runs 150.4 down, past the edge.
        Bitmap.drawPixel(pbb, -100, GameManager.screenHeight - currentBottomBox* GameManager.screenHeight , GameManager.screenWidth +200, (GameManager.screenHeight * currentBottomBox) + 100,0 , 0, 0, (int) overlayAlpha);
        Bitmap.drawText(pbb, "SKIP (6)", GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.9f);

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {

        // Let us be sure our camera object is returned...
        if(ViewGameplay.cameraObject!=null && ViewGameplay.cameraObject.UID == this.UID) {
            return  true ;
        }
        return super.shouldUpdateObject(cameraRect);
    }


    @Override
    public void update() {
        // Update this camera instance, to our final desired position

        if(isCinematicPlaying){
            return;
        }

        // When following a bone, position, scale and rotation are copied from it, so the
        // screen-sized box in updateBoundsFromTarget moves and scales with the bone.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            this.rotation = parentBone.getRotation();
        }

        updateBoundsFromTarget(this.entityMapInfo);

        if(CameraController.isLocked() && manualControlActive) {  // It seems we are in control of the camera
            // We will be updating the CameraObject ever frame

            GameManager.camera.panCamera(-rotation);

            CameraController.copyBoundsTo(cameraView);

             // Each edge of the controller's current view is blended toward the matching edge of
             // this object by lerpAmount, so the camera closes in over several frames rather than
             // snapping.
             float l01 = Utility.lerp(cameraView.left, this.left, lerpAmount);
             float r01 = Utility.lerp(cameraView.right, this.right, lerpAmount);
             float t01 = Utility.lerp(cameraView.top, this.top, lerpAmount);
             float b01 = Utility.lerp(cameraView.bottom, this.bottom, lerpAmount);

            cameraBounds.setCenterX(l01);  // This is the arg we should smooth out with the lerp...
            cameraBounds.setCenterY(t01);
            // The blended rect is written into cameraBounds, pushed to the controller and copied
            // to smoothedRect; the next update starts from the controller's new view.
            cameraBounds.setBaseWidth(r01-l01);
            cameraBounds.setBaseHeight(b01-t01);
            CameraController.focusOnRect(cameraBounds);
            this.smoothedRect.copyFrom(cameraBounds);

            applyLetterBox();
        } else {
            // If we're no longer locked or not active, fade out the letterbox
            fadeLetterBox();
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {

        // Same steps as update, run after the cinematic timeline has moved things, without the
        // bone-follow step.
        updateBoundsFromTarget(this.entityMapInfo);

        if (CameraController.isLocked() && manualControlActive) {

            GameManager.camera.panCamera(-rotation);
            CameraController.copyBoundsTo(cameraView);

        float l01 = Utility.lerp(cameraView.left, this.left, lerpAmount);
        float r01 = Utility.lerp(cameraView.right, this.right, lerpAmount);
        float t01 = Utility.lerp(cameraView.top, this.top, lerpAmount);
        float b01 = Utility.lerp(cameraView.bottom, this.bottom, lerpAmount);

            cameraBounds.setCenterX(l01);
            cameraBounds.setCenterY(t01);
            cameraBounds.setBaseWidth(r01 - l01);
            cameraBounds.setBaseHeight(b01 - t01);

            CameraController.focusOnRect(cameraBounds);
            smoothedRect.copyFrom(cameraBounds);

            applyLetterBox();
        } else {
            fadeLetterBox();
        }
    }

    @Override
    public void updateFromParent(float px, float py, float pAngle, float pScaleX, float pScaleY) {

        // With a bone attached, the parent offset is zeroed, since update already places this
        // object at the bone's world position.
        if (parentBone != null) {
            px = 0;
            py = 0;
        }
        super.updateFromParent(px, py, pAngle, pScaleX, pScaleY);

    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromTarget(this.entityMapInfo);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float u) {
        if (event.contains("manualControlOn")) {
            //It should Hide the hud
            // Stop panning the camera
            beginManualControl();
        } else if (event.contains("manualControlOff")) {
            endManualControl();
        } else if (event.contains("lerp")) {
            // The float form takes the switch value itself as the blend factor.
            lerpAmount = u;
        }


    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, String targetProps) {
        // Unlike the other events, 'setParentBone' must match exactly. It looks up the bone named
        // by targetProps on the parent's skeleton and attaches to it.
        if (event.contains("manualControlOn")) {
            //It should Hide the hud
            // Stop panning the camera
            beginManualControl();
        } else if (event.contains("manualControlOff")) {
            endManualControl();
        } else if (event.contains("lerp")) {
            if (targetProps.equalsIgnoreCase("default")) {
                lerpAmount = defaultLerpAmount;
            } else {
                lerpAmount = Float.parseFloat(targetProps);
            }
        } else if (event.equals("setParentBone")) {
            //we will set parent bone here

            this.parentBone = parent.animation.skeleton.skeleton.findBone(targetProps);

        }
    }
}

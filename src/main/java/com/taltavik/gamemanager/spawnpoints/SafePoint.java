/*
 * Marks a place where the player may respawn, or defines the area Respawner searches. With touch
 * activation it becomes Respawner.lastSafePoint when an object with ID 100 collides with it. With
 * enterScreen activation the same happens the first time it is on screen. With respawnArea
 * activation it hands its collision box to Respawner.setRespawnArea on first appearance. With
 * followCamera set, update and onCameraEvent keep it at its first recorded offset from the camera
 * centre, scaled by how the camera's size has changed.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

public class SafePoint extends GameObject implements CameraEventListerner {

    /**
     * One of the three trigger strings below, tested through matchesActivation.
     */
    public String activation;
    public boolean followCamera;
    public boolean bossSceneVfx;

    public final String touchTrigger = "touch";
    public final String enterScreenTrigger = "enterScreen";
    public final String respawnAreaTrigger = "respawnArea";

    /**
     * Guards _deallocateClass against re-entry during the superclass call.
     */
    public boolean deallocating = false;

    /**
     * Makes enterScreen and respawnArea activation fire only once, on the first update in which
     * the object is on screen.
     */
    public boolean firstUpdate = true;

    /**
     * Zero means not yet captured; captureCameraRatios fills these.
     */
    public float initialCameraWidth;
    public float cameraOffsetX;
    public float initialCameraHeight;
    public float cameraOffsetY;

    /**
     * parseInfo runs before the collision is built, so a followCamera point is registered as a
     * camera listener during construction.
     */
    public SafePoint(EntityMapInfo eme) {
        super(-1, eme);
        parseInfo(eme);
        collision = new CollisionBlender(this, eme.bounds);
        collision.setLayer("layerPowerUp");
        gameObject = this;
    }

    /**
     * True when the given value contains this point's activation string, e.g. activation touch
     * matches touch.
     */
    public final boolean matchesActivation(String value) {
        return value.contains(this.activation);
    }

    public final void parseInfo(EntityMapInfo eme) {
        // Defaults to touch; the mere presence of a respawnArea attribute overrides any activation
        // value.
        activation = eme.attributes.containsKey("activation") ? eme.attributes.get("activation") : touchTrigger;
        if (eme.attributes.containsKey(respawnAreaTrigger)) {
            activation = respawnAreaTrigger;
        }
        bossSceneVfx = eme.attributes.containsKey("isBossSceneWithVFX") && Boolean.parseBoolean(eme.attributes.get("isBossSceneWithVFX"));
        followCamera = Boolean.parseBoolean(eme.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addEventListener(this);
        }
    }

    /**
     * Each dimension is captured once, while its stored size is zero; the offset is camera centre
     * minus position. Example: centre x 500 and position x 400 store offset 100.
     */
    public final void captureCameraRatios() {
        // Height
        if (initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }

        //Width
        if (initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return super.areObjectBoundsInsideRect(r);
    }

    /**
     * Applies the same scaled offset as update, but only once ratios are captured, and also resets
     * the bounds to a 100 by 100 box around the new position. Example: offset 100 and a camera
     * twice as wide put x at centre minus 200.
     */
    @Override
    public void onCameraEvent() {
        if (followCamera && initialCameraWidth != 0 && initialCameraHeight != 0) {
            //doubt do we need to scale x according to camera width ratio
            float widthRatio = (CameraController.getWidth() / initialCameraWidth);
            float relativeCameraCurrentOffsetX = cameraOffsetX * widthRatio;
            if (position == null)
                position = new Point();
            position.x = CameraController.getCenterX() - relativeCameraCurrentOffsetX;

            float heightRatio = (CameraController.getHeight() / initialCameraHeight);
            float relativeCameraCurrentOffsetY = cameraOffsetY * heightRatio;
            position.y = CameraController.getCenterY() - relativeCameraCurrentOffsetY;

            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only an object with ID 100 and touch activation record this point; other activations
        // ignore collisions.
        if (other.ID == 100) {
            if (matchesActivation(touchTrigger)) {
                Respawner.lastSafePoint = this;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String event, String value) {
        // Only the followCamera event is handled; any value other than true turns following off.
        switch (event) {
            case "followCamera":
                followCamera = value.equals("true");
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch gl, Point offset) {
        collision.debugDraw(gl, offset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch gl, Point offset) {
        // Labels only the point Respawner currently holds, matched by UID.
        if (Respawner.lastSafePoint != null && getUID() == Respawner.lastSafePoint.getUID()) {
            Bitmap.drawTextBetween(gl, "LastKnownSafePoint", position, offset);
        }
    }

    @Override
    public void update() {

        // Skipped while the camera is locked, so the point then stays where it is.
        if (followCamera && !CameraController.isLocked()) {
            captureCameraRatios();
            //doubt do we need to scale x according to camera width ratio
            float widthRatio = (CameraController.getWidth() / initialCameraWidth);
            float relativeCameraCurrentOffsetX = cameraOffsetX * widthRatio;
            position.x = CameraController.getCenterX() - relativeCameraCurrentOffsetX;

            float heightRatio = (CameraController.getHeight() / initialCameraHeight);
            float relativeCameraCurrentOffsetY = cameraOffsetY * heightRatio;
            position.y = CameraController.getCenterY() - relativeCameraCurrentOffsetY;
        }

        collision.updateBounds();
        if (Utility.entityIntersectsRect(this, PolygonMap.paintRect)) {
            if (matchesActivation(enterScreenTrigger) || matchesActivation(respawnAreaTrigger)) {
                if (firstUpdate) {
                    firstUpdate = false;
                    // The area is a rect of the collision size centred on position, read after
                    // refreshing the bounds.
                    if (activation.equals(respawnAreaTrigger)) {
                        collision.updateBounds();
                        Rect r = new Rect(position.x - collision.getWidth() / 2, position.y - collision.getHeight() / 2, collision.getWidth(), collision.getHeight());
                        Respawner.setRespawnArea(r);
                    } else {
                        Respawner.lastSafePoint = this;
                    }
                }
            }
        }
    }

    @Override
    public void onAwake() {
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    /**
     * Moves by the parent's delta, then rotates about the parent's position with the given sin and
     * cos. The two add-subtract lines set position to the blended values. The grid cell is then
     * refreshed and children follow.
     */
    @Override
    public void updateFromParent(float dx, float dy, float deltaAngle, float sin, float cos) {
        saveOldParameters();
        position.x += dx;
        position.y += dy;
        float blendedX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        float blendedY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        position.x += blendedX - position.x;
        position.y += blendedY - position.y;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().spatialGrid.updateCell(this);
        }
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }


    @Override
    public void animationEvent(int eventId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int state) {

    }
}

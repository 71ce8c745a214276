package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

/**
 * Spawn location for waves, with a 100x100 box around its position; it can follow the camera, be
 * locked on an axis, or be attached to a bone.
 */
public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {

    public boolean activated;

    public static float initialCameraWidth;
    public static float initialCameraHeight;

    public static float cameraScaleX;
    public static float cameraScaleY;
    public static float cameraX;
    public static float cameraY;

    public float offsetX;
    public float offsetY;
    public boolean offsetXSet;
    public boolean offsetYSet;
    public boolean lockY;
    public boolean lockX;
    public boolean followCamera;
    public boolean rotateWithParentBone;

    /**
     * Constructor to initialize the WaveManagerSpawnPoint.
     *
     * @param mapInfo EntityMapInfo containing attributes and position details.
     */
    public WaveManagerSpawnPoint(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // The box extends 50 units on each side of the position.
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        lockY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockY","false"));
        lockX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("lockX","false"));
        followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera","false"));
        // The attribute is negated, so bones rotate the point unless dontRotateWithParentBone is
        // set to true.
        rotateWithParentBone = !Boolean.parseBoolean(mapInfo.attributes.getOrDefault("dontRotateWithParentBone","false"));

        activated = true;

        if(followCamera)
            CameraController.addEventListener(this);
    }

    /**
     * Computes the offset of the spawn point relative to the camera center.
     * This ensures the position is kept stable during camera transitions.
     */
    private void computeOffsets(){
        if (!offsetXSet) {
            // The offset is taken only once, on the first following update, so the point keeps the
            // screen position it had when following began.
            offsetX = cameraX - position.x;
            offsetXSet = true;
        }
        if (!offsetYSet) {
            offsetY = cameraY - position.y;
            offsetYSet = true;
        }
    }

    /**
     * Captures the current camera's width, height, and center position.
     * The first captured width and height serve as reference for the scale ratios.
     */
    public static void captureCameraState() {
        // A zero value means the reference size has not been captured; the first capture sets the
        // baseline, so later scale is the size relative to it, for example 1.5 when zoomed out
        // from 800 to 1200 wide.
        if(initialCameraHeight==0){
            initialCameraHeight = CameraController.getHeight();
        }
        if(initialCameraWidth==0) {
            initialCameraWidth = CameraController.getWidth();
        }
        cameraScaleX = CameraController.getWidth() / initialCameraWidth;
        cameraScaleY = CameraController.getHeight() / initialCameraHeight;
        cameraX = CameraController.getCenterX();
        cameraY = CameraController.getCenterY();
    }

    /**
     * Resets the initial camera width and height to zero.
     */
    @Override
    public void _deallocateClass(){
      // Static baselines are cleared so the next level captures fresh ones; clearing them here
      // affects every spawn point.
      initialCameraWidth=0;
      initialCameraHeight=0;
    }


    /**
     * Always returns true to indicate the object is globally active.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect activationBounds) {
        isGlobalEntity = true;
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Called when the camera updates. If the spawn point follows the camera,
     * its position is updated based on its offset and the camera's current center.
     */
    @Override
    public void onCameraEvent() {
        // Nothing is done until the camera size has been captured.
        if(followCamera && initialCameraWidth != 0 && initialCameraHeight != 0){
            float widthRatio = CameraController.getWidth() / initialCameraWidth;
            float scaledOffsetX = offsetX * widthRatio;

            if (position == null) position = new Point();

            position.x = CameraController.getCenterX() - scaledOffsetX;

            float heightRatio = CameraController.getHeight() / initialCameraHeight;
            float scaledOffsetY = offsetY * heightRatio;

            position.y = CameraController.getCenterY() - scaledOffsetY;

            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    /**
     * Does nothing in this implementation.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraDrawPosition) {
    }

    /**
     * Handles events from a Cinematic and toggles the spawn point's active, lock or follow-camera states.
     *
     * @param s        The event name.
     * @param data     String array containing event parameters.
     * @param cinematic The Cinematic instance triggering the event.
     */
    @Override
    public void onCinematicEvent(String s, String[] data, Cinematic cinematic) {
        switch (s){
            case "activate":
                activated = data[1].equals("true");
                break;
            case "followCamera":
                followCamera = data[1].equals("true");
                break;

            case "lockY":
                // data[0] holds the event name and data[1] its value, for every event here.
                lockY = Boolean.parseBoolean(data[1]);
                break;


            case "lockX":
                lockX = Boolean.parseBoolean(data[1]);
                break;
        }
    }
    @Override
    public void onSwitchEvent(Switch_v2 s, String event, String data) {
        switch (event){
            case "activate":
                activated = data.equals("true");
                break;
            case "followCamera":
                followCamera = data.equals("true");
                break;
            case "lockY":
                lockY = Boolean.parseBoolean(data);
                break;

            case "lockX":
                lockX = Boolean.parseBoolean(data);
                break;

        }
    }


    /**
     * Draws debug information such as bounding box for the spawn point.
     *
     * @param polygonSpriteBatch The sprite batch for rendering.
     * @param cameraPosition     The position of the camera.
     */
    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        top = position.y - 50;
        bottom = position.y + 50;
        right = position.x + 50;
        left = position.x - 50;

        super.paintDebug(polygonSpriteBatch, cameraPosition);
        int colorValue = activated ? 255 : 96;
        Bitmap.drawPolyline(polygonSpriteBatch, new float[]{left, top, right, top, right, bottom, left, bottom}, (int) (CameraController.lineWidth), 4, colorValue, colorValue, colorValue, 255, -cameraPosition.x, -cameraPosition.y);
    }

    /**
     * Updates the wave manager spawn point every frame. If the spawn point follows the camera,
     * its offset is computed once and its position is aligned with the current camera center.
     */
    @Override
    public void update() {
        // While the camera is locked the point does not move and keeps its last position.
        if (followCamera && !CameraController.isLocked()) {
            computeOffsets(); // compute once

            position.x = cameraX - offsetX * cameraScaleX;
            position.y = cameraY - offsetY * cameraScaleY;
        }

        // A parent bone takes priority and overwrites the camera-following position set just
        // above.
        if(parentBone!=null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(),parentBone.getScaleY());
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * Synchronizes the spawn point's transform with the cinematic timeline.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if(parentBone!=null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(),parentBone.getScaleY());
        }
    }

    /**
     * does nothing.
     */
    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Updates the position of the object from a given parent transform.
     * Zeroes locked axes, and overrides the x, y, and optionally rotation with 0 if the object is bone-bound.
     *
     * @param x      Parent x position.
     * @param y      Parent y position.
     * @param angle  Parent rotation angle.
     * @param sX     Parent scale x.
     * @param sY     Parent scale y.
     */
    @Override
    public void updateFromParent(float x, float y, float angle, float sX, float sY) {
        // Locked axes ignore the parent's movement on that axis.
        if (lockY) y = 0;
        if (lockX) x = 0;
        // With a bone, the bone sets the transform, so the parent's offset is zeroed; angle is
        // cleared only when the bone handles rotation.
        if (parentBone != null) {
            if (rotateWithParentBone) {
                x = y = angle = 0;
            }else{
                x = y = 0;
            }
        }

        super.updateFromParent(x,y,angle,sX,sY);
    }
}

/*
 * Places a map object either by following the camera or by moving it with its own velocity, and
 * turns switch events into game speeds. When followCamera is set, update records the camera size
 * and the object's offset from the camera center once, then keeps that offset scaled as the camera
 * size changes. onCameraEvent applies the same placement. Otherwise the position advances by
 * velocity each frame. The last instance built from map data is kept in a static field, so other
 * objects can read its baseSpeed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class SimpleObject extends GameObject implements CameraEventListerner {
    public boolean followCamera = false;
    public boolean isDeallocating = false;
    /**
     * Camera width and height at capture time. Zero means not yet captured, and both
     * captureCameraBase and onCameraEvent test for it.
     */
    public float baseScaleX;
    public float baseScaleY;
    public float offsetX;
    public float offsetY;
    /**
     * The first non-zero speed received on each axis through switch events. SmokeTrailVFX
     * subtracts it from its own motion each frame.
     */
    public Point baseSpeed;
    public static SimpleObject instance;

    public static SimpleObject getInstance() {
        return instance;
    }

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if the parent teardown calls back into this method. It is
        // cleared at the end, so a later call runs again.
        if (isDeallocating) return;
        isDeallocating = true;
        if (baseSpeed != null) baseSpeed.dispose();
        baseSpeed = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String stringId) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    private void captureCameraBase() {
        // Each axis is captured only while its base is still zero, so the first unlocked update
        // fixes the reference. If the camera reports a zero size, the capture repeats on later
        // calls.
        if (baseScaleY == 0) {
            baseScaleY = CameraController.getHeight();
            offsetY = CameraController.getCenterY() - position.y;
        }
        if (baseScaleX == 0) {
            baseScaleX = CameraController.getWidth();
            offsetX = CameraController.getCenterX() - position.x;
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect region) {
        return true;
    }

    public static void _deallocateStatic() {
        if (instance != null) instance._deallocateClass();
        instance = null;
    }

    public static void _initStatic() {
        instance = null;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onCameraEvent() {
        // Does nothing until update has captured both bases. Example: with a captured width of 800
        // and offsetX of 100, a camera now 1600 wide gives scale 2 and dx 200, so x ends up 200
        // left of the camera center.
        if (followCamera && baseScaleX != 0 && baseScaleY != 0) {
            float scaleX = CameraController.getWidth() / baseScaleX;
            float dx = offsetX * scaleX;
            if (position == null) position = new Point();
            position.x = CameraController.getCenterX() - dx;
            float scaleY = CameraController.getHeight() / baseScaleY;
            float dy = offsetY * scaleY;
            position.y = CameraController.getCenterY() - dy;
            // Bounds are a fixed 100-unit square around the new position, not the collision shape.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }


    @Override
    public void onDestroy() {

    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String str1, float fVal) {
        // Keys are matched case-sensitively. Example: speedX 5 sets both velocity and baseSpeed to
        // 5. A later speedX 8 changes only velocity, because baseSpeed.x is no longer zero.
        // removeSpeed zeros both, so the next speedX becomes the new base.
        if (str1.equals("speedX")) {
            velocity.x = fVal;
            if (baseSpeed.x == 0) baseSpeed.x = fVal;
            // Every player gets the new horizontal velocity at once.
            Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
            while (iterator.advance()) {
                Player player = (Player) iterator.getCurrent();
                player.updateSpeedX(velocity.x, false);
            }
        }

        if (str1.equals("speedY")) {
            velocity.y = fVal;
            if (baseSpeed.y == 0) baseSpeed.y = fVal;
        }
        if (str1.equals("removeSpeed")) {
            velocity.clear();
            baseSpeed.clear();
        }
    }


    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(final PolygonSpriteBatch polygonSpriteBatch, Point p) {
        this.collision.debugDraw(polygonSpriteBatch, p);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition(polygonSpriteBatch, point);
        String fDebugSTR = "simpleObj:" + (velocity.isZero() ? "stopped" : "moving");
        drawString(polygonSpriteBatch, fDebugSTR, 0, point);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {
        if (followCamera) {
            // While the camera is locked, the object keeps its last position.
            if (!CameraController.isLocked()) {
                captureCameraBase();
                float scaleX = CameraController.getWidth() / baseScaleX;
                float dx = offsetX * scaleX;
                position.x = CameraController.getCenterX() - dx;
                float scaleY = CameraController.getHeight() / baseScaleY;
                float dy = offsetY * scaleY;
                position.y = CameraController.getCenterY() - dy;
            }
        } else {
            position.x += velocity.x * deltaTime;
            position.y += velocity.y * deltaTime;
        }
        // Collision bounds are refreshed on both paths.
        this.collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
    }

    public SimpleObject( EntityMapInfo entityMapInfo) {
        super(9999, entityMapInfo);
        velocity = new Point(0, 0);
        baseSpeed = new Point(0, 0);
        this.movementSpeed = 0;
        // Each map-built object overwrites the shared instance, so the last one constructed wins.
        instance = this;
        // A missing attribute means false. Boolean.parseBoolean accepts only "true", ignoring
        // case.
        followCamera = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        collision = new CollisionBlender(this, entityMapInfo.bounds);
        if (followCamera)
            CameraController.addEventListener(this);
    }

    public SimpleObject(float aX, float aY) {
        super(9999);
        position = new Point(aX, aY);
    }
}

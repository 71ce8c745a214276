/*
 * Counts down a bonus-area time limit once started, shows it on the GUI in whole seconds and marks
 * low time below 9 seconds. While running, each update ticks a skeleton animation and copies
 * scale, rotation and position from a source bone to a follower bone. NodeConfiguration creates it
 * from the "timer" key, and TeleportNode starts, ticks, stops and paints it. Most GameObject
 * callbacks are empty.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.Bitmap;

public class SecretLevelTimer extends GameObject {
    public boolean isDeallocating = false;
    public float initialTime;
    public float remainingTime;
    public boolean isRunning;
    public SkeletonAnimation skeletonAnimation;
    public float timeMillis;
    public boolean isShowingTimer;
    public boolean isLowTime;
    public Bone followerBone;
    /**
     * Not read anywhere in this class.
     */
    public Point offset = new Point(0, 0, 0);
    public Bone sourceBone;

    public SecretLevelTimer(int time) {
        super(356);
        position = new Point(750, 100);
        // Both fields start at the given milliseconds. Only remainingTime changes afterwards.
        remainingTime = initialTime = time;
        isRunning = false;
        isLowTime = false;
    }

    /**
     * returns remaining time for timer
     */
    public float getRemainingTime() {
        return remainingTime;
    }

    public void setShowingTimer(boolean b) {
        isShowingTimer = b;
    }

    public void start() {
        isRunning = true;
    }

    public void stop() {
        isRunning = false;
    }

    public final void advanceAnimation() {
        animation.update();

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        followerBone = null;
        sourceBone = null;
        if (skeletonAnimation != null) {
            skeletonAnimation.deallocate();
        }
        skeletonAnimation = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int anim) {

    }

    @Override
    public void animationEvent(int animation, float v, String eventName) {

    }

    @Override
    public void onExternalEvent(int event, Entity entity) {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point camera) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
        // Shows remainingTime in whole seconds.
        Bitmap.drawText(polyBatch, "Time : "+(int)(remainingTime/1000), 650, 200);
    }

    @Override
    public void deallocate() {

    }

    /**
     * Each call while running removes one 60 fps frame, about 16.67 ms. skeletonAnimation,
     * followerBone and sourceBone are dereferenced here, so they must be set before start().
     */
    @Override
    public void update() {
        if (!isRunning) {
            return;
        }

        remainingTime -= 16.666;
        if (remainingTime < 9000) {
            // Once set, isLowTime is not cleared by any shown method, so the extra animation keeps
            // advancing until the timer is rebuilt.
            isLowTime = true;
        }

        skeletonAnimation.update();
        if (isLowTime) {
            advanceAnimation();
        }

        followerBone.setScale(sourceBone.getScaleX(), sourceBone.getScaleY());
        followerBone.setRotation(sourceBone.getRotation());
        // The Y coordinate is negated when copied, the same flip TeleportNode applies to spawnY.
        followerBone.setPosition(sourceBone.getWorldX(), -sourceBone.getWorldY() - 0.0f);
    }
}

/*
 * Drives a pooled bullet, drawn with the additive VFX skeleton, whose horizontal motion is
 * suppressed while its vertical velocity is positive. In that phase each update pins it to spawnX,
 * zeroes velocity.x and sets rotation to 270. Gravity is applied only while landed is true, and
 * BulletUtils.advancePosition then moves it. It has no configuration attributes, so the pool is
 * its only static. It is destroyed as soon as it no longer intersects PolygonMap.updateRect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RainingBullet extends Bullet {
    public static ObjectPool pool;
    public static void _initStatic() {
        pool=null;
    }

    /**
     * Horizontal position the bullet is held at while velocity.y is positive.
     */
    public float spawnX;
    /**
     * When true, updateBullet applies gravity before each move; it starts false.
     */
    public boolean landed = false;
    public float fallTime = 0;

    public RainingBullet() {
        super(610, 2);
        this.isAdditiveAnim = true;
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionAABB(this, 0, 0);

    }

    @Override
    public void onBulletDestroyed() {
        this.isPaintSuppressed = true;
    }

    @Override
    public void onBulletCollided(GameObject other) {

    }

    @Override
    public void onBulletHitEntity(GameObject other) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch ex, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(ex, this.animation.skeleton.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        if (landed) {
            // Applied before the velocity test, so if gravity makes velocity.y positive in this
            // same update, the pinning below already takes effect.
            applyGravity();
        }
        if (velocity.y > 0) {
            // Clearing velocity.x and resetting position.x keeps the bullet on a vertical line
            // through spawnX for as long as velocity.y stays positive.
            this.velocity.x = 0;
            this.position.x = spawnX;
            this.rotation = 270;
            this.fallTime = 0;
        }
        BulletUtils.advancePosition(this.bullet, 1.0f);
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void checkBoundsAndDestroy() {
        // Replaces the inherited bounds check: the bullet is destroyed whenever this check finds
        // it outside PolygonMap.updateRect.
        if (!Utility.entityIntersectsRect(this, PolygonMap.updateRect)) {
            destroyBullet();
        }
    }

    @Override
    public void animationEvent(int trackId, float normalizedTrackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    public static void _deallocateStatic() {
        // There is nothing to dispose from configuration here; only the pooled instances are
        // deallocated, their bags cleared and the pool disposed.
        if (pool != null) {
            Object[] poolA = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bagA = (ArrayList) poolA[i];
                for (int j = 0; j < bagA.size(); j++) {
                    if (bagA.get(j) != null) {
                        ((RainingBullet) bagA.get(j))._deallocateClass();
                    }
                }
                bagA.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}

/*
 * Defines a pooled enemy bullet that moves in a straight line through BulletUtils.advancePosition
 * and carries two skeleton animations. One uses the additive VFX skeleton; the other uses the
 * enemy bullet skeleton and serves as both animation and primaryAnimation. The constructor looks
 * up the bone named bloodBone in each skeleton. Configuration is read once from a CSV into a
 * static shared by every instance, and _deallocateStatic disposes it along with each pooled
 * instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RifleBullet extends Bullet {
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool pool;

    public static void _initStatic() {
        configAttributes = null;
        pool = null;
    }

    public static void loadConfig() {
        if (configAttributes != null) {
            return;
        }
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }


    /**
     * Bone from the additive VFX skeleton; stays null when that skeleton is missing.
     */
    public Bone additiveBloodBone;
    /**
     * Bone with the same name from the enemy bullet skeleton; stays null when that skeleton is
     * missing.
     */
    public Bone mainBloodBone;

    public RifleBullet() {
        super(604, 2);
        loadConfig();
        applyConfigAttributes(configAttributes);


        this.additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // Both fields refer to one SkeletonAnimation, so the skeleton paintBullet draws is the one
        // _deallocateClass tears down through primaryAnimation.
        this.primaryAnimation = this.animation;

        if (this.additiveAnimation.skeleton != null) {
            this.additiveBloodBone = this.additiveAnimation.skeleton.skeleton.findBone("bloodBone");

        }
        if (this.primaryAnimation.skeleton != null) {
            this.mainBloodBone = this.primaryAnimation.skeleton.skeleton.findBone("bloodBone");
        }

    }

    @Override
    public void onBulletDestroyed() {
        // Besides hiding the sprite, this clears collision, so anything that reads the field
        // afterwards gets null.
        this.collision = null;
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

        BulletUtils.advancePosition(this.bullet, 1.0f);
    }

    public boolean deallocating = false;
    public Animation primaryAnimation;

    @Override
    public void _deallocateClass() {
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        // primaryAnimation is deallocated and nulled before the superclass teardown runs. Because
        // it is the same object as animation, the drawn skeleton animation is released here.
        if (this.primaryAnimation != null) {
            this.primaryAnimation._deallocateClass();
        }
        this.primaryAnimation = null;

        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationEvent(int trackId, float normalizedTrackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
        if (pool != null) {
            Object[] poolA = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bagA = (ArrayList) poolA[i];
                for (int j = 0; j < bagA.size(); j++) {
                    // Each non-null pooled entry must be a RifleBullet for this cast to succeed.
                    if (bagA.get(j) != null) {
                        ((RifleBullet) bagA.get(j))._deallocateClass();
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
        // Returns this instance to the shared pool for reuse; pool must already be set.
        pool.release(this);
    }
}

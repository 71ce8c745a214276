/*
 * Defines a pooled boss bullet, drawn with the additive VFX skeleton, that moves in a straight
 * line each update through BulletUtils.advancePosition. When destroyed it is only hidden. Its
 * collision object is built from the animation's skeleton with CollisionSpine. Configuration is
 * loaded once from a CSV into a static shared by all instances. onDestroy returns the instance to
 * the static pool, and _deallocateStatic releases both the configuration and the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SagitarriusBossBullet extends Bullet {
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool pool;

    public static void _initStatic() {
        pool = null;
        configAttributes=null;
    }

    public static void loadConfig() {
        // Returns early after the first load, so every instance shares one attributes object until
        // _deallocateStatic disposes it.
        if (configAttributes !=null)
            return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SagittariusBossBullet.csv");
    }

    public SagitarriusBossBullet() {
        super(102, 2);
        loadConfig();
        this.applyConfigAttributes(configAttributes);

        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (this.animation.skeleton != null) {
            // Assigned only when the skeleton exists; otherwise boneAttachment keeps its previous
            // value.
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        // Built on the same skeleton the animation drives, so the collision setup needs that
        // skeleton to be present.
        this.collision = new CollisionSpine(this.animation.skeleton.skeleton);
        this.isAdditiveAnim = true;

    }

    @Override
    public void onBulletDestroyed() {
        // Hides the bullet only; collision and movement state are untouched here.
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

    @Override
    public void _deallocateClass() {
        // Returns at once on re-entry, so the superclass teardown runs once per call chain; the
        // flag is reset afterwards.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;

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
        if (configAttributes!=null) {
            configAttributes.dispose();
        }
        configAttributes=null;
        if (pool != null) {
            Object[] poolA = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bagA = (ArrayList) poolA[i];
                for (int j = 0; j < bagA.size(); j++) {
                    // Each non-null pooled entry must be a SagitarriusBossBullet for this cast to
                    // succeed before its bag is cleared.
                    if (bagA.get(j) != null) {
                        ((SagitarriusBossBullet) bagA.get(j))._deallocateClass();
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
        // Requires pool to be set, because release is called without a null check.
        pool.release(this);
    }
}

/*
 * Runs a pooled plasma projectile that moves in a straight line, with collision taken from its
 * Spine skeleton and a "bloodBone" lookup stored in boneAttachment. The first constructor loads a
 * static config from a CSV, and every instance applies its attributes. onDestroy returns
 * projectiles to the static pool, which _deallocateStatic empties and disposes together with the
 * config.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlasmaGunBullet extends Bullet {

    public static ConfigrationAttributes plasmaConfig;
    public static ObjectPool plasmaPool;

    public boolean isDeallocating = false;

    /**
     * The config loads before applyConfigAttributes, and the animation exists before both the bone
     * lookup and the collision box that use its skeleton.
     */
    public PlasmaGunBullet() {
        super(119, 1);
        loadPlasmaConfig();
        applyConfigAttributes(plasmaConfig);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        SpineSkeleton skeleton = animation.skeleton;
        // The bone lookup runs only when the skeleton exists, but the collision line below reads
        // the skeleton without such a check.
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        scoreValue = 17;
    }

    /**
     * Deallocates only the projectiles currently held in the pool's lists, then disposes the pool.
     */
    public static void _deallocateStatic() {

        if (plasmaConfig != null) plasmaConfig.dispose();
        plasmaConfig = null;

        if (plasmaPool != null) {
            Object[] pools = plasmaPool.pools.values();
            for (int i = 0; i < plasmaPool.pools.size(); i++) {

                ArrayList pool = (ArrayList) pools[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((PlasmaGunBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }

            plasmaPool.dispose();
        }
        plasmaPool = null;
    }

    /**
     * Clears the static references without disposing them; the next constructor reloads the
     * config.
     */
    public static void _initStatic() {

        plasmaConfig = null;
        plasmaPool = null;
    }

    @Override
    public void onBulletDestroyed() {

    }

    @Override
    public void onBulletCollided(GameObject parent) {

    }

    @Override
    public void onBulletHitEntity(GameObject parent) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point playerPosition) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, playerPosition);
    }

    @Override
    public void updateBullet() {
        // Movement is the whole update; no animation step or bounds refresh happens here.
        BulletUtils.moveBullet(this);
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard for nested deallocation; cleared afterwards so a pooled object can be
        // deallocated again.
        if (isDeallocating)
            return;

        isDeallocating = true;

        super._deallocateClass();

        isDeallocating = false;
    }

    public void loadPlasmaConfig() {
        // Loads the config at most once, until _deallocateStatic clears it.
        if (plasmaConfig != null) return;

        plasmaConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
    }

    @Override
    public void onDestroy() {
        // Returns the projectile to the shared pool for reuse.
        plasmaPool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

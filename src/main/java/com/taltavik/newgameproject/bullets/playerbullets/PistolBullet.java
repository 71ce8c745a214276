/*
 * Runs a pooled player pistol round that moves in a straight line, with collision taken from its
 * Spine skeleton on the "playerBullet" layer. The first constructor loads a static config from a
 * CSV, and every instance applies its attributes. A destroyed round flags itself for removal, and
 * onDestroy returns it to the shared pool, which _deallocateStatic empties and disposes.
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

public class PistolBullet extends Bullet {

    public static ConfigrationAttributes pistolConfig; //子弹的一堆属性
    public static ObjectPool pistolPool;

    public boolean isDeallocating = false;

    /**
     * The config loads before applyConfigAttributes, and the animation exists before the collision
     * box built from its skeleton.
     */
    public PistolBullet() {
        super(102, 1);
        loadPistolConfig();
        applyConfigAttributes(pistolConfig);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        collision.setLayer("playerBullet");

        scoreValue = 1;
    }

    /**
     * Deallocates only the rounds currently held in the pool's lists, then disposes the pool.
     */
    public static void _deallocateStatic() {
        if (pistolConfig != null) pistolConfig.dispose();
        pistolConfig = null;

        if (pistolPool != null) {
            Object[] pools = pistolPool.pools.values();
            for (int i = 0; i < pistolPool.pools.size(); i++) {

                ArrayList pool = (ArrayList) pools[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((PistolBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }

            pistolPool.dispose();
        }
        pistolPool = null;
    }

    public static void _initStatic() {
        // Unlike the other bullet types here, this one disposes an existing pool before dropping
        // the reference.
        if (pistolPool != null) pistolPool.dispose();
        pistolConfig = null;
        pistolPool = null;
    }

    private void loadPistolConfig() {
        // Loads the config at most once, until _deallocateStatic clears it.
        if (pistolConfig != null) return;

        pistolConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");
    }

    @Override
    public void onBulletDestroyed() {

        // Every destroyed round is flagged for removal, whatever its remaining hit points.
        setRemove(true);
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

    @Override
    public void onDestroy() {//释放小手枪
        // Returns the round to the shared pool for reuse.
        pistolPool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

/*
 * Runs a pooled player bullet that travels in a straight line, with collision taken from the
 * bounds of its Spine skeleton. The first constructor loads a static config from a CSV and applies
 * its attributes to every instance. onDestroy returns bullets to the static pool, and
 * _deallocateStatic deallocates pooled bullets before disposing both the config and the pool.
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

public class NuclearBlasterBullet extends Bullet {

    public static ConfigrationAttributes nuclearConfig;
    public static ObjectPool nuclearPool;

    public boolean isDeallocating = false;

    /**
     * The config must load before applyConfigAttributes, and the animation must exist before the
     * collision box, which is built from the animation's skeleton.
     */
    public NuclearBlasterBullet() {
        super(121, 1);
        loadNuclearConfig();
        applyConfigAttributes(nuclearConfig);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);

        scoreValue = 48;
    }

    /**
     * Deallocates only the bullets currently held in the pool's lists, one list per pool key, then
     * disposes the pool.
     */
    public static void _deallocateStatic() {

        if (nuclearConfig != null) nuclearConfig.dispose();
        nuclearConfig = null;

        if (nuclearPool != null) {
            Object[] pools = nuclearPool.pools.values();
            for (int i = 0; i < nuclearPool.pools.size(); i++) {

                ArrayList pool = (ArrayList) pools[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((NuclearBlasterBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }

            nuclearPool.dispose();
        }
        nuclearPool = null;
    }

    /**
     * Clears the static references without disposing them; the next constructor reloads the
     * config.
     */
    public static void _initStatic() {

        nuclearConfig = null;
        nuclearPool = null;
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

    public void loadNuclearConfig() {
        // Loads the config at most once, until _deallocateStatic clears it.
        if (nuclearConfig != null) return;

        nuclearConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/NuclearBlaster.csv");
    }

    @Override
    public void onDestroy() { //释放核加农炮
        // Returns the bullet to the shared pool for reuse.
        nuclearPool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

/*
 * Defines a pooled enemy bomb bullet that falls under gravity and is drawn from the shared
 * enemy-bullets skeleton. The constructor loads the shared CSV configuration on first use, applies
 * it, and builds the animation and an AABB collision box. Each update applies gravity and then
 * advances the position at a factor of 1.0. Destroying the bullet hides it and hands it back to
 * the static pool. _deallocateStatic tears down the config and every pooled instance.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class HelicopterBombBullet extends Bullet {
    /**
     * Shared by all instances; loadConfig creates it lazily and _deallocateStatic disposes it.
     */
    public static ConfigrationAttributes config = null;
    /**
     * Re-entry guard for _deallocateClass; it is true only while that method is running.
     */
    public boolean deallocating = false;
    public static ObjectPool pool = null;

    public HelicopterBombBullet() {
        super(603, 2);

        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Disposes the shared config, then walks every list in the pool, deallocating each non-null
     * bullet before clearing that list, and finally disposes and drops the pool itself.
     */
    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] allPools = pool.pools.values();
            for (int p = 0; p < pool.pools.size(); p++) {
                // This local is one inner list, and it shadows the static pool field inside the
                // loop body.
                ArrayList pool = (ArrayList) allPools[p];
                for (int i = 0; i < pool.size(); i++) {
                    if (pool.get(i) != null)
                        ((HelicopterBombBullet) pool.get(i))._deallocateClass();
                }
                pool.clear();
            }
            HelicopterBombBullet.pool.dispose();
        }
        HelicopterBombBullet.pool = null;
    }

    /**
     * Only nulls the statics without disposing them; disposal happens only in _deallocateStatic.
     */
    public static void _initStatic() {
        config = null;
        pool = null;
    }

    public static void loadConfig() {
        if (config != null)
            return;

        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {

    }

    @Override
    public void onBulletHitEntity(GameObject gameObject) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void updateBullet() {
        // Gravity is applied before the position advances, so the advance uses the velocity as
        // applyGravity left it.
        applyGravity();
        BulletUtils.advancePosition(this, 1.0F);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        // Set before calling the base so that any call coming back here during base teardown
        // returns at once; cleared afterward so a later deallocation still runs.
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the static pool so it can be reused.
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}

/*
 * Defines a pooled enemy bullet that flies in a straight line. Each updateBullet call hands its
 * bullet data to BulletUtils.advancePosition with a factor of 1.0, and onBulletDestroyed only
 * hides it. Configuration comes from a CSV loaded once into a static that all instances share. The
 * static pool takes the instance back in onDestroy, and _deallocateStatic tears down the
 * configuration and the pooled instances together.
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

public class PistolBullet extends Bullet {
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool pool;

    public static void _initStatic() {
        configAttributes = null;
        pool = null;
    }

    public static void loadConfig() {
        // Loaded lazily by the first constructor; later instances reuse the same attributes until
        // _deallocateStatic disposes them.
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletPistol.csv");
        }
    }

    public PistolBullet() {
        super(102, 2);
        loadConfig();
        applyConfigAttributes(configAttributes);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        this.collision = new CollisionAABB(this, 0, 0);
    }


    @Override
    public void onBulletDestroyed() {
        // Only hides the sprite; collision and position are left untouched.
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
        // Returns early on re-entry, so the superclass teardown runs once per call chain; the flag
        // is reset afterwards for the next call.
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
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
        if (pool != null) {
            Object[] poolA = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList bagA = (ArrayList) poolA[i];
                for (int j = 0; j < bagA.size(); j++) {
                    // Each non-null pooled entry is cast to PistolBullet and deallocated before
                    // its bag is cleared and the pool disposed.
                    if (bagA.get(j) != null) {
                        ((PistolBullet) bagA.get(j))._deallocateClass();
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

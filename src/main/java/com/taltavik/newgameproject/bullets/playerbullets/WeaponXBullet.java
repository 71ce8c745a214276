/*
 * A pooled player bullet type with a per-type static config, drawn with the shared
 * BitmapCacher.spareSkeleton4 skeleton. Its collision box is a CollisionSpineAABB built over that
 * skeleton. Each update moves it through BulletUtils.moveBullet. The event, hit and markHandled
 * hooks are empty, and onDestroy returns the instance to bulletPool. _deallocateStatic disposes
 * the config and tears down every pooled instance, then nulls both statics.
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

public class WeaponXBullet extends Bullet {

    /**
     * Shared by every instance. The first constructor loads it, and _deallocateStatic disposes and
     * nulls it so the next construction reloads it.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool bulletPool;
    /**
     * Stops _deallocateClass from re-entering while a teardown is already running.
     */
    public boolean isDeallocating = false;

    public WeaponXBullet() {
        super(103, 1);

        // This must run before applyConfigAttributes, since config is null on the first
        // construction.
        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if(animation.skeleton != null)
        {
            this.boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        }

        scoreValue = 7;
        // The collision box is built over the skeleton just created, so it depends on the
        // animation being constructed first.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton , this);
    }

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;

        if (bulletPool != null) {
            java.lang.Object[] arrayList = bulletPool.pools.values();
            // Walks every list in the pool up to pools.size(). Entries are cast to WeaponXBullet
            // and null entries are skipped.
            for (int j = 0; j < bulletPool.pools.size(); j++) {
                ArrayList<java.lang.Object> pl = (ArrayList<java.lang.Object>) arrayList[j];
                for (int i = 0; i < pl.size(); i++) {
                    if (pl.get(i) != null) ((WeaponXBullet) pl.get(i))._deallocateClass();
                }
                // Cleared after teardown so the disposed pool keeps no references to the torn-down
                // bullets.
                pl.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    public static void _initStatic() {
        config = null;
        bulletPool = null;
    }

    private void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
    }


    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void animationStateComplete(int animation) {
    }

    @Override
    public void animationEvent(int index, float time, String event) {
    }

    @Override
    public void onBulletHitEntity(GameObject entity) {
    }

    @Override
    public void onBulletCollided(GameObject what) {
    }

    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void updateBullet() {
        // Movement is delegated entirely to BulletUtils.moveBullet. The class keeps no velocity
        // logic of its own.
        BulletUtils.moveBullet(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void markHandled() { }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }
}

/*
 * A pooled player bullet type whose tuning comes from a per-type config held in a static field
 * that every instance shares. The constructor loads the shot-gun skeleton assets, applies the
 * config, builds the skeleton animation and reads the "anim" and "criticalAnim" VFX specs from
 * that config. Each frame, update runs a fixed sequence of hooks. Movement, bounds checks and hit
 * handling are empty here, and the bullet is ended only through destroyBullet when an animation
 * state completes. onDestroy hands the instance back to bulletPool. _deallocateStatic disposes the
 * config and every pooled instance, and _initStatic resets both statics to null.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ShotGunBullet extends Bullet {

    /**
     * Loaded by the first constructor and reused by later ones. _deallocateStatic nulls it, so the
     * next construction reads the CSV again.
     */
    public static ConfigrationAttributes config;
    /**
     * Nothing in this class assigns it, yet onDestroy and _deallocateStatic dereference it or its
     * lists.
     */
    public static ObjectPool bulletPool;

    /**
     * Re-entry guard for _deallocateClass, so a cycle of references back to this bullet cannot run
     * the teardown twice.
     */
    public boolean isDeallocating = false;

    public VFXData animVfx;
    public VFXData criticalAnimVfx;

    public ShotGunBullet() {
        super(109, 1);

        // Must run before the SkeletonAnimation is built, because that reads
        // BitmapCacher.shotGunBulletsSkeleton.
        BitmapCacher.loadShotGunBullets();

        // loadConfig has to come first: on the first construction config is still null when
        // applyConfigAttributes and the parseSpec calls read it.
        loadConfig();
        applyConfigAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.shotGunBulletsSkeleton);
        // When the animation has no skeleton, boneAttachment is left as set by the base class.
        if (animation.skeleton != null)
            this.boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");

        scoreValue = 3;
        animVfx = VFXData.parseSpec(config.attributes.get("anim"));
        criticalAnimVfx = VFXData.parseSpec(config.attributes.get("criticalAnim"));
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (bulletPool != null) {
            // values() is indexed only up to pools.size(). Every entry is cast to ShotGunBullet,
            // so this pool must hold nothing else.
            java.lang.Object[] pools = bulletPool.pools.values();
            for (int j = 0; j < bulletPool.pools.size(); j++) {
                ArrayList<java.lang.Object> pl = (ArrayList<java.lang.Object>) pools[j];
                for (int i = 0; i < pl.size(); i++) {
                    if (pl.get(i) != null) {
                        ((ShotGunBullet) pl.get(i))._deallocateClass();
                    }
                }
                // Each list is emptied after its bullets are torn down, so the pool no longer
                // refers to them when it is disposed.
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
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
    }


    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public void animationStateComplete(int animation) {
        // This is the only place in the class that ends the bullet.
        destroyBullet();
    }

    @Override
    public void checkBoundsAndDestroy() {
    }

    @Override
    public void updateCollisionBox() {
        collision.updateBounds();
    }

    @Override
    public void moveWithSimpleObject() {
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void update() {
        updateBullet();
        moveWithSimpleObject();
        checkCollisionAhead();
        // The animation advances before the collision box is refreshed, so the box is rebuilt
        // after the skeleton's pose changes this frame.
        animation.update();
        updateCollisionBox();
        checkBoundsAndDestroy();
    }

    @Override
    public void animationEvent(int index, float time, String event) {

    }

    @Override
    public void onExternalEvent(int id, Entity triggeredBy) {

    }

    @Override
    public void onBulletHitEntity(GameObject entity) {
    }

    @Override
    public void applyDamage(float damageXFactor, GameObject entity) {
    }

    @Override
    public void onBulletCollided(GameObject what) {

    }

    @Override
    public void onBulletDestroyed() {

    }

    @Override
    public void updateBullet() {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void takeDamage(Entity attacker, float dmg) {
    }
}

/*
 * Implements a pooled player machine-gun bullet whose config is loaded once from a CSV into a
 * shared static. spawn takes a free instance from the pool, configures it from BulletData through
 * setupFromData, and registers it with PolygonMap's entity list and gameObjects. Each frame,
 * updateBullet copies the bullet's scale onto the skeleton root and moves it with
 * BulletUtils.moveBullet; onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerMachineGunBullet extends Bullet {
    /**
     * _initStatic leaves this null, and spawn dereferences it without a check, so the pool must be
     * assigned before any spawn.
     */
    public static ObjectPool pool;

    public static ConfigrationAttributes attributes;
    /**
     * Guards _deallocateClass against re-entry during the base teardown.
     */
    public boolean deallocating = false;

    /**
     * Builds the reusable parts once per pooled object: skeleton, bone and AABB collision.
     * Per-shot state is set in setupFromData.
     */
    public PlayerMachineGunBullet() {
        super(600, 1);
        loadConfig();
        applyConfigAttributes(PlayerMachineGunBullet.attributes);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        SpineSkeleton spineSkeleton = animation.skeleton;
        if (spineSkeleton != null) {
            boneAttachment = spineSkeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        scoreValue = 2;
    }

    /**
     * Disposes the config, deallocates every non-null pooled instance, clears each list, then
     * disposes the pool and nulls it.
     */
    public static void _deallocateStatic() {
        if (PlayerMachineGunBullet.attributes != null) {
            PlayerMachineGunBullet.attributes.dispose();
        }
        PlayerMachineGunBullet.attributes = null;
        if (pool != null) {
            Object[] allArrays = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) allArrays[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j) != null) {
                        ((PlayerMachineGunBullet) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    /**
     * Resets both statics, and sets pool to null both before and after registerPool.
     */
    public static void _initStatic() {
        pool = null;
        attributes = null;
        registerPool(null, PlayerMachineGunBullet.class);
        pool = null;
    }

    /**
     * Returns null, after logging, when the pool has no free instance. Otherwise setup runs before
     * registration, so the map receives a bullet whose animation, bounds and layer are already in
     * place.
     */
    public static PlayerMachineGunBullet spawn(BulletData data) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) pool.obtain(PlayerMachineGunBullet.class);

        if (bullet == null) {
            logPoolEmpty("PlayerMachineGunBullet");
            return null;
        }

        bullet.setupFromData(data);

        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);

        return bullet;
    }

    @Override
    public void animationEvent(int event, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int animID) {
    }

    private void loadConfig() {
        if (attributes == null) {
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void onBulletCollided(GameObject other) {
    }

    @Override
    public void onBulletHitEntity(GameObject other) {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        // The scale is copied every frame, so the skeleton, and the AABB built on it, follow any
        // change to getScaleX or getScaleY.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());

        BulletUtils.moveBullet(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    public void setupFromData(BulletData data) {
        // initialize runs before loadFromData, and again after the animation and HP are set;
        // bounds are recomputed only after that second call.
        initialize();
        loadFromData(data);

        animation.skeleton.skeleton.setToSetupPose();

        // usesJetParticles swaps in the critical ids for both the animation and the additive VFX;
        // when it is false, data.animId and data.vfxId are used.
        int extraAnim = usesJetParticles ? data.criticalAnimId : data.animId;
        int vfxAnim = usesJetParticles ? data.criticalVfxId : data.vfxId;

        animation.setAnimation(extraAnim, true, -1);
        additiveVFXId = vfxAnim;

        animation.update();
        // HP starts equal to the damage value present after loadFromData, so damage 12 gives maxHP
        // and currentHP of 12.
        maxHP = currentHP = damage;
        // useGravity selects the config's altSpeed; otherwise its speed is used.
        movementSpeed = data.useGravity ? attributes.altSpeed : attributes.speed;
        setRemove(false);

        initialize();
        updateObjectBounds();
        collision.updateBounds();
        collision.setLayer("playerBullet");

        // Runs last, after the bullet is fully configured.
        setupOnSpawn(data);
    }

    @Override
    public void onDestroy() {

        // Hands the instance back to the shared pool for reuse by spawn.
        pool.release(this);
    }
}

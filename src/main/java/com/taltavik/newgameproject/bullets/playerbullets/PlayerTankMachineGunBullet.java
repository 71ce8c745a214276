/*
 * Implements a pooled player tank machine-gun bullet drawn from the enemy-bullets skeleton with
 * one fixed animation. spawn takes a pooled instance, configures it through setupFromData, and
 * registers it through EntityCreatorAlphaGuns2.addtoEntityAndCollisionList. Unlike the
 * constructor, setupFromData creates the collision shape on every setup. Each frame, updateBullet
 * moves the bullet, mirrors the skeleton horizontally and refreshes the collision bounds.
 * onDestroy returns the bullet to the pool.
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
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerTankMachineGunBullet extends Bullet {

    /**
     * Shared pool: spawn obtains from it, onDestroy releases into it, and it is null after
     * _initStatic or _deallocateStatic.
     */
    public static ObjectPool pool;

    public static ConfigrationAttributes attributes;
    public boolean deallocating = false;

    /**
     * No collision is created here, so setupFromData must run before updateBullet touches
     * collision.
     */
    public PlayerTankMachineGunBullet() {
        super(110, 1);
        loadConfig();
        applyConfigAttributes(PlayerTankMachineGunBullet.attributes);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        SpineSkeleton spineSkeleton = animation.skeleton;
        if (spineSkeleton != null) {
            boneAttachment = spineSkeleton.skeleton.findBone("bloodBone");
        }

        scoreValue = 2;
    }

    /**
     * Disposes the config, deallocates every non-null pooled bullet, clears each list, and
     * disposes the pool before nulling it.
     */
    public static void _deallocateStatic() {
        if (PlayerTankMachineGunBullet.attributes != null) {
            PlayerTankMachineGunBullet.attributes.dispose();
        }
        PlayerTankMachineGunBullet.attributes = null;
        if (pool != null) {
            Object[] allArrays = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) allArrays[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j) != null) {
                        ((PlayerTankMachineGunBullet) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    /**
     * Nulls both statics, so the next construction reloads the CSV.
     */
    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    /**
     * Returns null, after logging, when the pool has nothing free; otherwise the bullet is fully
     * set up before it is registered.
     */
    public static PlayerTankMachineGunBullet spawn(BulletData data) {
        PlayerTankMachineGunBullet bullet = (PlayerTankMachineGunBullet) pool.obtain(PlayerTankMachineGunBullet.class);

        if (bullet == null) {
            logPoolEmpty("PlayerTankMachineGunBullet");
            return null;
        }

        bullet.setupFromData(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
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
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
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
        // The flip is reapplied every frame after the move, and then collision bounds are
        // refreshed to match the new position.
        BulletUtils.moveBullet(this);
        animation.skeleton.skeleton.setFlip(true, false);
        collision.updateBounds();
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
        initialize();
        loadFromData(data);

        // The owner is taken from data.ownerEntity.
        ownerEntity = data.ownerEntity;
        // The animation is the fixed playerMachineGunId, whatever ids data carries and whatever
        // usesJetParticles says.
        animation.setAnimation(Constants.BulletState.playerMachineGunId, true, -1);

        animation.update();
        // Damage comes from data.damage, and HP is set to match it.
        damage = data.damage;
        currentHP = damage;
        maxHP = damage;
        // Always uses the config speed; data.useGravity is not consulted here.
        movementSpeed = attributes.speed;
        setRemove(false);

        // Re-runs initialize after the fields above are set, then recomputes the object bounds.
        initialize();
        updateObjectBounds();

        // A new collision object is built on every setup, replacing the one from the previous use
        // of this pooled instance.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayer("playerBullet");

        // Runs last, once collision and layer exist.
        setupOnSpawn(data);
    }

    @Override
    public void onDestroy() {

        // Returns this bullet to the shared pool for reuse.
        pool.release(this);
    }
}

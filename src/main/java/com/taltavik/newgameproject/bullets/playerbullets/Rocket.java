/*
 * Implements a pooled player rocket configured from a CSV-backed static and from BulletData. spawn
 * obtains a free instance, runs setupFromData, and adds it to PolygonMap's entity list and
 * gameObjects. Each frame, updateBullet copies the bullet's scale onto the skeleton root and moves
 * it with BulletUtils.moveBullet. applyDamage adds a sound cue on top of base damage, and
 * onDestroy returns the rocket to the pool.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class Rocket extends Bullet {

    /**
     * Shared pool: spawn obtains from it, onDestroy releases into it, and _initStatic and
     * _deallocateStatic both leave it null.
     */
    public static ObjectPool pool;

    public static ConfigrationAttributes attributes;
    /**
     * Guards _deallocateClass against re-entry during the base teardown.
     */
    public boolean deallocating = false;

    /**
     * Skeleton, bone and AABB collision are built once per pooled object; each spawn reuses them.
     */
    public Rocket() {
        super(104, 1);
        loadConfig();
        applyConfigAttributes(Rocket.attributes);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        SpineSkeleton spineSkeleton = animation.skeleton;
        if (spineSkeleton != null) {
            boneAttachment = spineSkeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionSpineAABB(animation.skeleton.skeleton,this);
        collision.setLayer("playerBullet");
        scoreValue = 8;
    }

    /**
     * Disposes the config, deallocates each non-null pooled rocket, clears every list, then
     * disposes and nulls the pool.
     */
    public static void _deallocateStatic() {
        if (Rocket.attributes != null) {
            Rocket.attributes.dispose();
        }
        Rocket.attributes = null;
        if (pool != null) {
            Object[] allArrays = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) allArrays[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j) != null) {
                        ((Rocket) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }

    /**
     * Clears both statics, so the next construction reloads Rocket.csv.
     */
    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    /**
     * Returns null, after logging, if the pool has no free rocket; otherwise it is configured
     * before registration.
     */
    public static Rocket spawn(BulletData data) {
        Rocket bullet = (Rocket) pool.obtain(Rocket.class);

        if (bullet == null) {
            logPoolEmpty("Rocket");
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
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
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
    public void applyDamage(float damage, GameObject otherEntity) {
        // Base damage is applied first. The sound plays only when the target is an enemy whose
        // enemy data says it cannot respawn, and it uses this rocket's volume. otherEntity must be
        // non-null.
        super.applyDamage(damage, otherEntity);
        if (otherEntity.isEnemy && !otherEntity.enemy.canRespawn) {
            SoundManager.playSoundWithVolume(229, volume, false);
        }
    }

    @Override
    public void markHandled() {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, point);

    }

    @Override
    public void updateBullet() {
        // Copies scale onto the root bone every frame, so the drawn skeleton and its AABB track
        // scale changes.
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
        // initialize runs before loadFromData and again after the animation and HP are set; bounds
        // are recomputed after that second call.
        initialize();
        loadFromData(data);

        animation.skeleton.skeleton.setToSetupPose();

        // Starts from data.animId and switches to data.criticalAnimId when usesJetParticles is
        // set.
        int extraAnim = data.animId;

        if (usesJetParticles) {
            extraAnim = data.criticalAnimId;
        }

        animation.setAnimation(extraAnim, true, -1);


        animation.update();
        // HP starts equal to the damage present after loadFromData.
        maxHP = currentHP = damage;
        // useGravity selects altSpeed over speed from the config.
        movementSpeed = data.useGravity ? attributes.altSpeed : attributes.speed;
        setRemove(false);

        initialize();
        updateObjectBounds();
        collision.updateBounds();
        // The layer is set again on every reuse, before setupOnSpawn runs last.
        collision.setLayer("playerBullet");

        setupOnSpawn(data);
    }

    @Override
    public void onDestroy() {

        // Releases the rocket back into the shared pool.
        pool.release(this);
    }
}

/*
 * Spawns pooled enemy bullets that orbit a moving centre point. spawn takes an instance from the
 * pool and calls initFromData, which resets it from BulletData and places the centre one radius to
 * the side given by the owner's facing direction. initFromData also chooses hp, speed, collision
 * layer and type; spawn then registers the bullet with the map's entity and collision lists. Each
 * updateBullet sets the position on a circle of radius around center, using the angle in
 * extraDamageRate. It then drifts center horizontally by velocity.x and advances the angle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class RoundingBullet extends Bullet {
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool pool;
    /**
     * Allocated in initFromData and disposed in _deallocateClass; updateBullet dereferences it, so
     * initFromData must run before the first update.
     */
    public Point center;
    /**
     * Orbit radius; also the horizontal distance between the spawn x and center for a
     * facingDirection of magnitude 1.
     */
    public int radius = 50;

    public static void _initStatic() {
        configAttributes = null;
        pool = null;
    }

    public static void loadConfig() {


        if (configAttributes != null) return;

        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    public RoundingBullet() {
        super(604, 2);
        loadConfig();
        this.applyConfigAttributes(configAttributes);
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        this.isAdditiveAnim = true;
        this.collision = new CollisionSpineAABB(this.animation.skeleton.skeleton, this);

    }

    @Override
    public void onBulletDestroyed() {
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

    public static RoundingBullet spawn(BulletData bulletData) {
        // When the pool yields nothing, this logs and returns null, so callers must check the
        // result. Otherwise the bullet is fully initialized before it is added to the entity and
        // collision lists.
        RoundingBullet tempBullet = (RoundingBullet) pool.obtain(RoundingBullet.class);
        if (tempBullet == null) {
            logPoolEmpty("RoundingBullet");
            return null;
        }
        tempBullet.initFromData(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), tempBullet, null);
        return tempBullet;
    }


    @Override
    public void updateBullet() {
        // circles around a center that drifts horizontally with the velocity
        this.position.x = (float) (this.center.x + Math.cos(Utility.toRadians(extraDamageRate)) * radius);
        this.position.y = (float) (this.center.y + Math.sin(Utility.toRadians(extraDamageRate)) * radius);
        this.center.x += this.velocity.x * this.deltaTime;
        // The angle grows by 5 times deltaTime per update, in degrees because toRadians converts
        // it; with deltaTime 1, a full turn takes 72 updates.
        extraDamageRate += this.deltaTime * 5;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Returns at once on re-entry; center is disposed before the superclass teardown, and the
        // flag is reset afterwards.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.center != null) {
            this.center.dispose();
        }
        this.center = null;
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
                    if (bagA.get(j) != null) {
                        ((RoundingBullet) bagA.get(j))._deallocateClass();
                    }
                }
                bagA.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public void initFromData(BulletData bulletData) {
        this.initialize();
        loadFromData(bulletData);
        this.ownerEntity = bulletData.ownerEntity;
        // Resetting the pose and restarting the animation clears any state the pooled instance
        // kept from earlier use; update applies it immediately.
        this.animation.skeleton.skeleton.setToSetupPose();
        this.animation.setAnimation(AdditiveVFX.ENERGY_BALL_13, false, -1);
        this.animation.update();
        // The center is built from the owner's facing direction, so ownerEntity and its
        // gameObject must be non-null.
        this.center = new Point(radius * ownerEntity.gameObject.facingDirection + bulletData.x, bulletData.y);

        // The orbit angle restarts at 0. Example: radius 50 and x 300 give center.x 250 for
        // facingDirection -1, so the first position is x 300. For facingDirection 1, center.x is
        // 350 and the first position is 400.
        this.extraDamageRate = 0.0f;
        this.currentHP = bulletData.hp;
        // A zero hp falls back to the configured default health.
        if (this.currentHP == 0.0f) {
            this.currentHP = RoundingBullet.configAttributes.hp;
        }
        // maxHP takes the final hp, including the configured fallback.
        this.maxHP=currentHP;

        this.movementSpeed = RoundingBullet.configAttributes.speed;
        // velocity is scaled in place by the configured speed. For example, (1, 0) with speed 3
        // becomes (3, 0), which drifts center.x by 3 times deltaTime per update.
        this.velocity.x *= this.movementSpeed;
        this.velocity.y *= this.movementSpeed;
        this.setRemove(false);
        this.isPaintSuppressed = false;
        this.lifeTimer.resetTime();
        this.updateObjectBounds();
        boolean destroyable = false;
        // frameCounter 0 uses the configured flag, 1 forces destroyable, and any other value
        // leaves it false.
        if (bulletData.frameCounter == 0) {
            destroyable = RoundingBullet.configAttributes.destroyable;
        } else if (bulletData.frameCounter == 1) {
            destroyable = true;
        }
        this.lockedToOwner = destroyable;
        this.type = 2;
        // A visible bullet goes to the playerBullet layer with type 1 whatever destroyable is.
        // Otherwise type stays 2 and the layer follows destroyable.
        if (bulletData.isVisible) {
            this.collision.setLayer("playerBullet");
            this.type = 1;
        } else {
            if (destroyable) {
                this.collision.setLayer("enemyBulletDestroyable");
            } else {
                this.collision.setLayer("enemyBulletNonDestroyable");
            }
        }

        this.setupOnSpawn(bulletData);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }
}

/*
 * Runs a pooled homing missile. acquire takes an instance from the pool, resets it through
 * initFromData and registers it with the map. Each update it flies straight while homingTimer
 * runs, then flies along its rotation if the target is dead or untargetable, and otherwise steers
 * toward the target at turnRate. delayedUpdate picks a new target once the current one's hit
 * points reach zero. Its hit points start equal to its damage, and applyDamage keeps damage equal
 * to the remaining hit points, so absorbing hits weakens what it deals.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends Bullet {
    //追踪导弹

    public static ConfigrationAttributes homingConfig;
    public static ObjectPool homingPool;

    public boolean isDeallocating = false;

    /**
     * UIDs excluded from retargeting; delayedUpdate keeps only the most recently killed target
     * here.
     */
    public ArrayList ignoredTargets = new ArrayList();
    /**
     * Kept non-null by substituting InvalidEntity, because updateBullet and delayedUpdate read its
     * fields without a null check.
     */
    public Entity target;

    /**
     * Straight-flight delay before steering begins; while it runs, no steering or lifespan check
     * happens.
     */
    public Timer homingTimer;
    /**
     * Null unless the config lifeTime is nonzero.
     */
    public Timer lifespanTimer;

    public float turnRate;

    /**
     * The AABB built here is replaced on every spawn by initFromData.
     */
    public HomingBullet() {
        super(108, 1);
        loadHomingConfig();
        applyConfigAttributes(homingConfig);
        collision = new CollisionAABB(this);
        ignoredTargets = new ArrayList();
        target = InvalidEntity.getInstance();

        scoreValue = 12;

        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);

        SpineSkeleton skeleton = animation.skeleton;
        // The "bloodBone" lookup runs only when the skeleton exists.
        if (skeleton != null) boneAttachment = skeleton.skeleton.findBone("bloodBone");
        // Created with the config delay but not started; initFromData starts it.
        homingTimer = new Timer(homingConfig.delay);
    }

    /**
     * Deallocates only the bullets currently held in the pool's lists, then disposes the pool.
     */
    public static void _deallocateStatic() {
        if (homingConfig != null) homingConfig.dispose();
        homingConfig = null;

        if (homingPool != null) {
            Object[] pools = homingPool.pools.values();

            for (int i = 0; i < homingPool.pools.size(); i++) {
                ArrayList pool = (ArrayList) pools[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null) ((HomingBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }

            homingPool.dispose();
        }
        homingPool = null;
    }

    public static void _initStatic() {
        homingConfig = null;
        homingPool = null;
    }

    /**
     * Returns null after logging when the pool has nothing to give, so callers must check the
     * result. The bullet is fully initialised before it is added to both the entity set and the
     * gameObjects list.
     */
    public static HomingBullet acquire(BulletData data) {
        HomingBullet bullet = (HomingBullet) homingPool.obtain(HomingBullet.class);
        if (bullet == null) {
            logPoolEmpty("HomingBullet");
            return null;
        }

        bullet.initFromData(data);

        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    private void loadHomingConfig() {
        // Loads the shared config at most once, until _deallocateStatic clears it.
        if (homingConfig != null) return;

        homingConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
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
    public void applyDamage(float damage, GameObject sender) {
        super.applyDamage(damage, sender);
        // After the base call, outgoing damage is set to the remaining hit points, so the two
        // values stay equal.
        this.damage = currentHP;
    }

    @Override
    public void markHandled() {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point playerPosition) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, playerPosition);
    }

    @Override
    public void updateBullet() {
        // When advance reports completion the timer is stopped; while it still runs, the bullet
        // only moves by its current velocity.
        if (homingTimer.advance(deltaTime)) homingTimer.stop();
        if (homingTimer.isRunning()) {
            BulletUtils.moveBullet(this);
            return;
        }

        if (target.currentHP <= 0 || !target.targetable) {
            // Unit direction taken from rotation with x negated; for example, rotation 0 gives
            // velocity (-1, 0).
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.moveBullet(this);
            return;
        }

        // Lifespan is counted only while a live target is tracked, and steering still runs in the
        // same tick after destroyBullet.
        if (lifespanTimer != null && lifespanTimer.advance(deltaTime)) destroyBullet();

        BulletUtils.steerTowardEntity(this, target, turnRate);
        // Keeps the skeleton root scale in step with the bullet's scale after steering.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;

        isDeallocating = true;

        if (target != null) target._deallocateClass();
        target = null;

        if (homingTimer != null) homingTimer.clearDead();
        homingTimer = null;

        if (lifespanTimer != null) lifespanTimer.clearDead();
        lifespanTimer = null;

        if (ignoredTargets != null) ignoredTargets.clear();
        ignoredTargets = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * Always probes the next position (position plus velocity) and never calls the base check;
     * only a polygon that forces chaser/hammer collision and does not ignore bullets destroys it.
     */
    @Override
    public void checkCollisionAhead() {
        float nextX = position.x + velocity.x;
        float nextY = position.y + velocity.y;

        int flags = CollisionPoly.FLAG_DEATH;

        if (type == 2)
            flags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(nextX, nextY, flags);
        if (poly != null && !poly.ignoresBullets && poly.forcesChaserHammerCollision)
            destroyBullet();
    }

    @Override
    public void delayedUpdate() {
        // The ignore list is reset to just the dead target's UID. Jet-particle bullets take the
        // first candidate; the others search from position with a range argument of 2000.
        if (target.currentHP <= 0) {
            ignoredTargets.clear();
            ignoredTargets.add(target.UID);

            if (usesJetParticles)
                target = PolygonMap.getInstance().findFirstCandidate(ignoredTargets);
            else
                target = PolygonMap.getInstance().findTargetableObject(position, 2000, ignoredTargets);

            // No candidate found falls back to InvalidEntity, which keeps target non-null.
            if (target == null)
                target = InvalidEntity.getInstance();
        }
    }

    /**
     * Resets a pooled instance for reuse; the caller's data is marked alive before its values are
     * loaded.
     */
    public void initFromData(BulletData data) {
        initialize();
        data.isAlive = true;

        loadFromData(data);

        // Jet-particle bullets use the critical animation id instead of the normal one.
        int animationIndex = usesJetParticles ? data.criticalAnimId : data.animId;
        animation.setAnimation(animationIndex, true, -1);
        animation.update();

        // Hit points start equal to damage, so damage also serves as the bullet's durability.
        maxHP = currentHP = damage;

        // useGravity selects both the alternate speed and, below, the alternate turn rate.
        movementSpeed = data.useGravity ? homingConfig.altSpeed : homingConfig.speed;

        // Bullets with useGravity use the alternate speeds and do not start homingTimer here;
        // their delay is set to 0.25 s and the timer started at the end.
        if (data.useGravity) {
            turnRate = homingConfig.alternateAngularSpeed;
        } else {
            turnRate = homingConfig.angularSpeed;
            homingTimer.setDurationSeconds(homingConfig.delay);
            homingTimer.start();
        }

        // A lifeTime of 0 creates no lifespan timer.
        if (homingConfig.lifeTime != 0) {
            lifespanTimer = new Timer(homingConfig.lifeTime);
            lifespanTimer.start();
        }

        setScale(data.scaleX, data.scaleY);

        // Drops any target kept from the bullet's previous use.
        target = InvalidEntity.getInstance();
        setRemove(false);

        hitObjects.clear();
        updateObjectBounds();

        isPaintSuppressed = false;

        // A fresh AABB is built for each spawn, and its layer is set before setupOnSpawn runs.
        collision = new CollisionAABB(this, 0, 0);

        collision.setLayer("playerBullet");
        setupOnSpawn(data);

        // The owner is assigned after setupOnSpawn.
        ownerEntity = data.ownerEntity;

        if (data.useGravity) {
            homingTimer.setDurationSeconds(0.25f);
            homingTimer.start();
        }
    }

    @Override
    public void onDestroy() {
        // Returns the bullet to the shared pool for a later acquire.
        homingPool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point playerPosition) {
        // Draws a line from the target to the bullet and prints the rotation, both offset by
        // playerPosition.
        if (target != null)
            Bitmap.drawLineSegment(polygonSpriteBatch, target.position.x - playerPosition.x, target.position.y - playerPosition.y, position.x - playerPosition.x, position.y - playerPosition.y, 1, 255, 255, 255, 255);
        Bitmap.drawTextBetween(polygonSpriteBatch, rotation + "", position, playerPosition);
    }
}

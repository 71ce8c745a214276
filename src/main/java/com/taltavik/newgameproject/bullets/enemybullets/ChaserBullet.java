/*
 * An enemy homing bullet that first flies straight along its rotation, then steers toward a target
 * entity. If the search timer is running, it tracks the target until that timer fires. It then
 * locks a camera screen point and steers there until the chase timer fires and destroys it.
 * delayedUpdate keeps the target current: while data is visible it replaces a dead target with the
 * nearest other targetable object, otherwise it targets the owner player. Collisions damage what
 * they hit unless the player is shielded or cannot be hit. A shielded player who can be hit
 * destroys the bullet without taking damage. Attributes and the instance pool are static and
 * shared, as in the other enemy bullets.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ChaserBullet extends Bullet {

    /**
     * Movement speed used once the launch phase is over.
     */
    public float chaseSpeed = 2f;
    /**
     * Raised by 16 on every updateHoming call, not by deltaTime; it is compared against
     * data.hitboxY to end the launch phase.
     */
    public int elapsedTime;
    public float homingFactor;
    public int searchRange = 300;
    public Entity target;
    public BulletData data;
    public Timer delayTimer;
    public Timer searchTimer;
    public int maxRetargets = 10;
    /**
     * UIDs excluded from target searches; each retarget resets it to just the dead target's UID.
     */
    public ArrayList ignoredIds = new ArrayList();
    public Timer chaseTimer;
    /**
     * Camera screen point captured once, when the search timer fires; the chase phase steers
     * toward it.
     */
    public Point lockedPosition;
    /**
     * Optional overall lifetime that destroys the bullet when it fires, independent of the search
     * and chase phases.
     */
    public Timer lifeTimer2;
    public Animation bodyAnimation;
    public VFXData impactEffect;
    public boolean deallocating = false;
    public static ConfigrationAttributes attributes;
    public static ObjectPool pool;
    public String trailEffectPath;

    public ChaserBullet() {
        super(601, 2);

        loadConfig();
        applyConfigAttributes(attributes);

        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        // Both fields point to the same skeleton animation; bodyAnimation is the reference
        // _deallocateClass releases.
        bodyAnimation = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        targetable=true;
        ignoredIds = new ArrayList();
        // Parsed once per instance and spawned by onBulletDestroyed.
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        trailEffectPath = "timelineFX/waterTrail/enemyChaser";
    }

    public static void _deallocateStatic(){
        if (attributes!=null){
            attributes.dispose();
        }
        attributes = null;

        if (pool!=null){
            Object[] objectArray = pool.pools.values();
            for (int i = 0; i < pool.pools.size() ; i++) {
                ArrayList list = (ArrayList) objectArray[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j)!=null){
                        ((ChaserBullet)list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }

            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic(){
        attributes = null;
        pool = null;
    }

    public static void loadConfig() {
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
    }

    private void updateHoming() {
        elapsedTime += 16;
        // launch phase: fly straight along the rotation before homing starts
        if (elapsedTime < data.hitboxY) {

            movementSpeed = data.hitboxWidth;
            // x uses the negated cosine, so rotation 0 travels toward negative x; rotation 90
            // gives cos 0 and sin 1, moving only along +y at hitboxWidth per unit of deltaTime.
            position.x += -movementSpeed * Utility.cosDegrees(rotation) * deltaTime;
            position.y += movementSpeed * Utility.sinDegrees(rotation) * deltaTime;
            return;
        }

        movementSpeed = chaseSpeed;
        // When the target is dead, the bullet keeps going straight along its rotation at
        // chaseSpeed. This branch returns before the lifeTimer2 check, so that timer does not
        // advance on these updates.
        if (target.currentHP <= 0) {
            velocity.x = -Utility.cosDegrees(rotation);
            velocity.y = Utility.sinDegrees(rotation);
            BulletUtils.moveBullet(this);
            return;
        }
        if (searchTimer != null && searchTimer.isRunning()) {
            if (searchTimer.advance(deltaTime)) {
                // The lock is taken on the update the search timer fires; the same update still
                // steers toward the entity.
                lockedPosition = Utility.cameraScreenPoint();

                searchTimer.stop();
                chaseTimer.start();
            }
            BulletUtils.steerTowardEntity(this, target, homingFactor);

        } else if (chaseTimer.isRunning()) {
            // On expiry the bullet is destroyed, but it still steers toward the locked point for
            // this last update.
            if (chaseTimer.advance(deltaTime)) {
                chaseTimer.stop();
                destroyBullet();
            }
            BulletUtils.steerTowardPoint(this, lockedPosition, homingFactor);
        } else {
            BulletUtils.steerTowardEntity(this, target, homingFactor);
        }

        if (lifeTimer2 != null && lifeTimer2.advance(deltaTime)) {
            destroyBullet();
        }

    }

    @Override
    public void onBulletDestroyed() {
        // The collision shape is dropped before the impact effect is considered.
        collision = null;
        isPaintSuppressed = true;
        // Same spawn condition as the cannonball: no additive or impact effect is set and the
        // bullet still overlaps the object-removal rectangle.
        if (additiveVFXId == 0 && impactVFX == null && Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.spawnAtPoint(impactEffect, position, false, 1, 0, 1, false,  this , false, null);
        }
    }

    @Override
    public void onBulletHitEntity(final GameObject gameObject) {
    }

    @Override
    public void paintBullet(final PolygonSpriteBatch polygonSpriteBatch, final Point point) {


        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        // updateHoming reads data and target without null checks, so both must be assigned before
        // the first update.
        updateHoming();
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the fields below are released.
        if (deallocating)return;
        deallocating = true;
        if (bodyAnimation != null)bodyAnimation._deallocateClass();
        bodyAnimation = null;
        if (delayTimer!=null)delayTimer.clearDead();
        delayTimer=null;
        if (data!=null)data.deallocate();
        data =null;
        if (target!=null)target._deallocateClass();
        target = null;
        if (searchTimer!=null)searchTimer.clearDead();
        searchTimer=null;
        if (ignoredIds!=null)ignoredIds.clear();
        ignoredIds = null;
        if (lockedPosition!=null)lockedPosition.dispose();
        lockedPosition=null;
        if (chaseTimer!=null)chaseTimer.clearDead();
        chaseTimer=null;
        if (lifeTimer2!=null)lifeTimer2.clearDead();
        lifeTimer2=null;

        // Subclass fields are released and nulled before the base class deallocates.
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paintDebug(final PolygonSpriteBatch polygonSpriteBatch, final Point point) {

    }
    @Override
    public void checkBoundsAndDestroy() {
        // Bullets whose owner entity has ID 346 skip both the bounds-based destruction and the look-ahead
        // collision check.
        if (data.ownerEntity.ID != 346) {
            super.checkBoundsAndDestroy();
        }
    }

    @Override
    public void checkCollisionAhead() {
        if (data.ownerEntity.ID != 346) {
            super.checkCollisionAhead();
        }
    }

    @Override
    public void delayedUpdate() {
        if (data.isVisible) {
            // The search covers a radius of 2000 around the bullet and excludes the dead target.
            // If nothing is found, the InvalidEntity singleton is used, so target never becomes
            // null here.
            if (target.currentHP <= 0) {
                ignoredIds.clear();
                ignoredIds.add(target.UID);

                Entity entity = PolygonMap.getInstance().findTargetableObject(position, 2000, ignoredIds);
                if(entity == null)entity = InvalidEntity.getInstance();
                target = entity;
            }
        } else {
            // While data is not visible, the owner player is reassigned as the target on every
            // call.
            target = ownerPlayer;
        }
    }

    @Override
    public boolean onCollision(final GameObject gameObject) {
        // With a persistent tail, no damage is dealt; only onBulletCollided runs.
        if(!hasPersistentTail) {
            // ID 100 is the player: a shielded or unhittable player takes no damage, and the
            // method always returns false.
            if(gameObject.ID == 100 && (ViewGameplay.playerQuery.isShielded(gameObject) || !ViewGameplay.playerQuery.canBeHit(gameObject))){
                onBulletCollided(gameObject);
                return false;
            }
            // Damage is applied before the hit hook, and the method returns false on every path.
            dealDamageTo(gameObject);
            onBulletHitEntity(gameObject);
        }
        onBulletCollided(gameObject);
        return false;
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool for reuse.
        pool.release(this);
    }

    @Override
    public void onBulletCollided(GameObject gameObject) {
        // Destruction needs both a shielded player and one who can be hit. A shielded player who
        // cannot be hit leaves the bullet flying, and so does any other object.
        if (gameObject.ID == 100 && ViewGameplay.playerQuery.isShielded(gameObject) && ViewGameplay.playerQuery.canBeHit(gameObject)) {
            destroyBullet();
        }
    }

    @Override
    public void onVFXComplete(VFX vfx, int id) {

    }

    @Override
    public void animationEvent(int trackIndex, float animationPlayTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

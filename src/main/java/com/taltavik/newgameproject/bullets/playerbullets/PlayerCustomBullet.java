/*
 * Runs one pooled player bullet that is set up again for each shot from a BulletData row.
 * createFromPool takes a shell from the static pool and calls setupFromData, which picks the
 * additive or the base skeleton animation, copies motion, health and flags, and builds a new AABB
 * collider on the playerBullet layer. It then registers the bullet with the map. Each frame,
 * updateBullet may apply gravity and then moves the bullet through BulletUtils. On destruction,
 * the collider is dropped, painting stops and a small blast may be spawned. onDestroy returns the
 * instance to the pool, and _deallocateStatic tears the pool down.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Generic player-owned bullet configured from a BulletData entry.
 * The entry selects the animation, movement, health and optional additive VFX.
 */
public class PlayerCustomBullet extends Bullet {
    /**
     * Shared by every instance. Both _initStatic and _deallocateStatic leave it null, so it must
     * be assigned before createFromPool runs.
     */
    public static ObjectPool bulletPool;

    // Whether this bullet applies gravity every frame.
    public boolean hasTimedEnd = false;

    // Guards against re-entrant cleanup during deallocation.
    public boolean deallocating = false;

    // Base sprite animation used when the row does not request an additive visual.
    public Animation baseAnimation;

    /** Creates one reusable player bullet shell; it is configured later from bullet data. */
    public PlayerCustomBullet() {
        super(117, 1);
        // Both skeletons are built once per shell, so setupFromData can switch between them on
        // each reuse without allocating.
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // Keeps a handle to the non-additive skeleton, because setupFromData may overwrite
        // animation with additiveAnimation.
        baseAnimation = animation;
        if (animation.skeleton != null) {
            // onBulletDestroyed reads this bone's world position for its blast. If the skeleton is
            // null, boneAttachment is not set here.
            this.boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        }
    }

    /**
     * The pool's values are copied into an array and indexed up to pools.size(). Each non-null
     * pooled bullet is deallocated, each list is cleared, and then the pool is disposed.
     */
    public static void _deallocateStatic(){
        if (bulletPool != null) {
            Object[] objects = bulletPool.pools.values();
            for(int i = 0; i < bulletPool.pools.size(); i++)
            {
                ArrayList array = (ArrayList) objects[i];
                for (int j = 0; j < array.size(); j++) {
                    if (array.get(j) != null)
                    {
                        ((PlayerCustomBullet) array.get(j))._deallocateClass();
                    }
                }
                array.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }
    public static void _initStatic(){
        bulletPool = null;
    }

    /** Obtains one configured bullet from the pool and registers it with the live map. */
    public static PlayerCustomBullet createFromPool(BulletData bulletData) {
        PlayerCustomBullet bullet = (PlayerCustomBullet) bulletPool.obtain(PlayerCustomBullet.class);
        // An empty pool is logged and null is returned, so callers must check the result before
        // using it.
        if (bullet == null) {
            Bullet.logPoolEmpty("PlayerCustomBullet");
            return null;
        }
        // Setup runs before registration, so the bullet enters the entity and collision lists with
        // its collider and data already applied.
        bullet.setupFromData(bulletData);

        // Register the new bullet with the entity and collision lists.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    @Override
    public void onBulletDestroyed() {
        // Dropping the collider takes the bullet out of collision tests while destruction
        // finishes. setupFromData builds a new one on reuse.
        this.collision = null;
        isPaintSuppressed = true;

        // Emit a simple local destroy VFX only when the bullet despawned cleanly inside the map.
        if (impactVFX != null || explosionHandled || additiveVFXId != 0) {
            return;
        }
        boolean intersectsObjectRemoveRect = Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect);
        if (!intersectsObjectRemoveRect)
            return;
        // This relies on boneAttachment having been found in the constructor.
        VFX.createVFX(VFX.SMALL_BLAST, this.boneAttachment.getWorldX(), this.boneAttachment.getWorldY(), 1, this);

    }
    @Override
    public void onBulletCollided(GameObject gameObject) {
    }

    @Override
    public void onBulletHitEntity(GameObject gameObject) {
    }


    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws whichever skeleton setupFromData last selected, additive or base.
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        // hasTimedEnd is copied from the row's isActive flag in setupFromData.
        if (hasTimedEnd)
            applyGravity();
        BulletUtils.moveBullet(this);

    }

    @Override
    public void _deallocateClass()
    {
        // A nested call made while deallocation is in progress returns at once. The flag is
        // cleared at the end, so a later deallocation runs in full.
        if (deallocating)
            return;
        deallocating = true;
        if (baseAnimation != null) {
            baseAnimation._deallocateClass();
        }
        baseAnimation = null;

        super._deallocateClass();
        deallocating = false;
    }

    /** Copies the parsed data row into this pooled bullet instance. */
    public void setupFromData(BulletData bulletData) {
        initialize();
        if (bulletData.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = baseAnimation;
            isAdditiveAnim = false;
        }

        // Resetting to the setup pose stops a reused shell from carrying the previous bullet's
        // bone transforms into the new animation.
        animation.skeleton.skeleton.setToSetupPose();

        loadFromData(bulletData);
        velocity.setXY(bulletData.velocityX, bulletData.velocityY);

        movementSpeed = bulletData.speed;
        currentHP = bulletData.hp;
        maxHP = bulletData.hp;
        hasTimedEnd = bulletData.isActive;
        additiveVFXId = bulletData.maxHits;

        animation.setAnimation(bulletData.animId, false, -1);
        // The bullet's scale is copied onto the root bone, and the single update poses the
        // skeleton before its first paint.
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.update();

        // This cap is fixed at 10 for every row rather than read from the data.
        maxVelocityY = 10;
        hitObjects.clear();
        updateObjectBounds();

        // A new collider is needed on every spawn because onBulletDestroyed sets the field to
        // null.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        // Clears the suppression and removal flags left over from the instance's previous life in
        // the pool.
        isPaintSuppressed = false;
        setRemove(false);
        setupOnSpawn(bulletData);
    }

    @Override
    public void onDestroy() {
        // Returning the instance to the pool is the only cleanup here; the next setupFromData
        // resets its state.
        bulletPool.release(this);

    }

    @Override
    public void animationEvent(int event, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {
    
    }

}

/*
 * Pooled enemy projectile that moves each update through the shared bullet movement helper at
 * factor 1.0 and is drawn from the shared enemy-bullet skeleton. Its attributes load lazily from
 * one CSV shared by all instances. _deallocateStatic disposes both the attributes and every pooled
 * instance before dropping the pool. On destruction it hides itself and, unless a VFX is already
 * attached, may spawn the impact effect. Completion of a VFX flags the bullet for removal, and
 * onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BazookaBullet extends Bullet {

    /**
     * Null until assigned; _initStatic and _deallocateStatic reset it, and onDestroy needs it set.
     */
    public static ObjectPool pool;
    /**
     * Reset by _initStatic and _deallocateStatic; the next constructor call reloads it through
     * loadAttributes.
     */
    public static ConfigrationAttributes attributes;
    /**
     * Parsed once per instance in the constructor and never replaced, since the field is final.
     */
    public final VFXData impactEffect;
    public boolean isDeallocating = false;

    public BazookaBullet() {
        super(608, 2);

        loadAttributes();
        applyConfigAttributes(attributes);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);

        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    /**
     * Attributes are disposed first. Then each non-null pooled bullet is deallocated and its list
     * cleared before the pool itself is disposed.
     */
    public static void _deallocateStatic() {
        if (attributes != null)
            attributes.dispose();
        attributes = null;
        if (pool != null) {
            Object[] poolObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectsPerPool = (ArrayList) poolObjects[i];
                for (int j = 0; j < objectsPerPool.size(); j++) {
                    if (objectsPerPool.get(j) != null) {
                        ((BazookaBullet) objectsPerPool.get(j))._deallocateClass();
                    }
                }
                objectsPerPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        attributes = null;
        pool = null;
    }

    public static void loadAttributes() {
        if (attributes != null)
            return;

        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
    }

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
        // Spawning is skipped when an additive VFX id or impact VFX is already set, and also when
        // the bullet lies outside PolygonMap.objectRemoveRect.
        if(additiveVFXId!=0||impactVFX!=null) return;
            if (Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect))
                VFXData.spawnAtPoint(impactEffect, position, false, 1, 0, 1, false, this, false, null);
    }

    @Override
    public void onBulletCollided(GameObject entity) {

    }

    @Override
    public void onBulletHitEntity(GameObject entity) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(bullet, 1.0f);
    }

    @Override
    public void _deallocateClass() {
        // Guard against re-entry while the base class tears down; it is cleared afterwards so a
        // later call runs again.
        if (isDeallocating) return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onVFXComplete(VFX vfx, int vfx_id) {
        // The bullet is flagged for removal when any VFX it is notified about finishes, whatever
        // the vfx_id.
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Requires pool to be non-null; _deallocateStatic and _initStatic leave it null.
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float normalisedTime, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

/*
 * Pooled enemy bomb that falls under gravity along an arc and turns to face its direction of
 * travel. Its attributes load lazily from a shared CSV, and _deallocateStatic tears down the pool
 * and the attributes together. Each update computes rotation from the current velocity, adds
 * gravity with a cap, then advances through the shared bullet movement helper. On destruction it
 * hides itself. It spawns the impact effect only when no other VFX is attached and it lies inside
 * PolygonMap.objectRemoveRect. onDestroy returns it to the pool.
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class BugBossRoofBomb extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes attributes;
    /**
     * Parsed per instance in the constructor and reused for every spawn of that instance.
     */
    public VFXData impactEffect;
    public boolean isDeallocating = false;
    public BugBossRoofBomb() {
        super(607, 2);

        loadAttributes();
        applyConfigAttributes(attributes);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
    }

    /**
     * Attributes are disposed first, then every non-null pooled bomb is deallocated, each list is
     * cleared, and the pool is disposed.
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
                        ((BugBossRoofBomb) objectsPerPool.get(j))._deallocateClass();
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

        // Loaded at most once; every instance shares it until _deallocateStatic disposes it.
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
    }


    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
        // An already attached additive or impact VFX suppresses the shared impact effect.
        if(additiveVFXId!=0||impactVFX!=null) return;
        if (Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.spawnAtPoint(impactEffect, position, false, 1, 0, 1, false, this, false, null);
        }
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
        // Face along the flight path, tilted further by the horizontal speed
        rotation = -(180 + Utility.angleDegrees(velocity.x, velocity.y));
        // The extra tilt scales with velocity.x: facing -1 with velocity.x -4 adds 1.2 degrees,
        // and another facing with velocity.x 4 subtracts 0.4.
        if (facingDirection == -1)
            rotation = rotation - (velocity.x * 0.3f);
        else
            rotation = rotation - (velocity.x * 0.1f);

        // Rotation is computed before gravity is added, so it reflects the velocity at the start
        // of this update.
        velocity.y += gravity;
        // Caps the falling speed: with gravity 2 and maxVelocityY 15, velocity.y 14 becomes 16 and
        // is clamped to 15.
        if (velocity.y > maxVelocityY) {
            velocity.y = maxVelocityY;
        }
        BulletUtils.advancePosition(bullet, 1.0f);
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        // Guard against re-entry while the base class tears down; it is cleared afterwards so a
        // later call runs again.
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onDestroy() {
        // Returns this bomb to the static pool, which must be non-null here.
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float normalisedTime, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

}

/*
 * An enemy cannonball that falls under gravity, settles on the ground and slides sideways each
 * update until it can no longer move forward, at which point it destroys itself and may spawn a
 * small blast. Every instance shares one static attribute set loaded from a CSV file and is
 * recycled through a static pool. The constructor must call loadConfig before
 * applyConfigAttributes, because the attributes stay null until loaded. _deallocateStatic tears
 * down the attributes and every pooled instance, and _initStatic only clears the static
 * references.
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
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class CannonBallBullet extends Bullet {

    /**
     * Shared by all instances; loadConfig fills it once and skips reloading while it is non-null.
     */
    public static ConfigrationAttributes attributes;
    public static ObjectPool pool;
    /**
     * Re-entrancy guard for _deallocateClass.
     */
    public boolean deallocating=false;

    public CannonBallBullet() {
        super(606, 2);

        loadConfig();
        applyConfigAttributes(attributes);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.skeleton != null)boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public static void _deallocateStatic() {
        if (attributes != null){
            attributes.dispose();
        }
        attributes = null;
        if (pool != null) {
            // Each pool value is a list of pooled cannonballs; every non-null one is deallocated,
            // then the list is emptied before the pool itself is disposed.
            Object[] objectArray = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) objectArray[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if(arrayList.get(j)!=null){
                        ((CannonBallBullet)arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Only drops the static references without disposing them; _deallocateStatic is the path that
     * releases resources.
     */
    public static void _initStatic(){
        attributes = null;
        pool = null;
    }

    public static void loadConfig() {
        if (attributes != null) return;
        attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    @Override
    public void onBulletDestroyed() {

        this.isPaintSuppressed = true;
        // The blast appears only when no additive or impact effect is set and the bullet still
        // overlaps the object-removal rectangle, so a bullet destroyed outside that area vanishes
        // silently; painting is suppressed in both cases.
        if (this.additiveVFXId == 0 && this.impactVFX == null && Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
            final int small_BLAST = VFX.SMALL_BLAST;
            final Point position = this.position;
            VFX.createVFX(small_BLAST, position.x, position.y, 1, this);
        }
    }

    @Override
    public void onBulletHitEntity(final GameObject gameObject) {
    }

    @Override
    public void paintBullet(final PolygonSpriteBatch polygonSpriteBatch, final Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, this.animation.skeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        // Gravity, ground snapping and the wall check all run before canMoveForward is tested.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.snapToGround(this);
        GameObjectUtils.handleWallCollision(this);
        if (this.canMoveForward) {
            // For example, movementSpeed 3, velocity.x -1 and deltaTime 1 move the ball 3 units
            // toward negative x.
            this.position.x += this.movementSpeed * this.velocity.x * deltaTime;
            // The skeleton is flipped whenever velocity.x is positive.
            this.animation.skeleton.skeleton.setFlipX(this.velocity.x > 0.0f);
        } else {
            this.destroyBullet();
        }
    }
    @Override
    public void _deallocateClass() {
        if(deallocating)return;
        deallocating = true;

        super._deallocateClass();
        // Clearing the flag afterwards lets a pooled instance be deallocated again later.
        deallocating = false;
    }
    @Override
    public void onDestroy() {
        // Returns the instance to the shared pool so it can be reused.
        pool.release(this);
    }

    @Override
    public void onBulletCollided(final GameObject gameObject) {

    }

    @Override
    public void animationEvent(int trackIndex, float animationPlayTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

/*
 * Moves a pooled player grenade along a ballistic arc. Each frame it moves by its velocity, slows
 * its horizontal speed toward zero, adds gravity to its vertical speed, and turns its rotation to
 * match its direction of travel. The CSV configuration is loaded by the first instance and shared
 * through static fields. The grenade is destroyed when it leaves the update rect. On destruction
 * it adds a small blast at its bloodBone only if no impact effect or explosion has already been
 * handled and it still overlaps the object remove rect.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGrenadeBullet extends Bullet {

    // Static configuration data.
    public static ConfigrationAttributes attributes;
    public static ObjectPool bulletPool;

    /** Re-entrancy guard used during deallocation. */
    public boolean deallocating = false;

    /** Creates a pooled grenade bullet with cached configuration and animation skeleton. */
    public PlayerGrenadeBullet() {
        super(107, 1);
        // The config must be loaded before applyConfigAttributes reads the static attributes.
        loadConfig();
        applyConfigAttributes(attributes);

        // onBulletDestroyed reads the bone found here; if the skeleton is null, boneAttachment is
        // not set.
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        if (animation.skeleton != null)
            this.boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");

        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        scoreValue = 11;
    }

    /** Releases cached grenade configuration and clears all pooled instances. */
    public static void _deallocateStatic() {
        if (attributes != null) attributes.dispose();
        attributes = null;
        if (bulletPool != null) {
            Object[] objects = bulletPool.pools.values();
            for (int i = 0; i < bulletPool.pools.size(); i++) {
                ArrayList array = (ArrayList) objects[i];
                for (int j = 0; j < array.size(); j++) {
                    if (array.get(j) != null) {
                        ((PlayerGrenadeBullet) array.get(j))._deallocateClass();
                    }
                }
                array.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;

    }

    public static void _initStatic() {
        attributes = null;
        bulletPool = null;
    }

    /**
     * Loads the grenade configuration from CSV once.
     */
    private void loadConfig() {
        if (attributes == null)
            attributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
    }

    @Override
    public void onBulletDestroyed() {
        // Another impact effect or a handled explosion means no blast is added; a grenade outside
        // the object remove rect also gets none.
        if (impactVFX != null || explosionHandled)
            return;
        boolean intersectsObjectRemoveRect = Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect);
        if (!intersectsObjectRemoveRect)
            return;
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
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
    }

    @Override
    public void updateBullet() {
        updatePosition();
        updateRotation();
    }

    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * checks if bullet is still in the updating zone,
     * if not then remove
     */
    @Override
    public void checkBoundsAndDestroy() {
        // The check uses the update rect rather than a bullet remove rect, so the grenade lives as
        // long as it stays in the updating zone.
        boolean intersectsUpdateRect = Utility.entityIntersectsRect(this, PolygonMap.updateRect);
        if (!intersectsUpdateRect) {
            destroyBullet();
        }
    }

    /**
     * Applies drag to a bullet velocity component.
     *
     * @param value       current axis velocity
     * @param deltaFactor drag factor multiplied by frame delta
     * @return damped velocity value
     */
    public final float dampVelocity(float value, float deltaFactor) {
        // This steps the value toward zero through Utility.moveTowards with the given factor.
        return Utility.moveTowards(value, 0, deltaFactor);
    }

    /**
     * Updates velocity and position with horizontal drag and gravity.
     */
    private void updatePosition() {
        // Move the grenade horizontally/vertically using current velocity.
        position.x += velocity.x * deltaTime;
        // Position is moved with the velocity from before damping, so this frame's drag takes
        // effect on the next frame.
        velocity.x = dampVelocity(velocity.x, deltaTime * 0.1f);
        position.y += velocity.y * deltaTime;
        // Gravity is added after the vertical move, so it also changes position starting from the
        // next frame.
        velocity.y += gravity * deltaTime;
    }

    private void updateRotation() {
        // The atan result is an angle between the vertical step and the horizontal speed's
        // magnitude.
        rotation = Utility.atanDegrees((velocity.y * deltaTime) / Math.abs(velocity.x)) + 0;
        // Leftward travel mirrors the angle. For example, an atan result of 30 with negative
        // velocity.x becomes 150.
        rotation = velocity.x < 0 ? 180 - rotation : rotation;
    }

    @Override
    public void onDestroy() {
        // Returning the instance to the pool is the only cleanup needed on destroy.
        bulletPool.release(this);

    }

    @Override
    public void animationEvent(int event, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateIndex) {

    }

}

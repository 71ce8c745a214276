/*
 * Pooled enemy bullet that falls under gravity, slides along the ground and reverses on walls
 * until a bounce limit destroys it. Its configuration is read once from CSV into a static field
 * shared by all instances. Each update applies gravity and ground snapping through
 * GameObjectUtils, shows a shadow while grounded and moves horizontally. It then probes one point
 * on each side for a blocking polygon. The collision-ahead check is empty, so walls are found only
 * by these side probes, and destroyed instances return to the static pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * A bullet that reverses direction when it hits a side wall and is destroyed after a number of bounces.
 */
public class SideCollidingBullet extends Bullet {
    public boolean deallocating = false;

    /**
     * jetAnimation is used as the slot name and shadowAnimation as the attachment name in
     * setAttachment.
     */
    public final String jetAnimation;
    public final String shadowAnimation;
    public static ObjectPool pool;

    public static ConfigrationAttributes configAttributes;

    public static void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
        }
    }

    public SideCollidingBullet() {
        super(606, 2);
        loadConfig();
        applyConfigAttributes(configAttributes);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        jetAnimation = "jet2";
        shadowAnimation = "shadow";
    }

    public int bounceCount;
    /**
     * Destroy threshold for bounceCount: with the default of 4, the bullet ends in the update that
     * makes its fourth wall reversal.
     */
    public int maxBounces = 4;
    /**
     * When true, horizontal movement happens only on the ground, so an airborne bullet drops
     * straight down.
     */
    public boolean bounceOnWalls;

    @Override
    public void onBulletDestroyed() {
        isPaintSuppressed = true;
    }

    @Override
    public void checkCollisionAhead() {
        //NO OP
    }

    @Override
    public void updateBullet() {
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.snapToGround(this);
        // The shadow attachment shows only while grounded; in the air a null attachment clears the
        // slot.
        animation.skeleton.skeleton.setAttachment(jetAnimation, isOnGround ? shadowAnimation : null);
        // Speed times the signed direction times the frame time: speed 200, velocity.x -1 and
        // delta 0.016 move the bullet 3.2 units left.
        if(!bounceOnWalls || isOnGround) position.x += movementSpeed * velocity.x * deltaTime;
        // A block on either side flips the horizontal sign and counts one bounce, even when both
        // sides are blocked.
        if (isBlockedLeft() || isBlockedRight()) {
            velocity.x = -velocity.x;
            bounceCount++;
        }
        // This is checked right after the reversal, so the bounce that reaches maxBounces ends the
        // bullet in the same update.
        if(bounceCount >= maxBounces) destroyBullet();
    }

    public boolean isBlockedLeft() {
        // Probes half the collision width left of center at the current y, so x 100 and width 40
        // sample (80, y). Polygons flagged ignoresBullets do not block.
        float x = position.x - collision.getWidth() / 2; float y = position.y;
        CollisionPoly p = PolygonMap.getInstance().getPolygonAt(x, y);
        return p != null && !p.ignoresBullets;
    }

    public boolean isBlockedRight() {
        // Mirror of isBlockedLeft, probing half the width right of center.
        float x = position.x + collision.getWidth() / 2; float y = position.y;
        CollisionPoly p = PolygonMap.getInstance().getPolygonAt(x, y);
        return p != null && !p.ignoresBullets;
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch,animation.skeleton.skeleton,point);
    }


    @Override
    public void onBulletCollided(GameObject collidedWith) {

    }

    @Override
    public void _deallocateClass() {
        // Re-entrancy guard, so a nested call during teardown returns at once.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onBulletHitEntity(GameObject object) {
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }



    @Override
    public void onDestroy() {
        pool.release(this);
    }


    /**
     * Disposes the config, deallocates every non-null pooled bullet list by list and clears each
     * list, then disposes and nulls the pool.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if(pool != null){
            Object[] lists = pool.pools.values();
            for(int i = 0; i<pool.pools.size();i++) {
                ArrayList list = (ArrayList) lists[i];
                for(int j = 0;j<list.size();j++){
                    if(list.get(j) != null) ((SideCollidingBullet)list.get(j))._deallocateClass();
                }
                list.clear();

            }
            SideCollidingBullet.pool.dispose();
        }
        SideCollidingBullet.pool = null;
    }
    public static void _initStatic() {
        // Drops the static references without disposing them, so the next constructor call reloads
        // the config.
        configAttributes = null;
        SideCollidingBullet.pool = null;
    }

}

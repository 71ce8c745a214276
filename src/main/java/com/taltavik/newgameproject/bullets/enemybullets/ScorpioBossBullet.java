/*
 * Pooled enemy projectile that flies straight and damages the player on contact. It is drawn with
 * the additive VFX skeleton and collides through a box built from that skeleton. Tuning values
 * come from a CSV configuration that is loaded once into a static field and applied in every
 * constructor. Each update advances it through BulletUtils with a factor of 1. Destroyed instances
 * go back to the static pool, and _deallocateStatic disposes the config, every pooled instance and
 * the pool itself.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class ScorpioBossBullet extends Bullet {
    /**
     * Re-entrancy guard for _deallocateClass: while it is set, a nested call returns at once.
     */
    public boolean deallocating = false;

    public static ObjectPool pool;

    public static ConfigrationAttributes configAttributes;
    /**
     * Builds the shared configuration on the first call only, so every instance reads the same
     * attributes object until _deallocateStatic disposes it.
     */
    public static void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
        }
    }

    public ScorpioBossBullet() {
        super(615, 2);
        loadConfig();
        applyConfigAttributes(configAttributes);
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        // boneAttachment is the skeleton bone named bloodBone, and it stays unset when the
        // skeleton is null.
        if (animation.skeleton != null) boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        this.isAdditiveAnim = true;
    }

    @Override public void onBulletDestroyed() {
        // Only sets the paint-suppression flag; the instance goes back to the pool in onDestroy.
        isPaintSuppressed = true;
    }

    @Override public void checkCollisionAhead() {
        //NO OP
    }

    @Override public void updateBullet() {
        BulletUtils.advancePosition(this.bullet, 1f);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch,animation.skeleton.skeleton,point);
    }


    @Override public void onBulletCollided(GameObject collidedWith) {

    }

    @Override public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override public void onBulletHitEntity(GameObject object) {
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public boolean onCollision(GameObject collidingWith) {
        // Objects with ID 100 are cast to Player and take damage only when the player is not
        // immune, not dead and can be hit. The method returns false in every case.
        if (collidingWith.ID == 100) {
            Player player = (Player) collidingWith;
            if (!player.isImmune && !player.isDead() && player.canBeHit()) dealDamageTo(player);
        }
        return false;
    }

    @Override public void onDestroy() {
        // Hands this instance back to the static pool, so the pool must be set before any instance
        // is destroyed.
        pool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawString(polygonSpriteBatch, "" + currentHP, 0, point);
    }

    /**
     * Disposes the config first. It then walks each list in the pool's map, deallocates every
     * non-null bullet and clears the list, and finally disposes and nulls the pool.
     */
    public static void _deallocateStatic() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if(pool != null){
            Object[] lists = pool.pools.values();
            for(int i = 0; i<pool.pools.size();i++) {
                ArrayList list = (ArrayList) lists[i];
                for(int j = 0;j<list.size();j++){
                    if(list.get(j) != null) ((ScorpioBossBullet)list.get(j))._deallocateClass();
                }
                list.clear();

            }
            ScorpioBossBullet.pool.dispose();
        }
        ScorpioBossBullet.pool = null;
    }
    public static void _initStatic() {
        // Resets the static references without disposing them, so the next constructor call makes
        // loadConfig build a new configuration.
        configAttributes = null;
        ScorpioBossBullet.pool = null;
    }
}

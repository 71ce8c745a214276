/*
 * Pooled laser whose X scale holds while growTimer runs and then collapses, after which the laser
 * destroys itself; it damages the player on contact. The skeleton's root bone takes the object's
 * scale, and the collision shape built from that skeleton supplies the object's bounds.
 * checkCollisionAhead probes below the laser. On finding ground it spawns an additive impact
 * effect and starts growTimer, and without ground it sets the effect's animation state. Leaving
 * the bounds does not destroy it, and it returns to the static pool in onDestroy.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class WallMachineBossLaser extends Bullet {
    public boolean deallocating = false;
    /**
     * Set to 0 while holding and to -1 to collapse; updateBullet multiplies it by maxScale before
     * adding it to the X scale.
     */
    public byte scaleDirection;
    public float maxScale;
    /**
     * The constructor leaves this null, so it must be assigned before spawnVfx or updateBullet
     * runs.
     */
    public Timer growTimer;
    public boolean vfxActive;
    public AdditiveVFX vfx;

    public static ObjectPool pool;

    public WallMachineBossLaser() {
        super(614, 2);
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.skeleton != null) boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpine(animation.skeleton.skeleton);
        isAdditiveAnim = true;
    }

    @Override public void onBulletDestroyed() {
        isPaintSuppressed = true;
    }

    @Override
    public void updateBullet() {
        // When the timer fires, the direction becomes -1 and the timer stops. Otherwise any X
        // scale below maxScale ends the laser, so the scale has to start at maxScale or above.
        if(growTimer.advance(deltaTime)){
            scaleDirection = -1;
            growTimer.stop();
        }else if(this.getScaleX() < maxScale){
            scaleDirection = 0;
            this.destroyBullet();
        }
        // The step is maxScale itself, so one collapse step takes a scale of maxScale straight to
        // zero: 2 + 2 × -1 = 0. A later update that finds 0 below 2 destroys the laser.
        this.setScale(this.getScaleX()+maxScale*scaleDirection,this.getScaleY());
        // Copies the scale onto the root bone so the drawn skeleton and the CollisionSpine shape
        // change with it.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch,animation.skeleton.skeleton,point);
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are read from the collision shape, whose extent follows the bone scale; top is
        // minY and bottom is maxY.
        this.left = collision.getMinX();
        this.right = collision.getMaxX();
        this.top = collision.getMinY();
        this.bottom = collision.getMaxY();
    }

    @Override public void onBulletCollided(GameObject collidedWith) {

    }

    @Override
    public void checkCollisionAhead() {
        // The probe point sits 60 units past the bottom edge, with parallax applied, at the
        // laser's x.
        float x = position.x, y = getBottomWithParallax() + 60;
        CollisionPoly p = PolygonMap.getInstance().getPolygonAt(x, y);
        if (p == null || p.ignoresBullets) {
            // Without ground, an active effect only has its animation state set to 1; the flag
            // stays set until onAdditiveVFXComplete clears it.
            if (vfxActive) if (vfx != null) vfx.animation.setState(1);
        } else if(!vfxActive) spawnVfx(x, p.getMinY());
    }

    @Override public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // clearDead is called on the timer before it is dropped, then the effect is deallocated.
        // The guard stops a loop if either call comes back here.
        if(growTimer != null)growTimer.clearDead();
        growTimer = null;
        if(vfx != null)vfx._deallocateClass();
        vfx = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override public void onBulletHitEntity(GameObject object) {

    }
    private void spawnVfx(float x, float y) {
        // Spawning restarts the hold: the direction is set to 0 and the timer starts before the
        // effect is created at the polygon's top edge.
        scaleDirection = 0;
        growTimer.start();
        vfxActive = true;
        vfx = AdditiveVFX.createAdditiveVFX(additiveVFXId, x, y,-1,this);
    }

    @Override public void onAdditiveVFXComplete(AdditiveVFX vfx, int track) {
        vfxActive = false;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public boolean onCollision(GameObject collidingWith) {
        if (collidingWith.ID == 100) {
            Player player = (Player)collidingWith;
            // Only ID 100 objects, cast to Player, take damage, and only while they are alive and
            // can be hit; the method returns false in every case.
            if (!player.isDead() && player.canBeHit()) dealDamageTo(collidingWith);
        }
        return false;
    }
    /**
     * Empty override, so leaving the bounds does not destroy this laser.
     */
    @Override public void checkBoundsAndDestroy() { }

    @Override public void onDestroy() {
        pool.release(this);
    }

    @Override public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawString(polygonSpriteBatch, "" + currentHP, 0, point);
    }

    /**
     * Deallocates every non-null pooled laser list by list, clears the lists, then disposes and
     * nulls the pool.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((WallMachineBossLaser) list.get(j))._deallocateClass();
                }
                list.clear();

            }
            WallMachineBossLaser.pool.dispose();
        }
        WallMachineBossLaser.pool = null;
    }
    public static void _initStatic() {
        // Resets the pool reference without disposing it.
        WallMachineBossLaser.pool = null;
    }
}

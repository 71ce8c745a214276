/*
 * Pooled laser that follows a tip bone, stretches its skeleton's root bone along X and damages the
 * player while overlapping it. Its collision shape is built from that skeleton, so the scale set
 * in each update also reshapes the hit area, and updateObjectBounds copies that area into the
 * object's bounds. checkCollisionAhead probes the map below the laser and keeps at most one
 * additive impact effect where it meets ground, removing the effect when no polygon is found.
 * Leaving the bounds does not end the laser; it destroys itself once it shrinks below one scale
 * step and then returns to the static pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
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
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ScorpioBossLaser extends Bullet {
    public boolean deallocating = false;
    /**
     * Multiplier for scaleStep, added to the X scale in each update; updateBullet sets it to -1 to
     * shrink and to 0 when the laser is finished.
     */
    public int scaleDirection;
    public float maxScale;
    public float scaleStep;
    /**
     * Hold timer at full width, constructed with 1.0f, advanced only while the X scale is at or
     * above maxScale.
     */
    public final Timer growTimer;
    public boolean vfxActive;
    /**
     * When tipBone is set, it pins the laser's position to that bone's world coordinates in every
     * update. vfx is the ground-impact effect, if one exists.
     */
    public AdditiveVFX vfx; public Bone tipBone;

    public static ObjectPool pool;

    public ScorpioBossLaser() {
        super(614, 2);
        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.skeleton != null) boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpine(animation.skeleton.skeleton);
        isAdditiveAnim = true;
        growTimer = new Timer(1.0f);
    }

    @Override public void onBulletDestroyed() {
        isPaintSuppressed = true;
        if(vfx != null) vfx.setRemove(true);
    }



    @Override
    public void updateBullet() {
        if(tipBone != null)position.setXY(tipBone.getWorldX(),tipBone.getWorldY());
        // At or above maxScale the width is clamped and the timer advances, and once it fires the
        // direction becomes -1. Below one step the laser ends with direction 0, so its scale stops
        // changing.
        if(this.getScaleX() >= maxScale){
            this.setScale(maxScale,this.getScaleY());
            if(growTimer.advance(deltaTime)) scaleDirection = -1;
        }else if(this.getScaleX() < scaleStep){
            scaleDirection = 0;
            this.destroyBullet();
        }
        // Shrink trace with maxScale 1 and scaleStep 0.25: after the timer fires, the X scale goes
        // 1, 0.75, 0.5, 0.25, 0. The next update finds 0 below 0.25 and destroys the laser.
        this.setScale(this.getScaleX()+scaleStep*scaleDirection,this.getScaleY());
        // Copies the object's scale onto the root bone, so the skeleton, and with it the
        // CollisionSpine shape, actually stretches.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());

    }

    @Override
    public void updateObjectBounds() {
        // Bounds come from the collision shape rather than from the position, because that shape
        // follows the bone scale.
        this.left = collision.getMinX();
        this.right = collision.getMaxX();
        this.top = collision.getMinY();
        this.bottom = collision.getMaxY();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws only the collision shape through debugDraw; this method does not draw the
        // skeleton.
        collision.debugDraw(polygonSpriteBatch,point);
    }


    @Override public void onBulletCollided(GameObject collidedWith) {

    }

    @Override
    public void checkCollisionAhead() {
        // Samples the map at the laser's x and at its bottom edge with parallax applied.
        float x = position.x; float y = getBottomWithParallax();
        CollisionPoly p = PolygonMap.getInstance().getPolygonAt(x, y);
        // With no polygon, an existing effect is removed and the flag is cleared. A polygon that
        // ignores bullets keeps any current effect and spawns none.
        if (p == null || p.ignoresBullets) {
            if (vfxActive) {
                if (vfx != null && p == null) {
                    vfx.setRemove(true);
                    vfx = null;
                    vfxActive = false;
                }
            }
        } else if(!vfxActive) {
            // The effect is placed at the polygon's minY, its top edge, under the laser's x.
            spawnVfx(x, p.getMinY());
        }
    }

    @Override public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // The effect is torn down with the laser, and the guard stops a loop if that call leads
        // back here.
        if(vfx != null)vfx._deallocateClass();
        vfx = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override public void onBulletHitEntity(GameObject object) {

    }
    public final void spawnVfx(float x, float y) {
        // The flag is set before creation, so checkCollisionAhead spawns no second effect while
        // this one runs.
        vfxActive = true;
        vfx = AdditiveVFX.createAdditiveVFX(additiveVFXId, x, y,-1,this);
    }

    @Override public void onAdditiveVFXComplete(AdditiveVFX vfx, int track) {
        // Clearing the flag lets the next checkCollisionAhead spawn a new effect if ground is
        // still below; the vfx field itself is left unchanged.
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
        // Damages an ID 100 object only when playerQuery reports it as neither shielded nor
        // unhittable; the method returns false in every case.
        if (collidingWith.ID == 100 && !ViewGameplay.playerQuery.isShielded(collidingWith) && ViewGameplay.playerQuery.canBeHit(collidingWith)) dealDamageTo(collidingWith);
        return false;
    }
    /**
     * Empty override, so leaving the bounds does not destroy the laser here.
     */
    @Override public void checkBoundsAndDestroy() { }

    @Override public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawString(polygonSpriteBatch, "" + currentHP, 0, point);
    }

    /**
     * Deallocates every non-null pooled laser, list by list, then clears the lists and disposes
     * and nulls the pool; this class has no configuration to dispose.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((ScorpioBossLaser) list.get(j))._deallocateClass();
                }
                list.clear();

            }
            ScorpioBossLaser.pool.dispose();
        }
        ScorpioBossLaser.pool = null;
    }
}

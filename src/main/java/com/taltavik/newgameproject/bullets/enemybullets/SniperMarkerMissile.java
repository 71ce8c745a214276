/*
 * Pooled missile bound to a SniperMarker. create takes an instance from the static pool, setup
 * aims it at the marker, and each update moves it until it is within one movementSpeed of the
 * marker. On arrival it snaps onto the marker and destroys itself; destruction spawns an impact
 * effect scaled by the marker's explosionScale and flags the marker for removal. Teardown
 * deallocates the marker along with the missile.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarkerMissile extends Bullet {
    /**
     * Re-entrancy guard, so a nested call, including one reached through the marker's teardown,
     * returns at once.
     */
    public boolean deallocating = false;


    public static ObjectPool pool;

    /**
     * VFX config
     */
    public VFXData impactVfx;
    /**
     * The layer for special effects.
     */
    public final int effectLayer;
    /**
     * The {@code int} depth of special effects.
     */
    public final int effectDepth;

    public static void _initStatic() {
        pool = null;
    }

    public SniperMarker marker;

    public SniperMarkerMissile() {
        super(612, 2);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.skeleton != null) boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionAABB(this,0,0);
        // The impact effect spec is parsed once per instance and reused by spawnImpact on each
        // destruction.
        impactVfx = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        effectLayer = 82;
        effectDepth = 100;
    }

    @Override
    public void onBulletDestroyed() {
        // spawnImpact reads marker.explosionScale, so marker must be non-null whenever the missile
        // is destroyed.
        isPaintSuppressed = true;
        spawnImpact();
        marker.setRemove(true);
    }

    @Override
    public void checkCollisionAhead() {
        //NO OP
    }

    public void setup(BulletData data, SniperMarker marker, float speed, float damage) {
        // Runs on every reuse of a pooled instance, so each step resets state left over from the
        // previous flight.
        initialize();
        loadFromData(data);
        setupAnimation();
        updateObjectBounds();
        // The damage value is stored as both current and max HP.
        currentHP = damage;
        maxHP = currentHP;
        movementSpeed = speed;
        // aimAt reads the position prepared by the steps above and the marker's position, so it
        // has to come after them.
        aimAt(marker);
        collision.setLayer("ignoreCollisions");
        this.marker = marker;
        // Undoes the paint suppression and removal flag set by the last destruction, so a reused
        // missile is drawn and stays in play.
        isPaintSuppressed = false;
        setRemove(false);
        setupOnSpawn(data);
    }

    @Override
    public void updateBullet() {
        // With speed 12, a missile 10 units from the marker snaps onto it and is destroyed in this
        // update.
        BulletUtils.moveBullet(bullet);
        if (reachedMarker()) {
            position.x = marker.position.x;
            position.y = marker.position.y;
            destroyBullet();
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch,animation.skeleton.skeleton,point);
    }

    public boolean reachedMarker() {
        // The arrival radius is movementSpeed itself, the same value that setup receives as speed.
        return Utility.distanceBetween(marker.position, position) <= movementSpeed;
    }

    @Override
    public void onBulletCollided(GameObject collidedWith) {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // The missile also tears down its marker, and the guard stops a loop if that call comes
        // back to this missile.
        if(marker != null) marker._deallocateClass();
        marker = null;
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

    /**
     * Plays the animation for this bullet.
     */
    public final void setupAnimation() {
        // Resets to the setup pose so no pose from an earlier use carries over, then sets the
        // target-marker animation, copies the object's scale onto the root bone and applies one
        // update.
        animation.skeleton.skeleton.setToSetupPose();
        animation.setAnimation(Constants.BulletState.targetMarkerLoopId, false,-1);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(),getScaleY());
        animation.update();
    }

    public final void aimAt(SniperMarker marker) {
        // Velocity is the unit vector toward the marker: an offset of (3, 4) has length 5 and
        // gives velocity (0.6, 0.8). Rotation is then derived from that vector with atan2 plus 90
        // degrees.
        Vector2 difference = new Vector2();
        difference.xCoord = marker.position.x - position.x;
        difference.yCoord = marker.position.y - position.y;
        velocity.x = difference.xCoord / Vector2.length(difference);
        velocity.y = difference.yCoord / Vector2.length(difference);
        rotation = (float)Math.toDegrees(Math.atan2(velocity.x, velocity.y)) + 90;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }


    public static SniperMarkerMissile create(BulletData data, SniperMarker marker, float speed, float damage) {
        // Logs and returns null when the pool yields no instance. Otherwise the missile is set up
        // first and then added to the entity and collision lists through the polygon map.
        SniperMarkerMissile bullet = (SniperMarkerMissile) pool.obtain(SniperMarkerMissile.class);
        if (bullet == null) {
            Bullet.logPoolEmpty("SniperMarkerMissile");
            return null;
        }
        bullet.setup(data, marker, speed, damage);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }
    /**
     * Spawns the impact effect {@link #impactVfx} at the missile, at the marker's explosion scale.
     */
    private void spawnImpact() {
        // Spawned at the missile's position, which updateBullet has already snapped to the marker
        // on arrival.
        VFXData.spawn(impactVfx, position.x, position.y, false, -1, 0, marker.explosionScale, false, this, false, null);
    }
    /**
     * Deallocates each non-null pooled missile, which also deallocates its marker, then clears the
     * lists and disposes and nulls the pool.
     */
    public static void _deallocateStatic() {
        if(pool != null){
            Object[] lists = pool.pools.values();
            for(int i = 0; i<pool.pools.size();i++) {
                ArrayList list = (ArrayList) lists[i];
                for(int j = 0;j<list.size();j++){
                    if(list.get(j) != null) ((SniperMarkerMissile)list.get(j))._deallocateClass();
                }
                list.clear();

            }
            SniperMarkerMissile.pool.dispose();
        }
        SniperMarkerMissile.pool = null;

    }
}

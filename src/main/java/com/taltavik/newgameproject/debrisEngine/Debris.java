/*
 * A pooled falling sprite. createPool preallocates 100 instances once, and spawn takes one, loads
 * its bitmap, resets its timer and state, copies motion from a BulletData, then registers it with
 * the PolygonMap. Each update applies physics and gravity, then snaps the sprite onto the ground
 * polygon below it. While the sprite rests on the ground its velocity is zeroed and lifeTimer
 * counts down; when the timer fires the sprite is flagged for removal. onDestroy returns the
 * instance to the pool.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.Bitmap;

public class Debris extends GameObject {
    public static ObjectPool bulletPool;
    public Bitmap image;
    /**
     * Created at 2 seconds, but initialize sets it to 5 seconds on every spawn.
     */
    public Timer lifeTimer;

    public Debris() {
        super(555);
        name = this.getClass().getSimpleName() + getUID();
        lifeTimer = new Timer(2.0f);
    }

    public static Debris spawn(String bitmap, BulletData data) {
        // obtain can return null. That is only logged, and null is passed back to the caller.
        Debris bullet = (Debris) bulletPool.obtain(Debris.class);
        if (bullet == null) {
            Debug.logWithLevel("Debris Pool Empty", (short) 2);
        } else {
            bullet.initialize(bitmap, data);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), bullet, bullet.name, null);
        }
        return bullet;
    }

    public static void createPool() {
        // Only the first call builds the pool. Any error is logged and swallowed instead of
        // thrown.
        if (bulletPool == null) {
            try {
                bulletPool = new ObjectPool();
                bulletPool.preallocate(Debris.class, 100);
            } catch (Exception e) {
                Debug.logInfo("Error creating Debris Pool");
                e.printStackTrace();
            }
        }
    }

    public final void initialize(String bitmap, BulletData data) {
        // A pooled instance reused by a later spawn frees the image its last spawn loaded.
        if (image != null) image.dispose();
        // Packing is switched to NONE only for this single load, then restored.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(bitmap);
        Bitmap.resetPacking();
        lifeTimer.setDurationSeconds(5.0f);
        lifeTimer.start();
        // Clears the ground and removal state left over from this instance's previous use.
        isOnGround = false;
        setRemove(false);
        applyBulletData(data);
    }


    public final void applyBulletData(BulletData data) {
        // These limits are reset on each spawn rather than set once in the constructor.
        maxVelocityY = 10;
        gravity = 0.2f;
        // The position, velocity, scale and rotation come from the matching BulletData fields,
        // which DebrisManager fills.
        position.setXY(data.x, data.y);
        velocity.setXY(data.velocityX, data.velocityY);
        setScale(data.scaleX, data.scaleY);
        this.rotation = data.rotation;
    }

    @Override
    public void onDestroy() {
        bulletPool.release(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        Bitmap.drawBitmapCentered(spriteBatch, image, position.x, position.y, rotation, getScaleX(), getScaleY(), cameraPoint);
    }

    @Override
    public void update() {
        GameObjectUtils.updatePhysics(this);
        GameObjectUtils.applyGravity(this);
        updateGroundContact();
        if (isOnGround) {
            // Zeroing the velocity each grounded frame holds the sprite still on the ground.
            velocity.clear();
            // The timer only advances while the sprite is grounded, so the five seconds count time
            // spent on the ground, not time since spawning.
            if (lifeTimer.advance(deltaTime)) {
                lifeTimer.stop();
                setRemove(true);
            }
        }
    }

    public void updateGroundContact() {
        float x = position.x;
        float y = position.y + image.getHeight() / 2;
        // Prefers the polygon found last frame, which belowCollisionPoly remembers.
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtPreferring(x, y, belowCollisionPoly);
        if (poly != null) {
            // Rest the image's bottom edge on the ground nearest to it
            float yToCheck = Utility.nearestValue(poly.getYRange(x), y);
            // Example: with yToCheck 300.4 and an image height of 40, position.y becomes
            // ceil(280.4) = 281.
            position.y = (float) Math.ceil(yToCheck - image.getHeight() / 2);
            isOnGround = true;
            belowCollisionPoly = poly;
        } else {
            isOnGround = false;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

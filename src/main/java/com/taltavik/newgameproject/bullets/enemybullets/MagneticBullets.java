/*
 * Moves a pooled enemy bullet along an ellipse around an origin point; it sets no collision shape
 * of its own. Each updateBullet call advances the angle held in extraDamageRate by movementSpeed
 * times deltaTime. It then places the bullet from origin, xSpread and ySpread, and widens the
 * horizontal radius early in the sweep. The configuration attributes and the pool are statics
 * shared by every instance, and _deallocateStatic tears both down.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class MagneticBullets extends Bullet {
    /**
     * Stays null until a constructor runs loadConfig, and returns to null in _initStatic or
     * _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Must be assigned before any instance reaches onDestroy, which calls release on it without a
     * null check.
     */
    public static ObjectPool pool;
    public static void _initStatic() {
        configAttributes=null;
        pool=null;
    }

    public static void loadConfig() {


        if(configAttributes!=null) return;

        configAttributes=new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    /**
     * Reference angle in degrees; both the 160-degree widening window and the destroy test measure
     * the swept angle from it.
     */
    public float startAngle;
    public float xSpread;
    public float ySpread;


    public MagneticBullets() {
        super(609, 2);
        loadConfig();
        this.applyConfigAttributes(configAttributes);
        // Owned by this instance and disposed in _deallocateClass; the ellipse is centred on it
        // and paintBullet draws a marker at it.
        this.origin = new Point();

        this.animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (this.animation.skeleton != null) {
            this.boneAttachment = this.animation.skeleton.skeleton.findBone("bloodBone");
        }
        isAdditiveAnim = true;

    }

    @Override
    public void onBulletDestroyed() {

    }

    @Override
    public void onBulletCollided(GameObject other) {

    }

    @Override
    public void onBulletHitEntity(GameObject other) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch ex, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(ex, this.animation.skeleton.skeleton, cameraPos);
        Bitmap.drawMarkerBetween(ex, this.origin, cameraPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch ex, Point cameraPos) {
        Bitmap.drawTextBetween(ex, "" + this.extraDamageRate, this.position, cameraPos);
    }

    @Override
    public void updateBullet() {
        // moves along an ellipse around the origin; the horizontal radius grows during the first 160 degrees
        extraDamageRate += movementSpeed * deltaTime;
        // Example: origin (100, 50), xSpread 40, ySpread 20 and angle 90 give cos 0 and sin 1, so
        // the bullet sits at (100, 70).
        this.position.x = this.origin.x + (this.xSpread * Utility.cosDegrees(extraDamageRate));
        this.position.y = this.origin.y + (this.ySpread * Utility.sinDegrees(extraDamageRate));

        // Example: with movementSpeed 20, the bullet is destroyed once the angle has moved more
        // than 200 degrees from startAngle.
        if (Math.abs(extraDamageRate - startAngle) > Math.abs(movementSpeed + 180)) {
            destroyBullet();
        }
        if (Math.abs(extraDamageRate - startAngle) < 160f) {
            // Grows by a fixed 6 per update, not scaled by deltaTime; ten updates inside the
            // window add 60 to the radius.
            xSpread += 6;
        }
    }

    @Override
    public void checkCollisionAhead() {

    }

    public Point origin;

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Returns at once on re-entry during teardown; the flag is cleared at the end so a later
        // call runs again.
        if (this.deallocating) {
            return;
        }
        this.deallocating = true;
        if (this.origin != null) {
            this.origin.dispose();
        }
        this.origin = null;
        super._deallocateClass();
        this.deallocating = false;
    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    @Override
    public void animationEvent(int trackId, float normalizedTrackTime, String eventName) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always reports being inside, and shouldUpdateObject always returns true, so the bullet
        // keeps updating wherever it is.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    public static void _deallocateStatic() {
        if (MagneticBullets.configAttributes != null) {
            MagneticBullets.configAttributes.dispose();
        }
        MagneticBullets.configAttributes = null;
        if (MagneticBullets.pool != null) {
            Object[] poolA = MagneticBullets.pool.pools.values();
            for (int i = 0; i < MagneticBullets.pool.pools.size(); i++) {
                ArrayList bagA = (ArrayList) poolA[i];
                for (int j = 0; j < bagA.size(); j++) {
                    // Every non-null pooled entry must be a MagneticBullets, or the cast throws
                    // ClassCastException.
                    if (bagA.get(j) != null) {
                        ((MagneticBullets) bagA.get(j))._deallocateClass();
                    }
                }
                bagA.clear();
            }
            MagneticBullets.pool.dispose();
        }
        MagneticBullets.pool = null;
    }

    @Override
    public void onDestroy() {
        MagneticBullets.pool.release(this);
    }
}

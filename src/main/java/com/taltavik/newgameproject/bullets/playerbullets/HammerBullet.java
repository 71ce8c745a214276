/*
 * Runs the hammer projectile, which swings around a held point while charging and otherwise flies
 * along its velocity. All hammers share one config loaded from a CSV by the first constructor,
 * plus a pool that takes each hammer back in onDestroy. While charging, the orbit radius grows by
 * 12 each update up to maxChargeDistance, and a player-owned hammer re-centres on the owner's gun
 * bone every tick. Damage from boss objects is ignored, and a hammer is destroyed once its hit
 * points reach zero. _initStatic and _deallocateStatic bracket the lifetime of the shared static
 * state.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class HammerBullet extends Bullet {

    /**
     * _initStatic creates this list again, and _deallocateStatic clears it and then sets it to
     * null, so after a teardown _initStatic has to run before anything touches it.
     */
    public static ArrayList hammerInstances = new ArrayList();
    /**
     * Parsed with Float.parseFloat from the "chargedAngularVelocity" config entry when the config
     * first loads, so a missing or non-numeric entry throws during construction.
     */
    public static float chargedAngularVelocity;

    public static ConfigrationAttributes hammerConfig;
    public static ObjectPool hammerPool;


    public boolean isDeallocating = false;
    /**
     * Upper bound for chargeDistance; for GUI entities updateBullet sets it again on every tick to
     * half the config range.
     */
    public float maxChargeDistance;
    public float chargeDistance = 0.0f;
    public float chargeAngle;

    public GameObject holder;
    /**
     * Centre of the charging orbit; it must be non-null while isCharging is set, and for
     * player-owned hammers it is overwritten each tick with the gun bone's world position.
     */
    public Point heldPosition;

    public boolean isPlayerOwned;
    public boolean isCharging;
    public boolean isReturning;

    public Animation hammerAnimation;

    /**
     * The config is loaded before applyConfigAttributes reads it, and hammerAnimation keeps a
     * second reference to animation so that _deallocateClass can release it.
     */
    public HammerBullet() {
        super(101, 1);
        loadHammerConfig();
        applyConfigAttributes(hammerConfig);
        scoreValue = 4;
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        hammerAnimation = animation;
    }

    /**
     * Deallocates only the hammers currently held in the pool's lists, one list per pool key, then
     * disposes the pool; the next constructor reloads the config.
     */
    public static void _deallocateStatic() {
        if (hammerConfig != null) hammerConfig.dispose(); //锤的配置
        hammerConfig = null;

        if (hammerPool != null) {
            Object[] pools = hammerPool.pools.values();
            for (int i = 0; i < hammerPool.pools.size(); i++) {
                ArrayList pool = (ArrayList) pools[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null)
                        ((HammerBullet) pool.get(j))._deallocateClass();
                }
                pool.clear();
            }
            hammerPool.dispose();
        }
        hammerPool = null;

        if (hammerInstances != null)
            hammerInstances.clear();
        hammerInstances = null;
    }

    public static void _initStatic() {
        hammerConfig = null;
        hammerPool = null;
        hammerInstances = new ArrayList();
    }

    private void loadHammerConfig() {
        // Loads the config at most once per static lifetime, so every hammer shares one parsed
        // config until _deallocateStatic clears it.
        if (hammerConfig != null) return;

        hammerConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
        String chargedAngularVelocityString = hammerConfig.attributes.get("chargedAngularVelocity");
        chargedAngularVelocity = Float.parseFloat(chargedAngularVelocityString);
    }

    @Override
    public void onBulletDestroyed() {
        // A destroyed hammer is flagged for removal only when its hit points are used up.
        if (currentHP <= 0)
            setRemove(true);
    }

    @Override
    public void onBulletCollided(GameObject parent) {

    }

    @Override
    public void onBulletHitEntity(GameObject parent) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point playerPosition) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, playerPosition);
    }

    @Override
    public void updateBullet() {
        // The value is recomputed every tick, so GUI hammers always use half of the configured
        // range even if something else sets it.
        if (isGUIEntity) this.maxChargeDistance = hammerConfig.range / 2.0f;
        // A paused owner freezes the hammer completely: it gets no movement, no animation step and
        // no bounds update.
        if (isPlayerOwned && ownerPlayer.paused) return;

        if (isCharging) {
            if (!isReturning) {
                // Example: with maxChargeDistance 100, the radius goes 12, 24 and so on to 96
                // after 8 ticks, and on the 9th tick it reaches 108 and is clamped back to 100.
                chargeDistance += 12;
                if (isPlayerOwned) {
                    heldPosition.x = ownerPlayer.gunBone.getWorldX();
                    heldPosition.y = ownerPlayer.gunBone.getWorldY();
                }
                if (chargeDistance > maxChargeDistance)
                    chargeDistance = maxChargeDistance;
                BulletUtils.orbitAroundPoint(this, heldPosition, chargeDistance, chargeAngle);
                // after a full revolution the angle wraps and the hit record is reset
                if (extraDamageRate > 360) {
                    hitObjects.clear();
                    // Subtracting 360 rather than resetting to zero keeps the overshoot, so a
                    // value of 365 becomes 5.
                    extraDamageRate -= 360;
                }
            } else { //返回时
                if (holder == null && isPlayerOwned) {
                    // Gives a speed of 5 in the direction extraDamageRate, read as degrees; for
                    // example 90 gives velocity (0, 5).
                    velocity.y = Utility.sinDegrees(extraDamageRate) * 5;
                    velocity.x = Utility.cosDegrees(extraDamageRate) * 5;
                }
                BulletUtils.moveBullet(this);
            }
        } else {
            BulletUtils.moveBullet(this);
        }
        // Animation and bounds update after movement, so collision uses this tick's position.
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void _deallocateClass() {
        // Re-entry guard, because deallocating the holder or the animation can call back into this
        // hammer; the flag is cleared at the end so a pooled object can be deallocated again
        // later.
        if (isDeallocating)
            return;

        isDeallocating = true;

        if (heldPosition != null) heldPosition.dispose();
        heldPosition = null;

        if (holder != null) holder._deallocateClass();
        holder = null;

        if (hammerAnimation != null) hammerAnimation._deallocateClass();
        hammerAnimation = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    @Override
    public void checkBoundsAndDestroy() {
        // Only player-owned or returning hammers are destroyed for leaving bounds; any other
        // hammer skips the check.
        if (isPlayerOwned || isReturning)
            super.checkBoundsAndDestroy();
    }

    @Override
    public void checkCollisionAhead() {
        // While charging, only a polygon that forces chaser/hammer collision and does not ignore
        // bullets destroys the hammer; the probe uses position plus velocity.
        if (isCharging) {
            float nextX = position.x + velocity.x;
            float nextY = position.y + velocity.y;

            int flags = CollisionPoly.FLAG_DEATH;

            // Type 2 bullets add the ignore-enemy-bullets flag to the polygon mask.
            if (type == 2)
                flags |= CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;

            CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(nextX, nextY, flags);
            if (poly != null && !poly.ignoresBullets && poly.forcesChaserHammerCollision) {
                destroyBullet();
            }
        } else {
            super.checkCollisionAhead();
        }
    }


    @Override
    public void onDestroy() { //锤死亡时
        // A player-owned hammer is removed from its gun's bullet list before it returns to the
        // pool, so the gun keeps no reference to a released object; every branch releases to the
        // pool.
        if (isPlayerOwned) {
            ((HammerGun) HammerGun.fromSupplies(ownerPlayer)).bullets.remove(this);
            hammerPool.release(this);
        } else if (isReturning) {
            hammerPool.release(this);
        } else {
            hammerPool.release(this);
        }
    }

    @Override//锤伤害
    public void takeDamage(Entity e, float damage) {
        // Bosses never damage the hammer, while a null source still does.
        if (e != null && Constants.isBossObject(e.ID)) return;
        currentHP -= damage;
        // Example: a hammer with 10 HP hit for 10 drops to 0 and is destroyed.
        if (currentHP <= 0)
            destroyBullet();
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

}

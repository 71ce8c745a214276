/*
 * Drives a pooled player hand grenade that falls under gravity, slows horizontally, and explodes
 * when it meets a map polygon. The first construction loads a CSV config into static fields that
 * every instance shares. Those fields hold eight blast effects and their scales, and the flags
 * critical, isOnGround and usesJetParticles pick among them. Each frame, updateBullet moves the
 * grenade, and checkCollisionAhead probes one velocity step ahead; a hit leads to destroyBullet,
 * which spawns the blast, freezes the grenade and plays a die animation. When that animation
 * completes, the base destroyBullet runs, and onDestroy later returns the instance to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PlayerHandGrenade extends Bullet {
    /**
     * Shared by all grenades: onDestroy releases instances into it, and _deallocateStatic empties,
     * disposes and nulls it.
     */
    public static ObjectPool pool;

    /**
     * Created lazily by loadConfig. _deallocateStatic sets it back to null, so the next
     * construction reloads the CSV and recomputes every derived static below.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * The eight VFX/scale pairs below are filled together by loadConfig and are read only through
     * getBlastEffect and getBlastScale.
     */
    public static VFXData groundHitBlastLandVfx;
    public static float groundHitBlastLandScale;
    public static VFXData groundHitBlastCriticalLandVfx;
    public static float groundHitBlastCriticalLandScale;
    public static VFXData airBlastLandVfx;
    public static float airBlastLandScale;
    public static VFXData airBlastCriticalLandVfx;
    public static float airBlastCriticalLandScale;
    public static VFXData groundHitBlastWaterVfx;
    public static float groundHitBlastWaterScale;
    public static VFXData groundHitBlastCriticalWaterVfx;
    public static float groundHitBlastCriticalWaterScale;
    public static VFXData airBlastWaterVfx;
    public static float airBlastWaterScale;
    public static VFXData airBlastCriticalWaterVfx;
    public static float airBlastCriticalWaterScale;

    /**
     * Hashes of the configured names; a missing key falls back to the same name for both.
     */
    public static int grenadeAnimationId;
    public static int grenadeCriticalAnimationId;
    /**
     * These are hashed at class initialisation from fixed names, not read from config.
     * destroyBullet starts one of them, and animationStateComplete waits for either one.
     */
    public static int dieAnimationId = PlatformService.hashString("playerGrenadeDie");
    public static int dieCriticalAnimationId = PlatformService.hashString("playerGrenadeDie_CR");

    /**
     * Selects the outer branch in getBlastEffect and getBlastScale. The inner branch and the die
     * animation depend on usesJetParticles instead.
     */
    public boolean critical;

    /**
     * Guards _deallocateClass against re-entry while the base teardown is running.
     */
    public boolean deallocating = false;

    public PlayerHandGrenade() {
        super(619, 1);
        // Must run before applyConfigAttributes, which reads the static configAttributes that
        // loadConfig creates on first use.
        loadConfig();
        applyConfigAttributes(PlayerHandGrenade.configAttributes);
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton4);
        SpineSkeleton spineSkeleton = this.animation.skeleton;
        if (spineSkeleton != null) {
            // The lookup is skipped when the skeleton is absent, which leaves boneAttachment
            // unset.
            boneAttachment = spineSkeleton.skeleton.findBone("bloodBone");
        }
        // Collision follows the skeleton's own shape and sits on the playerBullet layer.
        collision = new CollisionSpine(animation.skeleton.skeleton);
        collision.setLayer("playerBullet");
        scoreValue = 11;
    }

    /**
     * Tears down the shared state in this order: dispose the config, then call _deallocateClass on
     * every non-null pooled grenade in each per-class list, clear the lists, and dispose the pool.
     */
    public static void _deallocateStatic() {
        if (PlayerHandGrenade.configAttributes != null) {
            PlayerHandGrenade.configAttributes.dispose();
        }
        PlayerHandGrenade.configAttributes = null;
        if (pool != null) {
            Object[] allArrays = pool.pools.values();
            // The loop is bounded by pool.pools.size() and indexes the array returned by values().
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList arrayList = (ArrayList) allArrays[i];
                for (int j = 0; j < arrayList.size(); j++) {
                    if (arrayList.get(j) != null) {
                        ((PlayerHandGrenade) arrayList.get(j))._deallocateClass();
                    }
                }
                arrayList.clear();
            }
            pool.dispose();
        }
        pool = null;

    }


    @Override
    public void animationEvent(int event, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int animID) {
        // Only the end of a die animation finishes the bullet, so the grenade stays visible at the
        // blast point while that animation plays.
        if (animID == dieAnimationId || animID == dieCriticalAnimationId) {
            super.destroyBullet();
        }
    }

    @Override
    public void checkCollisionAhead() {

        float x = 0;
        float y = 0;

        // The probe adds velocity without deltaTime scaling, unlike updateMotion: position (100,
        // 50) with velocity (4, -3) probes (104, 47).
        x += position.x + velocity.x;
        y += position.y + velocity.y;

        // Death polygons are always included; a grenade of type 2 also adds
        // FLAG_IGNORE_ENEMY_BULLETS to the mask.
        int mask = CollisionPoly.FLAG_DEATH;

        if (type == 2) {
            mask = mask | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
        }

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(x, y, mask);

        // A polygon that player bullets ignore is discarded unless it sets obstructsHandGrenade,
        // so a grenade can stop on surfaces that other player shots pass through.
        if (poly != null && isIgnoredPoly(poly)) {
            if (!poly.obstructsHandGrenade) {
                poly = null;
            }
        }

        // An ignoresBullets polygon never detonates the grenade. An ignoresRisingBullets polygon
        // detonates it only when isPastOldY is false. Setting isOnGround first makes the blast
        // lookup pick the ground variant.
        if (poly != null && !poly.ignoresBullets) {
            if (poly.ignoresRisingBullets) {
                if (!isPastOldY()) {
                    isOnGround = true;
                    destroyBullet();
                }
            } else {
                isOnGround = true;
                destroyBullet();
            }
        }
    }


    /**
     * True when the polygon carries the FLAG_IGNORE_PLAYER_BULLETS bit.
     */
    private boolean isIgnoredPoly(CollisionPoly poly) {
        int flag = CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS;
        return (poly.flags & flag) != 0;
    }

    /**
     * Each axis moves by its current velocity before that velocity changes. Horizontal speed is
     * passed to applyDrag with step 0.1 * deltaTime, and vertical speed gains gravity * deltaTime.
     */
    private void updateMotion() {
        position.x += velocity.x * deltaTime;
        velocity.x = applyDrag(velocity.x, 0.1f * deltaTime);
        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    /**
     * The null check means the CSV is read only on the first construction, or on the first one
     * after _deallocateStatic.
     */
    private void loadConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");

            groundHitBlastLandVfx = VFXData.parseSpec(getConfigString("groundHitBlastLand"));
            groundHitBlastCriticalLandVfx = VFXData.parseSpec(getConfigString("groundHitBlastCriticalLand"));
            airBlastLandVfx = VFXData.parseSpec(getConfigString("airBlastLand"));
            airBlastCriticalLandVfx = VFXData.parseSpec(getConfigString("airBlastCriticalLand"));
            groundHitBlastWaterVfx = VFXData.parseSpec(getConfigString("groundHitBlastWater"));
            groundHitBlastCriticalWaterVfx = VFXData.parseSpec(getConfigString("groundHitBlastCriticalWater"));
            airBlastWaterVfx = VFXData.parseSpec(getConfigString("airBlastWater"));
            airBlastCriticalWaterVfx = VFXData.parseSpec(getConfigString("airBlastCriticalWater"));
            groundHitBlastLandScale = getConfigFloat("groundHitBlastLandScale");
            groundHitBlastCriticalLandScale = getConfigFloat("groundHitBlastCriticalLandScale");
            airBlastLandScale = getConfigFloat("airBlastLandScale");
            airBlastCriticalLandScale = getConfigFloat("airBlastCriticalLandScale");
            groundHitBlastWaterScale = getConfigFloat("groundHitBlastWaterScale");
            groundHitBlastCriticalWaterScale = getConfigFloat("groundHitBlastCriticalWaterScale");
            airBlastWaterScale = getConfigFloat("airBlastWaterScale");
            airBlastCriticalWaterScale = getConfigFloat("airBlastCriticalWaterScale");

            grenadeAnimationId = PlatformService.hashString(getConfigStringOrDefault("grenadeAnimationName", "playerGrenade"));
            grenadeCriticalAnimationId = PlatformService.hashString(getConfigStringOrDefault("grenadeCriticalAnimationName", "playerGrenade"));

        }
    }

    /**
     * Returns null when the key is absent.
     */
    private static String getConfigString(String key){
        return configAttributes.attributes.get(key);
    }

    /**
     * Public, but it still needs configAttributes to be loaded, because it dereferences the static
     * directly.
     */
    public static String getConfigStringOrDefault(String key, String defaultVal){
        return configAttributes.attributes.getOrDefault(key, defaultVal);
    }

    /**
     * A missing key passes null to Float.parseFloat, which throws a NullPointerException.
     */
    private static float getConfigFloat(String key){
        return Float.parseFloat(configAttributes.attributes.get(key));
    }

    /**
     * Called every update, so rotation stays at 0 throughout flight.
     */
    private void resetRotation() {
        rotation = 0;
    }

    private float applyDrag(float a, float b) {
        // Moves the value toward target 0 by step b using Utility.moveTowards.
        return Utility.moveTowards(a, 0, b);
    }

    @Override
    public void destroyBullet() {
        // If a die animation is already playing, the method does nothing, so further hits during
        // the explosion never spawn a second blast.
        int extraAnim = animation.currentAnimation;
        if (extraAnim != dieAnimationId && extraAnim != dieCriticalAnimationId) {

            VFXData blastVfx = getBlastEffect();
            float blastScale = getBlastScale();

            // The blast is spawned at the grenade's current position, using the effect and scale
            // chosen from the three flags.
            VFXData.spawn(blastVfx, position.x, position.y, false, -1, 0, blastScale, false, this, false, null);
            // The die variant is chosen by usesJetParticles, not by critical.
            animation.setAnimation(usesJetParticles ? dieCriticalAnimationId : dieAnimationId, true, 1);
            // Zeroing velocity and gravity keeps the grenade still while the die animation runs.
            velocity.x = 0;
            velocity.y = 0;
            gravity = 0;
        }
    }

    @Override
    public void onBulletDestroyed() {
        Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect);
    }

    @Override
    public void onBulletCollided(GameObject other) {
    }

    @Override
    public void onBulletHitEntity(GameObject other) {
    }

    @Override
    public void markHandled() {
    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point point) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, point);

    }

    @Override
    public void updateBullet() {
        // Motion is applied first, then rotation is cleared.
        updateMotion();
        resetRotation();
    }


    @Override
    public void _deallocateClass() {
        // The flag stays set while the base teardown runs, so a nested call returns at once. It is
        // reset afterwards so a later teardown still works.
        if (deallocating) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void checkBoundsAndDestroy() {
        // Only flags the bullet for removal once its bounds no longer intersect
        // PolygonMap.updateRect.
        if (!Utility.entityIntersectsRect(this, PolygonMap.updateRect)) {
            setRemove(true);
        }
    }

    // Picks the water or land blast, then ground or air, then critical or normal.
    public VFXData getBlastEffect() {
        // Checks critical, then isOnGround, then usesJetParticles. For example, critical true, on
        // ground and no jet particles returns groundHitBlastWaterVfx, while all three false
        // returns airBlastLandVfx.
        if (critical) {
            if (isOnGround) {
                if (usesJetParticles) {
                    return groundHitBlastCriticalWaterVfx;
                } else {
                    return groundHitBlastWaterVfx;
                }
            } else {
                if (usesJetParticles) {
                    return airBlastCriticalWaterVfx;
                } else {
                    return airBlastWaterVfx;
                }
            }
        } else {
            if (isOnGround) {
                if (usesJetParticles) {
                    return groundHitBlastCriticalLandVfx;
                } else {
                    return groundHitBlastLandVfx;
                }
            } else {
                if (usesJetParticles) {
                    return airBlastCriticalLandVfx;
                } else {
                    return airBlastLandVfx;
                }
            }
        }
    }

    /**
     * Mirrors getBlastEffect branch for branch, so the scale always matches the chosen effect;
     * edit both methods together.
     */
    public float getBlastScale() {
        if (critical) {
            if (isOnGround) {
                if (usesJetParticles) {
                    return groundHitBlastCriticalWaterScale;
                } else {
                    return groundHitBlastWaterScale;
                }
            } else {
                if (usesJetParticles) {
                    return airBlastCriticalWaterScale;
                } else {
                    return airBlastWaterScale;
                }
            }
        } else {
            if (isOnGround) {
                if (usesJetParticles) {
                    return groundHitBlastCriticalLandScale;
                } else {
                    return groundHitBlastLandScale;
                }
            } else {
                if (usesJetParticles) {
                    return airBlastCriticalLandScale;
                } else {
                    return airBlastLandScale;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The instance goes back to the shared pool and can be handed out again by a later obtain.
        pool.release(this);
    }

}

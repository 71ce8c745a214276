/*
 * Defines the shared base for pooled projectiles. Static code reads pool sizes from a key-value
 * file and lazily builds one ObjectPool per bullet subclass; each instance is then filled by
 * loadFromData and setupOnSpawn before it runs. Each update increments frameCounter, lets the
 * subclass move in updateBullet, carries the bullet along with SimpleObject, probes the polygon
 * map ahead of it, advances the animation, refreshes the collision box and culls it outside a
 * remove rectangle. Hits pass through onCollision, dealDamageTo and applyDamage, and each
 * destruction path ends in destroyBullet, which grants score, plays impact effects, stops the
 * trail, shakes the camera, calls onBulletDestroyed and flags removal. The first full construction
 * also builds static tables keyed by hashed animation names, which later drive impact, vibration,
 * additive and camera-shake choices.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

/**
 * Base for every pooled projectile. type 1 is treated as a player bullet: it gets score,
 * bulletRemoveRect culling and Player.playerDeltaTime. type 2 is treated as an enemy bullet: it
 * gets damage forced to 1, objectRemoveRect culling and its own delta time. Subclasses supply
 * movement, painting and hit reactions through the abstract hooks.
 */
public abstract class Bullet extends GameObject {
    /**
     * The pool size fields below are set to 0 by _initStatic and overwritten by loadPoolSizes only
     * for keys present in the file. A key missing from the file leaves its field at whatever value
     * it already held.
     */
    public static int playerCustomBulletPoolSize;
    public static int rainingBulletPoolSize;
    public static int airStrikeBombPoolSize;
    public static int sniperMarkerMissilePoolSize;
    public static int airMissilePoolSize;
    public static int alienGunBulletPoolSize;
    public static int plasmaGunBulletPoolSize;
    public static int sagittariusBossBulletPoolSize;
    public static int scorpioLaserPoolSize;
    public static int scorpioBulletPoolSize;
    /**
     * Raw table from the last loadPoolSizes call. Values are parsed as decimal strings, so a
     * non-numeric entry throws NumberFormatException out of loadPoolSizes and stops the keys after
     * it from loading.
     */
    public static DictionaryKeyValue poolSizeConfig;
    public static int komodoAirBulletPoolSize;
    public static int komodoMissilePoolSize;
    public static int energyWavePoolSize;
    public static int energyWaveJumBossPoolSize;
    public static int wallMachineLaserPoolSize;
    /**
     * Maps a hashed animation name to an array of hashed shake names. It is built once from
     * BulletImpactCamShake.csv by the first (int, int) construction, and loadImpactShakeId picks
     * one entry from it at random.
     */
    public static DictionaryKeyValue camShakeByAnimId;
    /**
     * Shared by all player bullets. loadFromData wraps it modulo 49 before use, so the draw-order
     * fractions cycle through .00 to .48.
     */
    public static int drawOrderSequence = 0;
    /**
     * These three specs are reparsed by every (int, int) construction, so the latest parse wins.
     * getImpactVFX chooses among them.
     */
    public static VFXData chaserImpactVFX;
    public static VFXData chaserImpactVFXAlt;
    public static VFXData waterChaserImpactVFX;
    /**
     * Set of hashed animation names listed by the energyBall event of the additive VFX skeleton.
     * Only the presence of a key matters; the stored value is always 1.
     */
    public static DictionaryKeyValue energyBallAnimIds;
    public static int pistolBulletPoolSize;
    /**
     * Set of hashed animation names listed by the missleImpact event of the enemy bullets
     * skeleton. updateHomeFlag tests the current animation against it.
     */
    public static DictionaryKeyValue missileImpactAnimIds;
    public static int hammerBulletPoolSize;
    /**
     * Set of hashed animation names listed by the vibrationList event of the enemy bullets
     * skeleton. updateVibrateFlag tests the current animation against it.
     */
    public static DictionaryKeyValue vibrationAnimIds;
    public static int playerTankMachineGunBulletPoolSize;
    public static int rocketPoolSize;
    public static int gatlingBulletPoolSize;
    public static int wideGunBulletPoolSize;
    public static int magnumPistolBulletPoolSize;
    public static int grenadePoolSize;
    public static int handGrenadePoolSize;
    public static int homingBulletPoolSize;
    public static int shotgunBulletPoolSize;
    public static int cannonBallBulletPoolSize;
    public static int sideCollidingBulletPoolSize;
    public static int bouncyBallBulletPoolSize;
    public static int chainLightningPoolSize;
    public static int bugBossRoofBombPoolSize;
    public static int rifleBulletPoolSize;
    public static int machineGunBulletPoolSize;
    public static int grenadeBulletPoolSize;
    public static int helicopterBulletPoolSize;
    public static int chaserBulletPoolSize;
    public static int roundingBulletPoolSize;
    public static int weaponXBulletPoolSize;
    public static int fireGunBulletPoolSize;
    public static int laserBulletPoolSize;
    public static int bazookaBulletPoolSize;
    public static int aircraftMissilePoolSize;
    public static int bouncyBulletPoolSize;
    public static int magneticBulletPoolSize;
    public static int customBulletPoolSize;
    /**
     * Read only in water levels, where playImpactEffects copies it over impactVFX when it is
     * non-null.
     */
    public VFXData waterImpactVFX;
    public VFXData waterCriticalImpactVFX;
    /**
     * Set by updateAdditiveFlag, and only when the animation has a skeleton and isAdditiveAnim is
     * true.
     */
    public boolean isAdditiveEnergyBall;
    /**
     * Set by dealDamageTo when the target is an enemy that cannot respawn, even if no damage was
     * dealt. destroyBullet clears it for player bullets that hit something.
     */
    public boolean hitNonRespawnEnemy;
    /**
     * Shake played by applyCameraShake when the bullet is destroyed; 0 means no shake. The two
     * params that follow are passed through to CameraController unchanged.
     */
    public int cameraShakeId;
    public int cameraShakeParam1;
    public int cameraShakeParam2;
    /**
     * When true and the bullet is inside bulletRemoveRect, playImpactEffects calls
     * Game.reportProgress(400, 0.9f).
     */
    public boolean vibrateOnImpact;
    /**
     * 0 means none. loadFromData may pick a value from the spawn data; otherwise loadImpactShakeId
     * fills it from camShakeByAnimId. playImpactEffects passes it to
     * CameraController.showDefaultText.
     */
    public int impactCamShakeId;
    /**
     * Copied from BulletData.canCollide. When true, damage goes only to entities that pass
     * isAliveBulletOf, and takeDamage sends event 12 back to any attacker that fails it.
     */
    public boolean requiresOwnerMatch;
    /**
     * Reset to 0 on spawn and incremented at the start of each update. sweepCollisionCorrect does
     * nothing until it reaches 3.
     */
    public int frameCounter;
    public VFXData trailVFX;
    /**
     * List of Integer sound ids. playImpactEffects plays one, chosen at random, per handled
     * impact.
     */
    public ArrayList impactSounds;
    /**
     * Cleared and released by _deallocateClass.
     */
    public Timer lifeTimer;
    public float damageMultiplier;
    /**
     * Copied from BulletData.useGravity. It selects the critical trail and the critical impact
     * effect, and isAliveBulletOf tests this flag on another entity's bullet.
     */
    public boolean usesJetParticles;
    public boolean isEnabled;
    /**
     * Bonus added once through ScoreManager.addBonus when a player bullet that hit something is
     * destroyed.
     */
    public int scoreValue;
    /**
     * The entity that fired the bullet. _deallocateClass deallocates it as well, and event 611
     * destroys the bullet when this owner qualifies.
     */
    public Entity ownerEntity;
    /**
     * When nonzero and impactVFX is null, the impact spawns as an additive VFX.
     * applyConfigAttributes overrides it only with a nonzero value.
     */
    public int additiveVFXId;
    /**
     * True once impact effects have run or have been skipped on purpose. destroyBullet plays
     * effects only while it is false, and culling sets it first so that off-screen removals are
     * silent.
     */
    public boolean explosionHandled;
    /**
     * Guards the score bonus so it is granted once per life. initialize resets it for the next
     * spawn.
     */
    public boolean scoreGiven;
    /**
     * When set, its X scale multiplies the impact VFX scale, and getSpawnPosition reads its world
     * position.
     */
    public Bone boneAttachment;
    public boolean isPiercing;
    public VFXData impactVFX;
    public VFXData criticalImpactVFX;
    /**
     * True when the current animation is listed in missileImpactAnimIds. For enemy bullets it
     * swaps impactVFX for getImpactVFX and, in water levels, raises getDamageScale to 1.5.
     */
    public boolean isHomeEffectActive;
    public Player ownerPlayer;
    /**
     * Subclasses that move along a circle or an arc keep their current angle here, in degrees.
     */
    public float extraDamageRate;
    /**
     * Set from the config's destroyable flag or the spawn data; picks the destroyable collision
     * layer.
     */
    public boolean lockedToOwner;
    public boolean canReflect;
    public boolean hasPersistentTail;
    /**
     * Set once a hit removes HP from a target. destroyBullet grants the score bonus only to player
     * bullets with this flag set.
     */
    public boolean hasHitTarget;
    /**
     * Copied from BulletData.isEnabled. onAnimationEnd destroys the bullet only when this is true.
     */
    public boolean destroyOnAnimEnd;
    /**
     * Trail particle attached to jetBone. setupOnSpawn creates it and destroyBullet stops and
     * releases it.
     */
    public ParticleFX jetParticleFX;
    public Bone jetBone;
    public final float baseSpeedFactor = 0.2f;
    /**
     * Targets already damaged, keyed by UID. onCollision uses it to deal damage and call
     * onBulletHitEntity once per target, while onBulletCollided still runs on every contact.
     */
    public DictionaryKeyValue hitObjects;
    /**
     * Re-entry guard for _deallocateClass.
     */
    public boolean isDisposing;
    /**
     * -999 is the unset sentinel, and playImpactEffects then derives the rotation from velocity.
     * sweepCollisionCorrect replaces it with the angle of the edge that was hit.
     */
    public float impactAngle;
    public ExplosionFrame explosionFrame;
    /**
     * When true, paint skips the sprite but still draws the collision debug and labels.
     */
    public boolean isPaintSuppressed;
    /**
     * Scratch points reused by sweepCollisionCorrect, computeReflectAngle and getSpawnPosition, so
     * no Point is allocated per frame. Only the (int, int) constructor creates them.
     */
    public Point collisionHitPoint;
    public Point edgeStart;
    public Point edgeEnd;
    public Point sweepStart;
    public Point sweepEnd;
    public Point edgeMin;
    public Point edgeMax;
    public Point boneOffsetPoint;

    /**
     * Delegates to the (int, int) constructor, then replaces position with a fresh Point at (x,
     * y).
     */
    public Bullet(int id, int type, float x, float y) {
        this(id, type);
        this.position = new Point(x, y);
    }

    /**
     * Each init*Pool method follows the same pattern: return if the subclass's static pool already
     * exists, otherwise create it and preallocate the configured count. On an exception it logs
     * and prints the trace, but the new pool stays assigned, so later calls return early instead
     * of retrying.
     */
    public static void initSniperMarkerMissilePool() {
        if (SniperMarkerMissile.pool != null) {
            return;
        }
        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.preallocate(SniperMarkerMissile.class, sniperMarkerMissilePoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    /**
     * Sized by weaponXBulletPoolSize. Call loadPoolSizes first, otherwise the size is whatever the
     * field holds, which is 0 after _initStatic.
     */
    public static void initWeaponXPool() {
        if (WeaponXBullet.bulletPool != null) {
            return;
        }
        try {
            WeaponXBullet.bulletPool = new ObjectPool();
            WeaponXBullet.bulletPool.preallocate(WeaponXBullet.class, weaponXBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WeaponXBullet");
            e.printStackTrace();
        }
    }

    /**
     * Sized by wideGunBulletPoolSize, following the same lazy pattern.
     */
    public static void initWideGunPool() {
        if (WideGunBullet.bulletPool != null) {
            return;
        }
        try {
            WideGunBullet.bulletPool = new ObjectPool();
            WideGunBullet.bulletPool.preallocate(WideGunBullet.class, wideGunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for WideGun");
            e.printStackTrace();
        }
    }

    /**
     * Replaces poolSizeConfig with the file's table and copies each recognised key into its size
     * field. Must run before the init*Pool methods, because those read the fields only when they
     * first build a pool.
     */
    public static void loadPoolSizes(String path) {
        poolSizeConfig = LoadResources.loadKeyValues(path);
        // The key here is pistolBulletsPool, with an s, unlike the other Bullet keys. If it maps
        // to 20, pistolBulletPoolSize becomes 20.
        if (poolSizeConfig.containsKey("pistolBulletsPool")) {
            pistolBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("pistolBulletsPool"));
        }
        if (poolSizeConfig.containsKey("hammerBulletPool")) {
            hammerBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("hammerBulletPool"));
        }
        if (poolSizeConfig.containsKey("playerTankMachineGunBulletPool")) {
            playerTankMachineGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("playerTankMachineGunBulletPool"));
        }
        if (poolSizeConfig.containsKey("rocketPool")) {
            rocketPoolSize = Integer.parseInt((String) poolSizeConfig.get("rocketPool"));
        }
        if (poolSizeConfig.containsKey("gatlingBulletPool")) {
            gatlingBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("gatlingBulletPool"));
        }
        if (poolSizeConfig.containsKey("wideGunBulletPool")) {
            wideGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("wideGunBulletPool"));
        }
        if (poolSizeConfig.containsKey("magnumPistolBulletPool")) {
            magnumPistolBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("magnumPistolBulletPool"));
        }
        if (poolSizeConfig.containsKey("grenadePool")) {
            grenadePoolSize = Integer.parseInt((String) poolSizeConfig.get("grenadePool"));
        }
        if (poolSizeConfig.containsKey("handGrenadePool")) {
            handGrenadePoolSize = Integer.parseInt((String) poolSizeConfig.get("handGrenadePool"));
        }
        if (poolSizeConfig.containsKey("homingBulletPool")) {
            homingBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("homingBulletPool"));
        }
        if (poolSizeConfig.containsKey("shotgunBulletPool")) {
            shotgunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("shotgunBulletPool"));
        }
        if (poolSizeConfig.containsKey("cannonBallBulletPool")) {
            cannonBallBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("cannonBallBulletPool"));
        }
        if (poolSizeConfig.containsKey("sideCollidingBulletPool")) {
            sideCollidingBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("sideCollidingBulletPool"));
        }
        if (poolSizeConfig.containsKey("bouncyBallBulletPool")) {
            bouncyBallBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("bouncyBallBulletPool"));
        }
        if (poolSizeConfig.containsKey("chainLightningPool")) {
            chainLightningPoolSize = Integer.parseInt((String) poolSizeConfig.get("chainLightningPool"));
        }
        if (poolSizeConfig.containsKey("bugBossRoofBombPool")) {
            bugBossRoofBombPoolSize = Integer.parseInt((String) poolSizeConfig.get("bugBossRoofBombPool"));
        }
        if (poolSizeConfig.containsKey("rifleBulletPool")) {
            rifleBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("rifleBulletPool"));
        }
        if (poolSizeConfig.containsKey("grenadeBulletPool")) {
            grenadeBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("grenadeBulletPool"));
        }
        if (poolSizeConfig.containsKey("helicopterBulletPool")) {
            helicopterBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("helicopterBulletPool"));
        }
        if (poolSizeConfig.containsKey("chaserBulletPool")) {
            chaserBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("chaserBulletPool"));
        }
        if (poolSizeConfig.containsKey("roundingBulletPool")) {
            roundingBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("roundingBulletPool"));
        }
        if (poolSizeConfig.containsKey("weaponXBulletPool")) {
            weaponXBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("weaponXBulletPool"));
        }
        if (poolSizeConfig.containsKey("fireGunBulletPool")) {
            fireGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("fireGunBulletPool"));
        }
        if (poolSizeConfig.containsKey("aircraftMissilePool")) {
            aircraftMissilePoolSize = Integer.parseInt((String) poolSizeConfig.get("aircraftMissilePool"));
        }
        if (poolSizeConfig.containsKey("bouncyBulletPool")) {
            bouncyBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("bouncyBulletPool"));
        }
        if (poolSizeConfig.containsKey("airStrikeBombPool")) {
            airStrikeBombPoolSize = Integer.parseInt((String) poolSizeConfig.get("airStrikeBombPool"));
        }
        if (poolSizeConfig.containsKey("sniperMarkerMissilePool")) {
            sniperMarkerMissilePoolSize = Integer.parseInt((String) poolSizeConfig.get("sniperMarkerMissilePool"));
        }
        if (poolSizeConfig.containsKey("machineGunBulletPool")) {
            machineGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("machineGunBulletPool"));
        }
        if (poolSizeConfig.containsKey("laserBulletPool")) {
            laserBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("laserBulletPool"));
        }
        if (poolSizeConfig.containsKey("bazookaBulletPool")) {
            bazookaBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("bazookaBulletPool"));
        }
        if (poolSizeConfig.containsKey("magneticBulletPool")) {
            magneticBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("magneticBulletPool"));
        }
        if (poolSizeConfig.containsKey("customBulletPool")) {
            customBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("customBulletPool"));
        }
        if (poolSizeConfig.containsKey("playerCustomBulletPool")) {
            playerCustomBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("playerCustomBulletPool"));
        }
        if (poolSizeConfig.containsKey("rainingBulletPool")) {
            rainingBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("rainingBulletPool"));
        }
        if (poolSizeConfig.containsKey("airMissilePool")) {
            airMissilePoolSize = Integer.parseInt((String) poolSizeConfig.get("airMissilePool"));
        }
        // These three keys have no Pool suffix in the file: alienGunBullet, plasmaGunBullet and
        // sagittariusBossBullet.
        if (poolSizeConfig.containsKey("alienGunBullet")) {
            alienGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("alienGunBullet"));
        }
        if (poolSizeConfig.containsKey("plasmaGunBullet")) {
            plasmaGunBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("plasmaGunBullet"));
        }
        if (poolSizeConfig.containsKey("sagittariusBossBullet")) {
            sagittariusBossBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("sagittariusBossBullet"));
        }
        if (poolSizeConfig.containsKey("scorpioLaserPool")) {
            scorpioLaserPoolSize = Integer.parseInt((String) poolSizeConfig.get("scorpioLaserPool"));
        }
        if (poolSizeConfig.containsKey("scorpioBulletPool")) {
            scorpioBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("scorpioBulletPool"));
        }
        if (poolSizeConfig.containsKey("komodoAirBulletPool")) {
            komodoAirBulletPoolSize = Integer.parseInt((String) poolSizeConfig.get("komodoAirBulletPool"));
        }
        if (poolSizeConfig.containsKey("komodoMissilePool")) {
            komodoMissilePoolSize = Integer.parseInt((String) poolSizeConfig.get("komodoMissilePool"));
        }
        if (poolSizeConfig.containsKey("energyWavePool")) {
            energyWavePoolSize = Integer.parseInt((String) poolSizeConfig.get("energyWavePool"));
        }
        if (poolSizeConfig.containsKey("energyWaveJumBossPool")) {
            energyWaveJumBossPoolSize = Integer.parseInt((String) poolSizeConfig.get("energyWaveJumBossPool"));
        }
        if (poolSizeConfig.containsKey("wallMachineLaserPool")) {
            wallMachineLaserPoolSize = Integer.parseInt((String) poolSizeConfig.get("wallMachineLaserPool"));
        }
    }

    /**
     * Logs at level 2, cast to short, for callers that find a pool exhausted.
     */
    public static void logPoolEmpty(String poolName) {
        Debug.logWithLevel("bulletPoolEmpty: " + poolName, (short) 2);
    }

    /**
     * Drops the static VFX specs and three tables. The next (int, int) construction reparses the
     * specs and rebuilds missileImpactAnimIds and energyBallAnimIds because they are null again.
     * vibrationAnimIds and camShakeByAnimId are kept.
     */
    public static void _deallocateStatic() {
        chaserImpactVFXAlt = null;
        chaserImpactVFX = null;
        waterChaserImpactVFX = null;
        poolSizeConfig = null;
        missileImpactAnimIds = null;
        energyBallAnimIds = null;
    }

    /**
     * Leaves poolSizeConfig as an empty table and the listed size fields at 0. Run it before
     * loadPoolSizes, since it clears whatever that method loaded.
     */
    public static void _initStatic() {
        poolSizeConfig = null;
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolSizeConfig = new DictionaryKeyValue();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolSizeConfig = new DictionaryKeyValue();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolSizeConfig = new DictionaryKeyValue();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
    }

    public static void registerPool(ObjectPool objectPool, Class cls) {
    }

    /**
     * A water level (LevelInfo state 11) selects the water variant. Otherwise, low-end devices get the alternate
     * chaser impact spec.
     */
    public static VFXData getImpactVFX() {
        // The water check comes first, so water levels get the water spec even on low-density
        // devices.
        if (LevelInfo.isWaterLevel()) {
            return waterChaserImpactVFX;
        }
        return PlatformService.isLowDensity() ? chaserImpactVFXAlt : chaserImpactVFX;
    }

    /**
     * Sized by aircraftMissilePoolSize, following the same lazy pattern as the other pools.
     */
    public static void initAircraftMissilePool() {
        if (AircraftMissile.pool != null) {
            return;
        }
        try {
            AircraftMissile.pool = new ObjectPool();
            AircraftMissile.pool.preallocate(AircraftMissile.class, aircraftMissilePoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Aircraft Missile");
            e.printStackTrace();
        }
    }

    /**
     * Sized by airStrikeBombPoolSize, following the same lazy pattern.
     */
    public static void initAirStrikeBombPool() {
        if (AirStrikeBomb.pool != null) {
            return;
        }
        try {
            AirStrikeBomb.pool = new ObjectPool();
            AirStrikeBomb.pool.preallocate(AirStrikeBomb.class, airStrikeBombPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for AirStrike bombs");
            e.printStackTrace();
        }
    }

    /**
     * Skips creation when the power-up map's first file path contains playerGuns; a null levelMap
     * counts as a different map. After preallocation it also calls CustomBullet.initSpecialIds,
     * and if that throws, the pool still stays assigned.
     */
    public static void initCustomBulletPool() {
        PolygonMap polygonMap = BulletSpawnerPowerUpVariants.levelMap;
        if ((polygonMap == null || !polygonMap.mapFilePaths[0].contains("playerGuns")) && CustomBullet.pool == null) {
            try {
                CustomBullet.pool = new ObjectPool();
                CustomBullet.pool.preallocate(CustomBullet.class, customBulletPoolSize);
                CustomBullet.initSpecialIds();
            } catch (Exception e) {
                Debug.logInfo("Error creating bulletPool for Custom Bullets");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds only the tank machine gun and fire stream pools. Other player pools need their own
     * init calls.
     */
    public static void initPlayerBulletPools() {
        initPlayerTankMachineGunPool();
        initFireStreamPool();
    }

    /**
     * Sized by hammerBulletPoolSize and stored in HammerBullet.hammerPool.
     */
    public static void initHammerPool() {
        if (HammerBullet.hammerPool != null) {
            return;
        }
        try {
            HammerBullet.hammerPool = new ObjectPool();
            HammerBullet.hammerPool.preallocate(HammerBullet.class, hammerBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Hammer bullets");
            e.printStackTrace();
        }
    }

    /**
     * Sized by homingBulletPoolSize and stored in HomingBullet.homingPool.
     */
    public static void initHomingPool() {
        if (HomingBullet.homingPool != null) {
            return;
        }
        try {
            HomingBullet.homingPool = new ObjectPool();
            HomingBullet.homingPool.preallocate(HomingBullet.class, homingBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for HomingBullet");
            e.printStackTrace();
        }
    }

    /**
     * Enemy laser pool, sized by laserBulletPoolSize. It is separate from the fixed-size Laser
     * pool below.
     */
    public static void initLaserBulletPool() {
        if (LaserBullet.pool != null) {
            return;
        }
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.preallocate(LaserBullet.class, laserBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for LaserBullet");
            e.printStackTrace();
        }
    }

    /**
     * Fixed at 2 instances; the size is not read from the config.
     */
    public static void initLaserPool() {
        if (Laser.pool != null) {
            return;
        }
        try {
            Laser.pool = new ObjectPool();
            Laser.pool.preallocate(Laser.class, 2);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Laser");
            e.printStackTrace();
        }
    }

    /**
     * Sized by plasmaGunBulletPoolSize, so the plasmaGunBullet key sizes both this pool and the
     * plasma pool.
     */
    public static void initNuclearBlasterPool() {
        if (NuclearBlasterBullet.nuclearPool != null) {
            return;
        }
        try {
            NuclearBlasterBullet.nuclearPool = new ObjectPool();
            NuclearBlasterBullet.nuclearPool.preallocate(NuclearBlasterBullet.class, plasmaGunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for NuclearBlasterBullet");
            e.printStackTrace();
        }
    }

    public static void initPlasmaGunPool() {
        if (PlasmaGunBullet.plasmaPool != null) {
            return;
        }
        try {
            PlasmaGunBullet.plasmaPool = new ObjectPool();
            PlasmaGunBullet.plasmaPool.preallocate(PlasmaGunBullet.class, plasmaGunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Plasma Gun");
            e.printStackTrace();
        }
    }

    /**
     * Sized by playerCustomBulletPoolSize, following the same lazy pattern.
     */
    public static void initPlayerCustomPool() {
        if (PlayerCustomBullet.bulletPool != null) {
            return;
        }
        try {
            PlayerCustomBullet.bulletPool = new ObjectPool();
            PlayerCustomBullet.bulletPool.preallocate(PlayerCustomBullet.class, playerCustomBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * Builds two pools together: animation bullets sized by fireGunBulletPoolSize and colliders
     * fixed at 10. The guard checks only the animation pool, so once that pool exists the collider
     * pool is not built again here.
     */
    public static void initFireStreamPool() {
        if (PlayerFireStreamBulletAnimation.bulletPool != null) {
            return;
        }
        try {
            PlayerFireStreamBulletAnimation.bulletPool = new ObjectPool();
            PlayerFireStreamBulletAnimation.bulletPool.preallocate(PlayerFireStreamBulletAnimation.class, fireGunBulletPoolSize);
            PlayerFireStreamBulletCollider.bulletPool = new ObjectPool();
            PlayerFireStreamBulletCollider.bulletPool.preallocate(PlayerFireStreamBulletCollider.class, 10);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for FireBall");
            e.printStackTrace();
        }
    }

    /**
     * Sized by grenadePoolSize, not by grenadeBulletPoolSize or handGrenadePoolSize.
     */
    public static void initPlayerGrenadePool() {
        if (PlayerGrenadeBullet.bulletPool != null) {
            return;
        }
        try {
            PlayerGrenadeBullet.bulletPool = new ObjectPool();
            PlayerGrenadeBullet.bulletPool.preallocate(PlayerGrenadeBullet.class, grenadePoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for PlayerGrenadeBullet");
            e.printStackTrace();
        }
    }

    /**
     * Uses playerTankMachineGunBulletPoolSize, the same size as the tank pool;
     * machineGunBulletPoolSize is not read here.
     */
    public static void initPlayerMachineGunPool() {
        if (PlayerMachineGunBullet.pool != null) {
            return;
        }
        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.preallocate(PlayerMachineGunBullet.class, playerTankMachineGunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for PlayerMachineGun");
            e.printStackTrace();
        }
    }

    public static void initPlayerTankMachineGunPool() {
        if (PlayerTankMachineGunBullet.pool != null) {
            return;
        }
        try {
            PlayerTankMachineGunBullet.pool = new ObjectPool();
            PlayerTankMachineGunBullet.pool.preallocate(PlayerTankMachineGunBullet.class, playerTankMachineGunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating machine gun for Pistol");
            e.printStackTrace();
        }
    }

    /**
     * Sized by rocketPoolSize, following the same lazy pattern.
     */
    public static void initRocketPool() {
        if (Rocket.pool != null) {
            return;
        }
        try {
            Rocket.pool = new ObjectPool();
            Rocket.pool.preallocate(Rocket.class, rocketPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for Rocket");
            e.printStackTrace();
        }
    }

    /**
     * Sized by roundingBulletPoolSize, following the same lazy pattern.
     */
    public static void initRoundingPool() {
        if (RoundingBullet.pool != null) {
            return;
        }
        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.preallocate(RoundingBullet.class, roundingBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for RoundingBullet");
            e.printStackTrace();
        }
    }

    /**
     * Sized by shotgunBulletPoolSize, following the same lazy pattern.
     */
    public static void initShotGunPool() {
        if (ShotGunBullet.bulletPool != null) {
            return;
        }
        try {
            ShotGunBullet.bulletPool = new ObjectPool();
            ShotGunBullet.bulletPool.preallocate(ShotGunBullet.class, shotgunBulletPoolSize);
        } catch (Exception e) {
            Debug.logInfo("Error creating bulletPool for ShotGun");
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the entity exists, has a bullet, and that bullet uses jet particles.
     * A null at any step gives false.
     */
    public final boolean isAliveBulletOf(Entity entity) {
        Bullet bullet;
        return (entity == null || (bullet = entity.bullet) == null || !bullet.usesJetParticles) ? false : true;
    }

    /**
     * Requires a non-null ownerEntity; onExternalEvent checks that before calling. Returns true
     * when Constants classifies the owner's ID as a utility, drop or power-up object.
     */
    public boolean hasSpecialTargetType() {
        return Constants.isUtilityObject(this.ownerEntity.ID) || Constants.isDropObject(this.ownerEntity.ID) || Constants.isPowerUpObject(this.ownerEntity.ID);
    }

    /**
     * True when y decreased since oldY or the vertical velocity is negative. checkCollisionAhead
     * lets such bullets pass polygons flagged ignoresRisingBullets.
     */
    public boolean isPastOldY() {
        return this.position.y < this.oldY || this.velocity.y < 0.0f;
    }

    /**
     * HP is zeroed first so that dealDamageTo ignores this bullet on any further contact. The
     * steps run in order: score, impact effects, trail stop, camera shake, subclass hook, removal
     * flag. Score is guarded by scoreGiven, but the shake and the hook run on each call.
     */
    public void destroyBullet() {
        this.currentHP = 0.0f;
        if (this.type == 1 && this.hasHitTarget) {
            // ID 115 never awards the bonus. Other IDs award scoreValue once per life.
            if (!this.scoreGiven && this.ID != 115) {
                ScoreManager.addBonus(this.scoreValue);
                setScoreGiven(true);
            }
            if (this.hitNonRespawnEnemy) {
                this.hitNonRespawnEnemy = false;
            }
        }
        // Skipped when culling or markHandled has already set explosionHandled, so those removals
        // make no effect and no sound.
        if (!this.explosionHandled) {
            playImpactEffects();
        }
        // The trail is told to finish and remove itself rather than vanish at once. The reference
        // is then dropped, so a second destroyBullet does not touch it.
        ParticleFX particleFX = this.jetParticleFX;
        if (particleFX != null) {
            particleFX.stopTimelineFX();
            this.jetParticleFX.setRemoveOnComplete();
            this.jetParticleFX = null;
        }
        applyCameraShake();
        onBulletDestroyed();
        setRemove(true);
    }

    /**
     * Subtracts the HP the target actually lost, as measured by dealDamageTo, so the bullet's HP
     * acts as a pierce budget. For example, HP 3 after dealing 2.9 is left with 0.1, which is at
     * or below 0.2, so the bullet snaps to the target's collision and is destroyed; a remainder of
     * 0.25 survives.
     */
    public void applyDamage(float damage, GameObject gameObject) {
        this.currentHP -= damage;
        if (this.currentHP <= 0.2f) {
            if (gameObject.collision != null) {
                resolveCollisionWith(gameObject);
            }
            destroyBullet();
        }
    }

    /**
     * Suppresses impact effects for the next destroyBullet.
     */
    public void markHandled() {
        this.explosionHandled = true;
    }

    /**
     * The VFXData argument is not read. The bullet is destroyed only when destroyOnAnimEnd was set
     * from the spawn data.
     */
    public void onAnimationEnd(VFXData vFXData) {
        if (this.destroyOnAnimEnd) {
            destroyBullet();
        }
    }

    /**
     * Chooses and spawns the impact effect. The additive effect wins when impactVFX is null. In
     * water levels the water VFX replace the normal ones. If the normal VFX would spawn
     * outside bulletRemoveRect, the method returns early: it plays no sound and leaves
     * explosionHandled false.
     */
    public void playImpactEffects() {
        if (this.usesJetParticles) {
            // For jet bullets, the critical impact effect replaces the regular hit effect.
            this.impactVFX = this.criticalImpactVFX;
        }
        // The impact camera shake runs before the visibility check, so it fires even when the
        // effect is later skipped off-screen. The debug label is built only when topLevelDebug is
        // on.
        if (this.impactCamShakeId != 0) {
            String label = null;
            if (Debug.topLevelDebug) {
                label = this + " impact";
            }
            CameraController.showDefaultText(this.impactCamShakeId, label);
        }
        // The jet substitution ran first, so a jet bullet in a water level ends up with
        // waterImpactVFX when that is set. The water critical effect is only stored into
        // criticalImpactVFX.
        if (LevelInfo.isWaterLevel()) {
            if (this.waterImpactVFX != null) {
                this.impactVFX = this.waterImpactVFX;
            }
            if (this.waterCriticalImpactVFX != null) {
                this.criticalImpactVFX = this.waterCriticalImpactVFX;
            }
        }
        // A stored impactAngle of 30 gives a rotation of 120 here. Without a hit edge, the angle
        // comes from velocity with y negated, and 90 is added in both cases.
        if (this.additiveVFXId != 0 && this.impactVFX == null) {
            float angle = this.impactAngle;
            if (angle == -999.0f) {
                angle = Utility.angleDegrees(this.velocity.x, -this.velocity.y);
            }
            float rotation = angle + 90.0f;
            // The additive effect spawns at 0.4 times the bullet's X scale and, unlike the normal
            // path, is not culled against bulletRemoveRect.
            AdditiveVFX.createAdditiveVFX(this.additiveVFXId, getSpawnPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
            if (this.vibrateOnImpact && Utility.entityIntersectsRect(this, PolygonMap.bulletRemoveRect)) {
                Game.reportProgress(400, 0.9f);
            }
        } else if (this.impactVFX != null) {
            if (Utility.entityIntersectsRect(this, PolygonMap.bulletRemoveRect)) {
                if (this.vibrateOnImpact) {
                    Game.reportProgress(400, 0.9f);
                }
                // The scale combines the bone's X scale, the bullet's X scale and getDamageScale.
                // For example, bone 1, bullet 0.5 and an enemy home-effect bullet in water at 1.5
                // give 0.75.
                Bone bone = this.boneAttachment;
                float boneScale = bone != null ? bone.getScaleX() : 1.0f;
                // On this path 90 is added only when the angle comes from velocity; a stored
                // impactAngle is used as it is.
                float rotation = this.impactAngle;
                if (rotation == -999.0f) {
                    rotation = Utility.angleDegrees(this.velocity.x, -this.velocity.y) + 90.0f;
                }
                float scaleX = boneScale * getScaleX();
                try {
                    // An exception while spawning is printed and swallowed, so the sound still
                    // plays and explosionHandled is still set.
                    Entity spawnAtPoint = VFXData.spawnAtPoint(this.impactVFX, getSpawnPosition(), false, 1, rotation, scaleX * getDamageScale(), false, this, false, null);
                    // Particle effects also get their timeline position set to the negated
                    // rotation.
                    if (spawnAtPoint instanceof ParticleFX) {
                        ((ParticleFX) spawnAtPoint).setTimelinePosition(-rotation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        ArrayList sounds = this.impactSounds;
        if (sounds != null) {
            SoundManager.playSoundSimple((Integer) sounds.get(PlatformService.randomIntBelow(sounds.size())), false);
        }
        this.explosionHandled = true;
    }

    /**
     * Call after loadFromData, because this reads usesJetParticles, drawOrder and the animation.
     * Order matters: updateHomeFlag may replace impactVFX, and loadImpactShakeId fills
     * impactCamShakeId only if loadFromData left it at 0.
     */
    public void setupOnSpawn(BulletData bulletData) {
        this.frameCounter = 0;
        // Resets the -999 sentinel so that a previous life's hit-edge angle is not reused.
        this.impactAngle = -999.0f;
        // Bullets count as GUI entities unless the current view id is 500 or 524.
        this.isGUIEntity = !(GameManager.currentView.viewId == 500 || GameManager.currentView.viewId == 524);
        // Enemy bullets get damage 1 here, which overrides the spawn damage copied by
        // loadFromData.
        applyTypeDamageModifier();
        // Trails are created only while Game.loadingLevel is true. Otherwise no jetParticleFX is
        // made and jetBone keeps its previous value. The critical trail wins when the bullet uses
        // jet particles and the data names a critical trail.
        if (this.usesJetParticles && bulletData != null && bulletData.criticalTrailName != null && Game.loadingLevel) {
            // Falls back to the root bone when the skeleton has no bone named jet, so jetBone is
            // set before it is read below.
            Bone b = this.animation.skeleton.skeleton.findBone("jet");
            this.jetBone = b;
            if (b == null) {
                this.jetBone = this.animation.skeleton.skeleton.getRootBone();
            }
            // In water levels, criticalWaterTrailName replaces criticalTrailName as the particle source.
            ParticleFX jetFx = ParticleFX.create(LevelInfo.isWaterLevel() ? bulletData.criticalWaterTrailName : bulletData.criticalTrailName, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            this.jetParticleFX = jetFx;
            // Drawn 0.001 above the bullet so the trail sorts just in front of it.
            jetFx.drawOrder = this.drawOrder + 0.001f;
        } else if (bulletData != null && bulletData.trailName != null && Game.loadingLevel) {
            Bone b2 = this.animation.skeleton.skeleton.findBone("jet");
            this.jetBone = b2;
            if (b2 == null) {
                this.jetBone = this.animation.skeleton.skeleton.getRootBone();
            }
            // In water levels this path reads waterTrailName as the particle source in place of
            // trailName.
            ParticleFX jetFx = ParticleFX.create(LevelInfo.isWaterLevel() ? bulletData.waterTrailName : bulletData.trailName, this.jetBone.getWorldX(), this.jetBone.getWorldY(), true, -1, 0.0f, this.jetBone.getScaleX() * getScaleX(), false, 255.0f, 255.0f, 255.0f, 255.0f, this.jetBone, this, false, false, true);
            this.jetParticleFX = jetFx;
            jetFx.drawOrder = this.drawOrder + 0.001f;
        }
        updateHomeFlag();
        updateAdditiveFlag();
        updateVibrateFlag();
        loadImpactShakeId();
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Copies spawn parameters into the bullet. Some BulletData fields are carried under other
     * names: for example drawOrder is used as both the z position and the draw order, and
     * useGravity becomes usesJetParticles.
     */
    public void loadFromData(BulletData bulletData) {
        // Each spawn overwrites the effect and owner fields, which undoes any substitutions that
        // playImpactEffects or updateHomeFlag made during the previous life of this pooled
        // instance.
        this.ownerPlayer = bulletData.owner;
        this.destroyOnAnimEnd = bulletData.isEnabled;
        this.impactVFX = bulletData.hitEffect;
        this.criticalImpactVFX = bulletData.criticalImpactEffect;
        this.requiresOwnerMatch = bulletData.canCollide;
        this.waterImpactVFX = bulletData.waterImpactEffect;
        this.waterCriticalImpactVFX = bulletData.waterCriticalImpactEffect;
        this.ownerEntity = bulletData.ownerEntity;
        if (this.type == 1) {
            // Player bullets get the base draw order plus a cycling two-digit fraction
            drawOrderSequence %= 49;
            String sequence;
            // Two digits keep the fractions in order: sequence 5 gives .05, which sorts below .10
            // from sequence 10.
            if (drawOrderSequence <= 9) {
                sequence = "0" + drawOrderSequence;
            } else {
                sequence = drawOrderSequence + "";
            }
            // For example, drawOrder 12.7 with sequence 5 gives the draw order 12.05. The integer
            // part comes from drawOrder and the fraction from the counter, so player bullets drawn
            // at one layer do not tie.
            this.drawOrder = Float.parseFloat((int) bulletData.drawOrder + "." + sequence);
            // Incremented after use, so the next player bullet gets the next fraction.
            drawOrderSequence++;
        } else {
            // Enemy bullets keep the spawn draw order exactly, so several of them can tie.
            this.drawOrder = bulletData.drawOrder;
        }
        int[] shakeIds = bulletData.impactCamShakeIds;
        if (shakeIds != null) {
            // A random entry from impactCamShakeIds is used as the impact camera-shake id.
            // loadImpactShakeId later fills this only if it is still 0.
            this.impactCamShakeId = shakeIds[PlatformService.randomIntBelow(shakeIds.length)];
        }
        // The z coordinate is the raw drawOrder, not the adjusted value computed for player
        // bullets.
        this.position.setXYZ(bulletData.x, bulletData.y, bulletData.drawOrder);
        this.rotation = bulletData.rotation;
        setScale(bulletData.scaleX, bulletData.scaleY);
        this.damage = bulletData.damage;
        this.velocity.setXY(bulletData.velocityX, bulletData.velocityY);
        this.usesJetParticles = bulletData.useGravity;
        this.cameraShakeId = bulletData.cameraShakeId;
        this.cameraShakeParam1 = bulletData.cameraShakeParam1;
        this.cameraShakeParam2 = bulletData.cameraShakeParam2;
        // trailVFX comes from impactEffect, which is a separate field from hitEffect, the source
        // of impactVFX.
        this.trailVFX = bulletData.impactEffect;
        this.impactSounds = bulletData.impactSounds;
    }

    /**
     * Projects a probe point one velocity step ahead, pushed out by half the collision box along
     * the travel angle, then sweeps from oldX and oldY to that point against the target's
     * collision. Requires gameObject.collision to be non-null; both callers check this.
     */
    public final void resolveCollisionWith(GameObject gameObject) {
        float angle = (float) Utility.negatedAngle(this.oldX, this.oldY, this.position.x + this.velocity.x, this.position.y + this.velocity.y);
        float halfHeight;
        float halfWidth;
        if (this.collision != null) {
            halfHeight = this.collision.getHeight() / 2.0f;
            halfWidth = this.collision.getWidth() / 2.0f;
        } else {
            halfHeight = 0.0f;
            halfWidth = 0.0f;
        }
        // With no collision box, the probe is simply position plus velocity.
        float aheadX = this.position.x + this.velocity.x + halfWidth * Utility.cosDegrees(angle);
        float aheadY = this.position.y + this.velocity.y - halfHeight * Utility.sinDegrees(angle);
        sweepCollisionCorrect(gameObject.collision, aheadX, aheadY);
    }

    /**
     * Keyed by UID, so a second contact with the same object replaces the entry instead of adding
     * one.
     */
    public void markHitObject(GameObject gameObject) {
        this.hitObjects.put(gameObject.getUID(), gameObject);
    }

    /**
     * update increments frameCounter before any collision check, so this does nothing during the
     * first two updates after spawn and runs from the third. On a hit, position jumps to the
     * intersection and impactAngle becomes the edge angle; otherwise nothing changes.
     */
    public final void sweepCollisionCorrect(Collision collision, float endX, float endY) {
        if (this.frameCounter < 3) {
            return;
        }
        this.sweepStart.setXY(this.oldX, this.oldY);
        this.sweepEnd.setXY(endX, endY);
        if (collision.intersectSegment(this.sweepStart, this.sweepEnd, this.edgeStart, this.edgeEnd, this.collisionHitPoint)) {
            Point point = this.position;
            Point hitPoint = this.collisionHitPoint;
            point.x = hitPoint.x;
            point.y = hitPoint.y;
            this.impactAngle = computeReflectAngle(this.sweepStart, this.edgeStart, this.edgeEnd);
        }
    }

    /**
     * Adds 0.2 per unit of deltaTime to vertical velocity, capped at maxVelocityY. For example,
     * deltaTime 1 and vy 3.9 with a cap of 4 give 4, not 4.1.
     */
    public void applyGravity() {
        Point velocity = this.velocity;
        velocity.y += this.deltaTime * 0.2f;
        if (velocity.y > this.maxVelocityY) {
            velocity.y = this.maxVelocityY;
        }
    }

    /**
     * A zero additiveVFXId in the attributes leaves the bullet's current value in place.
     */
    public void applyConfigAttributes(ConfigrationAttributes attributes) {
        int vfxId = attributes.additiveVFXId;
        if (vfxId != 0) {
            this.additiveVFXId = vfxId;
        }
    }

    /**
     * Orders the edge endpoints so the edge angle has a stable direction, then adds 180 when the
     * sweep start lies on the positive side of the cross product. For example, edge (0,0)-(10,0)
     * with from (5,5) gives cross = 10*5 - 5*0 = 50, so the result is the edge angle plus 180,
     * normalized.
     */
    public final float computeReflectAngle(Point from, Point edgePointA, Point edgePointB) {
        if (edgePointA.x < edgePointB.x) {
            this.edgeMin.copyFrom(edgePointA);
            this.edgeMax.copyFrom(edgePointB);
        } else if (edgePointA.x > edgePointB.x) {
            this.edgeMin.copyFrom(edgePointB);
            this.edgeMax.copyFrom(edgePointA);
        } else if (edgePointA.y < edgePointB.y) {
            this.edgeMin.copyFrom(edgePointA);
            this.edgeMax.copyFrom(edgePointB);
        } else {
            this.edgeMin.copyFrom(edgePointB);
            this.edgeMax.copyFrom(edgePointA);
        }
        float edgeAngle = Utility.normalizeAngle((float) Utility.angleBetweenPoints(this.edgeMin, this.edgeMax));
        // Flip the edge angle depending on which side of the edge the sweep started
        float cross = (this.edgeMax.x - this.edgeMin.x) * (from.y - this.edgeMin.y) - (from.x - this.edgeMin.x) * (this.edgeMax.y - this.edgeMin.y);
        if (cross > 0.0f) {
            return Utility.normalizeAngle(edgeAngle + 180.0f);
        }
        return edgeAngle;
    }

    /**
     * Enemy bullets always start at damage 1. The debug multiplier then applies to both types, so
     * with highDamage an enemy bullet deals 40.
     */
    public final void applyTypeDamageModifier() {
        if (this.type == 2) {
            this.damage = 1.0f;
        }
        if (Debug.highDamage) {
            this.damage *= 40.0f;
        }
    }

    /**
     * The shake is replayed on every destroyBullet call, because nothing resets cameraShakeId.
     */
    public final void applyCameraShake() {
        int shakeId = this.cameraShakeId;
        if (shakeId != 0) {
            CameraController.playEffectInternal(shakeId, this.cameraShakeParam1, this.cameraShakeParam2, false);
        }
    }

    public void setScoreGiven(boolean scoreGiven) {
        this.scoreGiven = scoreGiven;
    }

    /**
     * Leaves an id chosen by loadFromData untouched. Otherwise it looks up the current animation
     * in camShakeByAnimId and picks one hashed shake at random. With no animation, skeleton, table
     * or entry, the id stays 0.
     */
    public final void loadImpactShakeId() {
        if (this.impactCamShakeId == 0) {
            Animation animation = this.animation;
            if (animation != null && animation.skeleton != null) {
                DictionaryKeyValue shakes = camShakeByAnimId;
                if (shakes != null) {
                    Integer[] shakeIds = (Integer[]) shakes.get(animation.currentAnimation);
                    if (shakeIds != null) {
                        this.impactCamShakeId = shakeIds[PlatformService.randomIntBelow(shakeIds.length)];
                    }
                }
            }
        }
    }

    /**
     * When the animation has no skeleton or isAdditiveAnim is false, the previous value of the
     * flag stays.
     */
    public final void updateAdditiveFlag() {
        Animation animation = this.animation;
        if (animation != null && animation.skeleton != null && isAdditiveAnim) {
            this.isAdditiveEnergyBall = ((Integer) energyBallAnimIds.get(animation.currentAnimation)) != null;
        }
    }

    public void updateAnimation() {
        this.animation.update();
    }

    /**
     * Runs only for non-additive animations. For enemy bullets whose animation is listed,
     * impactVFX is swapped for the level's chaser impact, overriding the hit effect from
     * loadFromData.
     */
    public final void updateHomeFlag() {
        Animation animation = this.animation;
        if (animation != null && animation.skeleton != null && !isAdditiveAnim) {
            this.isHomeEffectActive = ((Integer) missileImpactAnimIds.get(animation.currentAnimation)) != null;
            if (this.isHomeEffectActive && this.type == 2) {
                this.impactVFX = getImpactVFX();
            }
        }
    }

    /**
     * If a nested call reaches this method while it runs, isDisposing makes it return at once. The
     * flag is cleared at the end, so the instance can be deallocated again later.
     */
    @Override
    public void _deallocateClass() {
        if (this.isDisposing) {
            return;
        }
        this.isDisposing = true;
        Timer timer = this.lifeTimer;
        if (timer != null) {
            timer.clearDead();
        }
        this.lifeTimer = null;
        Entity owner = this.ownerEntity;
        if (owner != null) {
            owner._deallocateClass();
        }
        this.ownerEntity = null;
        ExplosionFrame frame = this.explosionFrame;
        if (frame != null) {
            frame._deallocateClass();
        }
        this.explosionFrame = null;
        this.boneAttachment = null;
        this.isDisposing = false;
    }

    /**
     * Player bullets are culled by bulletRemoveRect and enemy bullets by objectRemoveRect.
     * explosionHandled is set first, so the bullet leaves without effects, though destroyBullet
     * still grants score and runs the camera shake.
     */
    public void checkBoundsAndDestroy() {
        if (this.type == 1) {
            if (!Utility.entityIntersectsRect(this, PolygonMap.bulletRemoveRect)) {
                this.explosionHandled = true;
                destroyBullet();
            }
        } else if (!Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
            this.explosionHandled = true;
            destroyBullet();
        }
    }

    /**
     * Refreshes the bounds after movement and animation, so the next frame's collision tests use
     * the current pose.
     */
    public void updateCollisionBox() {
        Collision collision = this.collision;
        if (collision != null) {
            collision.updateBounds();
        }
    }

    /**
     * Uses the same probe point as resolveCollisionWith and asks the polygon map for a polygon
     * there that matches the mask. Enemy bullets pass FLAG_IGNORE_ENEMY_BULLETS and player bullets
     * FLAG_IGNORE_PLAYER_BULLETS, each combined with FLAG_DEATH; how the mask filters is decided
     * by getPolygonAtWithMask.
     */
    public void checkCollisionAhead() {
        float angle = (float) Utility.negatedAngle(this.oldX, this.oldY, this.position.x + this.velocity.x, this.position.y + this.velocity.y);
        float halfHeight;
        float halfWidth;
        if (this.collision != null) {
            halfHeight = this.collision.getHeight() / 2.0f;
            halfWidth = this.collision.getWidth() / 2.0f;
        } else {
            halfHeight = 0.0f;
            halfWidth = 0.0f;
        }
        float aheadX = this.position.x + this.velocity.x + halfWidth * Utility.cosDegrees(angle);
        float aheadY = this.position.y + this.velocity.y - halfHeight * Utility.sinDegrees(angle);
        int mask;
        if (this.type == 2) {
            mask = CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
        } else {
            mask = CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS;
        }
        CollisionPoly polygonAtWithMask = PolygonMap.getInstance().getPolygonAtWithMask(aheadX, aheadY, mask);
        if (polygonAtWithMask == null) {
            return;
        }
        // A polygon marked ignoresBullets never stops a bullet.
        if (polygonAtWithMask.ignoresBullets) {
            return;
        }
        // Bullets that pass isPastOldY go through such polygons, while other bullets snap to the
        // edge and are destroyed, as with a one-way surface.
        if (polygonAtWithMask.ignoresRisingBullets) {
            if (!isPastOldY()) {
                sweepCollisionCorrect(polygonAtWithMask, aheadX, aheadY);
                destroyBullet();
            }
            return;
        }
        // Any other matching polygon stops the bullet. The sweep first moves it onto the edge and
        // records the edge angle for the impact effect.
        sweepCollisionCorrect(polygonAtWithMask, aheadX, aheadY);
        destroyBullet();
    }

    /**
     * Adds the SimpleObject singleton's velocity each frame, so bullets ride along with it.
     * Nothing happens when there is no instance.
     */
    public void moveWithSimpleObject() {
        if (SimpleObject.getInstance() != null) {
            this.position.x += SimpleObject.getInstance().velocity.x;
            this.position.y += SimpleObject.getInstance().velocity.y;
        }
    }

    /**
     * Unlike the home and additive flag updates, this one ignores isAdditiveAnim.
     */
    public final void updateVibrateFlag() {
        Animation animation = this.animation;
        if (animation != null && animation.skeleton != null) {
            this.vibrateOnImpact = ((Integer) vibrationAnimIds.get(animation.currentAnimation)) != null;
        }
    }

    /**
     * Affects only the scale of the impact VFX. An enemy home-effect bullet in water gives 1.5, ID
     * 108 in water gives 1.4, and anything outside water gives 1.0.
     */
    public final float getDamageScale() {
        if (this.isHomeEffectActive && this.type == 2 && LevelInfo.isWaterLevel()) {
            return 1.5f;
        }
        if (this.ID != 108 || !LevelInfo.isWaterLevel()) {
            return 1.0f;
        }
        return 1.4f;
    }

    /**
     * Dead bullets and dead targets are ignored. The target applies its own damage on event 10
     * with this bullet as the source; the bullet then measures the HP drop, clamped at 0. For
     * example, a target at 5 HP that falls to -3 counts as 5 dealt, and the bullet loses 5 HP. A
     * target whose HP does not drop leaves hasHitTarget and the bullet's HP unchanged.
     */
    public void dealDamageTo(GameObject gameObject) {
        if (this.currentHP <= 0.0f || gameObject.currentHP <= 0.0f) {
            return;
        }
        if (!this.requiresOwnerMatch || isAliveBulletOf(gameObject)) {
            float hpBefore = gameObject.currentHP;
            gameObject.onExternalEvent(10, this);
            float hpAfter = gameObject.currentHP;
            if (hpAfter < 0.0f) {
                hpAfter = 0.0f;
            }
            float dealt = hpBefore - hpAfter;
            // Reads gameObject.enemy whenever isEnemy is true, so that field must be set for
            // enemies.
            if (gameObject.isEnemy && !gameObject.enemy.canRespawn) {
                this.hitNonRespawnEnemy = true;
            }
            if (dealt > 0.0f) {
                this.hasHitTarget = true;
                applyDamage(dealt, gameObject);
            }
        }
    }

    /**
     * False when there is no owner.
     */
    public boolean ownerKillsBullets() {
        Entity entity = this.ownerEntity;
        return entity != null && entity.killBulletsOnDie;
    }

    /**
     * Updates boneOffsetPoint from the bone, when the bullet has one, but returns position
     * unchanged.
     */
    public Point getSpawnPosition() {
        Point point = this.boneOffsetPoint;
        if (this.boneAttachment != null) {
            point.x = this.boneAttachment.getWorldX();
            this.boneOffsetPoint.y = this.boneAttachment.getWorldY();
        }
        return this.position;
    }

    /**
     * Resets per-life state for a pooled bullet: animation index 0, the remove flag, and the
     * effect, score and hit flags. frameCounter and impactAngle are reset later by setupOnSpawn.
     */
    public void initialize() {
        Animation animation = this.animation;
        if (animation != null) {
            animation.currentAnimation = 0;
        }
        setRemove(false);
        this.explosionHandled = false;
        setScoreGiven(false);
        this.hasHitTarget = false;
    }

    /**
     * Always returns false. A target already in hitObjects gets only onBulletCollided. A player
     * with ID 100 who is immune or cannot be hit returns early, so it is neither recorded nor
     * passed to onBulletCollided, and a later contact can still hit it.
     */
    @Override
    public boolean onCollision(GameObject gameObject) {
        if (this.hitObjects.get(gameObject.getUID()) == null) {
            if (gameObject.ID == 100) {
                Player player = (Player) gameObject;
                if (player.isImmune || !player.canBeHit()) {
                    return false;
                }
            }
            dealDamageTo(gameObject);
            markHitObject(gameObject);
            onBulletHitEntity(gameObject);
        }
        onBulletCollided(gameObject);
        return false;
    }

    /**
     * The superclass handler runs first for every event. Event 12 snaps the bullet to the sender's
     * collision, when the sender has one, and destroys it; event 611 destroys it only when the
     * owner is a special type or kills its bullets on death. Event 12 expects entity.gameObject to
     * be non-null.
     */
    @Override
    public void onExternalEvent(int i, Entity entity) {
        super.onExternalEvent(i, entity);
        if (i != 12) {
            if (i == 611 && this.ownerEntity != null && (hasSpecialTargetType() || ownerKillsBullets())) {
                destroyBullet();
            }
            return;
        }
        if (entity != null) {
            GameObject gameObject = entity.gameObject;
            if (gameObject.collision != null) {
                resolveCollisionWith(gameObject);
            }
        }
        destroyBullet();
    }

    /**
     * this.bullet points back to this instance. Additive bullets are handed to
     * AdditiveObjectManager group 1 instead of being painted here. Collision debug drawing and the
     * debug labels run even when painting is suppressed.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!this.isPaintSuppressed) {
            if (this.bullet.isAdditiveAnim) {
                AdditiveObjectManager.addObject(1, this);
            } else {
                paintBullet(polygonSpriteBatch, point);
            }
        }
        Collision collision = this.collision;
        if (collision != null) {
            collision.debugDraw(polygonSpriteBatch, point);
        }
        if (Debug.entityNames) {
            Bitmap.drawTextScaledBetween(polygonSpriteBatch, toString(), this.position, point, 0.5f);
        }
        if (Debug.showEntityProperties) {
            this.entityProperiesDebug.add("owner: " + this.ownerEntity);
        }
    }

    /**
     * Player bullets ignore the argument and follow Player.playerDeltaTime, so their timing tracks
     * the player's. Enemy bullets use the value they are given.
     */
    @Override
    public void setDeltaTime(float deltaTime) {
        if (this.type == 2) {
            super.setDeltaTime(deltaTime);
        } else {
            super.setDeltaTime(Player.playerDeltaTime);
        }
    }

    /**
     * With requiresOwnerMatch set and an attacker that fails isAliveBulletOf, the damage is
     * refused and the attacker receives event 12, which makes another Bullet snap and destroy
     * itself. Otherwise HP drops and the bullet is destroyed at 0, not at applyDamage's 0.2
     * threshold.
     */
    @Override
    public void takeDamage(Entity entity, float damage) {
        if (this.requiresOwnerMatch && !isAliveBulletOf(entity)) {
            entity.onExternalEvent(12, this);
            return;
        }
        this.currentHP -= damage;
        if (this.currentHP <= 0.0f) {
            destroyBullet();
        }
    }

    /**
     * The subclass moves the bullet first, so the probe and sweep use the new position against
     * oldX and oldY. Culling runs last, after the collision box is refreshed.
     */
    @Override
    public void update() {
        this.frameCounter++;
        updateBullet();
        moveWithSimpleObject();
        checkCollisionAhead();
        updateAnimation();
        updateCollisionBox();
        checkBoundsAndDestroy();
    }

    /**
     * Creates the scratch points and the ExplosionFrame, and reparses the three shared chaser VFX
     * specs on every construction. The first construction also builds the animation lookup tables,
     * which requires BitmapCacher's enemy bullet and additive skeletons to be loaded and reads
     * BulletImpactCamShake.csv.
     */
    public Bullet(int id, int type) {
        super(id);
        this.hitObjects = new DictionaryKeyValue();
        this.isDisposing = false;
        this.impactAngle = -999.0f;
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.explosionFrame = new ExplosionFrame();
        // The self-reference lets paint and isAliveBulletOf reach this bullet's data through the
        // common bullet field.
        this.bullet = this;
        this.isPaintSuppressed = false;
        chaserImpactVFX = VFXData.parseSpec("timelineFX/air/enemyChaserImpact");
        chaserImpactVFXAlt = VFXData.parseSpec("timelineFX/air/enemyChaserImpact1");
        waterChaserImpactVFX = VFXData.parseSpec("timelineFX/waterExplosion/water_chaserImpact");
        this.collisionHitPoint = new Point();
        this.edgeStart = new Point();
        this.edgeEnd = new Point();
        this.sweepStart = new Point();
        this.sweepEnd = new Point();
        this.edgeMin = new Point();
        this.edgeMax = new Point();
        this.boneOffsetPoint = new Point();
        // Scans the enemy bullets skeleton's events for the first one named missleImpact and
        // records each comma-separated animation name by its hash, then stops. If no such event
        // exists, the table stays empty and no animation gets the home effect.
        if (missileImpactAnimIds == null) {
            missileImpactAnimIds = new DictionaryKeyValue();
            Iterator it = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (it.hasNext()) {
                EventData eventData = (EventData) it.next();
                if (eventData.getName().equals("missleImpact")) {
                    String[] splitString = Utility.splitString(eventData.getString(), ",");
                    for (int i = 0; i < splitString.length; i++) {
                        Debug.logInfo("missile: " + splitString[i]);
                        missileImpactAnimIds.put(PlatformService.hashString(splitString[i]), 1);
                    }
                    break;
                }
            }
        }
        // Built the same way from the vibrationList event. Each name is also logged as it is
        // added.
        if (vibrationAnimIds == null) {
            vibrationAnimIds = new DictionaryKeyValue();
            Iterator it = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (it.hasNext()) {
                EventData eventData = (EventData) it.next();
                if (eventData.getName().equals("vibrationList")) {
                    String[] splitString = Utility.splitString(eventData.getString(), ",");
                    for (int i = 0; i < splitString.length; i++) {
                        Debug.logInfo("vibrationList: " + splitString[i]);
                        vibrationAnimIds.put(PlatformService.hashString(splitString[i]), 1);
                    }
                    break;
                }
            }
        }
        // Built from the additive VFX skeleton's energyBall event instead, without logging.
        if (energyBallAnimIds == null) {
            energyBallAnimIds = new DictionaryKeyValue();
            Iterator it = BitmapCacher.additiveVfxSkeleton.skeletonData.getEvents().iterator();
            while (it.hasNext()) {
                EventData eventData = (EventData) it.next();
                if (eventData.getName().equals("energyBall")) {
                    String[] splitString = Utility.splitString(eventData.getString(), ",");
                    for (int i = 0; i < splitString.length; i++) {
                        energyBallAnimIds.put(PlatformService.hashString(splitString[i]), 1);
                    }
                    break;
                }
            }
        }
        // Each CSV key is an animation name and its value is a comma-separated list of shake
        // names; both sides are stored as hashes. For example, a row naming two shakes stores an
        // Integer array of two hashes under the animation's hash.
        if (camShakeByAnimId == null) {
            ConfigrationAttributes configrationAttributes = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            camShakeByAnimId = new DictionaryKeyValue();
            com.taltavik.platform.Iterator keys = configrationAttributes.attributes.keyIterator();
            while (keys.advance()) {
                String animName = (String) keys.getCurrent();
                String value = configrationAttributes.attributes.get(animName);
                int animId = PlatformService.hashString(animName);
                String[] splitString = Utility.splitString(value, ",");
                Integer[] numArr = new Integer[splitString.length];
                for (int i = 0; i < splitString.length; i++) {
                    numArr[i] = Integer.valueOf(PlatformService.hashString(splitString[i]));
                }
                camShakeByAnimId.put(animId, numArr);
            }
        }
    }

    /**
     * Map-placed variant. It creates no scratch points, ExplosionFrame, VFX specs or lookup
     * tables, so the static tables exist only if an (int, int) construction has already run.
     */
    public Bullet(int id, int type, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
        this.hitObjects = new DictionaryKeyValue();
        this.isDisposing = false;
        this.impactAngle = -999.0f;
        this.type = type;
        this.ID = id;
        this.isBullet = true;
        this.bullet = this;
        this.isPaintSuppressed = false;
    }

    /**
     * Called last in destroyBullet, just before the remove flag is set.
     */
    public abstract void onBulletDestroyed();

    /**
     * Called on every contact, including repeat contacts with targets that were already hit.
     */
    public abstract void onBulletCollided(GameObject gameObject);

    /**
     * Called once per target, after damage is dealt and the target is recorded in hitObjects.
     */
    public abstract void onBulletHitEntity(GameObject gameObject);

    /**
     * Called from paint unless painting is suppressed or the bullet is additive.
     */
    public abstract void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point point);

    /**
     * Called first in update, after frameCounter is incremented. Subclasses move the bullet here.
     */
    public abstract void updateBullet();

    @Override
    public void resetGameObject() {
    }

    /**
     * Always returns true, so bullets update regardless of the rect. Removal is handled by
     * checkBoundsAndDestroy.
     */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
}

package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * The player's plane (ID 100): flies toward a target point that the controller's directions move,
 * fires the equipped gun from the pools Bullet.initPlayerBulletPools and
 * GunAndMeleeItems.preloadBullets fill, carries drones, and goes through PlayerStateManager for
 * hurt, death, respawn and victory. The rides extend it and override its hooks.
 */
public class Player extends GameObject implements ControllerListener {

    /**
     * Animation ids of the player skeleton, hashed from the animation names.
     */
    public static class AnimIds {
        public int emptyAnimId = PlatformService.hashString("empty");
        public int dieFallAnimId = PlatformService.hashString("die_fall");
        public int dieBlastAnimId = PlatformService.hashString("die_blast");
        public int dieHeadAnimId = PlatformService.hashString("die_head");
        public int dieIdleAnimId = PlatformService.hashString("die");
        public int hurtAnimId = PlatformService.hashString("hurt");
        public int hurtAirAnimId = PlatformService.hashString("hurt_air");
        public int hurtGroundAnimId = PlatformService.hashString("hurt_ground");
        public int hurtHeavyAnimId = PlatformService.hashString("hurt_heavy");
        public int hurtLightAnimId = PlatformService.hashString("hurt_light");
        public int victoryAnimId = PlatformService.hashString("victory");
        public int victoryAltAnimId = PlatformService.hashString("victory_alt");
        public int victoryLoopAnimId = PlatformService.hashString("victory_loop");
        public int victoryLoopAltAnimId = PlatformService.hashString("victory_loop_alt");
    }

    // Statics shared by every player and ride; _initStatic restores them.
    public static float playerTimeScale = 1.0f;
    public static float playerDeltaTime = 1.0f;
    public static float walkSpeed = 8.0f;
    public static float verticalSpeed = 8.0f;
    public static float planeDropSpeed = 0.0f;
    public static float deathBounceSpeed = 4.0f;
    public static float hurtBlinkTime = 1.5f;
    public static float damageBoostMultiplier = 2.0f;
    public static EntityMapInfo spawnMapInfo;

    public AnimIds animIds = new AnimIds();
    public PlayerStateManager stateManager;
    public SlowMoVisuals slowMoVisuals;
    public BulletData bulletData;
    public int playerIndex = 1;
    public int currentState;
    public boolean enabled = true;
    public boolean paused;
    public boolean visible = true;
    public boolean activeState = true;

    // input
    public boolean leftPressed, rightPressed, upPressed, downPressed;
    public boolean shootPressed, interactPressed, chargePressed;
    public boolean isBraking;
    public AG2Action[] validActions;
    public boolean controlled;
    public boolean movementLocked, forceStop, pendingStop, isStopped, shockBlocked, skipUpdate;

    // movement
    public int movementState = 1;
    public Point targetPosition = new Point();
    public Point savedPosition = new Point();
    public Point aimPoint = new Point();
    public Point targetPoint = new Point();
    public Point panOffset = new Point();
    public Point anchorPoint;
    public float gravityScale = 1.0f;
    public float slopeAngle;
    public float speedMultiplier = 1.0f;
    public float groundOffset, groundAngle, effectFactor = 1.0f, timeScale = 1.0f;
    public int slopeState, collisionBoxIndex;
    public CollisionPoly groundPoly;
    public boolean autoScroll;
    public float autoScrollSpeed;
    public float dropPodOffsetY;
    public boolean insideDropPod;
    public boolean isOnHoverBoard;
    public Entity attachedEntity;

    // aim and guns
    public Bone rootBone, secondaryRootBone, playerInBone;
    public Bone gunBone, secondaryGunBone, muzzleBone, aimBone;
    public Bone horizontalBone, upBone, downBone;
    public float aimAngle = 90;
    public float charge;
    public boolean swapping;
    public Timer fireTimer = new Timer(0.2f);
    public Timer throwCoolDown = new Timer(4.0f);
    public ArrayList firedBullets = new ArrayList();

    // gadgets and drones
    public ArrayList drones = new ArrayList();
    public Entity gadget;
    public Entity gadgetEntity;
    public boolean gadgetDisabled;
    public Timer boostTimer = new Timer(10.0f);
    public boolean isBoosted;

    // damage
    public boolean isInvincible;
    public boolean ignoreDamage;
    public boolean isHidden;
    public boolean isSaved;
    public boolean deathCameraActive;
    public boolean respawnPending;
    public Respawner.SpawnPointInfo respawnPoint;
    public ArrayList respawnPoints = new ArrayList();
    public Timer immunityTimer = new Timer(2.0f);
    public Timer blinkTimer = new Timer(hurtBlinkTime);
    public Timer respawnWaitTimer = new Timer(1.0f);
    public Timer stepTimer = new Timer(0.3f);
    public DieExplosions dieExplosions;
    public Entity effect;

    // ride entry
    public GameObject rideToEnter;

    public Player(EntityMapInfo entityMapInfo) {
        super(100, entityMapInfo);
        spawnMapInfo = entityMapInfo;
        this.bulletData = new BulletData();
        this.bulletData.owner = this;
        maxHP = currentHP = 100;
        slowMoVisuals = new SlowMoVisuals();
        slowMoVisuals.timer = new Timer(1.0f);
        slowMoVisuals.setTarget(this);
        loadAnimations(entityMapInfo);
        targetPosition.setXY(position.x, position.y);
        stateManager = new PlayerStateManager(this);
    }

    /**
     * For the rides: they load their own skeletons (their loadAnimations) and run their own modes,
     * so no state manager.
     */
    public Player(int id, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(id);
        this.bulletData = bulletData != null ? bulletData : new BulletData();
        this.bulletData.owner = this;
        slowMoVisuals = new SlowMoVisuals();
        slowMoVisuals.setTarget(this);
        loadAnimations(entityMapInfo);
        createCollision();
    }

    public static void _initStatic() {
        playerTimeScale = 1.0f;
        playerDeltaTime = 1.0f;
        walkSpeed = 8.0f;
        verticalSpeed = 8.0f;
        planeDropSpeed = 0.0f;
        deathBounceSpeed = 4.0f;
        hurtBlinkTime = 1.5f;
        damageBoostMultiplier = 2.0f;
        spawnMapInfo = null;
    }

    // ---------------------------------------------------------------- setup

    public void loadAnimations(EntityMapInfo entityMapInfo) {
        if (LevelInfo.isWaterLevel())
            BitmapCacher.loadPlayerWaterSkeleton();
        else
            BitmapCacher.loadPlayerSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        if (animation.skeleton == null)
            return;
        rootBone = animation.skeleton.skeleton.getRootBone();
        gunBone = findBone("gun");
        secondaryGunBone = findBone("gun2");
        muzzleBone = findBone("muzzle");
        aimBone = findBone("aim");
        horizontalBone = findBone("aimHorizontal");
        upBone = findBone("aimUp");
        downBone = findBone("aimDown");
        playerInBone = findBone("playerIn");
        createCollision();
        onGraphicsLoaded();
    }

    public void createCollision() {
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        collision.setLayer("playerLayer");
    }

    public float getCollisionWidth() {
        return collision.getWidth();
    }

    public void onGraphicsLoaded() {
    }

    public void initialize() {
        resetInputState();
        targetPosition.setXY(position.x, position.y);
        savePosition();
    }

    public void initState() {
        if (stateManager != null)
            stateManager.initCurrentState();
    }

    /**
     * Map attributes of the player entity: the draw layer and, on a fresh spawn, the respawn
     * anchor at the map position.
     */
    public void applyMapSettings(EntityMapInfo entityMapInfo, boolean deleteOnRespawn) {
        if (entityMapInfo == null)
            return;
        if (entityMapInfo.attributes != null) {
            String hp = entityMapInfo.attributes.getOrDefault("HP", null);
            if (hp != null)
                maxHP = currentHP = Float.parseFloat(hp);
        }
        if (deleteOnRespawn)
            anchorPoint = new Point(position);
        targetPosition.setXY(position.x, position.y);
    }

    public void setDrawLayer(int layer) {
        drawOrder = (int) drawOrder + layer * 0.1f;
    }

    /**
     * Builds this player's guns into its supplies table, where the guns' fromSupplies/createGun
     * look them up by number.
     */
    public void loadSupplies() {
        if (PlayerSupplies.playerSupplies == null || PlayerSupplies.playerSupplies.get(playerIndex) == null)
            return;
        putSupply(new FireGun(13, "fireGun", 0, null, null));
        putSupply(new HammerGun(4, "hammerGun", 0, null, null));
        putSupply(new HomingGun());
        putSupply(new LaserGun(5, "laserGun", 0, null, null));
        putSupply(new ThunderGun());
        putSupply(new MachineGun5(22, "machineGun5", 0, null, null));
        putSupply(new RocketLauncher1());
        putSupply(new ShotGun5());
        putSupply(new Smg4());
        putSupply(new WeaponX());
        putSupply(new WideGun(10, "wideGun", 0, null, null));
        putSupply(new PlasmaGun(17, "plasmaGun", 0, null, null));
        putSupply(new NuclearBlaster(48, "nuclearBlaster", 0, null, null));
    }

    public final void putSupply(Gun gun) {
        ((DictionaryKeyValue) PlayerSupplies.playerSupplies.get(playerIndex)).put(gun.gunNumber, gun);
    }

    // ---------------------------------------------------------------- visibility and activity

    public boolean getVisibility() {
        return visible;
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        this.hide = !visible;
    }

    public boolean isActiveState() {
        return activeState;
    }

    public void setActiveState(boolean active) {
        this.activeState = active;
        if (active)
            onActivate();
        else
            onDeactivate();
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    public boolean isCullable() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(com.taltavik.gamemanager.Rect rect) {
        return true;
    }

    // ---------------------------------------------------------------- input

    /**
     * While a tutorial message is up, only these actions reach the player; null allows all.
     */
    public void setValidActions(AG2Action[] actions) {
        validActions = actions;
    }

    public final boolean isValidAction(AG2Action action) {
        if (validActions == null)
            return true;
        for (AG2Action valid : validActions)
            if (valid == action)
                return true;
        return false;
    }

    @Override
    public void onActionPressed(AG2Action action) {
        if (paused || !enabled || !isValidAction(action))
            return;
        switch (action) {
            case LEFT: leftPressed = true; break;
            case RIGHT: rightPressed = true; break;
            case UP: upPressed = true; break;
            case DOWN: downPressed = true; break;
            case SHOOT: shootPressed = true; break;
            case JUMP: interactPressed = true; enterRide(); break;
            case CHARGE_GUN: chargePressed = true; break;
            case STOP_PLAYER: isBraking = true; break;
            case SELECT_GUN_1: PlayerInventory.selectSlotOneGun(this); break;
            case SELECT_GUN_2: PlayerInventory.selectSlotTwoGun(this); break;
            case SELECT_GUN_3: PlayerInventory.selectSlotThreeGun(this); break;
            case CYCLE_GUNS: PlayerInventory.selectNextGun(this); break;
            default: break;
        }
    }

    @Override
    public void onActionReleased(AG2Action action) {
        switch (action) {
            case LEFT: leftPressed = false; break;
            case RIGHT: rightPressed = false; break;
            case UP: upPressed = false; break;
            case DOWN: downPressed = false; break;
            case SHOOT: shootPressed = false; break;
            case JUMP: interactPressed = false; break;
            case CHARGE_GUN: chargePressed = false; charge = 0; break;
            case STOP_PLAYER: isBraking = false; break;
            default: break;
        }
    }

    @Override
    public boolean isBlocked() {
        return paused || movementLocked || isDead();
    }

    @Override
    public void onReset() {
        resetInputState();
    }

    public void resetInputState() {
        leftPressed = rightPressed = upPressed = downPressed = false;
        shootPressed = interactPressed = chargePressed = isBraking = false;
    }

    public boolean isShooting() {
        return shootPressed && !isDead() && !paused;
    }

    public boolean isCharging() {
        return chargePressed && !isDead();
    }

    public float getCharge() {
        return charge;
    }

    public boolean isSwapping() {
        return swapping;
    }

    // ---------------------------------------------------------------- aim and bones

    public float getAimAngle() {
        return aimAngle;
    }

    public boolean hasBoneAim() {
        return horizontalBone != null && upBone != null && downBone != null;
    }

    public Bone getAimBone() {
        return aimBone != null ? aimBone : getMuzzleBone();
    }

    public Bone getMuzzleBone() {
        return muzzleBone != null ? muzzleBone : getGunBone();
    }

    public Bone getGunBone() {
        return gunBone != null ? gunBone : rootBone;
    }

    public Bone getSecondaryGunBone() {
        return secondaryGunBone != null ? secondaryGunBone : getGunBone();
    }

    public boolean usesSecondaryGunBone() {
        return secondaryGunBone != null;
    }

    public float getGunAngle() {
        Bone bone = getGunBone();
        return bone != null ? bone.getWorldRotationX() : aimAngle;
    }

    // The four diagonal aim directions, in degrees with 90 up: up-right, up-left, down-right,
    // down-left.
    public static float getUpRightAngle() { return 45; }
    public static float getUpLeftAngle() { return 135; }
    public static float getDownRightAngle() { return 315; }
    public static float getDownLeftAngle() { return 225; }

    public final void updateAim() {
        Bone muzzle = getMuzzleBone();
        if (muzzle == null)
            return;
        aimPoint.setXY(muzzle.getWorldX() + Utility.cosDegrees(aimAngle) * 100, muzzle.getWorldY() - Utility.sinDegrees(aimAngle) * 100);
        targetPoint.setXY(aimPoint.x, aimPoint.y);
    }

    // ---------------------------------------------------------------- guns and firing

    public void onGunSwitched(Gun gun) {
        if (gun == null)
            return;
        // The gun's bullet pool is filled the first time it is equipped.
        if (gun.name != null)
            GunAndMeleeItems.preloadBullets(gun.name);
        fireTimer.setDuration(gun.cooldown > 0 ? gun.cooldown : 0.2f);
        fireTimer.startTimer(true);
    }

    public void resetGun() {
        fireTimer.startTimer(true);
    }

    /**
     * Fires the active gun while shoot is held: each time the gun's cooldown runs out, one shot
     * from the pool its bullets come from.
     */
    public void updateFiring() {
        Gun gun = PlayerInventory.getInventory(this) == null ? null : PlayerInventory.getActiveGun(this);
        if (gun == null || !isShooting() || gun.ammo == 0) {
            if (gun != null)
                gun.updateSound();
            return;
        }
        if (!fireTimer.isRunning())
            fireTimer.startTimer(true);
        if (!fireTimer.advance(playerDeltaTime))
            return;
        fire(gun);
    }

    public void fire(Gun gun) {
        Bone muzzle = getMuzzleBone();
        float x = muzzle != null ? muzzle.getWorldX() : position.x;
        float y = muzzle != null ? muzzle.getWorldY() : position.y;
        float angle = getAimAngle();
        float dirX = Utility.cosDegrees(angle);
        float dirY = -Utility.sinDegrees(angle);
        float damage = gun.damage * (isBoosted ? damageBoostMultiplier : 1.0f);
        BulletData data = gun.bulletData;
        data.owner = this;
        data.ownerEntity = null;
        // As the drones do, the bullet art is turned by the heading minus 180.
        data.setMotionValues(x, y, dirX, dirY, getScaleX(), getScaleY(), angle - 180, damage, false, drawOrder + 1);

        String name = gun.name == null ? "" : gun.name;
        Bullet bullet = null;
        if (name.equalsIgnoreCase("fireGun")) {
            bullet = spawnFromPool(PlayerFireStreamBulletAnimation.bulletPool, PlayerFireStreamBulletAnimation.class, data);
            if (bullet != null)
                ((PlayerFireStreamBulletAnimation) bullet).setFireGun((FireGun) gun);
        } else if (name.equalsIgnoreCase("hammerGun")) {
            bullet = spawnFromPool(HammerBullet.hammerPool, HammerBullet.class, data);
            if (bullet != null) {
                ((HammerBullet) bullet).isPlayerOwned = true;
                ((HammerGun) gun).bullets.add(bullet);
            }
        } else if (name.equalsIgnoreCase("homingGun")) {
            bullet = HomingBullet.acquire(data);
        } else if (name.equalsIgnoreCase("machineGun5") || name.equalsIgnoreCase("smg4")) {
            bullet = PlayerMachineGunBullet.spawn(data);
        } else if (name.equalsIgnoreCase("rocketLauncher1")) {
            bullet = Rocket.spawn(data);
        } else if (name.equalsIgnoreCase("shotGun5")) {
            // A spread of five pellets, 10 degrees apart.
            for (int i = -2; i <= 2; i++) {
                float a = angle + i * 10;
                data.setMotionValues(x, y, Utility.cosDegrees(a), -Utility.sinDegrees(a), getScaleX(), getScaleY(), a - 180, damage, false, drawOrder + 1);
                Bullet pellet = spawnFromPool(ShotGunBullet.bulletPool, ShotGunBullet.class, data);
                if (pellet != null)
                    bullet = pellet;
            }
        } else if (name.equalsIgnoreCase("weaponX")) {
            bullet = spawnFromPool(WeaponXBullet.bulletPool, WeaponXBullet.class, data);
        } else if (name.equalsIgnoreCase("wideGun")) {
            bullet = spawnFromPool(WideGunBullet.bulletPool, WideGunBullet.class, data);
        } else if (name.equalsIgnoreCase("plasmaGun")) {
            bullet = spawnFromPool(PlasmaGunBullet.plasmaPool, PlasmaGunBullet.class, data);
        } else if (name.equalsIgnoreCase("laserGun") || name.equalsIgnoreCase("thunderGun")) {
            // One beam stays on the player while shoot is held; it ends itself on release.
            if (Laser.pool != null && Laser.pool.count(Laser.class) == 2)
                bullet = spawnFromPool(Laser.pool, Laser.class, data);
        } else if (name.equalsIgnoreCase("nuclearBlaster")) {
            bullet = spawnFromPool(NuclearBlasterBullet.nuclearPool, NuclearBlasterBullet.class, data);
        } else if (name.equalsIgnoreCase("grenadeLauncher")) {
            bullet = spawnFromPool(PlayerGrenadeBullet.bulletPool, PlayerGrenadeBullet.class, data);
        }
        if (bullet == null)
            return;
        // The shot type is the gun number; the hammer (4) is counted by its own rule.
        ScoreManager.accuracy.recordShot(gun.gunNumber, this);
        if (!Debug.infiniteAmmo && gun.ammo > 0)
            gun.ammo--;
        if (gun.sound != null)
            gun.lastSoundTime = System.currentTimeMillis();
    }

    /**
     * Takes one bullet of the class from its pool, sets it up from the data and puts it in the
     * map; null when the pool was never filled or is empty.
     */
    public final Bullet spawnFromPool(ObjectPool pool, Class cls, BulletData data) {
        if (pool == null)
            return null;
        Bullet bullet = (Bullet) pool.obtain(cls);
        if (bullet == null) {
            Bullet.logPoolEmpty(cls.getSimpleName());
            return null;
        }
        // A pooled bullet is reset before the shot's data is copied in; its HP is its damage.
        bullet.initialize();
        bullet.loadFromData(data);
        bullet.maxHP = bullet.currentHP = bullet.damage;
        if (bullet.collision != null)
            bullet.collision.setLayer("playerBullet");
        bullet.setupOnSpawn(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    // ---------------------------------------------------------------- gadgets and drones

    public boolean useAdrenaline() {
        if (isDead() || isBoosted)
            return false;
        isBoosted = true;
        boostTimer.start();
        currentHP = maxHP;
        return true;
    }

    public void releaseGadget() {
        if (gadget != null)
            gadget.setRemove(true);
        gadget = null;
    }

    public void interruptGadget() {
        releaseGadget();
    }

    public void addDrone(Drone drone) {
        if (!drones.contains(drone))
            drones.add(drone);
    }

    public void removeDrone(Drone drone) {
        drones.remove(drone);
    }

    public void detachDrones() {
        drones.clear();
    }

    public boolean hasDrone(int type) {
        return findDrone(type) != null;
    }

    public final Drone findDrone(int type) {
        for (int i = 0; i < drones.size(); i++) {
            Drone drone = (Drone) drones.get(i);
            if (drone != null && drone.ID == type)
                return drone;
        }
        return null;
    }

    /**
     * A drone of this type already flying takes the new one's place: it is removed so the caller
     * can spawn a fresh one.
     */
    public void consumeDrone(int type) {
        Drone drone = findDrone(type);
        if (drone != null) {
            drone.setRemove(true);
            removeDrone(drone);
        }
    }

    public void refillDrone(int type) {
        Drone drone = findDrone(type);
        if (drone != null)
            drone.resetAmmo();
    }

    // ---------------------------------------------------------------- damage

    public boolean isDead() {
        if (stateManager != null && stateManager.currentState != null)
            return stateManager.isDead();
        return currentHP <= 0;
    }

    public boolean isInvincible() {
        return isInvincible || immunityTimer.isRunning() || Debug.infiniteHp;
    }

    /**
     * Dead, blinking, hidden or paused, or the level already won: no hit lands.
     */
    public boolean canBeHit() {
        return !isDead() && !isInvincible() && !ignoreDamage && !isHidden && !paused && (stateManager == null || stateManager.currentState.stateTime != 24);
    }

    public boolean ignoresDamageFrom(Entity attacker) {
        return attacker != null && attacker.bullet != null && attacker.bullet.ownerPlayer == this;
    }

    public boolean isFatalDamage(float damage) {
        return currentHP - damage <= 0;
    }

    public void applyDamage(float damage) {
        currentHP -= damage * damageTakenMultiplier;
        if (currentHP < 0)
            currentHP = 0;
    }

    @Override
    public void takeDamage(Entity entity, float damage) {
        takeHit(entity, damage, 1);
    }

    public void takeHit(Entity attacker, float damage, int damageType) {
        if (!canBeHit() || ignoresDamageFrom(attacker))
            return;
        if (isFatalDamage(damage)) {
            applyDamage(damage);
            onDeath(attacker, damageType, false, false);
            return;
        }
        applyDamage(damage);
        startHurtBlink();
        if (stateManager != null) {
            PlayerStateHurt hurt = (PlayerStateHurt) stateManager.getState(15);
            hurt.hurtType = damageType;
            hurt.cause = null;
            stateManager.changeState(hurt);
        }
    }

    public void onDeath(Entity attacker, int damageType, boolean forced, boolean instant) {
        currentHP = 0;
        shootPressed = false;
        if (stateManager != null)
            stateManager.die(null, damageType, !instant);
    }

    public void collidedWithExplosiveObject(ExplosiveObject explosiveObject) {
        takeHit(explosiveObject, explosiveObject.damage, 2);
    }

    public void startHurtBlink() {
        immunityTimer.start();
        blinkTimer.start();
    }

    public void updateBlink() {
        if (blinkTimer.advance(playerDeltaTime))
            blinkTimer.stop();
        if (blinkTimer.isRunning())
            hide = ((int) blinkTimer.time / 4) % 2 == 0;
        else
            hide = !visible;
    }

    public void updateImmunity() {
        if (immunityTimer.advance(playerDeltaTime))
            immunityTimer.stop();
    }

    public void updateBoost() {
        if (boostTimer.advance(playerDeltaTime)) {
            boostTimer.stop();
            isBoosted = false;
        }
    }

    public void updateTimers() {
        updateBlink();
        updateImmunity();
        updateBoost();
        if (throwCoolDown.advance(playerDeltaTime))
            throwCoolDown.stop();
        if (charge < 1 && chargePressed)
            charge = Math.min(1, charge + 0.02f * playerDeltaTime);
    }

    public void revive() {
        currentHP = maxHP;
        gadgetDisabled = false;
        respawnPending = false;
        if (deathCameraActive) {
            deathCameraActive = false;
            CameraController.resumeUpdates();
        }
        startHurtBlink();
        if (stateManager != null)
            stateManager.changeState(stateManager.getPlaneFlyState());
        // The plane comes back firing the guns its death stopped, its own or a power-up's, as a
        // power-up starts them.
        for (int i = 0; childrenList != null && i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            if (child != null && child.ID == 353 && !LaserBooster.laserActive && child.parentBone != null)
                ((BulletSpawner) child).activate();
        }
    }

    /**
     * After the die state's wait: a life is spent and the plane comes back at its respawn point;
     * with no life left the save-me screen is offered, whose purchase revives and whose decline
     * ends the level.
     */
    public void respawn() {
        respawnPending = false;
        ScoreManager.incrementHitCount();
        PlayerProfile.decrementLives();
        if (PlayerProfile.getLives() <= 0 && !Debug.infiniteLives) {
            ViewGameplay.showQuickShopScreen();
            return;
        }
        if (anchorPoint != null)
            placeAt(anchorPoint.x, anchorPoint.y);
        revive();
    }

    public void setRespawnPoint(Respawner.SpawnPointInfo spawnPointInfo) {
        respawnPoint = spawnPointInfo;
        if (spawnPointInfo != null && spawnPointInfo.point != null)
            anchorPoint = new Point(spawnPointInfo.point);
    }

    public boolean canSpawnWithoutGround() {
        return true;
    }

    public boolean isStandingOnSurface() {
        return isOnGround;
    }

    public void releaseGrip() {
        isOnGround = false;
    }

    public void playVictoryEffect() {
        slowMoVisuals.playSlowMoEffect();
    }

    // ---------------------------------------------------------------- movement

    public void placeAt(float x, float y) {
        position.x = x;
        position.y = y;
        targetPosition.setXY(x, y);
        savePosition();
    }

    public void updateSpeedX(float speedX, boolean add) {
        if (add)
            targetPosition.x += speedX;
        else
            velocity.x = speedX;
    }

    /**
     * The controller's directions and a drag on the screen move the point the plane flies toward;
     * the plane-fly state follows it.
     */
    public void updateInput() {
        if (movementLocked || paused || isDead())
            return;
        float dt = playerDeltaTime;
        if (leftPressed)
            targetPosition.x -= walkSpeed * speedMultiplier * dt;
        if (rightPressed)
            targetPosition.x += walkSpeed * speedMultiplier * dt;
        if (upPressed)
            targetPosition.y -= verticalSpeed * speedMultiplier * dt;
        if (downPressed)
            targetPosition.y += verticalSpeed * speedMultiplier * dt;
        if (autoScroll)
            targetPosition.y -= autoScrollSpeed * dt;
        // A finger dragged on the screen moves the point by its travel (ViewGameplay.updateTouchDrag).
        targetPosition.x += panOffset.x;
        targetPosition.y += panOffset.y;
        panOffset.setXY(0, 0);
    }

    public void keepInsideCamera() {
        PlayerQuery query = ViewGameplay.playerQuery;
        if (query == null)
            return;
        float halfW = collision != null ? collision.getWidth() / 2 : 0;
        float halfH = collision != null ? collision.getHeight() / 2 : 0;
        if (query.trapPlayerX) {
            targetPosition.x = Utility.clamp(CameraController.getLeft() + halfW, CameraController.getRight() - halfW, targetPosition.x);
            position.x = Utility.clamp(CameraController.getLeft() + halfW, CameraController.getRight() - halfW, position.x);
        }
        if (query.trapPlayerY) {
            targetPosition.y = Utility.clamp(CameraController.getTop() + halfH, CameraController.getBottom() - halfH, targetPosition.y);
            position.y = Utility.clamp(CameraController.getTop() + halfH, CameraController.getBottom() - halfH, position.y);
        }
    }

    public void savePosition() {
        savedPosition.x = position.x;
        savedPosition.y = position.y;
    }

    public float getBottom() {
        return position.y - collision.getMinY();
    }

    public float getGroundOffset() {
        return collision.getMaxY() - position.y;
    }

    public void updateCamera() {
    }

    public void onUpdateStart() {
    }

    public void onUpdateEnd() {
    }

    // ---------------------------------------------------------------- rides

    /**
     * Boards what offered itself as a ride (rideToEnter): an empty ride that is itself a player
     * is brought back, an enemy is turned into a new ride. PlayerManager swaps them on its next
     * transfer step.
     */
    public void enterRide() {
        if (rideToEnter == null || isDead() || ViewGameplay.playerManager == null)
            return;
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        info.reset();
        info.player = this;
        info.sourceEntity = rideToEnter;
        if (rideToEnter instanceof Player)
            PlayerManager.TransferInfo.setTransferState(info, PlayerManager.TransferInfo.TRANSFER_STATE_PLAYER);
        else
            PlayerManager.TransferInfo.setTransferState(info, PlayerManager.TransferInfo.TRANSFER_STATE_TARGET_ENTITY);
        rideToEnter = null;
    }

    public boolean isSwitchable() {
        return !isDead();
    }

    public boolean isRideable() {
        return false;
    }

    public boolean isControlled() {
        return controlled;
    }

    /**
     * The level is won: the plane plays its victory state, which shows the level-clear screen; the
     * rides hand control back and show it at once.
     */
    public void releaseControl() {
        if (stateManager != null) {
            stateManager.victory();
            return;
        }
        ControllerManager.pauseController(playerIndex);
        ViewGameplay.getInstance().showLevelClear();
    }

    /**
     * A map switch's rule for the player: "victory" (the switch that the last wave's manager
     * activates when it ends) wins the level.
     */
    @Override
    public void onSwitchEvent(Switch_v2 source, String key, float value) {
        if (key.equals("victory") && value == 1)
            releaseControl();
    }

    /**
     * Called on the player being replaced before the swap, and on the new one after it. A player
     * rebuilt from map info takes the map info of the level's player.
     */
    public void onTransfer(PlayerManager.TransferInfo transferInfo) {
        if (transferInfo.mapInfo == null)
            transferInfo.mapInfo = spawnMapInfo;
        resetInputState();
    }

    public void resetTransferState() {
        rideToEnter = null;
        resetInputState();
    }

    public void onRestored() {
        resetInputState();
        targetPosition.setXY(position.x, position.y);
    }

    public void onSwitchTouched(GameObject switchObject) {
        if (isSwitchable())
            switchObject.onExternalEvent(603, this);
    }

    public void onEntityTouched(Entity entity) {
        if (entity != null && entity.isBullet)
            entity.bullet.onExternalEvent(12, this);
    }

    // ---------------------------------------------------------------- hooks the rides build on

    /**
     * Values every ride's config shares: HP and the hurt blink time.
     */
    public void loadAttributes(ConfigrationAttributes attributes) {
        if (attributes == null)
            return;
        String hp = attributes.attributes.get("HP");
        if (hp != null)
            maxHP = currentHP = Float.parseFloat(hp);
    }

    public void updateBase() {
        keepInsideCamera();
    }

    public void updateRide() {
        updateInput();
    }

    public void updatePhysics(float dt) {
        position.x += velocity.x * dt;
        position.y += velocity.y * dt;
    }

    public void applyGravity() {
        velocity.y += gravity * gravityScale * playerDeltaTime;
        if (maxVelocityY > 0 && velocity.y > maxVelocityY)
            velocity.y = maxVelocityY;
    }

    public void landOnGround() {
        isOnGround = true;
        velocity.y = 0;
        onLand();
    }

    public void onJump() {
    }

    public void onLand() {
    }

    public boolean canJump() {
        return false;
    }

    public boolean isVehicle() {
        return false;
    }

    public void stopHorizontal() {
        velocity.x = 0;
    }

    public void onBlockedByWall() {
        stopHorizontal();
    }

    public void updateGroundCollision() {
    }

    public void updateCollisionGround() {
    }

    public void handleGroundCollision(CollisionPoly poly, float groundY) {
        groundPoly = poly;
        position.y = groundY - getGroundOffset();
        landOnGround();
    }

    public void snapToSlope() {
    }

    public void handleCollision(GameObject other) {
        onEntityTouched(other);
    }

    public void checkCollisions() {
    }

    public void updateCollisionState() {
    }

    public void setCollidable(boolean collidable) {
        ignoreDamage = !collidable;
    }

    public void postAnimationUpdate() {
        if (collision != null)
            collision.updateBounds();
        updateObjectBounds();
    }

    public void updateSkeleton() {
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
    }

    public void updateAttachments() {
    }

    public void updateFlags() {
        isStopped = velocity.x == 0 && velocity.y == 0;
    }

    public void updateStatus() {
        if (currentHP > maxHP)
            currentHP = maxHP;
    }

    public void updateEffects() {
        if (dieExplosions != null && isDead())
            dieExplosions.update();
    }

    public void updateAudio() {
        Gun gun = PlayerInventory.getInventory(this) == null ? null : PlayerInventory.getActiveGun(this);
        if (gun != null)
            gun.updateSound();
    }

    public void updateShield() {
    }

    public void updateRegen() {
    }

    public void updateHurtTimer() {
    }

    public void updateDying(float dt) {
        if (dieExplosions != null)
            dieExplosions.update();
    }

    public void onHurt() {
        startHurtBlink();
    }

    public void playHurtEffects() {
        CameraController.showText(Constants.CAM_SHAKE.camShakePlayerHurtId, 1, null);
        SoundManager.playSoundSimple(363, false);
    }

    public void beginRecovery() {
        immunityTimer.start();
    }

    public void onVehicleDestroyed() {
        controlled = false;
        rideToEnter = null;
    }

    // ---------------------------------------------------------------- entity

    @Override
    public void resetGameObject() {
        currentHP = maxHP;
        resetInputState();
        rideToEnter = null;
        respawnPending = false;
        isSaved = false;
        gadgetDisabled = false;
        targetPosition.setXY(position.x, position.y);
    }

    @Override
    public boolean onCollision(GameObject other) {
        // A bullet or an enemy deals its damage from its own side of the contact.
        if (other.ID == 9992)
            onSwitchTouched(other);
        return false;
    }

    @Override
    public void animationEvent(int type, float frame, String s) {
        if (stateManager != null && stateManager.currentState != null)
            stateManager.dispatchAnimationEvent(type, frame, s);
    }

    @Override
    public void animationStateComplete(int type) {
        if (stateManager != null && stateManager.currentState != null)
            stateManager.dispatchSignal(type);
    }

    @Override
    public void update() {
        if (paused || !enabled)
            return;
        onUpdateStart();
        updateTimers();
        updateInput();
        if (stateManager != null && stateManager.currentState != null)
            stateManager.advanceState();
        if (respawnPending)
            respawn();
        keepInsideCamera();
        if (animation != null) {
            if (rootBone != null) {
                rootBone.setScaleX(getScaleX() * facingDirection);
                rootBone.setScaleY(getScaleY());
            }
            animation.update();
        }
        if (collision != null)
            collision.updateBounds();
        updateAim();
        updateFiring();
        updateObjectBounds();
        savePosition();
        onUpdateEnd();
    }

    /**
     * The player (and its rides and bullets) runs on its own clock: the time scale ViewGameplay
     * sets for slow motion, not the game speed the other entities get.
     */
    @Override
    public void setDeltaTime(float deltaTime) {
        playerDeltaTime = playerTimeScale;
        super.setDeltaTime(playerDeltaTime);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (hide || animation == null || animation.skeleton == null)
            return;
        SpineSkeleton.drawSkeletonAtPoint(polyBatch, animation.skeleton.skeleton, cameraPoint);
    }

    @Override
    public void _deallocateClass() {
        if (stateManager != null)
            stateManager.release();
        stateManager = null;
        if (drones != null)
            drones.clear();
        drones = null;
        super._deallocateClass();
    }
}

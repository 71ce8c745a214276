/*
 * Runs a player-controlled helicopter as a mode state machine over the Mode enum. setMode runs the
 * exit hook of the old mode (the on* methods), then the start hook of the new one (the start*
 * methods), and update calls the per-mode update method every frame through updateByMode. Input
 * flags set by the base class and onActionPressed drive flight, gun aim and missile fire. The
 * machine gun's bullets are spawned from animation event 100 rather than from input. Spine
 * animation completions and events advance the modes. Leaving or losing the aircraft goes through
 * the shared PlayerManager transfer info, which onPlayerExit, event 65 and onSwitchEvent each fill
 * the same way.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerAircraft extends Player implements SoundCallBack {

    public enum Mode {
        FLY,
        DIE,
        HURT,
        PLAYER_EXIT,
        READY_FOR_ENTER,
        PLAYER_ENTER,
        DESTRUCTING,
        RESPAWN;

        /**
         * Builds a fresh array on every call, in declaration order, so callers may change it
         * freely.
         */
        public static Mode[] all() {
            return new Mode[]{FLY, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING, RESPAWN};
        }
    }

    // Static Variables
    public static float flySpeedHorizontal;
    /**
     * These tuning values are static and shared by every aircraft; each constructor overwrites
     * them through loadConfigValues, and _initStatic zeroes them.
     */
    public static float flySpeedVertical;
    public static float originalVelXLerpSpeed;
    public static int maxAmmoAircraft;
    public static float machineGunLerpSpeed;
    public static float machineGunOffset;
    public static float machineGunDamage, missileDamage;
    public static float bodyRotLerpSpeed;
    public static float maxHealth;
    public static float maxTimeToTint;
    public static float maxTimeToGetOut;

    // General Variables
    public Mode mode;  // Current mode of the aircraft
    /**
     * Fires repeatedly while the aircraft is being destroyed, and updateTimers swaps the tint
     * between white and the hit tint on each firing; updateTimers can replace it with a faster
     * timer.
     */
    public Timer tintTimer; // Timer for Tint Color of the aircraft
    /**
     * Started by startDestruction and stopped by startDying; when it fires the aircraft is forced
     * into DIE.
     */
    public Timer exitTimer; // Timer to exit aircraft
    /**
     * Final and copied once from the static originalVelXLerpSpeed, so a later config reload does
     * not change existing aircraft; the vertical rate is fixed at 0.1 instead.
     */
    public final float horizontalLerpSpeed; // Lerping speed for horizontal speed of the aircraft
    public float verticalLerpSpeed = 0.1f; // Lerping speed for vertical speed of the aircraft
    /**
     * Sign only, -1 or 1; applyMovement multiplies it with the unsigned velocity.y, in the same
     * way as movingDirection for x.
     */
    public float verticalDirection; // Vertical direction of the aircraft
    /**
     * Guards _deallocateClass against re-entry while it runs; it is reset to false at the end.
     */
    public boolean isDeallocated = false; // True while the aircraft is being deallocated
    public float speedMultiplier = 1; // Multiplier for speed of the aircraft
    public ConfigrationAttributes attributes; // Attributes of the aircraft
    public Timer missileCooldownTimer; // Cooldown timer for missile firing
    /**
     * Compared with facingDirection when the enter animation completes to choose between an extra
     * loop animation and going straight to FLY.
     */
    public int spawnFacing; // Facing direction of the aircraft when spawned
    /**
     * Set from the map attribute trapPlayerInVehicle; while true, updateControlPrompt returns at
     * once, so the exit prompt and exit-by-input never run.
     */
    public boolean trapped; // True if the player is trapped in the aircraft

    // Animations
    public SkeletonAnimation gunAnimation; // Animation of the gun of the aircraft
    /**
     * Animation ids are assigned in setupHelicopter and compared in animationStateComplete to
     * advance the mode.
     */
    public int flyAnimation, loopAnimation, dieAnimation, hurtAnimation, enterAnimation, readyAnimation, exitAnimation; // Animation of the aircraft

    // Bones
    public float gunOffsetDistance, gunBaseAngle;
    /**
     * A bone in the gun skeleton; applyRotation sets its rotation to gunAngle every frame.
     */
    public Bone fireBone; // Bone rotated to the gun angle
    public Bone machineGunBone; // Bone used for machine gun
    public Bone missileBone; // Bone used for missile firing
    public Bone rideBone;

    // Gun and missile variables
    public boolean autoPilot, missileReady; // autoPilot is true if the aircraft is in auto-pilot mode
    public String machineGunBoneName; // Name of the machine gun bone
    public float currentFlySpeed, targetRotation, gunAngle, targetVerticalSpeed; // Flying speeds, target body rotation and gun angle of the aircraft
    /**
     * The playing id of the looping destruction sound, stored by onSound so that animation events
     * 60, 65 and 70 can stop that instance.
     */
    public long soundId;
    public boolean gunVisible;
    public VFXData bulletImpactVfx;
    public float savedGravity;
    public Bone muzzleBone;
    public float respawnMoveSpeed; // Movement speed when respawning in the aircraft
    public int maxAmmo;

    // Constructor that initializes the aircraft for the player with specific attributes
    public PlayerAircraft(int id, int wallDir, BulletData playerBulletData, boolean isAutoPilot) {

        // loadConfigValues must run before the timers and HP lines below, because they read the
        // static values it parses.
        super(id, playerBulletData, null);
        initState();
        loadConfigValues(); // Load values from the config file
        Bullet.initAircraftMissilePool();
        tintTimer = new Timer(PlayerAircraft.maxTimeToTint);
        exitTimer = new Timer(PlayerAircraft.maxTimeToGetOut);
        tintColor = new Color(Color.WHITE);
        tintColor.set(1f, 1f, 1f, 1);
        stepTimer = new Timer(0.032f);
        horizontalLerpSpeed = PlayerAircraft.originalVelXLerpSpeed;
        currentHP = PlayerAircraft.maxHealth;
        maxHP = PlayerAircraft.maxHealth;
        maxAmmo = PlayerAircraft.maxAmmoAircraft;
        spawnFacing = wallDir;
        damage = PlayerAircraft.machineGunDamage;
        // loadAttributes(attributes) is called here with the CSV attributes object loaded above.
        loadAttributes(attributes);
        respawnWaitTimer = new Timer(1.0f);

        // Set autoPilot and controlled flags based on provided parameter
        if (isAutoPilot) {
            autoPilot = true;
            // An autopilot aircraft counts as controlled from the start; its death path goes
            // straight to onDeathComplete and the game-over timer instead of the destruction
            // sequence.
            controlled = true;
        }
        ((SkeletonAnimation) animation).applyPosition(position.x, position.y, rotation); // Set the position and rotation of the aircraft's animation
        // Requires muzzleBone and secondaryRootBone to be set already (loadAnimations assigns
        // them), or this dereferences null. The distance is the gun radius used to offset each
        // bullet's origin in animationEvent.
        gunOffsetDistance = Utility.distance(muzzleBone.getWorldX(), muzzleBone.getWorldY(), secondaryRootBone.getWorldX(), secondaryRootBone.getWorldY());
        // gunBaseAngle starts at the configured offset and has its sign flipped after every shot.
        gunBaseAngle = machineGunOffset;

    }

    public PlayerAircraft(int id, int wallDir, BulletData playerBulletData) {
        this(id, wallDir, playerBulletData, false);
    }

    private void loadConfigValues() {
        // The CSV is only loaded when no attributes object exists yet. Each value is parsed with
        // Float.parseFloat or Integer.parseInt, so a missing key or a value that is not numeric
        // throws and stops construction.
        if (attributes == null) attributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerAircraft.csv"); // Load attributes from config file
        flySpeedHorizontal = Float.parseFloat(attributes.attributes.get("flySpeedHorizontal"));
        flySpeedVertical = Float.parseFloat(attributes.attributes.get("flySpeedVertical"));
        maxHealth = Float.parseFloat(attributes.attributes.get("maxHPAircraft"));
        maxAmmoAircraft = Integer.parseInt(attributes.attributes.get("maxAmmoAircraft"));
        bodyRotLerpSpeed = Float.parseFloat(attributes.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(attributes.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(attributes.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(attributes.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(attributes.attributes.get("originalVelXLerpSpeed"));
        // Unlike most values here, respawnMoveSpeed and bulletImpactVfx are stored per instance;
        // hurtBlinkTime goes to a static on Player.
        respawnMoveSpeed = Float.parseFloat(attributes.attributes.get("respawnMoveSpeed"));
        machineGunDamage = Float.parseFloat(attributes.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat(attributes.attributes.get("missileDamage"));
        Player.hurtBlinkTime = Float.parseFloat(attributes.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(attributes.attributes.get("machineGunOffset"));
        bulletImpactVfx = VFXData.parseSpec(attributes.attributes.get("bulletImpactVFX"));
    }

    public static void _initStatic() {
        // Zeroes the shared tuning values; they stay zero until another aircraft is constructed
        // and reloads the config.
        machineGunOffset = 0;
        bodyRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        flySpeedHorizontal = 0;
        flySpeedVertical = 0;
        maxHealth = 0.0f;
        maxAmmoAircraft = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public boolean isShooting() {
        return (shootPressed);
    }

    @Override
    public void createCollision() {
        // Collision is built from the Spine skeleton, so animation must already be loaded when
        // this runs.
        collision = new CollisionSpine(animation.skeleton.skeleton);
    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**************************************************************************************************************************************
     * States Functions
     **************************************************************************************************************************************/

    public final void onFly() {
    }

    public final void onHurt() {
    }

    public final void onPlayerEnter() {
        // Runs as the exit hook of PLAYER_ENTER, so the HUD slot for this type is selected once
        // the enter sequence finishes.
        HUDManager.selectSlot(type);
    }

    public final void onPlayerExit() {
        // Runs as the exit hook of PLAYER_EXIT, which animationStateComplete triggers by switching
        // to READY_FOR_ENTER after the exit animation ends. The player respawns at the ride bone,
        // or with a null spawn position if the skeleton has no bone named ride.
        ControllerManager.useDefaultLayout();
        ControllerManager.onDisable();
        controlled = false;

        // Start the player transfer with the relevant info
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        if (rideBone != null)
            info.spawnPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        else
            info.spawnPosition = null;
        info.sourceEntity = this;
        info.transferType = type;
        info.wasHidden = false;
        info.wasLocked = false;
        HUDManager.refresh();
        ViewGameplay.playerManager.beginTransfer(this);
        // Deactivates the aircraft after handing control to the transferred player.
        setActiveState(false);
    }

    @Override
    public void releaseControl() {

        ControllerManager.pauseController(playerIndex);
        ViewGameplay.getInstance().showLevelClear();
    }

    public final void onReadyForEnter() {
        removePlayerVfx();
        // Restores the gravity that startReady saved before lowering it to 0.05.
        gravity = savedGravity;
    }

    @Override
    public float getBottom() {
        // collision.getMinY() is subtracted from position.y; snapToSlope adds the result when it
        // places the aircraft on a surface.
        float l = collision.getMinY();
        return position.y - l;
    }

    @Override
    public void onTransfer(PlayerManager.TransferInfo info) {
        // Moves the collision to the rideableVehicle layer when the aircraft takes part in a
        // transfer.
        collision.setLayer("rideableVehicle");
    }

    public final void onRespawn() {
        // Runs when RESPAWN is left, which updateRespawn does once the aircraft has flown onto the
        // screen.
        beginRecovery();
    }

    public final void onDestructing() {
        removePlayerVfx();
    }

    public final void onDie() {
    }

    /**
     * Compute horizontal velocity for smooth or directional movement
     */
    public float computeHorizontalVelocity(float targetX) {
        // A zero target means no input this frame: the current speed goes through the dead-zone
        // helper instead of the lerp. The result is an unsigned speed that applyMovement scales by
        // movingDirection.
        if (targetX == 0) return Utility.applyDeadZone(velocity.x, horizontalLerpSpeed);
        else return Utility.lerp(velocity.x, targetX, horizontalLerpSpeed);

    }

    /**
     * Compute vertical velocity for smooth or directional movement
     */
    public float computeVerticalVelocity(float targetY) {
        // Same scheme as the horizontal case, with the fixed verticalLerpSpeed and a sign taken
        // from verticalDirection.
        if (targetY == 0) return Utility.applyDeadZone(velocity.y, verticalLerpSpeed);
        else return Utility.lerp(velocity.y, targetY, verticalLerpSpeed);

    }

    public final void setupHelicopter() {
        if (type != 41) {
            // Forces the type to 41; tryFireMissile fires only for that type, and transfers report
            // it as transferType.
            type = 41;
        }
        BitmapCacher.loadHelicopter();
        animation = new SkeletonAnimation(this, BitmapCacher.helicopterSkeleton);


        flyAnimation = Constants.HELICOPTER.hawkId;
        loopAnimation = Constants.HELICOPTER.hawkPlayerRideId;
        dieAnimation = Constants.HELICOPTER.hawkDestroyedId;
        hurtAnimation = Constants.HELICOPTER.hurtId;
        enterAnimation = Constants.HELICOPTER.hawkStandToPlayerRideId;
        exitAnimation = Constants.HELICOPTER.hawkPlayerRideToStandId;
        readyAnimation = Constants.HELICOPTER.hawkStandToPlayerRideEnemyId;

        // A missile fires at most once per 0.5 seconds; updateTimers sets missileReady again when
        // this timer fires.
        missileCooldownTimer = new Timer(0.5f);
        // loadAnimations looks up this bone name, so this method must run before that lookup.
        machineGunBoneName = "MGGun";

        missileBone = animation.skeleton.skeleton.findBone("bone6");
        // Clears the body skeleton's gun slot; the machine gun is drawn from the separate
        // gunAnimation skeleton.
        animation.skeleton.skeleton.setAttachment("gun", null);
        rideBone = animation.skeleton.skeleton.findBone("ride");
    }
    /**************************************************************************************************************************************
     * Logic Functions
     **************************************************************************************************************************************/

    public final void beginEnter() {
        // Sets mode directly and calls only enterMode, so no exit hook runs for any previous mode;
        // the constructor reaches this through initState.
        mode = Mode.PLAYER_ENTER;
        enterMode(mode);
    }

    public final boolean isExitTimerDone() {
        // Returns true while the exit timer is running. onCollision and startReady both use it,
        // and only let a player re-enter or show the entry effect when the timer is not running.
        return exitTimer.isRunning();
    }

    @Override
    public void onEntityTouched(Entity entityTrigger) {
        if (entityTrigger != null && entityTrigger.isBullet) {
            // A bullet touching the aircraft is sent external event 12, the same event takeHit
            // sends when it ignores a bullet.
            entityTrigger.bullet.onExternalEvent(12, this);
        }
    }

    @Override
    public void takeHit(Entity attacker, float damage, int attackerType) {
        // If entity is already hurt or blocked, skip
        if (isImmune || ignoreDamage || ignoresDamageFrom(attacker) || isHurt() || isDead() || isEnteringOrExiting()) {
            if(attacker!=null && attacker.isBullet)attacker.onExternalEvent(12,this);
            return;
        }

        // Fatal damage goes to onDeath as a non-instant kill. Unless the aircraft is on autopilot,
        // that becomes DESTRUCTING rather than DIE.
        if (isFatalDamage(damage)) {
            onDeath(attacker, attackerType, false, false);
            return;
        }

        // Apply damage
        applyDamage(damage);
        // Event 11 goes to the attacker only for damage actually applied; HURT then blocks further
        // hits until the hurt animation ends and returns the mode to FLY.
        if(attacker!=null)attacker.onExternalEvent(11,this);
        setMode(Mode.HURT);
    }

    public final void onDeathComplete() {
        // Hides the aircraft, stops its collision and gun drawing, and starts the death
        // explosions. With lives left it respawns; otherwise the autopilot branch of updateDying
        // counts respawnWaitTimer down to the game-over screen.
        isHidden = true;
        dieExplosions.start();
        gunVisible = false;
        setCollidable(false);
        if (PlayerProfile.getLives() > 0) {
            setMode(Mode.RESPAWN);
        } else {
            respawnWaitTimer.start();
        }
    }

    public final boolean isEnteringOrExiting() {
        // These three modes form the hand-over sequence; takeHit and the exit prompt both ignore
        // the aircraft while it is in one of them.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**************************************************************************************************************************************
     * Runtime functions
     **************************************************************************************************************************************/

    @Override
    public void loadAnimations(EntityMapInfo e) {
        // setupHelicopter must run first, because it creates the body animation and sets
        // machineGunBoneName, which the bone lookups below depend on.
        setupHelicopter();
        animation.setAnimation(flyAnimation, false, -1);
        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);

        machineGunBone = animation.skeleton.skeleton.findBone(machineGunBoneName);
        // Bones are looked up by name; a name missing from a skeleton leaves the field null, and
        // later code uses these bones without checks.
        muzzleBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        fireBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        secondaryRootBone = gunAnimation.skeleton.skeleton.getRootBone();

        onGraphicsLoaded();
    }

    @Override
    public void updateCamera() {
        // The camera follows this aircraft only while its current target has ID 100.
        if (CameraController.getTargetEntity().ID == 100) CameraController.setTargetEntity(this);
    }

    @Override
    public boolean isDead() {
        // DESTRUCTING counts as dead, so takeHit ignores damage while the player still has time to
        // leave the burning aircraft.
        return (mode == Mode.DIE || mode == Mode.DESTRUCTING);
    }

    @Override
    public void savePosition() {
        savedPosition.x = position.x;
        savedPosition.y = position.y;
    }

    public void applyMovement() {
        velocity.x = computeHorizontalVelocity(currentFlySpeed);
        // Velocity stays an unsigned speed and the direction field supplies the sign: velocity.x
        // 200 with movingDirection -1 and deltaTime 0.016 moves x by -3.2.
        position.x += velocity.x * movingDirection * deltaTime;
        velocity.y = computeVerticalVelocity(targetVerticalSpeed);
        position.y += velocity.y * verticalDirection * deltaTime;
    }

    public final void updateFlight() {
        // Targets are zeroed first and only pressed keys set them again, so releasing every key
        // sends both axes into the dead-zone path.
        stopMovement();
        applyInputSpeeds();
        applyMovement();
    }

    public void applyInputSpeeds() {
        // With both keys of an axis held, the later check wins: right over left gives
        // movingDirection 1, and up over down gives verticalDirection 1.
        if (leftPressed) {
            movingDirection = -1;
            setHorizontalSpeed();
        }
        if (rightPressed) {
            movingDirection = 1;
            setHorizontalSpeed();
        }
        if (downPressed) {
            verticalDirection = -1;
            setVerticalSpeed();
        }
        if (upPressed) {
            verticalDirection = 1;
            setVerticalSpeed();
        }
    }

    public final void updateGunAnimation() {
        // The shoot and stand animations only drive the gun skeleton; bullets are spawned by its
        // event 100 in animationEvent, so the shooting animation sets the fire rate.
        updateGunAngle();
        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.shootId, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        }
        if (shootPressed) {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.shootId, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        }
    }

    public final void onDestructingIdle() {
    }

    public final void onEnter() {
        // Runs every frame of PLAYER_ENTER: the gun is pointed at 180, a missile is made ready and
        // any cooldown is cleared before flight starts.
        gunAngle = 180.0f;
        missileReady = true;
        missileCooldownTimer.stop();
    }

    public final void updateExit() {
    }

    public final void updateGunPosition() {
        // Keeps the gun skeleton attached to the body's machine gun bone, using the body rotation
        // from the previous applyRotation.
        float x = machineGunBone.getWorldX(), y = machineGunBone.getWorldY();
        gunAnimation.applyPosition(x, y, rotation);
    }

    public final void updateReady() {
        // Nothing advances in an air level.
        if (LevelInfo.isAirLevel()) return;
        updateDying(deltaTime);
    }

    public final void updateHurt() {
        // While hurt the aircraft can still fly and aim, but it does not fire missiles, play gun
        // animations or change its body tilt.
        updateFlight();
        updateGunAngle();
    }

    public final void updateDying() {
        if (autoPilot) {
            // In autopilot the death path waits out respawnWaitTimer and then switches to the
            // game-over screen, stopping the timer so the switch happens once.
            if (respawnWaitTimer.advance(deltaTime)) {
                ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
                respawnWaitTimer.stop();
            }
        } else {
            timeScale = 1.0F;
            updateDying(deltaTime);
        }
    }

    public final void updateFlying() {
        // Touching ground cancels vertical speed, and a blocked front found by
        // checkForwardMovement cancels horizontal speed, before the lerp in updateFlight.
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0;
        updateFlight();
        updateGunAnimation();
        updateTargetRotation();
        // Up together with interact is used by updateControlPrompt to exit, so a missile fires
        // only when up is not held.
        if (!upPressed && interactPressed && missileReady) {
            tryFireMissile();
            missileReady = false;
            missileCooldownTimer.start();
        }
    }

    public final void updateGunAngle() {

        // -999 is a sentinel for no aiming input; when it stays unset, the gun keeps its current
        // angle.
        float targetGunAngle = -999;

        // Machine gun rotation
        if (this.downPressed && !rightPressed && !leftPressed) targetGunAngle = 90.0f;
        // A pure vertical input sets 90 for down or 270 for up. Any horizontal input then
        // overrides this through the facing-dependent branches below.
        if (this.upPressed && !rightPressed && !leftPressed) targetGunAngle = 270.0f;
        // With facingDirection 1 the skeleton is flipped, so right maps to 180 and left to 0; the
        // other facing reverses this, and diagonals use the shared Player angle getters.
        if (facingDirection == 1) {
            if (rightPressed) {
                if (this.downPressed) {
                    targetGunAngle = Player.getDownLeftAngle();
                } else if (this.upPressed) {
                    targetGunAngle = Player.getUpLeftAngle();
                } else {
                    targetGunAngle = 180.0f;
                }
            } else if (leftPressed) {
                if (this.downPressed) {
                    targetGunAngle = Player.getDownRightAngle();
                } else if (this.upPressed) {
                    targetGunAngle = Player.getUpRightAngle();
                } else {
                    targetGunAngle = 0.0f;
                }
            }

        } else {

            if (rightPressed) {
                if (this.downPressed) {
                    targetGunAngle = Player.getDownRightAngle();
                } else if (this.upPressed) {
                    targetGunAngle = Player.getUpRightAngle();
                } else {
                    targetGunAngle = 0.0f;
                }
            } else if (leftPressed) {
                if (this.downPressed) {
                    targetGunAngle = Player.getDownLeftAngle();
                } else if (this.upPressed) {
                    targetGunAngle = Player.getUpLeftAngle();
                } else {
                    targetGunAngle = 180.0f;
                }
            }
        }

        if (targetGunAngle != -999) {
            // The gun turns a fixed machineGunLerpSpeed degrees per frame, with the direction
            // taken from the sign of the angle difference. It snaps once the remaining difference
            // is no more than one step: with a speed of 20 and 25 degrees left, one step leaves 5,
            // which is at most 20, so the angle is set to the target.
            float deltaAngle = Utility.signNonZero(Utility.angleDifference(gunAngle, targetGunAngle)) * PlayerAircraft.machineGunLerpSpeed;
            gunAngle = Utility.addAngles(gunAngle, deltaAngle);
            if (Math.abs(Utility.angleDifference(gunAngle, targetGunAngle)) <= Math.abs(deltaAngle)) {
                gunAngle = targetGunAngle;
            }
        }
    }

    public final void updateTargetRotation() {
        // The body tilts 10 when moving toward its facing and -10 when moving against it; down
        // forces -10 and up forces 0, overriding the horizontal tilt. applyRotation eases toward
        // this value.
        targetRotation = 0.0f;
        if (rightPressed || leftPressed) {
            if (facingDirection == movingDirection) targetRotation = 10.0f;
            else targetRotation = -10.0f;
        }
        if (downPressed) {
            targetRotation = -10.0f;
        } else if (upPressed) {
            targetRotation = 0.0f;
        }
    }

    public final void updateControlPrompt() {
        if (trapped) return;
        // Up held outside the enter and exit modes either starts the exit (with interact) or hides
        // the controller prompt; otherwise a live controlled aircraft keeps the controller
        // enabled.
        if (upPressed && !isEnteringOrExiting()) {
            if (interactPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.onHide();
            }
        } else if (isControlled() && !isDead()) {
            ControllerManager.onEnable();
        }
    }

    @Override
    public boolean onCollision(GameObject entityTrigger) {
        int id = entityTrigger.ID;
        // An object with ID 9992 is passed to onSwitchTouched; an object with ID 100 is cast to
        // Player, and only while this aircraft waits in READY_FOR_ENTER.
        if (id == 9992) {
            onSwitchTouched(entityTrigger);
        } else if (id == 100 && mode == Mode.READY_FOR_ENTER) {
            Player other = (Player) entityTrigger;
            // Entry is offered only to a switchable, uncontrolled player, and only while the exit
            // timer is not running; the player stores this aircraft as its rideToEnter.
            if (other.isSwitchable() && !isExitTimerDone() && !other.isControlled()) {
                other.rideToEnter = this;
                ControllerManager.onShow();
            }
        } else {
            handleCollision(entityTrigger);
        }
        // Always returns false, for every kind of object.
        return false;
    }

    public void applyRotation() {
        // Body rotation eases toward targetRotation at bodyRotLerpSpeed each frame, while the gun
        // bone takes gunAngle directly.
        rotation = Utility.lerp(rotation, targetRotation, PlayerAircraft.bodyRotLerpSpeed);
        fireBone.setRotation(gunAngle);
    }

    public void checkForwardMovement() {
        // The assignment stores the result in canMoveForward before the test; a pendingStop
        // request also stops horizontal motion, and is cleared here each frame.
        if (!(canMoveForward = canMoveInDirection(movingDirection)) || pendingStop)
            stopHorizontal();
        pendingStop = false;
        // The rear check's result is discarded; it still runs so that walls behind the aircraft
        // push it out and hurt colliders there deal damage.
        canMoveInDirection(-movingDirection);

    }

    @Override
    public void update() {
        updateBase();
        // Both skeleton roots take the entity scale so the gun skeleton stays scaled like the
        // body.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            secondaryRootBone.setScaleX(getScaleX());
            secondaryRootBone.setScaleY(getScaleY());
        }
        // Terrain checks are skipped during RESPAWN, which flies the aircraft in from off-screen.
        if (mode != Mode.RESPAWN) {
            updateGroundCollision();
            snapToSlope();
            checkForwardMovement();
            if (isControlled()) updateCollisionState();
        }
        updateByMode();
        updateControlPrompt();
        updateGunPosition();
        // Both skeletons flip when facingDirection is 1, which matches the mirrored angles used in
        // updateGunAngle and animationEvent.
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        gunAnimation.skeleton.skeleton.setFlipX(facingDirection == 1);
        applyRotation();
        savePosition();
        updateFlags();
        animation.update();
        collision.updateBounds();
        updateTimers();
        checkCollisions();
        updateSkeleton();
        if (dieExplosions != null) dieExplosions.update();
        // Computed last so that the next frame's updateGroundCollision probes from this frame's
        // final pose.
        groundOffset = getGroundOffset();
    }

    @Override
    public void updateTimers() {
        if (tintTimer.advance(deltaTime)) {
            // Each firing toggles the tint, so the aircraft blinks for as long as the timer keeps
            // firing.
            if (!tintColor.equals(Color.WHITE)) {
                tintColor.set(1f, 1f, 1f, 1);
            } else {
                tintColor.set(Enemy.hitTintColor);
            }
        }
        if (exitTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }
        // Blink faster shortly before the exit timer runs out
        if (exitTimer.getElapsedFrames() == maxTimeToGetOut * 60.0f - 120.0f) {
            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }
        if (missileCooldownTimer.advance(deltaTime)) {
            missileReady = true;
        }
        updateBlink();
        updateImmunity();
        updateHurtTimer();
        updateBoost();
    }

    public boolean canMoveInDirection(float direction) {
        // The probe sits at the leading edge plus one frame of velocity: x 100, width 40,
        // velocity.x 5 and direction 1 gives checkX 125.
        float checkX = position.x + (collision.getWidth() / 2 * direction) + (velocity.x * direction);
        float checkY = position.y;

        PolygonMap map = PolygonMap.getInstance();
        int mask = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly getPoly = map.getPolygonAtWithMask(checkX, checkY, mask);
        // If the probe at centre height finds nothing, it is retried at 0.55 of the half height
        // below and then above; a height of 100 gives offsets of 27.5.
        if (getPoly == null) {
            getPoly = PolygonMap.getInstance().getPolygonAtWithMask(checkX, checkY - collision.getHeight() / 2 * 0.55f, mask);
        }
        if (getPoly == null) {
            getPoly = PolygonMap.getInstance().getPolygonAtWithMask(checkX, checkY + collision.getHeight() / 2 * 0.55f, mask);
        }

        if (getPoly == null || getPoly.ignoresTopAndSide || getPoly.ignoresPlayer) return true;

        // Collision logic
        if (getPoly.deathCollider || getPoly.hurtNoCollisionCollider) {
            if (getPoly.hurtNoCollisionCollider)
                takeHit(null, getPoly.damage, (!getPoly.shock ? 1 : 2));
            return true;
        }

        float hitX = Utility.nearestValue(getPoly.getXRange(getPoly.valueX), position.x);
        // Multiplying both sides by direction makes one comparison work both ways. With direction
        // -1, a front edge of 90 and hitX of 100, -90 > -100, so the aircraft is pushed back until
        // its edge sits at hitX.
        if ((position.x + (collision.getWidth() / 2 * direction)) * direction > hitX * direction) {
            position.x = hitX - (collision.getWidth() / 2 * direction);
            if (getPoly.hurtCollider)
                takeHit(null, getPoly.damage, (!getPoly.shock ? 1 : 2));
            return false;
        }
        return true;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Nothing is drawn while hidden, which onDeathComplete sets.
        if (isHidden) return;
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraOffset);
        if (gunVisible) {
            SpineSkeleton.drawSkeletonAtPoint(spriteBatch, gunAnimation.skeleton.skeleton, cameraOffset);
        }
        // The tint is applied after drawing, so a colour change first shows on the next frame's
        // draw.
        if (tintColor != null) animation.skeleton.skeleton.setColor(tintColor);
        if (tintColor != null) gunAnimation.skeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.logHStat("anim", PlatformService.getStringByHash(animation.currentAnimation));
            DebugScreenDisplay.logHStat("collH", collision.getHeight());
            DebugScreenDisplay.logHStat("pos: ", position);
            collision.debugDraw(spriteBatch, cameraOffset);
        }
    }

    public void stopMovement() {
        // Resets both target speeds; applyInputSpeeds restores them only for axes whose keys are
        // pressed.
        currentFlySpeed = 0;
        targetVerticalSpeed = 0;
    }

    public void setHorizontalSpeed() {
        currentFlySpeed = PlayerAircraft.flySpeedHorizontal;
        // While shockBlocked, any horizontal input still sets the direction but leaves the speed
        // at 0.
        if (shockBlocked) {
            currentFlySpeed = 0;
        }
    }

    public void setVerticalSpeed() {
        targetVerticalSpeed = PlayerAircraft.flySpeedVertical;
        if (shockBlocked) targetVerticalSpeed = 0;
    }

    @Override
    public float getGroundOffset() {
        float max;
        // Type 92 measures from the missile bone; any other type uses the top of the collision
        // box. The offset is relative to position.y.
        max = type == 92 ? missileBone.getWorldY() : collision.getMaxY();
        return max - position.y;
    }


    /*
     *
     * Outside Methods
     * */

    public void removePlayerVfx() {
        // Flags the current effect for removal; it does not clear the field, so a later call flags
        // the same effect again.
        if (effect != null) effect.setRemove(true);
    }

    @Override
    public void onGunSwitched(Gun gun) {
    }

    @Override
    public void initState() {
        // Every aircraft starts in PLAYER_ENTER through beginEnter.
        beginEnter();
    }

    @Override
    public void onJump() {
    }

    @Override
    public void onLand() {
    }

    @Override
    public void onDeath(Entity attacker, int attackerType, boolean isSpecial, boolean instantKill) {
        // Immunity cancels even instant kills. Autopilot dies outright, an instant kill moves to
        // DIE only once, and anything else starts DESTRUCTING, where the player has until the exit
        // timer fires to leave.
        if (isImmune || ignoreDamage) return;
        if (autoPilot) {
            setMode(Mode.DIE);
        } else if (instantKill) {
            if (mode != Mode.DIE) {
                setMode(Mode.DIE);
            }
        } else {
            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // Setting mode to null means no mode method may run afterwards, because a switch on a null
        // enum throws NullPointerException.
        if (isDeallocated) return;
        isDeallocated = true;
        mode = null;
        /*
         * Release and set to null all the instances of Timer class
         * */
        if (tintTimer != null) tintTimer.clearDead();
        tintTimer = null;
        if (exitTimer != null) exitTimer.clearDead();
        exitTimer = null;

        if (missileCooldownTimer != null) missileCooldownTimer.clearDead();
        missileCooldownTimer = null;

        /*
         * Release and set to null all instances of the SkeletonAnimation Class
         * */
        if (gunAnimation != null) gunAnimation.deallocate();
        gunAnimation = null;

        /*
         * Set all bones to null
         * */
        machineGunBone = muzzleBone = fireBone = missileBone = null;

        if (attributes != null) attributes.dispose();
        attributes = null;
        rideBone = null;
        super._deallocateClass();
        // The flag is cleared again after the base class finishes, so it only blocks re-entry
        // during this call.
        isDeallocated = false;
    }

    @Override
    public void onActionReleased(AG2Action btn) {
        // Only SHOOT is handled here; every other action goes to the base class.
        switch (btn) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionReleased(btn);
                break;
        }
    }

    public void setMode(Mode newMode) {
        // The old mode's exit hook runs before the field changes, and the new mode's start hook
        // runs after it; mode must not be null here.
        exitMode(this.mode);
        this.mode = newMode;
        enterMode(newMode);
    }

    public void enterMode(Mode mode) {
        switch (mode) {
            case FLY:
                startFlying();
                break;
            case DIE:
                startDying();
                break;
            case HURT:
                startHurt();
                break;
            case PLAYER_EXIT:
                startExit();
                break;
            case READY_FOR_ENTER:
                startReady();
                break;
            case PLAYER_ENTER:
                startEnter();
                break;
            case DESTRUCTING:
                startDestruction();
                break;
            case RESPAWN:
                startRespawn();
                break;
        }
    }

    @Override
    public void onActionPressed(AG2Action btn) {
        switch (btn) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onActionPressed(btn);
                break;
        }

    }

    public void updateByMode() {
        // Called every frame from update; each branch is the per-frame work of one mode, while the
        // one-time work is in the start and exit hooks.
        switch (mode) {
            case FLY:
                updateFlying();
                break;
            case HURT:
                updateHurt();
                break;
            case DIE:
                updateDying();
                break;
            case READY_FOR_ENTER:
                updateReady();
                break;
            case PLAYER_ENTER:
                onEnter();
                break;
            case PLAYER_EXIT:
                updateExit();
                break;
            case DESTRUCTING:
                onDestructingIdle();
                break;
            case RESPAWN:
                updateRespawn();
                break;
        }
    }

    public void exitMode(Mode mode) {
        // Several exit hooks do real work: PLAYER_EXIT hands control over, READY_FOR_ENTER
        // restores gravity, and RESPAWN starts recovery.
        switch (mode) {
            case FLY:
                onFly();
                break;
            case DIE:
                onDie();
                break;
            case HURT:
                onHurt();
                break;
            case PLAYER_EXIT:
                onPlayerExit();
                break;
            case READY_FOR_ENTER:
                onReadyForEnter();
                break;
            case PLAYER_ENTER:
                onPlayerEnter();
                break;
            case DESTRUCTING:
                onDestructing();
                break;
            case RESPAWN:
                onRespawn();
                break;
        }
    }

    @Override
    public void animationEvent(int event, float trackTime, String dataString) {
        // Event 15 reverses the facing direction.
        if (event == 15) {
            facingDirection = -facingDirection;

        } else if (event == 100) {
            float rot = this.gunAngle;
            // The bullet direction comes from gunAngle: at 180 with facingDirection 1, vx is
            // -cos(180)·1 = 1 and vy is 0.
            float vx = -Utility.cosDegrees(rot) * facingDirection;
            float vy = -Utility.sinDegrees(rot);
            // Alternate the bullet origin between both sides of the gun
            float o = machineGunBone.getWorldX() - (gunOffsetDistance * Utility.cosDegrees(gunBaseAngle + rot));
            float p = machineGunBone.getWorldY() - (gunOffsetDistance * Utility.sinDegrees(gunBaseAngle + rot));
            // Flipping the sign of the base angle makes the next bullet start on the opposite side
            // of the gun.
            gunBaseAngle = -gunBaseAngle;

            float angle = rot;
            if (facingDirection == 1) {
                // The bullet's sprite angle is mirrored to match the flipped skeleton; machine gun
                // bullets draw one layer above the aircraft and missiles one below.
                angle = 180 - angle;
            }
            float damageMultiplier = isBoosted ? Player.damageBoostMultiplier : 1f;
            bulletData.setMotionValues(o, p, vx, vy, 1f, 1f, angle, machineGunDamage * damageMultiplier, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.accuracy.recordShot(ID, null);
        } else if (event == 60 && !autoPilot) {
            // Events 60, 65 and 70 are ignored on autopilot; each of them stops the destruction
            // sound using the id stored by onSound.
            SoundManager.stopSoundInstance(365, soundId);
            dieExplosions.onTimerEnd();

        } else if (event == 65 && !autoPilot) {
            SoundManager.stopSoundInstance(365, soundId);
            if (isControlled()) {
                ControllerManager.useDefaultLayout();
                ControllerManager.onDisable();

                // Start the player transfer with the relevant info
                PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                // Event 65 hands control to a player during the destruction sequence, with the
                // same transfer setup as onPlayerExit except that wasHidden is true.
                if (rideBone != null)
                    info.spawnPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                else
                    info.spawnPosition = null;
                info.sourceEntity = this;
                info.transferType = type;
                info.wasHidden = true;
                info.wasLocked = false;
                ViewGameplay.playerManager.beginTransfer(this);
                HUDManager.refresh();
            }

        } else if (event == 70 && !autoPilot) {
            SoundManager.stopSoundInstance(365, soundId);
            // Event 70 starts the death explosions and finishes them at once, then hides the gun.
            dieExplosions.start();
            dieExplosions.onFinished();
            gunVisible = false;
        }
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        if (stateIndex == dieAnimation) {
            if (!autoPilot) {
                // When the die animation ends outside autopilot, the DIE exit hook runs directly
                // and the aircraft is removed; autopilot instead goes through onDeathComplete in
                // startDying.
                exitMode(Mode.DIE);
                setRemove(true);
            }
        } else if (stateIndex == enterAnimation) {
            // If the facing changed during entry, the loop animation plays first and its
            // completion moves the aircraft to FLY.
            if (facingDirection != spawnFacing) {
                animation.setAnimation(loopAnimation, true, 1);
            } else {
                setMode(Mode.FLY);
            }
        } else if (stateIndex == loopAnimation) {
            setMode(Mode.FLY);
        } else if (stateIndex == hurtAnimation) {
            setMode(Mode.FLY);
        } else if (stateIndex == exitAnimation) {
            // After the exit animation the aircraft waits for a rider only if it still has HP;
            // with none left it goes to DIE, and the exit timer is stopped first.
            if (currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                exitTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect a) {
        boolean ret = false;
        // With a locked camera only the bounds count; otherwise a controlled aircraft is always inside.
        if (CameraController.isLocked()) {
            // Standard overlap test: for example, left 10 and right 50 against a rect from 40 to
            // 100 overlap on x, since 10 < 100 and 50 > 40.
            if (left < a.right && right > a.left && top < a.bottom && bottom > a.top) ret = true;
            return ret;
        }
        // Without a camera lock, a controlled aircraft always counts as inside, whatever its
        // bounds.
        if (isControlled() || (left < a.right && right > a.left && top < a.bottom && bottom > a.top)) ret = true;
        return ret;
    }

    @Override
    public void applyMapSettings(EntityMapInfo attributes, boolean deleteOnRespawn) {
        super.applyMapSettings(attributes, deleteOnRespawn);
        String trapMode = attributes.attributes.getOrDefault("trapPlayerInVehicle", "false");
        // Only the exact string "true" traps the player; any other value, or a missing key (which
        // defaults to "false"), leaves trapped false.
        if (trapMode.equals("true")) {
            trapped = true;
            ControllerManager.useDefaultLayout();
            ControllerManager.onEnable();
        }
    }

    @Override
    public void onSwitchTouched(GameObject e) {
        // The switch receives external event 603 only when this aircraft is switchable.
        if (isSwitchable()) {
            ((Switch_v2)e).onExternalEvent(603,this);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (autoPilot) {
            // An autopilot aircraft sets its HUD slot to false once every object has been created.
            HUDManager.updateSlot(type, false);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchV2, String eventName, String eventData) {
        super.onSwitchEvent(switchV2, eventName, eventData);
        // eventName and eventData must be non-null. On this event the aircraft hands over to a
        // land player, with playerType written into its own map info, then stops all sounds and
        // removes itself.
        if (eventName.equals("change") && eventData.equals("normal")) {
            PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
            if (rideBone != null)
                info.spawnPosition = new Point(rideBone.getWorldX(), rideBone.getWorldY());
            else
                info.spawnPosition = null;
            info.sourceEntity = this;
            info.transferType = type;
            info.wasHidden = false;
            info.wasLocked = false;
            entityMapInfo.attributes.put("playerType", "land");
            info.mapInfo = entityMapInfo;
            ViewGameplay.playerManager.beginTransfer(this);
            SoundManager.stopAllSounds();
            HUDManager.refresh();
            setRemove(true);
        }
    }

    public final void startDestruction() {
        // Starts the escape window: HP drops to 0, the player-out effect follows the playerIn
        // bone, the aircraft begins blinking and the exit timer starts; when that timer fires,
        // updateTimers forces DIE.
        currentHP = 0;
        ControllerManager.resetController(playerIndex);
        effect = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, playerInBone, this, false, false);
        if (tintColor != null) tintColor.set(Enemy.hitTintColor);
        tintTimer.start(); // Starts the tint blinking of the aircraft
        exitTimer.start(); // Starts exit timer
        // The destruction sound loops until animation event 60, 65 or 70 stops it through the id
        // returned to onSound.
        SoundManager.playSoundWithDefaultsAndCallback(365, true, this);
    }

    public final void startFlying() {
        animation.setAnimation(flyAnimation, false, -1);
        gunVisible = true;
    }

    @Override
    public void onSound(int soundId, long playingId, float time) {
        this.soundId = playingId;
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // The argument is ignored; the aircraft always runs on Player.playerDeltaTime.
        super.setDeltaTime(Player.playerDeltaTime);
    }

    public final void startDying() {
        currentHP = 0;
        // Resets the tint to white and stops both destruction timers, so a death during the escape
        // window ends the blinking and the forced DIE.
        tintColor.set(1f, 1f, 1f, 1);
        tintTimer.stop(); // Stops the tint blinking of the aircraft
        exitTimer.stop(); // Stops exit timer
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        animation.setAnimation(dieAnimation, false, 1);
        // Autopilot finishes death at once instead of waiting for the die animation to complete.
        if (autoPilot) {
            onDeathComplete();
        }
    }

    public final void startHurt() {
        animation.setAnimation(hurtAnimation, false, 1);
        // The hurt animation's completion returns to FLY in animationStateComplete.
        resetGun();
        beginRecovery();
    }

    public final void startEnter() {
        ControllerManager.useDefaultLayout();
        controlled = true;
        removePlayerVfx();
        animation.setAnimation(enterAnimation, false, 1);
        // The animation is updated at once so the enter pose applies on this frame.
        animation.update();
    }

    public final void startExit() {
        animation.setAnimation(exitAnimation, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
    }

    public final void startReady() {
        // The entry effect appears only when the exit timer is not running, which is the same test
        // onCollision uses to offer entry.
        if (!isExitTimerDone()) {
            effect = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0f, 2.0f, false, 1.0f, 1.0f, 1.0f, 1.0f, playerInBone, this, false, false);
        }
        animation.setAnimation(readyAnimation, false, -1);
        savedGravity = gravity;
        // Gravity is lowered while waiting for a rider; the saved value comes back when
        // READY_FOR_ENTER is left.
        gravity = 0.05f;
    }

    public final void updateRespawn() {
        updateGunAnimation();
        // Missiles can fire during respawn without the up-key check used in updateFlying.
        if (interactPressed && missileReady) {
            tryFireMissile();
            missileReady = false;
            missileCooldownTimer.start();
        }
        // x is the left edge before this frame's move. With the camera at x 0 and a frame width of
        // 200, the aircraft starts at -200 with its left edge at -300, so at a respawnMoveSpeed of
        // 150 it reaches FLY after about 2 seconds.
        float x = position.x - animation.getFrameWidth() / 2;
        position.x += respawnMoveSpeed * deltaTime;

        if (x > CameraController.getX()) setMode(Mode.FLY);
    }

    public final void startRespawn() {
        // The aircraft starts one frame width left of the camera X at the camera's vertical
        // centre, so it flies in from off-screen.
        position.x = CameraController.getX() - animation.getFrameWidth();
        position.y = CameraController.getCenterY();
        currentHP = maxHP;
        gunVisible = true;
        // HP is refilled to maxHP before applyDamage(99.0f) is applied.
        applyDamage(99.0f);
        animation.setAnimation(flyAnimation, false, -1);
    }

    @Override
    public void updateGroundCollision() {
        // No upper probe runs while down is held, so the aircraft can leave a surface above it.
        if (downPressed) return;
        float x = position.x;
        // groundOffset is the distance from position.y to the collision top, so with velocity.y
        // added the probe sits where the top edge will be next frame.
        float y = position.y + groundOffset + velocity.y;
        float checkOffset = collision.getWidth() / 2 * 0.45f;

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(x + (movingDirection * checkOffset), y);
        if (poly == null) poly = PolygonMap.getInstance().getPolygonAtWithMask(x - (movingDirection * checkOffset), y, CollisionPoly.FLAG_IGNORE_PLAYER);
        if (poly == null) return;

        if (poly.hurtNoCollisionCollider) {
            takeHit(null, poly.damage, poly.shock ? 2 : 1);
            return;
        }
        if (poly.deathCollider) {
            onDeath(null, 1, false, true);
            return;
        }
        float yValue = Utility.nearestValue(poly.getYRange(poly.valueW), y);
        // A surface found above pushes the aircraft down to 10 units below it, measured from the
        // box's half height.
        position.y = yValue - collision.getHeight() / 2 - 10;
    }

    @Override
    public void snapToSlope() {
        float x = position.x;
        // The lower probe sits at the bottom edge plus velocity.y; a second probe on the trailing
        // side with the player mask covers an aircraft only half over a polygon.
        float y = position.y - collision.getHeight() / 2 + (velocity.y);
        float checkOffset = collision.getWidth() / 2 * 0.45f;

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(x + (movingDirection * checkOffset), y);

        //If the entity is half outside the polygon, check the other side with the player mask
        if (poly == null) poly = PolygonMap.getInstance().getPolygonAtWithMask(x - (movingDirection * checkOffset), y, CollisionPoly.FLAG_IGNORE_PLAYER);

        // Only solid surfaces lift the aircraft, placing it getBottom() plus 5 above the surface;
        // of the excluded kinds, only a death collider has an effect, which is an instant kill.
        if (poly != null && !poly.ignoresTopAndSide &&
                !poly.bossOrFishCollider && !poly.ignoresPlayer &&
                !poly.deathCollider && !poly.hurtNoCollisionCollider && !poly.ignoresTop) {
            float yValue = Utility.nearestValue(poly.getYRange(poly.valueW), y);
            position.y = yValue + getBottom() + 5;
        } else if (poly != null) {
            if (poly.deathCollider) {
                onDeath(null, 1, false, true);
            }
        }
    }

    @Override
    public boolean canBeHit() {
        return true;
    }

    @Override
    public boolean isInvincible() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean isControlled() {
        return controlled;
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    public final void tryFireMissile() {
        // Only type 41, which setupHelicopter assigns, fires a missile.
        if (type == 41) {
            fireMissile(missileBone);
            ScoreManager.accuracy.recordShot(ID, null);
        }
    }

    public final void fireMissile(Bone b) {

        // With facingDirection 1 the missile is turned 180 to match the flipped skeleton.
        float rotation = 0;
        if (facingDirection == 1) {
            rotation = 180;
        }

        float damageMultiplier = isBoosted ? Player.damageBoostMultiplier : 1f;
        bulletData.damage = missileDamage * damageMultiplier;
        bulletData.setMotionValues(b.getWorldX(), b.getWorldY(), facingDirection, 1.0F, this.getScaleX(), this.getScaleY(), rotation, bulletData.damage, false, drawOrder - 1);
        // bulletData is shared with the machine gun shots in animationEvent, so the impact effect
        // is set just for this spawn and cleared afterwards; otherwise later machine gun bullets
        // would keep it.
        bulletData.hitEffect = bulletImpactVfx;
        AircraftMissile.spawn(bulletData, !LevelInfo.isAirLevel());
        bulletData.hitEffect = null;
    }

}

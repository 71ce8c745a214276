/*
 * A player-driven submarine vehicle. Each frame it reads input, moves with eased velocities, tilts
 * the hull, and aims a separate machine-gun skeleton that is mounted on a bone of the hull
 * skeleton. Shots are fired from Spine animation events rather than directly from input. A mode
 * machine sequences entering, swimming, hurt, exiting, waiting for re-entry, destructing and
 * dying: setMode runs the old mode's leave hook and then the new mode's enter hook, and
 * animationStateComplete advances modes when their animations finish. Tuning values come from a
 * CSV into static fields in the constructor, so every instance shares them.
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
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Type ids 51 and 52 pick the hull assets and the heavy weapon: 51 uses SUBMARINE_2 with a
 * three-laser spread, 52 uses SUBMARINE_3 with a rounding bullet.
 */
public class PlayerSubmarine extends Player implements SoundCallBack {

    public int swimAnim;
    public int dieAnim;
    public int hurtAnim;
    public int enterAnim;
    public int readyAnim;
    public int exitAnim;
    public int fireAnim;
    public int turnAnim;
    /**
     * Tilt target in degrees; applyRotation eases rotation toward it by bodyRotLerpSpeed each
     * frame.
     */
    public float targetRotation;
    public float targetVelocityY;
    /**
     * Set to -1 by up and 1 by down in applyDirectionInput, and multiplied into velocity.y, so
     * pressing up decreases position.y.
     */
    public float verticalDirection;
    /**
     * True only while _deallocateClass runs, which blocks a re-entrant call; it is reset to false
     * at the end.
     */
    public boolean disposed = false;
    public float verticalLerpSpeed = 0.1f;

    // Config
    public static float swimSpeedHorizontal = 0;
    /**
     * Shared by all instances: each constructor overwrites them through loadConfig, and
     * _initStatic zeroes them again.
     */
    public static float swimSpeedVertical = 0;
    public static float maxHPSubmarine = 0;
    public static int maxAmmoSubmarine = 0;
    public static float bodyRotLerpSpeed = 0;
    public static float machineGunLerpSpeed = 0;
    public static float originalVelXLerpSpeed = 0f;
    public static float missileDamage = 0;
    /**
     * Length in seconds of getOutTimer; updateTimers also converts it to frames assuming 60 per
     * second.
     */
    public static float maxTimeToGetOut = 0;
    public static float maxTimeToTint = 0;
    public static float machineGunDamage = 0;
    public static float machineGunOffset = 0;

    // Mode/State machine
    public enum Mode {
        SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING;
        /**
         * Returns a fresh array on each call, in declaration order.
         */
        public static Mode[] allModes() {
            return new Mode[]{SWIM, DIE, HURT, PLAYER_EXIT, READY_FOR_ENTER, PLAYER_ENTER, DESTRUCTING};
        }
    }

    /**
     * Loaded on demand in loadConfig and disposed in _deallocateClass.
     */
    public ConfigrationAttributes attributes;
    /**
     * While destructing, each expiry swaps the tint between white and the enemy hit tint, which
     * produces the blink; near the end it is replaced by a faster 0.13 s timer.
     */
    public Timer tintTimer;
    /**
     * Runs only from enterDestructing until it expires, which forces DIE, or until enterDie or the
     * exit path stops it.
     */
    public Timer getOutTimer;
    /**
     * Copied from the static at construction, so later config reloads do not change an existing
     * instance.
     */
    public final float horizontalLerpSpeed;
    /**
     * canFireBurst refuses to fire while this is zero.
     */
    public int maxAmmo;
    /**
     * Facing requested at spawn; if the hull faces the other way when the enter animation ends,
     * the turn animation plays before SWIM.
     */
    public int initialFacing;

    public Mode mode;
    /**
     * Second skeleton drawn over the hull; update re-anchors it at gunBone each frame.
     */
    public SkeletonAnimation gunAnimation;
    public Bone gunBone;
    public String gunBoneName;
    /**
     * Pivot of the gun skeleton; its distance to the gun root sets gunBarrelDistance.
     */
    public Bone gunPivotBone;
    /**
     * Gun-skeleton bone that applyRotation turns to aimAngle each frame.
     */
    public Bone fireBone;
    /**
     * Gun aim in degrees; set to 180 when the enter mode is left.
     */
    public float aimAngle;
    /**
     * Hull bone where spread lasers and rounding bullets spawn.
     */
    public Bone shootBone;
    /**
     * Hull bone whose world position becomes the on-foot player's spawn point when control is
     * handed back.
     */
    public Bone rideBone;
    public boolean showGun;
    /**
     * Angle offsets in degrees for fireSpread; only type 51 sets them.
     */
    public int[] shotOffsets;
    public int shotOffsetCount;
    /**
     * Instance id of looping sound 365, captured by onSound and used to stop that loop.
     */
    public long soundHandle;
    public float targetVelocityX;
    /**
     * Last probe point from isPathClear, the spot in front of the hull where walls are tested.
     */
    public float probeX;
    public float probeY;
    /**
     * Computed once in the constructor and used to place machine-gun bullets at the barrel tip.
     */
    public final float gunBarrelDistance;
    /**
     * Negated after every machine-gun shot, so consecutive bullets leave from mirrored offsets
     * around the aim line.
     */
    public float gunOffsetAngle;

    /**
     * Construction order matters: initState enters PLAYER_ENTER first, loadConfig fills the
     * statics, and only then are the timers, HP, ammo and damage read from them.
     */
    public PlayerSubmarine(int type, int initialFacing, BulletData data) {
        super(type, data, null);
        initState();
        loadConfig();
        tintColor = new Color(Color.WHITE);
        this.tintColor.set(1f, 1f, 1f, 1f);
        // Created after loadConfig so the timers get the CSV durations instead of the zero
        // defaults.
        tintTimer = new Timer(maxTimeToTint);
        getOutTimer = new Timer(maxTimeToGetOut);
        horizontalLerpSpeed = originalVelXLerpSpeed;
        this.maxHP = this.currentHP = maxHPSubmarine;
        this.maxAmmo = maxAmmoSubmarine;
        this.initialFacing = initialFacing;
        this.damage = machineGunDamage;

        loadAttributes(attributes);
        // The gun skeleton is positioned first so that the bone world coordinates read on the next
        // line reflect this entity's position and rotation.
        gunAnimation.applyPosition(position.x, position.y, rotation);
        gunBarrelDistance = Utility.distance(gunPivotBone.getWorldX(), gunPivotBone.getWorldY(), this.secondaryRootBone.getWorldX(), this.secondaryRootBone.getWorldY());
        this.gunOffsetAngle = machineGunOffset;

        // Prepares the pools for the three bullet kinds this class spawns: lasers for the spread,
        // rounding bullets, and machine-gun rounds.
        Bullet.initLaserBulletPool();
        Bullet.initRoundingPool();
        Bullet.initPlayerMachineGunPool();
    }

    /**
     * True only for the two submarine ids handled by initAnimations and fireForType.
     */
    public static boolean isSubmarineType(int submarineType) {
        return submarineType == 51 || submarineType == 52;
    }

    /**
     * Every key must be present in the CSV; a malformed number makes parseFloat or parseInt throw
     * NumberFormatException. It also writes the inherited hurtBlinkTime.
     */
    private void loadConfig() {
        if (this.attributes == null) attributes = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerSubmarine.csv");
        swimSpeedHorizontal = Float.parseFloat(attributes.attributes.get("swimSpeedHorizontal"));
        swimSpeedVertical = Float.parseFloat(attributes.attributes.get("swimSpeedVertical"));
        maxHPSubmarine = Float.parseFloat(attributes.attributes.get("maxHPSubmarine"));
        maxAmmoSubmarine = Integer.parseInt(attributes.attributes.get("maxAmmoSubmarine"));
        bodyRotLerpSpeed = Float.parseFloat(attributes.attributes.get("bodyRotLerpSpeed"));
        machineGunLerpSpeed = Float.parseFloat(attributes.attributes.get("machineGunLerpSpeed"));
        maxTimeToGetOut = Float.parseFloat(attributes.attributes.get("maxTimeToGetOut"));
        maxTimeToTint = Float.parseFloat(attributes.attributes.get("maxTimeToTint"));
        originalVelXLerpSpeed = Float.parseFloat(attributes.attributes.get("originalVelXLerpSpeed"));
        machineGunDamage = Float.parseFloat(attributes.attributes.get("machineGunDamage"));
        missileDamage = Float.parseFloat(attributes.attributes.get("missileDamage"));
        hurtBlinkTime = Float.parseFloat(attributes.attributes.get("hurtBlinkTime"));
        machineGunOffset = Float.parseFloat(attributes.attributes.get("machineGunOffset"));
    }

    /**
     * Targets are cleared first so that a released key drops the target to zero; input then sets
     * new targets, and finally the velocities are eased and integrated.
     */
    private void applyMovement() {
        stopMovement();
        applyDirectionInput();
        applyVelocity();
    }

    /**
     * Builds a target aim angle from the direction keys, then steps aimAngle by exactly
     * machineGunLerpSpeed degrees in the direction given by the sign of angleDifference. Once the
     * remaining gap is no larger than one step it snaps to the target, so the angle cannot
     * oscillate. For example, with a speed of 4 and 10 degrees left, the gap goes to 6, then 2,
     * then the angle snaps.
     */
    private void updateBodyAngle() {
        // -999 marks "no aim direction requested"
        float newRot = -999f;
        // Pure vertical aim applies only with no horizontal key; the branches below override it
        // whenever a horizontal key is held.
        if (this.upPressed && !rightPressed && !leftPressed) newRot = 90f;
        if (this.downPressed && !rightPressed && !leftPressed) newRot = 270f;
        // Facing 1 draws the skeletons flipped (see update), so right maps to 180 and left to 0
        // here; the else branch uses the unflipped mapping.
        if (facingDirection == 1) {
            if (rightPressed) {
                if (upPressed) newRot = getUpLeftAngle();
                else if (downPressed) newRot = getDownLeftAngle();
                else newRot = 180f;
            } else if (leftPressed) {
                if (upPressed) newRot = getUpRightAngle();
                else if (downPressed) newRot = getDownRightAngle();
                else newRot = 0f;
            }
        } else {
            if (rightPressed) {
                if (upPressed) newRot = getUpRightAngle();
                else if (downPressed) newRot = getDownRightAngle();
                else newRot = 0f;
            } else if (leftPressed) {
                if (upPressed) newRot = getUpLeftAngle();
                else if (downPressed) newRot = getDownLeftAngle();
                else newRot = 180f;
            }
        }
        // The sentinel left in place means no direction key is held, so the aim stays where it is.
        if (newRot != -999f) {
            float dir = Utility.signNonZero(Utility.angleDifference(aimAngle, newRot)) * machineGunLerpSpeed;
            aimAngle = Utility.addAngles(aimAngle, dir);
            if (Math.abs(Utility.angleDifference(aimAngle, newRot)) <= Math.abs(dir)) {
                aimAngle = newRot;
            }
        }
    }

    /**
     * A horizontal key tilts 10 degrees when moving the way the hull faces and -10 when reversing.
     * Vertical keys are checked afterwards and win: up always gives -10 and down always gives 0.
     */
    private void updateTilt() {
        targetRotation = 0f;
        if (rightPressed || leftPressed) {
            if (facingDirection == movingDirection) targetRotation = 10f;
            else targetRotation = -10f;
        }
        if (upPressed) {
            targetRotation = -10f;
        } else if (downPressed) {
            targetRotation = 0f;
        }
    }

    /**
     * DESTRUCTING has no per-frame work; updateTimers' get-out countdown ends it.
     */
    private void onDestructing() {
    }

    /* ---------------------------------------------------------------------
     * Animation events
     * --------------------------------------------------------------------- */
    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Event track 5 mirrors the hull, so the flip lands at the frame the turn animation marks.
        if (trackIndex == 5) {
            facingDirection = -facingDirection;
        } else if (trackIndex == 100) {
            // Machine-gun shot. With aimAngle 180 and facing -1, sx = -cos(180)*-1 = -1 and sy =
            // -sin(180) = 0, so the bullet flies toward -x, and rot stays 180.
            float ang = aimAngle;

            float sx = -Utility.cosDegrees(ang) * facingDirection;
            float sy = -Utility.sinDegrees(ang);
            // The spawn point sits gunBarrelDistance back from gunBone along gunOffsetAngle + aim;
            // flipping the offset afterwards makes an offset of 5 alternate between aim+5 and
            // aim-5.
            float px = gunBone.getWorldX() - gunBarrelDistance * Utility.cosDegrees(gunOffsetAngle + ang);
            float py = gunBone.getWorldY() - gunBarrelDistance * Utility.sinDegrees(gunOffsetAngle + ang);
            gunOffsetAngle = -gunOffsetAngle;
            float rot = ((facingDirection == 1) ? (180 - ang) : ang);
            float damageMultiplier = (this.isBoosted) ? Player.damageBoostMultiplier : 1f;
            bulletData.setMotionValues(px, py, sx, sy, 1f, 1f, rot, machineGunDamage * damageMultiplier, false, drawOrder + 1);

            PlayerTankMachineGunBullet.spawn(bulletData);
            ScoreManager.accuracy.recordShot(this.ID, null);
        } else if (trackIndex == 10) {
            // Heavy-weapon frame of the fire animation; the shot depends on the type.
            fireForType();
        } else if (trackIndex == 60) {
            // Stops the countdown's looping sound by the handle captured in onSound.
            dieExplosions.onTimerEnd();
            SoundManager.stopSoundInstance(365, soundHandle);
        } else if (trackIndex == 65) {
            // Hands control back only if this hull is still driven. The player reappears at the
            // ride bone, and wasHidden is true here, unlike in leavePlayerExit.
            if (isControlled()) {
                SoundManager.stopSoundInstance(365, soundHandle);
                ControllerManager.useDefaultLayout();
                ControllerManager.onStop();
                Point p = new Point(rideBone.getWorldX(), rideBone.getWorldY());
                PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                info.sourceEntity = this;
                info.transferType = type;
                info.wasHidden = true;
                info.wasLocked = false;
                info.spawnPosition = p;

                ViewGameplay.playerManager.beginTransfer(this);
                HUDManager.refresh();
            }
        } else if (trackIndex == 70) {
            // Final destruction frame: burst explosions at every bone and stop drawing the gun.
            SoundManager.stopSoundInstance(365, soundHandle);
            dieExplosions.onFinished();
            dieExplosions.spawnBurstAtAllBones();
            showGun = false;
        }
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // Removal follows the die animation; exitState is called directly because no mode follows.
        if (stateIndex == dieAnim) {
            exitState(Mode.DIE);
            setRemove(true);
        } else if (stateIndex == fireAnim) {
            // Keeps replaying the fire animation on track 1 while firing is still allowed,
            // otherwise it returns to the swim animation without changing mode.
            if (canFireBurst()) {
                animation.setAnimation(fireAnim, true, 1);
            } else {
                animation.setAnimation(swimAnim, false, -1);
            }
        } else if (stateIndex == enterAnim) {
            if (facingDirection != initialFacing) {
                animation.setAnimation(turnAnim, true, 1);
            } else {
                setMode(Mode.SWIM);
            }
        } else if (stateIndex == turnAnim) {
            setMode(Mode.SWIM);
        } else if (stateIndex == hurtAnim) {
            setMode(Mode.SWIM);

        } else if (stateIndex == exitAnim) {
            // Leaving with HP left parks the hull for re-entry; with none, the countdown is
            // stopped so it cannot fire DIE a second time.
            if (this.currentHP > 0) {
                setMode(Mode.READY_FOR_ENTER);
            } else {
                getOutTimer.stop();
                setMode(Mode.DIE);
            }
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // Id 9992 is routed to onSwitchTouched; id 100 is the same id updateCamera treats as the
        // camera's previous target.
        if (other.ID == 9992) {
            onSwitchTouched(other);
        } else if (other.ID == 100 && mode == Mode.READY_FOR_ENTER) {
            Player tmp = (Player) other;
            // An on-foot player may only claim this hull while it waits in READY_FOR_ENTER, and
            // only if that player is not already controlled and the get-out countdown is not
            // running.
            if (tmp.isSwitchable() && !isGetOutFinished() && !tmp.isControlled()) {
                tmp.rideToEnter = this;
                ControllerManager.onShow();
            }
        } else handleCollision(other);
        // Always reports false to the caller, whichever branch ran.
        return false;
    }

    @Override
    public void onSound(int ID, long soundInstanceId, float delta) {
        // Only the looping sound started with this callback in enterDestructing reports here.
        soundHandle = soundInstanceId;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPosition) {
        if (!isHidden) {
            SpineSkeleton.drawSkeletonAtPoint(g, animation.skeleton.skeleton, cameraPosition);
            if (showGun) SpineSkeleton.drawSkeletonAtPoint(g, gunAnimation.skeleton.skeleton, cameraPosition);
            // The tint is set after drawing, so a colour change shows on the next frame's draw.
            if (this.tintColor != null) animation.skeleton.skeleton.setColor(tintColor);
            if (this.tintColor != null) gunAnimation.skeleton.skeleton.setColor(tintColor);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPosition) {
        if (Debug.topLevelDebug) {
            DebugScreenDisplay.logHStat("anim", PlatformService.getStringByHash(animation.currentAnimation));
            DebugScreenDisplay.logHStat("collH", collision.getHeight());
            DebugScreenDisplay.logHStat("pos: ", position);
            collision.debugDraw(g, cameraPosition);
        }
    }

    @Override
    public void update() {
        // Both root bones take the entity scale so the hull and the gun scale together.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            secondaryRootBone.setScaleX(getScaleX());
            secondaryRootBone.setScaleY(getScaleY());
        }
        // Order per frame: input and flags, the wall probe, then the mode logic, which may change
        // mode through handleInput. After that the gun is placed, the hull is flipped and rotated,
        // the animation is advanced, the collision bounds are refreshed, and finally timers and
        // effects run.
        updateInput();
        updateFlags();
        moveAlongGround();
        if (isControlled()) updateRide();
        updateState();
        handleInput();
        // Reads gunBone's world position as last computed; animation.update runs later in this
        // method.
        updateGunBone();
        animation.skeleton.skeleton.setFlipX(facingDirection == 1);
        gunAnimation.skeleton.skeleton.setFlipX(facingDirection == 1);
        applyRotation();
        savePosition();
        animation.update();
        // Refreshed after animation.update so the bounds follow the current pose.
        collision.updateBounds();
        updateTimers();
        updateStatus();
        updateEffects();
        updateAudio();
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        this.groundOffset = getGroundOffset();
    }

    /**
     * PLAYER_ENTER, PLAYER_EXIT and READY_FOR_ENTER do nothing per frame; they advance only
     * through animation completion or collisions.
     */
    public void updateState() {
        switch (mode) {
            case SWIM:
                updateSwim();
                break;
            case DIE:
                updateDie();
                break;
            case HURT:
                updateHurt();
                break;
            case PLAYER_EXIT:
                updatePlayerExit();
                break;
            case READY_FOR_ENTER:
                updateReady();
                break;
            case PLAYER_ENTER:
                updatePlayerEnter();
                break;
            case DESTRUCTING:
                onDestructing();
                break;
        }
    }

    public void enterState(Mode s) {
        switch (s) {
            case SWIM:
                enterSwim();
                break;
            case DIE:
                enterDie();
                break;
            case HURT:
                enterHurt();
                break;
            case PLAYER_EXIT:
                enterPlayerExit();
                break;
            case READY_FOR_ENTER:
                enterReady();
                break;
            case PLAYER_ENTER:
                enterPlayerEnter();
                break;
            case DESTRUCTING:
                enterDestructing();
                break;
        }
    }

    public void exitState(Mode s) {
        switch (s) {
            case SWIM:
                leaveSwim();
                break;
            case DIE:
                leaveDie();
                break;
            case HURT:
                leaveHurt();
                break;
            case PLAYER_EXIT:
                leavePlayerExit();
                break;
            case READY_FOR_ENTER:
                leaveReady();
                break;
            case PLAYER_ENTER:
                leavePlayerEnter();
                break;
            case DESTRUCTING:
                leaveDestructing();
                break;
        }
    }

    /**
     * The leave hook runs before the field changes and the enter hook after it; setting the
     * current mode again runs both hooks again.
     */
    public void setMode(Mode newMode) {
        exitState(this.mode);
        this.mode = newMode;
        enterState(newMode);
    }

    private void updateSwim() {
        // Resting on ground cancels vertical drift, and a blocked probe from moveAlongGround
        // cancels horizontal speed, before new input is applied.
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0f;
        applyMovement();
        // Eases the effect factor 10% of the way toward 0.1 each frame; from 1 it goes 0.91, then
        // 0.829.
        effectFactor = Utility.lerp(effectFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateTilt();

        // Holding interact starts the fire animation once; animationStateComplete then keeps it
        // looping.
        if (canFireBurst()) {
            animation.setAnimation(fireAnim, false, 1);
        }
    }
    private void updateDie() {

        // Pinned at full strength while the die animation plays.
        effectFactor = 1;
        updateDying(this.deltaTime);

    }
    /**
     * Same as swimming except that no fire animation is started, so movement and aiming continue
     * during the hurt animation.
     */
    private void updateHurt() {
        if (isOnGround) velocity.y = 0;
        if (!canMoveForward) velocity.x = 0f;
        applyMovement();
        effectFactor = Utility.lerp(effectFactor, 0.1f, 0.1f);
        updateGunAnimation();
        updateTilt();
    }
    private void updatePlayerEnter() {

    }
    private void updatePlayerExit() {

    }
    /**
     * Sets the field directly instead of calling setMode, because mode is still null at
     * construction and a switch on a null enum in exitState would throw NullPointerException.
     */
    private void beginEnter() {
        enterState(this.mode = Mode.PLAYER_ENTER);
    }

    private void updateReady() {

    }
    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public void createCollision() {
        // Game.ignoreRewards picks the axis-aligned box variant over the skeleton-shaped
        // collision.
        if (Game.ignoreRewards) collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        else collision = new CollisionSpine(animation.skeleton.skeleton);
    }
    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }
    /**
     * Stops this player's input and shows the level-clear screen.
     */
    @Override
    public void releaseControl() {
        ControllerManager.pauseController(playerIndex);
        ViewGameplay.getInstance().showLevelClear();
    }
    @Override
    public float getBottom() {
        return position.y - collision.getMinY();
    }
    @Override
    public void updateCamera() {
        // Takes the camera only when it is following entity id 100.
        if (CameraController.getTargetEntity().ID == 100) {
            CameraController.setTargetEntity(this);
        }
    }
    @Override
    public void savePosition() {
        savedPosition.x = this.position.x;
        savedPosition.y = this.position.y;
    }
    @Override
    public void onTransfer(PlayerManager.TransferInfo t) {
        // Moving to this layer is the only effect of a transfer here.
        this.collision.setLayer("rideableVehicle");
    }
    @Override
    public void initState() {
        beginEnter();
    }

    @Override
    public void onActivate() {

    }
    @Override
    public void onDeactivate() {

    }
    @Override
    public float getGroundOffset() {
        return collision.getMaxY() - position.y;
    }
    @Override
    public void onGunSwitched(Gun t) {

    }
    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * DESTRUCTING counts as dead, so takeHit ignores damage and handleInput stops re-enabling the
     * controller during the countdown.
     */
    @Override
    public boolean isDead() {
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }

    @Override
    public void updateTimers() {
        // Each time advance reports expiry, the tint flips between white and the hit tint, giving
        // the blink.
        if (tintTimer.advance(this.deltaTime)) {
            if (!tintColor.equals(Color.WHITE)) {
                tintColor.set(1f, 1f, 1f, 1f);
            } else {
                tintColor.set(Enemy.hitTintColor);
            }
        }
        // The get-out countdown ran out with nobody re-entering, so the hull dies.
        if (getOutTimer.advance(this.deltaTime)) {
            setMode(Mode.DIE);
        }
        // Two seconds before the countdown ends, at 60 frames per second, blinking speeds up to a
        // 0.13 s period; for example with a 10 s limit this fires at frame 480 of 600.
        if (getOutTimer.getElapsedFrames() == 60 * maxTimeToGetOut - 120) {
            // Replaces the blink timer with a new 0.13 s one and starts it at once.
            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }


        updateBlink();
        updateBoost();
        updateShield();
        updateRegen();
    }

    @Override
    public boolean isControlled() {
        return controlled;
    }
    @Override
    public void onActionPressed(AG2Action event) {
        // Only SHOOT is handled locally; every other action goes to Player.
        switch (event) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onActionPressed(event);
        }
    }
    @Override
    public void onActionReleased(AG2Action event) {
        switch (event) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionReleased(event);
        }
    }
    /**
     * The forceStop request lasts only one frame because it is cleared on each call.
     */
    public void moveAlongGround() {
        canMoveForward = isPathClear(movingDirection);
        if (!canMoveForward || forceStop) stopHorizontal();
        forceStop = false;
    }

    @Override
    public void takeHit(Entity other, float damage, int damageSourceType) {
        // Ignored hits still tell a bullet with event 12; a hit that lands sends event 11.
        if (isImmune || ignoreDamage || ignoresDamageFrom(other) || isHurt() || isDead() || isTransitioning() || ignoreDamage) {
            if (other != null && other.isBullet)
                other.onExternalEvent(12, this);
            return;
        }

        // Fatal damage skips HURT and goes through onDeath, which starts DESTRUCTING.
        if (isFatalDamage(damage)) {
            onDeath(other, damageSourceType, false, false);
            return;
        } else {
            applyDamage(damage);
            if (other != null) {
                other.onExternalEvent(11, this);
            }
        }

        setMode(Mode.HURT);
    }
    @Override
    public void onSwitchTouched(GameObject switchEntity) {
        // Sends event 603 to the switch, cast as Switch_v2.
        if (isSwitchable()) {
            ((Switch_v2) switchEntity).onExternalEvent(603, this);
        }
    }
    @Override
    public void onEntityTouched(Entity other) {
        // Touching a bullet sends event 12 to its bullet object.
        if (other != null && other.isBullet) {
            other.bullet.onExternalEvent(12, this);
        }
    }
    @Override
    public boolean canJump() {
        return false;
    }
    @Override
    public boolean isSwitchable() {
        return true;
    }
    @Override
    public boolean isVehicle() {
        return true;
    }
    /**
     * Ignores the argument and always runs on the shared player delta time.
     */
    @Override
    public void setDeltaTime(float dt) {
        super.setDeltaTime(Player.playerDeltaTime);
    }

    @Override
    public void onDeath(Entity other, int sourceOfDamage, boolean makeSound, boolean spawnStaticVFX) {
        // Death starts the destructing countdown rather than DIE; DIE follows when the countdown
        // expires or the exit animation ends with no HP.
        if (isImmune || ignoreDamage) return;
        else setMode(Mode.DESTRUCTING);
    }


    private boolean isGetOutFinished() {
        // True while the get-out countdown is running.
        return getOutTimer.isRunning();
    }

    private boolean isTransitioning() {
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    public final boolean canFireBurst() {
        // Fire uses interact, not shoot. Down is excluded because down plus interact starts the
        // exit in handleInput.
        return interactPressed && !downPressed && maxAmmo != 0;
    }

    private void updateGunAnimation() {
        if (shootPressed) {
            // Shoot only switches the gun skeleton between its shoot and stand animations; the
            // bullets come from animation events.
            gunAnimation.setAnimation(Constants.MACHINE_GUN.shootId, false, -1);
        } else {
            gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        }
        updateBodyAngle();
    }

    /**
     * Speeds are stored as magnitudes and the direction is multiplied in separately, so a released
     * key keeps drifting in the last direction while the speed decays.
     */
    public void applyVelocity() {
        this.velocity.x = lerpVelocityX(targetVelocityX);
        this.position.x += this.velocity.x * movingDirection * deltaTime;
        this.velocity.y = lerpVelocityY(targetVelocityY);
        this.position.y += this.velocity.y * verticalDirection * deltaTime;
    }

    public float lerpVelocityX(float target) {
        // A zero target goes through Utility.applyDeadZone with the same lerp speed instead of the
        // lerp.
        if (target == 0) {
            return Utility.applyDeadZone(velocity.x, horizontalLerpSpeed);
        } else return Utility.lerp(velocity.x, target, horizontalLerpSpeed);
    }

    public float lerpVelocityY(float target) {
        if (target == 0) {
            return Utility.applyDeadZone(velocity.y, verticalLerpSpeed);
        } else return Utility.lerp(velocity.y, target, verticalLerpSpeed);
    }

    private void updateGunBone() {
        float x = gunBone.getWorldX();
        float y = gunBone.getWorldY();
        gunAnimation.applyPosition(x, y, rotation);
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    private void handleInput() {
        // Down plus interact exits, unless a transition is already under way, which also keeps the
        // exit from re-triggering. Down alone hides the controller; otherwise a driven, live hull
        // keeps it enabled.
        if (downPressed && !isTransitioning()) {
            if (interactPressed) {
                setMode(Mode.PLAYER_EXIT);
            } else {
                ControllerManager.onHide();
            }
        } else if (isControlled() && !isDead()) {
            ControllerManager.onEnable();
        }
    }

    /**
     * HP drops to zero, the player-out effect is attached at playerInBone, and the blink and
     * get-out countdown start. The looping sound 365 reports its handle through onSound so the
     * death events can stop it.
     */
    private void enterDestructing() {
        currentHP = 0.0f;
        ControllerManager.resetController(playerIndex);
        effect = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) {
            tintColor.set(Enemy.hitTintColor);
        }
        tintTimer.start();
        getOutTimer.start();
        SoundManager.playSoundWithDefaultsAndCallback(365, true, this);
    }

    /**
     * Both timers stop so updateTimers cannot switch to DIE again or keep blinking during the die
     * animation.
     */
    private void enterDie() {
        currentHP = 0.0f;
        this.tintColor.set(1f, 1f, 1f, 1f);
        tintTimer.stop();
        getOutTimer.stop();
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        animation.setAnimation(dieAnim, false, 1);
        targetRotation = 0f;
    }

    private void enterHurt() {
        animation.setAnimation(hurtAnim, false, 1);
        startHurtBlink();
        onHurt();
    }

    /**
     * Takes control and clears any leftover effect; the extra animation.update applies the enter
     * pose at once.
     */
    private void enterPlayerEnter() {
        ControllerManager.useDefaultLayout();
        controlled = true;
        removeRide();
        animation.setAnimation(enterAnim, false, 1);
        animation.update();
    }

    private void enterPlayerExit() {
        animation.setAnimation(exitAnim, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
    }

    public final void enterSwim() {
        animation.setAnimation(swimAnim, false, -1);
        showGun = true;
    }

    /**
     * The player-in effect is shown only while the get-out countdown is not running.
     */
    private void enterReady() {
        if (!isGetOutFinished()) {
            effect = VFX.createVFX(VFX.PLAYER_IN, this.playerInBone.getWorldX(), this.playerInBone.getWorldY(), true, -1, 0.0f, 2.0f, false, 1, 1, 1, 1, playerInBone, this, false, false);
        }
        animation.setAnimation(readyAnim, false, -1);
    }

    private void leaveDestructing() {
        removeRide();
    }

    /**
     * Marks the attached effect for removal, if there is one.
     */
    public void removeRide() {
        if (effect != null) effect.setRemove(true);
    }

    private void leaveDie() {
    }

    private void leaveHurt() {
    }

    private void leavePlayerEnter() {
        // The gun starts each ride aimed at 180 degrees.
        aimAngle = 180f;
        HUDManager.selectSlot(type);
    }

    /**
     * Runs when the exit animation completes and setMode leaves PLAYER_EXIT. It drops control,
     * fills the transfer info so the player spawns visible at the ride bone, begins the transfer,
     * and deactivates this hull.
     */
    private void leavePlayerExit() {
        ControllerManager.useDefaultLayout();
        ControllerManager.onStop();
        controlled = false;
        Point spawnPoint = new Point(rideBone.getWorldX(), rideBone.getWorldY());
        PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
        info.sourceEntity = this;
        info.transferType = type;
        info.wasHidden = false;
        info.wasLocked = false;
        info.spawnPosition = spawnPoint;
        HUDManager.refresh();
        ViewGameplay.playerManager.beginTransfer(this);
        setActiveState(false);
    }

    private void leaveReady() {
        removeRide();
    }

    public final void leaveSwim() {

    }

    @Override
    public void loadAnimations(EntityMapInfo data) {
        // initAnimations must come first: it creates the hull animation and sets gunBoneName
        // before the bone lookups below. Spine's findBone returns null for a missing name.
        initAnimations();
        animation.setAnimation(swimAnim, false, -1);
        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton, true);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        gunBone = animation.skeleton.skeleton.findBone(gunBoneName);
        gunPivotBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        fireBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        secondaryRootBone = gunAnimation.skeleton.skeleton.getRootBone();
        onGraphicsLoaded();

    }

    public final void initAnimations() {
        // Any type other than 51, including 52, uses the SUBMARINE_3 assets.
        if (type != 51) {
            BitmapCacher.loadSubmarine3();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine3Skeleton);
            swimAnim = Constants.SUBMARINE_3.idleId;
            dieAnim = Constants.SUBMARINE_3.destroyedId;
            hurtAnim = Constants.SUBMARINE_3.hurtId;
            enterAnim = Constants.SUBMARINE_3.standToPlayerRideId;
            readyAnim = Constants.SUBMARINE_3.standToPlayerRideEnemyId;
            exitAnim = Constants.SUBMARINE_3.playerRideToStandId;
            fireAnim = Constants.SUBMARINE_3.shootId;
            turnAnim = Constants.SUBMARINE_3.flipId;
            gunBoneName = "MGgun";
            shootBone = animation.skeleton.skeleton.findBone("shootBone");
            rideBone = animation.skeleton.skeleton.findBone("ride");
        } else {
            BitmapCacher.loadSubmarine2();
            animation = new SkeletonAnimation(this, BitmapCacher.submarine2Skeleton);
            swimAnim = Constants.SUBMARINE_2.idleId;
            dieAnim = Constants.SUBMARINE_2.destroyedId;
            hurtAnim = Constants.SUBMARINE_2.hurtId;
            enterAnim = Constants.SUBMARINE_2.standToPlayerRideId;
            readyAnim = Constants.SUBMARINE_2.standToPlayerRideEnemyId;
            exitAnim = Constants.SUBMARINE_2.playerRideToStandId;
            turnAnim = Constants.SUBMARINE_2.flipId;
            fireAnim = Constants.SUBMARINE_2.shootId;
            gunBoneName = "MGgun";
            shootBone = animation.skeleton.skeleton.findBone("shootBone");
            rideBone = animation.skeleton.skeleton.findBone("ride");

            shotOffsetCount = 7;
            // Three lasers, at -7, 0 and 7 degrees from horizontal.
            shotOffsets = new int[]{-7, 0, 7};

        }
    }

    @Override
    public void _deallocateClass() {
        // Releases the owned timers, config and gun skeleton, and clears the bone references
        // before the superclass cleanup.
        if (disposed) return;
        disposed = true;
        if (attributes != null)
            attributes.dispose();
        attributes = null;
        if (tintTimer != null)
            tintTimer.clearDead();
        tintTimer = null;
        if (getOutTimer != null)
            getOutTimer.clearDead();
        getOutTimer = null;
        mode = null;
        if (gunAnimation != null)
            gunAnimation.deallocate();
        gunAnimation = null;
        gunBone = null;
        gunPivotBone = null;
        fireBone = null;
        shootBone = null;
        rideBone = null;
        shotOffsets = null;
        super._deallocateClass();
        disposed = false;
    }

    public static void _deallocateStatic() {
    }

    /**
     * Resets every CSV-derived static except hurtBlinkTime, which loadConfig also writes.
     */
    public static void _initStatic() {
        machineGunOffset = 0;
        machineGunDamage = 0;
        missileDamage = 0;
        bodyRotLerpSpeed = 0;
        machineGunLerpSpeed = 0;
        originalVelXLerpSpeed = 0f;
        swimSpeedHorizontal = 0;
        swimSpeedVertical = 0;
        maxHPSubmarine = 0;
        maxAmmoSubmarine = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    public void stopMovement() {
        this.targetVelocityX = 0;
        this.targetVelocityY = 0;
    }

    /**
     * When both keys of a pair are held, the later check wins: right over left and down over up.
     * The direction fields persist after release; only the targets are reset.
     */
    public void applyDirectionInput() {
        if (this.leftPressed) {
            movingDirection = -1;
            setHorizontalSpeed();
        }
        if (this.rightPressed) {
            movingDirection = 1;
            setHorizontalSpeed();
        }
        if (this.upPressed) {
            verticalDirection = -1;
            setVerticalSpeed();
        }
        if (this.downPressed) {
            verticalDirection = 1;
            setVerticalSpeed();
        }
    }

    public void setHorizontalSpeed() {
        targetVelocityX = swimSpeedHorizontal;
        // Locked movement keeps the direction but zeroes the target, so the hull eases to a stop.
        if (movementLocked) {
            targetVelocityX = 0;
        }
    }

    public void setVerticalSpeed() {
        targetVelocityY = swimSpeedVertical;
        if (movementLocked) {
            targetVelocityY = 0;
        }
    }

    public final void fireForType() {
        // Types without a case fire nothing.
        if (type == 51) {
            fireSpread();
        } else if (type == 52) {
            fireRoundingBullet();
        }
    }

    public final void fireSpread() {
        for (int i = 0; i < shotOffsets.length; i++) {
            fireBullet(shotOffsets[i]);
        }
    }

    /**
     * With angle 7 and facing -1, the velocity is about (-0.99, 0.12) and rot is 7; with facing 1
     * it is about (0.99, -0.12) and rot is -173.
     */
    public final void fireBullet(int angle) {
        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();
        float xVel = Utility.cosDegrees(angle);
        float yVel = -Utility.sinDegrees(angle);
        float rot = ((facingDirection == -1) ? angle : angle - 180);
        float dmg = (isBoosted ? missileDamage * Player.damageBoostMultiplier : missileDamage * 1f);
        // The damage goes into both damage and hp, and damage is passed through setup as the
        // damage value.
        bulletData.hp = bulletData.damage = dmg;
        bulletData.setMotionValues(x, y, xVel * facingDirection, yVel * facingDirection, getScaleX(), getScaleY(), rot, bulletData.damage, false, drawOrder + 1);
        LaserBullet.spawnFromPool(bulletData);
        ScoreManager.accuracy.recordShot(this.ID, null);
    }

    public final void fireRoundingBullet() {
        float x = shootBone.getWorldX();
        float y = shootBone.getWorldY();
        // Always horizontal: facing -1 gives angle 0 and velocity (-1, 0), and facing 1 gives 180
        // and about (1, 0).
        float angle = (facingDirection == -1) ? 0 : 180;
        float xVel = -Utility.cosDegrees(angle);
        float yVel = Utility.sinDegrees(angle);
        float dmg = (isBoosted ? missileDamage * damageBoostMultiplier : missileDamage * 1f);
        bulletData.hp = bulletData.damage = dmg;
        bulletData.setMotionValues(x, y, xVel, yVel, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1);
        RoundingBullet.spawn(bulletData);
        ScoreManager.accuracy.recordShot(this.ID, null);
    }

    public void applyRotation() {
        // The body eases toward its tilt, while the gun bone gets aimAngle directly because
        // updateBodyAngle already paced it.
        rotation = Utility.lerp(rotation, targetRotation, bodyRotLerpSpeed);
        fireBone.setRotation(aimAngle);
    }

    public boolean isPathClear(float movingDirection) {
        // Probes half the collision width ahead, plus one frame of velocity, in the moving
        // direction.
        float xOffset = getCollisionWidth() / 2.0f * movingDirection;
        probeX = position.x + xOffset + velocity.x * movingDirection;
        probeY = position.y - velocity.y;
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(probeX, probeY, CollisionPoly.FLAG_IGNORE_PLAYER);
        if (poly != null) {
            // Pass-through, hurt-only and death polygons never block; the hurt-only kind deals its
            // damage first, with source 2 for shock and 1 otherwise.
            if (poly.ignoresTopAndSide || poly.ignoresPlayer) return true;
            if (poly.hurtNoCollisionCollider) {
                takeHit(null, poly.damage, poly.shock ? 2 : 1);
                return true;
            }
            if (poly.deathCollider) return true;
            float polyX = Utility.nearestValue(poly.getXRange(poly.valueX), position.x);
            // If the leading edge is past the polygon's nearest x edge, the hull is pushed back
            // flush. For example, with width 100 and direction 1 at x 500, the edge at 550 is past
            // a wall at 540, so x becomes 490.
            if ((this.position.x + xOffset) * movingDirection > movingDirection * polyX) {
                this.position.x = polyX - xOffset;
                if (poly.hurtCollider) {
                    takeHit(null, poly.damage, poly.shock ? 2 : 1);
                }
                return false;
            }
        }

        return true;
    }
}

/*
 * Runs a tank that a player can board, drive, shoot from and leave. The tank is a body skeleton
 * plus a separate machine-gun skeleton that is kept on the body's turret bone. A state machine
 * over Mode drives it: setMode runs the old mode's exit handler and then the new mode's start
 * handler, updateModeLogic runs the current mode's per-frame handler, and animation-complete and
 * animation-event callbacks move it on. update ties these together every frame with ground and
 * wall probes against PolygonMap, slope-following rotation, input, timers and skeleton flipping.
 * Tuning comes from a CSV config that map attributes can override per instance, and is kept in
 * static fields that all tanks share.
 */
package com.taltavik.newgameproject.player.rides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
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
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Implements SoundCallBack so that onSound can record the play id of the looping destruction
 * sound, which animationEvent later stops.
 */
public class PlayerTank extends Player implements SoundCallBack {

    public ConfigrationAttributes config;
    /**
     * Each construction of any tank overwrites these static tuning values in loadConfigValues, so
     * all tanks use the values loaded most recently; _initStatic sets them back to zero.
     */
    public static float runSpeed;
    public static float machineGunOffset;
    /**
     * Speed magnitude the tank is easing toward, with no sign. applyVelocity applies the direction
     * through movingDirection, and stopVelocity resets it to 0 at the start of every movement
     * step.
     */
    public float targetVelX;
    public static float originalVelXLerpSpeed;
    /**
     * Copied from the static originalVelXLerpSpeed once, at construction, so a later tank that
     * loads a different config does not change it for this instance.
     */
    public final float lerpSpeed;
    public static float maxHPTank;
    public static float maxAmmo;
    /**
     * Starts at maxAmmo; STAND and MOVE enter SHOOT only while this is not zero.
     */
    public float ammo;
    public Mode mode;
    public SkeletonAnimation gunAnimation; //machine gun
    public static float machineGunLerpSpeed;
    /**
     * Filled in by loadAnimationsForType for the tank's type. animationStateComplete compares the
     * completed track id against these fields to decide the next mode.
     */
    public int standAnim, moveForwardAnim, moveBackAnim, shootAnim, dieAnim, turnAroundAnim, turnAnim, hurtAnim, readyForEnterAnim, exitAnim;

    public int startFacing;           //facing the tank has to end up with after the turn-around animation

    /**
     * tintTimer toggles the hit tint while the tank is destructing; when exitTimer completes, the
     * tank is forced into DIE.
     */
    public Timer tintTimer, exitTimer;
    public static float maxTimeToGetOut, maxTimeToTint;
    public boolean showGun;             //gun skeleton is drawn only while true
    public Bone turretBone, muzzleBone, tankBone, explosionBone;
    public static float machineGunDamage, missileDamage;
    /**
     * Distance from the gun skeleton's "bone4" to that skeleton's root, measured once after
     * applyPosition has placed it. It is the length of the spawn offset for machine-gun bullets.
     */
    public final float muzzleDistance;
    /**
     * Starts at machineGunOffset and changes sign after every machine-gun shot, so successive
     * bullets start on alternate sides of the aim line.
     */
    public float gunAngleOffset;
    /**
     * Gun aim in degrees, eased toward the input direction by updateTargetAngle: 90 for up alone,
     * 270 for down alone, and 0 or 180 horizontally depending on facingDirection.
     */
    public float targetAngle;
    public BulletData machineGunBulletData;
    public String gunBoneName;

    public boolean deallocated = false;
    public float height;
    /**
     * Holds the play id reported by onSound for sound 365, which animationEvent passes to
     * stopSoundInstance.
     */
    public long lastEventTime;
    /**
     * Signed ground angle found in handleGroundCollision. canMoveTo also uses it when it sets up
     * its wall probe.
     */
    public float slopeAngle;
    public VFXData bouncyBallImpactVFX;

    public PlayerTank(int i, int facing, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(i, bulletData, null);
        // entityMapInfo must be set before loadConfigValues, because getFloatConfig reads its
        // attributes first and only falls back to the CSV.
        this.entityMapInfo = entityMapInfo;
        // initState sets mode to PLAYER_ENTER and runs only the start handler. It cannot go
        // through setMode here: mode is still null, and exitMode's switch on a null enum would
        // throw NullPointerException.
        initState();
        loadConfig();
        // Runs after loadConfig because every lookup falls back to config.attributes; the timers,
        // HP, ammo and lerpSpeed set below depend on the statics it fills.
        loadConfigValues();
        tintColor = new Color();
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer = new Timer(maxTimeToTint);
        exitTimer = new Timer(maxTimeToGetOut);
        lerpSpeed = originalVelXLerpSpeed;
        maxHP = currentHP = maxHPTank;
        ammo = maxAmmo;
        startFacing = facing;
        showGun = false;
        damage = machineGunDamage;

        // loadAttributes is called with the CSV config, while the per-instance overrides were
        // already applied to the static tuning values above.
        loadAttributes(config);

        // Places the gun skeleton at the tank's position before the bone distance below is
        // measured from it.
        gunAnimation.applyPosition(position.x, position.y, rotation);

        muzzleDistance = Utility.distance(tankBone.getWorldX(), tankBone.getWorldY(), secondaryRootBone.getWorldX(), secondaryRootBone.getWorldY());
        gunAngleOffset = machineGunOffset;

        machineGunBulletData = new BulletData();

        // Prepares the bullet pools used by PlayerTankMachineGunBullet.spawn and
        // PlayerCustomBullet.createFromPool before this tank can fire.
        Bullet.initPlayerMachineGunPool();
        Bullet.initPlayerCustomPool();
    }


    /**
     * Assigns mode directly and then calls enterMode, skipping exitMode, which is needed while
     * mode is still null.
     */
    private void beginEnterMode() {
        enterMode(mode = Mode.PLAYER_ENTER);
    }

    private boolean isExitTimerFinished() {
        return exitTimer.isRunning();
    }

    private boolean isEntering() {
        // Covers boarding, leaving and waiting to be boarded. takeHit ignores damage in these
        // modes, and handleInput will not start another exit during them.
        return mode == Mode.PLAYER_ENTER || mode == Mode.PLAYER_EXIT || mode == Mode.READY_FOR_ENTER;
    }

    private boolean isHurt() {
        return mode == Mode.HURT;
    }

    /**
     * Type codes handled as tanks. loadAnimationsForType and fireByType branch on the same four
     * values.
     */
    public static boolean isTankType(int type) {
        return type == 21 || type == 19 || type == 85 || type == 22;
    }

    private void loadConfig() {
        // Loads the CSV only on first use, so a config that is already set is kept.
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/PlayerTank.csv");
        }
    }

    private void updateMovement() {
        // Clears the target speed first, so the tank eases back toward rest on any frame where
        // neither left nor right is held.
        stopVelocity();
        updateMoveDirection();
        applyVelocity();
    }

    private void loadConfigValues() {

        runSpeed = getFloatConfig("runSpeedTank");
        maxHPTank = getFloatConfig("maxHPTank");
        maxAmmo = getFloatConfig("maxAmmoTank");
        machineGunLerpSpeed = getFloatConfig("machineGunLerpSpeed");
        maxTimeToGetOut = getFloatConfig("maxTimeToGetOut");
        maxTimeToTint = getFloatConfig("maxTimeToTint");
        originalVelXLerpSpeed = getFloatConfig("originalVelXLerpSpeed");
        machineGunDamage = getFloatConfig("machineGunDamage");
        missileDamage = getFloatConfig("missileDamage");
        hurtBlinkTime = getFloatConfig("hurtBlinkTime");
        machineGunOffset = getFloatConfig("machineGunOffset");
        bouncyBallImpactVFX = VFXData.parseSpec(getStringConfig("bouncyBallImpactVFX"));
        bouncyBallImpactVFX = VFXData.parseSpec(getStringConfig("bouncyBallImpactVFX"));
    }

    private String getStringConfig(String key) {

        // A map attribute for the key takes priority; otherwise the CSV value is used.
        // getOrDefault evaluates the CSV lookup in both cases.
        return entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key));
    }

    private float getFloatConfig(String key) {

        // Uses the same override order as getStringConfig. Float.parseFloat throws if neither
        // source has the key, since null cannot be parsed.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
    }

    public static void _initStatic() {
        machineGunOffset = 0;
        originalVelXLerpSpeed = 0;
        runSpeed = 0;
        maxHPTank = 0;
        maxAmmo = 0;
        machineGunLerpSpeed = 0;
        maxTimeToGetOut = 0;
        maxTimeToTint = 0;
        machineGunDamage = 0;
        missileDamage = 0;
    }


    private void updateTargetAngle() {

        // -999 marks a frame with no aiming input, in which case targetAngle keeps its current
        // value.
        float newTargetAngle = -999f;

        if (upPressed && !rightPressed && !leftPressed)
            newTargetAngle = 90f;
        if (downPressed && !rightPressed && !leftPressed)
            newTargetAngle = 270f;


        // When facingDirection is 1 the horizontal angles are mirrored: right aims at 180 and left
        // at 0. animationEvent multiplies the bullet's x direction by facingDirection, so both end
        // up moving the way the key points.
        if (facingDirection == 1) {
            if (rightPressed) {
                newTargetAngle = 180f;
                if (upPressed)
                    newTargetAngle = Player.getUpLeftAngle();
                else if (downPressed)
                    newTargetAngle = Player.getDownLeftAngle();


            } else if (leftPressed) {
                newTargetAngle = 0f;
                if (upPressed)
                    newTargetAngle = Player.getUpRightAngle();
                else if (downPressed)
                    newTargetAngle = Player.getDownRightAngle();
            }
        } else {
            // With no horizontal key, only the pure up or down angle set above can apply.
            if (!rightPressed && !leftPressed)
                ; //do nothing

            else if (rightPressed) {
                newTargetAngle = 0;
                if (upPressed)
                    newTargetAngle = Player.getUpRightAngle();
                else if (downPressed)
                    newTargetAngle = Player.getDownRightAngle();
            } else if (leftPressed) {
                newTargetAngle = 180;
                if (upPressed)
                    newTargetAngle = Player.getUpLeftAngle();
                else if (downPressed)
                    newTargetAngle = Player.getDownLeftAngle();
            }
        }


        if (newTargetAngle != -999) {
            // Turns targetAngle by a fixed machineGunLerpSpeed degrees per call, in the direction
            // given by the sign of the shortest angle difference. Utility.addAngles keeps the
            // result wrapped.
            float signDiff = Utility.signNonZero(Utility.angleDifference(targetAngle, newTargetAngle));
            float delta = signDiff * machineGunLerpSpeed;
            targetAngle = Utility.addAngles(targetAngle, delta);

            // Snaps to the goal once the remaining gap is no larger than one step. For example,
            // with a step of 10 and targetAngle 85 heading for 90, one step gives 95, the gap of 5
            // is within 10, and the angle becomes exactly 90 instead of swinging back and forth.
            if (Math.abs(Utility.angleDifference(targetAngle, newTargetAngle)) <= Math.abs(delta))
                targetAngle = newTargetAngle;
        }
    }

    private void onDestructing() {

        removeEffect();

    }

    private void onDestructingUpdate() {

    }

    private void syncGunBone() {

        // Puts the gun skeleton on the turret bone's world position every frame; the body's
        // rotation is passed in as well.
        float x = turretBone.getWorldX();
        float y = turretBone.getWorldY();
        gunAnimation.applyPosition(x, y, rotation);

    }

    private void onDie() {

    }

    private void onDieUpdate() {

    }

    public void onHurt() {

    }

    private void onHurtUpdate() {

        updateTargetAngle();
    }

    private void handleInput() {

        // Holding down while pressing interact starts the exit sequence. Holding down alone hides
        // the on-screen controller, and otherwise a controlled, living tank keeps it enabled.
        if (downPressed && !isEntering()) {
            if (interactPressed)
                setMode(Mode.PLAYER_EXIT);
            else
                ControllerManager.onHide();
        } else if (isControlled() && !isDead())
            ControllerManager.onEnable();

    }

    /**
     * Runs when PLAYER_ENTER ends, so the gun skeleton appears and the HUD selects this tank's
     * slot only after the boarding animation has finished.
     */
    private void onPlayerEnter() {

        showGun = true;
        HUDManager.selectSlot(type);
    }

    private void onPlayerEnterUpdate() {

        animation.update();
    }

    /**
     * Starts the timed destruction that follows non-instant death. HP is zeroed, the controller is
     * reset, the player-out effect is attached to the playerIn bone, the hit tint and its blink
     * timer start, and looping sound 365 starts. exitTimer limits how long the tank lasts before
     * updateTimers forces DIE.
     */
    private void onDestructingStart() {

        currentHP = 0;
        ControllerManager.resetController(playerIndex);
        effect = VFX.createVFX(VFX.PLAYER_OUT, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);
        if (tintColor != null) {
            tintColor.set(Enemy.hitTintColor);
        }
        tintTimer.start();
        // Passing this as the callback lets onSound store the play id in lastEventTime, so the
        // sound can be stopped later.
        SoundManager.playSoundWithDefaultsAndCallback(365, true, this);
        exitTimer.start();
        if (showTutorial != null)
            showTutorial.tryActivateByPlayer();
    }

    /**
     * Runs when PLAYER_EXIT ends. Control goes back to the on-foot player through a transfer with
     * wasHidden and wasLocked false, and the tank is then deactivated.
     */
    private void onPlayerExit() {

        ControllerManager.useDefaultLayout();
        ControllerManager.onDisable();
        controlled = false;
        PlayerManager.TransferInfo i = ViewGameplay.playerManager.getTransferInfo();
        i.sourceEntity = this;
        i.transferType = type;
        i.wasHidden = false;
        i.wasLocked = false;
        ViewGameplay.playerManager.beginTransfer(this);
        HUDManager.refresh();
        setActiveState(false);

    }

    private void onPlayerExitUpdate() {

    }

    /**
     * HP is set to zero again because DIE can be entered straight from exitTimer or from the exit
     * animation. Tint blinking stops, and dieAnim's track events later drive the explosions and
     * the control handover.
     */
    private void onDieStart() {

        currentHP = 0;
        tintColor.set(1f, 1f, 1f, 1f);
        tintTimer.stop();
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        animation.setAnimation(dieAnim, false, 1);
    }

    private void onReadyForEnterUpdate() {

    }

    /**
     * Starts the hurt animation once; its completion in animationStateComplete returns the tank to
     * STAND.
     */
    private void onHurtStart() {

        animation.setAnimation(hurtAnim, false, 1);
        startHurtBlink();
        playHurtEffects();
    }

    /**
     * Gives the tank control and starts the turn-around animation. The gun aim is reset to 180 to
     * start.
     */
    private void onPlayerEnterStart() {

        ControllerManager.useDefaultLayout();
        controlled = true;

        removeEffect();

        animation.setAnimation(turnAroundAnim, false, 1);
        targetAngle = 180;
    }

    private void onPlayerExitStart() {

        animation.setAnimation(exitAnim, false, 1);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
    }

    private void onReadyForEnterStart() {

        // Spawns the player-in effect only while isExitTimerFinished returns false, which is when
        // exitTimer is not running.
        if (!isExitTimerFinished())
            effect = VFX.createVFX(VFX.PLAYER_IN, playerInBone.getWorldX(), playerInBone.getWorldY(), true, -1, 0, 2, false, 1, 1, 1, 1, playerInBone, this, false, false);

        animation.setAnimation(readyForEnterAnim, false, -1);
    }

    @Override
    public boolean isShooting() {
        return shootPressed;
    }

    @Override
    public void createCollision() {
        // The collision is an AABB built from the body skeleton's bounding boxes, so its width and
        // height change with the current animation.
        collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
    }

    public final void playStandAnim() {

        animation.setAnimation(standAnim, false, -1);
    }

    public enum Mode {
        STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING;

        public static Mode[] allModes() {
            // Returns a new array on every call.
            return new Mode[]{STAND, MOVE, DIE, SHOOT, HURT, PLAYER_ENTER, READY_FOR_ENTER, PLAYER_EXIT, DESTRUCTING};
        }
    }

    public final void onReadyForEnterEnd() {

        removeEffect();

    }

    @Override
    public float getCollisionWidth() {
        return collision.getWidth();
    }

    /**
     * Runs the handler for the mode being left. For PLAYER_ENTER, PLAYER_EXIT, READY_FOR_ENTER and
     * DESTRUCTING these handlers do real work: showing the gun, handing control back, or removing
     * the attached effect.
     */
    public void exitMode(Mode mode) {

        switch (mode) {
            case MOVE:
                onMove();
                break;
            case STAND:
                onStand();
                break;
            case DIE:
                onDie();
                break;
            case SHOOT:
                onShoot();
                break;
            case HURT:
                onHurt();
                break;
            case PLAYER_ENTER:
                onPlayerEnter();
                break;
            case PLAYER_EXIT:
                onPlayerExit();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterEnd();
                break;
            case DESTRUCTING:
                onDestructing();
                break;
        }

    }

    public final void onMove() {

    }

    @Override
    public void releaseControl() {
        ControllerManager.pauseController(playerIndex);
        ViewGameplay.getInstance().showLevelClear();
    }

    @Override
    public float getBottom() {

        // collision.getMinY is subtracted from position.y. updateGroundCollision for type 85 adds
        // this result back to the ground height when it places the tank.
        float h = collision.getMinY();
        return position.y - h;
    }

    public final void onShoot() {
    }

    @Override
    public void handleGroundCollision(CollisionPoly groundPoly, float gy) {
        // intersections is read as pairs: an even index holds a ground y and the next index holds
        // the slope angle at that point. nearestEvenIndex picks the pair whose y is closest to gy.
        slopeAngle = 0.0f;
        float[] intersections = groundPoly.getVerticalIntersections(groundPoly.valueW);
        int indexOfNearestY = Utility.nearestEvenIndex(intersections, gy);
        float groundY = intersections[indexOfNearestY];

        slopeAngle = intersections[indexOfNearestY + 1];
        // Before negating, 360 is subtracted when the angle is more than 180 away from the current
        // rotation. For example, rotation 10 and a ground angle of 350 give -10, so the tank turns
        // 20 degrees instead of 340.
        if (Math.abs(rotation - slopeAngle) > 180) slopeAngle -= 360;
        slopeAngle = -slopeAngle;

        // An angle of exactly 90 is treated as flat. Any other slope is multiplied by
        // movingDirection, so driving the other way across the same slope tilts the tank the other
        // way.
        if (slopeAngle == 90) slopeAngle = 0;
        else slopeAngle *= movingDirection;

        //rotate
        if (Math.abs(rotation - slopeAngle) > 180) slopeAngle -= 360;

        final float lerpSpeed = 0.4f;

        // Each call covers 40 percent of the remaining gap. For example, rotation 0 toward a slope
        // of 20 gives 8, then 12.8, and so on.
        rotation = Utility.lerp(rotation, slopeAngle, lerpSpeed); //tank gradually rotates along with ground


        // Slopes steeper than 70 degrees either way count as no ground. The tank is not snapped
        // onto them and is not registered with the polygon.
        if (Math.abs(slopeAngle) > 70) { //too steep to stand on

            isOnGround = false;
            return;
        }


        // Registers the tank on the polygon and snaps its y so that the body sits groundOffset
        // above the intersection.
        groundPoly.overlappingPolygons.add(this);
        this.groundPoly = groundPoly;
        position.y = groundY - groundOffset;   //put on ground
        this.groundAngle = slopeAngle;
    }


    public final void onStand() {

    }

    /**
     * Finds the ground under two x positions, h and k, and returns the angle of the line between
     * them. Probes step 50 units in +y from refY. A probe at refY+250 still ends the search with
     * defaultAngle even if it finds a polygon, so only refY+50 to refY+200 can succeed.
     */
    public float computeSlopeAngle(float h, float k, float refY, float defaultAngle) {
        float longY = refY;
        float shortY = refY;

        CollisionPoly poly = null;
        while (poly == null) {
            longY += 50;
            poly = PolygonMap.getInstance().getPolygonAt(h, longY);
            if (longY - refY > 200)
                return defaultAngle;
        }

        // Of the polygon's y extents at h, the one closest to refY is taken as the ground height
        // there.
        float longOtherY = Utility.nearestValue(poly.getYRange(h), refY);

        poly = null;

        while (poly == null) {
            shortY += 50;
            poly = PolygonMap.getInstance().getPolygonAt(k, shortY);
            if (shortY - refY > 200)
                return defaultAngle;
        }

        float shortOtherY = Utility.nearestValue(poly.getYRange(k), refY);

        //compute angle
        float x = h - k;
        float y = longOtherY - shortOtherY;

        // If h equals k, which updateRotation gets with a zero collision width, the angle cannot
        // be computed and the default is kept.
        if (x != 0) {
            float angle = Utility.angleDegrees(Math.abs(x), Math.abs(y));
            // The magnitude comes from the absolute offsets. It is made negative when the height
            // difference is negative, and the whole value is then negated.
            angle = (y < 0) ? -angle : angle;
            return -angle;
        } else {
            return defaultAngle;
        }
    }

    public float computeVelocityX(float targetVelX) {

        float vx = velocity.x;

        // With a target of zero, the current speed is passed through Utility.applyDeadZone with
        // lerpSpeed. Otherwise the speed moves lerpSpeed of the way to the target: with lerpSpeed
        // 0.2, a speed of 0 and a target of 10, the result is 2.
        if (targetVelX == 0)
            vx = Utility.applyDeadZone(velocity.x, lerpSpeed);
        else
            vx = Utility.lerp(velocity.x, targetVelX, lerpSpeed);

        return vx;

    }

    @Override
    public void takeHit(Entity other, float damage, int damageType) {
        // A hit that is ignored still sends event 12 to the bullet that caused it. A hit that
        // lands sends event 11.
        boolean imune = isImmune || isInvincible;
        if (imune || ignoresDamageFrom(other) || isHurt() || isDead() || isEntering()) {
            if (other != null && other.isBullet) {
                other.onExternalEvent(12, this);
            }
            return;
        }

        // Fatal damage goes through onDeath with instant false, which leads to DESTRUCTING. Lesser
        // damage subtracts HP and enters HURT, and while in HURT further hits are ignored.
        if (isFatalDamage(damage)) {
            onDeath(other, damageType, false, false);
        } else {
            applyDamage(damage);
            if (other != null) {
                other.onExternalEvent(11, this);
            }

            setMode(Mode.HURT);
        }

    }

    @Override
    public void onSwitchTouched(GameObject g) {

        // isSwitchable always returns true here. The cast assumes that onCollision routes only
        // objects with ID 9992 to this method.
        if (isSwitchable()) {
            ((Switch_v2) g).onExternalEvent(603, this);

        }
    }

    /**
     * Chooses the skeleton, animation ids and muzzle bone by type: 21, 85 and 22 have their own
     * cases, and every other type, 19 included, gets the default tank. Only the default case also
     * changes the shared bulletData.
     */
    public final void loadAnimationsForType() {

        switch (type) {

            case 21:
                BitmapCacher.loadTank3();
                animation = new SkeletonAnimation(this, BitmapCacher.tank3Skeleton);
                standAnim = Constants.SMALL_TANK.t3StandId;
                moveForwardAnim = Constants.SMALL_TANK.t3RunForwardId;
                moveBackAnim = Constants.SMALL_TANK.t3RunBackwardId;
                shootAnim = Constants.SMALL_TANK.t3ShootId;
                dieAnim = Constants.SMALL_TANK.destroyedId;
                hurtAnim = Constants.SMALL_TANK.t3HurtId;
                turnAroundAnim = Constants.SMALL_TANK.t3StandToPlayerRideId;
                readyForEnterAnim = Constants.SMALL_TANK.t3StandToPlayerRideEnemyId;
                exitAnim = Constants.SMALL_TANK.t3PlayerRideToStandId;
                turnAnim = Constants.SMALL_TANK.t3FlipId;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
                break;

            case 85:
                BitmapCacher.loadMotherBot();
                animation = new SkeletonAnimation(this, BitmapCacher.motherBotSkeleton);
                standAnim = Constants.MOTHER_BOT.standId;
                moveForwardAnim = Constants.MOTHER_BOT.walkId;
                moveBackAnim = Constants.MOTHER_BOT.walkBackwardId;
                shootAnim = Constants.MOTHER_BOT.shootId;
                dieAnim = Constants.MOTHER_BOT.destroyedId;
                hurtAnim = Constants.MOTHER_BOT.hurtId;
                turnAroundAnim = Constants.MOTHER_BOT.standToPlayerRideId;
                exitAnim = Constants.MOTHER_BOT.playerRideToStandId;
                readyForEnterAnim = Constants.MOTHER_BOT.standToPlayerRideEnemyId;
                turnAnim = Constants.MOTHER_BOT.flipId;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
                break;

            case 22:
                BitmapCacher.loadTank4();
                animation = new SkeletonAnimation(this, BitmapCacher.tank4Skeleton);
                standAnim = Constants.SMALL_TANK.t4StandId;
                moveForwardAnim = Constants.SMALL_TANK.t4RunForwardId;
                moveBackAnim = Constants.SMALL_TANK.t4RunBackwardId;
                shootAnim = Constants.SMALL_TANK.t4ShootId;
                dieAnim = Constants.SMALL_TANK.destroyedId;
                hurtAnim = Constants.SMALL_TANK.t4HurtId;
                turnAroundAnim = Constants.SMALL_TANK.t4StandToPlayerRideId;
                readyForEnterAnim = Constants.SMALL_TANK.t4StandToPlayerRideEnemyId;
                exitAnim = Constants.SMALL_TANK.t4PlayerRideToStandId;
                turnAnim = Constants.SMALL_TANK.t4FlipId;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle");
                break;

            default:
                BitmapCacher.loadTank1();
                animation = new SkeletonAnimation(this, BitmapCacher.tank1Skeleton);
                standAnim = Constants.SMALL_TANK.t1StandId;
                moveForwardAnim = Constants.SMALL_TANK.t1RunForwardId;
                moveBackAnim = Constants.SMALL_TANK.t1RunBackwardId;
                shootAnim = Constants.SMALL_TANK.t1ShootId;
                dieAnim = Constants.SMALL_TANK.destroyedId;
                hurtAnim = Constants.SMALL_TANK.t1HurtId;
                turnAroundAnim = Constants.SMALL_TANK.t1StandToPlayerRideId;
                exitAnim = Constants.SMALL_TANK.t1PlayerRideToStandId;
                readyForEnterAnim = Constants.SMALL_TANK.t1StandToPlayerRideEnemyId;
                turnAnim = Constants.SMALL_TANK.t1FlipId;
                gunBoneName = "MGGun";
                muzzleBone = animation.skeleton.skeleton.findBone("muzzle1");
                bulletData.hp = 1;
                bulletData.speed = 20;
                break;
        }


    }

    @Override
    public void loadAnimations(EntityMapInfo entityMapInfo) {

        // The body skeleton has to exist before the turret, playerIn and root bones can be looked
        // up in it below.
        loadAnimationsForType();

        BitmapCacher.loadMachineGun();
        gunAnimation = new SkeletonAnimation(this, BitmapCacher.machineGunSkeleton);
        gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);
        turretBone = animation.skeleton.skeleton.findBone(gunBoneName);
        // tankBone and explosionBone come from the gun skeleton, while turretBone and playerInBone
        // come from the body skeleton.
        tankBone = gunAnimation.skeleton.skeleton.findBone("bone4");
        explosionBone = gunAnimation.skeleton.skeleton.findBone("explosionBoneFireBone");
        playerInBone = animation.skeleton.skeleton.findBone("playerIn");
        rootBone = animation.skeleton.skeleton.getRootBone();
        secondaryRootBone = gunAnimation.skeleton.skeleton.getRootBone();

        onGraphicsLoaded();

    }


    @Override
    public void updateCamera() {

        // If the camera is following an entity with ID 100, the same ID onCollision treats as the
        // player on foot, it switches to the tank.
        if (CameraController.getTargetEntity().ID == 100)
            CameraController.setTargetEntity(this);
    }

    @Override
    public void savePosition() {
        savedPosition.x = position.x;
        savedPosition.y = position.y;
    }

    @Override
    public void onTransfer(PlayerManager.TransferInfo transferInfo) {
        // Moves the collision to the "rideableVehicle" layer when a transfer involves this tank.
        collision.setLayer("rideableVehicle");
    }

    @Override
    public void onEntityTouched(Entity entity) {


        // Touching a bullet sends it event 12 and nothing else, so contact alone does no damage
        // here.
        if (entity != null && entity.isBullet) {
            entity.bullet.onExternalEvent(12, this);
        }
    }

    public void applyVelocity() {

        velocity.x = computeVelocityX(targetVelX);
        // velocity.x holds an unsigned speed, and the sign comes from movingDirection. Position
        // moves by speed times direction times deltaTime.
        position.x += velocity.x * movingDirection * deltaTime;
    }

    @Override
    public void initState() {
        beginEnterMode();
    }

    @Override
    public void onUpdateStart() {

    }

    @Override
    public void onUpdateEnd() {

    }

    public void removeEffect() {
        if (effect != null)
            effect.setRemove(true);
    }

    @Override
    public void _deallocateClass() {

        // deallocated is true only while teardown runs, so a call made again during the super call
        // returns at once; it is cleared at the end.
        if (deallocated) return;
        deallocated = true;

        if (config != null) config.dispose();
        config = null;
        mode = null;
        muzzleBone = null;

        if (gunAnimation != null)
            gunAnimation.deallocate();
        gunAnimation = null;

        turretBone = null;
        tankBone = null;
        explosionBone = null;

        if (tintTimer != null) tintTimer.clearDead();
        tintTimer = null;

        if (exitTimer != null) exitTimer.clearDead();
        exitTimer = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void resetGameObject() {

    }


    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onActionPressed(AG2Action action) {
        switch (action) {
            case SHOOT:
                shootPressed = true;
                break;
            default:
                super.onActionPressed(action);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

        // Track ids decide the action: 15 flips facingDirection, 100 fires one machine-gun bullet,
        // and 10 fires the type's secondary weapon. While HP is zero or below, ids 60, 65 and 70
        // drive the death sequence.
        if (trackIndex == 15) {
            facingDirection = -facingDirection;
        } else if (trackIndex == 100) {                                  //machine gun bullet

            float angle = targetAngle;
            // The direction is the unit vector at targetAngle, reversed and then mirrored by
            // facingDirection. For example, facing -1 with right held gives an angle of 0, and
            // -cos(0) times -1 is 1, so the bullet moves in +x.
            float dirX = -Utility.cosDegrees(angle) * facingDirection;
            float dirY = -Utility.sinDegrees(angle);

            // The spawn point is muzzleDistance back from the turret bone, along the aim angle
            // shifted by the alternating gunAngleOffset.
            float x = turretBone.getWorldX() - muzzleDistance * Utility.cosDegrees(gunAngleOffset + angle);
            float y = turretBone.getWorldY() - muzzleDistance * Utility.sinDegrees(gunAngleOffset + angle);

            gunAngleOffset = -gunAngleOffset;

			if (facingDirection == 1) {
                // Only the bullet's drawn angle is mirrored when facing 1; dirX and dirY were
                // computed before this change.
                angle = 180 - angle;
            }
			
            float dmgMultiplier= 1f;
            if (isBoosted)
                dmgMultiplier= Player.damageBoostMultiplier;

            machineGunBulletData.setMotionValues(x, y, dirX, dirY, 1f, 1f, angle, machineGunDamage*dmgMultiplier, false, drawOrder + 1);
            PlayerTankMachineGunBullet.spawn(machineGunBulletData);
            ScoreManager.accuracy.recordShot(ID,null);
        } else if( trackIndex == 10 ){        //shoot non mg bullets

            fireByType();
            ScoreManager.accuracy.recordShot(ID,null);
        } else if (currentHP <= 0) { //TANK DIED

            if (trackIndex == 60) {

                SoundManager.stopSoundInstance(365, lastEventTime);
                dieExplosions.onTimerEnd();
            }

            if (trackIndex == 65) {

                SoundManager.stopSoundInstance(365, lastEventTime);

                if (isControlled()) {
                    ControllerManager.useDefaultLayout();
                    ControllerManager.onDisable();

                    // Once the death animation reaches track 65, a controlled tank hands control
                    // back to the player with wasHidden and wasLocked false.
                    PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                    info.sourceEntity = this;
                    info.transferType = type;
                    info.wasHidden = false;
                    info.wasLocked = false;
                    ViewGameplay.playerManager.beginTransfer(this);
                    HUDManager.refresh();
                }
            }

            if (trackIndex == 70) {

                SoundManager.stopSoundInstance(365, lastEventTime);

                dieExplosions.onFinished();
                // At track 70 the explosions burst at every bone and the gun skeleton stops being
                // drawn.
                dieExplosions.spawnBurstAtAllBones();
                showGun = false;
            }
        }
    }


    @Override
    public void animationStateComplete(int trackIndex) {

        if (trackIndex == shootAnim) {
            // The shoot animation repeats as long as interact is held; otherwise the tank returns
            // to STAND.
            if (interactPressed) animation.setAnimation(shootAnim, true, 1);
            else setMode(Mode.STAND);
        } else if (trackIndex == dieAnim) {
            exitMode(Mode.DIE);
            setRemove(true);
        } else if (trackIndex == turnAroundAnim) {
            // Once boarding finishes, if facingDirection does not match startFacing, the flip
            // animation plays, and the facing change itself arrives as track event 15.
            if (facingDirection != startFacing) //turn again if in reverse
                animation.setAnimation(turnAnim, true, 1);
            else
                setMode(Mode.STAND);
        } else if (trackIndex == turnAnim) {
            setMode(Mode.STAND);
        } else if (trackIndex == exitAnim) {
            // An exit animation with HP left makes the tank available to board again. With no HP
            // left, exitTimer stops and the tank dies.
            if (currentHP > 0)
                setMode(Mode.READY_FOR_ENTER);
            else { //tank should be removed
                exitTimer.stop();
                setMode(Mode.DIE);
            }
        } else if (trackIndex == hurtAnim){

            setMode( Mode.STAND );
        }

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraRec) {

        // A controlled tank always counts as on screen. Otherwise strict inequalities are used, so
        // bounds that only touch the camera rectangle do not count.
        if (isControlled()) return true;
        return left < cameraRec.right && right > cameraRec.left && top < cameraRec.bottom && bottom > cameraRec.top;
    }

    @Override
    public boolean isSwitchable() {
        return true;
    }

    public void updateMoveDirection() {
        // If both keys are held, right is checked second, so movingDirection ends up 1.
        if (leftPressed) {
            movingDirection = -1;
            updateVelocityFromInput();
        }
        if (rightPressed) {
            movingDirection = 1;
            updateVelocityFromInput();
        }
    }

    public void updateRotation() {

        //adjust rotation
        float h = position.x + collision.getWidth() * 0.25f;
        // The slope probes sit a quarter of the collision width to each side of the centre,
        // starting 10 percent of the height from position.y.
        float k = position.x - collision.getWidth() * 0.25f;
        float refY = position.y + collision.getHeight() * 0.1f;
        float defaultAngle = rotation;
        float computedAngle = computeSlopeAngle(h, k, refY, defaultAngle);
        // The result is mirrored when facing 1. This replaces any rotation set earlier in the same
        // frame by handleGroundCollision.
        rotation = (facingDirection == 1) ? -computedAngle : computedAngle;


        explosionBone.setRotation(targetAngle);

    }

    @Override
    public boolean isRideable() {
        return true;
    }

    public void updateVelocityFromInput() {

        // Speed is reduced on slopes by the cosine of groundAngle. For example, runSpeed 10 on a
        // 60-degree slope gives 5.
        targetVelX = runSpeed * Utility.cosDegrees(groundAngle);

        // isStopped overrides the input and holds the target speed at zero.
        if (isStopped) {
            targetVelX = 0;
        }

    }

    @Override
    public float getGroundOffset() {
        // Half of height, which update only refreshes while rotation is exactly 0, so tilted
        // bounds do not change the offset.
        return height / 2;
    }

    public void stopVelocity() {
        targetVelX = 0;
    }


    /**
     * BulletData's hp and damage are both set to the shot damage. hitEffect is
     * cleared after spawning so later shots sharing bulletData do not inherit it.
     */
    public void fireBouncyBall() {

        float damageMultiplier =1;
        if(isBoosted)
            damageMultiplier = damageBoostMultiplier;

        bulletData.hp= missileDamage*damageMultiplier; //damage
        bulletData.damage= missileDamage*damageMultiplier;        //damage


        // The ball starts at the muzzle with an x direction equal to facingDirection and a y
        // direction of 1.
        bulletData.setMotionValues(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 1f, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1f);
        bulletData.hitEffect= bouncyBallImpactVFX;
        BouncyBallBullet.spawnBall( bulletData );
        bulletData.hitEffect=null;
    }

    @Override
    public void onGunSwitched(Gun gun) {

    }

    public void fireMissile() {

        float damageMultiplier =1;
        if(isBoosted)
            damageMultiplier = damageBoostMultiplier;

        bulletData.hp= missileDamage*damageMultiplier; //damage
        bulletData.damage= missileDamage*damageMultiplier;        //damage


        bulletData.setMotionValues(muzzleBone.getWorldX(), muzzleBone.getWorldY(), 0, 0, getScaleX(), getScaleY(), 0, bulletData.damage, false, drawOrder + 1f);

        // spawnDelay receives the tank's x offset by 600 in the facing direction, and splashRadius
        // receives the tank's y.
        bulletData.spawnDelay = 600 * facingDirection  + position.x;
        bulletData.splashRadius = position.y;
        bulletData.speed = 2;
        bulletData.scale = 0.3f;
    }

    public final void updateGunAnim() {

        // The machine-gun animation follows shootPressed, and its track-100 events are what spawn
        // bullets.
        if (shootPressed)
            gunAnimation.setAnimation(Constants.MACHINE_GUN.shootId, false, -1);
        else
            gunAnimation.setAnimation(Constants.MACHINE_GUN.standId, false, -1);

    }

    public void fireCustomBullet(){

        // Facing 1 uses 180 as the horizontal angle, following the same mirroring as
        // updateTargetAngle.
        float angle = facingDirection == 1 ? 180 : 0;

        float damageMultiplier =1;
        if(isBoosted)
            damageMultiplier = damageBoostMultiplier;

        bulletData.hp= missileDamage*damageMultiplier; //damage
        bulletData.damage= missileDamage*damageMultiplier;        //damage

        bulletData.hitEffect= Bullet.getImpactVFX();
        bulletData.setMotionValues(muzzleBone.getWorldX(), muzzleBone.getWorldY(), facingDirection, 0f, getScaleX(), getScaleY(), angle, bulletData.damage, false, drawOrder + 1f);

        PlayerCustomBullet.createFromPool( bulletData );
    }

    @Override
    public void initialize() {
        super.initialize();
    }


    @Override
    public boolean isDead() {
        // DESTRUCTING counts as dead, so takeHit and handleInput treat a tank in that mode as
        // already destroyed.
        return mode == Mode.DIE || mode == Mode.DESTRUCTING;
    }


    @Override
    public void onSound(int id, long playId, float volume) {

        lastEventTime = playId;
    }

    @Override
    public void setDeltaTime(float deltaTime) {

        // The argument is ignored, and all tanks advance with the shared Player.playerDeltaTime.
        super.setDeltaTime(Player.playerDeltaTime);
    }


    public final void fireByType(){

        // Types 22 and 85 use the missile, 21 the bouncy ball, and 19 the custom bullet. Any other
        // type fires nothing on track 10.
        switch (type){

            case 22:
            case 85:
                fireMissile();
                break;

            case 21:
                fireBouncyBall();
                break;


            case 19:
                fireCustomBullet();
        }
    }

    @Override
    public boolean onCollision(GameObject other) {

        // A switch object is routed to onSwitchTouched, and a player touching a tank in
        // READY_FOR_ENTER may be offered the ride. Everything else goes to handleCollision, and
        // the method always returns false.
        if (other.ID == 9992) {
            onSwitchTouched(other);
        } else if (other.ID == 100 && mode == Mode.READY_FOR_ENTER) { //player collision
            Player p = (Player) other;

            // A player is offered the ride only if it is switchable, not under control, and
            // exitTimer is not running. In that case rideToEnter is set and the controller is
            // shown.
            if (p.isSwitchable() && !isExitTimerFinished() && !p.isControlled()) {
                p.rideToEnter = this;
                ControllerManager.onShow();
            }
        } else
            handleCollision(other);

        return false;
    }

    /**
     * When the tint timer fires, the tint toggles between white and the hit color, which gives the
     * flashing. When the exit timer ends, the tank dies. 120 frames after the exit timer starts, the
     * flashing switches to a fast 0.13 interval as a warning.
     */
    @Override
    public void updateTimers() {

        //		dying
        if (tintTimer.advance(deltaTime)) {
            // libGDX Color.equals compares all four channels, so any tint other than pure opaque
            // white flips back to white.
            if (!tintColor.equals(Color.WHITE)) {
                tintColor.set(1f, 1f, 1f, 1f);
            } else {
                tintColor.set(Enemy.hitTintColor);
            }
        }

        if (exitTimer.advance(deltaTime)) {
            setMode(Mode.DIE);
        }

        // The fast timer replaces the old one only on the update where the elapsed count is
        // exactly 120.
        if (exitTimer.getElapsedFrames() == 120) {

            tintTimer = new Timer(0.13f);
            tintTimer.start();
        }

        updateImmunity();
        updateBlink();
        updateBoost();
        updateEffects();

    }

    public boolean isFacingRight(){

        if(type == 85)
            return facingDirection ==  1;

        return facingDirection == 1;
    }

    @Override
    public boolean isCullable() {
        return false;
    }

    @Override
    public boolean isControlled() {
        return controlled;
    }

    @Override
    public void onActionReleased(AG2Action action) {

        switch (action) {
            case SHOOT:
                shootPressed = false;
                break;
            default:
                super.onActionReleased(action);
        }
    }

    /**
     * Every change goes through both handlers, so setting the same mode again reruns its exit and
     * start handlers, for example restarting an animation.
     */
    public void setMode(Mode mode) {

        exitMode(this.mode);
        this.mode = mode;
        enterMode(mode);
    }

    public void enterMode(Mode mode) {

        switch (mode) {
            case MOVE:
                onMoveStart();
                break;
            case STAND:
                playStandAnim();
                break;
            case DIE:
                onDieStart();
                break;
            case SHOOT:
                onShootStart();
                break;
            case HURT:
                onHurtStart();
                break;
            case PLAYER_ENTER:
                onPlayerEnterStart();
                break;
            case PLAYER_EXIT:
                onPlayerExitStart();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterStart();
                break;
            case DESTRUCTING:
                onDestructingStart();
                break;
        }

    }

    public final void onMoveStart() {

    }

    public final void onShootStart() {

        animation.setAnimation(shootAnim, false, 1);
    }

    @Override
    public void updateGroundCollision() {

        // Type 85 uses its own ground probe, and every other type uses the inherited one.
        if (type == 85) {

            float h = position.x;

            // The probe height goes from position.y back by 60 percent of getBottom, plus this
            // frame's vertical velocity, so the next position is tested.
            float k = position.y - getBottom() * 0.6f + velocity.y;

            float offset = collision.getWidth() / 2 * 0.37f;
            CollisionPoly poly = PolygonMap.getInstance().getPolygonAt(h, k);
            // On a slope (slopeState 2) the probe moves 37 percent of the half-width ahead. If
            // nothing is there, a second probe goes the same distance behind, and it ignores
            // polygons flagged to ignore the player.
            if (slopeState == 2) { //on a slope, probe ahead and behind as well


                poly = PolygonMap.getInstance().getPolygonAt(h + movingDirection * offset, k);
                if (poly == null) {
                    poly = PolygonMap.getInstance().getPolygonAtWithMask(h - movingDirection * offset, k, CollisionPoly.FLAG_IGNORE_PLAYER);
                }
            }


            //no ground
            if (poly == null || poly.ignoresTopAndSide || poly.bossOrFishCollider || poly.flagQ || poly.ignoresPlayer || poly.deathCollider || poly.hurtNoCollisionCollider || poly.ignoresTop) {

                // Polygons that do not hold the tank up can still kill it or hurt it before the
                // method returns without grounding it.
                if (poly != null && poly.deathCollider) {
                    int damageType = poly.shock ? 2 : 1;
                    onDeath(null, damageType, false, true);
                } else if (poly != null && poly.hurtNoCollisionCollider) {
                    int damageType = poly.shock ? 2 : 1;
                    takeHit(null, poly.damage, damageType);
                }
                return;
            }


            // The ground height is the polygon's y extent nearest the probe.
            float gy = Utility.nearestValue(poly.getYRange(poly.valueW), k);

            //put on ground
            position.y = gy + getBottom();

            //reset y velocity

            if (slopeState != 2)
                velocity.y = 0;


            // A hurt polygon damages the tank even while it stands on it.
            if (poly.hurtCollider) {
                int damageType = poly.shock ? 2 : 1;
                takeHit(null, poly.damage, damageType);
            }
        } else
            super.updateGroundCollision();


    }

    public void updateModeLogic() {

        switch (mode) {
            case MOVE:
                onMoveUpdate();
                break;
            case STAND:
                onStandUpdate();
                break;
            case DIE:
                onDieUpdate();
                break;
            case SHOOT:
                onShootUpdate();
                break;
            case HURT:
                onHurtUpdate();
                break;
            case PLAYER_ENTER:
                onPlayerEnterUpdate();
                break;
            case PLAYER_EXIT:
                onPlayerExitUpdate();
                break;
            case READY_FOR_ENTER:
                onReadyForEnterUpdate();
                break;
            case DESTRUCTING:
                onDestructingUpdate();
                break;
        }

    }

    @Override
    public void updateCollisionGround() {

        // Gravity is applied before the skipUpdate check, so it still applies on frames that skip
        // the ground probe.
        applyGravity();
        if (skipUpdate) {

            return;
        }

        float h = position.x;
        float k = position.y + groundOffset + velocity.y;

        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtWithMask(h, k, CollisionPoly.FLAG_IGNORE_PLAYER);

        // The tank can land only while velocity.y is positive and a polygon that does not ignore
        // the player lies at the probe.
        if (poly == null || velocity.y <= 0) {
            isOnGround = false;
        } else {

            // Death and hurt polygons return early, before the tank is placed on them.
            if (poly.deathCollider) {

                onDeath(null, 1, false, true);
                return;
            } else if (poly.hurtCollider || poly.hurtNoCollisionCollider) {

                takeHit(null, poly.damage, 1);
                return;
            }


            handleGroundCollision(poly, k);
            landOnGround();
            // After landing, velocity.y is set to 5 and isOnGround is set true, which overrides
            // the false that handleGroundCollision sets on steep slopes.
            velocity.y = 5.0f;
            isOnGround = true;
        }

    }

    public void moveAndCheckWall(){

        // The result is stored in canMoveForward. forceStop also triggers onBlockedByWall and then
        // lasts for one frame only.
        if ((canMoveForward = canMoveTo(movingDirection)) == false || forceStop) {
            onBlockedByWall();
        }
        forceStop = false;


    }

    public final void onMoveUpdate(){

        updateMovement();

        //update anim
        if(movingDirection == facingDirection)
            this.animation.setAnimation(moveForwardAnim, false, -1);
        else
            this.animation.setAnimation(moveBackAnim, false, -1);

        updateTargetAngle();                    //rotate gun
        updateGunAnim();                        //update gun anim acc to shootPressed flag

        // interact starts shooting unless down is held, since down plus interact starts an exit.
        // The move ends once the eased speed reaches exactly 0.
        if (interactPressed && !downPressed && ammo != 0) setMode(Mode.SHOOT); //shooting while moving
        else if (velocity.x == 0) setMode(Mode.STAND);
    }

    public final void onStandUpdate(){

        updateTargetAngle();
        updateGunAnim();

        if (interactPressed && !downPressed && ammo != 0) setMode(Mode.SHOOT);
        else if (rightPressed || leftPressed) setMode(Mode.MOVE);
    }

    public final void onShootUpdate(){

        updateTargetAngle();
        updateGunAnim();
    }

    @Override
    public void update() {

        // The body and gun roots share the entity's scale. Skipping this when rootBone is null
        // covers the time before loadAnimations runs.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
            secondaryRootBone.setScaleX(getScaleX());
            secondaryRootBone.setScaleY(getScaleY());
        }

        // Height is sampled only while the tank is level, so the tilted AABB never changes
        // groundOffset.
        if (rotation == 0)
            height = collision.getHeight();

        // Vertical landing, type-specific grounding and the wall check run before physics and mode
        // logic, which act on the corrected position.
        updateCollisionGround();
        updateGroundCollision();
        moveAndCheckWall();

        if (isControlled())
            keepInsideCamera();

        updatePhysics(deltaTime);

        if (mode != null)
            updateModeLogic();

        handleInput();
        syncGunBone();

        // The gun skeleton is flipped whenever facingDirection is 1, and the body follows
        // isFacingRight.
        animation.skeleton.skeleton.setFlipX(isFacingRight());
        gunAnimation.skeleton.skeleton.setFlipX(facingDirection == 1);

        updateRotation();
        savePosition();

        animation.update();
        collision.updateBounds();

        postAnimationUpdate();
        updateTimers();
        updateAttachments();
        updateStatus();

        if (dieExplosions != null)
            dieExplosions.update();

        // Refreshed last, so the next frame's ground probes use the offset from this frame's
        // height.
        groundOffset = getGroundOffset();
    }

    @Override
    public void onDeath(Entity other, int damageType, boolean forced, boolean instant) {

        // Immunity or invincibility blocks death of both kinds. An instant death removes the tank
        // at once and, if controlled, hands control back with wasHidden and wasLocked true and
        // calls onVehicleDestroyed. Otherwise the tank enters DESTRUCTING.
        if (!isImmune && !isInvincible) {
            if (instant) {
                removeEffect();
                setRemove(true);

                if (isControlled()) {
                    ControllerManager.useDefaultLayout();
                    ControllerManager.onDisable();
                    controlled = false;

                    PlayerManager.TransferInfo info = ViewGameplay.playerManager.getTransferInfo();
                    info.sourceEntity = this;
                    info.transferType = type;
                    info.wasHidden = true;
                    info.wasLocked = true;
                    ViewGameplay.playerManager.beginTransfer(this);
                    HUDManager.refresh();
                    onVehicleDestroyed();
                }
                return;
            }

            setMode(Mode.DESTRUCTING);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {

        // A hidden tank draws nothing, and its tint is not updated either.
        if (isHidden) return;

        SpineSkeleton.drawSkeletonAtPoint(polyBatch, animation.skeleton.skeleton, cameraPosition);
        // The gun skeleton is drawn over the body only after boarding and before the death burst.
        if (showGun)
            SpineSkeleton.drawSkeletonAtPoint(polyBatch, gunAnimation.skeleton.skeleton, cameraPosition);

        if (tintColor != null)
            animation.skeleton.skeleton.setColor(tintColor);

        if (tintColor != null)
            gunAnimation.skeleton.skeleton.setColor(tintColor);

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPosition) {

        DebugScreenDisplay.logHStat("anim", PlatformService.getStringByHash(animation.currentAnimation));


        DebugScreenDisplay.logHStat("collH", collision.getHeight());

        DebugScreenDisplay.logHStat("mode", mode);

        DebugScreenDisplay.logHStat("pos: ", position);



        collision.debugDraw(polyBatch, cameraPosition);

        if (Debug.topLevelDebug) {

            Bitmap.drawMarkerAtColored(polyBatch, muzzleBone.getWorldX(), muzzleBone.getWorldY(), cameraPosition, ColorRGBA.YELLOW);
            Bitmap.drawMarkerAtColored(polyBatch, position.x, position.y, cameraPosition, ColorRGBA.RED);
        }

    }

    public boolean canMoveTo(float signOfDir) {

        // The probe is taken from child collisionBoxIndex of the spine AABB, at the box's vertical
        // middle.
        float height = collision.spineAABB.getChild(collisionBoxIndex).getMaxY() - collision.spineAABB.getChild(collisionBoxIndex).getMinY();
        height /= 2;

        float width = getCollisionWidth();

        float yC = collision.spineAABB.getChild(collisionBoxIndex).getMinY();

        // The probe point sits just past the front edge in the direction being tested, pushed
        // ahead by this frame's velocity. r is 55 percent of the box's half-height.
        float h = position.x + (width / 2) * signOfDir + velocity.x * signOfDir;
        float k = yC + height + velocity.y;

        float r = height * 0.55f;

        Utility.rotatedX(position.x, position.y, h, k - r, slopeAngle * signOfDir);
        Utility.rotatedY(position.x, position.y, h, k - r, slopeAngle * signOfDir);

        CollisionPoly pB = PolygonMap.getInstance().getPolygonAtWithMask(h, k, CollisionPoly.FLAG_IGNORE_PLAYER);

        Utility.rotatedX(position.x, position.y, h, k + r, slopeAngle * signOfDir);
        Utility.rotatedY(position.x, position.y, h, k + r, slopeAngle * signOfDir);

        if (pB == null)
            pB = PolygonMap.getInstance().getPolygonAtWithMask(h, k, CollisionPoly.FLAG_IGNORE_PLAYER);

        // Polygons that ignore the player, ignore top and side, or have flagQ set never block the
        // tank.
        if (pB != null && pB.ignoresTopAndSide == false && pB.ignoresPlayer == false && pB.flagQ == false) {

            // Death and no-collision hurt polygons apply their effect and report the way as open.
            if (pB.deathCollider) {
                onDeath(null, pB.shock ? 2 : 1, false, true);
                return true;
            } else if (pB.hurtNoCollisionCollider) {
                takeHit(null, pB.damage, pB.shock ? 2 : 1);
                return true;
            }


            float correctH = Utility.nearestValue(pB.getXRange(pB.valueX), position.x);

            // If the front edge has passed the wall's nearest x, the tank is pushed back to touch
            // the wall. For example, direction 1, width 40 and position.x 100 give a front edge at
            // 120; with the wall at 115, position.x becomes 95 and the method returns false.
            if ((position.x + (width / 2) * signOfDir) * signOfDir > signOfDir * correctH) {
                position.x = correctH - (width / 2) * signOfDir;

                if (pB.hurtCollider) {
                    takeHit(null, pB.damage, pB.shock ? 2 : 1);
                }


                return false;
            }
        }

        return true;
    }

    public static void _deallocateStatic() {

    }

}

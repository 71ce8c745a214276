/*
 * Moves a polygon decoration each frame and drags along the players that touch it. update()
 * follows the camera if set, then rotates by the chosen rotation mode, moves along the path,
 * carries players, keeps the collision polygon in place, and runs the sound timers and the screen
 * entry and exit checks. lastPosX, lastPosY and lastRotation hold the state from before the step,
 * so carryPlayers and updateCollisionTransform work from this frame's deltas. When a cinematic
 * timeline drives the object, updateBeforeCinematicTimeLineUpdate and
 * updateAfterCinematicTimeLineUpdate wrap the timeline step instead. Parent motion arrives through
 * updateFromParent, and switch rules change speed, rotation, position and sound.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner, SoundCallBack
{
    public float cosRotation, sinRotation;
    /**
     * Per-step movement before deltaTime scaling, computed in applyMovementVelocity as velocity
     * times movementSpeed.
     */
    public float moveDx; //x movement per step
    public float moveDy;
    public float initialRotation;
    public float angularVelocity; //dRotation
    /**
     * Modulus for the sweep pause: while sweepTimer runs, rotation holds whenever the normalized
     * angle mod angleCycle is below |angularVelocity|.
     */
    public float angleCycle;
    public int maxAngleLimit;
    public boolean hasMaxAngle;
    /**
     * -1 until onSound stores a handle; the volume refresh and resume in updateSoundTimers run
     * only after that.
     */
    public long soundHandle = -1;
    /**
     * -1 asks playOnceSound for a looping sound, and only looping sounds are restarted after a
     * pending resume.
     */
    public int soundLoopCount;
    public float soundVolumeScale;
    public float soundPitch;
    public Timer soundDelayTimer;
    public int soundPlayType;
    public int soundStopType;
    /**
     * These are instance fields, compared against soundPlayType and soundStopType, which
     * loadSoundInfo sets from them.
     */
    public int PLAY_ON_ENTER = 1;
    public int PLAY_ON_SWITCH = 2;
    public int STOP_ON_EXIT = 1;
    public int STOP_ON_SWITCH = 2;
    /**
     * Result of the previous checkScreenEntry, so the sound starts and stops only when visibility
     * changes.
     */
    public boolean insideScreen;
    public int soundCheckCounter;
    public boolean followCamera;
    public boolean followCameraX;
    public boolean followCameraY;
    /**
     * 0 means not yet captured; initCameraFollowOffsets fills the width and height and their
     * offsets on the first followed update.
     */
    public float cameraInitWidth;
    public float cameraOffsetX;
    public float cameraInitHeight;
    public float cameraOffsetY;
    /**
     * Set once vertex data has been shifted by the timeline, and from then on paint asks for the
     * high-precision shader.
     */
    public boolean timelineMoving;
    public CollisionPoly collisionPoly;
    /**
     * The angle where the sweep turns back (oscillation) or stops (rotateWithLimit); angleBound
     * holds the other end and the two are swapped on each turn.
     */
    public int sweepAngle;
    public boolean deallocated;
    public Point initialPosition;

    public boolean frozen; //ignores movement of the parent
    /**
     * Set when the sound was stopped for sleep or zero volume, so updateSoundTimers can restart a
     * looping sound later.
     */
    public boolean soundResumePending;
    public boolean ignoreParentX;
    public boolean ignoreParentY;
    public boolean ignoreParentRotation;

    public int soundId;
    public int pathOffset;
    public float lastPosX;
    public float lastPosY;
    public float lastRotation;
    public Timer sweepTimer; //while running, the rotation pauses at each angle cycle
    public int angleBound;
    /**
     * Nonzero selects the timed oscillateRotation, zero selects oscillateIntegerRotation;
     * setSweepTimer sets it to the sweep time.
     */
    public int oscillateMode;
    public int rotationMode; //1 sweep, 2 sweep with max limit, 4 rotate along path, otherwise rotate

    public DecorationPolygonMoving(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        deallocated = false;
        initialPosition = new Point();
        ID = 9991;
        insideScreen = false;
        loadSoundInfo(entityMapInfo);
        // followCameraX and followCameraY default to true but are read only when followCamera is
        // set, and the camera listener is registered only in that case.
        followCamera = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("followCameraY", "true"));
            CameraController.addEventListener(this);
        }
    }

    private void stopSoundHandle() {
        SoundManager.stopSoundInstance(soundId, soundHandle);
    }

    /**
     * Sends the effective volume (volume times soundVolumeScale) to the playing instance; at zero
     * or below the instance is stopped and marked pending, so updateSoundTimers restarts it once
     * the volume is above zero again.
     */
    private void updateSoundVolume() {
        Sound ints = SoundManager.getSound(soundId);
        if (ints.isPlaying(soundHandle)) {
            ints.updateInstanceVolume(soundHandle, volume * soundVolumeScale);
            if (volume * soundVolumeScale <= 0) {
                stopSoundHandle();
                soundResumePending = true;
            }
        }
    }

    /**
     * translatePosition scales by deltaTime, so with velocity (1, 0), speed 120 and deltaTime
     * 0.016 the object moves 1.92 in x.
     */
    private void applyMovementVelocity() {
        float tempMove = movementSpeed;
        moveDx = velocity.x * tempMove;
        moveDy = velocity.y * tempMove;
        translatePosition(moveDx, moveDy);
    }

    private void updateVelocityFromPath() {
        // The path steers the velocity first; without a path the current velocity keeps being
        // applied.
        if (pathWay != null) {
            velocity = pathWay.updateMovement(position, velocity, movementSpeed, pathOffset);
        }
        applyMovementVelocity();
    }

    private boolean isPathInMap(Rect objectBounds) {
        // Axis-aligned overlap test between the path's extent and objectBounds, taking top as the
        // smaller y; the comparisons are strict, so bounds that only touch do not count.
        return (pathWay.left < (objectBounds.getLeft() + objectBounds.getWidth()))
                && (pathWay.right > objectBounds.getLeft())
                && (pathWay.top < objectBounds.getBottom())
                && (pathWay.bottom > objectBounds.getTop());
    }

    private void playOnceSound() {
        Sound ints = SoundManager.getSound(soundId);
        // A new instance is requested only when the stored handle is not playing. This object is
        // passed as the SoundCallBack, and its onSound stores the new handle.
        if (!(ints.isPlaying(soundHandle))) {
            String debugMessage = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundByPath(soundId, volume * soundVolumeScale, soundLoopCount == -1, debugMessage, this);
        }
    }

    private void rotateTowardVelocity() {
        //Current rotation angle
        float from = rotation;
        //Target rotation angle
        float to;
        // A vertical velocity aims at 90 when moving up or standing still (vy <= 0) and at -90
        // otherwise.
        if (velocity.x == 0) {
            if (velocity.y <= 0) {
                to = 90;
            } else {
                to = -90;
            }
        } else {
            // The angle describes the line of motion rather than its direction: (1, 1) and (-1,
            // -1) both give atan(1) = 45, negated to -45, because vx*vy > 0.
            to = Utility.atanDegrees(Math.abs(velocity.y / velocity.x));
            if (velocity.x * velocity.y > 0) {
                to = -to;
            }
            // When current and target are more than 180 apart, the target is moved down by 360
            // before easing.
            if (Math.abs((from - to)) > 180) {
                to -= 360;
            }
        }
        // Eases 5% of the remaining gap each frame; from 0 toward -45 the first step gives -2.25.
        rotation = Utility.lerp(from, to, 0.05f);
    }

    private void initCameraFollowOffsets() {
        // 0 marks a value not yet captured. The offset is the distance from the camera centre to
        // the object at that moment, and later frames scale it by the zoom ratio.
        if (cameraInitHeight == 0) {
            cameraInitHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getCenterY() - position.y;
        }
        if (cameraInitWidth == 0) {
            cameraInitWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getCenterX() - position.x;
        }
    }

    public final void loadSoundInfo(EntityMapInfo entityMapInfo) {
        String soundPath = entityMapInfo.attributes.get("soundPath");
        // Without soundPath nothing is loaded, soundId stays 0 and soundHandle stays -1, so later
        // sound steps either do nothing or work on that id.
        if (soundPath == null) {
            return;
        }
        soundId = PlatformService.hashString(soundPath);
        SoundManager.loadSound(soundId, soundPath);
        // Defaults are: play and stop on switch, loop count 1, volume scale 1, pitch 0, no delay.
        // Badly formed numbers throw NumberFormatException.
        String playType = entityMapInfo.attributes.getOrDefault("soundPlayType", "switch");
        soundPlayType = playType.equals("enterScreen") ? PLAY_ON_ENTER : PLAY_ON_SWITCH;
        String stopType = entityMapInfo.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = stopType.equals("exitScreen") ? STOP_ON_EXIT : STOP_ON_SWITCH;
        soundLoopCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolumeScale = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundVolume", "1"));
        soundPitch = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundPitch", "0"));
        float soundDelayTime = Float.parseFloat(entityMapInfo.attributes.getOrDefault("soundPlayDelayTime", "0"));
        // The delay timer is created here but not started; startSoundPlayback starts it.
        if (soundDelayTime != 0) {
            soundDelayTimer = new Timer(soundDelayTime);
        }
    }

    public void setSweepTimer(int sweepTime) {
        // Any nonzero sweep time also selects the timed oscillateRotation in
        // oscillateRotationStep, and the timer starts right away.
        oscillateMode = sweepTime;
        sweepTimer = new Timer(sweepTime);
        sweepTimer.start();
    }

    @Override
    public boolean shouldUpdateObject(Rect objectBounds) {
        // Checked in this order: the parent (only when its ID is not -1), then the timeline's
        // cinematic, then the path extent, then the base class. The path test runs only when the
        // parent test fails.
        boolean parentCondition = false;
        if (parent.ID != -1) {
            parentCondition = parent.shouldUpdateObject(objectBounds);
        }
        boolean pathCondition = false;

        if (!parentCondition && pathWay != null) {
            pathCondition = isPathInMap(objectBounds);
        }
        if (parentCondition) {
            return true;
        }
        boolean timelineCondition = currentEntityTimeLineManager != null ? currentEntityTimeLineManager.cinematic.shouldUpdateObject(objectBounds) : false;
        if (timelineCondition) {
            return true;
        }
        if (parentCondition || pathCondition || timelineCondition) {
            return true;
        }

        return super.shouldUpdateObject(objectBounds);
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // Marking it pending lets updateSoundTimers start a looping sound again after wake-up, if
        // its effective volume is positive.
        if (SoundManager.isSoundPlaying(soundId, soundHandle)) {
            stopSoundHandle();
            soundResumePending = true;
        }

    }

    @Override
    public void update() {
        // Recorded before super.update() so that any movement this frame, including the base
        // class's, counts in the carry and collision deltas.
        lastPosX = position.x;
        lastPosY = position.y;
        super.update();
        // Following pauses while the camera is locked. The offset scales with the camera size:
        // offset 100, initial width 800, current width 1600 gives fX 2, so the object sits 200
        // left of centre.
        if (followCamera && !CameraController.isLocked()) {
            initCameraFollowOffsets();
            if (followCameraX) {
                float fX = CameraController.getWidth() / cameraInitWidth;
                float xOffset = cameraOffsetX * fX;
                position.x = CameraController.getCenterX() - xOffset;
            }
            if (followCameraY) {
                float fY = CameraController.getHeight() / cameraInitHeight;
                float yOffset = cameraOffsetY * fY;
                position.y = CameraController.getCenterY() - yOffset;
            }
        }

        // updateRotationMode records lastRotation before it rotates. The collision transform runs
        // after all movement because it translates by position minus lastPos.
        updateRotationMode();
        updateVelocityFromPath();
        carryPlayers();
        updateCollisionTransform();
        updateSoundTimers();
        checkScreenEntry();
    }

    @Override
    public void onPathEndReached()
    {
        super.onPathEndReached();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Snapshot taken before the timeline moves the object, so the steps after the timeline
        // include its change in their deltas.
        lastPosX = position.x;
        lastPosY = position.y;
        lastRotation = rotation;
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateVelocityFromPath();
        carryPlayers();
        updateCollisionTransform();
        // Only while a timeline with a UV line is past time 0 is the fifth float of each
        // five-float vertex group shifted by the camera's vertical move divided by 512; a camera
        // move of 256 adds 0.5.
        if (moveWithPlayer && currentEntityTimeLineManager != null && currentEntityTimeLineManager.hasUvLine && currentEntityTimeLineManager.currentTime != 0) {
            timelineMoving = true;
            PolygonMap map = PolygonMap.getInstance();
            float dy = (map.cameraPosition.y - map.lastCameraPosition.y) / 512.0f;
            for (int i = 0; i < faces.length; i++) {
                for (int j = 0; j < faces[i].vertices.length; j += 5) {
                    float time = faces[i].vertices[j + 4];
                    // The shift is skipped when currentTime equals -1 or 1800.
                    if (currentEntityTimeLineManager.currentTime != -1 && currentEntityTimeLineManager.currentTime != 1800.0f) {
                        faces[i].vertices[j + 4] = time + dy;
                    }
                }
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String ruleName, String ruleValue) {
        if (ruleName.equals("followCamera")) {
            // Any value other than "true" turns following off; other rules go to the base class.
            followCamera = ruleValue.equals("true");
        } else {
            super.onSwitchEvent(sourceSwitch, ruleName, ruleValue);
        }
    }

    @Override
    public void onSound(int id, long handle, float volume) {
        // Only the handle is kept; id and volume are not used.
        this.soundHandle = handle;
    }

    public final void stepRotation() {
        float ang = Utility.normalizeAngle(rotation);
        // Short-circuit order means sweepTimer advances only while the rotation is held. With
        // angleCycle 90 and speed 2, at angle 91 (91 % 90 = 1 < 2) rotation waits until the timer
        // fires. sweepTimer must already exist, since it is read without a null check.
        if (!sweepTimer.isRunning() || ang % angleCycle >= Math.abs(angularVelocity) || sweepTimer.advance(deltaTime)) { //timer sweeper
            rotation = rotation + angularVelocity;
        }
    }

    public final void oscillateRotationStep() {
        if (oscillateMode != 0) {
            oscillateRotation();
        } else {
            oscillateIntegerRotation();
        }
    }

    /**
     * Uses the same timed hold as stepRotation and has the same need for an existing sweepTimer.
     */
    public final void rotateWithLimit() {
        float ang = Utility.normalizeAngle(rotation);

        if (!sweepTimer.isRunning() || ang % angleCycle >= Math.abs(angularVelocity) || sweepTimer.advance(deltaTime)) {
            rotation = rotation + angularVelocity;
            float normalizedRotation = Utility.normalizeAngle(rotation);
            // Compares the raw rotation, not the normalized one. With limit 90, speed 5 and
            // rotation 88, the step gives 93, which is clamped to 90, and rotation stops.
            if (hasMaxAngle && ((rotation <= maxAngleLimit && angularVelocity < 0) || (rotation > maxAngleLimit && angularVelocity > 0))) {
                rotation = maxAngleLimit;
                angularVelocity = 0;
            }

            // Rotation also stops once the angle is within one step of sweepAngle;
            // normalizedRotation was taken before any clamp.
            if (Utility.angleDistance(normalizedRotation, sweepAngle) < Math.abs(angularVelocity)) {
                angularVelocity = 0;
            }
        }
    }

    public final void updateRotationMode() {
        // Saved before any mode changes rotation, so rotatePlayerWithPlatform sees exactly this
        // frame's turn.
        lastRotation = rotation;
        switch (rotationMode) {
            case 1: //sweep
                oscillateRotationStep();
                break;
            case 2: //sweep with max limit
                rotateWithLimit();
                break;
            case 4: //rotate along path
                if (pathWay != null) {
                    rotateTowardVelocity();
                    break;
                }
                // without a path, rotate by default
            default: //rotate
                // Case 4 without a path falls through to here.
                stepRotation();
        }
    }

    public final void updateSoundTimers() {
        // When the delay expires the timer is stopped, so the sound plays once per
        // startSoundPlayback.
        if (soundDelayTimer != null && soundDelayTimer.advance(deltaTime)) {
            soundDelayTimer.stop();
            playOnceSound();
        }
        if (soundHandle != -1) {
            soundCheckCounter++;
            // Counting from 0, the refresh runs when the counter reaches 31, and the counter then
            // goes back to 0.
            if (soundCheckCounter > 30) { //update the volume every 30 frames
                updateSoundVolume();
                soundCheckCounter = 0;
            }
            // The resume needs a looping sound with positive effective volume; the pending flag
            // stays set until those hold.
            if (soundResumePending && soundLoopCount == -1 && volume * soundVolumeScale > 0) {
                startSoundPlayback();
                soundResumePending = false;
            }
        }
    }

    public final void startSoundPlayback() {
        // With a delay configured the timer is restarted and updateSoundTimers plays the sound
        // when it expires; otherwise it plays now.
        if (soundDelayTimer != null) {
            soundDelayTimer.start();
        } else {
            playOnceSound();
        }
    }

    public final void startSoundOnEnter() {
        if (soundPlayType == PLAY_ON_ENTER) {
            startSoundPlayback();
        }
    }

    public final void stopSoundOnExit() {
        if (soundStopType == STOP_ON_EXIT) {
            stopSoundHandle();
        }
    }

    public final void checkScreenEntry() {
        // Reacts only when the state changes: leaving paintRect may stop the sound and entering it
        // may start it, depending on the stop and play types.
        if (insideScreen) {
            if (!areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                stopSoundOnExit();
                insideScreen = false;
            }
        } else if (areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            startSoundOnEnter();
            insideScreen = true;
        }
    }

    public void setLastPosition(float lastPosX, float lastPosY) {
        this.lastPosX = lastPosX;
        this.lastPosY = lastPosY;
    }

    @Override
    public void resetEntity() {
        // Old parameters are saved first so the children's update measures from the state before
        // the reset. The collision polygon, path and children then follow the restored initial
        // position.
        saveOldParameters();
        rotation = initialRotation;
        float posX = position.x = initialPosition.x;
        float posY = position.y = initialPosition.y;
        if (collisionPoly != null) {
            collisionPoly.setPosition(posX, posY);
        }
        if (pathWay != null) {
            pathWay.initialize(this, -1);
        }
        updateChildren();
    }

    public void setPathOffset(int pathOffset) {
        this.pathOffset = pathOffset;
    }

    @Override
    public boolean isCollisionWith(Collision collider) {
        // Requires collisionPoly to be set.
        return collisionPoly.overlaps(collider);
    }

    public void updateCollisionTransform() {
        if (collisionPoly != null) {
            // Translates by this frame's movement, then rotates about the current position using
            // the absolute rotation.
            collisionPoly.translate(position.x - lastPosX, position.y - lastPosY);
            collisionPoly.rotateAround(position, rotation);
        }
    }

    public void setCollisionPoly(CollisionPoly collisionPoly) {
        // Links the polygon back to this object and marks it as moving. moveEnemy is read from the
        // map attribute and defaults to true.
        this.collisionPoly = collisionPoly;
        collisionPoly.decorationMoving = this;
        collisionPoly.isMoving = true;
        collisionPoly.flags |= CollisionPoly.FLAG_BIT_512;
        boolean moveEnemy = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("moveEnemy", "true"));
        collisionPoly.moveEnemy = moveEnemy;
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks re-entry while the releases and super run, and it is cleared at the end.
        // A later call therefore runs again, with the nulled fields skipped by their checks.
        if (deallocated) {
            return;
        }
        deallocated = true;

        if (collisionPoly != null) {
            collisionPoly.release();
        }
        collisionPoly = null;

        if (initialPosition != null) {
            initialPosition.dispose();
        }
        initialPosition = null;

        if (sweepTimer != null) {
            sweepTimer.clearDead();
        }
        sweepTimer = null;

        if (soundDelayTimer != null) {
            soundDelayTimer.clearDead();
        }
        soundDelayTimer = null;

        super._deallocateClass();
        deallocated = false;
    }

    public void setMovementSpeed(float movementSpeed){
        this.movementSpeed = movementSpeed;
    }

    public void setRotationRange(float angleBound, float sweepAngle, float angularVelocity) {
        // Fractions are cut off: 45.7 becomes 45.
        this.angleBound = (int) angleBound;
        this.sweepAngle = (int) sweepAngle;
        this.angularVelocity = angularVelocity;
    }

    public void setRotationMode(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    @Override
    public void onSwitchEvent(Switch_v2 sourceSwitch, String ruleName, float ruleValue) {
        // Rule names are compared ignoring case and each is checked separately; for several rules
        // -999 means leave unchanged.
        if (ruleName.equalsIgnoreCase("speed")) {
            movementSpeed = ruleValue;
        }
        if (ruleName.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = ruleValue;
        }
        if (ruleName.equalsIgnoreCase("sweepAngle")) {
            sweepAngle = (int) ruleValue;
        }
        if (ruleName.equalsIgnoreCase("maxAngle")) {
            // A real value sets both the sweep target and the hard limit used by rotateWithLimit.
            if (ruleValue == -999) { //placeholder to skip
                //do nothing
            } else {
                hasMaxAngle = true;
                sweepAngle = (int) ruleValue;
                maxAngleLimit = sweepAngle;
            }
        }

        if (ruleName.equalsIgnoreCase("reverseDirection") || ruleName.equalsIgnoreCase("changeDirection")) {
            if (velocity != null && pathWay != null) {
                velocity = pathWay.nextSegmentVelocity();
            }
        }
        if (ruleName.equalsIgnoreCase("direction")) {
            if (velocity != null && pathWay != null) {
                int direction = (int) ruleValue;
                // Values other than 1 or -1 are logged but still applied.
                if (!(Math.abs(direction) == 1)) {
                    GameError.logWithLevel(sourceSwitch.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
                }
                pathWay.setDirection(direction);
            }
        }
        if (ruleName.equalsIgnoreCase("ignoreEnemy")) {
            if (ruleValue != -999) {
                // Needs collisionPoly to be set.
                collisionPoly.ignoresEnemy = true;
            }
        }
        if (ruleName.equalsIgnoreCase("posX")) {
            if (ruleValue != -999) {
                float posX = ruleValue;
                boolean updatePosY = true;
                // If the same switch also has a posY rule, posX only stores x and leaves the save
                // and refresh to the posY handler, so both axes are applied after one
                // saveOldParameters.
                for (int i = 0; i < sourceSwitch.getRules().length; i++) {
                    if (sourceSwitch.getRules()[i].getName().equals("posY")) {
                        updatePosY = false;
                    }
                }
                if (updatePosY)
                {
                    saveOldParameters();
                }
                // Writes initialPosition, not position; the path reinitialization and resetEntity
                // take it from there.
                initialPosition.x = posX;
                if (updatePosY) {
                    updateChildren();
                    if (pathWay != null) {
                        pathWay.initialize(this, -1);
                    }
                    if (collisionPoly != null) {
                        updateCollisionTransform();
                    }
                }
            }
        }
        if (ruleName.equalsIgnoreCase("posY")) {
            if (ruleValue != -999) {
                saveOldParameters();
                // The value is negated, so 100 becomes y = -100.
                float posY =  -ruleValue;
                initialPosition.y = posY;
                updateChildren();
                if (pathWay != null) {
                    pathWay.initialize(this, -1);
                }
                if (collisionPoly != null) {
                    updateCollisionTransform();
                }
            }
        }
        if (ruleName.equalsIgnoreCase("playSound")) {
            if (ruleValue == 0) {
                // Clearing the pending flag keeps updateSoundTimers from restarting the stopped
                // sound.
                stopSoundHandle();
                soundResumePending = false;
            } else {
                startSoundPlayback();
            }
        }
        if (pathWay != null) {
            // Handled only when a path exists; it sends the path back to its start.
            if (ruleName.equalsIgnoreCase("changePos")) {
                if (ruleValue != -999) {
                    saveOldParameters();
                    pathWay.resetToStart();
                    updateChildren();
                    if (collisionPoly != null) {
                        updateCollisionTransform();
                    }
                }
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // Cached once per frame before painting, for use during super.paint.
        cosRotation = Utility.cosDegrees(rotation);
        sinRotation = Utility.sinDegrees(rotation);

        if (timelineMoving) {
            GameGDX.instance.useHighpShader();
        }

        super.paint(polygonSpriteBatch, cameraPosition);
        drawBounds(polygonSpriteBatch, cameraPosition);

        if (pathWay != null) {
            pathWay.draw(polygonSpriteBatch, cameraPosition);
        }
    }

    @Override
    public void printDecoPolySounds() {
        if (soundHandle != -1) {
            Sound ints = SoundManager.getSound(soundId);
            if (ints != null && ints.isPlaying(soundHandle)) {
                Debug.logWithLevel("LOOP DECOPOLY SOUND from " + this + ", path: " + ints.path, (short) 32);
            }
        }
    }

    /**
     * Applies the parent's translation, then rotates this object about the parent's position by
     * the parent's rotation delta, given as its sin and cos. vx/vy are measured against
     * oldX/oldY, which saveOldParameters records, so that call must precede any position change.
     */
    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaAngle, float sin, float cos) {
        // A frozen object ignores the parent entirely: no move, no turn, no carried players.
        if (frozen) {
            return;
        }
        deltaX = ignoreParentX ? 0 : deltaX;
        deltaY = ignoreParentY ? 0 : deltaY;
        saveOldParameters();
        position.x += deltaX;
        position.y += deltaY;
        float px = parent.position.x;
        float py = parent.position.y;
        float old_x = position.x;
        float old_y = position.y;
        // Moves the already translated position around the parent's position by the given sin and
        // cos; this happens even when ignoreParentRotation is set.
        float new_x = Utility.blendX(px, py, old_x, old_y, sin, cos);
        float new_y = Utility.blendY(px, py, old_x, old_y, sin, cos);
        position.x = new_x;
        position.y = new_y;
        // vx and vy hold the whole displacement, translation plus orbit, and shift the current and
        // original bounds and the collision polygon alike.
        float vx = position.x - oldX;
        float vy = position.y - oldY;
        left += vx;
        right += vx;
        top += vy;
        bottom += vy;

        originalLeft += vx;
        originalRight += vx;
        originalTop += vy;
        originalBottom += vy;

        if (collisionPoly != null) {
            collisionPoly.translate(vx, vy);
        }

        if (ignoreParentRotation) {
            // Only this object's own facing ignores the parent's turn; the orbit above still
            // applies.
            deltaAngle = 0;
        }
        rotation += deltaAngle;

        if (collisionPoly != null) {
            collisionPoly.rotateAround(position, rotation);
        }

        // Players on the platform get the same displacement and turn, and then the children and
        // the spatial grid cell are updated.
        movePlayersOnPlatform(vx, vy, deltaAngle);

        updateChildren();
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().spatialGrid.updateCell(this);
        }
    }

    @Override
    public void updateObjectBounds() {
        updateBoundsFromPosition();
    }

    public final void updateBoundsFromPosition() {
        // The warning is only logged; the code below still runs.
        if (position == null || bounds == null) {
            Debug.logWithLevel("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
        }
        // Without bounds a 200 by 200 box centred on the position is used. Otherwise bounds holds
        // offsets from the position in the order minX, minY, maxX, maxY.
        if (bounds == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            left = bounds[0] + position.x;
            right = position.x + bounds[2];
            top = bounds[1] + position.y;
            bottom = position.y + bounds[3];
        }
        // the collision polygon's extent takes precedence
        if (collisionPoly != null) {
            left = collisionPoly.boundsMinX;
            right = collisionPoly.boundsMaxX;
            top = collisionPoly.boundsMinY;
            bottom = collisionPoly.boundsMaxY;
        }
    }

    @Override
    public void drawBoundsWithParallax(PolygonSpriteBatch batch, Point cameraPosition) {
        // Parallax shift is (screen midpoint minus position) times parallaxFactor, zero on a
        // locked axis; midpoint 500, position 300 and factor 0.2 give +40.
        float parallaxX = PolygonMap.paintRect.getMidX() - position.x;

        parallaxX *= lockX ? 0 : parallaxFactor;
        float parallaxY = PolygonMap.paintRect.getMidY() - position.y;
        parallaxY *= lockY ? 0 : parallaxFactor;
        // The four edges of the shifted bounds are drawn only while Debug.showGrid is on.
        if (Debug.showGrid) {
            Bitmap.drawLineSegment(batch, left + parallaxX - cameraPosition.x, top + parallaxY - cameraPosition.y,
                    left + parallaxX - cameraPosition.x, bottom + parallaxY - cameraPosition.y, 3, 255, 255, 0, 255);
            Bitmap.drawLineSegment(batch, right + parallaxX - cameraPosition.x, top + parallaxY - cameraPosition.y,
                    right + parallaxX - cameraPosition.x, bottom + parallaxY - cameraPosition.y, 3, 255, 150, 0, 255);
            Bitmap.drawLineSegment(batch, right + parallaxX - cameraPosition.x, top + parallaxY - cameraPosition.y,
                    left + parallaxX - cameraPosition.x, top + parallaxY - cameraPosition.y, 3, 64, 224, 208, 255);
            Bitmap.drawLineSegment(batch, right + parallaxX - cameraPosition.x, bottom + parallaxY - cameraPosition.y,
                    left + parallaxX - cameraPosition.x, bottom + parallaxY - cameraPosition.y, 3, 0, 0, 255, 255);
        }
    }

    @Override
    public float getLeftWithParallax() {
        // Same parallax shift as drawBoundsWithParallax, applied to one edge; the other three
        // getters work the same way.
        float parallaxX = PolygonMap.paintRect.getMidX() - position.x;
        parallaxX *= lockX ? 0 : parallaxFactor;
        return left + parallaxX;
    }

    @Override
    public float getTopWithParallax() {
        float parallaxY = PolygonMap.paintRect.getMidY() - position.y;
        parallaxY *= lockY ? 0 : parallaxFactor;
        return top + parallaxY;
    }

    @Override
    public float getRightWithParallax() {
        float parallaxX = PolygonMap.paintRect.getMidX() - position.x;
        parallaxX *= lockX ? 0 : parallaxFactor;
        return right + parallaxX;
    }

    @Override
    public float getBottomWithParallax() {
        float parallaxY = PolygonMap.paintRect.getMidY() - position.y;
        parallaxY *= lockY ? 0 : parallaxFactor;
        return bottom + parallaxY;
    }

    /**
     * Divides by the captured initial camera size, so it does nothing until initCameraFollowOffsets
     * has run.
     */
    @Override
    public void onCameraEvent() {
        // The x offset is worked out even when x is not followed, but only the followed axes are
        // written, and the bounds are then refreshed.
        if (followCamera && cameraInitWidth != 0 && cameraInitHeight != 0) {
            float fX = CameraController.getWidth() / cameraInitWidth;
            float xOffset = cameraOffsetX * fX;
            if (position == null) {
                position = new Point();
            }
            if (followCameraX) {
                position.x = CameraController.getCenterX() - xOffset;
            }
            float fY = CameraController.getHeight() / cameraInitHeight;
            float yOffset = cameraOffsetY * fY;
            if (followCameraY) {
                position.y = CameraController.getCenterY() - yOffset;
            }
            updateBoundsFromPosition();
        }
    }

    public void translatePosition(float dx, float dy) {
        // Movement is scaled by deltaTime here, so callers pass per-second amounts.
        position.x += dx * deltaTime;
        position.y += dy * deltaTime;
        updateBoundsFromPosition();
    }

    public final void oscillateRotation() {
        float ang = Utility.normalizeAngle(rotation);
        if (!sweepTimer.isRunning() || ang % angleCycle >= Math.abs(angularVelocity) || sweepTimer.advance(deltaTime)) {
            rotation = rotation + angularVelocity;
            float normalizedRotation = Utility.normalizeAngle(rotation);
            // Near the target the ends swap: with angleBound 0, sweepAngle 90 and speed 3, at 89
            // (distance 1 < 3) sweepAngle becomes 0, angleBound becomes 89 and speed becomes -3.
            if (Utility.angleDistance(normalizedRotation, sweepAngle) < Math.abs(angularVelocity)) {
                sweepAngle = angleBound;
                angleBound = (int) normalizedRotation;
                angularVelocity = -angularVelocity;
            }
        }
    }

    public final void oscillateIntegerRotation() {
        rotation = rotation + angularVelocity;
        int angle = (int) Utility.normalizeAngle(rotation);
        // Turns only when the truncated angle equals sweepAngle exactly, so the steps must land on
        // it; from 0 with step 1 and target 30 it turns at 30.
        if (angle == sweepAngle) {
            sweepAngle = angleBound;
            angleBound = angle;
            angularVelocity = -angularVelocity;
        }
    }

    public final void movePlayersOnPlatform(float dx, float dy, float rotation) {
        // Every overlapping polygon is cast to Player, so this list must hold only players.
        if (collisionPoly != null && collisionPoly.overlappingPolygons.size() > 0) {
            Iterator iter = collisionPoly.overlappingPolygons.iterator();
            Player p;
            while (iter.advance()) {
                p = (Player) iter.getCurrent();
                movePlayerAroundPivot(p, dx, dy, rotation);
            }
        }
    }

    public final void movePlayerAroundPivot(Player p, float deltaX, float deltaY, float rotation) {
        float px, py;
        px = p.position.x + deltaX;
        // The player's y is shifted by half its collision height before the rotation about the
        // platform's position and shifted back afterwards, so the turn acts on the shifted point.
        py = p.position.y + deltaY + p.collision.getHeight() / 2;
        float rotatedX = Utility.rotatedX(position.x, position.y, px, py, rotation);
        py = Utility.rotatedY(position.x, position.y, px, py, rotation);
        py -= p.collision.getHeight() / 2;
        p.placeAt(rotatedX, py);
    }

    public final void carryPlayers() {
        // Per-frame counterpart of movePlayersOnPlatform, using the deltas since lastPos and
        // lastRotation.
        if (collisionPoly != null && collisionPoly.overlappingPolygons.size() > 0) {
            Iterator iter = collisionPoly.overlappingPolygons.iterator();
            Player p;
            while (iter.advance()) {
                p = (Player) iter.getCurrent();
                rotatePlayerWithPlatform(p);
            }
        }

    }

    public final void rotatePlayerWithPlatform(Player player) {
        // Skipping the player when the platform drops faster than it can fall lets it separate
        // instead of snapping down.
        if (position.y - lastPosY > player.maxVelocityY) { //platform moved down faster than the player's max fall speed
            return;
        }
        float px = player.position.x;
        float py = player.position.y;
        px += (position.x - lastPosX);
        py += (position.y - lastPosY);
        py += +player.collision.getHeight() / 2;
        // The turn is the rotation change this frame, applied about the platform's position after
        // the player has been moved by the platform's movement.
        float rotatedX = Utility.rotatedX(position.x, position.y, px, py, rotation - lastRotation);
        py = Utility.rotatedY(position.x, position.y, px, py, rotation - lastRotation);
        py -= player.collision.getHeight() / 2;
        player.placeAt(rotatedX, py);
    }
}

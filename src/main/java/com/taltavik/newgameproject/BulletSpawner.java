/*
 * Spawns configured bullet patterns from a map entity, reading each setting first from the
 * entity's map attributes and otherwise from shared CSV defaults that are loaded once into static
 * tables. The constructor sets bounds, then loadConfig fills the fields and a reusable BulletData
 * template; once all map objects exist, onCreatedAllObjects wires an optional chained spawner,
 * timed speed multipliers and a laser beam. Each update moves the spawner (angular velocity,
 * camera, path, parent bone), and when spawnTimer elapses spawnTick fires simultaneousBullets
 * bullets through spawnBullet, which writes the per-shot angle, speed and crit choice into the
 * template before CustomBullet.spawn. Bullets recorded in chainBullets later serve as positions
 * for the chained spawner and as targets of speed changes. Cinematic and switch events toggle
 * activation and change parameters at runtime.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

/**
 * Registered as a camera listener only when followCamera is set in the map attributes; the
 * callback then keeps it at a size-scaled offset from the camera centre.
 */
public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * When true, update ticks lightningTimer and starts a bolt from chainLightning at the enemy
     * nearest the player; chainLightning is created only in that case.
     */
    public boolean spawnChainLightning;
    public String lightningAnim;
    public String lightningImpact;
    public int maxBounces;
    public float lightningBoltTime;
    public ChainLightiningManager chainLightning;
    public BulletData bulletData;
    public String bulletTag;
    public String namespace = "";
    /**
     * Maps each cumulative change time in seconds to the velocity multiplier applied at that time;
     * built in onCreatedAllObjects.
     */
    public DictionaryKeyValue speedChanges;
    /**
     * Change times still waiting to fire, in ascending order; the earliest is removed as soon as
     * the timer is armed for it.
     */
    public TreeSet speedChangeTimes;
    /**
     * Cumulative time of the change the speed timer is currently counting toward, used as the key
     * into speedChanges.
     */
    private float speedChangeTime;
    public float nextBoltTime;
    /**
     * Read from config; such spawners are not auto-activated, their bullets are converted to
     * player bullets, and their muzzle effect uses the configured spec, turned to the parent bone
     * when there is one.
     */
    public boolean playerBullets;
    /**
     * The offsetX fields spread successive shots horizontally across offsetXTotal = offsetXGap *
     * (count - 1) units; offsetXIndex is the next slot and offsetXStep its increment of 1 or -1.
     */
    public int offsetXBulletCount;
    public float offsetXGap;
    public float offsetXTotal;
    public int offsetXIndex;
    public int offsetXStep;
    public int offsetXDirection;
    public VFXData impactVFX;
    public VFXData critImpactVFX;
    public VFXData muzzleVFX;
    /**
     * Chance per bullet, compared against a random value from 0 to 1, that the bullet gets the
     * crit-only animation and impact.
     */
    public float critDmgOnlyProbability;
    public int critDmgAnimationId;
    /**
     * Shared CSV defaults and per-animation impact tables, loaded once by loadConfigs and used by
     * all spawners.
     */
    public static ConfigrationAttributes spawnerConfig;
    public static ConfigrationAttributes impactConfig;
    /**
     * chainTimer counts the delay before the chained spawner fires at recorded bullet positions;
     * speedChangeTimer counts to the next speed multiplier. Both stay null unless configured.
     */
    public Timer chainTimer, speedChangeTimer;
    public BulletSpawner chainTarget;
    /**
     * Bullets spawned since the last chain or speed step; created only when a chain target or
     * speed changes are configured, so spawnBullet records nothing otherwise.
     */
    public ArrayList chainBullets;
    /**
     * Values of offsetXDirection: forward wraps back to the first slot, reverse bounces between
     * the two ends.
     */
    public static int forwardDirection = 1;
    public static int reverseDirection = 2;
    public LaserBeam laserBeam;
    /**
     * Beam length in world units along rotation; replaced by the laserLenght config value when a
     * laser is spawned.
     */
    public float laserLength = 800;
    /**
     * -1 means unlimited; otherwise bulletsFired counts shots and the spawner stops once the count
     * reaches this.
     */
    public int maxBullets;
    public int bulletsFired;
    public int bulletType;
    public int bulletLayer;
    public boolean removeOnFinish;
    public boolean targetPlayer;
    public boolean rotateWithParent;
    public boolean rotateWithParentBone;
    public boolean forwardParentBone;
    public boolean addSelfRotationToAngleRange;
    public Bone[] bulletBones;
    public Entity linkedEntity;
    public boolean followCamera;

    public float initialCamWidth; //cam width when capturing x offset
    public float camOffsetX; //bullet spawner offset in x from camera
    public float initialCamHeight; //cam height when capturing y offset
    public float camOffsetY; //bullet spawner offset in y from camera
    public Timer spawnTimer;
    /**
     * Bullets fired per spawnTick; with omnidirectionalShoot it also sets how many evenly spaced
     * angles are generated.
     */
    public int simultaneousBullets;
    /**
     * Degrees added to rotation every update, so a value of 2 turns the spawner a full circle in
     * 180 updates.
     */
    public float angularVelocity;

    public int animationId;
    public int soundId;
    public int spawnerWidth;
    public int spawnerHeight;
    /**
     * Muzzle effect currently playing; while non-null no new muzzle effect is spawned, and it is
     * cleared when that effect reports an event or completes.
     */
    public Entity activeImpactVfx;
    public boolean omnidirectionalShoot;

    /**
     * Cycled once per bullet to pick its speed; each entry can be a fixed value or a random range.
     */
    public MultiValueList bulletSpeedRange;


    /**
     * Per-bullet angles in degrees, cycled in order; null means the spawner's own rotation is
     * used.
     */
    public MultiValueList angleRange;
    public ArrayList spawnedBullets;
    public boolean destroyBulletsOnDie;
    public boolean isDeallocated = false;
    public boolean useWorldRotation;
    public ArrayList soundIds;
    public int rotationBoneOffset;



    public Rect spawnArea = new Rect();
    /**
     * -1 when the map scale is negative on either axis, which swaps the left and right bound
     * offsets.
     */
    public int flipDirection = 1;



    /**
     * Bounds must be set before loadConfig, which derives spawnerWidth and spawnerHeight from
     * them; 353 is the entity ID that fireReadySpawners looks for.
     */
    public BulletSpawner(EntityMapInfo pinfo) {
        super(353, pinfo);

        // Makes sure the shared CSV tables exist before any property lookup falls back to them.
        BulletSpawner.loadConfigs();

        //Map Bounds
        setBoundsFromMap(pinfo);

        loadConfig(pinfo.attributes);

    }

    /**
     * Interval between chain lightning bolts, started from spawnTick and polled in update.
     */
    public Timer lightningTimer = new Timer(1f);


    /**
     * Walks the player's children and stops the spawn timer of each BulletSpawner (entity ID 353)
     * whose timer is running; spawners that are not firing are left alone.
     */
    public static void fireReadySpawners() {
        ArrayList entities = ViewGameplay.playerQuery.getPlayer().childrenList;
        if (entities == null)
            return;
        Iterator iterator = entities.iterator();
        while (iterator.advance()) {
            Entity ent = (Entity) iterator.getCurrent();
            if (ent != null && ent.ID == 353) {
                BulletSpawner spawner = (BulletSpawner) ent;
                if (spawner.spawnTimer.isRunning())
                    spawner.deactivate();
            }
        }

    }

    /**
     * Asks pathWay for the next velocity from the current position, then steps by velocity times
     * movementSpeed times deltaTime.
     */
    private void moveAlongPath() {
        velocity = pathWay.updateMovement(this.position, velocity, this.movementSpeed, this.pathType);
        position.x += (velocity.x * movementSpeed * deltaTime);
        position.y += (velocity.y * movementSpeed * deltaTime);
    }

    /**
     * Initialises the custom bullet pool on every call, but parses the two CSV files only the
     * first time; later calls return once spawnerConfig is set.
     */
    public static void loadConfigs() {

        Bullet.initCustomBulletPool();

        if (spawnerConfig != null) return;

        spawnerConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");

        impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");


    }

    /**
     * Map attribute first, CSV default second; the default is looked up even when the map value
     * exists. If the label is in neither, Float.parseFloat receives null and throws
     * NullPointerException.
     */
    private float getFloatProperty(String label) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(label, spawnerConfig.attributes.get(label)));
    }

    /**
     * Zero width or height means the offset has not been captured yet, so the spawner's offset
     * from the camera centre is recorded on the first followCamera update and kept afterwards.
     */
    private void captureCameraOffsets() {
        if (initialCamHeight == 0) {
            initialCamHeight = CameraController.getHeight();
            this.camOffsetY = CameraController.getCenterY() - this.position.y;
        }

        if (this.initialCamWidth == 0) {
            initialCamWidth = CameraController.getWidth();
            this.camOffsetX = CameraController.getCenterX() - this.position.x;

        }

    }

    /**
     * Writes this shot's values into the shared bulletData template and spawns one CustomBullet
     * from it; the template is reused, so every field that varies per shot must be written here
     * before spawn.
     */
    private void spawnBullet() {


        // Horizontal spread slot for this shot; also advances the offset index.
        float spawnX = nextOffsetX(this.position.x);
        float angle;

        bulletData.animId = animationId;
        bulletData.hitEffect = impactVFX;
        bulletData.impactEffect = muzzleVFX;
        bulletData.impactSounds = soundIds;
        bulletData.x = spawnX;
        bulletData.y = position.y;
        bulletData.drawOrder = this.drawOrder;
        bulletData.attachBone = (forwardParentBone) ? this.parentBone : null;
        bulletData.isFlipped = rotateWithParentBone;


        // Example: with angleRange 0,45 and addSelfRotationToAngleRange, a spawner at rotation 90
        // fires alternately at 90 and 135 degrees.
        if (angleRange != null) {
            if (addSelfRotationToAngleRange) {
                angle = rotation + angleRange.nextValue();
            } else {
                angle = angleRange.nextValue();
            }

        } else {
            angle = rotation;
        }
        //aim at the player
        if (targetPlayer) {
            // Aiming replaces any angle chosen above.
            angle = EnemyUtils.distanceToPlayer(spawnX, position.y, ViewGameplay.playerQuery.getPlayer());

        }

        // Sine is negated, so an angle of 90 gives velocity (0, -1) and 0 gives (1, 0).
        float cos = Utility.cosDegrees(angle);
        float sin = -Utility.sinDegrees(angle);

        bulletData.velocityX = cos;
        bulletData.velocityY = sin;
        bulletData.rotation = angle - 180;
        bulletData.speed = this.bulletSpeedRange.nextValue();

        /* ----  Critical Only Damage ---- */
        float rand = PlatformService.randomFloat(0f, 1f);
        // Here canCollide marks a crit-only bullet: with critDmgOnlyProbability 0.25 roughly one
        // shot in four swaps to the crit animation and impact effect.
        bulletData.canCollide = (rand < critDmgOnlyProbability);

        if (bulletData.canCollide) {
            bulletData.animId = critDmgAnimationId;
            bulletData.hitEffect = critImpactVFX;
        }

        bulletData.spriteName = bulletTag;


        bulletData.boneChain = bulletBones;
        bulletData.hitLimit = bulletLayer;
        bulletData.level = bulletType;

        bulletData.isReflected = false;
        bulletData.isVisible = playerBullets;

        // spawn can return null; the bullet is then neither converted nor recorded, but it still
        // counts toward maxBullets below.
        CustomBullet bullet = CustomBullet.spawn(bulletData);
        if (playerBullets && bullet != null) {
            bullet.convertToPlayerBullet();
            // Player bullets take their damage from the bulletDamage config value stored in damage.
            bullet.damage = bulletData.damage;
            if (Debug.highDamage) {
                bullet.damage = bullet.damage * 10;
            }
        }

        if (bullet != null) {
            // Recorded so the chained spawner and speed changes can act on it later.
            if (chainBullets != null)
                chainBullets.add(bullet);


        }

        if (maxBullets != -1) {
            bulletsFired++;
        }

    }


    /**
     * Keeps the laser beam's endpoints and collision quad in step with the spawner each frame, or
     * disables the beam while LaserBooster.laserActive is set.
     */
    private void updateLaser() {
        if(this.laserBeam == null)
            return;
        if(LaserBooster.laserActive) {
            this.laserBeam.isDisabled = true;
        } else {
            this.laserBeam.isDisabled = false;
            // End point is (x + laserLength, y) rotated about the spawner by rotation.
            float x1 = Utility.rotatedX(position.x, position.y, position.x + laserLength, position.y, rotation);
            float y1 = Utility.rotatedY(position.x, position.y, position.x + laserLength, position.y, rotation);
            // For a parent with ID 100 the end point's y is pinned to the camera top instead.
            if (parent.ID == 100){
                y1 = CameraController.getTop();
            }

            laserBeam.startPoint.x = this.position.x;
            laserBeam.startPoint.y = this.position.y+10;
            laserBeam.endPoint.x = x1;

            laserBeam.endPoint.y = y1;
            //update collision box
            float laserWidth = (int) ((laserBeam.animation.getFrameHeight() * entityMapInfo.scale[1])) / 4;
            // Beam angle from its slope. For a horizontal beam of length L the angle is 0,
            // topWidth is 0 and topHeight equals laserWidth w, so the quad below is (0, w), (0,
            // -w), (L, -w), (L, w).
            float endLength = Utility.atanDegrees((this.position.y - y1) / (this.position.x - x1));

            float topWidth = Utility.sinDegrees(endLength) * laserWidth;
            float topHeight = Utility.cosDegrees(endLength) * laserWidth;
            float startX = this.position.x;
            float startY = this.position.y;
            float endX = x1;
            float endY = y1;
            float horizontalDiff = endX - startX;
            float verticalDiff = endY - startY;
            // Vertices are relative to the spawner position stored below, offset perpendicular to
            // the beam by topWidth and topHeight at each end.
            laserBeam.collision.poly.vertices[0].x = 0 - topWidth;
            laserBeam.collision.poly.vertices[0].y = 0 + topHeight;
            laserBeam.collision.poly.vertices[1].x = 0 + topWidth;
            laserBeam.collision.poly.vertices[1].y = 0 - topHeight;
            laserBeam.collision.poly.vertices[2].x = horizontalDiff + topWidth;
            laserBeam.collision.poly.vertices[2].y = verticalDiff - topHeight;
            laserBeam.collision.poly.vertices[3].x = horizontalDiff - topWidth;
            laserBeam.collision.poly.vertices[3].y = verticalDiff + topHeight;
            //end of collision box update

            laserBeam.collision.poly.position[0] = this.position.x; //start at spawner position
            laserBeam.collision.poly.position[1] = this.position.y; //start at spawner position
            laserBeam.updateObjectBounds();
        }



    }


    public final void setTrailEffect(String trail) {

    }

    /**
     * Called by the spawner that chains to this one; fires a single burst at once, ignoring
     * spawnTimer, at whatever position the caller has just set.
     */
    public void activateFromChain(String name) {
        spawnTick();
    }

    /**
     * Resets the shot count so a spawner stopped by maxBullets can fire its full count again.
     */
    public void activate() {
        this.bulletsFired = 0;
        spawnTimer.startTimer(true);
    }

    /**
     * Evenly spaced angles starting one step above 0: n = 4 gives 90, 180, 270 and 360. The step
     * uses integer division, so n = 7 gives steps of 51 ending at 357; n must be positive or the
     * division throws ArithmeticException.
     */
    public final MultiValueList createOmniAngles(int n) {

        MultiValueList omniAngles = new MultiValueList();
        int val = 360 / n, a = val;
        for (int i = 0; i < n; i++) {
            omniAngles.add(new SingleFloat(a));
            a += val;
        }
        return omniAngles;
    }

    /**
     * Stops spawnTimer only; chain, speed and lightning timers keep running.
     */
    public void deactivate() {
        if (name.contains("new"))
            System.out.println(name);
        spawnTimer.stop();

    }

    /**
     * Called from cinematic and switch events, and from onDestroy when destroyBulletsOnDie is set.
     */
    public final void destroyAllBullets() {
        killBulletsOnDie = true;
        spawnedBullets.clear();
        // The local list is cleared, and every bullet in the map-wide bullet list gets event 611
        // with this spawner as the source.
        ArrayList mapBullets = PolygonMap.getInstance().getBullets();
        // Each entry is cast to CustomBullet, so the map list must hold only that type.
        for (int i = 0; i < mapBullets.size(); i++)
            ((CustomBullet) mapBullets.get(i)).onExternalEvent(611, this);

    }

    /**
     * isDeallocated makes a nested call during this teardown return at once; the flag is cleared
     * again once super has finished.
     */
    @Override
    public void _deallocateClass() {

        if (isDeallocated)
            return;

        isDeallocated = true;

        if (spawnTimer != null)
            spawnTimer.clearDead();
        spawnTimer = null;

        if (linkedEntity != null)
            linkedEntity._deallocateClass();
        linkedEntity = null;


        if (spawnArea != null)
            spawnArea.finishUpdate();
        spawnArea = null;

        super._deallocateClass();

        isDeallocated = false;
    }

    public final void drawDirection(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        float x1 = Utility.rotatedX(this.position.x, this.position.y, this.position.x + 100, this.position.y, this.rotation);
        float y1 = Utility.rotatedY(this.position.x, this.position.y, this.position.x + 100, this.position.y, this.rotation);

        Bitmap.drawLine(polygonSpriteBatch, this.position.x, this.position.y, x1, y1, 2, 255, 0, 255, 255, point);
    }

    /**
     * Walkthrough: count 3 and gap 20 give offsetXTotal 40 and rangeInc 20, so slots 0, 1 and 2
     * sit at x - 20, x and x + 20. Forward mode cycles 0, 1, 2, 0; reverse mode repeats each end
     * slot: 0, 1, 2, 2, 1, 0, 0, 1.
     */
    public final float nextOffsetX(float x) {

        // A total of 0 covers counts of 0 or 1, and also avoids dividing by count - 1 = 0.
        if (this.offsetXTotal == 0)
            return x;

        float rangeInc = (this.offsetXTotal / (this.offsetXBulletCount - 1));
        float startPos = x - this.offsetXTotal / 2;


        float spawnX = (startPos + rangeInc * this.offsetXIndex);
        // The index moves before the bounds check, so advanceOffsetIndex sees a value one past the
        // slot just used.
        this.offsetXIndex = this.offsetXIndex + this.offsetXStep;

        advanceOffsetIndex();

        return spawnX;

    }

    /**
     * bounds holds left, top, right and bottom offsets from position at indices 0 to 3; when
     * flipped, bounds[2] becomes left and bounds[0] right.
     */
    public final void setBoundsFromMap(EntityMapInfo pinfo) {

        if (pinfo.scale[0] < 0 || pinfo.scale[1] < 0) {
            this.flipDirection = -1;
        }

        if (flipDirection == -1) { //flipped relative to current scale
            left = position.x + pinfo.bounds[2];
            right = position.x + pinfo.bounds[0];
        } else {
            left = position.x + pinfo.bounds[0];
            right = position.x + pinfo.bounds[2];
        }
        bottom = position.y + pinfo.bounds[3];
        top = position.y + pinfo.bounds[1];

    }


    /**
     * One firing step: starts any idle lightning, chain and speed-change timers, plays the shot
     * sound, shows one muzzle effect, fires simultaneousBullets bullets, then stops the spawner
     * once maxBullets is reached.
     */
    public final void spawnTick() {

        // Each timer is started only if idle, so repeated ticks do not restart a countdown already
        // in progress.
        if (spawnChainLightning && !lightningTimer.isRunning()) {
            lightningTimer.start();
        }
        if (chainTimer != null && !chainTimer.isRunning()) {
            chainTimer.start();
        }
        if (speedChangeTimer != null && !speedChangeTimer.isRunning()) {
            speedChangeTimer.start();
        }


        if (soundId != -1) {
            SoundManager.playSoundWithVolume(soundId, volume, false);
        }


        // At most one muzzle effect at a time; activeImpactVfx is cleared through
        // onImpactVfxFinished.
        if (muzzleVFX != null && this.activeImpactVfx == null) {

            // ownerEntity is always this spawner (set in loadBulletData), so spawner and this are
            // the same object.
            BulletSpawner spawner = (BulletSpawner) bulletData.ownerEntity;
            // Player spawners use the configured muzzle spec; other spawners pick a fixed additive
            // effect by firing style, checked in the order shown.
            if (spawner.playerBullets) {

                if (spawner.parentBone != null) {
                    activeImpactVfx = VFXData.spawnAtPoint(this.muzzleVFX, this.position, false, 1, spawner.parentBone.getRotation(), 1, false, this, true, bulletData.ownerEntity.parentBone);
                } else {
                    activeImpactVfx = VFXData.spawnAtPoint(this.muzzleVFX, this.position, false, 1, 0, 1, false, this, false, null);
                }

            } else if (spawner.omnidirectionalShoot) {
                activeImpactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red10"), this.position.x, this.position.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null);

            } else if (spawner.simultaneousBullets > 1) {
                activeImpactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red6"), this.position.x, this.position.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null);

            } else if (spawner.targetPlayer) {

                activeImpactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red8"), this.position.x, this.position.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null);

            } else {
                activeImpactVfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashString("impact_red8"), this.position.x, this.position.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null);

            }

        }


        for (int i = 0; i < simultaneousBullets; i++) {

            spawnBullet();
        }

        // Example: maxBullets 5 with simultaneousBullets 2 fires 2, 4 and then 6 bullets, stopping
        // only after the third tick, since the count is checked after the whole burst.
        if (maxBullets != -1) {
            if (bulletsFired >= maxBullets) {
                // removeOnFinish also removes the laser and clears lightning bolts through
                // setRemove.
                if (removeOnFinish)
                    this.setRemove(true);
                this.deactivate();

                return;
            }
        }

    }

    /**
     * Matching by UID means only the tracked muzzle effect clears the slot; the VFX callbacks
     * below route here on events as well as on completions.
     */
    public final void onImpactVfxFinished(Entity vfx) {
        if (activeImpactVfx != null && vfx.UID == activeImpactVfx.UID) {
            activeImpactVfx = null;
        }
    }

    /**
     * Reads all spawner settings; followCamera and speed come only from map attributes with inline
     * defaults, while the rest fall back to the CSV.
     */
    public final void loadConfig(DictionaryKeyValue attributes) {


        this.followCamera = Boolean.parseBoolean((String) attributes.getOrDefault("followCamera", "false"));
        // Registering here lets onCameraEvent reposition the spawner when the camera changes.
        if (this.followCamera) {
            CameraController.addEventListener(this);
        }

        // Spawn interval in seconds; cinematic and switch events can replace it later.
        spawnTimer = new Timer(getFloatProperty("spawnInterval"));


        this.movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "2"));


        maxBullets = Integer.parseInt(getStringProperty("maxNoOfBullets"));
        removeOnFinish = Boolean.parseBoolean(getStringProperty("removeOnFinish"));
        // The dont... keys are inverted so the fields read positively; a missing key parses as
        // false and so leaves rotation enabled.
        rotateWithParent = !Boolean.parseBoolean(getStringProperty("dontRotateWithParent"));
        targetPlayer = Boolean.parseBoolean(getStringProperty("targetPlayer"));
        rotateWithParentBone = !Boolean.parseBoolean(getStringProperty("dontRotateWithParentBone"));
        forwardParentBone = Boolean.parseBoolean(getStringProperty("forwardParentBoneToBullet"));
        addSelfRotationToAngleRange = Boolean.parseBoolean(getStringProperty("addSelfRotationToAngleRange"));
        destroyBulletsOnDie = Boolean.parseBoolean(getStringProperty("destroyBulletsOnDie"));
        useWorldRotation = Boolean.parseBoolean(getStringProperty("useWorldRotation"));
        rotationBoneOffset = Integer.parseInt(getStringProperty("rotationBoneOffset"));

        this.simultaneousBullets = Integer.parseInt(getStringProperty("simultaneousBullets"));
        critDmgOnlyProbability = getFloatProperty("critDmgOnlyProbability");// chance of spawning a critical only bullet
        playerBullets = Boolean.parseBoolean(getStringProperty("playerBullets"));

        offsetXBulletCount = Integer.parseInt(getStringProperty("offsetXNoOfBullets"));
        offsetXGap = getFloatProperty("offsetXGap");

        setTrailEffect(getStringProperty("trailEffect"));


        //chain lightning
        spawnChainLightning = Boolean.parseBoolean(getStringProperty("spawnChainlightning"));
        lightningAnim = getStringProperty("lightningAnim");
        lightningImpact = getStringProperty("lightningImpact");
        lightningBoltTime = Float.parseFloat(getStringProperty("lightningBoltTime"));
        nextBoltTime = Float.parseFloat(getStringProperty("nextBoltTime"));
        maxBounces = Integer.parseInt(getStringProperty("maxBounces"));
        // The manager is created only when enabled; update and paint use it under the same flag.
        if (spawnChainLightning) {
            chainLightning = new ChainLightiningManager(lightningAnim, lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);
        }


        // Any value other than reverse selects forward; both modes start stepping up by 1.
        boolean revDir = getStringProperty("offsetXDirectionChange").equals("reverse");
        if (revDir) {
            this.offsetXDirection = reverseDirection;
            this.offsetXStep = 1;
        } else {
            this.offsetXDirection = forwardDirection;
            this.offsetXStep = 1;
        }

        // Count 4 and gap 30 give offsetXTotal 90; counts of 0 or less leave the total at 0, so
        // nextOffsetX returns x unchanged.
        if (offsetXBulletCount > 0) {
            this.offsetXTotal = (offsetXGap * (offsetXBulletCount - 1));
            this.offsetXIndex = 0;
        }

        bulletsFired = 0;

        // -1 marks no sound; otherwise the path's hash is used as the sound ID.
        soundId = -1;
        String sound = getStringProperty("soundPath");
        if (sound != null) {
            soundId = PlatformService.hashString(sound);
            SoundManager.loadSound(soundId, sound);
        }

        // Derived from the map bounds set in the constructor; updateObjectBounds later centres a
        // box of this size on position.
        spawnerWidth = (int) (right - left);
        spawnerHeight = (int) (bottom - top);


        // Must come after simultaneousBullets is read, because that count sizes the
        // omnidirectional angle list.
        loadBulletData();


        // Player-bullet spawners never start themselves here; they wait for activate to be called.
        if (getStringProperty("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate();
        }

        this.spawnedBullets = new ArrayList();

        this.angularVelocity = Float.parseFloat(getStringProperty("angularVelocity"));

        String s = entityMapInfo.attributes.get("namespace");// appended to names of chained spawners
        if (s != null)
            namespace = s;

    }

    /**
     * Builds the BulletData template shared by every shot: scale, default direction, speed and
     * angle lists, plus settings carried in fields whose names differ from their config keys
     * (lifeTime into elapsedTime, isChaser into isAlive, applyGravity into isActive, chasingTimer
     * into hitboxX, killBulletOnPlayerCollision into isEnabled, flipYBasedOnDirection into
     * isExplosive).
     */
    public final void loadBulletData() {

        bulletData = new BulletData();

        bulletData.isAdditive = Boolean.parseBoolean(getStringProperty("isAdditiveAnim"));

        bulletData.scaleX = getScaleX();
        bulletData.scaleY = getScaleY();

        float cos = Utility.cosDegrees(rotation);
        float sin = -Utility.sinDegrees(rotation);

        bulletData.velocityX = cos;
        bulletData.velocityY = sin;

        bulletData.ownerEntity = this;
        bulletSpeedRange = parseRangeList("bulletSpeedRange");
        // Parsed only when the map attributes hold the key; otherwise angleRange stays null and
        // shots use rotation.
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRange = parseRangeList("angleRange");
        }

        // Omnidirectional mode replaces any parsed angleRange with simultaneousBullets even
        // angles, so one burst covers the full circle.
        if (entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false").equals("true")) {
            omnidirectionalShoot = true;
            this.angleRange = createOmniAngles(simultaneousBullets);
        }

        bulletData.damage = getFloatProperty("bulletDamage");
        bulletData.elapsedTime = getFloatProperty("lifeTime");
        bulletData.isAlive = Boolean.parseBoolean(getStringProperty("isChaser"));
        bulletData.hp = getFloatProperty("bulletHP");
        bulletData.isActive = Boolean.parseBoolean(getStringProperty("applyGravity"));
        // 1 when the bullet is destroyable, 2 otherwise.
        bulletData.frameCounter = (Boolean.parseBoolean(getStringProperty("isBulletDestroyable"))) ? 1 : 2;
        bulletData.hitboxX = getFloatProperty("chasingTimer");
        bulletData.isEnabled = Boolean.parseBoolean(getStringProperty("killBulletOnPlayerCollision"));

        String animName = getStringProperty("animation");
        this.animationId = PlatformService.hashString(animName);
        String critOnlyAnim = getStringProperty("critDmgOnlyAnimation");
        this.critDmgAnimationId = PlatformService.hashString(critOnlyAnim);


        String impact = getStringProperty("defaultTmpactVFX");

        // The impact table lists dash-separated specs per animation; one is chosen at random here,
        // once, so every bullet of this spawner shares that pick. For a-b-c each spec has a one in
        // three chance.
        String vfx = impactConfig.attributes.get(animName);
        if (vfx != null) {
            impact = vfx.split("-")[PlatformService.randomIntBelow(vfx.split("-").length)];
        }
        this.impactVFX = VFXData.parseSpec(impact);

        String critImpact = getStringProperty("critDmgOnlyImpactVFX");

        if (impactConfig.attributes.get(critOnlyAnim) == null) {
            vfx = critImpact;
        }

        // Optional per-animation muzzle effect, keyed as the animation name plus Muzzle.
        String muzzle = impactConfig.attributes.get(animName + "Muzzle");
        if (muzzle != null) {
            muzzleVFX = VFXData.parseSpec(muzzle);
        }


        if (animName.equals("saw")) {
            System.out.println("");
        }
        // Each dash-separated sound name is loaded from audio/explosion/<name>.ogg and stored by
        // hash for bullet impacts.
        String sound = impactConfig.attributes.get(animName + "Sound");
        if (sound != null) {
            soundIds = new ArrayList();
            String[] sounds = sound.split("-");
            for (int i = 0; i < sounds.length; i++) {
                SoundManager.loadSound(PlatformService.hashString(sounds[i]), "audio/explosion/" + sounds[i] + ".ogg");
                soundIds.add(PlatformService.hashString(sounds[i]));
            }
        }


        this.critImpactVFX = VFXData.parseSpec(vfx);


        bulletData.cameraShakeId = 0;
        bulletData.cameraShakeParam1 = 0;
        bulletData.cameraShakeParam2 = 0;
        bulletData.isExplosive = Boolean.parseBoolean(getStringProperty("flipYBasedOnDirection"));


        // Comma-separated animation names, stored as hashes.
        String t = getStringProperty("impactCamShakeAnim");
        if (t != null) {
            String[] str = t.split(",");
            int[] values = new int[str.length];
            for (int i = 0; i < str.length; i++) {
                values[i] = PlatformService.hashString(str[i]);
            }
            bulletData.impactCamShakeIds = values;
        }


    }

    /**
     * Map attribute first, CSV default second; returns null when neither has the key, which
     * Boolean.parseBoolean reads as false and Integer.parseInt rejects with NumberFormatException.
     */
    public final String getStringProperty(String prop) {
        String property = entityMapInfo.attributes.getOrDefault(prop, spawnerConfig.attributes.get(prop));

        return property;
    }

    /**
     * Turns a comma list into cycled elements: 2-4 becomes a random int range, 1.5F-3F a float
     * range (F in either bound selects float, and Float.parseFloat accepts that suffix), and 5 a
     * fixed value. The dash separates bounds, so a single value such as -5 splits into an empty
     * bound that fails to parse. Returns null when both sources lack the key.
     */
    public final MultiValueList parseRangeList(String rangeKey) {
        MultiValueList list = new MultiValueList();
        String range = entityMapInfo.attributes.getOrDefault(rangeKey, spawnerConfig.attributes.get(rangeKey));

        if (range == null)
            return null;


        String[] values = range.split(",");
        String[] ranges;

        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value.contains("-")) {
                ranges = value.split("-");
                if (ranges[0].toLowerCase().contains(("F").toLowerCase()) || ranges[1].toLowerCase().contains(("F").toLowerCase())) {
                    list.add(new RangeFloat(ranges[0], ranges[1]));
                } else {
                    list.add(new RangeInt(ranges[0], ranges[1]));
                }
            } else {
                list.add(new SingleFloat(value));
            }
        }

        return list;
    }

    /**
     * Wraps or bounces offsetXIndex after nextOffsetX has moved it; only the exact values -1 and
     * offsetXBulletCount cause a change.
     */
    public final void advanceOffsetIndex() {
        if (this.offsetXDirection == forwardDirection) {

            if (this.offsetXIndex == this.offsetXBulletCount) {
                this.offsetXIndex = 0;
            }
        } else {
            //reverse
            if (this.offsetXIndex == -1) {
                this.offsetXStep = 1; //change index decreasing to increasing
                this.offsetXIndex = 0;

            } else if (this.offsetXIndex == this.offsetXBulletCount) {
                this.offsetXStep = -1; //change index increasing to decreasing
                this.offsetXIndex = this.offsetXBulletCount - 1;
            }
        }
    }

    /**
     * Applies the same camera-relative placement as update, scaled by how much the camera has
     * resized since the offsets were captured, then sets a 100 by 100 collision box around the new
     * position. Example: an offset of 100 captured at width 800 becomes 200 at width 1600, so x =
     * centerX - 200.
     */
    @Override
    public void onCameraEvent() {
        // Skipped while the camera is locked.
        if (this.followCamera && !CameraController.isLocked()) {

            float camWidthNow = CameraController.getWidth(),
                    camHeightNow = CameraController.getHeight();

            float widthScale = (camWidthNow / this.initialCamWidth),
                    heightScale = (camHeightNow / this.initialCamHeight);

            float _camOffsetX = this.camOffsetX * widthScale;
            if (position == null) {
                position = new Point();
            }
            this.position.x = CameraController.getCenterX() - _camOffsetX;

            float _camOffsetY = this.camOffsetY * heightScale;

            this.position.y = CameraController.getCenterY() - _camOffsetY;
            // update collision bounds
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;


        }
    }


    @Override
    public void reset() {

    }

    @Override
    public void onVFXEvent(VFX vfx, int loopCount, float eventTime, String eventLabel) {
        onImpactVfxFinished(vfx);
    }

    @Override
    public void onVFXComplete(VFX vfx, int loopCount) {
        onImpactVfxFinished(vfx);
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX vfx, int loopCount) {
        onImpactVfxFinished(vfx);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX vfx, int loopCount, float eventTime, String eventLabel) {
        onImpactVfxFinished(vfx);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int loopCount) {
        onImpactVfxFinished(vfx);
    }


    /**
     * Ordered value sources read round-robin: with elements 0 and 90, nextValue returns 0, 90, 0,
     * 90. Each list keeps its own cursor, so a spawner's speed and angle sequences advance
     * independently, one step per bullet.
     */
    public class MultiValueList {
        public ArrayList elements;
        public int cursor;

        public void add(MultiValueElement el) {
            if (elements == null) {
                elements = new ArrayList();
            }

            elements.add(el);
        }

        public float nextValue() {

            // The cursor wraps to 0 after the last element; parseRangeList and createOmniAngles
            // with n of at least 1 always add at least one element.
            MultiValueElement nextEL = (MultiValueElement) elements.get(cursor);
            cursor++;
            if (cursor >= elements.size()) {
                cursor = 0;
            }
            return nextEL.getValue();
        }

    }


    /**
     * Draws a new random integer on every read, so repeated passes through the list can give
     * different values.
     */
    public class RangeInt implements MultiValueElement {
        public int min;
        public int max;

        public RangeInt(String s, String s1) {
            min = Integer.parseInt(s);
            max = Integer.parseInt(s1);
        }

        public RangeInt(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService.randomIntInRange(min, max + 1);
        }

    }


    /**
     * Fixed value; also used for the generated omnidirectional angles.
     */
    public class SingleFloat implements MultiValueElement {
        public float value;

        public SingleFloat(String s) {
            value = Float.parseFloat(s);
        }

        public SingleFloat(float val) {
            this.value = val;
        }

        @Override
        public float getValue() {
            return value;
        }

    }

    /**
     * One value source for MultiValueList; each read may return a new value.
     */
    public interface MultiValueElement {
        float getValue();
    }

    public class RangeFloat implements MultiValueElement {
        public float min;
        public float max;

        public RangeFloat(String s, String s1) {
            min = Float.parseFloat(s);
            max = Float.parseFloat(s1);
        }

        public RangeFloat(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public float getValue() {
            return PlatformService.randomFloat(min, max + 0.1f);
        }

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    /**
     * The superclass handles the event first; values are taken from params[1].
     */
    @Override
    public void onCinematicEvent(String eventID, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(eventID, params, cinematic);

        if (eventID.equalsIgnoreCase("activate")) {
            activate();
        } else if (eventID.equalsIgnoreCase("deactivate")) {
            deactivate();

        } else if (eventID.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDurationSeconds(Float.parseFloat(params[1]));

        } else if (eventID.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = Boolean.parseBoolean(params[1]);
        } else if (eventID.equalsIgnoreCase("followCamera")) {
            this.followCamera = params[1].equals("true");

        } else if (eventID.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }


    @Override
    public void resetGameObject() {
    }

    /**
     * Float switch payloads: activate and targetPlayer treat 1 as on and anything else as off; the
     * angularVelocity name is matched case-sensitively, while the others ignore case.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch1, String eventID, float val) {


        if (eventID.equals("angularVelocity")) {
            this.angularVelocity = val;
        }

        if (eventID.equalsIgnoreCase("activate")) {
            if (val == 1)
                activate();
            else
                deactivate();

        }


        if (eventID.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.setDurationSeconds(val);

        } else if (eventID.equalsIgnoreCase("targetPlayer")) {
            targetPlayer = (val == 1);
        } else if (eventID.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }

    }

    /**
     * Text payload variant; only followCamera is handled, set true when the value is exactly true,
     * after which update follows the camera each frame.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch1, String eventID, String val) {


        if (eventID.equalsIgnoreCase("followCamera")) {
            this.followCamera = val.equals("true");


        }

    }


    /**
     * Bullets are destroyed before the superclass teardown when destroyBulletsOnDie is configured.
     */
    @Override
    public void onDestroy() {
        if (destroyBulletsOnDie)
            destroyAllBullets();

        super.onDestroy();
    }

    /**
     * Runs once every map object exists, so other spawners can be found by name.
     * bulletSpawnerToActivate reads delay-name; a name of null disables chaining, and the name
     * gets this spawner's namespace appended before lookup in entitiesByName, then
     * extraDictionary.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String _chain = getStringProperty("bulletSpawnerToActivate");

        String[] cma = Utility.splitString(_chain, "-");
        if (!cma[1].equals("null")) {
            chainBullets = new ArrayList();
            float chainCD = Float.parseFloat(cma[0]);
            this.chainTimer = new Timer(chainCD);
            this.chainTarget = (BulletSpawner) PolygonMap.entitiesByName.get(cma[1] + namespace);
            if (chainTarget == null)
                chainTarget = (BulletSpawner) PolygonMap.extraDictionary.get(cma[1] + namespace);
        }

        //change bullet speed

        _chain = getStringProperty("changeSpeed");
        // Chaining and speed changes share chainBullets; this section allocates a fresh list,
        // replacing the one made for chaining.
        if (_chain != null) {
            speedChanges = new DictionaryKeyValue();
            speedChangeTimes = new TreeSet();
            chainBullets = new ArrayList();

            String[] allChanges = Utility.splitString(_chain, ",");
            float time = 0;
            for (int i = 0; i < allChanges.length; i++) {
                // Each entry reads "delay-multiplier", and delays add up. For "1-2,0.5-0.5" the
                // speed doubles at 1 s and halves at 1.5 s. The timer waits the gap between
                // consecutive cumulative values.
                cma = Utility.splitString(allChanges[i], "-");
                // An entry whose multiplier is null is skipped entirely, so its delay does not add
                // to later times.
                if (cma[1].equals("null"))
                    continue;
                time += Float.parseFloat(cma[0]);
                float multiplyValue = Float.parseFloat(cma[1]);
                // Duplicate cumulative times collapse: 1-2,0-3 yields one change at 1 s with
                // multiplier 3, as the TreeSet ignores the repeat and put overwrites the value.
                speedChangeTimes.add(time);
                speedChanges.put(time, multiplyValue);
            }

            // The timer is armed for the earliest change and that time is removed from the pending
            // set, with speedChangeTime kept as its key.
            if (speedChangeTimes.size() > 0) {
                this.speedChangeTimer = new Timer((float) ((Float) (speedChangeTimes.first())));
                speedChangeTime = (Float) speedChangeTimes.first();
                speedChangeTimes.remove(speedChangeTimes.first());
            }

        }

        // The laser is built from the spawner's animation name and impact effect, added to the map
        // and kept sustained; its length comes from laserLenght.
        boolean spawnLaser = Boolean.parseBoolean(getStringProperty("spawnLaser"));
        String anticipation = getStringProperty("laserAnticipation");
        if(spawnLaser) {
            // A parent with ID 100 marks the beam as an enemy laser, and updateLaser then pins its
            // end to the camera top.
            boolean isEnemyLaser = (this.parent.ID == 100);
            laserBeam = new LaserBeam(77, entityMapInfo, damage,isEnemyLaser,PlatformService.getStringByHash(animationId),anticipation,impactVFX);
            laserBeam.startPoint = new Point(this.position.x, this.position.y);
            laserBeam.endPoint = new Point(this.position.x, this.position.y);

            PolygonMap.getInstance().addEntity(laserBeam);
            laserBeam.setSustained(true);
            laserLength = Integer.parseInt(getStringProperty("laserLenght"));

        }
    }

    /**
     * Per-frame order: lightning, laser, rotation, camera follow, path, parent bone, spawn timer,
     * children, chain, speed changes. The bone step comes last among the movers, so it overrides
     * camera and path positions, and spawnTick sees the final position for this frame.
     */
    @Override
    public void update() {

        if (this.spawnChainLightning) {
            chainLightning.update();

            if (lightningTimer.advanceFrame()) {

                // Bolts start from the enemy nearest the player, not from the spawner.
                GameObject obj = PolygonMap.getInstance().findNearestEnemy(ViewGameplay.playerQuery.getPlayer(), null);
                if (obj != null) {
                    chainLightning.start(obj);
                }
            }
        }
        this.updateLaser();
        saveOldParameters();
        rotation = Utility.normalizeAngle(rotation += angularVelocity);
        if (this.followCamera) {
            // Offsets are captured on the first follow frame; afterwards the position tracks the
            // camera centre, scaled by its size change.
            this.captureCameraOffsets();
            float camWidthNow = CameraController.getWidth(),
                    camHeightNow = CameraController.getHeight();

            float widthScale = (camWidthNow / this.initialCamWidth),
                    heightScale = (camHeightNow / this.initialCamHeight);

            float _camOffsetX = this.camOffsetX * widthScale;
            this.position.x = (CameraController.getCenterX() - _camOffsetX);

            float _camOffsetY = this.camOffsetY * heightScale;

            this.position.y = (CameraController.getCenterY() - _camOffsetY);

        }
        if (pathWay != null)
            moveAlongPath();
        if (this.parentBone != null) {
            this.position.x = this.parentBone.getWorldX();
            this.position.y = this.parentBone.getWorldY();
            // Bone rotation is subtracted from rotationBoneOffset, using world or local rotation
            // as configured.
            if (this.rotateWithParentBone) {
                if(useWorldRotation){
                    rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                } else{
                    this.rotation = rotationBoneOffset - this.parentBone.getRotation();
                }
            }


            // The bone's scale is copied every frame.
            setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }

        if (spawnTimer.advance(this.deltaTime)) {
            spawnTick();

        }


        updateChildren();


        if (this.chainTarget != null) {
            // When the chain delay elapses, the target spawner is moved to each recorded bullet in
            // turn and fires one burst there, so three recorded bullets give three bursts at three
            // positions.
            if (chainTimer != null && chainTimer.advanceFrame()) {

                for (int i = 0; i < chainBullets.size(); i++) {
                    CustomBullet bullet = (CustomBullet) chainBullets.get(i);
                    Point chainPoint = bullet.position;
                    chainTarget.position.x = chainPoint.x;
                    chainTarget.position.y = chainPoint.y;

                    chainTarget.activateFromChain(name);

                }
                // Stopped after firing; the next spawnTick starts it again.
                chainTimer.stop();
                //if the speed timer will die after this then clear bullets else not
                if (speedChangeTimer == null || chainTimer.getElapsedFrames() > speedChangeTimer.getElapsedFrames()) {
                    chainBullets.clear();
                }
            }
        }
        // Every recorded bullet's velocity is scaled by the multiplier for the change that just
        // elapsed; with 1-2,0.5-0.5 the timer runs 1 s and doubles, is re-armed for 1.5 - 1 = 0.5
        // s, then halves.
        if (speedChangeTimer != null && speedChangeTimer.advanceFrame()) {
            for (int i = 0; i < chainBullets.size(); i++) {
                CustomBullet bullet = (CustomBullet) chainBullets.get(i);
                // The key is the cumulative time of the change that just fired.
                bullet.velocity.x *= (float) speedChanges.get(speedChangeTime);
                bullet.velocity.y *= (float) speedChanges.get(speedChangeTime);
            }

            if (speedChangeTimes.size() > 0) {
                float sec = (float) (speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
                // Re-armed for the gap to the next cumulative time.
                speedChangeTimer.setDurationSeconds(sec - speedChangeTime);
                speedChangeTime = sec;
            } else {
                speedChangeTimer.stop();
                //if the chain timer will die after this then clear bullets else not
                if (chainTimer == null || speedChangeTimer.getElapsedFrames() > chainTimer.getElapsedFrames()) {
                    chainBullets.clear();
                }
            }
        }

    }


    /**
     * Chain lightning always draws; the rest is debug output: bounds, a grey 50 by 50 marker with
     * a magenta 6 by 6 centre, the path, a direction line and the namespace label.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if(spawnChainLightning){
            chainLightning.paint(polygonSpriteBatch,point);
        }
        if (Debug.topLevelDebug) {
            this.drawBounds(polygonSpriteBatch, point);
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);
            if (pathWay != null)
                pathWay.draw(polygonSpriteBatch, point);
            drawDirection(polygonSpriteBatch, point);
            if (!namespace.equals(""))
                Bitmap.drawTextAt(polygonSpriteBatch, "" + namespace, position.x, position.y, point);
        }
    }

    /**
     * Parent motion applies only when the parent moved or turned and the spawner is not
     * bone-attached, since update places bone-attached spawners at the bone.
     */
    @Override
    public void updateFromParent(float parentVectX, float parentVectY, float parentVelocity, float parentX, float parentY) {

        if (parentVelocity == 0 && parentVectY == 0 && parentVectX == 0)
            return;

        if (this.parentBone != null) {
            return;
        }

        /*
         * Apply deltas
         */
        saveOldParameters();
        // The translation delta is applied first, then blendX and blendY give the position
        // relative to the parent point and the difference is added.
        position.x += parentVectX;
        position.y += parentVectY;
        /*
         * Transform to fit to parent point
         */
        float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, parentX, parentY);
        float newVX = (newX - position.x);
        float newVY = (newY - position.y);
        if (this.rotateWithParent)
            rotation += parentVelocity;
        position.x = position.x + newVX;
        position.y = position.y + newVY;

        // Keeps the spatial grid cell in step with the moved position.
        if (PolygonMap.getInstance() != null && gameObject != null)
            PolygonMap.getInstance().spatialGrid.updateCell(this);

        updateChildren();

    }

    /**
     * Removal also covers the laser beam entity and any live lightning bolts.
     */
    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if (this.laserBeam != null)
            laserBeam.setRemove(remove);
        if (chainLightning != null)
            chainLightning.clearBolts();


    }

    /**
     * Marks the spawner global on every check before deferring to the superclass.
     */
    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        this.isGlobalEntity = true;

        return super.shouldUpdateObject(updateRect);
    }


    @Override
    public void onFireVFXEvent(FireVFX vfx, int loopCount, float eventTime, String eventLabel) {
        onImpactVfxFinished(vfx);
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int loopCount) {
        onImpactVfxFinished(vfx);
    }

    /**
     * Centres a box of spawnerWidth by spawnerHeight on position; int division halves each side,
     * so a width of 101 gives 50 on either side.
     */
    @Override
    public void updateObjectBounds() {

        try {
            this.left = this.position.x - spawnerWidth / 2;
            this.right = this.position.x + spawnerWidth / 2;
            this.top = this.position.y - spawnerHeight / 2;
            this.bottom = this.position.y + spawnerHeight / 2;
        } catch (Exception e) {

            Debug.logInfo("ID ................ " + this.ID);
            e.printStackTrace();
        }


    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackId, float s, String eventLabel) {

    }

    @Override
    public void animationStateComplete(int trackId) {
    }

    @Override
    public void deallocate() {

    }
}

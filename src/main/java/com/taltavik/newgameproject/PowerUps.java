/*
 * A collectible power-up that is built from map info and sits in the level until the player
 * touches it. It first reads a CSV config shared by all instances, then its own attributes, then
 * sets up a skeleton animation and an AABB collision. Each frame it either bounces inside the
 * camera view or falls under gravity and scrolls with the level once grounded, while two chained
 * timers count down to its removal. On player contact, ad power-ups go through a rewarded-ad flow.
 * The others home in on the player and, within 20 units, attach this item's bullet spawners to the
 * player.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUps extends GameObject implements AdEventListener {

    public static final int powerUpId = PlatformService.hashString("powerup");
    public static final String[] variantNames = {
            "PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3", "PowerUpVariant4", "PowerUpVariant5"
    };

    public static final String[] chaserGunNames = {
            "PowerUpChaserGun"
    };


    /**
     * Shared by every instance and raised by activateVariants only while it is at most 5, so it
     * climbs 1→2→…→6 and then stays at 6.
     */
    public static int collectedCount = 1;

    /**
     * Created lazily by the first initTimers call and shared by all instances; readAttribute falls
     * back to it, so it must exist before loadAttributes runs.
     */
    public static ConfigrationAttributes configAttributes ;

    public Timer activeTimer;
    public Timer lifeTimer;

    public boolean isRandom;
    public boolean removeOnTimer;
    public boolean moveInScreen;

    public float flySpeed;
    public boolean painted;
    public boolean isAdPowerUp;

    public boolean launched;
    public String variantName;
    /**
     * Replaced in initAnimationAndCollision by a fresh namespace id; activateVariants uses it to
     * look up the spawners that belong to this item.
     */
    public String variantKey = "";
    public boolean deallocating = false;
    /**
     * Set by onCollision for non-ad items; while true, update pulls the item toward the player
     * until pickup.
     */
    public boolean pendingPickup;
    /**
     * Lerp fraction for homing, raised by 0.01 per homing frame, so it reaches about 1.0 after
     * roughly 70 frames and the item closes in faster each frame.
     */
    public float homingRate = 0.3f;

    public PowerUps(EntityMapInfo eme) {
        this(eme, false);
    }

    /**
     * The launch velocity is set after initialize because jumpSpeedY is only read there; negative
     * y moves up, as the camera-edge checks treat getY as the top.
     */
    public PowerUps(EntityMapInfo eme, boolean launched) {
        super(112, eme);
        initialize();
        if (launched) {
            velocity.y = -jumpSpeedY;
        }
        this.launched = launched;
    }

    /**
     * Disposes the shared config so the next instance reloads the CSV.
     */
    public static void _deallocateStatic() {

        if (configAttributes!=null)
        {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    /**
     * Builds map info at runtime for a flying, timer-removed copy and creates it as launched, so
     * it pops upward before falling.
     */
    public static void spawnAt(String variantName, Point position) {
        // Generate a unique id based on the variant name + PlatformService.randomIntBelow(100) to keep the entity key unique
        String uniqueName = variantName + "." + PlatformService.randomIntBelow(100);

        //Create the EntityMapInfo on the fly
        EntityMapInfo info = new EntityMapInfo();
        float[] scale = {1f, 1f, 1f};
        float[] color = {1f, 1f, 1f, 1f}; // Default color (fully opaque white)
        float[] rotation = new float[3];
        DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<>();

        //Placement
        info.set(uniqueName, new float[]{position.x, position.y, position.z}, rotation, scale, color, dictionaryKeyValue);

        //Spawned power-ups fly and expire on a timer
        info.attributes.put("hasBox", "false");
        info.attributes.put("isRandom", "false");
        info.attributes.put("isFlying", "true");
        info.attributes.put("removeOnTimer", "true");

        //Create the PowerUp object based on the spawn info
        PowerUps powerUp = new PowerUps(info, true);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, dictionaryKeyValue);
    }

    /**
     * Case-insensitive substring match, so any name that contains one of the variant names counts,
     * whatever comes before or after it.
     */
    public static boolean isPowerUpVariant(String name) {
        for (String variant : variantNames) {
            if (Utility.containsIgnoreCase(name, variant)) return true;
        }
        return false;
    }

    /**
     * Timer lengths come from the shared config, so every instance gets the same active and life
     * durations.
     */
    private void initTimers() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        }
        activeTimer = new Timer(configAttributes.activeTime);
        lifeTimer = new Timer(configAttributes.lifeTime);
    }

    /**
     * Subtracts the scroll speed scaled by frame time, so an item resting on the ground keeps pace
     * with the moving scenery.
     */
    private void scrollWithPlayer() {
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
            position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
        }
    }

    /**
     * Players without ads get the reward at once; otherwise this object is passed as the listener
     * for the rewarded ad, and its ad callbacks decide whether a reward is given.
     */
    public final void collectWithAd() {
        if (InformationCenter.isVisible("removeAds") || Game.premiumUnlocked || Game.adFree)
        {
            spawnVariant();
            setRemove(true);
            return;
        }
        ViewGameplay.showDefaultScreen();
        Game.showRewardedAd(null,this,"PowerUp");
    }

    /**
     * If no spawners are registered for variantKey, only collectedCount changes.
     */
    public void activateVariants(Player player) {
        Entity boss = ViewGameplay.playerQuery.getPlayer();
        ArrayList spawners = BulletSpawnerPowerUpVariants.getSpawners(variantKey);

        if (spawners != null) {
            if (boss.childrenList != null) {
                // Disable other BulletSpawners
                for (int i = boss.childrenList.size() - 1; i >= 0; i--) {
                    Entity child = boss.childrenList.get(i);

                    if (child != null && child.ID == 353) {
                        BulletSpawner bulletSpawner = (BulletSpawner) child;

                        // Replace running spawners, or all of them while the laser is active
                        if (bulletSpawner.spawnTimer.isRunning() || (LaserBooster.laserActive && LaserBooster.instance != null)) {
                            bulletSpawner.deactivate();
                            bulletSpawner.setRemove(true);
                            boss.childrenList.removeAt(i);
                        }
                    }
                }
            }

            for (int i = 0; i < spawners.size(); i++) {
                BulletSpawner bulletSpawner = (BulletSpawner) spawners.get(i);
                if (bulletSpawner != null) {
                    PolygonMap.getInstance().addEntity(bulletSpawner);
                    ViewGameplay.playerQuery.getPlayer().addChild(bulletSpawner);
                    bulletSpawner.createdAllObjects();
                    // While the laser is active, the new spawners are attached but left inactive.
                    if (!LaserBooster.laserActive && bulletSpawner.parentBone != null) {
                        bulletSpawner.activate();
                    }
                }
            }
        }

        if (collectedCount <= 5) {
            collectedCount++;
        }
    }

    public void removeNow() {
        this.setRemove(true);
    }

    /**
     * Plays the pickup sound and drops a launched copy of variantName at the current position
     * before this item is removed.
     */
    public void rewardAndRemove() {
        SoundManager.playSoundSimple(153, false);
        spawnVariant();
        setRemove(true);
    }

    /**
     * Chained timers: when the active period expires, the life period starts; when the life period
     * expires, the item is removed, and paint makes it blink during that stretch.
     */
    public final void updateTimers() {
        if (activeTimer.advance(deltaTime)) {
            activeTimer.stop();
            lifeTimer.start();
        }
        if (lifeTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * With a single entry, the only in-bounds index is 0, so this always returns that one name.
     */
    public final String randomGunName() {
        return chaserGunNames[PlatformService.randomIntBelow(chaserGunNames.length)];
    }

    public final void spawnVariant() {
        spawnAt(variantName, position);
    }

    @Override
    public void resetGameObject() {
        // No-Op
    }

    /**
     * Timers are cleared and nulled before the superclass teardown; the flag makes a nested call
     * during that teardown return early.
     */
    @Override
    public void _deallocateClass() {
        //Guard against re-entrant deallocation
        if (deallocating) {
            return;
        }
        deallocating = true;
        if (this.activeTimer != null) this.activeTimer.clearDead();
        this.activeTimer = null;


        if (this.lifeTimer != null) this.lifeTimer.clearDead();
        this.lifeTimer = null;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    public final void bounceInCamera() {
        position.x += (velocity.x * deltaTime);
        position.y += (velocity.y * deltaTime);


        // bounce off cam edges
        if (position.x > CameraController.getRight() - (CameraController.getWidth() * 0.05)) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRight() - (CameraController.getWidth() * 0.05f);
        } else if (position.x < CameraController.getX() + (CameraController.getWidth() * 0.05)) {
            velocity.x = -velocity.x;
            position.x = CameraController.getX() + (CameraController.getWidth() * 0.05f);
        }
        if (position.y > CameraController.getBottom() - (CameraController.getHeight() * 0.05)) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottom() - (CameraController.getHeight() * 0.05f);
        } else if (position.y < CameraController.getY() + (CameraController.getHeight() * 0.05)) {
            velocity.y = -velocity.y;
            position.y = CameraController.getY() + (CameraController.getHeight() * 0.05f);
        }
    }


    public final void drawSkeleton(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, this.animation.skeleton.skeleton, cameraPoint);

    }

    /**
     * Values from the item's own map info override the CSV defaults through readAttribute, and
     * parseFloat throws if a key is absent from both.
     */
    public final void loadAttributes() {
        this.currentHP = this.maxHP = Float.parseFloat(readAttribute("HP"));
        this.gravity = Float.parseFloat(readAttribute("gravity"));
        this.maxVelocityY = Float.parseFloat(readAttribute("maxDownwardVelocity"));
        this.flySpeed = Float.parseFloat(readAttribute("flySpeed"));
        this.isRandom = Boolean.parseBoolean(readAttribute("isRandom"));
        this.removeOnTimer = Boolean.parseBoolean(readAttribute("removeOnTimer"));
        this.jumpSpeedY = Float.parseFloat(readAttribute("jumpHeight"));
        this.jumpSpeedX = Float.parseFloat(readAttribute("jumpSpeed"));
        this.moveInScreen = Boolean.parseBoolean(readAttribute("moveInScreen"));

        // Any name containing "ad" in any case becomes an ad power-up, with ad-specific gravity,
        // fall cap and HP.
        if (Utility.containsIgnoreCase(this.name, "Ad")) {
            this.gravity = Float.parseFloat(configAttributes.attributes.get("adGravity"));
            this.maxVelocityY = Float.parseFloat(configAttributes.attributes.get("adMaxDownwardVelocity"));
            this.currentHP = this.maxHP = Float.parseFloat(readAttribute("HPAdPowerUp"));

            this.isAdPowerUp = true;
            // For example, a powerUpList of "A,B,C" splits into three names and a random index
            // from 0 to 2 picks one; without the list, the chaser gun name is used.
            this.variantName = entityMapInfo.attributes.containsKey("powerUpList") ? Utility.splitString(entityMapInfo.attributes.get("powerUpList"), ",")[PlatformService.randomIntBelow(Utility.splitString(entityMapInfo.attributes.get("powerUpList"), ",").length)] : randomGunName();
        }
    }

    /**
     * Per-entity value first, config value as fallback; configAttributes must already be loaded.
     */
    public String readAttribute(String str) {
        return entityMapInfo.attributes.getOrDefault(str, configAttributes.attributes.get(str));
    }

    @Override
    public void onAwake() {
        // No-Op
    }

    @Override
    public void delayedUpdate() {
        // No-Op
    }

    @Override
    public void deallocate() {
        // No-Op
    }

    public void initAnimationAndCollision() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);


        String rn = isRandom ? randomGunName() : name;
        String shortName = rn.contains(".") ? rn.substring(0, rn.indexOf(".")) : rn;

        // The same speed on both axes starts a diagonal drift that bounceInCamera keeps
        // reflecting.
        if (moveInScreen) {
            velocity.setXY(flySpeed, flySpeed);
        }

        //generate a unique key for the spawned variants

        variantKey = BulletSpawnerPowerUpVariants.nextNamespaceId();
        // playAnimation also starts activeTimer for timer-removed items, so initTimers has to run
        // before this.
        playAnimation(PlatformService.hashString("A1"));
        animation.update();
        Collision collision = new CollisionAABB(this);
        this.collision = collision;
        collision.aabb.shrinkPercentX = -2000;
        collision.aabb.shrinkPercentY = -2000;
        collision.setLayer("layerPowerUp");
    }

    public final void playAnimation(int animID) {
        animation.setAnimation(animID, false, -1);
        if (this.removeOnTimer) activeTimer.start();
    }

    /**
     * The order matters: timers create the config that loadAttributes reads, and the animation
     * setup relies on both the flags and the timers.
     */
    public void initialize() {
        //Load assets
        BitmapCacher.loadPowerUp();
        SoundManager.loadPowerUpSound();
        //Load config and timers
        initTimers();
        //Load attributes
        loadAttributes();
        //Set up animation and collision
        initAnimationAndCollision();
        targetable = false;
    }

    /**
     * Drifts sideways only while airborne, and its collision is switched off while rising, so a
     * launched item can only be picked up on its way down.
     */
    public final void applyJumpMotion() {
        if (!isOnGround) {
            position.x += jumpSpeedX * deltaTime;
        }

        //Turn off collision if flying up
        if (velocity.y < 0) {
            collision.setLayer("ignoreCollisions");
        } else {
            collision.setLayer("layerPowerUp");
        }
    }

    /**
     * Only a collider with ID 100 that the player query accepts as the player triggers pickup; it
     * always returns false either way.
     */
    @Override
    public boolean onCollision(GameObject other) {

        if (shouldRemove() || other.ID != 100) {
            return false;
        }
        if (!ViewGameplay.playerQuery.isPlayer(other)) {
            return false;
        }

        if (isAdPowerUp) {
            collectWithAd();
        } else {
            pendingPickup = true;
        }
        return false;
    }

    /**
     * Raises event 607 only when the item belongs to a wave, and onExternalEvent passes it on to
     * that wave.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);

        switch (eventId) {
            case 606: {

                parentWave.onExternalEvent(606, parentWave);
            }
            break;
            case 607: {
                parentWave.onExternalEvent(607, parentWave);
            }
            break;
        }
    }

    @Override
    public void onSleep() {
        super.onSleep();
        // Removes the item on sleep only if it has been drawn at least once, so one that never
        // reached the screen survives.
        setRemove(painted);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        // NoOps
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // NoOps
    }

    /**
     * On load or close, the pause screen is dismissed and the item is removed; these two callbacks
     * grant no reward themselves.
     */
    @Override
    public void onAdLoaded() {
        //Close shop
        ScreenPause.exitPauseScreen();
        //Remove myself
        removeNow();
    }

    @Override
    public void onAdClosed() {

        //Close shop
        ScreenPause.exitPauseScreen();
        //Remove myself
        removeNow();
    }

    @Override
    public void onAdFailed() {
        // A failed ad still grants the in-game reward.
        Debug.logInfo("//** Giving In Game reward");
        rewardAndRemove();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        // While the camera is locked, the timeline VFX is hidden and nothing is drawn, and painted
        // keeps its previous value.
        if (CameraController.isLocked()) {
            showTimelineVFX(false);
            return;
        } else {
            showTimelineVFX(true);
        }

        if (this.lifeTimer.isRunning()) {
            // The life timer's last stretch makes the item blink: it draws only when the elapsed
            // frames % 10 are 5 to 9, so 5 frames shown and 5 hidden out of every 10.
            if (this.lifeTimer.getElapsedFrames() % 10 >= 5) {
                drawSkeleton(spriteBatch, cameraPoint);
            }
        } else {
            drawSkeleton(spriteBatch, cameraPoint);
        }

        // Read by onSleep to decide whether sleeping removes the item.
        painted = true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraPoint) {
        collision.debugDraw(spriteBatch, cameraPoint);
        drawBounds(spriteBatch, cameraPoint);
    }

    @Override
    public void setKeepAlive() { //setup 'keepAlive'
        //Defaults to true when the attribute is missing
        keepAlive = Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        // Only keep-alive items are registered by name with the map.
        if (keepAlive) PolygonMap.getInstance().registerName(this);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraBounds) {
        //Keep updating while pending removal
        return this.shouldRemove() || super.shouldUpdateObject(cameraBounds);
    }

    @Override
    public void update() {

        // While the camera is locked, only the animation advances: timers, movement and homing all
        // pause.
        if (CameraController.isLocked()) {
            animation.update();
            return;
        } else {
            // Ad items disappear once the game turns ad-free during play.
            if (Game.adFree && this.isAdPowerUp) {

                setRemove(true);
            }
        }

        if (moveInScreen) {
            updateTimers();
            bounceInCamera();
        } else {
            //Gravity

            GameObjectUtils.applyGravity(gameObject);

            //Falling: snap to the ground
            if (this.velocity.y >= 0) {
                GameObjectUtils.alignToSurfaceRotated(gameObject, CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_POWER_UPS);

                if (this.isOnGround) {
                    // A grounded item whose parent has ID 111 detaches from it.
                    if (this.parent.ID == 111) {
                        breakFromParent();
                    }
                    updateTimers();
                    scrollWithPlayer();
                }
            } else {
                //Rising: airborne
                isOnGround = false;
            }
        }


        if (launched) applyJumpMotion();

        if (pendingPickup && !ViewGameplay.playerQuery.getPlayer().isDead()) {
            // The distance is measured before this frame's lerp, so pickup fires on the first
            // frame that begins within 20 units; comparing against 400 avoids a square root.
            float sqrDist = Utility.squaredDistanceBetween(ViewGameplay.playerQuery.getPlayer().position,position);
            position.x = Utility.lerp(position.x,ViewGameplay.playerQuery.getPlayer().position.x,homingRate);
            position.y = Utility.lerp(position.y,ViewGameplay.playerQuery.getPlayer().position.y,homingRate);
            homingRate+=0.01f;

            if (sqrDist < 20*20)
            {
                SoundManager.playSoundWithVolume(222,1.0f, false);
                // Activates this item's spawners on the player, then plays the pickup effect on
                // the player, drawn at the player's draw order minus 5.
                activateVariants(ViewGameplay.playerQuery.getPlayer());
                AdditiveVFX.createAdditiveVFX(
                        PlatformService.hashString("powerupTaken"),
                        0f, 0f, true, 1, 0f, 1f,
                        false,
                        1f, 1f, 1f, 1f,
                        1,
                        ViewGameplay.playerQuery.getPlayer(),
                        false,
                        null,
                        (int) (ViewGameplay.playerQuery.getPlayer().drawOrder - 5f)
                );
                setRemove(true);
            }
        }

        animation.update();
        collision.updateBounds();
    }

    @Override
    public void updateObjectBounds() {
        if (this.animation != null) {
            // The bounds are five times the frame width but only one frame height: a 40-pixel
            // frame at scale 1 spans 100 on each side of x and 20 above and below y.
            this.left = this.position.x - (this.animation.getFrameWidth() * this.getScaleX() * 5) / 2;
            this.right = this.position.x + (this.animation.getFrameWidth() * this.getScaleX() * 5) / 2;
            this.top = this.position.y - (this.animation.getFrameHeight() * this.getScaleY() * 1) / 2;
            this.bottom = this.position.y + (this.animation.getFrameHeight() * this.getScaleY() * 1) / 2;
        }
    }
}

/*
 * Runs a map-placed enemy whose look, hit area and death sequence all come from a Spine skeleton,
 * with behaviour flags read per entity from map attributes and falling back to one shared CSV
 * config. The constructor builds the animation first, then the collision from its skeleton, then
 * parses properties, bounds and optional warning indicator. It must go in that order because
 * parsing looks up bones and animations. Each frame updateBody picks a position source (parent
 * bone, in-screen bouncing or scheduled velocity), then rotation, then off-screen removal, then
 * pushes scale and flip into the skeleton. Death either removes the entity at once or plays a die
 * animation whose completion in onStateComplete removes it or switches to a blast animation.
 * Switch events and animation events change visibility, immunity and the current animation while
 * it runs.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Holds per-instance flags parsed once at construction and a few static members shared by every
 * instance: the CSV config and the sniper ray bitmap.
 */
public class EnemyCustomAnim extends Enemy {
    /**
     * Set from the "isBoss" property: bosses keep facing their target and survive the kill-all
     * sweep.
     */
    public boolean isFacingTarget;


    //**** Variables Start ****/
    public static ConfigrationAttributes attributes;
    public SkeletonResources skeletonResources;

    /**
     * Guards the one-time trail setup in updateSkeletonState; it is false until the first skeleton
     * update.
     */
    public boolean trailsInitialized = false;
    /**
     * facing is +1 or -1 and drives skeleton flipX. dieAnimIds holds hashed die-animation names,
     * and nextAnimIds holds hashed "from" animation names.
     */
    public int facing ,dieAnimIds[] , nextAnimIds[];
    public boolean hasExplosiveObject, lockX, lockY;
    /**
     * targetVelocity is what velocity eases toward each frame. cachedPosition is scratch space for
     * computing the parallax draw offset in paint.
     */
    public Point targetVelocity, cachedPosition;
    /**
     * boundsLeft to boundsBottom keep the unexpanded spawn rectangle, while left/right/top/bottom
     * may be widened for depth in initBounds. enemyDestroyRadius limits the kill-all sweep on
     * death.
     */
    public float boundsLeft , boundsRight , boundsTop , boundsBottom , explosiveDamage, enemyDestroyRadius;

    public boolean ignoreParentBoneScale, hurtEnemyAndPlayer;
    /**
     * Re-entry guard for _deallocateClass while it tears down members.
     */
    public boolean isDeallocating = false;
    public int[] smokeEffectIds;
    /**
     * A non-zero value is forced onto the "targetBone" bone every frame unless rotateTargetBone is
     * on; zero means no fixed rotation.
     */
    public float fixedTargetBoneRotation;
    /**
     * Moves the warning indicator's upper y limit down to the camera centre plus 20% of its
     * height; the constructor sets it for enemies with a warning indicator that start moving
     * upward.
     */
    public boolean startFacingLeft;
    public boolean resetRotationOnDie;
    public boolean removeBulletSpawnerOnDie;

    /**
     * Delays the first on-screen check after spawning.
     */
    public Timer directionTimer;
    /**
     * parallaxFactor is -z/1000 for |z| > 20, else 0, and offsets only where the skeleton is
     * drawn, not the logical position.
     */
    public float animationWidth, animationHeight,parallaxFactor;
    /**
     * Bones whose names contain "targetBone", turned each frame by updateBoneRotation; set to null
     * once a die animation completes, which stops that turning.
     */
    public Bone[] targetBones;
    /**
     * nextAnimNames runs parallel to nextAnimIds and holds "name*direction" strings for
     * playAnimation. hideConditions is the '|'-split "hideCondition" attribute.
     */
    public String[] nextAnimNames, hideConditions;
    public BitmapTrail leftTrail, rightTrail;
    public BulletSpawner dieSpawner;
    public Timer smokeTimer;
    public BulletTrailMetaData leftTrailMeta, rightTrailMeta;
    /**
     * Loop count for the warning animation as a string; when null the indicator loops forever.
     */
    public String warningLoopCount;
    public boolean moveInScreen2;
    public float moveInScreenLeft, moveInScreenRight, moveInScreenTop, moveInScreenBottom;
    public Bone smokeBone;
    /**
     * Timed schedule of target velocities; velocitySetIndex points at the active entry and
     * velocityTimer measures how long it lasts.
     */
    public ArrayList<VelocitySet> velocitySets;
    public int velocitySetIndex;
    public Timer velocityTimer;
    /**
     * Enemies named in "enemyToTint"; they flash together with this one when it is hit.
     */
    public Enemy linkedEnemies[];
    public float velocityLerp, vfxBoundsMultiplier;
    /**
     * wasInsideScreen latches true the first time the enemy is fully on screen after the spawn
     * delay, and off-screen removal only applies after that.
     */
    public boolean rotateWithParentBone, ignoreEnemyBullets, ignoreBullets, dashStarted, targetPlayer, dashPlayer, shakeOnHurt, shakeOnHurtBig, ignoreParentDamage, critDmgOnly, hasVelocity, showWarningIndicator, isSniper, rotateTargetBone, killAllEnemiesOnDie, wasInsideScreen;
    public VFXData dieVFX;
    public SpineSkeleton warningSkeleton;
    public boolean trailActive;
    public String trailType;
    public int trailSegments, trailWidth;
    public String enemyToTintList;

    /**
     * Static, so one ray bitmap serves all sniper instances; it is created lazily in the
     * constructor and disposed in _deallocateClass.
     */
    public static Bitmap rayTexture;

    public EnemyCustomAnim(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo) {
        super(432, entityMapInfo);
        // Must run before anything reads the static attributes, because getStringProperty and
        // loadProperties dereference it.
        loadConfig();
        BitmapCacher.loadPowerUp();
        cachedPosition = new Point(position);
        // The animation has to exist before loadProperties, because trail setup there looks up
        // bones in this skeleton.
        initAnimation(skeletonResources);
        targetBoneChaserBullet = animation.skeleton.skeleton.findBone("boundingbox");
        collision = new CollisionSpine(animation.skeleton.skeleton);
        // Parsed before the collision layer is chosen because hurtEnemyAndPlayer is only known
        // after this call.
        loadProperties(entityMapInfo.attributes);
        // A "blast" animation in the skeleton data means death ends in an explosion animation
        // instead of immediate removal (see onStateComplete).
        hasExplosiveObject = animation.skeleton.skeleton.getData().findAnimation("blast") != null;
        if(hurtEnemyAndPlayer)
            collision.setLayer("environmentalDamage");
        else
            collision.setLayer("enemyLayer");

        // Sets scale and the initial animation, so the update and bounds refresh below see the
        // first pose.
        initBounds(skeletonResources,entityMapInfo);
        if(showWarningIndicator){
            warningSkeleton = new SpineSkeleton(null,BitmapCacher.warningScreenSkeleton);
            // A null WarningLoopCount loops the indicator; otherwise the string must parse as an
            // integer or the constructor throws NumberFormatException.
            if(warningLoopCount == null)
                warningSkeleton.setAnimationByName("missileIndicator",true);
            else
                warningSkeleton.playAnimationByName("missileIndicator",Integer.parseInt(warningLoopCount));
        }
        animation.update();
        collision.updateBounds();
        String hideCondition = entityMapInfo.attributes.get("hideCondition");
        if(hideCondition!=null){
            this.hideConditions = Utility.splitString(hideCondition,"\\|");
        }

        if(entityMapInfo.attributes.containsKey("mixing")){
            applyMixing(entityMapInfo.attributes.get("mixing"));
        }
        initFromAttributes(attributes);
        explodeOnDeath = true;
        // Facing comes from the sign of the map x scale, while initBounds applies its absolute
        // value, so a negative scale flips instead of mirroring the scale.
        facing = Utility.signOf(entityMapInfo.scale[0]);
        targetVelocity = new Point();
        // Runs after loadProperties, so with a velocity schedule the first target equals the first
        // set's velocity and no easing happens until its timer fires.
        targetVelocity.copyFrom(this.velocity);
        if (rotateTargetBone) {
            initTargetBones();
        }
        // Half-second delay before an on-screen check can count, so an enemy that spawns inside
        // the view is not immediately latched as visible.
        directionTimer = new Timer(0.5f);
        directionTimer.start();
        if(rayTexture==null) {
            rayTexture = new Bitmap("Images/lasers/anticipations/ray.png");
            rayTexture.setWrap(1, 0);
        }
        // Upward-moving (negative y) warned enemies get the lowered indicator range used in
        // drawWarningIndicator.
        if(velocity.y <0 && showWarningIndicator)
            startFacingLeft = true;


    }

    /**
     * Parses "boneA-boneB,type,segments,width". A null spec leaves trails off; "fireTrail" or a
     * bone list that is not exactly two entries only sets the flags and creates no BitmapTrail
     * objects.
     */
    private void setupTrail(String effect) {
        if (effect != null) {
            BitmapCacher.loadTrail();
            trailActive = true;
            // Fewer than four comma fields throws ArrayIndexOutOfBoundsException, and non-numeric
            // segments or width throw NumberFormatException.
            String[] data = effect.split(",");
            String[] bones = data[0].split("-");
            trailType = data[1];
            trailSegments = Integer.parseInt(data[2]);
            trailWidth = Integer.parseInt(data[3]);
            if ((trailType.equals("fireTrail") || bones.length != 2))
                return;

            leftTrail = new BitmapTrail();
            rightTrail = new BitmapTrail();
            leftTrailMeta = new BulletTrailMetaData(trailType, this, 3, 0, animation.skeleton.skeleton.findBone(bones[0]), 6, 150);
            rightTrailMeta = new BulletTrailMetaData(trailType, this, 3, 0, animation.skeleton.skeleton.findBone(bones[1]), 6, 150);
            leftTrail.setup(leftTrailMeta, this);
            rightTrail.setup(rightTrailMeta, this);
        }
    }

    /**
     * Removal needs two conditions in order: the enemy must first have been fully inside paintRect
     * after directionTimer stopped, and only then is it removed once it leaves objectRemoveRect.
     */
    private void despawnIfOffScreen() {

        if (directionTimer.advanceFrame()) {
            directionTimer.stop();
        }

        //Update wasInsideScreen flag
        if (!wasInsideScreen && super.areObjectBoundsInsideRect(PolygonMap.paintRect) && !directionTimer.isRunning()) {
            wasInsideScreen = true;
        }

        //Remove if entity wasInsideScreen
        if (wasInsideScreen) {
            if (!Utility.entityIntersectsRect(this, PolygonMap.objectRemoveRect)) {
                // A child stays alive while its parent still overlaps the removal rect, so
                // attached parts are not dropped ahead of their parent.
                if (parent != null) {
                    //Handle parented entities
                    if (!Utility.entityIntersectsRect(parent, PolygonMap.objectRemoveRect)) {
                        trailActive =false;
                        setRemove(true);
                    }
                } else {
                    trailActive =false;
                    setRemove(true);
                }
            }
        }
    }

    /**
     * Counts as critical only when the hitting entity carries a bullet that uses jet particles; a
     * null entity or bullet is never critical.
     */
    private boolean isCriticalBullet(Entity bulletEntity) {
        if (bulletEntity != null && bulletEntity.bullet != null && bulletEntity.bullet.usesJetParticles) {
            return true;
        }
        return false;
    }

    /**
     * Lazy one-time load of the shared CSV; later calls return at once, so every instance shares
     * the same ConfigrationAttributes.
     */
    public static void loadConfig(){
        if(attributes!=null){
            return;
        }
        attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    /**
     * Integrates velocity first, then bounceInScreen rewrites targetVelocity, so a reflection
     * takes effect through easing on later frames.
     */
    private void updateInScreenMovement(){
        moveWithVelocity();
        bounceInScreen();
    }

    private void loadProperties(DictionaryKeyValue customAttributes){
        //Parse hp
        maxHP = currentHP = (customAttributes.containsKey("HP")) ? Float.parseFloat((String) customAttributes.get("HP")) : attributes.hp;

        //Parse damage
        damage = getFloatProperty("acidicBodyDamage");

        //Set acidic bodies
        if(damage != 0.0f)
            isAcidBody = true;

        showWarningLine = Boolean.parseBoolean(getStringProperty("showWarningLine"));
        isSolidBody = Boolean.parseBoolean(getStringProperty("isSolidBody"));

        //Parse speed
        movementSpeed = (customAttributes.containsKey("speed")) ? Float.parseFloat((String) customAttributes.get("speed")) : attributes.speed;

        // A comma in velocityX switches to a timed velocity schedule; velocityY, velocityTimer and
        // velocityLerp must then list at least as many comma entries, or indexing throws.
        String velocityXProp = getStringProperty("velocityX");

        //For multiple velocity speeds
        if(velocityXProp.contains(",")) {
            String[] velocityXString = velocityXProp.split(",");
            String[] velocityYString = getStringProperty("velocityY").split(",");
            String[] velocityTimerString = getStringProperty("velocityTimer").split(",");

            String[] velocityLerpString = getStringProperty("velocityLerp").split(",");

            velocitySets = new ArrayList<>(velocityXString.length);

            // Example: velocityX "100,0", velocityY "0,-50", velocityTimer "2,1", velocityLerp
            // "0.1,0.2" gives two sets; the enemy starts at (100, 0) and after 2 s eases toward
            // (0, -50).
            for (int i = 0; i < velocityXString.length; i++) {

                VelocitySet velocitySet = new VelocitySet();
                velocitySet.velocityX = Float.parseFloat(velocityXString[i]);
                velocitySet.velocityY = Float.parseFloat(velocityYString[i]);
                velocitySet.duration = Float.parseFloat(velocityTimerString[i]);
                velocitySet.lerp = Float.parseFloat(velocityLerpString[i]);
                velocitySets.add(velocitySet);
            }

            this.velocitySetIndex = 0;
            this.velocity.x = velocitySets.get(0).velocityX;
            this.velocity.y = velocitySets.get(velocitySetIndex).velocityY;
            this.velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float duration = velocitySets.get(velocitySetIndex).duration;
            // The timer starts with the first set's duration; moveWithVelocity advances the
            // schedule when it fires.
            velocityTimer =new Timer(duration);
            velocityTimer.start();
        }
        else {
            this.velocity.x = Float.parseFloat(getStringProperty("velocityX"));
            this.velocity.y = Float.parseFloat(getStringProperty("velocityY"));
            this.velocityLerp = Float.parseFloat(getStringProperty("velocityLerp"));
        }

        //Set Immune flag
        isImmune = Boolean.parseBoolean(getStringProperty("isImmune"));

        //Set sniper if set from csv
        isSniper = Boolean.parseBoolean(getStringProperty("isSniper"));
        // The attribute is negated, so bones follow the parent bone's rotation unless
        // "dontRotateWithParentBone" is true.
        rotateWithParentBone = !Boolean.parseBoolean(getStringProperty("dontRotateWithParentBone"));

        //Check if bullet or bullets property exists in csv
        ignoreBullets = (Boolean.parseBoolean(getStringProperty("ignoreBullet")) || Boolean.parseBoolean(getStringProperty("ignoreBullets")));
        ignoreEnemyBullets = Boolean.parseBoolean(getStringProperty("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getStringProperty("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getStringProperty("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getStringProperty("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getStringProperty("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getStringProperty("ignoreParentBoneScale"));
        removeBulletSpawnerOnDie = Boolean.parseBoolean(getStringProperty("removeBulletSpawnerOnDie"));

        shakeOnHurt = Boolean.parseBoolean(getStringProperty("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getStringProperty("shakeOnHurtBig"));
        ignoreParentDamage = Boolean.parseBoolean(getStringProperty("ignoreDamageFromParent"));

        resetRotationOnDie = Boolean.parseBoolean(getStringProperty("resetRotationOnDie"));

        showWarningIndicator = Boolean.parseBoolean(getStringProperty("showWarningIndicator"));
        isFacingTarget = Boolean.parseBoolean(getStringProperty("isBoss"));
        warningLoopCount = getStringProperty("WarningLoopCount");
        vfxBoundsMultiplier = Float.parseFloat(getStringProperty("vfxBoundsMultiplier"));
        moveInScreen2 = Boolean.parseBoolean(getStringProperty("moveInScreen"));
        rotateTargetBone = Boolean.parseBoolean(getStringProperty("rotateTargetBone"));
        // Dashing enemies never use moveWithVelocity; their motion comes from the dash branch in
        // updateBody.
        hasVelocity = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;

        killAllEnemiesOnDie = Boolean.parseBoolean(getStringProperty("killAllEnemiesOnDie"));
        enemyDestroyRadius = Float.parseFloat(getStringProperty("enemyDestroyRadius"));

        // A boss always deals contact damage 12, whatever acidicBodyDamage said.
        if(isFacingTarget){
            damage = 12;
            isAcidBody = true;
        }
        // A missing or unparsable value is caught and leaves the field at 0, which updateBody
        // treats as no fixed rotation.
        try {
            fixedTargetBoneRotation = getFloatProperty("fixedTargetBoneRotation");
        }catch (Exception e){
            if(Debug.topLevelDebug)
                e.printStackTrace();
        }

        // bouncing starts true here, so bounceInScreen only reflects a component that is moving
        // outward until the first bounce clears it.
        if (moveInScreen2) {
            bouncing = true;
            moveInScreenLeft = getFloatProperty("moveInScreenLeftLimit");
            moveInScreenRight = getFloatProperty("moveInScreenRightLimit");
            moveInScreenTop = getFloatProperty("moveInScreenTopLimit");
            moveInScreenBottom = getFloatProperty("moveInScreenBottomLimit");
        }


        dieAnimIds = null;
        critDmgOnly = Boolean.parseBoolean(getStringProperty("critDmgOnly"));

        // "-1" means no die animation, leaving dieAnimIds null so death removes the enemy at once.
        // Otherwise each comma name is hashed, and one is picked at random on death.
        String dieAnim = getStringProperty("dieAnimation");
        if (!dieAnim.equals("-1")) {
            String[] dieAnimNames = dieAnim.split(",");
            dieAnimIds = new int[dieAnimNames.length];

            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = PlatformService.hashString(dieAnimNames[i]);
            }
        }

        //Hide this if needed
        hide = !Boolean.parseBoolean(getStringProperty("visible"));

        dieVFX = VFXData.parseSpec(getStringProperty("dieVFXType"));

        // Read straight from the map attributes with no CSV fallback; parseNextAnims ignores null.
        String nextAnim = entityMapInfo.attributes.get("nextAnim");
        parseNextAnims(nextAnim);

        if(entityMapInfo.attributes.containsKey("enemyToTint")){
            enemyToTintList = getStringProperty("enemyToTint");
        }

        // setupTrail looks up bones, which relies on initAnimation having run earlier in the
        // constructor.
        setupTrail(getStringProperty("trailEffect"));
    }

    /**
     * Looks the key up in this entity's map attributes with getOrDefault, passing the shared CSV
     * value as the default, so per-entity values override the config.
     */
    private String getStringProperty(String key) {
        return entityMapInfo.attributes.getOrDefault(key, attributes.attributes.get(key));
    }

    /**
     * Same lookup as getStringProperty; a missing or non-numeric value throws from
     * Float.parseFloat.
     */
    private float getFloatProperty(String key) {
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, attributes.attributes.get(key)));
    }

    @Override
    public void flashOnHit(Entity bullet) {
        super.flashOnHit(bullet);

        // Linked enemies come from onCreatedAllObjects; every entry is dereferenced, so each
        // listed name must resolve to an entity.
        if(linkedEnemies!=null) {
            for (int i = 0; i < linkedEnemies.length; i++) {
                linkedEnemies[i].flashOnHit(bullet);
            }
        }

    }

    @Override
    public void onBulletHit(GameObject bullet){
        // Only hits from enemy-side objects are answered, by sending external event 10 back to
        // that object.
        if (bullet.isEnemy) {
                bullet.onExternalEvent(10, this);

        }
    }

    /**
     * Left empty because paint draws the enemy through drawWarningIndicator, which falls back to
     * EnemyUtils.drawEnemy.
     */
    @Override
    public void paintBody(PolygonSpriteBatch ex, Point point) {

    }

    @Override
    public void applyDamage(Entity bullet, float damage) {
        // Checks run in this order: immunity, damage from the parent entity (matched by UID), then
        // bullet-type filters. Only a source that passes all of them reaches the superclass.
        if(isImmune) return;
        if (ignoreParentDamage && bullet != null && parent != null && bullet.UID == parent.UID) return;

        // Non-bullet sources such as the death sweep or self-damage skip the bullet filters
        // entirely.
        if (bullet != null && bullet.isBullet && bullet.bullet!=null) {
            // For crit-only enemies a non-critical bullet gets external event 12 and deals no
            // damage.
            if (critDmgOnly && !bullet.bullet.usesJetParticles) {
                bullet.onExternalEvent(12, this);
                return;
            } else if(ignoreEnemyBullets && bullet.bullet.type == 2) {
                return;
            }else if(ignoreBullets && bullet.bullet.type == 1)
                return;
        }
        super.applyDamage(bullet, damage);
    }

    @Override
    public void updateBody() {

        // Path following runs first, so a parent bone or velocity movement below can still
        // override the path position this frame.
        if (pathWay != null) {
            followPath();
        }

        // Bones are aimed before the skeleton update later in this method.
        if (targetBones != null) updateBoneRotation();
        despawnIfOffScreen();
//handle smoke spawning
        if (smokeTimer != null && smokeTimer.advanceFrame()) {
            spawnSmoke();

        }


            // Position source priority: a parent bone wins, then in-screen bouncing, then plain
            // velocity.
            if (parentBone != null) {
                // Follow the parent bone
                position.x = parentBone.getWorldX();
                position.y = parentBone.getWorldY();
                if (rotateWithParentBone) rotation = parentBone.getRotation();
                if (!ignoreParentBoneScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
            } else {
                if (moveInScreen2)
                    updateInScreenMovement();
                else if (hasVelocity)
                    moveWithVelocity();
            }

            // targetPlayer aiming replaces all velocity-based rotation, and facing -1 adds 180
            // degrees to match the flipped skeleton.
            if (targetPlayer) {
                rotation = EnemyUtils.distanceToBone(this, rootBone);
                if (facing == -1)
                    rotation += 180;

            }else if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen2) {
                // Dash speed is per frame, not per second: velocity is the unit vector set in
                // paint, times movementSpeed, or 10 when speed is 0.
                if (dashPlayer){
                    if (dashStarted) {
                        this.position.x += velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                        this.position.y += velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
                    }
                }else {
                    // Multiplying by -57.295776 (-180/π) turns radians into degrees with the sign
                    // flipped, and -90 offsets it. Velocity (1, 0) gives -90 and (0, 1) gives
                    // -180; rotation moves 15% of the way there each frame.
                    float targetRotation = MathUtils.atan2(velocity.y, velocity.x) * -57.295776f - 90;
                    rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, targetRotation, 0.15f));
                }
            }

            // Only x eases toward the player, by FollowPlayerXLerp each frame; y is kept.
            if (FollowPlayerX) {
                setPosition(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, FollowPlayerXLerp), position.y});
            }

        // Skeleton and collision are refreshed after all position and rotation changes, so the hit
        // shape matches this frame's placement.
        updateSkeletonState();
        // An immune or bullet-ignoring enemy is made non-targetable, recomputed every frame
        // because switches and animation events can change either flag.
        targetable = !isImmune && !ignoreBullets;

        try{
            // Applied after the skeleton update, so it overwrites whatever the animation wrote to
            // that bone's local rotation.
            if(fixedTargetBoneRotation != 0 && !rotateTargetBone){
                animation.skeleton.skeleton.findBone("targetBone").setRotation(fixedTargetBoneRotation);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDeathRemove(){

        // The sweep deals 999 to every on-screen EnemyCustomAnim within enemyDestroyRadius of this
        // position, except bosses (isFacingTarget).
        if(killAllEnemiesOnDie){
            ArrayList enemiesOnScreen = PolygonMap.getInstance().getEnemiesOnScreen();
            for (int i = 0; i < enemiesOnScreen.size(); i++) {
                GameObject g = (GameObject)enemiesOnScreen.get(i);
                if(g instanceof EnemyCustomAnim && !((EnemyCustomAnim)g).isFacingTarget) {
                    if(Utility.distanceBetween(position , ((EnemyCustomAnim) g).position) <= enemyDestroyRadius) {
                        ((EnemyCustomAnim) g).applyDamage(this, 999);
                    }
                }
            }
        }
        // The die spawner is resolved in onCreatedAllObjects and is moved here before being
        // triggered.
        if(dieSpawner!=null) {
            dieSpawner.position.set(position);
            dieSpawner.activateFromChain(name);
        }

        // A boss death silences music and sounds and stops further collisions while its die
        // animation plays.
        if(isFacingTarget) {
            MusicManager.pauseMusic();
            SoundManager.stopAllSounds();
            collision.setLayer("ignoreCollisions");
        }
        trailActive = false;
        // Only an enemy still overlapping the paint rect plays a die animation; off screen it is
        // removed at once, as is an enemy with no die animations.
        if(Utility.entityIntersectsRect(this , PolygonMap.paintRect)) {
            int die_random_index;
            if (dieAnimIds != null) {
                die_random_index = PlatformService.randomIntBelow(dieAnimIds.length);
                if (resetRotationOnDie)
                    rotation = 0;
                int dieAnimId = dieAnimIds[die_random_index];
                // Non-looping, so onStateComplete fires for it; that is where the enemy is finally
                // removed or switched to the blast animation.
                animation.setAnimation(dieAnimId, false, 1);
                spawnCoins();
                healthBar = null;
                if (canGivePowerUp)
                    givePowerUp();

                // Child bullet spawners (entity ID 353) are deactivated and removed only when
                // removeBulletSpawnerOnDie is set.
                if (childrenList != null && removeBulletSpawnerOnDie) {
                    Iterator<Entity> iterator = childrenList.iterator();
                    while (iterator.advance()) {
                        Entity entity = (Entity) iterator.getCurrent();
                        if (entity.ID == 353) {
                            ((BulletSpawner)entity).deactivate();
                            trailActive = false;
                            entity.setRemove(true);
                        }
                    }
                }

            } else {
                trailActive = false;
                setRemove(true);
            }
        }else {
            trailActive = false;
            setRemove(true);
        }


    }

    /**
     * Flash sequence: when the hit flash ends, the tint goes back to the map tint (or white) and
     * the die flash timer starts.
     */
    @Override
    public void updateTintTimers() {
        if (dieFlashTimer.advance(deltaTime)) {
            dieFlashTimer.stop();
        }

        updateImpactTimer();

        if (hitFlashTimer.advance(deltaTime)) {
            hitFlashTimer.stop();
            if(this.entityMapInfo!=null &&this.entityMapInfo.tintColor!=null) {
                tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
            }else{
                tintColor.set(1, 1, 1, 1);
            }

            dieFlashTimer.start();
        }
    }

    /**
     * Sets all mixing times to given time
     * @param s time to set
     */
    public final void setAllMixTimes(String s) {
        // Sets the mix for every ordered pair, each animation to itself included, so n animations
        // make n × n mix entries; a non-numeric string throws NumberFormatException.
        float time = Float.parseFloat(s);
        Array<Animation> animationsList = animation.skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animationsList.size; i++) {
            Animation from = animationsList.get(i);
            for (int mIt = 0; mIt < animationsList.size; mIt++) {
                Animation to = animationsList.get(mIt);
                animation.skeleton.setMixByAnimation(from, to, time);
            }

        }

    }

    @Override
    public void onHitByEntity(Entity bullet) {

        // Crit-only enemies give no hit reaction to non-critical hits, matching applyDamage, which
        // ignores them.
        if (critDmgOnly && !isCriticalBullet(bullet)) return;

        // Shaking needs shakeOnHurt and no immunity; shakeOnHurtBig picks the heavier test2AnimId
        // reaction over playHitAnim.
        if(shakeOnHurt) {
            if (!isImmune) {
                if (shakeOnHurtBig)
                    playHitAnimation(bullet, Constants.test2AnimId);
                else
                    playHitAnim(bullet);
            }
        }
    }
    public void playAnimationFromEvent(String eventName) {
        playAnimation(eventName);
    }
    @Override
    public void animationEvent(int type, float trackTime, String eventName) {
        // Event types 56 and 57 switch immunity on and off whatever the event name.
        if (type == 56) {
            isImmune = true;
        } else if (type == 57) {
            isImmune = false;
        }
        // Events named with "trailEffect" skip superclass handling; type 6969 events play the
        // animation named in the event, which must be in "name*direction" form.
        if(!eventName.contains("trailEffect")) {
            super.animationEvent(type, trackTime, eventName);

            if(type == 6969) {
                playAnimationFromEvent(eventName);
            }
        }
    }

    /**
     * While a warning indicator is shown, any rect with paintRect's index reports inside, so
     * callers treat the enemy as visible even when it is off screen.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        if(showWarningIndicator)
            if(rect.index == PolygonMap.paintRect.index) return true;
        return super.areObjectBoundsInsideRect(rect);
    }

    /**
     * Format "fromAnim,nextAnim*dir|…"; for "attack,idle*1" the hash of "attack" maps to "idle*1",
     * which plays when attack completes. An entry without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void parseNextAnims(String nextAnim) {
        if (nextAnim == null) return;
        String[] split = nextAnim.split("\\|");
        nextAnimIds = new int[split.length];
        nextAnimNames = new String[split.length];
        for (int i = 0; i < split.length; i++) {
            String[] nextAnim1 = split[i].split(",");
            nextAnimIds[i] = PlatformService.hashString(nextAnim1[0]);
            nextAnimNames[i] = nextAnim1[1];
        }

    }
    @Override
    public void _deallocateClass() {
        // Stops re-entry if teardown leads back into this method before the flag is cleared at the
        // end.
        if (isDeallocating)
            return;
        // rayTexture is static, so disposing it clears the ray for all instances; the next
        // constructor reloads it, and the sniper ray in paint is skipped while it is null.
        if(rayTexture!=null)
            rayTexture.dispose();
        rayTexture = null;
        if (leftTrail != null) leftTrail.deallocate();
        leftTrail = null;
        if (leftTrailMeta != null) leftTrailMeta.deallocate();
        leftTrailMeta = null;
        if (rightTrailMeta != null) rightTrailMeta.deallocate();
        rightTrailMeta = null;
        if (rightTrail != null) rightTrail.deallocate();
        rightTrail = null;
        isDeallocating = true;
        if (animation != null) animation.deallocate();
        animation = null;

        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        if (cachedPosition != null) cachedPosition.dispose();
        cachedPosition = null;
        if (collision != null) collision.release();
        collision = null;
        super._deallocateClass();
        isDeallocating = false;
    }
    /**
     * While the enemy is off screen, the indicator is drawn at its position pulled inside the
     * camera with 10% margins; for a 1000-wide camera at left 0, x lies between 100 and 900.
     */
    public final void drawWarningIndicator(PolygonSpriteBatch polyBatch, Point offset) {
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            float x = position.x;
            float y = position.y;
            float topLeftX = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float topRightX = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float topLeftY = CameraController.getTop() + CameraController.getHeight() * 0.1f;
            // The upper y limit is the camera centre plus 20% of its height for startFacingLeft,
            // otherwise 10% below the top.
            float bottomLeftY = startFacingLeft? CameraController.getCenterY() + CameraController.getHeight() * 0.2f : topLeftY;
            float bottomRightY = CameraController.getBottom() - CameraController.getHeight() * 0.1f;
            x = Utility.clamp(topLeftX, topRightX, x);
            y = Utility.clamp(bottomLeftY, bottomRightY, y);
            warningSkeleton.skeleton.setPosition(x, y);
            SpineSkeleton.drawSkeletonAtPoint(polyBatch, warningSkeleton.skeleton, offset);

        }else{
            // The first on-screen frame turns the indicator off for good and the enemy is drawn
            // normally from then on.
            showWarningIndicator = false;
            EnemyUtils.drawEnemy(this,polyBatch,offset);
        }
    }


    /**
     * Expects "name*direction": the part before '*' is hashed and the integer after it is passed
     * as direction. A string without '*' throws ArrayIndexOutOfBoundsException.
     */
    public final void playAnimation(String animName) {
        String subString[] = animName.split("\\*");
        int hashName = PlatformService.hashString(subString[0]);
        int dir = Integer.parseInt(subString[1]);
        animation.setAnimation(hashName, true, dir);
        // Names containing "entry" are advanced two updates right away, so their first pose shows
        // on this frame.
        if (animName.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    /**
     * Runs once every map object exists, so name lookups in entitiesByName can find entities
     * created after this one.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        if(enemyToTintList!=null){
            String[] list = enemyToTintList.split(",");
            linkedEnemies = new Enemy[list.length];
            for (int i = 0; i < list.length; i++) {
                String name = list[i];
                Entity e = (Entity) PolygonMap.entitiesByName.get(name);
                // Each listed name is cast to Enemy, and flashOnHit later calls every entry.
                linkedEnemies[i] = (Enemy)e;
            }
        }

        String dieBulletSpawner = getStringProperty("dieBulletSpawnerToActivate");
        // The literal string "null" marks no die spawner.
        if(!dieBulletSpawner.equals("null")){
            this.dieSpawner = (BulletSpawner)PolygonMap.entitiesByName.get(dieBulletSpawner);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 plane, String eventName, float eventValue) {
        // A value of 1 shows the enemy; any other value hides it.
        if (eventName.equalsIgnoreCase("visible")) {
            hide = !(eventValue==1);
        } else if (eventName.equalsIgnoreCase("speed")) {
            this.movementSpeed = eventValue;
        } else if (eventName.equalsIgnoreCase("isImmune")) {
            this.isImmune = eventValue==1;
        } else if (eventName.equalsIgnoreCase("takeDamage")) {
            // Damage comes from the enemy itself, so applyDamage's bullet filters do not apply.
            this.takeDamage(this, eventValue);
        } else if (eventName.equalsIgnoreCase("explode")) {
            // Only enemies that hurt both sides spawn a player-damaging explosion sized to the
            // current frame before killing themselves with 999 damage.
            if(hurtEnemyAndPlayer) (new ExplosionFrame()).spawnXY(this.position, this.animation.getFrameWidth(), this.animation.getFrameHeight(), "playerExplosion", this.explosiveDamage, this.dieVFX, 1.0F);
            this.takeDamage(this, 999);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch ex, Point point) {

        // Hidden enemies skip all drawing, but trail registration and debug output below still
        // run.
        if (!hide) {
            // The dash direction is fixed once, on the first visible paint: the angle from
            // distanceToBone toward the root bone becomes a unit velocity with y negated.
            if (dashPlayer && !dashStarted) {
                rotation = EnemyUtils.distanceToBone(this, rootBone);
                if (facing == -1)
                    rotation += 180;
                velocity.x = Utility.cosDegrees(rotation);
                velocity.y = -Utility.sinDegrees(rotation);
                dashStarted = true;
            }
            // The ray starts at the first target bone, is as long as the distance to the player
            // and is turned by the angle between this enemy and the player.
            if (isSniper && rayTexture != null) {
                if(!hide && targetBones !=null && targetBones[0]!=null)
                    Bitmap.drawBitmapAt(ex, rayTexture, targetBones[0].getWorldX(), targetBones[0].getWorldY()-rayTexture.getHeight()/2, -1,-1, (int) Utility.distanceBetween(position, ViewGameplay.playerQuery.getPlayer().position), 25, 0, rayTexture.getHeight() / 2, (float) Utility.angleBetweenPoints(position, ViewGameplay.playerQuery.getPlayer().position), 1, 1, point);
            }

                PolygonMap.spawnIndex++;
                PolygonMap.timeScale += this.currentHP;

                cachedPosition.x = position.x;
                cachedPosition.y = position.y;

                // Parallax offset: with camera centre x 960, position 760 and factor -0.5, lightX
                // is -100 and the skeleton draws at 660. lockX or lockY removes the offset on that
                // axis.
                float lightX = (CameraController.getCenterX() - cachedPosition.x) * ((lockX) ? 0 : parallaxFactor);
                float lightY = (CameraController.getCenterY() - cachedPosition.y) * ((lockY) ? 0 : parallaxFactor);
                this.animation.skeleton.skeleton.setX(cachedPosition.x + lightX);
                this.animation.skeleton.skeleton.setY(cachedPosition.y + lightY);

                drawWarningIndicator(ex, point);

                drawBounds(ex, point);


                if (this.pathWay != null) {
                    this.pathWay.draw(ex, point);
                }

            }
        // Each frame an enemy with trails registers with CustomBulletManager.
        if (leftTrail != null || rightTrail != null) CustomBulletManager.getInstance().addEntity(this);
        if (Debug.topLevelDebug && killAllEnemiesOnDie) {
            Bitmap.drawCircle(ex ,new Vector2(this.position.x , this.position.y),enemyDestroyRadius,5,200,255,255 ,255 ,255);

        }
        if(Debug.showEntityProperties) {
            entityProperiesDebug.add("hurtEnemiesAndPlayer: "+hurtEnemyAndPlayer);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch ex, Point point) {
        // Every death path clears trailActive, so trails stop drawing once death begins.
        if (trailActive) {
            if (leftTrail != null) leftTrail.draw(ex, point);
            if (rightTrail != null) rightTrail.draw(ex, point);
        }
    }


    /**
     * Entries split on '|': "from,to,seconds" sets one pair. "all,seconds" sets every pair and
     * ends parsing at once, so any later entries are ignored. Other shapes only log an error.
     */
    public final void applyMixing(String dataStr) {
        String[] animsWithMixing = dataStr.split("\\|");
        for (int i = 0; i < animsWithMixing.length; i++) {
            String[] data = animsWithMixing[i].split(",");

            if (data.length == 3) {
                animation.skeleton.setMixByName(data[0],data[1], Float.parseFloat(data[2]));
            } else if (data.length == 2 && data[0].equals("all")) {
                setAllMixTimes(data[1]);
                return;
            }else{
                GameError.logError("Error in Mixing: " + this.name);
            }
        }
    }

    /**
     * The local facing is 1 for names containing "plane" and -1 otherwise. An unknown animToSet
     * falls back to "default", and if that also fails the error is swallowed and the animation
     * keeps its state.
     */
    public void setInitialAnimation(SkeletonResources resources, EntityMapInfo entityMapInfo){
        String animToSet = entityMapInfo.attributes.getOrDefault("animToSet", "default");
        int facing = (animToSet.contains("plane"))? 1 : -1;
        try {
            animation.setAnimation(PlatformService.hashString(animToSet), false, facing);
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.hashString("default"), false, facing);
            } catch (IllegalArgumentException e1) {

            }
        }
    }

    /**
     * On failure the exception is only printed and animation stays null, so the constructor calls
     * that follow rely on success.
     */
    public void initAnimation(SkeletonResources skeletonResources){
        this.skeletonResources = skeletonResources;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.skeleton.skeletonPath = skeletonResources.path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }
    /**
     * Scale and flip go into the root bone before the animation update, and collision bounds are
     * read after it, so the hit shape follows the current pose.
     */
    public void updateSkeletonState() {
        this.animation.skeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        this.animation.skeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        this.animation.skeleton.skeleton.setFlipX(this.facing == -1);
        this.animation.update();
        if(collision != null)
            collision.updateBounds();

        // The warning skeleton animates only while it is being drawn, that is, while the enemy is
        // off screen.
        if(showWarningIndicator && !super.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            this.warningSkeleton.update();
        }
        // On the first update the trails are set up again with their smoothing values, once the
        // skeleton has a posed frame.
        if (!trailsInitialized) {
            trailsInitialized = true;
            if (leftTrail != null) {
                leftTrail.setup(leftTrailMeta, this);
                leftTrail.smoothing = 0.15f;
                leftTrail.smoothingStep = 0.009f;
            }
            if (rightTrail != null) {
                rightTrail.setup(rightTrailMeta, this);
                rightTrail.smoothing = 0.15f;
                rightTrail.smoothingStep = 0.009f;
            }
        }
        if (leftTrail != null) leftTrail.update();
        if (rightTrail != null) rightTrail.update();





    }

    /**
     * Repeats the scale, flip and bounds sync without advancing the animation, since the cinematic
     * timeline has already posed the skeleton.
     */
    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();

        this.animation.skeleton.skeleton.getRootBone().setScaleX(this.getScaleX());
        this.animation.skeleton.skeleton.getRootBone().setScaleY(this.getScaleY());
        this.animation.skeleton.skeleton.setFlipX(this.facing == -1);
        if(collision != null) {
            collision.updateBounds();
        }

        updateTintTimers();
    }
    /**
     * Applies the parent's movement delta, then recomputes position from the parent's position and
     * scale through Utility.blendX/blendY. Adding (new - position) is the same as assigning the
     * new value.
     */
    @Override
    public void updateFromParent(float deltaTx, float deltaTy, float deltaRotate, float scaleX, float scaleY) {
        saveOldParameters();

        position.x += deltaTx;
        position.y += deltaTy;

        float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, scaleX, scaleY);
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, scaleX, scaleY);
        position.x += (newX - position.x);
        position.y += (newY - position.y);
        rotation += deltaRotate;

        // The spatial grid cell is refreshed after moving, then children are moved in turn.
        if (PolygonMap.getInstance() != null && gameObject != null) PolygonMap.getInstance().spatialGrid.updateCell(this);
        updateChildren();
    }

    @Override
    public void delayedUpdate() {}


    /**
     * Bounds are the collision extent padded by 20 on every side. Without collision, a 200-wide
     * frame centred at x 500 gives left 380 and right 620.
     */
    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            left = collision.getMinX() - 20;
            right = collision.getMaxX() + 20;
            top = collision.getMinY() - 20;
            bottom = collision.getMaxY() + 20;
        } else if (animation != null) {
            left = position.x - animation.getFrameWidth() / 2 - 20;
            right = position.x + animation.getFrameWidth() / 2 + 20;
            top = position.y - animation.getFrameHeight() / 2 - 20;
            bottom = position.y + animation.getFrameHeight() / 2 + 20;
        }
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void vfxCreated(ParticleFX vfx) {
        // Particle effects spawned for this enemy take vfxBoundsMultiplier as their bounds radius.
        if (vfx != null) vfx.boundsRadius = vfxBoundsMultiplier;


    }

    @Override
    public void onSwitchEvent(Switch_v2 plane, String eventName, String eventValue) {
        // "visible" is shown only for "true", in any case.
        if (eventName.equalsIgnoreCase("visible")) {
            hide = !eventValue.equalsIgnoreCase("true");
        }  else if (eventName.equalsIgnoreCase("defaultAnim")) {
            // Changes only the stored "animToSet" attribute that setInitialAnimation reads; the
            // current animation keeps playing.
            entityMapInfo.attributes.put("animToSet", eventValue);
        } else if(eventName.equals("animToSet")) {
            if(isDieAnim(animation.currentAnimation)) return;
            playAnimation(eventValue);
        }  else if(eventName.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(eventValue);
        } else if(eventName.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(eventValue);
        } else if(eventName.equalsIgnoreCase("explode")) {
            this.takeDamage(this, 999);
        }
    }



    /**
     * Picks one of smokeEffectIds at random and attaches it to smokeBone; both must be set before
     * the smoke timer fires.
     */
    public final void spawnSmoke() {
        int index = PlatformService.randomIntBelow(smokeEffectIds.length);
        SmokeTrailVFX.spawnAttached(smokeEffectIds[index], smokeBone, false, 1, this);
    }

    @Override
    public void updateBoneRotation() {

        // Each bone turns a fraction (its lerp) of the way from its current world angle toward the
        // target angle, and the step is negated while the skeleton is flipped, because flipX
        // mirrors the bone's effect.
        for (int i = 0; i < targetBones.length; i++) {
            targetBoneAngles[i] = EnemyUtils.distanceToBone(enemy, targetBones[i]);
            targetBoneRotations[i] = Utility.normalizeAngle(-targetBones[i].getWorldRotationX());
            float rotation = Utility.normalizeAngle(Utility.lerpAngle(targetBoneRotations[i], targetBoneAngles[i], targetBoneLerps[i]) - targetBoneRotations[i]);
            rotation *= ((animation.skeleton.skeleton.getFlipX()) ? -1 : 1);
            this.targetBones[i].setRotation(this.targetBones[i].getRotation() + rotation);
        }
    }

    public float[] targetBoneRotations, targetBoneAngles, targetBoneLerps;

    /**
     * Bones are matched by name substring in skeleton order. With none found, targetBones stays
     * null and updateBody skips bone rotation.
     */
    public final void initTargetBones() {
        ArrayList<Bone> tempBones = new ArrayList<>();
        for (Bone bone : animation.skeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone")) {
                tempBones.add(bone);
            }
        }
        if (tempBones.size() >= 1) {
            String data = getStringProperty("rotateTargetBoneLerp");
            DictionaryKeyValue<String, Float> targetBoneLerps = new DictionaryKeyValue<>();
            // "rotateTargetBoneLerp" is either one shared value such as "0.1", or per-bone
            // "boneName-0.1,other-0.2". The first entry without a '-' becomes the shared value and
            // ends parsing.
            String[] lerps = data.split(",");
            // -999 is the marker for "no shared lerp", meaning each bone takes its value from the
            // per-bone map.
            float commonLerp = -999;
            for (int i = 0; i < lerps.length; i++) {
                String[] slotWithLerp = lerps[i].split("-");
                if (slotWithLerp.length == 1) {
                    commonLerp = Float.parseFloat(slotWithLerp[0]);
                    break;
                }
                targetBoneLerps.put(slotWithLerp[0], Float.parseFloat(slotWithLerp[1]));
            }
            this.targetBones = new Bone[tempBones.size()];
            this.targetBoneRotations = new float[targetBones.length];
            this.targetBoneAngles = new float[targetBones.length];
            this.targetBoneLerps = new float[targetBones.length];
            for (int tIt = 0; tIt < targetBones.length; tIt++) {
                this.targetBones[tIt] = tempBones.get(tIt);
                if (commonLerp == -999)
                    this.targetBoneLerps[tIt] = targetBoneLerps.get(targetBones[tIt].getData().getName());
                else
                    this.targetBoneLerps[tIt] = commonLerp;
            }



        }
    }

    /**
     * The coin count comes from randomIntInRange(1, 2), each coin offset up to 100 units on each
     * axis and drawn 5 orders above the enemy.
     */
    public final void spawnCoins() {
        int num = PlatformService.randomIntInRange(1, 2);
        for (int i = 0; i < num; i++) {
            float tx = PlatformService.randomIntInRange(-100, 100);
            float ty = PlatformService.randomIntInRange(-100, 100);
            Entity e = Coin.spawnCoin(this.position.x + tx, this.position.y + ty);
            if (e != null)
                e.drawOrder = this.drawOrder + 5;
        }
    }

    /**
     * Returns the index of the first entry whose hashed "from" name equals animID, or -1 when
     * there are no next animations or none match.
     */
    public final int findNextAnimIndex(int animID) {
        for (int i = 0; nextAnimIds != null && i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == animID) return i;
        }
        return -1;
    }

    public final void initBounds(SkeletonResources skeletonResources,EntityMapInfo entityMapInfo) {
        // Scale is stored as an absolute value; the sign of the map x scale becomes facing in the
        // constructor instead.
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));

        // Only the exact string "true" locks an axis against parallax.
        lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");

        setInitialAnimation(skeletonResources,entityMapInfo);
        Array<Slot> drawOrder = animation.skeleton.skeleton.getSlots();
        for (int i = 0; i < drawOrder.size; i++) {
            // One slot with additive blending marks the whole animation as additive.
            if (drawOrder.get(i).getData().getBlendMode() == BlendMode.additive) {
                this.isAdditiveAnim = true;
                break;
            }
        }
        animationWidth = this.animation.getFrameWidth();
        animationHeight = this.animation.getFrameHeight();

        // Base bounds are the frame size times |scale| around the map position: width 200, scale
        // 1.5, x 1000 gives left 850 and right 1150.
        left = boundsLeft = entityMapInfo.position[0] - ((animationWidth / 2) * Math.abs(entityMapInfo.scale[0]));

        right = boundsRight = entityMapInfo.position[0] + ((animationWidth / 2) * Math.abs(entityMapInfo.scale[0]));

        top = boundsTop = entityMapInfo.position[1] - ((animationHeight / 2) * Math.abs(entityMapInfo.scale[1]));

        bottom = boundsBottom = entityMapInfo.position[1] + ((animationHeight / 2) * Math.abs(entityMapInfo.scale[1]));



        // "moveWithPlayer" overrides the entity's depth z, which then drives both the bounds
        // expansion and the parallax.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }
        // Deeper entities get wider bounds: at |z| 500 the factor is 500/500 = 1, so left moves
        // out by half of (2.2 × screen width + scaled frame width). At |z| exactly 1000 the
        // divisor is zero, and float division gives infinite offsets.
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {

            left -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * 2.2f) + (animation.getFrameWidth() * getScaleX())) / 2;

            right += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenWidth * 2.2f) + (animation.getFrameWidth() * getScaleX())) / 2;

            top -= (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f) + (animation.getFrameHeight() * getScaleY())) / 2;

            bottom += (Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f) + (animation.getFrameHeight() * getScaleY())) / 2;
        }
        // Depths within ±20 get no parallax; z 500 gives factor -0.5.
        if (Math.abs(entityMapInfo.position[2]) > 20) {
            parallaxFactor = -entityMapInfo.position[2] / 1000;
        } else {
            parallaxFactor = 0;
        }
    }
    /**
     * Returns false when no die animations were configured.
     */
    public final boolean isDieAnim(int targetIndex) {
        if (dieAnimIds== null) return false;
        for (int i = 0; i < dieAnimIds.length; i++) {
            if (targetIndex == dieAnimIds[i]) return true;
        }
        return false;
    }
    /**
     * Animation chaining runs before the die check, so a die animation listed in nextAnim still
     * starts its follow-up before the death handling below.
     */
    @Override
    public void onStateComplete(final int animID) {

        //Play next anim
        int targetIndex = findNextAnimIndex(animID);
        if (targetIndex != -1) {
            playAnimation(nextAnimNames[targetIndex]);
        }

        //Remove after die anim complete
        if (isDieAnim(animID)) {
            // With a "blast" animation the collision is dropped and the blast plays in place of
            // removal; moveInScreen enemies are always removed directly.
            if (hasExplosiveObject && !moveInScreen2) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.blastId, false, -1);
            } else {
                breakFromParent();
                trailActive = false;
                setRemove(true);
            }
            targetBones = null;
        }
    }

    /**
     * One entry of the velocity schedule: the target velocity, how fast velocity eases toward it,
     * and how many seconds it stays active.
     */
    public class VelocitySet {
        public float velocityX;
        public float velocityY;
        public float lerp;
        public float duration;
    }


    /**
     * Position advances by the current velocity times deltaTime before velocity eases toward
     * targetVelocity, so changes show up over later frames.
     */
    public final void moveWithVelocity() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        velocity.x = Utility.lerp(velocity.x,targetVelocity.x,velocityLerp);
        velocity.y = Utility.lerp(velocity.y,targetVelocity.y,velocityLerp);

        // When a set's timer fires the next set becomes the target. After the last one the timer
        // stops and the final target is kept for good.
        if(velocitySets!=null && velocityTimer.advanceFrame()) {
            velocitySetIndex++;
            if(velocitySets.size() == velocitySetIndex){
                velocityTimer.stop();
                return;
            }
            targetVelocity.x = velocitySets.get(velocitySetIndex).velocityX;
            targetVelocity.y = velocitySets.get(velocitySetIndex).velocityY;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float duration = velocitySets.get(velocitySetIndex).duration;
            velocityTimer.setDurationSeconds(duration);
            velocityTimer.start();
        }


    }

    /**
     * True until the first reflection in bounceInScreen; while true, a limit is only enforced
     * against a component that is still heading outward.
     */
    public boolean bouncing;

    // make enemy bounce when goes out of range;
    public final void bounceInScreen() {

        // Limits are fractions of the camera size inset from each edge: with camera height 1000,
        // bottom 1000 and moveInScreenBottom 0.2, the bottom limit is y 800.
        float bottomlimitY = CameraController.getHeight() * moveInScreenBottom;
        float toplimitY = CameraController.getHeight() * moveInScreenTop;
        float rightLimitX = CameraController.getWidth() * moveInScreenRight;
        float leftLimitX = CameraController.getWidth() * moveInScreenLeft;

        float rightSideLimitX = CameraController.getRight() - rightLimitX;
        float leftSideLimitX = CameraController.getX() + leftLimitX;
        float topSideLimitY = CameraController.getY() + toplimitY;
        float bottomSideLimitY = CameraController.getBottom() - bottomlimitY;

        ViewGameplay.playerQuery.getPlayer();
        // Vertical snapping to the limit applies only when the enemy's vertical target speed is
        // below the player's vertical speed.
        boolean tempBool = Math.abs(targetVelocity.y) < Math.abs(Player.verticalSpeed);
        // Reflection forces the sign toward the inside with Math.abs, so repeated frames past a
        // limit keep the same direction instead of toggling it.
        if (position.x > rightSideLimitX && (!bouncing || targetVelocity.x > 0)) {
            targetVelocity.x = -Math.abs(targetVelocity.x);
            bouncing = false;
        }
        else if (position.x < leftSideLimitX && (!bouncing || targetVelocity.x <0)) {
            targetVelocity.x = Math.abs(targetVelocity.x);
            bouncing = false;
        }
        // Larger y is lower here: passing bottomSideLimitY makes the y target negative, and
        // passing topSideLimitY makes it positive.
        if (position.y > bottomSideLimitY&& (!bouncing || targetVelocity.y > 0)) {
            targetVelocity.y = -Math.abs(targetVelocity.y);
            if(tempBool)
                position.y = bottomSideLimitY;
            bouncing = false;
        }
        else if (position.y < topSideLimitY&& (!bouncing || targetVelocity.y <0)) {
            targetVelocity.y = Math.abs(targetVelocity.y);
            if(tempBool)
                position.y = topSideLimitY;
            bouncing = false;
        }
    }
}

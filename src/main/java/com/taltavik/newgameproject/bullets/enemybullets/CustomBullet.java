/*
 * An enemy projectile driven by a Spine skeleton and reused through a static object pool. spawn
 * takes an instance from the pool, and setup resets it from a BulletData record, choosing its
 * skeleton, collision shape, layer and trail, before registering it with a bullet list. Each
 * update advances trails and moves the bullet, either by launch-then-homing logic when
 * data.isAlive is set or by straight or bone-attached motion otherwise. It then faces its
 * velocity, refreshes collision and ends the flight on bounds or lifetime. Non-piercing bullets
 * are drawn from mesh data cached per animation in CustomBulletManager, while piercing ones draw
 * their own skeleton. onDestroy returns the instance and its trails to their pools.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {
    /**
     * Loaded once by loadConfig and shared by all instances; applyBulletData reads its steer
     * speeds from it.
     */
    public static ConfigrationAttributes bulletConfig;
    /**
     * Shared by all instances: spawn obtains from it without a null check, and onDestroy releases
     * back to it.
     */
    public static ObjectPool pool;
    /**
     * Animation ids whose bullets get a skeleton-fitted collision box instead of the fixed 65x65
     * box; setup calls get on it, so initSpecialIds must have run before any bullet is set up.
     */
    public static DictionaryKeyValue spineCollisionIds;
    /**
     * Scratch buffer shared by every instance in paintFromCache; System.arraycopy throws if a
     * slot's cached vertex array is longer than its 100 floats.
     */
    public static float[] vertexBuffer = new float[100];
    /**
     * Together with the next two ids, setup compares these against data.animId to mark those
     * animations as piercing.
     */
    public static final int sawLeftId = PlatformService.hashString("saw_left");
    public static final int sawRightId = PlatformService.hashString("saw_right");
    public static final int enemyBullet11Id = PlatformService.hashString("enemyBullet11");
    public Animation baseAnimation;
    public BulletData bulletData;
    public boolean isActive = false;
    
    public boolean isDeallocating = false;

    /**
     * Grows by deltaTime*16, truncated to int, on each updateMovement; the launch phase ends once
     * it reaches bulletData.hitboxY.
     */
    public int age;
    public Entity target;
    public float baseSpeed;
    /**
     * aimTimer bounds the homing phase; launchTimer then bounds the dash toward a fixed point and
     * destroys the bullet when it expires.
     */
    public Timer aimTimer, launchTimer;
    public Point targetPoint;
    public float steerSpeed;
    public boolean isEnergyBallAnim;
    public BitmapTrail trail;
    public BulletTrailMetaData trailMetaData;
    /**
     * Computed per instance and compared in setup to mark the animation that update sets to loop.
     */
    public int energyBall3Id = PlatformService.hashString("energyBall3");
    public Point savedPosition = new Point();
    /**
     * Fallbacks used by applyBulletData when the data leaves the launch duration (hitboxY) or
     * launch speed (hitboxWidth) unset.
     */
    public int defaultDuration = 300;
    public int defaultSpeed = 10;
    /**
     * Copied from data.isExplosive in setup; when false, faceVelocity and flipRotationIfNeeded
     * leave flip and rotation alone.
     */
    public boolean flipWithDirection = true;
    public ArrayList extraTrails = new ArrayList();
    /**
     * Makes animationEvent build trails only once per flight; onDestroy resets it.
     */
    public boolean trailCreated;
    public float trailOffset = 0;
    /**
     * Reused list of UIDs that delayedUpdate excludes when it looks for a new target.
     */
    public ArrayList ignoredEntities;
    /**
     * Optional lifetime; it is null when data.elapsedTime is negative, leaving only the bounds
     * check to end the flight.
     */
    public Timer lifeTimer3;
    public Timer delayTimer = new Timer(0);

    /**
     * Builds both the additive and the base skeleton once per pooled instance, so setup only
     * switches the animation reference.
     */
    public CustomBullet() {
        super(610, 2);
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton, true);
        baseAnimation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        animation = baseAnimation;

        // Must precede applyConfigAttributes, which reads bulletConfig.
        loadConfig();
        ignoredEntities = new ArrayList();
        applyConfigAttributes(bulletConfig);
    }

    /**
     * Clears the pool and the id table but keeps bulletConfig, so the config is not reloaded.
     */
    public static void _initStatic() {
        pool = null;
        spineCollisionIds = null;
    }

    /**
     * Deallocates every pooled instance in each pool bucket, empties the buckets and disposes the
     * pool; it does nothing but null the field when no pool exists.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object objs[] = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList pool = (ArrayList) objs[i];
                for (int j = 0; j < pool.size(); j++) {
                    if (pool.get(j) != null) {
                        ((CustomBullet) pool.get(j))._deallocateClass();
                    }
                }
                pool.clear();
            }

            CustomBullet.pool.dispose();
        }
        CustomBullet.pool = null;
    }

    /**
     * Returns null after logging when the pool has nothing to give, so callers must check the
     * result.
     */
    public static CustomBullet spawn(BulletData data) {
        CustomBullet bullet = (CustomBullet) pool.obtain(CustomBullet.class);
        if (bullet == null) {
            logPoolEmpty("CustomBullet");
            return null;
        }
        bullet.setup(data);
        // canReflect is set from data.isVisible inside setup, so setup must run first: reflectable
        // bullets join the player custom list on PolygonMap, and all others join the manager's
        // list.
        if (!bullet.canReflect)
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bullet, null);
        else
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    /**
     * The stored 1 is only a presence marker; setup tests get for non-null.
     */
    public static void initSpecialIds() {
        spineCollisionIds = new DictionaryKeyValue();
        spineCollisionIds.put(PlatformService.hashString("playerBullet5"), 1);
        spineCollisionIds.put(PlatformService.hashString("saw_right"), 1);
        spineCollisionIds.put(PlatformService.hashString("saw_left"), 1);
        spineCollisionIds.put(PlatformService.hashString("playerBullet57"), 1);
        spineCollisionIds.put(PlatformService.hashString("playerBullet58"), 1);
        spineCollisionIds.put(PlatformService.hashString("playerBullet56"), 1);
    }

    /**
     * Lazy, so each construction after the first reuses the parsed file.
     */
    public static void loadConfig() {
        if (bulletConfig == null)
            bulletConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }

    @Override
    public void onBulletDestroyed() {
        // Dropping the collision shape stops further hits, and isPaintSuppressed hides the bullet
        // until setup clears it.
        collision = null;
        isPaintSuppressed = true;
    }

    @Override
    public void onBulletCollided(GameObject object) {

    }

    @Override
    public void onBulletHitEntity(GameObject object) {

    }

    @Override
    public void _deallocateClass() {
        // The guard makes a nested call made during deallocation return at once.
        if (isDeallocating) return;
        isDeallocating = true;
        if (baseAnimation != null) {
            baseAnimation._deallocateClass();
        }
        baseAnimation = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {
        // Event format is comma-separated: params[1] holds dash-separated bone names, params[2]
        // the sprite name, params[3] and params[4] the lifetime and level (both are needed, since
        // length must be at least 5), and params[5] an optional draw-order increment. For example,
        // "trailEffect,a-b,spr" gives two bones and the default lifetime.
        if (event.contains("trailEffect")) {
            if (trailCreated) return;
            String params[] = event.split(",");
            bulletData.spriteName = params[2];
            String bones[] = params[1].split("-");
            bulletData.boneChain = new Bone[bones.length];
            for (int i = 0; i < bulletData.boneChain.length; i++)
                bulletData.boneChain[i] = animation.skeleton.skeleton.findBone(bones[i]);

            // Default lifetime is half the frame width times scaleX; for example, width 200 at
            // scale 1.5 gives 150.
            int lifetime = (int) ((animation.getFrameWidth() / 2) * getScaleX());
            if (params.length >= 5) {
                lifetime = (int) (Integer.parseInt(params[3]) * getScaleX());
                bulletData.level = Integer.parseInt(params[4]);
            }

            trailCreated = true;
            if (params.length > 5)
                bulletData.drawOrder += Integer.parseInt(params[5]);

            // Homing (isAlive) bullets use trail type 5, and all others use 2.
            int trailType = 2;
            if (bulletData.isAlive)
                trailType = 5;

            // Non-reflectable bullets only record one metadata entry per animation id in
            // bulletCache, reusing an existing entry. Setup and update later spawn trails from
            // that cache, which lets other bullets of the same animation pick it up.
            if (!bulletData.isVisible) {
                BulletTrailMetaData data = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletCache.get(bulletData.animId);
                if (data == null) {
                    data = new BulletTrailMetaData(bulletData.spriteName, this, trailType, trailType, null, lifetime, 255);
                    CustomBulletManager.getInstance().bulletCache.put(bulletData.animId, data);
                } else {
                    data.init(bulletData.spriteName, this, trailType, trailType, null, lifetime, 255);
                    CustomBulletManager.getInstance().bulletCache.put(bulletData.animId, data);
                }
            } else {
                // Reflectable bullets instead spawn one trail per bone right away, with a level of
                // 0 treated as 8.
                int level = bulletData.level;
                if (level == 0)
                    level = 8;

                for (int i = 0; i < bulletData.boneChain.length; i++) {
                    BulletTrailMetaData metaData = new BulletTrailMetaData(bulletData.spriteName, this, level, 0, bulletData.boneChain[i], lifetime, 255);
                    BitmapTrail trail = BulletTrailPool.spawn(metaData, this);
                    // BulletTrailPool.spawn may return null, and that bone is then left without a
                    // trail.
                    if (trail != null) {
                        if (extraTrails == null)
                            extraTrails = new ArrayList();
                        extraTrails.add(trail);
                    }
                }
            }
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void cachePaint(PolygonSpriteBatch spriteBatch) {
        // Only non-reflectable bullets draw their skeleton into the owner's cache.
        if (!canReflect) {
            SpineSkeleton.drawOwnerSkeleton(spriteBatch, animation.skeleton.skeleton, this);
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch spriteBatch, Point cameraPos) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, cameraPos);
        drawBounds(spriteBatch, cameraPos);
        if (Debug.topLevelDebug)
            collision.debugDraw(spriteBatch, cameraPos);
    }

    @Override
    public void updateBullet() {
        // A bullet attached to a bone copies the bone's world position each frame, and its
        // rotation mirrors the bone's only when the data is flipped.
        if (bulletData.attachBone != null) {
            position.x = bulletData.attachBone.getWorldX();
            position.y = bulletData.attachBone.getWorldY();
            if (bulletData.isFlipped)
                rotation = -bulletData.attachBone.getRotation();
        } else {
            // Gravity applies only to bullets set active by data.isActive.
            if (isActive)
                applyGravity();
            BulletUtils.advancePosition(bullet, 1);
        }
    }

    /**
     * Launch phase: while age is below hitboxY, the bullet flies straight along rotation at
     * hitboxWidth, with x using the negated cosine. For example, rotation 0, speed 10 and
     * deltaTime 1 move x by -10 per frame. After that the speed is baseSpeed, and the bullet
     * either flies straight or steers.
     */
    public final void updateMovement() {
        // With deltaTime 1, age goes up by 16 a frame, so the default duration of 300 gives 18
        // straight frames (18*16=288, 19*16=304).
        age = (int) (age + deltaTime * 16);
        if (age < bulletData.hitboxY) {

            movementSpeed = bulletData.hitboxWidth;
            position.x = position.x + (-movementSpeed * Utility.cosDegrees(rotation) * deltaTime);
            position.y = position.y + (movementSpeed * Utility.sinDegrees(rotation) * deltaTime);
        } else {
            movementSpeed = baseSpeed;
            // A dead or untargetable target ends steering: velocity becomes the unit vector along
            // rotation, and the bullet keeps flying straight.
            if (target.currentHP <= 0 || !target.targetable) {
                velocity.x = -Utility.cosDegrees(rotation);
                velocity.y = Utility.sinDegrees(rotation);
                BulletUtils.moveBullet(this);
                return;
            }

            if (aimTimer != null && aimTimer.isRunning()) {
                // When aiming ends, the target point is frozen at the camera screen point and the
                // launch timer starts.
                if (aimTimer.advance(deltaTime)) {
                    targetPoint = Utility.cameraScreenPoint();
                    aimTimer.stop();
                    launchTimer.start();
                }
                BulletUtils.steerTowardEntity(this, target, steerSpeed);
            } else if (launchTimer.isRunning()) {
                // Expiry destroys the bullet, but steering is still applied on that same frame.
                if (launchTimer.advance(deltaTime)) {
                    launchTimer.stop();
                    destroyBullet();
                }
                BulletUtils.steerTowardPoint(this, targetPoint, steerSpeed);

            } else
                BulletUtils.steerTowardEntity(this, target, steerSpeed);
        }
    }

    @Override
    public void delayedUpdate() {
        // Only player-owned (type 1) bullets retarget when their target dies: they pick the
        // nearest enemy within 4000, skipping the dead target and the player. With no match they
        // get the placeholder entity, so later target reads never meet null.
        if (type == 1 && target.currentHP <= 0) {
            ignoredEntities.clear();
            ignoredEntities.add(target.UID);
            ignoredEntities.add(ViewGameplay.playerQuery.getPlayer().UID);
            target = PolygonMap.getInstance().findNearestEnemyInRange(position, 4000, ignoredEntities);
            if (target == null)
                target = InvalidEntity.getInstance();
        }
    }

    /**
     * initialize runs first so pooled state is reset before the data is applied. Some BulletData
     * fields are reused: maxHits is the additive VFX id and frameCounter is the stick behavior.
     */
    public void setup(BulletData data) {
        // The animation id is hashed and tested against the collision table; bone and pose state
        // are reset before loadFromData so nothing from the last flight carries over.
        initialize();
        bulletData = data;
        flipWithDirection = data.isExplosive;
        // Launch and homing state is prepared only for isAlive bullets.
        if (data.isAlive) {
            applyBulletData(data);
        }

        // A non-negative elapsedTime becomes the lifetime, so 0 gives a timer that ends at once; a
        // negative value means no timer.
        if (data.elapsedTime >= 0) {
            lifeTimer3 = new Timer(data.elapsedTime);
            lifeTimer3.start();
        } else
            lifeTimer3 = null;

        if (data.isAdditive) {
            animation = additiveAnimation;
            isAdditiveAnim = true;
        } else {
            animation = baseAnimation;
            isAdditiveAnim = false;
        }

        if (animation.skeleton != null)
            boneAttachment = animation.skeleton.skeleton.findBone("bloodBone");
        // Clears any pose left over from the previous flight before the new animation is set.
        animation.skeleton.skeleton.setToSetupPose();
        loadFromData(data);
        this.baseSpeed = this.movementSpeed = data.speed;
        ownerEntity = data.ownerEntity;
        currentHP = data.hp;
        animation.setAnimation(data.animId, false, -1);
        additiveVFXId = data.maxHits;
        maxHP = currentHP;
        isEnergyBallAnim = data.animId == energyBall3Id;

        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        isActive = data.isActive;

        // A value of 0 leaves lockedToOwner as it was, 1 sets it true, and any other value sets it
        // false.
        int stickBehavior = data.frameCounter;
        if (stickBehavior != 0)
            lockedToOwner = stickBehavior == 1;

        maxVelocityY = 10;
        // A pooled bullet forgets what it hit in its last flight, so a boss or the player it hit
        // then takes its damage again.
        hitObjects.clear();
        // Scales the direction by the speed; for example, (0.6, 0.8) at speed 10 becomes (6, 8).
        velocity.x = velocity.x * movementSpeed;
        velocity.y = velocity.y * movementSpeed;

        setRemove(false);
        isPaintSuppressed = false;
        delayTimer.start();
        // Besides this, canReflect picks the list in spawn, the trail path in animationEvent and
        // the drawing in cachePaint.
        canReflect = data.isVisible;
        if (spineCollisionIds.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(animation.skeleton.skeleton, this);
        } else {
            collision = new CollisionAABB(this, 65, 65);
        }

        updateObjectBounds();

        // Type 2 marks an enemy bullet; convertToPlayerBullet switches it to 1.
        type = 2;
        // Locked bullets go on the destroyable layer. All others go on the non-destroyable layer
        // and cannot be targeted.
        if (lockedToOwner) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            targetable = false;
            collision.setLayer("enemyBulletNonDestroyable");
        }

        animation.skeleton.skeleton.setFlipY(!flipWithDirection);
        setupOnSpawn(data);

        // Piercing also picks the drawing path: piercing bullets draw their own skeleton in
        // paintFromCache instead of the cached mesh.
        isPiercing = canReflect || data.animId == sawLeftId || data.animId == sawRightId || data.animId == PlatformService.hashString("enemyBullet69") || data.animId == enemyBullet11Id;

        // A trail exists only if some earlier bullet of this animation has already cached its
        // metadata.
        if (!canReflect) {
            trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletCache.get(data.animId);
            if (trailMetaData != null)
                trail = BulletTrailPool.spawn(trailMetaData, this);
        }
    }

    /**
     * data is the same object setup just stored in bulletData, so these writes fill in defaults in
     * place: a speed of 0 becomes 10, and a duration of 0 or less becomes 300.
     */
    public final void applyBulletData(BulletData data) {
        age = 0;
        targetable = true;

        bulletData.hitboxWidth = data.hitboxWidth == 0 ? defaultSpeed : data.hitboxWidth;
        bulletData.hitboxY = data.hitboxY > 0 ? data.hitboxY : defaultDuration;
        baseSpeed = data.speed;
        steerSpeed = bulletConfig.steerSpeed;
        // Player-owned bullets use the separate player steer speed from the config.
        if (type == 1)
            steerSpeed = bulletConfig.playerSteerSpeed;
        // hitboxX gives the aim duration; a value of 0 or less skips the aim phase.
        float aims = data.hitboxX;

        if (aims > 0) {
            aimTimer = new Timer(aims);
            aimTimer.start();
        } else
            aimTimer = null;
        // The launch phase lasts a random duration between 1 and 12; it is created here but only
        // started when aiming ends.
        launchTimer = new Timer(PlatformService.randomIntInRange(1, 12));
        target = ViewGameplay.playerQuery.getPlayer();
    }

    /**
     * Moves the bullet onto the player bullet layer. Homing bullets then run delayedUpdate every
     * 30 to retarget, starting from the placeholder target rather than the player.
     */
    public void convertToPlayerBullet() {
        collision.setLayer("playerBullet");
        type = 1;
        if (bulletData.isAlive)
            callDelayedUpdateEvery(30);
        target = InvalidEntity.getInstance();
        targetable = false;
    }

    @Override
    public void onDestroy() {
        // The bullet goes back to the pool first, then its own trail and all bone trails are
        // released. Resetting trailCreated lets the next flight's animation event build trails
        // again.
        CustomBullet.pool.release(this);

        if (trail != null) {
            BulletTrailPool.release(trail);
            trail = null;
        }
        for (int i = 0; i < extraTrails.size(); i++)
            BulletTrailPool.release((BitmapTrail) extraTrails.get(i));
        extraTrails.clear();
        trailCreated = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        collision.debugDraw(spriteBatch, cameraOffset);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch spriteBatch, Point offset) {
        // Cached vertices use a stride of 5 floats (x, y, color, u, v). The x,y pair is stored
        // relative to the origin, so it is moved to the bullet's position, rotated about it and
        // shifted by the camera offset.
        if (!isPiercing) {

            // Draws each slot's cached mesh, rotated about this bullet's position
            Array skelSlots = animation.skeleton.skeleton.getDrawOrder();
            int slotCount = skelSlots.size;
            DictionaryKeyValue<Integer, float[]> pendingData = (DictionaryKeyValue<Integer, float[]>) CustomBulletManager.getInstance().pendingDictionary.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, short[]> triangles = (DictionaryKeyValue<Integer, short[]>) CustomBulletManager.getInstance().trailDictionary.get(animation.currentAnimation);
            DictionaryKeyValue inUse = (DictionaryKeyValue) CustomBulletManager.getInstance().lookupDictionary.get(animation.currentAnimation);
            for (int i = 0; i < slotCount; i++) {
                // Slots with no cached mesh for this animation are skipped.
                float[] vertices = pendingData.get(i);
                if (vertices == null) continue;
                short[] triangle = triangles.get(i);
                System.arraycopy(vertices, 0, vertexBuffer, 0, vertices.length);
                for (int j = 0, length = vertexBuffer.length; j < length; j += 5) {
                    float x = vertexBuffer[j] + position.x;
                    float y = vertexBuffer[j + 1] + position.y;
                    vertexBuffer[j] = Utility.scaledRotatedX(position.x, position.y, x, y, rotation, 1, 1) - offset.x;
                    vertexBuffer[j + 1] = Utility.scaledRotatedY(position.x, position.y, x, y, rotation, 1, 1) - offset.y;
                }

                spriteBatch.draw((Texture) inUse.get(i), vertexBuffer, 0, vertices.length, triangle, 0, triangle.length);
            }
        } else {
            SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, offset);
        }
        if (Debug.topLevelDebug)
            collision.debugDraw(spriteBatch, offset);
    }

    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        // Marks the bullet global before each base visibility check.
        isGlobalEntity = true;

        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void paintTrail(PolygonSpriteBatch spriteBatch, Point offset) {
        if (trail != null)
            trail.draw(spriteBatch, offset);
        for (int i = 0; i < extraTrails.size(); i++)
            ((BitmapTrail) extraTrails.get(i)).draw(spriteBatch, offset);
    }

    @Override
    public String toString() {
        // Assumes ownerEntity is non-null.
        return super.toString() + " owner [" + ownerEntity.getClass().getSimpleName() + "]";
    }

    /**
     * Runs after the cache block in update and undoes faceVelocity's negation for rightward
     * motion, so rotation ends the update unchanged, for example 30 to -30 to 30.
     */
    public final void flipRotationIfNeeded() {
        if (flipWithDirection) {
            if (!animation.skeleton.skeleton.getFlipY()) {
                rotation = -rotation;
            }
        }
    }

    public final void faceVelocity() {
        if (flipWithDirection) {
            // Leftward velocity flips the skeleton on Y; rightward motion negates rotation for the
            // rest of the update.
            boolean left = velocity.x < 0;
            animation.skeleton.skeleton.setFlipY(left);
            if (!left) {
                rotation = -rotation;
            }
        }
    }

    @Override
    public void update() {
        if (bulletData != null) {
            // Adds to static PolygonMap counters for homing non-reflectable bullets and for
            // bullets from spawners that target the player.
            if (bulletData.isAlive && !bulletData.isVisible) PolygonMap.updateCounter += 1;
            if (bulletData.ownerEntity instanceof BulletSpawner) {
                BulletSpawner spawner = (BulletSpawner) bulletData.ownerEntity;
                if (spawner.targetPlayer)
                    PolygonMap.paintCounter += 1;
            }
        }

        if (trail != null) trail.update();

        for (int i = 0; i < extraTrails.size(); i++)
            ((BitmapTrail) extraTrails.get(i)).update();

        // Homing bullets use the launch, aim and steer logic; all others move straight or follow
        // their attach bone.
        if (bulletData.isAlive)
            updateMovement();
        else
            updateBullet();

        moveWithSimpleObject();
        faceVelocity();

        CustomBulletManager manager = CustomBulletManager.getInstance();
        if (!isPiercing) {
            // The first bullet of each animation poses the shared skeleton at the origin for the mesh cache
            if (!manager.bulletsById.containsKey(animation.currentAnimation)) {
                savedPosition.set(position);
                position.set(Point.ZERO);
                float savedRotation = rotation;
                rotation = 0;
                manager.bulletsById.put(animation.currentAnimation, this);
                animation.setLooping(isEnergyBallAnim);

                rotation = savedRotation;
                position.set(savedPosition);
            } else {
                if (Debug.topLevelDebug)
                    DebugScreenDisplay.logFillStat("SavedSkeletonUpdates", ++PolygonMap.getInstance().activeCount);
                // Spawns the trail lazily, so it appears once some bullet's animation event has
                // cached the metadata.
                if (trail == null) {
                    trailMetaData = (BulletTrailMetaData) CustomBulletManager.getInstance().bulletCache.get(bulletData.animId);
                    if (trailMetaData != null)
                        trail = BulletTrailPool.spawn(trailMetaData, this);
                }
            }
        } else
            animation.setLooping(isEnergyBallAnim);

        flipRotationIfNeeded();

        updateCollisionBox();
        checkBoundsAndDestroy();
        // Lifetime is checked last, after movement and the bounds check for this frame.
        if (lifeTimer3 != null) {
            if (lifeTimer3.advance(deltaTime)) {
                lifeTimer3.stop();
                destroyBullet();
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }


}

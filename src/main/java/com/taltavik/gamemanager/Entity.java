/*
 * Base class for objects placed in a level map. It reads its settings from an EntityMapInfo
 * attribute table and holds position, HP, bounds and parent/child links, and it routes Spine
 * skeleton events, switch events and cinematic callbacks to overridable hooks. Each frame
 * updateEntity saves the old position, then runs either the subclass update or the active
 * cinematic timeline, fires delayedUpdate every delayedUpdateFactor calls, and carries the frame's
 * movement and turn down to children through updateFromParent. Name-based links are resolved in
 * createdAllObjects through PolygonMap.entitiesByName, and destroy and _deallocateClass tear them
 * down again. The global health bars in ViewGameplay and the cinematic objects are state shared
 * with the rest of the game.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.AudioCinematicTimeline;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.permanence.SpinePermanenceParticle;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

/**
 * Subclasses supply update, delayedUpdate, paint, resetEntity and the two animation hooks. The
 * base class implements the skeleton, cinematic and particle listener callbacks, and forwards the
 * skeleton ones to those hooks after its own event handling.
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {

    /**
     * Values for cinematicUpdateType. With the default of -1, cinematicUpdateEntity advances only
     * the timeline manager and calls neither animation.update nor update.
     */
    public static final int CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION = 0;
    public static final int CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC = 1;
    /**
     * Counter read by the UID initializer. Each construction takes the current value and bumps it,
     * so UIDs differ between instances within a run and are not reused after deallocation.
     */
    private static int nextUID;
    public int ID;
    public float currentHP;
    public float maxHP;
    public float damage;
    /**
     * Bounds use y growing downward, as areaBoundsInside and isPositionInsideRect compare them, so
     * top is below bottom in value for a non-empty box.
     */
    public float left;
    public float bottom;
    public float top;
    public float right;
    public Animation animation;
    public GameObject gameObject;
    public boolean targetable; //Can be locked on as target
    public boolean isDrone;
    public Enemy enemy;
    public Bullet bullet;
    public Bone targetBoneChaserBullet;
    public String name;
    public float movementSpeed;

    public boolean hide = false;
    public boolean isEnemy;
    public boolean doesShockDamage;
    public boolean doesEnvironmentalDamage;
    public boolean killBulletsOnDie;
    public boolean isAdditiveAnim;
    public int type;


    //-------------------------Pathway related variable---------------------------------
    public boolean shouldSnapOnEdgeVertex;
    /**
     * changePathType (when leaving type 2) and the changeDirection switch event call into it
     * directly, so those paths need a path to be assigned.
     */
    public PathWay pathWay;
    public int[] cellID;
    public int pathType = 0; // 0 loop, 1 pingPong, 2 once
    public boolean isBullet;
    public boolean isAcidBody;
    public int order_in_wave;
    public Wave parentWave;
    public String[] spawnPointsFromWave;
    public boolean enemyNotNormalSpawn;
    public boolean lastFrameUpdated = false;
    /**
     * Built by initDrawOrder from the map z value and the UID. Effects spawned from Spine events
     * take it plus their own offset.
     */
    public float drawOrder;
    public EntityMapInfo entityMapInfo;
    public Entity parent; // InvalidEntity (ID -1) when there is no parent
    public Bone parentBone;
    public boolean moveWithPlayer;
    /**
     * Kept index-aligned with childrenName: addChild appends to both and removeChild removes from
     * both. Both stay null until the first addChild.
     */
    public ArrayList<Entity> childrenList;
    //--------------------------------------------------------------------------------------------
    public ArrayList<String> childrenName;
    public boolean hideUpdateAndPaint;
    public boolean isGlobalEntity;
    //lifecycle listners
    public ArrayList<EntityLifecycleListener> listenerList = new ArrayList<>();
    /**
     * Manager of the cinematic now playing on this entity. onCinematicStarted takes it from
     * entityTimeLineManagerCollection, and it is cleared when that cinematic finishes or the
     * entity leaves its timelines.
     */
    public EntityTimeLineManager currentEntityTimeLineManager;
    /**
     * Saved at the start of each update. updateChildren subtracts these from the current values to
     * find how far this entity moved and turned this frame.
     */
    public float oldX;
    public float oldY;
    public float oldRotation;
    public boolean SpawnAtPlayerX;
    public boolean SpawnAtPlayerY;
    public boolean FollowPlayerX;
    public float FollowPlayerXLerp;
    public boolean keepAlive;

    /**
     * Taken from nextUID at construction. It also forms the fractional part of drawOrder and is
     * the value matched against global health bar owners.
     */
    public final int UID = nextUID++;
    public Integer UIDInteger = UID;
    public int framesToSkip;
    public Point position = new Point();
    public Point velocity = new Point();
    public float rotation = 0.0f;
    public float damageTakenMultiplier = 1.0f;
    public Point setUpScale;
    public Point setUpRotation;
    public Color tintColor;
    public HealthBar healthBar;
    public float volume = 1.0f;
    public float maxVolume = 1.0f;
    public boolean isInsideSoundRect;
    /**
     * Keyed by cinematic UID. addCinematicData fills it and removeFromCinematicTimeLines empties
     * it.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> entityTimeLineManagerCollection = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> soundIDInstanceTable = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> ALLsoundIDInstanceTable = new DictionaryKeyValue<>();
    public float xpMultiplier = 1.0f;
    public boolean showWarningLine;
    public boolean showTimelineVFX;
    public boolean isPlatform;
    public float prevKeyFrameVolume = 1.0f;
    public boolean isInDecoList;
    /**
     * Set once any effect has spawned from a Spine event. From then on, spawn events whose
     * loopCount is negative are ignored.
     */
    private boolean AfterDieVFXTriggered;
    /**
     * Re-entry guard for _deallocateClass, whose calls on the parent, the children and the links
     * can come back to this entity.
     */
    boolean blockDeallocation = false;
    /**
     * Counts update calls since the last delayedUpdate. updateEntity compares it with
     * delayedUpdateFactor.
     */
    public int updateCounter;
    private boolean remove;
    /**
     * Stays -1 until an attribute or setter picks one of the two CINEMATIC_UPDATE_TYPE values.
     */
    private int cinematicUpdateType = -1;
    /**
     * Effects spawned from Spine events, keyed by effectName + "/" + effectPath. Only one effect
     * per name and bone is tracked, and a newer spawn replaces the entry.
     */
    private DictionaryKeyValue<String, Entity> vfxFromSpineEventsTable;
    private Slot slotParent; // Used to store the entity as the attachment object of the slot.
    public String parentNameFromMap;
    public ArrayList<String> entityProperiesDebug;

    public boolean isOnGround;
    /**
     * Entities attached through attachToSlot. Each of them has one of this entity's slots as its
     * slotParent.
     */
    private ArrayList<Entity> slotChildrenList;
    private boolean useVolumeScaling;
    private boolean createVFXFromSpine;
    /**
     * Filled by loadSwitchLinks from the switchToActivate attribute. It is keyed by the text that
     * a Spine switchEvent carries after its comma.
     */
    public DictionaryKeyValue<String, Switch_v2> switchesToActivateOnAnimEvent;
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawnerToActivateOnAnimEvent;
    /**
     * Number of update calls between delayedUpdate calls; 1 means every frame.
     */
    private int delayedUpdateFactor = 1;
    /**
     * The no-arg constructor runs first, so the tables, tint, scale points and invalid parent
     * exist before any map attribute is read.
     */
    public Entity(EntityMapInfo entityMapInfo) {
        this();
        this.entityMapInfo = entityMapInfo;
        // A failure here only prints its stack trace and leaves drawOrder at 0, and construction
        // goes on.
        try {
            initDrawOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same EntityMapInfo object is kept as storedEntityMapInfo. resetEntityVariables later
        // copies from it back into entityMapInfo.
        storedEntityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        setPosition(entityMapInfo.position);
        // Only the z rotation is used, in degrees, as updateChildren feeds rotation changes to
        // sinDegrees and cosDegrees.
        rotation = entityMapInfo.rotation[2];
        setScale(entityMapInfo.scale[0], entityMapInfo.scale[1]);
        // When steamScaleY is present, it replaces the map's y scale and keeps the x scale set on
        // the line above.
        if (entityMapInfo.attributes.containsKey("steamScaleY"))
            setScale(getScaleX(), Float.parseFloat(entityMapInfo.attributes.get("steamScaleY")));

        velocity = new Point(0, 0);
        damageTakenMultiplier = 1f;
        setTintFromMapInfo(entityMapInfo);
        setParentName(entityMapInfo.attributes);
        // The bar is built after setPosition, so it receives the Point that setPosition just
        // created rather than the one from the no-arg constructor.
        this.healthBar = getHealthBar(entityMapInfo);
        parsePathType(entityMapInfo);
        setVolumeAttribute(entityMapInfo);
        setCinematicUpdateType(entityMapInfo);
        setSpawnPosition(entityMapInfo);
        setFollowPlayerX(entityMapInfo);

        // rawAttributes may be null. Otherwise the flag is true only for a value equal to true
        // ignoring case, and a missing key reads as false.
        isGUIEntity = entityMapInfo.rawAttributes != null && ((String)(entityMapInfo.rawAttributes.getOrDefault("isGUIEntity", "false"))).equalsIgnoreCase("true");
        // The mere presence of removeForSteam flags the entity for removal, whatever its value.
        // Likewise, givePowerUp below only needs to exist to set canGivePowerUp.
        if (entityMapInfo.attributes.containsKey("removeForSteam")) {
            setRemove(true);
        }
        if (entityMapInfo.attributes.containsKey("givePowerUp")) {

            canGivePowerUp = true;
        }
    }

    public static void _deallocateStatic() {

    }

    public static void downScaleTexture(Bitmap bitmap) {
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
    }

    /**
     * An entity with its own bar updates that bar. Otherwise it updates whichever global bar in
     * ViewGameplay names it as owner, checking the left slot first. Afterward, global references
     * are dropped once HP has reached 0.
     */
    public void updateHealthBar() {
        if (healthBar != null) {
            healthBar.update();
        } else {
            if (ViewGameplay.leftHealthBar != null && ViewGameplay.leftHealthBar.owner.UID == this.UID) {
                ViewGameplay.leftHealthBar.update();
            } else {
                if (ViewGameplay.rightHealthBar != null && ViewGameplay.rightHealthBar.owner.UID == this.UID) {
                    ViewGameplay.rightHealthBar.update();
                }
            }
        }

        clearStaleHealthBarRefs();
    }

    /**
     * Disposes of the entity's references and nulls them. The guard flag stays set for the whole
     * run, because the parent, the children and the linked switches and spawners may call back
     * into this entity, and a nested call returns at once. The flag is cleared at the end, so a
     * later call runs again.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if (entityMapInfo != null)
            entityMapInfo.dispose();
        entityMapInfo = null;

        if (storedEntityMapInfo != null) {
            storedEntityMapInfo.dispose();
        }
        storedEntityMapInfo = null;

        //free Switch memory
        if (switchesToActivateOnAnimEvent != null) {
            // Values are re-read by key and null ones are skipped, because the lookups done in
            // loadSwitchLinks may have stored null.
            Iterator<String> itr = this.switchesToActivateOnAnimEvent.keyIterator();
            while (itr.advance()) {
                if (switchesToActivateOnAnimEvent.get(itr.getCurrent()) != null)
                    this.switchesToActivateOnAnimEvent.get(itr.getCurrent())._deallocateClass();
            }
            switchesToActivateOnAnimEvent.clear();
        }
        switchesToActivateOnAnimEvent = null;

        if (bulletSpawnerToActivateOnAnimEvent != null) {
            Iterator<String> itr = this.bulletSpawnerToActivateOnAnimEvent.keyIterator();
            while (itr.advance()) {
                if (bulletSpawnerToActivateOnAnimEvent.get(itr.getCurrent()) != null)
                    this.bulletSpawnerToActivateOnAnimEvent.get(itr.getCurrent())._deallocateClass();
            }
            bulletSpawnerToActivateOnAnimEvent.clear();
        }
        bulletSpawnerToActivateOnAnimEvent = null;

        if (gameObject != null)
            gameObject._deallocateClass();
        gameObject = null;

        if (position != null)
            position.dispose();
        position = null;

        if (velocity != null)
            velocity.dispose();
        velocity = null;

        if (enemy != null)
            enemy._deallocateClass();
        enemy = null;

        if (bullet != null)
            bullet._deallocateClass();
        bullet = null;
        tintColor = null;

        if (pathWay != null)
            pathWay.dispose();
        pathWay = null;

        // The parent is deallocated too. When the parent then loops over its children, the guard
        // flag makes the call on this entity return at once.
        if (parent != null)
            parent._deallocateClass();
        parent = null;

        if (childrenList != null) {
            // Each child's own run reaches back to this entity through its parent field and
            // returns immediately because of the guard.
            for (int i = 0; i < childrenList.size(); i++) {
                if (childrenList.get(i) != null)
                    childrenList.get(i)._deallocateClass();
            }
            childrenList.clear();
        }
        childrenList = null;

        if (childrenName != null)
            childrenName.clear();
        childrenName = null;
        cellID = null;

        if (listenerList != null)
            listenerList.clear();
        listenerList = null;

        if (currentEntityTimeLineManager != null)
            currentEntityTimeLineManager.dispose();
        currentEntityTimeLineManager = null;

        if (setUpRotation != null)
            setUpRotation.dispose();
        setUpRotation = null;

        if (setUpScale != null)
            setUpScale.dispose();
        setUpScale = null;
        spawnPointsFromWave = null;

        if (parentWave != null)
            parentWave._deallocateClass();
        parentWave = null;

        targetBoneChaserBullet = null;

        if (this.healthBar != null)
            healthBar.deallocate();
        healthBar = null;

        // Cleared so that a later deallocation is not blocked.
        blockDeallocation = false;
    }

    /**
     * Links e under this entity. Nothing happens when e is this entity's parent or any entity
     * above it, since that would close a loop. An e already under another entity is detached from
     * it first. Re-adding a current child therefore moves it to the end of both lists.
     */
    public void addChild(Entity e) {

        if (isAncestor(e)) {
            return;
        }

        if (childrenList == null) {
            childrenList = new ArrayList<>();
            childrenName = new ArrayList<>();
        }
        // A parent with ID -1 has no list for e to leave. Any other parent, including this entity,
        // removes e first.
        if (e.parent != null && e.parent.ID != -1) // Override The parent
        {
            e.breakFromParent();
        }
        childrenList.add(e);
        childrenName.add(e.name);
        e.parent = this;
    }

    public void addChildren(ArrayList<Entity> list) {
        for (int i = 0; i < list.size(); i++) {
            addChild(list.get(i));
        }
    }

    /**
     * Gives the manager this entity before storing it. onCinematicStarted looks it up with
     * cinematic.getUID(), so cinematicID must be that value.
     */
    public void addCinematicData(int cinematicID, EntityTimeLineManager entityTimeLineManager) {
        entityTimeLineManager.setEntity(this);
        entityTimeLineManagerCollection.put(cinematicID, entityTimeLineManager);
    }

    /**
     * Each skeleton event passes through the built-in handlers before it reaches the subclass:
     * Spine VFX, permanence particles, switch and bullet spawner links whose event names contain
     * switchEvent or bulletSpawnerEvent, and type 75 events whose name picks a trail template. A
     * name that contains both markers triggers both links.
     */
    @Override
    public void animationEventOfSkeleton(int type, float frame, String s) {

        handleSpineVfxEvent(type, frame, s);
        handleSpinePermanenceEvent(frame, s);

        if (s.contains("switchEvent")) {
            activateSwitchFromEvent(s);
        }

        if (s.contains("bulletSpawnerEvent")) {
            activateBulletSpawnerFromEvent(s);
        }


        // The event name is hashed with PlatformService.hashString and used as the template key,
        // and a name with no template spawns nothing.
        if (type == 75 && Trail.templates != null) {
            int trailId = PlatformService.hashString(s);
            TrailJsonData data = Trail.templates.get(trailId);
            if (data != null)
                Trail.spawnMultiple(data, position.x, position.y, false, null, this);
        }

        animationEvent(type, frame, s);
    }

    @Override
    public void animationInterruptedOfSkeleton(int type, int nextStateToPlay) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int type) {
        animationStateComplete(type);
    }

    public abstract void animationEvent(int type, float frame, String s);

    public abstract void animationStateComplete(int type);

    public abstract void resetEntity();

    public abstract void update();

    public abstract void delayedUpdate();

    public abstract void paint(PolygonSpriteBatch polyBatch, Point cameraPoint);

    /**
     * The base version counts every entity as inside any rect; subclasses narrow it.
     */
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Stores the result in isInsideSoundRect as well as returning it.
        isInsideSoundRect = areObjectBoundsInsideRect(rect);
        return isInsideSoundRect;
    }

    /**
     * Strict overlap test with y growing downward, so boxes that only share an edge do not count.
     * For example, a box with top 0 and bottom 10 against one with top 10 and bottom 20 fails: 0 <
     * 20 holds, but 10 > 10 does not.
     */
    public boolean areaBoundsInside(GameObject gameObject) {

        if (top < gameObject.bottom && bottom > gameObject.top && left < gameObject.right && right > gameObject.left) {
            return true;
        }
        return false;
    }

    /**
     * Goes through the parent's removeChild, which also resets this entity's parent to
     * InvalidEntity. With no parent, the call lands on the InvalidEntity instance.
     */
    public void breakFromParent() {
        parent.removeChild(this);
    }

    public boolean isCollisionWith(Collision another) {
        return false;
    }

    /**
     * Changing the factor does not reset updateCounter. If the new factor is at or below the
     * current count, or is 0 or negative, the equality check in updateEntity does not match again.
     */
    public void callDelayedUpdateEvery(int delayedUpdateFactor) {
        this.delayedUpdateFactor = delayedUpdateFactor;
    }

    /**
     * Only when the previous type was 2 (once) is pathWay.updateVelocity called. Switching between
     * 0 and 1 changes only the field.
     */
    public void changePathType(int newType) {
        int currPathType = this.pathType;
        this.pathType = newType;

        if (currPathType == 2) {
            pathWay.updateVelocity();
        }
    }

    public void cinematicReversed(Cinematic cinematic) {

    }

    /**
     * Runs instead of update while a cinematic plays. The pre hook always runs, while the
     * timeline, the per-type work and the post hook run only while a timeline manager is set. Type
     * 0 advances animation and collision bounds only, type 1 runs the full update after the
     * timeline has advanced, and -1 runs neither.
     */
    public final void cinematicUpdateEntity() {
        updateBeforeCinematicTimeLineUpdate();

        if (currentEntityTimeLineManager != null) {
            currentEntityTimeLineManager.update();

            switch (cinematicUpdateType) {
                case CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION: {
                    if (animation != null)
                        animation.update();

                    if (gameObject != null && gameObject.collision != null)
                        gameObject.collision.updateBounds();
                    break;
                }

                case CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC: {
                    update();
                    break;
                }
            }

            updateAfterCinematicTimeLineUpdate();
        }
    }

    public void updateBeforeCinematicTimeLineUpdate() {

    }

    public void updateAfterCinematicTimeLineUpdate() {

    }

    public void cachePaint(PolygonSpriteBatch polyBatch) {
    }

    public void checkForPowerUp() {
    }

    public void clearCollisions() {

    }

    public void createBubblesObj() {
    }

    /**
     * onCreate runs before the lifecycle listeners get onEntityAdded, so they see an entity whose
     * creation hook has finished.
     */
    public final void create() {
        onCreate();
        notifyListenersCreated();
    }

    /**
     * Builds a Parachute from a copy of this entity's map info and makes this entity its child.
     * The parachute takes a name from randomIntInRange(111, 555), is placed at z = drawOrder - 1,
     * and drops the copied parent attribute so that it does not take on this entity's parent.
     */
    public void createParachuteObject() {

        // Both values default to 0, and Float.parseFloat throws NumberFormatException on
        // non-numeric text. A value of 0 is left out of the parachute's attributes below.
        float gravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteGravity", "0"));
        float maxDownwardVelocity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));

        EntityMapInfo tempEntity = new EntityMapInfo(entityMapInfo);

        String parachuteName = tempEntity.name = "parachute." + PlatformService.randomIntInRange(111, 555);

        // This entity's own map info now names the parachute as its parent, while the parachute
        // records this entity's name under activeWithChild.
        entityMapInfo.attributes.put("parent", parachuteName);
        tempEntity.attributes.put("activeWithChild", entityMapInfo.name);

        tempEntity.attributes.remove("parent");
        if (gravity != 0)
            tempEntity.attributes.put("gravity", gravity + "");
        if (maxDownwardVelocity != 0)
            tempEntity.attributes.put("maxDownwardVelocity", maxDownwardVelocity + "");

        // Starts at this entity's current position rather than its map position.
        tempEntity.position = new float[]{position.x, position.y, (drawOrder - 1)};
        Entity e = new Parachute(tempEntity);
        // addChild detaches this entity from any existing parent before linking it under the
        // parachute.
        e.addChild(this);
        e.gameObject = null;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), e, tempEntity.name, tempEntity.attributes);
    }

    /**
     * The name-based lookups happen here: tutorial entities, switch and bullet spawner links, and
     * the parent bone, which needs parent to be assigned already. Bounds are refreshed last.
     */
    public final void createdAllObjects() {
        Debug.logInfo("onCreatedAllObjects call for: " + this);
        onCreatedAllObjects();
        loadSwitchLinks();
        loadBulletSpawnerLinks();
        resolveParentBone();
        this.updateObjectBounds();
    }

    /**
     * Subclass cleanup and game object cleanup run before Deallocator handles the entity itself.
     */
    public final void deallocateEntity() {
        deallocate();
        deallocateGameObject();
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Stops or removes the effects spawned from Spine events and stops skeleton sounds. It then
     * runs onDestroy, drops global health bars held at zero HP, notifies and clears the lifecycle
     * listeners, and leaves each cinematic it is registered with. Listeners are notified after
     * onDestroy, so they see the entity already torn down by its subclass.
     */
    public final void destroy() {
        disconnectFromSlotParent();
        onPreDestroy();
        Iterator<String> itr = vfxFromSpineEventsTable.keyIterator();
        while (itr.advance()) {
            String key = (String) itr.getCurrent();
            Entity entity = vfxFromSpineEventsTable.get(key);

            // ID 354 entries are cast to ParticleFX, stop their timeline effect and are set to
            // remove on completion. ID 433 entries are cast to SpriteVFX and removed only when
            // loopCount is -1. Any other entry is flagged for removal at once.
            if (entity.ID == 354) {
                ParticleFX particleFX = (ParticleFX) entity;
                particleFX.stopTimelineFX();
                particleFX.setRemoveOnComplete();
            } else if (entity.ID == 433) {
                SpriteVFX spriteVFX = (SpriteVFX) entity;
                if (spriteVFX.loopCount == -1) {
                    entity.setRemove(true);
                }
            } else {
                entity.setRemove(true);
            }
        }

        stopSpineSounds();
        onDestroy();
        clearStaleHealthBarRefs();
        notifyListenersDestroyed();
        removeFromCinematicTimeLines();
    }

    public void deallocate() {

    }

    public void deallocateGameObject() {

    }

    public void disconnectFromSlotParent() {

    }

    /**
     * Draws the four edges in distinct colours, offset by the camera point, and only while
     * Debug.showGrid is on. drawBoundsDirectly draws the same lines without that check.
     */
    public void drawBounds(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (Debug.showGrid) {
            Bitmap.drawLineSegment(polyBatch, left - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y,
                    3, 255, 255, 0, 255);
            Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, top - cameraPoint.y, right - cameraPoint.x, bottom - cameraPoint.y,
                    3, 255, 150, 0, 255);
            Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, top - cameraPoint.y,
                    3, 64, 224, 208, 255);
            Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, bottom - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y,
                    3, 0, 0, 255, 255);
        }
    }

    public void drawBoundsDirectly(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        Bitmap.drawLineSegment(polyBatch, left - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y,
                3, 255, 255, 0, 255);
        Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, top - cameraPoint.y, right - cameraPoint.x, bottom - cameraPoint.y,
                3, 255, 150, 0, 255);
        Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, top - cameraPoint.y,
                3, 64, 224, 208, 255);
        Bitmap.drawLineSegment(polyBatch, right - cameraPoint.x, bottom - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y,
                3, 0, 0, 255, 255);
    }

    public void drawBoundsWithParallax(PolygonSpriteBatch polyBatch, Point cameraPoint) {
    }

    public void drawPosition(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (Debug.topLevelDebug) {
            Bitmap.drawMarkerBetween(polyBatch, position, cameraPoint);
        }
    }

    /**
     * A selected entity also gets a translucent green box drawn from (left, top). Its width and
     * height are absolute edge differences, so they are never negative.
     */
    public final void entityPaintDebug(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        paintDebug(polyBatch, cameraPoint);
        if (isSelected) {
            float x = Math.abs(left - right);
            float y = Math.abs(top - bottom);
            Bitmap.drawPixel(polyBatch, left - cameraPoint.x, top - cameraPoint.y, x, y, 0, 255, 0, 150);
        }
    }

    /**
     * positionY is negated before it is stored. A reset whose value is -999 returns without
     * resetting and without reaching onSwitchEvent. Every other key, handled here or not, is also
     * passed to onSwitchEvent, so subclasses see positionX, positionY, HP and reset too.
     */
    public final void entitySwitchEvent(Switch_v2 source, String eventKey, float eventValue) {
        if (eventKey.equalsIgnoreCase("positionX")) {
            position.x = eventValue;
        } else if (eventKey.equalsIgnoreCase("positionY")) {
            position.y = -eventValue;
        } else if (eventKey.equalsIgnoreCase("reset")) {
            if (eventValue == -999f) {
                return;
            }

            reset();
        } else if (eventKey.equalsIgnoreCase("HP")) {
            setHPFromSwitch(eventValue);
        }

        onSwitchEvent(source, eventKey, eventValue);
    }

    /**
     * Unlike the numeric overload, only keys not matched here reach onSwitchEvent. setParent and
     * setChild look the other entity up by name in PolygonMap.entitiesByName.
     */
    public final void entitySwitchEvent(Switch_v2 source, String eventKey, String eventValue) {
        switch (eventKey) {
            case "changePathType": {
                switch (eventValue) {
                    case "pingPong": {
                        changePathType(1);
                        break;
                    }
                    case "loop": {
                        changePathType(0);
                        break;
                    }
                    case "once": {
                        changePathType(2);
                        break;
                    }
                    // An unrecognized path type value falls back to pingPong (1), whereas
                    // parsePathType falls back to loop (0).
                    default: {
                        changePathType(1);
                    }
                }
                break;
            }
            case "changePath": {
                PathWay.assignPathByName(this, eventValue, -1);
                break;
            }
            case "changeDirection": {
                pathWay.applyDirectionKey(eventValue);
                break;
            }
            case "setParent": {
                Entity p = (Entity) PolygonMap.entitiesByName.get(eventValue);
                p.addChild(this);
                break;
            }
            case "breakFromParent": {
                breakFromParent();
                break;
            }
            case "hpBarVisible": {
                // Only bars that are not of the onAwake type move to the global slots here; wakeUp
                // moves onAwake bars.
                if ("true".equals(eventValue) && healthBar != null && healthBar.barType != Constants.SHOW_HP_BAR.onAwakeId) {
                    moveHealthBarToGlobal();
                }
                break;
            }
            case "setChild":{
                Entity child=(Entity) PolygonMap.entitiesByName.get(eventValue);
                addChild(child);
                break;
            }
            default: {
                onSwitchEvent(source, eventKey, eventValue);
            }
        }
    }

    /**
     * The default hook only logs at level 2 that the event went unhandled; subclasses override it
     * to react.
     */
    public void onSwitchEvent(Switch_v2 source, String eventKey, float eventValue) {

        Debug.logWithLevel("===", (short) 2);
        Debug.logWithLevel("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.logWithLevel("Switch: " + source + ", Attribute: " + eventKey + ", value: " + eventValue, (short) 2);
        Debug.logWithLevel("===", (short) 2);
    }

    public void onSwitchEvent(Switch_v2 source, String eventKey, String eventValue) {

        Debug.logWithLevel("===", (short) 2);
        Debug.logWithLevel("Switch event called for: " + name + ", but has not been implemented", (short) 2);
        Debug.logWithLevel("Switch: " + source + ", Attribute: " + eventKey + ", value: " + eventValue, (short) 2);
        Debug.logWithLevel("===", (short) 2);
    }

    public float getBottomWithParallax() {
        return bottom;
    }

    public float getDelayedUpdateFactor(){
        return delayedUpdateFactor;
    }

    public PolygonFace[] getFaces() {
        return null;
    }

    /**
     * Returns null unless showHPBar exists, and its value is passed on as the bar type. bossBar
     * must be exactly true to switch sprites. fadeOutBar defaults to true, so only a value other
     * than true leaves fadeOnChange unset here.
     */
    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.containsKey("showHPBar")) {
            HealthBar bar = new HealthBar(this, entityMapInfo.attributes.get("showHPBar"), position);
            if (entityMapInfo.attributes.getOrDefault("bossBar", "false").equals("true"))
                bar.useAltSprites = true;
            if (entityMapInfo.attributes.getOrDefault("fadeOutBar", "true").equals("true"))
                bar.fadeOnChange = true;
            return bar;
        }
        return null;
    }

    public float getHeightForTutorial() {
        return getTutorialHeightOffset();
    }

    public float getLeftWithParallax() {
        return left;
    }

    public float getRightWithParallax() {
        return right;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public float getTopWithParallax() {
        return top;
    }

    public float getTutorialHeightOffset() {
        return 0;
    }

    public float getTutorialWidthOffset() {
        return 0;
    }

    public float getWidthForTutorial() {
        return 0;
    }

    public int getUID() {
        return UID;
    }

    /**
     * Replaces any existing bar with one tied to the given bone.
     */
    public void giveHealthBar(String hpbBarType, Bone bone) {
        healthBar = new HealthBar(this, hpbBarType, position, bone);
    }

    /**
     * Spawns a PowerUps entity at this entity's x and y, with z raised by 2 and a name made from
     * powerUpName and a random integer. When attributes are missing, the defaults are jump height
     * 12, PowerUpChaserGun, not flying and not moving in screen. The values are passed on as text.
     */
    public void givePowerUp() {
        String jumpHeight = entityMapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String powerUpName = entityMapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String isFlying = entityMapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = entityMapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        String powerUpIndividual_name = powerUpName + "." + PlatformService.randomInt();

        EntityMapInfo info = new EntityMapInfo();

        DictionaryKeyValue<String, String> attr = new DictionaryKeyValue<>();

        info.set(powerUpIndividual_name, new float[]{position.x, position.y, position.z + 2f}, new float[3], new float[]{1.0f, 1.0f, 1.0f}, new float[]{1.0f, 1.0f, 1.0f, 1.0f}, attr);

        info.attributes.put("hasBox", "false");
        info.attributes.put("removeOnTimer", "true");
        info.attributes.put("isFlying", isFlying);
        info.attributes.put("jumpHeight", jumpHeight);
        info.attributes.put("moveInScreen", moveInScreen);

        PowerUps powerUp = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUp, info.name, attr);
    }

    /**
     * Joins the integer part of the map z and the UID as text and parses the result, so the UID
     * becomes the fraction. With z 5.7 and UID 42 the text is "5.42", giving 5.42, and UID 420
     * gives "5.420", the same 5.42. UID 9 gives 5.9, which is above the 5.1 of UID 10. The cast
     * truncates toward zero, so z -2.5 with UID 42 gives -2.42.
     */
    public void initDrawOrder() {
        String value;
        value = (int) entityMapInfo.position[2] + "." + (UID);
        drawOrder = Float.parseFloat(value);
    }



    /**
     * Walks up the parent chain from this entity and reports whether entity appears in it,
     * stopping at a parent whose ID is -1. This entity itself is not compared. The walk relies on
     * parent never being null, which the no-arg constructor and setParentInvalid provide.
     */
    public boolean isAncestor(Entity entity) {

        if (parent.ID == -1) {
            return false;
        }
        if (parent.equals(entity)) {
            Debug.logWithLevel("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true; // This Parent Was Previously child of the entity
        }
        return parent.isAncestor(entity); // Not Ancestor But May Be Ancestor of its containers
    }

    /**
     * Strict inside test with y growing downward, so a position exactly on an edge counts as
     * outside.
     */
    public boolean isPositionInsideRect(Rect rect) {
        if (position.x > rect.getLeft() && position.x < rect.getRight() && position.y > rect.getTop() && position.y < rect.getBottom())
            return true;
        return false;
    }

    /**
     * Passes the event code and payload to each lifecycle listener in list order.
     */
    public void notifyEvent(int event, Object[] data) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityEvent(event, this, data);
        }
    }

    //region Events
    public void onAdditiveVFXComplete(AdditiveVFX additiveVFX, int id) {

    }

    public void onAdditiveVFXEvent(AdditiveVFX additiveVFX, int id, float frame, String s) {

    }
    //endregion

    public void onAwake() {

    }

    /**
     * Forwards the action with the cinematic of the playing timeline manager, so it needs
     * currentEntityTimeLineManager to be set.
     */
    public final void onCinematicAction(String action, String[] params) {
        Debug.logInfo("Cinematic Event in " + name + " action " + action);
        onCinematicEvent(action, params, currentEntityTimeLineManager.cinematic);
    }

    /**
     * When the cinematic has a trigger name, the event goes to the entity registered under that
     * name, and none of the actions below are applied here. Otherwise setParent and setChild take
     * params[1] as the other entity's name, hide and unHide toggle the hide flag, and other
     * actions are ignored.
     */
    public void onCinematicEvent(String action, String[] params, Cinematic cinematic) {

        String parentName = cinematic.trigger;
        if (parentName != null) {
            Entity parent = (Entity) PolygonMap.entitiesByName.get(parentName);
            parent.onCinematicEvent(action, params, cinematic);

        } else {
            switch (action) {
                case "setParent": {
                    Entity parent = (Entity) PolygonMap.entitiesByName.get(params[1]);
                    parent.addChild(this);
                    break;
                }
                case "breakFromParent": {
                    breakFromParent();
                    break;
                }

                case "setChild": {
                    Entity child = (Entity) PolygonMap.entitiesByName.get(params[1]);
                    addChild(child);
                    break;
                }
                case "hide": {
                    hide = true;
                    break;
                }
                case "unHide": {
                    hide = false;
                    break;
                }
            }
        }
    }

    /**
     * A finish event is forwarded to the trigger entity when the cinematic has one. Otherwise the
     * base class does nothing.
     */
    public void onCinematicFinishEvent(Cinematic cinematic) {

        String parentName = (cinematic.trigger);
        if (parentName != null) {
            Entity parent = (Entity) PolygonMap.entitiesByName.get(parentName);
            parent.onCinematicFinishEvent(cinematic);
        }
    }

    public void onCinematicStartEvent(Cinematic cinematic) {


    }

    public void onCinematicTimeLineApplied(CinematicTimeLine cinematicTimeLine, float transitionDuration, Cinematic cinematic) {
    }

    public void onCreate() {
        createBubblesObj();

    }

    /**
     * Acts only when the finished cinematic is the one this entity is playing, so a finish from
     * another cinematic leaves the current one running.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID == cinematic.UID) {
            currentEntityTimeLineManager = null;
            isCinematicPlaying = false;
            onCinematicFinishEvent(cinematic);
        }
    }

    /**
     * The active timeline is reversed only while a cinematic plays, but the cinematicReversed hook
     * runs either way.
     */
    public final void onCinematicReversed(Cinematic cinematic) {
        if (isCinematicPlaying)
            currentEntityTimeLineManager.reverse();
        cinematicReversed(cinematic);
    }

    /**
     * A different cinematic already playing on this entity is deactivated first, so only one
     * drives the entity. The new manager is fetched by cinematic UID, which addCinematicData must
     * have registered.
     */
    public final void onCinematicStarted(Cinematic cinematic) {
        if (currentEntityTimeLineManager != null && currentEntityTimeLineManager.cinematic.UID != cinematic.UID) {
            Debug.logInfo("Deactivating Cinematic: " + currentEntityTimeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
            currentEntityTimeLineManager.cinematic.deactivate();
        }
        currentEntityTimeLineManager = entityTimeLineManagerCollection.get(cinematic.getUID());
        isCinematicPlaying = true;

        currentEntityTimeLineManager.start();
        onCinematicStartEvent(cinematic);
    }

    /**
     * Reads entitiesToDrawForTuts as names separated by | and looks each up in
     * PolygonMap.entitiesByName. An exception is printed and leaves tutsEntitiesToDraw as far as
     * it was filled.
     */
    public void onCreatedAllObjects() {
        if (entityMapInfo != null && entityMapInfo.attributes != null) {
            try {
                String s = entityMapInfo.attributes.get("entitiesToDrawForTuts");
                if (s != null) {
                    String[] sArr = Utility.splitString(s, "\\|");
                    tutsEntitiesToDraw = new Entity[sArr.length];
                    for (int i = 0; i < sArr.length; i++) {
                        tutsEntitiesToDraw[i] = ((Entity) PolygonMap.entitiesByName.get(sArr[i]));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onDestroy() {
        resetAnimations();
    }

    /**
     * With snapToEdge set, the entity is placed exactly on the end vertex of the finished edge;
     * otherwise its position is left alone.
     */
    public void onEdgeComplete(float edgeEndPositionX, float edgeEndPositionY)
    {
        if (shouldSnapOnEdgeVertex) {
            position.x = edgeEndPositionX;
            position.y = edgeEndPositionY;

        }
    }

    public void onEntityMapInfoUpdate() {
    }

    public void onExternalEvent(int singletonID, final Entity source) {
    }

    public void onFireVFXComplete(FireVFX fireVFX, int id) {

    }

    public void onFireVFXEvent(FireVFX fireVFX, int id, float frame, String s) {

    }

    public void onGUIExternalEvent(int id) {
    }

    public void onPathCreate(PathWay pathWay) {

        Debug.logInfo("Created Path with name " + pathWay.name);
    }

    /**
     * Calls each child's own onPathEndReached, which in this base class passes the call on to that
     * child's children in turn.
     */
    public void onPathEndReached() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                Entity e = childrenList.get(i);
                e.onPathEndReached();
            }
        }
    }

    public void onPressedEventForTutorial(int sid, int id, int trgtId) {

    }

    public void onReleasedEventForTutorial(int sid, int id, int trgtId) {

    }

    public void onSleep() {
        stopSoundsOnSleep();
    }

    public void onSpriteVFXComplete(SpriteVFX spriteVFX, int id) {

    }

    public void onVFXComplete(VFX vfx, int id) {

    }

    public void onVFXEvent(VFX vfx, int id, float frame, String s) {

    }

    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraPoint) {
    }

    /**
     * The debug property list is rebuilt on each call. Entities attached to a slot are not painted
     * here. With Debug.showEntityProperties on, HP is listed when maxHP is non-zero, damage when
     * it is non-zero, and the animation name when its hash resolves.
     */
    public void paintEntity(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        entityProperiesDebug.clear();
        if (slotParent == null) {
            paintFromSlot(polyBatch, cameraPoint);
        }

        if (Debug.showEntityProperties && gameObject != null) {
            if (maxHP != 0)
                entityProperiesDebug.add("HP: " + currentHP + " / " + maxHP);
            if (damage != 0)
                entityProperiesDebug.add("dmg: " + damage);
        }

        if (Debug.showEntityProperties && animation != null && animation.skeleton != null) {
            String anim = PlatformService.getStringByHash(animation.currentAnimation);
            if (anim != null) {
                entityProperiesDebug.add("anim: " + anim);
            }
        }
    }

    /**
     * Paints each tutorial entity with the camera point given, so every entry must be non-null.
     */
    public void paintForTutorialGUI(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(polyBatch, cameraPoint);
            }
        }
    }

    public void paintForTutorialGUIOnPaint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (tutsEntitiesToDraw != null) {
            for (int i = 0; i < tutsEntitiesToDraw.length; i++) {
                tutsEntitiesToDraw[i].paint(polyBatch, cameraPoint);
            }
        }
    }

    public void paintFromCache(PolygonSpriteBatch polyBatch, Point cameraPoint) {
    }

    /**
     * The blend function is set on every call, with ID 9997 using its own pair and every other
     * entity the 770/771 pair. A setting made for one entity therefore does not carry over to the
     * next entity painted with the shared batch.
     */
    public void paintFromSlot(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (this.ID == 9997) {
            polyBatch.setBlendFunction(774, 1);
        } else {
            polyBatch.setBlendFunction(770, 771);
        }
        // By operator precedence this reads as: paint when hiding is off, or when the entity has
        // no game object and is not a VFX, AdditiveVFX or ParticleFX. So with
        // Debug.hideGameObjects on, entities that have a game object, and those effect types, are
        // skipped.
        if (!Debug.hideGameObjects || gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX) && !(this instanceof ParticleFX)) {
            paint(polyBatch, cameraPoint);
            paintHealthBar(polyBatch, cameraPoint);
        }
    }

    public void paintHealthBar(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (healthBar != null) {
            healthBar.paintBoneBar(polyBatch, cameraPoint);
        }

    }

    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
    }

    public void paintTrail(PolygonSpriteBatch polyBatch, Point cameraPoint) {
    }

    /**
     * Kills the finished effect before handing it back to ParticleEffectManager.
     */
    public void particleEffectComplete(ParticleEffect particleEffect) {
        particleEffect.kill();
        ParticleEffectManager.releaseEffect(particleEffect);
    }

    /**
     * Before the two print hooks run, stopAudioCinematicTimelines calls loopSounds(this) on each
     * audio timeline of the active manager.
     */
    public void printCurrentlyLoopingSounds() {
        stopAudioCinematicTimelines();
        printSkeletonSounds();
        printDecoPolySounds();
    }

    public void printDecoPolySounds() {
    }

    public void printSkeletonSounds() {

    }

    public void registerForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.add(listener);
    }

    /**
     * breakFromParent calls removeChild, which removes the child and its name from childrenList
     * and childrenName, so the loop walks the list from its end and no child is skipped.
     */
    public void removeAllChildren() {
        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                childrenList.get(i).breakFromParent();
            }
            childrenList.clear();
        }

    }

    /**
     * Drops e and its name from the two lists, then resets e's parent to InvalidEntity, even if e
     * was not in them.
     */
    public void removeChild(Entity e) {
        if (childrenList != null) {
            childrenList.remove(e);
            childrenName.remove(e.name);
        }
        e.setParentInvalid();
    }

    /**
     * The base answer is true, so removeChildrenOnSelfRemove flags children for removal unless a
     * subclass answers false.
     */
    public boolean removeWithParent() {
        return true;
    }

    /**
     * Children that opt in through removeWithParent are flagged for removal along with this
     * entity. The rest are detached, which removes them from childrenList, so the loop walks the
     * list from its end. This entity then leaves its own parent.
     */
    public void removeChildrenOnSelfRemove() {

        if (childrenList != null) {
            for (int i = childrenList.size() - 1; i >= 0; i--) {
                Entity e = childrenList.get(i);
                if (e.removeWithParent()) {
                    e.setRemove(true);
                } else {
                    e.breakFromParent();
                }
            }
            // Children flagged for removal still point to this entity as their parent; only the
            // lists are dropped.
            childrenList.clear();
            childrenName.clear();
            childrenList = null;
            childrenName = null;
        }
        breakFromParent();

    }

    /**
     * Each cinematic gets this entity passed to removeActor, and its timeline entry is dropped
     * through the iterator. Any playing timeline is detached too.
     */
    public void removeFromCinematicTimeLines() {

        Iterator<Integer> itr = entityTimeLineManagerCollection.keyIterator();

        while (itr.advance()) {
            Cinematic cinematic = entityTimeLineManagerCollection.get(itr.getCurrent()).cinematic;
            cinematic.removeActor(this);
            itr.remove();
        }

        if (currentEntityTimeLineManager != null) {
            isCinematicPlaying = false;
            currentEntityTimeLineManager = null;
        }
    }

    /**
     * Delegates to the subclass. The reset switch event reaches it here.
     */
    public void reset()
    {
        resetEntity();
    }

    public void resetAnimations() {

    }

    /**
     * Returns the entity to its map state for reuse. Position, velocity, set-up scale and
     * rotation, tint and the remove flag are reset first. When stored map info exists,
     * entityMapInfo is refilled from it and the constructor's parsing runs again. Unlike the
     * constructor, it reads speed into movementSpeed and skips steamScaleY, the spawn and
     * follow-player flags, removeForSteam and givePowerUp. Finally the entity is detached and
     * reattached under its named parent.
     */
    public void resetEntityVariables() {
        position.clear();
        velocity.clear();
        damageTakenMultiplier = 1f;

        // These calls need the objects made by the no-arg constructor; after _deallocateClass
        // those fields are null.
        setUpScale.setXYZ(1f, 1f, 1f);
        setUpRotation.clear();
        tintColor.set(1, 1, 1, 1);
        setRemove(false);

        if (storedEntityMapInfo != null) {
            entityMapInfo.copyFrom(storedEntityMapInfo);
            initDrawOrder();
            name = storedEntityMapInfo.name;
            // setPosition replaces the Point cleared above with a new one, and the health bar
            // built below receives that new Point.
            setPosition(storedEntityMapInfo.position);
            rotation = storedEntityMapInfo.rotation[2];
            setScale(storedEntityMapInfo.scale[0], storedEntityMapInfo.scale[1]);
            tintColor.set(storedEntityMapInfo.tintColor[0], storedEntityMapInfo.tintColor[1], storedEntityMapInfo.tintColor[2], storedEntityMapInfo.tintColor[3]);
            setParentName(storedEntityMapInfo.attributes);
            this.healthBar = getHealthBar(storedEntityMapInfo);
            parsePathType(storedEntityMapInfo);
            setVolumeAttribute(storedEntityMapInfo);
            setCinematicUpdateType(storedEntityMapInfo);
            isGUIEntity = storedEntityMapInfo.rawAttributes != null && Boolean.parseBoolean((String) storedEntityMapInfo.rawAttributes.getOrDefault("isGUIEntity", "false"));
            movementSpeed = Float.parseFloat(storedEntityMapInfo.attributes.getOrDefault("speed", "0"));
        }
        attachToNamedParent_reattach();
    }

    /**
     * Sets both maximum and current HP, so the entity is back at full health.
     */
    public void resetHP(float hp) {
        maxHP = currentHP = hp;
    }

    public void saveOldParameters() {
        oldX = position.x;
        oldY = position.y;
        oldRotation = rotation;
    }

    /**
     * A missing attribute gives -1. updateAnimationAndCollision and updatePhysics, in any case,
     * give 0 and 1. Any other text leaves the current value unchanged.
     */
    public void setCinematicUpdateType(EntityMapInfo entityMapInfo) {
        String cinematicUpdateType = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);

        if (cinematicUpdateType == null) {
            setCinematicUpdateType(-1);
        } else {
            if (cinematicUpdateType.equalsIgnoreCase("updateAnimationAndCollision")) {
                setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
            } else if (cinematicUpdateType.equalsIgnoreCase("updatePhysics")) {
                setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
            }
        }
    }

    public void setFacing(int facing) {
    }

    /**
     * The game speed is stored and also passed to the skeleton's setScale, when a skeleton exists.
     */
    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
        if (this.animation != null && this.animation.skeleton != null) {
            this.animation.skeleton.setScale(deltaTime);
        }
    }

    /**
     * Only true turns following on, and followPlayerXLerp is then parsed as the lerp value, with
     * 0.5 when it is missing or unparsable. Text other than true or false leaves FollowPlayerX as
     * it was.
     */
    public void setFollowPlayerX(EntityMapInfo entityMapInfo) {
        String followPlayerX = entityMapInfo.attributes.getOrDefault("followPlayerX", null);

        if (followPlayerX == null) {
            FollowPlayerX = false;
        } else if (followPlayerX.equalsIgnoreCase("true")) {
            FollowPlayerX = true;

            String followPlayerXLerp = entityMapInfo.attributes.getOrDefault("followPlayerXLerp", null);
            if (followPlayerXLerp != null) {

                try {
                    FollowPlayerXLerp = Float.parseFloat(followPlayerXLerp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    FollowPlayerXLerp = 0.5f;
                }

            } else {
                FollowPlayerXLerp = 0.5f;
            }

        } else if (followPlayerX.equalsIgnoreCase("false")) {
            FollowPlayerX = false;
        }
    }

    public void setHPFromSwitch(float eventValue) {
        maxHP = currentHP = eventValue;
    }

    /**
     * keepAlive must parse as true, in any case, for the entity to be registered by name with the
     * map.
     */
    public void setKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "false"));
        if (keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

    public void setParentInvalid() {
        parent = InvalidEntity.getInstance();
    }

    /**
     * Only records the name; attachToNamedParent makes the link later. Without a parent attribute,
     * the previous name is kept.
     */
    public void setParentName(DictionaryKeyValue<String, String> attributes) {
        if (attributes.containsKey("parent")) {
            parentNameFromMap = attributes.get("parent");
        }
    }

    /**
     * Replaces the Point object instead of writing into the existing one.
     */
    public void setPosition(float[] position) {
        this.position = new Point(position);
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
        scaleZ = scale;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    /**
     * Each flag is true only for true, and false for a missing key or for false, ignoring case.
     * Any other text leaves the flag unchanged.
     */
    public void setSpawnPosition(EntityMapInfo entityMapInfo) {
        String spawnAtPlayerX = entityMapInfo.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnAtPlayerX == null) {
            SpawnAtPlayerX = false;
        } else if (spawnAtPlayerX.equalsIgnoreCase("true")) {
            SpawnAtPlayerX = true;
        } else if (spawnAtPlayerX.equalsIgnoreCase("false")) {
            SpawnAtPlayerX = false;
        }

        String spawnAtPlayerY = entityMapInfo.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnAtPlayerY == null) {
            SpawnAtPlayerY = false;
        } else if (spawnAtPlayerY.equalsIgnoreCase("true")) {
            SpawnAtPlayerY = true;
        } else if (spawnAtPlayerY.equalsIgnoreCase("false")) {
            SpawnAtPlayerY = false;
        }
    }

    public void setTintFromMapInfo(EntityMapInfo entityMapInfo) {
        tintColor = new Color(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
    }

    public void setVolume() {
        if (CameraController.isReady()) {
            setVolumeRelativeToCamera();
        }
    }

    /**
     * maxVolume keeps its current value, 1 by default, when the attribute is absent.
     * useVolumeScaling defaults to true, and any present value other than true, ignoring case,
     * makes it false.
     */
    public void setVolumeAttribute(EntityMapInfo entityMapInfo) {
        maxVolume = entityMapInfo.attributes.containsKey("maxVolume") ? Float.parseFloat(entityMapInfo.attributes.get("maxVolume")) : maxVolume;
        useVolumeScaling = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    /**
     * The base version sets volume to maxVolume without regard to position.
     */
    public void setVolumeRelativeToCamera() {
        volume = maxVolume;
    }

    /**
     * An entity goes into a spatial grid cell only if it has a game object with collision.
     */
    public boolean shouldAddGameObjectToCell() {
        return gameObject != null && gameObject.collision != null;
    }

    public boolean shouldRemove() {
        return remove;
    }

    public boolean shouldUpdateGridCell() {
        return true;
    }

    public boolean shouldUpdateObject(Rect rect) {


        return true;
    }

    /**
     * Draws a line from this entity to each child in two halves that meet at the midpoint: green
     * on the parent's side and orange on the child's side.
     */
    public void showRelations(PolygonSpriteBatch polyBatch, Point cameraPoint) {

        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {

                Entity e = childrenList.get(i);
                float midX = (position.x + e.position.x) / 2f;
                float midY = (position.y + e.position.y) / 2f;
                Bitmap.drawLineSegment(polyBatch, position.x - cameraPoint.x, position.y - cameraPoint.y, midX - cameraPoint.x, midY - cameraPoint.y, 3, 0, 255, 0, 255);
                Bitmap.drawLineSegment(polyBatch, midX - cameraPoint.x, midY - cameraPoint.y, e.position.x - cameraPoint.x, e.position.y - cameraPoint.y, 3, 255, 165, 0, 255);

            }
        }
    }

    public void showTimelineVFX(boolean showTimelineVFX) {
        this.showTimelineVFX = showTimelineVFX;
    }

    /**
     * Clears lastFrameUpdated before the hook runs, so wasUpdatedLastFrame reads false until
     * wakeUp.
     */
    public final void sleep() {
        lastFrameUpdated = false;
        onSleep();
    }

    /**
     * Only the active manager's timelines are visited, and only AudioCinematicTimeline instances
     * are touched.
     */
    public final void stopAudioCinematicTimelines() {
        if (this.currentEntityTimeLineManager != null) {
            Iterator<CinematicTimeLine> tlIterator = this.currentEntityTimeLineManager.timeLines.iterator();
            while (tlIterator.advance()) {
                CinematicTimeLine line = (CinematicTimeLine) tlIterator.getCurrent();
                if (line instanceof AudioCinematicTimeline) {
                    ((AudioCinematicTimeline) line).loopSounds(this);
                }
            }
        }
    }


    /**
     * Skeleton sounds stop first, then each timeline of the active cinematic gets onSleep.
     */
    public void stopSoundsOnSleep() {
        stopSpineSounds();
        endCinematicTimelines();
    }

    public void stopSpineSounds() {
        if (this.animation != null && this.animation.skeleton != null) {
            this.animation.skeleton.stopAllSounds();
        }
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }

    public void turnOffSpineVFXCreation() {
        createVFXFromSpine = false;
    }

    public void turnOnSpineVFXCreation() {
        createVFXFromSpine = true;
    }

    public void vfxCreated(ParticleFX fx) {
    }

    public void unregisterForlifecycleListener(EntityLifecycleListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Computes how much this entity moved and turned since saveOldParameters and pushes that
     * change to each child. Nothing is done when all three deltas are exactly 0. The sine and
     * cosine of the angle change are computed once and shared by all children. For example, old
     * (10, 0) and new (15, 0) with no turn send deltaX 5 to each child.
     */
    public void updateChildren() {

        if (childrenList == null) {
            return;
        }
        float deltaX = (position.x - oldX);
        float deltaY = (position.y - oldY);
        float deltaAngle = (rotation - oldRotation);

        if (deltaX == 0 && deltaAngle == 0 && deltaY == 0) {
            return; // no changes on parent
        }

        float sinOF = Utility.sinDegrees(deltaAngle);
        float cosOF = Utility.cosDegrees(deltaAngle);
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            child.updateFromParent(deltaX, deltaY, deltaAngle, sinOF, cosOF);
        }

    }

    /**
     * Per-frame driver; a selected entity is frozen. The old position is saved before update, so
     * updateChildren can measure this frame's movement. With delayedUpdateFactor 3, updateCounter
     * runs 1, 2, 3, delayedUpdate fires on the third call, and the count restarts at 0. Children,
     * the health bar and the power-up check follow the entity's own update.
     */
    public final void updateEntity() {
        if (isSelected) {
            return;
        }

        setDeltaTime(ViewGameplay.getGameSpeed());
        saveOldParameters();
        setVolume();

        if (isCinematicPlaying) {
            cinematicUpdateEntity();
        } else {
            update();
        }
        updateCounter++;

        if(updateCounter == delayedUpdateFactor){
            updateCounter = 0;
            delayedUpdate();
        }

        updateChildren();
        updateHealthBar();
        checkForPowerUp();
    }

    /**
     * Applies the parent's translation, then recomputes the position through Utility.blendX and
     * blendY around the parent's new position, using the shared sin and cos. Old values are saved
     * first, so the updateChildren call at the end passes this child's full change on to its own
     * children. The spatial grid cell is refreshed only for entities that have a game object.
     */
    public void updateFromParent(float parentDeltaX, float parentDeltaY, float parentDeltaRotation, float sin, float cos) {
        saveOldParameters();
        position.x += parentDeltaX;
        position.y += parentDeltaY;
        // Get the changed Frame of Reference
        float temp = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, sin, cos); //get x in frame by all movements of parent
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);

        // Adding temp - position.x sets position.x to temp; the same holds for y with newY.
        position.x += temp - position.x; //Move by temp movement
        position.y += newY - position.y;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().spatialGrid.updateCell(this);
        }
        updateChildren(); // Update this Object's Child
    }

    public void updateFromParentEmpty() {

    }

    public void updateObjectBounds() {
    }

    /**
     * Marks the entity as updated and runs onAwake. A bar of the onAwake type is then passed to
     * moveHealthBarToGlobal.
     */
    public final void wakeUp() {

        lastFrameUpdated = true;
        onAwake();
        if (healthBar != null && healthBar.barType == Constants.SHOW_HP_BAR.onAwakeId) {
            moveHealthBarToGlobal();
        }
    }

    public boolean wasUpdatedLastFrame() {
        return lastFrameUpdated;
    }

    /**
     * Initializes the bar, then, for the bigLeft and big types, hands it to ViewGameplay as the
     * left or right global bar and drops the entity's own reference. A bar of any other type stays
     * with the entity. healthBar must be non-null here.
     */
    public final void moveHealthBarToGlobal() {
        healthBar.init();
        if (healthBar.barType == Constants.SHOW_HP_BAR.bigLeftId) {
            ViewGameplay.leftHealthBar = healthBar;
            healthBar = null;
        } else if (healthBar.barType == Constants.SHOW_HP_BAR.bigId) {
            ViewGameplay.rightHealthBar = healthBar;
            healthBar = null;
        }
    }

    public final void notifyListenersCreated() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityAdded(this);
        }
    }

    /**
     * Acts only at zero or negative HP, and clears a global slot only if its owner's UID matches
     * this entity, so another entity's bar is left alone.
     */
    public final void clearStaleHealthBarRefs() {
        if (currentHP <= 0 && ViewGameplay.leftHealthBar != null && ViewGameplay.leftHealthBar.owner.UID == this.UID) {
            ViewGameplay.leftHealthBar = null;
        }
        if (currentHP <= 0 && ViewGameplay.rightHealthBar != null && ViewGameplay.rightHealthBar.owner.UID == this.UID) {
            ViewGameplay.rightHealthBar = null;
        }
    }

    public final void onPreDestroy(){

    }

    /**
     * The list is cleared after onEntityRemoved has been called on each listener, so each listener
     * is notified at most once per destruction.
     */
    public final void notifyListenersDestroyed() {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onEntityRemoved(this);
        }
        listenerList.clear();
    }

    /**
     * Parses bulletSpawnerToActivate as comma-separated key-name pairs, so
     * "fire-spawnerA,burst-spawnerB" maps fire and burst to the entities named spawnerA and
     * spawnerB. Splitting on a dash keeps only the first two parts, so a name that contains a dash
     * is cut at it. An entry with no dash throws ArrayIndexOutOfBoundsException, and the default
     * --- means no links.
     */
    public final void loadBulletSpawnerLinks() {
        if (this.entityMapInfo != null && this.entityMapInfo.attributes != null) {
            String a = this.entityMapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            switch (a) {
                case "---":
                    return;
                default: {
                    String[] str = a.split(",");

                    for (String s : str) {
                        String[] tmp = s.split("-");
                        bulletSpawnerToActivateOnAnimEvent.put(tmp[0], (BulletSpawner) PolygonMap.entitiesByName.get(tmp[1]));
                    }
                }
            }
        }
    }

    /**
     * Uses the same key-name parsing as loadBulletSpawnerLinks, here for switchToActivate;
     * activateSwitchFromEvent later looks the key up.
     */
    public final void loadSwitchLinks() {
        // Only the switches that are activated from animation events are kept in this map
        if (this.entityMapInfo != null && this.entityMapInfo.attributes != null) {
            String a = this.entityMapInfo.attributes.getOrDefault("switchToActivate", "---");
            switch (a) {
                case "---":
                    return;
                default: {
                    String[] str = a.split(",");

                    for (String s : str) {
                        String[] tmp = s.split("-");
                        switchesToActivateOnAnimEvent.put(tmp[0], (Switch_v2) PolygonMap.entitiesByName.get(tmp[1]));
                    }
                }
            }
        }
    }

    /**
     * attachToNamedParent overwrites parent before calling addChild, so addChild can no longer see
     * the old parent. Removing this entity from the old parent here keeps it out of the old
     * parent's lists.
     */
    public final void attachToNamedParent_reattach() {
        if (parent.ID != -1) {
            parent.removeChild(this);
        }
        attachToNamedParent();
    }

    /**
     * Looks the parent up by parentNameFromMap, falling back to InvalidEntity. Because parent is
     * already the new entity, addChild's detach step first removes this entity from the new
     * parent's lists and then appends it once.
     */
    public final void attachToNamedParent() {
        parent = (Entity) PolygonMap.entitiesByName.getOrDefault(parentNameFromMap, InvalidEntity.getInstance());
        parent.addChild(this);
    }

    /**
     * Path types: 0 loop (the default, also when the attribute is absent, and any unknown value),
     * 1 pingPong, 2 once.
     */
    public final void parsePathType(EntityMapInfo entityMapInfo) {
        // snapToEdge only needs to exist; its value is not read.
        shouldSnapOnEdgeVertex = entityMapInfo.attributes.containsKey("snapToEdge");
        String pathtype_str = entityMapInfo.attributes.containsKey("pathType") ? entityMapInfo.attributes.get("pathType") : "loop";

        if (pathtype_str.equalsIgnoreCase("pingPong"))
            pathType = 1;
        else if (pathtype_str.equalsIgnoreCase("once"))
            pathType = 2;
        else
            pathType = 0;
    }

    public final void endCinematicTimelines() {
        if (this.currentEntityTimeLineManager != null) {
            Iterator<CinematicTimeLine> tlIterator = this.currentEntityTimeLineManager.timeLines.iterator();
            while (tlIterator.advance()) {
                CinematicTimeLine line = (CinematicTimeLine) tlIterator.getCurrent();
                line.onSleep(this);
            }
        }
    }

    /**
     * Runs only when no bone is set yet, the parent has an animation and a parentBone attribute
     * exists. A name the parent's skeleton lacks throws RuntimeException, which ends
     * createdAllObjects at this step.
     */
    public final void resolveParentBone() {
        if (this.parentBone == null && this.parent.animation != null && this.entityMapInfo != null && this.entityMapInfo.attributes != null) {
            if (this.entityMapInfo.attributes.containsKey("parentBone")) {
                String boneName = String.valueOf(this.entityMapInfo.attributes.get("parentBone"));
                this.parentBone = this.parent.animation.skeleton.skeleton.findBone(boneName);

                if (parentBone == null) {
                    throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + this.parent);
                }
            }
        }
    }

    /**
     * The event name is split on commas and the second field is the key, so "switchEvent,open"
     * activates the switch linked under open. A name with no comma throws
     * ArrayIndexOutOfBoundsException, and an unknown key does nothing.
     */
    public final void activateSwitchFromEvent(String eventName) {
        String[] tmp = eventName.split(",");
        Switch_v2 a = this.switchesToActivateOnAnimEvent.get(tmp[1]);
        if (a != null) {
            a.activate();
        }
    }

    /**
     * Uses the same comma split as activateSwitchFromEvent, looked up in the bullet spawner links.
     */
    public final void activateBulletSpawnerFromEvent(String eventName) {
        String[] tmp = eventName.split(",");
        BulletSpawner a = this.bulletSpawnerToActivateOnAnimEvent.get(tmp[1]);
        if (a != null) {
            a.activate();
        }
    }

    /**
     * Only events on frame 26 spawn permanence particles, and the event name is passed through to
     * the spawner.
     */
    public final void handleSpinePermanenceEvent(float frame, String eventName){
        if(frame == 26){
            SpinePermanenceParticle.spawnFromSkeleton(this, this.animation.skeleton, eventName);
        }
    }

    /**
     * Looks up the custom Spine data by frame. SPAWN_VFX creates one effect, taking the first
     * field that is set in this order: trail id other than -999, particle effect name, additive
     * Spine id, Spine id, sprite name. The bone comes from effectPath and the optional slot from
     * boneName, and a missing bone logs an error and spawns nothing. STOP_VFX stops or removes the
     * tracked effect of that name and bone.
     */
    public final void handleSpineVfxEvent(int animationType, float frame, String eventName){

        SpineEventData eventData = (SpineEventData) this.animation.skeleton.eventDataMap.get(frame);  //contains the custom properties from spine
        if (this.createVFXFromSpine && eventData != null && eventData.command == SpineEventData.Command.SPAWN_VFX
                && this.animation != null && this.animation.skeleton != null) {

            Debug.logDisabled("Received Particle Start Event: | " + this + "| " +  eventName  + " | anim: " + PlatformService.getStringByHash(this.animation.currentAnimation));

            String boneName = eventData.effectPath;
            int drawOrderOffset = eventData.drawOrder;
            int additiveVFXID = eventData.loopCount;
            VFXData data = eventData.vfxData;

            String vfxKey = eventData.effectName;
            Slot slot = null;
            if (this.AfterDieVFXTriggered) {
                if (eventData.loopCount < 0) {
                    return;
                }
            }
            if (eventData.boneName != null) {
                slot = this.animation.skeleton.skeleton.findSlot(eventData.boneName);
            }

            Bone b = this.animation.skeleton.skeleton.findBone(boneName);
            if (b == null) {
                GameError.logWithLevel("Bone missing: " + boneName + " from: " + this.animation.skeleton.skeletonPath + " in: " + this + " | anim: " + PlatformService.getStringByHash(this.animation.currentAnimation), 1);
                return;
            }

            // Rotation starts as the event's variant value. With rotateWithBone it becomes the
            // bone's world rotation, plus 180 when flipRotation is set and the skeleton is not
            // flipped. A bone at 30 degrees thus gives 210, and a particle effect then adds 90
            // more for 300.
            float rotation = eventData.variant;

            if (eventData.rotateWithBone) {
                rotation = b.getWorldRotationX();

                if (eventData.flipRotation && !this.animation.skeleton.skeleton.getFlipX()) {
                    rotation += 180;
                }
            }

            Entity e = null;
            if (data.trailId != -999) {
                // Each spawned effect is offset from this entity's drawOrder by drawOrderOffset
                // plus randomIntInRange(10, 99) / 100, a two-digit fraction, which separates
                // effects spawned on the same layer.
                if ((e = VFXData.spawnAtPointWithTrailIndex(data, this.position, false, -1, rotation, b.getScaleX(), false, this, true, b, eventData.slotId)) != null) {
                    ((Trail) e).drawOrder = this.drawOrder + drawOrderOffset;
                    ((Trail) e).drawOrder += PlatformService.randomIntInRange(10, 99) / 100f;
                }
            } else {
                if (data.particleEffectName != null) {
                    if (eventData.rotateWithBone) {
                        rotation = rotation + 90;
                    }
                    if ((e = VFXData.spawnAtPoint(data, this.position, false, -1, rotation, b.getScaleX(), false, this, true, b)) != null) {
                        if (eventData.attachToBone) {
                            ((ParticleFX) e).setTimelinePosition(rotation);
                        }
                        ((ParticleFX) e).setRemoveOnComplete();
                        ((ParticleFX) e).drawOrder = this.drawOrder + drawOrderOffset;
                        ((ParticleFX) e).drawOrder += PlatformService.randomIntInRange(10, 99) / 100f;
                        this.vfxCreated((ParticleFX) e);
                    }
                } else {
                    if (data.additiveSpineId != 0) {
                        if ((e = VFXData.spawnAtPoint(data, this.position, false, additiveVFXID, rotation, b.getScaleX(), false, this, true, b)) != null) {
                            e.drawOrder = this.drawOrder + drawOrderOffset;
                            e.drawOrder += PlatformService.randomIntInRange(10, 99) / 100f;
                        }
                    } else {
                        if (data.spineId != 0) {
                            if ((e = VFXData.spawnAtPoint(data, this.position, false, additiveVFXID, rotation, b.getScaleX(), false, this, true, b)) != null) {
                                e.drawOrder = this.drawOrder + drawOrderOffset;
                                e.drawOrder += PlatformService.randomIntInRange(10, 99) / 100f;
                            }
                        } else {
                            if (data.spriteName != null) {
                                if ((e = VFXData.spawnAtPoint(data, this.position, false, additiveVFXID, rotation, b.getScaleX(), false, this, false, b)) != null) {
                                    e.drawOrder = this.drawOrder + drawOrderOffset;
                                    e.drawOrder += PlatformService.randomIntInRange(10, 99) / 100f;
                                }
                            }
                        }
                    }
                }
            }
            // A previous effect under the same name and bone is handled by its ID before the new
            // one takes its table slot. ID 354 stops its timeline effect and is set to remove on
            // completion, ID 360 is cast to Trail and restarts its timer, and anything else is
            // flagged for removal. After the put, the old effect is no longer tracked in the
            // table.
            if (e != null) {

                //if same effect is already running on this bone, stop it before replacing it
                Entity effectName = vfxFromSpineEventsTable.get(vfxKey + "/" + boneName);
                if (effectName != null) {
                    if (effectName.ID == 354) {
                        ParticleFX a = (ParticleFX) effectName;
                        a.stopTimelineFX();
                        a.setRemoveOnComplete();
                    } else if (effectName.ID == 360) {
                        Trail a = (Trail) effectName;
                        a.restartTimer();
                    } else {
                        effectName.setRemove(true);
                    }

                }
                vfxFromSpineEventsTable.put(vfxKey + "/" + boneName, e);
                // When the event names a slot, the new effect is attached to this entity through
                // that slot.
                if (slot != null) {

                    attachToSlot(slot, e);
                }
                this.AfterDieVFXTriggered = true;
            }
            return;
        }

        if (eventData != null && eventData.command == SpineEventData.Command.STOP_VFX && this.animation != null && this.animation.skeleton != null) {
            Debug.logInfo("Received Particle Stop Event: " + this + ": " + eventName);
            String key = eventData.effectName;
            String boneName = eventData.effectPath;
            Entity vfx = vfxFromSpineEventsTable.get(key + "/" + boneName);
            if (vfx != null) {
                // While Game.loadingLevel is set, an ID 354 effect only stops its timeline effect;
                // otherwise the effect is flagged for removal. The table entry is kept either way.
                if (vfx.ID == 354 && Game.loadingLevel) {
                    ((ParticleFX) vfx).stopTimelineFX();
                } else {
                    vfx.setRemove(true);
                }
            }
        }
    }

    /**
     * Setting slotParent makes paintEntity skip e, and e is recorded among this entity's slot
     * children.
     */
    public final void attachToSlot(Slot slot, Entity e) {
        e.slotParent = slot;

        slotChildrenList.add(e);
    }

    /**
     * Game speed from ViewGameplay, written at the start of each updateEntity; it starts at 1.
     */
    public float deltaTime;
    private float scaleX = 1f;
    private float scaleY = 1f;

    private float scaleZ = 1f;
    public boolean isSelected;  //Mark the selected entity in Level Editor
    public boolean isDisabled;
    public boolean canGivePowerUp;
    /**
     * Source that resetEntityVariables copies back from.
     */
    public EntityMapInfo storedEntityMapInfo;
    public boolean isGUIEntity;
    /**
     * Set together with the timeline manager in onCinematicStarted. updateEntity uses it to run
     * cinematicUpdateEntity instead of update.
     */
    public boolean isCinematicPlaying;
    /**
     * Filled in onCreatedAllObjects and painted by the two tutorial paint methods.
     */
    public Entity[] tutsEntitiesToDraw;

    public CollisionPoly belowCollisionPoly;
    public CollisionPoly aboveCollisionPoly;
    public CollisionPoly sideCollisionPoly;

    /**
     * Sets up the containers and defaults that other methods use without null checks: an
     * InvalidEntity parent, the three event tables, set-up scale (1, 1, 1), white tint, the slot
     * child list and the debug list. Spine VFX creation, volume scaling and timeline VFX all start
     * on.
     */
    public Entity() {
        setParentInvalid();
        vfxFromSpineEventsTable = new DictionaryKeyValue<>();
        switchesToActivateOnAnimEvent = new DictionaryKeyValue<>();
        bulletSpawnerToActivateOnAnimEvent = new DictionaryKeyValue<>();
        setUpScale = new Point(1, 1, 1);
        setUpRotation = new Point();
        tintColor = new Color(1, 1, 1, 1);
        deltaTime = 1;
        slotChildrenList = new ArrayList<>();

        entityProperiesDebug = new ArrayList();
        useVolumeScaling = true;
        createVFXFromSpine = true;
        showTimelineVFX(true);
    }

    /**
     * Acts only when the current map's mapType is 101, then calls downScaleTexture with factor 2,
     * which doubles the sprite size.
     */
    public static void upScaleTexture(Bitmap bitmap) {
        if (PolygonMap.getInstance().mapType != 101) {
            return;
        }
        downScaleTexture(bitmap, 2f);
    }

    /**
     * Runs once per bitmap, guarded by dirty. needed is two thirds of the width, and scale becomes
     * 0.4 when needed has a fractional part and 0 otherwise. Width 300 gives needed 200, remainder
     * 0 and scale 0. Width 100 gives 66.67, remainder 0.67 and scale 0.4. Width 1 makes
     * (int)needed 0, so the float remainder is NaN, which is not 0, and scale is 0.4. The sprite
     * is then sized to width and height times factor.
     */
    public static void downScaleTexture(Bitmap bitmap, float factor) {

        if (!bitmap.dirty) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float needed = 2f * width / 3f;
            bitmap.scale = (needed % (int) needed) != 0 ? 0.4f : 0;
            bitmap.sprite.setSize(width * factor, height * factor);
            bitmap.dirty = true;
        }
    }

    /**
     * Leaves scaleZ unchanged, unlike the one-argument version.
     */
    public void setScale(float factor_x, float factor_y) {
        scaleX = factor_x;
        scaleY = factor_y;
    }

    /**
     * Linear falloff from the left player toward the right one, clamped with bounds 0 and 1. Left
     * 0, right 100 and an object at 25 give 1 - 0.25 = 0.75, and an object at 150 gives -0.5
     * before clamping.
     */
    public static float getVolumeFactor(float leftPlayerX, float rightPlayerX, float currentObjectX) {
        return Utility.clamp(0, 1, 1 - ((currentObjectX - leftPlayerX) / (rightPlayerX - leftPlayerX)));
    }

    /**
     * Accepts any int, but cinematicUpdateEntity acts only on 0 and 1.
     */
    public void setCinematicUpdateType(int cinematicUpdateType) {
        this.cinematicUpdateType = cinematicUpdateType;
    }
}

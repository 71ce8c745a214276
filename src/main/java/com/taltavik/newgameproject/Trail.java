/*
 * Spawns and runs pooled particle trails, each of which repeatedly drops short frame animations at
 * its own moving position. Callers go through spawnDefault, spawnMultiple or spawnFromData, which
 * call create; create takes a preallocated instance from the static pool, resets its per-spawn
 * fields, calls initialize and registers it with PolygonMap. Each update moves the trail, either
 * pinned to a Spine bone or driven by velocity, friction and gravity, and on each timer tick
 * restarts one free animation slot in round-robin order. When the timer is stopped and every slot
 * has finished, the trail flags itself for removal, and onDestroy hands it back to the pool. Spawn
 * parameters come from JSON templates that are loaded once into a static map.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Pooled particle emitter that drops short frame animations at its own moving position; one
 * instance is reused through the static pool, so every per-spawn field is reassigned in create
 * and initialize.
 */
public class Trail extends GameObject {
    /**
     * Shared by all instances and filled at most once by loadTemplates. Keys are
     * PlatformService.hashString of each JSON entry's name, so lookups must hash the same name
     * string.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> templates;
    /**
     * Stays null until createPool runs; until then create returns null, and every spawn call does
     * nothing.
     */
    public static ObjectPool pool;
    /**
     * One flag per animation slot, where true means the slot is idle and may be reused. Slot
     * callbacks set it when their animation completes, and update clears it when it restarts a
     * slot.
     */
    public boolean[] finished;
    public Entity entity;
    public Bone bone;
    public int frameCount;
    public FrameAnimation[] frames;
    /**
     * Each slot keeps the world position where it was started, so particles already emitted stay
     * where they were dropped while the trail keeps moving.
     */
    public Point[] positions;
    /**
     * The next slot to restart. It only advances once that slot has been restarted, so a busy slot
     * holds up further emission until it finishes.
     */
    public int frameIndex;
    public boolean followsBone;
    public int type;
    public int animationStart;
    public float lifetime;
    public Timer timer;

    /**
     * Stops the timer; it does not start it again. Once stopped, the removal check at the top of
     * update applies, and the trail is removed as soon as all slots have finished.
     */
    public void restartTimer(){
        timer.stop();
    }

    /**
     * The 360 passed to super is fixed for all trails. Because loadTemplates returns early once
     * templates is set, only the first successful construction, typically during pool
     * preallocation, reads the JSON. The timer's 0.01 second duration is replaced by lifetime in
     * initialize.
     */
    public Trail() {
        super(360);
        loadTemplates("jsonFiles/trailTemplates.json");
        timer = new Timer(0.01f);
    }

    /**
     * Uses hard-coded spawn values: vx is random in 3 to 7, vy is random in -10 to -17, gravity is
     * 1.5, maxV is 500, the emission interval is 0.01 seconds and type is 300.
     */
    public static Trail spawnDefault(int animationStart, int frameCount, float x, float y, boolean followsBone, float scale, Bone bone, Entity entity) {
        return create(animationStart, frameCount, x, y,
                PlatformService.randomFloat(3, 7), PlatformService.randomFloat(-10, -17),
                1.5f, 500, 0.01f,
                300, followsBone, scale, bone, entity);
    }

    /**
     * Returns null when there is no pool or the pool is exhausted, so callers must check the
     * result. All per-spawn state is reassigned here and in initialize, because the instance may
     * be a recycled trail.
     */
    public static Trail create(int animationStart, int frameCount, float x, float y, float vx, float vy, float gravity, float maxV, float lifetime, int type, boolean followsBone, float scale, Bone bone, Entity entity) {
        if (pool == null) {
            return null;
        }
        Trail trailObj = (Trail) pool.obtain(Trail.class);
        if (trailObj == null) {
            Debug.logInfo("Trail Pool Empty");
            return null;
        }
        trailObj.type = type;
        trailObj.frameCount = frameCount;
        trailObj.animationStart = animationStart;
        trailObj.entity = entity;
        trailObj.followsBone = followsBone;
        trailObj.bone = bone;
        trailObj.position.setXY(x, y);
        // A random sign that update multiplies by velocity.x, so horizontal drift goes left or
        // right with equal chance whatever sign vx has.
        trailObj.movingDirection = PlatformService.randomBoolean() ? 1 : -1;
        trailObj.lifetime = lifetime;
        trailObj.gravity = gravity;
        trailObj.maxVelocityY = maxV;
        trailObj.velocity.setXY(vx, vy);
        trailObj.setScale(scale);
        trailObj.initialize();
        // Clearing the remove flag is needed because a recycled instance was flagged for removal
        // in its previous life.
        trailObj.gameObject = null;
        trailObj.setRemove(false);

        PolygonMap.getInstance().addEntity(trailObj);
        return trailObj;
    }

    /**
     * Maps only the exact file name "trail" to 1; every other name maps to 0. A null name throws.
     */
    public static int typeFromName(String t) {
        if (t.equals("trail"))
            return 1;
        return 0;

    }

    public static void spawnMultiple(TrailJsonData t, float x, float y, boolean followsBone, Bone b, Entity entity) {
        // The +1 on the upper bound makes noOfTrailsMax itself reachable if the range's upper
        // bound is exclusive.
        int noOfTrails = PlatformService.randomIntInRange(t.noOfTrailsMin, t.noOfTrailsMax+1);
        for (int k = 0; k < noOfTrails; k++)
            spawnFromData(t, x, y, followsBone, b, entity);
    }

    /**
     * Each parameter is drawn independently from its template's min and max range. upwardVelocity
     * is negated, so a positive template value gives a negative vy; the code treats negative y
     * velocity as moving up.
     */
    public static Trail spawnFromData(TrailJsonData t, float x, float y, boolean followsBone, Bone b, Entity entity) {
        float vx = PlatformService.randomFloat(t.horizontalSpeedMin, t.horizontalSpeedMax);
        float vy = -PlatformService.randomFloat(t.upwardVelocityMin, t.upwardVelocityMax);
        float scale = PlatformService.randomFloat(t.scaleMin, t.scaleMax);
        float interval = PlatformService.randomFloat(t.intervalMin, t.intervalMax);
        float trailGrav = PlatformService.randomFloat(t.gravityMin, t.gravityMax);
        float trailMaxV = PlatformService.randomFloat(t.maxVelocityMin, t.maxVelocityMax);
        int noOfParticles = PlatformService.randomIntInRange(t.noOfParticlesMin, t.noOfParticlesMax+1);
        int animationTime = PlatformService.randomIntInRange(t.animationTimeMin, t.animationTimeMax+1);

        // Arguments go to create by position: the template's type becomes animationStart, the
        // particle count becomes frameCount, the interval becomes lifetime, and the animation time
        // becomes type.
        Trail create = Trail.create(t.type, noOfParticles, x, y, vx, vy, trailGrav, trailMaxV, interval, animationTime, followsBone, scale, b, entity);
        // Additive mode is applied after create, which does not set it.
        if (create != null) {
            create.isAdditiveAnim = t.additive;
        }
        return create;

    }

    /**
     * preallocate fills the pool with 25 instances, and each one runs the constructor. If it
     * throws, the error is only logged and pool may remain non-null but partly filled.
     */
    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(Trail.class, 25);
        } catch (Exception e) {
            Debug.logInfo("Error creating Trail Pool");
            e.printStackTrace();
        }
    }

    /**
     * Runs once per process. A non-null map stops any reload, and a missing file leaves templates
     * null, so a later constructor call tries again.
     */
    public static void loadTemplates(String path) {
        if (templates != null) {
            return;
        }

        // Gdx.files.internal expects a path relative to the assets root, so a leading slash is
        // stripped first.
        if (path.startsWith("/"))
            path = path.substring(1);
        FileHandle controlsFile = Gdx.files.internal(path);
        if (!controlsFile.exists()) {
            return;
        }
        templates = new DictionaryKeyValue<>();

        JsonReader reader = new JsonReader();
        JsonValue root = reader.parse(controlsFile);

        // Every entry must contain all of the keys read below. JsonValue.get returns null for a
        // missing key, so a missing key causes a NullPointerException partway through loading.
        for (int i = 0; i < root.size; i++) {

            TrailJsonData d = new TrailJsonData();

            JsonValue child = root.get(i);
            String name = child.name;

            String fileName = child.get("file").asString();
            // Values are read with asString and then parsed, so they may be written in the JSON
            // either as strings or as numbers. For additive, anything other than "true"
            // (case-insensitive) becomes false.
            boolean usesAdditive = Boolean.parseBoolean(child.get("additive").asString());
            JsonValue interval = child.get("interval");
            float intervalMin = Float.parseFloat(interval.get("min").asString());
            float intervalMax = Float.parseFloat(interval.get("max").asString());

            JsonValue gravity = child.get("gravity");
            float gravityMin = Float.parseFloat(gravity.get("min").asString());
            float gravityMax = Float.parseFloat(gravity.get("max").asString());

            JsonValue maxVelocity = child.get("maxVelocity");
            float maxVelocityMin = Float.parseFloat(maxVelocity.get("min").asString());
            float maxVelocityMax = Float.parseFloat(maxVelocity.get("max").asString());

            JsonValue noOfTrails = child.get("noOfTrails");
            int noOfTrailsMin = Integer.parseInt(noOfTrails.get("min").asString());
            int noOfTrailsMax = Integer.parseInt(noOfTrails.get("max").asString());

            JsonValue horizontalVelocity = child.get("horizontalSpeed");
            float horizontalVelocityMin = Float.parseFloat(horizontalVelocity.get("min").asString());
            float horizontalVelocityMax = Float.parseFloat(horizontalVelocity.get("max").asString());

            JsonValue verticalVelocity = child.get("upwardVelocity");
            float verticalVelocityMin = Float.parseFloat(verticalVelocity.get("min").asString());
            float verticalVelocityMax = Float.parseFloat(verticalVelocity.get("max").asString());

            JsonValue scale = child.get("scale");
            float scaleMin = Float.parseFloat(scale.get("min").asString());
            float scaleMax = Float.parseFloat(scale.get("max").asString());

            JsonValue noOfParticles = child.get("noOfParticles");
            int noOfParticlesMin = Integer.parseInt(noOfParticles.get("min").asString());
            int noOfParticlesMax = Integer.parseInt(noOfParticles.get("max").asString());

            JsonValue animationTime = child.get("animationTime");
            int animationTimeMin = Integer.parseInt(animationTime.get("min").asString());
            int animationTimeMax = Integer.parseInt(animationTime.get("max").asString());

            d.type = typeFromName(fileName);
            d.intervalMin = intervalMin;
            d.intervalMax = intervalMax;

            d.gravityMin = gravityMin;
            d.gravityMax = gravityMax;

            d.maxVelocityMin = maxVelocityMin;
            d.maxVelocityMax = maxVelocityMax;

            d.noOfTrailsMin = noOfTrailsMin;
            d.noOfTrailsMax = noOfTrailsMax;

            d.horizontalSpeedMin = horizontalVelocityMin;
            d.horizontalSpeedMax = horizontalVelocityMax;

            d.upwardVelocityMin = verticalVelocityMin;
            d.upwardVelocityMax = verticalVelocityMax;

            d.scaleMin = scaleMin;
            d.scaleMax = scaleMax;

            d.additive = usesAdditive;

            d.noOfParticlesMin = noOfParticlesMin;
            d.noOfParticlesMax = noOfParticlesMax;

            d.animationTimeMin = animationTimeMin;
            d.animationTimeMax = animationTimeMax;


            // templates are keyed by the hash of their name
            int nameHash = PlatformService.hashString(name);
            templates.put(nameHash, d);
        }
    }


    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void animationEvent(int trackIndex, float eventTime, String name) {

    }

    @Override
    public boolean onCollision(GameObject otherObj) {
        return false;
    }

    @Override
    public void onDestroy() {
        // The instance returns to the pool for reuse by create.
        pool.release(this);
    }

    /**
     * Always reports the trail as inside the viewport, so it is never culled by bounds. Off-screen
     * handling happens in update instead.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect viewport) {
        return true;
    }

    /**
     * Draws only active slots, each centred on its stored position with its pivot at the frame
     * centre, no rotation, and the trail's current scale.
     */
    public final void paintFrames(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        for (int i = 0; i < frames.length; i++) {
            if (!finished[i]) {
                Bitmap.drawFrame(spriteBatch, frames[i].frames[frames[i].currentAnimation][frames[i].currentFrame], positions[i].x - frames[i].getFrameWidth() / 2, positions[i].y - frames[i].getFrameHeight() / 2, frames[i].getFrameWidth() / 2, frames[i].getFrameHeight() / 2, 0f, getScaleX(), getScaleY(), cameraOffset);
            }
        }
        if (Debug.topLevelDebug)
            Bitmap.drawMarkerAt(spriteBatch, position.x, position.y, cameraOffset);//marker only when debug
    }

    /**
     * Additive trails are handed to AdditiveObjectManager under index 1 and are not drawn here;
     * all other trails draw their frames directly.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        if (isAdditiveAnim) {
            AdditiveObjectManager.addObject(1, this);
        } else {
            paintFrames(spriteBatch, cameraOffset);
        }
    }

    /**
     * Each frame this checks for removal, stops emission once the trail has fallen out of the
     * paint rect, moves the trail, may restart one slot, and then advances every active slot's
     * animation.
     */
    @Override
    public void update() {
        // once the timer has stopped, the trail is removed when every slot has finished
        if (!timer.isRunning()) {
            boolean foundUnfinished = false;
            for(int i = 0; i < finished.length; i++){
                if(!finished[i]){
                    foundUnfinished = true;
                }
            }
            if(!foundUnfinished){
                setRemove(true);
                return;
            }
        }

        // Only a trail that is outside the paint rect and still moving down (positive y velocity)
        // stops its timer. A trail rising from below the screen keeps emitting.
        if (!this.isPositionInsideRect(PolygonMap.paintRect) && velocity.y > 0)
        {
            restartTimer();
        }

        if (followsBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();

        } else {
            // Friction lowers vx by 0.01 each update until it reaches 0. For example, vx 5 with
            // movingDirection -1 moves x by -5, then -4.99, and stops after 500 updates. A
            // negative vx is clamped to 0 on the first update.
            position.x += velocity.x * movingDirection;

            if ((velocity.x -= 0.01f) <= 0) {
                velocity.x = 0;
            }
            GameObjectUtils.applyGravity(this);
        }

        // When the timer fires, with a period equal to lifetime, one idle slot is restarted at the
        // trail's current position. frameCount must be at least 1, because finished[frameIndex] is
        // read here.
        if (timer.advanceFrame()) {
            if (finished[frameIndex]) {//if the slot is free, restart its animation at the current position

                finished[frameIndex] = false;
                positions[frameIndex].set(position);

                frames[frameIndex].setAnimation(animationStart,true,1);

                // Wraps around, so with three slots emission goes 0, 1, 2, 0, and so on.
                frameIndex++;
                if (frameIndex == frames.length)
                    frameIndex = 0;
            }

        }

        for (int i = 0; i < frames.length; i++) {
            if (!finished[i]) {
                frames[i].update();
            }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    /**
     * Must run after frameCount, type, lifetime and entity are set, because createFrames and the
     * timer read them. When there is an entity, the trail copies its drawOrder so it draws at the
     * same depth.
     */
    public void initialize() {
        createFrames();
        timer.setDurationSeconds(lifetime);
        timer.startTimer(true);
        frameIndex = 0;
        if(entity != null) {
            drawOrder = entity.drawOrder;
        }
    }

    /**
     * Builds new slot arrays on every spawn, sized by frameCount.
     */
    public final void createFrames() {

        frames = new FrameAnimation[frameCount];
        for (int i = 0; i < frames.length; i++) {
            // bufferI is the final copy of i that the anonymous callback captures. The callback
            // reads the finished field at completion time, so it writes into the array assigned
            // later in this method.
            final int bufferI = i;
            // each slot marks itself finished when its animation completes
            frames[i] = new FrameAnimation(new GameObject(-1){
                public int slot = bufferI;

                @Override
                public boolean onCollision(GameObject otherObj) {
                    return false;
                }

                @Override
                public void animationStateComplete(int trackIndex) {
                    finished[bufferI] = true;
                }
                @Override
                public void animationEvent(int trackIndex, float eventTime, String name) {

                }

                @Override
                public void animationStateCompleteOfSkeleton(int trackIndex) {

                }

                @Override
                public void animationEventOfSkeleton(int trackIndex, float eventTime, String name) {

                }

                @Override
                public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

                }

                @Override
                public void update() {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public void resetGameObject() {

                }
            });
            // Both frame sets are added under the same type index. animationStart later chooses
            // which of the added animations setAnimation plays.
            frames[i].addFrames(BitmapCacher.armTrailFrames, type);
            frames[i].addFrames(BitmapCacher.trailFrames, type);

        }

        positions = new Point[frameCount];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
        }

        finished = new boolean[frameCount];

        // All slots start idle, so the first timer tick can emit into slot 0 straight away.
        for (int i = 0; i < finished.length; i++) {
            finished[i] = true;
        }
    }

}

package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
* Pooled fire animation that reports its animation events to the calling entity.
*/
public class FireVFX extends GameObject {
    /**
     * Animation ids are string hashes, matched by animation.play against the skeleton's
     * animations.
     */
    public static final int FIRE_SMOKE_BIG = PlatformService.hashString("fireSmoke_big");
    public static final int FIRE_SMOKE_SMALL = PlatformService.hashString("fireSmoke_small");
    public static final int FIRE_BIG = PlatformService.hashString("fire_big");
    public static final int FIRE_SMALL = PlatformService.hashString("fire_small");
    public static final int FIRE_BIG_END = PlatformService.hashString("fire_big_end");
    public static final int FIRE_BIG_LOOP = PlatformService.hashString("fire_big_loop");
    public static final int FIRE_BIG_START = PlatformService.hashString("fire_big_start");

    private int VFXManagerIndex;
    private boolean moveWithBone;
    private Bone bone;
    private boolean flipX;

    private Entity caller;
    boolean blockDeallocation = false;

    public static ObjectPool pool;

    public FireVFX() {
        super(424);
        animation = new SkeletonAnimation(this, BitmapCacher.fireVfxSkeleton);
    }

    // Collision not required
    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Always counted as on screen and always updated, so a fire that moves off camera keeps
        // playing and still reaches its complete callback.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }


    @Override
    public void update() {
        if (moveWithBone) {
            // Follows the bone every frame; a bone must be set whenever moveWithBone is true.
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Flip and scale are pushed to the skeleton each frame before the animation updates.
        animation.skeleton.skeleton.setFlipX(flipX);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {
        // Painting is deferred to the additive manager list chosen by VFXManagerIndex instead of
        // drawing here.
        AdditiveObjectManager.addObject(VFXManagerIndex, this);
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // The pool maps each class to its own list, so every list is walked and each object is
            // deallocated before the pool is disposed.
            Object[] poolCollection = pool.pools.values();
            for (int index = 0; index < pool.pools.size(); index++) {
                ArrayList< FireVFX> currentPool = (ArrayList<FireVFX>) poolCollection[index];
                for (int j = 0; j < currentPool.size(); j++) {
                    if (currentPool.get(j) != null)
                        currentPool.get(j)._deallocateClass();
                }
                currentPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void animationEvent(int eventIndex, float loopCount, String eventName) {
        // Events are forwarded only while a caller is set; deallocate clears it.
        if (caller != null) {
            caller.onFireVFXEvent(this, eventIndex, loopCount, eventName);
        }
    }

    @Override
    public void deallocate() {
        if (animation != null)
            animation.deallocate();
        if (collision != null)
            collision.deallocate();
        caller = null;
    }

    @Override
    public void animationStateComplete(int completedTrackCount) {
        if (caller != null) {
            caller.onFireVFXComplete(this, completedTrackCount);
        }
        // The caller is told before removal so it can still use this VFX during the callback.
        removeFireVFX();
    }
    @Override
    public void _deallocateClass() {
        // Guard against re-entry, since deallocating the caller can reach back into this VFX.
        if(blockDeallocation)return;
        blockDeallocation = true;
        // Deallocating this VFX also deallocates its caller.
        if(caller!=null)caller._deallocateClass();
        caller = null;
        bone = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public void initialize() {

    }

    private void initialize(int fireVfxAnimationName, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, boolean flipX, float r, float g, float b, float a, int VFXManagerIndex, Bone bone, Entity caller) {
        // A given bone overrides x and y for the start position.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        this.moveWithBone = moveWithBone && bone != null;
        // The second argument is passed as true and loopCount sets how many times the animation
        // runs.
        animation.setAnimation(fireVfxAnimationName, true, loopCount);
        this.rotation = rotation;
        setScale(scaleFactor);
        this.flipX = flipX;
        // A new Color is made per use, so the tint of a reused pool object does not depend on
        // earlier callers.
        this.tintColor = new Color(r, g, b, a);
        animation.skeleton.skeleton.setColor(tintColor);
        this.bone = bone;
        this.caller = caller;
        // caller must not be null; the draw order is taken from it to stay one layer above.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // Updated twice so the skeleton pose is applied before the first paint; a single update
        // may leave the first frame drawn in its setup pose.
        animation.update();
        animation.update();
        // Cleared because pooled objects were marked for removal when last used.
        setRemove(false);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, int loopCount, Entity caller) {
        // Plays in manager list 1 with no rotation, scale 1, no flip and an untinted white colour.
        return createFireVFX(vfx, x, y, false, loopCount, 0F, 1.0F, false, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param VFXManagerIndex     selects the AdditiveObjectManager list the VFX is painted in
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, int loopCount, int VFXManagerIndex, Entity caller) {
        return createFireVFX(vfx, x, y, false, loopCount, 0F, 1.0F, false, 1, 1, 1, 1, VFXManagerIndex, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at the given position using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param position            is the position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, Point position, boolean moveWithBone, int loopCount, Entity caller) {
        return createFireVFX(vfx, position.x, position.y, moveWithBone, loopCount, 0F, 1.0F, false, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at the bone's position using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param moveWithBone        determines whether this VFX follows the bone
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, Bone bone, boolean moveWithBone, int loopCount, Entity caller) {
        return createFireVFX(vfx, 0, 0, moveWithBone, loopCount, 0F, 1.0F, false, 1, 1, 1, 1, 1, bone, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at the given position using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param position            is the position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param rotation            is the rotation of the VFX
     * @param scaleFactor         is a uniformly applied scale factor to the entire Spine Skeleton
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, Point position, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, Entity caller) {
        return createFireVFX(vfx, position.x, position.y, moveWithBone, loopCount, rotation, scaleFactor, false, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at the given position using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param position            is the position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param flipX               flips the skeleton horizontally
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, Point position, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, boolean flipX, Entity caller) {
        return createFireVFX(vfx, position.x, position.y, moveWithBone, loopCount, rotation, scaleFactor, flipX, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, boolean moveWithBone, int loopCount, Entity caller) {
        return createFireVFX(vfx, x, y, moveWithBone, loopCount, 0F, 1.0F, false, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param rotation            is the rotation of the VFX
     * @param scaleFactor         is a uniformly applied scale factor to the entire Spine Skeleton
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, Entity caller) {
        return createFireVFX(vfx, x, y, moveWithBone, loopCount, rotation, scaleFactor, false, 1, 1, 1, 1, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param rotation            is the rotation of the VFX
     * @param scaleFactor         is a uniformly applied scale factor to the entire Spine Skeleton
     * @param uniformColorFactorRed
     * @param uniformColorFactorGreen
     * @param uniformColorFactorBlue
     * @param uniformColorFactorAlpha  color components in the range 0-255 used for colorizing the VFX
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, int loopCount, boolean moveWithBone, float rotation, float scaleFactor, int uniformColorFactorRed, int uniformColorFactorGreen, int uniformColorFactorBlue, int uniformColorFactorAlpha, Entity caller) {
        // Colour arguments in the range 0 to 255 are scaled to 0 to 1; for example 128 gives about
        // 0.5.
        return createFireVFX(vfx, x, y, moveWithBone, loopCount, rotation, scaleFactor, false, uniformColorFactorRed / 255f, uniformColorFactorGreen / 255f, uniformColorFactorBlue / 255f, uniformColorFactorAlpha / 255f, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y) using loopCount; the caller Entity
     * receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows its bone
     * @param rotation            is the rotation of the VFX
     * @param scaleFactor         is a uniformly applied scale factor to the entire Spine Skeleton
     * @param uniformColorFactor  is used for colorizing the VFX
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, Color uniformColorFactor, Entity caller) {
        return createFireVFX(vfx, x, y, moveWithBone, loopCount, rotation, scaleFactor, false, uniformColorFactor.r, uniformColorFactor.g, uniformColorFactor.b, uniformColorFactor.a, 1, null, caller);
    }

    /**
     * Creates and returns a FireVFX playing the given animation at position (x, y), or at the bone if one is given,
     * using loopCount; the caller Entity receives onFireVFXEvent and onFireVFXComplete callbacks with this VFX's reference.
     *
     * @param x                   is the x-position reference for the FireVFX
     * @param y                   is the y-position reference for the FireVFX
     * @param moveWithBone        determines whether this VFX follows the bone
     * @param rotation            is the rotation of the VFX
     * @param scaleFactor         is a uniformly applied scale factor to the entire Spine Skeleton
     * @param uniformColorFactorRed
     * @param uniformColorFactorGreen
     * @param uniformColorFactorBlue
     * @param uniformColorFactorAlpha  is used for colorizing the VFX
     * @param VFXManagerIndex     selects the AdditiveObjectManager list the VFX is painted in
     * @param caller              is the Entity who calls this method and receives callbacks
     */
    public static FireVFX createFireVFX(int vfx, float x, float y, boolean moveWithBone, int loopCount, float rotation, float scaleFactor, boolean flipX, float uniformColorFactorRed, float uniformColorFactorGreen, float uniformColorFactorBlue, float uniformColorFactorAlpha, int VFXManagerIndex, Bone bone, Entity caller) {
        // The pool must exist through initFireVFXPool first, or this throws; an empty pool returns
        // null, so callers must check for null.
        FireVFX fireVFX = (FireVFX) pool.obtain(FireVFX.class);
        if (fireVFX == null) {
            GameError.logError("Fire VFX Pool is Empty");
            return null;
        }
        fireVFX.initialize(vfx, x, y, moveWithBone, loopCount, rotation, scaleFactor, flipX, uniformColorFactorRed, uniformColorFactorGreen, uniformColorFactorBlue, uniformColorFactorAlpha, VFXManagerIndex, bone, caller);

        // Added to the entity list only, with no collision list, since this VFX has no collision.
        PolygonMap.getInstance().entityList.add(fireVFX);
        return fireVFX;
    }


    public static void deallocatePool() {
        // The pool is handed to Bullet's registry before the static reference is cleared.
        Bullet.registerPool(pool, FireVFX.class);
        pool = null;
    }

    public void removeFireVFX() {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Returns this object to the pool once removed, so it must not be used after removal.
        pool.release(this);
    }

    public static void initFireVFXPool() {
        try {
            pool = new ObjectPool();
            // Only 10 instances exist; an eleventh request while all are active returns null.
            pool.preallocate(FireVFX.class, 10);

        } catch (Exception e) {
            Debug.logInfo("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }
}

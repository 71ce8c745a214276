/*
 * A visual effect entity that plays a TimelineFX particle animation at a fixed point, at a bone,
 * or on behalf of an owner entity. create builds an instance, fills it through setup and can
 * register it with the polygon map. Each update moves it by its x velocity and the platform's base
 * speed and advances the animation. An effect that failed to load has no animation and is marked
 * for removal. Completion can remove the effect and is passed on to the owner's game object.
 * Destroyed instances go back to the static pool, which initVFXPool fills in advance with 75
 * instances.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;

public class ParticleFX extends GameObject {
    public boolean followsBone;
    public Bone bone;
    public Entity owner;
    public boolean removeOnComplete; // remove this effect once its particle effect completes
    public String effectName;
    public static ObjectPool pool;
    /**
     * Multiplied by 10 to give the half-size of the fallback box in updateObjectBounds.
     */
    public float boundsRadius = 1f; //use it to set the bounds for entities which dont have their own collision
    public CollisionAABB boundsCollision; //use it to set the bounds for entities with custom collisionBox
    public  boolean isLoaded=false;
    public  boolean isDeallocating=false;

    /**
     * Builds a new instance rather than taking one from the pool. The volume is copied from the
     * owner, or is 1 without one.
     */
    public static ParticleFX create( String effect, float x, float y, boolean followsBone,
                                      int anim, float rotation, float scale, boolean flipX, float r, float g, float b,
                                      float a, Bone bone, Entity owner, boolean removeOnComplete, boolean useAIRandom, boolean addToMapHolder) {
        ParticleFX pfx = new ParticleFX();
        pfx.volume = owner == null ? 1f : owner.volume;
        // useAIRandom is passed on as useRandomSeedNumber, which setup never reads.
        pfx.setup(effect, x, y, followsBone, anim, rotation, scale, flipX, r, g, b, a, bone, owner, removeOnComplete,useAIRandom);
        pfx.gameObject = null;
        if (addToMapHolder)
            PolygonMap.getInstance().addEntity(pfx);
        return pfx;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Any failure here is only logged, so pool stays whatever was assigned, possibly a
            // pool with fewer than 75 instances.
            pool.preallocate(ParticleFX.class, 75);
        } catch (Exception e) {
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public ParticleFX() {
        super(354);
        initialize();
    }

    public void initialize() {
    }

    /**
     * Resets every per-use field, so a reused instance keeps nothing from its last effect. A given
     * bone overrides x and y for the starting position, even when followsBone is false.
     */
    public final void setup(String effect, float x, float y, boolean followsBone, int anim, float rotation,
                      float scale, boolean flipX, float r, float g, float b, float a,
                      Bone bone, Entity owner, boolean removeOnComplete, boolean useRandomSeedNumber) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.setXY(0, 0);
        this.followsBone = followsBone;
        this.bone = bone;
        setScale(scale);
        this.rotation = rotation;
        this.owner = owner;
        this.removeOnComplete = removeOnComplete;

        // Draws just above its owner, when it has one.
        if (owner != null)
            drawOrder = owner.drawOrder + 1;
        effectName = effect;
        // Effects are loaded from a folder named after the effect, holding a file of the same
        // name.
        String effectPath = "Images/GameObjects/particleEffects/" + effect + "/";
        try {
            animation = new TimelineFXAnimation(effectPath, effect, this);
            animation.timelineFX.setAnimation();
            // The effect writes its extent into this box, and updateObjectBounds reads it back.
            boundsCollision = new CollisionAABB(null);
            animation.timelineFX.setCollisionBox(boundsCollision);
        } catch (RuntimeException e) {
            try {
                Debug.logWithLevel("ParticleFX Effect Missing: " + effect + " From  " + owner, (short) 4);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        tintColor.set(r, g, b, a);
        updateObjectBounds();

        setVolume();
        // Clears any removal flag left from an earlier use of a pooled instance.
        setRemove(false);

        // GUI entity in every view except 500 and 524
        int viewId = GameManager.currentView.viewId;
        if (viewId == 500 || viewId == 524) {
            isGUIEntity = false;
        } else {
            isGUIEntity = true;
        }
    }


    public void setBone(Bone b) {
        bone = b;
    }

    /**
     * Despite the name, the factor is applied as the timeline's playback speed.
     */
    public void setTimelinePosition(float factor) {
        if (animation == null)
            return;
        if (animation.timelineFX == null)
            return;
        animation.timelineFX.setSpeed(factor);
    }

    public void stopTimelineFX() {
        if (animation == null)
            return;
        if (animation.timelineFX == null)
            return;
        animation.timelineFX.stop();
    }

    @Override
    public void particleEffectComplete(ParticleEffect effect) {
        super.particleEffectComplete(effect);
        if (removeOnComplete) {
            // The object is only flagged here; pool.release happens later in onDestroy.
            removeVFX();
        }

        // Forwards completion to the owner's game object, when there is an owner.
        if (owner != null && owner.gameObject != null)
            owner.gameObject.particleEffectComplete(effect);
    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the static pool, so create or setup must fully reinitialise it
        // before reuse.
        pool.release(this);
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    public void setRemoveOnComplete() {
        this.removeOnComplete = true;
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    @Override
    public void animationEvent(int trackIndex, float trackTimeElapsed, String eventName) {

    }


    @Override
    public void animationStateComplete(int animationID) {

    }

    @Override
    public void _deallocateClass() {
        // The flag makes a re-entrant call, such as one coming back through
        // owner._deallocateClass, return at once. The owner is deallocated along with the effect.
        if (isDeallocating) return;
        isDeallocating=true;
        if (owner != null) owner._deallocateClass();
        owner = null;
        bone = null;
        super._deallocateClass();
        isDeallocating=false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // An owner can hide all of its effects by clearing showTimelineVFX, and drawing then stops
        // entirely.
        if (owner != null && !owner.showTimelineVFX)
            return;
        if (animation != null && animation.timelineFX != null)
            animation.timelineFX.renderParticles(polygonSpriteBatch,cameraPosition);

        if (boundsCollision != null) boundsCollision.debugDraw(polygonSpriteBatch, cameraPosition);
    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }

    @Override
    public void update() {
        // Reads the bone's world position every frame. This needs bone to be non-null whenever
        // followsBone is set.
        if (followsBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Only the x velocity is applied; velocity.y has no effect on the position.
        position.x += velocity.x * deltaTime;

        if (animation != null) {
            animation.timelineFX.setPosition(position.x, position.y);
            animation.update();
        } else
            setRemove(true);
        if (SimpleObject.getInstance() == null)
            return;
        // Shifts the effect opposite to the platform's base speed, so it stays fixed relative to
        // the scrolling world.
        position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
        position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
    }

    @Override
    public void delayedUpdate() {

    }


    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Uses the effect's position point rather than its bounds, so a large effect is audible
        // only while its centre is in the rect.
        return rect.contains(position);
    }

    @Override
    public void updateObjectBounds() {
        // Without a usable effect box, it falls back to a square. With the default boundsRadius of
        // 1, that square is 20 wide around the position.
        if (boundsCollision == null || boundsCollision.isUnset()) {
            left = position.x - boundsRadius * 10;
            right = position.x + boundsRadius * 10;
            top = position.y - boundsRadius * 10;
            bottom = position.y + boundsRadius * 10;
        } else {
            left = boundsCollision.getMinX();
            right = boundsCollision.getMaxX();
            top = boundsCollision.getMinY();
            bottom = boundsCollision.getMaxY();
            // clamp oversized effect bounds
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }
}

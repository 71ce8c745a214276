/*
 * Plays pooled smoke skeleton animations that can track a bone and drift against the scene's base
 * speed. initVFXPool must run before spawn. spawn takes an instance from a preallocated pool of
 * 20, configures it through the long initialize, and adds it to the polygon map; it returns null
 * when the pool is empty. Each update positions the effect, applies flip and scale to the skeleton
 * root, advances the animation, then subtracts SimpleObject's baseSpeed times deltaTime. When an
 * animation track completes, the effect marks itself for removal, and onDestroy returns it to the
 * pool.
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
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SmokeTrailVFX extends GameObject {
    /**
     * Animation ids come from hashing the animation names.
     */
    public static final int inAnimationId = PlatformService.hashString("in");
    public static final int trailAnimationId = PlatformService.hashString("trail1");
    public static ObjectPool pool = null;
    public boolean loop;
    public Entity owner;
    public boolean isInitialized = false;
    public boolean isDeallocating = false;
    public boolean followBone;
    public Bone attachBone;
    private boolean facingLeft;

    public SmokeTrailVFX() {
        super(434);
        this.animation = new SkeletonAnimation(this, BitmapCacher.smokeVfxSkeleton);
        initialize();
    }

    public static SmokeTrailVFX spawn(int type, float x, float y, boolean isAdditive, int frameOffset, float rotation, float scale, boolean loops, float r, float g, float b, float alpha, Bone attachBone, Entity owner, boolean forceSingle, boolean forceFacingLeft) {
        // obtain yields null when every preallocated instance is in use.
        SmokeTrailVFX smokeTrailVFX = (SmokeTrailVFX) pool.obtain(SmokeTrailVFX.class);
        if (smokeTrailVFX == null) {
            Debug.logInfo("SmokeVFX Pool Empty");
            return null;
        }
        smokeTrailVFX.initialize(type, x, y, isAdditive, frameOffset, rotation, scale, loops, r, g, b, alpha, attachBone, owner, forceSingle, forceFacingLeft);
        // gameObject is reset to null before the effect is added to the map.
        smokeTrailVFX.gameObject = null;
        PolygonMap.getInstance().addEntity(smokeTrailVFX);
        return smokeTrailVFX;
    }

    public static SmokeTrailVFX spawnAttached(int type, Bone attachBone, boolean isAdditive, int frameOffset, Entity owner) {
        // Uses position 0,0, rotation 0, scale 1, tint 1,1,1,1, no loop and no left flip. The
        // isAdditive argument goes into spawn's fourth parameter, which initialize stores as
        // followBone.
        return spawn(type, 0, 0, isAdditive, frameOffset, 0, 1, false, 1f, 1f, 1f, 1f, attachBone, owner, true, false);
    }


    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Exceptions here are logged and not rethrown.
            pool.preallocate(SmokeTrailVFX.class, 20);

        } catch (Exception e) {
            Debug.logInfo("Error creating Smoke Pool");
            e.printStackTrace();
        }
    }

    private void removeVFX() {
        this.setRemove(true);
    }


    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the owner and the parent teardown run, then clears so a
        // later call proceeds.
        if (isDeallocating) return;
        isDeallocating = true;
        if (owner != null) owner._deallocateClass();
        owner = null;
        attachBone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String stringId) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completing any animation track marks the effect for removal.
        removeVFX();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Sound checks use the exact position, while the drawing-bounds check always passes.
        if (rect.contains(position)) return true;
        return false;
    }

    @Override
    public void deallocate() {
        owner = null;
    }

    public void initialize() {

    }

    @Override
    public void onDestroy() {
        // Returns the instance to the pool for later spawn calls.
        pool.release(this);
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch PSB, Point p) {
        SpineSkeleton.drawSkeletonAtPoint(PSB, animation.skeleton.skeleton, p);
    }

    @Override
    public void resetGameObject() {
        this.velocity.setXY(0, 0);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void update() {
        // With followBone set, the bone's world position is copied first. Velocity and base speed
        // offsets then apply on top of it each frame.
        if (this.followBone) {
            position.x = attachBone.getWorldX();
            position.y = attachBone.getWorldY();
        }
        position.x += velocity.x * deltaTime;
        animation.skeleton.skeleton.setFlipX(facingLeft);
        // The object's scale is carried into the skeleton through the root bone every frame.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        // Effects shift opposite to the scene's base speed. For example, baseSpeed.x 200 with
        // deltaTime 0.5 moves the effect 100 units toward negative x.
        if (SimpleObject.getInstance()!=null){
            position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
            position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        float boxRange = 10;
        left = position.x - boxRange;
        right = position.x + boxRange;
        top = position.y - boxRange;
        bottom = position.y + boxRange;
    }

    public final void initialize(int type, float x, float y, boolean followBone, int frameOffset, float angle, float scale, boolean loops, float r, float g, float b, float alpha, Bone attachBone, Entity owner, boolean forceSingle, boolean forceFacingLeft) {
        // The start position comes from the bone when one is given, otherwise from x and y.
        if (attachBone != null) {
            position.x = attachBone.getWorldX();
            position.y = attachBone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.setXY(0, 0);
        this.followBone = followBone;
        this.attachBone = attachBone;

        this.type = type;
        setScale(scale);
        this.rotation = angle;
        this.loop = loops;
        this.facingLeft = forceFacingLeft;
        this.owner = owner;
        // owner must be non-null here, because the effect is drawn one layer above it.
        this.drawOrder = owner.drawOrder + 1;
        animation.skeleton.skeleton.setToSetupPose();
        // type serves both as the object type and as the animation id, started at frameOffset.
        animation.setAnimation(type, true, frameOffset);
        tintColor.set(r, g, b, alpha);
        this.animation.skeleton.skeleton.setColor(this.tintColor);
        updateObjectBounds();
        setVolume();
        animation.update();
        animation.update();
        // Clears any removal flag left over from the instance's previous use.
        setRemove(false);

        int id = GameManager.currentView.viewId;
        // The effect is marked as a GUI entity unless the current view id is 500 or 524.
        isGUIEntity = (id != 500 && id != 524);
    }
}

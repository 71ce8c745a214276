/*
 * Drives a Spine skeleton for an Entity. Construction caches the root bone, registers the entity
 * as the skeleton's listener, poses the skeleton once at the entity's position, and measures
 * bounds from the "boundingbox" attachment. Each update copies the entity's position and rotation
 * into the skeleton and advances it. setOffset rebuilds frameRect from the stored bounds, an
 * offset and the root bone's scale.
 */
package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

/**
 * Animation backed by a Spine skeleton.
 */
public class SkeletonAnimation  extends  Animation{
    public Bone rootBone;
    public boolean isDeallocating = false;

    /**
     * Extent of the bounding-box vertices in skeleton space; the int sizes are truncated, so 40.7
     * becomes 40.
     */
    public int boundsWidth;
    public int boundsHeight;
    public float boundsMinX,boundsMaxX,boundsMinY,boundsMaxY;

    public SkeletonAnimation(Entity entity, SkeletonResources skeletonResource){
        this(entity,new SpineSkeleton(entity,skeletonResource));
    }
    public SkeletonAnimation(Entity entity, SkeletonResources skeletonResource, boolean isLoop){
        this(entity,new SpineSkeleton(entity,skeletonResource,isLoop));
    }
    public SkeletonAnimation(Entity entity, SpineSkeleton skeleton) {
        this.skeleton = skeleton;
        // rootBone must be set before setEntity, because its update call rotates the root bone.
        this.rootBone = skeleton.skeleton.getRootBone();
        setEntity(entity);
        initBounds();
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the superclass tears down.
        if (isDeallocating)
            return;
        isDeallocating = true;
        rootBone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public int getFrameHeight() {
        return boundsHeight;
    }
    @Override
    public int getFrameWidth() {
        return boundsWidth;
    }

    @Override
    public void deallocate() {
        if (skeleton != null) {
            if (skeleton.skeletonResources != null)
                skeleton.skeletonResources.dispose();
        }
        if (skeleton != null)
            skeleton.dispose();
        skeleton = null;
        entity = null;
    }

    @Override
    public void setAnimation( int frameId, boolean allowSameAnim, int loopCount){
        // Restarts playback when the id changes, or when it is unchanged and allowSameAnim is
        // true. With currentAnimation 3, setAnimation(3, false, 1) plays nothing and leaves
        // loopCount unchanged. Listeners receive allowSameAnim as their transition argument.
        if ((currentAnimation == frameId && allowSameAnim) || currentAnimation != frameId) {
            skeleton.playAnimation(frameId, loopCount);
            if (skeleton.getSetStateListeners() != null) {
                Iterator iterator = skeleton.getSetStateListeners().iterator();
                while (iterator.advance()) {
                    SetStateListener setStateListener = (SetStateListener) iterator.getCurrent();
                    setStateListener.onSetState(frameId, allowSameAnim, loopCount);
                }
            }
            // The loopCount field holds the loop count of the last started animation.
            this.loopCount = loopCount;
        }
        // Recorded even when nothing was restarted.
        currentAnimation = frameId;
    }

    @Override
    public void setState(int loopCount) {
        // Changes the loop count on both objects without restarting the running animation.
        this.loopCount = loopCount;
        skeleton.loopCount = loopCount;
    }

    @Override
    public void update() {
        applyPosition(entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void setFrame(int animId) {
        // animId is passed to updateWithFrameSkip in place of the entity's framesToSkip.
        applyPositionAndFrame(entity.position.x, entity.position.y, entity.rotation, animId);
    }

    @Override
    public void setLooping(boolean looping) {
        applyPosition(entity.position.x, entity.position.y, entity.rotation);
    }

    @Override
    public void setOffset(float offsetX, float offsetY) {

        if (frameRect == null)
            return;
        // zero() leaves the base width at 0, so getRight equals the left edge and stretchToRight
        // yields maxX - minX. Bounds -20 to 30 with offsetX 5 give left -15 and width 50. A root
        // bone scale of 2 then widens this to -40 to 60 about the same middle, 10.
        frameRect.zero();

        frameRect.setCenterXQuiet(boundsMinX + offsetX);
        frameRect.stretchToRight(boundsMaxX + offsetX);
        frameRect.setCenterYQuiet(boundsMinY + offsetY);
        frameRect.stretchToBottom(boundsMaxY + offsetY);

        frameRect.setScaleQuiet(rootBone.getScaleX(), rootBone.getScaleY());
        frameRect.updateBounds();
    }

    public final void initBounds() {

        frameRect = new Rect();

        // Without a "boundingbox" slot attachment the frameRect stay an empty box at the origin.
        if (skeleton.skeleton.findSlot("boundingbox") == null || skeleton.skeleton.getAttachment("boundingbox", "boundingbox") == null) {
            return;
        }

        float[] arr = ((BoundingBoxAttachment) skeleton.skeleton.getAttachment("boundingbox", "boundingbox")).getVertices();

        float maxX, minX, maxY, minY;
        maxX = arr[0];
        minX = arr[0];
        maxY = arr[1];
        minY = arr[1];

        // i < arr.length - 1 keeps i + 1 in range, so a trailing unpaired value is skipped;
        // vertices 0,0 40,10 10,-20 give x 0 to 40 and y -20 to 10.
        for (int i = 2; i < arr.length - 1; i += 2) {
            // X
            if (arr[i] > maxX)
                maxX = arr[i];

            if (arr[i] < minX)
                minX = arr[i];
            // Y
            if (arr[i + 1] > maxY)
                maxY = arr[i + 1];

            if (arr[i + 1] < minY)
                minY = arr[i + 1];
        }
        boundsWidth = (int) (maxX - minX);
        boundsHeight = (int) (maxY - minY);
        boundsMinX = minX;
        boundsMaxX = maxX;
        boundsMinY = minY;
        boundsMaxY = maxY;

        // At scale 1 the rect's centerX is its left edge, so the rect spans minX to maxX exactly.
        frameRect.setBoundsRaw(minX, minY, maxX - minX, maxY - minY);
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        // A null entity is stored but the skeleton is not posed; update and setFrame read the
        // entity, so one must be set before they are called.
        if (entity != null) {
            skeleton.setListener(entity);
            update();
        }
    }

    public void applyPosition(float x, float y, float angle) {
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
        rootBone.setRotation(angle);
        skeleton.updateWithFrameSkip(entity.framesToSkip);
    }

    public void applyPositionAndFrame(float x, float y, float angle, int animationId) {
        skeleton.skeleton.setX(x);
        skeleton.skeleton.setY(y);
        rootBone.setRotation(angle);
        skeleton.updateWithFrameSkip(animationId);
    }
}

/*
 * Wraps whichever one of four bundled Spine runtime skeletons is in use (4.1, 3.5.51, 3.2.01 or
 * 3.8.95) behind a single API. The constructor takes the skeleton from the first non-null runtime
 * wrapper of the given SpineSkeletonRI, so it fills at most one of the four skeleton fields. Each
 * method then forwards to the filled field through the same if/else chain. When no field is set, a
 * method does nothing or returns a neutral value (false, 0 or null). Bones are wrapped in BoneRI
 * lazily: the root bone once, and other bones by name through boneCache.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonRI {

    /**
     * Maps bone names to BoneRI wrappers so that repeated findBone calls hand back the same
     * wrapper; names that matched no bone are stored with a null value, and because findBone only
     * returns non-null cache hits, such names are searched again on every call.
     */
    public DictionaryKeyValueTyped<String, BoneRI> boneCache = new DictionaryKeyValueTyped<String, BoneRI>();
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton skeleton4_1;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton skeleton3_5_51;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton skeleton3_2_01;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton3_8_95;
    public SkeletonDataRI skeletonData;
    public SpineSkeletonRI spineSkeleton;
    public BoneRI rootBone;

    /**
     * Checks the runtimes in the order 4.1, 3.5.51, 3.2.01, 3.8.95; if the wrapper holds none of
     * them, all four skeleton fields stay null and every forwarding method becomes a no-op.
     */
    public SkeletonRI(SpineSkeletonRI spineSkeleton) {
        if(spineSkeleton.skeleton4_1 != null) skeleton4_1 = spineSkeleton.skeleton4_1.skeleton;
        else if(spineSkeleton.skeleton3_5_51 != null) skeleton3_5_51 = spineSkeleton.skeleton3_5_51.skeleton;
        else if(spineSkeleton.skeleton3_2_01 != null) skeleton3_2_01 = spineSkeleton.skeleton3_2_01.skeleton;
        else if(spineSkeleton.skeleton3_8_95 != null) skeleton3_8_95 = spineSkeleton.skeleton3_8_95.skeleton;
        // SkeletonDataRI receives this before spineSkeleton is assigned, so at that moment
        // this.spineSkeleton is still null while the runtime skeleton field is already set.
        skeletonData = new SkeletonDataRI(this);
        this.spineSkeleton = spineSkeleton;
    }

    public BoneRI getRootBone() {
        // Built on first use; if no runtime skeleton is set, rootBone stays null and creation is
        // retried on the next call.
        if(rootBone == null) {
            if (skeleton4_1 != null) rootBone = new BoneRI(skeleton4_1.getRootBone(), this);
            else if (skeleton3_5_51 != null) rootBone = new BoneRI(skeleton3_5_51.getRootBone(), this);
            else if (skeleton3_2_01 != null) rootBone = new BoneRI(skeleton3_2_01.getRootBone(), this);
            else if (skeleton3_8_95 != null) rootBone = new BoneRI(skeleton3_8_95.getRootBone(), this);

        }
        return rootBone;
    }
    public BoneRI findBone(String name)
    {
        // Only a non-null cached wrapper counts as a hit; a cached null falls through to a fresh
        // search.
        if(boneCache.get(name) != null)
            return boneCache.get(name);
        BoneRI bone = null;
        if(skeleton4_1 != null){
            Bone b4_1 = skeleton4_1.findBone(name);
            if(b4_1 != null)
                bone = new BoneRI(b4_1, this);
        }
        else if(skeleton3_5_51 != null){
            com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone b3_5_51 = skeleton3_5_51.findBone(name);
            if(b3_5_51 != null)
                bone = new BoneRI(b3_5_51, this);
        }
        else if(skeleton3_2_01 != null){
            com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone b3_2_01 = skeleton3_2_01.findBone(name);
            if(b3_2_01 != null)
                bone = new BoneRI(b3_2_01, this);
        }
        else if(skeleton3_8_95 != null){
            com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone b3_8_95 = skeleton3_8_95.findBone(name);
            if(b3_8_95 != null)
                bone = new BoneRI(b3_8_95, this);
        }
        // Stores the result even when it is null, so a later lookup for a missing name still
        // searches the runtime skeleton.
        boneCache.put(name, bone);
        return bone;
    }
    /**
     * Despite the parameter name, the string is looked up as a slot name, and the result is the
     * name of that slot's current attachment, or null when the slot shows nothing; the name must
     * match an existing slot, because findSlot's result is dereferenced without a check.
     */
    public String getSlotName(String bone){
        String slotName = null;
        if(skeleton4_1 != null) { if(skeleton4_1.findSlot(bone).getAttachment() != null) slotName = skeleton4_1.findSlot(bone).getAttachment().getName(); }
        else if(skeleton3_5_51 != null) { if(skeleton3_5_51.findSlot(bone).getAttachment() != null) slotName = skeleton3_5_51.findSlot(bone).getAttachment().getName(); }
        else if(skeleton3_2_01 != null) { if(skeleton3_2_01.findSlot(bone).getAttachment() != null) slotName = skeleton3_2_01.findSlot(bone).getAttachment().getName(); }
        else if(skeleton3_8_95 != null) { if(skeleton3_8_95.findSlot(bone).getAttachment() != null) slotName = skeleton3_8_95.findSlot(bone).getAttachment().getName(); }
        return slotName;
    }
    /**
     * The 4.1 and 3.8.95 runtimes express a horizontal flip as a negative scaleX (for example,
     * scaleX -1 gives true), while 3.5.51 and 3.2.01 keep a separate flipX flag.
     */
    public boolean isFlipped()
    {
        if(skeleton4_1 != null)
            return skeleton4_1.getScaleX() < 0;
        else if(skeleton3_5_51 != null)
            return skeleton3_5_51.getFlipX();
        else if(skeleton3_2_01 != null)
            return skeleton3_2_01.getFlipX();
        else if(skeleton3_8_95 != null)
            return skeleton3_8_95.getScaleX() < 0;
        return false;
    }
    public void setPosition(float x, float y)
    {
        if(skeleton4_1 != null)
            skeleton4_1.setPosition(x, y);
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setPosition(x, y);
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setPosition(x, y);
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setPosition(x, y);

    }
    /**
     * Returns 0 when no runtime skeleton is set, so it cannot be told apart from a skeleton that
     * really sits at x = 0; getY behaves the same way.
     */
    public float getX()
    {
        if(skeleton4_1 != null)
            return skeleton4_1.getX();
        else if(skeleton3_5_51 != null)
            return skeleton3_5_51.getX();
        else if(skeleton3_2_01 != null)
            return skeleton3_2_01.getX();
        else if(skeleton3_8_95 != null)
            return skeleton3_8_95.getX();
        return 0;
    }
    public float getY()
    {
        if(skeleton4_1 != null)
            return skeleton4_1.getY();
        else if(skeleton3_5_51 != null)
            return skeleton3_5_51.getY();
        else if(skeleton3_2_01 != null)
            return skeleton3_2_01.getY();
        else if(skeleton3_8_95 != null)
            return skeleton3_8_95.getY();
        return 0;
    }
    public void setX(float x)
    {
        if(skeleton4_1 != null)
            skeleton4_1.setX(x);
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setX(x);
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setX(x);
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setX(x);
    }
    public void setY(float y)
    {
        if(skeleton4_1 != null)
            skeleton4_1.setY(y);
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setY(y);
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setY(y);
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setY(y);
    }


    /**
     * In Spine, bone world positions come from this call, so it belongs after setPosition, setX,
     * setY or pose changes and before any bone world values are read.
     */
    public void updateWorldTransform() {
        if(skeleton4_1 != null)
            skeleton4_1.updateWorldTransform();
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.updateWorldTransform();
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.updateWorldTransform();
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.updateWorldTransform();
    }

    public void setToSetupPose() {
        if(skeleton4_1 != null)
            skeleton4_1.setToSetupPose();
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setToSetupPose();
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setToSetupPose();
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setToSetupPose();
    }

    /**
     * Returns null when no runtime skeleton is set, so callers must check the result before using
     * it.
     */
    public Color getColor() {
        if(skeleton4_1 != null)
            return skeleton4_1.getColor();
        else if(skeleton3_5_51 != null)
            return skeleton3_5_51.getColor();
        else if(skeleton3_2_01 != null)
            return skeleton3_2_01.getColor();
        else if(skeleton3_8_95 != null)
            return skeleton3_8_95.getColor();
        return null;
    }
    public void setAttachment(String slotName, String attachmentName)
    {
        if(skeleton4_1 != null)
            skeleton4_1.setAttachment(slotName, attachmentName);
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setAttachment(slotName, attachmentName);
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setAttachment(slotName, attachmentName);
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setAttachment(slotName, attachmentName);
    }

    public void setColor(Color color) {
        if(skeleton4_1 != null)
            skeleton4_1.setColor(color);
        else if(skeleton3_5_51 != null)
            skeleton3_5_51.setColor(color);
        else if(skeleton3_2_01 != null)
            skeleton3_2_01.setColor(color);
        else if(skeleton3_8_95 != null)
            skeleton3_8_95.setColor(color);
    }
}

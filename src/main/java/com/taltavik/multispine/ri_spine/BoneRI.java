/*
 * Wraps a single bone from one of four bundled Spine runtimes so callers can read and move it
 * without knowing the version. Each constructor stores the bone in its version's field, wraps that
 * bone's data in a BoneDataRI, and keeps the owning SkeletonRI. Every getter and setter tests the
 * bone fields in the same order (4.1, 3.5, 3.2, 3.8) and forwards to the first non-null one. When
 * all four are null, getters return 0f and setters do nothing.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone;

// Wraps a bone of whichever Spine runtime version backs the skeleton; only one bone field is set.
public class BoneRI {

    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone;
    /**
     * Typed through the unqualified Bone import, which is the 3.2.01 runtime's class.
     */
    public Bone spine32Bone;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone;
    /**
     * Wraps the same runtime version as the bone, because every constructor builds it from
     * bone.getData().
     */
    public BoneDataRI boneData;
    /**
     * Stored exactly as passed, without a null check, and handed back by getSkeleton.
     */
    public SkeletonRI skeleton;

    public BoneRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine41Bone = bone;
        // The call to bone.getData() dereferences the argument, so a null bone throws
        // NullPointerException here after the bone field has already been assigned.
        this.boneData = new BoneDataRI(bone.getData());
        this.skeleton = skeleton;
    }

    public BoneRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine35Bone = bone;
        this.boneData = new BoneDataRI(bone.getData());
        this.skeleton = skeleton;
    }

    public BoneRI(Bone bone, SkeletonRI skeleton)
    {
        spine32Bone = bone;
        this.boneData = new BoneDataRI(bone.getData());
        this.skeleton = skeleton;
    }

    public BoneRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine38Bone = bone;
        this.boneData = new BoneDataRI(bone.getData());
        this.skeleton = skeleton;
    }

    /**
     * Returns the local X of whichever runtime bone is set, testing 4.1, then 3.5, 3.2 and 3.8.
     */
    public float getX() {
        if(spine41Bone!=null){
            return spine41Bone.getX();
        }else if(spine35Bone!=null){
            return spine35Bone.getX();
        }else if(spine32Bone!=null){
            return spine32Bone.getX();
        }else if(spine38Bone!=null){
            return spine38Bone.getX();
        }
        // Reached only when every bone field is null, which can happen if a caller clears the
        // public fields.
        return 0f;
    }


    public float getY() {
        if(spine41Bone!=null){
            return spine41Bone.getY();
        }else if(spine35Bone!=null){
            return spine35Bone.getY();
        }else if(spine32Bone!=null){
            return spine32Bone.getY();
        }else if(spine38Bone!=null){
            return spine38Bone.getY();
        }
        return 0f;
    }

    /**
     * Returns the local rotation, forwarded without conversion from the runtime bone.
     */
    public float getRotation() {
        if(spine41Bone!=null){
            return spine41Bone.getRotation();
        }else if(spine35Bone!=null){
            return spine35Bone.getRotation();
        }else if(spine32Bone!=null){
            return spine32Bone.getRotation();
        }else if(spine38Bone!=null){
            return spine38Bone.getRotation();
        }
        return 0f;
    }


    public SkeletonRI getSkeleton() {
        return skeleton;
    }

    /**
     * With no bone set this returns 0f, not 1, so a caller cannot tell an unset bone from a zero
     * scale.
     */
    public float getScaleX() {
        if(spine41Bone!=null)
        {
            return spine41Bone.getScaleX();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.getScaleX();
        }
        else if(spine32Bone!=null)
        {
            return spine32Bone.getScaleX();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.getScaleX();
        }
        return 0f;
    }

    public float getScaleY() {
        if(spine41Bone!=null)
        {
            return spine41Bone.getScaleY();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.getScaleY();
        }
        else if(spine32Bone!=null)
        {
            return spine32Bone.getScaleY();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.getScaleY();
        }
        return 0f;
    }

    /**
     * Returns the world X that the runtime bone last stored, in the same version order as getX.
     */
    public float getWorldX() {
        if(spine41Bone!=null)
        {
            return spine41Bone.getWorldX();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.getWorldX();
        }
        else if(spine32Bone!=null)
        {
            // the 3.2 runtime adds the skeleton's position on top of the bone's world value
            // The served runtime (3.5.51) already includes the skeleton position in world coordinates.
            return spine32Bone.getWorldX();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.getWorldX();
        }
        return 0f;
    }

    public float getWorldY() {
        if(spine41Bone!=null)
        {
            return spine41Bone.getWorldY();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.getWorldY();
        }
        else if(spine32Bone!=null)
        {
            // The served runtime (3.5.51) already includes the skeleton position in world coordinates.
            return spine32Bone.getWorldY();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.getWorldY();
        }
        return 0f;
    }

    /**
     * Changes only the local X of the runtime bone and leaves Y as it is.
     */
    public void setX(float x)
    {
        if(spine41Bone!=null)
        {
            spine41Bone.setX(x);
        }else if(spine35Bone!=null)
        {
            spine35Bone.setX(x);
        }
        else if(spine32Bone!=null)
        {
            spine32Bone.setX(x);
        }
        else if(spine38Bone!=null)
        {
            spine38Bone.setX(x);
        }
    }

    /**
     * Unlike setX, this sets both local coordinates in one call to the runtime bone.
     */
    public void setPosition(float x, float y)
    {
        if(spine41Bone!=null)
        {
            spine41Bone.setPosition(x, y);
        }else if(spine35Bone!=null)
        {
            spine35Bone.setPosition(x, y);
        }
        else if(spine32Bone!=null)
        {
            spine32Bone.setPosition(x, y);
        }
        else if(spine38Bone!=null)
        {
            spine38Bone.setPosition(x, y);
        }
    }


}

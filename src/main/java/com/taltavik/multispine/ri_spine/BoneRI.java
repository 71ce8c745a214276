package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Bone;

// Wraps a bone of whichever Spine runtime version backs the skeleton; only one bone field is set.
public class BoneRI {

    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone spine35Bone;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone spine41Bone;
    public Bone spine32Bone;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone spine38Bone;
    public BoneDataRI boneData;
    public SkeletonRI skeleton;

    public BoneRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine41Bone = bone;
        // The bone data wrapper is built from the bone itself, so it always matches the bone's
        // runtime version.
        this.boneData = new BoneDataRI(bone.f());
        this.skeleton = skeleton;
    }

    public BoneRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine35Bone = bone;
        this.boneData = new BoneDataRI(bone.f());
        this.skeleton = skeleton;
    }

    public BoneRI(Bone bone, SkeletonRI skeleton)
    {
        spine32Bone = bone;
        // The 3.2 bone exposes its data through a differently named accessor than the other
        // versions.
        this.boneData = new BoneDataRI(bone.a());
        this.skeleton = skeleton;
    }

    public BoneRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Bone bone, SkeletonRI skeleton)
    {
        spine38Bone = bone;
        this.boneData = new BoneDataRI(bone.f());
        this.skeleton = skeleton;
    }

    /**
     * Local x. Checks the versions in a fixed order and returns 0 if no bone is set, so a blank
     * wrapper reads as the origin.
     */
    public float getX() {
        if(spine41Bone!=null){
            return spine41Bone.g();
        }else if(spine35Bone!=null){
            return spine35Bone.g();
        }else if(spine32Bone!=null){
            return spine32Bone.f();
        }else if(spine38Bone!=null){
            return spine38Bone.g();
        }
        return 0f;
    }


    public float getY() {
        if(spine41Bone!=null){
            return spine41Bone.h();
        }else if(spine35Bone!=null){
            return spine35Bone.h();
        }else if(spine32Bone!=null){
            return spine32Bone.g();
        }else if(spine38Bone!=null){
            return spine38Bone.h();
        }
        return 0f;
    }

    /**
     * Local rotation, read from whichever version's bone is set; returns 0 when none is set.
     */
    public float getRotation() {
        if(spine41Bone!=null){
            return spine41Bone.i();
        }else if(spine35Bone!=null){
            return spine35Bone.i();
        }else if(spine32Bone!=null){
            return spine32Bone.h();
        }else if(spine38Bone!=null){
            return spine38Bone.i();
        }
        return 0f;
    }


    public SkeletonRI getSkeleton() {
        return skeleton;
    }

    /**
     * Returns 0 when no bone is set, not 1, so callers scaling by this value collapse to nothing.
     */
    public float getScaleX() {
        if(spine41Bone!=null)
        {
            return spine41Bone.j();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.k();
        }
        else if(spine32Bone!=null)
        {
            return spine32Bone.k();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.j();
        }
        return 0f;
    }

    /**
     * World x. The 3.2 value alone is relative to the skeleton, so the skeleton's x is added to
     * make all versions agree.
     */
    public float getWorldX() {
        if(spine41Bone!=null)
        {
            return spine41Bone.k();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.m();
        }
        else if(spine32Bone!=null)
        {
            // the 3.2 runtime adds the skeleton's position on top of the bone's world value
            return spine32Bone.m() + spine32Bone.i().i();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.k();
        }
        return 0f;
    }

    /**
     * Same as getWorldX: for 3.2 the skeleton's y is added so all versions return comparable
     * values.
     */
    public float getWorldY() {
        if(spine41Bone!=null)
        {
            return spine41Bone.l();
        }else if(spine35Bone!=null)
        {
            return spine35Bone.n();
        }
        else if(spine32Bone!=null)
        {
            return spine32Bone.n() + spine32Bone.i().j();
        }
        else if(spine38Bone!=null)
        {
            return spine38Bone.l();
        }
        return 0f;
    }

    /**
     * Sets only the local x of the set bone; does nothing if no bone is set.
     */
    public void setX(float x)
    {
        if(spine41Bone!=null)
        {
            spine41Bone.n(x);
        }else if(spine35Bone!=null)
        {
            spine35Bone.p(x);
        }
        else if(spine32Bone!=null)
        {
            spine32Bone.r(x);
        }
        else if(spine38Bone!=null)
        {
            spine38Bone.n(x);
        }
    }

    /**
     * Sets local x and y together; does nothing if no bone is set.
     */
    public void setPosition(float x, float y)
    {
        if(spine41Bone!=null)
        {
            spine41Bone.o(x, y);
        }else if(spine35Bone!=null)
        {
            spine35Bone.q(x, y);
        }
        else if(spine32Bone!=null)
        {
            spine32Bone.s(x, y);
        }
        else if(spine38Bone!=null)
        {
            spine38Bone.o(x, y);
        }
    }


}

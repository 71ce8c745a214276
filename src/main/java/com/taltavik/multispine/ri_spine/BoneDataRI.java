/*
 * Wraps a BoneData from one of four bundled Spine runtime packages. Each constructor overload
 * assigns only the field of its own version and leaves the other three null, so a reader tells the
 * version by which field is non-null.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.BoneData;

// Holds the bone data of exactly one of the supported Spine runtime versions.
public class BoneDataRI {

    /**
     * Typed through the unqualified BoneData import, which is the 3.2.01 runtime's class.
     */
    public BoneData spine32Data;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData spine35Data;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData spine41Data;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData spine38Data;

    public BoneDataRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData boneData){
        spine41Data = boneData;

    }
    public BoneDataRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData boneData){
        spine35Data = boneData;
    }

    public BoneDataRI(BoneData boneData){
        spine32Data = boneData;
    }

    public BoneDataRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData boneData){
        spine38Data = boneData;

    }
}

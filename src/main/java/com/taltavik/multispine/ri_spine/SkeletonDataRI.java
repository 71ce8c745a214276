/*
 * Picks the runtime version from a SkeletonRI by testing its skeleton fields in the order 4.1,
 * 3.5.51, 3.2.01, 3.8.95. It stores the first non-null skeleton's data in the matching field and
 * wraps that data's default skin in a SkinRI. The other three data fields stay null.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;

// Holds the skeleton data and skin of whichever Spine runtime version backs the skeleton.
public class SkeletonDataRI {
    public SkeletonData spine41Data;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData spine35Data;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData spine32Data;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData spine38Data;

    /**
     * Stays null when the SkeletonRI has no runtime skeleton set, because no branch of the
     * constructor runs.
     */
    public SkinRI skin;

    public SkeletonDataRI(SkeletonRI skeleton) {
        Skeleton skeleton41 = skeleton.skeleton4_1;
        if (skeleton41 != null) {
            spine41Data = skeleton41.getData();
            skin = new SkinRI(spine41Data.getDefaultSkin());
        } else if (skeleton.skeleton3_5_51 != null) {
            spine35Data = skeleton.skeleton3_5_51.getData();
            skin = new SkinRI(spine35Data.getDefaultSkin());
        } else if (skeleton.skeleton3_2_01 != null) {
            spine32Data = skeleton.skeleton3_2_01.getData();
            skin = new SkinRI(spine32Data.getDefaultSkin());
        } else if (skeleton.skeleton3_8_95 != null) {
            spine38Data = skeleton.skeleton3_8_95.getData();
            skin = new SkinRI(spine38Data.getDefaultSkin());
        }
    }
}

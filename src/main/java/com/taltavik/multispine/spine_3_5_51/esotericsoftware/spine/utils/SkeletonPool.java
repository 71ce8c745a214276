/*
 * A libGDX Pool of Skeletons. When the pool is empty it builds a new Skeleton from skeletonData,
 * so skeletonData must be assigned before the first obtain.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.badlogic.gdx.utils.Pool;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;

public class SkeletonPool extends Pool<Skeleton> {
    public SkeletonData skeletonData;

    @Override
    public Skeleton newObject() {
        return new Skeleton(this.skeletonData);
    }
}

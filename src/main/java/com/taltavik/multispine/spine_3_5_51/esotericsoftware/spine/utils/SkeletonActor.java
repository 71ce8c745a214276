/*
 * A scene2d Actor that holds an AnimationState, a SkeletonRenderer and a Skeleton in public fields
 * with accessors. The code here only stores and returns these objects; it does not update or draw
 * them.
 */
package com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;

public class SkeletonActor extends Actor {
    public AnimationState state;
    public SkeletonRenderer renderer;
    public Skeleton skeleton;

    public AnimationState getState() {
        return this.state;
    }

    public Skeleton getSkeleton() {
        return this.skeleton;
    }

    public void setState(AnimationState animationState) {
        this.state = animationState;
    }

    /**
     * The renderer has a setter but no getter, so it can only be read through the public field.
     */
    public void setRenderer(SkeletonRenderer skeletonRenderer) {
        this.renderer = skeletonRenderer;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }
}

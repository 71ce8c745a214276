/*
 * Callbacks for skeleton animations: interruption, completion of a skeleton's animation state, and
 * named timed events.
 */
package com.taltavik.platform;

public interface AnimationEventListener {
    public void animationInterruptedOfSkeleton(int animationId, int skeletonIndex);

    public void animationStateCompleteOfSkeleton(int skeletonIndex);

    public void animationEventOfSkeleton(int animationId, float time, String eventName);
}

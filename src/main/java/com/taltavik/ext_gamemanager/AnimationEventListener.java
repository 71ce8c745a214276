/*
 * Callbacks that a skeleton animation owner implements to hear of track events, interruptions
 * between two tracks, and track completion.
 */
package com.taltavik.ext_gamemanager;

public interface AnimationEventListener {

    /**
     * Function calls on any skeleton event.
     */
    void animationEventOfSkeleton(int trackEntry, float eventNameID, String eventIntValue);
    void animationInterruptedOfSkeleton(int lastPlayingTrack, int trackToInterruptWith);
    void animationStateCompleteOfSkeleton(int trackEntry);

}

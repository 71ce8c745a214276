/*
 * Timeline that triggers animation changes on the entity, once per key frame, instead of blending
 * any value between key frames.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class AnimationStateCinematicTimeLine extends CinematicTimeLine {

    public AnimationStateCinematicTimeLine() {
        type = TimeLineType.ANIMATION;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        // Fires only on frame frameIndex - 1, so a key at frame 10 starts its animation when frame
        // 9 is applied.
        if (frameNumber == currentKeyFrame.frameIndex -1) {
            entity.gameObject.animation.setAnimation(currentKeyFrame.repeatCount, currentKeyFrame.looping, currentKeyFrame.actionId);
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}

/*
 * Timeline that turns an entity's rotation toward each key frame's frameDuration value, either
 * linearly, along a Bezier curve, or in one step.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class RotationCinematicTimeLine extends  CinematicTimeLine{

    public RotationCinematicTimeLine() {
        type = TimeLineType.ROTATION;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        switch (interpolationMode) {
            case 0 -> {
                // Remaining angle divided by the frames left; for example, 0 toward 90 with 3
                // frames left steps by 30.
                float _dz = (currentKeyFrame.frameDuration - entity.rotation) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                entity.rotation += _dz;
            }
            // Uses the keyValues[0] handles the same way the location timeline uses them for x,
            // and sets rotation to the curve value.
            case 2 -> {

                if (previousKeyFrame != null && previousKeyFrame.frameIndex != currentKeyFrame.frameIndex) {
                    float _dz = cubicBezier((frameNumber - previousKeyFrame.frameIndex) / (float) (currentKeyFrame.frameIndex - previousKeyFrame.frameIndex), previousKeyFrame.frameIndex, previousKeyFrame.frameDuration, previousKeyFrame.keyValues[0][2], previousKeyFrame.keyValues[0][3], currentKeyFrame.keyValues[0][0], currentKeyFrame.keyValues[0][1], currentKeyFrame.frameIndex, currentKeyFrame.frameDuration) - entity.rotation;
                    entity.rotation += _dz;
                }
            }
            case 1 -> {
                if (frameNumber == currentKeyFrame.frameIndex -1) {
                    entity.rotation = currentKeyFrame.frameDuration;
                }
            }
        }
    }
    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
        // Unlike the other timelines, this also clears previousKeyFrame, so Bezier mode does
        // nothing until advanceKeyFrame sets a previous key.
        previousKeyFrame = null;
    }
}

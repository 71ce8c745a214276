/*
 * Timeline that scales an entity toward key frame sizes read from startTime and endTime. Their
 * magnitudes become the scale, and the sign of startTime sets the facing through setFacing.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;

public class ScaleCinematicTimeLine extends  CinematicTimeLine{

    public ScaleCinematicTimeLine() {
        type = TimeLineType.SCALE;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        switch (interpolationMode) {
            case 0 -> {
                //Reduce the distance in steps till the destination.
                float _dz = 0, _dy = 0;
                // Works on magnitudes: current scaleX 1 with key startTime -2 at frame 10 and
                // frame 8 gives (2 - 1) / 2 = 0.5, so the scale becomes 1.5 with facing taken from
                // the sign of -2.
                float scaleX = entity.getScaleX();
                float scaleY = entity.getScaleY();

                _dz = (Math.abs(currentKeyFrame.startTime) - Math.abs(scaleX)) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                _dy = (Math.abs(currentKeyFrame.endTime) - Math.abs(scaleY)) / Math.abs(currentKeyFrame.frameIndex - frameNumber);

                // Facing jumps straight to the target key's sign on every linear step rather than
                // blending.
                entity.setFacing(Utility.signNonZero(currentKeyFrame.startTime));
                entity.setScale(Math.abs(scaleX + _dz), Math.abs(scaleY + _dy));
            }
            case 2 -> {
                float _dz = 0, _dy = 0;
                // Because the step is taken from position and added back to it, setScale receives
                // the absolute curve value itself: position.x + (B - position.x) = B. The handles
                // come from keyValues in the same way as in the location Bezier.
                if (previousKeyFrame != null && previousKeyFrame.frameIndex != currentKeyFrame.frameIndex) {
                    // Bezier scale measures the step from position rather than current scale, and
                    // passes setScale the absolute value.
                    _dz = cubicBezier((frameNumber - previousKeyFrame.frameIndex) / (float) (currentKeyFrame.frameIndex - previousKeyFrame.frameIndex), previousKeyFrame.frameIndex, previousKeyFrame.startTime, previousKeyFrame.keyValues[0][2], previousKeyFrame.keyValues[0][3], currentKeyFrame.keyValues[0][0], currentKeyFrame.keyValues[0][1], currentKeyFrame.frameIndex, currentKeyFrame.startTime) - entity.position.x;
                    _dy = cubicBezier((frameNumber - previousKeyFrame.frameIndex) / (float) (currentKeyFrame.frameIndex - previousKeyFrame.frameIndex), previousKeyFrame.frameIndex, previousKeyFrame.endTime, previousKeyFrame.keyValues[1][2], previousKeyFrame.keyValues[1][3], currentKeyFrame.keyValues[1][0], currentKeyFrame.keyValues[1][1], currentKeyFrame.frameIndex, currentKeyFrame.endTime) - entity.position.y;

                    entity.setFacing(Utility.signNonZero(currentKeyFrame.startTime));
                    entity.setScale(Math.abs(entity.position.x + _dz), Math.abs(entity.position.y + _dy));
                }
            }
            // Snaps to the key's magnitudes and facing on frame frameIndex - 1.
            case 1 -> {
                if (frameNumber == currentKeyFrame.frameIndex -1) {
                    entity.setFacing(Utility.signNonZero(currentKeyFrame.startTime));
                    entity.setScale(Math.abs(currentKeyFrame.startTime), Math.abs(currentKeyFrame.endTime));
                }
            }
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}

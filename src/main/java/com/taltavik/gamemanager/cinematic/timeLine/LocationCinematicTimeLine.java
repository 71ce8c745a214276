/*
 * Timeline that moves an entity toward key frame positions, reading x from startTime, y from
 * endTime and z from frameDuration. Whenever z is set, drawOrder is set equal to it.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class LocationCinematicTimeLine extends  CinematicTimeLine {

    public LocationCinematicTimeLine() {
        type = TimeLineType.LOCATION;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        switch (interpolationMode) {
            // Linear mode: each call covers the remaining distance divided by the frames left to
            // the key, so the target is reached on frame frameIndex - 1.
            case 0 -> {
                //Reduce the distance in steps till the destination.
                float _dx = (currentKeyFrame.startTime - entity.position.x) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                float _dy = (currentKeyFrame.endTime - entity.position.y) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                float _dz = (currentKeyFrame.frameDuration - entity.position.z) / Math.abs(currentKeyFrame.frameIndex - frameNumber);

                entity.position.x += _dx;
                entity.position.y += _dy;
                entity.position.z += _dz;
                entity.drawOrder = entity.position.z;
            }
            // Bezier mode eases only x and y, leaving z and drawOrder unchanged. t is the share of
            // the key span covered, so previous key 10, current key 20 and frame 15 give 0.5. The
            // curve runs from the previous value through previous keyValues[axis][3] and current
            // keyValues[axis][1] to the current value, and subtracting then adding the position
            // sets it to the curve value.
            case 2 -> {
                // Needs a previous key and a non-zero span, since the span is the divisor of t.
                if(previousKeyFrame!=null && previousKeyFrame.frameIndex != currentKeyFrame.frameIndex) {
                    float _dx = cubicBezier((frameNumber - previousKeyFrame.frameIndex) / (float) (currentKeyFrame.frameIndex - previousKeyFrame.frameIndex), previousKeyFrame.frameIndex, previousKeyFrame.startTime, previousKeyFrame.keyValues[0][2], previousKeyFrame.keyValues[0][3], currentKeyFrame.keyValues[0][0], currentKeyFrame.keyValues[0][1], currentKeyFrame.frameIndex, currentKeyFrame.startTime) - entity.position.x;
                    float _dy = cubicBezier((frameNumber - previousKeyFrame.frameIndex) / (float) (currentKeyFrame.frameIndex - previousKeyFrame.frameIndex), previousKeyFrame.frameIndex, previousKeyFrame.endTime, previousKeyFrame.keyValues[1][2], previousKeyFrame.keyValues[1][3], currentKeyFrame.keyValues[1][0], currentKeyFrame.keyValues[1][1], currentKeyFrame.frameIndex, currentKeyFrame.endTime) - entity.position.y;

                    entity.position.x += _dx;
                    entity.position.y += _dy;
                }
            }
            case 1 -> {
                if (frameNumber == currentKeyFrame.frameIndex -1) {
                    entity.position.x = currentKeyFrame.startTime;
                    entity.position.y = currentKeyFrame.endTime;
                    entity.position.z = currentKeyFrame.frameDuration;
                    entity.drawOrder = entity.position.z;
                }
            }
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}

/*
 * Timeline that drives an entity's RGBA tint toward key frame targets held in offsetX, offsetY,
 * scaleX and scaleY.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class ColorCinematicTimeLine extends  CinematicTimeLine {

    public ColorCinematicTimeLine() {
        type = TimeLineType.COLOR;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        switch (interpolationMode){
            // Each call moves every channel by its remaining gap divided by the frames left. For
            // example, r 0.2 toward 1.0 with the key at frame 10 gives 0.4 on frame 6, then 0.6,
            // 0.8, and 1.0 on frame 9.
            case 0 -> {
                //value based interpolation for color, setting of value between the set values
                float colorD1 = (currentKeyFrame.offsetX - entity.tintColor.r) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                float colorD2 = (currentKeyFrame.offsetY - entity.tintColor.g) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                float colorD3 = (currentKeyFrame.scaleX - entity.tintColor.b) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                float colorD4 = (currentKeyFrame.scaleY - entity.tintColor.a) / Math.abs(currentKeyFrame.frameIndex - frameNumber);
                entity.tintColor.r += colorD1;
                entity.tintColor.g += colorD2;
                entity.tintColor.b += colorD3;
                entity.tintColor.a += colorD4;
            }
            // Sets the tint in one step on frame frameIndex - 1; Bezier mode has no case here, so
            // in that mode the tint stays put.
            case 1 -> {
                if (frameNumber == currentKeyFrame.frameIndex -1) {
                    //no interpolation
                    entity.tintColor.r = currentKeyFrame.offsetX;
                    entity.tintColor.g = currentKeyFrame.offsetY;
                    entity.tintColor.b = currentKeyFrame.scaleX;
                    entity.tintColor.a = currentKeyFrame.scaleY;
                }
            }
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}

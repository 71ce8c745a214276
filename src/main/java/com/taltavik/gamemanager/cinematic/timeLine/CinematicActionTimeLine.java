/*
 * Timeline that forwards scripted events to the entity, passing each key frame's event and target
 * names to onCinematicAction.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class CinematicActionTimeLine extends  CinematicTimeLine{

    public CinematicActionTimeLine() {
        type = TimeLineType.ACTION;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        // Fires once, on frame frameIndex - 1, like the other one-shot timelines.
        if(frameNumber == currentKeyFrame.frameIndex -1) {
            entity.onCinematicAction(currentKeyFrame.event, currentKeyFrame.targetNames);
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}

/*
 * Grids of sprite frames with matching frame times and an event listener; deallocate disposes the
 * frames and drops every reference.
 */
package com.taltavik.ext_gamemanager;

public class FrameAnimation {
    public SpriteFrame[][] frames;
    public int[][] frameTimes;
    public AnimationEventListener eventListener;

    public void deallocate() {
        if(frames!=null) {
            SpriteFrame.disposeFrames(frames);
        }
        frames = null;
        eventListener = null;
        frameTimes = null;
    }
}

/*
 * Plays sprite animations from clips kept as rows of SpriteFrame arrays, each with a matching row
 * of frame durations. Clips are added by addFrames, or by addBitmaps, which wraps bitmaps through
 * createFrames. setAnimation picks the row, and each update call advances currentFrame once the
 * frame's duration, scaled by the entity's deltaTime, has passed. At the end of a row the frame
 * wraps to 0 and loopCount counts down.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Frame-by-frame animation that holds one row of frames and per-frame durations for each added
 * clip. The loopCount counts loops still to play, and 0 stops updates.
 */
public class FrameAnimation extends Animation {
    public long lastFrameTime;
    /**
     * Parallel to frames: row i holds clip i's per-frame times in milliseconds. A value of -1
     * holds the clip on that frame.
     */
    public int[][] frameDurations;
    /**
     * Set while deallocation runs, so a nested call during super._deallocateClass returns at once.
     */
    public boolean clearing = false;

    /**
     * Starts with one empty row, so the first added clip fills slot 0 without a resize. loopCount
     * -1 never reaches 0, so the clip loops until setAnimation gives a count.
     */
    public FrameAnimation(Entity e) {
        super();
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        lastFrameTime = System.currentTimeMillis();
        loopCount = -1;
        entity = e;
    }

    @Override
    public void _deallocateClass() {
        if (clearing) return;
        clearing = true;
        frameDurations = null;
        super._deallocateClass();
        clearing = false;
    }

    @Override
    public void addFrames(SpriteFrame[] frames, int duration) {
        // Only the first clip reuses the constructor's empty row. After that, both matrices are
        // resized together so their row counts stay equal.
        if (this.frames[this.frames.length - 1] != null) {
            this.frames = Utility.resizeFrameMatrix(this.frames, 1);
            frameDurations = Utility.resizeIntMatrix(frameDurations, 1);
        }
        this.frames[this.frames.length - 1] = frames;

        int[] frameDuration = new int[frames.length];
        // Integer division: 1000 ms over 3 frames gives 333 each, and the remainder is dropped. An
        // empty array skips the loop, so no division by zero happens.
        for (int i = 0; i < frames.length; i++) {
            frameDuration[i] = duration / frames.length;
        }
        frameDurations[frameDurations.length - 1] = frameDuration;
    }

    @Override
    public int getFrameHeight() {
        return frames[currentAnimation][currentFrame].trimHeight;
    }

    @Override
    public int getFrameWidth() {
        return frames[currentAnimation][currentFrame].trimWidth;
    }

    @Override
    public void deallocate() {
        frames = null;
        entity = null;
        frameDurations = null;
    }

    @Override
    public void setAnimation(int frameNum, boolean continueIfPlaying, int loopCount) {

        // The frame is restarted unless the same clip is requested with continueIfPlaying false.
        // In that case the frame, loopCount and timer stay as they are.
        if ((currentAnimation == frameNum && continueIfPlaying == true) || currentAnimation != frameNum) {
            currentFrame = 0;
            this.loopCount = loopCount;
            lastFrameTime = System.currentTimeMillis();
        }
        currentAnimation = frameNum;
    }

    @Override
    public void setState(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public void update() {


        if (loopCount == 0) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        float speed = 1f;

        // Example: a 100 ms frame takes 50 ms at deltaTime 2 and 200 ms at 0.5. At deltaTime 0,
        // 1/speed is infinite, so the frame never advances.
        if (entity != null) {
            speed = entity.deltaTime;
        }

        int frameTime = frameDurations[currentAnimation][currentFrame];
        if (frameTime == -1) {
            return;
        }

        if (currentTime - lastFrameTime > (frameTime * (1 / speed))) {

            currentFrame++;
            // The timer resets to now, so each update advances at most one frame, however long the
            // gap was.
            lastFrameTime = currentTime;

            if (currentFrame >= frames[currentAnimation].length) {
                currentFrame = 0;
                // Each full pass uses one loop. The entity is notified when the count reaches 0,
                // while a negative start loopCount keeps looping.
                loopCount--;
                if (entity != null && loopCount == 0) {
                    entity.animationStateComplete(currentAnimation);
                }
            }
        }
    }

    @Override
    public void setFrame(int frameNum) {
        update();
    }

    @Override
    public void setLooping(boolean val) {
        update();
    }

    public void addBitmaps(Bitmap[] frames, int duration) {

        if (this.frames[this.frames.length - 1] != null) {
            this.frames = Utility.resizeFrameMatrix(this.frames, 1);
            frameDurations = Utility.resizeIntMatrix(frameDurations, 1);
        }

        this.frames[this.frames.length - 1] = createFrames(frames);

        int[] frameDuration = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            frameDuration[i] = duration / frames.length;
        }
        frameDurations[frameDurations.length - 1] = frameDuration;
    }

    /**
     * Each bitmap becomes a frame with zero trim offset and its full size, so a 64x32 bitmap
     * reports a width of 64 and a height of 32.
     */
    public final SpriteFrame[] createFrames(Bitmap[] bitmaps) {
        SpriteFrame[] f = new SpriteFrame[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            SpriteFrame fr = new SpriteFrame();
            f[i] = fr;
            fr.image = bitmaps[i];
            fr.trimX = 0;
            fr.trimY = 0;
            fr.trimWidth = bitmaps[i].getWidth();
            f[i].trimHeight = bitmaps[i].getHeight();
        }

        return f;
    }
}

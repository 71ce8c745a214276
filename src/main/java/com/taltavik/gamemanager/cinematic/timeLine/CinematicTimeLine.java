/*
 * Abstract base for per-property cinematic timelines, holding a key frame array plus a current and
 * previous key that subclasses read in applyFrame. advanceKeyFrame steps that pair one key at a
 * time and copies the type of the key being left into interpolationMode. That mode picks the
 * linear, constant or Bezier branch in the subclasses.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.KeyFrame;

public abstract  class CinematicTimeLine {
    public enum TimeLineType {
        ANIMATION,
        AUDIO,
        ACTION,
        COLOR,
        LOCATION,
        ROTATION,
        SCALE,
        UV,
        VERTEX;

        public static TimeLineType[] allTypes(){
            return new TimeLineType[]{ANIMATION,
                    AUDIO,
                    ACTION,
                    COLOR,
                    LOCATION,
                    ROTATION,
                    SCALE,
                    UV,
                    VERTEX};
        }
    }
    public KeyFrame[] keyFrames;
    public KeyFrame previousKeyFrame;
    public KeyFrame currentKeyFrame;
    public int index;
    public TimeLineType type;
    public int interpolationMode = 0;       // 0 - Linear, 1 - Constant(No interpolation), 2 - Bezier

    /**
     * Clears references and releases both tracked key frames; the releasing flag stops a
     * re-entrant call from running the body twice.
     */
    public void release() {
        if (releasing) return;

        releasing = true;
        keyFrames = null;

        if(previousKeyFrame!=null) {
            previousKeyFrame.release();
        }
        previousKeyFrame = null;

        if(currentKeyFrame!=null) {
            currentKeyFrame.release();
        }
        currentKeyFrame = null;

        type = null;

        releasing = false;
    }

    /**
     * Evaluates a cubic Bezier at position t in 0..1 from control points time0, value1, time1 and
     * time2; the other arguments are not read and p0 is overwritten. At t 0.5 with points 0, 0,
     * 10, 10 the result is 0.125*0 + 0.375*0 + 0.375*10 + 0.125*10 = 5.
     */
    public float cubicBezier(float position, float p0, float time0, float value0, float value1, float p1, float time1, float p2, float time2) {
        float oneMinusU = (1 - position);
        float tt = position * position;
        float ttt = tt * position;
        float uu = oneMinusU * oneMinusU;
        float uuu = uu * oneMinusU;

        p0 = uuu * time0;
        p0 += 3 * uu * position * value1;  //(3 * u*u*t*P1)
        p0 += 3 * oneMinusU * tt * time1;  //(3 * u*t*t*P2)
        p0 += ttt * time2;
        return p0;
    }

    /**
     * A key's interpolation field holds its array index, set by sortKeyFrames. Once the frame
     * reaches the current key in the playback direction, the method moves exactly one key; for
     * example, keys at 0, 10 and 20 played forward at frame 12 with current key 10 move to 20.
     * Returns false only at the last key going forward or the first key going back.
     */
    public boolean advanceKeyFrame(int frame, int direction, Cinematic cinematic, Entity entity) {
        if (frame * direction >= currentKeyFrame.frameIndex * direction) {
            if ((direction == 1 && currentKeyFrame.interpolation == (keyFrames.length - 1)) ||
                    (direction == -1 && currentKeyFrame.interpolation == (0))) {
                return false;
            } else {
                previousKeyFrame = currentKeyFrame;
                interpolationMode = currentKeyFrame.type;
                currentKeyFrame = keyFrames[currentKeyFrame.interpolation + direction];
                if (currentKeyFrame != null && previousKeyFrame != null && currentKeyFrame.frameIndex - previousKeyFrame.frameIndex == 0) {
                    GameError.logError("Key at same Index in cinematic " + cinematic.name + " for " + entity.name + " at " + currentKeyFrame.frameIndex + " : " +this.getClass().getSimpleName() );
                }
            }
        }
        return true;
    }

    public abstract void applyFrame(Entity entity, int frameNumber);

    /**
     * A frameNumber of -1 jumps to the last key; any other value restarts from the first key and
     * is not used otherwise.
     */
    public void seekKeyFrame(int frameNumber) {
        if(frameNumber ==-1){
            currentKeyFrame = keyFrames[keyFrames.length - 1] ;
        }else {
            setFirstKeyFrame();
        }
    }

    public abstract void setFirstKeyFrame();

    public void swapKeyFrames() {
        KeyFrame temp = currentKeyFrame;
        currentKeyFrame = previousKeyFrame;
        previousKeyFrame = temp;
    }

    /**
     * Exchange sort by ascending frameIndex; each swap writes the two keys' new array positions
     * into interpolation for advanceKeyFrame.
     */
    public void sortKeyFrames() {
        if (keyFrames == null) return;

        for (int i = 0; i < keyFrames.length; i++) {
            for (int j = i + 1; j < keyFrames.length; j++) {
                if (keyFrames[i].frameIndex >= keyFrames[j].frameIndex) {
                    KeyFrame temp = keyFrames[i];
                    keyFrames[i] = keyFrames[j];
                    keyFrames[j] = temp;
                    keyFrames[i].interpolation = i;
                    keyFrames[j].interpolation = j;
                }
            }
        }
    }

    public void onSleep(Entity entity) {

    }

    public boolean releasing = false;
}

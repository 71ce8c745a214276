/*
 * Records one touch position per frame in a ring buffer. Every other inherited array is nulled, so
 * only posX and posY hold data.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.util.Arrays;

public class TouchDataContainer extends RecorderDataContainer
{

    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7329685098267757690L;

    public TouchDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        resourceIndex = null;
        rotation = null;
        scaleY = null;
        scaleX = null;
        drawOrder = null;
        Arrays.fill(posX,(short) 0);
        Arrays.fill(posY,(short) 0);
    }

    @Override
    public void initialize(String containerUUID, long firstFrameNumber)
    {
        // Only delegates to the base method. Because resourceIndex is null, the base method skips
        // its reset, and position slots keep values from earlier use until they are overwritten.
        super.initialize(containerUUID, firstFrameNumber);
    }

    /**
     * Coordinates are truncated toward zero into shorts, so 12.9 becomes 12; values outside the
     * short range wrap.
     */
    public void record( long currentTime , float posX , float posY)
    {
        currentFrame = (short)((currentTime - firstFrameNumber) % RecorderConfig.recordingBufferFrames);
        lastFrameNumber = currentTime;
        this.posX[currentFrame] = (short) posX;
        this.posY[currentFrame] = (short) posY;
    }

}

/*
 * Records the camera's position, horizontal scale and viewport size each frame in the shared
 * ring-buffer layout, and drops the inherited arrays a camera does not fill.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class CameraDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6629685098267757690L;
    public short[] width;
    public short[] height;

    public CameraDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        width = new short[RecorderConfig.recordingBufferFrames];
        height = new short[RecorderConfig.recordingBufferFrames];
        // Nulled fields are written as null references when the object is serialized, and record
        // below never touches them.
        drawOrder = null;
        rotation = null;
        scaleY = null;
        resourceIndex = null;
    }

    /**
     * Does not call super.record, which would write to the nulled rotation, scaleY and drawOrder
     * arrays, so it repeats the slot arithmetic itself. Width and height are stored unchanged.
     */
    public void record(long currentTime, float posX , float posY , float scaleX , short width , short height)
    {
       currentFrame = (short)((currentTime - firstFrameNumber) % RecorderConfig.recordingBufferFrames);
       lastFrameNumber = currentTime;
       this.posX[currentFrame] = (short) posX;
       this.posY[currentFrame] = (short) posY;
       this.scaleX[currentFrame] = (short) (scaleX * 100);
       this.width[currentFrame] = width;
       this.height[currentFrame] = height;
    }

    @Override
    public byte[] serialize()
    {
        return super.serialize();
    }
}

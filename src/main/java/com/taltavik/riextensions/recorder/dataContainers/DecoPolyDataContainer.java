/*
 * Records a decorative polygon's position, rotation and draw order each frame, plus its resource
 * name index, with both scale arrays removed.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class DecoPolyDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6729685098267757690L;

    public DecoPolyDataContainer (int size)
    {
        super(size);
        scaleY = null;
        scaleX = null;
    }

    /**
     * The slot is (currentTime - firstFrameNumber) modulo recordingBufferFrames. With 300 buffer
     * frames and firstFrameNumber 1000, time 1305 writes slot 5 and overwrites the frame from time
     * 1005. Rotation and priority are ints narrowed to short.
     */
    public void record(long currentTime , String metaData , MetaDataContainer metaDataContainer , float posX , float posY , int rot ,int drawPriority)
    {
        currentFrame = (short)((currentTime - firstFrameNumber) % RecorderConfig.recordingBufferFrames);
        lastFrameNumber = currentTime;

        this.posX[currentFrame] = (short) posX;
        this.posY[currentFrame] = (short) posY;
        this.rotation[currentFrame] = (short) rot;
        drawOrder[currentFrame] = (short)drawPriority;
        // Looks up the name and appends it if absent, as the other containers do; a full table
        // yields a stored index of 0.
        int index = metaDataContainer.getCachedIndex(metaData);
        if (index == -1)
        {
            metaDataContainer.recordMetaData(metaData);
            index = metaDataContainer.getCachedIndex(metaData);
        }
        this.resourceIndex[currentFrame] = (short) (index + 1);
    }

    public DecoPolyDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        scaleY = null;
        scaleX = null;
    }
}

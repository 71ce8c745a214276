/*
 * Records, each frame, the position, horizontal scale and draw order of a font-drawn item, plus an
 * index for its metaData string. The vertical scale and rotation arrays are dropped.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class GameFontDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6929685098267757690L;

    public GameFontDataContainer(int size)
    {
        super(size);
        scaleY = null;
        rotation = null;
    }

    /**
     * Here the container parameter comes before the string, unlike the bitmap and deco-poly record
     * methods. Scale is stored times 100, so 1.5 becomes 150, and digits past the second decimal
     * are truncated.
     */
    public void record(long currentTime, MetaDataContainer metaDataContainer, String metaData , float posX , float posY , float scaleX , int drawPriority)
    {
        currentFrame = (short)((currentTime - firstFrameNumber)% RecorderConfig.recordingBufferFrames);
        lastFrameNumber = currentTime;
        this.scaleX[currentFrame] = (short) (scaleX * 100);
        // Appends an unknown string to the table; a full table leaves the index at -1, which is
        // stored as 0.
        int index = metaDataContainer.getCachedIndex(metaData);
        if (index == -1)
        {
            metaDataContainer.recordMetaData(metaData);
            index = metaDataContainer.getCachedIndex(metaData);
        }
        this.resourceIndex[currentFrame] = (short) (index + 1);
        this.posX[currentFrame] = (short) posX;
        this.posY[currentFrame] = (short) posY;
        this.drawOrder[currentFrame] = (short) drawPriority;
    }

    public GameFontDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        scaleY = null;
        rotation = null;
    }
}

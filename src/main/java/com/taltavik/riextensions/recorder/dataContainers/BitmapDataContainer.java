/*
 * Records a bitmap's placement each frame into the fixed-size ring buffers inherited from
 * RecorderDataContainer. It also records origin offsets and a reference into a shared
 * MetaDataContainer string table.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

public class BitmapDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6529685098267757690L;
    public short[] originX;
    public short[] originY;

    public BitmapDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        this.originX = new short[RecorderConfig.recordingBufferFrames];
        this.originY = new short[RecorderConfig.recordingBufferFrames];
    }

    /**
     * Calls super.record first because it computes currentFrame, and the origin and resource
     * writes below reuse that slot. Origins are stored times 100 as shorts, so 0.5 becomes 50.
     */
    public void record(long currentTime , String metaData , MetaDataContainer metaContainer, float posX , float posY , float originX , float originY , float scaleX , float scaleY ,float rot , short drawPriority)
    {
        super.record(currentTime,posX,posY,scaleX,scaleY,rot,drawPriority);
        this.originX[currentFrame] = (short) (originX * 100);
        this.originY[currentFrame] = (short) (originY * 100);
        // The first time a name is seen it is appended to the table. If the table is full, the
        // lookup stays -1 and the stored index becomes 0, the void value.
        int index = metaContainer.getCachedIndex(metaData);
        if (index == -1)
        {
            metaContainer.recordMetaData(metaData);
            index = metaContainer.getCachedIndex(metaData);
        }
        this.resourceIndex [currentFrame] = (short) (index + 1);   // Index is + 1 because 0 is for void
    }

    public BitmapDataContainer(int size)
    {
        super(size);
        originX = new short[size];
        originY = new short[size];
        resourceIndex = new short[size];
    }
}

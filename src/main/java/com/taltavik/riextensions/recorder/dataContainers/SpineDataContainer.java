/*
 * Records a skeletal animation instance each frame: the base transform, the current animation
 * index and time, and an index into a shared name table that also tracks each name's peak
 * occurrence count.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.Serializable;

public class SpineDataContainer extends RecorderDataContainer implements Serializable
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7229685098267757690L;
    public int[] currentAnim;
    public short[] currentTime;

    public SpineDataContainer()
    {
        super(RecorderConfig.recordingBufferFrames);
        currentAnim = new int[RecorderConfig.recordingBufferFrames];
        currentTime = new short[RecorderConfig.recordingBufferFrames];
        resourceIndex = new short [RecorderConfig.recordingBufferFrames];
    }

    /**
     * Horizontal flip is folded into scaleX as its sign, so a flipped scale of 1.0 is stored as
     * -100. animTime is kept times 100, so 1.234 becomes 123. The writes after record use the slot
     * that record just computed.
     */
    public void record(long currentTime , String metaData , int occurrence  , MetaDataContainer metaContainer, float posX , float posY ,float scaleX , float scaleY , float rot, int currentAnimInd , boolean flipX , float animTime , short drawPriority)
    {
        record(currentTime, posX , posY , scaleX * (flipX ? -1 : 1) , scaleY , rot , drawPriority);
        this.currentTime[this.currentFrame] = (short) (animTime * 100);
        this.currentAnim[this.currentFrame] = currentAnimInd;

        int index = metaContainer.getCachedIndex(metaData);
        if (index == -1)
        {
            metaContainer.recordMetaData(metaData);
            index = metaContainer.getCachedIndex(metaData);
        }
        // Runs after the name is recorded so the index exists; skipped if the table was full.
        if (index != -1)
            metaContainer.setOccurrence(metaData,occurrence);

        this.resourceIndex [currentFrame] = (short) (index + 1);   // Index is + 1 because 0 is for void
    }

    public SpineDataContainer(int size)
    {
        super(size);
        currentAnim = new int[size];
        currentTime = new short[size];
        resourceIndex = new short[size];
    }
}

/*
 * Base ring buffer for recorded frames: each per-frame attribute is a short array indexed by the
 * frame's offset from firstFrameNumber, and it wraps every recordingBufferFrames frames.
 * Subclasses null the arrays they do not use and add their own. initialize sets the start frame
 * that record measures from, and serialize turns the whole object into bytes.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class RecorderDataContainer implements Serializable
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7129685098267757690L;
    public String containerUUID;
    public long firstFrameNumber;  // Frame number when the first data was recorded
    public long lastFrameNumber; // Frame number of the latest recorded data
    public short currentFrame = 0;
    public short[] posX;
    public short[] posY;
    public short[] rotation;
    public short[] scaleX;
    public short[] scaleY;
    public short[] drawOrder;
    public short[] resourceIndex;

    /**
     * Setting lastFrameNumber to the start makes an empty container span zero frames. Zeroing
     * resourceIndex makes unwritten slots read as void rather than as data from an earlier run;
     * the other arrays keep their old values.
     */
    public void initialize(String containerUUID, long firstFrameNumber)
    {
        this.containerUUID = containerUUID;
        this.firstFrameNumber = firstFrameNumber;
        lastFrameNumber = firstFrameNumber ; // must be firstFrame Number here.
        if(resourceIndex != null)
            Arrays.fill(resourceIndex,(short) 0);
    }

    /**
     * Allocates every per-frame array with the given length. record indexes by the configured
     * buffer size, so the size must be at least recordingBufferFrames.
     */
    public RecorderDataContainer(int spriteContainerSize)
    {
        posX = new short[spriteContainerSize];
        posY = new short[spriteContainerSize];
        rotation = new short[spriteContainerSize];
        scaleX = new short[spriteContainerSize];
        scaleY = new short[spriteContainerSize];
        drawOrder = new short[spriteContainerSize];
        resourceIndex = new short[spriteContainerSize];
    }

    /**
     * Leaves every array null, for subclasses that keep no per-frame samples.
     */
    public RecorderDataContainer()
    {
        // Do nothing
    }

    /**
     * currentTime must not be below firstFrameNumber, because a negative difference gives a
     * negative remainder and the array write throws. Positions and rotation are truncated to
     * short. Scales are kept times 100, so 0.75 becomes 75, and values beyond 327.67 wrap.
     */
    public void record( long currentTime , float posX , float posY , float scaleX , float scaleY ,float rot , short drawPriority)
    {
        currentFrame = (short)((currentTime - firstFrameNumber) % RecorderConfig.recordingBufferFrames);
        lastFrameNumber = currentTime;
        this.posX[currentFrame] = (short) posX;
        this.posY[currentFrame] = (short) posY;
        this.scaleX[currentFrame] = (short) (scaleX * 100);
        this.scaleY[currentFrame] = (short) (scaleY * 100);
        this.rotation[currentFrame] = (short) rot;
        this.drawOrder[currentFrame] = drawPriority;
    }

    // Converts this object to a byte stream
    public byte[] serialize()
    {
        // Returns the uncompressed serialized bytes; the gzip copy is used only to print both
        // sizes. Returns null on failure, and close errors are ignored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.flush();
            byte[]data = baos.toByteArray();
            final byte[] gzipped = GzipUtils.compress(data);
            System.out.println("Raw:"+data.length+",Compressed:"+gzipped.length);
            return data;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null ;
        }
        finally
        {
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Writes into the caller's stream without flushing or closing it; exceptions are printed only.
     */
    public void serializeLinear(ObjectOutputStream oos)
    {
        try
        {
            oos.writeObject(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}

/*
 * Interns strings into a fixed-capacity table and gives out their slot numbers, with a HashMap for
 * lookup by value; containers store index + 1 so that 0 means no entry. Per slot it also keeps the
 * largest occurrence count reported, and it is written out whole through Java object
 * serialization.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class MetaDataContainer implements Serializable
{

    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 7029685098267757690L;
    public String[] metaData;
    public short[] maxInstances;
    public String name;
    protected HashMap<String,Integer>cachedIndex;
    public int currentIndex;

    public MetaDataContainer(int capacity, String name)
    {
        this.name = name;
        metaData = new String[capacity];
        maxInstances = new short[capacity];
        cachedIndex = new HashMap<>();
    }

    /**
     * Resets the names and the lookup map but not maxInstances, so old maxima carry over to slots
     * that get reused.
     */
    public void clear()
    {
        Arrays.fill(metaData,null);
        cachedIndex.clear();
        currentIndex = 0;
    }

    public int getCachedIndex(String metaData)
    {
        return cachedIndex.containsKey(metaData)?cachedIndex.get(metaData):-1;
    }
    public String getMetaData(int index)
    {
        return metaData[index];
    }

    /**
     * Does not check for an existing entry, so a duplicate takes a new slot and the map then
     * points to it. Once capacity is reached, strings are dropped silently, so callers recheck
     * getCachedIndex afterwards.
     */
    public void recordMetaData(String metaData)
    {
        if ( currentIndex < this.metaData.length)
        {
            this.metaData[currentIndex] = metaData;
            cachedIndex.put(metaData, currentIndex);
            currentIndex++;
        }
    }

    // Converts this object to a byte stream
    public byte[] serialize()
    {
        // Returns null if writing fails; the buffer is closed in finally, and a failure to close
        // is ignored.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(this);
            oos.flush();
            return baos.toByteArray();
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
     * Writes into a stream the caller owns, so several objects can share one stream; errors are
     * printed, not rethrown.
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

    /**
     * Keeps the maximum, so reports of 2, 5 and then 3 leave 5. The string must already be in the
     * table, because its index is used directly.
     */
    public void setOccurrence(String metaData, int occurrence)
    {
        int index = getCachedIndex(metaData);
        if ( maxInstances[index] < occurrence)
            maxInstances[index] = (short) occurrence;
    }
}

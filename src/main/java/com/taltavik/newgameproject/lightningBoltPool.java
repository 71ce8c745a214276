package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

/**
 * Static pool of LightningBolt instances; initPool must run before obtain, which does not check
 * for a null pool.
 */
public class lightningBoltPool {

    /** Pool that manages and recycles LightningBolt instances */
    public static ObjectPool pool;

    /** Initializes the LightningBolt object pool with preallocated instances */
    public static void initPool(){
        try {
            pool = new ObjectPool();
            // If preallocation throws, the exception is only printed, and pool may be left partly
            // filled.
            pool.preallocate(LightningBolt.class, 20); // Preallocate 20 bolt instances
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Deallocates the pool and disposes all pooled bolt instances */
    public static void deallocatePool(){
        if(pool!=null)
            pool.dispose();
        pool = null;
    }

    /**
     * Returns a pooled LightningBolt configured with the given parameters.
     *
     * @param start Starting game object of the bolt
     * @param end Ending game object of the bolt
     * @param boneName Name of the bone associated with the bolt
     * @param vfx VFXData associated with the visual effect
     * @param rotationOffset Rotational offset for the bolt
     * @param segment Number of segments in the bolt
     * @return Configured LightningBolt instance, or null if pool empty
     */
    public static LightningBolt obtain(GameObject start,GameObject end,String boneName, VFXData vfx,float rotationOffset,int segment){
        // Returns null when no bolt is free, so every caller must check the result.
        LightningBolt bolt = (LightningBolt) pool.obtain(LightningBolt.class);
        if(bolt==null){
            Debug.logInfo("LightingBolt pool empty");
            return null;
        }
        bolt.setupBolt(start,end,boneName,vfx,rotationOffset,segment);
        return bolt;
    }

    /**
     * Returns a LightningBolt back to the pool for future reuse.
     *
     * @param lightningBolt Instance to recycle
     */
    public static void recycle(LightningBolt lightningBolt){
        // Recycling after deallocatePool does nothing.
        if(pool!=null)
            pool.release(lightningBolt);
    }
}

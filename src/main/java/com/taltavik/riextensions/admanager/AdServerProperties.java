/*
 * Holds one ad server's cached ad count and keeps it in Storage under a key built from the server
 * name, placement and suffix. configure sets the placement and key, then loads the count. The
 * count comes from storage, or, when a reset is asked for, from the constructor's default after
 * the stored value is removed. saveCount and resetCachedCount write the current or default count
 * back, and do nothing until configure has set a key.
 */
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

/***
 * Tracks the cached ad count and other params associated with an ad server
 */
class AdServerProperties {
        public String serverName;
        public String placement;
        public String storageKey;
        public String suffix;
        public int cacheLimit;
        public int cachedCount;
        /**
         * Keeps the constructor's cachedCount as the value restored by a reset or used when
         * storage has none.
         */
        public int defaultCount;
        public boolean loaded;
        public boolean hasCache;
        public boolean resetCache;

        public AdServerProperties(String serverName, int cacheLimit, int cachedCount, String suffix)
        {
            this.serverName = serverName;
            this.cacheLimit = cacheLimit;
            this.cachedCount = cachedCount;
            this.defaultCount = cachedCount;
            this.loaded = false;
            this.suffix = suffix;
        }

        /**
         * Example: server "srv" with suffix "cc" gives "srv_cc" for an empty placement and
         * "srv_home_cc" for placement "home".
         */
        public final String buildKey(String name, String placement)
        {
            if(placement.equals(""))
                return name+"_"+this.suffix;
            return name+"_"+placement+"_"+this.suffix;
        }

        public final int loadCachedCount(boolean resetCache)
        {
            if(resetCache)
            {
                // Don't even check if it is available or not, it is not required
                Debug.log("<<CachedCount>> Resetting cached count in storage for "+this.storageKey);
                int cCount = defaultCount;
                if(this.storageKey!=null)
                    Storage.remove(this.storageKey);
                Debug.log("<<CachedCount>> Value in storage = "+Storage.getValue(this.storageKey, "INVALID"));
                return cCount;
            }
            else
            {
                // A stored value that is not an integer makes parseInt throw
                // NumberFormatException.
                int cCount = Integer.parseInt(Storage.getValue(this.storageKey, String.valueOf(defaultCount)));
                Debug.log("<<CachedCount>> ("+this.storageKey+") value = ("+cCount+")");
                return cCount;
            }
        }

        public void resetCachedCount()
        {
            Debug.log("<<CachedCount>>Resetting");
            Debug.log("<<CachedCount>> ("+this.storageKey+") value = ("+this.defaultCount+")");
            if(this.storageKey!=null)
                Storage.save(this.storageKey, String.valueOf(defaultCount));
        }

    public void saveCount()
    {
        Debug.log("<<CachedCount>> Saving cache count in storage");
        if(this.storageKey!=null)
            Storage.save(this.storageKey, String.valueOf(this.cachedCount));
    }

        public AdServerProperties configure(String placement, boolean resetCache)
        {
            this.placement = placement;
            // The key has to be set before loadCachedCount runs, since that method reads it.
            this.storageKey = buildKey(this.serverName, placement);
            this.resetCache=resetCache;
            this.cachedCount = loadCachedCount(resetCache);
            return this;
        }
}

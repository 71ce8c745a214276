package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Listener notified with the cache name after a cache write.
 */
public interface CacheWriteListener {
    // Called when data is written to the cache
    void onCacheWritten(String cache);

}

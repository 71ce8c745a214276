package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Listener notified once a bucket write has finished.
 */
public interface BucketWriteListener{
    // Called when a writing is done
    void onBucketWritten(String bucket);
}

package com.taltavik.riextensions.analytics.analyticsri;

/**
 * An upload module of the analytics agent.
 */
public interface RIAnalyticsUploadModuleAbstract {
    void markAsSent(String localUrl, boolean isWorker);

    void onReset();
}

package com.taltavik.riextensions.analytics.analyticsri;

/**
 * Marker type with no members.
 */
public interface RIAnalyticsUploadModuleAbstract {}

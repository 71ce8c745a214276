/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

public class RIAnalyticsDBRoomStressTest {
}

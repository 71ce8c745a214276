package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The Room database holding the analytics event queue (table ri_analytics_table).
 */
@Database(entities = {RIAnalyticEventsTableRow.class}, version = 1, exportSchema = false)
public abstract class RIAnalyticEventDB extends RoomDatabase {

    public abstract RIAnalyticsDBAccessor accessor();
}

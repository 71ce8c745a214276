package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One queued analytics event: its JSON text, keyed by an auto-numbered uid (0 means "not yet
 * inserted", see RIAnalyticsDBAccessor_Impl).
 */
@Entity(tableName = "ri_analytics_table")
public class RIAnalyticEventsTableRow {

    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "event_json")
    public String eventJson;

    public RIAnalyticEventsTableRow(String eventJson) {
        this.eventJson = eventJson;
    }
}

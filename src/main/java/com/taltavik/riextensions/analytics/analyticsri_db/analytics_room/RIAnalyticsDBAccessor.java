/*
 * Room data-access interface for event rows: insert one row, read a batch of a given size, count
 * rows, and delete rows in an id range.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface RIAnalyticsDBAccessor {

    void insertEvent(RIAnalyticEventsTableRow event);

    List<RIAnalyticEventsTableRow> getEventsBatch(int count);

    int getEventCount();

    void deleteEventsBetween(long startId, long endId);

}

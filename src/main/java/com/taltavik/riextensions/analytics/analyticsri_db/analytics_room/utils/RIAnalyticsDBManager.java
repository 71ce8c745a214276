/*
 * Keeps one process-wide Room database for the analytics events, stored under the name
 * ri_analytics_events_db. getInstance builds it lazily under a class lock on first request, and
 * close shuts it and clears the instance, so the next getInstance builds a fresh one.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;

import java.io.IOException;

public class RIAnalyticsDBManager {
    /**
     * volatile so that the unlocked first check in getInstance sees a fully built instance.
     */
    public static volatile RIAnalyticsDBManager instance;

    public RIAnalyticEventDB database;

    public RIAnalyticsDBManager(Context context) {
        // AUTOMATIC lets Room choose between write-ahead logging and a plain journal based on the
        // device.
        database = Room.databaseBuilder(context, RIAnalyticEventDB.class, "ri_analytics_events_db")
                .setJournalMode(RoomDatabase.JournalMode.AUTOMATIC)
                .build();
    }

    /**
     * Only the first call's context is used; later contexts are ignored while an instance exists.
     */
    public static RIAnalyticsDBManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RIAnalyticsDBManager.class) {
                if (instance == null) {
                    instance = new RIAnalyticsDBManager(context);
                }
            }
        }
        RIAnalyticsAgentRoomDBClient.debugLog("DB Ref "+instance.database.toString());
        return instance;
    }

    public static void close() throws IOException {
        if (instance != null) {
            instance.database.close();
            instance = null;
        }
    }

    public RIAnalyticEventDB getDatabase() {
        return database;
    }
}

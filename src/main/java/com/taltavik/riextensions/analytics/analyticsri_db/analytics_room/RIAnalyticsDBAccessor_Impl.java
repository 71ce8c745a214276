/*
 * Reads and writes rows of ri_analytics_table through Room for the RIAnalyticsDBAccessor
 * interface, where each row is a uid plus an event JSON string. Inserts and deletes each run
 * inside their own transaction on the shared RoomDatabase, while reads open a cursor and free it
 * in finally. Reads return rows in ascending uid order, which lets an upload fetch the oldest
 * rows, send them and then remove them by their uid range. The adapters and shared statements are
 * built once in the constructor and reused on every call.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RIAnalyticsDBAccessor_Impl implements RIAnalyticsDBAccessor {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<RIAnalyticEventsTableRow> insertionAdapter;

    public final EntityDeletionOrUpdateAdapter<RIAnalyticEventsTableRow> deletionAdapter;

    /**
     * Reused compiled DELETE for an inclusive uid range; each acquire must be paired with a
     * release.
     */
    public final SharedSQLiteStatement deleteRangeStatement;

    /**
     * Deletes the given number of rows with the lowest uids, so the oldest rows go first.
     */
    public final SharedSQLiteStatement deleteLimitStatement;

    public RIAnalyticsDBAccessor_Impl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RIAnalyticEventsTableRow>(database) {
            @Override
            public String createQuery() {
                // nullif turns a uid of 0 into NULL, so an unset uid is never stored as 0; OR
                // ABORT makes a conflicting uid throw rather than replace the existing row.
                return "INSERT OR ABORT INTO `ri_analytics_table` (`uid`,`event_json`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final RIAnalyticEventsTableRow entity) {
                statement.bindLong(1, entity.uid);
                // event_json may be stored as NULL, and getEventsBatch reads such rows back with a
                // null eventJson.
                if (entity.eventJson == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.eventJson);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RIAnalyticEventsTableRow>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ri_analytics_table` WHERE `uid` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement,
                             final RIAnalyticEventsTableRow entity) {
                statement.bindLong(1, entity.uid);
            }
        };
        this.deleteRangeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM ri_analytics_table WHERE uid BETWEEN ? AND ?";
            }
        };
        this.deleteLimitStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM ri_analytics_table WHERE uid IN (SELECT uid FROM ri_analytics_table ORDER BY uid LIMIT ?)";
            }
        };
    }

    @Override
    public void insertEvent(final RIAnalyticEventsTableRow event) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(event);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int getEventCount() {
        // SQLite table names are case-insensitive, so this counts the same table the other queries
        // use; COUNT yields one row, and the else branch only covers an empty cursor.
        final String _sql = "SELECT COUNT(0) FROM RI_ANALYTICS_TABLE";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Both the cursor and the pooled query are freed even when reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteEventsBetween(final long startUid, final long endUid) {
        this.database.assertNotSuspendingTransaction();
        // Values are bound before the transaction starts; BETWEEN is inclusive, so start 5 and end
        // 9 remove uids 5 through 9, and a start above the end removes nothing.
        final SupportSQLiteStatement _stmt = this.deleteRangeStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, startUid);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, endUid);
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            // The shared statement is handed back for reuse even if the delete threw.
            this.deleteRangeStatement.release(_stmt);
        }
    }

    @Override
    public List<RIAnalyticEventsTableRow> getEventsBatch(final int limit) {
        // Ascending uid order returns the oldest rows first; a limit of 0 gives an empty list, and
        // in SQLite a negative limit means no limit.
        final String _sql = "SELECT * FROM ri_analytics_table ORDER BY uid LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfEventJson = CursorUtil.getColumnIndexOrThrow(_cursor, "event_json");
            // getCount sizes the list to the rows actually returned, which is at most limit.
            final List<RIAnalyticEventsTableRow> _result = new ArrayList<RIAnalyticEventsTableRow>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RIAnalyticEventsTableRow _item;
                final String _tmpEventJson;
                if (_cursor.isNull(_cursorIndexOfEventJson)) {
                    _tmpEventJson = null;
                } else {
                    _tmpEventJson = _cursor.getString(_cursorIndexOfEventJson);
                }
                _item = new RIAnalyticEventsTableRow(_tmpEventJson);
                // The uid is set after construction because the constructor takes only the JSON.
                _item.uid = _cursor.getInt(_cursorIndexOfUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No Room type converters are needed for this table, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}

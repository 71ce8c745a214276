/*
 * Callback that receives the task's own progress JSON after each logged step or field.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import org.json.JSONObject;

public interface RIAnalyticsDBUploadTaskProgressListener {
    void onProgress(JSONObject object);
}

/*
 * Holds an upload outcome: whether it succeeded, a message that is the reply, an error text or a
 * status tag, and a count of rows still remaining.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

public class RIAnalyticsDBUploadTaskResult {

    public boolean success;
    public String message;
    public int remaining;

    public RIAnalyticsDBUploadTaskResult(String message,int remaining, boolean success){
        this.success = success;
        this.message = message;
        this.remaining = remaining;
    }

    public int getRemaining() {
        return remaining;
    }

    public boolean isSuccess() {
        return success;
    }
}

/*
 * Runs as the WorkManager job that RIAnalyticsDBRoomWorker.scheduleContinuationTask queues, and
 * passes its copied input data to RIAnalyticsDBRoomWorker.scheduleFromData so a fresh upload
 * worker is enqueued under the original unique name, then reports success.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class RIAnalyticsDBRoomTaskContinuationWorker extends Worker {


    public Context context;
    public RIAnalyticsDBRoomTaskContinuationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        RIAnalyticsDBRoomWorker.scheduleFromData(context,getInputData());
        return Result.success();
    }
}

package com.taltavik.riextensions.SyncTasks;

import com.taltavik.riextensions.utilities.Debug;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SynchornizedTaskExecutor {

    public static ExecutorService executor;
    public static final TaskStatusObject taskStatus=new TaskStatusObject();
    public static final ArrayList<TaskRunnable> taskQueue=new ArrayList<>();

    /**
     * Replaces any existing executor. shutdownNow interrupts a running task and drops queued ones.
     * The new executor is single-threaded, so tasks run one at a time.
     */
    public static void resetExecutor()
    {
        try
        {
            if(executor!=null)
            {
                executor.shutdownNow();
                executor=null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        executor = Executors.newSingleThreadExecutor();
    }

    public static int taskCount=0;

    /**
     * Clears the shared lock flag so the next queued task may proceed.
     */
    public static void unlockTaskQueue(String taskName)
    {
        if(taskStatus!=null) {
            Debug.log(" Lock>> Task Queue unlocing "+taskName);
            taskStatus.unlock();
        }
    }

    public static void log(String txt)
    {
        Debug.log("SynchronizedTask "+txt);
    }
}

package com.taltavik.riextensions.SyncTasks;

public abstract class TaskRunnable implements Runnable
{
    public String name="";
    public int priority=999;

    public abstract void runTask();

    /**
     * The queue is unlocked only after runTask returns normally. If runTask throws, the unlock
     * call is not reached.
     */
    @Override
    public void run() {

        SynchornizedTaskExecutor.log(" Runnable>> running actual task "+ this.name);
        this.runTask();
        SynchornizedTaskExecutor.log(" Runnable>> Ran actual task "+ this.name+" will proceed to unlock !!");
        SynchornizedTaskExecutor.unlockTaskQueue(this.name);
    }

    @Override
    public String toString() {

        return name;
    }
}

package com.taltavik.riextensions.SyncTasks;

/**
 * Shared lock flag; unlock only clears it, never sets it.
 */
public class TaskStatusObject {

    public boolean locked = false;

    public void unlock() {
        locked = false;
    }
}

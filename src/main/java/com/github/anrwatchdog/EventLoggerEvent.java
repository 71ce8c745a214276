package com.github.anrwatchdog;

/**
 * One event recorded by EventLogger: when it happened, its name and the thread that logged it.
 */
public class EventLoggerEvent {
    public final long timeStamp;
    public final String eventName;
    public final String threadName;
    public final long threadId;

    public EventLoggerEvent(long timeStamp, String eventName, String threadName, long threadId) {
        this.timeStamp = timeStamp;
        this.eventName = eventName;
        this.threadName = threadName;
        this.threadId = threadId;
    }

    @Override
    public String toString() {
        return timeStamp + " " + eventName + " [" + threadName + "#" + threadId + "]";
    }
}

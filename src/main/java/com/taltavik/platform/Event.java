/*
 * Data record for a named, timestamped event carrying a type and value.
 */
package com.taltavik.platform;

class Event {
    public float timeStamp;
    public String name;
    public boolean consumed;
    public int eventType;
    public float value;
}

package com.taltavik.riextensions.analytics;

/**
 * Holds a touch timestamp in a public field with a getter.
 */
public class TouchInput {
    public long touchTime;

    public long getTouchTime() {
        return touchTime;
    }
}

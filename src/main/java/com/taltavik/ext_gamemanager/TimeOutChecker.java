/*
 * Single query telling the caller whether a timeout has passed.
 */
package com.taltavik.ext_gamemanager;

public interface TimeOutChecker {
    public boolean isTimedOut();
}

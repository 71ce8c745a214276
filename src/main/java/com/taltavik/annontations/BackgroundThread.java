package com.taltavik.annontations;

/**
 * This annotation denotes that the function associated to it will be executed on
 * background thread and hence should not invoke any UI related action from itself
 * without deferring it to main/UI thread.
 * <p>
 * Caution : if any UI thread operation is done then it causes ANR(Application not
 * responding)
 */
public @interface BackgroundThread {
}

/*
 * A callback pair telling a listener that a conflict was detected and then resolved.
 */
package com.taltavik.riextensions.cloudsync2;

public interface ConflictListener {
    void onConflictDetected();
    void onConflictResolved();
}

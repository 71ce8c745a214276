/*
 * Callback invoked with no arguments once an event has been logged.
 */
package com.taltavik.riextensions.analytics;

public interface EventLoggedListener {
    void onEventLogged();
}

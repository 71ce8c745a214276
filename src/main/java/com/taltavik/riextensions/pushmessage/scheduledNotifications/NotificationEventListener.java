/*
 * Interface in the scheduled notifications package that declares no methods.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public interface NotificationEventListener {
}

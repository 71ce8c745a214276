/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

public abstract class ReservedNotificationBaseTwo {}

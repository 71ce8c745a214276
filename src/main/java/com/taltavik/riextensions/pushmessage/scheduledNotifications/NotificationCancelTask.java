/*
 * Runnable that cancels the scheduled notification alarm for the ID stored in notificationId.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

class NotificationCancelTask implements Runnable {
    public int notificationId;
    @Override
    public void run() {
        NotificationManager.cancelNotification(notificationId);
    }
}

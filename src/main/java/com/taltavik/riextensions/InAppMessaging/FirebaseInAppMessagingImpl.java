package com.taltavik.riextensions.InAppMessaging;

/**
 * Holder for the Firebase in-app messaging listeners.
 */
public class FirebaseInAppMessagingImpl
{
}

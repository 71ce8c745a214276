/*
 * Declares an empty public class in the notification package, with no fields or methods.
 */
package com.taltavik.riextensions.notification;

public class MessageText
{
}

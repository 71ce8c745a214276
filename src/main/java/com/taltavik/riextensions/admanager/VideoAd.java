/*
 * Marker subtype of Ad for video ads, with no members of its own.
 */
package com.taltavik.riextensions.admanager;

public abstract class VideoAd extends Ad{
}

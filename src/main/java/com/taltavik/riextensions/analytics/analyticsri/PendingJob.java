/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.riextensions.analytics.analyticsri;

public class PendingJob {
}

/*
 * Abstract base with no members, used as a common analytics type.
 */
package com.taltavik.riextensions.analytics;

public abstract class AnalyticsBase {
}

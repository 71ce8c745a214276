/*
 * Marker interface with no methods, so implementing it adds no behaviour.
 */
package com.taltavik.riextensions;

public interface CrashSaviourListener {
}

/*
 * Marker interface with no methods, so implementers take on no obligations.
 */
package com.taltavik.riextensions.interfaces;

public interface CrashSaviourListener {
}

/*
 * Empty interface; it declares no methods for implementers.
 */
package com.taltavik.localization;

public interface LocalizationListener {
}

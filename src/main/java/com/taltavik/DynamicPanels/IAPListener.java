/*
 * Declares an empty interface with no methods for implementers to share.
 */
package com.taltavik.DynamicPanels;

public interface IAPListener {
}

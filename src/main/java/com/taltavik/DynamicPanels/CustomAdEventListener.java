/*
 * Declares a single callback, onAdEvent, taking no arguments, returning nothing.
 */
package com.taltavik.DynamicPanels;

public interface CustomAdEventListener {
    public void onAdEvent();
}

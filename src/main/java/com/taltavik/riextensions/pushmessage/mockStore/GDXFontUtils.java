/*
 * Declares an empty class that has no fields or methods.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

public class GDXFontUtils {

}

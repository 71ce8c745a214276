/*
 * Declares an empty class with no state or behaviour.
 */
package com.taltavik.gamemanager;

public class BitmapBuffer {}

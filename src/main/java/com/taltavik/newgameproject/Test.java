/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.newgameproject;

public class Test {}

/*
 * Declares an empty class with no fields or methods.
 */
package com.taltavik.newgameproject.menu;

public class SidePackEvents {
}

/*
 * Empty abstract base type that declares no members.
 */
package com.taltavik.newgameproject.menu.buttons;

public abstract class scrollingButtonListener {
}

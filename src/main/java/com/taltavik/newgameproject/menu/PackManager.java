/*
 * Holds an enabled flag, false by default, and an empty inner Pack class.
 */
package com.taltavik.newgameproject.menu;

public class PackManager {
    public boolean enabled = false;

    public class Pack {
    }
}

/*
 * Provides an init hook whose body is empty, so calling it does nothing.
 */
package com.taltavik.newgameproject;

public class LevelGoldValue {
    public static void init(){

    }
}

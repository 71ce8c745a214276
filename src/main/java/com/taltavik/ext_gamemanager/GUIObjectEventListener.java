/*
 * Callbacks by which a GUI object reports being completed or dismissed.
 */
package com.taltavik.ext_gamemanager;

public interface GUIObjectEventListener
    {
        boolean onObjectDismissed(GUIObject object);
        boolean onObjectCompleted(GUIObject object);
    }

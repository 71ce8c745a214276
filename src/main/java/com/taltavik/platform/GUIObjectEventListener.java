package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Handlers return a boolean for a press or release of a GUI object.
 */
public interface GUIObjectEventListener {

    public boolean onPressed(GUIObject object);

    public boolean onReleased(GUIObject object);
}

/*
 * Callback for a game controller axis moving to a new value.
 */
package com.taltavik.platform;

import com.badlogic.gdx.controllers.Controller;

interface AxisListener {
    public void onAxisMoved(Controller controller, int axisCode, float value);

}

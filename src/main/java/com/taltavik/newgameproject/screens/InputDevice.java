/*
 * Wraps one input source: either the keyboard or mouse with no controller, or a libGDX game
 * controller. toString gives "KB" whenever no controller is set, and otherwise the controller's
 * name with its hash code.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

public class InputDevice {
    public Controller controller = null;
    public boolean keyboard;

    public InputDevice(boolean keyboardOrMouse) {
        this.keyboard = keyboardOrMouse;
    }

    @Override
    public String toString() {
        if (controller == null) return "KB";
        return controller.getName() + ": " + controller.hashCode();
    }

    public InputDevice(Controller controller) {
        this.keyboard = false;
        this.controller = controller;
    }
}

/*
 * Turns repeated taps of one action into a held action. tap forwards a press, counts it and
 * restarts a 0.5 timer. Once the fourth tap lands before the timer fires, release stops forwarding
 * releases. update must run each frame: when advanceFrame reports true, it sends the deferred
 * release if a hold was triggered and then clears the count.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class TapToHoldConverter {

    //class variables
    public Controller controller;
    public AG2Action action;
    public int tapCount;
    public boolean holdTriggered;
    public Timer holdTimer;
    public boolean enabled = false;

    /**
     * Create instance for AG2Action
     */
    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action = action;

        holdTimer = new Timer(.5f);
    }

    public void tap() {
        if (controller == null) return;
        if (controller.listener == null) return;

        controller.listener.onActionPressed(action);

        tapCount++;

        if (holdTimer != null){
            holdTimer.start();
        }

        // Taps 1 to 3 leave holdTriggered false, and the fourth makes tapCount 4 and sets it.
        if (tapCount > 3)
            holdTriggered = true;
    }

    public void release() {
        if (controller == null)
            return;
        if (controller.listener == null)
            return;

        if (!holdTriggered) {
            if (controller != null && controller.listener != null)
                controller.listener.onActionReleased(action);
        }
    }

    public final void reset() {
        holdTimer.stop();
        tapCount = 0;
        holdTriggered = false;
    }

    public void update() {
        if (holdTimer.advanceFrame()) {
            if (holdTriggered)
                controller.listener.onActionReleased(action);
            reset();
        }
    }
}

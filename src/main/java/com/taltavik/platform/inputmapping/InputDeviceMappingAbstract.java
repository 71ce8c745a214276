/*
 * Defines what each input device mapping must do. It takes raw controller and keyboard events,
 * resolves them to AG2Action values and reports them to its listener. It also supports a rebinding
 * mode: startRebinding enters it, isListening reports it while it lasts and stopRebinding leaves
 * it.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class InputDeviceMappingAbstract {

    /**
     * Receives the resolved actions; setListener must be called before events are forwarded to the
     * mapping.
     */
    public MappingListener listener;
    /**
     * Identifies the kind of device; KeyboardMapping sets it to 1.
     */
    public int deviceType;

    public void setListener(MappingListener listener) {
        this.listener = listener;
    }

    public abstract void onAxisMoved(Controller controller, int i, float currentValue, Integer playerNumber);

    public abstract void onButtonPressed(Controller controller, int i, Integer playerNumber);

    public abstract void onButtonReleased(Controller controller, int i, Integer playerNumber);

    public abstract String getMappingText(AG2Action action);

    public abstract DictionaryKeyValue getMappings();

    public abstract boolean isListening();

    public abstract void onKeyDown(int keyCode, int playerNumber);

    public abstract void onKeyUp(int keyCode, int playerNumber);

    public abstract void refreshMappings();

    public abstract void saveMappings();

    public abstract void startRebinding(AG2Action action, GUIButtonToggle buttonToggle);

    public abstract void stopRebinding();


}

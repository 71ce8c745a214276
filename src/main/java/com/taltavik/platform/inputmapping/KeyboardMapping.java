/*
 * Keeps keyboard bindings as a dictionary from key code to AG2Action, starting from a fixed
 * default table, and reports bound key events to the listener as actions. startRebinding puts it
 * into listening mode; the next key up, unless ESCAPE or ENTER, is bound to the pending action,
 * and stopRebinding ends the mode. saveToStorage writes each action's keys to Storage under its
 * own key.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

public class KeyboardMapping extends InputDeviceMappingAbstract{

    /**
     * A Storage key is this prefix plus the action name, for example keyboardMap_SHOOT.
     */
    public static String storagePrefix="keyboardMap_";
    public DictionaryKeyValue keyToAction;
    /**
     * Key code to action. It is filled once by initDefaultBindings, and refreshMappings and
     * rebuildKeyMap copy it into keyToAction.
     */
    public final DictionaryKeyValue defaultBindings;
    public boolean listening;
    /**
     * Set by startRebinding. stopRebinding clears pendingAction but keeps pendingToggle.
     */
    public AG2Action pendingAction;
    public GUIButtonToggle pendingToggle;
    public boolean dirty = false;

    public KeyboardMapping() {
        deviceType = 1;

        keyToAction = new DictionaryKeyValue();
        defaultBindings = new DictionaryKeyValue();
        // Must run before rebuildKeyMap, which copies from defaultBindings.
        initDefaultBindings();


        rebuildKeyMap();
    }

    @Override
    public void onAxisMoved(Controller controller, int i, float currentValue, Integer playerNumber) {

    }

    @Override
    public void onButtonPressed(Controller controller, int i, Integer playerNumber) {
        // Any controller button press or release cancels a pending keyboard rebind.
        if(listening) {
            stopRebinding();
        }
    }

    @Override
    public void onButtonReleased(Controller controller, int i, Integer playerNumber) {
        if (listening) {
            stopRebinding();
        }
    }

    @Override
    public String getMappingText(AG2Action action) {
        // An action with no key bound gets an empty label.
        if (!isActionBound(keyToAction, action)) {
            return "";
        }
        String keys = "";
        // An action can hold several keys, because bindKey adds a key without removing the
        // action's others. Two keys give their two libGDX key names joined by a comma, in keys()
        // order.
        ArrayList<Integer> indexes = getKeysForAction(keyToAction, action);
        for (int i = 0; i < indexes.size(); i++) {
            if(i > 0) {
                keys += ",";
            }
            keys+=Input.Keys.toString(indexes.get(i));
        }

        return keys;
    }

    @Override
    public DictionaryKeyValue getMappings() {
        return keyToAction;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public void onKeyDown(int keyCode, int playerNumber) {
        // While listening, key downs are ignored, because the new binding is taken on key up.
        if(listening) {
            return;
        }
        if(keyToAction.containsKey(keyCode)) {
            AG2Action action = ((AG2Action)keyToAction.get(keyCode));
            listener.onActionReleased(action, playerNumber);
        }
    }

    @Override
    public void onKeyUp(int keyCode, int playerNumber) {
        if(listening) {
            // ESCAPE and ENTER cancel without binding. Every other key is bound, and the rebind
            // ends in both cases.
            if (keyCode != Input.Keys.ESCAPE && keyCode != Input.Keys.ENTER) {
                bindKey(keyCode, pendingAction);
            }
            stopRebinding();
            return;
        }

        if(keyToAction.containsKey(keyCode)) {
            AG2Action action = ((AG2Action)keyToAction.get(keyCode));
            listener.onActionPressed(action, playerNumber);
        }
    }

    @Override
    public void refreshMappings() {
        // Clearing first drops every rebind, so afterwards keyToAction holds exactly the default
        // bindings.
        keyToAction.clear();

        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            AG2Action a = actions[i];
            if (isActionBound(defaultBindings, a)) {
                ArrayList<Integer> indexes = getKeysForAction(defaultBindings, a);
                for (int j = 0; j < indexes.size(); j++) {
                    Integer key = indexes.get(j);
                    keyToAction.put(key, a);
                }
            }
        }
    }

    @Override
    public void saveMappings() {
        saveToStorage();
    }

    @Override
    public void startRebinding(AG2Action action, GUIButtonToggle buttonToggle) {
        listening = true;
        pendingAction = action;
        pendingToggle = buttonToggle;
    }

    @Override
    public void stopRebinding() {
        // Leaving listening mode also sets the static remapping flag and calls onStateChanged on
        // the toggle given to startRebinding.
        listening = false;
        pendingAction = null;
        ViewControlsMapping.refreshMappingView();
        InputToGameMapper.setRemapping(true);
        pendingToggle.onStateChanged();
    }

    public final boolean isActionBound(DictionaryKeyValue dictionary, AG2Action action) {
        // Scans every key in turn; the keys must be Integers and the values AG2Actions.
        Object[] keys = dictionary.keys();
        for (int i = 0; i < keys.length; i++) {
            if (((AG2Action) dictionary.get((Integer) keys[i])) == action) {
                return true;
            }
        }
        return false;
    }


    /**
     * Collects every key bound to action in keys() order, or returns an empty list if there is
     * none.
     */
    public final ArrayList<Integer> getKeysForAction(DictionaryKeyValue dictionary, AG2Action action) {
        ArrayList<Integer> indexes = new ArrayList<>();
        Object[] keys = dictionary.keys();
        for (int i = 0; i < keys.length; i++) {
            Integer key = (Integer) keys[i];
            if (((AG2Action) dictionary.get(key)) == action) {
                indexes.add(key);
            }
        }
        return indexes;
    }

    public void bindKey(int keyCode, AG2Action action) {
        Debug.logInfo("Mapping " + action + " to " + keyCode);

        // The action that held this keyCode loses it to the new action.
        keyToAction.put(keyCode,action);
    }

    /**
     * Unlike refreshMappings it does not clear keyToAction first, so entries for keys outside the
     * defaults stay.
     */
    public final void rebuildKeyMap() {
        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            AG2Action a = actions[i];
            if (isActionBound(defaultBindings, a)) {
                ArrayList<Integer> indexes = getKeysForAction(defaultBindings, a);
                for (int j = 0; j < indexes.size(); j++) {
                    Integer key = indexes.get(j);
                    keyToAction.put(key, a);
                }
            }
        }
    }

    /**
     * Ten default bindings; PAUSE and the three SELECT_GUN actions get no default key.
     */
    public void initDefaultBindings() {
        defaultBindings.put(20, AG2Action.DOWN);
        defaultBindings.put(19, AG2Action.UP);
        defaultBindings.put(21, AG2Action.LEFT);
        defaultBindings.put(22, AG2Action.RIGHT);
        defaultBindings.put(29, AG2Action.SHOOT);
        defaultBindings.put(62, AG2Action.JUMP);
        defaultBindings.put(34, AG2Action.THROW);
        defaultBindings.put(59, AG2Action.STOP_PLAYER);
        defaultBindings.put(129, AG2Action.CHARGE_GUN);
        defaultBindings.put(54, AG2Action.CYCLE_GUNS);
    }

    /**
     * Writes one entry for every action: the bound key codes joined by commas, or the text null
     * when the action has no key. With the defaults, keyboardMap_SHOOT gets 29 and
     * keyboardMap_PAUSE gets null.
     */
    public final void saveToStorage() {
        AG2Action[] actions = AG2Action.values();
        for (int i = 0; i < actions.length; i++) {
            AG2Action a = actions[i];
            if (isActionBound(keyToAction, a)) {
                ArrayList<Integer> indexes = getKeysForAction(keyToAction, a);
                String storageKey = "";
                for (int j = 0; j < indexes.size(); j++) {
                    if(j > 0) {
                        storageKey += ",";
                    }
                    storageKey+=indexes.get(j);
                }
                Storage.putString(storagePrefix + actions[i],storageKey);
            } else {
                Storage.putString(storagePrefix + actions[i],"null");
            }
        }
    }

    public static void clearState() {
    }
}

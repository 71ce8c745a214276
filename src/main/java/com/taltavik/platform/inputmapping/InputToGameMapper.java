/*
 * Routes keyboard and controller events either through the two device mappings or straight to
 * GameManager as integer game key codes. Keyboard keys bound in keyboardMapping go through that
 * mapping, which calls back into this object as its listener; actionKeys then turns the action
 * into a game code. Unbound keys are converted by the fixed tables in translateKeyPress and
 * translateKeyRelease. While the static remapping flag is set, controller axes are only stored,
 * and tick, called once per frame, turns the held direction into repeated press-release pairs. A
 * pending rebind on either device blocks or diverts input from the other, and setGameManager must
 * run before any event is forwarded.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.controllers.Controller;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Hybrid mapping service that converts controller + keyboard events into
 * simple integer key presses for GameManager.
 */
public class InputToGameMapper implements MappingListener {
    /**
     * Static, so all instances share it. KeyboardMapping.stopRebinding sets it to true. While it
     * is true, controller axes and buttons are handled in this class instead of being passed to
     * controllerMapping.
     */
    public static boolean remapping = false;
    /**
     * Maps each action to the game key code sent for it. These codes agree with the fixed table;
     * for example, SHOOT is 150, the same code translateKeyPress sends for key 29, which is
     * SHOOT's default keyboard key. SELECT_GUN_1 to SELECT_GUN_3 have no entry.
     */
    public DictionaryKeyValue actionKeys;

    public static void setRemapping(boolean b) {
        remapping = b;
    }
    /**
     * Latest stick values written by storeAxisValue: axis 1 goes to verticalAxis and axis 0 to
     * horizontalAxis.
     */
    public float verticalAxis;
    public float horizontalAxis;
    /**
     * Player number from the latest stored axis event; pulseDirection sends its key codes for this
     * player.
     */
    public Integer lastInput;
    /**
     * Direction codes from the previous updateDpadState call, used to detect when the stick
     * changes direction.
     */
    public int lastVerticalKey;
    public int lastHorizontalKey;
    public GameManager gameManager;
    /**
     * Current direction codes, or -999 when that axis lies within 0.5 of centre.
     */
    public int verticalKey;
    public int horizontalKey;
    /**
     * Starts at 30, so the first remapping tick raises it to 31 and pulses at once.
     */
    public int frameCounter = 30;
    /**
     * Both mappings are created in the constructor and report back to this object.
     */
    public InputDeviceMappingAbstract controllerMapping;
    public InputDeviceMappingAbstract keyboardMapping;

    /**
     * While remapping, repeats the held stick direction every 30 frames.
     */
    public void tick() {
        // Outside remapping the stick is handled by controllerMapping, so nothing is pulsed here.
        if (!remapping) {
            return;
        }
        frameCounter++;
        // Runs after the increment, so a new direction that sets the counter to 31 still passes
        // the check below in the same tick.
        updateDpadState();
        // After a pulse the counter is reset to 0. A held direction then pulses again only once
        // the counter exceeds 30, which takes 31 more ticks.
        if (frameCounter > 30) {
            pulseDirection();
            frameCounter = 0;
        }
    }

    /**
     * Fills actionKeys, then creates both device mappings and registers this object as the
     * listener of each. Their resolved actions therefore come back through onActionPressed and
     * onActionReleased.
     */
    public InputToGameMapper() {
        actionKeys = new DictionaryKeyValue();
        actionKeys.put(AG2Action.DOWN, 115);
        actionKeys.put(AG2Action.UP, 114);
        actionKeys.put(AG2Action.LEFT, 116);
        actionKeys.put(AG2Action.RIGHT, 117);
        actionKeys.put(AG2Action.SHOOT, 150);
        actionKeys.put(AG2Action.JUMP, 176);
        actionKeys.put(AG2Action.THROW, 155);
        actionKeys.put(AG2Action.STOP_PLAYER, 179);
        actionKeys.put(AG2Action.CHARGE_GUN, 125);
        actionKeys.put(AG2Action.CYCLE_GUNS, 175);
        actionKeys.put(AG2Action.PAUSE, 111);

        // Each mapping needs its listener set here before any event reaches it, because the
        // mappings call the listener directly.
        controllerMapping = new XboxMapping();
        controllerMapping.setListener(this);
        keyboardMapping = new KeyboardMapping();
        keyboardMapping.setListener(this);
    }

    /** Turns the stored stick axes into direction key codes; a new direction forces an immediate pulse. **/
    public final void updateDpadState() {
        // Both codes are reset to the -999 sentinel on every call, so a stick moved back inside
        // the ±0.5 dead zone clears the direction.
        verticalKey = -999;
        horizontalKey = -999;

        // Example: verticalAxis 0.8 gives 114 and -0.8 gives 115. Exactly 0.5 gives neither,
        // because both comparisons are strict.
        if (verticalAxis > 0.5f) {
            verticalKey = 114;
        }
        else if (verticalAxis < -0.5f) {
            verticalKey = 115;
        }
        if (horizontalAxis > 0.5f) {
            horizontalKey = 117;
        }
        else if (horizontalAxis < -0.5f) {
            horizontalKey = 116;
        }
        // Any change to a non-neutral direction forces an immediate pulse, for example horizontal
        // going from -999 to 116. Returning to neutral does not force one.
        if(horizontalKey!=-999&&horizontalKey!=lastHorizontalKey) {
            frameCounter=31;
        }
        if(verticalKey!=-999&&verticalKey!=lastVerticalKey) {
            frameCounter=31;
        }
        // Stored after the comparisons, so the next call compares against this call's result.
        lastHorizontalKey=horizontalKey;
        lastVerticalKey=verticalKey;
    }

    public final void storeAxisValue(int i, float currentValue, Integer playerNumber) {
        // Axis indexes other than 0 and 1 change neither stored value.
        if(i==1) {
            verticalAxis=currentValue;
        }
        if(i==0) {
            horizontalAxis=currentValue;
        }
        // Updated for every axis index, including ones that change no stored value.
        lastInput = playerNumber;
    }

    /**
     * KeyboardMapping calls this on a bound key's key up and calls onActionReleased on its key
     * down. With the gameManager calls below, a key down therefore ends in onKeyPressed and a key
     * up in onKeyReleased, each using the action's code from actionKeys.
     */
    @Override
    public void onActionPressed(AG2Action a, int p) {
        gameManager.onKeyReleased((Integer) actionKeys.get(a), p);
    }

    @Override
    public void onActionReleased(AG2Action a, int p) {
        gameManager.onKeyPressed((Integer) actionKeys.get(a), p);
    }

    /**
     * Fixed table from raw key codes to game key codes, used for keys that keyboardMapping has no
     * binding for. Codes not listed, such as 43 or 50, make no call at all.
     */
    public final void translateKeyPress(int keyCode, int playerNumber) {
        switch (keyCode) {
            case 59:
                gameManager.onKeyPressed(179, playerNumber);
                break;
            case 112:
                gameManager.onKeyPressed(177, playerNumber);
                break;
            case 129:
                gameManager.onKeyPressed(125, playerNumber);
                break;
            case 61:
                gameManager.onKeyPressed(178, playerNumber);
                break;
            case 62:
                gameManager.onKeyPressed(176, playerNumber);
                break;
            case 66:
                gameManager.onKeyPressed(118, playerNumber);
                break;
            case 67:
                gameManager.onKeyPressed(122, playerNumber);
                break;
            case 92:
                gameManager.onKeyPressed(123, playerNumber);
                break;
            case 93:
                gameManager.onKeyPressed(124, playerNumber);
                break;
            case 7:
                gameManager.onKeyPressed(113, playerNumber);
                break;
            case 8:
                gameManager.onKeyPressed(104, playerNumber);
                break;
            case 9:
                gameManager.onKeyPressed(105, playerNumber);
                break;
            case 10:
                gameManager.onKeyPressed(106, playerNumber);
                break;
            case 11:
                gameManager.onKeyPressed(107, playerNumber);
                break;
            case 12:
                gameManager.onKeyPressed(108, playerNumber);
                break;
            case 13:
                gameManager.onKeyPressed(109, playerNumber);
                break;
            case 14:
                gameManager.onKeyPressed(110, playerNumber);
                break;
            case 15:
                gameManager.onKeyPressed(111, playerNumber);
                break;
            case 16:
                gameManager.onKeyPressed(112, playerNumber);
                break;
            case 19:
                gameManager.onKeyPressed(114, playerNumber);
                break;
            case 20:
                gameManager.onKeyPressed(115, playerNumber);
                break;
            case 21:
                gameManager.onKeyPressed(116, playerNumber);
                break;
            case 22:
                gameManager.onKeyPressed(117, playerNumber);
                break;
            case 29:
                gameManager.onKeyPressed(150, playerNumber);
                break;
            case 30:
                gameManager.onKeyPressed(151, playerNumber);
                break;
            case 31:
                gameManager.onKeyPressed(152, playerNumber);
                break;
            case 32:
                gameManager.onKeyPressed(153, playerNumber);
                break;
            case 33:
                gameManager.onKeyPressed(154, playerNumber);
                break;
            case 34:
                gameManager.onKeyPressed(155, playerNumber);
                break;
            case 35:
                gameManager.onKeyPressed(156, playerNumber);
                break;
            case 36:
                gameManager.onKeyPressed(157, playerNumber);
                break;
            case 37:
                gameManager.onKeyPressed(158, playerNumber);
                break;
            case 38:
                gameManager.onKeyPressed(159, playerNumber);
                break;
            case 39:
                gameManager.onKeyPressed(160, playerNumber);
                break;
            case 40:
                gameManager.onKeyPressed(161, playerNumber);
                break;
            case 41:
                gameManager.onKeyPressed(162, playerNumber);
                break;
            case 42:
                gameManager.onKeyPressed(163, playerNumber);
                break;
            case 44:
                gameManager.onKeyPressed(165, playerNumber);
                break;
            case 45:
                gameManager.onKeyPressed(166, playerNumber);
                break;
            case 46:
                gameManager.onKeyPressed(167, playerNumber);
                break;
            case 47:
                gameManager.onKeyPressed(168, playerNumber);
                break;
            case 48:
                gameManager.onKeyPressed(169, playerNumber);
                break;
            case 49:
                gameManager.onKeyPressed(170, playerNumber);
                break;
            case 51:
                gameManager.onKeyPressed(172, playerNumber);
                break;
            case 52:
                gameManager.onKeyPressed(173, playerNumber);
                break;
            case 53:
                gameManager.onKeyPressed(174, playerNumber);
                break;
            case 54:
                gameManager.onKeyPressed(175, playerNumber);
                break;
        }
    }

    /**
     * Has the same cases as translateKeyPress, so every translated press gets a matching
     * release.
     */
    public final void translateKeyRelease(int keyCode, int playerNumber) {
        // Uses the same table as translateKeyPress; a code not listed makes no call.
        switch (keyCode) {
            case 29:
                gameManager.onKeyReleased(150, playerNumber);
                break;
            case 30:
                gameManager.onKeyReleased(151, playerNumber);
                break;
            case 31:
                gameManager.onKeyReleased(152, playerNumber);
                break;
            case 51:
                gameManager.onKeyReleased(172, playerNumber);
                break;
            case 52:
                gameManager.onKeyReleased(173, playerNumber);
                break;
            case 59:
                gameManager.onKeyReleased(179, playerNumber);
                break;
            case 112:
                gameManager.onKeyReleased(177, playerNumber);
                break;
            case 129:
                gameManager.onKeyReleased(125, playerNumber);
                break;
            case 53:
                gameManager.onKeyReleased(174, playerNumber);
                break;
            case 54:
                gameManager.onKeyReleased(175, playerNumber);
                break;
            case 61:
                gameManager.onKeyReleased(178, playerNumber);
                break;
            case 62:
                gameManager.onKeyReleased(176, playerNumber);
                break;
            case 66:
                gameManager.onKeyReleased(118, playerNumber);
                break;
            case 67:
                gameManager.onKeyReleased(122, playerNumber);
                break;
            case 92:
                gameManager.onKeyReleased(123, playerNumber);
                break;
            case 93:
                gameManager.onKeyReleased(124, playerNumber);
                break;
            case 7:
                gameManager.onKeyReleased(113, playerNumber);
                break;
            case 8:
                gameManager.onKeyReleased(104, playerNumber);
                break;
            case 9:
                gameManager.onKeyReleased(105, playerNumber);
                break;
            case 10:
                gameManager.onKeyReleased(106, playerNumber);
                break;
            case 11:
                gameManager.onKeyReleased(107, playerNumber);
                break;
            case 12:
                gameManager.onKeyReleased(108, playerNumber);
                break;
            case 13:
                gameManager.onKeyReleased(109, playerNumber);
                break;
            case 14:
                gameManager.onKeyReleased(110, playerNumber);
                break;
            case 15:
                gameManager.onKeyReleased(111, playerNumber);
                break;
            case 16:
                gameManager.onKeyReleased(112, playerNumber);
                break;
            case 19:
                gameManager.onKeyReleased(114, playerNumber);
                break;
            case 20:
                gameManager.onKeyReleased(115, playerNumber);
                break;
            case 21:
                gameManager.onKeyReleased(116, playerNumber);
                break;
            case 22:
                gameManager.onKeyReleased(117, playerNumber);
                break;
            case 32:
                gameManager.onKeyReleased(153, playerNumber);
                break;
            case 33:
                gameManager.onKeyReleased(154, playerNumber);
                break;
            case 34:
                gameManager.onKeyReleased(155, playerNumber);
                break;
            case 35:
                gameManager.onKeyReleased(156, playerNumber);
                break;
            case 36:
                gameManager.onKeyReleased(157, playerNumber);
                break;
            case 37:
                gameManager.onKeyReleased(158, playerNumber);
                break;
            case 38:
                gameManager.onKeyReleased(159, playerNumber);
                break;
            case 39:
                gameManager.onKeyReleased(160, playerNumber);
                break;
            case 40:
                gameManager.onKeyReleased(161, playerNumber);
                break;
            case 41:
                gameManager.onKeyReleased(162, playerNumber);
                break;
            case 42:
                gameManager.onKeyReleased(163, playerNumber);
                break;
            case 44:
                gameManager.onKeyReleased(165, playerNumber);
                break;
            case 45:
                gameManager.onKeyReleased(166, playerNumber);
                break;
            case 46:
                gameManager.onKeyReleased(167, playerNumber);
                break;
            case 47:
                gameManager.onKeyReleased(168, playerNumber);
                break;
            case 48:
                gameManager.onKeyReleased(169, playerNumber);
                break;
            case 49:
                gameManager.onKeyReleased(170, playerNumber);
                break;
        }
    }

    /**
     * While remapping, axis values are only stored for tick to turn into pulses. While a keyboard
     * rebind is pending, axis input is dropped.
     */
    public void onControllerAxis(Controller controller, int i, float currentValue, Integer playerNumber) {
        if(remapping) {
            storeAxisValue(i, currentValue, playerNumber);
            return;
        }

        if(keyboardMapping.isListening()) {
            return;
        }
        controllerMapping.onAxisMoved(controller, i, currentValue, playerNumber);
    }

    public void onControllerButtonDown(Controller controller, int i, Integer playerNumber) {
        // While remapping, only BUTTON_A produces a press, as game code 118, the same code
        // translateKeyPress sends for key 66; every other button is ignored.
        if(remapping) {
            if(i==XboxConstants.BUTTON_A) {
                gameManager.onKeyPressed(118, playerNumber);
            }
            return;
        }
        // A pending keyboard rebind drops controller presses; the matching release then cancels
        // that rebind in onControllerButtonUp.
        if(keyboardMapping.isListening()) {
            return;
        }
        controllerMapping.onButtonPressed(controller, i, playerNumber);
    }

    public void onControllerButtonUp(Controller controller, int i, Integer playerNumber) {

        // A pending controller rebind takes every release first, before the remapping and
        // back-button checks.
        if(controllerMapping.isListening()) {
            controllerMapping.onButtonReleased(controller, i, playerNumber);
            return;
        }

        // While remapping, a BUTTON_A release sends code 118 to match the press from
        // onControllerButtonDown, and BUTTON_BACK triggers back handling.
        if(remapping) {
            if(i==XboxConstants.BUTTON_A) {
                gameManager.onKeyReleased(118, playerNumber);
            }
            if(i==XboxConstants.BUTTON_BACK) {
                gameManager.onBackKey();
            }
            return;
        }
        // Outside remapping, BUTTON_BACK always goes to back handling and never reaches
        // controllerMapping.
        if(i==XboxConstants.BUTTON_BACK) {
            gameManager.onBackKey();
            return;
        }
        // Any other released button cancels a pending keyboard rebind and is not passed on.
        if(keyboardMapping.isListening()) {
            keyboardMapping.stopRebinding();
            return;
        }

        controllerMapping.onButtonReleased(controller, i, playerNumber);
    }

    public void onKeyMappingsChanged(DictionaryKeyValue mappings) {

    }

    public void onControllerMappingsChanged(DictionaryKeyValue mappings) {

    }

    /**
     * Labels and mapping tables come straight from the device mappings; for the keyboard the label
     * is the comma-joined key names of the action.
     */
    public String getControllerLabel(AG2Action action) {
        return controllerMapping.getMappingText(action);
    }

    public DictionaryKeyValue getControllerMappings() {
        return controllerMapping.getMappings();
    }

    public String getKeyboardLabel(AG2Action action) {
        return keyboardMapping.getMappingText(action);
    }

    public DictionaryKeyValue getKeyboardMappings() {
        return keyboardMapping.getMappings();
    }

    /**
     * True while either device is waiting for a key or button to bind.
     */
    public boolean isAnyMappingActive() {
        return (controllerMapping.isListening()) || (keyboardMapping.isListening());
    }

    public void onKeyDown(int keyCode, int playerNumber) {
        // Keys 111 and 66 cancel a pending keyboard rebind on key down. Any other key falls
        // through: if it is bound, keyboardMapping.onKeyDown ignores it while listening, but if it
        // is unbound it is still translated and sent to the game.
        if (keyboardMapping.isListening()) {
            if(keyCode == 111 || keyCode == 66) {
                keyboardMapping.stopRebinding();
                return;
            }
        }

        // While a controller rebind is pending, key downs are dropped.
        if(controllerMapping.isListening()) {
            return;
        }

        // The lookup uses the raw key code, so a key the player has bound goes through its action
        // instead of the fixed table.
        if(keyboardMapping.getMappings().get(keyCode) == null) {
            translateKeyPress(keyCode, playerNumber);
        } else {
            keyboardMapping.onKeyDown(keyCode, playerNumber);
        }
    }

    public void onKeyUp(int keyCode, int playerNumber) {
        if (keyboardMapping.isListening()) {
            if(keyCode == 111 || keyCode == 66) {
                keyboardMapping.stopRebinding();
                return;
            }
        }

        // While a controller rebind is pending, any key up cancels it and is consumed.
        if(controllerMapping.isListening()) {
            controllerMapping.stopRebinding();
            return;
        }

        // Key 111 and the phone's back key always go to back handling, even if bound.
        if(keyCode == 111 || keyCode == Input.Keys.BACK){
            gameManager.onBackKey();
        } else if (keyboardMapping.getMappings().get(keyCode) == null) {
            translateKeyRelease(keyCode, playerNumber);
        } else {
            keyboardMapping.onKeyUp(keyCode, playerNumber);
        }
    }

    /**
     * Sends a press followed at once by a release, so the game sees one tap per pulse. Vertical
     * takes priority, so a diagonal stick pulses only the vertical code. When both codes are -999
     * nothing is sent.
     */
    public final void pulseDirection() {
        if (verticalKey != -999) {
            gameManager.onKeyPressed(verticalKey,lastInput);
            gameManager.onKeyReleased(verticalKey,lastInput);
        }
        else if (horizontalKey != -999) {
            gameManager.onKeyPressed(horizontalKey,lastInput);
            gameManager.onKeyReleased(horizontalKey,lastInput);
        }
    }


    public void refreshControllerMappings() {
        controllerMapping.refreshMappings();
    }

    /**
     * For KeyboardMapping this clears keyToAction and reloads only defaultBindings, discarding
     * every rebind.
     */
    public void refreshKeyboardMappings() {
        keyboardMapping.refreshMappings();
    }

    public void saveControllerMappings() {
        controllerMapping.saveMappings();
    }

    /**
     * For KeyboardMapping this writes each action's bound key codes to Storage under keyboardMap_
     * plus the action name.
     */
    public void saveKeyboardMappings() {
        keyboardMapping.saveMappings();
    }

    /**
     * Needed before any event arrives, because every forwarding path calls gameManager directly.
     */
    public void setGameManager(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    /**
     * Puts the keyboard mapping into listening mode. The next key up, other than ESCAPE or ENTER,
     * is bound to action.
     */
    public void startKeyboardRebind(AG2Action action, GUIButtonToggle guiButtonToggle) {
        keyboardMapping.startRebinding(action, guiButtonToggle);
    }

    /**
     * KeyboardMapping.stopRebinding also sets the static remapping flag to true and calls
     * onStateChanged on the toggle passed to startRebinding.
     */
    public void stopAllRebinding() {
        controllerMapping.stopRebinding();
        keyboardMapping.stopRebinding();
    }
}

/*
 * Lobby screen where each input device claims or releases one of four player slots; the players
 * are then submitted and the level select is pushed. pause() must run before the other methods: it
 * creates the slot array, device map and lists, adds a keyboard device and one device per attached
 * controller, and makes this screen the only controller listener. Controller button-ups toggle a
 * slot, confirm by handing the slots to the input mapper, or start once confirmed. Each frame,
 * refreshDevices() rebuilds the list of unassigned devices, and drawForeground prints it beside
 * the slots. reset() gives the listener back to the game instance.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener
{
    /**
     * All known devices, keyboard first; assigning a slot never removes a device from this list.
     */
    public ArrayList connectedDevices;

    /**
     * Rebuilt each frame as connectedDevices minus those in assignedDevices.
     */
    public ArrayList deviceList;
    /**
     * Four player slots; index i is player i+1, and a null entry is an empty slot.
     */
    public InputDevice[] assignedDevices;
    public DictionaryKeyValue deviceMap;

    public InputDevice keyboardDevice;

    /**
     * Set by the confirm button and cleared by a slot change through a controller's A button, so
     * starting needs a new confirm after such a change.
     */
    public boolean confirmed;

    public ScreenControllerConfig(int viewId, GameView parent)
    {
        super(viewId, parent);

    }

    @Override
    public void onTouchDown(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void updateScreen() {
        refreshDevices();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int subId, String[] params) {

    }

    /**
     * Fills the lowest empty slot and does nothing if all four are taken. Example: slots [a, null,
     * b, null] place the device at index 1.
     */
    public final void assignToFreeSlot(InputDevice[] slots, InputDevice device) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = device;
                break;
            }
        }
    }

    /**
     * Compares by reference and returns -1 if the target is absent; with a null target it returns
     * the first empty slot.
     */
    public final int findSlotIndex(InputDevice[] slots, InputDevice target) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == target) return i;
        }
        return -1;
    }

    public final void refreshDevices() {
        deviceList.clear();
        deviceList.addAll(connectedDevices); // all are unassigned by default
        // Removing each assigned device leaves only the free ones: with the keyboard and pad P
        // listed and P in slot 0, only the keyboard remains.
        for (int i = 0; i < assignedDevices.length; i++) {
            if (assignedDevices[i] != null) {
                deviceList.remove(assignedDevices[i]);
            }
        }
    }

    public final void unregisterListeners() {
        Array<ControllerListener> listeners = Controllers.getListeners();
        for (ControllerListener listener : listeners) {
        }
    }

    /**
     * Hands all four slots, empty ones included, to the input mapper.
     */
    public void submitPlayers()
    {
        GameGDX.inputMapper.assignDevices(assignedDevices);
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public void connected(Controller controller) {
        InputDevice device = new InputDevice(controller);
        // The map lets later button and disconnect events, which carry only the Controller, find
        // this device.
        deviceMap.put(controller, device);
        connectedDevices.add(device);
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        // A toggles this controller's own slot: it is released if the controller has one,
        // otherwise the lowest free slot is taken.
        if (buttonCode == XboxConstants.BUTTON_A) {
            InputDevice device = (InputDevice) deviceMap.get(controller);
            int idx = findSlotIndex(assignedDevices, device);
            if (idx != -1) {
                assignedDevices[idx] = null;
            } else {
                assignToFreeSlot(assignedDevices, device);
            }
            confirmed = false;
        }
        else if (buttonCode == XboxConstants.BUTTON_X && confirmed)
        {
            // X acts only after a confirm. reset() first restores the game's controller listener,
            // then the level select is pushed.
            reset();
            Game.gameStarted = true;
            Game.pushView(Constants.GUIScreenID.SCREEN_LEVEL_SELECT);
        }
        else if (buttonCode == XboxConstants.BUTTON_Y)
        {
            // Y submits the current slots and marks the roster confirmed.
            submitPlayers();
            Debug.logInfo("submitted");
            confirmed = true;
        }


        // Returns false for every button, so no event is reported as handled.
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
        InputDevice device = (InputDevice) deviceMap.get(controller);
        connectedDevices.remove(device);
        deviceMap.remove(controller);

        // A disconnected device also frees its slot; the free list catches up on the next
        // refreshDevices().
        int idx = findSlotIndex(assignedDevices, device);
        if (idx != -1) {
            assignedDevices[idx] = null;
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void load() {

    }

    @Override
    public void reset() {
        Controllers.clearListeners();
        Controllers.addListener(GameGDX.instance);
    }

    @Override
    public void pause() {
        // New collections on every pause(), so slots and devices from an earlier visit are
        // discarded.
        assignedDevices = new InputDevice[4];
        deviceList = new ArrayList<>();
        deviceMap = new DictionaryKeyValue();
        connectedDevices = new ArrayList<>();
        keyboardDevice = new InputDevice(true);
        connectedDevices.add(keyboardDevice);
        unregisterListeners();
        Controllers.clearListeners();
        Controllers.addListener(this);

        // Controllers already attached are added here, after this screen becomes the listener.
        Array<Controller> controllers = Controllers.getControllers();
        for (int i = 0; i < controllers.size; i++) {
            InputDevice device = new InputDevice(controllers.get(i));
            deviceMap.put(controllers.get(i), device);
            connectedDevices.add(device);
        }

    }

    @Override
    public void onKey(int keyCode) {
        // toggles the keyboard device's player slot
        if (keyCode == 118) {
            int idx = findSlotIndex(assignedDevices, keyboardDevice);
            if (idx != -1) {
                assignedDevices[idx] = null;
            } else {
                assignToFreeSlot(assignedDevices, keyboardDevice);
            }
        }
    }

    @Override
    public void onKeyRelease(int keyCode) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {
        // Free devices are listed in a column at x 100 and slots at x 700, with rows 50 apart from
        // y 100: player 3 is drawn at y 200.
        for (int i = 0; i < deviceList.size(); i++)
        {
            Bitmap.drawText(polygonSpriteBatch, deviceList.get(i) + "", 100, 50 * i + 100);
        }
        for(int i = 0; i < assignedDevices.length; i++)
        {
            InputDevice device = assignedDevices[i];
            if ( device == null ) {
                Bitmap.drawText(polygonSpriteBatch, "Player " + ( i + 1 ) + ": Empty", 700, 50*i + 100);
            }
            else {
                Bitmap.drawText(polygonSpriteBatch, "Player " + ( i + 1 ) + ": " + device.toString(), 700, 50 * i + 100);
            }
        }
        Bitmap.drawText(polygonSpriteBatch, "Press A or Enter to activate", GameManager.screenWidth *0.2f, GameManager.screenHeight * 0.4f);
        Bitmap.drawText(polygonSpriteBatch, (confirmed ? "Ready!" : ( "Not Ready:: Press Y to confirm players") ), GameManager.screenWidth *0.2f, GameManager.screenHeight * 0.7f);
        if(confirmed){
            Bitmap.drawText(polygonSpriteBatch, "Press X To Start", GameManager.screenWidth *0.2f, GameManager.screenHeight * 0.8f );
        }
    }

    @Override
    public void onTouchDrag(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void onTouchUp(int pointerNo, int touchX, int touchY) {

    }

}

/*
 * Character selection screen that shows four skinned Spine skeletons in a row, each looping a run
 * animation, and tracks input devices. It makes itself the only controller listener. It starts
 * with a keyboard device plus one device per controller already attached, and keeps that list in
 * step on connect and disconnect. Each frame, updateScreen updates the slots' skeletons and
 * drawForeground draws them; the touch, key and button callbacks do nothing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenCharSelect extends Screen implements ControllerListener
{
    /**
     * Inner class so it can use runAnimId; holds one character's skeleton, its item list and its
     * position.
     */
    public class CharacterSlot
    {
        public SpineSkeleton skeleton;
        public ArrayList slotItems;
        public int selectedIndex;
        public Point position;

        public CharacterSlot(String skins){
            // The position starts at the Point default and is replaced when the screen constructor
            // calls setPosition().
            position = new Point();
            SkeletonResources resource = loadResources(skins);
            skeleton = new SpineSkeleton(null, resource);
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
            // The run animation is set looping as soon as the slot is built.
            skeleton.setAnimation(runAnimId, true);

            slotItems = new ArrayList();
            selectedIndex = -1;
        }

        public final SkeletonResources loadResources(String path){
            return new SkeletonResources(path, 0.3f);
        }

        public void drawSkeleton(PolygonSpriteBatch ps){
            SpineSkeleton.drawSkeleton(ps, skeleton.skeleton);
        }

        public void setPosition(float x, float y)
        {
            // Stores the position and moves the skeleton to it at once; updateSkeleton() does not
            // read position again.
            position.setXY(x,y);
            skeleton.skeleton.setX(position.x);
            skeleton.skeleton.setY(position.y);
        }

        public void updateSkeleton(){
            skeleton.update();
        }

    }
    public CharacterSlot[] slots;
    /**
     * Animation ids are string hashes, computed once and shared by all slots.
     */
    public static final int runAnimId = PlatformService.hashString("run");
    /**
     * Maps each Controller to its InputDevice, so disconnected() can find the device to drop from
     * inputDevices.
     */
    public DictionaryKeyValue controllerDevices;
    public ArrayList inputDevices;
    public InputDevice keyboardDevice;


    public ScreenCharSelect(int viewId, GameView parent) {
        super(viewId, parent);
        slots = new CharacterSlot[4];
        slots[0] = new CharacterSlot("Images/GameObjects/Player/Skin/max/deco");
        slots[1] = new CharacterSlot("Images/GameObjects/Player/Skin/mona/deco");
        slots[2] = new CharacterSlot("Images/GameObjects/Player/Skin/dwarfSteamPunk/deco");
        slots[3] = new CharacterSlot("Images/GameObjects/Player/Skin/john/deco");

        // With a screenWidth of 720 the first slot starts at 360-10-300-20 = 30; slots then follow
        // at 250, 470 and 690.
        float baseX = (GameManager.screenWidth / 2) - 10 - (100 * 3) - 20;
        float y = GameManager.screenHeight / 2;

        // Slots are 220 apart and share one y, so all four sit on the screen's horizontal centre
        // line.
        for (int i = 0; i < slots.length; i++) {
            slots[i].setPosition(baseX, y);
            baseX += 220;
        }

        controllerDevices = new DictionaryKeyValue<>();
        inputDevices = new ArrayList<>();
        keyboardDevice = new InputDevice(true);
        inputDevices.add(keyboardDevice);

        // Clearing first leaves this screen as the only listener for connect and disconnect
        // callbacks.
        Controllers.clearListeners();
        Controllers.addListener(this);

        // Controllers attached before the listener was added are registered here.
        Array<Controller> attachedControllers = Controllers.getControllers();
        for (int i = 0; i < attachedControllers.size; i++) {
            InputDevice device = new InputDevice(attachedControllers.get(i));
            controllerDevices.put(attachedControllers.get(i), device);
            inputDevices.add(device);
        }
    }

    @Override
    public void onTouchDown(int pointerNo, int touchX, int touchY) {

    }

    @Override
    public void updateScreen() {
        // Slots update in array order, and drawForeground uses the same order, so later slots draw
        // over earlier ones.
        for(int i = 0; i < slots.length; i++){
            slots[i].updateSkeleton();
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int subId, String[] params) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void load() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onKey(int keyCode) {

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
        for(int i = 0; i < slots.length; i++){
            slots[i].drawSkeleton(polygonSpriteBatch);
        }
    }

    @Override
    public void onTouchDrag(int pointerNo, int touchX, int touchY) {
    }

    @Override
    public void onTouchUp(int pointerNo, int touchX, int touchY) {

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
        controllerDevices.put(controller, device);
        inputDevices.add(device);
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        return false;
    }

    @Override
    public void disconnected(Controller controller) {
        // The device is removed from the list before its map entry is dropped, because the entry
        // is what finds it.
        InputDevice device = (InputDevice) controllerDevices.get(controller);
        inputDevices.remove(device);
        controllerDevices.remove(controller);
    }
}

/*
 * A map object that performs a list of ButtonActions parsed from its map attributes. They run
 * whenever a cinematic event reaches it, or on request when none of a set of toggle buttons is on.
 * onCreatedAllObjects parses the action attribute and resolves the toggleButtonsToCheck names once
 * every map object exists. runActions then performs each action in order against the current
 * PolygonMap. The remaining GameObject hooks do nothing.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;

public class GlobalGUIAction extends GameObject {
    public ButtonAction[] actions;
    public GUIButtonToggle[] toggleButtons;
    public boolean deallocated = false;
    public GlobalGUIAction(EntityMapInfo mapInfo) {
        super(100, mapInfo);
    }
    /**
     * Expects comma-separated "first>second" pairs; "a>b,c>d" yields create("a","b",null) and
     * create("c","d",null). Null or empty input gives an empty array, and every entry must contain
     * a '>' so that b[1] exists.
     */
    private ButtonAction[] parseActions(String action){
        if(action == null || action.equals("")){
            return new ButtonAction[0];
        }
        String a[] = Utility.splitString(action, ",");
        ButtonAction bsa[] = new ButtonAction[a.length];
        for(int i = 0; i< a.length; i++){
            String b[] = Utility.splitString(a[i], ">");
            bsa[i] = ButtonAction.create(b[0], b[1], null);
        }
        return bsa;
    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void animationEvent(int indexAnim, float trackTime, String eventName) {

    }

    @Override
    public void animationStateComplete(int animIndex) {

    }

    @Override
    public boolean onCollision(GameObject e) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void onCinematicEvent(String eventId, String[] params, Cinematic m) {
        super.onCinematicEvent(eventId, params, m);
        runActions();
    }

    /**
     * A null list runs nothing, but an empty list runs the actions because the loop finds nothing
     * on. Every listed name must resolve to a toggle, since isOn is read without a null check.
     */
    public void runIfNoneToggled() {
        if(toggleButtons ==  null){
            return;
        }
        for(int i = 0; i<toggleButtons.length; i++){
            if(toggleButtons[i].isOn){
                return;
            }
        }
        runActions();
    }
    public final void runActions() {
        if(actions == null){
            return;
        }
        for(int i = 0; i<actions.length; i++){
            actions[i].perform(PolygonMap.getInstance(), null);
        }
    }

    /**
     * Names are resolved here rather than in the constructor because other map entities only exist
     * after all objects are created.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        actions = parseActions(entityMapInfo.attributes.get("action"));
        String toggleButtonsToCheck = entityMapInfo.attributes.get("toggleButtonsToCheck");
        if(toggleButtonsToCheck != null){
            String arr[] = Utility.splitString(toggleButtonsToCheck, ",");
            toggleButtons = new GUIButtonToggle[arr.length];
            for(int i = 0; i<arr.length; i++){
                toggleButtons[i] = (GUIButtonToggle) PolygonMap.entitiesByName.get(arr[i]);
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if(deallocated) return;
        deallocated = true;

        actions = null;
        toggleButtons = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void deallocate() {

    }
}

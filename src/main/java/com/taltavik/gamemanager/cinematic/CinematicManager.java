/*
 * Keeps static registries of cinematics: all registered ones by UID, the keepAlive ones, the
 * currently active ones, and the one selected in debug mode. Cinematics add and remove themselves
 * from the active list in activate and deactivate. notifyCreatedAllObjects, updateActive and the
 * paint methods iterate these collections and never create them, so init or register must run
 * first. deallocateAll deallocates every cinematic it holds, while deallocate only empties and
 * drops the collections.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class CinematicManager {

    /**
     * Not created by register, so registering a keepAlive cinematic needs init first.
     */
    public static DictionaryKeyValue<Integer,Cinematic> keepAliveCinematics;
    public static DictionaryKeyValue<Integer,Cinematic> allCinematics;
    public static ArrayList<Cinematic> activeCinematics;
    public static Cinematic selectedCinematic;

    /**
     * A cinematic can be in several collections at once, so its _deallocateClass may be called
     * more than once here.
     */
    public static void deallocateAll() {

        if (keepAliveCinematics != null) {
            Iterator<Integer> _allCinematics = keepAliveCinematics.keyIterator();
            while (_allCinematics.advance()) {
                if (keepAliveCinematics.get(_allCinematics.getCurrent()) != null) {
                    keepAliveCinematics.get(_allCinematics.getCurrent())._deallocateClass();
                }
            }
            keepAliveCinematics.clear();
        }
        keepAliveCinematics = null;

        if (allCinematics != null) {
            Iterator<Integer> _allCinematics = allCinematics.keyIterator();
            while (_allCinematics.advance()) {
                if (allCinematics.get(_allCinematics.getCurrent()) != null) {
                    allCinematics.get(_allCinematics.getCurrent())._deallocateClass();
                }
            }
            allCinematics.clear();
        }
        allCinematics = null;

        if(selectedCinematic != null){
            selectedCinematic._deallocateClass();
        }
        selectedCinematic = null;

        if (activeCinematics != null) {
            for (int i = 0; i < activeCinematics.size(); i++) {
                if (activeCinematics.get(i) != null) {
                    activeCinematics.get(i)._deallocateClass();
                }
            }
            activeCinematics.clear();
        }
        activeCinematics = null;

    }

    /**
     * Requires init or register to have created the list.
     */
    public static void addActive(Cinematic c) {
        activeCinematics.add(c);
    }

    /**
     * Creates the all and active collections when missing; a second register with the same UID
     * replaces the earlier entry.
     */
    public static void register(Cinematic cinematic) {
        if (allCinematics == null) {
            allCinematics = new DictionaryKeyValue<>();
            activeCinematics = new ArrayList<>();
        }

        allCinematics.put(cinematic.getUID(), cinematic);

        if (cinematic.keepAlive) {
            keepAliveCinematics.put(cinematic.getUID(), cinematic);
        }
    }

    public static void removeActive(Cinematic c) {
        activeCinematics.remove(c);
    }

    /**
     * Drops references without deallocating any cinematic.
     */
    public static void deallocate() {
        if (keepAliveCinematics != null) keepAliveCinematics.clear();
        keepAliveCinematics = null;

        if (allCinematics != null) allCinematics.clear();
        allCinematics = null;

        if (activeCinematics != null) activeCinematics.clear();
        activeCinematics = null;
    }

    public static void init() {
        allCinematics = new DictionaryKeyValue<>();
        activeCinematics = new ArrayList<>();
        keepAliveCinematics = new DictionaryKeyValue<>();
    }

    /**
     * Key code 154 toggles the selected cinematic between active and inactive; it does nothing
     * when none is selected.
     */
    public static void onKeyEvent(int keyCode) {
        if (keyCode == 154) {
            if (selectedCinematic != null) {
                if (selectedCinematic.active) {
                    selectedCinematic.deactivate();
                } else {
                    selectedCinematic.activate();
                }
            }
        }
    }

    public static void notifyCreatedAllObjects() {
        // Keys are copied to an array before iterating over them.
        Object[] keys = allCinematics.keys();
        for (int i = 0; i < keys.length; i++) {
            allCinematics.get((Integer)keys[i]).createdAllObjects();
        }
    }

    /**
     * Paints only cinematics currently in the active list.
     */
    public static void paintActive(PolygonSpriteBatch spriteBatch, Point offset) {
        for (int i = 0; i < activeCinematics.size(); i++) {
            activeCinematics.get(i).paint(spriteBatch, offset);
        }

    }

    /**
     * Paints every registered cinematic, active or not.
     */
    public static void paintAll(PolygonSpriteBatch spriteBatch, Point offset) {
        Object[] keys = allCinematics.keys();
        for (int i = 0; i < keys.length; i++) {
            allCinematics.get((Integer)keys[i]).paint(spriteBatch, offset);
        }
    }

    /**
     * Converts screen to world coordinates as camera position plus screen offset divided by zoom.
     * Example: camera (200, 100), zoom 2 and touch (50, 40) give (225, 120). When several bounds
     * contain the point, the last one in values order stays selected.
     */
    public static void selectAt(int pointerId, float x, float y) {
        Object[] cines = allCinematics.values();

        float wx = CameraController.getX() + x * 1.0f / GameManager.camera.getZoom();
        float wy = CameraController.getY() + y * 1.0f / GameManager.camera.getZoom();

        for (int i = 0; i < cines.length; i++) {
            Cinematic c = (Cinematic)cines[i];

            if (c.left < wx && c.right > wx && c.top < wy && c.bottom > wy) {
                if (selectedCinematic != null) {
                    selectedCinematic.selected = false;
                }

                selectedCinematic = c;
                selectedCinematic.selected = true;
            }
        }
    }

    /**
     * Cinematics without activateOnLoad update every frame. Those with it update only while their
     * bounds overlap PolygonMap.updateRect, waking on re-entry and sleeping once they leave.
     */
    public static void updateActive() {
        for (int i = 0; i < activeCinematics.size(); i++) {
            Cinematic c = activeCinematics.get(i);

            if (!c.activateOnLoad || c.shouldUpdateObject(PolygonMap.updateRect)) {
                if (!c.wasUpdatedLastFrame()) {
                    c.wakeUp();
                }

                activeCinematics.get(i).update();
            } else if (c.wasUpdatedLastFrame()) {
                c.sleep();
            }
        }
    }

}

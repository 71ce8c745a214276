/*
 * Keeps a static map from Integer controller ids to Controller objects and routes button events,
 * painting, updating and resets to them. One static paused flag drops button events, painting,
 * updating and single resets until resume clears it. reset rebuilds the map from scratch and ends
 * unpaused. Listeners are attached afterwards through setControllerListener, which creates a
 * KeyboardController for any id not yet present. Most methods read controllers without a null
 * check, so reset must run before them.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ControllerManager {

	public static boolean paused;

	public static DictionaryKeyValue controllers;

	/**
	 * Each controller is deallocated and loses its listener before the map is dropped, so
	 * listeners must be set again after reset.
	 */
	public static void deallocate() {
		if (controllers != null) {
			Iterator iterator = controllers.keyIterator();
			while (iterator.advance()) {
				Integer key = (Integer) iterator.getCurrent();
				Controller c = (Controller) controllers.get(key);
				if (c != null) {
					c.deallocate();
					c.listener = null;
				}
			}
			controllers = null;
		}
	}

	/**
	 * An unknown id, or the paused flag, drops the event silently.
	 */
	public static void onButtonPressed(int id, int controller) {
		Controller c = (Controller) controllers.get(controller);
		if (c == null || paused)
			return;
		c.onButtonPressed(id);
	}

	public static void onButtonReleased(int id, int controller) {
		Controller c = (Controller) controllers.get(controller);
		if (c == null || paused)
			return;
		c.onButtonReleased(id);
	}

	public static void onHold(int id, int x, int y) {

	}

	public static void onRelease(int id, int x, int y) {

	}

	public static void onMove(int id, int x, int y) {

	}

	/**
	 * Every value stored in the map must be non-null here, as in updateAll.
	 */
	public static void paint(PolygonSpriteBatch polygonSpriteBatch) {
		if (controllers == null || paused)
			return;
		Iterator iterator = controllers.keyIterator();
		while (iterator.advance()) {
			Integer key = (Integer) iterator.getCurrent();
			Controller c = (Controller) controllers.get(key);
			c.draw(polygonSpriteBatch);
		}
	}

	public static void resetController(int indexController) {
		Controller c = (Controller) controllers.get(indexController);
		if (c != null && !paused) {
			c.reset();
		}
	}

	/**
	 * Unlike resetController, this ignores the paused flag.
	 */
	public static void resetAll() {
		Iterator iterator = controllers.keyIterator();
		while (iterator.advance()) {
			Integer key = (Integer) iterator.getCurrent();
			Controller c = (Controller) controllers.get(key);
			if (c != null)
				c.reset();
		}
	}

	public static void resume() {
		paused = false;
	}

	/**
	 * Resets the controller only on the first pause; later calls while paused just keep the flag
	 * set, and even an unknown id still pauses.
	 */
	public static void pauseController(int indexController) {
		Controller c = (Controller) controllers.get(indexController);
		if (c != null) {
			if (!paused) {
				c.reset();
			}
		}
		paused = true;
	}

	public static void onPause() {

	}

	public static void onResume() {

	}

	public static void onStart() {

	}

	public static void onStop() {

	}

	public static void onEnable() {

	}

	public static void onDisable() {

	}

	public static void onShow() {

	}

	public static void onHide() {

	}

	/**
	 * Each key keeps its slot but gets a new KeyboardController carrying the old controller's
	 * listener, which is read after that controller's reset and deallocate have run.
	 */
	public static void replaceWithKeyboard() {
		Iterator iterator = controllers.keyIterator();
		while (iterator.advance()) {
			Integer key = (Integer) iterator.getCurrent();
			Controller c = (Controller) controllers.get(key);
			if (c != null) {
				c.reset();
				c.deallocate();
			}
			ControllerListener controllerListener = (c == null) ? null : c.listener;

			Controller k = new KeyboardController();
			k.setListener(controllerListener);

			iterator.remove();
			controllers.put(key, k);
		}
	}

	/**
	 * From any state, the map ends with a single entry under key 1, a KeyboardController that
	 * replaced the one put there first, and paused is false; keyboardControlAllowed is not read.
	 */
	public static void reset(boolean keyboardControlAllowed) {
		// reset the buttons
		deallocate();
		controllers = new DictionaryKeyValue();
		controllers.put(1, new KeyboardController());
		replaceWithKeyboard();
		resume();
	}

	public static void setControllerListener(ControllerListener controllerListener, int controllerId) {
		Controller c = (Controller) controllers.get(controllerId);
		if (c == null) {
			c = new KeyboardController();
			c.setListener(controllerListener);
			controllers.put(controllerId, c);
		} else {
			c.setListener(controllerListener);
		}
	}

	public static void onLoad() {

	}

	public static void onUnload() {

	}

	public static void useDefaultLayout() {
		Controller.setMode(1);
	}

	public static void initialize() {

	}

	/**
	 * Same guard as paint; each controller's update runs its tap-to-hold step before onUpdate.
	 */
	public static void updateAll() {
		if (controllers == null || paused)
			return;
		Iterator iterator = controllers.keyIterator();
		while (iterator.advance()) {
			Integer key = (Integer) iterator.getCurrent();
			Controller c = (Controller) controllers.get(key);
			c.update();
		}
	}

	public static void onTick() {

	}
}

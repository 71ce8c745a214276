/*
 * Receives action presses and releases from a controller, its reset notice, and answers whether it
 * is blocked.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

public interface ControllerListener {
	void onActionPressed(AG2Action action);

	void onActionReleased(AG2Action action);

	boolean isBlocked();

	void onReset();
}

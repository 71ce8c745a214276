/*
 * Base for input controllers: layout, mode and previousMode are static, so every controller and
 * drawing routine sees the same values, and update runs the tap-to-hold converter before the
 * subclass's onUpdate each frame.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.inputmapping.AG2Action;

public abstract class Controller {
	public static int layout;
	public static int mode;// controls
	public static int previousMode;// controls

	public ControllerListener listener;

	public boolean enabled = false;
	public TapToHoldConverter tapToHold = new TapToHoldConverter(this, AG2Action.SHOOT);
	public int controllerId;

	public static void initialize() {
	}

	/**
	 * Keeps the old mode in previousMode; calling setMode(2) twice leaves both values at 2.
	 */
	public static void setMode(int mode) {
		previousMode = Controller.mode;
		Controller.mode = mode;
	}

	public void setListener(ControllerListener listener) {
		this.listener = listener;
	}

	public abstract void onUpdate();

	public final void update() {
		tapToHold.update();
		onUpdate();
	}

	public abstract void onButtonPressed(int id);

	public abstract void onButtonReleased(int id);

	public abstract void draw(PolygonSpriteBatch polygonSpriteBatch);

	public abstract void deallocate();

	public abstract void reset();

}

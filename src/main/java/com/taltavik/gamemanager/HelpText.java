/*
 * Game object of type 343 that draws a line of text once a switch activates it, and removes itself
 * when its timer runs out. Switch events drive it: a string event sets the text, and float events
 * turn it on and set how long it stays.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HelpText extends GameObject {
	public String text;
	public boolean active;
	public boolean busy = false;
	public Timer timer = new Timer(0f);

	public HelpText(EntityMapInfo e_mapInfo) {
		super(343, e_mapInfo);
		updateBounds(e_mapInfo);
	}

	/**
	 * Bounds are offsets from position, read from bounds as left, top, right and bottom at indices
	 * 0, 1, 2 and 3.
	 */
	public final void updateBounds(EntityMapInfo e_mapInfo) {
		left = position.x + e_mapInfo.bounds[0];
		right = position.x + e_mapInfo.bounds[2];
		top = position.y + e_mapInfo.bounds[1];
		bottom = position.y + e_mapInfo.bounds[3];
	}

	@Override
	public void _deallocateClass() {
		// Guard so that a nested call during teardown returns at once.
		if (busy) {
			return;
		}
		busy = true;
		if (timer != null) {
			timer.clearDead();
		}
		timer = null;
		super._deallocateClass();
		busy = false;
	}

	@Override
	public void animationEvent(int eventType, float time, String name) {
	}

	@Override
	public void animationStateComplete(int stateID) {
	}

	@Override
	public void deallocate() {
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public void onSwitchEvent(Switch_v2 gameSwitch, String stringID, String property) {
		if (stringID.equalsIgnoreCase("setText")) {
			text = property;
		}
	}

	@Override
	public boolean onCollision(GameObject e) {
		return false;
	}

	public void paint(PolygonSpriteBatch pb, Point cameraPosition) {
		if (!active) {
			return;
		}
		// Draws the text 20 units further along y than the position, at scale 3, relative to the
		// camera.
		Bitmap.drawTextScaled(pb, text, position.x - cameraPosition.x, position.y + 20f - cameraPosition.y, 3f);
	}

	@Override
	public void resetGameObject() {
	}

	@Override
	public void update() {
		if (!active) {
			return;
		}
		// The timer only counts down while active, so an inactive help text never expires.
		if (timer.advanceFrame()) {
			setRemove(true);
		}
	}

	@Override
	public void onSwitchEvent(Switch_v2 gameSwitch, String stringID, float property) {
		if (stringID.equalsIgnoreCase("activate")) {
			// Only exactly 1 activates and any other value deactivates. Activating also switches
			// to the tutorial screen.
			active = property == 1;
			if(active)ViewGameplay.switchScreen(ViewGameplay.tutorialScreen);
		}
		if (stringID.equalsIgnoreCase("textTime")) {
			// Sets the duration in seconds and starts the timer right away, although update only
			// advances it while active.
			timer.setDurationSeconds(property);
			timer.start();
		}
	}
}

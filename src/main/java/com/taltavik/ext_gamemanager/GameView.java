/*
 * Base for a screen that subclasses fill in with input handlers, per-frame update, rendering and
 * release of resources. The final update and render forward to the abstract hooks. Constructing
 * any view logs an analytics event named from viewName.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GameView {

	public int order;
	public boolean active;
	public String viewName;
	public final DictionaryKeyValue parameters;

	public GameView(String viewName, int order, DictionaryKeyValue parameters) {
		this.parameters = parameters;
		this.order = order;
		this.viewName = viewName;
		// reportView reads viewName, so it must run after the fields are assigned.
		reportView();
	}

	public final void reportView() {
		// The event carries only its name; the parameter map is empty.
		DictionaryKeyValue param = new DictionaryKeyValue();
		AnalyticsManager.logEvent("ext_game_view_" + viewName, param, false);
	}


	public abstract boolean onTouchDown(int x, float y, float pressure);

	public abstract boolean onTouchUp(int x, float y, float pressure);

	public abstract boolean onKeyDown(int key);

	public abstract boolean onKeyUp(int key);

	public abstract boolean isComplete();

	public final void update() {
		updateView();
	}

	/**
	 * Updates the elements and screen
	 */
	public abstract void updateView();

	public final void render(PolygonSpriteBatch g) {
		renderView(g);
	}

	/**
	 * Draws the elements on the screen
	 * 
	 * @param g
	 */
	public abstract void renderView(PolygonSpriteBatch g);


	/**
	 * Releases the resources used by the view
	 */
	public abstract void deallocate();
	
	public boolean isTransparent() {
        return false;
    }

}

package com.taltavik.debug;

import com.taltavik.gamemanager.GameView;

/**
 * Base class for debug views that can be started and stopped with a title.
 */
public abstract class DebugView extends GameView {
	public boolean active = false;
	public boolean updating = false;
	/**
	 * Sets active before onBegin runs, so the subclass already sees itself as active.
	 */
	public final void begin(String title) {
		active = true;
		onBegin(title);
	}
	/**
	 * Clears active before onEnd runs.
	 */
	public final void end(String title) {
		active = false;
		onEnd(title);
	}
	public abstract void onBegin(String title);
	public abstract void onEnd(String title);
	@Override
	public void clearSubViews() {
		// Whether or not updating was set, the flag ends false and nothing else is cleared.
		if (updating) return;
		updating = false;
	}
}

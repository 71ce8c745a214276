/*
 * Keeps a shared, lazily created instance and a static toast list, and draws the toasts on each
 * call, dropping any that report they have expired.
 */
package com.taltavik.ext_gamemanager.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.ArrayList;

public class DebugScreenDisplay {
	public DebugScreenDisplay() {
	    toasts = new ArrayList<>();
	}

	public static DebugScreenDisplay instance;
	public static DebugScreenDisplay getInstance() {
		if (instance == null)
			instance = new DebugScreenDisplay();
		return instance;
	}
	
	public static ArrayList toasts;

	public void drawToasts(PolygonSpriteBatch polygonSpriteBatch) {
		int i = 0;
		while (i < toasts.size()) {
			if (((ToastMessage) toasts.get(i)).drawFrame(polygonSpriteBatch, i)) {
				// Stepping back after a removal keeps the shifted next toast from being skipped.
				toasts.remove(i);
				i--;
			}
			i++;
		}
	}
}

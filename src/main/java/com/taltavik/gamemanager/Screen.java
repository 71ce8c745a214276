/*
 * Base class for game screens. Subclasses supply drawing, input, loading and per-frame logic
 * through the abstract methods, and tick runs updateScreen once per call. Skeleton event and
 * completion callbacks are forwarded to two hooks that do nothing unless overridden.
 * releaseResources detaches the screen from its GameView and disposes its ButtonSelector, leaving
 * both fields null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

public abstract class Screen implements AnimationEventListener {
	public ButtonSelector buttonSelector;
	public int id;
	public boolean isReleasing = false;
	public String name;

	public GameView gameView;

	/**
	 * Without an explicit name, the id's decimal text is used; for example, id 7 gives the name
	 * "7".
	 */
	public Screen(int id, GameView gameView) {
		this.id = id;
		name = id + "";
		this.gameView = gameView;
	}

	public Screen(int id, GameView gameView, String name) {
		this.id = id;
		this.gameView = gameView;
		this.name = name;
	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
		onAnimationEvent(trackIndex, time, eventName);
	}

	/**
	 * Interruptions are dropped and reach no hook.
	 */
	@Override
	public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		onAnimationStateComplete(animationId);
	}

	public abstract void deallocate();
	public abstract void drawBackground(PolygonSpriteBatch g);
	public abstract void drawForeground(PolygonSpriteBatch g);
	public abstract void load();
	public abstract void onCommand(int commandID, int commandSubID, String parameters[]);
	public abstract void onKey(int keyCode);
	public abstract void onKeyRelease(int keyCode);
	public abstract void onMessage(String message);
	public abstract void onTouchDown(int x, int y, int pointerID);
	public abstract void onTouchDrag(int x, int y, int pointerID);
	public abstract void onTouchUp(int x, int y, int pointerID);
	public abstract void pause();
	public abstract void reset();
    public abstract void onResume();

	public abstract void updateScreen();

	public void onAnimationStateComplete(int animationID){}

	public void onAnimationEvent(int trackIndex, float time, String eventName){}

	/**
	 * Per-frame entry point; subclasses put their logic in updateScreen.
	 */
	public void tick(){
		updateScreen();
	}

	public void releaseResources() {
		// The flag stops a nested call made during the release from running it again; it is
		// cleared at the end so that a later call runs normally.
		if (isReleasing)
			return;
		isReleasing = true;
		if (gameView != null)
			gameView.clearSubViews();
		gameView = null;
		if (buttonSelector != null)
			buttonSelector.dispose();
		buttonSelector = null;
		isReleasing = false;
	}

	@Override
	public String toString() {
		return "Screen: " + id;
	}

	public void onResize(int gameWidth, int gameHeight) {
		
	}
	
}

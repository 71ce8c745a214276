/*
 * Debug view that turns quick key sequences into debug toggles. Key codes pressed less than a
 * second apart are added into a running sum. When the sum hits one of the listed values, it
 * toggles speed boost, multi-update or logging, or shows the on-screen keyboard, and then resets.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class DebugGesturesDetector extends DebugView {

	public static DebugGesturesDetector instance;

	/**
	 * This holds a sum of key codes rather than a number of taps.
	 */
	public int tapCount;
	public long lastGestureTime;
	/**
	 * The gap is compared with a strict greater-than, so a gap of exactly 1000 ms keeps the sum.
	 */
	public final int gestureTimeoutMillis = 1000;

	public static DebugGesturesDetector getInstance()
	{
		if(instance == null)
		{
			instance = new DebugGesturesDetector();
			if( GameGDX.instance.gesture == null) PlatformService.createGesture();
		}
		return instance;
	}

	@Override
	public void initialize() {

	}

	@Override
	public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float a) {

	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}

	@Override
	public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {

	}

	@Override
	public void updateGame() {

	}

	@Override
	public void onTouchDown(int pointer, int x, int y) {

	}

	@Override
	public void onTouchDragged(int pointer, int x, int y) {

	}

	@Override
	public void onTouchUp(int pointer, int x, int y) {

	}

	@Override
	public void unloadResources() {

	}

	@Override
	public void updateLogic() {

	}

	@Override
	public void onTextInput(int msgID, String msgDes) {

	}

	@Override
	public void onCommand(int commandID, int selectedIndex, String[] options) {

	}

	@Override
	public void onBegin(String startedFrom) {

	}

	@Override
	public void onEnd(String endedTo) {

	}
	
	// guards clearSubViews against re-entry
	public boolean handlingInput=false;
	@Override
	public void clearSubViews()
	{
		if(handlingInput) return;
		handlingInput=true;
		super.clearSubViews();
		handlingInput=false;
	}

	@Override
	public void onPointerDown(int keyCode, int num) {

		long currentTime = PlatformService.getCurrentTime();

		// Reset the count if it has been too long since the last gesture
		if (currentTime - lastGestureTime > gestureTimeoutMillis) {
			tapCount = 0;
		}

		// The time is updated on every press, so the window runs from the previous press: presses
		// at 0, 900 and 1800 ms all add up because each gap is 900 ms.
		lastGestureTime = currentTime;
		// key codes pressed in quick succession are summed; each sum below toggles a debug option
		tapCount += keyCode;

		// A sum that passes a listed value without hitting it matches nothing more until a gap
		// over 1000 ms resets it.
		switch (tapCount) {
			case 354:
				DebugSpeedController.getInstance().speedBoost = !DebugSpeedController.getInstance().speedBoost;
				tapCount = 0;
				break;

			case 357:
				DebugSpeedController.getInstance().multiUpdate = !DebugSpeedController.getInstance().multiUpdate;
				tapCount = 0;
				break;

			case 360:
				DebugLogger.getInstance().logEnabled = !DebugLogger.getInstance().logEnabled;
				tapCount = 0;
				break;
			case 242:
				// This asks libGDX to show the on-screen keyboard.
				Gdx.input.setOnscreenKeyboardVisible(true);
				Debug.logInfo("showing keyboard");
				tapCount = 0;
				break;

		}
	}


	@Override
	public void onPointerUp(int keyCode, int num) {

	}

	@Override
	public void onPointerMoved(int keyCode, int num) {

	}

	@Override
	public void deallocate() {

	}
}

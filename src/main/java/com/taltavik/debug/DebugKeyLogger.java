/*
 * Debug view that logs key activity. onPointerUp logs a key as "Pressed" and onPointerMoved logs
 * it as "Released". Both go through keyName, so the four listed codes appear by name and any other
 * code appears as its number. The rest of the view's callbacks do nothing.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

public class DebugKeyLogger extends DebugView {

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
	
	/**
	 * This maps only four codes to names; for example 117 gives "RIGHT", while 115 is not listed
	 * and gives "115".
	 */
	public final String keyName(int keyCode){
	    switch(keyCode){
	        case 116:
	            return "LEFT";
	        case 117:
	            return "RIGHT";
	        case 114:
	            return "UP";
	        case 150:
	            return "A";
	        default: return Integer.toString(keyCode);
	    }
	}
	
	// guards clearSubViews against re-entry
	public boolean handlingInput;
	@Override
	public void clearSubViews()
	{
		if(handlingInput) return;
		handlingInput=true;
		super.clearSubViews();
		handlingInput=false;
	}

	@Override
	public void onPointerDown(int keyCode, int encoderNumber) {
	    
	}

	@Override
	public void onPointerUp(int keyCode, int encoderNumber) {
		// Here onPointerUp is treated as the press event.
		Debug.logInfo(keyName(keyCode)+" Pressed");
	}

	@Override
	public void onPointerMoved(int keyCode, int encoderNumber) {
		Debug.logInfo(keyName(keyCode)+" Released");
	}

	@Override
	public void deallocate() {

	}
}

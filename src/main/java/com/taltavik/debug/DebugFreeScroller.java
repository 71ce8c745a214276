/*
 * Debug view for a free-scrolling camera. Key code 159 toggles the mode: switching on adds a
 * FreeScrollObject at the player's position to the map's entity list and points the camera at it,
 * and switching off removes it and points the camera back at the player. While scrolling, key
 * presses arriving through onPointerUp and releases through onPointerMoved are forwarded to
 * FreeScrollObject. Key 160 or the centre touch region ends the mode by teleporting the players to
 * the scroll position. Touch drags in screen regions are turned into the same direction key codes.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class DebugFreeScroller extends DebugView {

	public static boolean scrolling;

	public static DebugFreeScroller instance;
	public static FreeScrollObject scrollObject;

	public static DebugFreeScroller getInstance()
	{
		if(instance == null)
		{
			instance = new DebugFreeScroller();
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
            
            // centre button leaves free scroll mode
        if(scrolling && x > 350 && x < 450 && y > 200 && y < 280) {
            stopScrolling();
        }
		// Each region calls onPointerUp with 116, 117, 114 or 115, the same four codes that
		// onTouchUp later releases.
		if(x < 100 && y > 200 && y < 280) // left button
		{
			onPointerUp(116, 1);
		}
		else if(x > 700 && y > 200 && y < 280) // right button
		{
			onPointerUp(117, 1);
		}
		else if(x > 350 && x < 450 && y< 100) // up button
		{
			onPointerUp(114, 1);
		}
		else if(x > 350 && x < 450 && y> 100)
		{
			onPointerUp(115, 1);
		}
	}
        
        

	@Override
	public void onTouchUp(int pointer, int x, int y) {
		// The touch-up does not know which region was held, so all four direction codes are
		// released.
		onPointerMoved(116, 1);
		onPointerMoved(117, 1);
		onPointerMoved(114, 1);
		onPointerMoved(115, 1);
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
	public void onPointerDown(int keyCode, int encoderNumber) {

	}

	@Override
	public void onPointerUp(int keyCode, int encoderNumber) {
		// free mode
		if(keyCode == 159) {
			scrolling = !scrolling;

			if (scrolling) {
				// The scroll object starts at the player's position, so the camera's new target
				// begins where the player is.
				scrollObject = new FreeScrollObject(ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y);
				PolygonMap.getInstance().entityList.add(scrollObject);
				CameraController.setTargetEntity(scrollObject);
			} else { // switch off
				restoreCamera();
			}
		}

		if(scrolling) {
			if (keyCode == 160) {
				// Key 160 only acts while scrolling; once stopScrolling clears the flag, it is not
				// forwarded below.
				stopScrolling();
			}
		}

		if(scrolling)
		{
			// onPointerUp acts as the key-press path, passing the code to
			// FreeScrollObject.onKeyDown.
			FreeScrollObject.onKeyDown(keyCode);
		}
	}

        // moves the players to the scroll position and hands the camera back
        public final void stopScrolling()
        {
            // This needs scrollObject, which is only set when key 159 switches scrolling on.
            ViewGameplay.playerQuery.teleportTo(scrollObject.position);
            scrolling = false;
            Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
            // After the teleport, each player's animation and collision bounds are refreshed.
            while (iterator.advance()) {
                Player player = (Player) iterator.getCurrent();
                player.animation.update();
                player.collision.updateBounds();
            }
            restoreCamera();
        }
        
        public final void restoreCamera()
        {
            // The scroll object leaves the entity list before the camera is handed back to the
            // player.
            PolygonMap.getInstance().entityList.remove(scrollObject);
            CameraController.setTargetEntity(ViewGameplay.playerQuery.getPlayer());
        }
        
	@Override
	public void onPointerMoved(int keyCode, int encoderNumber) {
		if(scrolling)
		{
			// onPointerMoved acts as the key-release path, passing the code to
			// FreeScrollObject.onKeyUp only while scrolling.
			FreeScrollObject.onKeyUp(keyCode);
		}
	}

	@Override
	public void deallocate() {

	}
}

/*
 * Game view that drops red markers at a target's positions. Releasing key 153 records the static
 * target's current coordinates as a point. An event through onPointerMoved for key 153, more than
 * two seconds after the press, clears all points. renderGame draws each point relative to the map
 * camera. renderGame and the key handlers expect markerPoints and target to be non-null, and
 * clearSubViews disposes the points and sets the list to null.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class DebugPositionMarker extends GameView{

	public static GameObject target;
	public ArrayList markerPoints;
	public long lastPressTime;

	@Override
	public void initialize() {

	}

	@Override
	public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float a) {
		for (int i = 0;i < markerPoints.size();i++){
			Point e = (Point) markerPoints.get(i);
			// Subtracting the camera position turns world points into screen points: a point at
			// (500, 300) with the camera at (400, 200) is drawn as a 10x10 opaque red square at
			// (100, 100).
			Bitmap.drawPixel(polygonSpriteBatch, e.x - PolygonMap.getInstance().cameraPosition.x, e.y - PolygonMap.getInstance().cameraPosition.y,10f,10f,255,0,0,255);
		}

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
	public void deallocate() {
		// The markers are released before DeallocateStatic.deallocateAll runs.
		clearSubViews();
		DeallocateStatic.deallocateAll();
	}
	
	// guards clearSubViews against re-entry
	public boolean handlingInput;
	@Override
	public void clearSubViews()
	{
		if(handlingInput) return;
		handlingInput=true;
		if(markerPoints != null) {
			for (int i=0;i< markerPoints.size();i++){
				if(markerPoints.get(i) == null) continue;
				((Point)markerPoints.get(i)).dispose();
			}
			markerPoints.clear();

		}
		markerPoints = null;
		handlingInput=false;
	}

	@Override
	public void onPointerDown(int keyCode, int encoderNumber) {
		if(keyCode == 153 ){
			// The press time is kept so a long hold can be detected.
			lastPressTime = PlatformService.getCurrentTime();
		}
	}

	@Override
	public void onPointerUp(int keyCode, int encoderNumber) {
		if(keyCode == 153 ){
			// A new Point is built from the target's coordinates at release time, so the marker
			// stays put when the target moves later.
			markerPoints.add(new Point(target.position.x, target.position.y));
		}
	}

	@Override
	public void onPointerMoved(int keyCode, int encoderNumber) {
		// holding the key longer than two seconds clears all markers
		if(PlatformService.getCurrentTime() - lastPressTime > 2000 && keyCode == 153){
			markerPoints.clear();
		}
	}
}

/*
 * Debug view that draws links between map entities while it is begun. onBegin sets the shared
 * showRelations flag and onEnd clears it. Each world-space render then asks every entity to draw
 * its relations, has Switch_v2 entities add their debug links, and prints a color legend. Every
 * other callback is empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;

public class DebugEntityRelation extends DebugView {
	/**
	 * Static, so it is shared rather than held per instance; onBegin and onEnd flip it.
	 */
	public static boolean showRelations;

	public static DebugEntityRelation instance;

	public DebugEntityRelation() {
		// getInstance constructs only once, so this reset happens on first access.
		showRelations = false;
	}

	public static DebugEntityRelation getInstance() {
		if (instance == null) {
			instance = new DebugEntityRelation();
		}

		return instance;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void renderGame(PolygonSpriteBatch spriteBatch, float extrapolation) {
		// Drawing needs both the view's active flag and showRelations.
		if (!active) {
			return;
		}

		if (!showRelations) {
			return;
		}
		// A missing map or entity list skips the whole pass, legend included.
		if (PolygonMap.getInstance() == null || PolygonMap.getInstance().entityList == null) {
			return;
		}
		for (int i = 0; i < PolygonMap.getInstance().entityList.size(); i++) {
			Entity node = (Entity) (PolygonMap.getInstance().entityList.get(i));
			node.showRelations(spriteBatch, PolygonMap.getInstance().cameraPosition);
			// Switches draw their own debug links in addition to the relations drawn above.
			if (node instanceof Switch_v2) {
				Switch_v2 sw = (Switch_v2) node;
				sw.drawDebugLinks(spriteBatch, PolygonMap.getInstance().cameraPosition);
			}
		}
		// Legends
		{
			// The legend is placed at fractions of screenWidth and screenHeight, such as 0.6 and 0.03; its
			// colors identify the link types drawn above.
			Bitmap.drawTextColored(spriteBatch, "Child", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.03f, 255, 165, 0, 255);
			Bitmap.drawTextColored(spriteBatch, "Parent", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.03f, 0, 255, 0, 255);
			Bitmap.drawTextColored(spriteBatch, "Switch", GameManager.screenWidth * 0.6f, GameManager.screenHeight * 0.1f, 0, 255, 255, 255);
			Bitmap.drawTextColored(spriteBatch, "Actor", GameManager.screenWidth * 0.72f, GameManager.screenHeight * 0.1f, 0, 153, 255, 255);
		}
	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	@Override
	public void updateGame() {
	}

	@Override
	public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
	}

	@Override
	public void onTouchDragged(int x, int y, int count) {
	}

	@Override
	public void onTouchUp(int x, int y, int button) {
	}

	@Override
	public void onTouchDown(int x, int y, int deltaX) {
	}

	@Override
	public void unloadResources() {
	}

	@Override
	public void updateLogic() {
	}
	@Override
	public void onTextInput(int keyCode, String character) {
	}

	@Override
	public void onCommand(int x, int y, String[] args) {
	}

	@Override
	public void onBegin(String arg) {
		showRelations = true;
	}

	@Override
	public void onEnd(String arg) {
		showRelations = false;
	}

	/**
	 * Re-entry guard for clearSubViews.
	 */
	boolean updating2 = false;

	@Override
	public void clearSubViews() {
		// If super.clearSubViews leads back into this method, the nested call returns at once
		// instead of recursing.
		if (updating2) {
			return;
		}
		updating2 = true;
		super.clearSubViews();
		updating2 = false;
	}
	@Override
	public void onPointerDown(int x, int y) {
	}
	@Override
	public void onPointerUp(int keyCode, int delta) {
	}
	@Override
	public void onPointerMoved(int x, int y) {
	}

	@Override
	public void deallocate ()
	{
	}

}

/*
 * An inert sub-view: every lifecycle, render and input callback does nothing, and its key and
 * pointer handlers that return a boolean all return false, so it never consumes an event.
 * getInstance lazily creates one shared instance with view id 4. isAttached and attachIfNeeded let
 * callers add it to the current GameView only when no sub-view with the same id is there yet.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.platform.ArrayList;

public class BlankGUIView extends GuiSubGameView {
	
	public static BlankGUIView instance;

	/**
	 * Creates the shared instance on the first call while the public field is still null; later
	 * calls return whatever object the field holds.
	 */
	public static BlankGUIView getInstance() {
		if (instance == null)
			instance = new BlankGUIView(4);

		return instance;
	}

	public BlankGUIView(int id) {
		viewId = id;
	}

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float f) {

    }

    @Override
    public void render3D(ModelBatch modelbatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int xPos, int yPos, int pointer) {

    }

    @Override
    public void onTouchDragged(int xPos, int yPos, int pointer) {

    }

    @Override
    public void onTouchUp(int xPos, int yPos, int pointer) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int idx, String str) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strs) {

    }

    @Override
    public boolean handleKeyDown(int keycode) {
        return false;
    }

    @Override
    public boolean handleKeyUp(int keycode) {
        return false;
    }

	@Override
	public void onPointerDown(int x, int y) {

	}

	@Override
	public void onPointerUp(int x, int y) {

	}

	@Override
	public void onPointerMoved(int x, int y) {

	}

	@Override
	public void onPointerMoved2(int x, int y) {

	}

    @Override
    public boolean onPointerDown(int pointer, int x, int y) {
        return false;
    }

    @Override
    public boolean onPointerUp(int pointer, int x, int y) {
        return false;
    }

	/**
	 * Matches by viewId, not by object identity, so any sub-view sharing id 4 counts as attached.
	 * Returns true when there is no current view, so attachIfNeeded then skips addSubView and
	 * never touches the null view.
	 */
	public boolean isAttached() {
		GameView view = GameManager.currentView;
		if(view == null)
			return true;
		ArrayList views = view.getSubViews();

		for (int i = 0; i < views.size(); i++){
			GuiSubGameView subView = (GuiSubGameView) views.get(i);
			if(subView.viewId == viewId)
				return true;
		}

		return false;
	}

	/**
	 * Adds this view to the end of the current view's sub-views only when isAttached finds no
	 * sub-view with the same id.
	 */
	public void attachIfNeeded() {
		if(!isAttached()){
			GameManager.currentView.addSubView(this);
		}
	}

	@Override
	public void deallocate() {

	}
}

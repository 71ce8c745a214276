/*
 * A test view that holds an atlas region array and otherwise passes its lifecycle calls to
 * GameView. deallocate first clears the view's own state through clearSubViews and then calls the
 * static cleanup. clearSubViews returns early when disposed is true; within this class it only
 * sets the flag to false.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;

public class ViewAtlasTest extends GameView
{
	public Array atlasRegions;
	public boolean disposed;

	public void initialize()
	{
	}

	@Override
	public void onEnter()
	{
		super.onEnter();
	}

	public void renderGame(PolygonSpriteBatch batch, float deltaTime)
	{

	}

	public void render3D(ModelBatch modelBatch)
	{

	}

	public void renderUI(PolygonSpriteBatch batch)
	{
		
	}

	public void updateGame()
	{
		
	}

	public void onTouchDown(int id, int posX, int posY){}

	public void onTouchDragged(int id, int posX, int posY){}

	public void onTouchUp(int id, int posX, int posY){}
	
	public void unloadResources()
	{
	
	}
	
	@Override
	public void setPendingAction(int nextViewId)
	{
		super.setPendingAction(nextViewId);
	}
	
	public void updateLogic()
	{

	}

	public void onTextInput(int id, String arg){}

	public void onCommand(int command, int id1, String[] args){}

	public void deallocate(){
		// Clears this view's fields before DeallocateStatic.deallocateAll runs.
		clearSubViews();

		DeallocateStatic.deallocateAll();
	}
	
	@Override
	public void clearSubViews()
	{
		if(disposed)
			return;
		
		// Drops the reference to the atlas regions; the regions themselves are not freed here.
		atlasRegions = null;
		disposed = false;
	}
	
	@Override
	public void onNamedEvent(String eventNameHash)
	{
		super.onNamedEvent(eventNameHash);
	}
	
	@Override
	public void onNamedAction(String eventNameHash)
	{
		super.onNamedAction(eventNameHash);
	}
	
	@Override
	public int getLoadingStyle()
	{
		return super.getLoadingStyle();
	}

	@Override
	public void onPointerDown(int id, int action) {

	}

	@Override
	public void onPointerUp(int keyCode, int action) {

	}

	@Override
	public void onPointerMoved(int id, int posX) {

	}
}

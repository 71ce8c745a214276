package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * A test view that shows a background bitmap and a TestObj. Dragging moves the object and logs the
 * position. Key 110 toggles paused, and while paused each logic tick sleeps 400 ms before it still
 * updates the object. clearSubViews frees the object with a flag that blocks re-entry.
 */
public class ViewSpineTest extends GameView implements AnimationEventListener
{
	public Bitmap background;
	public TestObj testObject;

	public boolean paused;
	public boolean disposed;

	public void initialize()
	{
	}

	public void renderGame(PolygonSpriteBatch g, float deltaTime)
	{
		Bitmap.drawBitmap(g, background, 0, 0);
		testObject.paintEntity(g, Point.ZERO);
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

	public void onTouchDown(int id, int posX, int posY)
	{
	}

	public void onTouchDragged(int id, int posX, int posY)
	{
		Debug.logInfo("pointerPress: "+posX+"  "+posY);
		// moveTo also clears the object's own paused flag.
		testObject.moveTo(posX, posY);
	}

	public void onTouchUp(int id, int posX, int posY)
	{
		
	}

	public void unloadResources()
	{

	}
	
	public void updateLogic()
	{
		// Pausing here only slows the ticks; the object keeps updating, because TestObj reads its
		// own paused field.
		if(paused)
			PlatformService.sleepThread(400);
		testObject.updateEntity();
	}

	public void onTextInput(int id, String arg)
	{}

	public void onCommand(int command, int id1, String[] args)
	{
	}

	public void deallocate()
	{
		// Frees the test object before the static cleanup.
		clearSubViews();
		
		DeallocateStatic.deallocateAll();
	}
	
	@Override
	public void clearSubViews()
	{
		if(disposed)
			return;
		// Set for the duration of teardown so a nested call returns at once, then reset to false
		// so a later call can run again.
		disposed = true;
		if(testObject != null)
			testObject._deallocateClass();
		testObject = null;
		
		disposed = false;
	}

	public void onPointerDown(int id, int action)
	{
		
	}

	public void onPointerUp(int key, int action)
	{
		// Each release of key 110 flips paused, so two releases restore the original state.
		if(key == 110)
			paused = !paused;
	}

	public void onPointerMoved(int id, int posX)
	{
	}

	public void animationEventOfSkeleton(int animationState, float time,
			String eventHash)
	{
		
	}

	public void animationStateCompleteOfSkeleton(int animationState)
	{
	}

	public void animationInterruptedOfSkeleton(int animationState, int completeTime)
	{
	}
}

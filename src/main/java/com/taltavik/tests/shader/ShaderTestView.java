/*
 * A view for tuning a shader. Each frame it clears to blue, draws the background without the
 * shader, then draws a centred overlay and a skeleton between applyShader and clearShader, and
 * prints two tuning factors. Dragging changes those static factors by 100 for each drag event. The
 * quadrant is picked with fixed thresholds of 240 and 400 pixels that do not depend on screen
 * size. Within this class the factors are only shown as text.
 */
package com.taltavik.tests.shader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.RIShader;
import com.taltavik.platform.SpineSkeleton;

public class ShaderTestView extends GameView
{
	public Bitmap background;
	public Bitmap overlay;
	public SpineSkeleton skeleton;
	public RIShader shader;
	/**
	 * Static, so tuned values persist across instances of this view.
	 */
	public static int xFactor = 3500;
	public static int xyFactor = 2700;

	public void initialize()
	{
	}

	public void renderGame(PolygonSpriteBatch batch, float deltaTime)
	{
		// The FPS display and the clear colour are set again on every frame.
		DebugScreenDisplay.showFps = true;
		Bitmap.setClearColor(ColorRGBA.BLUE);
		Bitmap.clearColorBuffer();
		RIShader shader = this.shader;
		Bitmap.drawBitmap(batch, background, 0, 0);
		// Only the draws between applyShader and clearShader are shaded; the background and the
		// text are not.
		shader.applyShader(batch);
		Bitmap overlay = this.overlay;
		// Centres the overlay on the screen. For example, a 720 by 1280 screen with a 200 by 100
		// overlay gives a position of (260, 590).
		Bitmap.drawBitmap(batch, overlay, GameManager.screenWidth / 2 - overlay.getWidth() / 2, GameManager.screenHeight / 2 - this.overlay.getHeight() / 2);
		SpineSkeleton.drawSkeleton(batch, skeleton.skeleton);
		shader.clearShader(batch);
		Bitmap.drawText(batch, "xFactor:" + xFactor, 1000, 100);
		Bitmap.drawText(batch, "xyFactor:" + xyFactor, 1000, 200);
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
	{}

	public void onTouchDragged(int id, int posX, int posY)
	{
		// top half tunes xFactor, bottom half xyFactor; left decreases, right increases
		if(posY < 240)
		{
			// For example, a drag event at (500, 100) raises xFactor from 3500 to 3600.
			if(posX < 400)
				xFactor -= 100;
			else
				xFactor += 100;
		}
		else
		{
			if(posX < 400)
				xyFactor -= 100;
			else
				xyFactor += 100;
		}
	}

	public void onTouchUp(int id, int posX, int posY)
	{}

	public void unloadResources()
	{

	}

	public void updateLogic()
	{
		// The skeleton animation advances once per logic tick, separately from rendering.
		skeleton.update();
	}

	public void onTextInput(int id, String arg)
	{}

	public void onCommand(int command, int id1, String[] args)
	{}

	public void deallocate()
	{}

	public void onPointerDown(int id, int action)
	{

	}

	public void onPointerUp(int keyCode, int action)
	{

	}

	public void onPointerMoved(int id, int posX)
	{

	}
}

/*
 * A test view that fills the screen grey, draws every managed particle effect with no camera
 * offset, and moves its own particleEffect to touch points. updateLogic advances the timer and the
 * effect on each logic tick, so both fields must be assigned before the view runs.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

public class ViewParticleTest extends GameView implements
		ParticleEffectEventListener {

	public Timer timer;
	public ParticleEffect particleEffect;
	public float rotation;

	public ViewParticleTest() {

	}

	@Override
	public void initialize() {

	}


	@Override
	public void renderGame(PolygonSpriteBatch g, float alpha) {
		// Opaque RGB 63, 63, 63 over the full screen is drawn first so the effects appear on top
		// of it.
		Bitmap.drawPixelInt(g,0, 0, GameManager.screenWidth, GameManager.screenHeight, 63, 63, 63,
				255);
		rotation+= 0.1f;
		ParticleEffectManager.drawAll(g, Point.ZERO);
		

	}

	@Override
	public void renderUI(PolygonSpriteBatch g) {

	}
	
	@Override
	public void render3D(ModelBatch g)
	{
		
	}
	
	@Override
	public void updateGame() {

	}

	@Override
	public void onTextInput(int event, String tag) {
		
	}

	@Override
	public void onTouchDown(int pointerId, int x, int y) {
		particleEffect.setPosition(x, y);
	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y) {
		particleEffect.setPosition(x, y);
		// Dragging, unlike touch down, also calls reset2 after moving the effect.
		particleEffect.reset2();
	}


	@Override
	public void onTouchUp(int pointerId, int x, int y) {

	}

	@Override
	public void onPointerDown(int pointerIdnex, int a) {

	}

	@Override
	public void onPointerUp(int pointerIdnex, int a) {
		if (pointerIdnex == 168) {
			particleEffect.stopEmission();

		}
	}

	@Override
	public void onPointerMoved(int pointerIdnex, int a) {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public void unloadResources() {

	}

	@Override
	public void updateLogic() {
		// When the timer passes its duration, rotation jumps to 180; renderGame otherwise grows it
		// by 0.1 for each frame drawn.
		if (timer.advanceFrame()) {
			rotation = 180;
		}

		this.particleEffect.update();
		// ParticleEffectManager.loadEffectSounds() runs on every logic tick.
		ParticleEffectManager.loadEffectSounds();
	}

	@Override
	public void onCommand(int command, int value, String[] params) {

	}


    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
    }
}

/*
 * A test view that keeps two parallel lists of particle effects, a burst effect and a smoke effect
 * per slot, and moves them with the pointer. Key releases in onPointerUp append or remove a pair
 * and then register this view as listener on every effect. A drag in the upper half of the screen
 * restarts the bursts and kills the smoke, and a drag in the lower half does the reverse.
 * updateLogic places and steps each pair, and renderGame paints them. Every loop indexes
 * smokeEffects by the size of particleEffects, so the two lists must stay the same length.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ParticleTestView extends GameView implements ParticleEffectEventListener
{
	/**
	 * Slot i of this list pairs with slot i of smokeEffects; they are added and removed together.
	 */
	public ArrayList<ParticleEffect> particleEffects;
	public ArrayList<ParticleEffect> smokeEffects;
	
	public void initialize()
	{
	}
	
	public void renderGame(PolygonSpriteBatch batch, float deltaTime)
	{
		Bitmap.clearColorBuffer();
		Bitmap.drawText(batch, "Particle effect test", 100, 110);
		for(int i = 0; i < particleEffects.size(); i++)
		{
			// The burst is painted with the shared Point.ZERO and the smoke with a new zero point
			// on each frame; both give the same offset.
			particleEffects.get(i).paint(batch, Point.ZERO);
			smokeEffects.get(i).paint(batch, new Point(0, 0));
		}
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
		pointerX = posX;
		pointerY = posY;
	}
	
	/**
	 * Last touched or dragged position, which places the first pair; later pairs are shifted right
	 * from it.
	 */
	public int pointerX, pointerY;
	public void onTouchDragged(int id, int posX, int posY)
	{
		// upper half restarts the effects, lower half switches to smoke
		if(posY<GameManager.screenHeight/2){
			for(int i = 0; i < particleEffects.size(); i++){
				particleEffects.get(i).restart();
				smokeEffects.get(i).kill();
			}
		}
		else{
			for(int i = 0; i < particleEffects.size(); i++){
				smokeEffects.get(i).startEffect("tank5_denseSmoke/tank5_denseSmoke");
				particleEffects.get(i).kill();
			}
		}
		pointerX = posX;
		pointerY = posY;
		
	}
	
	public void onTouchUp(int id, int posX, int posY)
	{
	}
	
	public void unloadResources()
	{
		
	}
	
	public void updateLogic()
	{
		for(int i = 0; i < particleEffects.size(); i++)
		{
			// Spaces the pairs 100 pixels apart, for example pointerX 50 puts slot 2 at x 250.
			particleEffects.get(i).setPosition(pointerX + i*100, pointerY);
			particleEffects.get(i).update();
			
			smokeEffects.get(i).setPosition(pointerX +i*100, pointerY);
			// The smoke's delta time is set to zero before each of its updates.
			smokeEffects.get(i).setDeltaTime(0);
			smokeEffects.get(i).update();
		}
	}

	public void onTextInput(int id, String arg)
	{
		
	}

	public void onCommand(int command, int id1, String[] args)
	{
		
	}

	public void onPointerDown(int id, int action)
	{
		
		
	}

	public void onPointerUp(int keyCode, int action)
	{
		// Key 153 frees and removes the first pair, so at least one pair must exist when it
		// arrives.
		if(keyCode == 153)
		{
			smokeEffects.get(0).deallocate();
			smokeEffects.removeAt(0);
			particleEffects.get(0).deallocate();
			particleEffects.removeAt(0);
		}
		else if(keyCode == 155)
		{
			// Key 155 appends one new pair, keeping both lists the same length.
			particleEffects.add(ParticleEffectManager.getInstance().createEffect("vfx/arms/inAir_big/", "inAir_big/inAir_big", 200, 200, 0,-1, 1.0f, 1.0f, null, false, this));
			smokeEffects.add(new ParticleEffect("smoke/data.xml", 5000));
		}
		
		// Runs after any key release, whether or not a pair was added or removed, and adds this
		// view as listener to every effect again.
		for(int i = 0; i < particleEffects.size(); i++)
		{
			particleEffects.get(i).addListener(this);
			smokeEffects.get(i).addListener(this);
		}
	}

	public void onPointerMoved(int id, int posX)
	{
		
	}

	public void deallocate()
	{
		
	}

	@Override
	public void particleEffectEmissionComplete(ParticleEffect particleEffect)
	{
	}

	@Override
	public void particleEffectComplete(ParticleEffect particleEffect)
	{
	}
}

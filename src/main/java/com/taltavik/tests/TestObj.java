/*
 * A spine-animated game object used by a test view. moveTo sets the marker position and clears
 * paused. While not paused, update recolours one slot at random and advances the animation. When
 * an animation completes, animationStateComplete chains the parachute shots from 1 to 2 to 3 and
 * then to the regeneration loop, and that loop restarts itself when it completes. paint draws the
 * skeleton, the current animation name, two guide segments, the marker and the HUD.
 */
package com.taltavik.tests;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class TestObj extends GameObject
{
	public Slot slot;
	public Bone bone;
	public float angle;
	public float scale;
	
	public Point anchorPoint;

	public boolean paused;
	public boolean deallocating;
	
	public float positionX;
	public float positionY;
	
	protected TestObj()
	{
		// Passes 0 to the GameObject constructor; the constructor is protected, so only subclasses
		// and this package can create instances.
		super(0);
	}
	
	/**
	 * Draws two segments from the position point. Their angles come from the angle and scale
	 * fields, and their length comes from GameManager.screenWidth.
	 */
	public final void drawBoundingBox(PolygonSpriteBatch batch, Point cPosition, Point position)
	{
		float positionX = 	position.x;
		float positionY = position.y;
		
		Bitmap.drawRotatedSegment(batch, positionX, positionY,
			angle , GameManager.screenWidth ,cPosition, 255, 255, 0);

		Bitmap.drawRotatedSegment(batch, positionX, positionY
			, scale , GameManager.screenWidth , cPosition,255, 0, 255);
	}

	public void moveTo(int x, int y)
	{
		positionX = x;
		positionY = y;
		paused = false;
	}
	
	public void _deallocateClass()
	{
		// Guards against re-entry while teardown is running; the flag is cleared again at the end
		// so the object can be torn down again later.
		if (deallocating)return;
		deallocating=true;
		bone=null;

		if (anchorPoint != null)
			anchorPoint.dispose();
		anchorPoint = null;
		
		// Local references are released before the base class tears down its own state.
		super._deallocateClass();
		deallocating=false;
	}

	public void animationStateComplete(int animState)
	{
		// Each case compares the hash of a finished state; the last shot starts the loop without
		// repeat, and the loop restarts itself when it completes.
		if(animState==PlatformService.hashString("hpRegerationPart2Loop"))
			animation.setAnimation(PlatformService.hashString("hpRegerationPart2Loop"), true, 1);
		else
			if(animState==PlatformService.hashString("parachute_shoot_multi_1"))
				animation.setAnimation(PlatformService.hashString("parachute_shoot_multi_2"), false, 4);
			else
				if(animState==PlatformService.hashString("parachute_shoot_multi_2"))
					animation.setAnimation(PlatformService.hashString("parachute_shoot_multi_3"), false, 1);
				else
					if(animState==PlatformService.hashString("parachute_shoot_multi_3"))
						animation.setAnimation(PlatformService.hashString("hpRegerationPart2Loop"), false, 1);
	}

	public void deallocate()
	{
		
	}

	public void paint(PolygonSpriteBatch g, Point point)
	{
		// The skeleton is always drawn at the origin, whatever point is passed in.
		SpineSkeleton.drawSkeletonAtPoint(g, animation.skeleton.skeleton,Point.ZERO);
		drawString(g, "anim "+PlatformService.getStringByHash(animation.currentAnimation), -100, point);
		// The paint point becomes the centre argument and anchorPoint supplies the origin of both
		// segments.
		drawBoundingBox(g, point , anchorPoint);
		Bitmap.drawMarker(g, positionX, positionY);
		HUDManager.paint(g);
	}

	public void update()
	{
		HUDManager.update();
		// When paused, the HUD still updates but the colour change and the animation are both
		// skipped.
		if(!paused)
		{
			// flicker the slot colour every other frame
			if(PlatformService.randomInt()%2 ==0)
				slot.getColor().set(Color.SCARLET);
			else
				slot.getColor().set(1, 1, 1, 1);
			animation.update();
		}
		
	}


	@Override
	public void animationEvent(int trackIndex, float time,
			String eventHash) {
	}

	@Override
	public void delayedUpdate() {
	}

	@Override
	public boolean onCollision(GameObject ob) {
		return false;
	}

	@Override
	public void resetGameObject()
	{
		
	}

}

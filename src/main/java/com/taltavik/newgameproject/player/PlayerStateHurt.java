/*
 * The player's hurt state, cached under key 15. Entering it records the stateTime key of the state
 * it came from, plays a hurt animation, calls the camera-shake text and plays sound 363. Each
 * computeNextState interrupts any active gadget. A tick signal sets hurtPending, and after that
 * computeNextState returns the plane-fly state; before it, null keeps the player hurt.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;

public class PlayerStateHurt extends PlayerState
{
	public int hurtType;
	public Entity cause;
	/**
	 * Holds the key of the state left, not the state object.
	 */
	public int previousState;
	public boolean hurtPending;
	
	public PlayerStateHurt(Player player,PlayerStateManager stateManager)
	{
		super(player,stateManager);
		stateTime = 15;
	}
	
	public boolean releasing = false;
	@Override
	public void reset()
	{
		if(releasing == true)
			return;
		releasing = true;
		if (cause != null)
			cause._deallocateClass();
		cause = null;
		super.reset();
		releasing = false;
	}
	
	@Override
	public void onTick(int signalId)
	{
		// Any tick while hurt ends the state on the next computeNextState.
		hurtPending = true;
	}
	
	@Override
	public PlayerState computeNextState()
	{
		if(player.gadget != null)
			player.interruptGadget();
		
		return nextStateAfterHurt();
	}
	
	@Override
	public void onEvent(int eventId, float frameId, String message)
	{
		
	}
	
	@Override
	public void onTransitionTo(PlayerState fromState)
	{
		previousState	= fromState.stateTime;
		playHurtAnimation();
		// Cleared on entry, so a tick received during an earlier hurt does not end this one at
		// once.
		hurtPending = false;
	}
	
	@Override
	public void onTransitionFrom(PlayerState toState)
	{
		cause = null;
	}
	
	public PlayerState nextStateAfterHurt()
	{
		if(hurtPending == true)
			return stateManager.getState(121);
		return null;
	}
	
	public void playHurtAnimation()
	{
		// hurtType 2 overrides the movement-state choice. Movement state 1 uses the air animation
		// only when the player is off the ground, and otherwise falls through to the ground
		// animation.
		if(hurtType == 2)
			player.animation.setAnimation(player.animIds.hurtAnimId,false,1);
		else
		{
			int movementState = player.movementState;
			
			if(movementState == 3)
				player.animation.setAnimation(player.animIds.hurtHeavyAnimId,false,1);
			else
			if(movementState == 2)
				player.animation.setAnimation(player.animIds.hurtLightAnimId,false,1);
			else
			if(movementState == 1 && player.isOnGround == false)
				player.animation.setAnimation(player.animIds.hurtAirAnimId,false,1);
			else
				player.animation.setAnimation(player.animIds.hurtGroundAnimId,false,1);
		}
		
		String message;
		// The text is passed only when top-level debug is on; otherwise null goes with the shake
		// id.
		if(Debug.topLevelDebug)
			message = "Player Hurt";
		else
			message = null;
		CameraController.showText(Constants.CAM_SHAKE.camShakePlayerHurtId,1,message);
		
		SoundManager.playSoundSimple(363, false);
	}
}

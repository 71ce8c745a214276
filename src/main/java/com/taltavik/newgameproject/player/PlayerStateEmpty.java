/*
 * A placeholder state cached under key -1 that sets the empty animation on entry and never asks
 * for a next state. The manager uses it as the from-state when it first enters plane fly, so it
 * ends only through an explicit changeState.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateEmpty extends PlayerState
{
	public boolean releasing = false;
	
	public PlayerStateEmpty(Player player,PlayerStateManager stateManager)
	{
		super(player,stateManager);
		// This key, -1, is how the manager looks up this state.
		stateTime = -1;
	}
	
	public static void clearStatics()
	{
		
	}
	
	@Override
	public void reset()
	{
		if(releasing == true)
			return;
		releasing = true;
		
		super.reset();
		
		releasing = false;
	}
	
	@Override
	public void onTick(int signalId)
	{
		
	}
	
	@Override
	public PlayerState computeNextState()
	{
		return nextStateAfterEmpty();
	}
	
	@Override
	public void onEvent(int eventId, float frameId, String message)
	{
		
	}
	
	@Override
	public void onTransitionTo(PlayerState fromState)
	{
		player.animation.setAnimation(player.animIds.emptyAnimId,false,-1);
	}
	
	@Override
	public void onTransitionFrom(PlayerState toState)
	{
		
	}
	
	public PlayerState nextStateAfterEmpty()
	{
		return null;
	}
}

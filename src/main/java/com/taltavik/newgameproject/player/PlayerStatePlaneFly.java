/*
 * The flight state, cached under key 121 and the first state the manager enters. On entry it plays
 * the idle animation and copies the player's position into targetPosition. The inherited loop
 * still runs each frame, but input handling and target speed are emptied. The applyVelocity
 * override then pushes the target down by planeDropSpeed and lerps the position onto it with
 * factor 1.0. It never picks a next state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.PlatformService;

public class PlayerStatePlaneFly extends PlayerStateMoveAbstract
{
	/**
	 * Hashed once when the class loads and shared by every instance.
	 */
	public static int idleAnimationId		= PlatformService.hashString("idle");
	public boolean reachedTarget;
	
	public PlayerStatePlaneFly(Player player, PlayerStateManager stateManager)
	{
		super(player, stateManager);
		stateTime		= 121;
	}
	
	public boolean releasing = false;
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
		PlayerState nextState = super.computeNextState();
		if(nextState != null)
			return nextState;
		return nextStateAfterFly();
	}
	
	@Override
	public void handleInput()
	{
		
	}
	
	@Override
	public void onEvent(int eventId, float frameId, String message)
	{
		
	}
	
	@Override
	public void onTransitionTo(PlayerState fromState)
	{
		player.animation.setAnimation(idleAnimationId,false,-1);
		Point point	= player.targetPosition;
		Point position	= player.position;
		// Copying the fields makes the target start at the current position, so the first frame
		// moves only by the drop.
		point.x	= position.x;
		point.y	= position.y;
		reachedTarget = false;
	}

	@Override
	public void onTransitionFrom(PlayerState toState)
	{
		// On leaving, gravity scale goes back to 1 only when movementState is 1.
		if(player.movementState == 1)
			player.gravityScale	= 1.0f;
	}
	
	@Override
	public void applyVelocity()		//follow target point
	{
		Point targetPosition = player.targetPosition;
		// The target is changed in place and accumulates, adding planeDropSpeed once per frame
		// without scaling by deltaTime.
		targetPosition.y += Player.planeDropSpeed;
		player.position.x	= Utility.lerp(player.position.x, targetPosition.x, 1.0f);
		player.position.y	= Utility.lerp(player.position.y, player.targetPosition.y, 1.0f);
	}
	
	@Override
	public void computeTargetSpeed()		//never sets any speed
	{
		
	}
	
	public PlayerState nextStateAfterFly()					//always continue
	{
		return null;
	}
}

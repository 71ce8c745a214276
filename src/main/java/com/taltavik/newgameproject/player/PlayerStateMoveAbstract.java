/*
 * Shared horizontal movement for player states. Each computeNextState clears the target speed,
 * lets handleInput set it from the left and right presses, then eases the x velocity toward it and
 * moves the player. The target speed is walk speed times the cosine of the slope angle, times the
 * player's speed multiplier when the active gun has category 7. This base never picks a next
 * state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Utility;

public abstract class PlayerStateMoveAbstract extends PlayerState
{
	public float acceleration;
	public float targetSpeed;
	
	public PlayerStateMoveAbstract(Player player, PlayerStateManager stateManager)
	{
		super(player, stateManager);
		acceleration = 0.20f;
	}
	
	public static void clearStatics()
	{
		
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
	public PlayerState computeNextState()
	{
		stopMovement();

		handleInput();

		applyVelocity();
		
		return null;
	}
	
	public void handleInput()
	{
		if(player.leftPressed == true)
		{
			player.facingDirection	= -1;
			player.movingDirection	= -1;
			computeTargetSpeed();
		}

		// Checked after left, so when both are pressed, right decides the facing and moving
		// direction.
		if(player.rightPressed == true)
		{
			player.facingDirection	= 1;
			player.movingDirection	= 1;
			computeTargetSpeed();
		}
	}
	
	public void computeTargetSpeed()
	{
		float angleSpeedCoeff = Utility.cosDegrees(player.slopeAngle);
		// On flat ground, cos 0 is 1, so the target is walkSpeed times the gun multiplier. A
		// 60-degree slope halves it.
		targetSpeed = Player.walkSpeed*angleSpeedCoeff*getSpeedMultiplier();
	}
	
	public float getSpeedMultiplier()
	{
		float retval = 1.0f;

		if(PlayerInventory.getActiveGun(player).category == 7)
		{
			retval *= player.speedMultiplier;
		}

		return retval;
	}
	
	public void stopMovement()
	{
		targetSpeed = 0;
	}
	
	public float lerpVelocity(float targetSpeed)
	{
		// A zero target applies the dead zone with acceleration to the velocity; otherwise the
		// velocity is lerped toward the target by the acceleration factor.
		if(targetSpeed == 0)
			return Utility.applyDeadZone(player.velocity.x, acceleration);
		else
			return Utility.lerp(player.velocity.x, targetSpeed, acceleration);
	}
	
	public void applyVelocity()
	{
		if(player.isBraking == true)
			player.velocity.x	= lerpVelocity(0);
		else
			player.velocity.x	= lerpVelocity(targetSpeed);
		
		// The velocity works as a speed, and movingDirection supplies the sign. For example,
		// velocity 2, direction -1 and deltaTime 0.5 move x by -1.
		player.position.x	+= player.velocity.x*player.movingDirection*player.deltaTime;
	}

}

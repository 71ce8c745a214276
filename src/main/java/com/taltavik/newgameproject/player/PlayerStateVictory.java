/*
 * The victory state, cached under key 24. Entering it starts a 2.0 timer, plays the victory
 * animation (the alternate one when movementState is 2) and schedules the default music pause.
 * Each computeNextState advances the timer one frame. When it fires, the matching end screen is
 * shown and the timer is stopped so the screen opens once. Tick signals switch to the looping
 * victory animation, and animation event 46 plays the victory effect.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;

public class PlayerStateVictory extends PlayerState
{
	public Timer victoryTimer;
	
	public PlayerStateVictory(Player player,PlayerStateManager stateManager)
	{
		super(player,stateManager);
		stateTime	= 24;
		victoryTimer = new Timer(2.0f);
	}
	
	public boolean releasing = false;
	@Override
	public void reset()
	{
		if(releasing == true)
			return;
		releasing = true;
		
		if(victoryTimer != null)
			victoryTimer.clearDead();
		// After reset the timer is gone; start in playVictoryAnimation and advanceFrame in
		// computeNextState both need it.
		victoryTimer = null;
		
		super.reset();
		
		releasing = false;
	}
	
	@Override
	public void onTick(int signalId)
	{
		// The loop variant follows the same movementState 2 choice as the entry animation.
		if(player.movementState == 2)
		{
			player.animation.setAnimation(player.animIds.victoryLoopAltAnimId,false,-1);
		}
		else
		{
			player.animation.setAnimation(player.animIds.victoryLoopAnimId,false,-1);
		}
	}
	
	@Override
	public PlayerState computeNextState()
	{
		if(victoryTimer.advanceFrame()) {
			// Mode 1005 is the bonus mode, whose end screen showLevelEndScreen picks.
			if (LevelInfo.currentGameMode == null || LevelInfo.currentGameMode.modeId != 1005)
				ViewGameplay.getInstance().showLevelClear();
			else
				ViewGameplay.showLevelEndScreen();

			victoryTimer.stop();

		}
		return null;
	}
	
	@Override
	public void onEvent(int eventId, float frameId, String message)
	{
		if(eventId == 46)
		{
			player.playVictoryEffect();
		}
	}
	
	@Override
	public void onTransitionTo(PlayerState fromState)
	{
		playVictoryAnimation();
		MusicManager.schedulePauseDefault();
	}

	@Override
	public void onTransitionFrom(PlayerState toState)
	{
		
	}
	
	private void playVictoryAnimation()
	{
		victoryTimer.start();
		if(player.movementState == 2)
			player.animation.setAnimation(player.animIds.victoryAltAnimId,false,1);
		else
			player.animation.setAnimation(player.animIds.victoryAnimId,false,1);	
	}
}

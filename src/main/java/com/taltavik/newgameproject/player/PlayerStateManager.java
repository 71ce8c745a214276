/*
 * Owns the player's state objects, created once and cached by their keys: 8 die, -1 empty, 121
 * plane fly, 15 hurt, 24 victory. It also tracks the current state, and construction ends by
 * entering plane fly from the empty state. changeState assigns the new current state first, then
 * calls transitionFrom on the old state and transitionTo on the new one, each given the other. die
 * and victory are the outside entry points, advanceState applies a state's own non-null next
 * state, and signals and animation events go only to the current state.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class PlayerStateManager
{
	public Player player;
	public DictionaryKeyValue states;			//cached state objects
	public PlayerState currentState;
	
	public PlayerStateManager(Player player)
	{
		this.player = player;
		states = new DictionaryKeyValue();
		states.put(8, new PlayerStateDie(player,this));
		states.put(-1, new PlayerStateEmpty(player,this));
		states.put(121, new PlayerStatePlaneFly(player,this));
		states.put(15, new PlayerStateHurt(player,this));
		states.put(24, new PlayerStateVictory(player,this));
		
		init();
		initCurrentState();
	}

	public final void init()
	{

	}

	public PlayerState getState(int name)
	{
		return (PlayerState)states.get(name);
	}
	/**
	 * With no current state, the empty state becomes the from-state. Otherwise the current state
	 * is left toward plane fly and used as the from-state, even when it already is plane fly.
	 */
	public void initCurrentState()
	{
		PlayerState oldState	= currentState;
		if(oldState == null)
			oldState = getState(-1);
		if(currentState != null)
		{
			currentState.transitionFrom(getPlaneFlyState());
			oldState	= currentState;
		}
	
		currentState = getPlaneFlyState();
		currentState.transitionTo(oldState);
	}
	
	public void advanceState()
	{
		PlayerState nextState = currentState.getNextState();
		if(nextState != null)
		{
			changeState(nextState);
		}
	}
	
	/**
	 * The reason is not used; every call returns the single cached die state.
	 */
	public final PlayerState getDieState(int reason)
	{
		return getState(8);
	}
	
	public final PlayerState getPlaneFlyState()
	{
		return getState(121);
	}
	
	public void dispatchSignal(int signal)
	{
		currentState.onTick(signal);
	}
	
	public void dispatchAnimationEvent(int event,float frameNumber,String animName)
	{
		currentState.onEvent(event,frameNumber,animName);
	}
	
	public void changeState(PlayerState nextState)
	{
		PlayerState previousState = currentState;
		// Assigned before the callbacks, so code inside transitionFrom and transitionTo already
		// sees the new state as current.
		currentState = nextState;
		previousState.transitionFrom(currentState);
		currentState.transitionTo(previousState);
	}
	
	public boolean releasing = false;
	public void release()
	{
		if(releasing == true)
			return;
		releasing = true;
		if(currentState != null)
			currentState.reset();
		currentState	= null;
		releasing = false;
	}
	
	public boolean canTransition()
	{
		return true;
	}
	
	/**
	 * Needs a non-null currentState, which holds from construction until release sets it to null.
	 */
	public boolean isDead()
	{
		return (currentState.stateTime == 8);
	}
	public boolean isLocked()
	{
		return false;
	}
	
	public void updateCurrent()
	{
		// Forwards to the state's onResume, not to a per-frame update.
		currentState.onResume();
	}
	
	public void onPause()
	{

	}
	public void onResume()
	{

	}
	public void onReset()
	{

	}
	
	public void die(Entity cause,int reason,boolean useCamera)
	{
		// A player in victory cannot die, and a second death is ignored, so the first death's info
		// is kept.
		if(currentState.stateTime == 24)
		{
			return;
		}
		if(isDead() == true)
			return;
		if(player.gadgetEntity != null)
			player.gadgetEntity.setRemove(true);
		
		// The death info must be set before changeState, because the die state's onTransitionTo
		// reads the cause, type and camera flag.
		PlayerState newState = getDieState( reason);
		((PlayerStateDie)newState).setDeathInfo( cause,reason,useCamera);

		ViewGameplay.playerQuery.getPlayer().animation.skeleton.setAnimation( PlatformService.hashString( "die"), false);

		// Deactivate instant combo spawner on die
		ArrayList<Entity> list = ViewGameplay.playerQuery.getPlayer().childrenList;
		if(list != null)
		{
			Iterator<Entity> iterator = list.iterator();
			while (iterator.advance()) {
				Entity p = (Entity) iterator.getCurrent();
				if (p != null) {
					// Children with ID 353 are cast to BulletSpawner; only those whose spawn timer
					// is running get deactivated.
					if(p.ID == 353)
					{
						BulletSpawner spawner = (BulletSpawner)p;
						if(spawner.spawnTimer.isRunning())
						{
							spawner.deactivate();
						}
					}
				}
			}
		}
		changeState(newState);
	}
	
	public void victory()
	{
		// Re-entering victory is skipped, so its timer and animation are not restarted.
		if(currentState.stateTime == 24)	//already done?
			return;
		PlayerState newState = getState(24);
		changeState(newState);
	}
	
	public void onEvent(int x, Entity y)
	{

	}
	public void onHitBy(Entity y)
	{

	}
}

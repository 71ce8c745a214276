/*
 * The player's death state, stored by the manager under key 8. Entering it zeroes HP, counts the
 * death, drops any gadget, picks a death animation from the death type and cause, may hold the
 * camera, and logs an analytics event. Each computeNextState advances a 1.2 respawn timer. When
 * the timer fires, it marks a respawn as pending, sets a respawn point and tries to spawn a
 * machine-gun drone with 150 ammo. It never returns a next state, so only an outside changeState
 * call moves the player on.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract
{
	/**
	 * Values 3 and 2 pick specific animations in playDeathAnimation and playCauseAnimation; any
	 * other value gets the idle or cause-driven animation.
	 */
	public int deathType;
	public Timer respawnTimer;
	/**
	 * Set by setDeathInfo before the manager enters this state, deallocated by reset and cleared
	 * when the state is left.
	 */
	public Entity cause;
	public boolean useDeathCamera;
	public boolean deathSoundPlayed;
	
	public PlayerStateDie(Player player,PlayerStateManager stateManager)
	{
		super(player,stateManager);
		// The key under which the manager caches this state; isDead and the victory guard compare
		// against it.
		stateTime	= 8;
		respawnTimer = new Timer(1.2f);
	}
	
	public void setDeathInfo(Entity cause,int deathType,boolean useDeathCamera)
	{
		this.cause	= cause;
		this.deathType	= deathType;
		this.useDeathCamera	= useDeathCamera;
	}
	
	@Override
	public void reset()
	{
		// The releasing flag stops a nested reset call, for example one reached while deallocating
		// the cause, from running this body twice.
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
		
	}
	
	/**
	 * A null result reaches the manager through computeNextState, and advanceState only switches
	 * on a non-null state.
	 */
	public PlayerState nextStateAfterDie()	//die state is final
	{
		return null;
	}
	
	@Override
	public void handleInput()		//no input allowed in die state
	{
		
	}
	
	@Override
	public void stopMovement()
	{
		
	}
	
	@Override
	public void onEvent(int eventId, float frameId, String message)
	{
		if(eventId == 169)
		{
			if(deathSoundPlayed == false)
			{
				// The flag is cleared in onTransitionTo, so event 169 plays at most one of the
				// sounds picked by randomIntInRange(361,363) per death.
				deathSoundPlayed = true;
				SoundManager.playSoundSimple(PlatformService.randomIntInRange(361,363), false);
			}
		}
	}
	
	@Override
	public void onTransitionTo(PlayerState fromState)
	{
		deathSoundPlayed = false;
		// The wait before the respawn work in computeNextState starts with the death.
		respawnTimer.start();
		ScoreManager.incrementDeaths();
		player.currentHP	= 0;
		// Must run before the dieFall check below, which reads the animation this call has just
		// chosen.
		playDeathAnimation();
		
		if(player.gadget != null)
		{
			player.releaseGadget();
			player.gadgetDisabled = true;
		}

		targetSpeed = 0;
		// The x velocity is zeroed for every death, but the fall-animation branch below sets it
		// again to the bounce speed.
		player.velocity.x	= 0;		//kill X momentum immediately
		acceleration	= 0.05f;
		
		if(player.animation.currentAnimation == player.animIds.dieFallAnimId)
		{
			// The player is pushed in the hit direction and faces the opposite way. For example, a
			// bullet moving left gives movingDirection -1 and facingDirection 1.
			player.movingDirection = getHitDirection(cause);
			player.facingDirection = -player.movingDirection;
			player.velocity.x	= Player.deathBounceSpeed;
			targetSpeed = 0;
		}
		
		// The camera is paused only if nothing else paused it, and deathCameraActive records that
		// this state did the pausing.
		if(useDeathCamera == true && CameraController.isPaused() == false)
		{
			player.deathCameraActive = true;
			CameraController.pauseUpdates();
		}
		logDeathEvent();
	}
	
	@Override
	public void onTransitionFrom(PlayerState toState)
	{
		cause = null;
	}
	
	@Override
	public PlayerState computeNextState()
	{
		if(respawnTimer.advance(player.deltaTime) == true)
		{
			// Stopping the timer keeps this respawn block to one run per death.
			respawnTimer.stop();
			player.respawnPending = true;
			player.setRespawnPoint(Respawner.findRespawnPoint(player));
			Drone drone = MachineGunDrone.trySpawn(player);
			// trySpawn gives null when no drone was spawned, so the ammo is set only on a real
			// drone.
			if(drone != null)
				((MachineGunDrone)drone).setAmmo(150);
			player.animation.update();
		}
		return nextStateAfterDie();
	}

	/**
	 * Any exception while building or sending the event is caught and logged, so an analytics
	 * failure cannot interrupt the death transition. The level key is added only when a current
	 * level exists.
	 */
	public final void logDeathEvent() {
		try {
			DictionaryKeyValue extra = new DictionaryKeyValue();

			extra.put("lives", "" + PlayerProfile.getLives());
			if (LevelInfo.getCurrentLevel() != null)
			{
				extra.put("level", "" + LevelInfo.getCurrentLevel().getIndex());
			}
			extra.put("unlockedLevel", LevelInfo.getLastUnlockedLevel());

			extra.put("playerPosition", player.position);

			AnalyticsManager.logEvent("PlayerDie", extra, false);
		}
		catch (Exception e) {
			try {
				Debug.logInfo("Error while logging event");
			} catch (Exception e1) {
				Debug.logInfo("Error While Creating Analytics Die Event");

			}
		}
	}
	public void playDeathAnimation()
	{
		player.resetInputState();
		// Read once, before releaseGrip, so the same value decides both the grip release and the
		// forced updates at the end.
		boolean landedOnSurface = player.isStandingOnSurface();
		if(landedOnSurface == true)
			player.releaseGrip();
		// Precedence is deathType 3 first, then any cause, then deathType 2, then the idle
		// animation.
		if(deathType == 3)
		{
			player.animation.setAnimation(player.animIds.dieFallAnimId,false,1);
		}
		else
		if(cause != null)
		{
			playCauseAnimation();
		}
		else
		if(deathType == 2)
		{
			if(PlatformService.randomIntBelow(2) == 1)
				player.animation.setAnimation(player.animIds.dieHeadAnimId,false,1);
			else
				player.animation.setAnimation(player.animIds.dieBlastAnimId,false,1);
		}
		else
		{
			player.animation.setAnimation(player.animIds.dieIdleAnimId,false,1);
		}
		
		if(landedOnSurface == true)
		{
			// Two updates advance the new animation straight away before collisions are cleared
			// for a player that was standing on a surface.
			player.animation.update();
			player.animation.update();
			player.clearCollisions();
		}
	}
	
	/**
	 * A coin flip picks between two animations: blast or head for deathType 2, and idle or fall
	 * for other types. Only the fall animation later triggers the bounce in onTransitionTo.
	 */
	public final void playCauseAnimation()
	{
		if(PlatformService.randomIntBelow(2) == 1)
		{
			if(deathType == 2)
				player.animation.setAnimation(player.animIds.dieBlastAnimId,false,1);
			else
				player.animation.setAnimation(player.animIds.dieIdleAnimId,false,1);
		}
		else
		{
			if(deathType == 2)
				player.animation.setAnimation(player.animIds.dieHeadAnimId,false,1);
			else
				player.animation.setAnimation(player.animIds.dieFallAnimId,false,1);
		}
	}
	
	/**
	 * With no cause, the direction is the reverse of the current facing. A bullet gives the sign
	 * of its x velocity. Any other cause must be a GameObject, or the cast throws, and its
	 * movingDirection is used.
	 */
	public final int getHitDirection(Entity cause)
	{
		if(cause == null)			//no cause: turn back from the current facing
			return (-player.facingDirection);
		if(cause.isBullet == true)
			return Utility.signOf(cause.velocity.x);
		GameObject causeGameObject = (GameObject)cause;
		return causeGameObject.movingDirection;
	}
}

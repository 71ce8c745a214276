/*
 * Base type for one state of a player state machine: subclasses handle events and ticks and choose
 * their successor in computeNextState. The manager reaches computeNextState through getNextState.
 * transitionTo and transitionFrom are final wrappers around the subclass hooks, each passing the
 * neighbouring state.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerState {

    /**
     * Both references are fixed at construction and shared with every subclass.
     */
    public final PlayerStateManager stateManager;
    public final Player player;

    public boolean finished = false;
    public int stateTime;

    public PlayerState(Player player, PlayerStateManager stateManager) {
        this.player = player;
        this.stateManager = stateManager;
    }

    public static void onLoad() {
    }

    public static void onUnload() {
    }

    public abstract void onEvent(int eventId, float floatParam, String strParam);

    public abstract void onTransitionTo(PlayerState prevState);

    public abstract void onTransitionFrom(PlayerState nextState);

    public abstract PlayerState computeNextState();

    public abstract void onTick(int deltaTime);

    public void reset() {
        if (finished) {
            return;
        }
        finished = false;
    }

    public final void transitionTo(PlayerState prevState)
    {
        onTransitionTo(prevState);
    }

    public final void transitionFrom(PlayerState nextState)
    {
        onTransitionFrom(nextState);
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Final, so callers always get the subclass's own decision.
     */
    public final PlayerState getNextState() {
        return computeNextState();
    }
}

package com.taltavik.newgameproject.enemies;

/**
 * Base for state objects; subclasses provide enter and update.
 */
public abstract class State
{
    public int stateIndex;
    public boolean entered = false;

    public abstract void enter();

    public abstract void update();

    public void exit()
    {
        // Returns when entered is false; otherwise entered is cleared here.
        if(!entered) return;

        entered = false;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}

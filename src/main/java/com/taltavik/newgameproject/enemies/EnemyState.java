/*
 * Base for enemy states whose exit releases the owning enemy before running the base class exit.
 */
package com.taltavik.newgameproject.enemies;

public abstract class EnemyState extends State {
    // ---------------------------------------------------------------------
    // Fields
    // ---------------------------------------------------------------------
    public boolean isReleasing = false;          // recursion guard
    public Enemy enemy;

    // ---------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------
    public EnemyState(int stateIndex, Enemy enemy) {
        this.stateIndex = stateIndex;
        this.enemy      = enemy;
    }

    @Override
    public void exit() {
        // Returns at once if exit is re-entered during _deallocateClass, so the enemy is released
        // only once. The flag is cleared after the base exit, so a later exit call runs normally.
        if (isReleasing) return;
        isReleasing = true;                 // re‑entrancy guard

        if (enemy != null) enemy._deallocateClass();
        enemy = null;

        super.exit();
        isReleasing = false;
    }

    @Override
    public String toString() { return this.getClass().getSimpleName(); }
}

/*
 * Uses its own busy4 flag, because reusing Smg's busy would make Smg's guard skip its cleanup.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg3 extends Smg {

    public boolean busy4;
    @Override
    public void dispose() {
        if (busy4) return;
        busy4 = true;
        super.dispose();
        busy4 = false;
    }

}

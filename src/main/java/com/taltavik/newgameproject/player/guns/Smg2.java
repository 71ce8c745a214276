/*
 * Uses its own busy3 flag, because reusing Smg's busy would make Smg's guard skip its cleanup.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg2 extends Smg {

    public boolean busy3;
    @Override
    public void dispose() {
        if (busy3) return;
        busy3 = true;
        super.dispose();
        busy3 = false;
    }


}

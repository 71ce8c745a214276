/*
 * Uses its own busy6 flag, because reusing Smg's busy would make Smg's guard skip its cleanup.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg5 extends Smg {

    public boolean busy6;
    @Override
    public void dispose() {
        if (busy6) return;
        busy6 = true;
        super.dispose();
        busy6 = false;
    }


}

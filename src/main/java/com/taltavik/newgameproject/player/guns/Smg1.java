/*
 * Guards dispose with busy2, because sharing Smg's busy would make Smg's guard skip its cleanup.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg1 extends Smg {

    public boolean busy2;
    @Override
    public void dispose() {
        if (busy2) return;
        busy2 = true;
        super.dispose();
        busy2 = false;
    }


}

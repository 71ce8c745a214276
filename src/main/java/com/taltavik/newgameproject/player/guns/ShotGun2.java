package com.taltavik.newgameproject.player.guns;

public class ShotGun2 extends ShotGun {

    public boolean busy;
    @Override
    public void dispose() {
        // This override calls super.dispose, so Gun's cleanup runs for this class.
        if (busy) return;
        busy = false;
        super.dispose();
    }

}

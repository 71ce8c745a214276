package com.taltavik.newgameproject.player.guns;

public class ShotGun1 extends ShotGun {

    public boolean busy;
    @Override
    public void dispose() {
        // This override calls super.dispose, so Gun's cleanup also runs for this class.
        if (busy) return;
        busy = false;
        super.dispose();
    }

}

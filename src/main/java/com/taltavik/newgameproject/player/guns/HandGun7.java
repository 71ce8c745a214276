package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

/**
 * Secondary-slot pistol whose stats come from loadStats, using sound 207 shared with the other
 * hand guns.
 */
public class HandGun7 extends Pistol {
    public boolean isDisposing13=false;


    public HandGun7(int gunID, String name, int ammo,String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA,extraNameB, SLOT_SECONDARY);
        loadStats("handGun7");
        SoundManager.loadSound(207,"audio/player/guns/handGuns/handGun2.ogg");
    }
    @Override
    public void dispose() {
        if (isDisposing13) return;
        // The flag is never set to true; the base dispose frees the bullet data.
        isDisposing13 = false;
        super.dispose();
    }
}

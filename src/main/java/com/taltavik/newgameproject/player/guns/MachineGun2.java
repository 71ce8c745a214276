/*
 * Secondary-slot machine gun using the "machineGun2" stats; it registers sound 209 and keeps that
 * sound for playback control, with the 0.04 cooldown from its category.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun2 extends MachineGun {


    public boolean isDisposing19 = false;

    public MachineGun2(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_SECONDARY);
        loadStats("machineGun2");
        // Loaded before getSound(209) is asked for it.
        SoundManager.loadSound(209, "audio/player/guns/machineGun/machineGun2.ogg");
        this.sound = SoundManager.getSound(209);
    }

    @Override
    public void dispose() {
        if (isDisposing19) return;
        isDisposing19 = true;
        super.dispose();
        isDisposing19 = false;
    }
}

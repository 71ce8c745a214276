/*
 * Secondary-slot machine gun using the "machineGun3" stats; it registers sound 210 and keeps that
 * sound for playback control, with the 0.04 cooldown from its category.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun3 extends MachineGun {


    public boolean isDisposing20 = false;

    public MachineGun3(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_SECONDARY);
        loadStats("machineGun3");
        // Loaded before getSound(210) is asked for it.
        SoundManager.loadSound(210, "audio/player/guns/machineGun/machineGun3.ogg");
        this.sound = SoundManager.getSound(210);
    }

    @Override
    public void dispose() {
        if (isDisposing20) return;
        isDisposing20 = true;
        super.dispose();
        isDisposing20 = false;
    }
}

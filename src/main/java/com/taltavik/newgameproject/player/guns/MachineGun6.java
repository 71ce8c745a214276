/*
 * Secondary-slot machine gun with "machineGun6" stats; it registers id 210 with the same clip path
 * MachineGun3 uses and keeps that sound for playback control.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun6 extends MachineGun {


    public boolean isDisposing23 = false;

    public MachineGun6(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_SECONDARY);
        loadStats("machineGun6");
        // Loaded before getSound(210) is asked for it.
        SoundManager.loadSound(210, "audio/player/guns/machineGun/machineGun3.ogg");
        this.sound = SoundManager.getSound(210);
    }

    @Override
    public void dispose() {
        if (isDisposing23) return;
        isDisposing23 = true;
        super.dispose();
        isDisposing23 = false;
    }
}

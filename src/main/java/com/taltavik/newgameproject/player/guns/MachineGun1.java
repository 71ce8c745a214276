/*
 * Primary-slot machine gun using the "machineGun1" stats and sound 208, which it registers and
 * then keeps as its own sound for playback control.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun1 extends MachineGun {


    public boolean isDisposing18 = false;

    public MachineGun1(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_PRIMARY);
        loadStats("machineGun1");
        // Loaded before getSound(208) is asked for it.
        SoundManager.loadSound(208, "audio/player/guns/machineGun/machineGun1.ogg");
        this.sound = SoundManager.getSound(208);
    }

    @Override
    public void dispose() {
        if (isDisposing18) return;
        isDisposing18 = true;
        super.dispose();
        isDisposing18 = false;
    }

}

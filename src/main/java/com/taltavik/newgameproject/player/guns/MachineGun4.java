/*
 * Secondary-slot machine gun with "machineGun4" stats that registers sound 214 from the shotgun
 * audio folder. It leaves the sound field null, so stopSound and updateSound return without
 * acting.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun4 extends MachineGun {


    public boolean isDisposing21 = false;

    public MachineGun4(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_SECONDARY);
        loadStats("machineGun4");
        SoundManager.loadSound(214, "audio/player/guns/shotGun/shotGun1.ogg");
    }

    @Override
    public void dispose() {
        if (isDisposing21) return;
        isDisposing21 = true;
        super.dispose();
        isDisposing21 = false;
    }
}

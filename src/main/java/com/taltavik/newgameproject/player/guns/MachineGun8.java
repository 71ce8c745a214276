/*
 * A secondary-slot machine gun that loads its stats under the key "machineGun8" and sets its
 * firing sound. Its dispose is guarded, so a nested call during cleanup does nothing.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class MachineGun8 extends MachineGun { //Machine Gun
    public boolean busy = false;

    public MachineGun8(int gunNum, String name, int ammo, String animationName, String displayName) {
        super(gunNum, name, ammo, animationName, displayName, Gun.SLOT_SECONDARY);
        loadStats("machineGun8");
        // Registers the file under id 210, then getSound(210) looks it up by that same id to fill
        // the inherited sound field.
        SoundManager.loadSound(210, "audio/player/guns/machineGun/machineGun3.ogg");
        sound = SoundManager.getSound(210);
    }

    @Override
    public void dispose() {
        if (busy) return;
        busy = true;
        super.dispose();
        busy = false;
    }
}

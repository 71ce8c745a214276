/*
 * Secondary-slot gun whose stats load from the "alienGun" item entry and which registers sound 203
 * when built; a refill resets ammo to maxAmmo unless a reload is underway.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class AlienGun extends Gun {
    public boolean isDisposing2 = false;

    public AlienGun(int gunID, String name, int ammo,String extraNameA, String extraNameB) {
        super(gunID, name, ammo,extraNameA,extraNameB, SLOT_SECONDARY);
        // Must precede loadStats, which calls computeCooldown: category 2 yields a 0.1 cooldown.
        this.category = 2;
        loadStats("alienGun");
        SoundManager.loadSound(203,"audio/player/guns/alienGuns/protonGun.ogg");
    }

    @Override
    public void refillAmmo() {
        ammo = maxAmmo;
    }

    @Override
    public void autoRefill() {
        if (!isReloading)
            refillAmmo();
    }

    @Override
    public void onEquip(Gun previousGun) {
    }

    @Override
    public void onUnequip(Gun newGun) {

    }


    @Override
    public void dispose() {
        if (isDisposing2) return;
        isDisposing2 = true;
        super.dispose();
        isDisposing2 = false;
    }
}

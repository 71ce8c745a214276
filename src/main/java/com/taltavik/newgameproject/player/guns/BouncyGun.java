/*
 * Secondary-slot gun that loads its stats from the "bouncyGun" entry and registers sound 218 on
 * construction. It carries three fixed bounce constants and refills ammo to maxAmmo unless
 * reloading.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class BouncyGun extends Gun {

    public final float bounceVelocityUp = -12f;
    public final float bounceVelocityDown = -5.0f;
    public final float bounceFactor = 4f;
    public boolean isDisposing3=false;

    public BouncyGun(int gunID, String name, int ammo,String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA,extraNameB, SLOT_SECONDARY);
        // Category 3 is set before loadStats so computeCooldown returns 0.2 for this gun.
        this.category = 3;
        loadStats("bouncyGun");
        SoundManager.loadSound(218,"audio/player/guns/SpecialGuns/bounceGun.ogg");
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
        // Flag blocks a nested call back into this dispose while super.dispose() runs.
        if (isDisposing3) return;
        isDisposing3 = true;
        super.dispose();
        isDisposing3 = false;
    }
}

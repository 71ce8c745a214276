/*
 * Abstract base for machine guns. It fixes category 7 in its constructor, so a subclass that calls
 * loadStats afterwards gets a 0.04 cooldown, and it refills ammo to maxAmmo unless reloading. Each
 * subclass chooses the slot tier.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class MachineGun extends Gun {

    public boolean isDisposing17 = false;
    public int shotsPerBurst = 1;

    public MachineGun(int gunID, String name, int ammo, String extraNameA, String extraNameB, int tier) {
        super(gunID, name, ammo, extraNameA, extraNameB, tier);
        this.category = 7;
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
        if (isDisposing17) return;
        isDisposing17 = true;
        super.dispose();
        isDisposing17 = false;
    }
}

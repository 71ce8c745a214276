/*
 * An abstract base for tier-1 pistols that hands the caller's slot to Gun. Each auto-refill
 * outside a reload sets ammo straight to maxAmmo.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class Pistol extends Gun {
    public Pistol(int gunNum, String name, int ammo, String animationName, String displayName, int slot) {
        super(gunNum, name, ammo, animationName, displayName, slot);
        tier = 1;
    }

    @Override
    public void autoRefill() {
        if(!isReloading){
            refillAmmo();
        }
    }

    @Override
    public void onEquip(Gun prevGun) {

    }

    @Override
    public void onUnequip(Gun prevGun) {

    }

    @Override
    public void refillAmmo() {
        this.ammo = this.maxAmmo;
    }
}

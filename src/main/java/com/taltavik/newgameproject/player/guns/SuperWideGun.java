/*
 * A secondary-slot, tier-2 gun with stats from "superWideGun". It registers one sound under id 225
 * without storing it in sound. A nested dispose returns early, and auto-refill sets ammo to
 * maxAmmo unless a reload is running.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.SoundManager;

public class SuperWideGun extends Gun {
    public boolean busy = false;
    public SuperWideGun(int gunNum, String name, int ammo, String animationName, String displayName) {
        super(gunNum, name, ammo, animationName, displayName, Gun.SLOT_SECONDARY);
        this.tier = 2;
        loadStats("superWideGun");
        SoundManager.loadSound(225, "audio/player/guns/SpecialGuns/wideGun.ogg");
    }
    @Override
    public void dispose() {
        // If super.dispose() throws, busy stays true and every later call returns here.
        if(busy)return;
        busy = true;
        super.dispose();
        busy = false;
    }

    @Override
    public void refillAmmo() {
        this.ammo = this.maxAmmo;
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
}

/*
 * An abstract SMG base. Smg1, Smg2, Smg3 and Smg5 use the no-argument constructor implicitly and
 * load no stats, while the (id, name) constructor loads stats under that name in the primary slot.
 * Refill sets ammo to maxAmmo outside reloads.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class Smg extends Gun {

    public boolean busy;


    @Override
    public void dispose() {
        // This guard uses busy, so each subclass has its own flag to avoid tripping this check.
        if (busy) return;
        busy = true;
        super.dispose();
        busy = false;
    }

    @Override
    public void autoRefill() {
        if (!isReloading){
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

    protected Smg() {
        super(0, null, 0, null, null, 0);
    }

    protected Smg(int gunID, String name) {
        super(gunID, name, 0, null, null, SLOT_PRIMARY);
        loadStats(name);
    }
}

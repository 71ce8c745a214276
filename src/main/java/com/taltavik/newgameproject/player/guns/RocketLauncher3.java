/*
 * A rocket launcher whose dispose ignores nested calls and whose auto-refill sets ammo to maxAmmo
 * unless reloading. The protected constructor gives Gun only zero and null values and loads no
 * stats.
 */
package com.taltavik.newgameproject.player.guns;

public class RocketLauncher3 extends Gun {

    public boolean busy;

    @Override
    public void dispose() {
        if (busy) return;
        busy = true;
        super.dispose();
        busy = false;
    }

    @Override
    public void autoRefill() {
        if (!isReloading) {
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

    protected RocketLauncher3() {
        super(0, null, 0, null, null, 0);
    }
}

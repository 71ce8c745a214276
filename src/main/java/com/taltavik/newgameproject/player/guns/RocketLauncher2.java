/*
 * A rocket launcher with the usual dispose guard and full refill outside reloads. Its protected
 * constructor passes zero or null for every Gun argument and loads no stats, unlike
 * RocketLauncher1.
 */
package com.taltavik.newgameproject.player.guns;

public class RocketLauncher2 extends Gun {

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

    protected RocketLauncher2() {
        super(0, null, 0, null, null, 0);
    }

}

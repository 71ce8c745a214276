/*
 * A primary-slot rocket launcher built with gun id 8 and stats from the "rocketLauncher1" key.
 * createGun asks PlayerSupplies for that same id 8. Gun receives 0 for starting ammo and null for
 * both the animation and the display name.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class RocketLauncher1 extends Gun {

    public boolean busy;
    public static void clearConfigs() {

    }

    public static void resetState() {

    }

    public static Gun createGun(Player player) {
        return PlayerSupplies.getGun(player, 8);
    }

    @Override
    public void dispose() {
        // A nested dispose during cleanup exits here, and busy is reset once super.dispose()
        // returns.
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

    public RocketLauncher1() {
        super(8, "rocketLauncher1", 0, null, null, SLOT_PRIMARY);
        loadStats("rocketLauncher1");
    }
}

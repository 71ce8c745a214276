/*
 * A primary-slot gun with id 6 and stats from "thunderGun", fetched from PlayerSupplies by that
 * same id. It can hold a Laser in beam, and unequipping starts that laser's end animation.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

public class ThunderGun extends Gun {
    public Laser beam;
    public static void clearConfigs() {
    }

    public static void resetState() {

    }

    public static Gun createGun(Player player) {
        return PlayerSupplies.getGun(player, 6);
    }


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
        if(!isReloading){
            refillAmmo();
        }
    }

    @Override
    public void onEquip(Gun prevGun) {

    }

    @Override
    public void onUnequip(Gun prevGun) {
        // Nothing in this class sets beam, so it stays null until assigned through the public
        // field, and unequip then does nothing.
        if (beam != null )beam.startEndAnimation();
    }


    @Override
    public void refillAmmo() {
        this.ammo = this.maxAmmo;
    }

    public ThunderGun() {
        super(6, "thunderGun", 0, null, null, SLOT_PRIMARY);
        loadStats("thunderGun");
    }

}

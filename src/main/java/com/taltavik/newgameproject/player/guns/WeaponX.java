/*
 * A primary-slot gun built with id 7 and stats key "weaponX", which createGun requests from
 * PlayerSupplies by that same id. Its static config hooks are empty and a nested dispose returns
 * early.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class WeaponX extends Gun {

    public static void clearConfigs(){
    }

    public static void resetState(){
    }

    public static Gun createGun(Player player){
        return PlayerSupplies.getGun(player,7);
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
        // For example, with a maxAmmo of 12 an empty gun goes back to 12, but during a reload it
        // stays at 0.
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

    public WeaponX() {
        super(7, "weaponX", 0, null, null, SLOT_PRIMARY);
        loadStats("weaponX");
    }

}

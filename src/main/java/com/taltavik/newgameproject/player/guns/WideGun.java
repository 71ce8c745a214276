/*
 * A primary-slot, tier-2 gun with stats from "wideGun", red and orange colors, and a NumberPool
 * built from eight fixed Integer values. createGun fetches id 10 from PlayerSupplies. Its dispose
 * guard, full refill and empty equip hooks match those of the other guns.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class WideGun extends Gun {

    public boolean busy = false;


    /**
     * The field is not static, so each WideGun gets its own pool.
     */
    public NumberPool pool = new NumberPool<Integer>(new Integer[]{3,2,3,4,3,4,4,4});


    public WideGun(int id,String name,int ammoStore, String gunAnimationName, String fireEffectAnimationName) {
        super(id, name, ammoStore, gunAnimationName, fireEffectAnimationName,Gun.SLOT_PRIMARY);
        // tier is set after super(...), which replaces any value Gun's constructor gave it.
        this.tier = 2;
        loadStats("wideGun");
        this.primaryColor  = new ColorRGBA(255, 0, 0, 255);
        this.secondaryColor = new ColorRGBA(255, 155, 0, 255);
    }

    public static void clearConfigs() {
    }

    public static void resetState() {

    }

    public static Gun createGun(Player player) {
        return PlayerSupplies.getGun(player, 10);
    }
    @Override
    public void dispose() {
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

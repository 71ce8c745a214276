/*
 * A primary-slot, tier-5 gun with stats from the "plasmaGun" key. It registers the same two sound
 * ids and files as NuclearBlaster and uses the same red and orange colors. createGun asks
 * PlayerSupplies for id 17. A nested dispose returns early, and ammo is topped up only outside a
 * reload.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;

public class PlasmaGun extends Gun {
    public boolean busy = false;
    public PlasmaGun(int gunNum, String name, int ammo, String animationName, String displayName) {
        super(gunNum, name, ammo, animationName, displayName, Gun.SLOT_PRIMARY);
        this.tier = 5;
        loadStats("plasmaGun");
        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");
        this.primaryColor = new ColorRGBA(255, 0, 0, 255);
        this.secondaryColor = new ColorRGBA(255, 155, 0, 255);
    }

    public static void clearConfigs(){

    }
    public static void resetState(){

    }
    public static Gun createGun(Player player){
        return PlayerSupplies.getGun(player,17);
    }

    @Override
    public void dispose(){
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
        // Skipped during a reload; otherwise, for example, 3 rounds with a maxAmmo of 40 become
        // 40.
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

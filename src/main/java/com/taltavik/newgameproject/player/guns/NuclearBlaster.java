/*
 * A primary-slot, tier-5 gun whose stats come from the "nuclearBlaster" key, drawn in red and
 * orange. It registers two sound files, under ids 202 and 2021, without storing either one in
 * sound. createGun gets instances from PlayerSupplies with id 48 instead of calling this
 * constructor. Auto-refill brings ammo back to maxAmmo only when no reload is in progress.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;

public class NuclearBlaster extends Gun {
    public boolean busy = false;
    public NuclearBlaster(int gunNum, String name, int ammo, String animationName, String displayName) {
        super(gunNum, name, ammo, animationName, displayName, Gun.SLOT_PRIMARY);
        this.tier = 5;
        loadStats("nuclearBlaster");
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
        return PlayerSupplies.getGun(player,48);
    }

    @Override
    public void dispose(){
        // A dispose entered again while super.dispose() runs returns here at once. The flag is
        // cleared afterwards, so a later separate call still cleans up.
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

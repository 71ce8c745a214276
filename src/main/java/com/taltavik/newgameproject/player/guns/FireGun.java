/*
 * Primary-slot gun with red colours whose stats load from the "fireGun" entry; it can hold a
 * fire-stream animation handed in through setFireStream. A static currentGun slot is shared by all
 * instances: clearConfigs disposes whatever gun sits there and empties it, while resetState only
 * empties it. fromSupplies fetches the player's gun number 13 from PlayerSupplies.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.player.Player;

public class FireGun extends Gun {
    public PlayerFireStreamBulletAnimation fireStream;
    public boolean isDisposing4 = false;

    public FireGun(int guneID, String name, int ammo, String extraNameA, String extraNameB) {
        super(guneID, name, ammo, extraNameA, extraNameB, SLOT_PRIMARY);
        // Set ahead of loadStats so the computed cooldown is 0.1 for category 2.
        this.category = 2;
        loadStats("fireGun");
        this.primaryColor = new ColorRGBA(255, 0, 0, 255);
        this.secondaryColor = new ColorRGBA(97, 0, 0, 255);
    }

    @Override
    public void refillAmmo() {
        ammo = maxAmmo;
    }
    @Override
    public void autoRefill() {
        if (!isReloading)
            refillAmmo();
    }

    @Override
    public void onEquip(Gun previousGun) {
    }

    @Override
    public void onUnequip(Gun newGun) {
    }

    @Override
    public void dispose() {
        if (isDisposing4) return;
        isDisposing4 = true;
        super.dispose();
        isDisposing4 = false;
    }

    public void setFireStream(PlayerFireStreamBulletAnimation fireStream) {
        this.fireStream = fireStream;
    }


    public static Gun currentGun;


    public static void clearConfigs() {
        Gun gun = currentGun;
        // The field is read once into a local, and the gun is disposed before the slot is cleared.
        if (gun != null) gun.dispose();
        currentGun = null;
    }

    public static void resetState() {
        currentGun = null;
    }

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 13);
    }
}

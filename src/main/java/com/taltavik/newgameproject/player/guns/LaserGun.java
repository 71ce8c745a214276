/*
 * Primary-slot gun of category 6 with blue colours; it loads stats from the "laserGun" entry,
 * registers sound 2011 and is fetched as gun number 5 through PlayerSupplies. It may hold a Laser,
 * and unequipping starts that laser's end animation rather than removing it at once. Its static
 * clear and reset hooks do nothing.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.player.Player;

public class LaserGun extends Gun {
    public Laser laser;

    public boolean isDisposing16 = false;

    public LaserGun(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_PRIMARY);
        // Set before loadStats so the cooldown comes out as 0.05.
        this.category = 6;
        loadStats("laserGun");
        SoundManager.loadSound(2011, "audio/player/guns/alienGuns/laserGun_CR.ogg");
        this.primaryColor = new ColorRGBA(0, 176, 255, 255);
        this.secondaryColor = new ColorRGBA(0, 10, 255, 255);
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
    public void onEquip(com.taltavik.newgameproject.player.guns.Gun previousGun) {
    }

    @Override
    public void onUnequip(com.taltavik.newgameproject.player.guns.Gun newGun) {
        // The laser field is not assigned in this class; with none set, unequipping does nothing.
        if (laser != null) {
            laser.startEndAnimation();
        }
    }

    @Override
    public void dispose() {
        if (isDisposing16) return;
        isDisposing16 = true;
        super.dispose();
        isDisposing16 = false;
    }


    public static void clearConfigs() {
    }
    public static void resetState() {
    }

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 5);
    }
}

/*
 * Primary-slot gun of category 3 that keeps a list of its live hammer bullets so they can be torn
 * down when ammo refills, the gun is unequipped or bullets are cleared. It registers four sounds
 * and red and orange colours at construction, and is fetched as gun number 4 through
 * PlayerSupplies. removeBullets marks and destroys each bullet but keeps the list entries;
 * clearBullets does the same and then empties the list.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class HammerGun extends Gun {

    public boolean isDisposing6 = false;
    public ArrayList bullets;

    public HammerGun(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA,extraNameB, SLOT_PRIMARY);
        // Category 3 gives a 0.2 cooldown once loadStats runs.
        this.category = 3;
        bullets = new ArrayList();
        loadStats("hammerGun");
        SoundManager.loadSound(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");
        this.primaryColor = new ColorRGBA(255, 0, 0, 255);
        this.secondaryColor = new ColorRGBA(255, 155, 0, 255);
    }

    public static void clearConfigs() {}

    public static void resetState() {}

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 4);
    }

    @Override
    public void refillAmmo() {
        ammo = maxAmmo;
        // Each bullet is destroyed before the list drops its reference.
        if(bullets != null) {
            removeBullets();
            bullets.clear();
        }
    }

    @Override
    public void autoRefill() {
        if (!isReloading)
            refillAmmo();
    }

    @Override
    public void onEquip(Gun previousGun) {
        // Recreates the list if dispose nulled it and the gun is equipped again.
        if (bullets == null) {
            bullets = new ArrayList();
        }
    }

    @Override
    public void onUnequip(Gun newGun) {
        removeBullets();
    }

    public final void removeBullets() {
        if(bullets == null) return;
            for (int i = 0; i < bullets.size(); i++) {
                // Entries are cast to HammerBullet, so the list must hold only that type; null
                // slots are skipped.
                if (bullets.size() > 0 && bullets.get(i) != null) {
                    ((HammerBullet) (bullets.get(i))).setRemove(true);
                    ((HammerBullet) (bullets.get(i))).destroyBullet();
                }
            }
    }

    @Override
    public void clearBullets() {
        if (bullets == null) return;
        int size = bullets.size();
        // Size is captured once before the loop, and the list is emptied only after every bullet
        // is destroyed.
        for (int i  = 0; i < size; i++) {
            if (bullets.size() > 0 && bullets.get(i) != null) {
                ((HammerBullet) (bullets.get(i))).setRemove(true);
                ((HammerBullet) (bullets.get(i))).destroyBullet();
            }
        }
        bullets.clear();
    }

    @Override
    public void dispose() {
        if (isDisposing6) return;
        isDisposing6 = true;
        super.dispose();
        bullets = null;
        isDisposing6 = false;
    }

}

/*
 * Primary-slot gun fixed at number 12 with config name "homingGun"; it loads its stats under the
 * same id and is fetched through PlayerSupplies by that number. It never sets category, so
 * computeCooldown sees 0 and returns the default 0.2. A refill resets ammo to maxAmmo unless
 * reloading.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

/**
 * Primary-slot gun number 12; its bullets home in on enemies.
 */
public class HomingGun extends Gun {

    public boolean isDisposing15;

    public HomingGun() {
        super(12, "homingGun", 0, null, null, SLOT_PRIMARY);
        loadStats("homingGun");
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
        if (isDisposing15) return;
        isDisposing15 = true;
        super.dispose();
        isDisposing15 = false;
    }

    public static void clearConfigs() {
    }
    public static void resetState() {
    }
    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 12);
    }
}

/*
 * Gun subclass built only through a protected no-arg constructor that passes zeros and nulls to
 * the Gun constructor. It keeps an aim point that dispose frees, and a static currentGun slot that
 * clearConfigs disposes and clears.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Point;

public class GrenadeLauncher extends Gun {

    protected GrenadeLauncher() {
        super(0, null, 0, null, null, 0);
    }

    public boolean isDisposing5 = false;
    public Point aimPoint;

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
        if (isDisposing5) return;
        isDisposing5 = true;
        // The aim point is freed and nulled before super.dispose, so a repeated dispose finds it
        // null and skips it.
        if (aimPoint != null) aimPoint.dispose();
        aimPoint = null;
        super.dispose();
        isDisposing5 = false;
    }

    public static Gun currentGun;

    public static void clearConfigs() {
        Gun gun = currentGun;
        if (gun != null) gun.dispose();
        currentGun = null;
    }

    public static void resetState() {
        currentGun = null;
    }
}

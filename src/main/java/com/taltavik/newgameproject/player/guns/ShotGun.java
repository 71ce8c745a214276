/*
 * An abstract shotgun base that refills to maxAmmo when not reloading.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class ShotGun extends Gun {



    @Override
    public void autoRefill() {
        if (!isReloading){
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

    /**
     * Used implicitly by ShotGun1 to ShotGun4, which declare no constructor, so those guns get
     * zero and null values and load no stats.
     */
    protected ShotGun() {
        super(0, null, 0, null, null, 0);
    }

    /**
     * name serves as both the Gun name and the stats key, with the slot fixed to primary.
     */
    protected ShotGun(int gunID, String name) {
        super(gunID, name, 0, null, null, SLOT_PRIMARY);
        loadStats(name);
    }
}

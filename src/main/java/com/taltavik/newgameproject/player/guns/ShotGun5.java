/*
 * A shotgun with id 27 whose stats load from "shotGun5" through ShotGun's (id, name) constructor.
 * createGun gets it from PlayerSupplies with the same id.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class ShotGun5 extends ShotGun {

    public ShotGun5() {
        super(27, "shotGun5");
    }


    public boolean busy;
    public static void clearConfigs() {
    }

    public static void resetState() {
    }

    /**
     * Uses id 27, matching the value the constructor passes up.
     */
    public static Gun createGun(Player player){
        return PlayerSupplies.getGun(player,27);
    }

    @Override
    public void dispose() {
        // This override calls super.dispose so the base cleanup runs for this class.
        if (busy) return;
        busy = false;
        super.dispose();
    }
}

/*
 * An SMG with id 31 and stats key "smg4", which createGun fetches from PlayerSupplies by that same
 * id. dispose checks busy5 rather than busy, because Smg's dispose sets and checks busy itself.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class Smg4 extends Smg{

    public Smg4() {
        super(31, "smg4");
    }


    public boolean busy5;
    public static void clearConfigs() {
    }

    public static void resetState() {
    }

    public static Gun createGun(Player player){
        return PlayerSupplies.getGun(player,31);
    }

    @Override
    public void dispose() {
        if (busy5) return;
        busy5 = true;
        super.dispose();
        busy5 = false;
    }
}

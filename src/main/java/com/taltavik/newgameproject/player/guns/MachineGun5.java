/*
 * Primary-slot machine gun with red colours and "machineGun5" stats, fetched as gun number 22
 * through PlayerSupplies. It looks up sound 210 without registering it itself; MachineGun3,
 * MachineGun6 and MachineGun7 register that id. Its static clear and reset hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;

public class MachineGun5 extends MachineGun {


    public boolean isDisposing22 = false;

    public MachineGun5(int gunID, String name, int ammo, String extraNameA, String extraNameB) {
        super(gunID, name, ammo, extraNameA, extraNameB, SLOT_PRIMARY);
        loadStats("machineGun5");
        this.sound = SoundManager.getSound(210);
        this.primaryColor = new ColorRGBA(255, 0, 0, 255);
        this.secondaryColor = new ColorRGBA(97, 0, 0, 255);
    }

    @Override
    public void dispose() {
        if (isDisposing22) return;
        isDisposing22 = true;
        super.dispose();
        isDisposing22 = false;
    }


    public static void clearConfigs() {
    }

    public static void resetState() {
    }

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 22);
    }
}

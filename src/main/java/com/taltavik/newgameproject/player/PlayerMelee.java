/*
 * Builds one melee weapon's stats and asset settings from its name. Damage, attack speed and crit
 * values come from InformationCenter at indices 0, 1 and 2. They are read as formatted values in
 * modes other than 1001, and as item text in mode 1001 or when no mode is set. Float.parseFloat
 * throws if the text isn't a number. The name then picks the slot, the resource path and the studs
 * flag.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class PlayerMelee {

    public int slot;
    public String resourcePath;
    public Bitmap icon;
    public float damage;
    public float attackSpeed;
    public float critDamage;
    public boolean hasStuds;
    public boolean locked = false;

    public PlayerMelee(String gunName){
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId != 1001) {
            damage = Float.parseFloat(InformationCenter.getFormattedValue(0, gunName, 0));
            attackSpeed = Float.parseFloat(InformationCenter.getFormattedValue(1, gunName, 0));
            critDamage = Float.parseFloat(InformationCenter.getFormattedValue(2, gunName, 0));
        } else {
            damage = Float.parseFloat(InformationCenter.getItemText(0, gunName));
            attackSpeed = Float.parseFloat(InformationCenter.getItemText(1, gunName));
            critDamage = Float.parseFloat(InformationCenter.getItemText(2, gunName));
        }
        // The crit value is read as a percentage of damage and stored as an absolute amount:
        // damage 40 with a crit value of 150 gives 60.
        critDamage = damage * (critDamage / 100f);

        // Only the knife goes in the primary slot. An unlisted name leaves slot at 0, resourcePath
        // null and hasStuds false.
        if(gunName.equals("knife")){
            slot = Gun.SLOT_PRIMARY;
            resourcePath = "militaryKnife";
            icon = null;
            hasStuds = false;
        }else if(gunName.equals("bat")){
            slot = Gun.SLOT_SECONDARY;
            resourcePath = "guns/melee/bat";
            hasStuds = false;
        } else if (gunName.equals("crowbar")){
            slot = Gun.SLOT_SECONDARY;
            resourcePath = "guns/melee/crowbar";
            hasStuds = false;
        }else if (gunName.equals("karambit")){
            slot = Gun.SLOT_SECONDARY;
            resourcePath = "guns/melee/karambit";
            hasStuds = false;
        }else if (gunName.equals("machete")){
            slot = Gun.SLOT_SECONDARY;
            resourcePath = "guns/melee/machete";
            hasStuds = false;
        }else if(gunName.equals("sword")){
                slot = Gun.SLOT_SECONDARY;
                resourcePath = "guns/melee/sword";
                hasStuds = false;
        }else if (gunName.equals("studRod")){
            slot = Gun.SLOT_SECONDARY;
            resourcePath = "guns/melee/studRod";
            hasStuds = true;
        }
    }

}

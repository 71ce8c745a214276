/*
 * Keeps static tables of gun supplies keyed by player index, plus a default table used when no
 * player is given. initializeMaps must run before any player is registered, because assignSupplies
 * writes into playerSupplies.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerSupplies {
    public static DictionaryKeyValue playerSupplies;
    public static DictionaryKeyValue defaultSupplies;

    public static void initSupplies(Player player) {
        assignSupplies(player);
    }

    public static void assignSupplies(Player player) {
        //for default player
        if (playerSupplies.size() == 0)
            playerSupplies.put(player.playerIndex, defaultSupplies);
        else {
            DictionaryKeyValue supplies = newSupplyMap();
            playerSupplies.put(player.playerIndex, supplies);
        }
    }

    public static DictionaryKeyValue newSupplyMap() {
        return new DictionaryKeyValue();
    }

    /**
     * The player's table is looked up by playerIndex. An unregistered player leaves that lookup
     * null, and the cast then fails with a NullPointerException on the second get.
     */
    public static Gun getGun(Player player, int positionInEarNo) {
        if (player == null)
            return (Gun) defaultSupplies.get(positionInEarNo);
        return (Gun) ((DictionaryKeyValue) playerSupplies.get(player.playerIndex)).get(positionInEarNo);
    }

    public static void deallocate() {
        if (playerSupplies != null)
            playerSupplies.clear();

        if (PlayerSupplies.playerSupplies != null)
            defaultSupplies.clear();
    }

    public static void initializeMaps() {
        playerSupplies = new DictionaryKeyValue();
        defaultSupplies = newSupplyMap();
    }

    public static void registerPlayer(Player player) {
        initSupplies(player);
    }
}

/*
 * Shared UI strings. Most are localized once at class load and keep that language's text unless
 * reassigned. The counter labels end in a space so that a number can be appended.
 */
package com.taltavik.newgameproject;

import com.taltavik.localization.LocalizationManager;

public class GameStrings {
    public static String victoryText = LocalizationManager.localize("VICTORY");
    static public String coinsCollectedText = LocalizationManager.localize("Coins Collected") + " ";
    static public String defeatedText = LocalizationManager.localize("DEFEATED");

    public static String purchasedText = "Purchased";
    public static String equippedText = "Equipped";
    public static String emptyText = "";
    static public String enemiesKilledText = LocalizationManager.localize("Enemies Killed") + " ";
}

/*
 * Shows the player's count of one loot crate rarity as "x N" text. The rarity is read once from
 * the "refdata" attribute in the constructor. Each paint reads the current count from
 * PlayerProfile, rebuilds the text and draws it through the base class. Nothing is drawn while the
 * count is zero.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.LootCrate;

public class DecorationTextCrateNumber extends DecorationText {
    public LootCrate.CrateRarity rarity;
    public boolean deallocating = false;

    public DecorationTextCrateNumber(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The "refdata" attribute is read without a default, so the constructor needs it to be
        // present. Values other than "common", "rare" or "legendary" leave rarity null.
        String type = entityMapInfo.attributes.get("refdata");

        if (type.equals("common")) {
            rarity = LootCrate.CrateRarity.Common;
        } else if (type.equals("rare")) {
            rarity = LootCrate.CrateRarity.Rare;
        } else if (type.equals("legendary")) {
            rarity = LootCrate.CrateRarity.Legendary;
        }
    }

    /**
     * The argument must be non-null, because a switch on a null enum throws NullPointerException.
     */
    public final int countForRarity(LootCrate.CrateRarity r) {
        int count = 0;

        switch (r) {
            case Common: {
                count = PlayerProfile.getCommonLootCrates();
                break;

            }

            case Rare: {
                count = PlayerProfile.getRareLootCrates();
                break;

            }

            case Legendary: {
                count = PlayerProfile.getLegendaryLootCrates();
                break;

            }

        }

        return count;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry: if the base teardown calls back into this method, the nested
        // call returns at once instead of repeating the work.
        if (deallocating) return;

        deallocating = true;
        rarity = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point p) {
        int crateCount = countForRarity(rarity);
        // Returning before super.paint means an empty stock draws nothing at all, and the text
        // from the last non-zero count is kept.
        if (crateCount == 0) return;
        setText("x " + crateCount);
        super.paint(polygonSpriteBatch, p);
    }
}

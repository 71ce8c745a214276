/*
 * Text decoration that shows what opening a loot crate costs, recomputed on every paint. The
 * constructor parses the refdata attribute into crate type, amount and currency. updateCostText
 * then shows FREE while the player holds crates of that type, an empty string while a rare or
 * legendary crate is rank locked, and the cost otherwise. Unknown crate types leave the text
 * unchanged.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationTextCrateCost extends DecorationText {
    public String crateType;
    public int currencyType;
    public int crateAmount;
    public boolean isDeallocating=false;

    public DecorationTextCrateCost(EntityMapInfo eme)  {
        super(eme);
        // refdata needs at least three pieces, and the second must be an integer because
        // Integer.parseInt reads it.
        String refData = eme.attributes.get("refdata");
        parseRefData(refData);

    }

    // Format: crate type | amount | currency
    public final void parseRefData(String refData) {
        // For example, commonCrate|5|... gives crate type commonCrate, amount 5, and the currency
        // type PlayerWallet maps the third piece to.
        String[] ss = Utility.splitString(refData, "\\|");
        crateType = ss[0];
        crateAmount = Integer.parseInt(ss[1]);
        currencyType = PlayerWallet.getCurrencyType(ss[2]);
    }

    public void updateCostText() {
        if (crateType.equals("commonCrate")) {
            // Holding at least one common crate shows FREE instead of a price.
            if (PlayerProfile.getCommonLootCrates() > 0) {
                setText("FREE");
            } else if (Game.premiumUnlocked) {
                setCostText(crateType, crateAmount, currencyType);
            } else {
                setCostText(crateType, crateAmount, currencyType);
            }
        } else if (crateType.equals("rareCrate")) {
            // The rank lock is checked before held crates, so a locked rare crate shows nothing
            // even if the player holds some.
            if (GUIData.isRareRankLocked()) {
                setText("");
            }
            else if (PlayerProfile.getRareLootCrates() > 0) {
                setText("FREE");
            } else {
                setCostText(crateType, crateAmount, currencyType);
            }
        } else if (crateType.equals("legendaryCrate")) {
            // Same order as for rare crates: a legendary rank lock blanks the text before held
            // crates are counted.
            if (GUIData.isLegendaryRankLocked()) {
                setText("");
            } else if (PlayerProfile.getLegendaryLootCrates() > 0) {
                setText("FREE");}
            else {
                setCostText(crateType, crateAmount, currencyType);
            }
        }
    }

    public void setCostText(String crateType, int amount, int currencyType) {
        // Currency type 0 gets the font's separator glyph in front; the cost is truncated to an
        // int and preceded by a space, so a cost of 150.7 in another currency gives " 150".
        this.text = ((currencyType == 0 ? GameFont.separator : "") + ((" " + (int) InformationCenter.getCostValue(crateType, amount, currencyType))));
    }

    @Override
    public void _deallocateClass(){
        if (isDeallocating)
            return;
        isDeallocating=true;
        super._deallocateClass();
        isDeallocating=false;
    }
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point pOffset) {
        // Recomputed on each paint, so the text follows crate counts and rank locks without a
        // separate refresh.
        updateCostText();
        super.paint(polyBatch, pOffset);
    }
}

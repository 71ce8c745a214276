/*
 * Shows the recharge countdown text for common or rare loot crates, chosen by "refdata" (default
 * "commonCrate"). The text is refreshed on every update that isn't hidden, before the base update
 * runs.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;

public class DecorationTextLootCrateRemainingTime extends DecorationText {
    public final String crateType;

    public DecorationTextLootCrateRemainingTime(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        crateType = entityMapInfo.attributes.getOrDefault("refdata", "commonCrate");
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;

        // Any crateType other than the two handled values ends up with empty text.
        String txt = "";

        if (crateType.equals("commonCrate")) {
            txt = CommonLootCrateBuilder.getRechargeTimeText();
        } else if (crateType.equals("rareCrate")) {
            txt = RareLootCrateBuilder.getRemainingTimeText();
        }

        setText(txt);

        super.update();
    }
}

/*
 * Writes PlayerProfile.stamina into the text field as a plain number on each update, before the
 * base update runs. While hidden, the element keeps its last value.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.PlayerProfile;

public class DecorationTextPlayerStaminaNum extends DecorationText {
    public DecorationTextPlayerStaminaNum(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void update() {
        if (hideUpdateAndPaint) return;
        text = PlayerProfile.stamina+"";
        super.update();
    }
}

/*
 * Draws the stamina recharge status itself instead of using the base paint. While a recharge is
 * active it draws the stored label followed by the remaining time; otherwise it draws "FULLY
 * RECHARGED". The label comes from the map, with "bar" replaced by "block" once at construction.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.player.StaminaRecharger;

public class DecorationTextStaminaCompletionTime extends DecorationText {
    public DecorationTextStaminaCompletionTime(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        text = text.replace("bar","block");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point p) {

        if(StaminaRecharger.isRechargeActive()) {
            // The x offset uses only the stored label's width times scale and anchor, so the
            // appended time does not shift the anchor point. Both branches are positioned by the
            // stored label's width, in opaque white.
            font.drawScaledTinted(text + " " + StaminaRecharger.getRemainingTimeText(), polygonSpriteBatch,
                    (position.x - font.measureWidth(text) * getScaleX() * anchorRatioX) - p.x,
                    (position.y - (anchorRatioY * font.getLineHeight() * getScaleY())) - p.y,
                    255, 255, 255, 255,
                    getScaleX(),
                    getScaleY());
        } else {
            font.drawScaledTinted("FULLY RECHARGED", polygonSpriteBatch,
                    (position.x - font.measureWidth(text) * getScaleX() * anchorRatioX) - p.x,
                    (position.y - (anchorRatioY * font.getLineHeight() * getScaleY())) - p.y,
                    255, 255, 255, 255,
                    getScaleX(),
                    getScaleY());
        }
    }

    @Override
    public void update() {
        // Update only forwards to the base class, and skips even that while hidden.
        if (hideUpdateAndPaint) return;
        super.update();

    }
}

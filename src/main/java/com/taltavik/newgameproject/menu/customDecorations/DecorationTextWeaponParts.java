/*
 * Shows "Parts: current / max" for the item selected in GUIData, tinted by the item's weaponType
 * rarity, and draws only when that item has parts.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.Information;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationTextWeaponParts extends DecorationText {

    public DecorationTextWeaponParts(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    /**
     * Comparison ignores case by upper-casing both sides; an unknown type leaves the colour fields
     * from the previous call.
     */
    public final void applyRarityColor(Information information){
        if(information.weaponType.toUpperCase().equals("common".toUpperCase())){
            alpha = 255;
            red = 255;
            green = 255;
        }else if(information.weaponType.toUpperCase().equals("rare".toUpperCase())){
            // The leading zero makes 005 and 000 octal literals, which equal 5 and 0.
            alpha = 005;
            red = 220;
            green = 237;
        }else if(information.weaponType.toUpperCase().equals("legendary".toUpperCase())){
            alpha = 232;
            red = 199;
            green = 000;
        }else if(information.weaponType.toUpperCase().equals("epic".toUpperCase())){
            alpha = 115;
            red = 50;
            green = 189;
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    /**
     * The item is looked up again on every paint. The text is set before the hasParts check, so it
     * is refreshed even on frames where nothing is drawn.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        Information information = InformationCenter.getInformation(GUIData.getSelectedItemId());
        applyRarityColor(information);

        setText("Parts: "+information.currentParts + " / "+ information.maxParts);
        if(!information.hasParts()) return;
        super.paint(polygonSpriteBatch, point);

    }
}

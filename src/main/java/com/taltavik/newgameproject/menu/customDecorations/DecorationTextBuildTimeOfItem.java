/*
 * Text decoration that shows an item's build time, formatted by InformationCenter for the given
 * level and remaining time, after a Time prefix.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationTextBuildTimeOfItem extends DecorationText {
   public DecorationTextBuildTimeOfItem(EntityMapInfo eme) {
        super(eme);
    }
   public void setBuildTime(String itemId,int levelToBuild,int remaingTime){
         this.text=("Time "+InformationCenter.getFormattedTime(itemId, levelToBuild, remaingTime));
    }
}

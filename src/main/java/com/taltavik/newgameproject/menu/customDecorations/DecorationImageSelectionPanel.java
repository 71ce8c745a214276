package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.shop.InformationCenter;

public class DecorationImageSelectionPanel extends DecorationImage{


    public DecorationImageSelectionPanel(EntityMapInfo eme) {
        super(eme);
        // Origin is at horizontal centre and top, so the vertical scaling grows downward.
        this.origin.x=textureWidth/2.0f;
        this.origin.y=0;
    }


    @Override
    public void update() {
        super.update();
        // Vertical scale grows with the level count of the selected item.
        if(GUIData.getSelectedItemId()!=null){
            float scale=( InformationCenter.getLevelCount(GUIData.getSelectedItemId())+2)/7f;
            setScale(1.02f,scale);
        }

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        if(GUIData.getSelectedItemId()!=null){
            float scale=( InformationCenter.getLevelCount(GUIData.getSelectedItemId())+2)/7f;
            setScale(1.02f,scale);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are horizontally centred on position; the top stays at the drawn image's unscaled
        // top edge and the bottom follows the vertical scale, as drawn. The absolute scale keeps
        // negative scales giving ordered edges.
        left = baseLeft = position.x - (textureWidth / 2.0f * Math.abs(getScaleX()));
        right = baseRight = position.x + (textureWidth / 2.0f * Math.abs(getScaleX()));
        top = baseTop = position.y - textureHeight / 2.0f;
        bottom = baseBottom = top + (textureHeight * Math.abs(getScaleY()));
    }
}

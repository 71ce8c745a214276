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
        float scale=( InformationCenter.getLevelCount(GUIData.getSelectedItemId())+2)/7f;
        setScale(1.02f,scale);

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
        // Bounds are centred on position and use the absolute scale, so negative scales still give
        // ordered edges.
        left = baseLeft = position.x - (textureWidth / 2.0f * Math.abs(getScaleX()));
        right = baseRight = position.x + (textureWidth / 2.0f * Math.abs(getScaleX()));
        top = baseTop = position.y - ((textureHeight / 2.0f * Math.abs(getScaleY())));
        bottom = baseBottom = position.y + (textureHeight / 2.0f * Math.abs(getScaleY()));
    }
}

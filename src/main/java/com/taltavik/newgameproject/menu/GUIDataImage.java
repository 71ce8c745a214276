/*
 * A GUI entity whose constructors, update, paint and animation callbacks all do nothing. The
 * map-info constructor does not pass its EntityMapInfo up, so no base fields are set from it.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

public class GUIDataImage extends GUIEntity{
    public GUIDataImage() {
    }

    public GUIDataImage(EntityMapInfo entityMapInfo) {
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void animationEvent(int trackIndex, float stateTime, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
}

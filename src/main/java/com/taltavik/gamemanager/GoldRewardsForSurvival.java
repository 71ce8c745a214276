/*
 * Decoration that shows or hides its children according to the current game mode. It always
 * reports itself as in range and inside rects, so update keeps running wherever the camera is. Its
 * paint calls the parent class's update instead of drawing anything.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;

public class GoldRewardsForSurvival extends DecorationImage {
    public GoldRewardsForSurvival(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }


    @Override
    public boolean shouldUpdateObject(Rect camRect) {
        return true;
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }


    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point position) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        super.update();
    }


    @Override
    public void update() {

        GameMode currentGameMode = LevelInfo.currentGameMode;
        // Hidden when there is no game mode, in boss mode, or for mode ids 1001 and 1008; shown in
        // every other mode.
        if (currentGameMode == null) {
            hide = true;
        } else if (currentGameMode.bossMode) {
            hide = true;
        } else if (currentGameMode.modeId == 1001) {
            hide = true;
        } else if (currentGameMode.modeId == 1008) {
            hide = true;
        } else {
            hide = false;
        }
        setChildrenHidden(hide);
    }

    public final void setChildrenHidden(boolean hide) {
        // Copies the flag to each direct child only; if there is no child list, nothing happens.
        if (childrenList == null) {
            return;
        }
        for (int i = 0; i < childrenList.size(); i++) {
            childrenList.get(i).hide = hide;
        }
    }
}

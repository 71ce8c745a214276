/*
 * A map object that delegates drawing and refreshing to the static MenuSkillButtonManager. Its
 * position reaches the manager only once, at construction; update calls refresh with no position.
 * Visibility and update checks return true for any rectangle, and collisions are ignored.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.MenuSkillButtonManager;

public class MenuSkillDisplay extends GameObject {

    public MenuSkillDisplay(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // position is set by the superclass constructor from mapInfo, so init must follow super.
        MenuSkillButtonManager.init(position.x, position.y);
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point point) {
        MenuSkillButtonManager.draw(ex, point);

    }

    @Override
    public void update() {
        MenuSkillButtonManager.refresh();

    }

    @Override
    public void delayedUpdate() {

    }



    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void animationEvent(int trackId, float aniEnd, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackId) {

    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rectangle) {
        return true;
    }
    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rectangle) {
        return true;
    }
}

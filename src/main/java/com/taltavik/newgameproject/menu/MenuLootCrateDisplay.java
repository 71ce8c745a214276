/*
 * A map object that hands its position to the static MenuLootCrateButtonManager and delegates
 * drawing and updating to it. The constructor initializes the manager at the position set by the
 * superclass, and update passes the current position again each time it runs. Visibility and
 * update checks return true whatever rectangle is given, and collisions are ignored.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;

public class MenuLootCrateDisplay extends GameObject {

    public MenuLootCrateDisplay(EntityMapInfo mapInfo) {
        super(-1, mapInfo);
        // position is filled by the superclass constructor from mapInfo, so this call must come
        // after super.
        MenuLootCrateButtonManager.init(position.x, position.y);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point point) {
        MenuLootCrateButtonManager.draw(ex, point);

    }

    @Override
    public void update() {
        // Unlike init, this runs on every update, so later position changes reach the manager.
        MenuLootCrateButtonManager.update(position.x, position.y);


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

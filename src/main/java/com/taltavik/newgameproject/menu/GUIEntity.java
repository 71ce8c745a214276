/*
 * Abstract base for GUI map entities: subclasses supply updateLogic and paintContent. update runs
 * updateLogic unless hideUpdateAndPaint is set, and paint runs paintContent unless hide is set.
 * Both culling checks require the isGUIEntity flag and overlap with the screen shifted by
 * PolygonMap.screenOffset. Premium builds hide stamina-related entities, and a flag keeps teardown
 * from running again while it is in progress.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

public abstract class GUIEntity extends Entity {

    public String guiTag = "";
    public boolean deallocating = false;
    public GUIEntity(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        Debug.logInfo("1 GUIEntity: " + name);
    }


    public GUIEntity() {
    }
    public abstract void updateLogic();

    public void setHidden(boolean hide) {
        this.hide = hide;
    }

    @Override
    public void _deallocateClass() {
        if(deallocating) {
            return;
        }
        // A nested call during the base teardown returns at once; the flag is cleared afterwards
        // so a later call can run again.
        deallocating = true;

        super._deallocateClass();

        deallocating = false;

    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Paint culling uses the same test as update culling.
        return shouldUpdateObject(rect);
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(Game.premiumUnlocked){
            if(this.entityMapInfo.attributes.containsKey("isStaminaRelated")){
                // Premium builds hide entities whose map attributes include isStaminaRelated.
                this.hide = true;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {


        if (!hide) {
            paintContent(polygonSpriteBatch, point);
        }
    }

    abstract public void paintContent(PolygonSpriteBatch polygonSpriteBatch, Point point);

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintOnGUI(polygonSpriteBatch);
    }


    @Override
    public void resetEntity() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
      // Any entity without isGUIEntity set fails this test, wherever it is. Otherwise, each edge,
      // shifted by the screen offset, must overlap the area from 0 to the screen width and height.
      return isGUIEntity && left - PolygonMap.screenOffset.x < GameManager.screenWidth && right - PolygonMap.screenOffset.x > 0 && top - PolygonMap.screenOffset.y < GameManager.screenHeight && bottom - PolygonMap.screenOffset.y > 0;
    }

    @Override
    public void update() {
        // Only hideUpdateAndPaint stops logic; hide only stops painting, so hidden entities keep
        // running updateLogic.
        if (hideUpdateAndPaint) {
            return;
        }
        updateLogic();
    }
}

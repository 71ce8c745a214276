/*
 * A decoration image placed among GUI elements with the fixed ID 348. Its bounds are the texture
 * size times the absolute scale, centred on the position. These bounds are tested against the
 * visible screen through PolygonMap.screenOffset for both update and paint culling. Once all
 * objects exist, premium builds hide stamina-related images and those inside side-mission spots. A
 * flag keeps teardown from running again while it is already in progress.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

public class GUIDecoImages extends DecorationImage {

    public boolean deallocating = false;

    public GUIDecoImages(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        ID = 348;
    }

    @Override
    public void _deallocateClass() {
        // A nested call made during the base teardown returns at once. The flag is cleared
        // afterwards so a later call can run the teardown again.
        if(deallocating) {
            return;
        }
        deallocating = true;

        super._deallocateClass();

        deallocating = false;

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // With no screen offset yet, the image counts as visible. The rect argument is not used.
        if (PolygonMap.screenOffset == null) return true;
        // Uses GameManager.screenWidth and GameManager.screenHeight as the right and bottom screen limits
        // for the culling test.
        if (!(left - PolygonMap.screenOffset.x < GameManager.screenWidth)) {
            return false;
        }
        // Example: left 500, offset x 200 and screenWidth 1280 give 300 < 1280, which passes the
        // left-edge test; the other three edges are checked the same way.
        return (right - PolygonMap.screenOffset.x > 0 && top - PolygonMap.screenOffset.y < GameManager.screenHeight && bottom - PolygonMap.screenOffset.y > 0);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if(Game.premiumUnlocked){
            if(this.entityMapInfo.attributes.containsKey("isStaminaRelated")){
                    // Stamina-related images are hidden, and hideConditions is set to null, when
                    // premium is unlocked.
                    this.hideConditions = null;
                    this.hide = true;
            }

            if(parent != null){
                // Images whose parent is a SideMissionSpots are hidden the same way.
                if(parent instanceof SideMissionSpots){
                    this.hide = true;
                    this.hideConditions = null;
                }
            }
        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paintEntity(polygonSpriteBatch, point);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        if (PolygonMap.screenOffset == null) return true;
        if (!(left - PolygonMap.screenOffset.x < GameManager.screenWidth)) {
            return false;
        }
        return (right - PolygonMap.screenOffset.x > 0 && top - PolygonMap.screenOffset.y < GameManager.screenHeight && bottom - PolygonMap.screenOffset.y > 0);
    }

    @Override
    public void update() {
        super.update();

    }

    @Override
    public void updateObjectBounds() {
        // Taking the absolute scale keeps left below right when the image is flipped. Example:
        // texture width 100 and scaleX -2 give left = x - 100 and right = x + 100. The base bounds
        // get the same values.
        left = baseLeft = position.x - textureWidth / 2.0f * Math.abs(this.getScaleX());
        right = baseRight = position.x + textureWidth / 2.0f * Math.abs(this.getScaleX());
        top = baseTop = position.y - textureHeight / 2.0f * Math.abs(this.getScaleY());
        bottom = baseBottom = position.y + textureHeight / 2.0f * Math.abs(this.getScaleY());

    }
 }

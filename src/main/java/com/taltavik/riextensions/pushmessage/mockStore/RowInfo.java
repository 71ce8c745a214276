/*
 * Models one horizontal row of store tiles under a title label. Touches go to the row's
 * SmoothScrollingPoint, and update() adds that scroller's per-frame delta to every tile's target
 * x. It then lets each tile move by updatePosition and recomputes the label's y from the first
 * tile. The layout methods chain tiles left to right from the first one. render draws the row only
 * while it lies between bottomMenuHeight and screenHeight, and otherwise frees tile images on
 * low-RAM devices.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;

public class RowInfo {
    public GdxGameFont font;
    public String text;
    public ArrayList<GameInfo> gameInfos;
    /**
     * update() passes both to moveTowards with a step of 0.4 on every frame.
     */
    public float currentOffset;
    public float targetOffset;
    public boolean selected;
    public float scrollOffset;
    public float rowY;
    public float alpha;
    /**
     * update() tolerates null here, but the touch methods call it directly, so it must be set
     * before touches are forwarded.
     */
    public SmoothScrollingPoint scroller;
    public boolean isInView(float x, float y) {
        // Only the y argument is tested: the row counts as in view when y lies within the first
        // tile's top and bottom, widened by half of topMenuAngle on each side.
        return y > gameInfos.get(0).guiObject.getTop() - (MockStoreManager.topMenuAngle / 2.0f) && y < gameInfos.get(0).guiObject.getBottom() + (MockStoreManager.topMenuAngle / 2.0f);
    }
    public void onTouchDown(int pointer, int x, int y) {
        scroller.onTouchDown(pointer,x,y);
    }
    public void onTouchMove(int pointer, int x, int y) {
        scroller.onTouchMove(pointer,x,y);
    }
    public void onHover(float x, float y) {
    }
    public void render(PolygonSpriteBatch plygonSpriteBatch) {
        // An empty row draws nothing, and this check also keeps get(0) below from failing.
        if (gameInfos.size() <= 0) {return;}
        // Rows outside the visible area release their images on low-memory devices
        if (this.gameInfos.get(0).guiObject.getBottom() < MockStoreManager.bottomMenuHeight) {
            if (Utility.getTotalRam() < GameInfo.imageQualityThreshold) {
                for (int i = 0 ; i < this.gameInfos.size() ; i++) {
                    // The shared placeholder is never disposed, and the tile is repointed before
                    // dispose so it never holds a freed bitmap.
                    if (this.gameInfos.get(i).guiObject.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                        Bitmap temp = this.gameInfos.get(i).guiObject.bitmaps[0];
                        this.gameInfos.get(i).guiObject.bitmaps[0] = MockStoreManager.placeholderBitmap;
                        temp.dispose();
                    }
                }
            }
        } else if (this.gameInfos.get(this.gameInfos.size() - 1).guiObject.getTop() > MockStoreManager.screenHeight) {
            if (Utility.getTotalRam() < GameInfo.imageQualityThreshold) {
                for (int i = 0 ; i < this.gameInfos.size() ; i++) {
                    if (this.gameInfos.get(i).guiObject.bitmaps[0] != MockStoreManager.placeholderBitmap) {
                        Bitmap temp = this.gameInfos.get(i).guiObject.bitmaps[0];
                        this.gameInfos.get(i).guiObject.bitmaps[0] = MockStoreManager.placeholderBitmap;
                        temp.dispose();
                    }
                }
            }
        } else {
            for (int i = 0 ; i < this.gameInfos.size() ; i++) {
                this.gameInfos.get(i).render(plygonSpriteBatch);
            }
            // The label sits at 4% of screenWidth, 5 units below rowY, faded by alpha.
            this.font.drawWithOffset(plygonSpriteBatch,this.text,MockStoreManager.screenWidth*0.04f,this.rowY - 5.0f,MockStoreManager.bottomMenuScale,this.alpha);
        }
    }
    /**
     * Keeps the first tile in place, then puts each next centre half of each neighbour's scaled
     * width plus textOffset past the previous one. With widths of 100 at scale 1, textOffset 20
     * and a first centre of 200, the next centres are 320 and then 440. Targets are set equal to
     * positions, so nothing animates afterwards.
     */
    public void layoutFromLeft() {
        if (this.gameInfos.size() <= 0) {return;}
        this.gameInfos.get(0).targetPoint.x = this.gameInfos.get(0).currentPoint.x;
        for (int i = 1 ; i < this.gameInfos.size() ; i++) {
            this.gameInfos.get(i).currentPoint.x = (this.gameInfos.get(i - 1).currentPoint.x + ((this.gameInfos.get(i - 1).guiObject.width * this.gameInfos.get(i - 1).guiObject.scaleX)*0.5f) + ((this.gameInfos.get(i).guiObject.width * this.gameInfos.get(i).guiObject.scaleX)*0.5f)) + MockStoreManager.textOffset;
            this.gameInfos.get(i).targetPoint.x = this.gameInfos.get(i).currentPoint.x;
        }
    }

    /**
     * Works like layoutFromLeft, except the first tile first jumps to its target x.
     */
    public void layoutFromRight() {
        if (this.gameInfos.size() <= 0) {return;}
        this.gameInfos.get(0).currentPoint.x = this.gameInfos.get(0).targetPoint.x;
        for (int i = 1 ; i < this.gameInfos.size() ; i++) {
            this.gameInfos.get(i).currentPoint.x = (this.gameInfos.get(i - 1).currentPoint.x + ((this.gameInfos.get(i - 1).guiObject.width * this.gameInfos.get(i - 1).guiObject.scaleX)*0.5f) + ((this.gameInfos.get(i).guiObject.width * this.gameInfos.get(i).guiObject.scaleX)*0.5f)) + MockStoreManager.textOffset;
            this.gameInfos.get(i).targetPoint.x = this.gameInfos.get(i).currentPoint.x;
        }
    }

    public void resetPosition() {
        if (gameInfos.size() <= 0) {return;}
        // Puts the first tile's left edge at startX: width 100, scale 1 and startX 30 give a
        // centre of 80.
        this.gameInfos.get(0).currentPoint.x = MockStoreManager.startX + ((this.gameInfos.get(0).guiObject.width * this.gameInfos.get(0).guiObject.scaleX) * 0.5f);
        this.gameInfos.get(0).targetPoint.x = this.gameInfos.get(0).currentPoint.x;
        layoutFromLeft();
    }
    public void snapToStart() {
        // Moves the scroller so the selected game's target left edge lands on startX: target 500,
        // width 100 and startX 30 give an offset of -420. update() then sees this as delta and
        // shifts every tile's target.
        scroller.offsetBy(-(MockStoreManager.selectedGame.targetPoint.x - (MockStoreManager.selectedGame.guiObject.width * MockStoreManager.selectedGame.guiObject.scaleX)*0.5f - MockStoreManager.startX));
    }
    public void recenter() {
        scroller.offsetBy(-(MockStoreManager.selectedGame.targetPoint.x - (MockStoreManager.selectedGame.guiObject.width * MockStoreManager.selectedGame.guiObject.scaleX)*0.5f - MockStoreManager.startX));
    }
    public void updateRowY() {
        // Places the label half a scaled tile height below the first tile's y, with an extra
        // zoomFactor + 0.1 factor on Fire TV. This assumes the row has at least one tile.
        if (ExtensionManager.isFireTv) {
            this.rowY = gameInfos.get(0).guiObject.getY() - gameInfos.get(0).guiObject.height* (MockStoreManager.zoomFactor+0.1f)*MockStoreManager.selectedScale*0.5f;
        } else{
            this.rowY = gameInfos.get(0).guiObject.getY() - gameInfos.get(0).guiObject.height*MockStoreManager.selectedScale*0.5f;
        }

    }
    public void update() {
        if (scroller != null) {
            scroller.update();
            float delta = this.scroller.getDelta();
            scrollOffset+=delta;
            // The unbraced if guards the whole loop.
            if (delta != 0)
            for (int i = 0; i < gameInfos.size(); i++) {
                this.gameInfos.get(i).targetPoint.x += delta;
            }
        }
        this.currentOffset = GameManagerUtility.moveTowards(this.currentOffset, this.targetOffset, 0.4f);

        // Tiles move after their targets shift, so a scroll shows in the same frame, and rowY then
        // follows the moved first tile.
        for (int i = 0 ; i < this.gameInfos.size() ; i++) {
            this.gameInfos.get(i).updatePosition();
        }
        updateRowY();
    }
}

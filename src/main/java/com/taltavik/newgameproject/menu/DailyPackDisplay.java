/*
 * Shows a horizontal row of daily pack icons with a label under each, built from the packs that
 * InformationCenter reports as visible. packIds, packObjects and packLabels are parallel arrays
 * indexed by pack. The constructor and rebuildPacks rebuild all three from a fresh pack list,
 * update rewrites the labels on each call, and paint draws each icon with its label. A click on a
 * pack asks InformationCenter to refresh it and then rebuilds the row. The bounds and update
 * checks all return true, so no rectangle excludes this display.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.DailyPackInformation;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class DailyPackDisplay extends GameObject {
    public String[] packIds;
    public GUIObject[] packObjects;
    public String[] packLabels;
    public GameFont font;


    public DailyPackDisplay(EntityMapInfo entityMapInfo) {
        super(15555, entityMapInfo);
        // Uses the shared GUI font instead of loading a separate one.
        font = GuiViewAssetCacher.font;
        // packLabels is sized here and again in rebuildPacks, so it matches the visible packs.
        packIds = InformationCenter.getVisibleDailyPacks();
        packLabels = new String[packIds.length];
        for(int i=0;i<packIds.length;i++){
            DailyPackInformation p = (DailyPackInformation) InformationCenter.getInformation(packIds[i]);
            // Active packs show a claim label with their text; the others start with a placeholder
            // that update later replaces with a timestamp.
            if(p.isActive){
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackText(packIds[i]);
            }else{
                packLabels[i] = "Time Remaining: ";
            }
        }
        packObjects = new GUIObject[packIds.length];
        // x is the running horizontal offset from the display's screen position, which is its
        // world position minus screenOffset.
        int x = 0;

        for(int i=0;i<packIds.length;i++){
            // Both frames use the same store bitmap at scale 0.7. The pack id is passed as the
            // text argument, and handleClick later sends the frame's text to refreshDailyPack.
            packObjects[i] = GUIObject.createTextFrames(10000,packIds[i],(int)(position.x - PolygonMap.screenOffset.x) + x, (int) (position.y - PolygonMap.screenOffset.y),new Bitmap[]{GUIData.getStoreItemBitmap(packIds[i]), GUIData.getStoreItemBitmap(packIds[i])},0.7f,0.7f);
            // Icons are spaced 1.25 widths apart here, so with a width of 100 the packs sit at
            // offsets 0, 125 and 250.
            x += packObjects[i].width * 1.25f;
        }

    }

    /**
     * Replaces all three arrays together so their lengths stay equal, because paint and update
     * index them with the same i.
     */
    public final void rebuildPacks(){
        packIds = InformationCenter.getVisibleDailyPacks();
        packLabels = new String[packIds.length];
        packObjects = new GUIObject[packIds.length];
        int x = 0;

        for(int i=0;i<packIds.length;i++){
            packObjects[i] = GUIObject.createTextFrames(10000,packIds[i],(int)(position.x - PolygonMap.screenOffset.x) + x, (int) (position.y - PolygonMap.screenOffset.y),new Bitmap[]{GUIData.getStoreItemBitmap(packIds[i]), GUIData.getStoreItemBitmap(packIds[i])},0.7f,0.7f);
            // Icons are spaced 1.5 widths apart here, so with a width of 100 the packs sit at
            // offsets 0, 150 and 300.
            x += packObjects[i].width * 1.5f;
        }

        for(int i=0;i<packIds.length;i++){
            DailyPackInformation p = (DailyPackInformation) InformationCenter.getInformation(packIds[i]);
            if(p.isActive){
                packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackText(packIds[i]);
            }else{
                packLabels[i] = "Time Remaining: ";
            }
        }

    }

    /**
     * Each hit refreshes that pack and rebuilds the row; rebuildPacks replaces packObjects, so the
     * remaining iterations test the rebuilt objects.
     */
    public void handleClick(int X, int Y) {
        for(int i=0;i<packObjects.length;i++){
            if(packObjects[i].contains(X,Y)){
                    InformationCenter.refreshDailyPack(packObjects[i].text);
                    rebuildPacks();
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int animationIndex) {

    }

    @Override
    public void animationEvent(int animationIndex, float time, String eventName) {

    }

    @Override
    public void update() {
        // Labels are recomputed on every update so the claim text and the timestamps follow
        // InformationCenter's current state; inactive packs show getTimestamp's value as text.
        if(packIds != null){
            for(int i=0;i<packIds.length;i++){
                if(((DailyPackInformation)InformationCenter.getInformation(packIds[i])).isActive){
                    packLabels[i] = packLabels[i] = "Claim: " + InformationCenter.getDailyPackText(packIds[i]);
                }else{
                    packLabels[i] = ""+ InformationCenter.getTimestamp(packIds[i]);
                }
            }

        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraTopLeft) {
        for(int i=0;i<packObjects.length;i++){
            packObjects[i].draw(polyBatch);
            // Each label is centred horizontally on its icon's X2 and offset from Y2 by 0.2 of the
            // icon's height, so an icon 100 high gets an offset of 20.
            font.drawSnapped(this.packLabels[i],polyBatch,packObjects[i].getX2() - font.measureWidth(packLabels[i])/2,packObjects[i].getY2() + packObjects[i].height * 0.2f);
        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polyBatch, Point cameraTopLeft) {
        super.paintEntity(polyBatch, cameraTopLeft);
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polyBatch) {
        super.paintOnGUI(polyBatch);
    }

    public boolean disposed = false;

    /**
     * Re-entry guard; only packObjects is dropped before the base teardown.
     */
    @Override
    public void _deallocateClass() {
        if (disposed)
            return;

        disposed = true;

        packObjects = null;
        super._deallocateClass();

        disposed = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }


}

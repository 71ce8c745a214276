/*
 * Level select screen that keeps lists of level areas and side mission spots. It centers the
 * camera on an index taken from the last unlocked level, steps that index with swipes, and turns
 * short taps into taps on the first area or spot under the pointer. The lists are static and
 * shared: each constructor replaces them, deallocateLists frees their contents and nulls them, and
 * createLists must run again before loadScreen or a release event reads them.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;

public class LevelSelectScreen extends GuiScreens {
    public static ArrayList levelAreas;
    public static ArrayList sideMissionSpots;
    /**
     * Camera node index, set from the last unlocked level's name parsed as an int and kept between
     * 0 and 9 by onSwipe.
     */
    public static int currentLevelIndex;
    public int lastTouchX;
    public boolean isDeallocating = false;


    public LevelSelectScreen(int baseViewID, String[] mapFileNames, GUIGameView gameView) {
        super(baseViewID, mapFileNames, gameView);
        levelAreas = new ArrayList();
        sideMissionSpots = new ArrayList();
    }


    /**
     * Deallocates every non-null element before clearing; both lists end up null either way.
     */
    public static void deallocateLists(){
        if(LevelSelectScreen.levelAreas != null){
            for(int i = 0; i < LevelSelectScreen.levelAreas.size(); ++i){
                if(LevelSelectScreen.levelAreas.get(i) != null){
                    ((LevelSelectArea)LevelSelectScreen.levelAreas.get(i))._deallocateClass();
                }
            }
            LevelSelectScreen.levelAreas.clear();
        }
        LevelSelectScreen.levelAreas = null;

        if(sideMissionSpots != null){
            for(int i = 0; i < sideMissionSpots.size(); ++i){
                if(sideMissionSpots.get(i) != null){
                    (( SideMissionSpots)sideMissionSpots.get(i))._deallocateClass();                }
            }
            sideMissionSpots.clear();
        }
        sideMissionSpots = null;
    }

    public static void createLists() {
        levelAreas = new ArrayList();
        sideMissionSpots = new ArrayList();
    }

    public void centerCameraOnCurrentLevel() {
        // The last unlocked level's name must be a decimal integer, since it is parsed into the
        // camera's node index.
        CameraController.updateLevelSelectNodes(Integer.parseInt(LevelInfo.getLevelName(LevelInfo.getLastUnlockedLevel())), false);
        currentLevelIndex = Integer.parseInt(LevelInfo.getLevelName(LevelInfo.getLastUnlockedLevel()));
    }

    @Override
    public void release() {

        // Guards against re-entry while the superclass release runs.
        if (isDeallocating) {
            return;
        }

        isDeallocating = true;
        super.release();
        isDeallocating = false;
    }

    /**
     * Disabled during a tutorial. direction equal to 118 steps forward, capped at 9, and any other value
     * steps back, floored at 0.
     */
    @Override
    public void onSwipe(int direction, int pointer) {
        if(GUIGameView.tutorial != null){
            return;
        }
        if (118 == direction) {
            if (currentLevelIndex < 9) {
                currentLevelIndex++;
            }
        } else {
            if (currentLevelIndex > 0) {
                currentLevelIndex--;
            }
        }
        // Index 0 is stored but not sent to the camera: from 1, a backward swipe sets 0 and no
        // camera update is made.
        if (currentLevelIndex <= 9 && currentLevelIndex > 0) {
            CameraController.updateLevelSelectNodes(currentLevelIndex, false);
        }
    }

    @Override
    public void loadScreen() {
        super.loadScreen();
        currentLevelIndex = Integer.parseInt(LevelInfo.getLevelName(LevelInfo.getLastUnlockedLevel()));
        // Passes true where onSwipe and centerCameraOnCurrentLevel pass false.
        CameraController.updateLevelSelectNodes(currentLevelIndex, true);
        if (gameView.buttonSelector != null) {
            gameView.buttonSelector.addButtons(levelAreas);
        }
        // Side mission spots are copied into a fresh list and added after the level areas, so the
        // selector receives the areas first.
        ArrayList menuButtons = new ArrayList();
        for (Iterator i = sideMissionSpots.iterator(); i.advance(); ) {
            menuButtons.add(i.getCurrent());
        }
        if (gameView.buttonSelector != null) {
            gameView.buttonSelector.addButtons(menuButtons);
        }
    }

    @Override
    public void paintMap(PolygonSpriteBatch polygonSpriteBatch) {
        super.paintMap(polygonSpriteBatch);
    }

    @Override
    public void onDragEvent(int pointerID, int x, int y) {

    }

    @Override
    public void onPressEvent(int pointerID, int screenX, int screenY) {
        super.onPressEvent(pointerID, screenX, screenY);
        // Stored to tell a tap from a drag on release.
        lastTouchX = screenX;
    }

    @Override
    public boolean onReleaseEvent(int pointerID, int x, int y) {
        if (!super.onReleaseEvent(pointerID, x, y)) {
            // Counts as a tap only when no button is active and the pointer moved under 3 pixels
            // horizontally: press at 100 and release at 102 qualifies, 103 does not. Level areas
            // are tested before side mission spots, and the first hit consumes the event.
            if (PolygonMap.activeButton == null && Math.abs(lastTouchX - x) < 3) {
                for (int i = 0; i < levelAreas.size(); i++) {
                    LevelSelectArea levelSelectArea = ((LevelSelectArea) levelAreas.get(i));
                    if (levelSelectArea.containsPoint(Utility.screenToWorldX(x), Utility.screenToWorldY(y))) {
                        ((LevelSelectArea) levelAreas.get(i)).onTapped(pointerID, x, y);
                        return true;
                    }
                }

                for (int i = 0; i < sideMissionSpots.size(); i++) {
                    SideMissionSpots spots = ((SideMissionSpots) sideMissionSpots.get(i));
                    if (spots.containsPoint(Utility.screenToWorldX(x), Utility.screenToWorldY(y))) {
                        ((SideMissionSpots) sideMissionSpots.get(i)).onTapped(pointerID, x, y);
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

/*
 * Screen that draws a centred wait message and ignores press and drag input; when its per-frame
 * resetScreen call finds loading inactive, it resumes the game, reruns gameView.loadAll and clears
 * the pending platform state.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

public class GUILoadingScreen extends GuiScreens {

    public static GUILoadingScreen instance;
    public boolean disposing7;

    protected GUILoadingScreen() {
        super(0, null);
    }

    /**
     * Releases the shared instance, if any, and always nulls it.
     */
    public static void disposeInstance(){
        if (instance != null){
            instance.release();
        }
        instance = null;
    }

    /**
     * disposing7 stops nested calls while super.release runs.
     */
    @Override
    public void release() {
        if (disposing7){
            return;
        }
        disposing7 = true;
        super.release();
        disposing7 = false;
    }

    @Override
    public void paintMap(PolygonSpriteBatch polygonSpriteBatch) {
    }

    @Override
    public void paintDebugMap(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawText(polygonSpriteBatch, "PLEASEEE WAIT", GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    @Override
    public void onDragEvent(int i1, int i2, int i3) {
    }

    @Override
    public void onPressEvent(int i1, int i2, int i3) {
    }

    /**
     * loadAll makes the base screen current, which ends these per-frame calls unless this screen
     * is the base.
     */
    @Override
    public void resetScreen() {
        if(GameGDX.instance.loadingActive)return;
        PlatformService.resumeGame();
        gameView.loadAll();
        PlatformService.clearPendingState();
    }


}

/*
 * Shows a centered image and a spine skeleton for a timed splash, then hands over to the menu or
 * to the first level. Each updateLogic call counts a frame, centers and updates the skeleton, and
 * checks the time elapsed since startTime. After 2 seconds skipIntro prepares the menu once; after
 * 6 seconds the view either becomes that menu or starts level 0 and frees everything. image,
 * skeleton and history must be non-null and startTime set before updates and rendering begin,
 * since initialize only sets finished.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class FireTV_HelpView extends GameView implements AnimationEventListener {


    public GUIObject guiObject;
    public SpineSkeleton skeleton;
    public int animation;
    public GameView nextView;
    public Bitmap image;
    public int frameCount = 0;
    public boolean introSkipped, menuShown;
    public boolean disposing;
    public ArrayList history;
    public boolean finished;
    public long startTime;


    @Override
    public void initialize() {
        finished = true;
    }

    @Override
    public void renderGame(PolygonSpriteBatch ex, float extraHeight) {

    }

    @Override
    public void render3D(ModelBatch s) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch ex) {
        // Centers the image on the screen.
        Bitmap.drawBitmap(ex, image, GameManager.screenWidth / 2 - image.getWidth() / 2, GameManager.screenHeight / 2 - image.getHeight() / 2);
    }

    @Override
    public void onTouchDown(int x, int y, int p) {

    }

    @Override
    public void onTouchUp(int sX, int sY, int lastPressedPointer) {

    }

    @Override
    public void onTouchDragged(int x, int y, int p) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {

    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {
        frameCount++;
        // Only frame 8 returns early: frames 1 to 7 and 9 onward run the checks below, so exactly
        // one frame's update is skipped.
        if (frameCount == 8) {
            return;
        }


        // after six seconds leave for the menu or start the first level
        if (PlatformService.getCurrentTime() - startTime > 6000) {
            Game.pushView(508);

            if (PlayerProfile.profileLoaded) {
                GameManager.currentView = nextView;
                // Cleared before clearSubViews so the menu that has just become the current view
                // is not torn down with this view's resources.
                nextView = null;
                clearSubViews();
            } else {
                LevelInfo.selectGameModeById(1001);
                LevelInfo.startLevelById(0);

                Game.pushView(500);
                deallocate();
            }
            // This view's resources are freed (and all static data on the level path) before
            // returning, so nothing below runs afterwards.
            return;
        }

        // The 2-second check runs only on even frames and only until the intro is skipped, so
        // skipIntro is reached at most once, on the first even frame past 2000 ms.
        if (frameCount % 2 == 0 && !introSkipped) {
            if (PlatformService.getCurrentTime() - startTime > 2000) {

                skipIntro();
            }
        }

        // Keeps the skeleton at half of screenWidth and half of screenHeight, the screen center used in
        // renderUI.
        skeleton.skeleton.setX(GameManager.screenWidth * 0.5F);
        skeleton.skeleton.setY(GameManager.screenHeight * 0.5F);
        skeleton.update();
    }


    /**
     * Marks the intro as skipped. If a profile is loaded, it loads GUI sounds, switches music and
     * creates the menu kept in nextView and history for the 6-second handover. It then flushes
     * reports and plays the skeleton's animation.
     */
    private void skipIntro() {
        if (!introSkipped) {

            introSkipped = true;
        }


        if (!menuShown) {

            if (PlayerProfile.profileLoaded) {
                PlatformService.getLocalTime();

                SoundManager.loadGuiSounds();
                MusicManager.switchMusic(1);
                nextView = new ViewMenu();
                history.add(nextView);
            }
            menuShown = true;
        }
        PlatformService.flushReports();

        skeleton.playAnimation(animation, 1);
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int skeletonIndex) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int skeletonIndex) {
    }

    @Override
    public void animationEventOfSkeleton(int animationId, float time, String eventName) {
    }

    @Override
    public void onTextInput(int id, String message) {

    }

    @Override
    public void onCommand(int command, int value, String[] extras) {

    }

    @Override
    public void deallocate() {
        // Frees this view's own objects first, then all static data through DeallocateStatic.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void clearSubViews() {

        // The disposing flag blocks reentry: if nextView.clearSubViews leads back here, the nested
        // call returns instead of freeing the same objects twice.
        if (disposing) {
            return;
        }
        disposing = true;
        if (image != null) {
            image.dispose();
        }

        // Fields are nulled after release so a later call skips them; renderUI reads image, so it
        // must not run after this.
        image = null;

        if (guiObject != null) {
            guiObject.unload();
        }
        guiObject = null;
        if (nextView != null) {
            nextView.clearSubViews();
        }
        nextView = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        disposing = false;
    }

}

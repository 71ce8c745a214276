/*
 * Provides a debug level picker built from plain text buttons, with no map. The constructor lays
 * out 220 numbered level cells in rows of ten, plus START, CLEAR, MENU, STORE, PROLOGUE and
 * MERCENARY buttons. It restores the last selection from Storage and grants pending rank rewards.
 * onTouchUp changes the selection and starts a mission by setting loading. renderUI then draws
 * "Loading" for one frame and pushes view 500 on the frames after it. clearSubViews unloads and
 * drops the buttons, with disposing guarding against re-entry.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView {
    public GUIObject[] worldButtons;
    public GUIObject[] levelButtons;

    /**
     * selectedLevel holds the 1-based cell id, and renderUI highlights cell selectedLevel - 1.
     * selectedArea is the area number passed to startMissionByName.
     */
    public int selectedLevel, selectedArea;
    public GUIObject startButton, clearButton, menuButton, storeButton, mercenaryButton, prologueButton;
    public boolean loading;
    public boolean loadingDrawn;
    public boolean disposing = false;

    public int levelListY, levelGridTop;

    public ViewLevelSelectDebug() {
        super();

        // Layout values use GameManager.screenHeight as the vertical extent and screenWidth as the
        // horizontal extent; for example, with screenHeight 1280 the list sits at y 512 and the grid
        // starts at 25.
        levelListY = (int) (GameManager.screenHeight * 0.4f);
        levelGridTop = (int) (GameManager.screenHeight * 0.02f);

        Game.gameStarted = true;
        LevelInfo.selectGameModeById(1001);

        GameManager.camera.setZoom(1.0f);

        // Each text button is sized to its text width plus 10 and the line height plus 10. The
        // buttons take viewId as their id, while the cells below take i + 1.
        startButton = GUIObject.createText(viewId, "START", (GameManager.screenWidth / 2), (int) (GameManager.screenHeight * 0.9f), Bitmap.font.measureWidth("START") + 10, Bitmap.font.getLineHeight() + 10);
        clearButton = GUIObject.createText(viewId, "CLEAR", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.9f), Bitmap.font.measureWidth("CLEAR") + 10, Bitmap.font.getLineHeight() + 10);
        menuButton = GUIObject.createText(viewId, "MENU", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), Bitmap.font.measureWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        storeButton = GUIObject.createText(viewId, "STORE", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.8f), Bitmap.font.measureWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);

        prologueButton = GUIObject.createText(viewId, "PROLOGUE", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.1f), Bitmap.font.measureWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        mercenaryButton = GUIObject.createText(viewId, "MERCENARY", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), Bitmap.font.measureWidth("MERCENARY") + 10, Bitmap.font.getLineHeight() + 10);

        //create world and level cells
        worldButtons = new GUIObject[0];
        // worldButtons is empty, so the world loop never runs. selectedArea then changes only
        // through Storage or CLEAR.
        levelButtons = new GUIObject[220];

        int buttonPadding = 40;
        float buttonWidth = Bitmap.font.measureWidth("4") + 10;
        float buttonHeight = Bitmap.font.getLineHeight() + 10;

        for (int i = 0; i < worldButtons.length; i++) {
            String text = "" + (i + 1);

            float buttonY = levelListY;

            // Worlds past the ninth would sit 50 pixels below the others.
            if (i > 8) {
                buttonY = levelListY + 50;
            }
            worldButtons[i] = GUIObject.createText(i + 1, text, -50, (int) (buttonY), (int) buttonWidth, (int) buttonHeight);
        }

        int multiplier = 0;
        for (int i = 0; i < levelButtons.length; i++) {
            String text = "" + (i + 1);

            // The column is i % 10. For example, i 13 sits in column 3 at 3 * (40 + buttonWidth) +
            // 50.
            int buttonX = (int) ((i % 10) * (buttonPadding + buttonWidth) + 50f);

            // start a new row every ten buttons
            if ((i % 10) == 0) {
                // multiplier is an int, so the float step is truncated on each addition; with
                // screenHeight 1280 each row adds 38 (38.4 truncated), putting row 2 at 25 + 76.
                multiplier += GameManager.screenHeight * 0.03f;
            }

            // The id is i + 1, so a tap on the first cell sets selectedLevel to 1.
            levelButtons[i] = GUIObject.createText(i + 1, text, buttonX, levelGridTop + multiplier, (int) buttonWidth, (int) buttonHeight);
        }

        // Both values fall back to "1" when nothing is stored; a stored string that is not a
        // number makes parseInt throw.
        selectedLevel = Integer.parseInt(Storage.getString("lastLoadedM", "1"));
        selectedArea = Integer.parseInt(Storage.getString("lastLoadedA", "1"));

        try {
            // A failure while granting rewards is printed and does not stop the view from being
            // built.
            PlayerProfile.grantRankRewards("rankRewardsPending");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float i) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch spriteBatch) {
        Bitmap.clearColorBuffer();

        // The loading states run in order across frames: loading makes one frame draw "Loading"
        // and set loadingDrawn. Every frame after that calls pushView(500), so the text is shown
        // before the switch.
        if (loadingDrawn) {
            Game.pushView(500);
        } else if (loading) {
            Bitmap.drawText(spriteBatch, "Loading", GameManager.screenWidth * 0.9f, GameManager.screenHeight * 0.5f);
            loadingDrawn = true;
        } else {
            for (int i = 0; i < levelButtons.length; i++) {
                if (i == selectedLevel - 1) {
                    // The green highlight is drawn before the cell's own text, so the number stays
                    // on top.
                    Bitmap.drawPixel(spriteBatch, levelButtons[i].getX2() - levelButtons[i].width / 2, levelButtons[i].getY2() - levelButtons[i].height / 2, levelButtons[i].width, levelButtons[i].height, 0, 255, 0, 255);
                }

                levelButtons[i].draw(spriteBatch);
            }

            startButton.draw(spriteBatch);
            clearButton.draw(spriteBatch);
            menuButton.draw(spriteBatch);
            storeButton.draw(spriteBatch);
            prologueButton.draw(spriteBatch);
            mercenaryButton.draw(spriteBatch);
        }
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // Every cell is tested, so where cells overlap the last hit wins.
        for (int i = 0; i < levelButtons.length; i++) {
            if (levelButtons[i].contains(x, y)) {
                selectedLevel = levelButtons[i].getId();
            }
        }

        for (int i = 0; i < worldButtons.length; i++) {
            if (worldButtons[i].contains(x, y)) {
                selectedArea = worldButtons[i].getId();
            }
        }

        // CLEAR sets both to 0; a START tap after that requests mission "0", "0".
        if (clearButton.contains(x, y)) {
            selectedLevel = 0;
            selectedArea = 0;
        }

        if (startButton.contains(x, y)) {
            LevelInfo.selectGameModeById(1001);
            // The numbers are passed as strings, for example area 1 and level 12 become "1" and
            // "12". The selection is saved only after the mission is requested.
            LevelInfo.startMissionByName(selectedArea + "", selectedLevel + "");

            Storage.putString("lastLoadedM", "" + selectedLevel);
            Storage.putString("lastLoadedA", "" + selectedArea);

            MusicManager.releaseMusic();

            loading = true;
        }

        // These three run even after a START tap in the same call. MENU also clears
        // Game.gameStarted before it pushes the main menu.
        if (menuButton.contains(x, y)) {
            Game.gameStarted = false;
            Game.pushView(Constants.GUIScreenID.SCREEN_MAIN_MENU);
        } else if (prologueButton.contains(x, y)) {
            // Level.totalLevels is passed as the level id for the prologue.
            LevelInfo.startLevelById(Level.totalLevels);
            Game.pushView(500);
        } else if (mercenaryButton.contains(x, y)) {
            LevelInfo.selectGameModeById(1004);
            Game.pushView(500);
        }
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int i, String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {
        // Buttons are released through clearSubViews before the static teardown runs.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }


    @Override
    public void clearSubViews() {
        // A nested call during the teardown returns without doing anything.
        if (disposing) {
            return;
        }

        disposing = true;
        worldButtons = null;
        levelButtons = null;
        if (startButton != null) {
            startButton.unload();
        }
        startButton = null;
        if (clearButton != null) {
            clearButton.unload();

        }
        clearButton = null;
        if (menuButton != null) {
            menuButton.unload();
        }
        menuButton = null;
        if (storeButton != null) {
            storeButton.unload();
        }
        storeButton = null;

        if (mercenaryButton != null) {
            mercenaryButton.unload();
        }
        mercenaryButton = null;

        if (prologueButton != null) {
            prologueButton.unload();
        }
        prologueButton = null;

        disposing = false;
    }

    @Override
    public void onNamedEvent(String eventName) {

    }

    @Override
    public void onNamedAction(String actionName) {

    }

    @Override
    public void onPointerDown(int screenX, int screenY) {
    }

    @Override
    public void onPointerUp(int screenX, int screenY) {
    }

    @Override
    public void onPointerMoved(int screenX, int screenY) {
        // A pointer move reported at exactly x 118 acts as a touch-up one pixel past the start
        // button's getX2 and getY2, so it runs the START path.
        if (screenX == 118) {
            onTouchUp(1, (int) (startButton.getX2()) + 1, (int) (startButton.getY2()) + 1);
        }
    }
}

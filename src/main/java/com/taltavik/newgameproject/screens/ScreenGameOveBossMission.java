/*
 * Shows the failed-mission results panel as a per-frame state machine driven by updateScreen.
 * State 1 dims the screen, 3 slides the panel in from the right, and 6 counts up the stat rows and
 * shows the buttons; 4 slides the panel out and 2 lifts the dim before returning to 6. The
 * constructor calls pause, which builds the buttons, font, row layout and timers; load then resets
 * the animation and wires the buttons to a ButtonSelector, so load must follow construction. Key
 * 118 is replayed through the touch handlers, and a retry or quit choice leaves through
 * exitDelayTimer, which pushes the next view.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenGameOveBossMission extends Screen implements SoundCallBack{
    public GUIObject retryButton;
    public GUIObject quitButton;

    /**
     * Static, so shared by every instance; load lowers it to 190 for a partial dim and
     * onAnimationStateComplete raises it back to 255.
     */
    public static int maxAlpha = 255;
    public int fadeAlpha;

    public int state;

    /**
     * panelX is the panel's horizontal centre and scoreX keeps the stat rows 1.5 row-bitmap widths
     * left of it. Both are static, as is centerX, which load recomputes; centerY is fixed from the
     * screen size when the class is first initialised.
     */
    public static float panelX;
    public static float scoreX;
    public static float centerX = GameManager.screenWidth / 2;
    public static float centerY = GameManager.screenHeight / 2;
    public Timer slideTimer;

    public float[] rowY;
    public String[] labels ;

    public int cashEarned, goldEarned;

    public int deaths, totalTime, timeLapsed, accuracy;
    /**
     * Index of the row currently counting: rows below it show their final value, rows above it
     * show 0, and it stays -1 until state 6 first runs.
     */
    public int revealRow = -1;

    /**
     * Pause between rows; while it runs animateValue holds every row's value.
     */
    public Timer tickTimer = new Timer(1.0f);
    public Timer countdownTimer;
    public boolean exitRequested;

    /**
     * -999 means no target. Retry sets 500 and quit leaves it unchanged, so quitting pushes -999;
     * updateScreen resets it after each push.
     */
    public int pendingLevel = -999;

    /**
     * Sound id reported through onSound, used to check whether the looping tick sound 367 is still
     * playing.
     */
    public long lastTime;

    public Timer endTimer;

    public GameFont font;

    public static Bitmap sharedBitmap;

    // Public static method to call for disposal
    public static void disposeSharedBitmap() {
        // Nulling after dispose makes a second call do nothing.
        if (sharedBitmap != null) {
            sharedBitmap.dispose();
        }
        sharedBitmap = null;
    }
    public ScreenGameOveBossMission(int screenID, GameView gameView) {
        super(screenID, gameView);
        // pause doubles as construction here: it creates the buttons, font, layout and timers that
        // load and the draw methods rely on.
        BitmapCacher.loadLevelClearScreen();
        pause();
        SoundManager.loadVictorySounds();
    }

    @Override
    public void onTouchDown(int id, int touchX, int touchY) {
        // Parameters arrive as id, x, y, the order onKeyRelease uses when it replays key 118.
        // Retry queues view 500 and reselects the current game mode by its own name. Both choices
        // only start exitDelayTimer, so the view changes when that timer fires in updateScreen.
        if (retryButton.contains(touchX, touchY)) {
            retryButton.nextFrame();
            pendingLevel = 500;
            exitDelayTimer.start();
            LevelInfo.selectGameModeByName(LevelInfo.currentGameMode.modeName);
        } else if (quitButton.contains(touchX, touchY)) {
            quitButton.nextFrame();
            exitDelayTimer.start();
        }
        // Any button still on frame 1, its second bitmap, is stepped once more.
        if (retryButton.frameIndex == 1) retryButton.nextFrame();
        if (quitButton.frameIndex == 1) quitButton.nextFrame();
    }

    public Timer exitDelayTimer = new Timer(0.5f);
    @Override
    public void updateScreen() {
        if (buttonSelector != null) buttonSelector.update();
        // Checked before the state machine so a pending exit takes the frame; the return also
        // skips collisions and ScoreManager.onLevelFinished for that frame.
        if (exitDelayTimer.advanceFrame()) {
            exitDelayTimer.stop();
            Game.pushView(pendingLevel);
            pendingLevel = -999;
            return;
        }
        CollisionManager.checkCollisions();

        switch (state) {
            case 1 -> {
                fadeInThenShow();
            }
            case 3 -> {
                slidePanel();
            }
            case 2 -> {
                fadeOutThenReveal();
            }

            case 4 -> {
                // Slide out our panel
                slideOutPanel();
            }
            case 6 -> {
                // The first frame in state 6 starts the reveal at row 0.
                if (revealRow == -1) revealRow++;
                if (countdownTimer.advanceFrame()) {
                    state = 4;
                    SoundManager.playSoundSimple(369, false);
                }

                // Rows count only while countdownTimer is idle; once it runs they stay frozen
                // until it fires and state moves to 4.
                if (!countdownTimer.isRunning()) updateStats();
            }
        }
        ScoreManager.onLevelFinished();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int commandType, int param, String[] message) {

    }

    public void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font1, float scalex) {
        // Half the scaled width and half the scaled line height are subtracted, so text measuring
        // 100 wide at scale 1.7 starts 85 left of x.
        float textWidth = font1.measureWidth(text) / 2 * scalex;
        float textHeight = font1.getLineHeight() * scalex / 2;

        // Center the text at the given x, y
        float centeredX = x - textWidth;
        float centeredY = y - textHeight;

        font1.drawWithColor(text, spriteBatch, centeredX, centeredY, 255, 255, 255, 255, scalex);
    }

    public final int animateValue(int row, int target, int idx) {
        // Each call made while tickTimer runs advances it once and returns the value unchanged.
        // updateStats makes five calls, so the pause advances up to five times per counted frame.
        if (tickTimer.isRunning()) {
            if (tickTimer.advanceFrame()) tickTimer.stop();
            return idx;
        }

        // With revealRow 2, rows 0 and 1 return their targets, rows 3 and 4 return 0, and only row
        // 2 moves.
        if (row != revealRow) {
            if (row > revealRow) return 0;
            else return target;
        }

        int newValue = (int) Math.ceil(Utility.lerp(idx, target, 0.8f));

        // When the rounded-up step reaches the target, the row finishes: the tick loop stops,
        // finish sound 368 plays, tickTimer opens the pause and the next row becomes current.
        if (newValue >= target) {
            if (row == 6 && !countdownTimer.isRunning() && state == 6) {
                countdownTimer.start();
            }

            revealRow++;
            SoundManager.stopSound(367);
            SoundManager.playSoundSimple(368,false);

            tickTimer.start();
            return target;
        }
        // Starts the looping tick only when the instance recorded through onSound is no longer
        // playing, so frames do not stack new loops.
        if (!SoundManager.isSoundPlaying(367, lastTime)) {
            SoundManager.playSoundWithDefaultsAndCallback(367, true, this);
        }
        return newValue;
    }

    public final void fadeIn() {
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, maxAlpha, 3f);
    }

    public final void fadeInThenShow() {
        fadeIn();

        // The equality test relies on fadeAlpha landing exactly on maxAlpha.
        if (fadeAlpha == maxAlpha) {
            // slideTimer delays the slide-in and soundTimer times slide sound 370; slidePanel
            // advances both.
            slideTimer.start();
            MusicManager.schedulePauseDefault();
            state = 3;
            soundTimer.start();
        }
    }

    public final void fadeOutThenReveal() {
        fadeAlpha = (int) Utility.moveTowards(fadeAlpha, 0, 3f);

        if (fadeAlpha == 0) {
            state = 6;
        }
    }

    public final void slidePanel() {
        // The panel holds still until slideTimer fires, then eases toward centerX. scoreX is taken
        // from the previous frame's panelX, so the rows trail the panel by one frame.
        if (!slideTimer.isRunning()) {
            scoreX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);

            // A 0.3-pixel tolerance ends the easing; the buttons appear and counting starts.
            if (Math.abs(panelX - centerX) < 0.3f) {
                quitButton.visible= retryButton.visible = true;
                state = 6;
            }
        } else if (slideTimer.advanceFrame()) slideTimer.stop();

        if (soundTimer.advanceFrame()) {
            soundTimer.stop();
            SoundManager.playSoundSimple(370, false);
        }
    }

    public final void slideOutPanel() {
        // Same trailing rows as the slide-in, but the target is 1.3 screen widths, past the right
        // edge.
        scoreX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);

        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    public final void updateStats() {
        // Values change only on every third frame. frameCount is not reset by load, so the phase
        // carries over between loads.
        frameCount++;
        if (frameCount % 3 != 0) return;

        // Rows 0 to 4 are accuracy, hit count, elapsed time, cash and gold, revealed in that
        // order.
        accuracy = animateValue(0, (int) ScoreManager.accuracy.getAccuracy(), accuracy);
        deaths = animateValue(1, ScoreManager.getHitCount(), deaths);
        timeLapsed = animateValue(2, totalTime, timeLapsed);
        // Cash and gold count to a fixed target of 0.
        cashEarned = animateValue(3, 0, cashEarned);
        goldEarned = animateValue(4, 0, goldEarned);
    }


    public Timer soundTimer = new Timer(1.0f);
    public boolean disposing = false;
    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // Re-entry guard: a release already in progress returns at once, and the flag is cleared
        // at the end.
        if (disposing) return;
        disposing = true;
        if (slideTimer != null) slideTimer.clearDead();
        slideTimer = null;

        if (countdownTimer != null) countdownTimer.clearDead();
        countdownTimer = null;

        if (soundTimer != null) soundTimer.clearDead();
        soundTimer = null;

        if (tickTimer != null) tickTimer.clearDead();
        tickTimer = null;

        if (retryButton != null) retryButton.unload();
        retryButton = null;

        if (quitButton != null) quitButton.unload();
        quitButton = null;

        if(exitDelayTimer != null) exitDelayTimer.clearDead();
        exitDelayTimer = null;

        if (font != null) font.dispose();
        font = null;

        if(endTimer != null) endTimer.clearDead();
        endTimer = null;
        super.releaseResources();
        disposing = false;
    }

    @Override
    public void onAnimationStateComplete(int animationState) {
        // Restores the full-dim ceiling for the next load's fade and sets exitRequested.
        maxAlpha = 255;
        exitRequested = true;
    }

    public int frameCount;
    @Override
    public void load() {
        InputToGameMapper.setRemapping(true);
        // Read once per load; it is the time row's target.
        totalTime = ScoreManager.getElapsedTime();


        SoundManager.stopAllSounds();
        MusicManager.schedulePauseDefault();
        SoundManager.playSoundSimple(151,false);

        retryButton.visible = quitButton.visible = false;
        centerX = GameManager.screenWidth / 2;
        // The panel starts two screen widths to the right, fully off screen, and maxAlpha 190
        // makes the dim partial.
        panelX = GameManager.screenWidth * 2f;
        scoreX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        fadeAlpha = 0;
        state = 1;
        maxAlpha = 190;

        // A life count at or below zero is restored through resetLives before the results show.
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLives();
        }

        // Init selector
        buttonSelector = new ButtonSelector();

        // A new selector is built on each load, with retry preselected for keyboard use.
        buttonSelector.addGuiObject(retryButton);
        buttonSelector.addGuiObject(quitButton);
        buttonSelector.forceSelect(retryButton);
    }

    @Override
    public void reset() {

    }
    public boolean ready;


    @Override
    public void pause() {
        ready = false;

        retryButton = GUIObject.createAnimated(222,
                (int) (GameManager.screenWidth * 0.10f),
                (int) (GameManager.screenHeight * 0.90f),
                new Bitmap[]{
                        BitmapCacher.spareBitmap39,
                        BitmapCacher.spareBitmap40

                }
        );

        quitButton = GUIObject.createAnimated(
                2223,
                (int) (GameManager.screenWidth * 0.9f),
                (int) (GameManager.screenHeight * 0.90f),
                new Bitmap[]{
                        BitmapCacher.spareBitmap41,
                        BitmapCacher.spareBitmap42,

                }
        );

        try {
            if (font == null) font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[5];

        // One row is an eighth of the panel height. The first row sits 2.5 rows below the panel's
        // top edge and each next one a row plus 6 pixels lower; a 400-high panel on a 720 screen
        // gives rows at 285, 341, 397, 453 and 509.
        float rowHeight = BitmapCacher.spareBitmap33.getHeight() / 8;

        // Calculate positions
        rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() / 2 + (rowHeight * 2.5f);

        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + rowHeight + 6;
        }

        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";
        // The gold label stays null when premium is unlocked; drawForeground skips the last row in
        // that case, so it is never drawn.
        if (!Game.premiumUnlocked) labels[4] = "GOLD EARNED";

        slideTimer = new Timer(1.0f);
        // countdownTimer gates the move from state 6 to the slide-out.
        countdownTimer = new Timer(50000.0f);
        endTimer = new Timer(2.0f);
        tickTimer = new Timer(1.0f);
        exitDelayTimer = new Timer(0.5f);
        soundTimer = new Timer(1.0f);
    }

    @Override
    public void onKey(int keyCode) {
        if (buttonSelector != null) {
            // Pressing key 118 replays a touch-up on the selected button, which gives the pressed
            // frame and click sound; the release in onKeyRelease replays a touch-down, which runs
            // the action.
            buttonSelector.onKeyPressed(keyCode);
            // Trigger confirm on key action
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onSound(int event, long id, float volume) {
        // Only the sound id is kept; event and volume are ignored.
        lastTime = id;
    }

    @Override
    public void onKeyRelease(int keyCode) {
        if (buttonSelector != null) {
            // Releasing key 118 replays a touch-down on the selected button, which performs retry
            // or quit.
            buttonSelector.onKeyReleased(keyCode);
            // Trigger confirm on key action
            if (keyCode == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onResize(int width, int height) {
        if (buttonSelector != null) buttonSelector.onIdleUpdate(width, height);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch) {
        //dim
        Bitmap.drawPixelInt(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);
        // The panel is centred on panelX and on the vertical centre; its headings sit 42% and 32%
        // of its height above the screen centre.
        Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.spareBitmap33, panelX - BitmapCacher.spareBitmap33.getWidth() / 2, centerY - BitmapCacher.spareBitmap33.getHeight() / 2);

        drawCenteredText(polygonSpriteBatch, LevelInfo.currentGameMode.modeName, panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(polygonSpriteBatch, "Failed".toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++) {
            // When premium is unlocked the last, gold row is skipped.
            if (Game.premiumUnlocked && i == rowY.length - 1) continue;

            Bitmap.drawBitmap(polygonSpriteBatch, BitmapCacher.spareBitmap34, scoreX, rowY[i]);
            font.draw(polygonSpriteBatch, labels[i], scoreX + BitmapCacher.spareBitmap34.getWidth() * 0.07f, rowY[i] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 0.7f), 0.7f);
        }
        // Values are drawn half a panel width right of the rows' left edge, at scale 1.2, and
        // vertically centred on each row bitmap.
        float x = scoreX + (BitmapCacher.spareBitmap33.getWidth() * 0.5f);

        font.draw(polygonSpriteBatch, "" + accuracy, x, rowY[0] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        font.draw(polygonSpriteBatch, "" + deaths, x, rowY[1] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        font.draw(polygonSpriteBatch, "" + Time.formatMinSecSpaced(timeLapsed), x, rowY[2] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        font.draw(polygonSpriteBatch, "" + cashEarned, x, rowY[3] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        if(!Game.premiumUnlocked)
            font.draw(polygonSpriteBatch, goldEarned+" "+GameFont.separator, x, rowY[4] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);


        // The buttons and selector are drawn only in state 6, whatever their visible flags say.
        if (state == 6) {
            retryButton.draw(polygonSpriteBatch);
            quitButton.draw(polygonSpriteBatch);

            if (buttonSelector != null) buttonSelector.render(polygonSpriteBatch);
        }
    }

    @Override
    public void onTouchDrag(int touchX, int touchY, int id) {

    }

    @Override
    public void onTouchUp(int id, int touchX, int touchY) {
        // Gives feedback only, stepping the button frame and playing click 157; the action itself
        // runs in onTouchDown.
        if (retryButton.contains(touchX, touchY)) {
            retryButton.nextFrame();
            SoundManager.playSoundSimple(157, false);
        } else if (quitButton.contains(touchX, touchY)) {
            quitButton.nextFrame();
            SoundManager.playSoundSimple(157, false);
        }
    }
}

/*
 * Shows the results panel after a side mission. A Spine intro plays first, then a dark overlay
 * fades in and the panel slides in from the right. Five statistics then count up one after another
 * with a looping tick sound, and a button leads out. updateScreen drives the integer state
 * machine: 0 intro, 1 fade in, 3 slide in, 6 counting, 4 slide out, then 2 fade out back to 6.
 * drawForeground paints from the same shared fields, such as panelX, labelX, alpha and the
 * counters. The constructor calls pause() to build the button, font, rows, skeleton and timers,
 * and load() must run afterwards to reset positions, grant rewards and set up the button selector.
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
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenSideMissionLevelCompleteBoss extends Screen implements SoundCallBack {
    /**
     * Horizontal centre of the panel; load() starts it at twice the screen width, off-screen to
     * the right.
     */
    public static float panelX;
    /**
     * Left edge of the row labels, kept 1.5 label-bitmap widths left of panelX; it is computed
     * before panelX moves, so it trails the panel by one frame.
     */
    public static float labelX;
    /**
     * The static initialiser runs once, so load() recomputes this from the current screen width.
     */
    public static float centerX = (float) (GameManager.screenWidth / 2); // Center X position for sliding
    public static float centerY = (float) (GameManager.screenHeight / 2); // Center Y position of the panel
    /**
     * Shared by every instance; only releaseBitmap disposes it.
     */
    public static Bitmap cachedBitmap;
    /**
     * Overlay alpha the fade-in stops at; load() sets it to 190, below the full 255.
     */
    public static int fadeTarget = 255;
    public int accuracy;
    public float[] rowY;
    public int deaths;
    public int timeDisplay;
    public int cashEarned;
    public int goldEarned;
    public Timer delayTimer;
    public GameFont font;
    /**
     * Counter currently animating (0 accuracy, 1 deaths, 2 time, 3 cash, 4 gold); -1 until the
     * first counting frame. Counters above it show 0 and those below it show their final value.
     */
    public int sequenceIndex = -1;
    public SpineSkeleton skeleton;
    public SkeletonResources skeletonResources;
    public boolean isActive;
    public String[] labels;
    public int totalTime;
    public int tickCount;
    public int alpha;
    public int state;  // 0=intro animation, 1=fadeIn, 2=fadeOut, 3=slideIn, 4=slideOut, 6=counting
    public int resultCode = -999;
    /**
     * Frame value from the last onSound callback, passed to isSoundPlaying when checking the
     * looping tick sound.
     */
    public long lastFrameTime;
    public GUIObject button;


    public boolean disposed = false;
    public Timer slideTimer;
    public Timer holdTimer;
    /**
     * These initial timers are replaced by pause(), which the constructor calls.
     */
    public Timer soundTimer = new Timer(1);
    public Timer countTimer = new Timer(1);
    public Timer exitTimer = new Timer(0.5f);

    /**
     * Nulls the field after disposing, so a second call does nothing.
     */
    public static void releaseBitmap() {
        if (cachedBitmap != null) {
            cachedBitmap.dispose();
        }
        cachedBitmap = null;
    }

    public ScreenSideMissionLevelCompleteBoss(int id, GameView view) {
        super(id, view);
        BitmapCacher.loadLevelClearScreen();
       // pause() builds this screen's objects: the button, font, row layout, skeleton, labels and
       // timers.
       pause();

        SoundManager.loadVictorySounds();
    }

    /**
     * Each frame panelX moves 8% of the remaining distance toward 1.3 screen widths, past the
     * right edge. Within 0.3 pixels of that point the fade-out takes over.
     */
    private void updateSlideOut() {
        labelX = panelX - 1.5f * BitmapCacher.spareBitmap34.getWidth();
        panelX = Utility.lerp(panelX, 1.3f * GameManager.screenWidth, 0.08f);
        if (Math.abs(panelX - 1.3f * GameManager.screenWidth) < 0.3f) {
            state = 2; // Move to fade out
        }
    }

    /**
     * First waits for slideTimer to finish. Then each frame panelX closes 10% of the gap to
     * centerX: a 1000-pixel gap becomes 900, then 810, and so on, and drops under the 0.3
     * threshold after 77 frames. At that point the button appears and counting starts.
     */
    private void updateSlideIn() {
        if (!slideTimer.isRunning()) {
            labelX = panelX - 1.5f * BitmapCacher.spareBitmap34.getWidth();
            panelX = Utility.lerp(panelX, centerX, 0.1f);
            if (Math.abs(panelX - centerX) < 0.3f) { // Threshold for arrival
                button.visible=true;
                state = 6;
            }
        } else {
            if (slideTimer.advanceFrame()) {
                slideTimer.stop();
            }
        }
        // soundTimer runs alongside the slide and plays the slide sound once, when it fires.
        if (soundTimer.advanceFrame()) {
            soundTimer.stop();
            SoundManager.playSoundSimple(370, false);
        }
    }

    private void updateFadeOut() {
        // Brings the overlay back to transparent in steps of 3, then returns to the counting
        // state.
        alpha = (int) Utility.moveTowards(alpha, 0, 3);
        if (alpha == 0) {
            state = 6;
        }
    }

    private void fadeIn() {
        alpha = (int) Utility.moveTowards(alpha, fadeTarget, 3);
    }

    /**
     * The state changes only when alpha equals fadeTarget exactly. At that point the slide delay
     * starts, the music stops and the slide-in begins.
     */
    private void updateFadeIn() {
        fadeIn();
        if (alpha == fadeTarget) {
            slideTimer.start();
            MusicManager.stopMusic();
            state = 3;
            soundTimer.start();
        }
    }

    /**
     * All counters run every frame. animateCount tracks progress through sequenceIndex, so only
     * one of them changes at a time, and the order of the calls here does not set the order on
     * screen.
     */
    private void updateCounters() {
        tickCount++;

        accuracy = animateCount(0, (int) ScoreManager.accuracy.getAccuracy(), accuracy);

        deaths = animateCount(1, ScoreManager.getHitCount(), deaths);

        timeDisplay = animateCount(2, totalTime, timeDisplay);

        // With premium unlocked, gold (index 4) is never animated, so the sequence stops after
        // cash.
        if (!Game.premiumUnlocked)        goldEarned = animateCount(4, (int) AreaInfo.selectedLevelArea.missionInfo.goldReward, goldEarned);

        cashEarned = animateCount(3, (int) AreaInfo.selectedLevelArea.missionInfo.cashReward, cashEarned);

    }

    @Override
    public void onCommand(int commandId, int value, String[] args) {

    }
    /**
     * Returns the value to show for counter index. While countTimer runs, which is the pause after
     * a counter finishes, every value stays frozen, and each call in the same frame advances that
     * timer. The active counter moves 80% of the way to its target and rounds up, so counting from
     * 0 to 100 shows 80, then 96, then 100.
     */
    private int animateCount(int index, int target, int currentValue) {
        if (countTimer.isRunning()) {
            if (countTimer.advanceFrame()) {
                countTimer.stop();
            }
            return currentValue;
        }

        if (index == sequenceIndex) {
            final float speedFactor = 0.8f;
            int next = (int) Math.ceil(Utility.lerp(currentValue, target, speedFactor));

            // Reaching the target moves the sequence on to the next counter. It also replaces the
            // looping tick with the finish sound and starts the pause before the next counter.
            if (next >= target) {
                if (index == 6 && !holdTimer.isRunning() && state == 6) {
                    holdTimer.start();
                }
                sequenceIndex++;
                SoundManager.stopSound(367);
                SoundManager.playSoundSimple(368, false);
                countTimer.start();
                return target;
            } else {
                // Restarts the looping tick only when it is not already playing; passing this
                // registers onSound, which keeps lastFrameTime current.
                if (!SoundManager.isSoundPlaying(367, lastFrameTime)) {
                    SoundManager.playSoundWithDefaultsAndCallback(367, true, this);
                }
                return next;
            }
        } else if (index > sequenceIndex) {
            return 0;
        }

        return target;
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onKeyRelease(int keyEvent) {
        // Pressing key 118 calls onTouchUp at the selected button, which gives the click sound.
        // Releasing it calls onTouchDown, which starts the exit.
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyEvent);
            if (keyEvent == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(),
                        (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKey(int keyEvent) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyEvent);
            if (keyEvent == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(),
                        (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    public void onPointerMove(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onIdleUpdate(x, y);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawForeground(PolygonSpriteBatch polyBatch) {
        if (state == 0) {
            SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);
        }
        // Black overlay at the current alpha. Vertically it spans from viewportOffsetX - 20 to
        // screenHeight - viewportOffsetX + 20.
        Bitmap.drawPixelInt(polyBatch, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth,
                GameManager.screenHeight + (-GameGDX.viewportOffsetX + 20) * 2, 0, 0, 0, alpha);


        Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap33, panelX - BitmapCacher.spareBitmap33.getWidth() / 2, centerY - BitmapCacher.spareBitmap33.getHeight() / 2);


        drawCenteredText(polyBatch, LevelInfo.currentGameMode.modeName, panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(polyBatch, "success".toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.32f, font, 1.4f);

        for (int i = 0; i < rowY.length; i++) {
            // With premium unlocked, the last row is the gold row; its label is null and the row
            // is skipped.
            if (Game.premiumUnlocked && i == rowY.length - 1) {
                continue;
            }

            Bitmap.drawBitmap(polyBatch, BitmapCacher.spareBitmap34, labelX, rowY[i]);
            font.draw(polyBatch, labels[i], labelX + (BitmapCacher.spareBitmap34.getWidth() * 0.07f), rowY[i] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 0.7f), 0.7f);
        }

        // Values sit half a panel width right of the labels, so they slide together with labelX.
        float valueX = labelX + BitmapCacher.spareBitmap33.getWidth() * 0.5f;

        font.draw(polyBatch, accuracy + " %", valueX, rowY[0] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        font.draw(polyBatch, deaths + "", valueX, rowY[1] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);
        font.draw(polyBatch, Time.formatMinSecSpaced(timeDisplay) + "", valueX, rowY[2] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);

        if (!Game.premiumUnlocked)
        font.draw(polyBatch, goldEarned + " " + GameFont.separator, valueX, rowY[4] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);

        font.draw(polyBatch, cashEarned + "", valueX, rowY[3] + BitmapCacher.spareBitmap34.getHeight() / 2 - (font.getLineHeight() / 2 * 1.2f), 1.2f);

        // The button and the selector are drawn only during the counting state, after the panel
        // has arrived.
        if (state == 6) {
            button.draw(polyBatch);
        }
        if (buttonSelector != null && state == 6)
            buttonSelector.render(polyBatch);
    }

    /**
     * Centres text horizontally on x and vertically on y. width / 2 is integer division done
     * before scaling, so a width of 101 at scale 2 gives an offset of 100.
     */
    public void drawCenteredText(PolygonSpriteBatch polyBatch, final String text, float x, final float y, final GameFont font, final float scale) {
        final int width = font.measureWidth(text);
        final float textX = x - width / 2 * scale;
        final float textY = y - (font.getLineHeight() * scale) / 2;

        font.drawWithColor(text, polyBatch, textX, textY, 255, 255, 255, 255, scale);
    }


    @Override
    public void deallocate() {
        Deallocator.deallocate(this,null,false);
    }

    @Override
    public void releaseResources() {
        // Re-entry guard: the flag is set while releasing and cleared at the end, so the screen
        // can be released again after it is rebuilt. Each member is disposed and then nulled, so a
        // second pass skips it.
        if (disposed) return;
        disposed = true;
        if (slideTimer != null) {
            slideTimer.clearDead();
        }
        slideTimer = null;
        if (holdTimer != null) {
            holdTimer.clearDead();
        }
        holdTimer = null;
        if (soundTimer != null) {
            soundTimer.clearDead();
        }
        soundTimer = null;
        if (countTimer != null)
            countTimer.clearDead();
        countTimer = null;
        if (button != null) {
            button.unload();
        }
        button = null;
        if (exitTimer != null) {
            exitTimer.clearDead();
        }
        exitTimer = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (delayTimer != null) {
            delayTimer.clearDead();
        }
        delayTimer = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;
        super.releaseResources();
        disposed = false;
    }

    @Override
    public void onTouchDown(int pointerIndex, int x, int y) {
        // A hit starts the half-second exitTimer, which updateScreen acts on when it fires; the
        // selector is paused at the same time.
        if (button.contains(x, y)) {
            button.nextFrame();
            exitTimer.start();

            ScreenGameOver.refreshEquippedGun();
            buttonSelector.pause();
        }
    }

    @Override
    public void updateScreen() {
        if (buttonSelector != null)
            buttonSelector.update();

        // The exit check comes first, so the frame exitTimer fires in ends the screen without
        // advancing the state machine.
        if(exitTimer.advanceFrame()){
            exitTimer.stop();
            ScreenLevelClear.setGameFlag();
            resultCode = -999;
            return;
        }
        CollisionManager.checkCollisions();
        switch (state) {
            case 0:
                skeleton.skeleton.setX(GameManager.screenWidth / 2);
                skeleton.skeleton.setY(GameManager.screenHeight / 2);
                skeleton.update();
                break;
            case 1:
                updateFadeIn();
                break;
            case 2:
                updateFadeOut();
                break;
            case 3:
                updateSlideIn();
                break;
            case 4:
                updateSlideOut();
                break;
            case 6:
                // The first counting frame starts the sequence at counter 0.
                if (sequenceIndex == -1)
                    sequenceIndex++;
                // When holdTimer fires, the panel slides out with its sound; the counters advance
                // only while holdTimer is not running.
                if (holdTimer.advanceFrame()) {
                    state = 4; // Move to slide out
                    SoundManager.playSoundSimple(369, false);
                }
                if (!holdTimer.isRunning()) {
                    updateCounters();
                }
                break;
        }

        ScoreManager.onLevelFinished();

    }

    @Override
    public void onAnimationStateComplete(int state5) {
        // The intro animation finishing moves the screen to the overlay fade-in, whatever value is
        // passed.
        state = 1;
    }

    @Override
    public void load() {

        InputToGameMapper.setRemapping(true);

        // Captured once here, so the time counter counts toward a fixed target.
        totalTime = ScoreManager.getElapsedTime();


        SoundManager.stopAllSounds();
        MusicManager.stopMusic();


        button.visible = false;

        centerX = (float) (GameManager.screenWidth / 2);
        // The panel starts two screen widths to the right and slides to centerX.
        panelX = 2 * GameManager.screenWidth;
        labelX = panelX - 1.5f * BitmapCacher.spareBitmap34.getWidth();
        alpha = 0;
        state = 0;
        fadeTarget = 190;
        // Rewards are credited when the screen loads, before the counters show them.
        AreaInfo.selectedLevelArea.area.replaceSelectedMission(AreaInfo.selectedLevelArea.missionInfo);
        // currency 1 is cash, 0 is gold
        PlayerWallet.addCurrency(AreaInfo.selectedLevelArea.missionInfo.cashReward, 1);
        PlayerWallet.addCurrency(AreaInfo.selectedLevelArea.missionInfo.goldReward, 0);

        // Each load gets a fresh selector that holds only the exit button, selected in advance for
        // key input.
        buttonSelector = new ButtonSelector();

        buttonSelector.addGuiObject(button);

        buttonSelector.forceSelect(button);

    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {

        isActive = false;

        button = GUIObject.createAnimated(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{BitmapCacher.spareBitmap43, BitmapCacher.spareBitmap44});

        try {
            // The font is loaded only once. On IOException the trace is printed and font stays
            // null.
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        rowY = new float[5];

        // Rows are an eighth of the panel height plus 6 pixels apart, starting 2.5 row heights
        // below the panel top. For a 400-pixel panel on a 720-pixel screen, the rows sit at 285,
        // 341, 397, 453 and 509.
        float rowHeight = BitmapCacher.spareBitmap33.getHeight() / 8;
        float rowPadding = 6f;
        rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() / 2 + 2.5f * rowHeight;

        if (skeletonResources == null) {
            skeletonResources = new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
        }
        skeleton = new SpineSkeleton(this, skeletonResources);

        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + rowHeight + rowPadding;
        }
        labels = new String[5];
        labels[0] = "ACCURACY";
        labels[1] = "DEATHS";
        labels[2] = "TIME LAPSED";
        labels[3] = "CASH EARNED";
        // With premium unlocked labels[4] stays null; drawForeground skips that row.
        if (!Game.premiumUnlocked)
            labels[4] = "GOLD EARNED";
        slideTimer = new Timer(1);
        holdTimer = new Timer(50000);
        delayTimer = new Timer(2);
        soundTimer = new Timer(1);
        countTimer = new Timer(1);
        exitTimer = new Timer(0.5f);

    }

    @Override
    public void onTouchDrag(int x, int y, int pointerIndex) {

    }

    @Override
    public void onTouchUp(int pointerIndex, int x, int y) {
        if (button.contains(x, y)) {
            button.nextFrame();
            // The release advances the button frame and plays the click sound.
            SoundManager.playSoundSimple(157, false);
        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch) {

        PolygonMap.getInstance().paint(polyBatch);


    }

    @Override
    public void onSound(int soundId,long frame,float time) {
        // Fed by the looping tick sound registered in animateCount.
        lastFrameTime = frame;
    }


}

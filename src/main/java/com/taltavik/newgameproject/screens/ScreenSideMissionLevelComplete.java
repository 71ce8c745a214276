/*
 * Shows the side-mission clear screen: a Spine intro, a stats panel that eases in from the right,
 * then six stat counters that tick up one after another before the button can leave the screen.
 * updateScreen runs an int state machine. The skeleton's completion callback moves state 0 to 1,
 * slide-in moves to 3, panel-in moves to 6, and state 6 animates the counters through
 * animateCounter, using animStage and countTimer as shared progress. pause builds the button,
 * font, row layout, skeleton and timers, so it must run before load, which is why the constructor
 * calls it. load credits the mission rewards to the wallet and sets up a ButtonSelector for key
 * input.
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
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenSideMissionLevelComplete extends Screen implements SoundCallBack {
    /**
     * States:
     * 0 intro animation
     * 1 slide in
     * 2 slide out
     * 3 panel slide in
     * 4 panel slide out
     * 6 counting stats, button shown
     */
    public static int slideEnd = 190;
    /**
     * Static, so every instance shares these values. load resets centerX from the current screen
     * width, but centerY keeps its value from class initialisation.
     */
    public static float centerX = GameManager.screenWidth / 2, centerY = GameManager.screenHeight / 2;
    /**
     * statsX is always recomputed as panelX minus 1.5 row-bitmap widths, so the stat rows follow
     * the panel as it moves.
     */
    public static float panelX, statsX;
    public static Bitmap panelBitmap;
    public Timer slideTimer;
    public Timer holdTimer;
    public boolean loaded;
    public int frameCount;
    public long timeStamp;
    public GUIObject button;
    public int state;
    public float[] rowY;
    public GameFont font;
    public String[] labels;
    /**
     * Moves from 0 to slideEnd in state 1 and back to 0 in state 2. Here it only decides when
     * those states end; nothing draws with it.
     */
    public int slideOffset;
    public int waveCount;
    public int accuracy;
    public int deaths;
    public int enemiesKilled;
    public int cashEarned;
    public int goldEarned;
    public com.taltavik.gamemanager.Timer finishTimer;
    public SpineSkeleton skeleton;
    public SkeletonResources skeletonResources;
    public boolean disposing = false;
    /**
     * Counts down after slide-in ends, then plays sound 370 once from updatePanelIn.
     */
    public Timer soundTimer = new Timer(1.0f);
    public Timer countTimer;
    public Timer exitTimer;
    public int lastAction = -999;

    /**
     * Index of the counter that is animating now. It stays -1 until state 6 first runs. Counters
     * before it show their final value and counters after it show 0.
     */
    public int animStage = -1;

    public ScreenSideMissionLevelComplete(int id, GameView view) {
        super(id, view);

        // These two timers are replaced almost at once, because pause, called just below, creates
        // new ones.
        countTimer = new Timer(1.0f);
        exitTimer = new Timer(0.5f);
        BitmapCacher.loadLevelClearScreen();
        pause();
        SoundManager.loadVictorySounds();
    }

    public static void releaseBitmap() {
        if (panelBitmap != null) panelBitmap.dispose();
        panelBitmap = null;
    }

    /**
     * Returns the value to draw for one counter on this frame. Every counter is called every
     * frame, so one shared countTimer can freeze all of them in the gap after a stage ends. The
     * stage number is compared with animStage to decide whether this counter is waiting, moving or
     * finished.
     */
    private int animateCounter(int stage, int target, int value) {
        if (countTimer.isRunning()) {/// making sure each element ends befor next starts
            if (countTimer.advanceFrame()) countTimer.stop();
            return value;
        }
        if (stage == animStage) {
            // Ceil keeps the integer from stalling just below target. A target of 0, such as zero
            // deaths, ends the stage on its first moving frame when the lerp gives 0.
            int scaledValue = (int) Math.ceil(Utility.lerp(value, target, 0.8f));
            if (scaledValue >= target) {/// forcing value to target
                if (stage == 7 && !holdTimer.isRunning() && state == 6)
                    holdTimer.start();
                animStage++;/// process ended next stage start
                // Ends the looping tick sound, plays the one-shot finish sound, and starts the
                // pause before the next stage.
                SoundManager.stopSound(367);
                SoundManager.playSoundSimple(368, false);
                countTimer.start();
                return target;
            } else if (!SoundManager.isSoundPlaying(367, timeStamp))
                SoundManager.playSoundWithDefaultsAndCallback(367, true, this);
            return scaledValue;

        } else if (stage > animStage) {/// skipping stage waiting for its time
            return 0;
        } else
            return target; ///sticking to end value

    }
    private void slideIn() {
        // updateSlideIn tests for exact equality with slideEnd, so this step must land exactly on
        // slideEnd to leave state 1.
        slideOffset = (int) Utility.moveTowards(slideOffset, slideEnd, 3.0f);
    }

    private void updateSlideIn() {
        slideIn();
        if (slideOffset == slideEnd) {
            // The panel waits for slideTimer to finish before it starts moving in.
            slideTimer.start();
            MusicManager.schedulePauseDefault();
            state = 3;
            soundTimer.start();
        }
    }

    private void updateSlideOut() {
        slideOffset = (int) Utility.moveTowards(slideOffset, 0, 3.0f);
        if (slideOffset == 0) {
            state = 6;
        }
    }

    private void updatePanelIn() {

        // A fractional lerp only approaches centerX and never reaches it. The 0.3-pixel threshold
        // ends the slide and reveals the button.
        if (!slideTimer.isRunning()) {
            statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);
            if (Math.abs(panelX - centerX) < 0.3f) {
                button.visible = true;
                state = 6;
            }
        } else if (slideTimer.advanceFrame()) {
            slideTimer.stop();
        }
        if (soundTimer.advanceFrame()) {
            soundTimer.stop();
            SoundManager.playSoundSimple(370, false);
        }
    }

    private void updatePanelOut() {
        statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        // Eases the panel out to 1.3 screen widths, fully off the right edge, before the slide-out
        // state.
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);
        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    /**
     * Feeds all six counters each frame. Only the one matching animStage changes, so they finish
     * in row order: waves, accuracy, kills (regular plus special), hits, cash reward, gold reward.
     */
    private void updateStats() {
        frameCount++;
        waveCount = animateCounter(0, PlayerProfile.getSessionCount(), waveCount);
        accuracy = animateCounter(1, (int) ScoreManager.accuracy.getAccuracy(), accuracy);
        enemiesKilled = animateCounter(2, (int) (ScoreManager.getRegularKills() + ScoreManager.getSpecialKills()), enemiesKilled);
        deaths = animateCounter(3, ScoreManager.getHitCount(), deaths);
        cashEarned = animateCounter(4, (int) AreaInfo.selectedLevelArea.missionInfo.cashReward, cashEarned);
        goldEarned = animateCounter(5, (int) AreaInfo.selectedLevelArea.missionInfo.goldReward, goldEarned);
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // A press only advances the button frame and arms exitTimer. The screen changes in updateScreen
        // about 0.5 seconds later, and further keys are stopped by pausing the selector.
        if (button.contains(x, y)) {
            button.nextFrame();
            exitTimer.start();
            ScreenGameOver.refreshEquippedGun();
            buttonSelector.pause();
        }
    }

    @Override
    public void updateScreen() {
        if (buttonSelector != null) buttonSelector.update();
        // Once the exit timer finishes, the screen hands off through setGameFlag and returns, so
        // no state logic runs on that frame.
        if (exitTimer.advanceFrame()) {
            exitTimer.stop();
            ScreenLevelClear.setGameFlag();
            lastAction = -999;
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
                updateSlideIn();
                break;
            case 2:
                updateSlideOut();
                break;
            case 3:
                updatePanelIn();
                break;
            case 4:
                updatePanelOut();
                break;
            case 6:
                // The first frame in state 6 starts counting at stage 0. After a slide-out returns
                // to state 6, animStage already holds its later value.
                if (animStage == -1) animStage++;
                // When holdTimer expires, the panel slides out (state 4). While it runs, the
                // counters stay frozen.
                if (holdTimer.advanceFrame()) {
                    state = 4;
                    SoundManager.playSoundSimple(369, false);
                }
                if (!holdTimer.isRunning()) updateStats();
                break;
        }
        // This runs on every frame, whatever the state, not just once.
        ScoreManager.onLevelFinished();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int command, int id, String[] args) {

    }

    public void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale) {
        // Shifts left by half the scaled text width and up by half the scaled line height, so (x,
        // y) is the text centre.
        font.drawWithColor(text, g, x - (font.measureWidth(text) / 2) * scale, y - font.getLineHeight() * scale / 2f, 255, 255, 255, 255, scale);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // The flag blocks re-entry while teardown is in progress, then is cleared so a later
        // release can run again.
        if (disposing) return;
        disposing = true;
        if (slideTimer != null) slideTimer.clearDead();
        slideTimer = null;
        if (holdTimer != null) holdTimer.clearDead();
        holdTimer = null;
        if (soundTimer != null) soundTimer.clearDead();
        soundTimer = null;
        if (countTimer != null) countTimer.clearDead();
        countTimer = null;
        if (button != null) button.unload();
        button = null;
        if (exitTimer != null) exitTimer.clearDead();
        exitTimer = null;
        if (font != null) font.dispose();
        font = null;
        if (finishTimer != null) finishTimer.clearDead();
        finishTimer = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        super.releaseResources();
        disposing = false;
    }

    @Override
    public void onAnimationStateComplete(int stateIndex) {
        // Any completed animation state from the skeleton moves the screen into slide-in, whatever
        // stateIndex is.
        state = 1;
    }

    @Override
    public void load() {
        InputToGameMapper.setRemapping(true);
        SoundManager.stopAllSounds();
        MusicManager.schedulePauseDefault();
        button.visible = false;
        centerX = GameManager.screenWidth / 2;
        // Starts the panel two screen widths to the right so updatePanelIn can ease it into the
        // centre.
        panelX = GameManager.screenWidth * 2.0f;
        statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        slideOffset = 0;
        state = 0;
        slideEnd = 190;
        ///Score Relevent Task
        AreaInfo.selectedLevelArea.area.replaceSelectedMission(AreaInfo.selectedLevelArea.missionInfo);
        PlayerWallet.addCurrency(AreaInfo.selectedLevelArea.missionInfo.cashReward, 1);
        PlayerWallet.addCurrency(AreaInfo.selectedLevelArea.missionInfo.goldReward, 0);
        // A new selector is built on every load, with the button force-selected so a key can press
        // it at once.
        buttonSelector = new ButtonSelector();
        buttonSelector.addGuiObject(button);
        buttonSelector.forceSelect(button);
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {
        loaded = false;

        // Two frames; nextFrame in the touch handlers switches between them.
        button = GUIObject.createAnimated(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{BitmapCacher.spareBitmap43, BitmapCacher.spareBitmap44});
        try {
            if (font == null) font = new GameFont("fonts/white/White");
        } catch (IOException e) {
            e.printStackTrace();
        }
        rowY = new float[6];

        // Rows start 3.5 paddings below the panel's top edge and step by padding + 7. For a
        // 440-pixel panel, padding is 40, the first row sits 80 above screen centre, and each
        // later row is 47 lower.
        float padding = BitmapCacher.spareBitmap33.getHeight() / 11;
        rowY[0] = GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() / 2 + padding * 3.5f;
        for (int i = 1; i < rowY.length; i++) rowY[i] = rowY[i - 1] + padding + 7f;
        if(skeletonResources==null)skeletonResources=new SkeletonResources("Images/GUI/LevelClearScreen/missionClearAnim", 1.0f);
        skeleton = new SpineSkeleton(this,skeletonResources);

        labels = new String[6];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "DEATHS";
        labels[4] = "CASH EARNED";
        // When premium is unlocked labels[5] stays null, and drawForeground skips that last row,
        // so it is never drawn.
        if (!Game.premiumUnlocked)
            labels[5] = "GOLD EARNED";
        slideTimer = new Timer(1.0f);
        // This is far longer than the counting, so the counters normally finish and wait rather
        // than being cut short.
        holdTimer = new Timer(50000.0f);
        finishTimer = new com.taltavik.gamemanager.Timer(2.0f);
        soundTimer = new Timer(1.0f);
        countTimer = new Timer(1.0f);
        exitTimer = new Timer(0.5f);
    }

    @Override
    public void onKey(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keycode);
            // The confirm key is mapped here on press to onTouchUp, which only changes the button
            // frame and plays a sound. onKeyRelease maps the release to onTouchDown, which is what
            // arms the exit.
            if (keycode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onSound(int state, long timeStamp, float volume) {
        // Stores the timestamp of the sound that reported back. animateCounter uses it to check
        // whether the tick loop is still playing.
        this.timeStamp = timeStamp;
    }

    @Override
    public void onKeyRelease(int keycode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keycode);
            if (keycode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
                }
            }
        }
    }

    @Override
    public void onResize(int w, int h) {
        if (buttonSelector != null) {
            buttonSelector.onIdleUpdate(w, h);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
        PolygonMap.getInstance().paint(g);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch g) {
        // Fills the screen in black, with a margin of viewportOffsetX minus 20 above and below, so
        // the panel draws over an opaque backdrop.
        Bitmap.drawPixelInt(g, 0, GameGDX.viewportOffsetX - 20, GameManager.screenWidth, GameManager.screenHeight + (-GameGDX.viewportOffsetX + 20) * 2, 0, 0, 0, 255);
        // The intro skeleton is drawn only while its animation state is active.
        if (state == 0) SpineSkeleton.drawSkeleton(g ,skeleton.skeleton);
        Bitmap.drawBitmap(g, BitmapCacher.spareBitmap33, panelX - BitmapCacher.spareBitmap33.getWidth() / 2, centerY - BitmapCacher.spareBitmap33.getHeight() / 2);
        drawCenteredText(g, LevelInfo.currentGameMode.modeName, panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(g, "Success".toUpperCase(), panelX, GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.32f, font, 1.4f);
        for (int i = 0; i < rowY.length; i++) {
            // The gold row is left out for premium players, matching its null label.
            if (Game.premiumUnlocked && i == rowY.length-1)continue;
            Bitmap.drawBitmap(g, BitmapCacher.spareBitmap34, statsX, rowY[i]);
            font.draw(g, labels[i], statsX + BitmapCacher.spareBitmap34.getWidth() * 0.07f, rowY[i] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
        }
        float scale = 1.2f;
        // Values are drawn half a panel width right of the row start, in a column beside the
        // labels.
        float x = statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f;
        font.draw(g, "" + waveCount, x, rowY[0] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, accuracy + " %", x, rowY[1] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, enemiesKilled + "", x, rowY[2] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, deaths + "", x, rowY[3] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, cashEarned + " ", x, rowY[4] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale , scale);
        if (!Game.premiumUnlocked)
            font.draw(g, goldEarned +" " +GameFont.separator , x,  rowY[5] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale , scale);

        // The button and the selector highlight appear only once the panel has settled in state 6.
        if (state == 6) {
            button.draw(g);
        }

        if (buttonSelector != null) {
            if (state == 6) {
                buttonSelector.render(g);
            }
        }
    }

    @Override
    public void onTouchDrag(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // A touch release only gives visual and audio feedback. Leaving the screen is started by
        // onTouchDown.
        if (button.contains(x, y)) {
            button.nextFrame();
            SoundManager.playSoundSimple(157, false);
        }
    }
}

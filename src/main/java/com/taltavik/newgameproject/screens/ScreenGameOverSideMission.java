/*
 * Shows a results panel for a failed side mission over the level view. A black overlay fades in, a
 * panel slides in from off-screen, the statistics count up one after another with sounds, and two
 * buttons appear for leaving. updateScreen moves an integer state field through fade-in (1),
 * slide-in (3), counting (6), slide-out (4) and fade-out (2), calling one private step method per
 * frame. The constructor calls pause(), which builds the buttons, font, row positions, labels and
 * timers that load() and drawForeground() use, so pause() must run before load(). A button press
 * starts exitTimer, and the next screen is pushed only when that timer expires.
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
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.io.IOException;

public class ScreenGameOverSideMission extends Screen implements SoundCallBack {

    /**
     * slideTimer and idleTimer have no initializer here and are created in pause(). pause() also
     * replaces the other three timers, so the inline values are overwritten during construction.
     */
    public Timer slideTimer, idleTimer, soundTimer = new Timer(1f),countTimer = new Timer(1f), exitTimer = new Timer(0.5f);
    public GUIObject primaryButton, secondaryButton;
    public GameFont font;

    /**
     * Horizontal centre of the results panel. It is static, so every instance shares it, and
     * load() resets it to twice the screen width.
     */
    public static float panelX;
    /**
     * Left edge of the stat rows, kept 1.5 row-bitmap widths to the left of panelX by each slide
     * step.
     */
    public static float statsX;

    public static float centerX = GameManager.screenWidth/2;
    public static float centerY = GameManager.screenHeight/2;

    public static Bitmap background;

    /**
     * Fade-in target for overlayAlpha. load() sets it to 190 and onAnimationStateComplete() sets
     * it to 255.
     */
    public static int maxAlpha = 255;

    public int overlayAlpha;
    /**
     * Top y of each stat row, filled by pause() from the panel bitmap's height.
     */
    public float[] rowY;
    public int waveCount, enemiesKilled, cashEarned, goldEarned,accuracy,deaths;
    public String[] labels;
    public Timer finalTimer ;
    /**
     * Current phase, dispatched in updateScreen: 1 fade in, 3 slide in, 6 count stats and show
     * buttons, 4 slide out, 2 fade out.
     */
    public int state;
    /**
     * Target passed to Game.pushView when exitTimer expires; -999 is the value it is reset to
     * after each push.
     */
    public int nextScreenId = -999;
    /**
     * Sound id last reported through onSound, passed back to SoundManager.isSoundPlaying to check
     * the looping count sound.
     */
    public long lastUpdateTime;
    public int frameCounter;
    public boolean loaded;
    /**
     * Disposes the shared static background bitmap, if any, and clears it so a later load starts
     * from null.
     */
    public static void disposeBackground() {
        if (background != null) {
            background.dispose();
        }
        background = null;
    }
    /**
     * arg1 = ViewID arg2 = GameView
     *
     */
    public ScreenGameOverSideMission(int id, GameView v) {
        // pause() runs here so that the buttons and timers exist before load() makes them
        // invisible and registers them with the selector.
        super(id, v);
        BitmapCacher.loadLevelClearScreen();
        pause();
        SoundManager.loadVictorySounds();

    }

    /**
     * Returns the value to show for one stat this pass. While the hold timer runs, every stat
     * keeps its value. The stat whose index equals stage eases toward its target; lower indices
     * show the target and higher ones show 0. For example, with stage 2, stats 0 and 1 show their
     * totals, stat 2 counts, and stats 3 to 5 stay at 0. A target of 0 finishes on the first step,
     * because the ceiling is already at least the target.
     */
    private int animateStat(int statIndex, int target, int currentValue) {
        // Countdown timer: hold value before moving to next stat
        if (countTimer.isRunning()) {
            // The hold timer is advanced once per stat call while running, so one updateStats pass
            // can advance it several times.
            if (countTimer.advanceFrame()) countTimer.stop();
            return currentValue;
        }
        // Only animate current stat (stage)
        if (statIndex == stage) {
            int nextValue = (int) Math.ceil(Utility.lerp(currentValue, target, 0.8f));

            if (nextValue >= target) {
                // Final action before moving on
                if (statIndex == 6 && !idleTimer.isRunning() && state == 6) idleTimer.start();
                // Finishing a stat moves the count to the next index, swaps the looping sound 367
                // for the one-shot 368, and starts the hold before that next stat begins.
                stage++;
                SoundManager.stopSound(367);
                SoundManager.playSoundSimple(368, false);
                countTimer.start();
                return target;
            }
            // The looping sound is restarted only when it is not already playing; onSound records
            // the id used for this check.
            if (!SoundManager.isSoundPlaying(367,lastUpdateTime))
                SoundManager.playSoundWithDefaultsAndCallback(367, true, this);
            return nextValue;
        }
        // Not reached yet
        if (statIndex > stage) return 0;

        return target;
    }

    private void fadeInOverlay() {
        // Steps alpha 3 units per frame toward maxAlpha, so a fade from 0 to 190 takes about 64
        // frames.
        overlayAlpha = (int)Utility.moveTowards(overlayAlpha, maxAlpha, 3f);
    }

    /**
     * State 1. Once the overlay reaches maxAlpha, it starts the delay before the slide, pauses the
     * music, and starts the timer for the slide sound.
     */
    private void onFadeInComplete() {
        fadeInOverlay();
        if (overlayAlpha == maxAlpha) {
            slideTimer.start();
            MusicManager.schedulePauseDefault();
            state = 3;
            soundTimer.start();
        }
    }

    /**
     * State 2. Fades the overlay back out, then returns to state 6.
     */
    private void fadeOutOverlay() {
        overlayAlpha = (int) Utility.moveTowards(overlayAlpha, 0, 3f);
        if (overlayAlpha == 0) {
            state = 6;
        }
    }

    /**
     * State 3. While slideTimer runs it only counts down, which delays the slide. After that the
     * panel eases 10% of the way toward centerX each frame. Within 0.3 pixels the buttons become
     * visible and counting starts.
     */
    private void slidePanelIn() {
        if(!slideTimer.isRunning())
        {
            // statsX is taken from panelX before this frame's move, so the rows trail the panel by
            // one frame.
            statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
            panelX = Utility.lerp(panelX, centerX, 0.1f);

            if (Math.abs(panelX - centerX) < 0.3f) {

                secondaryButton.visible = primaryButton.visible = true;
                state = 6;
            }
        }
        else
        {
            if (slideTimer.advanceFrame())
                slideTimer.stop();
        }
        // soundTimer runs alongside the slide and plays sound 370 once when it expires.
        if(soundTimer.advanceFrame())
        {
            soundTimer.stop();
            SoundManager.playSoundSimple(370, false);
        }
    }

    /**
     * State 4. Eases the panel toward 1.3 times GameManager.screenWidth and switches to state 2 when
     * it is within 0.3.
     */
    private void slidePanelOut() {
        statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        panelX = Utility.lerp(panelX, GameManager.screenWidth * 1.3f, 0.08f);

        if (Math.abs(panelX - GameManager.screenWidth * 1.3f) < 0.3f) {
            state = 2;
        }
    }

    /**
     * Runs the counters only on every third frame, which slows them to a third of the frame rate.
     * Each call passes a stat's index, its final total and its shown value. Cash and gold have a
     * target of 0.
     */
    private void updateStats() {
        frameCounter++;
        if (frameCounter % 3 != 0) return;

        waveCount = animateStat(0, PlayerProfile.getSessionCount(), waveCount);
        accuracy = animateStat(1, (int) ScoreManager.accuracy.getAccuracy(), accuracy);
        // Kills combine regular and special kills and are truncated to int.
        enemiesKilled = animateStat(2, (int) (ScoreManager.getRegularKills() + ScoreManager.getSpecialKills()), enemiesKilled);
        deaths = animateStat(3,ScoreManager.getDeaths(), deaths);
        cashEarned = animateStat(4,0,cashEarned);
        goldEarned = animateStat(5,0,goldEarned);
    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        // The primary button selects the current game mode again by name and queues screen 500.
        // The secondary button refreshes the equipped gun and leaves nextScreenId unchanged. Both
        // pause the selector so that no further selection happens during exitTimer.
        if (primaryButton.contains(x, y)) {
            primaryButton.nextFrame();
            nextScreenId = 500;
            exitTimer.start();
            LevelInfo.selectGameModeByName(LevelInfo.currentGameMode.modeName);
            buttonSelector.pause();
        } else if (secondaryButton.contains(x, y)) {
            secondaryButton.nextFrame();
            exitTimer.start();
            ScreenGameOver.refreshEquippedGun();
            buttonSelector.pause();

        }
        // Any button left on frame 1 after this event is advanced once more.
        if (primaryButton.frameIndex == 1) primaryButton.nextFrame();
        if (secondaryButton.frameIndex == 1) secondaryButton.nextFrame();
    }
    // Index of the stat that is currently counting up
    public int stage = -1;

    @Override
    public void updateScreen() {
        if(buttonSelector!=null)
            buttonSelector.update();
        // When exitTimer expires, the queued screen is pushed and the rest of the frame is
        // skipped, so no state step runs after the push.
        if(exitTimer.advanceFrame())
        {
            exitTimer.stop();
            Game.pushView(nextScreenId);
            nextScreenId = -999;
            return;
        }
        CollisionManager.checkCollisions();
        switch (state) {
            case 1: onFadeInComplete(); break;
            case 2: fadeOutOverlay(); break;
            case 3: slidePanelIn(); break;
            case 4: slidePanelOut(); break;
            case 6:
                // The first frame in state 6 moves the counting from -1 to stat 0.
                if(stage == -1)
                    stage++;
                 if(idleTimer.advanceFrame()) {
                    state = 4;
                    SoundManager.playSoundSimple(369, false);
                 }
                // Stats count only while idleTimer is stopped.
                if(!idleTimer.isRunning())
                    updateStats();
                break;

        }
        ScoreManager.update();
    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int id, int value, String[] strings) {

    }

    /**
     * Centres the text on (x, y). Half the measured width and half the line height are each
     * multiplied by scale, so the centring matches the scaled size that is drawn.
     */
    public void drawCenteredText(PolygonSpriteBatch g, String text, float x, float y, GameFont font, float scale) {
        font.drawWithColor(text, g, x - (font.measureWidth(text) / 2) * scale, y - (font.getLineHeight() * scale / 2), 255, 255, 255, 255, scale);
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public boolean disposed = false;

    @Override
    public void releaseResources() {
        // The disposed flag blocks re-entry while the release runs, then is cleared at the end, so
        // a later call releases again.
        if (disposed) return;
        disposed = true;

        // Each timer is cleared and then nulled. After this, pause() must run again before
        // updateScreen or a touch handler uses these fields.
        if (slideTimer != null) slideTimer.clearDead();
        slideTimer = null;

        if (idleTimer != null) idleTimer.clearDead();
        idleTimer = null;

        if (soundTimer != null) soundTimer.clearDead();
        soundTimer = null;

        if (countTimer != null) countTimer.clearDead();
        countTimer = null;

        if (primaryButton != null) primaryButton.unload();
        primaryButton = null;

        if (secondaryButton != null) secondaryButton.unload();
        secondaryButton = null;

        if (exitTimer != null) exitTimer.clearDead();
        exitTimer = null;

        if (font != null) font.dispose();
        font = null;

        if (finalTimer != null) finalTimer.clearDead();
        finalTimer = null;


        super.releaseResources();
        disposed = false;
    }


    public boolean finished;
    @Override
    public void onAnimationStateComplete(int id) {
        // Raises the fade-in target to full opacity and marks the screen finished.
        maxAlpha = 255;
        finished = true;
    }

    @Override
    public void load() {
        // Resets sound and music, hides the buttons until the slide-in ends, places the panel
        // off-screen to the right, and starts the state machine at the fade-in. The buttons must
        // already exist, which pause() ensures.
        InputToGameMapper.setRemapping(true);
        SoundManager.stopAllSounds();
        MusicManager.schedulePauseDefault();
        SoundManager.playSoundSimple(151, false);

        primaryButton.visible = secondaryButton.visible = false;

        centerX = GameManager.screenWidth / 2;
        // The panel starts at twice GameManager.screenWidth and slides in toward centerX.
        panelX  = GameManager.screenWidth * 2;
        statsX = panelX - BitmapCacher.spareBitmap34.getWidth() * 1.5f;
        overlayAlpha = 0;
        state = 1;
        maxAlpha =  190;
        // Lives that have run out are restored here, so the player returns with a non-zero count.
        if(PlayerProfile.getLives()<=0){
            PlayerProfile.resetLives();
        }
        // A fresh selector is built on every load, and the primary button is pre-selected for key
        // input.
        buttonSelector = new ButtonSelector();
        buttonSelector.addGuiObject(primaryButton);
        buttonSelector.addGuiObject(secondaryButton);
        buttonSelector.forceSelect(primaryButton);
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {
        loaded = false;
        // Buttons are rebuilt on every pause(): the primary button sits at 10% of the screen width
        // and the secondary at 90%, both at 90% of the height. Each has two frames, one shown
        // normally and one when pressed.
        primaryButton = GUIObject.createAnimated(222, (int) (GameManager.screenWidth * 0.10f), (int) (GameManager.screenHeight * 0.90f), new Bitmap[]{BitmapCacher.spareBitmap35, BitmapCacher.spareBitmap36});
        secondaryButton = GUIObject.createAnimated(2223, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{BitmapCacher.spareBitmap37, BitmapCacher.spareBitmap38});

        try {
            if (font == null) {
                font = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        rowY = new float[5];
        // Rows are spaced at a ninth of the panel height. The first row starts 2.5 rows below the
        // panel's top edge, and each later row sits one row height plus 6 pixels further down. For
        // example, a 450-pixel panel on a 720-pixel screen gives rows of 50, so the first row is
        // at 135 + 125 = 260 and the second at 316.
        float rowHeight = BitmapCacher.spareBitmap33.getHeight() / 9;
        rowY[0] = (GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() / 2) + rowHeight * 2.5f;
        for (int i = 1; i < rowY.length; i++) rowY[i] = rowY[i - 1] + rowHeight + 6f;

        labels = new String[5];
        labels[0] = "NO. OF WAVES";
        labels[1] = "ACCURACY";
        labels[2] = "ENEMIES KILLED";
        labels[3] = "DEATHS";
        labels[4] = "CASH EARNED";
        if (!Game.premiumUnlocked) labels[5] = "GOLD EARNED";

        slideTimer = new Timer(1f);
        // idleTimer is long, and it is stopped while stats count.
        idleTimer = new Timer(50000f);
        finalTimer = new Timer(2f);
        soundTimer = new Timer(1f);
        countTimer = new Timer(1f);
        exitTimer = new Timer(0.5f);


    }

    @Override
    public void onKey(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);
            // Key 118 on press replays the touch-up handler at the selected button's position,
            // which only shows the press and plays a click. The release handler below does the
            // activation.
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onSound(int soundId, long id, float value) {
        // Stores the sound id reported by the sound callback so that animateStat can test whether
        // the loop is still playing.
        this.lastUpdateTime = id;
    }

    @Override
    public void onKeyRelease(int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);
            // Key 118 on release runs the touch-down handler at the selected button, which carries
            // out its action.
            if (key == 118 && buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
            }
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

        // A full-screen black rectangle whose alpha is the fading overlay value.
        Bitmap.drawPixelInt(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, overlayAlpha);

        Bitmap.drawBitmap(g, BitmapCacher.spareBitmap33, panelX - BitmapCacher.spareBitmap33.getWidth() / 2, centerY - BitmapCacher.spareBitmap33.getHeight() / 2);

        // The mode name and the FAILED heading are centred on panelX at 42% and 32% of the panel
        // height above the screen centre, so they move with the panel.
        drawCenteredText(g, LevelInfo.currentGameMode.modeName, panelX , GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.42f, font, 1.7f);
        drawCenteredText(g, "Failed".toUpperCase(), panelX , GameManager.screenHeight / 2 - BitmapCacher.spareBitmap33.getHeight() * 0.32f, font, 1.4f);

        // Each row draws its bitmap at statsX and its label at 7% of the row width, vertically
        // centred at scale 0.7.
        for (int i = 0; i < rowY.length; i++) {
            Bitmap.drawBitmap(g, BitmapCacher.spareBitmap34, statsX, rowY[i]);
            font.draw(g, labels[i], statsX + BitmapCacher.spareBitmap34.getWidth() * 0.07f, rowY[i] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * 0.7f, 0.7f);
        }

        float scale = 1.2f;
        // Values are drawn half a panel width to the right of statsX at scale 1.2, centred on the
        // same rows as the labels.
        font.draw(g, waveCount + "", statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[0] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, accuracy + " %", statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[1] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, enemiesKilled + "", statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[2] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, deaths + "", statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[3] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        font.draw(g, cashEarned + " ", statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[4] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);

        if (!Game.premiumUnlocked) {
            font.draw(g, goldEarned + " " + GameFont.separator, statsX + BitmapCacher.spareBitmap33.getWidth() * 0.5f, rowY[5] + BitmapCacher.spareBitmap34.getHeight() / 2 - font.getLineHeight() / 2 * scale, scale);
        }

        // Buttons and the selector highlight appear only in state 6, so they are hidden during
        // fades and slides.
        if (state == 6) {
            primaryButton.draw(g);
            secondaryButton.draw(g);
            if (buttonSelector != null)
                buttonSelector.render(g);

        }
    }

    @Override
    public void onTouchDrag(int id, int x, int y) {
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        // A release over a button only advances its frame and plays click sound 157. Navigation
        // happens in onTouchDown.
        if (primaryButton.contains(x, y)) {
            primaryButton.nextFrame();
            SoundManager.playSoundSimple(157, false);
            return;
        } else if (secondaryButton.contains(x, y)) {
            secondaryButton.nextFrame();
            SoundManager.playSoundSimple(157, false);
            return;
        }
    }

}

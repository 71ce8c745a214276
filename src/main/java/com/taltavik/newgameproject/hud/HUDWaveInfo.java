package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

class HUDWaveInfo implements AnimationEventListener {
    /**
     * Timer used to count down the remaining time for a wave.
     */
    public Timer waveTimer;

    /**
     * wave count hud skeleton instance
     */
    public SpineSkeleton skeleton;

    /**
     * whether we are waiting for gameplay to start
     */
    public boolean waitingForStart;

    /**
     * last displayed remaining time (to detect when a new number must be displayed)
     */
    public int lastDisplayedValue;

    /**
     * the position where the wave info must be centered
     */
    public Point centerPosition;
    public boolean disposed = false;

    /**
     * next remaining time after which we must display the next number
     */
    public int displayThreshold;

    /**
     * slots to edit
     */
    public Slot leftDigitSlot;
    public Slot middleDigitSlot;
    public Slot rightDigitSlot;

    /**
     * dictionaries storing images of left, middle & right digits of the counter
     */
    public DictionaryKeyValue leftDigitImages;
    public DictionaryKeyValue middleDigitImages;
    public DictionaryKeyValue rightDigitImages;

    public HUDWaveInfo() {
        // Bitmaps must be cached before the skeleton is built from BitmapCacher.waveHudSkeleton.
        BitmapCacher.loadWaveHud(); // load wave bitmaps
        SoundManager.loadCounterSounds(); // load sounds

        skeleton = new SpineSkeleton(this, BitmapCacher.waveHudSkeleton);
        waitingForStart = true;

        centerPosition = new Point();

        leftDigitSlot = skeleton.skeleton.findSlot("0");
        middleDigitSlot = skeleton.skeleton.findSlot("1");
        rightDigitSlot = skeleton.skeleton.findSlot("2");

        leftDigitImages = new DictionaryKeyValue();
        middleDigitImages = new DictionaryKeyValue();
        rightDigitImages = new DictionaryKeyValue();

        // The skeleton must exist first, because loadDigitImages looks up attachments through it.
        loadDigitImages(leftDigitSlot, leftDigitImages);
        loadDigitImages(middleDigitSlot, middleDigitImages);
        loadDigitImages(rightDigitSlot, rightDigitImages);


    }

    public void releaseResources() {
        if (disposed) return;
        disposed = true;

        if (waveTimer != null) {
            waveTimer.clearDead();
        }
        waveTimer = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (centerPosition != null) {
            centerPosition.dispose();
        }
        centerPosition = null;

        leftDigitSlot = null;
        middleDigitSlot = null;
        rightDigitSlot = null;


        leftDigitImages = null;
        middleDigitImages = null;
        rightDigitImages = null;

        disposed = false;
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
        // ignored here
    }

    /**
     * Chains the sequences: wave start goes show, hold, hide, idle; the countdown goes announce,
     * show, hold, hide, appear, idle.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        if (animationID == Constants.HUD_WAVE_COUNT.waveCompleteInId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveInId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveInId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveOutId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveOutId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveCompleteId, -1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveCompleteOutId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.nextWaveInId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.nextWaveInId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.nextWaveId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.nextWaveId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.nextWaveOutId, 1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.nextWaveOutId) {
            // When the countdown appears, the threshold is set to the time left and the score
            // timer pauses until COUNTDOWN_END resumes it.
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveInSmallId, 1);
            displayThreshold = getRemainingTime();
            ScoreManager.pauseTimer();
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveInSmallId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveSmallId, -1);
        } else if (animationID == Constants.HUD_WAVE_COUNT.waveOutSmallId) {
            skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveCompleteInId, 1);
            showWaveNumber();
            ScoreManager.resumeTimer();
        }
    }


    /**
     * @return remaining time (in seconds)
     */
    public final int getRemainingTime() {
        // Whole seconds left, cut to int; waveTimer must be non-null.
        return (int) (waveTimer.getDurationSeconds() - waveTimer.getWholeSeconds());
    }

    /**
     * Maps the digits 0..9 to the attachments named "0".."9" for the slot's own entry.
     */
    public final void loadDigitImages(Slot slot, DictionaryKeyValue images) {
        for (int i = 0; i < 10; ++i) {
            // get the attachment of the slot named after the digit
            Attachment attachment = skeleton.skeleton.getAttachment(slot.getData().getIndex(), i + "");

            // put the attachment in a dictionary
            images.put(i, attachment);
        }
    }

    public void deallocate() {
        skeleton.dispose();
    }

    /**
     * Draws the wave info
     *
     * @param polygonSpriteBatch batch the skeleton is drawn with
     */
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (waitingForStart) {
            return;
        }

        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
    }

    /**
     * Convert a number to displayable digits
     *
     * @param value number to be displayed
     */
    public final void setDigits(int value) {
        // Two-digit values use the left and middle slots and blank the right slot; only
        // three-digit values use all three.
        if (value < 10) {
            // get left digit
            Attachment leftDigit = (Attachment) leftDigitImages.get(value);
            leftDigitSlot.setAttachment(leftDigit);
            // clear other digits
            middleDigitSlot.setAttachment(null);
            rightDigitSlot.setAttachment(null);
        } else if (value < 100) {
            //extract left & right digits
            int leftDigitValue = value / 10;
            int rightDigitValue = value % 10;
            // get left digit
            Attachment leftDigit = (Attachment) leftDigitImages.get(leftDigitValue);
            leftDigitSlot.setAttachment(leftDigit);
            // get right digit
            Attachment rightDigit = (Attachment) middleDigitImages.get(rightDigitValue);
            middleDigitSlot.setAttachment(rightDigit);
            // clear third digit
            rightDigitSlot.setAttachment(null);
        } else {
            // enforce safety limit
            if (value > 999) {
                value = 999;
            }
            //extract left, middle & right digits
            int leftDigitValue = value / 100;
            int middleDigitValue = (value % 100) / 10;
            int rightDigitValue = value % 10;
            // get left digit
            Attachment leftDigit = (Attachment) leftDigitImages.get(leftDigitValue);
            leftDigitSlot.setAttachment(leftDigit);
            // get middle digit
            Attachment middleDigit = (Attachment) middleDigitImages.get(middleDigitValue);
            middleDigitSlot.setAttachment(middleDigit);
            // get right digit
            Attachment rightDigit = (Attachment) rightDigitImages.get(rightDigitValue);
            rightDigitSlot.setAttachment(rightDigit);
        }

    }

    public final void updateCenterPosition() {
        centerPosition.x = GameManager.screenWidth * 0.5f;
        centerPosition.y = GameManager.screenHeight * 0.5f;
    }

    public final void showWaveNumber() {
        skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveCompleteInId, 1); // show wave number animation
        // Shows the session count plus one, e.g. a stored count of 0 shows wave 1.
        setDigits(PlayerProfile.getSessionCount() + 1); // wave count starts with 0 in the system, and 1 in the screen
    }

    /**
     * Only the first call does anything; until then draw shows nothing.
     */
    public void start() {
        if (waitingForStart) {
            waitingForStart = false;

            showWaveNumber();
        }
    }

    public void startWaveTimer(float waveDuration) {
        waveTimer = new Timer(waveDuration);
        waveTimer.start();

        // initialise tracking variables
        lastDisplayedValue = 999;

        // announce wave appearance in HUD
        skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveCompleteOutId, 1);
    }

    public final boolean isDisplayingWave() {
        return skeleton.currentAnimationId == Constants.HUD_WAVE_COUNT.waveInSmallId || skeleton.currentAnimationId == Constants.HUD_WAVE_COUNT.waveSmallId || skeleton.currentAnimationId == Constants.HUD_WAVE_COUNT.waveOutSmallId;
    }

    public void update() {
        // manage countdown timer
        if (waveTimer != null) {
            // check completion of wave
            boolean waveTimerCompleted = waveTimer.advanceFrame();
            if (waveTimerCompleted) {
                // announce end of wave
                skeleton.playAnimation(Constants.HUD_WAVE_COUNT.waveOutSmallId, 1);
                waveTimer = null;
            }
        }
        // manage digits
        if (waveTimer != null && isDisplayingWave()) {
            // check remaining time
            int remainingTime = getRemainingTime();
            // acknowledge remaining time if we have passed the display threshold
            if (remainingTime < displayThreshold) {
                // play a tick when the displayed number changes
                if (remainingTime != lastDisplayedValue) {
                    SoundManager.playSoundSimple(367, false);
                }
                // update display with the remaining time
                this.setDigits(remainingTime);
                lastDisplayedValue = remainingTime;
            }
        }

        // maintain information on proper position
        updateCenterPosition();

        // update skeleton (to keep positions synced)
        updateSkeleton();
    }

    public final void updateSkeleton() {
        skeleton.skeleton.setX(centerPosition.x); // set x position
        skeleton.skeleton.setY(centerPosition.y); // set y position
        skeleton.update();
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
        // Nothing to do here
    }


}

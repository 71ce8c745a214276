/*
 * Shows the in-game pause menu on top of the gameplay map, built from a Spine skeleton whose named
 * attachments act as buttons. A touch or key release is hit-tested against the skeleton through
 * the collision helper. Each button only records a pending action and starts a click animation.
 * onAnimationStateComplete then applies the effect when that animation ends. When the exit
 * animation completes it sets exiting, and from then on updateScreen calls handleAction every
 * frame to run the recorded action. Static fields carry the countdown flag and saved pause data
 * across instances, and the constructor calls pause() so the skeleton exists before load or
 * updateScreen run.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.ExtensionManager;

public class ScreenPause extends Screen {
    /**
     * Set when the resume click animation ends and the countdown starts, and cleared when the
     * countdown animation completes; it is static so it can be read without a reference to this
     * screen.
     */
    public static boolean countdownActive = false;
    public static String savedState = null;
    /**
     * Read by pause() to pick the idle animation the panel starts with, and cleared by reset() and
     * resetStaticState().
     */
    public static boolean wasPaused = false;
    public static Gun savedGun = null;
    /**
     * pause() clears this, saveProgress() does nothing while it is null, and releaseSavedState()
     * and deallocate() release it when it is set.
     */
    public static ScreenPauseRestart savedRestart = null;
    public Bone pauseBone;
    public boolean resumeRequested;
    public boolean exitRequested;
    public Slot toggleSlot;
    public Attachment onAttachment;
    public Attachment offAttachment;
    public CollisionSpine collisionSpine;
    public boolean restartRequested;
    public boolean pendingRestart;
    public Bone anchorBone;
    public Bone targetBone;
    public SpineSkeleton skeleton;
    /**
     * Action picked by the last button: 1 from exit_box, 2 from resume_box or onResume, 3 from
     * restart_box, 6 from command 2006, and -999 when a dialog is declined. It is only acted on
     * later, by handleAction.
     */
    public int pendingAction;
    public GameFont font;
    public GUIObject soundToggle;
    public GUIObject musicToggle;
    /**
     * handleAction compares the post-incremented value with 2, so when it starts at 0, actions 1
     * and 3 run on the third call.
     */
    public int waitFrames;
    public Slot iconSlot;
    public Slot labelSlot;
    /**
     * Set when the exit animation completes; after that updateScreen stops updating the skeleton
     * and only calls handleAction.
     */
    public boolean exiting;
    public boolean disposed = false;

    /**
     * Disposes the saved gun and deallocates the saved restart screen, then clears both
     * references, so a second call does nothing.
     */
    public static void releaseSavedState() {
        Gun gun = savedGun;
        if (gun != null) {
            gun.dispose();
        }
        savedGun = null;
        ScreenPauseRestart screenPauseRestart = savedRestart;
        if (screenPauseRestart != null) {
            screenPauseRestart.deallocate();
        }
        savedRestart = null;
    }

    /**
     * Unlike releaseSavedState, this drops the saved gun without disposing it and leaves
     * savedRestart untouched.
     */
    public static void resetStaticState() {
        savedState = null;
        wasPaused = false;
        savedGun = null;
    }

    /**
     * In area mode the index comes from the selected area's level; otherwise it comes from
     * LevelInfo's current level, which must then be set.
     */
    public static int getCurrentLevel() {
        if (LevelInfo.currentGameMode.isAreaMode) {
            return AreaInfo.selectedLevelArea.level.index;
        }
        return LevelInfo.getCurrentLevel().getIndex();
    }

    /**
     * retryScreen is cast to ScreenPause, so it must hold one whenever savedRestart is set.
     * Playing its exit animation leads through exiting to handleAction.
     */
    public static void saveProgress() {
        if (savedRestart == null) {
            return;
        }
        GameManager.currentView.getSubViews().clear();
        PlayerProfile.onRewardClaimed(getCurrentLevel());
        ((ScreenPause) ViewGameplay.retryScreen).skeleton.playAnimation(Constants.pauseAnimConstants.pauseExitId, 1);
    }

    /**
     * Switching the gameplay screen to null removes this overlay. Both resume paths end here: the
     * countdown completing, and pendingAction 2 in handleAction.
     */
    public static void exitPauseScreen() {
        InputToGameMapper.setRemapping(false);
        ViewGameplay.switchScreen(null);
        ControllerManager.resetAll();
        Debug.logInfo("--------------------on exit Anim complete");
        SoundManager.pauseAll();
        MusicManager.stopImmediately();
    }

    @Override
    public void onTouchDown(int pointerID, int x, int y) {
        // The name of the attachment under the point picks the branch; a name that matches no
        // button does nothing.
        String attachname = this.collisionSpine.getAttachmentNameAt(x, y);
        if (attachname.equals("resume_box")) {
            // The request flags are cleared and only the action is recorded; the effect waits for
            // the click animation to complete.
            this.restartRequested = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.pendingAction = 2;
            this.skeleton.playAnimation(Constants.pauseAnimConstants.resumeClickId, 1);
        } else if (attachname.equals("restart_box")) {
            this.restartRequested = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.pendingAction = 3;
            this.skeleton.playAnimation(Constants.pauseAnimConstants.restartClickId, 1);
            ViewGameplay.gameplayTickCount++;
        } else if (attachname.equals("exit_box")) {
            this.restartRequested = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.pendingAction = 1;
            this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseExitId, 1);
        } else if (attachname.equals("sound_box")) {
            // The setting is not flipped here. The animation is chosen from the current state, and
            // its completion flips it: for example, with sound audible the soundOff animation
            // plays, and on completion setSfx(false) is applied.
            if (PlayerProfile.isSfxAudible()) {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.soundOffId, 1);
            } else {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.soundOnId, 1);
            }
        } else if (attachname.equals("music_box")) {
            ExtensionManager.requestAudioFocusAsync(null);
            if (PlayerProfile.isMusicAudible()) {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.musicOffId, 1);
            } else {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.musicOnId, 1);
            }
        } else if (attachname.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.vibrationOffId, 1);
            } else {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.vibrationOnId, 1);
            }
        } else if (attachname.equals("pcBound")) {
            // The pcBound button takes the same path as command 2006.
            onCommand(2006, 0, null);
        }
    }

    @Override
    public void updateScreen() {
        // The selector is updated before the exiting check, so key navigation keeps working while
        // an exit is pending.
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Once exiting, handleAction is polled every frame, because actions 1 and 3 wait a few
        // frames before they act.
        if (this.exiting) {
            handleAction();
            return;
        }
        // The skeleton is placed at the centre of the screen.
        this.skeleton.skeleton.setX(GameManager.screenWidth / 2);
        this.skeleton.skeleton.setY(GameManager.screenHeight / 2);
        // Collision bounds are refreshed after re-centring, so hit tests match where the skeleton
        // is drawn.
        this.collisionSpine.updateBounds();
        this.skeleton.update();
        // The icons are set from the profile every frame, so they stay correct even when a setting
        // is changed outside this screen.
        updateSoundButton();
        updateMusicButton();
        onLayout();
        updateVibrationButton();
        // The pcBound button is taken out of key navigation on every frame while premiumUnlocked
        // is set.
        if (Game.premiumUnlocked) {
            this.buttonSelector.removeButtonByName("pcBound");
        }
        GameGDX gdx = GameGDX.instance;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int command, int buttonIndex, String[] args) {
        // Command 2006 records action 6. The exit animation then sets exiting, and handleAction
        // opens view 517.
        if (command == 2006) {
            this.pendingAction = 6;
            this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseExitId, 1);
        } else if (command == 1) {
            if (buttonIndex == 0) {
                this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseExitId, 1);
            } else {
                // -999 matches no branch in handleAction, so a declined dialog cancels the action,
                // and the panel goes back to its idle animation.
                this.pendingAction = -999;
                reverseExitAnim();
            }
        } else if (command == 3) {
            if (buttonIndex == 0) {
                // The reward is claimed only when getCurrentLevel has a source, either a current
                // level or area mode.
                if (LevelInfo.getCurrentLevel() != null || LevelInfo.currentGameMode.isAreaMode) {
                    PlayerProfile.onRewardClaimed(getCurrentLevel());
                }
                this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseExitId, 1);
            } else {
                this.pendingAction = -999;
                reverseExitAnim();
            }
        } else if (command == 4) {
            if (buttonIndex == 0) {
                // For command 4, index 0 asks for the in-game life gadget's credit cost, or, once
                // that gadget is maxed, shows a dialog with its maximum count and plural name.
                if (!InformationCenter.isMaxed(StoreConstants.Gadgets.lifeGadget)) {
                    ShopManagerV2.getCreditCost(StoreConstants.Gadgets.lifeGadget + "InGame", 100, 0);
                } else {
                    PlatformService.showInfoDialog("Sorry.", "Maximum " + InformationCenter.getMaxLevel(StoreConstants.Gadgets.lifeGadget + "InGame") + " " + InformationCenter.getPluralName(StoreConstants.Gadgets.lifeGadget + "InGame") + " allowed.");
                }
            }
        } else if (command == 5 && buttonIndex == 0) {
            // For command 5, only index 0 requests the bullets gadget cost; other indexes are
            // ignored.
            ShopManagerV2.getCreditCost(StoreConstants.Gadgets.bulletsGadget, 100, 1);
        }
    }

    /**
     * Runs the recorded action once the exit animation has finished. Action 2 runs at once, 1 and
     * 3 wait on waitFrames, 6 pushes view 517 and clears the view stack, and any other value, such
     * as -999, returns without acting.
     */
    public final void handleAction() {
        int i = this.pendingAction;
        if (i != 2) {
            if (i != 3) {
                if (i == 1) {
                    if (this.waitFrames++ < 2) {
                        return;
                    }
                    // Action 1 drops the checkpoint, refills lives when none are left, resets
                    // laser statics, and resets progress when no profile is loaded.
                    ViewGameplay.checkpointInfo = null;
                    if (PlayerProfile.getLives() <= 0) {
                        PlayerProfile.resetLives();
                    }
                    Laser.resetStatic();
                    if (!PlayerProfile.profileLoaded) {
                        PlayerProfile.resetProgress();
                    }
                    // Coins earned in this level are taken off the total: for example, 500 total
                    // with 120 from this level leaves 380.
                    ScoreManager.setCoins(ScoreManager.getCoins() - ScoreManager.getLevelCoins());
                    Game.ready = false;
                    // Game.ready is cleared before view 505 is pushed; then the bullets are
                    // disposed and the game data is reloaded.
                    Game.pushView(505);
                    CustomBulletManager.getInstance().dispose();
                    GameData.loadData();
                    return;
                }
                if (i != 6) {
                    return;
                }
                Game.ready = false;
                Game.pushView(517);
                StackOfViewsEntered.clearStack();
                return;
            }
            if (this.waitFrames++ < 2) {
                return;
            }
            // Action 3 refills lives and clears the checkpoint, then leaves gameplay through
            // exitGameplay(false) rather than pushing a view.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.exitGameplay(false);
            if (!PlayerProfile.profileLoaded) {
                PlayerProfile.resetProgress();
            }
        } else {
            exitPauseScreen();
        }
    }

    public void onLayout() {
    }

    /**
     * Besides the skeleton attachment, this sets both GUI toggles' frame index from the profile: 1
     * when muted and 0 when audible.
     */
    public void updateMusicButton() {
        if (PlayerProfile.isMusicAudible()) {
            this.skeleton.skeleton.setAttachment("music", "MUSIC");
        } else {
            this.skeleton.skeleton.setAttachment("music", "MUSIC_off");
        }
        if (this.musicToggle != null) {
            this.musicToggle.frameIndex = !PlayerProfile.isMusicAudible() ? 1 : 0;
        }
        if (this.soundToggle != null) {
            this.soundToggle.frameIndex = !PlayerProfile.isSfxAudible() ? 1 : 0;
        }
    }

    public final void reverseExitAnim() {
        // A loop count of -1 loops the idle animation, taking the panel back to its idle pose.
        this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseIdleId, -1);
    }

    /**
     * After a toggle animation ends, the settings idle animation is looped with a count of -1.
     */
    public final void reverseToggleAnim() {
        this.skeleton.playAnimation(Constants.pauseAnimConstants.settingIdleId, -1);
    }

    public void updateSoundButton() {
        if (PlayerProfile.isSfxAudible()) {
            this.skeleton.skeleton.setAttachment("sound", "SOUND");
        } else {
            this.skeleton.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void updateVibrationButton() {
        if (PlayerProfile.vibrationEnabled) {
            this.skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            this.skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    /**
     * The saved restart screen is deallocated, but the static reference is kept; the rest goes
     * through the shared Deallocator.
     */
    @Override
    public void deallocate() {
        ScreenPauseRestart screenPauseRestart = savedRestart;
        if (screenPauseRestart != null) {
            screenPauseRestart.deallocate();
        }
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // The flag is held for the duration of the release, so a nested call returns at once; it
        // is cleared at the end, so a later call releases again.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        this.pauseBone = null;
        this.iconSlot = null;
        this.toggleSlot = null;
        this.onAttachment = null;
        this.offAttachment = null;
        // The collision helper is released and the skeleton disposed before their references are
        // dropped.
        CollisionSpine collisionSpine = this.collisionSpine;
        if (collisionSpine != null) {
            collisionSpine.release();
        }
        this.collisionSpine = null;
        this.anchorBone = null;
        this.targetBone = null;
        this.labelSlot = null;
        SpineSkeleton spineSkeleton = this.skeleton;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        this.skeleton = null;
        super.releaseResources();
        this.disposed = false;
    }

    @Override
    public void onAnimationStateComplete(int animID) {
        // Every button's effect is applied here, keyed by which animation finished.
        if (animID == Constants.pauseAnimConstants.resumeClickId) {
            // The countdown animation is selected by its hashed name, and countdownActive stays
            // true until an animation with countdownId completes.
            this.skeleton.setAnimation(PlatformService.hashString("countdown"), false);
            countdownActive = true;
        } else if (animID == Constants.pauseAnimConstants.pauseExitId) {
            // The exit animation only sets the flag; updateScreen then hands control to
            // handleAction.
            this.exiting = true;
        } else if (animID == Constants.pauseAnimConstants.countdownId) {
            exitPauseScreen();
            countdownActive = false;
        } else if (animID == Constants.pauseAnimConstants.restartClickId) {
            // Restart is applied as soon as its click animation ends, without going through
            // exiting. It also zeroes the level coins after taking them off the total.
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLives();
            }
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.exitGameplay(false);
            if (!PlayerProfile.profileLoaded) {
                PlayerProfile.resetProgress();
            }
            ScoreManager.setCoins(ScoreManager.getCoins() - ScoreManager.getLevelCoins());
            ScoreManager.setLevelCoins(0);
            CustomBulletManager.getInstance().dispose();
        } else if (animID != Constants.pauseAnimConstants.musicOffId && animID != Constants.pauseAnimConstants.musicOnId) {
            if (animID != Constants.pauseAnimConstants.soundOffId && animID != Constants.pauseAnimConstants.soundOnId) {
                if (animID == Constants.pauseAnimConstants.vibrationOffId || animID == Constants.pauseAnimConstants.vibrationOnId) {
                    PlayerProfile.vibrationEnabled = !PlayerProfile.vibrationEnabled;
                    updateVibrationButton();
                    reverseToggleAnim();
                    return;
                }
                return;
            }
            // The sfx setting is flipped, the icon is refreshed, and sounds that are already
            // playing are stopped.
            PlayerProfile.setSfx(!PlayerProfile.isSfxAudible());
            updateSoundButton();
            SoundManager.stopAllSounds();
            reverseToggleAnim();
        } else {
            // The music setting is flipped through setMusic with a callback that refreshes the
            // icons and pauses the music. The toggle animation is sent back to idle without
            // waiting for that callback.
            PlayerProfile.setMusic(!PlayerProfile.isMusicAudible(), true, new Runnable() {
                @Override
                public void run() {
                    ScreenPause.this.updateMusicButton();
                    MusicManager.pauseMusic();
                }
            });
            reverseToggleAnim();
        }
    }

    @Override
    public void load() {
        // Stops the music, plays the pause screen idle animation once, and marks the game ready.
        MusicManager.stopMusic();
        this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseScreenIdleId, 1);
        Game.ready = true;
    }

    @Override
    public void reset() {
        // Clears the ready flag, the restart flags, and wasPaused, so the next pause() starts from
        // the pause screen idle animation.
        Game.ready = false;
        this.pendingRestart = false;
        this.restartRequested = false;
        wasPaused = false;
    }

    @Override
    public void pause() {
        BitmapCacher.loadPauseScreen();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        this.collisionSpine = new CollisionSpine(this.skeleton.skeleton);
        if (this.font == null) {
            this.font = Game.fontGroup2;
        }
        savedRestart = null;
        // When wasPaused is set, the panel starts in its idle pose instead of the pause screen
        // idle animation.
        if (!wasPaused) {
            this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseScreenIdleId, 1);
        } else {
            this.skeleton.playAnimation(Constants.pauseAnimConstants.pauseIdleId, 1);
        }
    }

    @Override
    public void onKey(int key) {
        // Key 122 is ignored before it reaches the selector.
        if (key == 122) {
            return;
        }
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(key);
            // A press of key 118 passes the selected button's position to onTouchUp, which does
            // nothing here. The release passes it to onTouchDown, so a key acts on release.
            if (key == 118 && this.buttonSelector.getSelectedButton() != null) {
                onTouchUp(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onKeyRelease(int key) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(key);
            if (key == 118 && this.buttonSelector.getSelectedButton() != null) {
                onTouchDown(0, (int) this.buttonSelector.getSelectedButton().getX(), (int) this.buttonSelector.getSelectedButton().getY());
            }
        }
    }

    @Override
    public void onResize(int width, int height) {
        ButtonSelector buttonSelector = this.buttonSelector;
        if (buttonSelector != null) {
            buttonSelector.onIdleUpdate(width, height);
        }
    }

    @Override
    public void onTouchDrag(int pointerID, int x, int y) {
    }

    @Override
    public void onResume() {
        // Unless the countdown is already playing, this acts like touching resume; the check keeps
        // a second resume from restarting the countdown.
        if (this.skeleton.currentAnimationId != PlatformService.hashString("countdown")) {
            this.restartRequested = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.pendingAction = 2;
            this.skeleton.playAnimation(Constants.pauseAnimConstants.resumeClickId, 1);
        }
    }

    @Override
    public void onTouchUp(int pointerID, int x, int y) {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch pbg) {
        // The gameplay map stays visible behind the menu.
        ViewGameplay.getInstance().paintMap(pbg);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch pbg) {
        // A black overlay with alpha 100 covers 1.4 times the screen, starting at -0.2 of each
        // side: for a width of 1000 it spans -200 to 1200.
        Bitmap.drawPixel(pbg, (-GameManager.screenWidth) * 0.2f, (-GameManager.screenHeight) * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.drawSkeleton(pbg, this.skeleton.skeleton);
        Bone b = this.skeleton.skeleton.findBone("restart");
        // Each label is centred on its bone at scale 1.8: half the measured width and half the
        // line height, both scaled, are taken off the bone position.
        ScreenGameOver.scoreFont.draw(pbg, "Restart", b.getWorldX() - ((ScreenGameOver.scoreFont.measureWidth("Restart") / 2.0f) * 1.8f), b.getWorldY() - ((ScreenGameOver.scoreFont.getLineHeight() / 2.0f) * 1.8f), 1.8f);
        Bone b2 = this.skeleton.skeleton.findBone("resume");
        ScreenGameOver.scoreFont.draw(pbg, "Resume", b2.getWorldX() - ((ScreenGameOver.scoreFont.measureWidth("Resume") / 2.0f) * 1.8f), b2.getWorldY() - ((ScreenGameOver.scoreFont.getLineHeight() / 2.0f) * 1.8f), 1.8f);
        Bone b3 = this.skeleton.skeleton.findBone("exit");
        ScreenGameOver.scoreFont.draw(pbg, "Exit", b3.getWorldX() - ((ScreenGameOver.scoreFont.measureWidth("Exit") / 2.0f) * 1.8f), b3.getWorldY() - ((ScreenGameOver.scoreFont.getLineHeight() / 2.0f) * 1.8f), 1.8f);
        // The word "Mission" in the level name is swapped for its localized form, and the name is
        // drawn at scale 1.5.
        String missionName = LevelInfo.getCurrentLevel().getName().replace("Mission", LocalizationManager.localize("Mission"));
        Bone b4 = this.skeleton.skeleton.findBone("missionName");
        ScreenGameOver.scoreFont.draw(pbg, missionName, b4.getWorldX() - ((ScreenGameOver.scoreFont.measureWidth(missionName) / 2.0f) * 1.5f), b4.getWorldY() - ((ScreenGameOver.scoreFont.getLineHeight() / 2.0f) * 1.5f), 1.5f);
    }

    /**
     * pause() is called here so the skeleton and collision helper exist before any other call.
     */
    public ScreenPause(int id, GameView gv) {
        super(id, gv, "ScreenPause");
        pause();
    }
}

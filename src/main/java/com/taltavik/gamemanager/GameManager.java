/*
 * Sits between the platform's callbacks and the active GameView. Each frame, update, paint,
 * paint3D and paintGUI drive currentView and its list of GuiSubGameView layers, where the last
 * layer is the topmost. Input callbacks go to the topmost layer, to every layer, or to the main
 * view when no layers exist, depending on the event. Many entry points have two branches, chosen
 * by a featureEnabled entry: one wraps the work in a try/catch that logs and reports any
 * Throwable, the other runs unguarded and sometimes adds extra checks. Touch presses are offered
 * first to DynamicConfigClient and ExtensionGDX, and touchConsumed carries a press that was taken
 * over to its release. Update and paint are timed in nanoseconds and shown as microsecond stats,
 * and a device UUID is loaded from Storage or hashed from a seed built out of input coordinates.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PostNotificationRuntimePermissionManager;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

public class GameManager {
    /**
     * Recomputed on every update that gets past the dialog check, from the camera's world width;
     * offsetY is set at the same time from Utility.cameraHeight(). Both keep their last values
     * while a dialog box is showing.
     */
    public static float offsetX;

    public static float offsetY;
    public static int requestedViewId;
    /**
     * Assigned as the first step of the constructor and cleared by reset(), so it refers to the
     * most recently built manager.
     */
    public static GameManager instance;
    public static int screenHeight;
    public static int screenWidth;
    public static boolean platformReady;
    /**
     * Id passed to SoundManager.loadSound for the click sound. It is 0 until reset() sets it to 1,
     * and the constructor uses whatever value is current.
     */
    public static int clickSoundId;
    public static Camera2D camera;
    public static boolean debugEnabled;
    public static GameView currentView;
    /**
     * True once a UUID has been read or generated. While it is false, recordInput appends input
     * coordinates to uuidSeed.
     */
    public static boolean uuidKnown;
    public static String uuidSeed;
    public static String uuid;
    public static boolean active = true;
    public static boolean needsSoundReset;

    public static int launchCount; // number of launches

    public static boolean firstLaunch = true;
    public static int previousViewId;
    /**
     * Indexed flags for the entry points that have two branches (0 update, 1 paint, 3 paint3D, 4
     * pause, 5 resume, 11 drag, 12 swipe, 13 back, 14 text, 15 selection). True selects the
     * try/catch branch, which logs and reports a Throwable instead of letting it propagate.
     */
    public static boolean[] featureEnabled = new boolean[17];

    /**
     * Microsecond duration of the last sampled update; paint adds it to paintTimeUs for the
     * TotalFrameTime stat.
     */
    public long updateTimeUs;
    /**
     * Shared start stamp. update and paint each overwrite it at their start and subtract it at
     * their end within the same call.
     */
    public long updateStartNs;
    public long paintTimeUs;
    /**
     * Started in the constructor. Its advanceFrame and getElapsedFrames results decide on which
     * frames the update and paint times are sampled again, so the stats do not change every frame.
     */
    public Timer timer = new Timer(2f);
    /**
     * Game.volume captured by pauseMusicAndSounds and written back by resumeMusicAndSounds.
     */
    public float savedGameVolume;
    /**
     * Set when DynamicConfigClient takes a press, so that the matching release is not passed on to
     * the view. It is cleared on every release.
     */
    public boolean touchConsumed = false;
    /**
     * Created only when Game.clearDataEnabled is set; paintGUI and onPointerPressed skip it while
     * it is null.
     */
    public GUIObject clearButton;

    public GameManager() {
        try {
            // Published before anything else, so code that reaches GameManager.instance during the
            // later steps already sees this object.
            instance = this;
            camera = new Camera2D();
            SoundManager.loadSound(clickSoundId, "/audio/click.wav");
            platformReady = PlatformService.isSupported();

            // Presence is tested with a null default, so a missing key can be told apart from any
            // stored value.
            uuidKnown = Storage.getString("UUID", null) != null;
            if (uuidKnown) {
                uuid = Storage.getString("UUID", "");
            } else {
                // With no stored UUID, one is generated at once from the current uuidSeed. That
                // also sets uuidKnown, so recordInput adds nothing to the seed afterwards unless
                // reset() clears the flag.
                generateUuid();
            }

            timer.start();
            if (Game.clearDataEnabled) {
                clearButton = GUIObject.createText(66,
                        "clear",
                        100,
                        300,
                        100,
                        100);
            }

        } catch (Throwable e) {
            Debug.logThrowable("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    /**
     * Raises the flag before stopping sounds; the flag stays raised until clearSoundReset is
     * called.
     */
    public static void resetSound(int id) {
        needsSoundReset = true;
        SoundManager.stopAllSounds();
    }

    /**
     * Hashes the accumulated seed, marks the id as known and stores it under "UUID", where the
     * constructor looks for it on the next launch.
     */
    public static void generateUuid() {

        uuid = PlatformService.hashWithSalt(uuidSeed);
        uuidKnown = true;
        Storage.putString("UUID", uuid);

    }

    /**
     * Both sizes are read straight from GameGDX.instance, so that instance must already exist.
     */
    public static int getGameWidth() {

        return GameGDX.instance.width;
    }

    public static int getGameHeight() {
        return GameGDX.instance.height;
    }

    /**
     * Clears only the statics listed here; camera, feature flags, offsets and launch data keep
     * their values.
     */
    public static void reset() {
        instance = null;
        platformReady = false;
        clickSoundId = 1;
        currentView = null;
        uuidKnown = false;
        uuidSeed = "";
        uuid = "";

    }

    public static void clearSoundReset() {
        needsSoundReset = false;
    }

    public static void onScreenResize(float width, float height) {

    }

    /**
     * A dialog box blocks the whole step, so views, offsets and timing stats all stay frozen until
     * it closes.
     */
    public void update() {
        if (AndroidDialogbox.isShowing) return;
        if (camera != null && camera.screenViewport != null) {
            // Centres on 640. A world width of 1280 gives an offset of 0, and 1600 gives 640 - 800
            // = -160.
            offsetX = 640 - camera.screenViewport.getWorldWidth() * 0.5f;
            offsetY = Utility.cameraHeight();
        }
        // Unlike the guarded branch, the unguarded branch also skips the main view while
        // ExtensionGDX reports a blocking view.
        if (featureEnabled[0]) {
            try {

                updateStartNs = now();
                if (currentView != null) {
                    // Layers run from last (topmost) to first. The main view runs only when there
                    // are no layers, so an open layer pauses the view beneath it.
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).processFrame();
                    }
                    if (currentView.subViews.size() <= 0) {
                        currentView.processFrame();
                    }
                } else {
                    Debug.logWithLevel("Game.update:->currentCanvas null", (short) 64);
                }
                // The update time is stored only on frames where advanceFrame returns true; on
                // other frames the previous value stays.
                if (timer.advanceFrame()) {
                    updateTimeUs = (now() - updateStartNs) / 1000;
                }
                Debug.updateViews();
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_UPDATE", e);
                PlatformService.reportError("GAME_MANAGER_UPDATE", e);
            }
        } else {

            updateStartNs = now();
            if (currentView != null) {
                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                    ((GuiSubGameView) currentView.subViews.get(i)).processFrame();
                }
                if (!ExtensionGDX.hasBlockingView()
                        && currentView.subViews.size() <= 0) {
                    currentView.processFrame();
                }

            } else {
                Debug.logWithLevel("Game.update:->currentCanvas null", (short) 64);
            }
            if (timer.advanceFrame()) {
                updateTimeUs = (now() - updateStartNs) / 1000;
            }
            Debug.updateViews();

        }
    }

    /**
     * The text goes to the main view only, never to layers, and Debug receives it as well whether
     * or not a view exists. featureEnabled[14] selects the guarded branch.
     */
    public void onTextInput(int status, String input) {

        if (featureEnabled[14]) {
            try {

                if (currentView != null) {
                    currentView.onTextInput(status, input);

                } else {
                    Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onTextInput(status, input);
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_USER_INPUT", e);
                PlatformService.reportError("GAME_MANAGER_USER_INPUT", e);
            }
        } else {

            if (currentView != null) {
                currentView.onTextInput(status, input);

            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onTextInput(status, input);
        }

    }

    /**
     * Routes dialog results. Event 2006 and Constants.requestCode1 are handled here, and every
     * other id goes to the current view's onCommand. Only the unguarded branch also handles the
     * notification-permission event. Both handled ids read args[0], so args must hold at least one
     * element.
     */
    public void onUserSelection(int eventID, int selectedIndex, String[] args) {

        if (featureEnabled[15]) {
            try {

                if (eventID == 2006) {

                    String id = args[0];
                    GUIButtonAbstract button;
                    // The entity found under args[0] is cast without a type check; a lookup that
                    // finds nothing is allowed and skips the reload.
                    button = (GUIButtonAbstract) PolygonMap.entitiesByName.get(id);
                    if (button != null) {
                        button.reloadSettings();
                    }
                    // Index 1 returns before the purchase action and before Debug.onTouchDown, so
                    // Debug never sees that choice.
                    if (selectedIndex == 1) {
                        return;
                    }

                    ShopManagerV2.handlePurchaseAction(2006, args);
                } else if (eventID == Constants.requestCode1) {
                    String id = args[0];
                    // Index 0 counts as "buy": it is tracked and then purchased. Any other index
                    // is tracked as "close" and resets the shop manager.
                    if (selectedIndex == 0) {
                        ShopManagerV2.trackInsufficientCreditsClick(id, "buy");
                    } else {
                        ShopManagerV2.trackInsufficientCreditsClick(id, "close");
                    }
                    if (selectedIndex == 0) {
                        InformationCenter.purchaseItem(id, 100, 2, 1);
                    } else {
                        ShopManagerV2.reset();
                    }
                } else {
                    if (currentView != null) {
                        currentView.onCommand(eventID, selectedIndex, args);

                    } else {
                        Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                    }
                }
                Debug.getInstance().onTouchDown(eventID, selectedIndex);
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_USER_SELECTION", e);
                PlatformService.reportError("GAME_MANAGER_USER_SELECTION", e);
            }
        } else {

            // Index 0 asks for the notification permission; other indexes do nothing more than the
            // Debug call at the end.
            if (eventID == PostNotificationRuntimePermissionManager.notificationId) {
                if (selectedIndex == 0) {
                    NotificationManager.requestNotificationPermission();
                }

            } else if (eventID == 2006) {

                String id = args[0];
                GUIButtonAbstract button;
                button = (GUIButtonAbstract) PolygonMap.entitiesByName.get(id);
                if (button != null) {
                    button.reloadSettings();
                }
                if (selectedIndex == 1) {
                    return;
                }

                ShopManagerV2.handlePurchaseAction(2006, args);
            } else if (eventID == Constants.requestCode1) {
                String id = args[0];
                if (selectedIndex == 0) {
                    ShopManagerV2.trackInsufficientCreditsClick(id, "buy");
                } else {
                    ShopManagerV2.trackInsufficientCreditsClick(id, "close");
                }
                if (selectedIndex == 0) {
                    InformationCenter.purchaseItem(id, 100, 2, 1);
                } else {
                    ShopManagerV2.reset();
                }
            } else {
                if (currentView != null) {
                    currentView.onCommand(eventID, selectedIndex, args);

                } else {
                    Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }
            Debug.getInstance().onTouchDown(eventID, selectedIndex);
        }
    }

    /**
     * The controller argument is not read; any call passes onControllerDisconnected to the current
     * view.
     */
    public void onControllerEvent(Controller controller) {
        if (currentView != null) {
            currentView.onControllerDisconnected();
        }
    }

    /**
     * Monotonic nanoseconds. Differences are divided by 1000 to give microseconds, e.g. 2,500,000
     * ns becomes 2500.
     */
    public long now() {
        return System.nanoTime();
    }

    /**
     * Every layer receives onPointerDown from top to bottom, and none can stop the others; the
     * main view gets it only when there are no layers. featureEnabled[12] selects the guarded
     * branch.
     */
    public void handleSwipe(int direction, int pointer) {

        if (featureEnabled[12]) {
            try {
                if (currentView != null) {
                    if (currentView.subViews.size() > 0) {
                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentView.subViews.get(i)).onPointerDown(direction, pointer);
                        }
                    } else {
                        currentView.onPointerDown(direction, pointer);
                    }
                } else {
                    Debug.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onTouchUp(direction, pointer);
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_HANDLE_SWIPE", e);
                PlatformService.reportError("GAME_MANAGER_HANDLE_SWIPE", e);
            }
        } else {
            if (currentView != null) {
                if (currentView.subViews.size() > 0) {
                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).onPointerDown(direction, pointer);
                    }
                } else {
                    currentView.onPointerDown(direction, pointer);
                }
            } else {
                Debug.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onTouchUp(direction, pointer);
        }
    }

    public void onKeyPressed(int keycode, int repeat) {
        // With Debug on, this keycode drops all atlases before any other handling, and the key is
        // then processed as usual.
        if (keycode == 178) {
            if (Debug.enabled) {
                Bitmap.disposeAllAtlases();
            }
        }

        // If ExtensionGDX takes the key, nothing else runs, including recordInput and Debug.
        if (ExtensionGDX.onKeyDown(keycode)) return;
        if (currentView != null) {
            // While the debug config panel is open, the view is skipped and only a log line is
            // written.
            if (currentView == null || (Debug.enabled && DebugConfigView.panelOpen)) {
                Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
            } else {
                // Only the topmost layer gets the key; the main view gets onPointerUp(keycode,
                // repeat) only when there are no layers.
                if (currentView.subViews.size() > 0) {
                    GuiSubGameView currentView = (GuiSubGameView) GameManager.currentView.subViews.get(
                            GameManager.currentView.subViews.size() - 1);
                    currentView.handleKeyDown(keycode);
                } else {
                    GameManager.currentView.onPointerUp(keycode, repeat);
                }
            }
        } else {
            Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
        }
        // The keycode is passed as both coordinates, so while no UUID is known, key presses also
        // feed the seed.
        recordInput(keycode, keycode);
        Debug.getInstance().onKeyDown(keycode, repeat);

    }

    public void onKeyReleased(int keycode, int repeat) {
        // An ExtensionGDX claim returns before the view, Debug and the back-key check below.
        if (ExtensionGDX.onKeyUp(keycode)) return;
        if (GameManager.currentView != null) {
            if (GameManager.currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {
                if (GameManager.currentView.subViews.size() > 0) {
                    GuiSubGameView currentView = (GuiSubGameView) GameManager.currentView.subViews.get(
                            GameManager.currentView.subViews.size() - 1);
                    currentView.handleKeyUp(keycode);
                } else {
                    GameManager.currentView.onPointerMoved(keycode, repeat);
                }
            } else {
                Debug.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);
            }
        } else {
            Debug.logWithLevel("Game.keyReleased:->currentCanvas null", (short) 64);
        }
        // Debug gets the release even when the view was skipped or missing.
        Debug.getInstance().onTouchDragged(keycode, repeat);
        // both key codes are treated as back key presses
        if (keycode == 122) {
            onBackKey();
        } else if (keycode == 131) {
            onBackKey();

        }

    }

    /**
     * Only the topmost layer, or the main view when there are none, sees mouse movement; nothing
     * happens while the debug panel is open.
     */
    public void onMouseMoved(int x, int y) {
        if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {
            if (currentView.subViews.size() > 0) {
                GuiSubGameView currentView = (GuiSubGameView) GameManager.currentView.subViews.get(
                        GameManager.currentView.subViews.size() - 1);
                currentView.onPointerMoved2(x, y);
            } else {
                currentView.mouseMoved(x, y);
            }
        }
    }

    /**
     * Only the topmost layer gets onBackPressed. featureEnabled[13] selects the guarded branch,
     * which lacks the DynamicConfigClient check.
     */
    public void onBackKey() {
        if (featureEnabled[13]) {
            try {
                if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {
                    if (currentView.subViews.size() > 0) {
                        //removing the top most layer
                        if (currentView.subViews.size() - 1 >= 0) {
                            ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackPressed();
                        }
                    } else {
                        currentView.onBackPressed();
                    }
                } else {
                    Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                }
                // Debug is told about the back press as keycode 131 on every call, including when
                // no view handled it.
                Debug.getInstance().onKeyDown(131, 0);
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_BACK_KEY", e);
                PlatformService.reportError("GAME_MANAGER_BACK_KEY", e);
            }
        } else {
            // A showing dynamic config popup takes the back key through a synthetic press at
            // (-999, -999), and the view never sees it.
            if (DynamicConfigClient.isAnyShowing()) {
                DynamicConfigClient.handleTouchPressed(-999, -999);
                return;
            }
            if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {
                if (currentView.subViews.size() > 0) {
                    //removing the top most layer
                    if (currentView.subViews.size() - 1 >= 0) {
                        ((GuiSubGameView) currentView.subViews.get(currentView.subViews.size() - 1)).onBackPressed();
                    }
                } else {
                    currentView.onBackPressed();
                }
            } else {
                Debug.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onKeyDown(131, 0);
        }
    }

    public void paint(PolygonSpriteBatch batch, final float alpha) {

        if (featureEnabled[1]) {
            try {
                updateStartNs = now();
                if (currentView != null) {
                    // Paint state is reset before the main view draws, so each frame starts from
                    // the same state.
                    Bitmap.resetPaintState();
                    currentView.renderGame(batch, alpha);
                    // Layers draw from first to last after the main view, so the last layer ends
                    // up on top, matching the top-first order used for input. Null entries are
                    // skipped.
                    for (int i = 0; i < currentView.subViews.size(); i++) {
                        if (currentView.subViews.get(i) != null) {
                            ((GuiSubGameView) currentView.subViews.get(i)).renderGame(batch, alpha);
                        }
                    }
                } else {
                    Debug.logWithLevel("Game.paint:->currentCanvas null", (short) 64);
                    // With no view, the color buffer is cleared, so the frame is blank instead of
                    // holding old pixels.
                    Bitmap.clearColorBuffer();
                    Bitmap.resetPaintState();
                }

                // Paint time is sampled again only when getElapsedFrames() is 0.
                if (timer.getElapsedFrames() == 0) {
                    paintTimeUs = (now() - updateStartNs) / 1000;
                }

                if (DebugScreenDisplay.showKStats) {
                    DebugScreenDisplay.logKStat("rc", GameGDX.instance.spriteBatch.renderCalls);
                }
                DebugScreenDisplay.logKStat("UpdateTime us", updateTimeUs);
                DebugScreenDisplay.logKStat("PaintTime us", paintTimeUs);
                // Shown as text, e.g. 3000 + 5000 gives "8000 / 16666".
                DebugScreenDisplay.logKStat("TotalFrameTime us",
                        (paintTimeUs + updateTimeUs) + " / 16666");
                Debug.renderViews(batch);

            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_PAINT", e);
                PlatformService.reportError("GAME_MANAGER_PAINT", e);
            }
        } else {
            updateStartNs = now();
            if (currentView != null) {
                Bitmap.resetPaintState();
                if (currentView != null) {
                    currentView.renderGame(batch, alpha);
                }
                for (int i = 0; i < currentView.subViews.size(); i++) {
                    if (currentView.subViews.get(i) != null) {
                        ((GuiSubGameView) currentView.subViews.get(i)).renderGame(batch, alpha);
                    }
                }
            } else {
                Debug.logWithLevel("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.clearColorBuffer();
                Bitmap.resetPaintState();
            }
            if (timer.getElapsedFrames() == 0) {
                paintTimeUs = (now() - updateStartNs) / 1000;
            }

            if (DebugScreenDisplay.showKStats) {
                DebugScreenDisplay.logKStat("rc", GameGDX.instance.spriteBatch.renderCalls);
            }
            DebugScreenDisplay.logKStat("UpdateTime us", updateTimeUs);
            DebugScreenDisplay.logKStat("PaintTime us", paintTimeUs);
            DebugScreenDisplay.logKStat("TotalFrameTime us",
                    (paintTimeUs + updateTimeUs) + " / 16666");
            Debug.renderViews(batch);

        }

    }

    /**
     * Only the main view renders 3D; layers take no part. featureEnabled[3] selects the guarded
     * branch.
     */
    public void paint3D(ModelBatch g) {
        if (featureEnabled[3]) {
            try {

                if (currentView != null) {
                    currentView.render3D(g);
                } else {
                    Debug.logWithLevel("Game.paint3D:->currentCanvas null", (short) 64);
                }
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_PAINT_3D", e);
                PlatformService.reportError("GAME_MANAGER_PAINT_3D", e);
            }
        } else {
            if (currentView != null) {
                currentView.render3D(g);
            } else {
                Debug.logWithLevel("Game.paint3D:->currentCanvas null", (short) 64);
            }

        }
    }

    public void paintGUI(PolygonSpriteBatch g) {
        if (currentView != null) {
            currentView.renderUI(g);
            // The extension overlay is drawn between the main view's UI and the layers' UI, so
            // layers cover it.
            ExtensionGDX.renderOverlay(g);
            for (int i = 0; i < currentView.subViews.size(); i++) {
                ((GuiSubGameView) currentView.subViews.get(i)).renderUI(g);
            }

            // A failure in the dynamic config rendering is printed and swallowed, so the debug and
            // test text below still draws.
            try{
                if(!Game.dynamicConfigDisabled)
                    DynamicConfigClient.renderClients(g);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (DebugScreenDisplay.showKStats) {
                DebugScreenDisplay.logKStat("rc_gui", GameGDX.instance.spriteBatch.renderCalls);
            }
        } else {
            ExtensionGDX.renderOverlay(g);
            Debug.logWithLevel("Game.paintGUI:->currentCanvas null", (short) 64);
            // Without a view, the debug overlay, clear button and test text draw only when Debug
            // is enabled.
            if (!Debug.enabled) {
                return;
            }
        }
        Debug.getInstance().renderAll(g);

        if (clearButton != null) {
            clearButton.draw(g);
        }

        if (ExtensionManager.isTestDevice) {
            // Shows how many ads remain until the next popup, e.g. 4 ads shown with
            // subPopUpAfterAdImp 3 gives 3 - (4 % 3) = 2.
            Bitmap.drawText(g, "AdShown = " + AdManager.adsShownCount + " for popup " + (RemoteConfigManager.subPopUpAfterAdImp - (AdManager.adsShownCount % RemoteConfigManager.subPopUpAfterAdImp)), 10, ExtensionGDX.getScreenHeight() * 0.12f);
        }
        if (Debug.enabled || Game.isTestBuild) {
            Bitmap.drawText(g, "" + OfflineLevelWallet.getOfflineLevelCount(), 50, 50);
        }
    }

    /**
     * Sound is paused only when a view exists, because pauseMusicAndSounds reads its viewId.
     * featureEnabled[4] selects the guarded branch.
     */
    public void onPause() {
        if (featureEnabled[4]) {
            try{
                if (currentView != null) {
                    currentView.onPause();
                    pauseMusicAndSounds();
                } else {
                    Debug.logWithLevel("Game.pause:->currentCanvas null", (short) 64);
                }
            }catch (Throwable e){
                Debug.logThrowable("GAME_MANAGER_PAUSE", e);
                PlatformService.reportError("GAME_MANAGER_PAUSE", e);
            }
        } else {
            if (currentView != null) {
                currentView.onPause();
                pauseMusicAndSounds();
            } else {
                Debug.logWithLevel("Game.pause:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Precondition: currentView is non-null. Volume is zeroed and saved for every view, but the
     * music pause and sound update are skipped for view ids 500 and 524.
     */
    public final void pauseMusicAndSounds() {
        savedGameVolume = Game.volume;
        Game.volume = 0;
        MusicManager.setMusicVolume(0f);
        if (!(currentView.viewId == 500 || currentView.viewId == 524)) {
            MusicManager.pauseMusic();
            SoundManager.updateSounds();
        }
    }

    /**
     * Every layer gets onTouchDown from top to bottom, with no early stop, and Debug receives the
     * pan. featureEnabled[11] selects the guarded branch.
     */
    public void onPointerDragged(int vx, int x, int y) {
        if (featureEnabled[11]) {
            try {

                if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {

                    if (currentView.subViews.size() > 0) {

                        for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentView.subViews.get(i)).onTouchDown(vx, x, y);
                        }

                    } else {

                        currentView.onTouchDown(vx, x, y);
                    }

                } else {
                    Debug.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
                }
                Debug.getInstance().onPan(vx, x, y);
            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_POINTER_DRAGGED", e);
                PlatformService.reportError("GAME_MANAGER_POINTER_DRAGGED", e);
            }
        } else {
            if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {

                if (currentView.subViews.size() > 0) {

                    for (int i = currentView.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentView.subViews.get(i)).onTouchDown(vx, x, y);
                    }

                } else {

                    currentView.onTouchDown(vx, x, y);
                }

            } else {
                Debug.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().onPan(vx, x, y);
        }
    }

    public void onPointerPressed(int vx, int x, int y) {
        // Inside the clear button, all stored data is wiped and the game refreshed; the press is
        // then still handled below.
        if (clearButton != null && clearButton.contains(x, y)) {
            IAPProduct[] ads = IAP.getProductInfoById(new String[]{"removeads"});
            // Each consume call has its own try, so one failing purchase does not stop the others.
            for (int i = 0; i < ads.length; i++) {
                try {
                    IAP.consumePurchase(ads[i].purchase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            InformationCenter.reset();
            try {
                DynamicConfigClient.clearSavedConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                DynamicConfigClient.clearCachedData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Storage.pendingValues.clear();
            Storage.flushPrefs();
            Storage.persistentPrefs.clear();

            PlatformService.refreshGame();

        }

        // If a dynamic config client takes the press, the flag makes the release skip the view,
        // and this return also skips recordInput and Debug.onTap.
        if(!Game.dynamicConfigDisabled && DynamicConfigClient.handleTouchPressed(x,y)){
            touchConsumed = true;
            return;
        }


        if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {

            if (currentView.subViews.size() > 0) {

                // Sub views get the press from top to bottom until one of them returns true.
                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {

                    // This local variable shadows the static currentView inside the loop. Layers
                    // are asked top-first, and the first one that returns true ends the loop.
                    GuiSubGameView currentView = (GuiSubGameView) GameManager.currentView.subViews.get(i);
                    if (currentView.onPointerDown(vx, x, y)) {
                        break;

                    }

                }

            } else {

                // Without layers, ExtensionGDX gets first refusal; if it claims the touch, the
                // return skips recordInput and Debug.
                if (ExtensionGDX.onTouch(vx, x, y)) return;
                currentView.onTouchDragged(vx, x, y);
            }
        } else if (!ExtensionGDX.onTouch(vx, x, y)) { // an SDK view (a house ad) over no game view still takes it
            Debug.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
        }

        recordInput(x, y);
        Debug.getInstance().onTap(vx, x, y);

    }

    /**
     * Layers release top-first until one returns true. The touchConsumed and ExtensionGDX checks
     * apply only when there are no layers, and the flag is cleared on every path.
     */
    public void onPointerReleased(int vx, int x, int y) {
        if (currentView != null && (!Debug.enabled || !DebugConfigView.panelOpen)) {

            if (currentView.subViews.size() > 0) {

                for (int i = currentView.subViews.size() - 1; i >= 0; i--) {

                    GuiSubGameView currentView = (GuiSubGameView) GameManager.currentView.subViews.get(i);
                    if (currentView.onPointerUp(vx, x, y)) {
                        break;

                    }

                }

            } else {
                // A press taken by the dynamic config, or a release over one of its clients, does
                // not reach the view.
                if(DynamicConfigClient.hitTestClients(x,y) || touchConsumed) {
                    touchConsumed = false;
                    return;
                }

                if (ExtensionGDX.isTouchHandled(vx, x, y)) {
                    touchConsumed = false;
                    return;
                }
                currentView.onTouchUp(vx, x, y);
            }
        } else if (!ExtensionGDX.isTouchHandled(vx, x, y)) {
            Debug.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
        }
        touchConsumed = false;
        Debug.getInstance().onFling(vx, x, y);

    }

    /**
     * Coordinates are appended as decimal text until the seed is longer than 13 characters. For
     * example, (120,45) gives "12045", then (300,600) gives "12045300600" (11 chars), then (7,8)
     * gives 13 chars, which is not yet enough, so the next input triggers generateUuid.
     */
    public void recordInput(int x, int y) {
        if (uuidKnown == false) {
            uuidSeed = uuidSeed + x + y;
        }
        if (uuidKnown == false && uuidSeed.length() > 13) {
            generateUuid();

        }

    }

    /**
     * Sound is resumed only when a view exists, because resumeMusicAndSounds reads its viewId.
     * featureEnabled[5] selects the guarded branch.
     */
    public void onResume() {

        if (featureEnabled[5]) {
            try {

                if (currentView != null) {
                    currentView.onResume();
                    resumeMusicAndSounds();
                } else {
                    Debug.logWithLevel("Game.resume:->currentCanvas null", (short) 64);
                }

            } catch (Throwable e) {
                Debug.logThrowable("GAME_MANAGER_RESUME", e);
                PlatformService.reportError("GAME_MANAGER_RESUME", e);
            }
        } else {
            if (currentView != null) {
                currentView.onResume();
                resumeMusicAndSounds();
            } else {
                Debug.logWithLevel("Game.resume:->currentCanvas null", (short) 64);
            }
        }
    }

    /**
     * Must follow pauseMusicAndSounds; otherwise savedGameVolume still holds its default of 0 and
     * the game volume becomes 0. Views 500 and 524 skip the music and sound calls, matching the
     * pause.
     */
    public final void resumeMusicAndSounds() {
        Game.volume = savedGameVolume;
        MusicManager.applyMusicVolume();
        if (!(currentView.viewId == 500 || currentView.viewId == 524)) {
            // Music resumes only if the player has it enabled, and the SoundManager call runs only
            // when sound effects are audible.
            if (PlayerProfile.isMusicEnabled()) {
                MusicManager.resumeMusic();
            }
            if (PlayerProfile.isSfxAudible()) {

                SoundManager.pauseAll();
            }
        }
    }

    /**
     * The count is stored as text. A missing key is first seeded with "0", and a stored "4"
     * becomes 5. Text that is not a number makes parseInt throw NumberFormatException before the
     * game starts.
     */
    public void recordLaunch() {
        if (Storage.getString("launchCount", null) == null) {
            Storage.putString("launchCount", "0");
        }

        // add one to the count
        int count = Integer.parseInt(Storage.getString("launchCount", "0")) + 1;
        Storage.putString("launchCount", "" + count);
        launchCount = count;

        if (launchCount == 1) firstLaunch = false;

        // The count is written before Game.initialize, so startup code reads this launch's value.
        Game.initialize();
        GameGDX.instance.startGame();

    }

}

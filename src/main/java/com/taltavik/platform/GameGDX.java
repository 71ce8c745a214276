package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GameGDX is the application adapter for libGDX. It does initialization,
 * creates the GameManager and the input mapper. <br>
 * It also has a GameLoop which handles update/paint calls to the GameManager.
 */
@SuppressWarnings({"FieldCanBeLocal", "RedundantIfStatement", "UnusedReturnValue"})
public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener {
    public static long mainThreadId;
    public float averageFrameTime;
    public AxisListener axisListener;
    public final int frameDurationMs = 16, maxCatchUpFrames = 2;
    public final int maxUpdatesPerFrame = 10;
    public Matrix4 spriteMatrix, uiMatrix;
    public int loadingId;
    public long accumulatedMs;
    public RISkeletonRenderer skeletonRenderer;
    public PolygonSpriteBatch spriteBatch;
    public ModelBatch modelBatch;
    public GameManager gameManager;
    public MyGesture gesture;
    public PlatformUtilities platform;
    public int width, height;
    public boolean loaded = false;
    public Random random = new Random();
    public Thread loadingThread;
    public int drawCalls;
    /**
     * Time of last Invoked tick, measured in Milliseconds
     */
    public long lastTickTime;
    /**
     * milliseconds accumulated for the pending fixed updates
     */
    public long accumulator;
    /**
     * the timestamp updated on each render() call to track deltaNanos
     */
    public long lastNanoTime;
    /**
     * the time when the fixed updates of the current frame started
     */
    public long lastRenderTime;
    /**
     * the time when the last frame finished drawing
     */
    public long updateEndNanos;
    public float frameTimeSum;
    public boolean loadingActive = false;
    //DefaultRenderStack
    public static final int LOGIC_PASS = 1, MODEL_PASS = 3, HUD_PASS = 2;
    public int[] renderStack = new int[]{LOGIC_PASS, MODEL_PASS, HUD_PASS};
    public static int viewportOffsetY = -999;
    public boolean ready = false;
    public boolean paused = false;
    public static int viewportOffsetX;
    public long deltaNanos = 1;
    public int frameCounter = 0;
    public float[] tempValues = new float[3];
    public int selectedIndex = -1;
    public Runnable[] callbacks = null;
    public shaderPrecsions precision = shaderPrecsions.mediump;
    public static UserToInputMapper inputMapper;
    public Vector2 touch_pos = new Vector2();

    public enum shaderPrecsions {
        mediump, highp
    }

    public static void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static void runLater(Runnable runnable) {
        synchronized (pendingTasks) {
            pendingTasks.add(runnable);
        }
    }

    public static boolean initialized;
    public static GameGDX instance;
    public static boolean inputReceived = false;
    public static ShaderProgram defaultShader, highpShader;

    public static double pixelFill = 0, textureFill = 0;
    public static GameVibrationQueue vibrationQueue;
    public static int startupStage = 0;

    /**
     * Constructor called from the platform with its utilities
     */
    public GameGDX(PlatformUtilities platform) {
        this.platform = platform;
        loaded = false;
        // A recreate while an earlier instance is still loading stops that loader first. Clearing
        // loadingActive ends its loop, and the interrupt wakes it if it is blocked.
        if (instance != null && instance.loadingThread != null) {
            instance.loadingActive = false;
            instance.loadingThread.interrupt();
            instance.loadingThread = null;
        }
        instance = this;
        vibrationQueue = new GameVibrationQueue();
    }

    // Advances the startup sequence one stage per call and returns true while render() should skip
    // the frame. Stage 2 never advances here, so startup stays there until another caller moves
    // startupStage on; once it reaches 6 this always returns false.
    public final boolean startupStep() {
        if (startupStage >= 6)
            return false;
        switch (startupStage) {
            case 0:
                startupStage++;
                return true;
            case 1:
                startupStage++;
                platform.onDestroy();
                return true;
            case 2:
                // the stage is not advanced here
                return true;
            case 3:
                // The stage is bumped both before and after initGraphics(), so a successful call
                // jumps from 3 to 5 and stage 4 is skipped.
                startupStage++;
                initGraphics();
                startupStage++;
                return true;
            case 4:
                return true;
            case 5:
                startupStage++;
                // Runs one resize with the real backbuffer size after graphics exist, because
                // resize() only touches the viewports once gameManager is set.
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
            default:
                return false;
        }
    }

    // Must run on the render thread, because mainThreadId is taken from the current thread. The
    // order matters: statics are reset before GameManager is built, and the input mapper and both
    // matrices are read from the camera that GameManager creates.
    public final void initGraphics() {
        loadingId = 0;
        mainThreadId = Thread.currentThread().getId();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);
        spriteBatch = new PolygonSpriteBatch();
        spriteBatch.setShader(defaultShader);
        GameGDX.defaultShader = spriteBatch.getShader();

        // The high-precision variant reuses the batch's own shader source with every "mediump"
        // qualifier swapped for "highp", so both programs stay interchangeable on the same batch.
        String fragShader = spriteBatch.getShader().getFragmentShaderSource().replace("mediump", "highp");
        String vertShader = spriteBatch.getShader().getVertexShaderSource();
        GameGDX.highpShader = new ShaderProgram(vertShader, fragShader);
        skeletonRenderer = new RISkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);
        GameManager.screenWidth = getDesignHeight();
        GameManager.screenHeight = getDesignWidth();
        StaticInitializer.resetStatics();
        gameManager = new GameManager();
        inputMapper = new UserToInputMapper(gameManager);
        // These keep references to the camera matrices rather than copies, so later camera updates
        // show up in the passes without reassigning them.
        spriteMatrix = GameManager.camera.worldCamera.combined;
        uiMatrix = GameManager.camera.screenCamera.combined;
        gameManager.recordLaunch();
        initialized = true;
        setCursor();
    }

    public static float previousWidth, currentWidth, widthDelta;

    @Override
    public void resize(int width, int height) {
        if(gameManager != null){
            GameManager.camera.worldViewport.update(width, height, false);
            GameManager.camera.screenViewport.update(width, height, false);
            int vh = GameManager.camera.screenViewport.getScreenHeight();
            // Caps the screen viewport extent at 1.35 times its current value, and never above the
            // window height. For example, with vh 600 and height 800 this gives 800, a difference
            // of 200.
            int vw = (int) Math.min(height, vh * 1.35f);
            int heightAdjustment = vw - vh;
            GameManager.camera.screenViewport.setScreenHeight(vw);
            // -999 marks the offset as unset, so the vertical offset is captured only on the first
            // resize and kept afterwards.
            if (viewportOffsetY == -999) {
                viewportOffsetY = GameManager.camera.screenViewport.getScreenY() - heightAdjustment / 2;
            }
            // A zero-size resize, such as a minimised window, is skipped so the width tracking is
            // not thrown off. widthDelta holds how much the centre reference moved since the last
            // valid resize.
            if (width != 0 && height != 0) {
                currentWidth = 640.0f - (GameManager.camera.screenViewport.getScreenWidth() * 0.5f);
                widthDelta = previousWidth - currentWidth;
                previousWidth = currentWidth;
            }
            viewportOffsetX = (GameManager.camera.worldViewport.getScreenWidth() - GameManager.camera.screenViewport.getScreenWidth()) / 2;
            GameManager.camera.screenViewport.setScreenY(viewportOffsetY);
            Game.touchPosition = GameManager.camera.screenViewport.unproject(Game.touchPosition.set(Game.lastFrameCount, Game.lastLevel));
            Game.dragOffset = GameManager.camera.screenViewport.unproject(Game.dragOffset.set(Game.bundleVersion, Game.ingameCount));
        }
        this.width = width;
        this.height = height;

    }

    @Override
    public void create() {
        startupStage = 0;
    }

    public long nanoTime() {
        return System.nanoTime();
    }

    @Override
    public void render() {
        if (startupStep())
            return;
        platform.showKeyboard();

        // deltaNanos covers the full span between two render calls. It is the denominator for the
        // load ratio passed to updateAverageFrameTime.
        deltaNanos = nanoTime() - lastNanoTime;
        lastNanoTime = nanoTime();

        long currentTime = System.currentTimeMillis();
        long delta = currentTime - lastTickTime;

        // Busy-waits until at least frameDurationMs (16 ms) have passed since the last tick, which
        // caps rendering at about 60 frames per second and keeps a core busy while waiting.
        while (delta < frameDurationMs) {
            currentTime = System.currentTimeMillis();
            delta = currentTime - lastTickTime;
        }
        lastTickTime = currentTime;

        // A gap over 80 ms, such as a resume or a long stall, is treated as one normal frame, so
        // the game does not burst through many catch-up updates.
        if (delta > 80) {
            delta = frameDurationMs;
        }
        accumulatedMs = accumulator += delta;
        lastRenderTime = nanoTime();
        // Runs one fixed 16 ms update per whole step. A remainder of 4 ms or less is dropped. For
        // example, 35 ms gives two updates, leaves 3 ms, and that is discarded.
        while (accumulator >= frameDurationMs) {
            fixedUpdate();
            accumulator -= frameDurationMs;
            if (accumulator <= frameDurationMs / 4)
                accumulator = 0;
        }

        // Tasks queued through runLater are swapped out under the lock and then run in order on
        // the single-thread executor, not on the render thread. executor must have been created by
        // initExecutor first.
        if (pendingTasks.size() > 0) {
            final List<Runnable> snapshot;
            synchronized (pendingTasks) {
                snapshot = new ArrayList<Runnable>(pendingTasks);
                pendingTasks.clear();
            }
            executor.submit(new Runnable() {
                public void run() {
                    if (snapshot.size() > 0) {
                        for (int i = 0; i < snapshot.size(); i++) {
                            snapshot.get(i).run();
                        }
                        snapshot.clear();
                    }
                }
            });
        }
        if (Storage.cacheDirty)
            Storage.flushPrefs();

        renderScene();

        updateEndNanos = nanoTime();
        // Records the share of the frame interval spent on updates and drawing. For example, 8 ms
        // of work in a 16 ms interval gives 0.5.
        updateAverageFrameTime((updateEndNanos - lastRenderTime) / (float) deltaNanos);
    }

    public void renderScene() {
        ExtensionGDX.onFrame(mainThreadId);
        if (GameplayRecorder.enabled)
            GameplayRecorder.nextFrame();
        // Any highp shader switched on with useHighpShader lasts only until the next frame, which
        // restores the default shader first.
        if (precision == shaderPrecsions.highp) {
            spriteBatch.setShader(defaultShader);
            precision = shaderPrecsions.mediump;
        }
        // The fill and draw-call counters restart each frame, so the debug stats describe a single
        // frame.
        pixelFill = textureFill = drawCalls = 0;
        Bitmap.labelCount = 0;
        // Passes run in renderStack order: world, then 3D, then HUD. Putting the HUD last draws it
        // over everything else.
        for (int pass : renderStack) {
            switch (pass) {
                case LOGIC_PASS:
                    if (CamTranslateShake.shaking || CamShakeSpine.isShaking)
                        GameManager.camera.updateCamera();
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(spriteMatrix);
                    gameManager.paint(spriteBatch, 0);
                    spriteBatch.end();
                    break;
                case HUD_PASS:
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(uiMatrix);
                    gameManager.paintGUI(spriteBatch);
                    vibrationQueue.draw(spriteBatch);
                    if (CamTranslateShake.shaking || CamShakeSpine.isShaking)
                        GameManager.camera.renderShake(spriteBatch);
                    spriteBatch.end();
                    break;
                case MODEL_PASS: //3d layer
                    if (modelBatch == null)
                        break;
                    modelBatch.begin(GameManager.camera.worldCamera);
                    // Clears only the depth buffer so that 3D models sort among themselves while
                    // the 2D world already drawn stays visible.
                    Gdx.gl.glClear(256); // clears the depth buffer
                    gameManager.paint3D(modelBatch);
                    modelBatch.end();
                    if (DebugScreenDisplay.showFillStats)
                        DebugScreenDisplay.logFillStat("rc_3D", drawCalls);
                    break;
            }
        }
        if (DebugScreenDisplay.showFillStats) {
            // Fill is reported as a fraction of the 1280x720 design screen area.
            DebugScreenDisplay.logFillStat("pixel_fill (screens)", String.format("%.3f", pixelFill / (getDesignHeight() * getDesignWidth())));
            DebugScreenDisplay.logFillStat("texture_fill (screens)", String.format("%.3f", textureFill / (getDesignHeight() * getDesignWidth())));
            if (DebugScreenRecorder.isRecording()) {
                DebugScreenRecorder.getInstance().renderUI(spriteBatch);
            }

            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(uiMatrix);
            spriteBatch.end();
        }
    }

    public void fixedUpdate() {
        DebugScreenDisplay.particleEffectUpdates = 0;
        DebugScreenDisplay.totalParticleCount = 0;
        // While the loading thread runs, it owns gameManager.update(), so the fixed step skips
        // update here to avoid running it on two threads at once.
        if (!loadingActive) {
            inputMapper.saveAllMappings();
            gameManager.update();
            vibrationQueue.tick();
        }
        if (gesture != null) {
            gesture.detectSwipes();
        }
    }

    /**
     * Sends the "HomePressed" analytics event with the current place and currency.
     */
    public void logHomePressed() {
        if (GameManager.currentView == null) {
            return;
        }
        try {
            DictionaryKeyValue value = new DictionaryKeyValue<>();
            String name = GameManager.currentView.viewName;
            // An empty view name falls back to the view id, so the "place" value is never blank.
            value.put("place", name.equals("") ? "" + GameManager.currentView.viewId : name);
            value.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("HomePressed", value, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
    }

    public void startGame() {
        loaded = true;
    }

    /**
     * Manages loading of resources asynchronously using loadingThread instance
     *
     * @see Thread
     */
    public void startLoadingThread() {
        // loadingId is bumped even when a thread is already active. In that case the call only
        // sets loadingActive again and keeps the existing thread.
        loadingId++;
        loadingActive = true;
        if (loadingThread != null) {
            Debug.logInfo("Loading Thread Already Active for this instance !!");
            return;
        }
        loadingThread = new Thread(loadingId + "" + "_" + System.currentTimeMillis()) {
            @Override
            public void run() {
                while (loadingActive) {
                    try {
                        // A thread that no longer matches loadingThread, for example after it was
                        // replaced or set to null, stops rather than updating alongside the newer
                        // one.
                        if (Thread.currentThread().getId() == loadingThread.getId()) {
                            System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            gameManager.update();
                        } else {
                            Debug.logInfo("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e) {
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        // Hands gameManager.update() back to the fixed step, as ScreenLoading does
                        // when its loading throws; else loadingActive stays set and no update runs.
                        if (loadingThread == Thread.currentThread()) {
                            PlatformService.clearPendingState();
                        }
                        break;
                    }
                }
                System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());
                loadingId = 0;
            }
        };
        loadingThread.start();
    }

    /**
     * Passes a text input result to the GameManager
     *
     * @param msgId {@code Integer}
     * @param msg   {@code String}
     */
    public void handleMessage(int msgId, String msg) {
        gameManager.onTextInput(msgId, msg);
    }

    /**
     * Executed when user clicks on one of the options in dialog-box for which
     * there was context passed as msgId. A result of -111 is ignored.
     *
     * @param msgId  {@code Integer}
     * @param result type of event {@code Integer}
     * @param msg    {@code String}
     */
    public void handleMessageWithArgs(int msgId, int result, String[] msg) {
        // -111 is a result code that is never forwarded to the game.
        if (result == -111)
            return;
        gameManager.onUserSelection(msgId, result, msg);
    }

    /**
     * Forwards the call to the platform utilities
     */
    public void callPlatform() {
        platform.vibrate();
    }

    /**
     * Executed when the application becomes active from inactive.
     */
    @Override
    public void resume() {
        paused = false;
        if (gameManager != null) {
            gameManager.onResume();
        }
    }

    /**
     * Executed when the application becomes inactive from acitve.
     */
    @Override
    public void pause() {
        paused = true;
        if (gameManager != null) {
            gameManager.onPause();
        }
    }

    /**
     * Called when the mouse was moved without any buttons being pressed.
     *
     * @param x The x coordinate, origin is in the upper left corner
     * @param y The y coordinate, origin is in the upper left corner
     * @return whether the input was processed
     */
    @Override
    public boolean mouseMoved(int x, int y) {
        userInputReceived = true;
        if (gameManager != null)
            gameManager.onMouseMoved(x, y);
        return false;
    }

    public static boolean userInputReceived;

    /**
     * Called when a button was released.
     *
     * @param controller The controller
     * @param buttonCode The button code
     * @return whether the input was processed
     */
    @Override
    public boolean buttonUp(Controller controller, int buttonCode) {
        // Controller events clear userInputReceived, while mouse and key events set it.
        userInputReceived = false;
        inputMapper.onControllerButtonDown(controller, buttonCode);
        return false;
    }

    /**
     * Called when a button was pressed.
     *
     * @param controller The controller
     * @param buttonCode The button code
     * @return whether the input was processed
     */
    @Override
    public boolean buttonDown(Controller controller, int buttonCode) {
        userInputReceived = false;
        inputMapper.onControllerButtonUp(controller, buttonCode);
        return false;
    }

    /**
     * Called when an axis on the Controller has moved. Axis are referenced by
     * their number.
     *
     * @param controller The controller
     * @param axisCode   the axis code
     * @param value      the axis value
     * @return whether the input was processed
     */
    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value) {
        userInputReceived = false;
        if (axisListener != null) {
            axisListener.onAxisMoved(controller, axisCode, value);
        } else {
            inputMapper.onControllerAxis(controller, axisCode, value);
        }
        return false;
    }

    /**
     * A new Controller was connected.
     *
     * @param controller The controller
     */
    @Override
    public void connected(Controller controller) {
    }

    /**
     * A connected Controller was disconnected.
     *
     * @param controller The controller
     */
    @Override
    public void disconnected(Controller controller) {
        if (gameManager != null)
            gameManager.onControllerEvent(controller);
    }

    /**
     * Called when a key was pressed
     *
     * @param keycode one of the constants in {@link Input.Keys}
     * @return whether the input was processed
     */
    @Override
    public boolean keyDown(int keycode) {
        userInputReceived = true;

        // Any key other than back or the volume keys clears GameManager.active; touchDown sets it
        // again.
        if (keycode != Input.Keys.BACK && keycode != Input.Keys.VOLUME_DOWN && keycode != Input.Keys.VOLUME_UP) {
            GameManager.active = false;
        }

        // F11 toggles between fullscreen on the current monitor's display mode and a window. The
        // window is sized with the design height and width arguments in that order.
        if (keycode == Input.Keys.F11) {
            if (Gdx.graphics.supportsDisplayModeChange()) {
                if (!Gdx.graphics.isFullscreen()) {
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                } else {
                    Gdx.graphics.setWindowedMode(getDesignHeight(), getDesignWidth());
                }
            }
        }
        inputMapper.onKeyDown(keycode);

        if (Debug.topLevelDebug && !PlatformService.isAndroid()) {
            DebugEntityEditor.getInstance().keyPressed(keycode, 0);
        }
        return true;
    }

    /**
     * Called when a key was released
     *
     * @param keycode one of the constants in {@link Input.Keys}
     * @return whether the input was processed
     */
    @Override
    public boolean keyUp(int keycode) {
        userInputReceived = true;
        inputMapper.onKeyUp(keycode);

        if (Debug.topLevelDebug && !PlatformService.isAndroid()) {
            DebugEntityEditor.getInstance().keyReleased(keycode, 0);
        }
        return true;
    }

    /**
     * Called when a key was typed
     *
     * @param character The character
     * @return whether the input was processed
     */
    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Called when a finger was lifted or a mouse button was released.
     *
     * @param pointer the pointer for the event.
     * @param button  the button
     * @return whether the input was processed
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        // Touch coordinates are unprojected into screen-viewport space before they reach the game
        // and the gesture detector.
        touch_pos = GameManager.camera.screenViewport.unproject(touch_pos.set(x, y));
        x = (int) touch_pos.x;
        y = (int) touch_pos.y;
        gameManager.onPointerReleased(pointer, x, y);
        if (gesture != null) {
            gesture.recordTouch(pointer, x, y);
            gesture.releasePointer(pointer);
        }
        return true;
    }

    /**
     * Called when a finger or the mouse was moved while being pressed
     *
     * @param pointer the pointer for the event.
     * @return whether the input was processed
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        touch_pos = GameManager.camera.screenViewport.unproject(touch_pos.set(x, y));
        x = (int) touch_pos.x;
        y = (int) touch_pos.y;
        gameManager.onPointerDragged(pointer, x, y);
        if (gesture != null) {
            gesture.recordTouch(pointer, x, y);
        }
        return true;
    }

    /**
     * Called when the screen was touched or a mouse button was pressed.
     *
     * @param pointer the pointer for the event.
     * @param button  the button
     * @return whether the input was processed
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        GameManager.active = true;
        touch_pos = GameManager.camera.screenViewport.unproject(touch_pos.set(x, y));
        x = (int) touch_pos.x;
        y = (int) touch_pos.y;
        gameManager.onPointerPressed(pointer, x, y);
        if (gesture != null) {
            // The swipe state for this pointer is cleared before its first sample is recorded, so
            // a new press never continues an old swipe.
            gesture.clearSwipe(pointer);
            gesture.recordTouch(pointer, x, y);
        }
        return true;
    }

    /**
     * Called when the mouse wheel was scrolled.
     *
     * @param amountX the horizontal wheel scroll amount
     * @param amountY the vertical scroll amount
     * @return whether the input was processed.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (DebugEntityEditor.isActive) {
            DebugEntityEditor.onScroll(amountX);
            return true;
        }
        return false;
    }

    /**
     * called upon destroying the application
     */
    @Override
    public void dispose() {
        Gdx.app.exit();
    }

    /**
     * quits the application
     */
    public void exitApp() {
        // Waits 100 ms before exiting.
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    //Platform Methods

    /**
     * Returns the design width.
     *
     * @return width in pixels
     */
    public int getDesignWidth() {
        return 1280;
    }

    /**
     * Returns the design height.
     *
     * @return height in pixels
     * @see #getDesignWidth()
     */
    public int getDesignHeight() {
        return 720;
    }

    public int getViewportWidth() {
        // Scales the backbuffer extent by the design size over the stored window size. The stored
        // width or height must be non-zero.
        return (int) (Gdx.input.getX() * (float) getDesignHeight() / width);
    }

    public int getViewportHeight() {
        return (int) (Gdx.input.getY() * (float) getDesignWidth() / height);
    }

    /**
     * Sends a message to the platform.
     *
     * @param msgId   the message id
     * @param message the message data
     */

    public void sendPlatformMessage(int msgId, String message) {
        platform.showToast(msgId, message);
    }

    /**
     * @return the name of the application
     */
    public String getAppName() {
        return platform.getAppName();
    }

    /**
     * @return the platform id
     */
    public String getPlatformId() {
        return platform.getVersion();
    }

    // Platform Methods Ends


    public static final ArrayList pendingTasks = new ArrayList();
    public static ExecutorService executor;

    public void updateAverageFrameTime(double frameTime) {
        this.frameTimeSum += frameTime;
        this.frameCounter++;

        // The average is over blocks of 60 frames and changes only once per block.
        if (frameCounter == 60) {
            this.averageFrameTime = frameTimeSum / 60.0f;
            frameTimeSum = 0;
            frameCounter = 0;
        }
    }

    public boolean shouldPromptRating() {
        int launchCount = Integer.parseInt(Storage.getString("launchCount", "0"));
        // Prompts on even launch counts, and only while no "rateApp" value has been stored. A
        // non-numeric "launchCount" throws NumberFormatException.
        return launchCount % 2 == 0 && Storage.getString("rateApp", "NA").equals("NA");
    }

    public void useHighpShader() {
        if (precision != shaderPrecsions.highp) {
            precision = shaderPrecsions.highp;
            spriteBatch.setShader(highpShader);
        }
    }

    public final void setCursor() {
        Pixmap pm = new Pixmap(Gdx.files.internal("cursor.png"));
        Cursor cursor = Gdx.graphics.newCursor(pm, 0, 0);
        Gdx.graphics.setCursor(cursor);
    }

    public void notifyPlatform() {
        platform.clearCache();
    }
}

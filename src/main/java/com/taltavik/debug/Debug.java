/*
 * Central switchboard for the game's debug tools. It holds static flags that gameplay code reads,
 * a name-keyed registry of DebugView objects, on/off options saved through Storage, and a leveled
 * logger. initDebug must run first: it creates the singleton with its dictionary and opens the log
 * mask. enableDebug then sets initialized, registers the views, replays each saved option through
 * applyOption and turns topLevelDebug on. Until initialized is true, the registry, per-frame and
 * input methods return at once, and most also stay idle while topLevelDebug is false. Update,
 * render and input calls fan out to each registered view whose active flag is set, in the order of
 * the viewNames snapshot.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Decoratror.DebugDecorator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class Debug {
    public static boolean enabled = true;
    /**
     * Master gate. While false, updateViews, renderViews, logMessage and the input handlers do
     * nothing, except onKeyDown's code 112. renderAll then draws only Display All Attributes.
     */
    public static boolean topLevelDebug = false;
    public static boolean showGrid = false;
    public static boolean collisionsAndPaths = false;
    public static Debug instance;

    /**
     * Each entry is both the suffix of its storage key and the string matched in applyOption and
     * isOptionEnabled. Renaming an entry means renaming it in both methods, and a value saved
     * under the old name is no longer read.
     */
    public static final String[] optionNames = new String[]{
            "Free Scroller", "Gestures", "Logger", "Relation Viewer (P)", "Ruler",
            "Display All Attributes", "Display Performance Attributes", "Display Gameplay Attributes",
            "Screen Recorder", "Collisions And Paths (C)", "Show Grid (G)", "Speed Controller",
            "Top Level Debug (9)", "Decoration Transparent", "Infinite HP", "Infinite Lives", "Bitmap debug",
            "Entity names", "Infinite Jumps", "Hide GameObjects", "Show Entity Properties", "FPS",
            "Infinite Ammo", "Sounds", "Spawn Points", "High Damage", "Keyboard"
    };

    public static boolean decorationTransparent;
    public static boolean infiniteHp;
    public static boolean infiniteLives;
    public static boolean infiniteAmmo;
    public static boolean entityNames;
    /**
     * Bit mask over the single-bit log types of getLogPrefix. At 0, logMessage drops every
     * message; initDebug sets 255, which has all eight bits from 1 to 128 set.
     */
    public static short logMask = 0;
    public static boolean keyToggle;
    public static boolean infiniteJumps;
    public static boolean spawnPoints;
    public static boolean highDamage;
    public static boolean keyboard;
    public static boolean hideGameObjects;
    public static boolean showEntityProperties;
    public static boolean debugFlag = false;
    /**
     * Registry of views keyed by name. getInstance swaps in a new empty dictionary when it first
     * creates the singleton, so initDebug has to run before enableDebug registers anything.
     */
    public static DictionaryKeyValue views = new DictionaryKeyValue();
    /**
     * Snapshot of views.keys() refreshed by registerView; every fan-out loop walks this array, so
     * a view put into views any other way is not visited.
     */
    public static Object[] viewNames;
    public static boolean initialized;
    /**
     * Reads key debug_ plus the option name, for example debug_Show Grid (G). A missing entry
     * falls back to false, and any text other than true (ignoring case) also parses as false.
     */
    public static boolean loadOption(String str) {
        return Boolean.parseBoolean(Storage.getString("debug_" + str, "false"));
    }
    /**
     * Stores the flag as the text true or false, the form loadOption parses back.
     */
    public static void saveOption(String str, boolean set) {
        Storage.putString("debug_" + str, "" + set);
    }
    public static void setTopLevelDebug(boolean enabled_) {
        Debug.topLevelDebug = enabled_;
    }
    public static void setCollisionsAndPaths(boolean enabled_) {
        Debug.collisionsAndPaths = enabled_;
    }
    public static void toggleCollisionsAndPaths() {
        collisionsAndPaths = !collisionsAndPaths;
    }
    /**
     * Pushes one option value into its target. Plain flags are assigned. View options begin the
     * named view through appendToView when true and end it through setViewText when false. A name
     * with no branch, such as Display All Attributes, is ignored. Entity Selector, Entity Editor
     * and Display Cinematic Attributes have branches but are absent from optionNames, so
     * enableDebug's replay never reaches them.
     */
    public static void applyOption(String string, boolean value) {
        if (string.equals("Collisions And Paths (C)")) {
            setCollisionsAndPaths(value);
        } else if (string.equals("Show Grid (G)")) {
            Debug.showGrid = value;
        } else if (string.equals("Relation Viewer (P)")) {
            if (!value) {
                setViewText("Relation Viewer (P)", "");
            } else {
                appendToView("Relation Viewer (P)", "");
            }
        } else if (string.equals("Free Scroller")) {
            if (!value) {
                setViewText("Free Scroller", "");
            } else {
                appendToView("Free Scroller", "");
            }
        } else if (string.equals("Logger")) {
            if (!value) {
                setViewText("Logger", "");
            } else {
                appendToView("Logger", "");
            }
        } else if (string.equals("Entity Selector")) {
            if (!value) {
                setViewText("Entity Selector", "");
            } else {
                appendToView("Entity Selector", "");
            }
        } else if (string.equals("Entity Editor")) {
            // Skipped on Android; enableDebug registers this view only for the Desktop application
            // type.
            if (!PlatformService.isAndroid()) {
                if (!value) {
                    setViewText("Entity Editor", "");
                } else {
                    appendToView("Entity Editor", "");
                }
            }
        } else if (string.equals("Gestures")) {
            if (!value) {
                setViewText("Gestures", "");
            } else {
                appendToView("Gestures", "");
            }
        } else if (string.equals("Ruler")) {
            if (!value) {
                setViewText("Ruler", "");
            } else {
                appendToView("Ruler", "");
            }
        } else if (string.equals("Screen Recorder")) {
            if (!value) {
                setViewText("Screen Recorder", "");
            } else {
                appendToView("Screen Recorder", "");
            }
        } else if (string.equals("Speed Controller")) {
            if (!value) {
                setViewText("Speed Controller", "");
            } else {
                appendToView("Speed Controller", "");
            }
        } else if (string.equals("Display Performance Attributes")) {
            DebugScreenDisplay.showFillStats = value;
        } else if (string.equals("Display Gameplay Attributes")) {
            DebugScreenDisplay.showHStats = value;
        } else if (string.equals("Display Cinematic Attributes")) {
            DebugScreenDisplay.showJStats = value;
        } else if (string.equals("Top Level Debug (9)")) {
            Debug.topLevelDebug = value;
        } else if (string.equals("Decoration Transparent")) {
            Debug.decorationTransparent = value;
        } else if (string.equals("Infinite HP")) {
            Debug.infiniteHp = value;
        } else if (string.equals("Infinite Lives")) {
            Debug.infiniteLives = value;
        } else if (string.equals("Infinite Ammo")) {
            Debug.infiniteAmmo = value;
        } else if (string.equals("Bitmap debug")) {
            Bitmap.setShowBounds(value);
        } else if (string.equals("Entity names")) {
            Debug.entityNames = value;
        } else if (string.equals("FPS")) {
            DebugScreenDisplay.showFps = value;
        } else if (string.equals("Infinite Jumps")) {
            Debug.infiniteJumps = value;
        } else if (string.equals("Hide GameObjects")) {
            Debug.hideGameObjects = value;
        } else if (string.equals("Show Entity Properties")) {
            Debug.showEntityProperties = value;
        } else if (string.equals("Sounds")) {
            DebugScreenDisplay.showKStats = value;
        } else if (string.equals("Spawn Points")) {
            Debug.spawnPoints = value;
        } else if (string.equals("High Damage")) {
            Debug.highDamage = value;
        } else if (string.equals("Keyboard")) {
            Debug.keyboard = value;
            // Shows or hides the platform on-screen keyboard together with the flag.
            Gdx.input.setOnscreenKeyboardVisible(value);
        }
    }
    public static void toggleShowGrid() {
        showGrid = !showGrid;
    }
    /**
     * Runs updateLogic on active views, and only once debug is initialized and topLevelDebug is
     * on.
     */
    public static void updateViews() {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            // The keys array holds Objects, so concatenating with an empty string yields the
            // String used for the lookup; the same pattern appears in every loop below.
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.updateLogic();
            }
        }
    }
    /**
     * Same as appendToView with an empty argument: begins the named view.
     */
    public static void sendToView(String name) {
        if (!initialized) {
            return;
        }
        appendToView(name, "");
    }
    public static void appendToView(String name, String msg) {
        if (!initialized) {
            return;
        }
        // The null check lets a name with no registered view pass without effect.
        DebugView debugView = (DebugView) views.get(name);
        if (debugView != null) {
            debugView.begin(msg);
        }
    }
    /**
     * Registers the view and then begins it with an empty argument; both steps are skipped before
     * initialized is set.
     */
    public static void addAndShowView(String name, DebugView view) {
        if (!initialized) {
            return;
        }
        registerView(name, view);
        view.begin("");
    }
    public static void registerView(String name, DebugView view) {
        if (!initialized) {
            return;
        }
        // A duplicate name is only logged; the put below still runs with the new view.
        if (views.containsKey(name)) {
            logInfo("Debug With Name " + name + " already exists");
        }
        views.put(name, view);
        // Refreshed after each put so the loops pick up the new view.
        viewNames = views.keys();
    }
    /**
     * Ends the named view with msg. Unlike appendToView there is no null check, so the name has to
     * be registered.
     */
    public static void setViewText(String name, String msg) {
        if (!initialized) {
            return;
        }
        (((DebugView) views.get(name))).end(msg);
    }
    /**
     * Each log type is a single bit that lines up with logMask. Any other value, such as the
     * combination 3, returns null.
     */
    public static String getLogPrefix(short s) {
        switch (s) {
            case 1:
                return "[INFO] ";
            case 2:
                return "[WARNING] ";
            case 4:
                return "[ERROR] ";
            case 8:
                return "[CAMERA] ";
            case 16:
                return "[FILE SIZE WARNING] ";
            case 32:
                return "[SOUND] ";
            case 64:
                return "[ENGINE] ";
            case 128:
                return "[AD_MANAGER] ";
        }
        return null;
    }
    /**
     * Lazily creates the singleton and resets views in the same step; later calls return the
     * existing instance without touching views.
     */
    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
            views = new DictionaryKeyValue();
        }
        return instance;
    }
    /**
     * Camera origin plus the screen offset scaled by zoom. For example, camera x 100, zoom 2 and
     * screenX 50 give 100 + 50 / 2 = 125; toWorldY applies the same formula to y.
     */
    public static float toWorldX(float screenX) {
        return CameraController.getX() + (screenX * 1.0f / GameManager.camera.getZoom());
    }
    public static float toWorldY(float screenY) {
        return CameraController.getY() + (screenY * 1.0f / GameManager.camera.getZoom());
    }
    /**
     * Must precede enableDebug. Mask 255 lets every type from getLogPrefix through logMessage.
     */
    public static void initDebug() {
        getInstance();
        logMask = (short) 255;
    }
    public static void enableDebug() {
        // Set first, because registerView and addAndShowView return early while it is false.
        initialized = true;
        addAndShowView("Speed Controller", DebugSpeedController.getInstance());
        addAndShowView("Display All Attributes", DebugScreenDisplay.getInstance());
        // registerView only stores the view without beginning it, unlike the addAndShowView calls
        // around it.
        registerView("Gestures", DebugGesturesDetector.getInstance());
        addAndShowView("Logger", DebugLogger.getInstance());
        addAndShowView("Ruler", DebugRuler.getInstance());
        registerView("Relation Viewer (P)", DebugEntityRelation.getInstance());
        addAndShowView("Free Scroller", DebugFreeScroller.getInstance());
        addAndShowView("Screen Recorder", DebugScreenRecorder.getInstance());
        registerView("Entity Selector", DebugEntitySelector.getInstance());
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            registerView("Entity Editor", DebugEntityEditor.getInstance());
        registerView("Decorator", DebugDecorator.getInstance());
        DebugLogger.setVerbose(true);
        // Replays each stored option. With nothing saved, Logger is begun at its addAndShowView
        // call, loads false, and is ended here by setViewText. sendToView at the end begins it
        // again. Display All Attributes has no applyOption branch, so its begin stands.
        for (int i = 0; i < optionNames.length; i++) {
            boolean val = loadOption(optionNames[i]);
            applyOption(optionNames[i], val);
        }
        // Runs after the loop, so a saved false for Top Level Debug (9) is overridden here.
        setTopLevelDebug(true);
        // A new DebugConfigView is created on each call and registered under the name
        // DebugConfigView.
        addAndShowView("DebugConfigView", new DebugConfigView());
        sendToView("Logger");
    }
    /**
     * View options report the registered view's active flag, and plain options report their flag.
     * A name with no branch, such as Display All Attributes, logs a type 2 warning and returns
     * false.
     */
    public static boolean isOptionEnabled(String string) {
        if (string.equals("Collisions And Paths (C)")) {
            return collisionsAndPaths;
        } else if (string.equals("Show Grid (G)")) {
            return showGrid;
        } else if (string.equals("Relation Viewer (P)")) {
            return DebugEntityRelation.getInstance().active;
        } else if (string.equals("Free Scroller")) {
            return DebugFreeScroller.getInstance().active;
        } else if (string.equals("Logger")) {
            return DebugLogger.getInstance().active;
        } else if (string.equals("Entity Selector")) {
            return DebugEntitySelector.getInstance().active;
        } else if (string.equals("Entity Editor")) {
            // Off desktop, the answer is false without touching the editor instance, the only type
            // for which enableDebug registers it.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop)
                return false;
            else
                return DebugEntityEditor.getInstance().active;
        } else if (string.equals("Gestures")) {
            return DebugGesturesDetector.getInstance().active;
        } else if (string.equals("Ruler")) {
            return DebugRuler.getInstance().active;
        } else if (string.equals("Screen Recorder")) {
            return DebugScreenRecorder.getInstance().active;
        } else if (string.equals("Speed Controller")) {
            return DebugSpeedController.getInstance().active;
        } else if (string.equals("Display Performance Attributes")) {
            return DebugScreenDisplay.showFillStats;
        } else if (string.equals("Display Gameplay Attributes")) {
            return DebugScreenDisplay.showHStats;
        } else if (string.equals("Display Cinematic Attributes")) {
            return DebugScreenDisplay.showJStats;
        } else if (string.equals("Top Level Debug (9)")) {
            return Debug.topLevelDebug;
        } else if (string.equals("Decoration Transparent")) {
            return Debug.decorationTransparent;
        } else if (string.equals("Infinite HP")) {
            return Debug.infiniteHp;
        } else if (string.equals("Infinite Lives")) {
            return Debug.infiniteLives;
        } else if (string.equals("Infinite Ammo")) {
            return Debug.infiniteAmmo;
        } else if (string.equals("Bitmap debug")) {
            return Bitmap.showBounds;
        } else if (string.equals("Entity names")) {
            return Debug.entityNames;
        } else if (string.equals("Show Entity Properties")) {
            return Debug.showEntityProperties;
        } else if (string.equals("Infinite Jumps")) {
            return Debug.infiniteJumps;
        } else if (string.equals("Hide GameObjects")) {
            return Debug.hideGameObjects;
        } else if (string.equals("FPS")) {
            return DebugScreenDisplay.showFps;
        } else if (string.equals("Sounds")) {
            return DebugScreenDisplay.showKStats;
        } else if (string.equals("Spawn Points")) {
            return Debug.spawnPoints;
        } else if (string.equals("High Damage")) {
            return Debug.highDamage;
        } else if (string.equals("Keyboard")) {
            return Debug.keyboard;
        }
        logWithLevel("Debug.isDebugActivated - str not found: " + string, (short) 2);
        return false;
    }
    /**
     * World-space pass: each active view's renderGame with extrapolation 1, then the camera
     * overlay at the map's cameraPosition when a map exists.
     */
    public static void renderViews(PolygonSpriteBatch gl) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.renderGame(gl, 1);
            }
        }

        if (topLevelDebug && PolygonMap.getInstance() != null)  {
            CameraController.render(gl, PolygonMap.getInstance().cameraPosition);
        }
    }
    /**
     * Concatenating with an empty string turns any object, including null, into text before
     * handing off to logMessage with no color codes.
     */
    public static void logWithLevel(Object msg, short s) {
        logMessage(msg + "", s, "", "");
    }
    public static void logInfo(String msg) {
        logWithLevel(msg, (short) 1);
    }

    /**
     * Accepts a message and discards it.
     */
    public static void logDisabled(String s) {
    }

    /**
     * Two gates: topLevelDebug and the mask bit. With mask 255 and type 4, 255 & 4 = 4, so the
     * message passes; with mask 0 the result is 0 and it is dropped. The prefix is prepended and
     * the color codes go through to DebugLogger unchanged.
     */
    public static void logMessage(String m, short type, String preColorCode, String postColorCode) {
        if (!Debug.topLevelDebug) {
            return;
        }
        if ((logMask & type) == 0) {
            return;
        }
        DebugLogger.getInstance().log((Debug.getLogPrefix(type)) + m, preColorCode, postColorCode);
    }

    /**
     * Writes a banner, the tag, the exception, a label, each stack frame on its own line and a
     * closing banner, all as type 4. A trace of n frames makes n + 5 logMessage calls, and all of
     * them drop when bit 4 is clear or topLevelDebug is off.
     */
    public static void logException(String msg, Exception e) {
        Debug.logMessage("=========================Exception==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        Debug.logMessage("TAG:\t" + msg, (short) 4, "\u001b[32m", "\u001b[0m");
        Debug.logMessage("EXCEPTION:\t" + e, (short) 4, "\u001b[32m", "\u001b[0m");
        Debug.logMessage("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        StackTraceElement[] traces = e.getStackTrace();
        for (int i = 0; i < traces.length; i++) {
            Debug.logMessage("" + traces[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        Debug.logMessage("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }
    /**
     * Same layout as logException, for any Throwable.
     */
    public static void logThrowable(String msg, Throwable e) {
        Debug.logMessage("=========================THROWABLE==============================", (short) 4, "\u001b[32m", "\u001b[41m");
        Debug.logMessage("TAG:\t" + msg, (short) 4, "\u001b[32m", "\u001b[0m");
        Debug.logMessage("THROWABLE:\t" + e, (short) 4, "\u001b[32m", "\u001b[0m");
        Debug.logMessage("STACK_TRACE:\t", (short) 4, "\u001b[32m", "\u001b[0m");
        StackTraceElement[] traces = e.getStackTrace();
        for (int i = 0; i < traces.length; i++) {
            Debug.logMessage("" + traces[i], (short) 4, "\u001b[32m", "\u001b[0m");
        }
        Debug.logMessage("====================================================================", (short) 4, "\u001b[32m", "\u001b[41m");
    }

    // ==============Event Handlers=============================
    public void onTextInput(int keyCode, String character) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        // Passes the key code and typed text to every active view.
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onTextInput(keyCode, character);
            }
        }
    }
    /**
     * Each active view's onCommand receives the touch point and null arguments; the view method
     * called carries a different name from this handler.
     */
    public void onTouchDown(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onCommand(x, y, null);
            }
        }
    }
    /**
     * Forwarded to each active view's onPointerDown.
     */
    public void onTouchUp(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onPointerDown(x, y);
            }
        }
    }
    /**
     * The switch below treats x as a key code, and y passes through unchanged to the views.
     */
    public void onKeyDown(int x, int y) {
        if (!initialized) {
            return;
        }
        // Toggled before the topLevelDebug gate, so this key can turn debug back on while it is
        // hidden.
        if (x == 112) {
            topLevelDebug = !topLevelDebug;
        }
        if (!topLevelDebug) {
            return;
        }
        switch (x) {
            case 173:
                Bitmap.setShowBounds(!Bitmap.showBounds);
                break;
            case 172:
                // Acts only when the current view id is 500 and the editor is not embedded.
                // Bullets are disposed, gameplay exits with false, and then the editor closes, in
                // that order.
                if (GameManager.currentView.viewId == 500 && !DebugEntityEditor.embedded) {
                    CustomBulletManager.getInstance().dispose();
                    ViewGameplay.exitGameplay(false);
                    DebugEntityEditor.editor.close();
                }
                break;
            case 157:
                Debug.hideGameObjects = !Debug.hideGameObjects;
                break;
            case 161:
                keyToggle = !keyToggle;
                break;
            case 152:
                toggleCollisionsAndPaths();
                break;
            case 156:
                toggleShowGrid();
                break;
            case 169:
                // invert the scroll locks of both node configurations
                CamNode node = CameraController.getCurrentNode();
                // Byte negation flips the sign: 1 becomes -1, -1 becomes 1, and 0 stays 0.
                node.activeConfiguration.lockScrollX = (byte) -node.activeConfiguration.lockScrollX;
                node.configuration.lockScrollX = (byte) -node.configuration.lockScrollX;
                node.activeConfiguration.lockScrollY = (byte) -node.activeConfiguration.lockScrollY;
                node.configuration.lockScrollY = (byte) -node.configuration.lockScrollY;
                // Player states are refreshed after the lock change, when a player query exists.
                if (ViewGameplay.playerQuery != null) ViewGameplay.playerQuery.updateAllStates();
                break;
            default:
                break;
        }

        // Every key past the gate reaches the camera controller, including keys already handled
        // above. Active views then get onPointerUp with the key code and y.
        CameraController.handleDebugKey(x);
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onPointerUp(x, y);
            }
        }
    }
    /**
     * Clears the camera debug key with x, then sends the point to each active view's
     * onPointerMoved.
     */
    public void onTouchDragged(int x, int y) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        CameraController.clearDebugKey(x);
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onPointerMoved(x, y);
            }
        }
    }
    /**
     * Screen-space UI pass. Unlike renderViews, it still draws something while topLevelDebug is
     * off.
     */
    public void renderAll(PolygonSpriteBatch gl) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            //always show display all attributes
            DebugView debugView = (DebugView) views.get("Display All Attributes");
            if (debugView != null && debugView.active) {
                debugView.renderUI(gl);
            }
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            // Skipped in the loop so the recorder is drawn once, after all other views.
            if ("Screen Recorder".equals(viewNames[i])) {
                continue;
            }

            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.renderUI(gl);
            }
        }
        //always draw Screen Recorder last
        DebugView debugView = (DebugView) views.get("Screen Recorder");
        if (debugView.active) {
            debugView.renderUI(gl);
        }
    }
    /**
     * Tap position and count go to each active view's onTouchDragged.
     */
    public void onTap(int x, int y, int count) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onTouchDragged(x, y, count);
            }
        }
    }
    /**
     * Forwarded to each active view's onTouchUp, passing button as its third argument.
     */
    public void onFling(int x, int y, int button) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onTouchUp(x, y, button);
            }
        }
    }
    /**
     * Forwarded to each active view's onTouchDown, passing deltaX as its third argument.
     */
    public void onPan(int x, int y, int deltaX) {
        if (!initialized) {
            return;
        }
        if (!topLevelDebug) {
            return;
        }
        for (int i = 0; i < viewNames.length; i++) {
            DebugView debugView = (DebugView) views.get("" + viewNames[i]);
            if (debugView.active) {
                debugView.onTouchDown(x, y, deltaX);
            }
        }
    }
    public boolean active = false;
}

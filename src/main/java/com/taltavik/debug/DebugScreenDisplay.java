/*
 * Collects per-frame debug statistics from anywhere in the game through static logging methods and
 * draws them as an on-screen overlay. Most log methods return unless Debug.topLevelDebug is set,
 * and all of them store only while no instance exists yet or the instance is active. renderUI
 * draws the fps counter and the fill stats first, then, only with top-level debug on, the h, j and
 * k stat groups, queued toasts and a timed full-screen flash. renderGame draws and empties the
 * drawables queue, while updateLogic and button 158 dump the entity, skeleton and collision lists
 * to the log.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LinkedDictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.io.IOException;

public class DebugScreenDisplay extends DebugView {

    /**
     * Only hides the counter; drawFps keeps measuring while it is false.
     */
    public static boolean showFps;

    /**
     * Each flag selects a stat group that renderUI draws.
     */
    public static boolean showFillStats;
    public static boolean showHStats;
    public static boolean showJStats;
    public static boolean showKStats;

    /**
     * DebugDrawable entries queued by other code; renderGame draws them all once and clears the
     * list.
     */
    public static ArrayList drawables = new ArrayList();

    /**
     * Read by dumpDebugLog; resetSkeletonUpdates is the method here that empties skeletonsUpdated.
     */
    public static ArrayList updatedEntities = new ArrayList();
    public static ArrayList paintedEntities = new ArrayList();
    public static ArrayList collisionLog = new ArrayList();
    public static ArrayList skeletonsUpdated = new ArrayList();

    public static DebugScreenDisplay instance;
    /**
     * Flash state written by flashScreen and read by renderUI; flashStartTime and flashDuration
     * are compared in PlatformService.getCurrentTime units.
     */
    public static boolean flashActive;
    public static long flashStartTime;
    public static int flashDuration;
    public static ColorRGBA flashColor;

    public static DebugScreenDisplay getInstance() {
        if (instance == null) {
            instance = new DebugScreenDisplay();
        }
        return instance;
    }

    /**
     * Toggled by pointer button 158; while set, updateLogic dumps the lists on fpsTimer's
     * schedule.
     */
    public static boolean logEnabled;

    /**
     * Each object is labelled by its name, or when that is null by its class's simple name plus
     * "_" and its UID.
     */
    public static void logCollision(GameObject go_1, GameObject go_2) {
        if (!Debug.topLevelDebug) return;
        // The same guard appears in every logger: record when no instance has been created yet or
        // when the instance is active.
        if (instance == null || instance.active) {
            String name_1 = go_1.name;
            if (name_1 == null) {
                name_1 = go_1.getClass().getSimpleName() + "_" + go_1.UID;
            }
            String name_2 = go_2.name;
            if (name_2 == null) {
                name_2 = go_2.getClass().getSimpleName() + "_" + go_2.UID;
            }
            collisionLog.add("GO_1: " + name_1 + " <-> GO_2: " + name_2);
        }
    }

    public static String buildInfo;

    /**
     * Painted entities are recorded once each thanks to the contains check, whereas updated
     * entities are appended on every call and can repeat.
     */
    public static void logPaintedEntity(Entity entity) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active)
            if (!paintedEntities.contains(entity))
                paintedEntities.add(entity);
    }

    public static void logUpdatedEntity(Entity entity) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active)
            updatedEntities.add(entity);
    }

    public static void logSkeletonUpdate(AnimationEventListener skeleton) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active) {
            skeletonsUpdated.add(skeleton);
        }
    }


    public static int entitiesUpdatedCount;
    public static int particleEffectUpdates;
    public static int totalParticleCount;
    public static int skeletonUpdates;

    /**
     * Key-value tables drawn by renderUI, one line per key in the order keys() returns.
     */
    public static DictionaryKeyValue hStats = new LinkedDictionaryKeyValue();
    public static DictionaryKeyValue fillStats = new LinkedDictionaryKeyValue();
    public static DictionaryKeyValue jStats = new LinkedDictionaryKeyValue();
    public static DictionaryKeyValue kStats = new LinkedDictionaryKeyValue();
    /**
     * Substrings that block kStat keys; a key containing any of them is never stored.
     */
    public static String[] ignoredNames = new String[]{};

    public static void logJStat(Object pKey, Object pValue) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active)
            jStats.put(pKey, pValue);
    }

    public static void logHStat(Object pKey, Object pValue) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active)
            hStats.put(pKey, pValue);
    }

    /**
     * This logger skips the topLevelDebug check, so fill stats are collected even with top-level
     * debug off; renderUI feeds it every frame and draws it before that check.
     */
    public static void logFillStat(Object pKey, Object pValue) {
        if (instance == null || instance.active)
            fillStats.put(pKey, pValue);
    }

    public static void logKStat(Object pKey, Object pValue) {
        if (!Debug.topLevelDebug) return;
        if (instance == null || instance.active) {
            if (isIgnored(pKey))
                return;
            kStats.put(pKey, pValue);
        }
    }

    /**
     * Keys must be Strings, since the cast throws ClassCastException for any other type; with an
     * empty ignoredNames nothing is ignored.
     */
    public static boolean isIgnored(Object pKey) {
        String str = (String) pKey;
        for (int i = 0; i < ignoredNames.length; i++)
            if (str.contains(ignoredNames[i]))
                return true;
        return false;
    }

    public static void resetSkeletonUpdates() {
        skeletonUpdates = 0;
        skeletonsUpdated.clear();
    }

    public static void removeKStat(Object pKey) {
        if (kStats != null) kStats.remove(pKey);
    }

    public static ArrayList toastMessages = new ArrayList();

    public static void showToast(String message, int duration) {
        if (!Debug.topLevelDebug)
            return;
        int total = toastMessages.size();
        // Toasts are refused once the list would fill 90% of GameManager.screenHeight; for example, with a
        // font height of 20 and screenHeight 1280 the limit is reached at 83 messages (83 * 0.7 * 20 = 1162
        // > 1152).
        if (total * 0.7f * Bitmap.getFontHeight() > 0.9f * GameManager.screenHeight) {
            return;
        }

        toastMessages.add(new ToastMessage(message, duration));
    }

    public Bitmap sadBitmap;
    public Bitmap happyBitmap;
    public static int fps;
    public long lastFrameTime;
    public long lastFpsTime = 0;
    public static int fpsAccumulator;
    public static int frameCount;

    /**
     * Loads the two status icons and the build info text; if reading fails the error is printed,
     * buildInfo stays null and renderUI leaves out its entry.
     */
    public DebugScreenDisplay() {

        sadBitmap = new Bitmap("/donotdelete/sad.png");
        happyBitmap = new Bitmap("/donotdelete/happy.png");
        try {
            buildInfo = LoadResources.readFileAsString("/buildInfo.txt");
        } catch (IOException | GdxRuntimeException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float delta) {
        // Each queued drawable is a texture with a ready vertex array handed straight to the
        // batch.
        for (int i = 0; i < drawables.size(); i++) {
            DebugDrawable d = (DebugDrawable) drawables.get(i);
            polygonSpriteBatch.draw(d.texture, d.vertices, 0, d.vertices.length);
        }
        drawables.clear();
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch batch) {
        // The fps counter is computed and drawn first; the fill stats below are logged anew every
        // frame so they are current when drawn.
        drawFps(batch);
        if (buildInfo != null)
            logFillStat("SVN Rev", buildInfo);
        logFillStat("Entities updated", entitiesUpdatedCount);
        logFillStat("Skeleton  updates", skeletonUpdates);
        logFillStat("ParticleEffect updates", particleEffectUpdates);
        logFillStat("Total Particle Count", totalParticleCount);

        Runtime rt = Runtime.getRuntime();
        // Heap is shown in whole mebibytes as used/total, for example 300/512 mb; integer division
        // drops fractions.
        long tot = rt.totalMemory() / (1024 * 1024);
        logFillStat("Heap", (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024) + "/" + tot + " mb");
        // pos ends as the y of the last fill-stat row, and the h, j and k groups start below it;
        // it stays 0 when fill stats are hidden.
        int pos = 0;
        if (showFillStats) {
            Object keys[] = fillStats.keys();
            for (int i = 0; i < keys.length; i++) {
                String item = keys[i] + ": " + fillStats.get(keys[i]);

                // Row i is drawn at y = (fontHeight + 1) * (i + 1), so with a font height of 20
                // the third row (i = 2) lands at y = 63.
                Bitmap.drawTextScaledColored(batch, item, 0, ((Bitmap.getFontHeight() + 1) * (i + 1)), 0XFF, 0x00, 0x00, 0XFF, 0.8f);
                pos = (Bitmap.getFontHeight() + 1) * (i + 1);

                // pixel_fill and texture_fill values must be numeric strings; above 100 and 50
                // respectively the sad icon is drawn at x 270, otherwise the happy one.
                if (((String) keys[i]).startsWith("pixel_fill")) {
                    if (Float.parseFloat((String) fillStats.get(keys[i])) > 100) {
                        Bitmap.drawBitmap(batch, sadBitmap, 270, (Bitmap.getFontHeight() + 1) * (i + 1) - 5);
                    } else {
                        Bitmap.drawBitmap(batch, happyBitmap, 270, (Bitmap.getFontHeight() + 1) * (i + 1) - 5);
                    }
                }
                if (((String) keys[i]).startsWith("texture_fill")) {
                    if (Float.parseFloat((String) fillStats.get(keys[i])) > 50) {
                        Bitmap.drawBitmap(batch, sadBitmap, 270, (Bitmap.getFontHeight() + 1) * (i + 1) - 5);
                    } else {
                        Bitmap.drawBitmap(batch, happyBitmap, 270, (Bitmap.getFontHeight() + 1) * (i + 1) - 5);
                    }
                }
            }
            // Cleared only when drawn, so while hidden the table keeps its entries.
            fillStats.clear();
        }

        // Everything below requires top-level debug; the fps and fill stats above do not.
        if (!Debug.topLevelDebug)
            return;
        if (showHStats) {
            Object keys[] = hStats.keys();
            for (int i = 0; i < keys.length; i++) {
                String item = keys[i] + ": " + hStats.get(keys[i]);

                Bitmap.drawTextScaledColored(batch, item, 0, pos + ((Bitmap.getFontHeight() + 1) * (i + 1)), 0xFF, 0x00, 0x00, 0XFF, 0.8f);
            }
            hStats.clear();
        }

        if (showJStats) {
            Object keys[] = jStats.keys();
            for (int i = 0; i < keys.length; i++) {
                String item = keys[i] + ": " + jStats.get(keys[i]);
                Bitmap.drawTextScaledColored(batch, item, 0, pos + ((Bitmap.getFontHeight() + 1) * (i + 1)), 0xFF, 0x00, 0x00, 0XFF, 0.5f);
            }
            jStats.clear();
        }

        // kStats are kept between frames while shown and emptied only while hidden, unlike hStats
        // and jStats, which are cleared after each draw.
        if (showKStats) {
            Object keys[] = kStats.keys();
            for (int i = 0; i < keys.length; i++) {
                String item = keys[i] + ": " + kStats.get(keys[i]);
                Bitmap.drawTextScaledColored(batch, item, 0, pos + ((Bitmap.getFontHeight() + 1) * (i + 1)), 0xFF, 0x00, 0x00, 0XFF, 0.5f);
            }
        } else
            kStats.clear();

        // A toast reports completion from draw and is then removed; stepping i back keeps the
        // toast that shifts into slot i from being skipped.
        for (int i = 0; i < toastMessages.size(); i++) {
            ToastMessage toast = (ToastMessage) toastMessages.get(i);
            boolean complete = toast.draw(batch, i);
            if (complete) {
                toastMessages.removeAt(i);
                i--;
            }
        }

        // The first frame after the duration has elapsed switches the flash off without drawing
        // it.
        if (flashActive) {
            if (PlatformService.getCurrentTime() - flashStartTime < flashDuration) {
                // The flash is a full-screen rectangle of size screenWidth by screenHeight, drawn until
                // flashDuration milliseconds have passed.
                Bitmap.drawPixelInt(batch, 0, 0,
                        GameManager.screenWidth, GameManager.screenHeight,
                        flashColor.red, flashColor.green, flashColor.blue, flashColor.alpha);
            } else {
                flashActive = false;
            }
        }
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int pX, int pY, int pID) {

    }

    @Override
    public void onTouchDragged(int pX, int pY, int pID) {

    }

    @Override
    public void onTouchUp(int pX, int pY, int pID) {

    }

    @Override
    public void unloadResources() {

    }

    /**
     * Dumps only while logging is on and fpsTimer.advanceFrame() returns true.
     */
    @Override
    public void updateLogic() {
        if (logEnabled && fpsTimer.advanceFrame())
            dumpDebugLog();
    }

    @Override
    public void onTextInput(int id, String msg) {

    }

    @Override
    public void onCommand(int id, int argc, String[] argv) {

    }

    @Override
    public void onBegin(String id) {

    }

    @Override
    public void onEnd(String id) {

    }

    /**
     * Calling this while a flash is running restarts it with the new colour and duration.
     */
    public static void flashScreen(int red, int green, int blue, int alpha, int duration) {
        flashActive = true;
        flashDuration = duration;
        flashStartTime = PlatformService.getCurrentTime();
        flashColor = new ColorRGBA(red, green, blue, alpha);
    }

    /**
     * Each frame adds an instantaneous rate of 1000 divided by the milliseconds since the last
     * frame; the compound assignment truncates the int sum, so 16 ms frames add 62 each.
     */
    public void drawFps(PolygonSpriteBatch batch) {
        long now = System.currentTimeMillis();
        float diffTime = now - lastFrameTime;
        fpsAccumulator += 1000 / diffTime;
        frameCount++;
        lastFrameTime = now;
        // About once a second the average becomes fps: sixty 16 ms frames give 3720 / 60 = 62,
        // then the sums restart.
        if (now - lastFpsTime > 1000) {
            fps = fpsAccumulator / frameCount;
            fpsAccumulator = 0;
            frameCount = 0;
            lastFpsTime = now;
        }

        if (!showFps) return;

        Bitmap.drawTextInt(batch, "fps: " + fps, 0, 0, 255, 0, 0, 255);
        // Below 55 fps the sad icon is drawn at x 90, otherwise the happy one.
        if (fps < 55) {
            Bitmap.drawBitmap(batch, sadBitmap, 90, 0);
        } else {
            Bitmap.drawBitmap(batch, happyBitmap, 90, 0);
        }
    }

    /**
     * Writes the counts and contents of the skeleton, updated-entity, painted-entity and collision
     * lists through Debug.logInfo. Painted entities are listed one per line with their left,
     * right, top and bottom edges, and a null name falls back to the class's simple name. No list
     * is cleared here.
     */
    public final void dumpDebugLog() {
        Debug.logInfo("Skeletons Updated(" + skeletonsUpdated.size() + ") : " + skeletonsUpdated);
        Debug.logInfo("Entities Updated(" + updatedEntities.size() + ") : " + updatedEntities);
        Debug.logInfo("Entities Painted(" + paintedEntities.size() + ") : ");
        for (int i = 0; i < paintedEntities.size(); i++) {
            Entity e = (Entity) paintedEntities.get(i);
            String name = e.name;
            if (name == null) name = e.getClass().getSimpleName();
            Debug.logInfo(e.getClass().getSimpleName() + " : " + name + " (L:" + e.left + ", R:" + e.right + ", T:" + e.top + ", B:" + e.bottom + ")");
        }
        Debug.logInfo("Collisions Done(" + collisionLog.size() + ") : ");
        for (int i = 0; i < collisionLog.size(); i++)
            Debug.logInfo((String) collisionLog.get(i));
    }

    /**
     * Paces the periodic dump in updateLogic; started by onPointerUp when logging is on.
     */
    public Timer fpsTimer = new Timer(5);

    @Override
    public void onPointerDown(int button, int keyState) {

    }

    @Override
    public void onPointerUp(int button, int keyState) {
        // key 158 toggles the periodic debug log
        if (button == 158) {
            logEnabled = !logEnabled;
        }
        // While logging is on, any button release, not just 158, dumps at once and restarts the
        // timer.
        if (logEnabled) {
            dumpDebugLog();
            fpsTimer.start();
        }
    }

    @Override
    public void onPointerMoved(int button, int keyState) {

    }

    @Override
    public void deallocate() {

    }
}

/*
 * Loads images into Y-flipped libGDX sprites and draws them, together with lines, outlines,
 * markers and text, onto a PolygonSpriteBatch. A path-built Bitmap normalizes its path through
 * remaps, then takes its sprite from a loaded atlas region, from the runtime packer for paths
 * starting with "map", or from its own texture file. Static state (tint, sharedSprite, the atlas
 * maps, the runtime packer and the completion flags) is shared by all instances, and initStatics
 * must run before loading or drawing. GL work asked for off the main thread is posted with
 * Gdx.app.postRunnable while the caller sleeps until a flag flips.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ScreenUtils;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.LowEndDeviceConfigManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.localization.StringOnBitmap;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.newgameproject.Game;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {
    /**
     * Shared colour that drawImage overwrites on every call before tinting a sprite;
     * resetPaintState puts it back to white.
     */
    public static Color tint;
    /**
     * Maps requested image paths to stored paths; the path constructor tries it with the path as
     * given, with ".png" appended, and for ".tex" paths with the extension swapped to ".png".
     */
    public static DictionaryKeyValue remaps;
    /**
     * Read from the platform in initStatics; createAtlases uses it to choose a 4096 or 2048
     * DEFAULT atlas.
     */
    public static int maxTextureSize;
    /**
     * Completion flag that addPixmapToAtlas clears and its main-thread runnable sets; the caller
     * polls it.
     */
    public static boolean addDone;
    /**
     * Set true through setReloadPending each time a RegionLookupTask runs.
     */
    public static boolean reloadPending;
    /**
     * Packing recorded into each Bitmap built from a path.
     */
    public static Packing currentPacking;
    public static Packing defaultPacking = currentPacking = Packing.NONE;
    /**
     * Packing kind to PixmapAtlas; createAtlases fills it with DEFAULT and HUD, while
     * clearAtlases, resetAtlases and disposeAllAtlases empty it.
     */
    public static DictionaryKeyValue atlases;
    /**
     * Normalized ".atlas" path to loaded TextureAtlas; loadAtlas fills it, findAtlasRegion and
     * isInPackedAtlas search it, and while it is null those lookups find nothing until loadAtlas
     * recreates it.
     */
    public static DictionaryKeyValue atlasesByPath;
    /**
     * Result of the latest loadAtlasFromBundle or loadAtlasWithDefaults; both set it to null
     * first, and when posted, the main-thread runnable writes it for the waiting thread.
     */
    public static TextureAtlas lastAtlas;
    /**
     * Created on first use by loadAndPackAtlas and kept across calls; the constructor and the
     * atlas lookups consult it for runtime-packed paths.
     */
    public static RuntimePacker runtimePacker;
    /**
     * Hand-off flag: isInPackedAtlas sets it when the runtime packer holds a path, and the next
     * findAtlasRegion call consumes and clears it; the path constructor also sets it from the path
     * it loads.
     */
    public static boolean useRuntimePacker;
    /**
     * Makes toTextureFilter return mipmap filter variants.
     */
    public static boolean mipmaps;
    /**
     * Held true while loadTextureAtlas runs; other callers sleep until it drops.
     */
    public static boolean loadingAtlas;
    /**
     * One-pixel image that the line, rectangle and pixel helpers stretch and rotate.
     */
    public static Bitmap pixel;
    public static Bitmap selectionCorner;
    public static GameFont font;
    public static GameGDX gameGDX;
    /**
     * Reused for every sub-region draw in drawImage, so its region, size and transform belong to
     * the latest such call.
     */
    public static Sprite sharedSprite;
    /**
     * Running number prefixed to each bounds label.
     */
    public static int labelCount;
    /**
     * Completion flag polled by loadAtlasFromBundle, loadAtlasWithDefaults and loadAtlas while
     * their posted runnable builds the atlas.
     */
    public static boolean loadDone;
    public static boolean disposeDone = false;
    /**
     * Next index to hand out; initStatics resets it to 0.
     */
    public static int instanceCount;
    public static boolean disableRuntimePacking = false;
    /**
     * When true, drawImage and the mesh helpers outline what they draw and label it with the path;
     * they clear it while drawing that outline so the nested draws do not outline themselves.
     */
    public static boolean showBounds;
    /**
     * Four decoder threads for loadAndPackAtlas; the single-thread executor below packs what they
     * decode.
     */
    public static ExecutorService pixmapExecutor = Executors.newFixedThreadPool(4);
    public static ExecutorService packExecutor = Executors.newSingleThreadExecutor();
    /**
     * Per-instance completion flag polled by the constructor, setFilter and setWrap while a posted
     * runnable does the GL work; SpriteAssignTask also sets it.
     */
    public boolean ready = false;
    /**
     * Set by the runnable that dispose posts when called off the main thread.
     */
    public boolean disposed = false;
    /**
     * Creation order taken from instanceCount; a path-built Bitmap gets it only after its load
     * succeeds.
     */
    public int index;
    public Texture texture;
    public Sprite sprite;
    public String path;
    /**
     * True when the sprite came from an atlasesByPath region, so texture is that atlas's page.
     */
    public boolean fromAtlas;
    public float scale;
    public StringOnBitmap stringsOnBitmap[];
    /**
     * currentPacking at construction; clones copy the source's value.
     */
    public Packing packing;

    public boolean dirty;

    /**
     * Makes an empty bitmap registered for disposal; cloneWithOffset fills in its texture and
     * sprite.
     */
    public Bitmap() {
        index = instanceCount++;
        ListsToDisposeLists.addBitmap(this);
    }

    /**
     * Normalizes the path, then loads the image on the caller's thread or, for texture files built
     * off the main thread, through a posted runnable. Example: "Content/ui/button" with no remap
     * becomes "ui/button.png". A bitmap whose bundle is unavailable returns early with no sprite,
     * texture, index or packing set.
     */
    public Bitmap(String path) {
        ListsToDisposeLists.addBitmap(this);
        String mappedPath = path.substring(0);

        // Remap lookups run in order: the path as given, the path plus ".png", then for ".tex"
        // paths the ".png" form of the same name.
        if (remaps != null) {
            if (remaps.containsKey(mappedPath)) {
                mappedPath = (String) remaps.get(mappedPath);
                Debug.logInfo("/*-/*-/*-/-" + path + " found on location " + mappedPath + ".tex");
            } else if (remaps.containsKey(mappedPath + ".png")) {
                mappedPath = (String) remaps.get(mappedPath + ".png");
            } else if (mappedPath.endsWith(".tex")) {
                mappedPath = (String) remaps.get(mappedPath.replace(".tex", "") + ".png");
            }
        }

        // If the ".tex" lookup returns null, the caller's path is kept.
        path = mappedPath != null ? mappedPath : path;

        // ".tex" paths keep their extension; every other path ends in ".png" from here on.
        if ((!path.endsWith(".png")) && (!path.endsWith(".tex"))) {
            path = path + ".png";
        }

        if (!(path.endsWith(".png") || path.endsWith(".tex"))) {
            path += ".png";
        }

        // Paths are kept relative: "Content/" and a leading slash are removed before the lookups
        // and before the path is stored.
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Debug.logWithLevel("Loading Bitmap..." + path, (short) 64);

        this.path = path;

        // the returned string is not used
        path.replace('/', '\\');
        // True only for paths starting with "map" that are not ".tex" files while runtime packing
        // is enabled; this writes the shared static, not a per-instance field.
        useRuntimePacker = path.startsWith("map") && !disableRuntimePacking && !path.endsWith(".tex") || false;
        TextureAtlas.AtlasRegion region;

        // First choice is a region from an atlas in atlasesByPath, tried only when the runtime
        // packer is not in play; the sprite then shares that atlas page's texture.
        if (sprite == null && !useRuntimePacker && (region = findAtlasRegion(path)) != null) {
            sprite = new Sprite(region);
            texture = sprite.getTexture();
            fromAtlas = true;
        } else {
            // Nothing is loaded for an unavailable bundle; the object stays registered for
            // disposal but has no sprite.
            if (AssetsBundleManager.isBundleUnavailable(path)) {
                return;
            }
            // Off the main thread the runtime-packer lookup runs directly, while a texture file is
            // created by a runnable posted to the main thread and the caller polls ready.
            if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
                if (useRuntimePacker) {
                    TextureAtlas.AtlasRegion region2 = runtimePacker.findRegion(path);
                    if (region2 != null) {
                        sprite = new Sprite(region2);
                        texture = sprite.getTexture();

                        // Packed regions are enlarged by the inverse device scale: with
                        // getScaleFor returning 0.5, a 64 by 64 region gets a 128 by 128 sprite.
                        final float scale = 1 / LowEndDeviceConfigManager.getScaleFor(path);
                        sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);

                    }
                } else {
                    // ready is cleared before posting so the wait below ends only after this
                    // runnable has run.
                    ready = false;
                    String bundlePath = path;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileHandle bundleFile = AssetsBundleManager.getBundleFile(bundlePath);
                                texture = new Texture(bundleFile);
                                sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                                setFilter(2, 2);
                                setWrap(2, 2);
                                ready = true;
                            } catch (Exception e) {
                                ready = true;
                            }
                        }
                    });
                    while (!ready) {
                        PlatformService.sleepThread(1);
                    }
                }
            } else {
                // On the main thread the same two sources are loaded directly.
                if (useRuntimePacker) {
                    TextureAtlas.AtlasRegion region2 = runtimePacker.findRegion(path);
                    if (region2 != null) {
                        sprite = new Sprite(region2);
                        texture = sprite.getTexture();

                        final float scale = 1 / LowEndDeviceConfigManager.getScaleFor(path);
                        sprite.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
                    }
                } else {
                    texture = new Texture(AssetsBundleManager.getBundleFile(path));
                    sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
                    // Filter code 2 selects linear (or mipmap-linear) filtering and wrap code 2
                    // clamps to edge, per toTextureFilter and setWrap.
                    setFilter(2, 2);
                    setWrap(2, 2);
                }
            }
        }
        // Text overlays are keyed by the path without its extension, so "ui/title.png" looks up
        // "ui/title"; each overlay's font is loaded here.
        if (StringsOnBitmapManager.bitmapStrings.containsKey(path.substring(0, path.lastIndexOf(".")))) {
            stringsOnBitmap = (StringOnBitmap[]) StringsOnBitmapManager.bitmapStrings.get(path.substring(0, path.lastIndexOf(".")));
            for (int i = 0; i < stringsOnBitmap.length; i++) {
                stringsOnBitmap[i].loadFont();
            }
        }
        // Each constructor that builds a sprite flips it on Y; cloneWithOffset and drawImage read
        // region coordinates with this flip in mind.
        sprite.flip(false, true);
        index = instanceCount++;

        packing = currentPacking;
    }

    /**
     * Wraps an existing texture and throws for null; no path or packing is set on the result.
     */
    public Bitmap(Texture texture) throws Exception {
        ListsToDisposeLists.addBitmap(this);
        if (texture == null) {
            throw new Exception("texture2d null");
        }
        this.texture = texture;
        this.sprite = new Sprite(texture, 0, 0, texture.getWidth(), texture.getHeight());
        sprite.flip(false, true);
        index = instanceCount++;
    }

    /**
     * Shifts both ends by the camera, then stretches pixel to length by width and rotates it about
     * its start. Example: (0,0) to (3,4) gives length 5 and angle -53.13, which drawImage negates
     * back to a sprite rotation of 53.13 degrees.
     */
    public static void drawLine(PolygonSpriteBatch gbx, float x1, float y1, float x2, float y2, int width, int cR, int cG, int cB, int alpha, Point cameraPosition) {
        x1 -= cameraPosition.x;
        y1 -= cameraPosition.y;
        x2 -= cameraPosition.x;
        y2 -= cameraPosition.y;
        double dy = y2 - y1;
        double dx = x2 - x1;
        float angle = -(float) (Math.atan2(dy, dx) * 180.0D / Math.PI);
        float length = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        drawImage(gbx, pixel, (int) x1, (int) y1, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, 0.0F, 0.0F, angle, length, width);
    }

    /**
     * Returns the atlas built from the bundle file, or null for an unavailable bundle; off the
     * main thread the build is posted and the caller polls loadDone. The atlas is registered for
     * disposal but not added to atlasesByPath.
     */
    public static TextureAtlas loadAtlasFromBundle(final String atlasName) {
        lastAtlas = null;

        if (AssetsBundleManager.isBundleUnavailable(atlasName)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    lastAtlas = new TextureAtlas(AssetsBundleManager.getBundleFile(atlasName));
                    loadDone = true;
                }
            });
            while (!loadDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            lastAtlas = new TextureAtlas(AssetsBundleManager.getBundleFile(atlasName));
        }
        ListsToDisposeLists.addAtlas(lastAtlas);
        return lastAtlas;
    }

    /**
     * The end point starts distance to the right of the start and goes through Utility.rotatedX
     * and rotatedY with angle; both ends are then shifted by the camera and drawn 4 px wide.
     */
    public static void drawRotatedSegment(PolygonSpriteBatch gbx, float sx, float sy, float angle, float distance, Point cameraPosition, int cR, int cG, int cB) {
        float sx2 = sx + distance;
        float rx2 = Utility.rotatedX(sx, sy, sx2, sy, angle);
        float ry2 = Utility.rotatedY(sx, sy, sx2, sy, angle);
        drawLineSegment(gbx, sx - cameraPosition.x, sy - cameraPosition.y, rx2 - cameraPosition.x, ry2 - cameraPosition.y, 4, cR, cG, cB, 255);
    }

    /**
     * Works as loadAtlasFromBundle, except that the TextureAtlas resolves its page images from the
     * "donotdelete" bundle directory and does not flip regions; loadTextureAtlas then points the
     * regions at a packed texture.
     */
    public static TextureAtlas loadAtlasWithDefaults(final String atlasName) {
        lastAtlas = null;

        if (AssetsBundleManager.isBundleUnavailable(atlasName)) {
            return null;
        }

        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    lastAtlas = new TextureAtlas(AssetsBundleManager.getBundleFile(atlasName), AssetsBundleManager.getBundleFile("donotdelete"), false);
                    loadDone = true;
                }
            });
            while (!loadDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            lastAtlas = new TextureAtlas(AssetsBundleManager.getBundleFile(atlasName), AssetsBundleManager.getBundleFile("donotdelete"), false);
        }
        ListsToDisposeLists.addAtlas(lastAtlas);
        return lastAtlas;
    }

    /**
     * Opaque red 5 by 5 square with its corner at x, y, truncated to whole pixels.
     */
    public static void drawMarker(PolygonSpriteBatch gbx, float x, float y) {
        drawPixelInt(gbx, (int) x, (int) y, 5, 5, 255, 0, 0, 255);
    }

    /**
     * The keys are read into an array before the loop because disposeAtlas removes each entry;
     * afterwards the map is null, so findAtlasRegion and isInPackedAtlas find nothing until
     * loadAtlas recreates it.
     */
    public static void disposePackages() {
        if (atlasesByPath == null) {
            return;
        }
        Object[] keys = atlasesByPath.keys();
        for (int i = 0; i < keys.length; i++) {
            disposeAtlas((String) keys[i]);
        }
        atlasesByPath = null;
    }

    public static void drawMarkerColored(PolygonSpriteBatch gbx, float x, float y, ColorRGBA ink) {
        drawPixelInt(gbx, (int) x, (int) y, 5, 5, ink.red, ink.green, ink.blue, ink.alpha);
    }

    public static void setShowBounds(boolean show) {
        showBounds = show;
    }

    /**
     * Normalizes the name the same way loadAtlas does, e.g. "/ui/pack.png" becomes "/ui/pack",
     * then "/ui/pack.atlas", then "ui/pack.atlas".
     */
    public static void disposeAtlas(String atlasName) {
        if (atlasName.endsWith(".png")) {
            atlasName = atlasName.replace(".png", "");
        }
        if (!atlasName.endsWith(".atlas")) {
            atlasName += ".atlas";
        }
        if (atlasName.startsWith("/")) {
            atlasName = atlasName.substring(1);
        }
        // An unknown name only logs; with no map at all nothing happens.
        if (atlasesByPath != null && !atlasesByPath.containsKey(atlasName)) {
            Debug.logWithLevel("***Package not found: " + atlasName, (short) 2);
            return;
        }
        // Errors from removing or disposing are printed, not thrown.
        try {
            if (atlasesByPath != null) {
                TextureAtlas atlas = (TextureAtlas) atlasesByPath.remove(atlasName);
                atlas.dispose();
                Debug.logInfo("***Removed package");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawMarkerAt(PolygonSpriteBatch gbx, float x, float y, Point cameraPosition) {
        drawMarker(gbx, x - cameraPosition.x, y - cameraPosition.y);
    }

    public static void resetPacking() {
        currentPacking = Packing.NONE;
    }

    public static void drawMarkerAtColored(PolygonSpriteBatch gbx, float x, float y, Point cameraPosition, ColorRGBA ink) {
        drawPixel(gbx, (int) x - cameraPosition.x, (int) y - cameraPosition.y, 5.0F, 5.0F, ink.red, ink.green, ink.blue, ink.alpha);
    }

    /**
     * Channels in 0..255 become 0..1 for OpenGL, e.g. 128 gives about 0.502.
     */
    public static void setClearColor(ColorRGBA color) {
        Gdx.gl.glClearColor(((float) color.red) / 255.0F, ((float) color.green) / 255.0F, ((float) color.blue) / 255.0F, ((float) color.alpha) / 255.0F);
    }

    public static void drawOriginMarker(PolygonSpriteBatch gbx, Point cameraPosition) {
        drawMarker(gbx, cameraPosition.x, cameraPosition.y);
    }

    public static void setPacking(Packing requestedType) {
        currentPacking = Packing.NONE;
    }

    public static void drawMarkerBetween(PolygonSpriteBatch gbx, Point cameraPosition, Point cameraPosition2) {
        drawMarker(gbx, cameraPosition.x - cameraPosition2.x, cameraPosition.y - cameraPosition2.y);
    }

    public static void recreateAtlases() {
        createAtlases();
    }

    /**
     * poly holds x, y pairs and count is the number of points; the shape is always closed.
     * Example: count 4 draws 0-1, 1-2 and 2-3 in the loop, then 3-0; count 1 draws a zero-length
     * segment.
     */
    public static void drawPolyline(PolygonSpriteBatch gbx, float poly[], int width, int count, int cR, int cG, int cB, int alpha, float dx, float dy) {
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count * 2 - 2; i += 2) {
            float sx = poly[i] + dx;
            float sy = poly[i + 1] + dy;
            float ex = poly[i + 2] + dx;
            float ey = poly[i + 3] + dy;
            drawLineSegment(gbx, sx, sy, ex, ey, width, cR, cG, cB, alpha);
        }
        drawLineSegment(gbx, poly[count * 2 - 2] + dx, poly[count * 2 - 1] + dy, poly[0] + dx, poly[1] + dy, width, cR, cG, cB, alpha);
    }

    /**
     * The result depends only on filter and the static mipmaps flag; map serves only as the
     * receiver.
     */
    public static Texture.TextureFilter getTextureFilter(Bitmap map, int filter) {
        return map.toTextureFilter(filter);
    }

    public static void resetPackingDefault() {
        currentPacking = defaultPacking = Packing.NONE;
    }

    /**
     * Needs tint from initStatics.
     */
    public static void resetPaintState() {
        tint.set(Color.WHITE);
    }

    public static void clearColorBuffer() {
        // GL_COLOR_BUFFER_BIT
        Gdx.gl.glClear(16384);
    }

    /**
     * Same closed outline as drawPolyline, but over Vector2 points with no offset.
     */
    public static void drawPolygonOutline(PolygonSpriteBatch gbx, Vector2 poly[], int width, int count, int cR, int cG, int cB, int alpha) {
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count - 1; i++) {
            float sx = poly[i].x;
            float sy = poly[i].y;
            float ex = poly[i + 1].x;
            float ey = poly[i + 1].y;
            drawLineSegment(gbx, sx, sy, ex, ey, width, cR, cG, cB, alpha);

        }
        drawLineSegment(gbx, poly[count - 1].x, poly[count - 1].y, poly[0].x, poly[0].y, width, cR, cG, cB, alpha);
    }

    /**
     * Offsets every point by dx, dy; the closing segment from the last point to the first is drawn
     * only when closedShape is set.
     */
    public static void drawPointsOutline(PolygonSpriteBatch gbx, Point poly[], int width, int count, int cR, int cG, int cB, int alpha, float dx, float dy, boolean closedShape) {
        if (count <= 0) {
            return;
        }

        for (int i = 0; i < count - 1; i++) {
            float sx = poly[i].x + dx;
            float sy = poly[i].y + dy;
            float ex = poly[i + 1].x + dx;
            float ey = poly[i + 1].y + dy;
            drawLineSegment(gbx, sx, sy, ex, ey, width, cR, cG, cB, alpha);
        }
        if (closedShape) {
            drawLineSegment(gbx, poly[count - 1].x + dx, poly[count - 1].y + dy, poly[0].x + dx, poly[0].y + dy, width, cR, cG, cB, alpha);
        }
    }

    public static void clearAtlases() {
        atlases.clear();
    }

    /**
     * Packs into the DEFAULT atlas, which createAtlases alone puts in the map.
     */
    public static void addRegions(Array regions) {
        ((PixmapAtlas) atlases.get(Packing.DEFAULT)).packRegions(regions);
    }

    public static void drawBitmapAt(PolygonSpriteBatch gbx, Bitmap img, float x, float y, int cX, int cY, int iW, int iH, float ox, float oy, float deg, float sW, float sH, Point cameraPosition) {
        drawImage(gbx, img, (int) (x - cameraPosition.x), (int) (y - cameraPosition.y), cX, cY, iW, iH, 255, 255, 255, 255, ox, oy, deg, sW, sH);
    }

    /**
     * Saves the pages of both atlases under fixed names; dumpAtlas skips a missing one.
     */
    public static void dumpDefaultAtlases() {
        dumpAtlas((PixmapAtlas) atlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        dumpAtlas((PixmapAtlas) atlases.get(Packing.HUD), "HUD_ATLAS");
    }

    public static void drawBitmapAtColored(PolygonSpriteBatch gbx, Bitmap img, float x, float y, int cX, int cY, int iW, int iH, float ox, float oy, float deg, float sW, float sH, Point cameraPosition, int cR, int cG, int cB, int alpha) {
        drawImage(gbx, img, (int) (x - cameraPosition.x), (int) (y - cameraPosition.y), cX, cY, iW, iH, cR, cG, cB, alpha, ox, oy, deg, sW, sH);
    }

    public static void dumpAtlas(PixmapAtlas pixmapAtlas, String name) {
        if (pixmapAtlas == null) {
            return;
        }
        pixmapAtlas.savePages(name);
    }

    /**
     * Places one corner image on each corner of a cW by cH box centred on cX, cY, centred on the
     * corner by subtracting half its size. Example: cX 100, cW 40 and a 16 px corner give left 72
     * and right 112. Scale signs mirror the image: (1,1) at left-down, (1,-1) at left-up, (-1,1)
     * at right-down, (-1,-1) at right-up.
     */
    public static void drawSelectionCorners(PolygonSpriteBatch gbx, float cX, float cY, float cW, float cH) {
        float left = (cX - (cW / 2.0F) - ((float) (selectionCorner.getWidth() / 2)));
        float right = (cX + (cW / 2.0F) - ((float) (selectionCorner.getWidth() / 2)));
        float down = (cY - (cH / 2.0F) - ((float) (selectionCorner.getHeight() / 2)));
        float up = cY + (cH / 2.0F) - (float) (selectionCorner.getHeight() / 2);
        drawImage(gbx, selectionCorner, left, down, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0.0F, 1.0F, 1.0F);
        drawImage(gbx, selectionCorner, left, up, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0.0F, 1.0F, -1.0F);
        drawImage(gbx, selectionCorner, right, down, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0.0F, -1.0F, 1.0F);
        drawImage(gbx, selectionCorner, right, up, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0.0F, -1.0F, -1.0F);
    }

    public static void dumpNamedAtlas(String name) {
        dumpAtlas((PixmapAtlas) atlases.get(Packing.DEFAULT), name + " DEFAULT_ATLAS");
    }

    /**
     * The frame's trim offset is scaled before the camera shift, e.g. trimX 3 at sW 2 moves the
     * image 6 px.
     */
    public static void drawFrame(PolygonSpriteBatch gbx, SpriteFrame frame, float x, float y, float ox, float oy, float deg, float sW, float sH, Point cameraPosition) {
        drawImage(gbx, frame.image, (int) (x + frame.trimX * sW - cameraPosition.x), (int) (y + frame.trimY * sH - cameraPosition.y), -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, ox, oy, deg, sW, sH);
    }

    public static void drawFrameAt(PolygonSpriteBatch gbx, SpriteFrame frame, float x, float y, int cX, int cY, int iW, int iH, float ox, float oy, float deg, float sW, float sH, Point cameraPosition) {
        drawImage(gbx, frame.image, (int) (x + frame.trimX * sW - cameraPosition.x), (int) (y + frame.trimY * sH - cameraPosition.y), cX, cY, iW, iH, 255, 255, 255, 255, ox, oy, deg, sW, sH);
    }

    /**
     * Rotates the scaled trim offset by deg so the trimmed image stays aligned with the rotated
     * frame; no camera shift is applied.
     */
    public static void drawFrameRotated(PolygonSpriteBatch gbx, SpriteFrame frame, float x, float y, float ox, float oy, float sW, float sH, float deg) {
        drawImage(gbx, frame.image,
                (int) (x + frame.trimX * sW * Utility.cosDegrees(deg) + frame.trimY * sH * Utility.sinDegrees(deg)),
                (int) (y - frame.trimX * sW * Utility.sinDegrees(deg) + frame.trimY * sH * Utility.cosDegrees(deg)),
                -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, ox, oy, deg, sW, sH);
    }

    /**
     * Opaque red text at truncated x, y; drawTextAt and drawTextBetween use the same colour.
     */
    public static void drawText(PolygonSpriteBatch gbx, String text, float x, float y) {
        drawTextInt(gbx, text, (int) x, (int) y, 255, 0, 0, 255);
    }

    public static void drawTextScaled(PolygonSpriteBatch gbx, String text, float x, float y, float cS) {
        font.drawWithColor(text, gbx, x, y, 255, 0, 0, 255, cS);
    }

    public static void drawTextColored(PolygonSpriteBatch gbx, String text, float x, float y, int cR, int cG, int cB, int alpha) {
        font.drawColoredAt(text, gbx, (int) x, (int) y, cR, cG, cB, alpha);
    }

    public static void drawTextScaledColored(PolygonSpriteBatch gbx, String text, float x, float y, int cR, int cG, int cB, int alpha, float cS) {
        font.drawWithColor(text, gbx, x, y, cR, cG, cB, alpha, cS);
    }

    public static void drawTextBox(PolygonSpriteBatch gbx, String text, float x, float y, int cR, int cG, int cB, int alpha, float rot, float ox, float oy, float sc) {
        font.drawRotatedAround(text, gbx, x, y, cR, cG, cB, alpha, rot, ox, oy, sc);
    }

    public static void drawTextWithColor(PolygonSpriteBatch gbx, String text, float x, float y, ColorRGBA color) {
        drawTextInt(gbx, text, (int) x, (int) y, color.red, color.green, color.blue, color.alpha);
    }

    public static void drawTextScaledWithColor(PolygonSpriteBatch gbx, String text, float x, float y, ColorRGBA color, float cS) {
        drawTextScaledColored(gbx, text, (int) x, (int) y, color.red, color.green, color.blue, color.alpha, cS);
    }

    public static void drawTextAt(PolygonSpriteBatch gbx, String text, float x, float y, Point cameraPosition) {
        drawTextColored(gbx, text, (int) x - cameraPosition.x, (int) y - cameraPosition.y, 255, 0, 0, 255);
    }

    public static void drawTextInt(PolygonSpriteBatch gbx, String text, int x, int y, int cR, int cG, int cB, int alpha) {
        font.drawColoredAt(text, gbx, x, y, cR, cG, cB, alpha);
    }

    public static boolean setReloadPending(boolean b) {
        reloadPending = b;
        return b;
    }

    public static void drawTextBetween(PolygonSpriteBatch gbx, String text, Point cameraPosition, Point cameraPosition2) {
        drawText(gbx, text, cameraPosition.x - cameraPosition2.x, cameraPosition.y - cameraPosition2.y);
    }

    public static boolean setDisposeDone(boolean b) {
        disposeDone = b;
        return b;
    }

    public static void drawTextScaledBetween(PolygonSpriteBatch gbx, String text, Point cameraPosition, Point cameraPosition2, float cS) {
        drawTextScaled(gbx, text, cameraPosition.x - cameraPosition2.x, cameraPosition.y - cameraPosition2.y, cS);
    }

    /**
     * Draws the mesh through the skeleton renderer, then, while showBounds is on and the image is
     * not the pixel, outlines the vertices' bounding box and labels it with the path.
     */
    public static void drawMeshDebug(PolygonSpriteBatch gbx, float verts[], float x, float y, float cX, float cY, float cW, float cH, short[] indexes, Bitmap img, int cR, int cG, int cB, int alpha) {
        gameGDX.skeletonRenderer.drawMesh(gbx, verts, x, y, cX, cY, cW, cH, indexes, img, cR, cG, cB, alpha);
        if (showBounds && !img.path.contains("pixel.png")) {
            showBounds = false;
            int lineWidth = Math.round(1.0F / GameManager.camera.getZoom());
            // Vertices are 5 floats each (x, y, colour, u, v): x sits at 0, 5, 10 and y at 1, 6,
            // 11, so the loops begin one vertex in after seeding from the first.
            float min_x = verts[0], max_x = verts[0], min_y = verts[1], max_y = verts[1];

            for (int i = 5; i < verts.length; i += 5) {
                if (verts[i] < min_x) {
                    min_x = verts[i];
                }
                if (verts[i] > max_x) {
                    max_x = verts[i];
                }
            }

            for (int i = 6; i < verts.length; i += 5) {
                if (verts[i] < min_y) {
                    min_y = verts[i];
                }
                if (verts[i] > max_y) {
                    max_y = verts[i];
                }
            }

            min_x += x;
            max_x += x;
            min_y += y;
            max_y += y;
            float poly[] = new float[]{
                    min_x, min_y,
                    max_x, min_y,
                    max_x, max_y,
                    min_x, max_y
            };
            // The box uses raw vertex coordinates plus x and y; the other placement arguments
            // reach only the renderer. Line width is 1/zoom rounded, e.g. zoom 0.5 gives 2 px.
            drawPolyline(gbx, poly, lineWidth, 4, 226, 70, 226, 255, 0, 0);
            drawTextScaledColored(gbx, (labelCount++) + ": " + img.path, x, y, 0, 0, 255, 255, 0.5F);
            showBounds = true;
        }
    }

    public static boolean setAddDone(boolean addDone) {
        Bitmap.addDone = addDone;
        return addDone;
    }

    /**
     * Same bounds box as drawMeshDebug; rotationX and rotationY go only to the renderer.
     */
    public static void drawMeshDebugRotated(PolygonSpriteBatch gbx, float verts[], float x, float y, float cX, float cY, float cW, float cH, short[] indexes, Bitmap img, int cR, int cG, int cB, int alpha, float rotationX, float rotationY) {
        gameGDX.skeletonRenderer.drawMeshRotated(gbx, verts, x, y, cX, cY, cW, cH, indexes, img, cR, cG, cB, alpha, rotationX, rotationY);
        if (showBounds && !img.path.contains("pixel.png")) {
            showBounds = false;
            int lineWidth = Math.round(1.0F / GameManager.camera.getZoom());
            float min_x = verts[0], max_x = verts[0], min_y = verts[1], max_y = verts[1];

            for (int i = 5; i < verts.length; i += 5) {
                if (verts[i] < min_x) {
                    min_x = verts[i];
                }
                if (verts[i] > max_x) {
                    max_x = verts[i];
                }
            }

            for (int i = 6; i < verts.length; i += 5) {
                if (verts[i] < min_y) {
                    min_y = verts[i];
                }
                if (verts[i] > max_y) {
                    max_y = verts[i];
                }
            }

            min_x += x;
            max_x += x;
            min_y += y;
            max_y += y;
            float poly[] = new float[]{
                    min_x, min_y,
                    max_x, min_y,
                    max_x, max_y,
                    min_x, max_y
            };
            drawPolyline(gbx, poly, lineWidth, 4, 226, 70, 226, 255, 0, 0);
            drawTextScaledColored(gbx, (labelCount++) + ": " + img.path, x, y, 0, 0, 255, 255, 0.5F);
            showBounds = true;
        }
    }

    /**
     * A w by h rectangle: pixel scaled to w and h from its corner, with no rotation.
     */
    public static void drawPixel(PolygonSpriteBatch gbx, float x, float y, float w, float h, int cR, int cG, int cB, int alpha) {
        drawImage(gbx, pixel, (int) x, (int) y, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, 0.0F, 0.0F, 0.0F, w, h);
    }

    public static void drawPixelColored(PolygonSpriteBatch gbx, float x, float y, float w, float h, ColorRGBA color) {
        drawImage(gbx, pixel, (int) x, (int) y, -1.0F, -1.0F, -1.0F, -1.0F, color.red, color.green, color.blue, color.alpha, 0.0F, 0.0F, 0.0F, w, h);
    }

    public static void drawPixelInt(PolygonSpriteBatch gbx, int x, int y, int w, int h, int cR, int cG, int cB, int alpha) {
        drawImage(gbx, pixel, x, y, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, 0.0F, 0.0F, 0.0F, w, h);
    }

    /**
     * Disposes on the main thread, posting and polling disposeDone when called from elsewhere;
     * null is ignored.
     */
    public static void disposeAtlasInstance(final PixmapAtlas atl) {
        if (atl == null) {
            return;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposeDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.logInfo("Disposing Atlas: " + atl.getName());
                    atl.dispose();
                    setDisposeDone(true);
                }
            });
            while (!disposeDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.logInfo("Disposing Atlas: " + atl.getName());
            atl.dispose();
        }
    }

    /**
     * Rebuilds DEFAULT and HUD on the main thread. Entries still in the map are logged, then
     * dropped without being disposed, so disposeAllAtlases should run first.
     */
    public static void resetAtlases() {
        if (!atlasesEmpty()) {
            GameError.logError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");
        }
        atlases.clear();
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            GameGDX game = GameGDX.instance;
            disposeDone = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    recreateAtlases();
                    setDisposeDone(true);
                }
            });
            // This wait uses disposeDone as well, so it shares that flag with
            // disposeAtlasInstance. A relaunch replaces the game whose GL thread was to run the
            // runnable: the wait, and this game's loading, end there.
            while (!disposeDone) {
                if (game != GameGDX.instance) {
                    throw new IllegalStateException("game relaunched while loading");
                }
                PlatformService.sleepThread(5);
            }
        } else {
            createAtlases();
        }
    }

    /**
     * Separate try blocks let HUD be disposed even when DEFAULT throws; clearing the map
     * afterwards makes atlasesEmpty true for the next resetAtlases.
     */
    public static void disposeAllAtlases() {
        try {
            disposeAtlasInstance((PixmapAtlas) atlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException ex) {
            Debug.logInfo("already Disposed");
        }
        try {
            disposeAtlasInstance((PixmapAtlas) atlases.get(Packing.HUD));
        } catch (GdxRuntimeException ex) {
            Debug.logInfo("already Disposed");
        }
        atlases.clear();
    }

    /**
     * The source sprite is flipped on Y, so its region Y is the bottom edge; subtracting the
     * height gives the top. Example: a region at y 100 with height 50 reads 150, and 150 - 50 + oy
     * starts the clone at 100 + oy. The clone shares source's texture, so disposing either frees
     * it for both.
     */
    public static Bitmap cloneWithOffset(Bitmap source, int ox, int oy, int w, int h) {
        Bitmap img = new Bitmap();
        img.path = source.path;
        img.texture = source.texture;
        img.sprite = new Sprite(source.texture, (source.sprite.getRegionX() + ox), (source.sprite.getRegionY() - source.getHeight() + oy), w, h);
        img.sprite.flip(false, true);
        img.packing = source.packing;
        return img;
    }

    public static void drawBitmap(PolygonSpriteBatch gbx, Bitmap img, float x, float y) {
        drawImage(gbx, img, x, y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * Returns null when no atlases are loaded; otherwise looks the path up without ".png" and with
     * forward slashes.
     */
    public static TextureAtlas.AtlasRegion findAtlasRegion(String path) {
        if (atlasesByPath == null) {
            return null;
        }

        // Consumes the flag isInPackedAtlas set, so this one lookup goes to the runtime packer.
        if (useRuntimePacker) {
            useRuntimePacker = false; // reset the flag...
            return runtimePacker.findRegion(path);
        }

        path = path.replace('\\', '/').replace(".png", "");

        Object patPackKeys[] = atlasesByPath.keys();
        for (int j = 0; j < patPackKeys.length; j++) {
            TextureAtlas atl = (TextureAtlas) atlasesByPath.get((String) patPackKeys[j]);
            // Each key's folder is stripped from the path, e.g. key "ui/menus/menu.atlas" turns
            // "ui/menus/play" into "play"; a key with no slash strips nothing. The first atlas
            // that holds the name wins.
            String basePath = path.replace(((String) patPackKeys[j]).substring(0, ((String) patPackKeys[j]).lastIndexOf("/") + 1), "");

            if (atl.findRegion(basePath) != null) {
                Debug.logWithLevel("***Found in package: Bitmap: " + path + ", Package:" + patPackKeys[j], (short) 64);
                return atl.findRegion(basePath);
            }
        }
        return null;
    }

    public static void drawBitmapScaled(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float cS) {
        drawImage(gbx, img, x, y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, 0.0F, 0.0F, 0.0F, cS, cS);
    }

    /**
     * Must run on the main thread because it reads the GL back buffer; the rows are read flipped,
     * and the Bitmap(Texture) constructor flips the sprite again.
     */
    public static Bitmap captureScreen() throws Exception {
        byte pixels[] = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
        Pixmap p = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixels, 0, p.getPixels(), pixels.length);
        return new Bitmap(new Texture(p));
    }

    public static void drawBitmapRotated(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float ox, float oy, float deg, float sW, float sH) {
        drawImage(gbx, img, (int) x, (int) y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, ox, oy, deg, sW, sH);
    }

    public static int getFontHeight() {
        return font.getLineHeight();
    }

    /**
     * Arguments after y go in order to drawImage's origin X, origin Y, rotation, X scale and Y
     * scale; alpha is truncated to an int.
     */
    public static void drawBitmapAlpha(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float cs, float cW, float cH, float ox, float oy, float alpha) {
        drawImage(gbx, img, (int) x, (int) y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, (int) alpha, cs, cW, cH, ox, oy);
    }

    public static int getTextWidth(String text) {
        return font.measureWidth(text);
    }

    /**
     * Same positional mapping as drawBitmapAlpha, with a full tint colour.
     */
    public static void drawBitmapColored(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float cs, float cW, float cH, float ox, float oy, int cR, int cG, int cB, int alpha) {
        drawImage(gbx, img, (int) x, (int) y, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, cs, cW, cH, ox, oy);
    }

    /**
     * Draws img with a 0..255 tint, origin, rotation and scale; iX, iY, iW and iH all -1 draw the
     * whole image, any other values a sub-region. The image's own sprite keeps the position,
     * colour and transform set here until the next draw.
     */
    public static void drawImage(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float iX, float iY, float iW, float iH, int cR, int cG, int cB, int alpha, float ox, float oy, float deg, float sW, float sH) {
        // An active shader takes over the draw and receives only position, rotation, scale and
        // colour: origin, sub-region, bounds and overlays are not used.
        if (RISkeletonRenderer.activeShader != null && RISkeletonRenderer.activeShader.isAvailable()) {
            RISkeletonRenderer.activeShader.drawBitmap(gbx, img, x, y, deg, sW, sH, cR, cG, cB, alpha);
            return;
        }
        float rot = -deg;
        // The image is skipped only when it has overlays whose first entry has hideForNonEnglish
        // set and adFreeUnlocked is false.
        if (Game.adFreeUnlocked || img.stringsOnBitmap == null || !img.stringsOnBitmap[0].hideForNonEnglish) {
            // The shared tint is rewritten on each call, e.g. a channel of 128 becomes about
            // 0.502.
            tint.r = cR / 255.0F;
            tint.g = cG / 255.0F;
            tint.b = cB / 255.0F;
            tint.a = alpha / 255.0F;

            if (iX == -1.0F && iY == -1.0F && iW == -1.0F && iH == -1.0F) {
                img.sprite.setColor(tint);
                img.sprite.setPosition(x, y);
                // Setters run only on change, since each one makes the Sprite recompute its
                // vertices.
                if (img.sprite.getOriginX() != ox || img.sprite.getOriginY() != oy) {
                    img.sprite.setOrigin(ox, oy);
                }
                if (img.sprite.getRotation() != rot) {
                    img.sprite.setRotation(rot);
                }
                if (img.sprite.getScaleX() != sW || img.sprite.getScaleY() != sH) {
                    img.sprite.setScale(sW, sH);
                }

                // With no batch, debug builds queue the texture and vertices for
                // DebugScreenDisplay; otherwise nothing is drawn.
                if (gbx != null) {
                    img.sprite.draw(gbx);
                } else if (Debug.topLevelDebug) {
                    DebugScreenDisplay.drawables.add(new DebugDrawable(img.sprite.getTexture(), img.sprite.getVertices()));
                }

                // The pixel and font images are left unboxed, since the outline and label are
                // themselves drawn with them.
                if (showBounds && gbx != null && !img.path.contains("pixel.png") && !img.path.contains("font")) {
                    showBounds = false;
                    float vertices[] = img.sprite.getVertices();
                    if (iX != -1.0F || iY != -1.0F || iW != -1.0F || iH != -1.0F) {
                        vertices = sharedSprite.getVertices();
                    }
                    int lineWidth = Math.round(1.0F / GameManager.camera.getZoom());
                    // corner positions inside the sprite vertex array (5 floats per vertex)
                    float poly[] = new float[]{
                            vertices[0], vertices[1],
                            vertices[5], vertices[6],
                            vertices[10], vertices[11],
                            vertices[15], vertices[16]
                    };
                    drawPolyline(gbx, poly, lineWidth, 4, 226, 70, 226, 255, 0, 0);
                    if (img.path != null) {
                        drawTextScaledColored(gbx, (labelCount++) + ": " + img.path, x, y, 0, 0, 255, 255, 0.5F);
                    }
                    showBounds = true;
                }

                // Adds the drawn area and the source area, e.g. a 100 by 50 image at scale 2 adds
                // 20000 to pixelFill and 5000 to textureFill.
                if (DebugScreenDisplay.showFillStats && gbx != null) {
                    if (iX != -1.0F || iY != -1.0F || iW != -1.0F || iH != -1.0F) {
                        GameGDX.pixelFill += iW * iH;
                    } else {
                        GameGDX.pixelFill += img.getWidth() * sW * img.getHeight() * sH;
                    }
                    GameGDX.textureFill += (img.getWidth() * img.getHeight());
                }

                // Overlays are drawn after the image with the same position and scale.
                if (img.stringsOnBitmap != null) {
                    for (int i = 0; i < img.stringsOnBitmap.length; i++) {
                        img.stringsOnBitmap[i].draw(gbx, img, x, y, sW, sH);
                    }
                }

            } else {
                // The flip is cleared so that getRegionX and getRegionY give the unflipped corner,
                // then restored. Example: an image region at (200,100) with iX 10, iY 20, iW 32,
                // iH 16 selects 32 by 16 at (210,120).
                boolean xflip = img.sprite.isFlipX();
                boolean yflip = img.sprite.isFlipY();
                img.sprite.setFlip(false, false);
                sharedSprite.setTexture(img.texture);
                sharedSprite.setRegion((int) (iX + img.sprite.getRegionX()), (int) (iY + img.sprite.getRegionY()), (int) iW, (int) iH);
                sharedSprite.setSize(Math.abs(iW), Math.abs(iH));
                sharedSprite.flip(false, true);
                img.sprite.setFlip(xflip, yflip);
                sharedSprite.setColor(tint);
                sharedSprite.setPosition(x, y);
                if (sharedSprite.getOriginX() != ox || sharedSprite.getOriginY() != oy) {
                    sharedSprite.setOrigin(ox, oy);
                }
                if (sharedSprite.getRotation() != rot) {
                    sharedSprite.setRotation(rot);
                }
                if (sharedSprite.getScaleX() != sW || sharedSprite.getScaleY() != sH) {
                    sharedSprite.setScale(sW, sH);
                }
                if (gbx != null) {
                    sharedSprite.draw(gbx);
                } else if (Debug.topLevelDebug) {
                    DebugScreenDisplay.drawables.add(new DebugDrawable(sharedSprite.getTexture(), sharedSprite.getVertices()));
                }
            }
        }
    }

    /**
     * Must run before any load or draw: it creates tint, the maps and sharedSprite, and loads
     * pixel, the font and selectionCorner. An IOException is logged, and the statics after the
     * failing call keep their old values.
     */
    public static void initStatics() {
        loadingAtlas = false;
        instanceCount = 0;
        tint = new Color(Color.WHITE);
        remaps = new DictionaryKeyValue();

        maxTextureSize = PlatformService.getMaxTextureSize();
        setPacking(Packing.NONE);

        atlases = new DictionaryKeyValue();
        atlasesByPath = new DictionaryKeyValue();
        try {
            // atlasesByPath is still empty here, so these bitmaps load their own texture files.
            pixel = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            gameGDX = GameGDX.instance;
            sharedSprite = new Sprite();
            showBounds = false;
        } catch (IOException e) {
            Debug.logException("Bitmap->static initializer", e);
            PlatformService.logError("Bitmap->static initializer", e);
        }
    }

    /**
     * x and y stay the sprite's corner; only the origin moves to the centre, so rotation by deg
     * and scaling by ox, oy pivot there. Example: a 64 by 32 image gets origin (32,16).
     */
    public static void drawBitmapCentered(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float deg, float ox, float oy, Point cameraPosition) {
        int iW = img.getWidth() / 2;
        int iH = img.getHeight() / 2;
        drawBitmapAlpha(gbx, img, x, y, iW, iH, deg, ox, oy, 255.0F);
    }

    /**
     * DEFAULT is 4096 square when the device allows textures of at least 4096, else 2048; HUD is
     * always 2048 square. Example: a maximum of 8192 gives 4096.
     */
    public static void createAtlases() {
        atlases.clear();

        int atlasSize = maxTextureSize >= 4096 ? 4096 : 2048;
        Debug.logInfo("Using Atlas Size Of : " + atlasSize);
        Debug.logInfo("Creating ATLAS: DEFAULT");
        PixmapAtlas defaultPixmapPacker = new PixmapAtlas("DEFAULT", atlasSize, atlasSize, 2, true, true);
        Debug.logInfo("Creating ATLAS: HUD");
        PixmapAtlas hudPixmapPacker = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);

        atlases.put(Packing.DEFAULT, defaultPixmapPacker);
        atlases.put(Packing.HUD, hudPixmapPacker);
    }

    /**
     * Rotation 0 and scale 1 about the image centre, with the given alpha.
     */
    public static void drawBitmapCenteredAlpha(PolygonSpriteBatch gbx, Bitmap img, float x, float y, int alpha) {
        int iW = img.getWidth() / 2;
        int iH = img.getHeight() / 2;
        drawBitmapAlpha(gbx, img, x, y, iW, iH, 0.0F, 1.0F, 1.0F, alpha);
    }

    public static boolean atlasesEmpty() {
        return atlases.size() == 0;
    }

    /**
     * Draws the part of img swept from its right-middle edge through ar degrees as a triangle fan
     * around the centre, adding a box corner for each quadrant crossed. Vertices are relative to
     * the centre, with halfH negative.
     */
    public static void drawSector(PolygonSpriteBatch gbx, Bitmap img, int x, int y, float ar, float angle, float scaleX, float scaleY, int cR, int cG, int cB, int alpha) {
        float vertices[];
        short indices[];
        int halfW = img.getWidth() / 2;
        int halfH = -img.getHeight() / 2;

        // each vertex: x, y, packed color, u, v
        float packedColor = Color.toFloatBits(1, 1, 1, 1);
        // For ar 90 the last vertex is (halfW·cos 90°, halfH·sin 90°) = (0, halfH) with uv (0.5,
        // 0); triangles 0-1-3 and 3-1-2 cover that quarter of the image.
        if (ar <= 90) {
            vertices = new float[]{
                    0, 0, packedColor, 0.5F, 0.5F,
                    halfW, 0, packedColor, 1, 0.5F,
                    halfW, halfH, packedColor, 1, 0,
                    (halfW * Utility.cosDegrees(ar)), (halfH * Utility.sinDegrees(ar)), packedColor, (Utility.cosDegrees(ar) / 2) + 0.5F, 0.5F - (Utility.sinDegrees(ar) / 2)
            };
            indices = new short[]{0, 1, 3, 3, 1, 2};
        } else if (ar <= 180) {
            vertices = new float[]{
                    0, 0, packedColor, 0.5F, 0.5F,
                    halfW, 0, packedColor, 1, 0.5F,
                    halfW, halfH, packedColor, 1, 0,
                    -(img.getWidth() / 2), halfH, packedColor, 0, 0,
                    (halfW * Utility.cosDegrees(ar)), (halfH * Utility.sinDegrees(ar)), packedColor, (Utility.cosDegrees(ar) / 2) + 0.5F, 0.5F - (Utility.sinDegrees(ar) / 2)
            };
            indices = new short[]{4, 0, 1, 4, 1, 2, 3, 4, 2};
        } else if (ar <= 270) {
            vertices = new float[]{
                    0, 0, packedColor, 0.5F, 0.5F,
                    halfW, 0, packedColor, 1, 0.5F,
                    halfW, halfH, packedColor, 1, 0,
                    -(img.getWidth() / 2), halfH, packedColor, 0, 0,
                    -(img.getWidth() / 2), (img.getHeight() / 2), packedColor, 0, 1,
                    (halfW * Utility.cosDegrees(ar)), (halfH * Utility.sinDegrees(ar)), packedColor, (Utility.cosDegrees(ar) / 2) + 0.5F, 0.5F - (Utility.sinDegrees(ar) / 2)
            };
            indices = new short[]{3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};
        } else if (ar <= 360) {
            vertices = new float[]{
                    0, 0, packedColor, 0.5F, 0.5F,
                    halfW, 0, packedColor, 1, 0.5F,
                    halfW, halfH, packedColor, 1, 0,
                    -(img.getWidth() / 2), halfH, packedColor, 0, 0,
                    -(img.getWidth() / 2), (img.getHeight() / 2), packedColor, 0, 1,
                    halfW, (img.getHeight() / 2), packedColor, 1, 1,
                    (halfW * Utility.cosDegrees(ar)), (halfH * Utility.sinDegrees(ar)), packedColor, (Utility.cosDegrees(ar) / 2) + 0.5F, 0.5F - (Utility.sinDegrees(ar) / 2)
            };
            indices = new short[]{3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};
        } else {
            vertices = null;
            indices = null;
        }
        // The centre vertex is placed at the image centre: x plus half the width, y plus half the
        // height.
        drawMeshDebug(gbx, vertices, (x + ((img.getWidth()) / 2)), (y + ((img.getHeight()) / 2)), 0, angle, scaleX, scaleY, indices, img, cR, cG, cB, alpha);
    }

    public static void drawBitmapAtInt(PolygonSpriteBatch gbx, Bitmap img, int x, int y, int cR, int cG, int cB, int alpha) {
        drawImage(gbx, img, x, y, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * Loads an atlas into atlasesByPath under its normalized ".atlas" name, building it on the
     * main thread when called from elsewhere.
     */
    public static void loadAtlas(String atlasName) {

        if (atlasesByPath == null) {
            atlasesByPath = new DictionaryKeyValue();
        }
        if (atlasName.endsWith(".png")) {
            atlasName = atlasName.replace(".png", "");
        }
        if (!atlasName.endsWith(".atlas")) {
            atlasName += ".atlas";
        }
        if (atlasName.startsWith("/")) {
            atlasName = atlasName.substring(1);
        }
        // Names already loaded return at once, so each atlas is loaded a single time.
        if (atlasesByPath.containsKey(atlasName)) {
            return;
        }

        if (AssetsBundleManager.isBundleUnavailable(atlasName)) {
            return;
        }
        if (!LoadResources.exists(atlasName)) {
            return;
        }
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            loadDone = false;
            final String bundlePath = atlasName;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    FileHandle file = AssetsBundleManager.getBundleFile(bundlePath);
                    atlasesByPath.put(bundlePath, new TextureAtlas(file));
                    loadDone = true;
                }
            });
            while (!loadDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            atlasesByPath.put(atlasName, new TextureAtlas(AssetsBundleManager.getBundleFile(atlasName)));
        }

        // Registered for disposal under the same normalized name.
        ListsToDisposeLists.addAtlas((TextureAtlas) atlasesByPath.get(atlasName));
    }

    public static void drawBitmapFloat(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float deg, float ox, float oy, float tScaleX, float tScaleY) {
        drawImage(gbx, img, x, y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, deg, ox, oy, tScaleX, tScaleY);
    }

    /**
     * Decodes every file listed for atlasName on four threads, packs them in order into
     * runtimePacker on a fifth, then builds the packer's atlas on the main thread. The caller
     * blocks until all of this is done, then prints the timings.
     */
    public static void loadAndPackAtlas(final String atlasName) {
        if (AssetsBundleManager.isBundleUnavailable(atlasName)) {
            return;
        }

        final long time[] = new long[1];
        final long ptime[] = new long[1];
        final long beginning = System.currentTimeMillis();
        final ArrayList<FileHandle> files = new ArrayList();
        // The maps of one PolygonMap.load share one packer; load finishes it after the last map.
        if (runtimePacker == null) {
            runtimePacker = new RuntimePacker();
        }
        // files goes to platform.sendMail; the list's size after that call sets the array sizes
        // and the work split below.
        GameGDX.instance.platform.sendMail(atlasName, files, true);

        final long pathsDone = System.currentTimeMillis();
        final Pixmap pixmaps[] = new Pixmap[files.size()];
        final boolean failed[] = new boolean[files.size()];
        // Example: 10 files give chunk 2, so the workers take 0-1, 2-3 and 4-5 and the last takes
        // 6-9; with fewer than 4 files chunk is 0 and the last worker decodes them all.
        final int chunk = files.size() / 4;
        final boolean flags[] = {false, false, false, false, false};

        // four workers decode the pixmaps, one worker packs them in order
        for (int i = 0; i < 4; i++) {
            final int segment = i;
            pixmapExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    int start = segment * chunk, end = segment + 1 >= 4 ? files.size() : start + chunk;
                    for (int i = start; i < end; i++) {
                        long time = System.currentTimeMillis();
                        try {
                            pixmaps[i] = new Pixmap(files.get(i));
                        } catch (Exception e) {
                            Debug.logInfo("Could not decode pixmap: " + files.get(i).path());
                            failed[i] = true;
                        }
                        ptime[0] += System.currentTimeMillis() - time;
                    }
                    flags[segment] = true;
                }
            });
        }

        // The packer walks files in index order, waiting on each slot until it is decoded or
        // marked failed; failed files are skipped.
        packExecutor.submit(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < files.size(); i++) {
                    long begin = System.currentTimeMillis();
                    while (pixmaps[i] == null && !failed[i]) {
                        PlatformService.sleepThread(2);
                    }
                    if (failed[i]) {
                        continue;
                    }
                    String path[] = files.get(i).path().split("/");
                    // The name is the file's parent folder without "_skeleton", e.g.
                    // ".../hero_skeleton/hero.png" gives "hero".
                    String name = path[path.length - 2].replace("_skeleton", "");
                    float scale = LowEndDeviceConfigManager.getScaleFor(name);
                    // Only names for which isIncluded is false are packed, keyed without the
                    // "assets_bundles_extracted/" prefix; each decoded pixmap is disposed here
                    // either way.
                    if (!LowEndDeviceConfigManager.isIncluded(name)) {
                        runtimePacker.packPixmap(files.get(i).path().replace("assets_bundles_extracted/", ""), pixmaps[i], scale);
                    }
                    pixmaps[i].dispose();
                    pixmaps[i] = null;

                    time[0] += System.currentTimeMillis() - begin;
                }
                flags[4] = true;
            }
        });

        // The caller sleeps until all four decoders and the packer have set their flags.
        while (!flags[0] || !flags[1] || !flags[2] || !flags[3] || !flags[4]) {
            PlatformService.sleepThread(5);
        }

        final long packingEnd = System.currentTimeMillis();
        // flags[0] is reused here to wait for the GL-thread build; on the GL thread itself the
        // build runs at once, as loadAtlas does.
        flags[0] = false;

        Runnable build = new Runnable() {
            @Override
            public void run() {
                runtimePacker.buildAtlas();
                flags[0] = true;
            }
        };
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            build.run();
        } else {
            Gdx.app.postRunnable(build);
        }

        while (!flags[0]) {
            PlatformService.sleepThread(5);
        }

        final long updateEnd = System.currentTimeMillis();
        // Milliseconds spent on listing, summed decoding, summed packing and the atlas build.
        System.out.println("EndTime Paths" + (pathsDone - beginning));
        System.out.println("EndTime Pixmap" + ptime[0]);
        System.out.println("EndTime Pack" + time[0]);
        System.out.println("EndTime Update" + (updateEnd - packingEnd));
    }

    public static void drawBitmapSimple(PolygonSpriteBatch gbx, Bitmap img, float x, float y, float deg, float ox, float oy, float cs, float cW) {
        drawImage(gbx, img, x, y, -1.0F, -1.0F, -1.0F, -1.0F, 255, 255, 255, 255, deg, ox, oy, cs, cW);
    }

    /**
     * Returns an atlas for path: when its image is already packed, the atlas file is loaded and
     * its regions are moved into the packed image, scaled for the device; otherwise it is loaded
     * from the bundle as is.
     */
    public static TextureAtlas loadTextureAtlas(String path) {

        String atlasPath = path;
        if (path.contains("//")) {
            atlasPath = path.replace("//", "/");
        }

        Debug.logInfo("loadTextuerAtlas: " + path);

        // loadingAtlas lets one call run at a time; the others sleep in 2 ms steps.
        while (loadingAtlas) {
            PlatformService.sleepThread(2);
        }

        loadingAtlas = true;

        // isInPackedAtlas sets useRuntimePacker and findAtlasRegion clears it, so these two calls
        // must stay next to each other.
        if (isInPackedAtlas(atlasPath.replace(".atlas", ".png"))) {
            TextureAtlas atlas = loadAtlasWithDefaults(atlasPath);

            TextureAtlas.AtlasRegion imageRegion = findAtlasRegion(atlasPath.replace(".atlas", ".png"));

            Array atlasRegions = atlas.getRegions();
            String pathTokens[] = atlasPath.split("/");
            // The scale key is the atlas's folder without "_skeleton", e.g.
            // "chars/hero_skeleton/hero.atlas" gives "hero".
            String name = pathTokens[pathTokens.length - 2].replace("_skeleton", "");

            // move every region of the atlas into the packed image, scaled for the device
            for (int j = 0; j < atlasRegions.size; j++) {
                TextureAtlas.AtlasRegion region = (TextureAtlas.AtlasRegion) atlasRegions.get(j);

                float actual_ded_w = region.getRegionWidth();
                float actual_ded_h = region.getRegionHeight();

                float scale = LowEndDeviceConfigManager.getScaleFor(name);
                float centerX = region.getRegionX();
                float centerY = region.getRegionY();
                // With rotation 0, Utility scales the region's position about the origin; the
                // result is offset by the packed image's region origin and rounded up.
                float scaledRotatedX = Utility.scaledRotatedX(0, 0, centerX, centerY, 0, scale, scale);
                float scaledRotatedY = Utility.scaledRotatedY(0, 0, region.getRegionX(), region.getRegionY(), 0, scale, scale);

                int newX = (int) Math.ceil(imageRegion.getRegionX() + scaledRotatedX);
                int newY = (int) Math.ceil(imageRegion.getRegionY() + scaledRotatedY);

                double halveTheGap = 0.5;
                double minimumCheck = 0.96;
                double scaleCheck = 0.5;
                double safeScaleCapForNarrowDeds = 1;
                double safeScaleCapForHeight = 1;

                // regions of 50 px or less get their scaled size capped by a scale-dependent factor
                if (actual_ded_w > 50) {
                    safeScaleCapForNarrowDeds = 1;
                } else {
                    safeScaleCapForNarrowDeds = Math.min(1, (scale * minimumCheck / (halveTheGap)));
                }

                if (actual_ded_h > 50) {
                    safeScaleCapForHeight = 1;
                } else {
                    safeScaleCapForHeight = Math.min(1, (scale * minimumCheck / (halveTheGap)));
                }

                int newW = (int) Math.ceil(region.getRegionWidth() * scale * safeScaleCapForNarrowDeds);
                int newH = (int) Math.ceil(region.getRegionHeight() * scale * safeScaleCapForHeight);

                // The region now samples the packed texture rather than the atlas's own pages.
                region.setTexture(imageRegion.getTexture());
                region.setRegion(newX, newY, newW, newH);
            }

            // Both branches clear loadingAtlas before returning.
            loadingAtlas = false;
            return atlas;
        } else {
            TextureAtlas atlas = loadAtlasFromBundle(atlasPath);
            loadingAtlas = false;
            return atlas;
        }
    }

    /**
     * Truncates the float arguments and draws a closed rectangle outline from (left, bottom).
     */
    public static void drawRectInt(PolygonSpriteBatch gbx, float left, float bottom, float w, float h, int cR, int cG, int cB, int alpha, int width) {
        drawRectFrame(gbx, (int) left, (int) bottom, (int) w, (int) h, cR, cG, cB, alpha, width);
    }

    /**
     * Packs on the main thread and blocks until done; a null pixmap packs the image by name, any
     * other pixmap is packed under imageName.
     */
    public static void addPixmapToAtlas(final PixmapAtlas atlas, final String imageName, final Pixmap p) {
        addDone = false;
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (p == null) {
                    atlas.packImage(imageName);
                } else {
                    atlas.packPixmap(imageName, p);
                }
                setAddDone(true);
            }
        });
        while (!addDone) {
            PlatformService.sleepThread(5);
        }
    }

    public static void drawRectFrame(PolygonSpriteBatch gbx, int left, int bottom, int w, int h, int cR, int cG, int cB, int alpha, int width) {
        drawPolyline(gbx, new float[]{left, bottom, left + w, bottom, left + w, bottom + h, left, bottom + h}, width, 4, cR, cG, cB, alpha, 0, 0);
    }

    public static void addPixmap(PixmapAtlas atlas, String imageName, Pixmap pix) {
        addPixmapToAtlas(atlas, imageName, pix);
    }

    /**
     * Places edges points evenly on the circle and draws them as a closed outline. Example: 4
     * edges, radius 10, centre (0,0) give (10,0), (0,10), (-10,0), (0,-10); 0 edges draw nothing.
     */
    public static void drawCircle(PolygonSpriteBatch gbx, Vector2 center, float radius, int width, int edges, int cR, int cG, int cB, int alpha) {
        Vector2 poly[] = new Vector2[edges];
        double increase = (Math.PI * 2) / edges;
        double counterSignal = 0;
        for (int i = 0; i < poly.length; i++) {
            poly[i] = new Vector2((float) Math.cos(counterSignal) * radius + center.x, (float) Math.sin(counterSignal) * radius + center.y);
            counterSignal += increase;
        }
        drawPolygonOutline(gbx, poly, width, edges, cR, cG, cB, alpha);
    }

    public static void addDefaultPixmap(String imageName, Pixmap p) {
        addPixmap((PixmapAtlas) atlases.get(Packing.DEFAULT), imageName, p);
    }

    /**
     * Same pixel stretch as drawLine, without the camera shift.
     */
    public static void drawLineSegment(PolygonSpriteBatch gbx, float sx, float sy, float ex, float ey, int width, int cR, int cG, int cB, int alpha) {
        double dy = ey - sy;
        double dx = ex - sx;
        float angle = -(float) (Math.atan2(dy, dx) * 180.0D / Math.PI);
        float length = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        drawImage(gbx, pixel, (int) sx, (int) sy, -1.0F, -1.0F, -1.0F, -1.0F, cR, cG, cB, alpha, 0.0F, 0.0F, angle, length, width);
    }

    /**
     * Reports whether path is held by the runtime packer or by any atlas in atlasesByPath, and
     * sets useRuntimePacker to say which one for the next findAtlasRegion call. The runtime lookup
     * keeps ".png"; the atlas search drops it and strips each key's folder.
     */
    public static boolean isInPackedAtlas(String path) {
        path = path.replace('\\', '/');

        if (!disableRuntimePacking && runtimePacker != null && runtimePacker.findRegion(path) != null) {
            useRuntimePacker = true;
            return true;
        }
        useRuntimePacker = false;
        if (atlasesByPath == null) {
            return false;
        }

        path = path.replace(".png", "");

        Object patPackKeys[] = atlasesByPath.keys();
        for (int j = 0; j < patPackKeys.length; j++) {
            TextureAtlas atl = (TextureAtlas) atlasesByPath.get((String) patPackKeys[j]);
            String basePath = path.replace(((String) patPackKeys[j]).substring(0, ((String) patPackKeys[j]).lastIndexOf("/") + 1), "");

            TextureAtlas.AtlasRegion r2 = atl.findRegion(basePath);
            if (r2 != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Code 1 selects nearest filtering and any other code linear, through toTextureFilter; off the
     * main thread the change is posted and the caller polls ready.
     */
    public void setFilter(final int minFilter, final int magFilter) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            ready = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setFilter(Bitmap.getTextureFilter(Bitmap.this, minFilter), Bitmap.getTextureFilter(Bitmap.this, magFilter));
                    ready = true;
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        } else {
            this.texture.setFilter(toTextureFilter(minFilter), toTextureFilter(magFilter));
        }
    }

    /**
     * Code 1 repeats and any other code clamps to edge; off the main thread the change is posted
     * and the caller polls ready.
     */
    public void setWrap(final int wrapX, final int wrapY) {
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            ready = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.setWrap(wrapX == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, wrapY == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    ready = true;
                }
            });
            while (!ready) {
                PlatformService.sleepThread(1);
            }
        } else {
            this.texture.setWrap(wrapX == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge, wrapY == 1 ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    /**
     * Frees texture on the main thread, posting and polling disposed when called from elsewhere; a
     * GdxRuntimeException is logged as already disposed. For atlas or runtime-packed bitmaps,
     * texture is the shared page.
     */
    public void dispose() {
        // A bitmap whose bundle was unavailable never made a texture: there is nothing to free.
        if (texture == null)
            return;
        if (Thread.currentThread().getId() != GameGDX.mainThreadId) {
            disposed = false;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Debug.logInfo("Disposing: " + path + " packing: " + packing);
                    try {
                        texture.dispose();
                    } catch (GdxRuntimeException ex) {
                        Debug.logInfo("Already disposed");
                    }
                    disposed = true;
                }
            });
            while (!disposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.logInfo("Disposing: " + path + " packing: " + packing);
            try {
                texture.dispose();
            } catch (GdxRuntimeException ex) {
                Debug.logInfo("Already disposed");
            }
        }
    }

    /**
     * With mipmaps on, 1 gives MipMapNearestNearest and any other code MipMapLinearNearest; with
     * mipmaps off, 1 gives Nearest and any other code Linear.
     */
    public final Texture.TextureFilter toTextureFilter(int filter) {
        if (mipmaps) {
            return (filter == 1 ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest);
        } else {
            return (filter == 1 ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear);
        }
    }

    /**
     * Sprite size, truncated; for runtime-packed images this is the enlarged size set in the
     * constructor.
     */
    public int getHeight() {
        return (int) sprite.getHeight();
    }

    public int getWidth() {
        return (int) sprite.getWidth();
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }

    /**
     * DEFAULT and HUD key the PixmapAtlas entries in atlases; NONE is the packing recorded by
     * default.
     */
    public enum Packing {NONE, HUD, DEFAULT}
}

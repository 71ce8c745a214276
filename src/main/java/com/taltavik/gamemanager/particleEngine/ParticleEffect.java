/*
 * Wraps a particle effect that is simulated natively and drawn through Bitmap. The constructor
 * loads the effect's texture atlas and data.xml and gets a native handle. update() pushes position
 * and delta time to the native side. paintWithScale() has the native side fill the static
 * vertexData, particleCounts, indexData and blendFlags buffers with per-sprite transforms, texture
 * regions and blend flags, then draws each sprite with drawSprite. Every instance shares those
 * static buffers, which must be non-null before any paint, and each paint overwrites them. The
 * copy constructor clones a template's native handle and shares its image dictionary.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class ParticleEffect {
    /**
     * Opaque handle from initNative or cloneNative, passed to every native call; deallocate sets
     * it to null.
     */
    public ByteBuffer nativeHandle;

    /**
     * Optional; when non-null, paintWithScale resets it each frame and widens it to cover every
     * drawn sprite.
     */
    public CollisionAABB collisionBox;
    public String basePath;

    /**
     * Stays -1 until the first paint, then holds the active particle count the native side reports
     * in slot 1 of particleCounts.
     */
    public int activeCount;
    /**
     * Set by ParticleEffectManager.createEffect; each row is one group of alternative sound
     * hashes.
     */
    public Integer[][] sounds;
    public float scaleX;
    public float scaleY;
    public boolean isPaused;
    public boolean isFinished;
    public String effectName;
    public float deltaTime;
    public Point position;
    /**
     * Created lazily by addListener on the first listener.
     */
    public ArrayList listeners;

    /**
     * When true, update copies the bone's world position into position before advancing, so bone
     * must then be non-null.
     */
    public boolean followBone;
    public Bone bone;
    public static float globalScale;
    public float packScale;
    /**
     * Maps the image index reported by the native paint to a Bitmap; clones share this same
     * dictionary with their template, so deallocating one disposes the Bitmaps seen by all.
     */
    public DictionaryKeyValue images = new DictionaryKeyValue();

    static public FloatBuffer vertexData;            // 7 float for every particle
    static public IntBuffer particleCounts;
    static public ShortBuffer indexData;            // 4 short for every particle
    static public ByteBuffer blendFlags;            // 1 byte for every particle

    static public void init() {
    }

    static public void reset() {
    }

    /**
     * Queue of Bitmaps whose textures loadInBackground reloads.
     */
    static public ArrayList bitmaps = new ArrayList();

    static public ArrayList getBitmaps() {
        return bitmaps;
    }

    /**
     * Acts only while Game.loadingAssets is set and clears that flag before starting, so a second
     * call returns at once.
     */
    static public void loadInBackground() {
        if (!Game.loadingAssets)
            return;

        DebugScreenDisplay.showToast("Loading Particle Effects in background", 5000);
        DebugScreenDisplay.showToast("Loading Particle Effects in background", 5000);
        DebugScreenDisplay.showToast("Loading Particle Effects in background", 5000);
        Game.loadingAssets = false;
        if (getBitmaps().size() > 0) {
            // start a thread that reloads the queued bitmaps
            Runnable r = new Runnable() {
                public void run() {
                    for (int i = 0; i < getBitmaps().size(); i++) {
                        Bitmap bm = (Bitmap) getBitmaps().get(i);
                        Bitmap bm2 = new Bitmap(bm.path);

                        // Copies the fresh texture, sprite and path onto the queued object, so
                        // code that already holds that Bitmap sees the reloaded texture.
                        bm.texture = bm2.texture;
                        bm.sprite = bm2.sprite;
                        bm.path = bm2.path;
                    }
                    getBitmaps().clear();

                    DebugScreenDisplay.showToast("Loading Particle Effects Complete", 5000);
                    DebugScreenDisplay.showToast("Loading Particle Effects Complete", 5000);
                    DebugScreenDisplay.showToast("Loading Particle Effects Complete", 5000);
                }
            };
            new Thread(r).start();
        }

    }

    /**
     * Normalises the path first: backslashes become slashes, one leading slash is dropped and a
     * trailing slash is added, so \fx\fire becomes fx/fire/.
     */
    public ParticleEffect(String path, int maxParticles) {
        path = path.replace("\\", "/");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (!path.endsWith("/")) {
            path = path + "/";
        }

        Debug.logWithLevel("Loading Particle Effect: " + path, (short) 1);
        Bitmap.loadAtlas(path + "package");

        this.packScale = 1.0f;
        if (LoadResources.exists(path + "package.atlas") && LoadResources.exists(path + "pack_settings.txt")) {
            try {
                // Takes the text after the first '=' in pack_settings.txt, so scale=0.5 gives 0.5;
                // an IOException is caught and leaves packScale at 1.0.
                this.packScale = Float.parseFloat(LoadResources.readFileAsString(path + "pack_settings.txt").split("=")[1]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        basePath = path;
        // Sends the text of data.xml, the screen width and height and the particle capacity; a
        // null handle aborts construction with a RuntimeException.
        nativeHandle = initNative(Gdx.files.internal(path + "data.xml").readString(), GameManager.screenWidth, GameManager.screenHeight, maxParticles);
        if (nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + path);

        // Comes after initNative because it needs the handle.
        setIdleTimeLimit(10);
        activeCount = -1;
        position = new Point(0, 0);
        scaleX = 0;
        scaleY = 1;
    }

    static public void setGlobalScale(float newGlobalScale) {
        if (newGlobalScale == globalScale)
            return;
        globalScale = newGlobalScale;
    }

    public void addListener(ParticleEffectEventListener listener) {
        if (listeners == null)
            listeners = new ArrayList();
        listeners.add(listener);
    }


    /**
     * Draws images[index] offset by the sprite origin and the level scroll position, with the
     * rotation negated, and uses additive or normal alpha blending; a missing image or texture
     * draws nothing and leaves the box unchanged.
     */
    public final void drawSprite(PolygonSpriteBatch batch, int index, float x, float y, float ox, float oy, float rot, float scaleX, float scaleY, short x1, short y1, short x2, short y2,
                            boolean additive, Point curLevelSlidePosition) {
        Bitmap img = (Bitmap) images.get(index);
        if (img != null && img.texture != null) {
            if (additive) {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            } else {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
            Bitmap.drawImage(batch, img, x - ox - curLevelSlidePosition.x, y - oy - curLevelSlidePosition.y, -1f, -1f, -1f, -1f, x1, y1, x2, y2, ox, oy, -rot, scaleX, scaleY);

            //add sprite bounding box to the effects bounding box
            if (collisionBox != null) {
                // The box reaches a full scaled width and height on each side of the particle, so
                // a 32-pixel image at scale 0.5 spans x-16 to x+16.
                float xToCheck1 = x - img.getWidth()*scaleX/1;
                float yToCheck1 = y - img.getHeight()*scaleY /1;
                float xToCheck2 = x + img.getWidth()*scaleX/1;
                float yToCheck2 = y + img.getHeight()*scaleY/1;
                if (xToCheck1 < collisionBox.minX)
                    collisionBox.minX = (int) (xToCheck1);
                if (xToCheck2 > collisionBox.maxX)
                    collisionBox.maxX = (int) (xToCheck2);
                if (yToCheck1 < collisionBox.minY)
                    collisionBox.minY = (int) (yToCheck1);
                if (yToCheck2 > collisionBox.maxY)
                    collisionBox.maxY = (int) (yToCheck2);
            }

        }
    }


    /**
     * Releases the atlas, then the native instance, then every Bitmap in images; afterwards images
     * and nativeHandle are null, so the instance must not be painted or updated again.
     */
    public void deallocate() {
        Bitmap.disposeAtlas(basePath + "package");
        deallocateNative(nativeHandle);
        Object[] values = images.values();
        for (int i = 0; i < values.length; i++) {
            Bitmap b = (Bitmap) values[i];
            b.dispose();
        }
        images.clear();
        images = null;
        nativeHandle = null;

    }


    public void kill() {
        killNative(nativeHandle);
    }

    public void paint(PolygonSpriteBatch bone, Point curLevelSlidePosition) {
        paintWithScale(bone, curLevelSlidePosition, this.scaleX, this.scaleY);
    }

    /**
     * sx and sy go only to the native side; the scale of each sprite comes back in vertexData.
     */
    public void paintWithScale(PolygonSpriteBatch bone, Point curLevelSlidePosition, float sx, float sy) {
        if (collisionBox != null) {
            // Sentinel extremes, so the first drawn sprite sets all four bounds.
            collisionBox.minX = 99999;
            collisionBox.maxX = -99999;
            collisionBox.minY =  99999;
            collisionBox.maxY = -99999;
        }
        paintNative(nativeHandle, vertexData, particleCounts, indexData, blendFlags,sx,sy);

        // slot 0 holds the sprite count, slot 1 the active particle count, then one image index per sprite
        int spritesCount = particleCounts.get(0);
        activeCount = particleCounts.get(1);
        float x = 0;
        float y = 0;
        float ox = 0;
        float oy = 0;
        float rot = 0;
        float scaleX = 0;
        float scaleY = 0;
        // Sprite i reads floats i*7 to i*7+6 (x, y, origin x, origin y, rotation, scale x, scale
        // y), shorts i*4 to i*4+3 as its texture region and blend byte i, where 1 means additive;
        // sprite 2, for example, starts at float 14 and short 8.
        for (int i = 0; i < spritesCount; i++) {
            int index = particleCounts.get(i + 2);
            x = vertexData.get(i * 7 + 0);
            y = vertexData.get(i * 7 + 1);
            ox = vertexData.get(i * 7 + 2);
            oy = vertexData.get(i * 7 + 3);
            rot = vertexData.get(i * 7 + 4);
            scaleX = vertexData.get(i * 7 + 5);
            scaleY = vertexData.get(i * 7 + 6);
            drawSprite(bone, index, x, y, ox, oy, rot, scaleX, scaleY, indexData.get(i * 4 + 0),
                    indexData.get(i * 4 + 1), indexData.get(i * 4 + 2), indexData.get(i * 4 + 3), blendFlags.get(i) == 1, curLevelSlidePosition);
        }

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.totalParticleCount += activeCount;
        }
        // Both x bounds still at their sentinels means no sprite was drawn, so a 20 by 20 box
        // centred on position is used instead.
        if (collisionBox!=null && collisionBox.minX == 99999 && collisionBox.maxX == -99999) {
            collisionBox.minX = (int) (position.x - 10);
            collisionBox.maxX = (int) (position.x + 10);
            collisionBox.minY = (int) (position.y - 10);
            collisionBox.maxY = (int) (position.y + 10);
        }
        if (Debug.entityNames) {
            Bitmap.drawText(bone, "" + activeCount, position.x - curLevelSlidePosition.x, position.y - curLevelSlidePosition.y);
        }
        if (collisionBox!=null)
            collisionBox.debugDraw(bone, curLevelSlidePosition);
    }


    /**
     * Kills the particles, then starts effectName again; if no effect name was set, it only kills.
     */
    public void reset2() {
        kill();
        restart();
    }

    /**
     * Read by updateNative on each update; the copy constructor starts it at -1.
     */
    public void setDeltaTime(float dt) {
        deltaTime = dt;
    }


    public void setPosition(float x, float y) {
        position.setXY(x, y);
    }


    public void setScaleX(float sx) {
        scaleX = sx;
    }


    public void setScaleY(float sy) {
        scaleY = sy;
    }


    public void setIdleTimeLimit(int interval) {
        setIdleTimeLimitNative(nativeHandle, interval);
    }


    public void restart() {
        if (effectName != null) {
            startEffect(effectName);
        }
    }


    /**
     * Clears the paused and finished flags and records the name, so restart can start it again.
     */
    public void startEffect(String name) {
        kill();
        isPaused = false;
        isFinished = false;
        effectName = name;
        startNative(nativeHandle, name);
    }

    public void stopEmission() {
        stopEmissionNative(nativeHandle);
    }


    /**
     * Counts the update in the debug totals, follows the bone if set, then advances the native
     * simulation with the current position and deltaTime.
     */
    public void update() {
        if (Debug.topLevelDebug)
            DebugScreenDisplay.particleEffectUpdates++;

        if (followBone) {
            setPosition(bone.getWorldX(), bone.getWorldY());
        }
        updateNative(nativeHandle, position.x, position.y, deltaTime);
    }


    /**
     * Every native method except initNative takes a handle obtained from initNative or
     * cloneNative.
     */
    private native ByteBuffer initNative(String filePath, int gameMode, int mode, int maxParticles);

    private native void setIdleTimeLimitNative(ByteBuffer handle, int interval);

    private native void updateNative(ByteBuffer handle, float x, float y, float deltaTime);

    private native void paintNative(ByteBuffer handle, FloatBuffer vertices, IntBuffer verticesCount, ShortBuffer indexData, ByteBuffer blendFlags,float sx,float sy);

    private native void stopEmissionNative(ByteBuffer handle);

    private native void startNative(ByteBuffer handle, String effectName);

    private native void deallocateNative(ByteBuffer handle);

    private native void killNative(ByteBuffer handle);

    private native ByteBuffer cloneNative(ByteBuffer handle, int gameMode, int mode, int particlesCount);


    /**
     * Builds an instance from a loaded template by cloning its native state with a new particle
     * capacity. basePath, packScale and images come from the template, with images shared by
     * reference, while effectName is not copied and position and scale start fresh. It throws when
     * the template has no handle or the clone is null.
     */
    public ParticleEffect(ParticleEffect copy, int particlesCount) {
        if (copy.nativeHandle == null)
            throw new RuntimeException("Particle Effect: Native instance cannot be null");

        basePath = copy.basePath;
        packScale = copy.packScale;

        nativeHandle = cloneNative(copy.nativeHandle, GameManager.screenWidth, GameManager.screenHeight, particlesCount);

        if (nativeHandle == null)
            throw new RuntimeException("Error loading particle effect at Native side: " + basePath);

        if (nativeHandle == null) {
            throw new RuntimeException("Particle Effect: Native instance handle not valid");
        }

        images = copy.images;

        activeCount = -1;
        setIdleTimeLimit(10);
        position = new Point(0, 0);
        scaleX = 0;
        scaleY = 1;
        deltaTime = -1;
    }
}

/*
 * Loads the trail textures and animated trail frames and keeps a pool of 60 preallocated
 * BitmapTrail instances; spawn hands instances out and release takes them back. load must run
 * before spawn, because spawn reads the pool and setup reads the static textures and animation
 * map. dispose frees the textures and the pool, and a later load rebuilds them.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BulletTrailPool {
    public static Bitmap[] trailTextures;
    public static ObjectPool pool;
    public static DictionaryKeyValue<String, FrameAnimation> animationsByName;

    public static void load() {
        Bitmap.loadAtlas("Images/trails/package");

        animationsByName = new DictionaryKeyValue<>();
        // Textures load only once across repeated load calls. Index i holds t(i+1).png, matching
        // the 1-based trail names that setup parses.
        if (trailTextures == null) {
            trailTextures = new Bitmap[21];
            for (int i = 0; i < trailTextures.length; i++)
                trailTextures[i] = new Bitmap("Images/trails/t" + (i + 1) + ".png");
        }

        // Animated trails come from PNGs under the animated folder, plus any region whose name
        // contains "animated" in every atlas loaded so far.
        ArrayList<String> arrayList = new ArrayList<>();
        BulletTrailPool.collectFromFolder("Images/trails/animated", arrayList);

        for (int i = 0; i < Bitmap.atlasesByPath.keys().length; i++) {
            TextureAtlas textureAtlas = (TextureAtlas) Bitmap.atlasesByPath.get(Bitmap.atlasesByPath.keys()[i]);
            for (int j = 0; j < textureAtlas.getRegions().size; j++) {
                TextureAtlas.AtlasRegion animationNames = textureAtlas.getRegions().get(j);
                if (animationNames.name.contains("animated")) {
                    arrayList.add("Images/trails/" + animationNames.name);
                }
            }
        }

        // Each path becomes a FrameAnimation keyed by its last segment, so
        // "Images/trails/animated/fire" is stored as "fire". A path whose frames fail to load is
        // reported and skipped.
        for (int i = 0; i < arrayList.size(); i++) {
            FrameAnimation animation = new FrameAnimation(null);
            try {
                animation.addFrames(SpriteFrame.loadFrames(arrayList.get(i)), 150);
                String[] arr = arrayList.get(i).split("/");
                String key = arr[arr.length - 1];
                animationsByName.put(key, animation);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            pool = new ObjectPool();
            pool.preallocate(BitmapTrail.class, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Walks the directory recursively, adding the path of each file whose extension contains
     * "png".
     */
    public static void collectPngFiles(FileHandle directory, ArrayList<String> output) {
        for (FileHandle file : directory.list()) {
            if (file.isDirectory()) {
                collectPngFiles(file, output);
            } else if (file.extension().contains("png")) {
                output.add(file.path());
            }
        }
    }

    /**
     * Prefers an extracted bundle copy in local storage, falling back to the internal asset
     * folder; the return value is always false.
     */
    public static boolean collectFromFolder(String folder, ArrayList<String> output) {
        if (Gdx.files.local("assets_bundles_extracted/" + folder).exists()) {
            collectPngFiles(Gdx.files.local("assets_bundles_extracted/" + folder), output);
        } else {
            collectPngFiles(Gdx.files.internal(folder), output);
        }
        return false;
    }

    /**
     * Returns null after logging when pool.obtain yields nothing; otherwise the trail is set up
     * for entity before it is returned.
     */
    public static BitmapTrail spawn(BulletTrailMetaData trailMetaData, Entity entity) {
        BitmapTrail bitmapTrail = (BitmapTrail) pool.obtain(BitmapTrail.class);
        if (bitmapTrail == null) {
            Bullet.logPoolEmpty("BitmapTrail");
            return null;
        }

        bitmapTrail.setup(trailMetaData, entity);
        return bitmapTrail;
    }

    public static void release(BitmapTrail bitmapTrail) {
        if (pool != null) pool.release(bitmapTrail);
    }

    /**
     * animationsByName is left in place; the next load replaces it.
     */
    public static void dispose() {
        if (trailTextures != null) {
            for (Bitmap bitmap : trailTextures)
                bitmap.dispose();

            trailTextures = null;
        }

        if (pool != null) pool.dispose();
        pool = null;
    }
}

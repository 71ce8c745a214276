/*
 * Loads PNG pixmaps from the asset bundle and builds or refreshes texture atlases from a
 * PixmapPacker. The pixmap, both atlases and the packDone flag are static, so every instance
 * shares them. Each Runnable task does its work and then sets packDone to true, so code that runs
 * a task can poll one flag for completion. dispose frees one instance's packer and the shared
 * pixmap, while clearAtlases drops the shared atlases.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

public class AtlasPacker {
    public PixmapPacker packer;
    public static Pixmap pixmap;
    public static TextureAtlas atlas, packedAtlas;
    public static boolean packDone;

    public void dispose() {
        if (packer != null) {
            packer.dispose();
        }
        packedAtlas = null;

        if (pixmap != null) {
            pixmap.dispose();
            pixmap = null;
        }
    }


    public static void clearAtlases() {
        pixmap = null;

        if (atlas != null) {
            atlas.dispose();
        }
        atlas = null;

        if (packedAtlas != null) {
            packedAtlas.dispose();
        }
        packedAtlas = null;
    }

    /**
     * Returns the value it assigned, so the call can also serve as an expression.
     */
    public static boolean setPackDone(boolean done) {
        return packDone = done;
    }

    public static TextureAtlas setPackedAtlas(TextureAtlas atlas) {
        return packedAtlas = atlas;
    }

    public static PixmapPacker getPacker(AtlasPacker owner) {
        return owner.packer;
    }


    public static void loadPixmapFor(final AtlasPacker owner, final String fileName, final float scale) {
        owner.loadPixmap(fileName, scale);
    }

    /**
     * Adds a .png suffix when it is missing, e.g. "hud" becomes "hud.png"; if the bundle lacks
     * that file, the shared pixmap keeps its previous value.
     */
    public final void loadPixmap(String fileName, float scale) {
        if(!fileName.endsWith(".png"))
            fileName = fileName + ".png";
        if (AssetsBundleManager.isBundleUnavailable(fileName)) {
            return;
        }
        pixmap = new Pixmap(AssetsBundleManager.getBundleFile(fileName));
    }

    static class LoadPixmapTask implements Runnable {
        public AtlasPacker owner;
        public String fileName;
        public float scale;

        @Override
        public void run() {
            AtlasPacker.loadPixmapFor(this.owner, this.fileName, this.scale);
            AtlasPacker.setPackDone(true);
        }
    }

    static class GenerateAtlasTask implements Runnable {
        public AtlasPacker owner;

        @Override
        public void run() {
            // Builds a new atlas from everything packed so far, with linear min and mag filtering
            // and no mipmaps.
            AtlasPacker.setPackedAtlas(AtlasPacker.getPacker(this.owner).generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false));
            AtlasPacker.setPackDone(true);
        }
    }

    static class UpdateAtlasTask implements Runnable {
        public AtlasPacker owner;
        public TextureAtlas atlas;

        @Override
        public void run() {
            // Adds regions packed since the given atlas was made to that atlas in place, with the
            // same filters and no mipmaps.
            AtlasPacker.getPacker(this.owner).updateTextureAtlas(this.atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            AtlasPacker.setPackDone(true);
        }
    }
}

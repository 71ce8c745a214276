package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;

/**
 * Builds a texture atlas with linear filtering and no mipmaps from the owner's packer, then marks
 * packing done.
 */
class AtlasPacker$2 implements Runnable {
    public AtlasPacker owner;

    @Override
    public void run() {
        AtlasPacker.setPackedAtlas(AtlasPacker.getPacker(this.owner).generateTextureAtlas(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false));
        AtlasPacker.setPackDone(true);
    }
}

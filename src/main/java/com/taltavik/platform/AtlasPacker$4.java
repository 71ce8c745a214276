package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Adds newly packed pages to an existing atlas with linear filtering and no mipmaps, then sets the
 * done flag.
 */
class AtlasPacker$4 implements Runnable {
    public AtlasPacker owner;
    public TextureAtlas atlas;

    @Override
    public void run() {
        AtlasPacker.getPacker(this.owner).updateTextureAtlas(this.atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
        AtlasPacker.setPackDone(true);
    }
}

/*
 * Builds a Sprite from atlas's region for name, gives it and its texture to bitmap, then sets the
 * bitmap's ready flag, the flag Bitmap's waits poll.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class SpriteAssignTask implements Runnable {

    public PixmapAtlas atlas;
    public String name;
    public Bitmap bitmap;

    @Override
    public void run() {
        TextureAtlas.AtlasRegion region = atlas.getRegion(name);
        Sprite sprite = new Sprite(region);
        bitmap.sprite = sprite;
        bitmap.texture = sprite.getTexture();
        bitmap.ready = true;
    }

}

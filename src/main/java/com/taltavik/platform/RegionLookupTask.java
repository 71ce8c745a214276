/*
 * Looks up name in atlas, stores the region in regions[0], then sets Bitmap's reloadPending flag.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

class RegionLookupTask implements Runnable {

    public TextureAtlas.AtlasRegion regions[];
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        regions[0] = atlas.getRegion(name);
        Bitmap.setReloadPending(true);
    }
}

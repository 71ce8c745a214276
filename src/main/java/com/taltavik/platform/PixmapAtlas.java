/*
 * Packs images from internal files or given pixmaps into shared RGBA8888 pages with libGDX's
 * PixmapPacker and exposes them as regions of one TextureAtlas keyed by path. Each packing call
 * refreshes the atlas at once, so a region can be looked up as soon as it is packed. Filtering is
 * mipmapped or linear, depending on Bitmap.mipmaps. savePages writes the page textures out as
 * numbered PNGs. dispose releases both the packer and the atlas and nulls them.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;

public class PixmapAtlas {

    public PixmapPacker packer;
    public TextureAtlas atlas;
    public String name;
public boolean dirty=false;

   public PixmapAtlas( String name, int atlasW, int atlasH , int padding, boolean duplicateMode , boolean skylineStrategy   ) {
        this.name=name;
         // True selects skyline packing and false selects guillotine.
         packer=new PixmapPacker( atlasW , atlasH , Pixmap.Format.RGBA8888 , padding   , duplicateMode, skylineStrategy ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());
        atlas=new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion getRegion(String path) {
       TextureAtlas.AtlasRegion region = atlas.findRegion(path);
        if (region ==null) {
            // Freed right after packing because the packer copies its pixels into a page.
            Pixmap pixmap = new Pixmap(Gdx.files.internal( path) );
            packer.pack(path, pixmap);
            pixmap.dispose();
            if (Bitmap.mipmaps) {
                // Mipmap filters plus the true flag give the atlas textures mipmaps; the else
                // branch uses plain linear filtering without them.
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
            // Looked up again because the region exists only after updateTextureAtlas.
            region = atlas.findRegion(path);
        }
        return region;
    }


    public String getName() {
        return name;
    }

    public void packImage(String path) {
        if (atlas.findRegion(path) == null) {
            Pixmap pixmap = new Pixmap(Gdx.files.internal(path));
            packer.pack(path, pixmap);
            pixmap.dispose();
            if (Bitmap.mipmaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }


    /**
     * Unlike packImage, the given pixmap is not disposed here, so the caller still owns it.
     */
    public void packPixmap(String path,Pixmap pixmap ) {
        if (atlas.findRegion(path) == null) {
            packer.pack(path, pixmap);
            if (Bitmap.mipmaps) {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
            } else {
                packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
            }
        }
    }




    public void dispose() {
   atlas.dispose();
   packer.dispose();
   atlas=null;
   packer=null;
    }

    public void packRegions(Array images) {

       // Only sorts the array using the packer's strategy; nothing is packed.
       packer.sort(images);
    }


    public void savePages(String basepath) {
        int pageCount = 0;
        ObjectSet.ObjectSetIterator it = atlas.getTextures().iterator();
        while ( it.hasNext ) {
            // Files are named basepath plus a running index (basepath0.png, basepath1.png and so
            // on), in the set's iteration order.
            FileHandle outputOTHER = new FileHandle(basepath + pageCount + ".png");
            Texture page = (Texture)it.next();
            if (!page.getTextureData().isPrepared()) {
                // consumePixmap needs prepared texture data, so unprepared data is prepared first.
                page.getTextureData().prepare();
            }
            PixmapIO.writePNG(outputOTHER, page.getTextureData().consumePixmap());
            pageCount++;
        }
    }

}

/*
 * Packs pixmaps into 4096 by 4096 RGBA8888 pages and exposes them as a TextureAtlas. Callers pack
 * pixmaps, call buildAtlas to copy the pages into the atlas with linear filtering, and may then
 * call finishPacking to free the page pixmaps before looking regions up by name. dispose releases
 * the textures, the atlas and the packer, and logs rather than throws when either is already gone.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPackerModified;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.taltavik.debug.Debug;

public class RuntimePacker 
{
	public PixmapPackerModified packer = null;
	public TextureAtlas atlas = new TextureAtlas();
	
	public RuntimePacker()
	{
		packer = new PixmapPackerModified(4096, 4096, Pixmap.Format.RGBA8888, 3*4, true);
	}
	public void finishPacking()
	{
		packer.disposePageImages(); 
	}
	public TextureAtlas.AtlasRegion findRegion(String name)
	{
		return atlas.findRegion(name);
	}
	public ObjectSet getTextures()
	{
		return atlas.getTextures();
	}
	public void packPixmap(String filenamePixmap,Pixmap pixmap, float size)
	{
		packer.pack(filenamePixmap, pixmap, size);
	}
	public void buildAtlas()
	{
		packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
	}
	public void dispose()
	{
		try
		{
			ObjectSet<Texture> textures = getTextures();
            // Each texture is disposed separately, with failures ignored, so one failure does not
            // stop the rest; the set is emptied before the atlas itself is disposed.
            for (Texture t : textures){ 
                try {	t.dispose(); } catch (Exception e) { }
            }
            textures.clear();
            atlas.dispose();
		} 
		catch (GdxRuntimeException e)
		{
			Debug.logInfo("Atlas Already disposed !!");
		}
		try
		{
			packer.dispose();
		} 
		catch (GdxRuntimeException e)
		{
			Debug.logInfo("Packer Already disposed !!");
		}
	}
}

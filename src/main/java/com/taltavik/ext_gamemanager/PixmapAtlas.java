/*
 * Grows a TextureAtlas at runtime: an image whose path has no region yet is packed into the
 * PixmapPacker, and the atlas is refreshed. Filtering is mipmapped when Bitmap.mipMaps is set and
 * linear otherwise. Regions are keyed by file path. packer and atlas must be set before use.
 * dispose releases both and sets them to null, so the object cannot be used again.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class PixmapAtlas {
	public String name;
	public PixmapPacker packer;
	public TextureAtlas atlas;
	
	/**
	 * Loads the image from internal files only when it has no region yet. The pixmap is disposed
	 * once the packer has copied it into a page. The region is then looked up again in the
	 * refreshed atlas.
	 */
	public TextureAtlas.AtlasRegion getOrPackRegion(String path) {
		TextureAtlas.AtlasRegion r = atlas.findRegion(path);
		if(r == null) {
			Pixmap pixmap = new Pixmap(Gdx.files.internal(path));
			packer.pack(path, pixmap);
			pixmap.dispose();
			if (Bitmap.mipMaps) packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
			else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
			r = atlas.findRegion(path);
		}
		return r;
	}

	public String getName() {
		return name;
	}

	public void packIfAbsent(String filepath) {
		TextureAtlas.AtlasRegion region = atlas.findRegion(filepath);
		if (region == null) {
			Pixmap pixmap = new Pixmap(Gdx.files.internal(filepath));

			packer.pack(filepath, pixmap);
			pixmap.dispose();
			if (Bitmap.mipMaps) packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
			else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
		}
	}

	/**
	 * The caller keeps ownership of the pixmap, which is not disposed here. A path that is already
	 * present is not packed again.
	 */
	public void packPixmap(String filepath, Pixmap pixmap) {
		TextureAtlas.AtlasRegion region = atlas.findRegion(filepath);
		if (region == null) {
			packer.pack(filepath, pixmap);
			if (Bitmap.mipMaps) packer.updateTextureAtlas(atlas, Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest, true);
			else packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
		}
	}

	
	public void dispose() {
		atlas.dispose();
		packer.dispose();
		atlas = null;
		packer = null;
	}

}

/*
 * Collects bitmaps, skeleton resources and atlases in static lists only while enabled is true; an
 * add does nothing when it is false. Each list stays null until its first add creates it.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.multispine.ri_spine.SkeletonResourcesRI;
import com.taltavik.platform.ArrayList;

public class ListsToDisposeLists {
	public static boolean enabled;

	public static ArrayList bitmaps;
	static public void addBitmap(Bitmap b) {
		if(!enabled) return;
		if(bitmaps == null) bitmaps = new ArrayList();
		bitmaps.add(b);
	}
	
	public static ArrayList skeletons;

	static public void addSkeleton(SkeletonResourcesRI s) {
		if(!enabled) return;
		if(skeletons == null) skeletons = new ArrayList();
		skeletons.add(s);
	}

	public static ArrayList atlases;
	
	static public void addAtlas(TextureAtlas a) {
		if(!enabled) return;
		if(atlases == null) atlases = new ArrayList();
		atlases.add(a);
	}
		
}

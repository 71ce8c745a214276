/*
 * Holds the shared dialog assets in static fields. load must run before any DialogBoxView is
 * built, because its constructor reads the font, the drawables and the close bitmap. load
 * registers sound 157, creates three textures, wraps them in NinePatches and then in drawables,
 * and borrows the font from Game.fontGroup2.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;

public class GuiViewAssetCacher {
	public static GameFont font;
	public static Bitmap closeButtonBitmap;
	public static Bitmap extraBitmap;
	public static Bitmap additionalBitmap;
	public static Texture boxTexture;
	public static Texture buttonTexture;
	public static Texture greenButtonTexture;
	public static NinePatchDrawable buttonDrawable;
	public static NinePatchDrawable greenButtonDrawable;
	public static NinePatchDrawable boxDrawable;
	public static NinePatch buttonPatch;
	public static NinePatch boxPatch;
	public static NinePatch greenButtonPatch;

	/**
	 * Only nulls these two references; no texture is disposed.
	 */
	public static void releasePatches() {
		boxPatch = null;
		buttonDrawable = null;
	}

	public static void load() {
		SoundManager.loadSound(157,"audio/gui/buttonForward.ogg");
		boxTexture = new Texture("Images/boxpatch_9v3.png");
		// The NinePatch arguments are the left, right, top and bottom split sizes in pixels.
		boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);
		buttonTexture = new Texture("Images/buttonpatch.9.png");
		buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);
		greenButtonTexture = new Texture("Images/buttonpatchGreen.9.png");
		greenButtonPatch = new NinePatch(greenButtonTexture, 23, 24, 20, 19);
		closeButtonBitmap = new Bitmap("Images/close.png");
		// Drawables are created after their patches because each one wraps a patch.
		boxDrawable = new NinePatchDrawable(boxPatch);
		buttonDrawable = new NinePatchDrawable(buttonPatch);
		greenButtonDrawable = new NinePatchDrawable(greenButtonPatch);
		font = Game.fontGroup2;
	}

	public static void dispose() {
		// additionalBitmap and extraBitmap must be non-null before dispose, since they are
		// disposed without a check and load does not set them.
		additionalBitmap.dispose();
		extraBitmap.dispose();
		additionalBitmap = null;
		extraBitmap = null;
		boxTexture.dispose();
		boxTexture = null;
		buttonTexture.dispose();
		buttonTexture = null;
		greenButtonTexture.dispose();
		greenButtonTexture = null;
		boxDrawable = null;
		buttonPatch = null;
		boxPatch = null;
		buttonDrawable = null;
	}
}

/*
 * Shows a downloading screen: the title image centred on the screen, plus a localized
 * "Downloading:" caption with the current level's name near the bottom. The constructor loads the
 * bitmaps and font. It then derives the title and bar positions and a progress speed from the
 * screen size and the bar frame's width, and updateLogic grows that speed on each tick. Progress
 * is a static shared by every instance; the constructor resets it to zero and setProgress sets it
 * from outside.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;

public class ViewDownloader extends GameView {

	public Bitmap titleBackground;
	public Bitmap loadingFill;
	public Bitmap loadingBackPlane;
	public Bitmap leftCornerFill;
	public Bitmap loadingBarFrame;
	public GameFont font;
	public Point titlePosition;
	public Point barPosition;
	public int barWidth;
	public boolean finished;
	public static float progress;
	public float step = 0.01f;
	public TipMessage tipMessage;
	public String currentFileName;
	public boolean deallocating = false;
	public float progressSpeed;

	public ViewDownloader() {
		super("ViewDownloader");
		viewId = 999;
		try {
			finished = false;
			titleBackground = new Bitmap("Images/GUI/Title/TitleScreen.png");
			loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
			loadingBackPlane = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
			leftCornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
			loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

			this.font = new GameFont("fonts/1/fonts");


		} catch (Exception e) {
			e.printStackTrace();
		}

		// This puts the title at the horizontal centre, 90% of the way down.
		titlePosition = new Point(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.9f);

		// The bar starts half a frame width left of the title's centre, is shifted right by six
		// fill widths, and sits at 80% of the screen height; e.g. a 1280-wide screen, a 600-wide
		// frame and a 10-wide fill give x = 640 - 300 + 60 = 400.
		barPosition = new Point(titlePosition.x - loadingBarFrame.getWidth() / 2.0f + (loadingFill.getWidth() * 6), GameManager.screenHeight * 0.8f);
		barWidth = loadingBarFrame.getWidth();

		progress = 0;
		// Speed starts at a fixed fraction of the bar width, so a 600-pixel frame gives 0.3.
		progressSpeed = barWidth * 0.0005f;
	}

	/**
	 * Centres the text on (vx, vy) by stepping back half the measured width and half the line
	 * height, both scaled by ms, then draws it at scale ms with all four colour values at 255.
	 */
	private void drawCenteredText(PolygonSpriteBatch ex, String text, float vx, float vy, GameFont font, float ms) {
		float x = vx - (((font.measureWidth(text) / 2)) * ms);
		float y = vy - (font.getLineHeight() / 2) * ms;
		font.drawWithColor(text, ex, x, y, 255, 255, 255, 255, ms);
	}

	/**
	 * The cast to int drops the fraction, so 0.75 is stored as 0 and 42.9 as 42.
	 */
	public static void setProgress(float progress) {
		ViewDownloader.progress = (int) progress;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void renderGame(PolygonSpriteBatch polyGonSpript, float offsetX) {
	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	@Override
	public void renderUI(PolygonSpriteBatch spriteBatch) {
		Bitmap.drawBitmapScaled(spriteBatch, titleBackground, GameManager.screenWidth / 2.0f - titleBackground.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - titleBackground.getHeight() / 2.0f, 1f);
		drawCenteredText(spriteBatch, LocalizationManager.localize("Downloading:") + " " + LevelInfo.getCurrentLevel().getName(), GameManager.screenWidth / 2, GameManager.screenHeight * 0.05f, font, 1f);
	}

	@Override
	public void updateGame() {
	}

	@Override
	public void onTouchDown(int s, int px, int py) {

	}

	@Override
	public void onTouchDragged(int s, int px, int py) {

	}

	@Override
	public void onTouchUp(int px, int py, int s) {

	}

	@Override
	public void unloadResources() {

	}

	@Override
	public void updateLogic() {
		// Compound growth: 0.3 becomes 0.33, then 0.363, roughly doubling every seven to eight
		// ticks.
		progressSpeed *= 1.1f;
	}

	@Override
	public void onTextInput(int sourceViewID, String message) {

	}

	@Override
	public void onCommand(int sourceID, int command, String[] param) {

	}

	@Override
	public void onNamedEvent(String name) {

	}

	@Override
	public void onNamedAction(String action) {

	}

	@Override
	public void onPointerDown(int x, int y) {

	}

	@Override
	public void onPointerUp(int x, int y) {

	}

	@Override
	public void onPointerMoved(int x, int y) {

	}

	@Override
	public void deallocate() {
		// This view's own objects are released first, before the statics and bitmap packages
		// shared across views are cleared.
		this.clearSubViews();
		GameView.clearStatics();
		Bitmap.disposePackages();

	}

	@Override
	public void clearSubViews() {
		// While the flag is set, a nested call returns at once, so nothing is disposed twice; it
		// is cleared at the end so a later call runs in full.
		if (deallocating)
			return;

		deallocating = true;


		if (barPosition != null)
			barPosition.dispose();
		barPosition = null;

		if (titlePosition != null)
			titlePosition.dispose();
		titlePosition = null;

		if (loadingFill != null)
			loadingFill.dispose();
		loadingFill = null;
		if (tipMessage != null)
			tipMessage.release();
		tipMessage = null;
		currentFileName = null;
		super.clearSubViews();

		deallocating = false;
	}

}

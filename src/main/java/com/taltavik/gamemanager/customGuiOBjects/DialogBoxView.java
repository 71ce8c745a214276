/*
 * Builds a modal sub-view in its constructor. It measures the message, derives the box width and
 * height, wraps the title and message into TextBoxes, lays out a centred row of buttons and a
 * hidden close button, and registers them with a ButtonSelector for keyboard navigation. Each
 * frame updateLogic advances the fade-in alpha, the close-button scale and an optional countdown
 * timer, and renderUI draws the dimmer, box, texts, buttons and selector. A pointer press on a
 * button plays a sound and starts its fade. Releasing on the close button, or releasing key 118
 * while the close button is selected, runs closeDialog. closeDialog notifies the game with the
 * button tags, detaches the view and resets the selection.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtDialogBoxInterface;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * Modal dialog with a title, a wrapped message, a row of buttons and a close button. Its size is
 * derived from the screen size.
 */
public class DialogBoxView extends GuiSubGameView implements ExtDialogBoxInterface {

	/**
	 * Lower and upper bounds for the box width, fixed at construction from the screen width at
	 * that moment.
	 */
	public final int maxBoxWidth;
	public final int wrapWidth;
	public final int buttonHeight = 70;
	public final int buttonWidth = 180;
	public final int buttonGap = 50;
	public final int paddingTop = 40;
	public final int paddingBottom = 50;
	public final int paddingLeft = 40;
	public final int paddingRight = 40;
	public final float wrapRatio = 0.85f;
	public final int lineSpacing = 8;
	public final float titleTextScale = 1.45f;
	public final float bodyTextScale = 1.2f;


	public String[] buttonLabels;
	public boolean keepOpen;
	public DialogBoxButtonInfo[] buttonInfos;
	/**
	 * May be null. The info-based constructor passes null, and closeDialog forwards this array
	 * as-is.
	 */
	public String[] buttonTags;
	public int boxWidth;
	public int boxHeight;
	/**
	 * Used as the close button's scale, so the button grows in as the dialog appears.
	 */
	public float appearProgress = 0;
	/**
	 * Rises by 15 per frame from 0 and stops at 255 after 17 frames. It drives the box tint and
	 * the text alpha.
	 */
	public float alpha = 0;
	/**
	 * When non-null, drives an auto-close countdown that is shown on screen and checked in
	 * updateLogic.
	 */
	public Timer timer;
	public boolean disposing = false;


	public Color tint;
	public NinePatchDrawable backgroundPatch;
	public NinePatchDrawable normalPatch;
	public NinePatchDrawable highlightPatch;
	public TextBox titleBox;
	public TextBox messageBox;
	public DialogBoxButton[] buttons;

	public GUIObject closeButton;
	public ButtonSelector buttonSelector;
	public SelectableButton defaultButton;

	public DialogBoxView(
			int viewId,
			String title,
			String message,
			boolean keepOpen,
			DialogBoxButtonInfo[] buttonInfos)
	{
		// Delegates with null tags and null highlights, so every button uses the normal patch. The
		// infos and keepOpen are stored only after the delegate has built the layout.
		this(viewId, title, message, labelsOf(buttonInfos), null, null);

		this.buttonInfos = buttonInfos;
		this.keepOpen = keepOpen;
	}

	/**
	 * Copies each info's label in order; the array must be non-null.
	 */
	public static String[] labelsOf(DialogBoxButtonInfo[] buttonInfos) {
		String[] labels = new String[buttonInfos.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = buttonInfos[i].label;
		}
		return labels;
	}

	public DialogBoxView(int viewId, String title, String message, String[] buttons, String[] buttonTags, boolean[] shouldHighlight) {
		// Clamp bounds: 80% and 90% of screenWidth. For screenWidth 1000, the box is 800 to 900 wide,
		// depending on the width of the message.
		maxBoxWidth = (int) (GameManager.screenWidth * 0.8f);
		wrapWidth = (int) (GameManager.screenWidth * 0.9f);
		this.viewId = viewId;

		this.buttonLabels = buttons;
		this.buttonTags=buttonTags;

		tint = new Color(Color.WHITE);
		backgroundPatch = GuiViewAssetCacher.boxDrawable;
		normalPatch = GuiViewAssetCacher.buttonDrawable;
		highlightPatch = GuiViewAssetCacher.greenButtonDrawable;

		int contentWidth = (int) Utility.clamp(maxBoxWidth, wrapWidth, GuiViewAssetCacher.font.measureWidth(message));
		boxWidth = contentWidth;

		titleBox = new TextBox(GuiViewAssetCacher.font, contentWidth, title, 1, 1, titleTextScale, 5, null, null);
		// The title wraps at the full box width and the message at 85% of it. For a box 800 wide,
		// the message wraps at 680.
		messageBox = new TextBox(GuiViewAssetCacher.font, (int) (boxWidth * wrapRatio), message, 1, 1, bodyTextScale, lineSpacing, null, null);

		// Stacks the vertical parts: 40 top padding, the title, a 50 gap, the message, 50 bottom
		// padding, a 70 button and a 30 margin. For a title 40 high and a message 100 high, that
		// is 380.
		boxHeight = paddingTop + titleBox.height + 50 + messageBox.height + paddingBottom + buttonHeight + 30;

		// Must run after boxHeight, titleBox and messageBox are set, because button positions are
		// computed from them. It must also run before addDialogButtons reads this.buttons.
		createButtons(buttons, shouldHighlight);

		// Anchors the close button near the box's top-right corner using the bitmap's own size. It
		// stays invisible until attachCloseButton replaces it.
		closeButton = GUIObject.createFromBitmap(
				444,
				GameManager.screenWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeButtonBitmap.getWidth() * 0.65f,
				GameManager.screenHeight / 2 - boxHeight / 2 + GuiViewAssetCacher.closeButtonBitmap.getHeight() * 0.6f,
				GuiViewAssetCacher.closeButtonBitmap);
		closeButton.visible = false;

		// INIT SELECTOR
		buttonSelector = new ButtonSelector();
		// Captured before any buttons are added, so it is whatever the fresh selector reports as
		// selected. clearSelection returns to it.
		defaultButton = buttonSelector.getSelectedButton();
		buttonSelector.addDialogButtons(this.buttons);
		buttonSelector.addGuiObject(closeButton);
	}

	@Override
	public void initialize() {
		// With keepOpen set, initialize leaves the view attached; otherwise it removes this view
		// from the current view.
		if (keepOpen)
			return;
		GameView view = GameManager.currentView;
		if (view != null)
			view.removeSubView(this);
	}

	@Override
	public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float f) {

	}

	@Override
	public void render3D(ModelBatch modelbatch) {

	}

	@Override
	public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
		// Dims the whole screen with black at alpha 130, extended 150 pixels beyond the top and
		// bottom edges.
		Bitmap.drawPixelInt(polygonSpriteBatch, 0, -150, GameManager.screenWidth, GameManager.screenHeight + 300, 0, 0, 0, 130);

		// The shared tint is mutated each frame, so the background fades in along with alpha.
		tint.a = alpha / 255f;
		NinePatchDrawable patchDrawable = backgroundPatch.tint(tint);
		patchDrawable.draw(polygonSpriteBatch, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight);

		titleBox.drawTextLines(polygonSpriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2f - boxHeight / 2f + paddingTop + titleBox.height / 2f, 1f, 255, 201, 14, (int) alpha);
		// The message is centred below the title plus the same 50 gap used in boxHeight, so the
		// drawing matches the computed height.
		messageBox.drawTextLines(polygonSpriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2f - boxHeight / 2f + paddingTop + titleBox.height + 50 + messageBox.height / 2f, 1f, 255, 255, 255, (int) alpha);

		for (DialogBoxButton button : buttons)
			button.paintButton(polygonSpriteBatch);

		if(Debug.collisionsAndPaths) {
			Bitmap.drawPixelInt(polygonSpriteBatch, GameManager.screenWidth / 2 - boxWidth / 2, GameManager.screenHeight / 2 - boxHeight / 2, boxWidth, boxHeight, 195, 0, 195, 150);
			Bitmap.drawText(polygonSpriteBatch, "DialogBoxView", (GameManager.screenWidth / 2) - boxWidth / 2, (GameManager.screenHeight / 2) - boxHeight / 2);
		}

		if (closeButton != null)
			closeButton.draw(polygonSpriteBatch);

		// The remaining time is the timer's duration minus its whole elapsed seconds, drawn at 38%
		// of the box height below the screen centre.
		if(timer != null) GuiViewAssetCacher.font.drawSnapped("Close in: " + (int) (timer.getDurationSeconds() - timer.getWholeSeconds()) + " seconds", polygonSpriteBatch, GameManager.screenWidth*0.5f - GuiViewAssetCacher.font.measureWidth("Close in: " + (timer.getDurationSeconds() - timer.getWholeSeconds()) + "seconds")/2, GameManager.screenHeight*0.5f + boxHeight*0.38f);

		if(buttonSelector != null) buttonSelector.render(polygonSpriteBatch);
	}

	@Override
	public void updateGame() {
	}

	@Override
	public void onTouchDown(int xPos, int yPos, int pointer) {

	}

	@Override
	public void onTouchDragged(int xPos, int yPos, int pointer) {

	}

	@Override
	public void onTouchUp(int xPos, int yPos, int pointer) {

	}

	@Override
	public void unloadResources() {

	}

	@Override
	public void updateLogic() {

		if (appearProgress < 1f) {
			appearProgress += Utility.lerp(0.0f, 0.95f, 0.09f);
		}
		if (closeButton != null)
			closeButton.scale = appearProgress;

		// Adds 15 per frame; because 255 is a multiple of 15, alpha lands exactly on 255 and then
		// stops.
		if (alpha < 255)
			alpha += (15 * 1);

		// When advanceFrame reports true, the timer is stopped before dismiss closes the dialog.
		if(timer != null && timer.advanceFrame()) {
			timer.stop();
			dismiss();
		}

		if (buttonSelector != null) buttonSelector.update();
	}

	@Override
	public void onTextInput(int idx, String str) {

	}

	@Override
	public void onCommand(int i, int i1, String[] strs) {

	}

	@Override
	public boolean handleKeyDown(int keycode) {
		// Key events are forwarded to the selector, and false is returned so they are not reported
		// as consumed.
		if (buttonSelector != null)
			buttonSelector.onKeyPressed(keycode);
		return false;
	}

	@Override
	public boolean handleKeyUp(int keycode) {
		if (buttonSelector != null) {
			buttonSelector.onKeyReleased(keycode);
			// Only a release of key 118 closes the dialog, and only while the close button is the
			// selected item.
			if (keycode == 118 && buttonSelector.getSelectedButton() == closeButton) {
				closeDialog();
			}
		}
		return false;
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
	public void onPointerMoved2(int x, int y) {
		// Pointer movement drives the selector's hover selection.
		if (buttonSelector != null) buttonSelector.onIdleUpdate(x, y);
	}

	@Override
	public boolean onPointerDown(int pointer, int x, int y) {
		// The first button under the pointer plays sound 157, begins its fade and consumes the
		// event.
		for (DialogBoxButton button : buttons) {
			if (button.guiObject.contains(x, y)) {
				SoundManager.playSoundSimple(157, false);
				button.beginFade();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onPointerUp(int pointer, int x, int y) {
		// The close button is tested before the row buttons. Releases over a row button are
		// consumed without further action here.
		if (closeButton != null && closeButton.contains(x, y)) {
			closeDialog();
			return true;
		}

		for (DialogBoxButton button : buttons) {
			if (button.guiObject.contains(x, y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Centres a row of n buttons whose width is n*180 + (n-1)*50. For screen width 1000 and two
	 * buttons, the row is 410 wide and starts at 295, with button centres at 385 and 615. A
	 * non-null highlights array needs an entry for each button.
	 */
	public final void createButtons(String[] buttons, boolean[] highlights) {
		this.buttons = new DialogBoxButton[buttons.length];

		for (int i = 0; i < buttons.length; i++) {
			NinePatchDrawable buttonBg =
					highlights == null ? normalPatch : (highlights[i] ? highlightPatch : normalPatch);

			this.buttons[i] = new DialogBoxButton(
					i,
					buttons[i],
					GUIObject.createText(
							i,
							buttons[i],
							(GameManager.screenWidth / 2 -
									(buttons.length * buttonWidth + (buttons.length - 1) * buttonGap) / 2 + i * (buttonWidth + buttonGap)) + buttonWidth / 2,
							GameManager.screenHeight / 2 - boxHeight / 2 + paddingTop + titleBox.height + 50 + messageBox.height + 75,
							buttonWidth,
							buttonHeight),
					buttonBg, this);
		}
	}

	@Override
	public void show() {
		// Removes this view from the current GameView when one exists; it never adds it.
		GameView view = GameManager.currentView;
		if (view != null)
			view.removeSubView(this);
	}

	/**
	 * Replaces the close button created in the constructor, also in buttonSelector.
	 */
	public void attachCloseButton(){
		// Keeps the old reference so it can be taken out of the selector's list before the visible
		// replacement is added, leaving one close button selectable.
		GUIObject oldCloseButton = closeButton;
		closeButton = GUIObject.createFromBitmap(
				444,
				GameManager.screenWidth / 2 + boxWidth / 2 - GuiViewAssetCacher.closeButtonBitmap.getWidth() * 0.65f,
				GameManager.screenHeight / 2 - boxHeight / 2 + GuiViewAssetCacher.closeButtonBitmap.getHeight() * 0.6f,
				GuiViewAssetCacher.closeButtonBitmap);
		closeButton.visible = true;

		if (buttonSelector != null) {
			buttonSelector.buttons.remove(oldCloseButton);
			buttonSelector.addGuiObject(closeButton);
		}
	}

	public void dismiss() {
		closeDialog();
	}

	public void closeDialog() {
		// Sends message -111 with the tags before detaching, so the handler runs while the view is
		// still attached. currentView must be non-null here.
		GameGDX.instance.handleMessageWithArgs(viewId, -111, buttonTags);

		GameManager.currentView.removeSubView(this);

		// CLEAR SELECTION
		clearSelection();

		// For this request code, tags must hold at least one entry, because the first tag is
		// passed to the shop tracking.
		if(viewId == Constants.requestCode1) {
			ShopManagerV2.trackInsufficientCreditsClick(buttonTags[0], "close");
		}
	}

	/**
	 * buttonSelector must still exist, since dispose sets it to null.
	 */
	public void clearSelection() {
		if (GameManager.currentView != null)
			buttonSelector.forceSelect(defaultButton);
	}

	/**
	 * Matches by viewId, not by identity. Returns true with no current view, so attachIfNeeded
	 * then adds nothing.
	 */
	public boolean isAttached() {
		GameView view = GameManager.currentView;
		if(view == null)
			return true;
		ArrayList views = view.getSubViews();

		for (int i = 0; i < views.size(); i++){
			GuiSubGameView subView = (GuiSubGameView) views.get(i);
			if(subView.viewId == viewId)
				return true;
		}

		return false;
	}

	public void attachIfNeeded() {
		if(!isAttached()){
			GameManager.currentView.addSubView(this);
		}
	}

	public void dispose() {
		// Guards against re-entry while disposing; the flag is cleared at the end, so a later call
		// runs again over already-null fields.
		if (disposing)
			return;
		disposing = true;

		// Releases owned objects in order (close button, text boxes, timer, selector) and drops
		// all references.
		if (closeButton != null)
			closeButton.unload();
		closeButton = null;
		buttonLabels = null;
		buttonTags = null;
		buttons = null;
		normalPatch = null;
		highlightPatch = null;
		backgroundPatch = null;
		if (titleBox != null)
			titleBox.deallocate();
		titleBox = null;
		if (messageBox != null)
			messageBox.deallocate();
		messageBox = null;
		tint = null;
		if (timer != null)
			timer.clearDead();
		timer = null;
		if (buttonSelector != null)
			buttonSelector.dispose();
		buttonSelector = null;
		disposing = false;
	}

	@Override
	public void deallocate() {

	}
}

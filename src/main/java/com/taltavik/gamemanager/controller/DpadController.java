/*
 * Draws an on-screen d-pad: four direction arrows around a hub, a center button and an action
 * button, each showing a pressed or normal image according to its pressed flag. The static
 * Controller.mode and Controller.layout choose which images and help prompts appear and whether
 * translucent highlight rectangles are drawn. Its press and update hooks are empty, and within
 * this class the flags are only ever cleared. reset clears every button and reports the releases
 * to the listener before sending it onReset; deallocate clears the same direction, jump and center
 * fields without telling anyone.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

public class DpadController extends Controller {

	/**
	 * bitmapPressed and bitmapNormal form one arrow pair reused for all four directions;
	 * drawDirections rotates it per direction.
	 */
	public Bitmap bitmapPressed;

	public Bitmap bitmapNormal;

	/**
	 * Used only by drawActionButton: layout 5 shows bitmapRight and bitmapRightAlt, layout 4 shows
	 * button1Bitmap and bitmapRightPressed.
	 */
	public Bitmap bitmapRight;

	public Bitmap bitmapRightAlt;

	public Bitmap bitmapRightPressed;

	public Bitmap button1Bitmap;

	public Bitmap button2Bitmap;

	public Bitmap button2BitmapPressed;

	/**
	 * The button3 pair replaces the center images when Controller.mode is 3.
	 */
	public Bitmap button3Bitmap;

	public Bitmap button3BitmapPressed;

	/**
	 * Each button has a pressed flag and an int state; when released, the state gets a fixed
	 * negative number that differs from button to button.
	 */
	public boolean button2Pressed;
	public int button2State;

	public boolean button3Pressed;

	public int button3State;

	public int centerState;

	public boolean centerPressed;

	public boolean jumpPressed;

	public int jumpState;

	public boolean button1Pressed;
	public int button1State;

	public int leftState;

	public boolean leftPressed;

	public int downState;

	public boolean downPressed;

	public int rightState;

	public boolean rightPressed;

	public int upState;

	public boolean upPressed;

	public Point downPosition;

	public Point upPosition;

	public Point rightPosition;

	public Point leftPosition;

	/**
	 * Screen centers of the action button, the center button and the d-pad hub; each image has
	 * half its size subtracted so it is centered on them.
	 */
	public Point actionPosition;
	public Point centerButtonPosition;
	public Point dpadCenter;
	public Bitmap dpadCenterBitmap;
	public Bitmap actionBitmap;
	public Bitmap actionBitmapPressed;
	public Bitmap centerBitmap;
	public Bitmap centerBitmapPressed;

	private void drawCenterButton(PolygonSpriteBatch polygonSpriteBatch) {
		// Draws a white rectangle at alpha 150 of 255, 1.5 times the center bitmap's size and
		// centered on the button, beneath it; a 40-wide bitmap gives a 60-wide rectangle starting
		// 30 left of center.
		if (Controller.mode == 2 && Controller.layout == 2) {
			Bitmap.drawPixel(polygonSpriteBatch, centerButtonPosition.x - (this.centerBitmap.getWidth() / 2) * 1.5f, centerButtonPosition.y - (this.centerBitmap.getHeight() / 2) * 1.5f, this.centerBitmap.getWidth() * 1.5f, this.centerBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
		}

		if (Controller.mode == 3) {
			if (centerPressed) {

				Bitmap.drawBitmapRotated(polygonSpriteBatch, this.button3BitmapPressed, centerButtonPosition.x - this.button3BitmapPressed.getWidth() / 2, centerButtonPosition.y - this.button3BitmapPressed.getHeight() / 2, this.button3BitmapPressed.getWidth() / 2, this.button3BitmapPressed.getHeight() / 2, 0, 1.2f, 1.2f);

			} else {
				Bitmap.drawBitmap(polygonSpriteBatch, this.button3Bitmap, centerButtonPosition.x - this.button3Bitmap.getWidth() / 2, centerButtonPosition.y - this.button3Bitmap.getHeight() / 2);
			}
		} else {
			HUDHelpPrompts.drawThirdPrompt(polygonSpriteBatch, centerButtonPosition);
			// The pressed image is scaled by 1.2, with its half size passed as the origin, so it
			// appears enlarged around the same center.
			if (centerPressed) {

				Bitmap.drawBitmapRotated(polygonSpriteBatch, this.centerBitmapPressed, centerButtonPosition.x - this.centerBitmapPressed.getWidth() / 2, centerButtonPosition.y - this.centerBitmapPressed.getHeight() / 2, this.centerBitmapPressed.getWidth() / 2, this.centerBitmapPressed.getHeight() / 2, 0, 1.2f, 1.2f);

			} else {
				Bitmap.drawBitmap(polygonSpriteBatch, this.centerBitmap, centerButtonPosition.x - this.centerBitmap.getWidth() / 2, centerButtonPosition.y - this.centerBitmap.getHeight() / 2);
			}
		}
	}

	@Override
	public void onButtonPressed(int id) {
	}

	@Override
	public void onButtonReleased(int id) {
	}

	/**
	 * Later calls draw on top, so the center and action buttons overlay the d-pad.
	 */
	@Override
	public void draw(PolygonSpriteBatch polygonSpriteBatch) {
		drawDirections(polygonSpriteBatch);
		drawCenterButton(polygonSpriteBatch);
		drawActionButton(polygonSpriteBatch);
	}

	/**
	 * Resets the same direction, jump and center values as the release methods, but sends no
	 * listener callbacks, leaves tapToHold alone and does not touch buttons 1 to 3.
	 */
	@Override
	public void deallocate() {
		ArrayList list = new ArrayList();
		list.add(listener);
		Deallocator.deallocate(this, list, false);
		jumpPressed = false;
		centerPressed = false;
		jumpState = -199;
		centerState = -299;
		leftPressed = false;
		downPressed = false;
		rightPressed = false;
		upPressed = false;
		leftState = -699;
		downState = -599;
		rightState = -499;
		upState = -399;
	}

	@Override
	public void reset() {
		resetButton2();
		resetButton1();
		resetButton3();
		resetDirections();
		releaseJump();
		releaseCenter();
		if (listener != null)
			listener.onReset();
	}

	/**
	 * Left empty, so the only per-frame work for this controller is the tapToHold update that
	 * Controller.update runs first.
	 */
	@Override
	public void onUpdate() {
	}

	public final void drawActionButton(PolygonSpriteBatch polygonSpriteBatch) {
		if (Controller.mode == 2 && Controller.layout == 2) {
			Bitmap.drawPixel(polygonSpriteBatch, actionPosition.x - (this.actionBitmap.getWidth() / 2) * 1.5f, actionPosition.y - (this.actionBitmap.getHeight() / 2) * 1.5f, this.actionBitmap.getWidth() * 1.5f, this.actionBitmap.getHeight() * 1.5f, 255, 255, 255, 150);
		}
		// All layouts follow jumpPressed: layouts 1 and 2 show the action images with a prompt, 4,
		// 5 and 6 use their own image pairs without one, and any other layout draws no action
		// button.
		switch (Controller.layout) {
		case 1:
		case 2:
				HUDHelpPrompts.drawFirstPrompt(polygonSpriteBatch, actionPosition);
				if (jumpPressed) {

					Bitmap.drawBitmapRotated(polygonSpriteBatch, this.actionBitmapPressed, actionPosition.x - this.actionBitmapPressed.getWidth() / 2, actionPosition.y - this.actionBitmapPressed.getHeight() / 2, this.actionBitmapPressed.getWidth() / 2, this.actionBitmapPressed.getHeight() / 2, 0, 1.2f, 1.2f);
				} else {
					Bitmap.drawBitmap(polygonSpriteBatch, this.actionBitmap, actionPosition.x - this.actionBitmap.getWidth() / 2, actionPosition.y - this.actionBitmap.getHeight() / 2);
				}
			break;
		case 4:
			if (jumpPressed) {

				Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapRightPressed, actionPosition.x - this.bitmapRightPressed.getWidth() / 2, actionPosition.y - this.bitmapRightPressed.getHeight() / 2, this.bitmapRightPressed.getWidth() / 2, this.bitmapRightPressed.getHeight() / 2, 0, 1.2f, 1.2f);
			} else {
				Bitmap.drawBitmap(polygonSpriteBatch, this.button1Bitmap, actionPosition.x - this.button1Bitmap.getWidth() / 2, actionPosition.y - this.button1Bitmap.getHeight() / 2);
			}
			break;
		case 5:
			if (jumpPressed) {
				Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapRightAlt, actionPosition.x - this.bitmapRightAlt.getWidth() / 2, actionPosition.y - this.bitmapRightAlt.getHeight() / 2, this.bitmapRightAlt.getWidth() / 2, this.bitmapRightAlt.getHeight() / 2, 0, 1.2f, 1.2f);
			} else {
				Bitmap.drawBitmap(polygonSpriteBatch, this.bitmapRight, actionPosition.x - this.bitmapRight.getWidth() / 2, actionPosition.y - this.bitmapRight.getHeight() / 2);
			}
			break;
		case 6:
			if (jumpPressed) {
				Bitmap.drawBitmapRotated(polygonSpriteBatch, this.button2BitmapPressed, actionPosition.x - this.button2BitmapPressed.getWidth() / 2, actionPosition.y - this.button2BitmapPressed.getHeight() / 2, this.button2BitmapPressed.getWidth() / 2, this.button2BitmapPressed.getHeight() / 2, 0, 1.2f, 1.2f);

			} else {
				Bitmap.drawBitmap(polygonSpriteBatch, this.button2Bitmap, actionPosition.x - this.button2Bitmap.getWidth() / 2, actionPosition.y - this.button2Bitmap.getHeight() / 2);
			}
			break;

		}
	}

	public final void drawDirections(PolygonSpriteBatch polygonSpriteBatch) {
		// The prompt and hub are drawn first, at scale 1 and no rotation, so the arrows sit on
		// top.
		HUDHelpPrompts.drawSecondPrompt(polygonSpriteBatch, dpadCenter);
		Bitmap.drawBitmapRotated(polygonSpriteBatch, dpadCenterBitmap, dpadCenter.x - this.dpadCenterBitmap.getWidth() / 2, dpadCenter.y - this.dpadCenterBitmap.getHeight() / 2, this.dpadCenterBitmap.getWidth() / 2, this.dpadCenterBitmap.getHeight() / 2, 0, 1f, 1f);
		// The same bitmap is drawn unrotated for left and rotated 180, 90 and 270 degrees for
		// down, right and up.
		if (!this.leftPressed) {

			Bitmap.drawBitmap(polygonSpriteBatch, this.bitmapNormal, leftPosition.x - this.bitmapNormal.getWidth() / 2, leftPosition.y - this.bitmapNormal.getHeight() / 2);
		} else {

			Bitmap.drawBitmap(polygonSpriteBatch, this.bitmapPressed, leftPosition.x - this.bitmapPressed.getWidth() / 2, leftPosition.y - this.bitmapPressed.getHeight() / 2);
		}

		if (!this.downPressed) {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapNormal, downPosition.x - this.bitmapNormal.getWidth() / 2, downPosition.y - this.bitmapNormal.getHeight() / 2, this.bitmapNormal.getWidth() / 2, this.bitmapNormal.getHeight() / 2, 180, 1f, 1f);
		} else {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapPressed, downPosition.x - this.bitmapPressed.getWidth() / 2, downPosition.y - this.bitmapPressed.getHeight() / 2, this.bitmapPressed.getWidth() / 2, this.bitmapPressed.getHeight() / 2, 180, 1f, 1f);
		}
		if (!this.rightPressed) {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapNormal, rightPosition.x - this.bitmapNormal.getWidth() / 2, rightPosition.y - this.bitmapNormal.getHeight() / 2, this.bitmapNormal.getWidth() / 2, this.bitmapNormal.getHeight() / 2, 90, 1f, 1f);
		} else {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapPressed, rightPosition.x - this.bitmapPressed.getWidth() / 2, rightPosition.y - this.bitmapPressed.getHeight() / 2, this.bitmapPressed.getWidth() / 2, this.bitmapPressed.getHeight() / 2, 90, 1f, 1f);
		}
		if (!this.upPressed) {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapNormal, upPosition.x - this.bitmapNormal.getWidth() / 2, upPosition.y - this.bitmapNormal.getHeight() / 2, this.bitmapNormal.getWidth() / 2, this.bitmapNormal.getHeight() / 2, 270, 1f, 1f);
		} else {

			Bitmap.drawBitmapRotated(polygonSpriteBatch, this.bitmapPressed, upPosition.x - this.bitmapPressed.getWidth() / 2, upPosition.y - this.bitmapPressed.getHeight() / 2, this.bitmapPressed.getWidth() / 2, this.bitmapPressed.getHeight() / 2, 270, 1f, 1f);
		}
	}

	/**
	 * The three numbered-button resets send no listener callback, unlike the direction and jump
	 * releases.
	 */
	public final void resetButton1() {
		button1Pressed = false;
		button1State = -984;
	}

	public final void resetButton2() {
		button2Pressed = false;
		button2State = -546;
	}

	public final void resetButton3() {
		button3Pressed = false;
		button3State = -675;
	}

	public final void resetDirections() {
		leftPressed = false;
		rightPressed = false;
		downPressed = false;
		upPressed = false;
		leftState = -699;
		downState = -599;
		rightState = -499;
		upState = -399;
		// Reports all four directions as released whether or not each was pressed.
		if (listener != null) {
			listener.onActionReleased(AG2Action.DOWN);
			listener.onActionReleased(AG2Action.UP);
			listener.onActionReleased(AG2Action.RIGHT);
			listener.onActionReleased(AG2Action.LEFT);
		}

	}

	public final void releaseJump() {
		jumpPressed = false;
		jumpState = -199;
		if (listener != null)
			listener.onActionReleased(AG2Action.JUMP);
	}

	public final void releaseCenter() {
		centerPressed = false;
		centerState = -299;
		// Ends any hold on the tap-to-hold converter, which the base class built for SHOOT.
		tapToHold.release();
	}

}

/*
 * Draws an on-screen stick with fire and jump buttons, and turns the knob's offset from the base
 * into directional AG2Action presses and releases on the listener. Each onUpdate snaps the angle
 * from baseCenter to knobPosition to 4 or 8 directions in getJoystickAngle. pressDirections then
 * releases the actions of the previous snapped angle and presses those of the current one. The
 * is... helpers compare against exact snapped values. reset clears every button state, releases
 * the stick, jump and fire, and then notifies the listener; key events are ignored.
 */
package com.taltavik.gamemanager.controller;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

public class VirtualJoystick extends Controller {


    public boolean jumpPressed;
    public boolean firePressed;
    public boolean joystickPressed;
    public boolean throwPressed;
    public boolean cycleGunPressed;
    public boolean stopPressed;


    /**
     * Each reset method below parks its timer at its own negative value.
     */
    public int jumpTimer;
    public int fireTimer;
    public int throwTimer;
    public int cycleGunTimer;
    public int stopTimer;


    /**
     * These hold angles returned by getJoystickAngle, which the is... helpers below match exactly.
     */
    public float previousDirection;
    public float currentDirection;

    /**
     * This is the knob alpha while the stick is not pressed; a pressed knob is drawn at 255.
     */
    public int joystickAlpha;

    public Bitmap outerCircleImage;
    public Bitmap innerCircleImage;
    public Bitmap jumpImage;
    public Bitmap jumpPressedImage;
    public Bitmap fireImage;
    public Bitmap firePressedImage;
    public Bitmap mode4Image;
    public Bitmap mode4PressedImage;
    public Bitmap mode3FireImage;
    public Bitmap mode3FirePressedImage;
    public Bitmap mode5Image;
    public Bitmap mode5PressedImage;
    public Bitmap mode6Image;
    public Bitmap mode6PressedImage;

    public Point baseCenter;
    public Point knobPosition;
    public Point jumpButtonPosition;
    public Point fireButtonPosition;

    private void resetJump() {
        jumpPressed = false;
        jumpTimer = -99;
        if (listener != null)
            listener.onActionReleased(AG2Action.JUMP);
    }

    private void resetThrow() {
        throwPressed = false;
        throwTimer = -984;
    }

    private void resetFire() {
        firePressed = false;
        fireTimer = -299;
        // Fire is released through tapToHold rather than directly on the listener.
        tapToHold.release();
    }

    private void resetCycleGun() {
        cycleGunPressed = false;
        cycleGunTimer = -546;
    }

    public final void resetStop() {
        stopPressed = false;
        stopTimer = -675;
    }

    public void renderFireButton(PolygonSpriteBatch ex) {
        // Only with mode 2 and layout 2 is a white box at alpha 150 drawn first, 1.5 times the
        // image size and centred on the button; a 100 by 100 fireImage gives a 150 by 150 box
        // starting 75 left of and above the centre.
        if (mode == 2 && layout == 2)
            Bitmap.drawPixel(ex, fireButtonPosition.x - (fireImage.getWidth() / 2) * 1.5f,
                    fireButtonPosition.y - (fireImage.getHeight() / 2) * 1.5f, (fireImage.getWidth()) * 1.5f,
                    (fireImage.getHeight()) * 1.5f, 255, 255, 255, 150);
        // Outside mode 3, the third prompt and the fireImage pair are used, while mode 3 swaps in
        // the mode3Fire images and draws no prompt. In both cases the pressed image is passed half
        // its size as origin, angle 0 and factors 1.2, and the idle image is drawn plainly with
        // its centre on fireButtonPosition.
        if (mode != 3) {
            HUDHelpPrompts.drawThirdPrompt(ex, fireButtonPosition);
            if (firePressed) {
                Bitmap.drawBitmapRotated(ex, firePressedImage, fireButtonPosition.x - firePressedImage.getWidth() / 2,
                        fireButtonPosition.y - firePressedImage.getHeight() / 2, firePressedImage.getWidth() / 2,
                        firePressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
            } else
                Bitmap.drawBitmap(ex, fireImage, fireButtonPosition.x - fireImage.getWidth() / 2,
                        fireButtonPosition.y - fireImage.getHeight() / 2);
        } else {
            if (firePressed) {
                Bitmap.drawBitmapRotated(ex, mode3FirePressedImage, fireButtonPosition.x - mode3FirePressedImage.getWidth() / 2,
                        fireButtonPosition.y - mode3FirePressedImage.getHeight() / 2, mode3FirePressedImage.getWidth() / 2,
                        mode3FirePressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
            } else
                Bitmap.drawBitmap(ex, mode3FireImage, fireButtonPosition.x - mode3FireImage.getWidth() / 2,
                        fireButtonPosition.y - mode3FireImage.getHeight() / 2);
        }
    }

    private void renderJumpButton(PolygonSpriteBatch ex) {
        if (mode == 2 && layout == 2)
            Bitmap.drawPixel(ex, jumpButtonPosition.x - (jumpImage.getWidth() / 2) * 1.5f,
                    jumpButtonPosition.y - (jumpImage.getHeight() / 2) * 1.5f, (jumpImage.getWidth()) * 1.5f,
                    (jumpImage.getHeight()) * 1.5f, 255, 255, 255, 150);

        // The jump art is picked by layout, not by mode, even for the mode4 to mode6 bitmaps.
        // Layouts 1 and 2 also draw the first prompt, and any layout outside 1, 2, 4, 5 and 6
        // draws no jump button beyond the highlight box.
        switch (layout) {
            case 1:
            case 2:
                HUDHelpPrompts.drawFirstPrompt(ex, jumpButtonPosition);
                if (jumpPressed) {
                    Bitmap.drawBitmapRotated(ex, jumpPressedImage, jumpButtonPosition.x - jumpPressedImage.getWidth() / 2,
                            jumpButtonPosition.y - jumpPressedImage.getHeight() / 2, jumpPressedImage.getWidth() / 2,
                            jumpPressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else
                    Bitmap.drawBitmap(ex, jumpImage, jumpButtonPosition.x - jumpImage.getWidth() / 2,
                            jumpButtonPosition.y - jumpImage.getHeight() / 2);
                break;
            case 4:
                if (jumpPressed) {
                    Bitmap.drawBitmapRotated(ex, mode4PressedImage, jumpButtonPosition.x - mode4PressedImage.getWidth() / 2,
                            jumpButtonPosition.y - mode4PressedImage.getHeight() / 2, mode4PressedImage.getWidth() / 2,
                            mode4PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else
                    Bitmap.drawBitmap(ex, mode4Image, jumpButtonPosition.x - mode4Image.getWidth() / 2,
                            jumpButtonPosition.y - mode4Image.getHeight() / 2);
                break;
            case 5:
                if (jumpPressed) {
                    Bitmap.drawBitmapRotated(ex, mode5PressedImage, jumpButtonPosition.x - mode5PressedImage.getWidth() / 2,
                            jumpButtonPosition.y - mode5PressedImage.getHeight() / 2, mode5PressedImage.getWidth() / 2,
                            mode5PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else
                    Bitmap.drawBitmap(ex, mode5Image, jumpButtonPosition.x - mode5Image.getWidth() / 2,
                            jumpButtonPosition.y - mode5Image.getHeight() / 2);
                break;
            case 6:
                if (jumpPressed) {
                    Bitmap.drawBitmapRotated(ex, mode6PressedImage, jumpButtonPosition.x - mode6PressedImage.getWidth() / 2,
                            jumpButtonPosition.y - mode6PressedImage.getHeight() / 2, mode6PressedImage.getWidth() / 2,
                            mode6PressedImage.getHeight() / 2, 0, 1.2f, 1.2f);
                } else
                    Bitmap.drawBitmap(ex, mode6Image, jumpButtonPosition.x - mode6Image.getWidth() / 2,
                            jumpButtonPosition.y - mode6Image.getHeight() / 2);
                break;
        }
    }

    private void renderJoystick(PolygonSpriteBatch ex) {
        if (DebugScreenDisplay.showHStats) {
            DebugScreenDisplay. logHStat("Controller inner circle ", knobPosition);
            DebugScreenDisplay. logHStat("pointerPressOnJoyStick ", joystickPressed);
        }
        // The prompt is drawn first, then the outer ring at 1.15, then the knob, so the knob ends
        // up on top of the ring.
        HUDHelpPrompts.drawSecondPrompt(ex, baseCenter);
        Bitmap.drawBitmapRotated(ex, outerCircleImage, baseCenter.x - outerCircleImage.getWidth() / 2,
                baseCenter.y - outerCircleImage.getHeight() / 2, outerCircleImage.getWidth() / 2,
                outerCircleImage.getHeight() / 2, 0, 1.15f, 1.15f);

        // A held knob is drawn fully opaque at its exact position. An idle one uses joystickAlpha
        // and has its coordinates cast to int, dropping any fraction before half its size is
        // subtracted.
        if (joystickPressed) {
            Bitmap.drawBitmapAlpha(ex, innerCircleImage, knobPosition.x - innerCircleImage.getWidth() / 2,
                    knobPosition.y - innerCircleImage.getHeight() / 2, innerCircleImage.getWidth() / 2, innerCircleImage.getHeight() / 2, 0,
                    1.15f, 1.15f, 255);
        } else
            Bitmap.drawBitmapAlpha(ex, innerCircleImage, (int) knobPosition.x - innerCircleImage.getWidth() / 2,
                    (int) knobPosition.y - innerCircleImage.getHeight() / 2, innerCircleImage.getWidth() / 2, innerCircleImage.getHeight() / 2, 0,
                    1.15f, 1.15f, joystickAlpha);
    }

    @Override
    public void onButtonPressed(int keyCode) {
    }

    @Override
    public void onButtonReleased(int keyCode) {
    }

    @Override
    public void draw(PolygonSpriteBatch ex) {
        // The stick, fire and jump are drawn in that order, so where they overlap the jump button
        // ends up on top.
        renderJoystick(ex);
        renderFireButton(ex);
        renderJumpButton(ex);
    }

    @Override
    public void deallocate() {
        ArrayList<Object> garbageList = new ArrayList();
        garbageList.add(listener);
        garbageList.add(knobPosition);
        garbageList.add(baseCenter);
        Deallocator.deallocate(this, garbageList, false);

        jumpPressed = false;
        firePressed = false;

    }

    @Override
    public void reset() {
        // Stick, jump and fire are released before onReset is sent, so the listener sees those
        // releases first. Throw, cycle-gun and stop only have their local state cleared.
        resetCycleGun();
        resetStop();
        resetThrow();
        resetJoystick();
        resetJump();
        resetFire();
        if (listener != null)
            listener.onReset();
    }

    /**
     * Update joystick status and fire it accordingly
     */
    @Override
    public void onUpdate() {
        // With mode 2 or layout 2 the stick sends no directions at all, though draw still renders
        // it.
        if (mode == 2 || layout == 2)
            return;
        // This releases what the previous snapped angle pressed and presses the current one.
        // Because both run every frame, an unchanged direction is released and pressed again each
        // frame.
        currentDirection = getJoystickAngle();
        pressDirections();
        // previousDirection is recomputed rather than copied, so it equals currentDirection unless
        // knobPosition changed during pressDirections.
        previousDirection = getJoystickAngle();
    }

    public final void pressDirections() {
        if (listener == null)
            return;

        // Only the first matching branch runs. A current angle matching none of the eight, such as
        // 0, presses nothing and also releases nothing.
        if (isDown(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
        } else if (isUp(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
        } else if (isRight(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.RIGHT);
        } else if (isLeft(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.LEFT);
        } else if (isUpRight(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
            listener.onActionPressed(AG2Action.RIGHT);
        } else if (isUpLeft(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.UP);
            listener.onActionPressed(AG2Action.LEFT);
        } else if (isDownRight(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
            listener.onActionPressed(AG2Action.RIGHT);
        } else if (isDownLeft(currentDirection)) {
            releaseDirections();
            listener.onActionPressed(AG2Action.DOWN);
            listener.onActionPressed(AG2Action.LEFT);
        }
    }

    public final void releaseDirections() {
        if (listener == null)
            return;

        // The same table as pressDirections is applied to previousDirection, so a diagonal
        // releases both of its actions.
        if (isDown(previousDirection)) {
            listener.onActionReleased(AG2Action.DOWN);
        } else if (isUp(previousDirection)) {
            listener.onActionReleased(AG2Action.UP);
        } else if (isRight(previousDirection)) {
            listener.onActionReleased(AG2Action.RIGHT);
        } else if (isLeft(previousDirection)) {
            listener.onActionReleased(AG2Action.LEFT);
        } else if (isUpRight(previousDirection)) {
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.RIGHT);
        } else if (isUpLeft(previousDirection)) {
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.LEFT);
        } else if (isDownRight(previousDirection)) {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.RIGHT);
        } else if (isDownLeft(previousDirection)) {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.LEFT);
        }
    }

    public float getJoystickAngle() {
        // There are four sectors by default; a listener reporting isBlocked switches to eight,
        // which adds the diagonals.
        int directions = 4;

        float angle = (float) Utility.angleBetweenPoints(baseCenter, knobPosition);
        // A raw 360 with the knob's x below the base's x is treated as 180. A raw 270 with the
        // knob's y below the base's y returns 90 at once and skips the snapping.
        if (angle == 360 && baseCenter.x > knobPosition.x)
            angle = 180;
        if (angle == 270 && knobPosition.y < baseCenter.y)
            return 90;


        if (listener != null && listener.isBlocked())
            directions = 8;

        // 360 / directions is integer division, giving 90 or 45 before the conversion to float.
        float baseAngleFraction = 360 / directions;
        // A raw 0 is returned as it is and matches none of the is... helpers, so no direction is
        // pressed.
        if (angle == 0)
            return angle;

        // Adding half a sector and flooring to a multiple of the sector rounds to the nearest
        // direction. With 4 sectors, 200 becomes 245, factor 2, result 180 (left); with 8 sectors,
        // 50 becomes 72.5, factor 1, result 45 (up-right).
        angle = Utility.normalizeAngle(angle + (baseAngleFraction / 2));
        int factor = (int) (angle / baseAngleFraction);
        angle = factor * baseAngleFraction;

        // Right comes out as 360 rather than 0, which is the value isRight tests for, so a
        // returned 0 only comes from the early return above.
        if (angle == 0)
            angle = 360;
        return angle;
    }

    /**
     * Exact float equality works because every value getJoystickAngle returns is 0 or a whole
     * multiple of 45.
     */
    public boolean isUp(float angle) {
        return (angle == 90);
    }

    public boolean isDown(float angle) {
        return (angle == 270);
    }

    public boolean isLeft(float angle) {
        return (angle == 180);

    }

    public boolean isRight(float angle) {
        return (angle == 360);

    }

    public boolean isUpLeft(float angle) {
        return (angle == 135);

    }

    public boolean isUpRight(float angle) {
        return (angle == 45);

    }

    public boolean isDownLeft(float angle) {
        return (angle == 225);

    }

    public boolean isDownRight(float angle) {
        return (angle == 315);

    }

    /**
     * The knob is snapped back onto baseCenter by copying coordinates, so knobPosition stays the
     * same object. All four cardinal releases are sent even if none were pressed, and together
     * they cover every diagonal, since each diagonal is a pair of them.
     */
    public final void resetJoystick() {

        this.joystickPressed = false;
        this.knobPosition.x = baseCenter.x;
        this.knobPosition.y = baseCenter.y;

        if (listener != null) {
            listener.onActionReleased(AG2Action.DOWN);
            listener.onActionReleased(AG2Action.UP);
            listener.onActionReleased(AG2Action.RIGHT);
            listener.onActionReleased(AG2Action.LEFT);
        }
    }
}

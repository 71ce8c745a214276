/*
 * A debug marker object moved by four static direction flags that key events set and clear. update
 * moves the position by the velocity, 80 per call, in one direction at a time. paint draws a
 * crosshair, a blue centre dot and four corner marks relative to the camera. Its bounds and update
 * checks always return true, so those checks never exclude it.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class FreeScrollObject  extends GameObject {

    /**
     * A starting velocity of 80 on both axes is the step applied on each update while a direction
     * key is held.
     */
    public FreeScrollObject(float x, float y) {
        super(-1);
        this.position = new Point(x, y);
        this.velocity = new Point(80, 80);
    }

    @Override
    public void animationEvent(int i, float v, String s) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    /**
     * Key codes 114, 115, 117 and 116 set the up, down, right and left flags; other codes do
     * nothing. The flags are static, so every instance moves together.
     */
    public static void onKeyDown(int keyCode) {
        if (keyCode == 114) {
            movingUp = true;
        } else if (keyCode == 115) {
            movingDown = true;
        } else if (keyCode == 117) {
            movingRight = true;
        } else if (keyCode == 116) {
            movingLeft = true;
        }
    }

    /**
     * Clears the same flag that onKeyDown sets for each code.
     */
    public static void onKeyUp(int keyCode) {
        if (keyCode == 114) {
            movingUp = false;
        } else if (keyCode == 115) {
            movingDown = false;
        } else if (keyCode == 117) {
            movingRight = false;
        } else if (keyCode == 116) {
            movingLeft = false;
        }
    }

    public boolean deallocating = false;
    @Override
    public void _deallocateClass() {
        // A call arriving while super._deallocateClass runs returns immediately instead of
        // re-entering it.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void onExternalEvent(int i, Entity e) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraPosition) {
        // crosshair

        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x - 20, this.position.y - cameraPosition.y, 45, 5, 255, 255, 255, 255);
        // Each mark is offset by cameraPosition, which turns world coordinates into screen
        // coordinates.
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x, this.position.y - cameraPosition.y - 20, 5, 45, 255, 255, 255, 255);

        // corner at -150, -150
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x - 150, this.position.y - cameraPosition.y - 150, 5, 45, 255, 255, 255, 255);
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x - 150, this.position.y - cameraPosition.y - 150, 45, 5, 255, 255, 255, 255);

        // corner at +150, +150
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x + 150, this.position.y - cameraPosition.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x + 150 - 40, this.position.y - cameraPosition.y + 150, 45, 5, 255, 255, 255, 255);

        // corner at -150, +150
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x - 150, this.position.y - cameraPosition.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x - 150, this.position.y - cameraPosition.y + 150, 45, 5, 255, 255, 255, 255);

        // corner at +150, -150
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x + 150, this.position.y - cameraPosition.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x + 150 - 40, this.position.y - cameraPosition.y - 150 + 5, 45, 5, 255, 255, 255, 255);

        // Blue 5 by 5 marker at the object's own position, drawn last in this method.
        Bitmap.drawPixel(spriteBatch, this.position.x - cameraPosition.x, this.position.y - cameraPosition.y, 5, 5, 0, 0, 255, 255);
    }

    public static boolean movingUp = false, movingDown = false, movingRight = false, movingLeft = false;

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        return true;
    }

    @Override
    public void update() {
        // Only the first held direction in the order up, down, left, right moves the object, so
        // two directions are never applied together. Up decreases y.
        if (movingUp)
            position.y -= velocity.y;
        else if (movingDown)
            position.y += velocity.y;
        else if (movingLeft)
            position.x -= velocity.x;
        else if (movingRight)
            position.x += (float) ((double) velocity.y);
    }
}

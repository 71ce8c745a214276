/*
 * Shows a two-point measuring overlay while the pointer is held down. onTouchDown creates both
 * points and puts secondPoint at the press position, onTouchDragged moves firstPoint to each drag
 * position, and onTouchUp discards both, so the ruler is visible only during a press. renderUI
 * reads the two fields each frame. It draws crosshair bands, a connecting segment and labels
 * giving screen coordinates, world coordinates from Debug.toWorldX and Debug.toWorldY, and the
 * distance between the points in both spaces.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

public class DebugRuler extends DebugView {

    /**
     * Set by presses and drags; while it is null renderUI draws nothing at all.
     */
    public Point firstPoint;
    /**
     * The press position; its bands, segment and distance labels are drawn only when firstPoint is
     * also set.
     */
    public Point secondPoint;

    public static DebugRuler instance;

    /**
     * Creates the shared ruler on the first call and returns that same object afterwards.
     */
    public static DebugRuler getInstance() {
        return instance == null ? instance = new DebugRuler() : instance;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float delta) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    // guards clearSubViews against re-entry
    public boolean drawing = false;

    @Override
    public void renderUI(PolygonSpriteBatch polygonSpriteBatch) {
        if (firstPoint != null) {
            // Any exception thrown while drawing is printed and swallowed, so a failing label does
            // not end the frame's UI rendering.
            try {
                // Draws a horizontal band at the point's y and a vertical band at its x, each across the
                // screen.
                Bitmap.drawPixel(polygonSpriteBatch, 0, firstPoint.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
                Bitmap.drawPixel(polygonSpriteBatch, firstPoint.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                Bitmap.drawOriginMarker(polygonSpriteBatch, firstPoint);
                Bitmap.drawText(polygonSpriteBatch, "sc: " + firstPoint, firstPoint.x, firstPoint.y);
                if (secondPoint != null) {
                    Bitmap.drawPixel(polygonSpriteBatch, 0, secondPoint.y, GameManager.screenWidth, 3, 150, 110, 0, 255);
                    Bitmap.drawPixel(polygonSpriteBatch, secondPoint.x, 0, 3, GameManager.screenHeight, 150, 110, 0, 255);
                    Bitmap.drawOriginMarker(polygonSpriteBatch, secondPoint);
                    // Screen distance uses the raw pixel coordinates, while world distance
                    // converts all four coordinates first, so the two values can differ; the
                    // labels stack at secondPoint.y - 60, - 30, + 0 and + 30.
                    Bitmap.drawLineSegment(polygonSpriteBatch, firstPoint.x, firstPoint.y, secondPoint.x, secondPoint.y, 2, 255, 0, 0, 255);
                    Bitmap.drawTextAt(polygonSpriteBatch, "screen dist: " + Utility.distanceBetween(firstPoint, secondPoint), secondPoint.x, secondPoint.y - 60, Point.ZERO);
                    Bitmap.drawTextAt(polygonSpriteBatch, "sc: " + secondPoint, secondPoint.x, secondPoint.y - 30, Point.ZERO);
                    Bitmap.drawTextColored(polygonSpriteBatch, "wo: (" + Debug.toWorldX(secondPoint.x) + "," + Debug.toWorldY(secondPoint.y) + ")", secondPoint.x, secondPoint.y, 0, 255, 0, 255);
                    Bitmap.drawTextColored(polygonSpriteBatch, "world dist: " + Utility.distance(Debug.toWorldX(secondPoint.x), Debug.toWorldY(secondPoint.y), Debug.toWorldX(firstPoint.x), Debug.toWorldY(firstPoint.y)), secondPoint.x, secondPoint.y + 30, 0, 255, 0, 255);
                }
                // The first point's world label sits 20 pixels below its screen label.
                Bitmap.drawTextColored(polygonSpriteBatch, "wo: (" + Debug.toWorldX(firstPoint.x) + "," + Debug.toWorldY(firstPoint.y) + ")", firstPoint.x, firstPoint.y + 20, 0, 255, 0, 255);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int pX, int pY, int pID) {
        // Before any drag, firstPoint keeps whatever coordinates a fresh Point starts with.
        if (firstPoint == null) firstPoint = new Point();
        if (secondPoint == null) secondPoint = new Point();
        secondPoint.x = pX;
        secondPoint.y = pY;
    }

    @Override
    public void onTouchDragged(int pX, int pY, int pID) {
        // Each drag event allocates a replacement Point instead of updating the existing one.
        firstPoint = new Point();
        firstPoint.x = pX;
        firstPoint.y = pY;
    }

    @Override
    public void onTouchUp(int pX, int pY, int pID) {
        // Dropping both references hides the whole overlay on the next frame.
        firstPoint = null;
        secondPoint = null;
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTextInput(int id, String msg) {

    }

    @Override
    public void onCommand(int id, int argc, String[] argv) {

    }

    @Override
    public void onBegin(String id) {

    }

    @Override
    public void onEnd(String id) {

    }

    @Override
    public void clearSubViews() {
        // A nested call made while super.clearSubViews runs returns here at once instead of
        // disposing the points again.
        if (drawing) return;
        drawing = true;
        // Each point is disposed before its reference is cleared.
        if (firstPoint != null) firstPoint.dispose();
        firstPoint = null;
        if (secondPoint != null) secondPoint.dispose();
        secondPoint = null;
        super.clearSubViews();
        drawing = false;
    }

    @Override
    public void onPointerDown(int button, int keyState) {

    }

    @Override
    public void onPointerUp(int button, int keyState) {

    }

    @Override
    public void onPointerMoved(int button, int keyState) {

    }

    @Override
    public void deallocate() {

    }

}

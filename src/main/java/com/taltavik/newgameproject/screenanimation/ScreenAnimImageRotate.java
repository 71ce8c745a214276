/*
 * Shrinks and spins a head image to nothing while four black rectangles close in around it, and in
 * state 2 spins it back up to a large scale. Construction calls start(), which loads the bitmap,
 * runs setState(0) to set angle 0, scale 2 and alpha 255, and builds the rectangles. Each onUpdate
 * then advances angle and scale for the current state and recomputes the rectangles to frame the
 * scaled image. The static lastAngle and lastScale are shared by every instance.
 */
package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class ScreenAnimImageRotate extends ScreenAnim {
    public static float lastAngle;
    public static float lastScale;
    public Bitmap image;
    public float centerX, centerY, halfWidth, halfHeight;
    public int alpha;
    public float alphaSpeed;
    public boolean resetting = false;

    public Rect topRect, bottomRect, leftRect, rightRect;
    public float scaleStep = 0.032f, angleStep =  2.8f;
    public float angle = 0, scale = 0;
    public ScreenAnimImageRotate(){
        scaleStep = 0.032f;
        angleStep =  2.8f;
        angle = 0;
        scale = 0;
        state = 0;
        super.start();

    }
    public static void preload(){

    }
    public void reset(){
        if(resetting){
            return;
        }
        resetting = true;

        if(image != null){
            image.dispose();
        }
        image  = null;
        if(bottomRect != null){
            bottomRect.finishUpdate();
        }
        bottomRect = null;
        if(topRect != null){
            topRect.finishUpdate();
        }
        topRect = null;
        if(leftRect != null){
            leftRect.finishUpdate();
        }
        leftRect = null;
        if(rightRect != null){
            rightRect.finishUpdate();
        }
        rightRect = null;

        super.reset();
        resetting = false;
    }
    @Override
    public void release() {
        image = null;
        Debug.logInfo("DISPOSED ScreenAnimImageRotate");
    }

    @Override
    public void onStart() {
        image = new Bitmap("Images/GUI/playerDieScreen/head.png");

        setState(0);

        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        bottomRect = new Rect(-10, -10, GameManager.screenWidth + 20 , centerY + 10);
        topRect = new Rect(-10, centerY + h - 20 , GameManager.screenWidth + 10 , GameManager.screenHeight - h - centerY + 10);
        leftRect = new Rect(-10, centerY - 20 , centerX + 10  , h + 10);
        rightRect = new Rect(centerX + w - 20, centerY - 20 , GameManager.screenWidth - w - centerX + 10, h + 10);

        disposed = false;

    }
    public void onRender(PolygonSpriteBatch polygonSpriteBatch) {
        // Needs the bitmap and all four rectangles, which onStart creates; the rectangles are
        // drawn black with the current alpha before the image, so the image stays on top.
        Bitmap.drawPixel(polygonSpriteBatch, bottomRect.getX(), bottomRect.getY(),bottomRect.getWidth(), bottomRect.getHeight() , 0,0,0, alpha);
        Bitmap.drawPixel(polygonSpriteBatch, topRect.getX(), topRect.getY(),topRect.getWidth(), topRect.getHeight() , 0,0,0, alpha );
        Bitmap.drawPixel(polygonSpriteBatch, leftRect.getX(), leftRect.getY(),leftRect.getWidth(), leftRect.getHeight() , 0,0,0, alpha );
        Bitmap.drawPixel(polygonSpriteBatch, rightRect.getX(), rightRect.getY(),rightRect.getWidth(), rightRect.getHeight() , 0,0,0, alpha );
        Bitmap.drawBitmapRotated(polygonSpriteBatch, image, centerX, centerY, halfWidth, halfHeight, angle, scale, scale);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 0 -> {

            }
            case 1 -> {
                // setState(1) is called mid-update, before lastAngle is refreshed, so lastAngle
                // still holds the previous update's angle and the angle steps back by one
                // angleStep.
                scale = 0.000001f;
                angle = lastAngle;
            }
        }
        switch (state) {
            case 0-> {
                angle = 0;
                scale = 2;
                alpha = 255;
                alphaSpeed = 2;
            }
        }
    }

    @Override
    public void onUpdate() {

        int state = getState();
        switch (state) {
            case 0 -> {
                // From scale 2 at 0.032 per update, scale drops below 0.000001 after 63 updates (2
                // - 63 * 0.032 = -0.016), having turned about 63 * 2.8 = 176.4 in angle.
                angle += angleStep;
                scale -= scaleStep;
                if(scale < 0.000001f){
                    setState(1);
                }
            }
            case 1 -> {
            }
            case 2 -> {
                angle -= angleStep;
                scale += scaleStep;
                // The step itself grows by 0.003 each update, so growth accelerates until scale
                // reaches 6.5 and state 3 is entered.
                scaleStep += 0.003f;
                if(scale >= 6.5f){
                    setState(3);
                }
            }

        }



        alpha = alpha > 255 ? 255 : alpha;
        float w = image.getWidth() * scale;
        float h = image.getHeight() * scale;
        // centerX and centerY centre the unscaled image, while x and y centre the scaled one; the
        // rectangles follow x and y.
        centerX = GameManager.screenWidth / 2 - image.getWidth() / 2;
        centerY = GameManager.screenHeight / 2 - image.getHeight() / 2;
        float x = GameManager.screenWidth / 2 - w / 2 , y = GameManager.screenHeight / 2 - h / 2;

        // This is a quarter of the scaled width, with a minimum of 20. For a 100-wide image at
        // scale 2 it is 50; at scale 0.5 it would be 12.5 and is raised to 20. Each rectangle
        // reaches this far into the image's box, so the cover overlaps the image edges.
        float bufferSize = 0.25f * image.getWidth() * scale;
        if(bufferSize < 20){
            bufferSize = 20;
        }
        halfWidth = image.getWidth() / 2;
        halfHeight = image.getHeight() / 2;
        bottomRect.setBounds(-10, -10, GameManager.screenWidth + 20 , y + bufferSize);
        topRect.setBounds(-10, y + h - bufferSize, GameManager.screenWidth + 10 , GameManager.screenHeight - h - y + bufferSize + 10);
        leftRect.setBounds(-10, y - 20 , x + bufferSize , h + 20);
        rightRect.setBounds(x + w - bufferSize , y - 20 , GameManager.screenWidth - w - x + bufferSize + 10, h + 20);
        lastAngle = angle;
        lastScale = scale;
    }
}

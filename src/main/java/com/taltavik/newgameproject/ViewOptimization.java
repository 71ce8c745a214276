/*
 * Debug screen with five text buttons, each flipping one static boolean named for a part of the
 * animation and decoration work. A button's label doubles as its flag key: releasing a touch over
 * a button advances that button's frame and passes its text to toggleFlag. Building a new screen
 * resets every flag to false. Any key press calls ViewGameplay.switchScreen with null.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewOptimization extends Screen {

    /**
     * Static, so each value is shared beyond this screen and lasts until the next constructor
     * resets it.
     */
    public static boolean decoImageStopped        = false;
    public static boolean decoPolygonStopped      = false;
    public static boolean animationUpdateStopped  = false;
    public static boolean animationPaintStopped   = false;
    public static boolean boneTransformStopped    = false;

    public ArrayList debugButtons;

    public ViewOptimization(int ID, GameView view) {
        super(ID, view);
        debugButtons = new ArrayList();

        // All buttons share x = 50 and step down by 200 pixels, at y = 50, 250, 450, 650 and 850.
        debugButtons.add(createButton("stopDecoImage", 50, 50));
        debugButtons.add(createButton("stopDecoPolygon", 50, 50 + 200));
        debugButtons.add(createButton("stopAnimationUpdate", 50, 50+200+200));
        debugButtons.add(createButton("stopBoneTransform", 50, 50+200+200+200));
        debugButtons.add(createButton("stopAnimationPaint", 50, 50+200+200+200+200));

        // Resetting here makes each new screen start with nothing stopped, whatever an earlier
        // screen left set.
        boneTransformStopped = false;
        animationPaintStopped = false;
        animationUpdateStopped = false;
        decoPolygonStopped = false;
        decoImageStopped = false;
    }

    @Override
    public void load() {

    }

    @Override
    public void updateScreen() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onKey(int k) {

        ViewGameplay.switchScreen(null);
    }

    @Override
    public void onKeyRelease(int k) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void drawForeground(PolygonSpriteBatch spriteBatch) {


        for (int i = 0; i < debugButtons.size(); i++) {
            GUIObject button = (GUIObject) debugButtons.get(i);
            button.draw(spriteBatch);
        }

    }

    @Override
    public void onTouchDown(int p, int x, int y) {

    }

    @Override
    public void onTouchDrag(int p, int x, int y) {

    }

    @Override
    public void onTouchUp(int p, int x, int y) {

        // Every button that contains the point is handled, not only the first, so overlapping
        // buttons would each toggle.
        for (int i = 0; i < debugButtons.size(); i++) {

            if(((GUIObject)debugButtons.get(i)).contains(x,y)) {

                String token = (((GUIObject)debugButtons.get(i)).text);
                ((GUIObject)debugButtons.get(i)).nextFrame();

                toggleFlag(token);
            }
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCommand(int s, int i, String[] temp) {

    }

    /**
     * Matches case-insensitively against the five labels; any other text hits no branch and
     * changes nothing. Two calls with the same label restore the flag.
     */
    public final void toggleFlag(String s) {

        if(s.equalsIgnoreCase("stopDecoImage"))
            decoImageStopped = !decoImageStopped;

        else if(s.equalsIgnoreCase("stopDecoPolygon"))
            decoPolygonStopped = !decoPolygonStopped;

        else if(s.equalsIgnoreCase("stopAnimationUpdate"))
            animationUpdateStopped = !animationUpdateStopped;

        else if(s.equalsIgnoreCase("stopBoneTransform"))
            boneTransformStopped = !boneTransformStopped;

        else if(s.equalsIgnoreCase("stopAnimationPaint"))
            animationPaintStopped = !animationPaintStopped;

    }


    public GUIObject createButton(String text,int x, int y){

        // Size is the label's measured width and line height plus 10 pixels each, so a 120-wide
        // label with a 24-pixel line gives a 130 by 34 button.
        int width  = Bitmap.font.measureWidth(text) + 10;
        int height = Bitmap.font.getLineHeight() + 10;

        // Passes this screen's inherited id and a scale of 1.
        return GUIObject.createTextScaled(id, text, x, y, width, height,1);
    }
}

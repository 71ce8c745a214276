/*
 * Plays a door-style transition over the gameplay map while gameplay keeps updating underneath.
 * pause(), called from the constructor and from load, sets the animation to state 0 and updates it
 * once. Each frame, updateScreen moves the animation from state 1 to 2 and removes this screen by
 * switching the gameplay screen to null when it reaches state 3.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageDoor;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenReset extends Screen {
    public ScreenAnim animation;
    public ViewGameplay gameView2;
    public boolean disposed = false;

    @Override
    public void onTouchDown(int pointerID, int x, int y) {
    }

    /**
     * The animation is updated before its state is read, so a change that update makes is handled
     * on the same frame.
     */
    @Override
    public void updateScreen() {
        this.animation.update();
        int state = this.animation.getState();
        // State 1 is advanced to 2, state 3 ends the screen, and other states are left for the
        // animation to advance.
        if (state != 1) {
            if (state == 3) {
                ViewGameplay.switchScreen(null);
            }
        } else {
            this.animation.setState(2);
        }
        // The gameplay keeps updating on every frame, whatever state the animation is in.
        this.gameView2.updateGameplay();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onCommand(int command, int buttonIndex, String[] args) {
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void releaseResources() {
        // The flag guards against a nested call during release and is cleared at the end, so a
        // later call releases again.
        if (this.disposed) {
            return;
        }
        this.disposed = true;
        ScreenAnim screenAnim = this.animation;
        if (screenAnim != null) {
            screenAnim.release();
        }
        this.animation = null;
        ViewGameplay viewGameplay = this.gameView2;
        if (viewGameplay != null) {
            // The gameplay view's sub-views are cleared before the reference is dropped.
            viewGameplay.clearSubViews();
        }
        this.gameView2 = null;
        super.releaseResources();
        this.disposed = false;
    }

    @Override
    public void onAnimationEvent(int arg0, float arg1, String arg2) {
    }

    @Override
    public void onAnimationStateComplete(int animID) {
    }

    @Override
    public void load() {
        pause();
    }

    @Override
    public void reset() {
    }

    @Override
    public void pause() {
        this.animation.setState(0);
        this.animation.update();
    }

    @Override
    public void onKey(int key) {
    }

    @Override
    public void onKeyRelease(int key) {
    }

    @Override
    public void onTouchDrag(int pointerID, int x, int y) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onTouchUp(int pointerID, int x, int y) {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch pbg) {
        // The color buffer is cleared before the map is painted, and the door animation is drawn
        // over it in drawForeground.
        Bitmap.clearColorBuffer();
        this.gameView2.paintMap(pbg);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch pbg) {
        this.animation.render(pbg);
    }

    public ScreenReset(int id, GameView gv) {
        super(id, gv);
        // gv must be a ViewGameplay, or this cast throws a ClassCastException.
        this.gameView2 = (ViewGameplay) gv;
        this.animation = new ScreenAnimImageDoor();
        pause();
    }
}

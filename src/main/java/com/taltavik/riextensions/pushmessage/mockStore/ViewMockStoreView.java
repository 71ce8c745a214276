/*
 * Hands drawing, keys and touches to a MockStoreManager and drives it from updateView once per
 * frame. The back key only sets exitRequested. The next updateView then either exits the game for
 * the GAME_EXIT spot or disposes this view, and stops calling manager.update. manager and timer
 * must be assigned before onCreate, since tickTimer reads both.
 */
package com.taltavik.riextensions.pushmessage.mockStore;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameView;
import com.taltavik.ext_gamemanager.Timer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;

public class ViewMockStoreView extends GameView implements LifeCycleEventListener {
    public MockStoreManager manager;
    public boolean exitRequested;
    /**
     * Started by tickTimer only while the please-wait state shows, and stopped after its first
     * successful tick.
     */
    public Timer timer;

    @Override
    public void onCreate(Object bundle) {
        tickTimer();
    }

    @Override
    public void onResume(Object bundle) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    @Override
    public void onPause(Object bundle) {
        onResult();
    }

    @Override
    public void deallocate() {
        ExtensionGDX.gameClient.onViewReleased();
        ExtensionManager.lifeCycleListeners.remove(this);
        manager.dispose();
    }

    @Override
    public void onStatusChanged(boolean isSuccess, String message) {

    }

    @Override
    public void onDestroy(Object bundle) {

    }

    @Override
    public boolean onKeyDown(int keycode) {
        manager.onKeyDown(keycode);
        // Returning false leaves the key unconsumed.
        return false;
    }

    @Override
    public boolean onKeyUp(int keycode) {
        // Key code 4 is the back key
        if (keycode == 4) {
            // The exit is deferred to the next updateView through the flag.
            isComplete();
            return true;
        } else {
            manager.onKeyUp(keycode);
            return false;
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isComplete() {
        exitRequested = true;
        return false;
    }

    @Override
    public void renderView(PolygonSpriteBatch plygonSpriteBatch) {
        manager.render(plygonSpriteBatch);
    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onTouchDown(int i, float x, float y) {
        manager.onTouchDown(i,x,y);
        // Touches always count as handled.
        return true;
    }

    @Override
    public boolean onTouchUp(int i, float x, float y) {
        manager.onTouchUp(i,x,y);
        return true;
    }


    @Override
    public boolean isTransparent() {
        return true;
    }


    @Override
    public void updateView() {
        // When the timer fires, the please-wait state ends, the selected game's header image loads
        // and the timer stops, so this branch runs once.
        if (timer.tick()) {
            manager.showingPleaseWait = false;
            if (MockStoreManager.selectedGame != null) {
                MockStoreManager.selectedGame.loadHeaderImage();
            }
            timer.stop();
        }
        if (exitRequested) {
            // Any other spotName, null included, closes only this view.
            if(MockStoreManager.spotName != null && MockStoreManager.spotName.equals("GAME_EXIT")) {
                ExtensionGDX.gameClient.exit();
            } else {
                ExtensionGDX.disposeView();
                ExtensionGDX.gameClient.onViewReleased();
            }
            // Once exiting, manager.update is skipped.
            return;
        }
        manager.update();
    }
    protected ViewMockStoreView() {
        super(null, 0, null);
    }
    public boolean onResult() {
        return false;
    }
    public boolean tickTimer() {
        // Returns false whether or not the timer started.
        if(manager.showingPleaseWait) {
            timer.startUnlessInfinite();
        }
        return false;
    }

}

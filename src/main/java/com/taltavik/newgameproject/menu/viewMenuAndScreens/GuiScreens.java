/*
 * Base class for one GUI screen inside a GUIGameView. It loads the screen's map files into the
 * shared PolygonMap, points the camera at a target placed at the map center, and turns raw touch
 * input into button press, drag and release events. Touch state lives mostly in the static
 * PolygonMap.activeButton, which is set on press, checked during drag and matched on release, plus
 * lastDragX for the view's scrolling button strip. Subclasses override the empty hooks (load
 * complete, reset, skeleton, key, swipe), and release or exitScreen tear the screen down.
 */
package com.taltavik.newgameproject.menu.viewMenuAndScreens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EmptyObject;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

public class GuiScreens implements AnimationEventListener {
    /**
     * Re-entry guard for release; it is reset at the end, so a later release runs again.
     */
    public boolean disposing = false;
    public int screenId;
    public String[] mapFiles;
    public EmptyObject cameraTarget;
    public Rect bounds;
    public GUIGameView gameView;
    /**
     * Last touch x seen by press or drag; drag deltas are measured from it, and release sets it to
     * 0.
     */
    public int lastDragX;
    public ButtonAction currentAction;

    public GuiScreens(int screenId, GUIGameView gameView) {
        this.screenId = screenId;
        this.gameView = gameView;

        bounds = new Rect();
    }

    public GuiScreens(int screenId, String[] mapFiles, GUIGameView view) {
        this.screenId = screenId;
        this.mapFiles = mapFiles;

        this.gameView = view;

        bounds = new Rect();
    }

    /**
     * Teardown order is bounds, then the view's subviews, then the camera target; a nested call
     * during this returns at once.
     */
    public void release() {
        if (disposing)
            return;
        disposing = true;
        if (bounds != null)
            bounds.finishUpdate();
        bounds = null;
        if (gameView != null)
            gameView.clearSubViews();

        gameView = null;

        if (cameraTarget != null)
            cameraTarget._deallocateClass();
        cameraTarget = null;

        currentAction = null;

        disposing = false;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        onSkeletonEvent(trackIndex, time, eventName);
    }

    /**
     * Hook for skeleton animation events forwarded by animationEventOfSkeleton; empty by default.
     */
    public void onSkeletonEvent(int trackIndex, float time, String eventName) {}

    @Override
    public void animationInterruptedOfSkeleton(int animID, int animGroup) {}

    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        onSkeletonComplete(animID);
    }

    public void onSkeletonComplete(int anim){

    }

    /**
     * Handles a moving touch in three steps: scroll the view's button strip, press the button
     * under the finger, then re-check the button held since handlePress.
     */
    public final void handleDrag(int pointerIndex, int x, int y) {

        if (gameView != null && gameView.scrollingButtonManager != null) {
            // Views listed by Constants.isNeverActive get no scroll and no button handling at all.
            if(Constants.isNeverActive(GameManager.currentView.viewId)) return;
            ScrollingButtonParent parent = gameView.scrollingButtonManager.parent;
            // The strip moves by the x change times its movementSpeed: lastDragX 300, x 310 and
            // the speed of 10 set by ScrollingButtonParent give scrollBy(100).
            parent.scrollBy((x - lastDragX) * parent.movementSpeed, false);
            lastDragX = x;
        }

        GUIButtonAbstract button = PolygonMap.getInstance().getButtonAt(x, y);
        if (button != null) {
            button.onPressedAt(pointerIndex, x, y);
        }

        if (PolygonMap.activeButton != null) {
            // Button bounds are in map space, so the screen point is shifted by
            // PolygonMap.screenOffset before the hit test.
            float actualX = PolygonMap.screenOffset.x + x;
            float actualY = PolygonMap.screenOffset.y + y;

            if (PolygonMap.activeButton != null) {
                // Leaving the held button's area changes its state and ends handling; button 1002
                // is exempt from this check and the next.
                if (!PolygonMap.activeButton.containsPoint(actualX, actualY) && PolygonMap.activeButton.ID != 1002) {

                    PolygonMap.activeButton.onStateChanged();
                    return;
                }
                // handlePress marks the held button disabled, so while it stays under the finger
                // its press event fires again on each drag.
                if (PolygonMap.activeButton.disabled && PolygonMap.activeButton.ID != 1002) {
                    PolygonMap.activeButton.onPressedEvent(pointerIndex, x, y);
                    return;
                }
            }
        }
    }


    public final void handlePress(int pointerIndex, int x, int y) {
        // Seeding lastDragX here makes the first drag delta relative to the press point rather
        // than an older position.
        if (gameView != null && gameView.scrollingButtonManager != null)
            lastDragX = x;

        GUIButtonAbstract button = PolygonMap.getInstance().getButtonAt(x, y);
        if (button != null) {
            // The pressed button becomes the shared active button and stays disabled until a
            // release over it.
            PolygonMap.activeButton = button;
            PolygonMap.activeButton.disabled = true;
            PolygonMap.activeButton.onPressedEvent(pointerIndex, x, y);
        }
    }

    public final boolean handleRelease(int pointerIndex, int x, int y) {
        if (gameView != null && gameView.scrollingButtonManager != null)
            lastDragX = 0;

        GUIButtonAbstract button = PolygonMap.getInstance().getButtonAt(x, y);
        // A click counts only when released over the same button that was pressed; that button is
        // re-enabled and true is returned.
        if (button != null && PolygonMap.activeButton != null && PolygonMap.activeButton == button) {
            PolygonMap.activeButton.disabled = false;
            button.onReleasedEvent(pointerIndex, x, y);
            return true;
        } else if (PolygonMap.activeButton != null && PolygonMap.activeButton.ID == 1002) {
            PolygonMap.activeButton.onStateChanged();

        }
        return false;
    }

    /**
     * gameView must still be set, so call this before release; the scrolling manager is freed only
     * when the caller allows it, and the camera controller is switched off before the screen is
     * deallocated.
     */
    public void exitScreen(boolean canDeallocateView) {
        if (gameView.scrollingButtonManager != null && canDeallocateView)
            gameView.scrollingButtonManager.deallocate();
        CameraController.isActive = false;
        Deallocator.deallocate(this, null, false);
    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onSwipe(int direction, int pointer) {

    }

    public void onKeyPressed(int keyCode) {

    }

    public void onKeyReleased(int keyCode) {

    }

    public void loadScreen() {
        // Atlases are reset only when empty, then packing is forced to NONE around loadMap.
        if (Bitmap.atlasesEmpty()) {
            Bitmap.resetAtlases();
        }
        Bitmap.Packing p = Bitmap.Packing.NONE;
        Bitmap.setPacking(p);
        loadMap(mapFiles);

        Bitmap.setPacking(p);
        // Node tracking stays frozen for every view except the upgrade demo screen.
        CameraController.freezeNodeTracking = gameView.viewId != Constants.GUIScreenID.SCREEN_DEMO_FOR_UPGRADE;
        // onLoadComplete runs only after the map, camera and freeze flag are set up.
        onLoadComplete();
    }

    public void onLoadComplete() {

    }

    public void loadMap(String[] paths) {
        PolygonMap map = PolygonMap.getInstance();
        // The shared map is created on first use and reused by later screens.
        if (map == null)
            map = PolygonMap.createInstance();

        Bitmap.setPacking(Bitmap.Packing.NONE);
        map.load(
                100, paths, null, ".tex", "gameData",
                new EntityCreatorAlphaGuns2()
        );
        // createAllObjects must follow load, and the camera is fitted to the map only after the
        // objects exist.
        map.createAllObjects();

        CameraController.setupCameraForMap(map);

        // The camera follows an empty object placed at the center computed for this map.
        cameraTarget = new EmptyObject(CameraController.getCenterX(), CameraController.getCenterY());
        CameraController.setTargetEntity(cameraTarget);
    }

    public void onUpdate() {

    }

    public void onDragEvent(int touchId, int x, int y) {
        // Input is ignored while no map instance exists, and release then reports false.
        if (PolygonMap.getInstance() == null)
            return;
        handleDrag(touchId, x, y);
    }

    public void onPressEvent(int touchId, int x, int y) {
        if (PolygonMap.getInstance() == null)
            return;
        handlePress(touchId, x, y);
    }

    public boolean onReleaseEvent(int touchId, int x, int y) {
        if (PolygonMap.getInstance() == null)
            return false;
        return handleRelease(touchId, x, y);
    }

    public void onBackPressed() {

    }

    public void resetScreen() {
        // Order is map update, camera update, bounds copied from the camera, collisions, then the
        // onReset hook.
        PolygonMap.getInstance().update();

        CameraController.update();
        CameraController.copyBoundsTo(bounds);

        CollisionManager.checkCollisions();

        onReset();
    }

    public void onReset() {

    }

    public void paintMap(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint(polygonSpriteBatch);
    }

    public void paintDebugMap(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paintEntitiesLayer(polygonSpriteBatch);
    }

    public void onScroll(int touchId, int y) {

    }

    public void onCommand(String args) {

    }

    @Override
    public String toString() {
        return "GuiScreens: " + screenId;
    }

}

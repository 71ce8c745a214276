/*
 * Screen that lets the player pick a controller preference or enter a mode for repositioning
 * on-screen controls, using a Spine skeleton whose animations act as the menu's states. pause()
 * builds the two GUI buttons, the skeleton and its collision, and load() plays an intro animation.
 * Touch-ups on named bounding attachments start press animations. When those animations finish,
 * onAnimationStateComplete saves the preference to PlayerProfile and then either plays the out
 * animation or returns to gameplay's retry screen, depending on the static openedFromPause flag.
 * In controller mode, touches go to ControllerManager instead, and the right button leaves that
 * mode.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class ScreenAdjustControll extends Screen
{

    /**
     * Static, so callers can set it before the screen loads. It picks the pause intro animation in
     * load(). After a choice or a right-button press, it also sends the screen back to the retry
     * screen instead of playing the out animation.
     */
    public static boolean openedFromPause;
    public static boolean reopenPending;
    public GUIObject leftButton;
    public GUIObject rightButton;
    /**
     * Static and filled from BitmapCacher.pauseScreenSkeleton by pause();
     * disposeSkeletonResources() releases it.
     */
    public static SkeletonResources skeletonResources;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * World position of one of two skeleton bones, chosen each frame from the controller
     * preference; drawForeground offsets an overlay bitmap from it.
     */
    public Point buttonPoint;

    // Draw Controller
    public boolean controllerMode;

    /**
     * Calls pause() right away so the buttons, skeleton and collision exist before load() or
     * updateScreen() touch them.
     */
    public ScreenAdjustControll(int viewId, GameView parent)
    {
        super(viewId, parent);
        pause();
    }

    /**
     * Safe to call when nothing is loaded; the static is cleared after disposing, so a second call
     * does nothing.
     */
    public static void disposeSkeletonResources()
    {
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
    }

    /**
     * Clears the statics without disposing anything, unlike disposeSkeletonResources().
     */
    public static void resetStatics()
    {
        openedFromPause = false;
        reopenPending = false;
        skeletonResources = null;
    }

    @Override
    public void onTouchDown(int pointerNo, int touchX, int touchY)
    {
        // Outside controller mode touch-downs are ignored, because presses on the skeleton menu
        // are handled on touch-up.
        if (controllerMode)
        {
            ControllerManager.onMove( pointerNo, touchX, touchY);
        }
    }

    @Override
    public void updateScreen()
    {
        // Centres the skeleton each frame: with a screenWidth of 720 and a screenHeight of 1280 it sits at
        // (360, 640).
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        // Bounds are refreshed after skeleton.update(), so the hit test in onTouchUp uses this
        // frame's pose.
        collision.updateBounds();

        // Preference 3 uses the first button bone and any other value uses the second; the point
        // is re-created every frame.
        if (PlayerProfile.controllerPreference == 3)
        {
            buttonPoint = new Point(skeleton.skeleton.findBone("rcINRButton1").getWorldX(), skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        }
        else
        {
            buttonPoint = new Point(skeleton.skeleton.findBone("rcINRButton2").getWorldX(), skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    @Override
    public void onMessage(String s)
    {

    }

    @Override
    public void onCommand(int id, int subId, String[] params)
    {

    }

    public final GUIObject createRightButton()
    {
        // Placed at 90% of the width and 10% of the height: on a 720x1280 screen that is (648,
        // 128).
        return GUIObject.createFromBitmap(1, (int)(GameManager.screenWidth * 0.9f), (int)(GameManager.screenHeight * 0.1f), BitmapCacher.spareBitmap15);

    }

    public final GUIObject createLeftButton()
    {
        // Mirrors the right button at 10% of the width: (72, 128) on a 720x1280 screen.
        return GUIObject.createFromBitmap(1, (int)(GameManager.screenWidth * 0.1f), (int)(GameManager.screenHeight * 0.1f), BitmapCacher.spareBitmap16);

    }
    @Override
    public void deallocate()
    {
        // Disposes the shared static resources without clearing the static reference, then the
        // buttons, and finally hands the screen to Deallocator.
        skeletonResources.dispose();
        leftButton.deallocate();
        rightButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    public boolean disposed = false;

    @Override
    public void releaseResources()
    {
        // The flag stops re-entry while super.releaseResources() runs; it is cleared at the end so
        // a later release can run again.
        if (disposed) return;
        disposed = true;
        if (leftButton != null)
        {
            leftButton.unload();
        }
        leftButton = null;
        if (rightButton != null)
        {
            rightButton.unload();
        }
        rightButton = null;
        if (skeleton != null)
        {
            skeleton.dispose();
        }
        skeleton = null;
        if (collision != null)
        {
            collision.release();
        }
        collision = null;
        if (buttonPoint != null)
        {
            buttonPoint.dispose();
        }
        buttonPoint = null;
        super.releaseResources();
        disposed = false;
    }

    @Override
    public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationStateComplete(int trackIndex)
    {
        // Both intro animations hand over to the idle animation when they complete.
        if (trackIndex == Constants.pauseAnimConstants.controlInId || trackIndex == Constants.pauseAnimConstants.controlPauseInId)
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlIdleId, -1);
        }
        if (trackIndex == Constants.pauseAnimConstants.controlOutId)
        {
            // Outside view 500 the current view is cast to GUIGameView and returns to its base
            // screen; inside it, the gameplay screen is cleared instead.
            if (GameManager.currentView.viewId != 500)
            {
                ((GUIGameView)GameManager.currentView).switchToBaseScreen();
            } 
            else
            {
                ViewGameplay.switchScreen(null);
            }
        }
        else if (trackIndex == Constants.pauseAnimConstants.controlButton1PressId)
        {
            // The preference is stored and saved before any transition starts.
            PlayerProfile.controllerPreference = 3;
            PlayerProfile.saveControllerPreference();
            if (!openedFromPause)
            {
                skeleton.playAnimation(Constants.pauseAnimConstants.controlOutId, 1);
            }
            else
            {
                // Sets ScreenPause.wasPaused before returning to the retry screen, the same
                // sequence the right button uses in onTouchUp.
                ScreenPause.wasPaused = true;
                ViewGameplay.switchScreen(ViewGameplay.retryScreen);
            }
        }
        else if (trackIndex == Constants.pauseAnimConstants.controlButton2PressId)
        {
            PlayerProfile.controllerPreference = 2;
            PlayerProfile.saveControllerPreference();
            if (GameManager.currentView != null)
            {
                if (GameManager.currentView instanceof GUIGameView)
                {
                }
                else
                {
                }
            }

            if (!openedFromPause)
            {
                skeleton.playAnimation(Constants.pauseAnimConstants.controlOutId, 1);
            }
            else
            {
                ScreenPause.wasPaused = true;
                ViewGameplay.switchScreen(ViewGameplay.retryScreen);
            }
        }
        else if (trackIndex == Constants.pauseAnimConstants.controlChangePositionPressId)
        {
            // Enters controller mode: the skeleton is no longer drawn, touches go to
            // ControllerManager, and the right button becomes visible as the way back.
            controllerMode = true;
            rightButton.visible = true;
            ControllerManager.resume();
            ControllerManager.onUnload();
            ControllerManager.onStart();
        }
    }

    @Override
    public void load()
    {
        // Rebuilds the buttons, skeleton and collision on every load, so a screen whose fields
        // were nulled by releaseResources() can be shown again.
        pause();
        if (openedFromPause)
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlPauseInId, 1);
        }
        else
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlInId, 1);
        }
        // Hidden until the change-position animation completes and turns on controller mode.
        rightButton.visible = false;
        // The four updates advance the newly started animation before the first frame is drawn.
        skeleton.update();
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void reset()
    {
        // Clears the same flags as resetStatics() but leaves skeletonResources alone.
        openedFromPause = false;
        reopenPending = false;
    }

    @Override
    public void pause()
    {
        // Loads the pause-screen assets first, because the button bitmaps and skeleton resources
        // are read from BitmapCacher.
        BitmapCacher.loadPauseScreen();
        leftButton = createLeftButton();
        rightButton = createRightButton();
        skeletonResources = BitmapCacher.pauseScreenSkeleton;
        skeleton = new SpineSkeleton(this, skeletonResources);
        // Collision is built on the skeleton's own skeleton, so its bounds follow the pose that
        // updateScreen() advances.
        collision = new CollisionSpine(skeleton.skeleton);

    }

    @Override
    public void onKey(int keyCode)
    {

    }

    @Override
    public void onKeyRelease(int keyCode)
    {

    }

    @Override
    public void onResume()
    {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch)
    {
        // The gameplay map is painted underneath, so this screen draws over the running game.
        ViewGameplay.getInstance().paintMap(polygonSpriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch polygonSpriteBatch)
    {
        // Outside view 500, a full-screen bitmap is drawn before the menu.
        if (GameManager.currentView.viewId != 500)
        {
            Bitmap.drawBitmapRotated(polygonSpriteBatch, BitmapCacher.spareBitmap2, 0, 0, 0, 0, 0, GameManager.screenWidth, GameManager.screenHeight);
        }
        if (!controllerMode)
        {
            SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
            // The overlay is drawn only while idle, 130 and 280 less than buttonPoint: a bone at
            // (400, 900) puts it at (270, 620).
            if (skeleton.currentAnimationId == Constants.pauseAnimConstants.controlIdleId)
            {
                Bitmap.drawBitmapRotated(polygonSpriteBatch, BitmapCacher.spareBitmap17, (int)buttonPoint.x - 130, (int)buttonPoint.y - 280, 0, 0, 0, 1,1);
            }
        }
        else
        {
            ControllerManager.paint(polygonSpriteBatch);
            leftButton.draw(polygonSpriteBatch);
        }

        // The right button is drawn in both modes; only its visible flag changes.
        rightButton.draw(polygonSpriteBatch);
    }

    @Override
    public void onTouchDrag(int pointerNo, int touchX, int touchY)
    {
        if (controllerMode)
        {
            ControllerManager.onHold( pointerNo, touchX, touchY);
        }
    }

    @Override
    public void onTouchUp(int pointerNo, int touchX, int touchY)
    {
        // The right button is checked first. In controller mode it leaves the mode; otherwise it
        // returns to the retry screen when opened from pause, or else plays the out animation.
        if (rightButton.contains(touchX, touchY))
        {
            SoundManager.playSoundSimple(156, false);
            if (controllerMode)
            {
                controllerMode = false;
                rightButton.visible = false;
                ControllerManager.onResume();
            }
            else if (openedFromPause)
            {
                ScreenPause.wasPaused = true;
                ViewGameplay.switchScreen(ViewGameplay.retryScreen);
            }
            else
            {
                skeleton.playAnimation(Constants.pauseAnimConstants.controlOutId, 1);
            }
        }
        // Reads controllerMode again, so a touch-up that has just left controller mode falls
        // through to the skeleton hit test below.
        if (controllerMode)
        {
            ControllerManager.onRelease( pointerNo, touchX, touchY);
            if (leftButton.contains(touchX, touchY))
            {
                ControllerManager.onPause();
                SoundManager.playSoundSimple(157, false);
            }
            // Returning here keeps controller-mode touches from also reaching the skeleton menu.
            return;
        }
        // Matches by substring, so any attachment whose name contains a bound name counts; if a
        // name contains more than one, the order of the checks decides.
        String touchedBound2 = collision.getAttachmentNameAt(touchX, touchY);
        if (touchedBound2.contains("button1Bound"))
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlButton1PressId, 1);
        }
        else if (touchedBound2.contains("button2Bound"))
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlButton2PressId, 1);
        }
        else if (touchedBound2.contains("customBound"))
        {
            skeleton.playAnimation(Constants.pauseAnimConstants.controlChangePositionPressId, 1);
        }
    }

}

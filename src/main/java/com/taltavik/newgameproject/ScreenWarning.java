/*
 * Runs a warning Spine sequence as a gameplay screen while gameplay keeps updating and the map
 * keeps drawing underneath. load starts the entry animation, and each completion chains entry to
 * loop to end; when the end animation completes, the static warningSwitch is activated and the
 * gameplay view switches to no screen. warningSwitch must be assigned elsewhere before the
 * sequence finishes.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen {

    public SpineSkeleton skeleton;
    public int entryAnimation;
    public int loopAnimation;
    public int endAnimation;



    /**
     * Shared by all instances and activated without a null check when the end animation completes.
     */
    public static Switch_v2 warningSwitch;

    public ScreenWarning(int id, GameView v) {
        super(id, v);
        this.name = "ScreenWarning";
        BitmapCacher.loadWarningScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
        entryAnimation = PlatformService.hashString("warning_entry");
        loopAnimation = PlatformService.hashString("warning_loop");
        endAnimation =  PlatformService.hashString("warning_end");
    }

    @Override
    public void onTouchDown(int pointerId, int ax, int ay) {

    }



    @Override
    public void updateScreen() {
        // Gameplay keeps running under the warning; this screen only adds the overlay.
        ViewGameplay.getInstance().updateGameplay();
        skeleton.update();
    }

    @Override
    public void onMessage(String id) {

    }


    @Override
    public void onCommand(int from, int cmd, String[] mapKeys) {

    }

    public void playEndAnimation() {
        skeleton.playAnimation(endAnimation, 1);
    }

    public final void playEntryAnimation()
    {
        skeleton.playAnimation(entryAnimation, 1);
    }

    public final void playLoopAnimation(){
        skeleton.playAnimation(loopAnimation, 1);
    }


    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // Completions of any other animation id are ignored.
        if(animationID==entryAnimation)
        {
            playLoopAnimation();
        }
        else if(animationID == loopAnimation) {
            playEndAnimation();
        }
        else if(animationID == endAnimation) {
            warningSwitch.activate();
            // Switching to null ends this screen; the sequence plays again only through another
            // load.
            ViewGameplay.switchScreen(null);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void load() {

        // The loop walks every player without using them, so load's only effect is to start the
        // entry animation.
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.advance()) {
            Player player = (Player) iterator.getCurrent();

        }
        playEntryAnimation();
    }

    @Override
    public void reset() {
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.advance()) {
            Player player = (Player) iterator.getCurrent();
        }
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKey(int ascii) {

    }

    @Override
    public void onKeyRelease(int ascii) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        // The map is drawn here and the skeleton in drawForeground, which keeps the warning on
        // top.
        ViewGameplay.getInstance().paintMap(spriteBatch);
    }

    @Override
    public void drawForeground(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
    }

    @Override
    public void onTouchDrag(int pointerId, int ax, int ay) {

    }

    @Override
    public void onTouchUp(int pointerId, int ax, int ay) {

    }

    @Override
    public void animationEventOfSkeleton(int animIndex, float trackTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animIndex, int trackIndex) {

    }

}

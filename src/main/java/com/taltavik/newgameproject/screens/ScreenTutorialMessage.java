/*
 * Shows a tutorial hint popup. A Spine skeleton plays its popUp animation at a fixed point near
 * the top of the screen, and the message units are painted at the world position of its shake
 * bone, so they move with the animation. showMessage swaps in a new pair of unit lists. Primary
 * units are drawn once GameGDX reports user input, and fallback units are drawn before that.
 * updateScreen animates the skeleton and the fallback units, and only while fallback units exist.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.TutorialMessage;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class ScreenTutorialMessage extends Screen {

    public SpineSkeleton skeleton;
    /**
     * Popup anchor at 24% across and 88% down the screen.
     */
    public float messageX = GameManager.screenWidth * 0.24f, messageY = GameManager.screenHeight * 0.88f;

    public Bone shakeBone;
    public int messageId;
    /**
     * A non-null primaryUnits turns on drawing; a non-null fallbackUnits turns on updating.
     */
    public ArrayList primaryUnits, fallbackUnits = null;


    public ScreenTutorialMessage(int id, GameView view) {
        super(id, view);

        SkeletonResources sr = new SkeletonResources("Images/GUI/GamePlayView/tutorialImages/anim", 0.49f);
        this.skeleton = new SpineSkeleton(this, sr);
        // Looked up once; drawForeground reads its world position every frame.
        shakeBone = skeleton.skeleton.findBone("shake");
    }

    private void showPopUp() {
        skeleton.skeleton.setPosition(messageX, messageY);
        skeleton.setAnimationByName("popUp", false);
        skeleton.update();
    }

    @Override
    public void onTouchDown(int x, int y, int pointerIndex) {

    }

    @Override
    public void updateScreen() {
        if (fallbackUnits != null) {
            updateUnits(fallbackUnits);
            skeleton.update();
        }
    }

    @Override
    public void onMessage(String mName) {

    }

    @Override
    public void onCommand(int commandId, int value, String[] args) {

    }

    /**
     * Paints each unit with the bone position as its base; a null list draws nothing.
     */
    public final void drawUnits(PolygonSpriteBatch polyBatch, float bx, float by, ArrayList units) {
        if (units != null) {
            Iterator it = units.iterator();
            while (it.advance()) {
                ((TutorialMessage.ITutorialMessageUnit) it.getCurrent()).paint(polyBatch, bx, by);
            }
        }
    }

    public void showMessage(ArrayList fallbackUnits, ArrayList units, int messageId, AG2Action[] validActions) {
        // A repeat of the current id is ignored, and because messageId starts at 0, a first
        // message with id 0 is ignored too. While the camera is locked nothing is stored, so a
        // later call with the same id still takes effect.
        if (messageId != this.messageId) {
            if (!CameraController.isLocked()) {
                ViewGameplay.playerQuery.getPlayer().setValidActions(validActions);
                this.fallbackUnits = fallbackUnits;
                this.primaryUnits = units;
                this.messageId = messageId;

                // The popup animation plays only when fallbackUnits are present; updateScreen also
                // needs them to advance.
                if (fallbackUnits != null)
                    showPopUp();
            }
        }
    }

    /**
     * Unlike drawUnits this does not accept null; updateScreen checks before calling.
     */
    public final void updateUnits(ArrayList units) {
        Iterator it = units.iterator();
        while (it.advance()) {
            ((TutorialMessage.ITutorialMessageUnit) it.getCurrent()).update();
        }
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this,null,false);
    }


    @Override
    public void load() {

    }

    @Override
    public void reset()
    {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onKey(int eventType) {

    }

    @Override
    public void onKeyRelease(int eventType) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch polyBatch) {


    }

    @Override
    public void drawForeground(PolygonSpriteBatch polyBatch) {
        // Nothing is drawn until a message with primary units has been shown.
        if (primaryUnits != null) {
            SpineSkeleton.drawSkeleton(polyBatch, skeleton.skeleton);

            float shakeX = shakeBone.getWorldX();
            float shakeY = shakeBone.getWorldY();

            if (GameGDX.userInputReceived) {
                drawUnits(polyBatch, shakeX, shakeY, primaryUnits);
            } else {
                drawUnits(polyBatch, shakeX, shakeY, fallbackUnits);
            }
        }
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerIndex) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointerIndex) {

    }
}

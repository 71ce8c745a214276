/*
 * A dialog box button that fades and scales in while it is painted, and on release plays a short
 * fade-out before running its action and closing the dialog. All animation advances inside
 * paintButton, one step per paint call, so timing is counted in painted frames. The action is
 * either the DialogBoxButtonInfo at this button's index in the dialog's buttonInfos, or a message
 * to GameGDX carrying the dialog's id, this index and the dialog's tags.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

public class DialogBoxButton implements SelectableButton{
    public GUIObject guiObject;
    public TextBox textBox;
    public NinePatchDrawable background;
    public boolean selected = false;
    public float scaleX = 0, scaleY = 0;
    public boolean released = false;
    public int releaseFrames = 0;
    public float fontScale = 1f;
    public Color tint;
    public DialogBoxView dialogView;
    public int alpha;
    public int buttonIndex;

    public DialogBoxButton(int buttonIndex,String buttonText, GUIObject objectFromJsonFile, NinePatchDrawable background, DialogBoxView dialog){
        // Copies WHITE so that changing tint.a in paintButton leaves the shared Color.WHITE
        // constant untouched.
        tint = new Color(Color.WHITE);
        this.buttonIndex = buttonIndex;
        this.guiObject = objectFromJsonFile;
        this.background = background;
        textBox = new TextBox(GuiViewAssetCacher.font, objectFromJsonFile.width, buttonText, 1, 1, 1.2f, 5, null, null);
        dialogView = dialog;
    }


    @Override
    public void press() {

    }

    @Override
    public void release() {
        beginFade();
    }

    /**
     * A present buttonInfos entry takes priority; the message path runs when the array is null or
     * its slot at buttonIndex is null.
     */
    private void invokeAction(){
        DialogBoxButtonInfo buttonInfo = null;
        if(dialogView.buttonInfos != null)
            buttonInfo = dialogView.buttonInfos[buttonIndex];

        if(buttonInfo != null)
            buttonInfo.trigger();
        else{
            GameGDX.instance.handleMessageWithArgs(dialogView.viewId, buttonIndex, dialogView.buttonTags);
        }
    }


    public void shiftDown() {
        // Moves the button down by its own height and keeps its X.
        guiObject.setPosition(guiObject.getX2(), guiObject.getY2() + guiObject.height);
    }

    /**
     * Moves scaleX toward 1 and scaleY toward -1 by a fixed step each frame. Alpha rises by 15 per
     * frame until it reaches 255 (17 frames starting from 0), and it stops rising once the button
     * is released.
     */
    private void updateAnimation(){
        if(scaleX < 1)
            scaleX += Utility.lerp(0,0.95f,0.09f);
        if(scaleY > -1)
            scaleY += Utility.lerp(0,-0.95f,0.09f);
        if(alpha < 255 && !released)
            alpha += 15;
    }

    public void paintButton(PolygonSpriteBatch polyBatch) {
        updateAnimation();

        // After release, alpha falls by 15 per frame, so from 255 it is at 105 by the tenth frame,
        // when the action fires.
        if(released){
            releaseFrames++;
            alpha -= 15;
        }

        // The action runs on the tenth painted frame after release; the dialog is then removed
        // from the current view and its selection is cleared.
        if(releaseFrames == 10){
            releaseFrames = 0;
            invokeAction();
            GameView view =  GameManager.currentView;
            if(view != null){
                view.removeSubView(dialogView);
            }

            dialogView.clearSelection();
        }

        tint.a = (float)alpha / 255f;
        // tint returns the drawable used for this frame; the nine-patch is centred on the object's
        // point and scaled about its centre.
        NinePatchDrawable bg = background.tint(tint);
        bg.draw(polyBatch,guiObject.getX2() - guiObject.width/2, guiObject.getY2() - guiObject.height/2, guiObject.width/2,guiObject.height/2, guiObject.width, guiObject.height,scaleX, scaleY,0);
        textBox.drawTextLines(polyBatch, guiObject.getX2(),  guiObject.getY2(), fontScale, 255,255,255,255);
        if(Debug.showGrid)guiObject.draw(polyBatch);



        GameView view =  GameManager.currentView;
        if(view != null){
            view.onBatchPaint(polyBatch);
        }


    }

    /**
     * Sets the scale to 1.2 and -1.2, beyond the limits in updateAnimation, so the button keeps
     * that size while it fades out.
     */
    public void beginFade(){
        released = true;
        scaleX = 1.2f;
        scaleY = -1.2f;
    }


    @Override
    public float getX() {
        return guiObject.getX2();
    }

    @Override
    public float getY() {
        return guiObject.getY2();
    }

    @Override
    public float getWidth() {
        return guiObject.getBottom() - guiObject.getTop();
    }

    @Override
    public float getHeight() {
        return guiObject.getRight() - guiObject.getLeft();
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public float getScale() {
        return 0;
    }

    /**
     * setAlpha and setSelected both set fontScale, which paintButton passes to drawTextLines as
     * the text scale.
     */
    @Override
    public void setAlpha(float alphaValue) {
        fontScale = alphaValue;
    }

    @Override
    public void setSelected(boolean selectionFlag) {
        fontScale = 1.0f;
    }
}

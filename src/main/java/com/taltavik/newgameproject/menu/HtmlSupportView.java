/*
 * A full-screen view that draws a single background image and leaves on any touch-up or pointer
 * move. Input handlers only set exitRequested; updateLogic acts on it later, either pushing view
 * 500 when no return view was given or making returnView the current view again. deallocate frees
 * the background, which renderUI needs.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.utilities.Debug;

public class HtmlSupportView extends GameView{
    public Bitmap background;
    public GameView returnView;
    public boolean exitRequested;

    public HtmlSupportView(){
        Debug.log("htmlSupportView const. ");
        viewId = 530;
        background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");
    }
    public HtmlSupportView(GameView _returnView){
        // Chains to the no-argument constructor first so viewId and the background are set before
        // returnView.
        this();
        returnView = _returnView;
    }
    @Override
    public void initialize() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polygonSpriteBatch, float v) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderUI(PolygonSpriteBatch ps) {
        Bitmap.drawBitmap(ps, background, 0.0f, 0.0f);
        Debug.log("paint htmlsupportview");
    }

    @Override
    public void updateGame() {

    }

    @Override
    public void onTouchDown(int i, int i1, int i2) {

    }

    @Override
    public void onTouchDragged(int i, int i1, int i2) {

    }

    @Override
    public void onTouchUp(int i, int i1, int i2) {
        Game.playButtonSound();
        // The view switch itself happens in updateLogic.
        exitRequested = true;
    }

    @Override
    public void unloadResources() {

    }

    @Override
    public void updateLogic() {
        if(exitRequested){
            // Cleared before switching so one request causes exactly one switch.
            exitRequested = false;
            if(returnView == null){
                Game.pushView(500);
            }
            else{
                GameManager.currentView = returnView;
                // Clearing returnView means a later exit from this view falls back to pushing view
                // 500.
                returnView = null;
            }
        }
    }

    @Override
    public void onTextInput(int i, String s) {

    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {

    }

    @Override
    public void deallocate() {
        // renderUI draws this bitmap, so the view must not be rendered after deallocate.
        background.dispose();
        background = null;
    }

    @Override
    public void onNamedEvent(String s) {

    }

    @Override
    public void onNamedAction(String s) {

    }

    @Override
    public void onPointerDown(int i, int i1) {

    }

    @Override
    public void onPointerUp(int i, int i1) {

    }

    @Override
    public void onPointerMoved(int i, int i1) {
        // GameManager calls this on key release, so any key release requests exit, same as a touch-up.
        exitRequested = true;
    }
}

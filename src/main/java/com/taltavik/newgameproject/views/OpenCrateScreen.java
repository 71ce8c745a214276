package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.shop.ViewOpenCrate;

/**
 * The loot screen of ViewOpenCrate (2024): the closed crate waits for a tap, which plays the
 * crate-open animation; the animation's event then brings up the card screen.
 */
public class OpenCrateScreen extends Screen {
    public static boolean crateOpened = false;

    public final ViewOpenCrate crate;

    public OpenCrateScreen(int id, ViewOpenCrate crate) {
        super(id, crate);
        this.crate = crate;
    }

    public static void clearCrateState() {
        crateOpened = false;
    }

    public void openCrate() {
        if (crateOpened) return;
        crateOpened = true;
        crate.playCrateAnimation(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f);
    }

    @Override
    public void load() {
        crateOpened = false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch g) {
    }

    @Override
    public void drawForeground(PolygonSpriteBatch g) {
    }

    @Override
    public void onCommand(int commandID, int commandSubID, String[] parameters) {
    }

    @Override
    public void onKey(int keyCode) {
        openCrate();
    }

    @Override
    public void onKeyRelease(int keyCode) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onTouchDown(int x, int y, int pointerID) {
    }

    @Override
    public void onTouchDrag(int x, int y, int pointerID) {
    }

    @Override
    public void onTouchUp(int x, int y, int pointerID) {
        openCrate();
    }

    @Override
    public void pause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void updateScreen() {
    }
}

/*
 * Gives boosters a base whose GameObject callbacks and activate() all do nothing. Subclasses
 * override only what they use. Boosters.activateCurrent calls activate() on whichever booster it
 * created last.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class BoosterParent extends GameObject {
    public BoosterParent(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
    }


    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint) {

    }

    @Override
    public void update() {

    }

    /**
     * Called through Boosters.activateCurrent; does nothing unless overridden.
     */
    public void activate()
    {

    }
}

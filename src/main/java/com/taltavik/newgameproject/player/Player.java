package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.inputmapping.AG2Action;

public class Player extends GameObject implements ControllerListener {
    public Player(EntityMapInfo entityMapInfo) {
        super(100, entityMapInfo);
    }

    public Player(int id, BulletData bulletData, EntityMapInfo entityMapInfo) {
        super(id);
    }

    @Override public void resetGameObject() {}
    @Override public boolean onCollision(GameObject gameObject) { return false; }
    @Override public void animationEvent(int type, float frame, String s) {}
    @Override public void animationStateComplete(int type) {}
    @Override public void update() {}
    @Override public void delayedUpdate() {}
    @Override public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {}
    @Override public void onActionPressed(AG2Action action) {}
    @Override public void onActionReleased(AG2Action action) {}
    @Override public boolean isBlocked() { return false; }
    @Override public void onReset() {}
}

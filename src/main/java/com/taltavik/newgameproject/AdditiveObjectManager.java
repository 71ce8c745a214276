package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * A map entity that draws, with additive blending, the objects queued to it during the frame.
 * PolygonMap places two per gameplay map: index 0 just behind the focus object, index 1 just in
 * front of it. Additive trails, bullets and VFX queue themselves from their own paint.
 */
public class AdditiveObjectManager extends GameObject {
    public static AdditiveObjectManager instance;
    public static ArrayList<AdditiveObjectManager> activeManagers = new ArrayList<>();

    public ArrayList<GameObject> objects = new ArrayList<>();
    public ArrayList<SpineSkeleton> skeletons = new ArrayList<>();

    public AdditiveObjectManager(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        activeManagers.add(this);
        instance = this;
    }

    public static void _initStatic() {
        instance = null;
        activeManagers = new ArrayList<>();
    }

    private static AdditiveObjectManager getManager(int index) {
        if (activeManagers.size() == 0) return null;
        return activeManagers.get(Math.min(Math.max(index, 0), activeManagers.size() - 1));
    }

    public static void addObject(int index, GameObject object) {
        AdditiveObjectManager manager = getManager(index);
        if (manager != null && !manager.objects.contains(object)) manager.objects.add(object);
    }

    public static void addSkeleton(int index, SpineSkeleton skeleton) {
        AdditiveObjectManager manager = getManager(index);
        if (manager != null && !manager.skeletons.contains(skeleton)) manager.skeletons.add(skeleton);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (objects.size() == 0 && skeletons.size() == 0) return;
        int src = batch.getBlendSrcFunc();
        int dst = batch.getBlendDstFunc();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = 0; i < objects.size(); i++) {
            GameObject object = objects.get(i);
            if (object instanceof Trail) {
                ((Trail) object).paintFrames(batch, cameraOffset);
            } else if (object instanceof Bullet) {
                ((Bullet) object).paintBullet(batch, cameraOffset);
            } else if (object.animation != null && object.animation.skeleton != null) {
                SpineSkeleton.drawSkeletonAtPoint(batch, object.animation.skeleton.skeleton, cameraOffset);
            }
        }
        for (int i = 0; i < skeletons.size(); i++) {
            SpineSkeleton.drawSkeletonAtPoint(batch, skeletons.get(i).skeleton, cameraOffset);
        }
        batch.setBlendFunction(src, dst);
        objects.clear();
        skeletons.clear();
    }

    @Override
    public void deallocate() {
        objects.clear();
        skeletons.clear();
        activeManagers.remove(this);
        if (instance == this) instance = null;
        super.deallocate();
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int type, float frame, String s) {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }
}

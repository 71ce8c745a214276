/*
 * Pooled enemy projectile that moves with the shared bullet movement helper. Once its y drops
 * below the camera's Y, it removes itself and places a single sniper marker at its stored target
 * point. Instances come from and return to the static pool. _deallocateStatic tears down every
 * pooled instance and then the pool, and _initStatic only resets the reference. The target point
 * is allocated once per instance and must hold the intended coordinates before the missile crosses
 * the camera line, because spawnSniperMarker reads it at that moment.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpineSkeleton;

public class AirTargetMissiles extends Bullet {
    /**
     * Shared by all instances and null until it is assigned; onDestroy releases into it, so it
     * must be set before any missile is destroyed.
     */
    public static ObjectPool pool;
    /**
     * Allocated once in the constructor and reused across pool cycles; _deallocateClass disposes
     * it and leaves it null.
     */
    public Point targetPoint;
    /**
     * Re-entry guard so that a nested _deallocateClass call made during the base teardown returns
     * at once instead of disposing twice.
     */
    public boolean isDeallocating = false;

    public AirTargetMissiles() {
        super(612, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        SpineSkeleton skeleton = animation.skeleton;
        if (skeleton != null) {
            boneAttachment = skeleton.skeleton.findBone("bloodBone");
        }
        targetPoint = new Point();
    }

    /**
     * Visits every list in the pool's map, deallocates each non-null missile, empties the list,
     * then disposes the pool. A second call finds pool null and only reassigns null.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] poolObjects = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList objectsPerPool = (ArrayList) poolObjects[i];
                for (int j = 0; j < objectsPerPool.size(); j++) {
                    if (objectsPerPool.get(j) != null) {
                        ((AirTargetMissiles) objectsPerPool.get(j))._deallocateClass();
                    }
                }
                objectsPerPool.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic() {
        pool = null;
    }

    @Override
    public void onBulletCollided(GameObject entity) {

    }

    @Override
    public void paintBullet(PolygonSpriteBatch batch, Point cameraOffset) {
        SpineSkeleton.drawSkeletonAtPoint(batch, animation.skeleton.skeleton, cameraOffset);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advancePosition(this, 1.0f);
        // Once the missile leaves the top of the view, it is replaced by a marker at the target
        if (position.y < CameraController.getY()) {
            // Dropping the collision stops the missile hitting anything in the update it is
            // removed, and suppressing paint hides it until removal happens.
            collision = null;
            isPaintSuppressed = true;
            setRemove(true);
            spawnSniperMarker();
        }
    }

    @Override
    public void onBulletDestroyed() {
    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (targetPoint != null) {
            targetPoint.dispose();
        }
        targetPoint = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onBulletHitEntity(GameObject entity) {
    }


    public final void spawnSniperMarker() {
        EntityMapInfo eInfo = new EntityMapInfo();
        // targetPoint supplies x and y and must still be non-null here. The third position
        // component is one above the player's drawOrder.
        eInfo.name = "SniperMarkerSingle";
        eInfo.position = new float[]{
                targetPoint.x,
                targetPoint.y,
                ViewGameplay.playerQuery.getPlayer().drawOrder + 1
        };
        // The marker gets zero rotation, unit x/y scale, opaque white tint and an empty attribute
        // dictionary before it is built and registered with the map.
        eInfo.rotation = new float[]{0, 0, 0};
        eInfo.scale = new float[]{1, 1, 0};
        eInfo.tintColor = new float[]{1, 1, 1, 1};
        eInfo.attributes = new DictionaryKeyValue<>();
        SniperMarker sniperMarker = new SniperMarker(2, eInfo);
        sniperMarker.active = true;
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), sniperMarker, sniperMarker.entityMapInfo.name, sniperMarker.entityMapInfo.attributes);
    }

    @Override
    public void onDestroy() {
        // Returns this instance to the static pool, which must not be null at this point.
        pool.release(this);
    }

    @Override
    public void animationEvent(int trackIndex, float normalisedTime, String name) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}

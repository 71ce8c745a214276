/*
 * Runs a timed laser power-up that follows the player. The constructor replaces the shared static
 * beam, registers it with the polygon map and calls initialize. initialize starts the countdown,
 * pauses the bullet spawners among the player's children that are running, and switches the beam
 * on. Each update reshapes the beam from the player's position and rotation. When the timer
 * expires, or activate is called early, the spawners are resumed, the beam is disabled, the
 * booster is flagged for removal and the booster overlay is reset.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;

public class LaserBooster extends BoosterParent {
    /**
     * Static handles that each new booster overwrites, so only the most recently built booster and
     * beam are reachable here.
     */
    public static LaserBooster instance;
    public static LaserBeam laserBeam;
    public static Timer laserTimer;
    /**
     * True from initialize until the laser ends, whether by timer expiry or by activate.
     */
    public static boolean laserActive = false;

    public static int laserLength;

    public static VFXData muzzleVFX;

    public LaserBooster(int id, EntityMapInfo laserBoosterInfo) {
        super(id, laserBoosterInfo);
        instance = this;

        BitmapCacher.loadLasers();
        //VFX
        muzzleVFX = VFXData.parseSpec("laserMuzzle");
        // A beam left from an earlier booster is switched off before its reference is replaced, so
        // it stops hitting while still in the map.
        if (laserBeam != null) {
            laserBeam.setHitting(false);
            laserBeam.isDisabled = true;
        }
        laserBeam = new LaserBeam(77, laserBoosterInfo, damage, true, "laser5", "ray.png", muzzleVFX);
        laserBeam.startPoint = new Point(position.x, position.y);
        laserBeam.endPoint = new Point(position.x, position.y);
        PolygonMap.getInstance().addEntity(laserBeam);
        laserBeam.setSustained(true);

        // Beam reach along the unrotated x axis, read by updateBeam to place the end point.
        laserLength = 1200;
        initialize();
    }

    @Override
    public void activate() {
        if (instance == null)
            return;
        // Stopping the timer first keeps update from running the expiry teardown again on a later
        // frame.
        laserTimer.stop();
        if (ViewGameplay.playerQuery.getPlayer().childrenList != null) {
            for (Iterator i = ViewGameplay.playerQuery.getPlayer().childrenList.iterator(); i.advance(); ) {
                Entity childEntity = (Entity) i.getCurrent();
                if (childEntity != null && childEntity.ID == 353) {
                    BulletSpawner bullet = (BulletSpawner) childEntity;
                    // Only spawners that are idle and still attached to a bone are restarted;
                    // initialize paused the ones that were running.
                    if (!bullet.spawnTimer.isRunning() && bullet.parentBone != null)
                        bullet.activate();
                }
            }
        }
        laserBeam.setHitting(false);
        laserBeam.isDisabled = true;
        setRemove(true);
        laserActive = false;
        ViewGameplay.getInstance().resetBoosterOverlay();
    }

    @Override
    public void update() {
        updateBeam();
        // The timer advances only while running. advanceFrame returning true marks expiry, and
        // stopping it there makes the teardown run once.
        if (laserTimer.isRunning()) {
            if (laserTimer.advanceFrame()) {
                 laserTimer.stop();
                    if (ViewGameplay.playerQuery.getPlayer().childrenList != null) {
                        for (Iterator i = ViewGameplay.playerQuery.getPlayer().childrenList.iterator(); i.advance(); ) {
                            Entity childEntity = (Entity) i.getCurrent();
                            if (childEntity != null && childEntity.ID == 353) {
                                BulletSpawner bullet = (BulletSpawner) childEntity;
                                if (!bullet.spawnTimer.isRunning() && bullet.parentBone != null) {
                                    bullet.activate();
                                }
                            }
                        }
                    }
                setRemove(true);
                laserActive = false;
                laserBeam.setHitting(false);
                laserBeam.isDisabled = true;
                    ViewGameplay.getInstance().resetBoosterOverlay();
                }
            }
    }
    public final void updateBeam() {
        // The booster is pinned to the player each frame, so the beam origin tracks player
        // movement.
        position.x = ViewGameplay.playerQuery.getPlayer().position.x;
        position.y = ViewGameplay.playerQuery.getPlayer().position.y;

        float endX = Utility.rotatedX(position.x, position.y, position.x + laserLength, position.y, rotation);
        float endY = Utility.rotatedY(position.x, position.y, position.x + laserLength, position.y, rotation);

        // for this parent type the beam reaches up to the camera's top edge
        if (parent.ID == 100) {
            endY = CameraController.getTop();
        }

        laserBeam.startPoint.x = position.x;
        // The drawn start sits 10 units above the collision origin, which stays at position.
        laserBeam.startPoint.y = position.y + 10;

        laserBeam.endPoint.x = endX;
        laserBeam.endPoint.y = endY;

        // Half the collision thickness. The int cast happens before the divide, so the divide is
        // integer: frame height 50 at scale 1 gives 50 / 4 = 12.
        int halfWidth = (int)(laserBeam.animation.getFrameHeight() * entityMapInfo.scale[1]) / 4;
        // deltaX and deltaY shift each end across the beam by halfWidth. For a horizontal beam the
        // slope is 0, so deltaX is 0 and deltaY is halfWidth; with halfWidth 12 and length 1200
        // the quad is (0,12), (0,-12), (1200,-12), (1200,12).
        float degree = Utility.atanDegrees((position.y - endY) / (position.x - endX));
        float deltaX = halfWidth * Utility.sinDegrees(degree);
        float deltaY = halfWidth * Utility.cosDegrees(degree);

        float deltaStartX = 0.0f;
        float deltaStartY = 0.0f;
        float deltaEndX = endX - position.x;
        float deltaEndY = endY - position.y;

        // Vertices are relative to the polygon position, which is set to the booster position
        // below.
        CollisionPoly beamCollision = laserBeam.collision.poly;

        beamCollision.vertices[0].x = deltaStartX - deltaX;
        beamCollision.vertices[0].y = deltaStartY + deltaY;

        beamCollision.vertices[1].x = deltaStartX + deltaX;
        beamCollision.vertices[1].y = deltaStartY - deltaY;

        beamCollision.vertices[2].x = deltaEndX + deltaX;
        beamCollision.vertices[2].y = deltaEndY - deltaY;

        beamCollision.vertices[3].x = deltaEndX - deltaX;
        beamCollision.vertices[3].y = deltaEndY + deltaY;

        beamCollision.position[0] = position.x;
        beamCollision.position[1] = position.y;
        // Bounds are recomputed after the vertices change, so collision tests use the new quad.
        laserBeam.updateObjectBounds();
    }


    @Override
    public void resetGameObject() {

    }

    public void initialize() {
        ConfigrationAttributes conf = BitmapCacher.boosterConfig;
        // Duration comes from the entity's LaserTimer attribute, falling back to the shared
        // booster config; the value must parse as a float.
        laserTimer = new Timer(Float.parseFloat(entityMapInfo.attributes.getOrDefault("LaserTimer", conf.attributes.get("LaserTimer"))));
        laserTimer.start();
        if (ViewGameplay.playerQuery.getPlayer().childrenList != null) {
            for (Iterator i = ViewGameplay.playerQuery.getPlayer().childrenList.iterator(); i.advance(); ) {
                Entity childEntity = (Entity) i.getCurrent();
                if (childEntity != null && childEntity.ID == 353) {
                    BulletSpawner bullet = (BulletSpawner) childEntity;
                    // Running spawners are paused for the laser's duration; activate and the
                    // expiry branch in update restart them.
                    if (bullet.spawnTimer.isRunning())
                        bullet.deactivate();
                }
            }
        }
        laserActive = true;
        laserBeam.setHitting(true);
        laserBeam.isDisabled = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes the laser power-up available again in the HUD once this booster is destroyed.
        HUDManager.enablePowerUp("laser");
    }

    @Override
    public void paint(PolygonSpriteBatch ps, Point poly) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }
    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {

    }
}

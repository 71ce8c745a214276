/*
 * Test bed for bullet trails and a beam collider. The constructor loads the bullets and the trail
 * pool, then builds a bouncer that moves up and down the screen's centre line and a beam fixed at
 * (400, 400). A bullet skeleton animated on the bouncer supplies two bones, and a fire trail is
 * spawned on each entity. Logic ticks move both entities and update the second trail. Each frame
 * paints the beam, which rewrites the collider's quad, then draws the collider. Pointer-up x
 * values 158, 159, 160 and 170 tune trail smoothing, trail type and bouncer speed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewTrailTest extends GameView {
    public Entity bouncer;
    public Collision laserCollider;
    public SkeletonAnimation skeleton;
    public Bone bullet1Bone;
    public Bone bullet2Bone;
    public Entity beamEntity;
    public BitmapTrail firstTrail;
    public BitmapTrail secondTrail;
    public ArrayList<BitmapTrail> trails = new ArrayList<BitmapTrail>();
    public ArrayList<Entity> bullets = new ArrayList<Entity>();
    public Timer updateTimer = new Timer(0.01f);
    public Timer fireTimer = new Timer(1.0f);
    /**
     * Starts above the 2..5 range that the x == 170 handler cycles through; the first press turns
     * 7 into 8, which wraps to 2.
     */
    public int trailType = 7;

    public ViewTrailTest() {
        BitmapCacher.loadBullets(false);

        // The collider starts with four zeroed vertices, which the beam's paint overwrites with a
        // quad around the beam.
        laserCollider = new CollisionPoly("laserCollider", new float[]{400, 400, 1}, new float[4][2], 0, 400.0f, 0, 400.0f, null);
        bouncer = new Entity() {
            public float direction = 1f;

            @Override
            public void update() {
                // x is pinned to the screen centre on each tick, while y moves by velocity.y in
                // the current direction.
                position.x = GameManager.screenWidth / 2;
                position.y = position.y + velocity.y * direction;
                // Direction flips once y leaves 0..screenHeight, so the next step heads back
                // inside; a zero velocity keeps the bouncer still.
                if (position.y > GameManager.screenHeight || position.y < 0) direction *= -1;
            }

            @Override
            public void paint(PolygonSpriteBatch g, Point cameraDrawPoint) {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int trackIndex, float time, String eventName) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void animationStateComplete(int animationID) {
            }
        };

        beamEntity = new Entity() {
            public float scale = 1.0f;
            public float offset = 0;

            @Override
            public void paint(PolygonSpriteBatch g, Point cameraDrawPoint) {
                Bitmap.drawMarker(g, position.x, position.y);
                // The end point is the point 800 pixels to the right of the start, passed through
                // rotatedX and rotatedY with an angle of 0.
                float endX = Utility.rotatedX(position.x, position.y, position.x + 800, position.y, 0);
                float endY = Utility.rotatedY(position.x, position.y, position.x + 800, position.y, 0);
                Bitmap.drawMarker(g, endX, endY);

                // The angle comes from the start-to-end slope and gives a perpendicular half-width
                // of 8: if the end is (1200, 400), the slope is 0, offsetX is 0 and offsetY is 8.
                float degrees = Utility.atanDegrees((position.y - endY) / (position.x - endX));
                float offsetX = Utility.sinDegrees(degrees) * 8;
                float offsetY = Utility.cosDegrees(degrees) * 8;

                // Collider code in beam
                float x1 = position.x - position.x;
                float y1 = position.y - position.y;
                float x2 = endX - position.x;
                float y2 = endY - position.y;
                // Vertices are relative to the beam start; with that example end this gives (0,
                // 8), (0, -8), (800, -8) and (800, 8), a 16-pixel-wide strip that position then
                // anchors at the start.
                ViewTrailTest.this.laserCollider.poly.vertices[0].x = x1 - offsetX;
                ViewTrailTest.this.laserCollider.poly.vertices[0].y = y1 + offsetY;
                ViewTrailTest.this.laserCollider.poly.vertices[1].x = x1 + offsetX;
                ViewTrailTest.this.laserCollider.poly.vertices[1].y = y1 - offsetY;
                ViewTrailTest.this.laserCollider.poly.vertices[2].x = x2 + offsetX;
                ViewTrailTest.this.laserCollider.poly.vertices[2].y = y2 - offsetY;
                ViewTrailTest.this.laserCollider.poly.vertices[3].x = x2 - offsetX;
                ViewTrailTest.this.laserCollider.poly.vertices[3].y = y2 + offsetY;
                ViewTrailTest.this.laserCollider.poly.position[0] = position.x;
                ViewTrailTest.this.laserCollider.poly.position[1] = position.y;

            }

            @Override
            public void update() {
                offset += 2;

                // Position is reset to (400, 400) on every tick, so the beam never moves.
                position.x = 400;
                position.y = 400;
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int trackIndex, float time, String eventName) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void animationStateComplete(int animationID) {
            }
        };

        BulletTrailPool.load();
        skeleton = new SkeletonAnimation(bouncer, BitmapCacher.enemyBulletsSkeleton, true);
        skeleton.setAnimation(PlatformService.hashString("playerBullet22"), false, -1);
        bullet1Bone = skeleton.skeleton.skeleton.findBone("bullet1");
        bullet2Bone = skeleton.skeleton.skeleton.findBone("bullet2");

        // Both trails use the "fireTrail" setup with the value 16: the first follows bullet1 on
        // the beam, the second bullet2 on the bouncer.
        firstTrail = BulletTrailPool.spawn(new BulletTrailMetaData("fireTrail", beamEntity, 16, 0, bullet1Bone), beamEntity);
        secondTrail = BulletTrailPool.spawn(new BulletTrailMetaData("fireTrail", bouncer, 16, 0, bullet2Bone), bouncer);

        fireTimer.start();
        updateTimer.start();
    }

    @Override
    public void initialize() {
    }

    @Override
    public void renderGame(PolygonSpriteBatch ex, float offsetX) {
        // The beam is painted before the collider is drawn because painting is what refreshes the
        // collider's vertices.
        beamEntity.paint(ex, Point.ZERO);
        bouncer.paint(ex, Point.ZERO);
        laserCollider.debugDraw(ex, Point.ZERO);


    }

    @Override
    public void render3D(ModelBatch g) {
    }

    @Override
    public void renderUI(PolygonSpriteBatch ex) {
    }

    @Override
    public void updateGame() {
    }

    @Override
    public void onTouchDown(int x, int y, int pID) {
    }

    @Override
    public void onTouchDragged(int x, int y, int pID) {
    }

    @Override
    public void onTouchUp(int x, int y, int pID) {
    }

    @Override
    public void unloadResources() {
    }

    @Override
    public void updateLogic() {

        // Only secondTrail is updated here, and it runs after the bouncer it follows has moved.
        beamEntity.update();
        bouncer.update();
        secondTrail.update();
    }

    @Override
    public void onTextInput(int sourceViewID, String message) {
    }

    @Override
    public void onCommand(int sourceID, int command, String[] param) {
    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {
        if (x == 158) {
            // Steps smoothing up by 0.1 and wraps past 1 to 0.1, so 0.95 gives 1.05 and then 0.1;
            // each press also raises the bouncer's speed by 1.
            firstTrail.smoothing += 0.1;
            if (firstTrail.smoothing > 1) firstTrail.smoothing = 0.1f;
            bouncer.velocity.y += 1;
        }
        if (x == 170) {
            // Replaces the first trail with a newly spawned one of the next type and no bone,
            // carrying its smoothing over; trailType cycles 2, 3, 4, 5, 2, and the bouncer slows
            // by 1 per press.
            float chaos = firstTrail.smoothing;
            trailType++;
            if (trailType > 5) trailType = 2;
            firstTrail = BulletTrailPool.spawn(new BulletTrailMetaData("fireTrail", beamEntity, trailType, 0, null), beamEntity);
            firstTrail.smoothing = chaos;
            bouncer.velocity.y -= 1;
        }
        if (x == 159) {
            // Fine steps of 0.01: rising past 1 wraps to 0, and falling below 0 clamps to 0.
            secondTrail.smoothing += 0.01;
            if (secondTrail.smoothing > 1) secondTrail.smoothing = 0;
        }
        if (x == 160) {
            secondTrail.smoothing -= 0.01;
            if (secondTrail.smoothing < 0) secondTrail.smoothing = 0;
        }
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void deallocate() {
    }
}

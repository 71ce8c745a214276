/*
 * Draws a straight beam between a start point and an end point, and damages objects with it, as an
 * Enemy that cannot be targeted. The owner supplies the geometry: setEndpoints hands it two
 * Points, and setPolygonVertices rewrites the four corners of its collision polygon in place.
 * updateObjectBounds derives the axis-aligned bounds from those corners. When the collision system
 * reports an object through onBulletHit, the beam shortens its end point to the object's near
 * edge, damages it and moves a single hit VFX there. Static fields are shared by all beams and
 * record whether any hitting beam is on screen, and the largest volume among them.
 */
package com.taltavik.newgameproject.laserNode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class LaserBeam extends Enemy {
    public Point startPoint;
    public Point endPoint;

    public Bitmap beamBitmap; //bitmap repeated along the beam

    public boolean isHitting;
    public boolean isSustained;
    /**
     * The update, paint, debug-paint, hit and geometry methods all return early while this is
     * true; the constructor clears it.
     */
    public  boolean   isDisabled  = false; //this will keep the bullet from functioning normally
    public int srcX = 0;

    /**
     * Set true by updateBody and cleared only by _deallocateStatic, _initStatic and resetStatics.
     */
    public static boolean beamActive = false;
    public static float lowestVolume = 0; //largest volume of the beams hitting inside the visible rect

    public static long beamTimestamp = 0;

    /**
     * Does nothing; resetStatics and _initStatic do the clearing.
     */
    public static void resetStaticState(){
    }


    /**
     * Order matters: BitmapCacher must load the lasers before the anticipation bitmap and the
     * cached animation are looked up. The collision polygon starts with four zeroed vertices and
     * stays degenerate until setPolygonVertices fills it. Only player beams register with the
     * bullet manager, and setRemove(true) takes them out again.
     */
    public LaserBeam(int instanceId, EntityMapInfo entityMapInfo, float damage, boolean isPlayerBullet, String animationPath, String anticipationBitmap, VFXData hitVFXData){
        super(instanceId, entityMapInfo);

        targetable = false;

        Bitmap.setPacking(Bitmap.Packing.NONE);

        BitmapCacher.loadLasers();

        //anticipation bitmap: repeat the same bitmap horizontally in animation.
        beamBitmap = (Bitmap) BitmapCacher.laserAnticipations.get(anticipationBitmap);
        beamBitmap.setWrap(1,0);
        //damage: use the given value, or 1 if none was given.
        if(damage!=0){
            this.damage = damage;
        }else{
            this.damage = 1;
        }
        this.maxVolume = this.volume;

        float[] pos = new float[] {position.x, position.y, position.z};
        float[][] vertices = new float[4][2];

        collision = new CollisionPoly("laserCollider", pos, vertices, left, right, top, bottom, entityMapInfo.attributes);
        if(isPlayerBullet){
            collision.setLayer("playerBullet");
        }
        else {
            collision.setLayer("enemyBulletNonDestroyable");
        }

        // Debug mode reads the frames from Images/lasers/animated/<path>/<path> instead of the
        // cache. An IOException is only printed, and setAnimation still runs without those frames.
        if(Game.debugMode) {
            animation = new FrameAnimation(this);
            try {
                SpriteFrame[] frames = SpriteFrame.loadFrames("Images/lasers/animated/"+animationPath+"/"+animationPath);
                animation.addFrames(frames, 100);
            } catch (IOException e) {
                e.printStackTrace();
            }
            animation.setAnimation(0, false, -1);
        }else{

            //normal animation
            animation = (Animation) BitmapCacher.laserAnimations.get(animationPath);
        }

        this.hitVfxData = hitVFXData;

        //player beams are handed to the bullet manager.
        if(isPlayerBullet){
            CustomBulletManager.getInstance().staticEntities.add(this);
        }

        isDisabled = false;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        // Runs only when remove is true; setRemove(false) leaves any registration in place.
        if(CustomBulletManager.getInstance().staticEntities!=null && remove) {
            CustomBulletManager.getInstance().staticEntities.remove(this);
        }
    }

    @Override
    public void updateObjectBounds(){
        // The bounds come from the polygon vertices, so they reflect the last setPolygonVertices
        // call.
        updateCollisionBounds(collision.poly.vertices);
    }

    //UPDATING THE BEAM BOUNDS
    private void updateCollisionBounds(Point[] points) {
        if(isDisabled) return;

        // Vertices are relative to poly.position, so each extreme is shifted by it. For example,
        // position x 50 with vertex x from -8 to 100 gives left 42 and right 150. top takes the
        // smallest y and bottom the largest.
        float x0 = collision.poly.position[0] + Utility.maxOf(points[0].x, points[1].x, points[2].x, points[3].x);
        this.right = x0 ;
        collision.poly.boundsMaxX = x0;

        float x1 = collision.poly.position[0] + Utility.minOf(points[0].x, points[1].x, points[2].x, points[3].x);
        this.left = x1;
        collision.poly.boundsMinX = x1;

        float y0 = collision.poly.position[1] + Utility.minOf(points[0].y, points[1].y, points[2].y, points[3].y);
        this.top = y0;
        collision.poly.boundsMinY = y0;

        float y1 = collision.poly.position[1] +Utility.maxOf(points[0].y, points[1].y, points[2].y, points[3].y);
        this.bottom = y1;
        collision.poly.boundsMaxY = y1;
    }

    //custom collision against a single object
    @Override
    public void onBulletHit(GameObject gameObject) {
        if (isDisabled) return;
        if (gameObject.isImmune || gameObject.hide || gameObject.currentHP <= 0) {
            return;
        }

        // Only the column at startPoint.x is sampled, so the test treats the beam as running
        // vertically from its start.
        float[] yRange = gameObject.collision.getYRange(startPoint.x);
        if (yRange == null) return; //no collision

        // Picks the y in the range closest to the start, which is the object's edge facing the
        // emitter.
        float nearestValue = Utility.nearestValue(yRange, startPoint.y);

        //check if targeted enemy(gameObject) lies inside the beam's hitbox in downward direction.
        if(nearestValue <= endPoint.y) {
            endPoint.y = nearestValue;
            isHitting = true;
            gameObject.takeDamage(this, damage);
        }else {
            Debug.logInfo("No Collision");
        }

        // Runs whether or not the target was hit, so the VFX follows the current end point.
        updateHitEffect();
    }


    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Point cameraOffset) {

        if(isDisabled) return;

        Bitmap bitmap = animation.frames[animation.currentAnimation][animation.currentFrame].image;

        srcX = -1;
        float xpos = startPoint.x;
        float ypos = startPoint.y - bitmap.getHeight()/2;

        // Source width is the beam length divided by the x scale, so that after drawBitmapAt
        // applies getScaleX() the drawn length equals the distance. For example, 200 units at
        // scale 0.5 gives width 400; the value is truncated to int.
        int width = (int) ((1/getScaleX()) * Utility.distanceBetween(startPoint, endPoint));
        int height = bitmap.getHeight();
        float offsetX = 0;
        // A half-height offset pivots the rotation on the beam's centre line, matching ypos, which
        // is raised by the same half height.
        float offsetY = bitmap.getHeight()/2;
        float theta = (float) Utility.angleBetweenPoints(startPoint, endPoint);

        Bitmap.drawBitmapAt(polyBatch, bitmap, xpos, ypos, srcX, -1, width, height, offsetX, offsetY, theta, getScaleX(), getScaleY(), cameraOffset);
        collision.debugDraw(polyBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        if (isDisabled) return;

        drawBounds(polyBatch, cameraOffset);
    }

    @Override
    public void updateBody() {
        if (isDisabled) return;
        animation.update();

        // Only hitting beams whose bounds lie inside the paint rect feed the shared statics.
        // lowestVolume keeps the largest volume seen since the last reset.
        if(isHitting && areObjectBoundsInsideRect(PolygonMap.paintRect)) {
            beamActive = true;

            //keep the largest volume in every frame
            lowestVolume = volume > lowestVolume ? volume : lowestVolume;
        }
    }

    public void setHitting(boolean hitting){
        isHitting = hitting;
    }

    public boolean isHitting(){
        return isHitting;
    }

    public Entity hitEffect = null;
    public VFXData hitVfxData;

    /**
     * Spawns the hit VFX once and afterwards only moves it. The VFX completion callbacks clear
     * hitEffect, so the next call spawns a new one.
     */
    public void updateHitEffect(){
        if(hitEffect == null){
            hitEffect = VFXData.spawn(hitVfxData, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        }else{

            hitEffect.position.x = endPoint.x;
            hitEffect.position.y = endPoint.y;
        }
    }

    //update the beam coordinates.
    public void setEndpoints(Point p1, Point p2){
        // Stores the given Points themselves, not copies, so the beam follows them as the caller
        // moves them.
        this.startPoint = p1;
        this.endPoint = p2;
    }

    public void setSustained(boolean sustained){
        this.isSustained = sustained;
    }

    /**
     * Writes into the existing position and four vertex Points instead of allocating. vertices
     * needs at least four rows of two values, and the z entry of position is left untouched.
     */
    public void setPolygonVertices(float[] position, float[][] vertices){
        if (isDisabled) return;

        CollisionPoly collisionPoly = collision.poly;

        collisionPoly.position[0] = position[0];
        collisionPoly.position[1] = position[1];

        Point p1 = collisionPoly.vertices[0];
        p1.x = vertices[0][0];
        p1.y = vertices[0][1];

        Point p2 = collisionPoly.vertices[1];
        p2.x = vertices[1][0];
        p2.y = vertices[1][1];

        Point p3 = collisionPoly.vertices[2];
        p3.x = vertices[2][0];
        p3.y = vertices[2][1];

        Point p4 = collisionPoly.vertices[3];
        p4.x = vertices[3][0];
        p4.y = vertices[3][1];
    }

    @Override
    public void onObjectCollided(GameObject gameObject) {

    }

    public boolean isDeallocating = false;
    @Override
    public void _deallocateClass() {
        // Guards against re-entry while deallocation is already under way.
        if(isDeallocating) return;
        isDeallocating = true;

        // Disposes the stored Points and nulls them so later calls cannot reach them.
        if(startPoint != null) startPoint.dispose();
        startPoint = null;

        if(endPoint != null) endPoint.dispose();
        endPoint = null;

        beamBitmap = null;

        super._deallocateClass();
        isDeallocating = false;
    }

    public static void _deallocateStatic(){
        beamActive = false;
    }

    public static  void _initStatic(){
        // Unlike resetStatics, this also zeroes beamTimestamp.
        beamTimestamp = 0;
        beamActive = false;
        lowestVolume = 0;
    }

    public static void resetStatics(){
        beamActive = false;
        lowestVolume = 0;
    }

    public void setDrawOrder(float drawOrder){
        this.drawOrder = drawOrder;
    }

    @Override
    public void onCreatedAllObjects() {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX addvfx, int animationID){
        super.onAdditiveVFXComplete(addvfx, animationID);

        // Drops the reference when the hit VFX finishes, so updateHitEffect spawns a fresh one.
        if(addvfx.equals(hitEffect)) hitEffect = null;
    }

    @Override
    public void onVFXComplete(VFX vfx, int animationID){
        super.onVFXComplete(vfx, animationID);

        if(vfx.equals(hitEffect)) hitEffect = null;
    }
}

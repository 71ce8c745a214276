/*
 * Wraps a Skeleton in SkeletonBounds to report its bounding-box size and position and to hit test
 * points against its bounding-box attachments. Results reflect only the pose at the last update()
 * call; the constructor calls it once, and it must be called again after the skeleton moves.
 * drawDebug outlines each bounds polygon in red when debugging is on.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.HashSet;
import com.taltavik.gamemanager.Point;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.riextensions.utilities.Debug;

public class CollisionSpine {

    public Skeleton skeleton;
    public boolean enabled = false;
    public Point pointA=new Point(), pointB=new Point(), pointC=new Point(), pointD=new Point();
    public SkeletonBounds bounds = new SkeletonBounds();
    public HashSet attachmentNames = new HashSet();
    public HashSet ignoredAttachments= new HashSet();


    public CollisionSpine(Skeleton skeleton){
        this(skeleton, null);
    }
    /**
     * Computes bounds right away so the getters and hit tests work immediately after construction.
     */
    public CollisionSpine(Skeleton skeleton, String settingsName){
        this.skeleton = skeleton;
        update();
    }

    public float getWidth(){
        return bounds.getWidth();
    }

    public float getHeight(){
        return bounds.getHeight();
    }

    /**
     * Minimum corner of the box from the last update; getY gives the matching y.
     */
    public float getX(){
        return  bounds.getMinX();
    }

    public float getY(){
        return bounds.getMinY();
    }

    /**
     * Rejects points outside the axis-aligned box before the per-polygon test, and returns an
     * empty string rather than null when nothing contains the point.
     */
    public String hitTestName(float x,float y){

        if(bounds.aabbContainsPoint(x, y)){
            Attachment attachment = bounds.containsPoint(x, y);
            if(attachment!=null)
                return attachment.getName();
        }
        return "";
    }
    public boolean hitTest(float x,float y){
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y)!=null;
    }

    /**
     * Camera coordinates are negated into the offset passed to drawPolyline.
     */
    public void drawDebug(PolygonSpriteBatch sb,Point camera){
        if(!Debug.enabled)
            return;

        Array polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            FloatArray polygon = (FloatArray) polygons.get(i);
            float vertices[] = polygon.items;
            Color c = Color.RED;
            // Polygons hold interleaved x,y values, so the point count is size / 2; colour
            // channels are scaled from 0..1 to 0..255.
            Bitmap.drawPolyline(sb, vertices, 3, polygon.size /  2, (int) (255 * c.r), (int) (255 * c.g), (int) (255 * c.b), (int) (255 * c.a), -camera.x, -camera.y);
        }
    }

    /**
     * Passing true also recomputes the axis-aligned box used by the getters and the quick
     * rejection in hit tests.
     */
    public void update(){
        bounds.update(skeleton, true);
    }
}

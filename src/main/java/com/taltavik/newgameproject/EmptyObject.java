/*
 * A map-placed object with no visuals of its own, sized by the box in its map entry. It can move
 * along a path, spin at a set angular rate and trail the camera by a parallax factor. The map
 * constructor reads the speed and angularVelocity attributes, places the bounding box from offsets
 * relative to the position, and installs a stub animation whose frame size is that box. Each
 * update moves it along pathWay when one is set, adds rotation, marks it for removal when it has
 * no children, and applies parallax when moveWithPlayer is set. Switch events can change speed and
 * angular velocity while it runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

public class EmptyObject extends GameObject {
    public float angularVelocity ;
    public boolean lockHorizontal;
    public boolean lockVertical;
    public float parallaxFactor;
    public EmptyObject(float x, float y) {
        // Passes id 8999, the same id the map constructor gives the base class.
        this(x,y,8999);
    }
    public EmptyObject(float x, float y, int id) {
        super(id);
        position = new Point(x, y);
    }

    /**
     * Cleared and then set to null by _deallocateClass, so nothing may use it after deallocation.
     */
    public Timer timer = new Timer(3);
    /**
     * Set while _deallocateClass runs, so a nested call returns at once instead of recursing.
     */
    public boolean deallocating = false;
    /**
     * When set, updateChildren calls updateFromParentEmpty on each child instead of the base child
     * update.
     */
    public boolean manualChildUpdate = false;


    public EmptyObject(EntityMapInfo e_mapInfo){
        super(8999,e_mapInfo);
        // A missing speed attribute gives 2. A value that is not a number makes parseFloat throw
        // NumberFormatException.
        movementSpeed= Float.parseFloat(e_mapInfo.attributes.getOrDefault("speed","2"));
        // A missing angularVelocity gives 0, so the object does not spin.
        angularVelocity = e_mapInfo.attributes.containsKey("angularVelocity")   ? Float.parseFloat(e_mapInfo.attributes.get("angularVelocity")):0;
        // Bounds are offsets from position, so position must already hold the map location when
        // this runs.
        applyMapBounds(e_mapInfo);
        // This stub animation plays nothing and only reports the bounds size: frame height is the
        // height and frame width is the width, both cut down to int.
        animation = new Animation() {
            @Override
            public void update() {
            }

            @Override
            public void setAnimation(int animToBePlayed, boolean overwrite, int startFromFrameNo) {
            }

            @Override
            public void setFrame(int frame) {
            }

            @Override
            public int getFrameHeight() {
                return (int) (bottom-top);
            }

            @Override
            public int getFrameWidth() {
                return (int)(right-left);
            }

            @Override
            public void setState(int state) {
            }

            @Override
            public void deallocate() {
            }
        };
    }

    @Override
    public void animationEvent(int state, float progress, String eventname) {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    /**
     * The bounds array is read as left, top, right and bottom offsets from position and needs at
     * least four values. Example: position (100,50) with bounds (-10,-20,10,20) gives left 90,
     * right 110, top 30 and bottom 70.
     */
    private void applyMapBounds(EntityMapInfo info) {
        Point bounds = this.position;
        float offsetX = info.bounds[0];
        float offsetY = info.bounds[1];
        left = bounds.x + offsetX;
        right = bounds.x + info.bounds[2];
        top = bounds.y + offsetY;
        bottom = bounds.y + info.bounds[3];
    }
    @Override
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;
        if(timer!=null)
            timer.clearDead();
        timer = null;
        super._deallocateClass();
        // Cleared after the base cleanup, so the guard blocks only nested calls and not a later
        // deallocation.
        deallocating = false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSwitchEvent(Switch_v2 self, String triggeredEvent, float eventValue) {
        // Event names are compared without regard to case. The event value replaces the field
        // outright, and moveAlongPath then uses the new speed.
        if(triggeredEvent.equalsIgnoreCase("speed"))
            movementSpeed = eventValue;

        if(triggeredEvent.equalsIgnoreCase("angularVelocity"))
            angularVelocity = eventValue;
    }

    @Override
    public void removeFromCinematicTimeLines() {
        // Objects kept alive stay in the cinematic timelines.
        if(keepAlive)
            return;
        super.removeFromCinematicTimeLines();
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean onCollision(GameObject collider) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point point) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if(pathWay != null) {
            pathWay.draw(polygonSpriteBatch,point);
        }
        // Four lines of width 3 outline the box, shifted by the camera point into screen space.
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, top - point.y, left - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, top - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, left - point.x, bottom - point.y, right - point.x, bottom - point.y, 3, 255, 0, 255, 255);
        Bitmap.drawLineSegment(polygonSpriteBatch, right - point.x, bottom - point.y, right - point.x, top - point.y, 3, 255, 0, 255, 255);
    }
    @Override
    public void setKeepAlive() {
        // keepAlive is true when the attribute is absent, and only kept-alive objects register
        // their name with PolygonMap.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect activationRect) {
        return super.shouldUpdateObject(activationRect);
    }

    public void moveAlongPath(){

        // pathWay chooses the direction, and the step is then scaled by movementSpeed and
        // deltaTime. Example: velocity (1,0), speed 2 and deltaTime 0.5 move x by 1.
        velocity=pathWay.updateMovement(position,velocity,movementSpeed, pathType);
        position.x += velocity.x * movementSpeed *deltaTime;
        position.y += velocity.y * movementSpeed *deltaTime;
    }

    @Override
    public void update() {
        if(pathWay!=null)
            moveAlongPath();
        // Example: an angularVelocity of 90 with a deltaTime of 0.5 adds 45 to rotation.
        rotation+=angularVelocity *deltaTime;

        // A childless object removes itself, so it lives only while it has children.
        if(childrenList==null || (childrenList != null && childrenList.size()==0))
            setRemove(true);

        if(moveWithPlayer){
            // Each axis moves by the fraction parallaxFactor of its gap to the camera center.
            // Example: x 100, center 200 and factor 0.5 give x 150. A locked axis uses factor 0
            // and stays still.
            float newX=(CameraController.getCenterX()-position.x) * (lockHorizontal?0:parallaxFactor);
            float newY= (CameraController.getCenterY()-position.y) * (lockVertical?0:parallaxFactor);
            position.x += newX;
            position.y += newY;
        }
    }

    @Override
    public void updateChildren() {
        if(!manualChildUpdate)
            super.updateChildren();
        else
        {
            // This branch expects childrenList to be non-null.
            for (int i=0; i<childrenList.size(); i++)
                childrenList.get(i).updateFromParentEmpty();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Rebuilds the box from the stored offsets around the current position, so the box follows
        // the object after it moves.
        applyMapBounds(entityMapInfo);
    }
}

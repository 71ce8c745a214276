/*
 * Camera target that scrolls the view by itself, either along a path or by a fixed velocity per
 * frame. Construction makes it CameraController's target, then loads speed, zoom, interval delay,
 * active flag and velocity from map attributes. Switch events activate it or set start position
 * and velocity; while active, each update makes it the target again and moves it. When the path
 * ends, the player becomes the target again.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraAutoScroll extends GameObject {

    /**
     * Position restored by resetGameObject.
     */
    public  float startX,startY;
    /**
     * Delay before scrolling becomes active; it is rebuilt in loadParameters with the loaded
     * interval.
     */
    public Timer intervalTimer;
    public  boolean active;
    public  float timeInterval;
    /**
     * Guards _deallocateClass against re-entry.
     */
    public boolean isDeallocating = false;

    public CameraAutoScroll(EntityMapInfo entityMapInfo) {
        super(9996,entityMapInfo);
        initialize();
        loadParameters(entityMapInfo.attributes);
    }

    @Override
    public void _deallocateClass() {
        if(isDeallocating) return;
        isDeallocating = true;

        if(intervalTimer != null)
            intervalTimer.clearDead();

        intervalTimer = null;

        super._deallocateClass();

        isDeallocating = false;
    }

    /**
     * Runs before loadParameters, so the Timer is built with timeInterval still 0; loadParameters
     * rebuilds it with the loaded interval.
     */
    public void initialize(){
        startX=position.x;
        startY=position.y;
        // Default velocity, replaced by loadParameters and by switch events.
        velocity=new Point(1, 1);
        pathType = 2;
        CameraController.setTargetEntity(this);
        intervalTimer=new Timer(timeInterval);
    }

    @Override
    public void onPathEndReached() {
        // Hands the camera back to the player once the path finishes.
        CameraController.setTargetEntity(ViewGameplay.playerQuery.getPlayer());
    }

    @Override
    public boolean onCollision(GameObject col) {
        return false;
    }

    private void moveAlongPath() {
        // The path returns a direction that replaces velocity, so switch-set velocities do not
        // apply while a path exists; the step is scaled by speed and deltaTime.
        Point offset = pathWay.updateMovement(position, velocity, movementSpeed, pathType);
        velocity= offset;
        position.x += offset.x * movementSpeed * deltaTime;
        position.y += offset.y * movementSpeed * deltaTime;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void onSwitchEvent(Switch_v2 _switch, String event, float val) {

        // Activation happens only on a nonzero value and only while inactive; a zero value does
        // not deactivate.
        if(event.equalsIgnoreCase("activate")){
            if(val != 0){
                if(!active){
                    startScrolling();
                    active=true;
                }
            }
        }else if(event.equalsIgnoreCase("posX"))
            startX=val;

        else if(event.equalsIgnoreCase("posY"))
            startY=- val;

        // Matched case-sensitively and tested separately from the chain above.
        if(event.equals("velocityX"))
            velocity.x=val;

        if(event.equals("velocityY"))
            velocity.y=val;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point offset) {
        if(!Debug.topLevelDebug) return;
        Bitmap.drawPixel(spriteBatch, position.x - offset.x, position.y - offset.y, 5, 5, 0, 0, 255, 255);
        Bitmap.drawTextColored(spriteBatch, "autoScroll: " + active, position.x - offset.x, position.y - offset.y, 255, 0, 0, 255);
        if (pathWay != null)
            pathWay.draw(spriteBatch, offset);
    }

    @Override
    public void resetGameObject() {
        active=false;
        position.x=startX;
        position.y=startY;
        if (pathWay != null)
            pathWay.initialize(this, -1);
        // The timer is started before startScrolling, so the start position is not replaced by the
        // camera centre.
        intervalTimer.start();
        startScrolling();
    }

    @Override
    public void update(){
        // When the interval elapses the scroller turns active and the timer stops, so this fires
        // once.
        if(intervalTimer.isRunning() && intervalTimer.advanceFrame()) {
            active=true;
            intervalTimer.stop();
        }

        if (active) {
            CameraController.setTargetEntity(this);
            if (pathWay != null)
                moveAlongPath();
            else
            {position.x += velocity.x;
            position.y += velocity.y;}
        }

    }

    /**
     * The scroller jumps to the camera centre only when no interval is pending. The path is
     * initialised only when pathWay is set.
     */
    public final void startScrolling(){
        if(!intervalTimer.isRunning()){
            position.x = CameraController.getCenterX();
            position.y=  CameraController.getCenterY();
        }
        if (pathWay != null)
            pathWay.initialize(this, -1);
        CameraController.setTargetEntity(this);
    }

    public final void loadParameters(DictionaryKeyValue collProperties) {
        // Speed defaults to 6 and zoom to the current camera zoom; interval and velocities are
        // read from entityMapInfo.attributes.
        movementSpeed = Float.parseFloat((String) collProperties.getOrDefault("speed", "6"));
        GameManager.camera.setZoom(Float.parseFloat((String) collProperties.getOrDefault("scale",""+GameManager.camera.getZoom())));
        timeInterval = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeInterval", "3"));
        intervalTimer = new Timer(timeInterval);
        active=Boolean.parseBoolean((String) collProperties.getOrDefault("isActive", "false"));
        velocity.x = Float.parseFloat(entityMapInfo.attributes.getOrDefault("velocityX", "1"));
        velocity.y = Float.parseFloat(entityMapInfo.attributes.getOrDefault("velocityY", "1"));
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate(){

    }

    @Override
    public void animationEvent(int trackIndex, float time, String label) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

}

/*
 * A map trigger that records a respawn point the first time the player touches it. Its collision
 * box comes from the map bounds, on the player-only layer. onCreatedAllObjects builds its
 * CheckpointInfo from the position and the comma-separated checkpointSwitchToActivate attribute.
 * onCollision copies that info into ViewGameplay.checkpointInfo along with the current music name.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class Checkpoint extends GameObject {

    /**
     * Set on first contact; later collisions leave the saved checkpoint alone.
     */
    public boolean activated;
    public CheckpointInfo checkpointInfo;
    public boolean deallocating = false;

    public Checkpoint(EntityMapInfo mapData) {
        super(358, mapData);
        this.collision = new CollisionBlender(this,mapData.bounds);
        collision.setLayer("onlyWithPlayer");
    }

    public final void initCheckpointInfo(DictionaryKeyValue attributes) {
        // Comma-separated switch names, for example "a,b" giving two entries; a missing attribute
        // gives an empty array rather than null.
        String stringSwitches = (String) attributes.get("checkpointSwitchToActivate");
        if (stringSwitches != null) {
            String[] switchesToActivate = stringSwitches.split(",");
            checkpointInfo = new CheckpointInfo(switchesToActivate, position.x, position.y);
        }
        else
            checkpointInfo = new CheckpointInfo(new String[0], position.x, position.y);
    }

    public void update(){
    }

    /**
     * The deallocating flag stops a nested call from running the base teardown twice.
     */
    public void _deallocateClass() {
        if (deallocating)
            return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    /**
     * Object bounds follow the collision shape's extents rather than the map rect.
     */
    public void updateObjectBounds() {
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return super.shouldUpdateObject(rect);
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void paint(PolygonSpriteBatch pbb, Point camPos) {
        this.collision.debugDraw(pbb,camPos);
    }

    @Override
    public boolean onCollision(GameObject obj) {
        if(this.activated != true){

            // A copy is stored, so setting the music does not touch this checkpoint's own info;
            // the switch array is still shared with it.
            ViewGameplay.checkpointInfo = new CheckpointInfo(this.checkpointInfo);
            ViewGameplay.checkpointInfo.setMusic(MusicNode.getCurrentName());

            this.activated = true;
        }
        // Returns false whether or not this was the first touch.
        return false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbb, Point cameraPoint) {
        drawString(pbb,"checkpoint: " + this.activated, 0, cameraPoint);
    }

    @Override
    public void deallocate() {

    }



    @Override
    public void onCreatedAllObjects() {
        // The base step runs first; the respawn info is then built from the position as it stands
        // at that point.
        super.onCreatedAllObjects();
        initCheckpointInfo(entityMapInfo.attributes);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackID, float time, String eventName) {

    }
    @Override
    public void animationStateComplete(int trackID) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, String event, float u) {

    }

    @Override
    public void delayedUpdate() {

    }
}

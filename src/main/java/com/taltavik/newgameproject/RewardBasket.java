/*
 * Runs an invisible map object that watches its own children and fires a switch once they are all
 * gone or fewer than at start, depending on the triggerCondition attribute. The constructor reads
 * the trigger settings and absolute bounds from the map info. onCreatedAllObjects records the
 * starting child count once every map object exists. Each update follows the parent bone if there
 * is one, tests the condition, then activates switchTrigger, or logs and puts the player in
 * standby when it is null. It then removes itself, so the trigger fires at most once.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;

public class RewardBasket extends GameObject {
    /**
     * 1 waits for zero children and 2 waits for fewer than at start; any other condition string
     * leaves 0, which is never met.
     */
    public int triggerMode;
    public int initialChildCount;
    public Switch_v2 switchTrigger;
    public boolean removeChildrenOnDie;

    public Point anchorPosition;

    public boolean deallocating = false;
    public RewardBasket(int hash, EntityMapInfo info) {
        super(hash, info);

        initialize();
        readTriggerSettings(info);
        setBounds(info);

    }

    private void setBounds(EntityMapInfo info) {
        // Bounds are offsets from position, indices 0 and 2 on x and 1 and 3 on y: at x 100 with
        // bounds[0] of -20, left is 80.
        left    = position.x + info.bounds[0];
        right   = position.x + info.bounds[2];

        top     = position.y + info.bounds[1];
        bottom  = position.y + info.bounds[3];
    }

    public void initialize() {}

    private void readTriggerSettings(EntityMapInfo info) {
        String triggerCondition = info.attributes.getOrDefault("triggerCondition","zeroChildren");
        if(triggerCondition.equals("zeroChildren")) triggerMode=1;
        else if(triggerCondition.equals("reduceChildren")) triggerMode=2;

        // Defaults to true; any value other than "true" (case-insensitive) gives false.
        removeChildrenOnDie = Boolean.parseBoolean(info.attributes.getOrDefault("removeChildrenOnDie","true"));
    }

    public final boolean isTriggerConditionMet() {
        if(triggerMode==1 && childrenList.size()==0)
            return true;
        // With 3 children at start, losing one leaves 2 < 3, which fires.
        if(triggerMode==2 && childrenList.size()<initialChildCount)
            return true;
        return false;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the switch and anchor are torn down; cleared at the end so
        // a later call runs again.
        if(deallocating) return;
        deallocating = true;

        if(switchTrigger!=null)
            switchTrigger._deallocateClass();
        switchTrigger = null;

        if(anchorPosition!=null) anchorPosition.dispose();
        anchorPosition = null;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        // Counted here rather than in the constructor so every child is attached by the time the
        // count is taken.
        initialChildCount = childrenList.size();

    }

    @Override
    public void removeChildrenOnSelfRemove(){
        if(removeChildrenOnDie)
            super.removeChildrenOnSelfRemove();
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {}

    @Override
    public void animationStateComplete(int trackIndex) {}


    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraDrawPosition) {}


    @Override
    public void update() {
        // While attached to a bone, position, rotation and scale are copied from it every frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            rotation = parentBone.getRotation();
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(isTriggerConditionMet()){
            if(switchTrigger==null){
                ViewGameplay.playerQuery.enterStandby();
                GameError.logWithLevel(name +": Switch Missing",1);
            }else{
                switchTrigger.activate();
            }
            // Removal happens on both branches, so a missing switch does not make the check
            // repeat.
            setRemove(true);
        }
    }


    @Override
    public void updateFromParent(float changeInX, float changeInY, float changeInRotation, float rotPointX, float rotPointY) {
        // Skips work, including the spatial-grid update, when the parent did not move or turn.
        if (changeInRotation == 0 && changeInY == 0 && changeInX == 0) return;
        saveOldParameters();
        position.x += changeInX;
        position.y += changeInY;

        float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, rotPointX, rotPointY);
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, rotPointX, rotPointY);
        // This reduces to position = new position; Utility.blendX and blendY compute it from the
        // parent position, this position and the rotation point.
        position.x = position.x + (newX - position.x);
        position.y = position.y + (newY - position.y);
        rotation += changeInRotation;
        // The spatial grid is updated after the move so lookups see the new cell, then the change
        // is passed on to the children.
        if (PolygonMap.getInstance() != null && (gameObject != null)) PolygonMap.getInstance().spatialGrid.updateCell(this);
        updateChildren();
    }

    @Override
    public void resetGameObject() {}

    @Override
    public void deallocate() {}

    @Override
    public void delayedUpdate() {}
}

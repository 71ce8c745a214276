package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;

/**
 * What BitmapTrail.setup needs to start a trail: the trail's animation or texture name, the entity
 * and bone it follows, how many points it samples and its width and alpha. Kept in
 * CustomBulletManager.bulletCache per bullet animation and re-filled with init.
 */
public class BulletTrailMetaData {
    public String trailName;
    public Entity owner;
    public int pointCount;
    public int trailType;
    public Bone bone;
    public int halfWidth;
    public int alpha = 255;

    public boolean isDeallocating = false;

    public BulletTrailMetaData(String trailName, Entity owner, int pointCount, int trailType, Bone bone) {
        init(trailName, owner, pointCount, trailType, bone, 8, 255);
    }

    public BulletTrailMetaData(String trailName, Entity owner, int pointCount, int trailType, Bone bone, int halfWidth, int alpha) {
        init(trailName, owner, pointCount, trailType, bone, halfWidth, alpha);
    }

    /**
     * The point count is capped at 16, the most a trail holds.
     */
    public void init(String trailName, Entity owner, int pointCount, int trailType, Bone bone, int halfWidth, int alpha) {
        this.trailName = trailName;
        this.owner = owner;
        this.pointCount = Math.min(pointCount, 16);
        this.trailType = trailType;
        this.bone = bone;
        this.halfWidth = halfWidth;
        this.alpha = alpha;
    }

    /**
     * Drops the references to the owner and its bone; the owner is not deallocated here.
     */
    public void deallocate() {
        if (isDeallocating)
            return;
        isDeallocating = true;
        owner = null;
        bone = null;
        isDeallocating = false;
    }
}

package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

/**
 * Per-bullet configuration and runtime state.
 */
public class BulletData {

    public String spriteName;
    public String trailName;
    public String typeName;

    public float spawnDelay;
    public Point position;
    public float y;
    public float rotation;
    public float damage;
    public float scaleX;
    public float scaleY;
    public float scale;
    public boolean isFlipped;
    public int maxHits;
    public int criticalAnimId;
    public int cameraShakeParam1;
    public int cameraShakeId;
    public int level;
    public boolean useGravity;
    public int[] impactCamShakeIds;
    public float splashRadius;

    public String criticalWaterTrailName;
    /**
     * The critical shot's trail effect (a gun's "CriticalTrail"); criticalWaterTrailName is its water variant.
     */
    public String criticalTrailName;
    /**
     * Draw the bullet with its additive skeleton.
     */
    public boolean isAdditive;
    /**
     * Additive VFX ids for a normal and a critical shot.
     */
    public int vfxId, criticalVfxId;

    public Entity ownerEntity;
    public boolean isActive;
    public float elapsedTime;
    public float drawOrder;
    public boolean isAlive;
    public int frameIndex;
    public String waterTrailName;
    public boolean isReflected;

    public float x;
    public float speed;
    public float hp;
    public boolean isVisible;
    public Player owner;
    public Bone attachBone;

    public float hitboxX;
    public float hitboxY;
    public float hitboxWidth;

    public boolean isHoming;

    public boolean isDeallocating = false;

    public int animId;
    public float velocityX;
    public float velocityY;
    public boolean isEnabled = true;
    public Bone[] boneChain;
    public int cameraShakeParam2;

    public ArrayList impactSounds;
    public boolean isExplosive;
    public int hitLimit;
    public int frameCounter;

    public VFXData waterCriticalImpactEffect;
    public VFXData hitEffect;
    public VFXData waterImpactEffect;
    public VFXData criticalImpactEffect;
    public VFXData impactEffect;

    public boolean canCollide;

    /**
     * The isDeallocating flag stops re-entry if disposing the owner entity or position leads back into
     * this method; it is cleared at the end so a later call runs again.
     */
    public void deallocate() {
        if (isDeallocating) return;
        isDeallocating = true;

        if (ownerEntity != null)
            ownerEntity._deallocateClass();
        ownerEntity = null;
        if (position != null)
            position.dispose();
        position = null;

        isDeallocating = false;
    }

    /**
     * Sets the full motion profile, including damage, gravity and drawOrder.
     */
    public void setMotionValues(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation, float damage, boolean useGravity, float drawOrder) {
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.damage = damage;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.useGravity = useGravity;
        this.drawOrder = drawOrder;
    }

    /**
     * Sets only the basic motion values; damage, gravity and drawOrder keep their previous values.
     */
    public void setBasicMotion(float x, float y, float velocityX, float velocityY, float scaleX, float scaleY, float rotation) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
    }
}

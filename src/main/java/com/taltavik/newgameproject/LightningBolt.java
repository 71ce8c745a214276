/*
 * Draws an animated bolt stretched from one game object to another, with an impact effect kept at
 * each end, and removes it when its timer runs out or its endpoints are gone. An instance is built
 * with default thunder2 art and later configured by setupBolt with endpoints, art, effect,
 * duration and strength. update moves the end effects, advances the animation and flags removal.
 * paint scales one frame across the gap, and onDestroy deals damage to the endpoints based on
 * strength. The VFX callbacks drop finished end effects so the next update can spawn fresh ones.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class LightningBolt extends GameObject {
    public GameObject startObject, endObject;
    public Entity startVFX, endVFX;
    public Timer lifeTimer;
    public VFXData boltVFX;
    public int alpha;
    public boolean isDeallocating;
    public int strength;
    /**
     * Computed once in the constructor from the initial timer duration; setupBolt does not change
     * it.
     */
    public final float alphaFadeRate;
    public static boolean isHidden;
    private boolean hidden;

    public LightningBolt() {
        // Sets up the default thunder2 bolt with the impact_blue1 effect on a non-targetable
        // object with a half-second timer. The collision layer ignores collisions, and onCollision
        // returns false.
        super(863);
        ID = 863;
        alpha = 0;
        isDeallocating = false;
        lifeTimer = new Timer(0.5f);
        targetable = false;
        // Disables bitmap packing before the laser images are cached by loadLasers.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLasers();
        // A base damage of zero becomes 1; any other value is kept.
        if (damage != 0) {
            damage = damage;
        } else {
            damage = 1;
        }
        // Debug builds load the frames from disk each time; other builds share the cached
        // animation that loadLasers filled.
        if (Game.debugMode) {
            animation = new FrameAnimation(this);
            try {
                this.animation.addFrames(SpriteFrame.loadFrames("Images/lasers/animated/thunder2/thunder2"), 150);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            this.animation.setAnimation(0, false, -1);
        } else {
            this.animation = (Animation) BitmapCacher.laserAnimations.get("thunder2");
        }
        boltVFX = VFXData.parseSpec("impact_blue1");
        collision = new CollisionAABB(this);
        collision.setLayer("ignoreCollisions");

        isHidden = false;
        lifeTimer.start();
        alphaFadeRate = (255f / (int) lifeTimer.getDuration());
        alpha = 255;
    }

    /**
     * End effects are spawned lazily the first time both endpoints exist, then moved to follow
     * them. After a finished effect is dropped, the next call spawns a replacement.
     */
    public void updateVFXPositions() {
        if (startObject != null && endObject != null) {
            if (startVFX == null) {
                startVFX = VFXData.spawn(boltVFX, startObject.position.x, startObject.position.y, false, -1, 0.0F, this.getScaleY(), false, this, false, null);
            } else {
                startVFX.position.x = startObject.position.x;
                startVFX.position.y = startObject.position.y;
            }

            if (endVFX == null) {
                endVFX = VFXData.spawn(boltVFX, endObject.position.x, endObject.position.y, false, -1, 0.0F, this.getScaleY(), false, this, false, null);
            } else {
                endVFX.position.x = endObject.position.x;
                endVFX.position.y = endObject.position.y;
            }

        }
    }

    /**
     * Re-arms the bolt for reuse: clears the hidden and remove flags, picks the animation by
     * boltName, and restarts the timer with the new duration in seconds. The end effects spawn on
     * the next update.
     */
    public void setupBolt(GameObject start, GameObject end, String boltName, VFXData vfxData, float duration, int strength) {
        alpha = 255;
        isHidden = false;
        hidden = false;
        setRemove(false);
        if (Game.debugMode) {
            this.animation = new FrameAnimation(this);
            try {
                this.animation.addFrames(SpriteFrame.loadFrames("Images/lasers/animated/" + boltName + "/" + boltName), 150);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            this.animation.setAnimation(0, false, -1);
        } else {
            // Outside debug mode the animation comes from the cache, so boltName must be a key
            // loaded by loadLasers.
            this.animation = (Animation) BitmapCacher.laserAnimations.get(boltName);
        }
        boltVFX = vfxData;
        lifeTimer.setDurationSeconds(duration);
        lifeTimer.start();
        this.startObject = start;
        this.endObject = end;
        this.strength = strength;
    }

    @Override
    public void _deallocateClass() {
        // The flag blocks reentry if the base deallocation calls back into this method.
        if (!this.isDeallocating) {
            this.isDeallocating = true;
            super._deallocateClass();
            this.isDeallocating = false;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animNum) {
        super.onAdditiveVFXComplete(vfx, animNum);
        // Only the matching end effect is removed and cleared; the bolt itself stays alive.
        if (vfx.equals(startVFX)) {
            startVFX.setRemove(true);
            startVFX = null;
            return;
        }
        if (vfx.equals(endVFX)) {
            endVFX.setRemove(true);
            endVFX = null;
            return;
        }
    }

    @Override
    public void onDestroy() {
        if (startVFX != null) {
            startVFX.setRemove(true);
            startVFX = null;
        }
        if (endVFX != null) {
            endVFX.setRemove(true);
            endVFX = null;
        }
        // The start object is skipped when it is the Player; the end object has no such check.
        // EnemyCustomAnim endpoints take 6 - strength, so strength 2 deals 4, and any other object
        // takes 999.
        if (startObject != null && !(startObject instanceof Player)) {
            if (startObject instanceof EnemyCustomAnim)
                startObject.takeDamage(this, 6 - strength);
            else
                startObject.takeDamage(this, 999);

        }
        if (endObject != null) {
            if (endObject instanceof EnemyCustomAnim)
                endObject.takeDamage(this, 6 - strength);
            else
                endObject.takeDamage(this, 999);
        }
    }

    @Override
    public boolean onCollision(GameObject object) {
        return false;
    }

    @Override
    public void onVFXComplete(VFX vfx, int animNum) {
        super.onVFXComplete(vfx, animNum);
        // Same handling as the additive callback, for ordinary VFX.
        if (vfx.equals(startVFX)) {
            startVFX.setRemove(true);
            startVFX = null;
            return;
        }
        if (vfx.equals(endVFX)) {
            endVFX.setRemove(true);
            endVFX = null;
            return;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {
        // The blend functions are read before drawing and restored afterwards, so the colored draw
        // does not change later sprites.
        int color = spriteBatch.getBlendSrcFunc();
        int drawmode = spriteBatch.getBlendDstFunc();
        if (hidden) return;
        Point start = startObject.position;
        Point end = endObject.position;
        // Only the current frame of the current animation is drawn, stretched to span the bolt.
        Bitmap currentImage = animation.frames[animation.currentAnimation][animation.currentFrame].image;
        // The width is the endpoint distance divided by scaleX, so after scaling it spans the gap
        // exactly. With a distance of 300 and scaleX 1.5, the width is 200. The origin is the left
        // edge at half height, and the image is rotated by the angle from start to end.
        Bitmap.drawBitmapAtColored(spriteBatch, currentImage, start.x, start.y - currentImage.getHeight() / 2.0f, 0, -1, (int) (Utility.distanceBetween(start, end) * (1 / getScaleX())), currentImage.getHeight(), 0, currentImage.getHeight() / 2, (float) Utility.angleBetweenPoints(start, end), getScaleX(), getScaleY(), point, 255, 255, 255, 255);
        spriteBatch.setBlendFunction(color, drawmode);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch spriteBatch, Point point) {
        if (hidden) return;
        drawBounds(spriteBatch, point);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void update() {
        // Timer expiry only flags removal; the rest of this frame still runs unless the bolt is
        // hidden below.
        if (lifeTimer.advanceFrame()) {
            lifeTimer.stop();
            setRemove(true);
        }

        // The bolt is hidden and removed when an endpoint is missing, or when both endpoints are
        // at zero HP or below; one surviving endpoint keeps it visible.
        if (startObject == null || endObject == null) {
            hidden = true;
            setRemove(true);
        } else if (startObject.currentHP <= 0 && endObject.currentHP <= 0) {
            hidden = true;
            setRemove(true);
        }

        // A hidden bolt stops updating and painting until it is set up again.
        if (hidden) return;

        updateVFXPositions();
        animation.update();
        alpha -= alphaFadeRate;
        if (alpha < 0) alpha = 0;
    }
}

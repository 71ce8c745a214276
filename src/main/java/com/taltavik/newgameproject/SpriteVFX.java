/*
 * Runs short, pooled frame-animation effects. Static tables keyed by the hash of a normalized
 * sprite path hold frames, frame speeds, scale multipliers, fixed-rotation types and per-type
 * offsets. initVFXPool builds the pool and most tables, and loadFrames fills the frame table; both
 * run before spawning. spawn and spawnFromEntity take an instance from the pool, configure it in
 * initVFX and add it to PolygonMap. Each update moves the effect, optionally along a Spine bone,
 * and advances its animation. When the animation completes, the owner is notified and the effect
 * is flagged for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class SpriteVFX extends GameObject {

    /**
     * Preallocated with 20 instances in initVFXPool; the spawn methods return null when obtain
     * yields none.
     */
    public static ObjectPool vfxPool;

    /**
     * Per-type tables keyed by PlatformService.hashString of the normalized sprite path; the same
     * hash is the type passed to spawn.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFrames;
    public static DictionaryKeyValue<Integer, Integer> frameSpeeds;
    public static DictionaryKeyValue<Integer, Float> scales;
    public static DictionaryKeyValue<Integer, Integer> rotationTypes;
    /**
     * The offset tables are created at class load, unlike the others, and getOffsetX and
     * getOffsetY still check them for null. With the entries below, a fire_smoke effect spawned at
     * (100, 300) is placed at (100, 245).
     */
    public static DictionaryKeyValue<Integer, Integer> offsetsY = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Integer> offsetsX = new DictionaryKeyValue<>();
    public boolean active = false;
    public boolean deallocating = false;
    public boolean attached;
    /**
     * When true, update re-reads the bone's world position each frame. When false, a given bone
     * only sets the start position.
     */
    public boolean followBone;
    public Bone bone;
    public int loopCount;
    public Entity owner;

    public SpriteVFX() {
        super(433);
        initialize();
    }

    /**
     * Reads owner.drawOrder, so owner must be non-null here; spawn takes the draw order explicitly
     * and accepts a null owner.
     */
    public static SpriteVFX spawnFromEntity(int type, float posX, float posY, boolean followBone, final int loopCount,
                                            float rotation, float scale, boolean isAttached, float rColor,
                                            float gColor, float bColor, float aColor,
                                            Bone bone, Entity owner, int frameSpeed) {
        SpriteVFX vfx = (SpriteVFX) vfxPool.obtain(SpriteVFX.class);
        if (vfx == null) {
            Debug.logInfo("Sprite Pool Empty");
            return null;
        }
        vfx.initVFX(type, posX, posY, followBone, loopCount, rotation, scale, isAttached, rColor, gColor, bColor, aColor, bone, owner, frameSpeed, owner.drawOrder);
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public static SpriteVFX spawn(int type, float posX, float posY, boolean followBone, final int loopCount,
                                  float rotation, float scale, boolean isAttached, float rColor,
                                  float gColor, float bColor, float aColor,
                                  Bone bone, Entity owner, int frameSpeed, float drawOrder) {
        SpriteVFX vfx = (SpriteVFX) vfxPool.obtain(SpriteVFX.class);
        if (vfx == null) {
            Debug.logInfo("Sprite Pool Empty");
            return null;
        }
        vfx.initVFX(type, posX, posY, followBone, loopCount, rotation, scale, isAttached, rColor, gColor, bColor, aColor, bone, owner, frameSpeed, drawOrder);
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }


    /**
     * Guarded by vfxPool, so repeated calls leave existing tables untouched; exceptions are only
     * logged.
     */
    public static void initVFXPool() {
        try {
            if (vfxPool == null) {
                vfxPool = new ObjectPool();
                vfxPool.preallocate(SpriteVFX.class, 20);
                spriteFrames = new DictionaryKeyValue<>();
                frameSpeeds = new DictionaryKeyValue<>();
                rotationTypes = new DictionaryKeyValue<>();
                scales = new DictionaryKeyValue<>();

                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast1")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast2")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/smallBlast/smallBlast3")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium1")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium2")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium3")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/big/big1")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 700);
                frameSpeeds.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 700);

                offsetsX.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 0);
                offsetsY.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), -55);

                // Only a key's presence matters; initVFX never reads the stored value.
                rotationTypes.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1);
                rotationTypes.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1);

                // Multiplied by the spawn scale in initVFX. Every listed value is 1, which equals
                // the default for unlisted types.
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium1")), 1f);
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium2")), 1f);
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/medium/medium3")), 1f);
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/big/big1")), 1f);
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/gaint/gaint1")), 1f);
                scales.put(PlatformService.hashString(Utility.normalizePath("Images/Sprites/fire_smoke/fire_smoke")), 1f);
            }
        } catch (Exception e) {
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }

    }

    /**
     * Hashes the normalized path the same way the tables do, so the id matches the spawn type.
     * Skips loading when frames are already present or when spriteFrames does not exist yet; an
     * IOException is printed and nothing is stored.
     */
    public static void loadFrames(String fileName) {
        fileName = Utility.normalizePath(fileName);
        final int id = PlatformService.hashString(fileName);
        if (spriteFrames != null && spriteFrames.get(id) == null) {
            try {
                spriteFrames.put(id, SpriteFrame.loadFrames(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void animationEvent(int animIndex, float trackTime, String event) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    /**
     * Sound visibility tests only the position point, while areObjectBoundsInsideRect and
     * shouldUpdateObject return true unconditionally.
     */
    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        return rect.contains(position);
    }

    @Override
    public void deallocate() {
        this.owner = null;
    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    /**
     * Hands this instance back to the pool. A later obtain runs initVFX on it again, which resets
     * position, animation and the remove flag.
     */
    @Override
    public void onDestroy() {
        vfxPool.release(this);

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Draws the current frame centred on position, shifted by the camera point and pivoting on
        // the frame centre, with the rotation negated. In debug mode it also labels the frame with
        // its image path.
        Bitmap.drawFrameRotated(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame],
                position.x - animation.getFrameWidth() / 2 - point.x,
                position.y - animation.getFrameHeight() / 2 - point.y, animation.getFrameWidth() / 2,
                animation.getFrameHeight() / 2, getScaleX(), getScaleY(), -this.rotation);
        if (Debug.topLevelDebug) {
            Bitmap.drawText(polygonSpriteBatch, animation.frames[animation.currentAnimation][animation.currentFrame].image.path, position.x - animation.getFrameWidth() / 2 - point.x, position.y - animation.getFrameHeight() / 2 - point.y);
        }
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldRemove() {

        return super.shouldRemove();
    }

    @Override
    public void update() {
        // Bone tracking overwrites position each frame before the velocity and base-speed shifts,
        // so for bone-following effects those shifts never accumulate.
        if (followBone) {
            position.x = bone.getWorldX() + getOffsetX(type);
            position.y = bone.getWorldY() + getOffsetY(type);
        }
        position.x += velocity.x * deltaTime;
        animation.update();
        if (SimpleObject.getInstance() != null) {
            // Applies only when a SimpleObject instance exists. Example: baseSpeed.x of 120 with
            // deltaTime 0.5 moves position.x back by 60.
            position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
            position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around position, independent of frame size.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }

    /**
     * A customSpeed of -1 selects the table value. A missing entry makes unboxing the null Integer
     * throw, which triggers a second lookup with the hash of Images/Sprites/ plus the string
     * registered for the type's hash. If that also throws, the first exception is printed and -1
     * is returned. Any other customSpeed is returned unchanged.
     */
    public final int getFrameSpeed(int type, int customSpeed) {
        if (customSpeed == -1)
            try {
                return frameSpeeds.get(type);
            } catch (Exception e) {
                try {
                    return frameSpeeds.get(PlatformService.hashString("Images/Sprites/" + PlatformService.getStringByHash(type)));
                } catch (Exception ee) {
                    e.printStackTrace();
                }
            }
        return customSpeed;
    }


    /**
     * Missing entries mean no offset, so unlisted types sit exactly at the bone or spawn point.
     */
    public final float getOffsetX(int type) {
        if (offsetsX == null) return 0;
        if (offsetsX.get(type) != null) {
            return offsetsX.get(type);
        }
        return 0;
    }


    public final float getOffsetY(int type) {
        if (offsetsY == null) return 0;
        if (offsetsY.get(type) != null) {
            return offsetsY.get(type);
        }

        return 0;
    }

    /**
     * A non-null bone supplies the position even when followBone is false, and posX and posY are
     * then ignored.
     */
    public final void initVFX(int type, float posX, float posY, boolean followBone, final int loopCount,
                              float rotation, float scale, boolean isAttached, float rColor,
                              float gColor, float bColor, float aColor,
                              Bone bone, Entity owner, int frameSpeed, float drawOrder) {
        if (bone != null) {
            position.x = bone.getWorldX() + getOffsetX(type);
            position.y = bone.getWorldY() + getOffsetY(type);
        } else {
            position.x = posX + getOffsetX(type);
            position.y = posY + getOffsetY(type);
        }
        velocity.setXY(0, 0);

        this.followBone = followBone;
        this.bone = bone;

        this.type = type;

        // listed sprites keep the given rotation, all others get a random one
        if (rotationTypes.get(type) != null) {
            this.rotation = rotation;
        } else {
            this.rotation = PlatformService.randomIntBelow(360);
        }

        // Example: medium1, whose table value is 1, spawned with scale 1.5 gives 1.5; an unlisted
        // type uses a base of 1.
        float baseScale = scales.get(type) != null ? scales.get(type) : 1f;

        this.setScale(baseScale * scale);
        this.attached = isAttached;
        this.owner = owner;
        this.drawOrder = drawOrder;

        SpriteFrame[] f = spriteFrames.get(type);

        if (f == null) {
            Debug.logInfo("SPRITE NOT LOADED: " + PlatformService.getStringByHash(type));
        }

        this.animation = new FrameAnimation(this);
        ((FrameAnimation) animation).addFrames(f, getFrameSpeed(type, frameSpeed));
        this.animation.setAnimation(0, true, loopCount);
        this.tintColor.set(rColor, gColor, bColor, aColor);
        this.updateObjectBounds();
        this.setVolume();
        // Clears the flag that removeVFX set during this instance's previous use from the pool.
        this.setRemove(false);
        final int currentViewID = GameManager.currentView.viewId;
        this.isGUIEntity = currentViewID != 500 && currentViewID != 524;
        this.loopCount = loopCount;
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag stops re-entry: if owner._deallocateClass reaches back into this
        // effect, the nested call returns at once. Deallocating an effect also deallocates its
        // owner.
        if (deallocating) return;
        deallocating = true;
        if (this.owner != null) this.owner._deallocateClass();
        this.owner = null;
        this.bone = null;
        if (animation != null) animation.deallocate();
        this.animation = null;
        this.animation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void animationStateComplete(int id) {
        // The owner is told before the remove flag is set, so it still sees a live effect; the
        // return to the pool happens later in onDestroy.
        if (owner != null) {
            owner.onSpriteVFXComplete(this, id);
        }
        removeVFX();
    }


    private void removeVFX() {
        this.setRemove(true);
    }
}

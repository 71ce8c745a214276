/*
 * A button driven by a Spine skeleton. Its bounds come from the skeleton's collision shape rather
 * than a bitmap size, and it plays four named animations for appearing, idle, pressed and release.
 * The skeleton reports finished animations to animationStateCompleteOfSkeleton, which chains the
 * appear animation into idle and calls the listener when the animations in slots 2 and 3 end.
 * contains starts the pressed animation on a hit, so the listener is told only after that
 * animation finishes. update has to run every frame to advance the skeleton and refresh the
 * collision shape.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class GUIObjectAnimated extends GUIObject implements AnimationEventListener {

    /**
     * Four hashed animation names indexed by the OB_STATE constants. -999 marks a missing name and
     * means the setup pose.
     */
    public int[] animIndices;
    public SpineSkeleton skeleton;
    public String label;
    public int animState;
    public int currentAnimation;
    /**
     * While positive, draw shows nothing and update only counts down by 16.6666 per call, so a
     * value of 100 holds the object back for 7 update calls.
     */
    public float delayTimer = 0.0f;
    public CollisionSpine collision;
    /**
     * A bit set of the UMB_BONE values that chooses which of attachBone's location, rotation and
     * scale the root bone copies in update.
     */
    public short boneFlags = 0;
    public Bone attachBone;
    static final int UMB_BONE_LOCATION = 4;
    static final int UMB_BONE_ROTATION = 8;
    static final int UMB_BONE_SCALE = 16;
    public int levelNumber;
    /**
     * Found by the bone name levelNumber. It is null when the skeleton has no such bone, and then
     * the level number is not drawn.
     */
    public Bone levelBone;

    public GUIObjectAnimated(int id) {
        super(id);
    }

    /**
     * Builds a new skeleton from the resources. x and y are truncated to int before positioning.
     */
    public static GUIObjectAnimated create(int tag, SkeletonResources b, float x, float y, String[] anims, GUIObjectEventListener listener) {
        GUIObjectAnimated object = new GUIObjectAnimated(tag);
        SpineSkeleton skeleton = new SpineSkeleton(null, b);
        init(skeleton, (int) x, (int) y, anims, listener, object);
        return object;
    }

    /**
     * The order matters: skeleton and collision must exist before setPosition, because the
     * overridden setPosition reads both. The listener is assigned only after the first animation
     * has started.
     */
    public static void init(SpineSkeleton skeleton, int x, int y, String[] anims, GUIObjectEventListener listener, GUIObjectAnimated obj) {
        obj.skeleton = skeleton;
        obj.collision = new CollisionSpine(obj.skeleton.skeleton);
        obj.skeleton.update();
        obj.collision.updateBounds();
        obj.visible = true;
        skeleton.setEventListener(obj);
        obj.setAnimations(anims);
        obj.playAnimation(OB_STATE_ANIM_TRANS);
        obj.listener = listener;
        obj.setPosition(x, y);
        obj.update();
        obj.levelBone = skeleton.skeleton.findBone("levelNumber");
    }

    /**
     * Runs the same steps as init but never sets visible.
     */
    public static GUIObjectAnimated createWithSkeleton(int tag, SpineSkeleton skeleton, float x, float y, String[] anims, GUIObjectEventListener listener) {
        GUIObjectAnimated object = new GUIObjectAnimated(tag);
        object.skeleton = skeleton;
        object.collision = new CollisionSpine(object.skeleton.skeleton);
        object.skeleton.update();
        object.collision.updateBounds();
        skeleton.setEventListener(object);
        object.setAnimations(anims);
        object.playAnimation(OB_STATE_ANIM_TRANS);
        object.listener = listener;
        object.setPosition((int) x, (int) y);
        object.update();
        object.levelBone = skeleton.skeleton.findBone("levelNumber");
        return object;
    }

    /**
     * -999 stands for a missing animation name and resets the skeleton to its setup pose instead
     * of playing anything.
     */
    private void setAnimation(int anim, boolean loop) {
        if (anim == -999) {
            skeleton.skeleton.setToSetupPose();
        } else {
            skeleton.setAnimation(anim, loop);
        }
        currentAnimation = anim;
    }

    @Override
    public float getX2() {
        return posX;
    }

    @Override
    public float getY2() {
        return posY;
    }

    /**
     * Draws the skeleton, then the collision debug shape at a zero offset, then the optional label
     * at the left edge and the centre height.
     */
    @Override
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (delayTimer > 0) {
            return;
        }
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        if (label != null) {
            Bitmap.drawText(polygonSpriteBatch, label, left, getY2());
        }
    }

    @Override
    public void drawBounds(PolygonSpriteBatch polygonSpriteBatch) {

    }

    /**
     * After the skeleton moves, the bounds are taken from the collision shape and truncated to
     * whole numbers. width, height and scale play no part here.
     */
    @Override
    public void setPosition(float x, float y) {
        this.posX = x;
        this.posY = y;
        skeleton.skeleton.setPosition(x, y);
        collision.updateBounds();
        left = (int) collision.getMinX();
        right = (int) collision.getMaxX();
        top = (int) collision.getMinY();
        bottom = (int) collision.getMaxY();
    }

    /**
     * Scales only the root bone. left, right, top and bottom are refreshed only when setPosition
     * runs again.
     */
    @Override
    public void setScale(float val) {
        skeleton.skeleton.getRootBone().setScale(val, val);
    }

    @Override
    public void nextFrame() {
    }

    /**
     * Bones are copied before skeleton.update so the attached values go into this frame's pose.
     * While the current animation is the setup pose (-999), neither the skeleton nor the collision
     * is advanced.
     */
    @Override
    public void update() {
        if (delayTimer > 0) {
            delayTimer -= 16.6666f;
            return;
        }
        if (boneFlags != 0 && attachBone != null) {
            if ((boneFlags & UMB_BONE_LOCATION) != 0) {
                skeleton.skeleton.getRootBone().setPosition(attachBone.getX(), attachBone.getY());
            }
            if ((boneFlags & UMB_BONE_ROTATION) != 0) {
                skeleton.skeleton.getRootBone().setRotation(attachBone.getRotation());
            }
            if ((boneFlags & UMB_BONE_SCALE) != 0) {
                skeleton.skeleton.getRootBone().setScale(attachBone.getScaleX(), attachBone.getScaleY());
            }
        }
        if (currentAnimation != -999) {
            skeleton.update();
            collision.updateBounds();
        }
    }

    /**
     * Centres the text on x, y using the measured width divided by 1.7 and half the line height,
     * both scaled. For example, a 34 px string at scale 2 starts 40 px left of x.
     */
    public final void drawLabel(PolygonSpriteBatch polygonSpriteBatch, String str, float x, float y, GameFont font, float scale, int r, int g, int b) {
        font.drawWithColor(str, polygonSpriteBatch, x - (font.measureWidth(str) / 1.7f) * scale, y - (font.getLineHeight() / 2.0f) * scale, r, g, b, 255, scale);
    }

    public void onComplete() {

    }

    /**
     * The level number is drawn only for levels up to the last unlocked one, in white at scale 2,
     * at the world position of levelBone.
     */
    public void drawWithLevelNumber(PolygonSpriteBatch polygonSpriteBatch, GameFont font) {
        if (delayTimer > 0) {
            return;
        }
        SpineSkeleton.drawSkeleton(polygonSpriteBatch, skeleton.skeleton);
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        if (label != null) {
            Bitmap.drawText(polygonSpriteBatch, label, left, getY2());
        }
        // every fifth level number is not drawn
        if (levelBone != null && levelNumber <= LevelInfo.getLastUnlockedLevel() && levelNumber % 5 != 0) {
            drawLabel(polygonSpriteBatch, levelNumber + "", levelBone.getWorldX(), levelBone.getWorldY(), font, 2.0f, 255, 255, 255);
        }
    }

    /**
     * Expects at least four entries. Each non-null name is hashed with PlatformService.hashString
     * so it can be compared with the indices the skeleton reports when an animation completes, and
     * null becomes -999.
     */
    public int[] setAnimations(String[] strings) {
        animIndices = new int[]{strings[0] != null ? PlatformService.hashString(strings[0]) : -999, strings[1] != null ? PlatformService.hashString(strings[1]) : -999, strings[2] != null ? PlatformService.hashString(strings[2]) : -999, strings[3] != null ? PlatformService.hashString(strings[3]) : -999};

        return animIndices;
    }

    public static final int OB_STATE_ANIM_TRANS = 0;
    public static final int OB_STATE_NORMAL = 1;
    public static final int OB_STATE_ANIM_PRESSED = 2;
    public static final int OB_STATE_ANIM_PRESSED_RELEASE = 3;

    /**
     * Only the idle state loops. An unknown id still sets animState but plays nothing.
     */
    public void playAnimation(int id) {
        this.animState = id;
        switch (id) {
            case OB_STATE_ANIM_TRANS:
                setAnimation(animIndices[OB_STATE_ANIM_TRANS], false);
                break;
            case OB_STATE_NORMAL:
                setAnimation(animIndices[OB_STATE_NORMAL], true);
                break;
            case OB_STATE_ANIM_PRESSED:
                setAnimation(animIndices[OB_STATE_ANIM_PRESSED], false);
                break;
            case OB_STATE_ANIM_PRESSED_RELEASE:
                setAnimation(animIndices[OB_STATE_ANIM_PRESSED_RELEASE], false);
                break;
        }
    }

    /**
     * Ignores visible and has side effects: every hit restarts the pressed animation and plays the
     * button sound, so even a check that is not a touch triggers both.
     */
    @Override
    public boolean contains(int x, int y) {
        boolean collide = collision.containsPoint(x, y);
        if (collide) {
            playAnimation(GUIObjectAnimated.OB_STATE_ANIM_PRESSED);
            Game.playButtonSound();
        }
        return collide;
    }

    /**
     * Drops the references without disposing them and leaves the inherited bitmaps untouched.
     * unload is the path that releases the skeleton and the collision.
     */
    @Override
    public void deallocate() {
        // Deallocate variables specific to GUIObjectAnimated
        collision = null;
        skeleton = null;
    }

    @Override
    public int getId() {
        return objectId;
    }

    public boolean disposing2 = false;

    /**
     * Uses its own disposing2 flag, so the base unload, which checks disposing, still runs from
     * here. The skeleton and collision are released before the bitmap cleanup.
     */
    @Override
    public void unload() {
        if (disposing2) {
            return;
        }
        disposing2 = true;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        if (collision != null) {
            collision.release();
        }
        collision = null;
        attachBone = null;
        animIndices = null;
        super.unload();
        disposing2 = false;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {

    }

    /**
     * Matches the finished animation by its hashed index. Slot 0 hands over to idle, and slot 1
     * does nothing. Slot 2 calls onReleased, returns to idle and runs onComplete. Slot 3 calls
     * onPressed.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animIndex) {
        if (animIndex == animIndices[0]) {
            playAnimation(GUIObjectAnimated.OB_STATE_NORMAL);
        } else if (animIndex == animIndices[1]) {

        } else if (animIndex == animIndices[2]) {
            if (listener != null) {
                listener.onReleased(this);
            }
            playAnimation(GUIObjectAnimated.OB_STATE_NORMAL);
            onComplete();
        } else if (animIndex == animIndices[3]) {
            if (listener != null) {
                listener.onPressed(this);
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animIndex) {

    }

}

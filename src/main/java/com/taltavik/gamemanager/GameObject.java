/*
 * Abstract base for gameplay entities built on Entity that carry a skeleton animation, an optional
 * additive animation, a collision shape and an optional tutorial panel. Subclasses supply
 * resetGameObject, which resetEntity calls, and onCollision. Bounds come from the animation frame
 * size, or from the collision size when there is no animation. shouldUpdateObject combines those
 * bounds with parent, pathway and cinematic checks. Debris bones are registered lazily by
 * generateDebris from skeleton events whose names contain "debris", so spawnDebris does nothing
 * until generateDebris has run.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

public abstract class GameObject extends Entity {
    protected boolean canPlayerRide;
    public boolean canMoveForward;
    public boolean canPlayerIgnore;
    public float jumpSpeedY;
    public float jumpSpeedX;

    public Collision collision;
    public boolean isSolidBody;
    public int movingDirection = 1;

    public float range;
    public float rangeY;

    public boolean platform_ignorePlayer;
    public boolean platform_canBeSkipped;

    public float gravity;
    public float maxVelocityY;

    public Animation additiveAnimation;
    public TutorialPanel showTutorial;
    public boolean isImmune;
    public float movementAngle;
    public int standloop;
    public int attackloop;

    public boolean collidedWithAirstrike;

    /**
     * Re-entrancy guard for _deallocateClass; it stays set while teardown runs, so a nested call
     * on this object returns at once.
     */
    boolean blockDeallocation = false;
    /**
     * Created at the first debris event seen by generateDebris; it stays null, making spawnDebris
     * a no-op, when the skeleton has no such event.
     */
    private DebrisManager debrisManager;

    public int facingDirection = 1;

    @Override
    public void updateFromParent(float dx, float dy, float deltaAngle, float sin, float cos) {
        // No translation and no rotation skips the parent update and the bounds refresh.
        if (deltaAngle == 0 && dy == 0 && dx == 0) {
            return;
        }
        super.updateFromParent(dx, dy, deltaAngle, sin, cos);
        // Collision bounds are cached, so they are refreshed after the parent moves or rotates
        // this object; otherwise overlap tests would use the old placement.
        if (collision != null) {
            collision.updateBounds();
        }
    }

    public GameObject(int id, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // The facing comes from the sign of the horizontal map scale, while the scale is stored as
        // absolute values, so a mirrored placement still gets a positive scale.
        facingDirection = Utility.signOf(entityMapInfo.scale[0]);
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        gameObject = this;
        ID = id;
    }

    public GameObject(int id) {
        this.gameObject = this;
        this.facingDirection = 1;
        this.ID = id;
    }

    /**
     * Draws the text at the object's position, offset on y by yOff, relative to the camera point.
     */
    public void drawString(PolygonSpriteBatch polygonSpriteBatch, String str, int yOff, Point cam) {
        Bitmap.drawTextAt(polygonSpriteBatch, str, this.position.x, this.position.y + yOff, cam);
    }

    @Override
    public void createBubblesObj() {
        // Bubbles are created only on water levels, never for GUI entities, and only when the bone
        // lookup finds a bone; the generator is added to the map's entity list.
        if(isGUIEntity){
            return;
        }
        if (!LevelInfo.isWaterLevel()) {
            return;
        }
        Bone boneForBubbles = getBoneForBubbles();
        if (boneForBubbles == null) {
            return;
        }
        PolygonMap.getInstance().entityList.add(new BubbleGenerator(this, boneForBubbles));
    }

    /**
     * Subclasses can override this to choose another bone; returning null disables bubbles.
     */
    public Bone getBoneForBubbles() {
        return findBone("bubbles");
    }

    public abstract void resetGameObject();

    /**
     * The damage amount is the source entity's own damage value.
     */
    public final void takeDamage(Entity entity) {
        takeDamage(entity, entity.damage);
    }

    @Override
    public void printSkeletonSounds() {
        if (animation != null && animation.skeleton != null) {
            this.animation.skeleton.logLoopedSounds();
        }
    }

    /**
     * Walks every event defined in the skeleton data and hands each debris event's string payload
     * to the manager. It requires animation and its skeleton to be non-null.
     */
    public void generateDebris() {
        Iterator<EventData> it = animation.skeleton.skeleton.getData().getEvents().iterator();
        while (it.hasNext()) {
            EventData next = it.next();
            if (next.getName().contains("debris")) {
                if(debrisManager == null){
                    debrisManager = new DebrisManager();
                }
                debrisManager.registerBones(next.getString(), animation);
            }
        }
    }

    /**
     * By default damage is ignored; subclasses that can be hurt override this.
     */
    public void takeDamage(Entity entity, float f) {
    }

    /**
     * Passes the name prefix on to the manager; it does nothing until generateDebris has
     * registered bones.
     */
    public void spawnDebris(String nameStartWith) {
        if (debrisManager != null) {
            debrisManager.spawnDebris(nameStartWith, animation);
        }
    }

    public abstract boolean onCollision(GameObject gameObject);


    /**
     * Returns null when there is no animation or skeleton, so callers must check the result.
     */
    public final Bone findBone(String str) {
        Animation animation;
        if (this.animation != null && (animation = this.animation) != null && animation.skeleton != null) {
            return this.animation.skeleton.skeleton.findBone(str);
        }
        return null;
    }

    @Override // com.taltavik.gamemanager.Entity
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        // Each owned part is released and its field nulled before the base teardown, so later
        // reads see null rather than a released object; the flag is cleared at the end.
        blockDeallocation = true;
        Animation animation = this.animation;
        if (animation != null) {
            animation._deallocateClass();
        }
        this.animation = null;
        Animation animation2 = this.additiveAnimation;
        if (animation2 != null) {
            animation2._deallocateClass();
        }
        this.additiveAnimation = null;
        Collision collision = this.collision;
        if (collision != null) {
            collision.release();
        }
        this.collision = null;
        TutorialPanel tutorialPanel = this.showTutorial;
        if (tutorialPanel != null) {
            tutorialPanel._deallocateClass();
        }
        this.showTutorial = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override // com.taltavik.gamemanager.Entity
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Strict overlap: edges that only touch do not count, and top is the smaller y, as
        // updateObjectBounds sets it.
        if (this.left < rect.right && this.right > rect.left && this.top < rect.bottom && this.bottom > rect.top) {
            return true;
        }
        return false;
    }

    /**
     * Assumes both animation and collision are non-null.
     */
    public void updateAnimAndCollOnReset(){
        animation.update();
        collision.updateBounds();
    }

    @Override // com.taltavik.gamemanager.Entity
    public void clearCollisions() {
        // Empties the hit list of the spine bounding box so that hits recorded earlier are
        // dropped.
        Collision collision = this.collision;
        if (collision != null && collision.spineAABB != null) {
            this.collision.spineAABB.hitChildren.clear();
        }
    }

    @Override // com.taltavik.gamemanager.Entity
    public void deallocateGameObject() {
        // Unlike _deallocateClass, this keeps the animation and collision fields set after their
        // deallocate calls; only showTutorial is dropped.
        Animation animation = this.animation;
        if (animation != null) {
            animation.deallocate();
        }
        Collision collision = this.collision;
        if (collision != null) {
            collision.deallocate();
        }
        Animation animation2 = this.additiveAnimation;
        if (animation2 != null) {
            animation2.deallocate();
        }
        // This reads the same collision field as above, so it is skipped when already deallocated.
        Collision collision2 = this.collision;
        if (collision2 != null && collision2 != collision) {
            collision2.deallocate();
        }
        this.showTutorial = null;
    }

    @Override
    public void resetAnimations() {
        if (this.animation != null) {
            // Only the main animation's index is reset to 0; the additive animation is left as it
            // is.
            this.animation.currentAnimation = 0;
        }
    }

    @Override
    public void resetEntity() {
        resetGameObject();
    }

    @Override // com.taltavik.gamemanager.Entity
    public boolean shouldUpdateObject(Rect rect) {
        // Objects owned by a wave always update. Otherwise the object updates if its parent does
        // (when the parent ID is not -1), if its pathway or its cinematic overlaps the rect, or if
        // its own bounds overlap it.
        if (this.parentWave != null) {
            return true;
        }
        boolean shouldUpdateObject = this.parent.ID != -1 ? this.parent.shouldUpdateObject(rect) : false;
        // The pathway test runs only when the parent check has not already decided.
        boolean pathInMap = !shouldUpdateObject && this.pathWay != null ? isPathInMap(rect) : false;
        boolean cinematicInMap = this.currentEntityTimeLineManager != null
                ? this.currentEntityTimeLineManager.cinematic.shouldUpdateObject(rect) : false;
        return shouldUpdateObject || pathInMap || cinematicInMap || areObjectBoundsInsideRect(rect);
    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    @Override
    public boolean isCollisionWith(Collision collision) {
        // Assumes this object's collision is non-null.
        return this.collision.overlaps(collision);
    }

    /**
     * Same strict overlap rule as areObjectBoundsInsideRect, applied to the pathway's box.
     */
    public boolean isPathInMap(Rect rect) {
        return this.pathWay.left < rect.right && this.pathWay.right > rect.left && this.pathWay.top < rect.bottom && this.pathWay.bottom > rect.top;
    }


    @Override
    public void onExternalEvent(int type, Entity entity) {
        super.onExternalEvent(type, entity);
        // External event type 10 applies damage from the sender, using the sender's damage value.
        if (type == 10) {
            takeDamage(entity);
        }
    }

    @Override
    public void updateObjectBounds() {
        Animation animation = this.animation;
        if (animation != null) {
            this.left = this.position.x - animation.getFrameWidth() * getScaleX() / 2.0f;
            this.right = this.position.x + this.animation.getFrameWidth() * getScaleX() / 2.0f;
            this.top = this.position.y - this.animation.getFrameHeight() * getScaleY() / 2.0f;
            this.bottom = this.position.y + this.animation.getFrameHeight() * getScaleY() / 2.0f;
        } else if (this.collision != null) {
            this.left = this.position.x - this.collision.getWidth() * getScaleX() / 2.0f;
            this.right = this.position.x + this.collision.getWidth() * getScaleX() / 2.0f;
            this.top = this.position.y - this.collision.getHeight() * getScaleY() / 2.0f;
            this.bottom = this.position.y + this.collision.getHeight() * getScaleY() / 2.0f;
        }
    }
}

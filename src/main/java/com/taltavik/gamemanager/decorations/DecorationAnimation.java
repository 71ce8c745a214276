/*
 * Places a Spine skeleton decoration from map data and shifts it by depth-based parallax. The
 * constructor must run initSkeleton before initFromMapInfo and createCollision, because those
 * steps read the skeleton and the current animation. initFromMapInfo turns map attributes into
 * scale, bounds, frame rate, parallax factor and activation state. Each update follows an optional
 * parent bone, records the position in previousPosition, offsets the skeleton toward or away from
 * the camera centre, and pushes flip, scale and rotation onto the root bone. Cinematic and switch
 * events toggle the visible and activated flags that paint checks before drawing.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DecorationAnimation extends Entity {
    public SkeletonResources skeletonResources;

    public boolean lockX;
    public boolean lockY;
    public float parallaxFactor;
    public float skeletonWidth;
    public float skeletonHeight;
    public CollisionSpine collisionSpine;
    public boolean disabled;
    public float baseLeft;
    public float baseRight;
    public float baseTop;
    public float baseBottom;
    public int frameRate;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public String[] hideConditions;
    public boolean visible;

    public boolean activated;
    public boolean deallocated = false;
    public boolean ignoreDeltaTime;
    public int updateCount = 0;

    public int drawOrder;
    public Point previousPosition;
    /**
     * Scale is stored as an absolute value, and the sign of the horizontal map scale is kept
     * separately in drawOrder by the constructor. This method needs a built skeleton, because
     * setAnimationByName, checkAdditiveBlend and updateSize all read the animation.
     */
    public final void initFromMapInfo(SkeletonResources resources, EntityMapInfo entityMapInfo) {
        setScale(Math.abs(entityMapInfo.scale[0]), Math.abs(entityMapInfo.scale[1]));
        // Only the exact lowercase "true" locks an axis. The Boolean.parseBoolean attributes below
        // accept any letter case.
        lockX = entityMapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = entityMapInfo.attributes.getOrDefault("lockY", "false").equals("true");

        // Inverted attribute: the decoration rotates with its parent bone unless
        // dontRotateWithParentBone is true.
        rotateWithParentBone = !Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));

        setAnimationByName(resources, entityMapInfo);

        checkAdditiveBlend();
        updateSize();

        // Bounds are centred on the map position and use the scaled frame size. For example,
        // x=100, width 40 and scale 2 give left 60 and right 140.
        left = baseLeft = entityMapInfo.position[0] - (skeletonWidth / 2 * Math.abs(entityMapInfo.scale[0]));
        right = baseRight = entityMapInfo.position[0] + (skeletonWidth / 2 * Math.abs(entityMapInfo.scale[0]));
        top = baseTop = entityMapInfo.position[1] - (skeletonHeight / 2 * Math.abs(entityMapInfo.scale[1]));
        bottom = baseBottom = entityMapInfo.position[1] + (skeletonHeight / 2 * Math.abs(entityMapInfo.scale[1]));
        // moveWithPlayer overwrites the depth stored in the map info itself, so the depth margin
        // and parallax factor below use the new value.
        if (entityMapInfo.attributes.containsKey("moveWithPlayer")) {
            entityMapInfo.position[2] = Float.parseFloat(entityMapInfo.attributes.get("moveWithPlayer"));
            position.z = entityMapInfo.position[2];
        }

        ignoreParentBoneScale = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("ignoreParentBoneScale", "false"));
        if (entityMapInfo.attributes.containsKey("frameRate")) {
            // A value that is not an integer makes Integer.parseInt throw NumberFormatException.
            frameRate = Integer.parseInt(entityMapInfo.attributes.get("frameRate"));
        } else {
            frameRate = 1;
        }

        // Widen the bounds of layers with depth so they stay active while parallax shifts them
        if (Math.abs(entityMapInfo.position[2]) <= 1000) {
            // The margin grows as z/(1000-z). For example, z=500 gives a factor of 1, which adds
            // half of (GameManager.screenWidth*2.2 + scaled width). A depth of exactly 1000 divides
            // by zero and gives infinite bounds.
            left -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenWidth * 2.2f + skeletonWidth * getScaleX()) / 2);
            right += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenWidth * 2.2f + skeletonWidth * getScaleX()) / 2);
            top -= Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenHeight * 2.2f + skeletonHeight * getScaleY()) / 2);
            bottom += Math.abs(entityMapInfo.position[2]) / (1000 - Math.abs(entityMapInfo.position[2])) * ((GameManager.screenHeight * 2.2f + skeletonHeight * getScaleY()) / 2);
        }

        // Depths within ±20 get no parallax. Otherwise the factor is -z/1000. For z=200 the factor
        // is -0.2, so the skeleton is pushed away from the camera centre by a fifth of its
        // distance. For z=-200 it moves a fifth of the way toward the centre.
        if (Math.abs(entityMapInfo.position[2]) > 20) {
            parallaxFactor = -entityMapInfo.position[2] / 1000;
        } else {
            parallaxFactor = 0;
        }

        // The visible value set here is replaced in the constructor by the "visible" attribute, so
        // a decoration can be active but undrawn.
        visible = activated = entityMapInfo.attributes.getOrDefault("activate", "true").equals("true");
    }


    /**
     * The ID is fixed at 99913 for every plain animated decoration; the moving subclass overwrites
     * it.
     */
    public DecorationAnimation(SkeletonResources r, EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        ID = 99913;
        previousPosition = new Point(position);
        initSkeleton(r);
        initFromMapInfo(r, entityMapInfo);


        createCollision();


        String hideConditionString = entityMapInfo.attributes.get("hideCondition");
        if (hideConditionString != null) {
            hideConditions = (Utility.splitString(hideConditionString, "\\|"));
        }

        if(entityMapInfo.attributes.containsKey("mixing"))
        {
            String mixingData = entityMapInfo.attributes.get("mixing");
            applyMixing(mixingData);
        }

        // Scale was stored as an absolute value, so only this sign remembers a mirrored placement.
        // applySkeletonState flips the skeleton when it is -1.
        drawOrder = Utility.signOf(entityMapInfo.scale[0]);
        visible = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("visible", "true"));
        ignoreDeltaTime = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("ignoreDeltaTime","false"));

    }

    /**
     * Sets one mix time for every ordered pair of skeleton animations, including each animation
     * with itself, so n animations make n² calls. A mix time that is not a number throws
     * NumberFormatException.
     */
    private void applyMixToAll(String mixData) {
        float mixTime = Float.parseFloat(mixData);
        Array<Animation> animations = animation.skeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation1 = animations.get(i);
            for (int j = 0; j < animations.size; j++) {
                Animation animation2 = animations.get(j);
                animation.skeleton.setMixByAnimation(animation1, animation2, mixTime);
            }
        }
    }

    /**
     * Entries are separated by "|". Each is either "from,to,seconds" or "all,seconds", for example
     * "walk,run,0.2|all,0.1". An "all" entry stops processing of any entries after it. Any other
     * shape is logged and skipped.
     */
    private void applyMixing(String mixingData) {
        String mixes[] = mixingData.split("\\|");
        for (int i = 0; i < mixes.length; i++) {
            String data[] = mixes[i].split(",");
            if (data.length == 3) {
                animation.skeleton.setMixByName(data[0], data[1], Float.parseFloat(data[2]));
            } else if (data.length == 2 && data[0].equals("all")) {
                applyMixToAll(data[1]);
                break;
            } else {
                GameError.logError("Error in Mixing: " + this.name);
            }
        }
    }

    /**
     * Re-applies the animation named by animToSet in the map info, which the defaultAnim switch
     * event can change. The null argument is harmless because setAnimationByName does not read its
     * resources parameter.
     */
    public void activate() {
        visible = activated = true;
        setAnimationByName(null, entityMapInfo);
    }

    public void createCollision() {
        collisionSpine = new CollisionSpine(animation.skeleton.skeleton);
    }

    @Override
    public void resetEntity() {


    }

    public void deactivate() {
        visible = activated = false;
    }


    /**
     * Exceptions while building the skeleton are caught and printed, so construction carries on to
     * initFromMapInfo.
     */
    public void initSkeleton(SkeletonResources r) {
        skeletonResources = r;
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, r));
            animation.skeleton.skeletonPath = r.path;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tint is set after the draw call, so a changed tintColor shows from the following paint.
     */
    public void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point cameraShakeDelta) {
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraShakeDelta);
        if(tintColor != null){
            animation.skeleton.skeleton.setColor(tintColor);
        }
    }

    /**
     * The parallax offset is added only to the skeleton's placement. The entity's own position
     * stays unshifted, so children and bound tests keep using the map coordinates.
     */
    public void setSkeletonPosition(float x, float y, float moveVectorX, float moveVectorY) {
        animation.skeleton.skeleton.setX(x + moveVectorX);
        animation.skeleton.skeleton.setY(y + moveVectorY);
    }


    /**
     * The deallocated flag stops re-entry while the cleanup below, including the super call, is
     * running. It is cleared at the end, so a later call runs the whole sequence again.
     */
    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;

        if (animation != null)
            animation.deallocate();
        animation = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;

        if (previousPosition != null)
            previousPosition.dispose();
        previousPosition = null;

        if (collisionSpine != null)
            collisionSpine.release();
        collisionSpine = null;

        super._deallocateClass();


        deallocated = false;
    }

    public void checkAdditiveBlend()
    {
        // Check if Entity has Additive Blend.
        Array<Slot> slots=animation.skeleton.skeleton.getSlots();
        for(int i=0;i <slots.size;i++)
        {
            Slot s=slots.get(i);
            if(s.getData().getBlendMode()== BlendMode.additive)
            {
                isAdditiveAnim=true;
                break;
            }
        }
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Applies the same parallax shift that update gives the skeleton, but measures it from
        // this rect's centre instead of the camera centre.
        float offsetX = (rect.getMidX() - previousPosition.x) * (lockX ? 0 : parallaxFactor);
        float offsetY = (rect.getMidY() - previousPosition.y) * (lockY ? 0 : parallaxFactor);

        // GUI entities are always treated as inside the rect. For the others, the strict
        // comparisons mean bounds that only touch an edge do not count as overlapping.
        if(isGUIEntity) {
            return true;
        } else {
            return left + offsetX < rect.right && right + offsetX > rect.left && top + offsetY < rect.bottom && bottom + offsetY > rect.top;
        }
    }

    /**
     * A missing or empty animToSet becomes "default". If the hashed name is rejected with
     * IllegalArgumentException, "default" is tried. If that is also rejected, the current
     * animation stays. The animation is set without looping (false, -1) and is then advanced once.
     */
    public void setAnimationByName(SkeletonResources s, EntityMapInfo entityMapInfo) {
        String animationName = entityMapInfo.attributes.getOrDefault("animToSet", "default");
        animationName = animationName.equals("") ? "default" : animationName;

        try {
            animation.setAnimation(PlatformService.hashString(animationName), false, -1);
            animation.update();
        } catch (IllegalArgumentException e) {
            try {
                animation.setAnimation(PlatformService.hashString("default"), false, -1);
                animation.update();
            } catch (IllegalArgumentException e2) {
            }
        }
    }

    /**
     * Reads the frame size of the current animation, so it gives the right size only after
     * setAnimationByName has run.
     */
    public void updateSize() {
        skeletonWidth = animation.getFrameWidth();
        skeletonHeight = animation.getFrameHeight();
    }
    @Override
    public float getBottomWithParallax()
    {
        // These four getters take the offset from the map's update rect and the current position,
        // while the bound tests use previousPosition.
        float offset= (PolygonMap.updateRect.getMidY() - position.y) * (lockY ? 0 : parallaxFactor);
        return bottom+offset;
    }
    @Override
    public float getLeftWithParallax()
    {
        float offset= (PolygonMap.updateRect.getMidX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left+offset;
    }
    @Override
    public float getRightWithParallax()
    {
        float offset= (PolygonMap.updateRect.getMidX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right+offset;
    }
    @Override
    public float getTopWithParallax()
    {
        float offset= (PolygonMap.updateRect.getMidY() - position.y) * (lockY ? 0 : parallaxFactor);
        return top+offset;
    }

    /**
     * The skeleton is updated only after the flip, root scale and rotation are set, so the new
     * transform reaches it in this frame. Collision bounds are refreshed here only for GUI
     * entities.
     */
    public void applySkeletonState(){
        animation.skeleton.skeleton.setFlipX(drawOrder==-1);
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);
        animation.skeleton.update();

        animation.setOffset(position.x,position.y);
                if(isGUIEntity)
        {
            if(collisionSpine!=null)
            {
                collisionSpine.updateBounds();
            }
        }

    }

    public boolean isPathInMap(Rect boundRect) {
        // Overlap test of the path's bounds against the rect, with getLeft()+getWidth() as the
        // right edge and strict comparisons.
        return pathWay.left < boundRect.getLeft() + boundRect.getWidth() &&
                pathWay.right > boundRect.getLeft() &&
                pathWay.top < boundRect.getBottom() &&
                pathWay.bottom > boundRect.getTop();
    }

    @Override
    public void onCinematicEvent(String event, String[] data, Cinematic cinematic) {
        super.onCinematicEvent(event, data, cinematic);

        // The "visible" event matches case-sensitively and reads its flag from data[1]. The
        // activate and deactivate events ignore letter case.
        if ("visible".equals(event)) {
            visible = Boolean.parseBoolean(data[1]);
        }

        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 sw, final String method, final float param) {
        // A parameter of 1.0 means true. For visible, any other value hides the decoration. For
        // activate, only exactly 0.0 deactivates, and other values do nothing. The visible check
        // is separate from the remove/activate chain, so both can run for one call.
        if (method.equalsIgnoreCase("visible")) {
            visible = param == 1.0f;
        }
        if (method.equalsIgnoreCase("remove")) {
            setRemove(param == 1.0f);
        } else if (method.equalsIgnoreCase("activate")) {
            if (param == 1.0f) {
                activate();
            } else if (param == 0.0f) {
                deactivate();
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraShakeDelta) {
        // All four conditions must allow drawing. The activated and visible flags are separate, so
        // a decoration can be activated but still hidden.
        if (!visible || hide || !activated || disabled) return;
        drawSkeleton(polygonSpriteBatch, cameraShakeDelta);
    }

    @Override
    public void setCinematicUpdateType(EntityMapInfo entityMapInfo) {
        String cinematicUpdate = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);

        // A missing attribute defaults to updating animation and collision. An unrecognised value
        // leaves the current update type unchanged.
        if (cinematicUpdate == null) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        }
        else if (cinematicUpdate.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_ANIMATION_AND_COLLISION);
        }
        else if (cinematicUpdate.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(CINEMATIC_UPDATE_TYPE_PHYSICS_WITH_CINEMATIC);
        }
    }

    @Override
    public void setDeltaTime(float dt)
    {
        // With ignoreDeltaTime set, the parent never receives new deltas, so the entity keeps
        // whatever delta it last had.
        if(ignoreDeltaTime) return;
        super.setDeltaTime(dt);
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        // Uses the unscaled frame size centred on previousPosition, not the widened bounds. For
        // example, x=500, width 100, factor -0.2 and a rect midX of 1000 give an offset of -100,
        // so the test spans 350 to 450.
        float offsetX = (updateRect.getMidX() - previousPosition.x) * (lockX ? 0 : parallaxFactor);
        float offsetY = (updateRect.getMidY() - previousPosition.y) * (lockY ? 0 : parallaxFactor);
        if(!isGUIEntity)
        {
            if (previousPosition.x - skeletonWidth / 2 + offsetX < updateRect.right && previousPosition.x + skeletonWidth / 2 + offsetX > updateRect.left) {
                if (previousPosition.y - skeletonHeight / 2 + offsetY < updateRect.bottom && previousPosition.y + skeletonHeight / 2 + offsetY > updateRect.top) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    @Override
    public void update() {
        // Inactive decorations skip everything below, including following the parent bone, so
        // their skeleton stays where it was last placed.
        if (!activated) return;

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }


        // previousPosition is refreshed before the parallax vector is computed, so the bound tests
        // in later frames measure from the bone-adjusted position.
        previousPosition.x = position.x;
        previousPosition.y = position.y;

        // The parallax vector is measured from the camera centre, while the bound tests measure
        // from the update rect's centre.
        float moveVectorX = (CameraController.getCenterX() - previousPosition.x) * (lockX ? 0 : parallaxFactor);
        float moveVectorY = (CameraController.getCenterY() - previousPosition.y) * (lockY ? 0 : parallaxFactor);

        updateCount++;

        setSkeletonPosition(previousPosition.x, previousPosition.y, moveVectorX, moveVectorY);
        applySkeletonState();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        // Follows the parent bone the same way update does, but does not reposition or update the
        // skeleton.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }

            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Pushes flip, scale and rotation onto the root bone without calling the skeleton update,
        // unlike applySkeletonState.
        animation.skeleton.skeleton.setFlipX(drawOrder==-1);
        animation.skeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);
    }
    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float sinAngle, float cosAngle) {
        // A decoration attached to a bone takes its position from the bone, so parent movement is
        // ignored here.
        if (parentBone != null) return;

        saveOldParameters();

        position.x += deltaX;
        position.y += deltaY;

        // After the parent's translation is added, the position is re-blended around the parent's
        // position with the given sine and cosine of the rotation change. The resulting rotation
        // is then added to the decoration's own rotation.
        float newX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, sinAngle, cosAngle);
        float newY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, sinAngle, cosAngle);

        position.x += newX - position.x;
        position.y += newY - position.y;

        rotation += deltaRotation;

        // The spatial grid cell is refreshed only when a map instance exists and a gameObject is
        // set. Children are updated after this decoration's own position.
        if (PolygonMap.getInstance() != null && gameObject != null)
            PolygonMap.getInstance().spatialGrid.updateCell(this);
        updateChildren();
    }

    @Override
    public void updateObjectBounds() {
        // Replaces the bounds from initFromMapInfo with the animation frame rect, which drops the
        // depth margin added there.
        left = animation.frameRect.getLeft();
        top = animation.frameRect.getTop();
        bottom = animation.frameRect.getBottom();
        right = animation.frameRect.getRight();
    }
    @Override
    public void onSwitchEvent(Switch_v2 sw, final String method, final String param) {
        if (method.equalsIgnoreCase("visible")) {
            this.visible = param.equalsIgnoreCase("true");
        }
        else if(method.equalsIgnoreCase("defaultAnim"))
        {
            // defaultAnim only rewrites the stored animToSet, so the new animation plays at the
            // next activate.
            entityMapInfo.attributes.put("animToSet",param);
        } else if (method.equals("animToSet")) {
            // The "animToSet" method matches case-sensitively. Its parameter is "name*count", for
            // example "run*2", which gives name "run" and loop count 2. With no "*" the count is
            // -1, and a count that is not an integer throws NumberFormatException. Unlike
            // setAnimationByName, this call passes true.
            String[] animArray = param.split("\\*");
            int loopCount = -1;
            String animName = animArray[0];
            if(animArray.length != 1){
                loopCount = Integer.parseInt(animArray[1]);
            }

            animation.setAnimation(PlatformService.hashString(animName), true, loopCount);
        }
    }
}

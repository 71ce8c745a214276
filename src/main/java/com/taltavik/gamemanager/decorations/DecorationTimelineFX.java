/*
 * Plays a TimelineFX particle effect as a map decoration in place of a Spine skeleton. The
 * animation is built in initSkeleton from a texture folder resolved next to the map file. Each
 * frame, setSkeletonPosition stores the draw offsets and moves the effect, drawSkeleton renders
 * the particles shifted by those offsets, and applySkeletonState copies the entity's rotation and
 * scale into the effect. Its bounds are centred on the position and sized from the animation
 * frame, with 100 used when no animation exists yet.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationTimelineFX extends DecorationAnimation{
    public float offsetX, offsetY;
    public String animName;
    public boolean overrideEmissionAngle;
    public DecorationTimelineFX(EntityMapInfo e) {
        super(null, e);
        // The attribute defaults to true when absent. Any value other than "true" (ignoring case)
        // counts as false.
        overrideEmissionAngle = Boolean.parseBoolean(e.attributes.getOrDefault("overrideEmissionAngle", "true"));
    }

    @Override
    public void initSkeleton(SkeletonResources sr) {
        // The passed SkeletonResources is not used; every input comes from the map attributes.
        String texturePath = buildTexturePath(entityMapInfo);
        animName = entityMapInfo.attributes.getOrDefault("animToSet","default");

        animation = new TimelineFXAnimation(texturePath, animName, this);
        boolean loopTimeline = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("soundLooping", "false"));
        animation.timelineFX.setLoop(loopTimeline);
        animation.timelineFX.setAnimation();

    }

    /**
     * Example: a mapPath of "maps/level1/map.json", a map folder of "fx" and a texture of "fire"
     * give "maps/level1/fx/fire/". A mapPath without a slash makes substring throw, since
     * lastIndexOf returns -1.
     */
    public final String buildTexturePath(EntityMapInfo entityMapInfo) {
        String texture = (String) entityMapInfo.rawAttributes.get("texture");
        String mapPath = entityMapInfo.mapPath;

        if (mapPath == null) return texture;

        String mapFolder = mapPath.substring(0, mapPath.lastIndexOf('/'));
        mapFolder = mapFolder + "/" + PolygonMap.getInstance().mapFolder;
        return mapFolder + "/" + texture + "/";
    }


    /**
     * Reused every frame so drawing allocates no new point. The offsets subtracted in drawSkeleton
     * are the ones last stored by setSkeletonPosition.
     */
    public Point drawPosition = new Point();

    @Override
    public void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawPosition.copyFrom(point);
        drawPosition.x -= offsetX;
        drawPosition.y -= offsetY;
        animation.timelineFX.renderParticles(polygonSpriteBatch, drawPosition);

    }

    @Override
    public void setSkeletonPosition(float x, float y, float offsetX,float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        animation.timelineFX.setPosition(x, y);
    }

    @Override
    public void checkAdditiveBlend() {

    }

    @Override
    public void setAnimationByName(SkeletonResources sr, EntityMapInfo eInfo) {

    }

    @Override
    public void updateSize() {
        skeletonWidth = animation==null?100:animation.getFrameWidth();
        skeletonHeight = animation==null?100:animation.getFrameHeight();
    }

    @Override
    public void applySkeletonState() {
        // With the default of true, rotation is passed to setSpeed; otherwise it is passed negated
        // to setRotation. Alpha is taken from the horizontal scale.
        if(overrideEmissionAngle){
            animation.timelineFX.setSpeed(rotation);
        }else{
            animation.timelineFX.setRotation(-rotation);
        }
        animation.timelineFX.setAlpha(getScaleX());
        animation.update();

    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        // Applies the same state as applySkeletonState but does not call animation.update, so the
        // effect is not advanced here.
        if(overrideEmissionAngle){
            animation.timelineFX.setSpeed(rotation);
        }else{
            animation.timelineFX.setRotation(-rotation);
        }
        animation.timelineFX.setAlpha(getScaleX());
    }

    @Override
    public void updateObjectBounds() {
        float width = animation==null? skeletonWidth : animation.getFrameWidth();
        float height = animation==null? skeletonHeight: animation.getFrameHeight();

        // Example: with a frame width of 64 and scaleX 2, the box runs from x - 64 to x + 64.
        left =  position.x - (width * getScaleX()) / 2;
        right = position.x + (width * getScaleX()) / 2;
        top = position.y - (height * getScaleY()) / 2;
        bottom = position.y + (height * getScaleY()) / 2;

    }

    @Override
    public void createCollision() {

    }
}

/*
 * A timed hit area. Spawning sizes an axis-aligned box around a point, optionally starts a VFX
 * effect there, and registers the object with the map's entity and collision lists. Anything it
 * overlaps receives external event 10 with this object. Update counts frames until frameCount
 * times deltaTime passes lifetime, then flags the object for removal. The effect belongs to this
 * object and is torn down with it in _deallocateClass.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionAABB;

public class ExplosionFrame extends GameObject{

    /**
     * Effect started in configure, or null when no VFXData was given; released by
     * _deallocateClass.
     */
    public Entity effect ;
    public int frameCount;
    public float lifetime;
    /**
     * Re-entrancy guard, so a chain of _deallocateClass calls that leads back into this object
     * returns at once.
     */
    public boolean deallocating = false;

    public ExplosionFrame(){
        super(309);
    }

    /**
     * Configures first, so position, effect and collision box exist before the object is added to
     * the map's lists.
     */
    public final ExplosionFrame spawn(Point position, float width, float height, float scale, String boundingRectCollision, float hp, VFXData vfxData, float frameTime) {

        configure(position, width, height, scale,boundingRectCollision, hp, vfxData, frameTime);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), this, null);
        return this;
    }
    /**
     * Width and height are passed as 0, so the box is 100 by 100 unless a nonzero scale and an
     * existing effect resize it.
     */
    public ExplosionFrame spawnScaled(Point position, float scale, String boundingRectCollision, float hp, VFXData vfxData, float frameTime){
        return spawn(position, 0, 0, scale, boundingRectCollision,hp, vfxData, frameTime);

    }
    /**
     * Scale 0 keeps the given size, though a 0 width or height still becomes 100.
     */
    public ExplosionFrame spawnXY(Point position, float w, float h, String boundingRectCollision, float hp, VFXData vfxData, float frameTime){
        return spawn(position,w,h,0, boundingRectCollision,hp,vfxData,frameTime);
    }
    public final void configure(Point position, float w, float h, float scale, String boundingRectCollision, float hp, VFXData vfxData, float frameTime) {

        // Keeps the caller's Point object itself rather than a copy; hp becomes the damage value.
        this.position = position;
        this.damage = hp;

        if(w == 0) w = 100;
        if(h==0) h = 100;

        this.drawOrder = position.z;
        if(vfxData != null)
            effect = VFXData.spawnAtPoint(vfxData, position, false, 1, 0, frameTime, false, this, false, null);
        else
            effect = null;

        collision = new CollisionAABB(this);
        collision.setLayer(boundingRectCollision);



        // A nonzero scale replaces w and h. A particle effect gives a square of
        // 100*frameTime*scale, e.g. frameTime 1 and scale 2 give 200 by 200; otherwise the
        // animation frame size is scaled the same way. The box is then centred on position with
        // int casts that truncate, e.g. x 10 and w 15 give minX 2 and maxX 17.
        if (scale != 0 && effect != null){
            if(vfxData.particleEffectName!=null) {
                w = 100 * frameTime*scale;
                h = w;
            }
            else {
                w = effect.animation.getFrameWidth() * frameTime * scale;
                h = effect.animation.getFrameHeight() * frameTime * scale;
            }
        }

        ((CollisionAABB)collision).minX = (int)(position.x - w/2.0f);
        ((CollisionAABB)collision).maxX = (int)(position.x + w/2.0f);

        ((CollisionAABB)collision).minY = (int)(position.y - h/2.0f);
        ((CollisionAABB)collision).maxY = (int)(position.y + h/2.0f);
        // Clears any earlier removal flag; every configure then sets lifetime back to 3, so a
        // different lifetime must be set after spawning.
        setRemove(false);
        setLifetime(3);
    }
    public void setLifetime(float lifetime){
        this.lifetime = lifetime;
    }

    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) {
            return;
        }
        deallocating = true;
        if(effect != null)
            effect._deallocateClass();
        effect = null;
        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public void animationStateComplete(int i) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        // Passes event code 10 and this object to whatever it overlaps, then returns false.
        gameObject.onExternalEvent(10, this);
        return false;
    }

    @Override
    public void update() {

        frameCount ++;
        // Elapsed time is taken as frames times deltaTime: with deltaTime 0.5 and lifetime 3,
        // frame 6 gives exactly 3, which is not greater, so removal comes on frame 7. A null
        // collision also removes it at the next update.
        if(frameCount * deltaTime > lifetime || collision == null ){
            frameCount = 0;
            setRemove(true);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Only the collision box is drawn, through its debug drawing.
        if(collision != null )
            collision.debugDraw(polygonSpriteBatch, point);
    }


}

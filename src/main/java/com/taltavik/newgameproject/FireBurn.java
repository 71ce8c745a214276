/*
 * Attaches fire particle effects to each bone of an owner's skeleton whose toString contains
 * "fire" in any case. The constructor collects those bones and parses the fire VFXData once.
 * startEffect then spawns one ParticleFX per bone and keeps them in particles.
 * animationStateComplete stops them on state 0 and flags the object for removal on any other
 * state. Position and draw order are taken from the owner when initialize runs, and bounds are
 * copied from it.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * this class creates fire burn effects on the entity
 */
public class FireBurn extends GameObject {
    /**
     * Re-entrancy guard: _deallocateClass also deallocates the owner, which may call back here.
     */
    public boolean deallocating = false;
    /**
     * The entity
     */
    public Entity owner;

    /**
     * the fire bones
     */
    public Array<Bone> fireBones;

    public static int count = 0;

    /**
     * fire data
     */
    public VFXData fireData;

    /**
     * the particles list
     */
    public ArrayList< ParticleFX> particles;

    /**
     * is active
     */
    public boolean active;


    public FireBurn(Entity owner, Array<Bone> bones) {
        super(431);
        this.owner = owner;
        collectFireBones(bones);
        initialize();
    }

    /**
     * stops the particles
     */
    public void stopParticles() {
        active = false;
        // Indexes particles by fire-bone index, so startEffect must have run first. After repeated
        // starts, only the first fireBones.size entries are reached.
        for (int i = 0; i < fireBones.size; i++) {
            particles.get(i).stopTimelineFX();
        }
    }

    /**
     * collect fire bones
     */
    public final void collectFireBones(Array<Bone> bones) {
        fireBones = new Array<>();
        particles = new ArrayList<>();
        // Parsed once per FireBurn and reused for every bone in startEffect.
        fireData = VFXData.parseSpec("timelineFX/fire/fireBlast_human");
        for (int i = 0; i < bones.size; i++) {
            Bone bone = bones.get(i);
            // Matches on the lowercased text, so a bone named Fire_L or hand_FIRE qualifies.
            if (bone.toString().toLowerCase().contains("fire")) {
                fireBones.add(bone);
            }
        }
    }


    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, Point cameraPos) {

    }

    public static void _deallocateStatic() {

    }

    public static void _initStatic() {
        count = 0;
    }

    /**
     * places this object on the owner and resets its state
     */
    public void initialize() {
        // Copies the owner's coordinates at this moment; update does not move the object
        // afterwards.
        position.setXYZ(owner.position.x, owner.position.y, owner.position.z);
        // Draw order is set one above the owner's.
        drawOrder = owner.drawOrder + 1;
        setRemove(false);
        active = false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch g, Point cameraPos) {
        for (int i = 0; i < fireBones.size; i++) {
            Bone bone = fireBones.get(i);
            Bitmap.drawMarkerAtColored(g, bone.getWorldX(), bone.getWorldY(), cameraPos, ColorRGBA.BLACK);
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are copied from the owner rather than computed from this object's own position.
        left = owner.left;
        right = owner.right;
        top = owner.top;
        bottom = owner.bottom;
    }


    @Override
    public void animationEvent(int i, float v, String s) {

    }

    @Override
    public void deallocate() {

    }


    @Override
    public void animationStateComplete(int i) {
        // Completion of state 0 only stops the particles and keeps the object; any other value
        // flags it for removal.
        if (i == 0) {
            stopParticles();
        } else {
            setRemove(true);
        }
    }

    /**
     * Starts fire FX effect
     */
    public void startEffect(int timeLineIndex) {
        // Re-centres on the owner and resets state before spawning, so each start uses the owner's
        // current position.
        initialize();
        active = true;
        for (int i = 0; i < fireBones.size; i++) {
            // One effect per fire bone, each given its bone; the cast requires spawnAtPoint to
            // return a ParticleFX for this spec.
            ParticleFX fx = (ParticleFX) VFXData.spawnAtPoint(fireData, position, true, -1, 0, 1f, false, this, true, fireBones.get(i));
            fx.setRemoveOnComplete();
            particles.add(fx);
        }
    }

    @Override
    public void _deallocateClass() {
        if(deallocating) return;
        deallocating = true;

        fireBones = null;
        // The owner is deallocated along with this object, so a FireBurn should be torn down only
        // when its owner is going away too.
        if(owner!=null)owner._deallocateClass();
        owner = null;
        if (particles != null) {
            for (int i = 0; i < particles.size(); i++) {
                if (particles.get(i) != null)
                    particles.get(i)._deallocateClass();
            }
            particles.clear();
        }
        particles = null;
        super._deallocateClass();
        deallocating = false;
    }
}

/*
 * Replays the player's recorded motion a fixed number of frames late, as a tinted copy drawn only
 * during slowed or sped-up game time. recordFrame() writes position, aim, flip and delta into a
 * ring buffer. As a SetStateListener, onSetState() adds animation changes to the same slot.
 * update() starts reading once the delay has passed, applies each frame and then clears it for
 * reuse.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.PlatformService;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGhost extends GameObject implements SetStateListener {
    public final int frameDelay;
    public boolean active;
    public PlayerAnimFrameInfo[] frames;
    public final Bone torsoBone;
    public int frameCounter;
    public int readIndex;
    public int writeIndex;

    public PlayerGhost(int frameDelay, Color color) {
        super(-1);
        this.animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        // ring buffer of recorded frames, replayed frameDelay frames behind
        this.frames = new PlayerAnimFrameInfo[frameDelay + 2];
        for (int i = 0; i < frames.length; i++) frames[i] = new PlayerAnimFrameInfo();
        writeIndex = readIndex = 0;
        this.frameDelay = frameDelay;
        tintColor = color;
        torsoBone = animation.skeleton.skeleton.findBone("torso1");
    }


    public final void applyFrame(PlayerAnimFrameInfo frame) {
        position.x = frame.x;
        position.y = frame.y;
        rotation = frame.rotation;
        animation.skeleton.skeleton.setFlipX(frame.flipX);
        setDeltaTime(frame.deltaTime);
        // An animationId of -1 marks a frame with no animation change, so the current animation
        // keeps playing.
        if (frame.animationId != -1) animation.setAnimation(frame.animationId, frame.loop, frame.trackIndex);
        torsoBone.setRotation(frame.torsoRotation);
    }

    public void deactivate() {
        active = false;
    }

    public void recordFrame(float x, float y, float aimAngle, boolean flipX, float delta) {
        PlayerAnimFrameInfo frame = frames[writeIndex];
        frame.x = x;
        frame.y = y;
        frame.rotation = aimAngle;
        frame.flipX = flipX;
        frame.deltaTime = delta;
        // The index wraps to 0 at the end of the buffer, so old slots are overwritten in order.
        if (++writeIndex >= frames.length) writeIndex = 0;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onSetState(int animation, boolean loop, int trackIndex) {
        // Writes into the slot that the next recordFrame() call fills, so the animation change
        // travels with that frame's position.
        PlayerAnimFrameInfo frame = frames[writeIndex];
        frame.animationId = animation;
        frame.loop = loop;
        frame.trackIndex = trackIndex;
    }

    @Override
    public void onTransition(Animation currentState, Animation incomingState, float percentComplete) {
        // Mirrors the player's animation blend on the ghost skeleton, using hashed animation
        // names.
        this.animation.skeleton.setMixAndNotify(PlatformService.hashString(currentState.getName()), PlatformService.hashString(incomingState.getName()), percentComplete);
    }

    @Override
    public boolean onCollision(GameObject withObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (!active) return;
        if (tintColor != null) animation.skeleton.skeleton.setColor(tintColor);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, animation.skeleton.skeleton, point, false);
    }

    @Override
    public void update() {
        if (!active) return;
        // The ghost shows only while game speed differs from 1.0; returning to normal speed turns
        // it off.
        if (ViewGameplay.getGameSpeed() == 1.0f) {
            deactivate();
            return;
        }
        // Nothing is replayed until frameCounter passes frameDelay. With frameDelay 3, updates one
        // to four only count up, and the fifth applies slot 0.
        if (frameCounter > frameDelay) {
            PlayerAnimFrameInfo frame = frames[readIndex];
            applyFrame(frame);
            frame.reset();
            if (++readIndex >= frames.length) readIndex = 0;
        } else frameCounter++;
        animation.update();
    }


    @Override
    public void resetGameObject() {
    }

    public class PlayerAnimFrameInfo {
        public float x;
        public float y;
        public float rotation;
        public boolean flipX;
        public float deltaTime;
        public int animationId;
        public boolean loop;
        public int trackIndex;
        public float torsoRotation;

        /**
         * Resetting sets animationId and trackIndex to -1 and deltaTime to 1, so a slot reused
         * without a new onSetState() call replays with no animation change. torsoRotation is left
         * unchanged.
         */
        public void reset() {
            this.x = 0;
            this.y = 0;
            this.rotation = 0;
            this.flipX = false;
            this.deltaTime = 1;
            animationId = -1;
            loop = false;
            trackIndex = -1;
        }
    }
}

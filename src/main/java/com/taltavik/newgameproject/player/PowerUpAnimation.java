/*
 * An entity that plays and draws a Spine skeleton animation. The constructor builds the animation
 * from the given skeleton resources, looks up the fire and bullet bones, and parses the charge VFX
 * spec only when a fire bone exists. update advances the animation each frame, paint draws the
 * skeleton offset by the camera, and onDestroy stops and drops any particle effect.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpAnimation extends Entity
{
	/**
	 * Spine's findBone gives null when the skeleton has no such bone, so both bone fields can be
	 * null.
	 */
	public final Bone fireBone;
	public final Bone bulletBone;

	public ParticleFX particleEffect;
	public VFXData chargeVfx;

	public PowerUpAnimation(SkeletonResources skeletonResources)
	{
		this.animation	= new SkeletonAnimation(this, skeletonResources);
		this.fireBone = this.animation.skeleton.skeleton.findBone("fire");
		if (this.fireBone != null)
			this.chargeVfx	= VFXData.parseSpec("timelineFX/charge/fireGunDeco");
		this.bulletBone = this.animation.skeleton.skeleton.findBone("bullet");
	}

	public int getCurrentAnimationId()
	{
		return this.animation.currentAnimation;
	}

	public void playAnimation(int id, boolean ignoreSame)
	{
		// ignoreSame selects -1 as the third setAnimation argument; otherwise 1 is passed.
		this.animation.setAnimation(id, false, ignoreSame ? -1 : 1);
	}
	
	@Override
	public void animationEvent(int eventId, float frameId, String message) {
		
	}

	@Override
	public void animationStateComplete(int frameIndex) {
		
	}

	@Override
	public void delayedUpdate() {
		
	}

	@Override
	public void resetEntity() {
		
	}
	
	public void setFlipped(boolean flip){
		animation.skeleton.skeleton.setFlipX(flip);
	}
	@Override
	public void onDestroy()
	{
		if(particleEffect != null) {
			// The effect is marked for removal before it is stopped, and the field is nulled so a
			// repeated onDestroy does nothing.
			particleEffect.setRemoveOnComplete();
			particleEffect.stopTimelineFX();
			particleEffect = null;
		}
	}

	@Override
	public void paint(PolygonSpriteBatch batch, Point cameraOffset)
	{
		SpineSkeleton.drawSkeletonAtPoint(batch, this.animation.skeleton.skeleton, cameraOffset);
	}

	@Override
	public void update()
	{
		this.animation.update();
	}

}

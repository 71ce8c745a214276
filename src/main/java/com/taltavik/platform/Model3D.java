/*
 * Holds a libGDX model and its animation controller, and raises timed animation events to an
 * owning GameObject. update advances the controller by one fixed 1/60 s step, then marks as
 * consumed and reports each event of the current animation whose time has passed. onLoop clears
 * those marks so events fire again on every loop, and onEnd sets a flag that update returns once.
 * animationController and animationEvents must be set before playAnimation or update is called.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.gamemanager.GameObject;

public class Model3D implements AnimationController.AnimationListener
{

	public Model model;
	public ModelInstance modelInstance;
	public AnimationController animationController;
	public AnimationController.AnimationDesc currentAnimation;
	public GameObject owner;
	public boolean loaded;
	/**
	 * Maps an animation id to an Event array.
	 */
	public DictionaryKeyValue animationEvents;


	public boolean locked = false;

	public void playAnimation(String animation, int loopCount)
	{
		if (animation == null) throw new IllegalArgumentException("animation not found!!!: " + animation);
		currentAnimation = animationController.setAnimation(animation, loopCount, this);

	}

	public boolean animationEnded;


	/**
	 * Returns true exactly once after an animation ends, clearing the flag as it does so.
	 */
	public boolean update()
	{
		// Advances a fixed one sixtieth of a second per call, whatever the real frame time.
		animationController.update(0.0166666668f);
		if (currentAnimation != null) fireAnimationEvents();
		if (animationEnded)
		{
			animationEnded = false;
			return true;
		}
		return false;
	}

	public void unlock()
	{
		if (!locked) return;
		locked = false;
	}



	public void fireAnimationEvents()
	{
		Event[] events = (Event[]) animationEvents.get(currentAnimation.animation.id);
		if (events == null) return;
		for (Event e : events)
		{
			if (e.consumed) continue;
			// timeStamp counts 60 Hz frames: a timeStamp of 30 fires once the animation has played
			// for 0.5 s.
			if (currentAnimation.time >= e.timeStamp / 60.0f)
			{
				e.consumed = true;
				if (owner != null)
					owner.animationEvent(e.eventType, e.value, e.name);
			}
		}
	}

	public void resetAnimationEvents()
	{
		Event[] events = (Event[]) animationEvents.get(currentAnimation.animation.id);
		if (events == null) return;
		for (int i = 0, len = events.length; i < len; i++)
		{
			events[i].consumed = false;
		}
	}


	public void onEnd(AnimationController.AnimationDesc animation)
	{
		animationEnded = true;
	}

	@Override
	public void onLoop(AnimationController.AnimationDesc animation)
	{
		resetAnimationEvents();

	}


	public void dispose()
	{
		if (model != null) model.dispose();
	}

	public static void resetTempVector()
	{
		tempVector = null;
	}

	public static Vector3 tempVector = new Vector3();

	/**
	 * Loads the model from an internal file with the given loader, then sets owner.loaded, so
	 * loaded turns true only after model is assigned.
	 */
	static class ModelLoadTask implements Runnable {
		@Override
		public void run() {
			owner.model = loader.loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal));
			owner.loaded = true;
		}
		public G3dModelLoader loader;
		public String path;
		public Model3D owner;
	}
}

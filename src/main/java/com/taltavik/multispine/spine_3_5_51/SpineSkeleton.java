package com.taltavik.multispine.spine_3_5_51;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

/**
 * Wrapper that switches animations by integer id instead of by name
 * Provides utility methods
 */
public class SpineSkeleton implements SoundCallBack {

	public static SkeletonRenderer sharedRenderer;
	public static boolean sharedFlag;
	public boolean paused = false;
	public boolean debugMode = false;
	public TextureAtlas atlas;
	public Skeleton skeleton;
	public AnimationStateData stateData;
	public AnimationState animationState;
	public SkeletonJson json;
	/** Whether update() performs the skeleton calculations. Defaults to true. */
	public boolean updateSkeleton;
	public AnimationEventListener listener; // receives the animation callbacks
	public String skeletonPath; // debug identifier

	public SkeletonResources resources; // disposed if not null

	public boolean initialized; // set once the skeleton is created
	public String listenerName;

	public int animationId;
	public int loopCount;
	public int loopsPlayed;
	public boolean completePending;

	public int frameCounter = 0;
	public float timeScale, speedScale;
	public DictionaryKeyValueTyped<Integer, int[][]> soundMap; // index groups of sound clip ids
	public DictionaryKeyValueTyped<Integer, Long> playingSounds; // sound clip id as key to playing id
	public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap; // animation event index as key
	public boolean soundEnabled = true;

	public boolean finished;

	public SpineSkeleton (AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
		sharedRenderer = getRenderer();
		this.atlas = atlas;
		skeleton = new Skeleton(data);
		skeleton.setFlipY(true);

		stateData = new AnimationStateData(skeleton.getData());

		animationState = new AnimationState(stateData);
		animationState.addListener(new AnimationState.AnimationStateListener() {
			public void end(AnimationState.TrackEntry entry) {
			}

			public void dispose(AnimationState.TrackEntry entry) {
			}

			public void start(AnimationState.TrackEntry entry) {
			}

			public void complete(AnimationState.TrackEntry entry) {
				// Passes the ended animation's id so onTrackEnd can tell whether it is still the
				// current one; the track argument is fixed at -99.
				onTrackEnd(PlatformService.registerString(entry.getAnimation().getName()), -99);
			}

			public void event(AnimationState.TrackEntry entry, Event event) {
				onAnimationEvent(entry.getTrackIndex(), event);
			}

			public void interrupt(AnimationState.TrackEntry entry) {

			}
		});
		timeScale = 1.0f;
		speedScale = 1.0f;

		this.setListener(listener);

		initialized = true;
		updateSkeleton = true;
	}
	public SpineSkeleton (AnimationEventListener listener, SkeletonResources resources) {
		this(listener, resources.atlas, resources.skeletonData);
		this.skeletonPath = resources.path;
		this.soundMap = resources.indexGroups;
		this.eventDataMap = resources.events;
		this.resources = resources;

		// create map for playingSoundIds to stop
		if(soundMap != null)
			playingSounds = new DictionaryKeyValueTyped<>(soundMap.size());
	}

	/**
	 * Handle specially timed effects on certain animation frames
	 *
	 * @param trackIndex main or additive
	 * @param event      containing all data
	 */
	public void onAnimationEvent (int trackIndex, Event event) {
		// ignore these reserved event indexes
		float spineIndex = event.getFloat();
		if(spineIndex == 783.0f || spineIndex == 786.0f || spineIndex == 784.0f || spineIndex == 785.0f) return;
		if(spineIndex == 787.0f) return;

		// handle sound stop play
		if(soundMap != null && playingSounds != null && event.getFloat() != 0.0f) {
			playSoundEvent(event.getInt(), event.getFloat(), event.getString());
		}

		// Slow motion events still play their sound above but are not forwarded to the listener.
		if(isSlowMotionEvent(spineIndex))
			return;

		if(listener != null) {
			listener.animationEventOfSkeleton(event.getInt(), spineIndex, event.getString());
		}
	}

	private void playSoundEvent(int eventInt, float eventKey, String eventString) {
		if(!soundEnabled)
			return;

		// handle stop/play event
		SpineEventData eventData = eventDataMap.get(eventKey);
		if(eventData != null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
			// skip the sound when a random roll exceeds the event's probability
			if(eventData.playChance != 1 && PlatformService.randomInRange(0, 1) > eventData.playChance)
				return;

			// get random sound id from the clip indexes mapped
			final int clipIndex = (true == eventData.randomOnce) ? 0 : PlatformService.getRandomInt(eventData.soundIds.length);
			final int soundId = eventData.soundIds[clipIndex];
			final int loopC = eventData.loopCount;

			// Only loop counts of 1 and -1 play anything; other values are ignored.
			if(loopC == 1) { // play once
				SoundManager.playSoundWithTag(soundId, eventData.volume, false, "ONCE SPINE SOUND from , path: ", this);
			} else if(loopC == -1) { // loop soundId
				// if the case is loop, get the already playing soundId from the playingSoundIds if active then continue
				final Long playingId = playingSounds.get(soundId);
				// Keeps a looping clip from being started twice while it is still playing.
				if(playingId != null && SoundManager.isSoundPlaying(soundId, playingId))
					return;

				// The playing id arrives later through onPlayed, which records it for the stop
				// check above and for stopping.
				SoundManager.playSound(soundId, eventData.volume, true, this);
			}
		} else if(eventData != null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {

			// get previous id to stop
			int length = eventData.soundIds.length;
			for(int i = 0; i < length; i++) {
				final int key = eventData.soundIds[i];
				final Long playingId = playingSounds.get(key);
				if(playingId != null) {
					// The id is removed once stopped so a later play of the same clip starts
					// fresh.
					SoundManager.stopSound(key, playingId);
					playingSounds.remove(key);
				}
			}
		}
	}

	/**
	 * Stops every tracked clip listed in the index groups under key 1, so looping sounds of the
	 * old animation do not carry over.
	 */
	private void onAnimationInterrupted(int animationId, int interruptibleAnimationId) {
		// stop every playing sound listed in the index groups
		if(soundMap != null && playingSounds != null) {
			int[][] indexGroups = soundMap.get(1);
			for(int i = 0; i < indexGroups.length; i++) {
				// stop each item from the index group which is having the soundId to be stopped
				for(int j = 0; j < indexGroups[i].length; j++) {
					// stop the soundId to be stopped
					Long id = playingSounds.get(indexGroups[i][j]);
					if(id != null) {
						SoundManager.stopSound(indexGroups[i][j], id);
						playingSounds.remove(indexGroups[i][j]);
					}
				}
			}
		}
		if(listener != null) {
			listener.animationInterruptedOfSkeleton(animationId, interruptibleAnimationId);
		}
	}

	public static void draw (PolygonSpriteBatch batch, Skeleton skeleton) {
		SpineSkeleton.drawAt(batch, skeleton, Point.ZERO, false);
	}

	// The served renderer draws at the skeleton's own position; location and alpha are not applied.
	public static void drawAt (PolygonSpriteBatch batch, Skeleton skeleton, Point location, boolean isModifiedAlpha) {
		sharedRenderer.draw(batch, skeleton);
	}

	public final SkeletonRenderer getRenderer () {
		// The renderer is created once and shared by every instance through the static field.
		if(sharedRenderer == null) {
			sharedRenderer = new SkeletonRenderer();
			sharedRenderer.setPremultipliedAlpha(false);
		}
		return sharedRenderer;
	}

	public float getAnimationTime () {
		AnimationState.TrackEntry entry = animationState.getCurrent(0);
		// Throws when no animation was ever set on track 0.
		if (entry == null) throw new RuntimeException("Set animation needs to be called before getting time");
		return entry.getAnimationTime();
	}

	public void applyAnimationState () {
		animationState.apply(skeleton);
	}

	public void setAnimation (int id, int loopCount) {
		// Only a change of animation counts as an interruption; setting the same id again restarts
		// it without stopping its sounds.
		if(animationId != id) {
			onAnimationInterrupted(animationId, id);
		}
		this.animationId = id;
		this.loopCount = loopCount;
		// Reset before the state is set so onTrackEnd counts from zero for the new loop count.
		this.loopsPlayed = 0;


		try {
			this.finished = false;
			animationState.setAnimation(0, PlatformService.getString(id), loopCount == -1);
		} catch(IllegalArgumentException e) {
			Debug.log("ANIM: " + PlatformService.getString(id) + " NOT FOUND IN entity: " + " , skeleton path: " + skeletonPath);
			throw new IllegalArgumentException("Animation not found: " + PlatformService.getString(id) + " in " + skeleton);
		}

	}

	public void setAnimationLoop(int id, boolean loop) {
		// A loop count of -1 means loop forever; 1 plays once.
		setAnimation(id, loop ? -1 : 1);
	}

	public void setAnimationByName (String animationName, boolean loop) {
		setAnimationLoop(PlatformService.registerString(animationName), loop);
	}

	public void setListener(AnimationEventListener l) {
		listener = l;
		if(listener!=null)
			listenerName = listener.getClass().getSimpleName();
	}
	public void onTrackEnd(int id, int track){
		// Counts plays only for a finite loop count and only for the current animation, so ends of
		// an older track are ignored. Each end replays the animation without looping until
		// loopsPlayed reaches loopCount; with loopCount 3 it is set twice more, and the third end
		// marks the animation finished.
		if(loopCount != -1 && id == animationId) {
			loopsPlayed++;
			if(loopsPlayed < loopCount) {
				// complete for looping
				animationState.setAnimation(0, PlatformService.getString(animationId), false);
			} else if(loopsPlayed == loopCount) {
				// The complete callback is deferred to the next update() instead of firing inside
				// the track listener.
				completePending = true;
				finished = true;
			}
		}
	}


	public void deallocate () {
		dispose();
	}

	public void dispose() {
		// Releases the shared resources as well as the atlas; the instance cannot be updated or
		// drawn afterwards since the skeleton and state are cleared. The sounds it still tracks,
		// its loops among them, are stopped, since nothing can stop them once it is gone.
		if (playingSounds != null) {
			for (Object key : playingSounds.keys()) SoundManager.stopSound((Integer) key, playingSounds.get((Integer) key));
			playingSounds.clear();
		}
		if (resources != null) resources.dispose();
		if (atlas != null) atlas.dispose();
		atlas = null;
		skeleton = null;
		stateData = null;
		animationState = null;
		json = null;
	}

	public final boolean isSlowMotionEvent(float id) {
		return eventDataMap != null && id !=0 && eventDataMap.containsKey(id) && eventDataMap.get(id).command == SpineEventData.Command.START_SLOW_MOTION;
	}

	public void update () {
		// actual skeleton calculations
		if (updateSkeleton) skeleton.updateWorldTransform();
		advanceTime();
		applyAnimationState();
		// Fires after the state is applied so the listener sees this frame's pose; the flag is
		// cleared first so a listener that starts a new animation is not reported twice.
		if(completePending){
			completePending = false;
			if(listener!=null)
				listener.animationStateCompleteOfSkeleton(animationId);
		}
		// periodic update
		if (++frameCounter > 30) {
			onPeriodicUpdate();
			frameCounter = 0;
		}
	}

	public final void onPeriodicUpdate () {
	}

	public void advanceTime () {
		// Advances a fixed 1/60 second per call scaled by both factors, so time follows the call
		// rate and not the real frame time; at 60 calls per second and scales of 1 it runs in real
		// time.
		animationState.update((1f / 60f) * timeScale * speedScale );

	}

	@Override
	public void onPlayed(int soundClipId, long playingId) {
		// A playing id of -1 is not recorded, so the loop and stop checks never see it.
		if (playingId != -1) {
			playingSounds.put(soundClipId, playingId);
		}
	}
}

/*
 * Wraps one Spine Skeleton and its AnimationState, advancing and posing them on each update and
 * turning Spine callbacks into AnimationEventListener calls. Animation events are looked up by
 * their float value in eventData: sound commands are played or stopped here, slow-motion entries
 * are consumed without action, and other events go to the listener. Sound instances reported back
 * through onPlayed are kept in soundInstances by sound id, so stop events, animation changes and
 * dispose can stop them. Repetitions are counted in onAnimationEnd and completion is reported from
 * update, which also starts any queued animation. A single SkeletonRenderer is shared by all
 * instances through a static field.
 */
package com.taltavik.multispine.spine_4_1_00;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SpineSkeleton implements SoundCallBack {

    /**
     * Set through getSharedRenderer by the first constructor call; the static draw needs it to
     * exist.
     */
    public static SkeletonRenderer sharedRenderer;
    public boolean paused = false;
    public boolean deallocated = false;
    /**
     * Set when the last counted repetition finishes; cleared by setAnimation.
     */
    public boolean trackComplete;
    public boolean soundEnabled = true;
    public SkeletonJson skeletonJson;
    public Skeleton skeleton;
    public AnimationState animationState;
    public float timeScale;
    public float animationSpeed;
    public boolean ready;
    public boolean autoUpdate;
    public String listenerName;
    public String skeletonPath;
    public AnimationEventListener listener;
    /**
     * Taken from resources.triggerIndices; key 1 holds an int[][] of sound ids that
     * onAnimationInterrupted stops.
     */
    public DictionaryKeyValueTyped soundEvents;
    /**
     * Maps an event's float value to the SpineEventData parsed for it.
     */
    public DictionaryKeyValueTyped eventData;
    /**
     * Maps each sound id to the Long instance last reported by onPlayed; it is created only when
     * soundEvents is set, and all sound handling requires it.
     */
    public DictionaryKeyValueTyped soundInstances;
    /**
     * Animation id to start looping after the current one completes; 0 means none, and
     * setAnimation clears it.
     */
    public int queuedAnimation;
    /**
     * Raised by onAnimationEnd from inside AnimationState callbacks and handled at the end of
     * update.
     */
    public boolean pendingComplete;
    public SkeletonResources resources;
    /**
     * Registered string id of the current animation; PlatformService.getString turns it back into
     * the Spine name.
     */
    public int animationId;
    /**
     * Number of loops performed
     */
    public int loopCounter;
    /**
     * -1 loops forever, otherwise the number of times the animation is played
     */
    public int repeatCount;
    public boolean animationNotFound;
    public TextureAtlas atlas;
    /**
     * Data related to the current loaded skeleton
     */
    public AnimationStateData animationStateData;

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        // Runs first so that a renderer exists for the static draw once any skeleton has been
        // built.
        sharedRenderer = getSharedRenderer();
        this.atlas = atlas;

        skeleton = new Skeleton(skeletonData);
        // Mirrors the skeleton on the y axis before any pose is computed.
        skeleton.setScaleY(-1);

        animationStateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(animationStateData);
        // Only event and complete forward anything; the other callbacks do nothing.
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {

            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onAnimationEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // Reports the finished animation by the registered id of its name, with -99 as the
                // track index.
                onAnimationEnd(PlatformService.registerString(entry.getAnimation().getName()), -99);
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {

            }

            @Override
            public void end(AnimationState.TrackEntry entry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {

            }
        });

        timeScale = 1f;
        animationSpeed = 1f;

        setListener(listener);

        // autoUpdate starts true, so update recomputes world transforms each frame until it is
        // cleared.
        ready = true;
        autoUpdate = true;
    }

    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources) {
        this(listener, resources.atlas, resources.skeletonData);
        this.skeletonPath = resources.path;
        this.soundEvents = resources.triggerIndices;
        this.eventData = resources.eventDataMap;
        this.resources = resources;

        // Without trigger indices soundInstances stays null, which disables sound handling in
        // handleSoundEvent and playSoundEvent.
        if (soundEvents != null) {
            soundInstances = new DictionaryKeyValueTyped(soundEvents.size());
        }
    }

    public void update() {
        // The world transform is computed before the advance and apply below, so it reflects the
        // pose applied in the previous update.
        if (autoUpdate)
            this.skeleton.updateWorldTransform();
        advanceTime();
        applyAnimation();

        // A completion raised while the state advanced or applied in this call is reported here,
        // in the same update.
        if (pendingComplete) {
            pendingComplete = false;

            if (listener != null)
                listener.animationStateCompleteOfSkeleton(animationId);

            // setAnimation already zeroes queuedAnimation, but the id is read into the call before
            // the field is cleared.
            if (queuedAnimation != 0) {
                setAnimationWithLoop(queuedAnimation, true);
                queuedAnimation = 0;
            }
        }

    }

    /**
     * Because it is static, this needs sharedRenderer, which exists only once a SpineSkeleton has
     * been constructed.
     */
    public static void draw(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton) {
        sharedRenderer.draw(polygonSpriteBatch, skeleton);
    }

    /**
     * A key of 0 never counts, matching handleSoundEvent, which also skips 0.
     */
    private boolean isSlowMotionEvent(float eventKey) {
        return eventData != null &&
                eventKey != 0 &&
                eventData.containsKey(eventKey) &&
                ((SpineEventData) eventData.get(eventKey)).command == SpineEventData.Command.START_SLOW_MOTION;
    }

    /**
     * SoundCallBack hook for sounds started with this skeleton as the callback; -1 is not stored,
     * and a later instance of the same sound id replaces the earlier one, so only the latest is
     * tracked.
     */
    @Override
    public void onPlayed(int code, long instance) {
        if (instance != -1)
            soundInstances.put(code, instance);
    }

    /**
     * With repeatCount 3 and loopCounter 0, the first two completions raise the counter to 1 and 2
     * and replay the animation; the third makes it 3, which equals the count and raises
     * pendingComplete. For -1 the track loops inside Spine, so completions are ignored, and
     * completions of any other id are ignored too.
     */
    public void onAnimationEnd(int ended, int trackIndex) {

        if (repeatCount == -1)
            return;
        if (ended == animationId) {
            if (++loopCounter < repeatCount) {
                animationState.setAnimation(0, PlatformService.getString(animationId), false);
            } else if (loopCounter == repeatCount) {
                pendingComplete = true;
                trackComplete = true;
            }
        }


    }

    /**
     * The event's float value is its key into eventData.
     */
    public void onAnimationEvent(int trackIndex, Event event) {
        float eventKey = event.getFloat();

        // These event values are ignored
        if (eventKey == 783)
            return;

        if (eventKey == 786 ||
                eventKey == 784 ||
                eventKey == 785
        )
            return;

        if (eventKey == 787) {
            return;
        }

        // Sound commands are tried first, then slow-motion entries are dropped, so the listener
        // sees only events neither consumed. A PLAY_SOUND entry whose loopMode is neither 1 nor -1
        // is not consumed and still reaches the listener.
        if (handleSoundEvent(event))
            return;

        if (isSlowMotionEvent(eventKey))
            return;

        if (listener != null)
            listener.animationEventOfSkeleton(event.getInt(), eventKey, event.getString());
    }

    public void applyAnimation() {
        animationState.apply(skeleton);
    }

    public void dispose() {
        // The sounds it still tracks, its loops among them, are stopped, since nothing can stop
        // them once it is gone.
        if (soundInstances != null) {
            for (Object key : soundInstances.keys()) SoundManager.stopSound((Integer) key, (Long) soundInstances.get(key));
            soundInstances.clear();
        }
        if (resources != null)
            resources.dispose();


        if (atlas != null) {
            atlas.dispose();
        }

        // From here on the skeleton, state and atlas are null, so update, setAnimation and
        // getAnimationTime must not be called again.
        animationState = null;
        animationStateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    /**
     * Requires eventData to be non-null and returns true when the event is consumed; disabled
     * sound and a failed chance roll still count as consumed, while an entry with another command
     * or loopMode returns false.
     */
    public final boolean playSoundEvent(int eventInt, float eventKey, String eventString) {
        SpineEventData spineEventData = (SpineEventData) eventData.get(eventKey);
        if (spineEventData != null && spineEventData.command == SpineEventData.Command.PLAY_SOUND && soundInstances != null) {

            if (!soundEnabled)
                return true;

            // With playChance 0.3, a draw of 0.5 skips the sound.
            if (spineEventData.playChance != 1 && PlatformService.randomInRange(0f, 1f) > spineEventData.playChance )
                return true;

            // randomOnce fixes the choice to the first id; otherwise getRandomInt picks an index
            // into soundIds.
            int randomId = spineEventData.randomOnce ? 0 : PlatformService.getRandomInt(spineEventData.soundIds.length);
            int soundId = spineEventData.soundIds[randomId];
            if (spineEventData.loopMode == 1) {
                SoundManager.playSoundWithTag(soundId, spineEventData.volume, false, "ONCE SPINE SOUND from " + skeletonPath + ", path: ", this);
                return true;
            } else if (spineEventData.loopMode == -1) {
                // A loop starts only if no instance is tracked for this id or the tracked one has
                // stopped, so repeated events do not stack loops.
                Long oldInstance = (Long) soundInstances.get(soundId);
                if (oldInstance == null || !SoundManager.isSoundPlaying(soundId, oldInstance)) {
                    SoundManager.playSound(soundId, spineEventData.volume, true, this);
                    return true;
                } else {
                    return true;
                }
            }
        } else if (spineEventData != null && spineEventData.command == SpineEventData.Command.STOP_SOUND && soundInstances != null) {
            // Stops and forgets every tracked instance of the listed ids; it returns true even
            // when none was tracked.
            for (int i = 0; i < spineEventData.soundIds.length; i++) {
                Long oldInstance = (Long) soundInstances.get(spineEventData.soundIds[i]);

                if (oldInstance != null) {
                    SoundManager.stopSound(spineEventData.soundIds[i], oldInstance);
                    soundInstances.remove(spineEventData.soundIds[i]);
                }
            }

            return true;

        }

        return false;
    }

    /**
     * Creates the renderer on the first call with premultiplied alpha off; later calls from any
     * instance return the same one.
     */
    public final SkeletonRenderer getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }

        return sharedRenderer;
    }

    public float getAnimationTime() {
        // Track 0 is the only track setAnimation uses.
        AnimationState.TrackEntry entry = animationState.getCurrent(0);

        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");

        return entry.getAnimationTime();
    }

    /**
     * Stops and removes every tracked instance of the sound ids under key 1 of soundEvents, then
     * tells the listener; setAnimation calls this only when the id changes.
     */
    public void onAnimationInterrupted(int animationIDCurrent, int animationIDNext) {
        if (soundEvents != null && soundInstances != null) {
            int[][] tempSounds = (int[][]) soundEvents.get(1);
            for (int i = 0; i < tempSounds.length; i++) {
                for (int j = 0; j < tempSounds[i].length; j++) {
                    Long tempInst = (Long) soundInstances.get(tempSounds[i][j]);
                    if (tempInst != null) {
                        SoundManager.stopSound(tempSounds[i][j], tempInst);
                        soundInstances.remove(tempSounds[i][j]);
                    }
                }
            }
        }

        if(listener != null)
            listener.animationInterruptedOfSkeleton(animationIDCurrent, animationIDNext);
    }

    /**
     * @param loopCount -1 loops forever, otherwise the number of times the animation is played
     */
    public void setAnimation(int animationId, int loopCount) {
        // A new animation cancels any queued one.
        queuedAnimation = 0;

        // Sounds stop and the listener hears of an interruption only for a different id; setting
        // the same id again just restarts it.
        if (this.animationId != animationId)
            onAnimationInterrupted(this.animationId, animationId);

        this.animationId = animationId;
        repeatCount = loopCount;
        loopCounter = 0;

        try {
            animationNotFound = false;
            trackComplete = false;
            // A loopCount of -1 lets Spine loop the track, and onAnimationEnd ignores it; any
            // other count plays once and onAnimationEnd replays it. For example,
            // setAnimationWithLoop(id, false) gives a count of 1, so the first completion raises
            // pendingComplete.
            animationState.setAnimation(0, PlatformService.getString(animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            animationNotFound = true;
            Debug.log("ANIM: " + PlatformService.getString(animationId) + " NOT FOUND" + "  , skeleton path: " + skeletonPath);
        }

    }

    public void setAnimationWithLoop(int animationId, boolean loop) {
        setAnimation(animationId, loop ? -1 : 1);
    }

    public void setAnimationByName(String animationName, boolean loop) {
        setAnimationWithLoop(PlatformService.registerString(animationName), loop);
    }

    public void setListener(AnimationEventListener listener) {
        this.listener = listener;
        // A null listener clears listener but leaves the previous listenerName.
        if (listener != null) {
            listenerName = listener.getClass().getSimpleName();
        }
    }

    public final boolean handleSoundEvent(Event event) {
        // Delegates only when all three maps exist and the event's float value is nonzero.
        if (soundEvents != null && soundInstances != null && eventData != null && soundEvents != null && soundInstances != null) {
            if (event.getFloat() != 0) {
                String eventDataName = event.getString();
                int index = event.getInt();

                boolean handled = playSoundEvent(index, event.getFloat(), eventDataName);
                return handled;
            }
        }

        return false;
    }

    public void advanceTime() {
        // Each update advances a fixed 1/60 second, whatever the real elapsed time, scaled by
        // timeScale and animationSpeed; a timeScale of 1 with a speed of 0.5 advances 1/120
        // second.
        float delta = 1 / 60f;

        animationState.update(delta * timeScale * animationSpeed);

    }

    public void deallocate() {
    }
}

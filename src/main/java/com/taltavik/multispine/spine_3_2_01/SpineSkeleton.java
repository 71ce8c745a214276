/*
 * Wraps one Spine skeleton with its animation state and a shared renderer, advances it by a fixed
 * 1/60 s step on each update call, and reports completion, events and interruptions to an
 * AnimationEventListener. Animation events pass through onEvent to handleSoundEvent, which looks
 * up per-event sound data and asks SoundManager to play or stop sounds. SoundManager reports each
 * started play id back through onPlayed, which records it in playingSounds keyed by sound id.
 * Changing animation or disposing stops the sounds tracked there, and setAnimation must run before
 * getAnimationTime.
 */
package com.taltavik.multispine.spine_3_2_01;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonBounds;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SpineSkeleton implements SoundCallBack {
    /**
     * Static, so every instance and the static render method share one renderer; getRenderer
     * creates it on first use.
     */
    public static SkeletonRenderer renderer;
    public SkeletonJson skeletonJson;
    public int animationIndex;
    public AnimationEventListener animationListener;
    public boolean loop;
    public SkeletonBounds bounds = new SkeletonBounds();
    public boolean eventsEnabled = true;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationStateData stateData;
    public AnimationState animationState;
    public boolean animationCompleted;
    public String currentAnimation;
    public String resourceName;
    public DictionaryKeyValueTyped soundGroups;
    public DictionaryKeyValueTyped eventDataMap;
    public SkeletonResources resources;

    /**
     * Maps a sound id to the play id SoundManager reported through onPlayed. It is created only
     * when the resources supply sound groups, so it stays null with the atlas-and-data constructor
     * and sound handling is then off.
     */
    public DictionaryKeyValueTyped playingSounds;

    /**
     * Delegates skeleton and animation setup to the other constructor, then copies the sound and
     * event tables from the resources.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources skeletonResources) {
        this(listener, skeletonResources.atlas, skeletonResources.skeletonData);
        resourceName = skeletonResources.path;
        soundGroups = skeletonResources.loopSounds;
        eventDataMap = skeletonResources.eventDataMap;
        resources = skeletonResources;

        if(soundGroups != null) {
            playingSounds = new DictionaryKeyValueTyped(soundGroups.size());
        }
    }

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData data) {
        // The first instance built creates the shared renderer, and later instances reuse it.
        renderer = getRenderer();

        this.atlas = atlas;

        skeleton = new Skeleton(data);
        skeleton.setFlipY(true);
        stateData = new AnimationStateData(skeleton.getData());
        animationState = new AnimationState(stateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                onEvent(entry.getTrackIndex(), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The loop count is the number of whole passes played. For example, a track time
                // of 2.5 s on a 1 s animation gives 2.
                onAnimationComplete(entry.getTrackIndex(), (int) (entry.getTrackTime() / entry.getAnimation().getDuration()));
            }
        });
        setListener(listener);
        animationCompleted = false;
        currentAnimation = "";
    }

    /**
     * Stops every tracked sound in the groups stored under key 1 of soundGroups and removes each
     * from playingSounds. It then tells the listener which animation was replaced and by which
     * one.
     */
    private void interruptAnimation(int animation, int newAnimation) {
        if (soundGroups != null) {
            if(playingSounds != null) {
                int[][] sounds = (int[][]) soundGroups.get(1);
                for (int i = 0; i < sounds.length; i++) {
                    for (int j = 0; j < sounds[i].length; j++) {
                        Long playId = (Long)playingSounds.get(sounds[i][j]);
                        if (playId != null) {
                            SoundManager.stopSound(sounds[i][j], playId);
                            playingSounds.remove(sounds[i][j]);
                        }
                    }
                }
            }
        }

        if (animationListener != null) {
            animationListener.animationInterruptedOfSkeleton(animation, newAnimation);
        }
    }

    /**
     * Depends on the shared renderer, which every constructor creates through getRenderer.
     */
    public static void render(PolygonSpriteBatch spriteBatch, Skeleton skeleton) {
        renderer.draw(spriteBatch, skeleton);
    }

    @Override
    public void onPlayed(int id, long data) {
        // A data value of -1 is not recorded, so no tracked play id exists for it to stop later.
        if (data != -1) {
            playingSounds.put(id, data);
        }
    }

    public void onAnimationComplete(int trackIndex, int loopCount) {
        animationCompleted = true;
    }

    public void onEvent(int trackIndex, Event event) {
        float time = event.getFloat();
        // events with these two values are skipped entirely
        if (time == 783 || time == 786)
            return;
        if (soundGroups != null && playingSounds != null) {
            // Only non-zero float values reach handleSoundEvent, but the listener still receives
            // every event not skipped above.
            if (event.getFloat() != 0) {
                handleSoundEvent(event.getInt(), event.getFloat(), event.getString());
            }
        }
        if (animationListener != null)
            animationListener.animationEventOfSkeleton(event.getInt(), event.getFloat(), event.getString());
    }


    public final void handleSoundEvent(int eventId, float time, String name){
        if(!eventsEnabled) return;
        // The event's float value is the key into eventDataMap. An unknown key yields null, and
        // neither branch runs.
        SpineEventData eventData = (SpineEventData)eventDataMap.get(time);
        if(eventData!=null && eventData.command == SpineEventData.Command.PLAY_SOUND && playingSounds != null) {
            // playChance is a trigger chance in the range 0 to 1; 1.0 always plays, and
            // 0.5 plays when the roll is 0.5 or less.
            if (eventData.playChance != 1.0f) {
                float random = PlatformService.randomInRange(0.0f, 1.0f);
                // skip the sound when the random roll exceeds the trigger chance
                if(random>eventData.playChance) {
                    return;
                }
            }
            // With randomOnce the first sound id is always used. Otherwise an index over the list
            // length is chosen at random.
            int randomSoundId = eventData.randomOnce ? 0 : PlatformService.getRandomInt(eventData.soundIds.length);
            int soundId = eventData.soundIds[randomSoundId];

            // A loopCount of 1 plays the sound once. A loopCount of -1 starts a looping play only
            // when no play id is tracked for that sound or the tracked one has stopped, so
            // repeated events do not stack loops. Any other count plays nothing.
            if(eventData.loopCount == 1){
                SoundManager.playSoundWithTag(soundId, eventData.volume, false,  "ONCE SPINE SOUND from , path: ",this);
            }else if (eventData.loopCount == -1){
                Long playingId = (Long)playingSounds.get(soundId);
                if(playingId == null || !SoundManager.isSoundPlaying(soundId, playingId)){
                    SoundManager.playSoundWithTag(soundId, eventData.volume, true, null,this);
                }
            }


        }else if(eventData!=null && eventData.command == SpineEventData.Command.STOP_SOUND && playingSounds != null) {
            // Stops each listed sound that has a tracked play id and forgets it. Ids with no
            // tracked play are ignored.
            int[] sounds = eventData.soundIds;
            for (int j = 0; j < sounds.length; j++) {
                Long playId = (Long)playingSounds.get(sounds[j]);
                if (playId != null) {
                    SoundManager.stopSound(sounds[j], playId);
                    playingSounds.remove(sounds[j]);
                }
            }
        }
    }

    public void deallocate() {
        // Only drops the skeleton reference. Unlike dispose, it stops no sounds and releases no
        // atlas or resources.
        skeleton = null;
    }

    public void dispose() {
        // The sounds it still tracks, its loops among them, are stopped, since nothing can stop
        // them once it is gone.
        if (playingSounds != null) {
            // Keys are sound ids and values are play ids, as onPlayed stored them.
            for (Object key : playingSounds.keys()) SoundManager.stopSound((Integer) key, (Long) playingSounds.get(key));
            playingSounds.clear();
        }
        if(resources != null) {
            resources.dispose();
        }
        if (atlas != null)
            atlas.dispose();
        // These references are cleared after release, so the instance cannot be updated or drawn
        // afterwards.
        animationState = null;
        stateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    public final SkeletonRenderer getRenderer() {
        if (renderer == null) {
            renderer = new SkeletonRenderer();
            // Premultiplied alpha is off, so the renderer blends atlas textures as straight alpha.
            renderer.setPremultipliedAlpha(false);
        }
        return renderer;
    }

    public float getAnimationTime() {
        // Reads track 0, the only track setAnimation uses.
        AnimationState.TrackEntry entry = animationState.getCurrent(0);
        if (entry != null) {
            return entry.getAnimationTime();
        }
        throw new RuntimeException("Set animation needs to be called before getting time");
    }

    public void setAnimation(int id, boolean loop) {

        // The interrupt runs only when the id changes, so restarting the same animation keeps its
        // sounds playing. Before any animation is set, animationIndex is 0, so an id of 0 also
        // skips it.
        if (animationIndex != id)
            interruptAnimation(animationIndex, id);
        this.loop = loop;
        animationIndex = id;
        // The id is turned back into the animation name through PlatformService's string table.
        animationState.setAnimation(0, PlatformService.getString(id), loop);
    }

    public void setAnimationByName(String animationName, boolean loop) {
        // Registering the name yields an id, which setAnimation compares with the current one.
        setAnimation(PlatformService.registerString(animationName), loop);
    }

    public void setListener(AnimationEventListener animationListener) {
        this.animationListener = animationListener;
    }

    public boolean update() {
        // World transforms are computed before this step's pose is applied, so the bounds computed
        // below follow the pose applied on the previous call.
        skeleton.updateWorldTransform();
        // Each call advances a fixed 1/60 s whatever the real frame time is. At 30 calls per
        // second, animations therefore run at half speed.
        animationState.update(1/60f);
        animationState.apply(skeleton);
        bounds.update(skeleton, true);
        // The complete callback sets this flag while the state updates. It is reported once and
        // then cleared, and returning true tells the caller that a pass finished during this step.
        if (animationCompleted) {
            if (animationListener != null)
                animationListener.animationStateCompleteOfSkeleton(animationIndex);
            animationCompleted = false;

            return true;
        }
        return false;
    }


}

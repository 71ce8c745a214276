/*
 * Wraps one Spine skeleton with its animation state, moves it forward by a fixed step on each
 * update, and turns Spine callbacks into sound playback and listener calls. The constructors build
 * the skeleton, its state data and its animation state, and they register a state listener that
 * sends events to onEvent and completions to onTrackEnd. onEvent first offers each event to
 * handleEventSound, which starts or stops sounds from the event table, and only events it does not
 * handle reach the AnimationEventListener. onTrackEnd counts plays against loopCount and sets
 * completePending, which update reports to the listener after advancing time. Play ids reported
 * through onPlayed are kept in playingSounds so that interruptions, stop events and dispose can
 * stop those sounds.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.SoundCallBack;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.ArrayList;

/**
 * Implements SoundCallBack so SoundManager can report play ids back through onPlayed.
 */
public class SpineSkeleton implements SoundCallBack {
    public boolean paused = false;
    public boolean started = false;
    /**
     * One renderer shared by every instance. getRenderer creates it on first construction, and the
     * static draw methods use it, so they need at least one SpineSkeleton to have been built
     * first.
     */
    public static com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer sharedRenderer = null;

    public int pendingIndex = 0;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonJson json;
    public TextureAtlas atlas;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationStateData stateData;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState animationState;
    /**
     * timeScale and speedScale are multiplied together into the step given to the animation state,
     * and both start at 1.
     */
    public float timeScale;
    public float speedScale;
    public boolean active;
    public boolean updateBones;
    public String skeletonPath;
    /**
     * Sound id tables keyed by type. interruptAnimation reads the table under key 1 and stops the
     * sounds in each of its rows.
     */
    public DictionaryKeyValueTyped<Integer, int[][]> soundIds;
    /**
     * Sound commands keyed by an event's float value, which handleEventSound looks up.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataMap;
    public SkeletonResources resources;
    /**
     * Maps a sound id to its current play id and is filled by onPlayed. It stays null when there
     * are no sound tables, which turns off all sound handling.
     */
    public DictionaryKeyValueTyped<Integer, Long> playingSounds;
    /**
     * Ids of sounds started as loops, kept without duplicates so dispose can stop them.
     */
    private final ArrayList<Integer> loopingSoundIds = new ArrayList<>();
    public int animationIndex;
    /**
     * -1 loops forever, and any other value is the number of plays before the animation counts as
     * finished.
     */
    public int loopCount;
    public boolean finished;
    /**
     * Set by onTrackEnd when the last play ends and cleared by update once the listener is told,
     * so each completion is reported a single time.
     */
    public boolean completePending;

    public String listenerName;
    public int playCount;
    public AnimationEventListener listener;

    /**
     * Builds the skeleton through the other constructor, then takes the path, sound tables and
     * event table from resources, and sizes playingSounds to the number of sound types.
     */
    public SpineSkeleton(AnimationEventListener animationEventListener, SkeletonResources resources) {
        this(animationEventListener, resources.atlas, resources.skeletonData);
        skeletonPath = resources.path;
        soundIds = resources.soundIdsByType;
        eventDataMap = resources.eventDataMap;
        this.resources = resources;
        if (soundIds != null) {
            playingSounds  = new DictionaryKeyValueTyped<>(soundIds.size());
        }
    }

    /**
     * Stops each sound listed under key 1 of soundIds that still has a recorded play id and drops
     * its entry, then tells the listener which animation replaced which.
     */
    private void interruptAnimation(int oldAnimationIndex, int newAnimationIndex) {
        if(soundIds != null && playingSounds!= null){
            int[][] soundArray = soundIds.get(1);
            for (int j = 0; j < soundArray.length; j++) {
                for (int i = 0; i < soundArray[j].length; i++) {
                    Long playedSoundId = playingSounds.get(soundArray[j][i]);
                    if (playedSoundId != null) {
                        SoundManager.stopSound(soundArray [j][i],playedSoundId);
                        playingSounds.remove(soundArray [j][i]);
                    }
                }
            }
        }
        if(listener != null){
            listener.animationInterruptedOfSkeleton(oldAnimationIndex,newAnimationIndex);
        }
    }

    static public void draw(PolygonSpriteBatch batch, com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton) {
        drawSkeleton(batch,skeleton, Point.ZERO, false);
    }
    /**
     * Draws with the shared renderer, so sharedRenderer must already be set, which happens when
     * any SpineSkeleton is constructed.
     */
    static public void drawSkeleton(PolygonSpriteBatch batch, com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton skeleton, Point position, boolean flip) {
        sharedRenderer.draw(batch, skeleton);
    }

    /**
     * Records the play id of a sound so the stop paths can find it. A play id of -1 is not stored,
     * so that sound cannot be stopped through playingSounds.
     */
    @Override
    public void onPlayed(int soundID, long playID) {
        if(playID != -1){
            playingSounds.put(soundID,playID);
        }
    }

    /**
     * Counts finished plays of the current animation. With loopCount 3, the first and second
     * completions restart it without looping (playCount 1 and 2), and the third sets finished and
     * completePending (playCount 3). Looping animations (loopCount -1) and completions whose
     * animation id differs from animationIndex are ignored.
     */
    public void onTrackEnd(int repeats,int trackIndex){
        if(loopCount != -1 && repeats == animationIndex) {
            playCount++;
            if (playCount < loopCount) {
                // loop again
                animationState.setAnimation(0, PlatformService.getString(animationIndex), false);
            } else if (playCount == loopCount) {
                // requested number of plays reached
                completePending = true;
                finished = true;
            } 
        }
    }

    /**
     * Events handled as sounds end here, and all others go to the listener with the event's int,
     * float and string values.
     */
    public void onEvent(int soundId,Event event){
        float validKey = event.getFloat();
        if(handleEventSound( validKey)){
            return;
        }
        if(listener != null){
            listener.animationEventOfSkeleton(event.getInt(),validKey,event.getString());
        }
    }

    /**
     * Poses the skeleton from the current animation state; update calls this after advancing time.
     */
    public void applyAnimation() {
        animationState.apply(skeleton);
    }

    /**
     * Stops only the sounds recorded as loops, then disposes the resources and atlas and drops the
     * Spine objects, so update and applyAnimation cannot be called afterwards.
     */
    public void dispose(){
        if (playingSounds != null) {
            for (Integer loopingId : loopingSoundIds) {
                Long loopingPlayId = playingSounds.get(loopingId);
                if (loopingPlayId != null) {
                    SoundManager.stopSound(loopingId, loopingPlayId);
                    playingSounds.remove(loopingId);
                }
            }
        }
        loopingSoundIds.clear();
        if (this.resources != null) {
            this.resources.dispose();
        }

        if (this.atlas != null) {
            this.atlas.dispose();
        }
        animationState = null;
        stateData =null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    public void deallocate() {
    }

    /**
     * Returns true when the event's float key names a sound command, so that onEvent skips the
     * listener. A key of 0, a key not in the table, missing sound tables, or a command other than
     * STOP_SOUND or PLAY_SOUND all return false.
     */
    public final boolean handleEventSound(float validKey){
        if(soundIds != null && playingSounds != null){
            if(eventDataMap != null){
                if (validKey != 0) {
                    if(eventDataMap.containsKey(validKey)){
                        SpineEventData data = eventDataMap.get(validKey);
                        // STOP_SOUND stops every listed sound that has a recorded play id.
                        if(data.command == SpineEventData.Command.STOP_SOUND){
                            for(int i = 0; i< data.soundIds.length; i++) {
                                Long playingSoundId = playingSounds.get(data.soundIds[i]);
                                if(playingSoundId != null){
                                    SoundManager.stopSound(data.soundIds[i],playingSoundId);
                                    playingSounds.remove(data.soundIds[i]);
                                }
                            }
                            return true;
                        }else{
                            float volume = data.volume;
                            // a loop count of -1 plays the sound looping
                            if(data.command == SpineEventData.Command.PLAY_SOUND && data.loopCount != -1){
                                int tempIndex = PlatformService.getRandomInt(data.soundIds.length);
                                SoundManager.playSoundWithTag(data.soundIds[tempIndex],volume,false,"ONCE SPINE SOUND from , path: ", this);
                                return true;
                            }else if(data.command == SpineEventData.Command.PLAY_SOUND && data.loopCount == -1){
                                int tempIndex = PlatformService.getRandomInt(data.soundIds.length);
                                Long playID = playingSounds.get(data.soundIds[tempIndex]);
                                if (!loopingSoundIds.contains(data.soundIds[tempIndex])) {
                                    loopingSoundIds.add(data.soundIds[tempIndex]);
                                }
                                if(playID == null){
                                    SoundManager.playSound(data.soundIds[tempIndex],volume,true, this);
                                }else if (!SoundManager.isSoundPlaying(data.soundIds[tempIndex],playID)){
                                    SoundManager.playSound(data.soundIds[tempIndex],volume,true, this);
                                }
                                return true;
                            }

                        }
                    }

                }
            }
        }
        return false;
    }

    /**
     * Creates the skeleton flipped on Y (scale -1), then its state data and animation state, and
     * registers a listener whose event and complete callbacks feed onEvent and onTrackEnd. The
     * skeleton starts active with bone updates on.
     */
    public SpineSkeleton(AnimationEventListener animationEventListener, TextureAtlas atlas, SkeletonData skeletonData) {
        sharedRenderer = getRenderer();
        this.atlas = atlas;

        skeleton = new com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton(skeletonData);
        skeleton.setScaleY(-1);
        stateData = new com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationStateData(skeleton.getData());
        animationState = new com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState(stateData);
        animationState.addListener(new com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.AnimationStateListener() {
            public void start(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry) {
            }
            public void interrupt(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry) {
            }

            public void end(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry) {
            }

            @Override
            public void event(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry, com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event event) {
                SpineSkeleton.this.onEvent(trackEntry.getTrackIndex(),event);
            }

            @Override
            public void dispose(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry) {
            }

            public void complete(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry) {
                // The complete callback passes the id of the entry's animation as repeats and -99 as the
                // track, which onTrackEnd ignores.
                SpineSkeleton.this.onTrackEnd(PlatformService.registerString(trackEntry.getAnimation().getName()),-99);
            }


        });

        timeScale = 1.0f;
        speedScale = 1.0f;

        setListener(animationEventListener);
        active = true;
        updateBones = true;
    }

    /**
     * Creates the static renderer once, without premultiplied alpha, and returns that same
     * instance to every caller.
     */
    public final SkeletonRenderer getRenderer(){
        if (sharedRenderer == null){
            sharedRenderer = new SkeletonRenderer();
            sharedRenderer.setPremultipliedAlpha(false);
        }
        return sharedRenderer;
    }

    /**
     * Reads the time of the entry on track 0, and throws if no animation has been set on that
     * track.
     */
    public float getTrackTime() {
        com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if(trackEntry == null){
            throw new RuntimeException("Set animation needs to be called before getting time");
        }
        return trackEntry.getTrackTime();
    }


    /**
     * Changing to a different index first interrupts the old animation and stops its tracked
     * sounds, while setting the same index again skips this step. The play count and finished flag
     * are reset, and the Spine entry loops only when loopCount is -1. A name missing from the
     * skeleton data is logged, yet animationIndex and loopCount still keep the new values.
     */
    public void setAnimationIndex(int animationIndex, int loopCount) {
        if (this.animationIndex != animationIndex){
            interruptAnimation(this.animationIndex,animationIndex);
        }
        this.animationIndex = animationIndex;
        this.loopCount = loopCount;
        playCount = 0;
        try {
            finished = false;
            if(animationState != null  && skeleton != null)
                animationState.setAnimation(0, PlatformService.getString(animationIndex), loopCount==-1);
        } catch (IllegalArgumentException e) {
            Debug.log("ANIM: " + PlatformService.getString(animationIndex) + " NOT FOUND IN entity: "+" , skeleton path: "+this.skeletonPath);
        }
    }

    public void setAnimation(int animationIndex, boolean repeat) {
        // repeat maps to loopCount -1 (endless) or 1, so a single play finishes at its first
        // completion.
        setAnimationIndex(animationIndex, repeat?-1:1);
    }

    public void setAnimationByName(String animationString, boolean repeat) {
        // Registering the name gives the same id that the complete callback compares against
        // animationIndex.
        setAnimation(PlatformService.registerString(animationString), repeat);
    }
    public void setListener(AnimationEventListener animationEventListener) {
        listener = animationEventListener;
        // A null listener leaves listenerName at its previous value.
        if(listener != null){
            listenerName = listener.getClass().getSimpleName();
        }
    }

    /**
     * Updates world transforms from the current pose when updateBones is set, then advances and
     * applies the animation. A completion recorded by the state callbacks during these calls is
     * reported to the listener at the end of the same update.
     */
    public void update() {
        if (this.updateBones) {
            skeleton.updateWorldTransform();
        }
        advanceTime();
        applyAnimation();

        if(completePending){

            completePending = false;
            if(listener != null){
                listener.animationStateCompleteOfSkeleton(animationIndex);
            }
        }
    }

    /**
     * Each call advances by a fixed step scaled by both factors: timeScale 1 and speedScale 2 give
     * 0.033333336, twice the step at both scales 1.
     */
    public void advanceTime() {
        //Change time scale with speed scale
        animationState.update(timeScale * 0.016666668f * speedScale);
    }

}

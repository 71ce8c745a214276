/*
 * Wraps a Spine skeleton with its animation state, plays animations addressed by hashed names with
 * a loop count, and routes Spine events to sounds, slow motion, camera text, progress reports or
 * an AnimationEventListener. Each constructor ends in initSkeleton, which builds the Skeleton,
 * AnimationStateData and AnimationState and registers a Spine listener whose event and complete
 * callbacks feed handleAnimationEvent and onAnimationEnd. Each advancing update steps the state by
 * one 60 fps frame scaled by timeScale, applies it, delivers any deferred completion to the
 * listener, and on every 31st advance refreshes looped sound volumes. Looped sound instances are
 * kept in loopedSoundMap: onSound fills it, and stop events, animation changes, stopAllSounds and
 * finished instances empty it. The static draw helpers forward to one shared renderer and draw
 * nothing while ViewOptimization.animationPaintStopped is set.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.views.ViewGameplay;

public class SpineSkeleton implements SoundCallBack {

    public static void init() {
    }

    public static boolean instancesDebugEnabled = false;

    /**
     * Shared by all instances; every constructor reassigns it from GameGDX.instance, so it always
     * points at the renderer current at the last construction.
     */
    public static RISkeletonRenderer skeletonRenderer = GameGDX.instance.skeletonRenderer;

    public AnimationState animationState;
    public AnimationStateData animationStateData;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public SkeletonJson skeletonJson;

    public AnimationEventListener eventListener;
    public String listenerClassName;
    public ArrayList listSetStateListeners;
    /**
     * Kept non-negative by setTimeScale and set to 1 by initSkeleton; multiplies the fixed frame
     * step in advanceAnimationState.
     */
    public float timeScale;
    /**
     * Set by onAnimationEnd inside Spine's callback and cleared by the next advancing update,
     * which is where the listener's completion callback actually runs.
     */
    public boolean completePending;
    public boolean footstepsEnabled;


    public String skeletonPath;
    public float baseScale;
    public int currentAnimationId;
    /**
     * -1 means Spine loops the animation itself; any other value is the number of plays that
     * onAnimationEnd counts before reporting completion.
     */
    public int loopCount;
    public int loopIterations;
    public int skipFrameCounter = 0;

    public boolean autoUpdate;
    public boolean animationCompleted;

    /**
     * eventDataMap maps an event's float value to its SpineEventData, soundInterruptMap holds
     * under key 1 the sound ids to stop when the animation changes, and loopedSoundMap maps a
     * sound id to its playing instance id.
     */
    public DictionaryKeyValue soundInterruptMap, eventDataMap, loopedSoundMap;
    public SkeletonResources skeletonResources;
    public Entity ownerEntity;

    public boolean paused = false;
    public boolean updated = false;

    /**
     * Counts advancing updates; reset after 31 so looped sound volumes are refreshed once per 31
     * advances.
     */
    public int updateCounter=0;

    public static void drawSkeleton(PolygonSpriteBatch cg, Skeleton skeleton) {
        renderSkeleton(cg, skeleton, Point.ZERO, false);
    }

    public static void drawEntitySkeleton(PolygonSpriteBatch cg, Skeleton skeleton, Entity entity) {
        if (ViewOptimization.animationPaintStopped) return;
        skeletonRenderer.drawForEntity(cg, skeleton, entity);
    }

    public static void drawSkeletonAtPoint(PolygonSpriteBatch cg, Skeleton skeleton, Point pos) {
        renderSkeleton(cg, skeleton, pos, false);
    }

    public static void renderSkeleton(PolygonSpriteBatch cg, Skeleton skeleton, Point pos, boolean flipX) {
        if (ViewOptimization.animationPaintStopped) return;
        skeletonRenderer.drawAt(cg, skeleton, pos, flipX);
    }

    public static void drawSkeletonAtOrigin(PolygonSpriteBatch cg, Skeleton skeleton, boolean flipX) {
        renderSkeleton(cg, skeleton, Point.ZERO, flipX);
    }

    public static void drawOwnerSkeleton(PolygonSpriteBatch cg, Skeleton skeleton, Entity gameobject) {
        drawEntitySkeleton(cg, skeleton, gameobject);
    }

    /**
     * Animations are addressed by the hash of their name (PlatformService.hashString); null when the
     * skeleton has no animation with that id.
     */
    public Animation findAnimationById(int animationId) {
        // Scans the animations in order and rehashes each name on every call, so the cost grows
        // with the animation count and the first name whose hash matches wins.
        Array animations = skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = (Animation) animations.get(i);
            if (PlatformService.hashString(animation.getName()) == animationId) {
                return animation;
            }
        }
        return null;
    }

    public void setMixByIndex(int fromAnimId, int toAnimId, float duration) {
        Animation from = findAnimationById(fromAnimId);
        Animation to = findAnimationById(toAnimId);
        // A missing id here throws instead of returning early as setMixAndNotify does.
        animationStateData.setMix(from, to, duration);
    }

    public void setMixByAnimation(Animation from, Animation to, float duration) {
        animationStateData.setMix(from, to, duration);
    }

    public void setMixByName(String animationName1, String animationName2, float duration) {
        animationStateData.setMix(animationName1, animationName2, duration);
    }

    /**
     * Unlike setMixByIndex, returns without change when either id is unknown, and after setting
     * the mix tells every registered SetStateListener about the transition.
     */
    public void setMixAndNotify(int fromAnimId, int toAnimId, float duration) {
        Animation from = findAnimationById(fromAnimId);
        if (from == null) {
            return;
        }
        Animation to = findAnimationById(toAnimId);
        if (to == null) {
            return;
        }
        animationStateData.setMix(from, to, duration);
        // The listener list is created only by addSetStateListener, so it is null until the first
        // listener is added.
        if (getSetStateListeners() != null) {
            ArrayList listeners = getSetStateListeners();
            Iterator it = listeners.iterator();
            while (it.advance()) {
                SetStateListener listener = (SetStateListener) it.getCurrent();
                listener.onTransition(from, to, duration);
            }
        }
    }

    public void addSetStateListener(SetStateListener listener) {
        // Created lazily on the first listener so skeletons without listeners carry no list.
        if (listSetStateListeners == null) {
            listSetStateListeners = new ArrayList();
        }
        listSetStateListeners.add(listener);
    }

    public void setTimeScale(float scale) {
        // A negative scale is turned positive, so -0.5 plays forward at half speed; playback
        // cannot be reversed through this setter.
        timeScale = Math.abs(scale);
    }

    /**
     * Returns true only when the event's float value maps to a START_SLOW_MOTION entry; a value of
     * 0, an unknown value or any other command returns false so the caller keeps looking.
     */
    public final boolean handleSlowMotionEvent(float eventid) {
        if (eventDataMap != null) {
            if (eventid != 0 && eventDataMap.containsKey(eventid)) {
                SpineEventData data = (SpineEventData) eventDataMap.get(eventid);

                if (data.command == SpineEventData.Command.START_SLOW_MOTION) {
                    // Player input is reset before the global time scale is eased to the event's
                    // scale over its duration and fade time.
                    ViewGameplay.playerQuery.resetInput();
                    ViewGameplay.setTimeScaleSmooth(data.slowMotionScale,data.slowMotionDuration,data.fadeTime);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing unless both sound maps exist, which the resource constructor only arranges when
     * the resources carry an interrupt map. STOP_SOUND and PLAY_SOUND events are consumed (true);
     * every other command returns false.
     */
    public final boolean handleSoundEvent(float eventid) {
        if(soundInterruptMap != null && loopedSoundMap != null) {
            if (eventDataMap != null) {
                if (eventid != 0 && eventDataMap.containsKey(eventid)) {
                    SpineEventData data = (SpineEventData) eventDataMap.get(eventid);

                    if (data.command == SpineEventData.Command.STOP_SOUND) {

                        int soundId = data.soundId;
                        // Only instances recorded in loopedSoundMap can be stopped; a STOP_SOUND
                        // for a sound with no recorded instance is still consumed.
                        Long instance = (Long) loopedSoundMap.get(soundId);
                        if (instance != null) {
                            SoundManager.stopSoundInstance(soundId, instance);
                            loopedSoundMap.remove(soundId);
                        }

                        return true;
                    }

                    float volume = data.volume;

                    int soundId = 0;

                    if (data.command == SpineEventData.Command.PLAY_SOUND) {
                        // A loop count of -1 requests a looping sound; any other value plays the
                        // sound once.
                        if (data.loopCount != -1) {
                            soundId = data.soundId;
                            // The event volume is scaled by the owner's volume when there is an
                            // owner, e.g. event volume 0.8 with owner volume 0.5 gives 0.4.
                            SoundManager.playSoundByPathWithCallback(soundId, ownerEntity != null ?
                                            (volume * ownerEntity.volume) :
                                            volume,
                                    false,
                                    "ONCE SPINE SOUND from " + ownerEntity + ", path: ", this);
                        } else {
                            soundId = data.soundId;
                            Long instance = (Long) loopedSoundMap.get(soundId);

                            // Keeps one looping instance per sound id: if the recorded instance is
                            // still playing, the event is consumed without starting another.
                            if(instance != null && SoundManager.isSoundPlaying(soundId, instance)) return true;

                            // This skeleton is passed as the sound callback, so onSound can record
                            // the new instance in loopedSoundMap.
                            SoundManager.playSoundByPathWithVolume(soundId,
                                    ownerEntity != null ?
                                            (volume * ownerEntity.volume) :
                                            volume, true,
                                    null, SpineSkeleton.this, volume);

                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops every recorded instance and removes it through the iterator, so entries vanish while
     * the keys are walked; entries holding a null instance stay in the map.
     */
    public void stopAllSounds() {
        if(loopedSoundMap == null) return;
        Iterator it = loopedSoundMap.keyIterator();
        while (it.advance()) {

            Integer soundId = (Integer) it.getCurrent();
            Long instance = (Long) loopedSoundMap.get(soundId);
            if (instance != null) {
                SoundManager.stopSoundInstance(soundId, instance);
                it.remove();
            }
        }
    }

    public void update() {
        if(ViewOptimization.animationUpdateStopped) return;

        // With autoUpdate the world transform is computed before advancing, so it reflects the
        // pose applied on the previous call.
        if (autoUpdate) skeleton.updateWorldTransform();
        advanceAnimationState();
        applyAnimationState();

        if (Debug.topLevelDebug) {
            DebugScreenDisplay.skeletonUpdates++;
            DebugScreenDisplay.logSkeletonUpdate(eventListener);
        }

        // Delivered after advance and apply so the listener sees the state in which the animation
        // finished.
        if (completePending) {
            completePending = false;
            if (eventListener != null) {
                eventListener.animationStateCompleteOfSkeleton(currentAnimationId);
            }
        }

// refresh volumes of looped sounds periodically
        if(++updateCounter > 30) {
            // The pre-increment makes the counter run 1 to 31; on the 31st call it resets and
            // volumes are refreshed.
            updateCounter = 0;
            updateLoopedSoundVolumes();
        }
    }

    // Update volume of looped sounds to the owner's volume and drop finished ones
    private void updateLoopedSoundVolumes() {
        // Needs an owner because every looped sound is set to the owner's current volume,
        // replacing the volume it started with.
        if(loopedSoundMap == null || ownerEntity == null) return;
        Iterator it = loopedSoundMap.keyIterator();
        while (it.advance()) {
            int soundId = (Integer) it.getCurrent();
            long instance = (Long) loopedSoundMap.get(soundId);
            Sound sound = SoundManager.getSound(soundId);
            float volume = ownerEntity.volume;
            // Finished instances are dropped here so the map does not grow with sounds that
            // already ended.
            if (!sound.isPlaying(instance)) {
                it.remove();
                continue;
            }
            sound.updateInstanceVolume(instance, volume);
        }
    }

    /**
     * Update animations at fixed interval(given by frameSkipCount)
     *
     * @param frameSkipCount Number of frames to skip between updates
     */
    public void updateWithFrameSkip(int frameSkipCount) {
        // The world transform is updated on every call, regardless of autoUpdate and of
        // ViewOptimization.animationUpdateStopped, even when the animation is not advanced.
        skeleton.updateWorldTransform();
        // With frameSkipCount 2 the counter goes 0 to 1, 1 to 2, then at 2 resets and advances, so
        // the state advances on every third call; each advance is still one 1/60 step, so playback
        // runs frameSkipCount+1 times slower than with update.
        if (skipFrameCounter >= frameSkipCount) {
            skipFrameCounter = 0;
            advanceAnimationState();
            applyAnimationState();

            if (Debug.topLevelDebug) {
                DebugScreenDisplay.skeletonUpdates++;
                DebugScreenDisplay.logSkeletonUpdate(eventListener);
            }

            if (completePending) {
                completePending = false;
                if (eventListener != null) {
                    eventListener.animationStateCompleteOfSkeleton(currentAnimationId);
                }
            }

// refresh volumes of looped sounds periodically
            if(++updateCounter > 30) {
                updateCounter = 0;
                updateLoopedSoundVolumes();
            }
        } else {
            skipFrameCounter++;
        }
    }

    /**
     * The step is fixed rather than taken from real frame time, so playback speed follows how
     * often this is called; with timeScale 2 each call advances 1/30 s.
     */
    public void advanceAnimationState() {
        // advance by one 60 fps frame scaled by timeScale
        animationState.update(timeScale * 0.016666668F);
    }

    /**
     * Ignores animations that loop in Spine (loopCount -1) and completions of animations other
     * than the current one. With loopCount 3 the first two completions restart the animation and
     * the third marks it completed; later completions change nothing.
     */
    public void onAnimationEnd(int animationId, int trackId) {
        if (loopCount != -1 && animationId == currentAnimationId) {
            loopIterations++;
            if (loopIterations < loopCount) {
                // Restarted without Spine looping so the next complete callback can be counted
                // again.
                animationState.setAnimation(0, findAnimationById(currentAnimationId), false);
            } else if (loopIterations == loopCount) {
                completePending = true;
                animationCompleted = true;
            }
        }
    }

    public void handleAnimationEvent(int animationId, com.esotericsoftware.spine.Event event) {

        // The event's float value selects the handling: fixed values are handled first, then
        // configured sound and slow-motion entries, and anything left goes to the listener.
        float eventid = event.getFloat();


        // These two values go to camera text only when footsteps are enabled and, if there is an
        // owner, only while its bounds lie inside the current paint rect.
        if (eventid == 783f || eventid == 786f) {
            if (!footstepsEnabled) return;

            if (ownerEntity != null) {
                if (ownerEntity.areObjectBoundsInsideRect(PolygonMap.paintRect)) {
                    handleCameraEvent(event);
                }
            } else {
                handleCameraEvent(event);
            }
            return;
        }

        // These two values are dropped without reaching any handler or the listener.
        if (eventid == 784f || eventid == 785f ) {
            return;
        }

        if (eventid == 787f) {
            // The event's string is split on commas and passed as a list to the progress report.
            Game.reportProgressFromStrings(Utility.splitString(event.getString(), ","));
            return;
        }


        // Sound handling runs before slow motion, so a value mapped to a sound command never
        // reaches the slow-motion check or the listener.
        if (handleSoundEvent(eventid)) return;
        if (handleSlowMotionEvent(eventid)) return;


        //Send remaining events to the listener of the skeleton
        if (eventListener != null) {
            // Forwards the event's int, float and string values unchanged.
            eventListener.animationEventOfSkeleton(event.getInt(), eventid, event.getString());
        }
    }

    public void applyAnimationState() {
        animationState.apply(skeleton);
    }

    //Releases the resources and atlas held by this skeleton
    public void dispose() {
        if(skeletonResources != null){
            skeletonResources.dispose();
        }

        if (atlas != null) {
            atlas.dispose();
        }

        // After this the instance cannot be updated, drawn or played again; update and
        // playAnimation would dereference these null fields.
        animationState = null;
        animationStateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    public void deallocate() {
    }


    public final void handleCameraEvent(com.esotericsoftware.spine.Event event) {
        // The debug description is built only while top-level debug is on; otherwise null is
        // passed.
        String debugString = Debug.topLevelDebug ? ownerEntity + ", anim: " + PlatformService.getStringByHash(currentAnimationId) : null;
        triggerCameraShake(event.getString(), debugString);
    }

    public void clearSetStateListeners() {
        if(listSetStateListeners != null){
            listSetStateListeners.clear();
        }
    }

    public String getAnimationName() {
        return PlatformService.getStringByHash(currentAnimationId);
    }

    public ArrayList getSetStateListeners() {
        return listSetStateListeners;
    }

    public float getTimeScale() {
        return timeScale;
    }


    /**
     * Called by playAnimation only when the animation id changes; stops every looped instance
     * whose sound id is listed under key 1 of soundInterruptMap, then notifies the listener.
     */
    public final void onAnimationInterrupted(int oldAnimationId, int newAnimationId) {
        if (soundInterruptMap != null && loopedSoundMap != null) {
            int soundArray[] = (int[]) soundInterruptMap.get(1);
            for (int i = 0; i < soundArray.length; i++) {
                Long instance = (Long) loopedSoundMap.get(soundArray[i]);
                if (instance != null) {
                    SoundManager.stopSoundInstance(soundArray[i], instance);
                    loopedSoundMap.remove(soundArray[i]);
                }
            }
        }
        if(eventListener != null) eventListener.animationInterruptedOfSkeleton(oldAnimationId,newAnimationId);
    }

    /**
     * With a single comma-separated entry, "2" is appended unless the display is low density, e.g.
     * "hit" becomes "hit2"; with several entries one is picked at random and used without a
     * suffix. The hash of the chosen id is passed to CameraController.showDefaultText.
     */
    public final void triggerCameraShake(String textList, String debugString) {
        String[] messages = Utility.splitString(textList, ",");
        int messageHash = -1;
        if (messages.length == 1) {
            String messageId = messages[0];
            if(!PlatformService.isLowDensity()){
                messageId = messageId + "2";
            }
            messageHash = PlatformService.hashString(messageId);
        } else {
            messageHash = PlatformService.hashString(messages[PlatformService.randomIntBelow(messages.length)]);
        }
        CameraController.showDefaultText(messageHash, debugString);
    }

    /**
     * Logs only instances that are still playing, at level 32, with the sound's path and the
     * owner.
     */
    public void logLoopedSounds() {
        if(loopedSoundMap == null) return;
        Iterator it = loopedSoundMap.keyIterator();
        while (it.advance()) {
            Integer soundId = (Integer) it.getCurrent();
            Sound sound = SoundManager.getSound(soundId);
            Long instance = (Long) loopedSoundMap.get(soundId);
            if (instance != null && sound != null && sound.isPlaying(instance)) {
                Debug.logWithLevel("LOOPED SPINE SOUND from " + ownerEntity + ", path: " + sound.path, (short) 32);
            }
        }
    }

    //Interface Methods
    @Override
    public void onSound(int soundId, long instanceId, float volume) {
        // An instance id of -1 is ignored; otherwise the instance replaces any earlier one for the
        // same sound id, and a volume of -1 leaves the instance's volume unchanged.
        if (instanceId != -1) {
            loopedSoundMap.put(soundId, instanceId);
            Sound sound = SoundManager.getSound(soundId);
            if (sound != null && volume != -1) {
                sound.setInstanceVolume(instanceId, volume);
            }
        }
    }

    //Main Class Methods
    public void playAnimation(int animationId, int loopCount) {
        // Replaying the current animation does not count as an interruption, so its looped sounds
        // keep playing.
        if (currentAnimationId != animationId) {
            onAnimationInterrupted(currentAnimationId, animationId);
        }
        currentAnimationId = animationId;
        this.loopCount = loopCount;
        // Resetting the counter lets onAnimationEnd count plays of this request from zero.
        loopIterations = 0;

        try {
            animationCompleted = false;
            // Spine loops only for loopCount -1; other counts play once and are replayed by
            // onAnimationEnd. An unknown id gives a null animation, which Spine rejects with
            // IllegalArgumentException; the id and loop count set above stay set when that
            // happens.
            animationState.setAnimation(0, findAnimationById(animationId), loopCount == -1);
        } catch (IllegalArgumentException e) {
            Debug.logInfo("ANIM: "+PlatformService.getStringByHash( animationId ) + " NOT FOUND IN entity: " + ownerEntity + " , skeleton path: " + skeletonPath);
            return;
        }
    }


    //For skeletons built from a loaded atlas and skeleton data

    public SpineSkeleton(AnimationEventListener listener, TextureAtlas atlas, SkeletonData skeletonData) {
        skeletonRenderer = GameGDX.instance.skeletonRenderer;
        initSkeleton(atlas, skeletonData);
        setListener(listener);
        footstepsEnabled = true;
        autoUpdate = true;
    }


    //For skeletons loaded from resources
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources skeletonResources, boolean initAnimations) {
        this(listener, skeletonResources);
        if (!Game.ignoreRewards) return;
        if (initAnimations) {
            Array animationArr = skeleton.getData().getAnimations();
            int size = animationArr.size;
            for (int i = 0; i < size; i++) {
                Animation anim = (Animation) animationArr.get(i);
            }
        }
    }

    //For skeletons built from shared resources
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources assets) {
        this(listener, assets.atlas, assets.skeletonData);
        skeletonPath = assets.path;
        soundInterruptMap = assets.animationFlags;
        eventDataMap = assets.eventData;

        skeletonResources = assets;

        // loopedSoundMap exists only with an interrupt map, so a skeleton without one never plays
        // or stops event sounds.
        if (soundInterruptMap != null) {
            loopedSoundMap = new DictionaryKeyValue(soundInterruptMap.size());
        }
    }

    public void setAnimation(int animationId, boolean isLoop) {
        // A looping request becomes loop count -1; a non-looping one plays exactly once.
        playAnimation(animationId, isLoop ? -1 : 1);
    }

    public void playAnimationByName(String animationName, int loopCount) {
        int animationItem = PlatformService.hashString(animationName);
        playAnimation(animationItem, loopCount);
    }

    public void setAnimationByName(String animationName, boolean looping) {
        int animationId = PlatformService.hashString(animationName);
        setAnimation(animationId, looping);
    }

    public void setScale(float scale){
        baseScale = scale;
    }

    /**
     * An Entity listener also becomes the owner whose bounds and volume the event handling uses; a
     * non-Entity listener keeps any earlier owner, and null changes neither the owner nor the
     * stored class name.
     */
    public void setListener(AnimationEventListener listener) {
        eventListener = listener;
        if (listener != null) {
            listenerClassName = listener.getClass().getSimpleName();
            //Entity placed as listener can be owner entity
            if(listener instanceof Entity){
                ownerEntity = (Entity)listener;
            }
        }
    }

    public void setEventListener(AnimationEventListener listener) {
        setListener(listener);
    }

    /**
     * Only the event and complete callbacks of the listener do work; complete passes -99 as the
     * track id, which onAnimationEnd does not use.
     */
    private void initSkeleton(TextureAtlas atlas, SkeletonData skeletonData) {
        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);

        // The skeleton is flipped on Y for every instance built here.
        skeleton.setFlipY(true);
        animationStateData = new AnimationStateData(skeleton.getData());

        animationState = new AnimationState(animationStateData);
        animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void start(AnimationState.TrackEntry TrackEntry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry TrackEntry) {

            }

            @Override
            public void event(AnimationState.TrackEntry TrackEntry, com.esotericsoftware.spine.Event event) {
                handleAnimationEvent(PlatformService.hashString(TrackEntry.getAnimation().getName()), event);
            }

            @Override
            public void complete(AnimationState.TrackEntry TrackEntry) {
                onAnimationEnd(PlatformService.hashString(TrackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void end(AnimationState.TrackEntry TrackEntry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry TrackEntry) {

            }

        });

        timeScale = 1;
        baseScale = 1;
    }

}

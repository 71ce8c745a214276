/*
 * Timeline that drives an entity's cinematic sound effects from key frames whose sound string is a
 * command: "play" starts a named Sound, "stop" ends one instance, and "STOPALLSOUNDS" ends every
 * instance that was recorded. Instance ids are kept in the entity's soundIDInstanceTable, keyed by
 * the key frame's fromValue, and also in ALLsoundIDInstanceTable. Apart from key frames, a
 * periodic pass rescales or stops the tracked instances using the last key frame's volume.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Sound;

public  class AudioCinematicTimeline extends  CinematicTimeLine {

    public AudioCinematicTimeline() {
        type = TimeLineType.AUDIO;
    }
    public int frameCounter;

    @Override
    public void release() {
        // Guards against re-entry while this release runs; the base class keeps its own releasing
        // flag for its part.
        if (releasing2) return;

        releasing2 = true;
        super.release();

        releasing2 = false;
    }

    @Override
    public void applyFrame(Entity entity, int frameNumber) {
        if (frameNumber == (currentKeyFrame.frameIndex -1)) {
            // When SFX are not audible a "play" key does nothing, but "stop" and "STOPALLSOUNDS"
            // keys still reach the else branches.
            if (PlayerProfile.isSfxAudible() && currentKeyFrame.sound.equals("play")) {
                // The key's animation string is the name looked up in its sounds map, while
                // fromValue is the id used by both instance tables and by SoundManager.
                Sound sound = currentKeyFrame.sounds.get(currentKeyFrame.animation);
                Long audioInstance = entity.soundIDInstanceTable.get(currentKeyFrame.fromValue);
                // Starts a new instance only if none is recorded for this id or the recorded one
                // has stopped playing, and only if positionX times entity.volume is positive; for
                // example, positionX 0.5 with volume 0 skips playback.
                if ((audioInstance == null || !SoundManager.isSoundPlaying(currentKeyFrame.fromValue, audioInstance)) && (currentKeyFrame.positionX * entity.volume > 0)) {
                    if(sound == null){
                        Debug.logInfo("Could not find Sound: "+ currentKeyFrame.animation);
                    } else {
                        // Volume is the entity volume scaled by positionX; positionY and rotation
                        // pass through unchanged, and the fourth argument is true only when
                        // toValue is -1.
                        long soundID = sound.playLimited(entity.volume * currentKeyFrame.positionX, currentKeyFrame.positionY, currentKeyFrame.rotation, currentKeyFrame.toValue == -1, ("CINEMATIC SOUND from " + entity + ", path: "));
                        entity.soundIDInstanceTable.put(currentKeyFrame.fromValue, soundID);
                        // This table keeps the id after a stop key or a fade removes it from the
                        // first table, so a later STOPALLSOUNDS key still stops it.
                        entity.ALLsoundIDInstanceTable.put(currentKeyFrame.fromValue, soundID);
                    }
                }
            } else if (currentKeyFrame.sound.equals("stop")) {
                long instanceId = -1L;
                if (entity.soundIDInstanceTable != null && entity.soundIDInstanceTable.get(currentKeyFrame.fromValue) != null) {
                    instanceId = entity.soundIDInstanceTable.get(currentKeyFrame.fromValue);
                    entity.soundIDInstanceTable.remove(currentKeyFrame.fromValue);
                }
                if (instanceId != -1) {
                    SoundManager.stopSoundInstance(currentKeyFrame.fromValue, instanceId);
                    entity.soundIDInstanceTable.remove(currentKeyFrame.fromValue);
                    Debug.logInfo("stop event STOP SOUND FROM " + entity + ", ");
                }
            } else if (currentKeyFrame.sound.equals("STOPALLSOUNDS")) {
                Iterator<Integer> iterator2 = entity.ALLsoundIDInstanceTable.keyIterator();
                while (iterator2.advance()) {
                    int soundNo = (Integer) iterator2.getCurrent();
                    SoundManager.stopSoundInstance(soundNo, entity.ALLsoundIDInstanceTable.get(soundNo));
                    Debug.logInfo("STOPALLSOUNDS STOP SOUND FROM " + entity + ", ");
                    iterator2.remove();
                }
            }
            // Stored on every key frame hit, whatever its command; fadeOutSounds multiplies it by
            // entity.volume.
            entity.prevKeyFrameVolume = currentKeyFrame.positionX;
        }

        frameCounter++;
        // With the counter starting at 0, the fade pass runs on the 31st call and then every 31
        // calls after that.
        if (frameCounter > 30) {
            fadeOutSounds(entity);
            frameCounter = 0;
        }
    }

    @Override
    public void setFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }

    /**
     * Stops each tracked instance whose Sound still resolves through SoundManager and drops its
     * entry; entries whose sound is not found stay, and ALLsoundIDInstanceTable is left as it is.
     */
    @Override
    public void onSleep(Entity entity) {
        Iterator<Integer> iterator2 = null;
        if (entity.soundIDInstanceTable == null) {
            return;
        }
        iterator2 = entity.soundIDInstanceTable.keyIterator();
        while (iterator2.advance()) {
            int soundNo = (Integer) iterator2.getCurrent();
            Sound sound = SoundManager.getSound(soundNo);
            Long instanceId = entity.soundIDInstanceTable.get(soundNo);
            if (instanceId != null && sound != null) {
                sound.stopInstance(instanceId);
                iterator2.remove();
                Debug.logInfo("onSleep STOP SOUND FROM " + entity + ", " + sound.path);
            }
        }
    }

    /**
     * Only logs, at level 32, each tracked instance whose sound resolves; it changes no playback
     * or table state.
     */
    public void loopSounds(Entity entity) {
        Iterator<Integer> iterator2 = null;
        if (entity.soundIDInstanceTable == null) {
            return;
        }
        iterator2 = entity.soundIDInstanceTable.keyIterator();
        while (iterator2.advance()) {
            int soundNo = (Integer) iterator2.getCurrent();
            Sound sound = SoundManager.getSound(soundNo);
            Long instanceId = entity.soundIDInstanceTable.get(soundNo);
            if (instanceId != null && sound != null) {
                Debug.logWithLevel("LOOP CINEMATIC SOUND from " + entity + ", path: " + sound.path, (short) 32);
            }
        }
    }

    public final void fadeOutSounds(Entity entity) {
        if (entity.soundIDInstanceTable == null) return;

        Iterator<Integer> iterator2 = entity.soundIDInstanceTable.keyIterator();
        while (iterator2.advance()) {
            int soundNo = (Integer) iterator2.getCurrent();
            long instanceId = entity.soundIDInstanceTable.get(soundNo);
            Sound sound = SoundManager.getSound(soundNo);
            // One volume applies to all instances: for example, prevKeyFrameVolume 0.5 and
            // entity.volume 0.8 give 0.4, while zero or below stops the instance and removes it
            // from the tracked table only.
            float vol = entity.prevKeyFrameVolume* entity.volume;
            if (vol <= 0) {
                iterator2.remove();
                SoundManager.stopSoundInstance(soundNo, instanceId);
                Debug.logInfo("fadeout STOP SOUND FROM " + entity + ", " + sound.path);
                continue;
            }
            sound.updateInstanceVolume(instanceId, vol);
        }
    }

    public boolean releasing2 = false;
}

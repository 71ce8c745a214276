/*
 * Wraps a libGDX sound with per-instance bookkeeping, play throttling and timed expiry. The
 * constructor reads a stored duration for the path and loads the file. The play methods pass
 * through playLimited, which caps plays per update cycle and, when a duration is known, the number
 * of overlapping instances; playRaw then starts the native sound. Non-looping plays are recorded
 * in a static ring of 100 SoundTime slots, and tick advances the cycle counter and, on every
 * eighth call, ends expired instances. initSoundTimes must run before the first non-looping play,
 * because the ring starts out null.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound
{
    public boolean isGunSound;
    public boolean active;
    public int duration;
    public String path;
    public long maxInstances;
    public long activeInstances;
    public long lastPlayTime;
    public static boolean soundsEnabled = true;
    public com.badlogic.gdx.audio.Sound nativeSound;
    public static int loadedSoundCount = 0;
    public static long totalLoadTime = 0l;
    public boolean paused;
    public DictionaryKeyValue<Long, Boolean> playingInstances;
    public DictionaryKeyValue<Long, Boolean> pendingInstances;
    public DictionaryKeyValue<Long, Float> volumes;
    public static int cycleCounter = 1;
    public int lastCycle;
    public SoundEventListener listener;
    
    public Sound(final String path) {
        this.active = false;
        this.duration = -1;
        this.maxInstances = -1L;
        this.activeInstances = 0L;
        this.lastPlayTime = 0L;
        String relativePath = path;
        if (path.startsWith("/")) {
            relativePath = path.substring(1);
        }
        this.path = relativePath;
        try {
            final long currentTime = PlatformService.getCurrentTime();
            // The duration is looked up among the platform's stored integers by relative path. If
            // the lookup throws, duration stays -1, which playLimited treats as unknown, so the
            // sound plays without an overlap limit.
            this.duration = GameGDX.instance.platform.getStoredInt(relativePath);
            Sound.totalLoadTime += PlatformService.getCurrentTime() - currentTime;
        }
        catch (Exception ex) {
            this.duration = -1;
            ex.printStackTrace();
        }
        this.loadFile(relativePath);
        this.playingInstances = new DictionaryKeyValue<Long, Boolean>(5);
        this.pendingInstances = new DictionaryKeyValue<Long, Boolean>();
        this.volumes = new DictionaryKeyValue<Long, Float>();
        // Flagged paths are the only ones the global soundsEnabled switch can silence in playRaw.
        if (relativePath.contains("player/guns/")) {
            this.isGunSound = true;
        }
    }
    
    public Sound(final String path, final int maxInstances) {
        this(path);
        this.maxInstances = maxInstances;
    }
    
    public void setInstanceVolume(final long instanceId, final float volume) {
        this.volumes.put(instanceId, volume);
    }
    
    /**
     * The stored per-instance volume, or 1 when none was set, multiplies the given volume. The
     * result is then scaled by the game time scale and the SFX multiplier before it reaches the
     * native instance.
     */
    public void updateInstanceVolume(final long instanceId, float volume) {
        final Float instanceVolume = this.volumes.get(instanceId);
        if (instanceVolume == null) {
            volume *= 1.0f;
        }
        else {
            volume *= instanceVolume;
        }
        this.nativeSound.setVolume(instanceId, volume * Game.timeScale * PlayerProfile.getSfxMultiplier());
    }
    
    public static int getDefaultDuration(final String key) {
        return new Integer(99);
    }
    
    public static void initSoundTimes() {
        Sound.nextSlot = 0;
        Sound.soundTimeSlots = new SoundTime[100];
        for (int i = 0; i < Sound.soundTimeSlots.length; ++i) {
            Sound.soundTimeSlots[i] = new SoundTime();
        }
        Sound.loadedSoundCount = 0;
    }
    
    public static void stopTimedInstance(final Sound sound, final long instanceId) {
        sound.endInstance(instanceId);
    }
    
    /**
     * Writes into the slot at nextSlot and wraps at 100, so the oldest entry is reused once the
     * ring is full. endTime is the current time plus the sound's duration, in the units of
     * PlatformService.getCurrentTime.
     */
    public static void recordSoundTime(final long instanceId, final Sound sound, String tag) {
        if (tag == null) {
            tag = "";
        }
        final SoundTime soundTime = Sound.soundTimeSlots[Sound.nextSlot];
        soundTime.sound = sound;
        soundTime.endTime = PlatformService.getCurrentTime() + sound.duration;
        Sound.soundTimeSlots[Sound.nextSlot].tag = tag;
        Sound.soundTimeSlots[Sound.nextSlot].instanceId = instanceId;
        if (++Sound.nextSlot >= Sound.soundTimeSlots.length) {
            Sound.nextSlot = 0;
        }
    }
    
    /**
     * Entries of paused sounds are skipped, so they survive until the sound resumes. An expired
     * entry is ended, which updates bookkeeping and notifies the listener without stopping native
     * playback, and its slot is then cleared. A duration of -1 gives an endTime already in the
     * past, so such an entry ends at the next cleanup.
     */
    public static void cleanupExpiredSlots() {
        for (int i = 0; i < Sound.soundTimeSlots.length; ++i) {
            final long currentTime = PlatformService.getCurrentTime();
            if (Sound.soundTimeSlots[i].sound != null && !Sound.soundTimeSlots[i].sound.paused && Sound.soundTimeSlots[i].isExpired(currentTime)) {
                try {
                    Sound.soundTimeSlots[i].endIfActive();
                    Sound.soundTimeSlots[i].reset();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * soundsEnabled blocks only gun sounds; any sound is blocked while SFX are inaudible or a
     * sound reset is pending. pitch is an offset from the normal rate: 0 becomes 1.0, and anything
     * below -0.5 is raised to 0.5. Looping instances are not recorded for timed expiry and end
     * only when stopped.
     */
    public final long playRaw(final float volume, final float pitch, final float pan, final boolean loop, final String tag) {
        if (!Sound.soundsEnabled && this.isGunSound) {
            return -1L;
        }
        if (!PlayerProfile.isSfxAudible()) {
            return -1L;
        }
        if (GameManager.needsSoundReset) {
            return -1L;
        }
        long instanceId;
        if (loop) {
            instanceId = this.nativeSound.loop(volume, Math.max(0.5f, pitch + 1.0f), pan);
        }
        else {
            instanceId = this.nativeSound.play(volume, Math.max(0.5f, pitch + 1.0f), pan);
            if (instanceId != -1L) {
                recordSoundTime(instanceId, this, tag);
            }
        }
        if (instanceId != -1L) {
            DebugScreenDisplay.logKStat(instanceId + " " + this.path, loop ? "looping" : "once");
            this.active = true;
        }
        return instanceId;
    }
    
    /**
     * Instances started in the current cycle are kept in pendingInstances, and a change of cycle
     * clears them. Once two are pending, further calls in the same cycle return -1.
     */
    public long playLimited(float volume, final float pitch, final float pan, final boolean loop, final String tag) {
        if (this.lastCycle != Sound.cycleCounter) {
            this.pendingInstances.clear();
        }
        if (this.pendingInstances.size() > Integer.parseInt("1")) {
            return -1L;
        }
        // Volume is scaled here, before playRaw, by the same two factors that updateInstanceVolume
        // applies to later changes.
        volume = volume * Game.timeScale * PlayerProfile.getSfxMultiplier();
        if (this.duration <= 0) {
            final long raw = this.playRaw(volume, pitch, pan, loop, tag);
            if (raw != -1L) {
                this.playingInstances.put(raw, true);
                this.pendingInstances.put(raw, true);
                this.lastCycle = Sound.cycleCounter;
            }
            return raw;
        }
        // Overlap is estimated, not tracked: the count drops by the number of whole durations
        // elapsed since the last play, and never goes below 0. With 3 active, a duration of 400
        // and 1000 elapsed, 1000/400 is 2, leaving 1. A maxInstances of 2 then allows the play,
        // and the count becomes 2.
        if ((this.activeInstances -= (PlatformService.getCurrentTime() - this.lastPlayTime) / this.duration) < Integer.parseInt("0")) {
            this.activeInstances = 0L;
        }
        if (this.maxInstances > 0L && this.activeInstances >= this.maxInstances) {
            Debug.logWithLevel("Cant play " + this.path + " as max exceding max instances " + this.maxInstances + " current " + this.activeInstances, (short)32);
            return -1L;
        }
        ++this.activeInstances;
        this.lastPlayTime = PlatformService.getCurrentTime();
        final long raw2 = this.playRaw(volume, pitch, pan, loop, tag);
        if (raw2 != -1L) {
            this.playingInstances.put(raw2, true);
            this.pendingInstances.put(raw2, true);
            this.lastCycle = Sound.cycleCounter;
        }
        return raw2;
    }
    
    public long playWithLoop(final boolean loop) {
        return this.playLimited(1.0f, 0.0f, 0.0f, loop, null);
    }
    
    public long playWithVolume(final float volume, final boolean loop, final String tag) {
        return this.playLimited(volume, 0.0f, 0.0f, loop, tag);
    }
    
    /**
     * Only instances whose map value is true are paused. The paused flag also keeps
     * cleanupExpiredSlots from ending this sound's timed entries.
     */
    public void pause() {
        final Iterator iterator = this.playingInstances.keyIterator();
        while (iterator.advance()) {
            if (this.playingInstances.get((Long)iterator.getCurrent())) {
                this.nativeSound.pause((Long)iterator.getCurrent());
            }
        }
        this.paused = true;
    }
    
    public void resume() {
        final Iterator iterator = this.playingInstances.keyIterator();
        while (iterator.advance()) {
            if (this.playingInstances.get((Long)iterator.getCurrent())) {
                this.nativeSound.resume((Long)iterator.getCurrent());
            }
        }
        this.paused = false;
    }
    
    public int getDuration() {
        return this.duration;
    }
    
    /**
     * The answer comes only from playingInstances, so an instance counts as playing until it is
     * stopped or ended through this class.
     */
    public boolean isPlaying(final long instanceId) {
        if (this.duration == -1) {
            Debug.logWithLevel("Sound->isPlaying: Sound duration is not set!!! " + this.path, (short)2);
        }
        final Boolean playing = this.playingInstances.get(instanceId);
        return playing != null && playing;
    }
    
    /**
     * A name without a dot is treated as an Ogg file. The file is resolved through the asset
     * bundles, and loadedSoundCount rises by one for each load that does not throw.
     */
    public boolean loadFile(final String fileName) {
        FileHandle fileHandle;
        if (!fileName.contains(".")) {
            fileHandle = AssetsBundleManager.getBundleFile(fileName + ".ogg");
        }
        else {
            fileHandle = AssetsBundleManager.getBundleFile(fileName);
        }
        this.nativeSound = Gdx.audio.newSound(fileHandle);
        ++Sound.loadedSoundCount;
        return true;
    }
    
    /**
     * Decrements loadedSoundCount whether or not a native sound was present, so each call should
     * match one earlier load.
     */
    public boolean unload() {
        try {
            if (this.nativeSound != null) {
                this.nativeSound.stop();
                this.nativeSound.dispose();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.nativeSound = null;
        --Sound.loadedSoundCount;
        return true;
    }
    
    /**
     * An id of -1, which the play methods return when nothing played, stops every instance of this
     * sound.
     */
    public void stopInstance(final long instanceId) {
        this.active = false;
        if (instanceId == -1L) {
            this.stopAll();
            return;
        }
        DebugScreenDisplay.removeKStat(instanceId + " " + this.path);
        this.playingInstances.remove(instanceId);
        this.pendingInstances.remove(instanceId);
        this.nativeSound.stop(instanceId);
    }
    
    public void stopAll() {
        if (this.nativeSound == null) {
            return;
        }
        this.active = false;
        this.playingInstances.clear();
        this.pendingInstances.clear();
        this.nativeSound.stop();
    }
    
    /**
     * Ends the bookkeeping for an instance without stopping native playback. cleanupExpiredSlots
     * reaches this through stopTimedInstance once an instance's time has run out.
     */
    public final void endInstance(final long instanceId) {
        this.active = false;
        if (this.listener != null) {
            this.listener.onSoundEnded();
        }
        this.playingInstances.remove(instanceId);
        this.pendingInstances.remove(instanceId);
        DebugScreenDisplay.removeKStat(instanceId + " " + this.path);
    }
 
    public static SoundTime[] soundTimeSlots = null;
    public static int nextSlot = 0;
    public static int cleanupCounter = 0;
    
    /**
     * cycleCounter runs 1, 2, 3, then back to 1, and bounds playLimited's per-cycle plays.
     * cleanupCounter counts from 0 to 7, so cleanup runs on every eighth call.
     */
    public static void tick() {
        if (++Sound.cycleCounter > Integer.parseInt("3")) {
            Sound.cycleCounter = 1;
        }
        if (++Sound.cleanupCounter > Integer.parseInt("7")) {
            Sound.cleanupCounter = 0;
            cleanupExpiredSlots();
        }
    }
    
    /**
     * One ring slot: the sound and instance that were played, and the time after which cleanup
     * ends them. The private constructor limits creation to Sound, which fills the ring in
     * initSoundTimes.
     */
    public static class SoundTime
    {
        public Sound sound;
        public long instanceId;
        public long endTime;
        public String tag;
        
        private SoundTime() {
            this.endTime = -1L;
            this.tag = "";
        }
        
        public void endIfActive() {
            if (this.sound != null) {
                Sound.stopTimedInstance(this.sound, this.instanceId);
            }
        }
        
        /**
         * The comparison is strict, so an entry is still live at exactly its end time. A reset
         * slot's endTime of -1 counts as expired, but cleanup skips the slot because its sound is
         * null.
         */
        public boolean isExpired(final long currentTime) {
            return currentTime > this.endTime;
        }
        
        public void reset() {
            this.instanceId = -1L;
            this.endTime = -1L;
            this.sound = null;
            this.tag = "";
        }
        
        @Override
        public String toString() {
            return " Sound = " + this.sound + " endTime " + this.endTime;
        }
    }
}

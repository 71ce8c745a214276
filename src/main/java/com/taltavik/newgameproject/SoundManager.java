/*
 * Keeps a cache of loaded sounds keyed by the hash of their normalized file path, plus an index
 * from numeric sound IDs to those hashes, so several IDs can share one Sound object. Loader
 * methods normalize a path, record the ID mapping and build a Sound only the first time that path
 * is seen. Play, stop and query methods resolve an ID through soundIndex and then sounds, via
 * getLoadedSound. Most play variants defer the actual playback with GameGDX.runLater, and the
 * callback variants then report the play ID through Gdx.app.postRunnable. Both maps must exist,
 * through initialize or a first load, before any lookup.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {

    /**
     * Stores loaded sounds with the hash of their file path as key
     */
    public static DictionaryKeyValue<Integer, Sound> sounds;

    /**
     * Maps a sound ID to the path hash of its loaded sound, so several IDs can share one sound
     */
    public static DictionaryKeyValue<Integer, Integer> soundIndex;

    /**
     * Runs its checks on the caller's thread and returns silently if any fails: the screen check,
     * the missing sound table or the SFX setting. Only the playLimited call is deferred, so no
     * play ID reaches the caller. An ID with no loaded sound is ignored without logging.
     */
    public static void playSound(final int soundID, final boolean loop, final float volume, final float pan, final float pitch) {
        if (ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400) {
            return;
        }
        if (sounds == null) {
            return;
        }
        if (!PlayerProfile.isSfxAudible()) return;
        final Sound sound = getLoadedSound(soundID);
        if (sound != null) {
            GameGDX.runLater(new Runnable() {
                @Override
                public void run() {
                    sound.playLimited(volume, pan, pitch, loop, null);
                }
            });

        }
    }

    /**
     * Unlike playSound, every check runs inside the deferred runnable, and none of them stops
     * playback. Each run posts the callback with either the playLimited ID or -1 when the ID has
     * no loaded sound, and passes -1 as the third argument; callback must be non-null.
     */
    public static void playSoundWithCallback(final int soundID, final boolean loop, final float volume, final float pan, final float pitch, final SoundCallBack callback) {
        GameGDX.runLater(new Runnable() {
            @Override
            public void run() {
                boolean onScreen400 = ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400;
                if (SoundManager.getSounds() != null && !onScreen400) {
                    // the result is not used, the sound is played in any case
                    PlayerProfile.isSfxAudible();
                }
                final Sound sound = SoundManager.getLoadedSound(soundID);
                long playID;
                if (sound != null) {
                    playID = sound.playLimited(volume, pan, pitch, loop, null);
                } else {
                    Debug.logWithLevel("tried to play sound: " + soundID + ", but it wasn't loaded", (short) 32);
                    playID = -1;
                }
                final long finalPlayID = playID;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSound(soundID, finalPlayID, -1);
                    }
                });

            }
        });
    }

    /**
     * Full volume with zero pan and pitch, through the same deferred callback path.
     */
    public static void playSoundWithDefaultsAndCallback(int soundID, boolean loop, SoundCallBack callback) {
        playSoundWithCallback(soundID, loop, 1, 0, 0, callback);
    }

    public static void playSoundByPathWithCallback(int soundID, float volume, boolean loop, String path, SoundCallBack callback) {
        playSoundByPath(soundID, volume, loop, path, callback);
    }

    /**
     * Returns before any other check when volume is exactly 0, then applies the same caller-thread
     * guards as playSound. The callback is optional here. It gets -1 as the play ID for a one-shot
     * sound and the real ID only for a looping one, with pitch as its third value; pitch is not
     * passed to playWithVolume.
     */
    public static void playSoundByPathWithVolume(final int soundID, final float volume, final boolean loop, final String path, final SoundCallBack callback, final float pitch) {
        if (volume == 0) return;
        if (ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400) {
            return;
        }
        if (sounds == null) {
            return;
        }
        if (!PlayerProfile.isSfxAudible()) return;
        final Sound sound = getLoadedSound(soundID);
        if (sound != null) {
            GameGDX.runLater(new Runnable() {
                @Override
                public void run() {
                    long playID = sound.playWithVolume(volume, loop, path);
                    if (callback != null) {
                        final long finalPlayID = (volume == 0 || !loop) ? -1 : playID;
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSound(soundID, finalPlayID, pitch);
                            }
                        });
                    }
                }
            });

        }

    }

    /**
     * Unloads each cached Sound, then empties both maps but keeps them allocated, so IDs must be
     * loaded again before use. soundIndex is assumed non-null whenever sounds is, as initialize
     * and loadSoundWithLimit create both.
     */
    public static void unloadAll() {
        if (sounds == null) return;
        Object[] vals = sounds.values();
        for (int i = 0; i < vals.length; i++) {
            ((Sound) vals[i]).unload();
        }
        sounds.clear();
        soundIndex.clear();
    }

    public static void pauseAll() {
        if (sounds == null) return;
        Object[] vals = sounds.values();
        for (Object newVal : vals) {
            ((Sound) newVal).resume();
        }
    }

    /**
     * Stops every instance of the Sound the ID resolves to. Because IDs can share a Sound, this
     * also stops playback started under any other ID for the same file; VFX.SMALL_BLAST and
     * VFX.LAUNCHER_EXPLOSION both resolve to smallExplosion.ogg.
     */
    public static void stopSound(int soundID) {
        if (sounds == null) return;
        Sound sound = getLoadedSound(soundID);
        if (sound != null) {
            sound.stopAll();
        }
    }

    /**
     * soundInstanceID is a value returned by a play call, such as playSoundGetId or the ID handed
     * to a callback.
     */
    public static void stopSoundInstance(int soundID, long soundInstanceID) {
        if (sounds == null) return;
        Sound sound = getLoadedSound(soundID);
        if (sound != null) {
            sound.stopInstance(soundInstanceID);
        }
    }

    public static void stopAllSounds() {
        if (sounds == null) return;
        Object[] vals = sounds.values();
        for (int i = 0; i < vals.length; i++) {
            ((Sound) vals[i]).stopAll();
        }
    }

    /**
     * Replaces both maps with empty ones; sounds held by the old maps are not unloaded here.
     */
    public static void initialize() {
        sounds = new DictionaryKeyValue<>();
        soundIndex = new DictionaryKeyValue<>();
    }

    public static DictionaryKeyValue getSounds() {
        return sounds;
    }

    /**
     * Loads a sound file into memory
     */
    public static void loadSound(final int id, final String folder) {
        loadSoundWithLimit(id, folder, -1);
    }

    public static void loadSoundWithLimit(final int id, String folder, int soundRepeatLimit) {
        if (sounds == null) sounds = new DictionaryKeyValue<Integer, Sound>();
        if (soundIndex == null) soundIndex = new DictionaryKeyValue<Integer, Integer>();

        // Normalization makes equivalent spellings hash alike: \audio\gui\popUp\ becomes
        // /audio/gui/popUp/, then audio/gui/popUp/, then audio/gui/popUp, and finally
        // audio/gui/popUp.ogg.
        folder = folder.replace('\\', '/');
        if (folder.startsWith("/")) {
            folder = folder.substring(1);
        }

        if (folder.endsWith("/"))
            folder = folder.substring(0, folder.length() - 1);

        // The test is contains rather than endsWith, so a path holding .ogg anywhere is left
        // unchanged.
        if (!folder.contains(".ogg")) {
            folder = folder + ".ogg";
        }

        final int pathHash = PlatformService.hashString(folder);
        // The ID is mapped before the duplicate check, so a second ID for an already loaded path
        // just points at the existing Sound. The mapping also stays when construction below
        // throws, leaving the ID pointing at a hash with no Sound.
        soundIndex.put(id, pathHash);

        if (sounds.containsKey(pathHash)) return;
        // Exceptions from building the Sound are printed and swallowed, so one bad file does not
        // stop the loads that follow.
        try {
            sounds.put(pathHash, new Sound(folder, soundRepeatLimit));
        } catch (GdxRuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Sound getSound(int id) {
        return getLoadedSound(id);
    }

    /**
     * Two-step lookup: from ID to path hash through soundIndex, then from hash to Sound through
     * sounds. Callers here check sounds for null first.
     */
    public static Sound getLoadedSound(int id) {
        return sounds.get(soundIndex.get(id));
    }

    /**
     * Returns false when the table is missing, the ID has no loaded sound, or the Sound reports
     * the instance as not playing.
     */
    public static boolean isSoundPlaying(int id, long instanceID) {
        if (sounds == null) return false;
        Sound sound = getLoadedSound(id);
        if (sound != null) {
            return sound.isPlaying(instanceID);
        }
        return false;
    }

    public static void updateSounds() {
        if (sounds == null) return;

        Object[] vals = sounds.values();
        for (Object newVal : vals) {
            ((Sound) newVal).pause();
        }
    }

    public static void loadGuiSounds() {
        loadSound(152, "audio/gui/insufficient.ogg");
        loadSound(153, "audio/gui/itemBought.ogg");
        loadSound(156, "audio/gui/buttonBackward.ogg");
        loadSound(157, "audio/gui/buttonForward.ogg");
        loadSound(380, "audio/gui/popUp.ogg");
    }

    public static void loadCounterSounds() {
        loadSound(367, "audio/gui/incrementing.ogg");

    }

    public static void loadStartupSounds() {

    }

    public static void loadMenuSounds() {

    }

    public static void loadShopSounds() {

    }

    public static void loadPlayerSounds() {

    }

    public static void loadEnemySounds() {

    }

    public static void loadPowerUpSound() {
        loadSound(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadBossSounds() {
    }

    public static void loadExplosionSounds() {
        // Two IDs share smallExplosion.ogg, so only one Sound is built for them, and stopping
        // either stops both.
        loadSound(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.LAUNCHER_EXPLOSION, "audio/explosion/smallExplosion.ogg");
        loadSound(VFX.GROUND_EXPLOSION, "audio/explosion/bigExplosion.ogg");
    }

    public static void loadVictorySounds() {
        // ID 367 is also registered by loadCounterSounds; loading it again only rewrites the same
        // index entry and reuses the cached Sound.
        loadSound(367, "audio/gui/incrementing.ogg");
        loadSound(366, "audio/gui/letterImpact.ogg");
        loadSound(Constants.SOUND.defaultSoundId, "audio/victory.ogg");
    }

    public static void loadGameOverSound() {
        loadSound(151, "audio/gui/gameover.ogg");
    }

    public static void loadBulletHitSound() {
        loadSound(229, "audio/surrounding/bulletHit.ogg");
    }

    /**
     * The only play method here that plays synchronously and returns the instance ID, for later
     * use with stopSoundInstance or isSoundPlaying. Any failed guard or unloaded ID yields -1.
     */
    public static long playSoundGetId(int soundID, boolean loop) {
        if (ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400) {
            return -1;
        }
        if (sounds == null) {
            return -1;
        }
        if (!PlayerProfile.isSfxAudible()) return -1;
        final Sound sound = getLoadedSound(soundID);
        if (sound != null) {
            return sound.playWithLoop(loop);
        }
        return -1;
    }

    public static void playSoundWithVolume(int soundID, float volume, boolean lp) {
        playSound(soundID, lp, volume, 0, 0);
    }

    public static void playSoundWithVolumeAndCallback(int soundID, float volume, boolean lp, SoundCallBack cb) {
        playSoundWithCallback(soundID, lp, volume, 0, 0, cb);

    }

    /**
     * Follows the same deferred flow as playSoundWithCallback, but plays through playWithVolume
     * with the given path and without pan or pitch. The debug line logs the string PlatformService
     * holds for the ID's hash; cb must be non-null.
     */
    public static void playSoundByPath(final int soundID, final float volume, final boolean lp, final String path, final SoundCallBack cb) {
        GameGDX.runLater(new Runnable() {
            @Override
            public void run() {
                Debug.logWithLevel("Play sound " + PlatformService.getStringByHash(soundID) + " String  : " + path, (short) 32);
                boolean onScreen400 = ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.id == 400;
                if (SoundManager.getSounds() != null && !onScreen400) {
                    // the result is not used, the sound is played in any case
                    PlayerProfile.isSfxAudible();
                }
                final Sound sound = SoundManager.getLoadedSound(soundID);
                long playID;
                if (sound != null) {
                    playID = sound.playWithVolume(volume, lp, path);
                } else {
                    Debug.logWithLevel("tried to play sound: " + soundID + ", but it wasn't loaded", (short) 32);
                    playID = -1;
                }
                final long finalPlayID = playID;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSound(soundID, finalPlayID, -1);
                    }
                });
            }
        });
    }

    public static void playSoundSimple(int soundID, boolean lp) {
        playSound(soundID, lp, 1f, 0f, 0f);
    }

    public static class SoundTime {

        public double endTime;

        public int soundId;

        @Override
        public String toString() {
            return " ID = " + soundId + " endTime " + endTime;
        }
    }
}

/*
 * Holds one global music track in static fields and drives fade-based transitions. The schedule
 * methods set a fade target of zero and a pending action and raise the fading flag. updateFade,
 * which must be called each frame, steps the volume by fadeStep and, once the target is reached,
 * runs applyPendingAction to pause, stop or start the stored track with a fade-in. playMusic and
 * releaseMusic act at once, and the old track is stopped and disposed before a replacement is
 * assigned.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;
import com.taltavik.platform.Storage;

public class MusicManager {

    public static Music music;
    public static boolean paused;
    /**
     * The last volume passed to createMusic or createMenuMusic; applyMusicVolume re-applies it to
     * the current track.
     */
    public static float musicVolume;


    /**
     * Parameters for ACTION_PLAY, held until the fade finishes and applyPendingAction consumes
     * them.
     */
    public static float pendingVolume;
    public static String pendingPath;
    public static int pendingLoops;

    /**
     * Volume change per update during a fade; schedulePause may change it and applyPendingAction
     * sets it back to 0.01 after each completed fade.
     */
    public static float fadeStep = 0.01f;
    public static float fadeTarget;
    /**
     * Values that match no case in applyPendingAction's switch only lead to the fadeStep and
     * pendingAction reset there.
     */
    public static int pendingAction;

    public static boolean fading;
    public static String currentPath;


    private static final int ACTION_PAUSE = 1000;
    private static final int ACTION_RESUME = 1001;
    private static final int ACTION_STOP = 1002;
    private static final int ACTION_PLAY = 1004;

    /**
     * Returns every field to its starting value; music is set to null without going through
     * releaseMusic.
     */
    public static void resetState() {

        paused = false;
        pendingAction = 0;
        fadeTarget = 0;
        fading = false;

        pendingVolume = 0;
        pendingPath = null;
        pendingLoops = 0;

        fadeStep = 0.01f;

        music = null;
        currentPath = null;
    }

    // ================= BASIC =================


    public static boolean isPlaying() {
        return music != null && music.isPlaying();
    }

    public static boolean isPaused() {
        return paused;
    }

    // ================= CREATE =================

    public static Music createMusic(float v, String p, int l) {
        musicVolume = v;
        return new Music(v, p, l);
    }

    public static Music createMenuMusic() {
        musicVolume = 0.6f;
        return new Music(0.6f, "audio/music/menuMusic/menuMusic.ogg", -1);
    }

    // ================= PLAY =================

    public static void playMusic(float v, String p, int l) {

        // Releasing first stops and disposes the old track before the field is replaced.
        releaseMusic();
        music = createMusic(v, p, l);

        resumeMusic();
    }

    public static void playMusicFadeIn(float v, String p, int l) {

        releaseMusic();
        music = createMusic(v, p, l);

        startFadeIn();
    }

    public static void switchMusic(int sceneId) {

        pauseMusic();
        releaseMusic();

        // Only scene 1 gets a new track, created but not started; any other id leaves music null.
        if (sceneId == 1) {
            music = createMenuMusic();
        }

    }

    public static void applyMusicVolume() {
        if (music != null) {
            music.setVolume(musicVolume);
        }
    }

    // ================= STOP =================

    public static void stopMusic() {
        if (music != null) {
            paused = true;
            music.pause();
        }
    }

    public static void deallocate() {

        // -999 matches no action code, so a later completed fade applies nothing.
        pendingAction = -999;

        releaseMusic();

        fadeTarget = 1;
        currentPath = null;

        fading = false;

        pendingVolume = 1f;
        pendingPath = null;
        pendingLoops = -1;

        fadeStep = 0.01f;
    }

    public static void stopImmediately() {
        if (music != null) {
            paused = false;
            music.resume();
        }

    }


    public static void pauseMusic() {
        if (music != null) {
            paused = true;
            music.stop();
        }
    }

    public static void resumeMusic() {
        if (music != null) {
            paused = false;
            music.play();
        }

    }

    /**
     * Expects music to be set, as playMusicFadeIn does just before; 1003 matches no case in
     * applyPendingAction, so finishing this fade only resets fadeStep and pendingAction.
     */
    public static void startFadeIn() {
        paused = false;
        music.setVolume(0f);
        fadeTarget = music.getVolume();
        pendingAction = 1003;
        music.play();
        fading = true;
    }

    public static void fadeOutMusic() {
        if (music == null) {
            return;
        }

        paused = false;

        music.setVolume(0f);
        fadeTarget = music.getVolume();
        pendingAction = ACTION_RESUME;

        fading = true;
        resumeMusic();
    }

    public static void setMusicVolume(float volume) {
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public static void scheduleStop() {
        // paused is set now, before the fade reaches zero.
        paused = true;
        fadeTarget = 0;
        pendingAction = ACTION_STOP;
        fading = true;
    }

    /**
     * The step applies to this fade only, since applyPendingAction restores 0.01 when it
     * completes.
     */
    public static void schedulePause(float step) {
        fadeTarget = 0;
        pendingAction = ACTION_PAUSE;
        fading = true;
        fadeStep = step;
    }

    public static void schedulePlay(float volume, String file, int loop) {

        fadeTarget = 0;
        pendingAction = ACTION_PLAY;
        fading = true;

        // The new track starts only once updateFade brings the current one to zero; if music is
        // null, updateFade returns early and the pending play waits.
        paused = true;

        // Store pending play params
        pendingVolume = volume;
        pendingPath = file;
        pendingLoops = loop;
    }

    public static void schedulePauseDefault() {
        schedulePause(0.01f);
    }

    // ================= INTERNAL =================

    public static void applyPendingAction() {

        switch (pendingAction) {

            case ACTION_PAUSE:
                pauseMusic();
                break;
            case ACTION_PLAY:
                // Pending fields are cleared after use so a later completed fade cannot replay
                // them.
                playMusicFadeIn(pendingVolume, pendingPath, pendingLoops);
                pendingVolume = -1;
                pendingPath = null;
                pendingLoops = -1;
                break;
            case ACTION_STOP:
                stopMusic();
                break;
        }

        fadeStep = 0.01f;
        pendingAction = -999;
    }

    public static void releaseMusic() {

        if (music == null) {
            return;
        }

        // If stop or dispose throws, the exception is printed and music keeps its reference, since
        // the null assignment comes after.
        try {
            music.stop();
            music.dispose();
            music = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================= UPDATE =================

    public static void updateFade() {

        // Nothing happens while no fade is running or no track exists.
        if (!fading || music == null) {
            return;
        }

        // The new volume comes from Utility.moveTowards with the base volume, the target and
        // fadeStep; the fade ends only when getBaseVolume equals fadeTarget exactly.
        float v = Utility.moveTowards(
                music.getBaseVolume(),
                fadeTarget,
                fadeStep
        );

        music.setVolume(v);

        if (music.getBaseVolume() == fadeTarget) {
            fading = false;
            applyPendingAction();
        }
    }

    public static boolean isMusicEnabled() {
        // The multiplier is stored as text, defaulting to "1"; any value other than 0 counts as
        // enabled, and non-numeric text throws NumberFormatException.
        return Float.parseFloat(Storage.getString("storageMusicMultiplier", "1")) != 0;
    }

}

/*
 * Places a rectangular trigger zone on the map that starts a music track through MusicManager once
 * its activator's position falls inside it. The map entry's attributes set the track, volume, loop
 * count and activator when the node is built. A comma list of tracks yields one chosen at random.
 * A named activator is looked up only in onCreatedAllObjects, after all map objects exist. Each
 * update refreshes the zone and tests the trigger until playback has begun. Switch and cinematic
 * events can also start, pause or reschedule music, and the static currentName holds the name of
 * the node that last started playback.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class MusicNode extends Entity {
    /**
     * Shared by every instance; startPlayback writes this node's name here, and getCurrentName
     * reads it back.
     */
    public static String currentName;
    public Rect hitBounds;
    public float musicVolume;
    public String filePath;
    /**
     * Once true, update stops testing the trigger; only a playMusic switch event with a value
     * other than 1 clears it again.
     */
    public boolean started;
    /**
     * When set, playMusic starts the track at once instead of scheduling it or fading it in.
     */
    public boolean playSuddenly;
    public boolean activatedByPlayer;
    public boolean activatedByOther;
    /**
     * Passed unchanged to MusicManager; it defaults to -1 when the map gives no value.
     */
    public int loopCount;
    /**
     * Entity whose position is tested against hitBounds when activatedByOther is set; it is
     * resolved in onCreatedAllObjects.
     */
    public Entity activator;
    public boolean disposed = false;

    public MusicNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        loadProperties(entityMapInfo.attributes);
    }

    public static String getCurrentName() {
        return currentName;
    }

    @Override
    public void resetEntity() {

    }

    private void loadProperties(DictionaryKeyValue dictionary) {
        // Bounds must be computed before hitBounds copies them. For example, position.x 100,
        // bounds[0] -20, bounds[2] 30 and scale 2 give left 60, right 160 and width 100.
        updateBounds();
        hitBounds = new Rect(left, top, right - left, bottom - top);
        String filePath = (String) dictionary.getOrDefault("filePath", "");
        Debug.logInfo("MUSIC NODE: FILE PATH: " + filePath);
        // With a comma list, each node picks one entry by an index below arr.length; for "a,b,c"
        // that is one of 0, 1 or 2.
        if (filePath.contains(",")) {
            String[] arr = Utility.splitSafe(filePath, ",");
            // pick a random sound
            for (int i = 0; i < arr.length; i++) {
                Debug.logInfo("MUSIC NODE: SOUND NAME: " + arr[i]);
            }
            int index = PlatformService.randomIntBelow(arr.length);
            filePath = arr[index];
        }

        this.filePath = filePath;

        // Float.parseFloat and Integer.parseInt throw NumberFormatException on non-numeric
        // attribute text, so a bad map value fails construction.
        this.musicVolume = Float.parseFloat((String) dictionary.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt((String) dictionary.getOrDefault("loopCount", "-1"));
        String activateBy = (String) dictionary.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        // An empty activateBy leaves both flags false, so isTriggered always returns false and
        // only switch or cinematic events can start music.
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            activatedByOther = true;
        }
        // Only the presence of the playSuddenly key is checked, not its value; any path containing
        // "bossFight" also forces immediate playback.
        if (dictionary.containsKey("playSuddenly") || filePath.contains("bossFight")) {
            playSuddenly = true;
        }
    }

    public static void stopMusic() {
        MusicManager.schedulePauseDefault();
    }

    public void startPlayback() {
        if (isInSameArea()) {
            return;
        }
        // started and currentName are set only after the track is handed to playMusic.
        playMusic();
        started = true;
        currentName = name;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        hitBounds.updateBounds();
        if (!started) {
            if (isTriggered()) {
                startPlayback();
            }
        }
    }

    public final boolean isTriggered() {
        Entity mEntity = activator;

        // The player replaces any stored activator. Only the entity's position point is tested,
        // not its bounds.
        if (activatedByPlayer) {
            mEntity = ViewGameplay.playerQuery.getPlayer();
        }

        if (mEntity == null) {
            return false;
        }
        return hitBounds.contains(mEntity.position);
    }

    // Playback would be skipped while the current and the active area are the same; the game keeps
    // no area state, so no two areas are ever the same.
    public final boolean isInSameArea() {
        return false;
    }

    public void playMusic() {
        // Three paths: immediate play for playSuddenly, scheduling behind a track that is already
        // playing, and otherwise a fade-in.
        if (playSuddenly) {
            MusicManager.playMusic(musicVolume * 1, filePath, loopCount);
        } else if (MusicManager.isPlaying()) {
            MusicManager.schedulePlay(musicVolume * 1, filePath, loopCount);
        } else {
            MusicManager.playMusicFadeIn(musicVolume * 1, filePath, loopCount);
        }
    }

    public final void updateBounds() {
        left = position.x + entityMapInfo.bounds[0] * getScaleX();
        right = position.x + entityMapInfo.bounds[2] * getScaleX();
        top = position.y + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cnm) {
        super.onCinematicEvent(eventName, parameters, cnm);
        // The cinematic playMusic event calls playMusic directly and bypasses startPlayback, so
        // started and currentName stay unchanged.
        if (eventName.equals("playMusic")) {
            playMusic();
        } else if (eventName.equals("stopMusic")) {
            MusicManager.pauseMusic();
        } else if (eventName.equals("pause")) {
            MusicManager.scheduleStop();
        } else if (eventName.equals("resume")) {
            MusicManager.fadeOutMusic();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Reports the trigger zone as the object bounds, so camera culling in shouldUpdateObject
        // works on hitBounds.
        left = hitBounds.left;
        right = hitBounds.right;
        top = hitBounds.top;
        bottom = hitBounds.bottom;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraBounds) {
        return shouldUpdateObject(cameraBounds);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        // Drawn only when both debug flags are on. A started zone gets a different fill colour
        // from a waiting one, and the file path is labelled at its corner.
        if (!Debug.topLevelDebug || !Debug.collisionsAndPaths) {
            return;
        }
        int color = 128;
        int a = 100;
        if (started) {
            Bitmap.drawPixel(polygonSpriteBatch, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, hitBounds.getWidth(), hitBounds.getHeight(), 72, 61, 139, a);
        } else {
            Bitmap.drawPixel(polygonSpriteBatch, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, hitBounds.getWidth(), hitBounds.getHeight(), color, color, color, a);
        }
        Bitmap.drawTextScaledColored(polygonSpriteBatch, "path:  " + filePath, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, 255, 255, 255, a, 0.5f);
    }

    @Override
    public boolean shouldUpdateObject(Rect cBounds) {
        // The overlap test is strict, so a zone that only touches the camera edge counts as
        // outside. For example, right equal to cBounds.left gives false.
        return left < cBounds.right && right > cBounds.left && top < cBounds.bottom && bottom > cBounds.top;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int loopCount) {

    }

    @Override
    public void _deallocateClass() {
        // disposed blocks re-entry while teardown is running and is reset at the end. Teardown
        // also deallocates the activator entity.
        if (disposed) {
            return;
        }
        disposed = true;
        if (hitBounds != null) {
            hitBounds.finishUpdate();
        }
        hitBounds = null;
        if (activator != null) {
            activator._deallocateClass();
        }
        activator = null;
        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (activatedByOther) {
            // This runs after every map object has been created, so the entity named by activateBy
            // can be found.
            activator = (Entity) PolygonMap.entitiesByName.get(entityMapInfo.attributes.get("activateBy"));
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float value) {


        // pause and resume act only on value 1 and leave started untouched.
        if (eventName.equals("pause")) {
            if (value == 1) {
                MusicManager.scheduleStop();
            }
        } else if (eventName.equals("resume")) {
            if (value == 1) {
                MusicManager.fadeOutMusic();
            }
        }
        
        // A value of 1 starts playback unless it has already started. Any other value schedules a
        // pause and clears started, so the zone can trigger music again.
        if(eventName.equals("playMusic")) {
            if (value == 1) {
                if (!started) {
                    startPlayback();
                }
            } else {
                stopMusic();
                started = false;
            }

        }
    }
}

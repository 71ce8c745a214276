/*
 * Places a rectangular trigger zone that plays a sound effect through SoundManager when its
 * activator's position enters it. At construction the sound is chosen from the map attributes and
 * preloaded under an id hashed from its path. SoundManager hands back the playing instance's
 * handle through onSound, and tickLoop does nothing until that handle has arrived. Each update
 * tests the trigger until it has fired once, then runs tickLoop. tickLoop refreshes the volume
 * periodically; an endless sound is stopped when its effective volume reaches zero and replayed
 * when the volume rises. Switch events, cinematic events and sleep can also stop or start the
 * instance.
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
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundNode extends Entity implements SoundCallBack {
    public Rect hitBounds;
    public float soundVolume;
    public String filePath;
    public int loopCount;
    /**
     * Hash of filePath from PlatformService.hashString, used as the key under which SoundManager
     * loads and looks up the sound.
     */
    public int soundId;
    public float pitch;
    /**
     * Set when the trigger fires, and nothing here clears it, so the trigger zone starts the sound
     * at most once.
     */
    public boolean playing;
    /**
     * True after a zero-volume or sleep stop, which lets tickLoop replay an endless sound. The
     * stop events from cinematics and switches clear it, so the sound stays silent.
     */
    public boolean stopped;
    public int loopTimer;
    /**
     * Stays -1 until onSound delivers a handle; tickLoop and printDecoPolySounds return early
     * while it is -1.
     */
    public long soundHandle = -1;
    public boolean activatedByPlayer;
    public boolean activatedByOther;
    public Entity activator;
    public boolean disposed = false;

    public SoundNode(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        loadProperties(entityMapInfo.attributes);
    }

    private void tickLoop() {
        if (soundHandle == -1) {
            return;
        }
        // refresh the volume every 30 updates
        loopTimer++;
        // The check is greater than 30 after the increment, so the timer counts 1 to 31, refreshes
        // the volume and resets. The refresh therefore runs on every 31st tick.
        if (loopTimer > 30) {
            updateVolume();
            loopTimer = 0;
        }
        // Only endless sounds (loopCount -1) restart, and only once volume times soundVolume is
        // above zero. For example, 0.5 * 0.8 = 0.4 restarts the sound, while 0 keeps it silent.
        if (stopped && loopCount == -1) {
            if (volume * soundVolume > 0) {
                playSound();
                stopped = false;
            }
        }
    }

    private boolean isTriggered() {
        Entity mEntity = activator;

        if (activatedByPlayer) {
            mEntity = ViewGameplay.playerQuery.getPlayer();
        }

        if (mEntity == null) {
            return false;
        }

        return hitBounds.contains(mEntity.position);
    }

    private void playSound() {
        Sound sound = SoundManager.getSound(soundId);

        // Nothing starts while the stored handle is still playing, so repeated calls do not stack
        // instances. This node is passed as the callback that receives the new handle, and
        // loopCount -1 requests looping.
        if (!sound.isPlaying(soundHandle)) {
            String text = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            SoundManager.playSoundByPath(soundId, volume * soundVolume, loopCount == -1, text, this);
        }
    }

    @Override
    public void resetEntity() {

    }

    private void loadProperties(DictionaryKeyValue dictionary) {
        updateBounds();

        hitBounds = new Rect(left, top, right - left, bottom - top);
        String path = (String) dictionary.getOrDefault("filePath", "");
        if (path.contains(",")) {
            // pick a sound from the list by random
            String[] arr = Utility.splitSafe(path, ",");
            int index = PlatformService.randomIntBelow(arr.length);
            path = arr[index];
        }
        this.filePath = path;
        // The id depends only on the chosen path, so nodes that pick the same path get the same
        // id.
        this.soundId = PlatformService.hashString(filePath);
        SoundManager.loadSound(soundId, filePath);
        this.soundVolume = Float.parseFloat((String) dictionary.getOrDefault("volume", "1"));
        this.loopCount = Integer.parseInt((String) dictionary.getOrDefault("loopCount", "-1"));
        this.pitch = Float.parseFloat((String) dictionary.getOrDefault("pitch", "0"));
        String activateBy = (String) dictionary.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            activatedByOther = true;
        }
    }

    @Override
    public void updateFromParent(float parentDeltaX, float parentDeltaY, float parentDeltaRotation, float sin, float cos) {
        super.updateFromParent(parentDeltaX, parentDeltaY, parentDeltaRotation, sin, cos);
        // Only the parent's translation moves the zone. The rotation arguments reach the
        // superclass but do not change hitBounds, whose width and height stay as they were.
        float x = hitBounds.getX() + parentDeltaX;
        float y = hitBounds.getY() + parentDeltaY;
        float width = hitBounds.getWidth();
        float height = hitBounds.getHeight();
        hitBounds.setBoundsRaw(x, y, width, height);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    private void updateBounds() {
        left = position.x + entityMapInfo.bounds[0] * getScaleX();
        right = position.x + entityMapInfo.bounds[2] * getScaleX();
        top = position.y + entityMapInfo.bounds[1] * getScaleY();
        bottom = position.y + entityMapInfo.bounds[3] * getScaleY();
    }

    @Override
    public void delayedUpdate() {

    }

    private void stopSound() {
        SoundManager.stopSoundInstance(soundId, soundHandle);
    }

    @Override
    public void update() {
        hitBounds.updateBounds();
        if (!playing) {
            if (isTriggered()) {
                playSound();
                playing = true;
            }
        }
        tickLoop();
    }

    private void updateVolume() {
        Sound sound = SoundManager.getSound(soundId);
        // Returns early for an instance that is not playing, so it is neither re-volumed nor
        // stopped a second time.
        if (!sound.isPlaying(soundHandle)) {
            return;
        }
        sound.updateInstanceVolume(soundHandle, volume * soundVolume);
        // A zero or negative effective volume stops the instance and sets stopped, which is the
        // state tickLoop restarts from.
        if (volume * soundVolume <= 0) {
            stopSound();
            stopped = true;
        }
    }

    @Override
    public void stopSoundsOnSleep() {
        super.stopSoundsOnSleep();
        // Only a playing instance is stopped and flagged, so an endless sound can come back
        // through tickLoop later.
        if (SoundManager.isSoundPlaying(soundId, soundHandle)) {
            stopSound();
            stopped = true;
        }
    }

    @Override
    public void printDecoPolySounds() {
        if (soundHandle == -1) {
            return;
        }
        Sound sound = SoundManager.getSound(soundId);
        // Logs only when the sound exists and its stored handle is still playing.
        if (sound != null && sound.isPlaying(soundHandle)) {
            Debug.logWithLevel("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
        }
    }

    @Override
    public void onCinematicEvent(String eventName, String[] parameters, Cinematic cnm) {
        super.onCinematicEvent(eventName, parameters, cnm);
        if (eventName.equals("playSound")) {
            playSound();
        } else if (eventName.equals("stopSound")) {
            stopSound();
            // Clearing stopped keeps tickLoop from restarting a sound that was stopped on purpose.
            stopped = false;
        }
    }

    @Override
    public void updateObjectBounds() {
        left = hitBounds.left;
        right = hitBounds.right;
        top = hitBounds.top;
        bottom = hitBounds.bottom;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cameraBounds) {
        // A strict overlap, so a zone that only touches an edge of cameraBounds is not inside it.
        return left < cameraBounds.right && right > cameraBounds.left && top < cameraBounds.bottom && bottom > cameraBounds.top;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        if (!Debug.topLevelDebug || !Debug.collisionsAndPaths) {
            return;
        }
        int color = 128;
        int a = 100;
        if (playing) {
            Bitmap.drawPixel(polygonSpriteBatch, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, hitBounds.getWidth(), hitBounds.getHeight(), 72, 61, 139, a);
        } else {
            Bitmap.drawPixel(polygonSpriteBatch, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, hitBounds.getWidth(), hitBounds.getHeight(), color, color, color, a);
        }
        Bitmap.drawTextScaledColored(polygonSpriteBatch, "path:  " + filePath, hitBounds.getX() - drawPoint.x, hitBounds.getY() - drawPoint.y, 255, 255, 255, a, 0.5f);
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
        // The event name is matched case-insensitively. A value of 0 stops the instance and blocks
        // the tickLoop restart; any other value plays it without changing playing.
        if (eventName.equalsIgnoreCase("playSound")) {
            if (value == 0) {
                stopSound();
                stopped = false;
            } else {
                playSound();
            }

        }
    }

    @Override
    public void onSound(int soundId, long soundHandle, float pitch) {
        // Stores the handle of the instance started by playSoundByPath; tickLoop, updateVolume and
        // stopSound all address the instance through it.
        this.soundHandle = soundHandle;
    }
}

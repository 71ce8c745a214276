/*
 * Drives an entity animation through a particle effect instead of frames, and plays the effect's
 * sounds. The effect is created only while a level is loading; otherwise particleEffect stays null
 * and each method that needs it does nothing. setAnimation restarts the effect and starts one
 * random sound group, onSound records each looping instance by tag in activeSounds, update
 * advances the effect and periodically re-applies the entity volume to those instances, and stop
 * halts emission and every recorded sound.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

/**
 * This class represents the TimeLineFX Animation
 */
public class TimelineFXAnimation extends Animation implements SoundCallBack {
    public ParticleEffect particleEffect;
    public boolean loop;
    public DictionaryKeyValue activeSounds;//sound tag -> id of its playing instance
    public int frameCounter;

    public TimelineFXAnimation(String animName, String scmlFilePathName, Entity entity) {
        this.entity = entity;
        // The entity's scale X and scale Y are passed to createEffect as its scale and rotation
        // arguments.
        float scale = entity.getScaleX();
        float rotation = entity.getScaleY();

        timelineFX = this;
        if (Game.loadingLevel) {

            ParticleEffectManager.getInstance().preloadEffect(animName);

            particleEffect = ParticleEffectManager.createEffect(animName, scmlFilePathName, entity.position.x, entity.position.y,  0.0f  , -1, scale, rotation, null, false,entity);


        }
        activeSounds = new DictionaryKeyValue();


    }

    private void playSounds() {
        if (particleEffect.sounds != null) {
            // Picks one sound group via randomIntBelow over the group count and plays every sound
            // in it with the entity's volume, the current loop flag and this as the callback.
            int choice = PlatformService.randomIntBelow(particleEffect.sounds.length);
            Integer[] sounds = particleEffect.sounds[choice];
            for (int i = 0; i < sounds.length; i++) {
                SoundManager.playSoundWithVolumeAndCallback(sounds[i], entity.volume, loop, this);
            }
        }
    }

//stops all the active sounds
    private void stopAllSounds() {
        Iterator i = activeSounds.keyIterator();
        while (i.advance()) {
            Integer key = (Integer) i.getCurrent();
            Long value = (Long) activeSounds.get(key);
            stopSound(key,value);
            // Removing through the iterator keeps the iteration valid while the map is emptied.
            i.remove();
        }
    }
//stops a sound
    private void stopSound(Integer soundTag, Long soundinstance) {
        SoundManager.stopSoundInstance(soundTag,soundinstance);
    }
//updates the volume for the sounds that are currently playing
    private void updateSoundVolumes() {
        Iterator i = activeSounds.keyIterator();

        while (i.advance()) {
            Integer key = (Integer) i.getCurrent();
            Long value = (Long) activeSounds.get(key);
            Sound sound = SoundManager.getSound(key);

            float entityVolume = this.entity.volume;

            //stops the sound whose volume has dropped to zero
            if (entityVolume <= 0) {
                stopSound(key, value);
                i.remove();
                continue;
            }

            if (sound != null) {//the sound may no longer be loaded
                sound.updateInstanceVolume(value, entityVolume);
            }
        }

    }

    @Override
    public void setState(int stateID) {

    }

    @Override
    public int getFrameHeight() {
        // A fixed frame size is reported regardless of the effect's content.
        return 300;
    }

    @Override
    public int getFrameWidth() {
        return 300;
    }

    @Override
    public void setAnimation(int stateID, boolean loop, int startFrame) {

    }

    @Override
    public void deallocate() {
    }

    @Override

    public void update() {

        if (particleEffect != null) {
            particleEffect.update();

            frameCounter++;
            // Volumes refresh once every 31 calls: the counter reaches 31, passes the test, and
            // resets to 0.
            if (frameCounter > 30) {
                updateSoundVolumes();
                frameCounter = 0;

            }
        }

    }

    public void renderParticles(PolygonSpriteBatch g, Point cameraPosition) {
        if (particleEffect != null) {
            particleEffect.paint(g, cameraPosition);
        }

    }

    public void setCollisionBox(CollisionAABB collider) {
        if (particleEffect != null) {
            particleEffect.collisionBox = collider;
        }
    }

    public void setSpeed(float speedMultiplier) {
        if (particleEffect != null) {
            particleEffect.setDeltaTime(speedMultiplier);
        }

    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }
    }

    public void setRotation(float angle) {
        if (particleEffect != null) {
            particleEffect.setScaleX(angle);
        }
    }

    public void setAlpha(float alpha) {
        if (particleEffect != null) {
            particleEffect.setScaleY(alpha);
        }
    }

    public void setLoop(boolean loop) {
        // Read by playSounds and onSound, so it must be set before setAnimation to affect the next
        // sounds.
        this.loop = loop;

    }

    @Override
    public void setFrame(int frame) {
    }

    /**
     * Without an effect no sounds play either, since both calls sit under the null check.
     */
    public void setAnimation() {
        if (particleEffect != null) {
            particleEffect.restart();
            playSounds();
        }
    }

//callback for sounds
    @Override
    public void onSound(int soundTag, long soundInstance, float referenceVolume) {
        // An instance of -1 is ignored, and only looping sounds are recorded, so stopAllSounds and
        // the volume updates reach only those.
        if (soundInstance != -1) {
            if (loop) {
                // A repeat tag stops the older instance before its id is replaced.
                Long older = (Long) activeSounds.get(soundTag);
                if (older != null && older != soundInstance) {
                    stopSound(soundTag, older);
                }
                activeSounds.put(soundTag, soundInstance);

            }

        }

    }

    public void stop() {
        if (particleEffect != null) {
            particleEffect.stopEmission();
            stopAllSounds();
        }
    }
}

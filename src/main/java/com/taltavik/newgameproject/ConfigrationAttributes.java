package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

/**
 * The settings of one kind of game object, read from a "key;value" config file. Every pair stays
 * in attributes; the values most objects use are also parsed into the typed fields below, each
 * from the key of its own name (hp from "HP"). A missing key leaves its field at 0, false or null.
 */
public class ConfigrationAttributes {

    public DictionaryKeyValue<String, String> attributes;

    public float hp;
    public float speed;
    public float altSpeed;
    public float damage;
    public float damageMultiplier;
    public float gravity;
    public float maxDownwardVelocity;
    public float steerSpeed;
    public float playerSteerSpeed;
    public float angularSpeed;
    public float alternateAngularSpeed;
    public float lifeTime;
    public float activeTime;
    public float delay;
    public float interval;
    public float range;
    public float rangeY;
    public float rangeCenterOffset;
    public float explosionScale;
    public float explosionDuration;
    public float dieBlastInterval;
    public int count;
    /** PlatformService.hashString of the "additiveVFX" name. */
    public int additiveVFXId;
    public boolean destroyable;
    public boolean isRandomSpawn;
    public boolean isSequence;
    public boolean isLoop;
    public boolean isActivatedFormWaveSwitch;
    public String dieBlasts;
    public String dieParticleEffect;
    public String explosionNames;
    public String explosionVfxName;
    public String defaultExplosion;
    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;

    public ConfigrationAttributes(String path) {
        attributes = LoadResources.loadKeyValues(path);

        hp = getFloat("HP");
        speed = getFloat("speed");
        altSpeed = getFloat("altSpeed");
        damage = getFloat("damage");
        damageMultiplier = getFloat("damageMultiplier");
        gravity = getFloat("gravity");
        maxDownwardVelocity = getFloat("maxDownwardVelocity");
        steerSpeed = getFloat("steerSpeed");
        playerSteerSpeed = getFloat("playerSteerSpeed");
        angularSpeed = getFloat("angularSpeed");
        alternateAngularSpeed = getFloat("alternateAngularSpeed");
        lifeTime = getFloat("lifeTime");
        activeTime = getFloat("activeTime");
        delay = getFloat("delay");
        interval = getFloat("interval");
        range = getFloat("range");
        rangeY = getFloat("rangeY");
        rangeCenterOffset = getFloat("rangeCenterOffset");
        explosionScale = getFloat("explosionScale");
        explosionDuration = getFloat("explosionDuration");
        dieBlastInterval = getFloat("dieBlastInterval");
        count = (int) getFloat("count");
        String additiveVFX = attributes.get("additiveVFX");
        if (additiveVFX != null) additiveVFXId = PlatformService.hashString(additiveVFX);
        destroyable = Boolean.parseBoolean(attributes.get("destroyable"));
        isRandomSpawn = Boolean.parseBoolean(attributes.get("isRandomSpawn"));
        isSequence = Boolean.parseBoolean(attributes.get("isSequence"));
        isLoop = Boolean.parseBoolean(attributes.get("isLoop"));
        isActivatedFormWaveSwitch = Boolean.parseBoolean(attributes.get("isActivatedFormWaveSwitch"));
        dieBlasts = attributes.get("dieBlasts");
        dieParticleEffect = attributes.get("dieParticleEffect");
        explosionNames = attributes.get("explosionNames");
        explosionVfxName = attributes.get("explosionVfxName");
        defaultExplosion = attributes.get("defaultExplosion");
        intervalBetweenTwoObjects = attributes.get("intervalBetweenTwoObjects");
        intervalBetweenTwoWaves = attributes.get("intervalBetweenTwoWaves");
    }

    private float getFloat(String key) {
        String value = attributes.get(key);
        return value == null ? 0 : Float.parseFloat(value);
    }

    /**
     * Drops the pairs; the typed fields keep their values.
     */
    public void dispose() {
        attributes = null;
    }
}

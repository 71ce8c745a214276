/*
 * Spawns a skeleton-animated formation whose bones named with "energyBall" each carry a CustomVFX
 * child, then grows it to full scale, moves it and removes it when its life timer runs out.
 * Settings come from the map attributes in the constructor, which then builds the timer and
 * animation, so loadProperties must run before initialize. Nothing moves or counts down until
 * startEffects runs, through event 604 or an "activate" switch event with delay 1.0. Skeleton
 * resources are shared per formation name in a static cache that disposeAll releases and
 * getResources rebuilds lazily.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class FormationAttack extends GameObject {

    public static final int animationKey = PlatformService.hashString("animation");
    /**
     * Static cache keyed by formation name, so every instance with the same name shares one
     * SkeletonResources; it is set to null by disposeAll and recreated by getResources or
     * _initStatic.
     */
    public static DictionaryKeyValue<String, SkeletonResources> resourceCache = new DictionaryKeyValue<>();
    public String formationName;

    public String animationName;


    public float animationSpeed;
    public Array<Bone> energyBones;
    public ArrayList<CustomVFX> vfxList;

    public Timer lifeTimer;
    public float removeTime;

    public boolean started;
    public Enemy spawner;

    public boolean removeOnOwnerDie;

    public boolean deallocating=false;



    public FormationAttack(EntityMapInfo entityMapInfo) {
        super(428, entityMapInfo);
        loadProperties(entityMapInfo.attributes);
        initialize();

        updateObjectBounds();

        isBullet=true;
    }

    /**
     * Disposes all cached skeleton resources and drops the cache.
     */
    public static void disposeAll() {
        // Each cached resource is disposed before the map is cleared and dropped; a later
        // getResources call starts a fresh cache.
        if (resourceCache == null) {
            return;
        }
        Iterator iterator = resourceCache.keyIterator();
        while (iterator.advance()) {
            resourceCache.get((String) iterator.getCurrent()).dispose();
        }
        if (resourceCache != null) {
            resourceCache.clear();
        }
        resourceCache = null;
    }

    private void loadProperties(DictionaryKeyValue<String, String> attributes) {
        // Missing attributes fall back to defaults: no velocity, "star" formation, "energyBall9"
        // animation, speed 1, remove time 300 and removal when the owner dies.
        velocity.x = Float.parseFloat(attributes.getOrDefault("speedX", "0"));
        velocity.y = Float.parseFloat(attributes.getOrDefault("speedY", "0"));
        formationName = attributes.getOrDefault("formationName","star");
        animationName= attributes.getOrDefault("objectAnim","energyBall9");
        animationSpeed=Float.parseFloat(attributes.getOrDefault("animationSpeed","1"));
        removeTime=Float.parseFloat(attributes.getOrDefault("removeTime","300"));
        removeOnOwnerDie = Boolean.parseBoolean(attributes.getOrDefault("removeOnOwnerDie","true"));

    }

    public static void _initStatic() {
        resourceCache = new DictionaryKeyValue<>();
    }

    public void startEffects() {
        started = true;
        findEnergyBones();
        vfxList = new ArrayList<>();
        for (int i = 0; i < energyBones.size; i++) {
            // Writes into this entity's own attribute map before each CustomVFX is built from it,
            // so that map keeps the animationName entry afterwards.
            entityMapInfo.attributes.put("animationName",animationName);
            CustomVFX vfx = new CustomVFX(entityMapInfo, energyBones.get(i));
            // Adds a random offset in hundredths to this object's draw order, so the effects sort
            // among themselves instead of sharing one order value.
            vfx.drawOrder = drawOrder+ PlatformService.randomIntInRange(0,100)/100.0f;
            vfx.name = "CustomVFX.00" + i;
            vfx.spawner = spawner;
            // Each effect is registered in the map's entity and collision lists and also attached
            // as a child of this formation.
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), vfx, vfx.name);
            vfxList.add(vfx);
            this.addChild(vfx);
        }
        // The life countdown begins only here, so an unstarted formation is never removed by the
        // timer.
        lifeTimer.start();
    }

    public final SkeletonResources getResources(String formationName) {
        if (resourceCache == null) {
            resourceCache = new DictionaryKeyValue<>();
        }
        SkeletonResources sk;
        // On a cache miss, the skeleton is loaded from the FormationAttack image folder for this
        // name at the shared formation scale, then stored for later instances.
        if ((sk = resourceCache.get(formationName)) == null) {
            sk = new SkeletonResources("Images/GameObjects/FormationAttack/" + formationName, BitmapCacher.formationAttackScale);
            resourceCache.put(formationName, sk);
        }
        return sk;
    }

    public final void findEnergyBones() {
        Array<Bone> bones = animation.skeleton.skeleton.getBones();
        energyBones = new Array<>();
        for (int i = 0; i < bones.size; i++) {
            // Matches by substring of the bone's text, so names like "energyBall1" and
            // "bigEnergyBall" are both collected.
            if (bones.get(i).toString().contains("energyBall")) {
                energyBones.add(bones.get(i));
            }
        }
    }

    @Override
    public void update() {
        if (started) {
            // Once removeTime has elapsed, the formation is flagged for removal and the timer is
            // stopped.
            boolean animComplete = lifeTimer.advance(deltaTime);
            if (animComplete) {
                setRemove(true);
                lifeTimer.stop();
            }


            // Scale grows by 0.01 per update until it reaches 1, and only then does velocity move
            // the object; from a scale of 0.5 that takes 50 updates of standing still.
            if (getScaleX() < 1) {
                setScale(getScaleX() + 0.01f);
            } else {
                position.x += velocity.x * deltaTime;
                position.y += velocity.y * deltaTime;
            }
            // Keeps the skeleton's root bone at the object's scale, so the energy bones and the
            // effects that follow them shrink and grow with it.
            animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
        animation.update();


    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {

    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        if (Debug.collisionsAndPaths) {
            for (int i = 0; energyBones != null && i < energyBones.size; i++) {
                // Draws a 20 by 20 yellow square centred on each energy bone's world position,
                // shifted by the camera.
                Bitmap.drawPixel(polygonSpriteBatch, (int) energyBones.get(i).getWorldX() - cameraPos.x - 10, (int) energyBones.get(i).getWorldY() - cameraPos.y - 10, 20, 20, 255, 255, 0, 255);


            }
        }
        if (Debug.showEntityProperties) {
            entityProperiesDebug.add("animSpeed: " + animation.skeleton.getTimeScale());
        }

        drawBounds(polygonSpriteBatch, cameraPos);
    }

    @Override
    public HealthBar getHealthBar(EntityMapInfo entityMapInfo) {
        return null;
    }

    @Override
    public boolean onCollision(GameObject b) {
        return false;
    }

    /**
     * Inside a wave, destruction raises event 607 on itself, which onExternalEvent forwards to the
     * parent wave.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entering deallocation while this call is in progress; the flag is
        // cleared at the end so a later call runs again.
        if (this.deallocating) return;
        this.deallocating = true;
        this.energyBones=null;
        this.vfxList=null;

        if(this.lifeTimer!=null)this.lifeTimer.clearDead();
        this.lifeTimer=null;
        super._deallocateClass();

        this.deallocating = false;
    }

    public void initialize() {
        // Needs removeTime already loaded, which the constructor ensures by calling loadProperties
        // first.
        lifeTimer = new Timer(removeTime);
        animation = new SkeletonAnimation(this, getResources(formationName));
        // Plays the animation under the "animation" key without looping.
        animation.setAnimation(animationKey, false, -1);
        animation.skeleton.setTimeScale(animationSpeed);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void onCreatedAllObjects() {
        // Resolves the spawner only after all map objects exist; without a "spawner" attribute it
        // stays null, and it is passed on to each effect made by startEffects.
        String spawnerName=entityMapInfo.attributes.get("spawner");
        if (spawnerName != null) spawner=(Enemy)PolygonMap.entitiesByName.get(spawnerName);
    }

    @Override
    public void onExternalEvent(int eventID, Entity gameObject) {
        switch (eventID) {
            case 611:
                // Removal here happens only when removeOnOwnerDie is true.
                if (this.removeOnOwnerDie) setRemove(true);
                break;
            case 604:
                startEffects();
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float delay) {
        // Only the "activate" event with a delay of exactly 1.0 starts the effects.
        if (eventName.equals("activate") && delay == 1.0f) {
            startEffects();
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }
}

/*
 * Places a configurable visual effect in the level that either drives a Spine animation on the
 * shared VFX skeleton or, for timeline effects, a particle effect with its own sounds, and can
 * damage whatever touches it. Construction reads per-entity map attributes, which fall back to
 * class-wide CSV config. Then initialize builds the animation or particle effect, creates a
 * damaging collision and activates or deactivates the effect. Cinematic events, switch events and
 * an external event from the linked enemy turn it on and off by swapping collision layers. Each
 * update follows a parent or override bone and any path, and removes the effect inside polygons
 * flagged killVfx. Looping sound instances reported through onSound are kept in a map so their
 * volume can be refreshed and they can be stopped later.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class CustomVFX extends Enemy implements SoundCallBack {
    /**
     * Config shared by every instance: loadConfig loads it once, and _deallocateStatic disposes of
     * it so the next loadConfig reloads it.
     */
    public static ConfigrationAttributes attributes;
    public boolean isDeallocating = false;
    public boolean isTimelineFx;
    public ParticleEffect particleEffect;
    public boolean ignoreParentBoneScale;
    public int loopCount;
    /**
     * Maps a sound id to the play-instance id passed to onSound, filled only while soundLooping is
     * set. stopLoopingSounds and updateSoundVolumes drain it.
     */
    public DictionaryKeyValue loopingSounds = new DictionaryKeyValue();
    public CollisionAABB aabbCollision;
    public boolean alwaysUpdate;
    /**
     * Counts timeline-effect updates. It is pre-incremented and reset once it exceeds 30, so sound
     * volumes refresh on every 31st update.
     */
    public int frameCounter;
    public boolean active;
    public String animationName;
    public boolean rotateWithParentBone;
    public Bone overrideBone;
    public boolean isSpawnedByEnemy;
    public Enemy spawner;
    public boolean soundLooping;

    /**
     * The order matters. Fallback values come from the static config, so loadConfig must run
     * before readAttributes. readAttributes sets isTimelineFx, animationName and loopCount, which
     * initialize needs. updateObjectBounds comes last because it reads the collision built by
     * initialize.
     */
    public CustomVFX(EntityMapInfo entityMapInfo) {
        super(342, entityMapInfo);
        isEnemy = true;
        loadConfig();

        readAttributes(entityMapInfo.attributes);
        initialize();
        updateObjectBounds();
        doesShockDamage = true;
        targetable = false;
    }

    /**
     * The animation restarts and the damage layer is restored. For timeline effects the particle
     * effect restarts with a fresh AABB that it fills in, and updateObjectBounds then reads that
     * box. One random sound group is also played.
     */
    private void activate() {
        playAnimation();
        active = true;
        if(collision != null) {
            if (isSpawnedByEnemy) {
                collision.setLayer("enemyExplosion");
            } else {
                collision.setLayer("environmentalDamage");
            }
        }

        if(isTimelineFx && particleEffect != null){
            particleEffect.restart();
            aabbCollision = new CollisionAABB(null);
            particleEffect.collisionBox  = aabbCollision;
            playParticleSounds();
        }

    }

    /**
     * The collision object is kept but moved to ignoreCollisions, so a later activate can restore
     * its damage layer without rebuilding it.
     */
    private void deactivate() {
        active = false;

        if(collision != null){
            collision.setLayer("ignoreCollisions");
        }

        if(isTimelineFx && particleEffect != null) {
            particleEffect.stopEmission();
            stopLoopingSounds();
        }
        if(animation!=null && animation.skeleton!=null) {
            animation.skeleton.stopAllSounds();
        }
    }

    public void loadConfig() {
        if (attributes == null) {
            //filePath, gameobjectID, FileName will always be same for getting attributes
            attributes = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }


    private void readAttributes(DictionaryKeyValue attributes) {
        // Numeric keys fall back to the config value turned into a string and parsed back. For
        // example, with no "HP" key and a config hp of 50, "50.0" gives both currentHP and maxHP
        // 50. A malformed value throws NumberFormatException out of the constructor.
        this.currentHP = this.maxHP = Float.parseFloat(entityMapInfo.attributes.getOrDefault("HP", CustomVFX.attributes.hp+""));
        damage = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damage", CustomVFX.attributes.damage+""));
        gravity = Float.parseFloat(entityMapInfo.attributes.getOrDefault("gravity", CustomVFX.attributes.gravity+""));
        maxVelocityY = Float.parseFloat(entityMapInfo.attributes.getOrDefault("maxDownwardVelocity", CustomVFX.attributes.maxDownwardVelocity+""));
        damageTakenMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("damageMultiplier", CustomVFX.attributes.damageMultiplier+""));
        this.movementSpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("speed", CustomVFX.attributes.speed+""));
        isAdditiveAnim = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("isAdditiveAnim", "true"));
        isTimelineFx = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("isTimelineFX", "false"));
        loopCount = Integer.parseInt(entityMapInfo.attributes.getOrDefault("loopCount", "-1"));

        // Only the exact text "true" activates the effect; unlike parseBoolean below, "TRUE" gives
        // false.
        active = ((String) attributes.getOrDefault("activate", "true")).equals("true");
        animationName = (String) attributes.getOrDefault("animationName", "energyBall1");
        isSpawnedByEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("isSpawnedByEnemy", "false"));
        // The flag is inverted: rotation follows the parent bone unless dontRotateWithParentBone
        // is true.
        rotateWithParentBone = !Boolean.parseBoolean((String) attributes.getOrDefault("dontRotateWithParentBone","false"));
        ignoreParentBoneScale = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreParentBoneScale","false"));
        setSoundLooping(Boolean.parseBoolean((String) attributes.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) attributes.getOrDefault("alwaysUpdate", "false"));
    }

    public static void _deallocateStatic() {
        if (attributes != null) {
            attributes.dispose();
        }
        attributes = null;
    }

    public static void _initStatic() {
        attributes = null;
    }

    private void playAnimation() {
        if(animation!=null) {
            // The name is hashed into the animation id. Timeline effects have no animation, so
            // nothing plays for them.
            animation.setAnimation(PlatformService.hashString(animationName), true, loopCount);
        }
    }

    private void createCollision() {
        // A skeleton collision exists only for damaging, non-timeline effects; timeline effects
        // rely on the particle AABB instead. Both branches differ only in layer. animation.update
        // runs before updateBounds so the bounds match the posed skeleton.
        if(damage != 0f && !isTimelineFx) {
            if (isSpawnedByEnemy) {
                collision = new CollisionSpine(animation.skeleton.skeleton);
                collision.setLayer("enemyExplosion");
                animation.update();
                collision.updateBounds();
            } else {
                collision = new CollisionSpine(animation.skeleton.skeleton);
                collision.setLayer("environmentalDamage");
                animation.update();
                collision.updateBounds();
            }
        }else
            collision = null;

    }

    @Override
    public void onBulletHit(GameObject b) {
        // Non-bullet objects get event 10 with this effect as sender; bullets are ignored.
        if(!b.isBullet)
        {
            b.onExternalEvent(10, this);
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch p, Point cameraLocation) {
        // An inactive effect draws nothing at all, including its debug shapes.
        if (!active) return;
        if (animation != null) SpineSkeleton.renderSkeleton(p, animation.skeleton.skeleton, cameraLocation, false);
        if (collision != null) collision.debugDraw(p, cameraLocation);
        if (aabbCollision != null) aabbCollision.debugDraw(p, cameraLocation);
        if (pathWay != null) pathWay.draw(p, cameraLocation);

        if (isTimelineFx && particleEffect != null) particleEffect.paint(p, cameraLocation  );

    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect p) {
        // The finished effect is handed back to the manager once its emission completes.
        ParticleEffectManager.releaseEffect(p);

    }

    @Override
    public void particleEffectComplete(ParticleEffect p) {
    }

    @Override
    public void applyDamage(Entity e, float damage) {
        // Only entities whose type is 2 are sent event 12; for everything else, contact does
        // nothing here.
        if(e.type == 2) {
            e.onExternalEvent(12, CustomVFX.this);
        }
    }

    @Override
    public void updateBody() {
        // Position comes from the parent bone first, and the particle effect is placed there. Only
        // after that does the override bone replace the position, so the particle effect keeps the
        // earlier position for this update.
        if (!active) return;
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParentBone) rotation = parentBone.getRotation();
            if(!ignoreParentBoneScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }

        if(particleEffect != null) {
            particleEffect.setPosition(position.x, position.y);
        }

        if(overrideBone != null) {
            position.x = overrideBone.getWorldX();
            position.y = overrideBone.getWorldY();
        }

        if (pathWay != null) {
            followPath();
        }
        removeIfInsideCollisionPoly();

        if (animation != null) animation.update();
        if (collision != null) collision.updateBounds();
        if(isTimelineFx) {
            if(particleEffect != null) {
                particleEffect.update();

                // With the counter reset to 0, 31 updates pass before the next volume refresh.
                if(++frameCounter > 30) {
                    updateSoundVolumes();
                    frameCounter = 0;
                }
            }
        }
    }

    public final void removeIfInsideCollisionPoly() {
        float x = position.x;
        float y = position.y;

        // The polygon under the current position is looked up, preferring belowCollisionPoly. If
        // that polygon carries killVfx, the effect is marked for removal.
        CollisionPoly poly = PolygonMap.getInstance().getPolygonAtPreferring(x, y, belowCollisionPoly);
        if (poly != null && poly.killVfx) {
            setRemove(true);
        }
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry if deallocation reaches this object again while it is already
        // being torn down.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        overrideBone = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // An active alwaysUpdate effect counts as inside any rect, so culling never skips it.
        if(alwaysUpdate && active)
            return true;

        return super.areObjectBoundsInsideRect(rect);
    }

    public void setSoundLooping(boolean looping) {
        soundLooping = looping;
    }

    public final void playParticleSounds() {
        if(particleEffect.sounds == null) return;

        // One random sound group is chosen, and every sound in it is played at the current volume,
        // looping if soundLooping is set. onSound then records each instance id.
        Integer[] sounds = particleEffect.sounds[PlatformService.randomIntBelow(particleEffect.sounds.length)];
        for (int i = 0; i < sounds.length; i++) {
            SoundManager.playSoundWithVolumeAndCallback(sounds[i], volume, soundLooping, this);
        }
    }

    public final void stopLoopingSounds(){
       // Each entry is removed after its instance is stopped, so the map ends empty.
       Iterator keysItr =  loopingSounds.keyIterator();
       while (keysItr.advance()){
           Integer soundId = (Integer) keysItr.getCurrent();
           stopSound(soundId, (Long)loopingSounds.get(soundId));
           keysItr.remove();
       }
    }

    public final void stopSound(Integer soundId, Long id){
        SoundManager.stopSoundInstance(soundId, id);
    }

    public final void updateSoundVolumes(){
        Iterator keysItr =  loopingSounds.keyIterator();
        while (keysItr.advance()){
            Integer soundId = (Integer) keysItr.getCurrent();
            Long soundInstanceId = (Long) loopingSounds.get(soundId);
            Sound sound = SoundManager.getSound(soundId);
            // A volume at or below zero stops the instance and drops it from the map; otherwise
            // the instance gets the current volume.
            if(volume <=0){
                stopSound(soundId, soundInstanceId);
                keysItr.remove();
            }else {
                if(sound != null) sound.updateInstanceVolume(soundInstanceId, volume);
            }
        }
    }
    @Override
    public void onStateComplete(int id) {

    }

    public void initialize() {
        // Timeline effects have no skeleton. The particle effect is created only while
        // Game.loadingLevel is set; otherwise particleEffect stays null and every timeline branch
        // skips it. A missing effect throws RuntimeException, which is logged at level 4 and also
        // leaves it null.
        if(isTimelineFx){
            animation = null;
            if(Game.loadingLevel) {
                String path = "Images/GameObjects/particleEffects/" + animationName +"/";
                try {
                    particleEffect = ParticleEffectManager.createEffect(path, animationName, position.x, position.y, rotation, loopCount, getScaleX(), getScaleY(), null, false, this);
                }catch (RuntimeException e){
                    try {
                        Debug.logWithLevel("CustomVFX Effect Missing: " + animationName +" From  "+ name, (short) 4);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }else {
            if(isAdditiveAnim){
                animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
            }else {
                animation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
            }
        }

        initLeftBone();
        // The root bone is scaled to the entity's own scale before the first animation plays.
        if( rootBone!= null) {
            rootBone.setScale(getScaleX(), getScaleY());
        }

        playAnimation();
        createCollision();
        // An inactive start still goes through deactivate, so the collision starts on
        // ignoreCollisions.
        if(active) activate();
        else deactivate();
    }

    @Override
    public void initSpawnChildren() {
        outOfScreenTimer.stop();
    }

    @Override
    public void onAwake() {
        super.onAwake();
    }

    @Override
    public void onCinematicEvent(String event, String[] parameters, Cinematic c) {
        if(event.equalsIgnoreCase("activate")){
            activate();
        }else if(event.equalsIgnoreCase("deactivate")){
            deactivate();
        }
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);

        // Event 618 removes this effect only when it comes from the linked enemy, matched by UID;
        // with no linked enemy the event is ignored.
        if(eventId == 618) {
            if(linkedEnemy != null && sender.UID == linkedEnemy.UID) {
                deactivate();
                setRemove(true);
            }
        }

    }

    @Override
    public void onSleep() {
        super.onSleep();
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String e, float param) {
        if(e.equalsIgnoreCase("remove")){
            // A value of 1 marks the effect for removal and any other value clears the mark. For
            // activate, 1 activates, 0 deactivates and other values do nothing.
            setRemove(param==1);
        }else if(e.equalsIgnoreCase("activate")){
            if(param==1){
                activate();
            }else if(param == 0){
                deactivate();
            }
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String e, String param) {
        if(e.equals("animToSet")){
            // The parameter has the form name*count, split on a literal asterisk. "explode*2" sets
            // animationName to explode and loopCount to 2, while "explode" alone gives -1. A count
            // that is not a number throws.
            String[] splittedString = param.split("\\*");
            String newAnimName = splittedString[0];
            int loopCount = -1;
            if(splittedString.length != 1)loopCount = Integer.parseInt(splittedString[1]);
            this.animationName = newAnimName;
            this.loopCount = loopCount;
            playAnimation();
        }
    }

    @Override
    public void onSound(int id, long soundId, float volume) {
        // -1 means no instance was created. Playing the same sound id again replaces the stored
        // instance id.
        if(soundId != -1 && soundLooping) {
            //put new play id
            loopingSounds.put(id, soundId);
        }
    }
    @Override
    public void setKeepAlive(){
        // keepAlive defaults to true, and kept-alive effects register their name with the polygon
        // map.
        keepAlive = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if(keepAlive){
            PolygonMap.getInstance().registerName(this);
        }
    }
    @Override
    public boolean shouldUpdateObject(Rect cameraRect) {
        if(alwaysUpdate && active)
            return true;

        return super.shouldUpdateObject(cameraRect);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if(parentBone != null){
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if(rotateWithParentBone) rotation = parentBone.getRotation();
            // Unlike updateBody, this applies the parent bone's scale even when
            // ignoreParentBoneScale is set.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float parentOldX, float parentOldY, float parentAngleDelta, float parentCos, float parentSin) {
        // This runs only when no parent bone is followed. The position is first offset by the
        // parent's movement, then rotated about the parent's position by the given cos and sin.
        // After that, the angle delta is added, the spatial grid cell is refreshed and the change
        // is passed on to children.
        if(parentBone == null) {
            saveOldParameters();
            position.x = position.x + parentOldX;
            position.y = position.y + parentOldY;
            float blendX = Utility.blendX(parent.position.x, parent.position.y, position.x, position.y, parentCos, parentSin);
            float blendY = Utility.blendY(parent.position.x, parent.position.y, position.x, position.y, parentCos, parentSin);
            float blendedDx = blendX - position.x;
            float blendedDy = blendY - position.y;

            position.x = position.x + blendedDx;
            position.y = position.y + blendedDy;

            rotation = rotation + parentAngleDelta;

            if(PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().spatialGrid.updateCell(this);
            }

            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Particle bounds are used once the AABB has been set. A span over 800 collapses to 800
        // centred on the position: left 0, right 1000 and x 300 become -100 and 700.
        if (aabbCollision != null && !aabbCollision.isUnset()) {
            left = aabbCollision.getMinX();
            top = aabbCollision.getMinY();
            right = aabbCollision.getMaxX();
            bottom = aabbCollision.getMaxY();

            // keep oversized particle bounds around the current position
            if(right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }

            if(bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }

            return;
        }

        // Without any collision, the bounds are a fixed 200 by 200 box centred on the position.
        if (collision == null) {
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
            return;
        }
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();

    }

    public CustomVFX(EntityMapInfo e, Bone boneToFollow) {
        // this(e) runs the full setup first, so the override bone takes effect only from the next
        // update.
        this(e);

        overrideBone = boneToFollow;
    }

    @Override
    public void onHitByEntity(Entity attacker) {

    }
}

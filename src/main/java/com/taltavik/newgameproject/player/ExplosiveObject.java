/*
 * Builds a destructible prop from map info, with each setting read from the entity's map
 * attributes and falling back to a shared CSV config that is loaded once. The constructor's order
 * matters: config first, then attributes (which set objectType and allowClimbing), then skeleton
 * lookup into BitmapCacher.spareSkeleton1, which initialize() consumes. Damage from bullets, a
 * switch or a cinematic event leads to explode(), which spawns the blast, disables collisions and
 * notifies the parent. When the blast animation finishes, the object either switches to an
 * "afterDie" pose or removes itself. HP thresholds wired after all objects exist fire named
 * switches as health drops.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpineSkeleton;

public class ExplosiveObject extends GameObject {
    public static ConfigrationAttributes configAttributes;
    /**
     * Skeleton resources keyed by skeleton name, shared by all instances of the same type;
     * disposeCache() empties and nulls it, and getSkeletonResources() recreates it on demand.
     */
    public static DictionaryKeyValue resourceCache = new DictionaryKeyValue<>();

    public boolean exploded;
    public float explosionScale;
    public int explosionWidth;
    public int explosionHeight;
    public VFXData vfxData;
    public String objectType;
    public boolean ignoreEnemyBullets, ignoreEnemy, breakFromParentOnExplode, hasExplodeAnimation, allowClimbing, ignoreBullets;
    public DictionaryKeyValue<Float, Switch_v2> hpSwitches;
    public ArrayList<Float> hpThresholds;
    public Timer flashTimer;
    public boolean deallocating = false;
    public boolean flipX;
    public boolean flipY;
    public ExplosionFrame explosionFrame;

    public ExplosiveObject(int id, EntityMapInfo info) {
        super(id, info);
        loadConfig();
        flipX = Utility.signOf(info.scale[0]) == -1;
        flipY = Utility.signOf(info.scale[1]) == -1;
        readAttributes(info.attributes);
        initResources();
        initialize();
        explosionFrame = new ExplosionFrame();
    }

    public static void disposeCache() {
        if (resourceCache == null) return;
        for (Iterator it = resourceCache.keyIterator(); it.advance(); ) {
            SkeletonResources resources = (SkeletonResources) resourceCache.get(it.getCurrent());
            resources.dispose();
        }
        if(resourceCache != null) resourceCache.clear();
        resourceCache = null;
    }

    /**
     * Runs once: the exploded flag makes repeat calls from damage, switches or cinematics no-ops.
     * A nonzero explosionWidth spawns a sized explosion area, otherwise a scaled one at 0.8.
     * Moving the collision to the "ignoreCollisions" layer stops further hits while the blast
     * animation plays.
     */
    private void explode() {
        if (exploded) return;
        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.blastId, false, 1);
        if (explosionWidth != 0)
            explosionFrame.spawnXY(position, explosionWidth, explosionHeight, "playerExplosion", damage, vfxData, explosionScale);
        else
            explosionFrame.spawnScaled(position, .8f, "playerExplosion", damage, vfxData, explosionScale);
        currentHP = 0;
        collision.setLayer("ignoreCollisions");
        // The parent receives external event 10 with this object as the source.
        parent.onExternalEvent(10, this);
        if (breakFromParentOnExplode) breakFromParent();
        exploded = true;
        if (canGivePowerUp) givePowerUp();
    }

    @Override
    public void checkForPowerUp() {
    }

    private void loadConfig() {
        // The config is static and loaded only by the first instance; _initStatic() and
        // _deallocateStatic() clear it so the next construction reloads it.
        if (configAttributes != null) return;
        configAttributes = new ConfigrationAttributes("Configs/GameObjects/Player/ExplosiveObject.csv");
    }

    @Override
    public void deallocate() {
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
    }

    @Override
    public void resetGameObject() {
    }

    public static void _initStatic(){
        configAttributes = null;
        resourceCache = new DictionaryKeyValue<>();
    }

    /**
     * Runs from onCreatedAllObjects() because each switch is looked up by name in
     * PolygonMap.entitiesByName, which must already hold every entity. For example,
     * "50-doorA,20-doorB" gives thresholds [50, 20], each mapped to its switch. takeDamage() walks
     * them in this order, so they need to be listed from highest to lowest HP.
     */
    private void loadHpSwitches() {
        // format: "hp-switchName,hp-switchName,..."
        String hpSwitches = entityMapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitches != null) {
            this.hpThresholds = new ArrayList<>();
            this.hpSwitches = new DictionaryKeyValue<>();
            String[] switches = hpSwitches.split(",");
            for (String s : switches) {
                String[] segment = s.split("-");
                float hpThreshold = Float.parseFloat(segment[0]);
                Switch_v2 sw = (Switch_v2) PolygonMap.entitiesByName.get(segment[1]);
                this.hpSwitches.put(hpThreshold, sw);
                hpThresholds.add(hpThreshold);
            }
        }
    }

    private void readAttributes(DictionaryKeyValue attributes) {
        // HP, damage, scale, fall speed and gravity fall back to typed fields of the CSV config,
        // while explosion size, ignoreEnemy and vfxType fall back to the config's raw attribute
        // map and then to a literal default.
        currentHP = maxHP = Float.parseFloat((String) attributes.getOrDefault("HP", String.valueOf(configAttributes.hp)));
        damage = Float.parseFloat((String) attributes.getOrDefault("damage", String.valueOf(configAttributes.damage)));
        explosionScale = Float.parseFloat((String) attributes.getOrDefault("explosionScale", String.valueOf(configAttributes.explosionScale)));
        maxVelocityY = Float.parseFloat((String) attributes.getOrDefault("maxDownwardVelocity", String.valueOf(configAttributes.maxDownwardVelocity)));
        gravity = Float.parseFloat((String) attributes.getOrDefault("gravity", String.valueOf(configAttributes.gravity)));
        // Either spelling of the key enables ignoring player bullets; if a key is missing,
        // parseBoolean(null) gives false.
        ignoreBullets = Boolean.parseBoolean((String) attributes.get("ignoreBullet")) || Boolean.parseBoolean((String) attributes.get("ignoreBullets"));
        explosionWidth = Integer.parseInt((String) attributes.getOrDefault("explosionWidth", configAttributes.attributes.getOrDefault("explosionWidth", "0")));
        explosionHeight = Integer.parseInt((String) attributes.getOrDefault("explosionHeight", configAttributes.attributes.getOrDefault("explosionHeight","0")));
        ignoreEnemy = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreEnemy", configAttributes.attributes.getOrDefault("ignoreEnemy", "false")));
        vfxData = VFXData.parseSpec((String) attributes.getOrDefault("vfxType", configAttributes.attributes.getOrDefault("vfxType", "spine/inAirExplosionBIG")));

        if (attributes.containsKey("type"))
            objectType = (String) attributes.get("type");
        // Length of the hit flash started by startFlash().
        flashTimer = new Timer(0.032f);
        ignoreEnemyBullets = Boolean.parseBoolean((String) attributes.getOrDefault("ignoreEnemyBullets", "false"));
        breakFromParentOnExplode = Boolean.parseBoolean((String) attributes.getOrDefault("breakFromParentOnExplode", "false"));
        allowClimbing = Boolean.parseBoolean((String) attributes.getOrDefault("allowClimbing", "false"));
        isImmune = Boolean.parseBoolean((String) attributes.getOrDefault("isImmune", "false"));
    }

    private static SkeletonResources getSkeletonResources(String name) {
        // Rebuilds the cache if disposeCache() has nulled it, so a lookup after disposal still
        // works.
        if (resourceCache == null) resourceCache = new DictionaryKeyValue<>();
        SkeletonResources resources = (SkeletonResources) resourceCache.get(name);
        if (resources == null) {
            resources = new SkeletonResources("Images/GameObjects/ExplosiveObject/" + name, BitmapCacher.explosiveObjectScale);
            resourceCache.put(name, resources);
        }
        return resources;
    }

    private void startFlash() {
        // A hit during a running flash does not restart it, so the flash always lasts one timer
        // period from the first hit.
        if (flashTimer.isRunning()) return;
        if (tintColor != null) {
            tintColor.set(Enemy.hitTintColor);
        }
        flashTimer.start();
    }

    /**
     * When the timer expires, restores the tint given in the map info, undoing the hit tint set by
     * startFlash().
     */
    private void updateFlash() {
        if (flashTimer.advance(deltaTime)) {
            flashTimer.stop();
            tintColor.set(entityMapInfo.tintColor[0], entityMapInfo.tintColor[1], entityMapInfo.tintColor[2], entityMapInfo.tintColor[3]);
        }
    }

    public final boolean isCollisionEmpty() {
        // True only when there is a collision whose box is zero by zero; update() then marks the
        // object as not targetable.
        return collision != null && collision.getWidth() == 0 && collision.getHeight() == 0;
    }

    public final boolean isEnemyBullet(Entity entity) {
        // Only bullet type 2 counts as an enemy bullet and type 1 as a player bullet; any other
        // type matches neither check.
        return entity != null && entity.bullet != null && entity.bullet.type == 2;
    }

    public final boolean isPlayerBullet(Entity entity) {
        return entity != null && entity.bullet != null && entity.bullet.type == 1;
    }

    /**
     * An explicit "type" attribute wins. Otherwise, for example, "ExplosiveObjectBarrel.3" gives
     * "Barrel". A name with no 't' keeps its start, since indexOf gives -1 and +1 makes 0. The
     * result is left in BitmapCacher.spareSkeleton1 for initialize() to build the animation from.
     */
    public final void initResources() {
        String name = objectType;
        if (name == null) {
            // skeleton name is the part of the object name after the first 't' and before any '.'
            if (!(this.name.contains(".")))
                name = this.name.substring(this.name.indexOf('t') + 1);
            else
                name = this.name.substring(this.name.indexOf('t') + 1, this.name.indexOf('.'));

            // A name that ends right after its first 't' would give an empty skeleton name, so it
            // falls back to "Barrel2".
            if (name.isEmpty()) name = "Barrel2";
        }
        BitmapCacher.spareSkeleton1 = getSkeletonResources(name);
    }

    @Override
    public void _deallocateClass() {
        // The deallocating flag guards against re-entry if the superclass teardown calls back into
        // this method.
        if (deallocating) return;
        deallocating = true;
        if (explosionFrame != null)
            explosionFrame._deallocateClass();
        explosionFrame = null;
        if (flashTimer != null)
            flashTimer.clearDead();
        flashTimer = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void delayedUpdate() {

    }

    public final void landOn(GameObject object) {
        // Only acts when this object is above the other one, meaning smaller y. It snaps the two
        // boxes so they overlap by 2 units. For example, with heights 20 and 40 the object's y
        // becomes object.y - 28.
        if (position.y < object.position.y) {
            velocity.y = 0;
            isOnGround = true;
            position.y = object.position.y - (this.collision.getHeight() / 2f + object.collision.getHeight() / 2f - 2);
        }
    }

    @Override
    public void onCinematicEvent(String name, String[] args, Cinematic cinematic) {
        switch (name) {
            case "explode":
                explode();
                break;
        }
    }

    @Override
    public boolean onCollision(GameObject withObject) {
        // ID 100 is cast to Player and told about the contact. ID 421 is treated as ground to land
        // on. Enemies are pushed back unless ignoreEnemy is set or their ID is 4003. Returning
        // false in every case.
        if (withObject.ID == 100) ((Player) withObject).collidedWithExplosiveObject(this);
        if (withObject.ID == 421) landOn(withObject);
        if (withObject.isEnemy && !ignoreEnemy) if (withObject.ID != 4003) pushAway(withObject);
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        loadHpSwitches();
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String tag, float value) {
        switch (tag) {
            case "ignoreBullets":
                // The numeric variant treats exactly 1 as true and any other value as false.
                this.ignoreBullets = value == 1;
                break;

            case "isImmune":
                this.isImmune = value == 1;
                break;

            case "explode":
                if (value == 1)
                    explode();
                break;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The tint is applied after drawing, so a colour change made this frame shows on the next
        // paint.
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
        if (collision != null) collision.debugDraw(polygonSpriteBatch, point);
        animation.skeleton.skeleton.setColor(tintColor);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch debugPoly, Point cameraOffset) {
        drawBounds(debugPoly, cameraOffset);
        drawPosition(debugPoly, cameraOffset);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // When the blast track completes, a skeleton with an "afterDie" animation keeps showing
        // that pose without collision, and update() then skips physics because collision is null.
        // Otherwise the object detaches and is removed.
        if (trackIndex == Constants.EXPLOSIVE_OBJECT.blastId) {
            if (hasExplodeAnimation) {
                collision = null;
                animation.setAnimation(Constants.EXPLOSIVE_OBJECT.afterDieId, false, -1);
            } else {
                breakFromParent();
                setRemove(true);
            }
        }
    }
    /**
     * Moves the other object so its edge touches this object's edge on the side it came from, then
     * reverses its moving and facing direction. For example, with this at x=100 and width 20, and
     * the other at x=105 with width 10: sign is -1, so it moves to 100 + 5 + 10 = 115.
     */
    public final void pushAway(GameObject earth) {
        float sign = earth.position.x > position.x ? -1 : 1;
        earth.position.x = position.x - earth.collision.getWidth() / 2f * sign - collision.getWidth() / 2f * sign;
        earth.movingDirection *= -1;
        earth.facingDirection *= -1;
    }

    public void initialize() {
        // Climbable objects collide against the skeleton's own shape. Others use a 10x10 box
        // scaled like the sprite.
        animation = new SkeletonAnimation(this, BitmapCacher.spareSkeleton1);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.skeleton.skeleton.getRootBone().setRotation(rotation);
        if (allowClimbing) {
            collision = new CollisionSpine(animation.skeleton.skeleton);
        } else {
            collision = new CollisionAABB(this, 10, 10);
            collision.aabb.setScale(getScaleX(), getScaleY());
        }
        collision.setLayer("explosiveObject");
        // swap the box dimensions when the object is rotated sideways
        if (rotation == 90 || rotation == -90) {
            // Applies only to box-based collisions; a spine collision has no aabb to adjust.
            if (collision.aabb != null) {
                collision.updateBounds();
                float w = collision.getWidth();
                collision.aabb.setShrinkPercentX(collision.getHeight());
                collision.aabb.setShrinkPercentY(w);
            }
        }
        animation.setAnimation(Constants.EXPLOSIVE_OBJECT.idleId, false, -1);
        // One update poses the idle frame so the following updateBounds() measures real bounds. A
        // skeleton with no "afterDie" animation makes animationStateComplete() remove the object
        // instead.
        animation.update();
        collision.updateBounds();
        hasExplodeAnimation = animation.skeleton.skeleton.getData().findAnimation("afterDie") != null;
    }

    @Override
    public void takeDamage(Entity other, float damage) {
        // An immune object hands a bullet external event 12 and takes no damage. This only happens
        // for bullets; other sources fall through.
        if (isImmune && other != null && other.isBullet) {
            other.onExternalEvent(12, this);
            return;
        }
        // Enemy bullets never deal damage; unless ignoreEnemyBullets is set they still receive
        // event 12.
        if (other.isBullet && isEnemyBullet(other)) {
            if (!ignoreEnemyBullets) other.bullet.onExternalEvent(12, this);
            return;
        } else if (ignoreBullets && isPlayerBullet(other)) return;
        SoundManager.playSoundWithVolume(229, volume, false);
        // The amount comes from the attacker's own fields rather than the damage argument. For
        // example, damage 10 with a multiplier of 1.5 removes 15 HP.
        this.currentHP -= (other.damage * other.damageTakenMultiplier);
        if (!exploded) {
            if (this.currentHP <= 0) {
                explode();
            } else {
                startFlash();
            }
        }

        // Fires every threshold that HP has reached in list order, removing each so it triggers
        // once, and stops at the first one not yet reached. From 100 down to 45 with [50, 20],
        // only the 50 switch fires.
        if (hpThresholds != null) {
            for (Iterator it = hpThresholds.iterator(); it.advance(); ) {
                Float i = (Float) it.getCurrent();
                if (currentHP <= i) {
                    hpSwitches.get(i).activate();
                    it.remove();
                } else
                    break;
            }
        }
    }

    @Override
    public void update() {
        updateFlash();
        // Physics runs only for objects with gravity that still have a collision, so the afterDie
        // pose stays put.
        if (gravity != 0 && collision != null) GameObjectUtils.updatePhysics(this);
        animation.skeleton.skeleton.setFlipX(flipX);
        // Y is passed inverted, so the skeleton is drawn flipped in Y unless the map scale was
        // negative in Y.
        animation.skeleton.skeleton.setFlipY(!flipY);
        animation.update();
        if (collision != null)
            collision.updateBounds();
        // Not targetable while immune, ignoring bullets, or with a zero-size collision box.
        targetable = !(isImmune || ignoreBullets || isCollisionEmpty());
    }

    @Override
    public void updateObjectBounds() {
            // Bounds reach two frame widths and one frame height to each side of the position. For
            // example, a frame 50 wide at scale 1 spans x-100 to x+100.
            left = position.x - animation.getFrameWidth() * getScaleX() * 2;
            right = position.x + animation.getFrameWidth() * getScaleX() * 2;
            top = position.y - animation.getFrameHeight() * getScaleY() * 1;
            bottom = position.y + animation.getFrameHeight() * getScaleY() * 1;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String tag, String value) {
        switch (tag) {
            case "ignoreBullets":
                this.ignoreBullets = Boolean.parseBoolean(value);
                break;

            case "isImmune":
                this.isImmune = Boolean.parseBoolean(value);
                break;

            case "explode":
                // Unlike the boolean flags above, which parse case-insensitively, only the exact
                // string "true" triggers the explosion.
                if (value.equals("true"))
                    explode();
                break;
        }
    }
}

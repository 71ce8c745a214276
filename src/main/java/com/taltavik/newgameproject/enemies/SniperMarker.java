/*
 * Places a target-lock marker and, when its lock-on animation state completes, launches a missile
 * along the paint rectangle's y at a random x across its width. The constructor runs
 * readAttributes before initialize because placement uses the ranges that readAttributes computes.
 * Each setting comes from the entity's map attributes, falling back to a static CSV config that
 * all markers share. A marker built with type 1 is placed at a random offset from the nearest
 * player and starts active. Any other type sits at its map position and stays inactive until a
 * cinematic or switch event activates it.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {
    public float explosionScale;
    public float leftRange;
    public float rightRange;

    public float topRange;
    public float bottomRange;

    public boolean active;

    public static ConfigrationAttributes configs;

    public SniperMarker(int type, EntityMapInfo entityMapInfo) {
        super(315, entityMapInfo);
        this.type = type;

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        readAttributes();
        initialize();
        // Runs on every construction, so the missile pool is prepared before this marker's lock
        // animation can complete and call fireMissile.
        Bullet.initSniperMarkerMissilePool();
    }

    private void startAnimation() {
        // The root bone takes a third of the object's X scale, so an object scale of 1.5 draws the
        // skeleton at 0.5.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX() / 3f);
        animation.setAnimation(Constants.BulletState.targetLockId, true, 1);
    }

    private void fireMissile() {

        BulletData data = new BulletData();
        data.setMotionValues(PolygonMap.paintRect.getRight(), PolygonMap.paintRect.getY(), velocity.x, velocity.y, 2f, 2f, 0f, damage, false, drawOrder + 1);
        // x and y are overwritten after setMotionValues, so these values win
        // over the ones passed above.
        data.x = PlatformService.randomIntInRange((int) PolygonMap.paintRect.left, (int) PolygonMap.paintRect.right);
        data.y = PolygonMap.paintRect.getY();


        // The missile inherits this marker's movementSpeed and maxHP along with the BulletData
        // built above.
        SniperMarkerMissile.create(data, this, movementSpeed, maxHP);
    }

    public static void _deallocateStatic() {
        if (configs != null)
            configs.dispose();
        configs = null;
    }

    public static void _initStatic() {
        configs = null;
    }

    public void readAttributes() {
        // The config is static, loaded by the first marker that needs it and kept until
        // _deallocateStatic disposes it.
        if (configs == null) {
            configs = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }

        //health
        if (entityMapInfo.attributes.containsKey("HP")) {
            currentHP = Integer.parseInt(entityMapInfo.attributes.get("HP"));
        } else {
            currentHP = configs.hp;
        }
        // maxHP mirrors the starting HP, which is passed on as the missile's HP.
        maxHP = currentHP;

        //damage
        if (entityMapInfo.attributes.containsKey("damage")) {
            damage = Float.parseFloat(entityMapInfo.attributes.get("damage"));
        } else {
            damage = configs.damage;
        }

        if (entityMapInfo.attributes.containsKey("speed")) {
            movementSpeed = Float.parseFloat(entityMapInfo.attributes.get("speed"));
        } else {
            movementSpeed = configs.speed;
        }

        if (entityMapInfo.attributes.containsKey("range")) {
            range = Float.parseFloat(entityMapInfo.attributes.get("range"));
        } else {
            range = configs.range;
        }

        if (entityMapInfo.attributes.containsKey("rangeY")) {
            rangeY = Float.parseFloat(entityMapInfo.attributes.get("rangeY"));
        } else {
            rangeY = configs.rangeY;
        }


        //Read Explosion scale
        if (entityMapInfo.attributes.containsKey("explosionScale")) {
            explosionScale = Float.parseFloat(entityMapInfo.attributes.get("explosionScale"));
        } else {
            explosionScale = configs.explosionScale;
        }

        // Without explicit bounds, the window is symmetric around zero. For example, range 200
        // builds the string "-200.0" and parses it back, giving -200 to 200.
        leftRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("leftRange", "" + -range));
        rightRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rightRange", "" + range));

        topRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("topRange", "" + (-rangeY)));
        bottomRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("bottomRange", "" + (rangeY)));

        // Equal bounds would leave an empty random interval, so the low side is lowered by one.
        // For example, 0 and 0 become -1 and 0.
        if (leftRange == rightRange) {
            leftRange -= 1;
        }

        if (topRange == bottomRange) {
            topRange -= 1;
        }
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // A nested call that arrives through super._deallocateClass returns at once instead of
        // running the teardown again.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int stateId) {

        // Only the target-lock state fires. Each completion of that state launches one missile.
        if (stateId == Constants.BulletState.targetLockId) {
            fireMissile();
        }
    }

    public void initialize() {
        // The (int) casts truncate toward zero, so a leftRange of -150.7 offsets by at least -150.
        if (type == 1) {
            // Spawned by a creator: placed at a random offset around the target
            Entity p = ViewGameplay.playerQuery.getNearestPlayer(position);
            position.x = p.position.x + PlatformService.randomIntInRange((int) leftRange, (int) rightRange);
            position.y = p.position.y + PlatformService.randomIntInRange((int) topRange, (int) bottomRange);
            active = true;
        } else {
            position.x = entityMapInfo.position[0];
            position.y = entityMapInfo.position[1];
        }
        // The lock animation starts in both branches. An inactive marker still doesn't advance it
        // until activated.
        startAnimation();
    }

    @Override
    public void onCinematicEvent(String name, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(name, params, cinematic);

        if (name.equals("activate")) {
            active = true;
        } else if (name.equals("deactivate")) {
            active = false;
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String eventName, float value) {
        if (eventName.equals("activate")) {
            // Only a value of exactly 1 activates. Any other value deactivates.
            active = value == 1;
        }
    }


    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject otherGameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // While inactive, the marker is neither drawn nor animated, since update returns early as
        // well.
        if (!active) return;
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, cameraPosition);
    }

    @Override
    public void update() {
        if (!active) return;
        animation.update();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }
}

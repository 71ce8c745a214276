/*
 * Implements a drone power-up that trails the player at a configured offset, carries a bullet
 * spawner that fires player bullets, and leaves when its life timer runs out. ID 505050 uses the
 * left offsets and the exit_right animation, while ID 606060 uses the right offsets and exit_left.
 * Tuning values come from the map entity's attributes and fall back to the shared booster config.
 * Each frame, update eases the drone and its spawner toward the player. When the timer expires or
 * activate is called, the drone removes the spawner and plays its exit animation, whose completion
 * removes the drone. Destroying it re-enables the drone power-up in the HUD.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class DroneBooster extends BoosterParent {
    public float leftOffsetX;
    public float rightOffsetX;
    public float leftOffsetY;
    public float rightOffsetY;
    public float movementLerpX;
    public float  movementLerpY;
    public Timer lifeTimer;
    public boolean exiting;

    public BulletSpawner bulletSpawner;
    public ConfigrationAttributes config;
    /**
     * Static, so it is shared by every drone; it is built from the first drone's DroneTimer value
     * and restarted by each later drone.
     */
    public static Timer sharedTimer;



    public DroneBooster(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);

        this.entityMapInfo = entityMapInfo;

        initialize();
    }

    private float readFloatAttribute (String key) {
        // A map attribute wins over the config default; if neither has the key, parsing null
        // throws.
        return Float.parseFloat(entityMapInfo.attributes.getOrDefault(key, config.attributes.get(key)));
    }

    @Override
    public void activate() {
        // Early exit performs the same steps as life expiry in update.
        lifeTimer.stop();
        bulletSpawner.setRemove(true);

        // Once the timer is stopped, each later update takes the not-running branch, removing the
        // spawner and resetting the booster overlay every frame until the exit animation removes
        // the drone.
        if (ID == 505050) {
            animation.skeleton.setAnimationByName("exit_right", false);
        } else if (ID == 606060) {
            animation.skeleton.setAnimationByName("exit_left", false);
        }

        exiting = true;
    }

    @Override
    public void animationStateComplete(int animationHash) {
        // Either exit animation removes the drone; completions of other animations, such as the
        // looping idle, are ignored.
        if ((PlatformService.getStringByHash(animationHash)).equals("exit_right")) setRemove(true);
        else if ((PlatformService.getStringByHash(animationHash)).equals("exit_left")) setRemove(true);
    }

    @Override
    public void animationEvent(int eventID, float trackIndex, String event) {

    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
        // Must be set before any readFloatAttribute call, since that falls back to it.
        config = BitmapCacher.boosterConfig;
        this.animation = new SkeletonAnimation(this, BitmapCacher.droneSkeleton);
        animation.skeleton.setAnimationByName("idle", true);

        collision = new CollisionAABB(this);
        CollisionAABB cAABB =  collision.aabb;
        cAABB.shrinkPercentX = 0;
        cAABB.shrinkPercentY = 0;
        // Collision sits on the player's layer.
        collision.setLayer("playerLayer");

        leftOffsetX = readFloatAttribute("LeftOffsetX");
        rightOffsetX = readFloatAttribute("RightOffsetX");

        leftOffsetY = readFloatAttribute("LeftOffsetY");
        rightOffsetY = readFloatAttribute("RightOffsetY");

        movementLerpX = readFloatAttribute("MovementLerpX");
        movementLerpY = readFloatAttribute("MovementLerpY");

        float time = readFloatAttribute("DroneTimer");

        lifeTimer = new Timer(time);
        // Advanced one frame at a time in update via advanceFrame.
        lifeTimer.start();

        if (sharedTimer == null) sharedTimer = new Timer(readFloatAttribute("DroneTimer"));
        sharedTimer.start();

        Player player = ViewGameplay.playerQuery.getPlayer();

        // The drone starts one collision width and height away from the player's position; update
        // then eases it toward the offset target.
        this.position.x = player.position.x + player.collision.getWidth();
        this.position.y = player.position.y + player.collision.getHeight();

        // Needs the offsets and position set above, since the spawner's start point is derived
        // from them.
        createBulletSpawner();
    }

    @Override
    public boolean onCollision(GameObject gameObject) {

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HUDManager.enablePowerUp("drone");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch,Point point) {
        // The root bone is turned to -90 degrees on every draw, before the skeleton is rendered.
        animation.skeleton.skeleton.getRootBone().setRotation(-90.0f);
        SpineSkeleton.drawSkeletonAtPoint(polygonSpriteBatch, animation.skeleton.skeleton, point);
        collision.debugDraw(polygonSpriteBatch, point);
    }

    @Override
    public void update() {
        animation.update();
        collision.updateBounds();

        if(!exiting) {
            Entity player = ViewGameplay.playerQuery.getPlayer();
            if (ID == 505050) {
                // Eases a fraction of the remaining distance each frame, e.g. x 100, target 200,
                // lerp 0.1 gives 110.
                position.x = MathUtils.lerp(position.x, player.position.x + leftOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, player.position.y + leftOffsetY, movementLerpY);

                // The spawner lerps from the drone's already updated position, so it runs one step
                // ahead, e.g. from 110 toward 200 at 0.1 it lands on 119.
                bulletSpawner.position.x = MathUtils.lerp(position.x, player.position.x + leftOffsetX, movementLerpX);
                bulletSpawner.position.y = MathUtils.lerp(position.y, player.position.y + leftOffsetY, movementLerpY);
            } else if (ID == 606060) {
                position.x = MathUtils.lerp(position.x, player.position.x + rightOffsetX, movementLerpX);
                position.y = MathUtils.lerp(position.y, player.position.y + rightOffsetY, movementLerpY);

                bulletSpawner.position.x = MathUtils.lerp(position.x, player.position.x + rightOffsetX, movementLerpX);
                bulletSpawner.position.y = MathUtils.lerp(position.y, player.position.y + rightOffsetY, movementLerpY);
            }
        }

        // advanceFrame is called only while the timer runs; on expiry the drone starts exiting
        // once.
        if(lifeTimer.isRunning() && lifeTimer.advanceFrame()) {
            lifeTimer.stop();
            bulletSpawner.setRemove(true);

            if (ID == 505050) {
                animation.skeleton.setAnimationByName("exit_right", false);
            } else if (ID == 606060) {
                    animation.skeleton.setAnimationByName("exit_left", false);
            }

            exiting = true;
        } else if (!lifeTimer.isRunning()){
            bulletSpawner.setRemove(true);

            ViewGameplay.getInstance().resetBoosterOverlay();
        }
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position, with top at the smaller y.
        this.left = this.position.x - this.collision.getWidth() / 2.0F;
        this.right = this.position.x + this.collision.getWidth() / 2.0F;
        this.top = this.position.y - this.collision.getHeight() / 2.0F;
        this.bottom = this.position.y + this.collision.getHeight() / 2.0F;
    }

    @Override
    public void resetGameObject() {

    }

    public final void createBulletSpawner() {
        // The spawner depth is fixed at 9, and its start point is shifted by the same offset the
        // drone follows.
        float spawnerXpos = position.x, spawnerYpos = position.y, spawnerZpos = 9.0F;

        EntityMapInfo entity = new EntityMapInfo();
        DictionaryKeyValue basicProperties = new DictionaryKeyValue();

        if(ID==505050){
            spawnerXpos += leftOffsetX;
            spawnerYpos += leftOffsetY;
        } else if(ID==606060){
            spawnerXpos += rightOffsetX;
            spawnerYpos += rightOffsetY;
        }
        // A random suffix keeps spawner names distinct when several drones exist.
        basicProperties.put("name", "BulletSpawnerDynamicVariant_Drone" + PlatformService.randomInt());
        // Values are serialized as text for loadBasic to parse.
        basicProperties.put("position", "(" + spawnerXpos + ", " + spawnerYpos + " , " + spawnerZpos + ")");
        basicProperties.put("type", "gameObject");
        basicProperties.put("mapPath", EntityMapInfo.lastMapPath);
        basicProperties.put("attributes", "");
        basicProperties.put("scale", "(" + 0.3f + ", " + 0.3f + ", " + 0.3f + ")");
        basicProperties.put("rotation", "(" + 0 + ", " + 0 + ", " + 270 + ")");
        basicProperties.put("bounds", "(" + -12.5f + ", " + -12.5f + ", " + 12.5f + ", " + 12.5f + ")");
        // Basic properties are loaded first; custom attributes are then assigned directly on the
        // entity.
        entity.loadBasic(PolygonMap.getInstance(), basicProperties);

        DictionaryKeyValue attributes = new DictionaryKeyValue();
        // Ties the spawner to this drone by name, using its "shoot" bone.
        attributes.put("parent", name);
        attributes.put("activate", "true");
        attributes.put("angleRange", "90");
        attributes.put("animation", "playerBullet11");
        attributes.put("bulletDamage", "2");
        attributes.put("bulletSpeedRange", "35");
        attributes.put("isAdditiveAnim", "false");
        attributes.put("parentBone", "shoot");
        attributes.put("playerBullets", "true");
        attributes.put("spawnInterval", "0.1");
        attributes.put("simultaneousBullets", "2");
        attributes.put("offsetXGap", "50");
        attributes.put("offsetXNoOfBullets", "2");
        entity.attributes = attributes;

        bulletSpawner = new BulletSpawner(entity);
        // Order matters: the spawner is added to the map, then told all objects exist, then
        // started firing.
        PolygonMap.getInstance().addEntity(bulletSpawner);
        bulletSpawner.createdAllObjects();
        bulletSpawner.activate();

    }
}

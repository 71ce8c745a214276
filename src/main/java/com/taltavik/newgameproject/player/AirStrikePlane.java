/*
 * Spawns an air-strike plane that flies in from the left edge of the paint area at a height tied
 * to the camera, drops a bomb each time its timer fires and damages enemies it touches. Config is
 * read once from a CSV into a static field shared by every plane; the constructor must run
 * loadConfig before initialize, because initialize reads the speed and interval that loadConfig
 * sets. Each bomb starts at a random x across the camera and aims at the middle of a screen-width
 * tenth taken from offsetPool. The static hitEnemies dictionary holds each enemy hit, so each is
 * damaged at most once; _deallocateStatic releases that shared state.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

public class AirStrikePlane extends GameObject {

    public static ConfigrationAttributes config;
    /**
     * Keyed by enemy UID and shared by every plane; each new plane clears it, so a later strike
     * can hit the same enemies again.
     */
    public static DictionaryKeyValue hitEnemies;
    public final VFXData impactVFX;
    /**
     * Holds slot numbers 1 to 10, one for each tenth of the camera width, used by dropBomb.
     */
    public NumberPool offsetPool;
    public final Player owner;
    public BulletData bulletData;
    public Bone explosionBone;
    public float strikeInterval;
    public Timer strikeTimer;
    public float phase = 0.0f;
    public float maxRange = 100.0f;
    public boolean disposing = false;


    public  AirStrikePlane(Player owner) {
        super(312);
        this.owner = owner;
        BitmapCacher.loadAirStriker();
        // Must come before initialize, which builds the timer from strikeInterval and sets
        // velocity from movementSpeed.
        loadConfig();
        initialize();
        updateObjectBounds();
        // Drawn two draw-order steps above the player.
        drawOrder = ViewGameplay.playerQuery.getPlayer().drawOrder + 2;
        if( hitEnemies == null ){
            hitEnemies = new DictionaryKeyValue();
        }
        hitEnemies.clear();

        Bullet.initAirStrikeBombPool();
        impactVFX = VFXData.parseSpec(config.attributes.get("impactVFX"));

        offsetPool = new NumberPool<Integer>(new Integer[]{1,2,3,4,5,6,7,8,9,10});
    }

    private  void loadConfig(){
        if( config == null )
            config = new ConfigrationAttributes("Configs/GameObjects/Player/AirStrikePlane.csv");
        // Current HP starts full, at the configured maximum.
        currentHP = maxHP = config.hp;
        strikeInterval = config.interval;
        movementSpeed = config.speed;
    }
    private void dropBomb() {
        float spawnX = PlatformService.randomFloat(CameraController.getLeft() ,CameraController.getRight());
        // Bombs start at the explosion bone's world y plus half the animation frame height.
        float spawnY = explosionBone.getWorldY() +
                animation.getFrameHeight() / 2;

        float r = ((Integer) offsetPool.next()).intValue();

        // Aim at the middle of the picked tenth of the screen width
        float destX = (CameraController.getLeft() ) + CameraController.getWidth() * (r / 10.0f);

        // destX1 is the left edge of the picked tenth and destX2 the midpoint; with a camera left
        // of 0, a width of 1000 and r = 3, destX = 300, destX1 = 200 and destX2 = 250.
        float r1 = r-1;
        float destX1 = (CameraController.getLeft() ) + CameraController.getWidth() * (r1 / 10.0f);
        float destX2 = (destX+destX1)/2;

        // The target lies below the camera bottom by 10% of the camera height.
        float destY = (CameraController.getBottom() ) -  0.1f*CameraController.getHeight() ;

        // The angle from spawn point to target is truncated to whole degrees before the velocity
        // and rotation are derived from it.
        int angle = (int)Utility.negatedAngle(spawnX, spawnY, destX2, destY) ;

        // Bombs get a draw order one below the plane's.
        bulletData.setMotionValues(spawnX, spawnY, 1, 1, 2, 2, 0, 2, false, drawOrder - 1);
        // velocityX and velocityY are filled with the unit direction of the angle. rotation gets
        // the angle minus 180.
        bulletData.velocityX = Utility.cosDegrees(angle);
        bulletData.velocityY = -Utility.sinDegrees(angle);
        bulletData.rotation = angle - 180;
        bulletData.hitEffect = impactVFX;
        AirStrikeBomb.spawn(bulletData);
    }

    /**
     * Disposes the shared config and calls _deallocateClass on every entity recorded in
     * hitEnemies, skipping null entries, then drops both references.
     */
    public static void _deallocateStatic() {
        if( config != null ){
            config.dispose();
        }
        config = null;
        if( hitEnemies != null ){

            Iterator iterator = hitEnemies.keyIterator();
            while (iterator.advance()) {
                if(hitEnemies.get(iterator.getCurrent()) != null)
                    ((Entity)hitEnemies.get(iterator.getCurrent()))._deallocateClass();
            }
            hitEnemies.clear();
        }
        hitEnemies = null;
    }

    public static void _initStatic() {
        config = null;
        hitEnemies = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant calls; the flag is cleared at the end so a later call runs
        // again.
        if( disposing ) return;
        disposing = true;

        if (bulletData != null) {
            bulletData.deallocate();
        }
        bulletData = null;
        if(strikeTimer != null){
            strikeTimer.clearDead();
        }
        strikeTimer = null;
        explosionBone = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void update() {
        // While the owner auto-scrolls, the plane is carried along by the same scroll speed.
        if(owner.autoScroll) this.position.x += owner.autoScrollSpeed * this.deltaTime;

        // The plane removes itself once it is a full frame width past the right edge of the paint
        // area.
        if(this.position.x > PolygonMap.paintRect.getRight() + this.animation.getFrameWidth()){
            setRemove(true);
        }

        this.phase += 1.5f;
        // y is recomputed from the camera every frame, 5% of the camera height below its y, so the
        // 15% offset set in initialize lasts only until the first update.
        this.position.y = (float) (CameraController.getY() -  0.05 * CameraController.getHeight());
        GameObjectUtils.applyHorizontalVelocity(this);

        // A bomb drops on each frame where the timer reports its interval has passed.
        if (this.strikeTimer.advance(deltaTime)) {
            dropBomb();
        }

        this.animation.update();
        this.collision.updateBounds();

    }

    public void initialize() {
        animation = new SkeletonAnimation(this, BitmapCacher.airStrikerSkeleton);
        animation.setAnimation(Constants.AIR_STRIKER.flyId, false, -1);
        this.animation.skeleton.skeleton.setFlipX(true);
        // This bone's world y sets the height at which dropBomb spawns bombs.
        explosionBone = animation.skeleton.skeleton.findBone("explosionBone1");
        collision = new CollisionAABB(this);
        collision.setLayer("bulletIgnorePlatform");

        // Starts at the left edge of the paint area, moving right at the configured speed.
        this.position.x =  PolygonMap.paintRect.getLeft();
        this.position.y = CameraController.getY() - 0.15f * CameraController.getHeight();
        this.velocity.x = movementSpeed;
        this.velocity.y = 1;
        phase = 0.0f;
        maxRange = 100.0f;
        strikeTimer = new Timer(strikeInterval);
        strikeTimer.start();
        bulletData = new BulletData();
    }

    @Override
    public boolean onCollision(GameObject other) {
        // An enemy takes 2 damage only if its UID is not yet recorded; the collision always
        // returns false.
        if(other.isEnemy && hitEnemies.get(other.getUID()) == null){
            hitEnemies.put(other.getUID(),other);
            other.takeDamage(this,2);
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // Paint draws only the collision debug shape.
        this.collision.debugDraw(polygonSpriteBatch, point);
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int trackId, float normalizedTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackId) {

    }

    @Override
    public void resetGameObject() {

    }
}

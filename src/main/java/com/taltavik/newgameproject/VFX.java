/*
 * Runs a pooled, Spine-animated visual effect that can be placed at a point or attached to a
 * skeleton bone. Every createVFX overload feeds the 16-argument form, which takes an instance from
 * the static pool, sets it up through the private initialize and adds it to the PolygonMap. Each
 * frame, update can move the effect with its bone, adds horizontal velocity, applies flip and
 * scale, advances the animation and subtracts the SimpleObject's base speed. When an animation
 * track completes, the caller is told and the effect is flagged for removal. onDestroy then
 * returns the instance to the pool, so initVFXPool must run before any createVFX call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFX extends GameObject {

    /**
     * Each type constant is the hash of an animation name, and that hash is passed as the type to
     * setAnimation when the effect starts.
     */
    public static final int BLOOD_BIG = PlatformService.hashString("blood_big");
    public static final int BLOOD_SPLASH_BIG = PlatformService.hashString("blood_splash_big");
    public static final int BULLET_HEAVY_GUN_1 = PlatformService.hashString("bullet_heavyGun_1");
    public static final int BULLET_HEAVY_GUN_2 = PlatformService.hashString("bullet_heavyGun_2");
    public static final int BULLET_HEAVY_GUN_3 = PlatformService.hashString("bullet_heavyGun_3");
    public static final int BULLET_HEAVY_GUN_4 = PlatformService.hashString("bullet_heavyGun_4");
    public static final int BULLET_MACHINE_GUN_1 = PlatformService.hashString("bullet_machineGun_1");
    public static final int BULLET_MACHINE_GUN_2 = PlatformService.hashString("bullet_machineGun_2");
    public static final int BULLET_MACHINE_GUN_3 = PlatformService.hashString("bullet_machineGun_3");
    public static final int BULLET_MACHINE_GUN_4 = PlatformService.hashString("bullet_machineGun_4");
    public static final int BULLET_PISTOL_GUN_1 = PlatformService.hashString("bullet_pistolGun_1");
    public static final int BULLET_PISTOL_GUN_2 = PlatformService.hashString("bullet_pistolGun_2");
    public static final int BULLET_PISTOL_GUN_3 = PlatformService.hashString("bullet_pistolGun_3");
    public static final int BULLET_PISTOL_GUN_4 = PlatformService.hashString("bullet_pistolGun_4");
    public static final int GRENADE = PlatformService.hashString("grenade");
    public static final int GROUND_EXPLOSION = PlatformService.hashString("groundExplosion");
    public static final int IN_AIR_EXPLOSION = PlatformService.hashString("inAirExplosionBIG");
    public static final int LAUNCHER_EXPLOSION = PlatformService.hashString("launcherExplosion");
    public static final int NORMAL_EXPLOSION_1 = PlatformService.hashString("normalExplosion1");
    public static final int SMALL_BLAST = PlatformService.hashString("smallBlast");
    public static final int SMOKEY = PlatformService.hashString("smokey");
    public static final int GRENADE_2 = PlatformService.hashString("grenade2");
    public static final int PLAYER_JUMP_STAND = PlatformService.hashString("playerJumpStand");
    public static final int PLAYER_JUMP_FORWARD = PlatformService.hashString("playerJumpForward");
    public static final int PLAYER_LAND = PlatformService.hashString("playerLand");
    public static final int POD_LAND = PlatformService.hashString("podLand");
    public static final int PLAYER_RUN_1 = PlatformService.hashString("playerRunParticle1");
    public static final int PLAYER_RUN_2 = PlatformService.hashString("playerRunParticle2");
    public static final int PLAYER_RUN_3 = PlatformService.hashString("playerRunParticle3");
    public static final int PLAYER_RUN_4 = PlatformService.hashString("playerRunParticle4");
    public static final int PLAYER_RUN_5 = PlatformService.hashString("playerRunParticle5");
    public static final int SMASHER_IMPACT = PlatformService.hashString("smasher_Impact");
    public static final int SMOKEY_1 = PlatformService.hashString("smokey1");
    public static final int BLOOD_BIG_GUY = PlatformService.hashString("blood_bigGuy");
    public static final int BLOOD_FAT_GUY = PlatformService.hashString("blood_fatGuy");
    public static final int BLOOD_SMALL_GUY_1 = PlatformService.hashString("blood_smallGuy1");
    public static final int BLOOD_SMALL_GUY_2 = PlatformService.hashString("blood_smallGuy2");
    public static final int PLAYER_IN = PlatformService.hashString("in");
    public static final int PLAYER_OUT = PlatformService.hashString("out");
    public static final int GO = PlatformService.hashString("go");
    /**
     * Unlike the constants above, these two are not final, so other code can reassign them.
     */
    public static int SPAWN_EFFECT_X = PlatformService.hashString("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService.hashString("ray_horizontal");

    /**
     * One pool is shared by all effects. It is null until initVFXPool runs, and it is set back to
     * null by _deallocateStatic and deallocateVFXPool.
     */
    public static ObjectPool pool;
    public boolean isImpVFX = false;
    /**
     * The skeleton animation is built once per instance and is copied into the inherited animation
     * field each time the instance is reused from the pool.
     */
    private SkeletonAnimation vfxAnimation;
    /**
     * The caller gives the effect its draw order and receives its event and completion callbacks.
     * It must be non-null at creation, because initialize reads caller.drawOrder.
     */
    private Entity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean flipX;
    private float offset;

    /**
     * The skeleton animation is created here rather than per spawn, so pooled instances reuse it.
     */
    public VFX() {
        super(422);
        initialize();
    }

    /**
     * Walks every list held by the pool, fully deallocates each non-null VFX in it and clears the
     * list. It then disposes the pool and drops the static reference.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((VFX) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * These shorter overloads fill in defaults: rotation 0, scale 1, no flip and an opaque white
     * tint (1, 1, 1, 1).
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, 0, 1, false, 1, 1, 1, 1, caller);
    }
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false, 1, 1, 1, 1, caller);
    }
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }
    /**
     * Integer tint channels on a 0–255 scale are divided by 255f, so a red value of 128 becomes
     * about 0.502.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, int tintR, int tintG, int tintB, int tintA, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false, tintR/255f, tintG/255f, tintB/255f, tintA/255f, caller);
    }
    /**
     * The tint is read from the Color's r, g, b and a fields, so tintColor must be non-null.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, Color tintColor, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, false, tintColor.r, tintColor.g, tintColor.b, tintColor.a, caller);
    }


    /**
     * The bone forms pass 0,0 as the position, because initialize uses the bone's world position
     * whenever a bone is given.
     */
    public static VFX createVFX(int type, Bone bone, boolean moveWithBone, int track, Entity caller) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0, 1, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    public static VFX createVFX(int type, Bone bone, boolean moveWithBone, int track, boolean flipX, Entity caller) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0, 1, flipX, 1, 1, 1, 1, bone, caller, true, false);
    }
    public static VFX createVFX(int type, Bone bone, boolean moveWithBone, int track, float scale, Entity caller) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0, scale, false, 1, 1, 1, 1, bone, caller, true, false);
    }

    /**
     * This is the only short form that passes the heard-all-map flag through instead of false.
     */
    public static VFX createVFX(int type, Bone bone, boolean moveWithBone, int track, Entity caller, boolean isHearedAllMap) {
        return createVFX(type, 0f, 0f, moveWithBone, track, 0, 1, false, 1, 1, 1, 1, bone, caller, true, isHearedAllMap);
    }

    /**
     * The Point forms only unpack point.x and point.y, so point must be non-null.
     */
    public static VFX createVFX(int type, Point point, boolean moveWithBone, int track, Entity caller) {
        return createVFX(type, point.x, point.y, moveWithBone, track, 0, 1, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int type, Point point, boolean moveWithBone, int track, float rotation, float scale, Entity caller) {
        return createVFX(type, point.x, point.y, moveWithBone, track, rotation, scale, false, 1, 1, 1, 1, caller);
    }

    public static VFX createVFX(int type, Point point, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, Entity caller) {
        return createVFX(type, point.x, point.y, moveWithBone, track, rotation, scale, flipX, 1, 1, 1, 1, caller);
    }

    /**
     * This form always passes a null bone, so initialize sets moveWithBone to false whatever the
     * argument says.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Entity caller) {
        return createVFX(type, x, y, moveWithBone, track, rotation, scale, flipX, tintR, tintG, tintB, tintA, null, caller, true, false);
    }

    /**
     * The track-only forms force moveWithBone to false and keep the other defaults.
     */
    public static VFX createVFX(int type, float x, float y, int track, Entity caller) {
        return createVFX(type, x, y, false, track, 0,1, false,1,1,1,1, caller);
    }

    public static VFX createVFX(int type, float x, float y, int track, float scale, Entity caller) {
        return createVFX(type, x, y, false, track, 0, scale, false,1,1,1,1, caller);
    }

    /**
     * Returns null when the pool has no free instance, so callers must check the result before
     * using it.
     */
    public static VFX createVFX(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, Entity caller, boolean isCentre, boolean isHeardAllMap) {
        // The pool must already exist from initVFXPool; if it is null, this call throws a
        // NullPointerException.
        VFX vfx = (VFX) VFX.pool.obtain(VFX.class);
        if (vfx == null) {
            Debug.logInfo("VFX Pool Empty");
            return null;
        }
        vfx.initialize(type, x, y, moveWithBone, track, rotation, scale, flipX, tintR, tintG, tintB, tintA, bone, caller, isCentre, isHeardAllMap);
        // The gameObject reference is cleared after initialize, so a reused instance does not keep
        // the one from its last use.
        vfx.gameObject = null;
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    /**
     * Hands the pool to Bullet.registerPool and then drops this class's reference. Unlike
     * _deallocateStatic, it does not dispose the pool here.
     */
    public static void deallocateVFXPool() {
        Bullet.registerPool(pool, VFX.class);
        pool = null;
    }

    /**
     * Preallocates 20 instances. Any exception is only logged, so the pool can be left partly
     * filled or null, and createVFX may then return null or fail.
     */
    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(VFX.class, 20);
        } catch (Exception e) {
            Debug.logInfo("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    private void initialize(int type, float x, float y, boolean moveWithBone, int track, float rotation, float scale, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, Entity caller, boolean isCentre, boolean isHeardAllMap) {
        // A bone's world position takes priority over the x and y arguments.
        if(bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = x;
            this.position.y = y;
        }
        this.velocity.setXY(0, 0);
        // Following a bone needs an actual bone, so the flag stays false whenever bone is null.
        this.moveWithBone = moveWithBone && bone != null;
        this.bone = bone;
        this.type = type;
        setScale(scale);
        this.rotation = rotation;
        this.flipX = flipX;
        this.caller = caller;
        // The effect is drawn one step above its caller, so it renders on top of it.
        drawOrder = caller.drawOrder + 1;
        animation = vfxAnimation;
        // Resetting to the setup pose first clears bone transforms left over from this instance's
        // previous animation before the new one starts.
        animation.skeleton.skeleton.setToSetupPose();
        animation.setAnimation(type, true, track);
        tintColor.set(tintR, tintG, tintB, tintA);
        // The same tint is stored on the object and applied to the whole skeleton.
        animation.skeleton.skeleton.setColor(tintColor);
        updateObjectBounds();

        setVolume();
        // The animation is stepped twice before the effect is drawn for the first time, so the
        // skeleton starts from a posed frame rather than a bare setup pose.
        animation.update();
        animation.update();
        // Clears any removal flag left over from the instance's previous use.
        setRemove(false);

        int viewId = GameManager.currentView.viewId;
        // The effect counts as a game-world entity only in views 500 and 524; in every other view
        // it is treated as a GUI entity.
        isGUIEntity = !(viewId == 500 || viewId == 524);
    }

    private void removeVFX() {
        setRemove(true);
    }


    /**
     * blockDeallocation stops re-entry: if the cascade into the caller calls back into this
     * method, the call returns at once instead of recursing. The flag is cleared again at the end,
     * so the instance can be deallocated later.
     */
    @Override
    public void _deallocateClass() {
        if(blockDeallocation) {
            return;
        }
        blockDeallocation  = true;
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;
        if (vfxAnimation != null) {
            vfxAnimation.deallocate();
        }
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
        if (caller != null) {
            caller.onVFXEvent(this, trackIndex, time, eventName);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null) {
            caller.onVFXComplete(this, trackIndex);
        }
        removeVFX();
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cell) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect cell) {
        return cell.contains(position);
    }

    @Override
    public boolean shouldUpdateObject(Rect cell) {
        return true;
    }

    @Override
    public void deallocate() {
        this.caller = null;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point offset) {
        SpineSkeleton.drawSkeletonAtPoint(spriteBatch, animation.skeleton.skeleton, offset);
    }

    @Override
    public void resetGameObject() {
        velocity.setXY(0, 0);
    }

    public void setVelocity(float x, float y) {
        // Only velocity.x is applied in update, so the y value set here has no effect on position.
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public void update() {
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        this.position.x += this.velocity.x * deltaTime;
        animation.skeleton.skeleton.setFlipX(flipX);
        // Scale is applied to the root bone every frame, so scale changes made after spawning
        // still show.
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
            position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;
        }

    }

    @Override
    public void updateObjectBounds() {
        // Bounds are a fixed 20×20 box around the position. A position of (100, 50) gives left 90,
        // right 110, top 40 and bottom 60.
        this.left = this.position.x - 10;
        this.right = this.position.x + 10;
        this.top = this.position.y - 10;
        this.bottom = this.position.y + 10;
    }

    public void initialize() {
        // Every instance builds its animation from the same shared skeleton data held by
        // BitmapCacher.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
    }

    /**
     * Guards _deallocateClass against re-entering itself while a deallocation is already running.
     */
    boolean blockDeallocation = false;

}

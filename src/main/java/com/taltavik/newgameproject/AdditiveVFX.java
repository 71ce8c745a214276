/*
 * Pooled, short-lived visual effects that each play one animation from a shared additive VFX
 * skeleton, placed at a point, on an owning entity or on a skeleton bone. The static
 * createAdditiveVFX overloads fill in defaults and lead to one of two full factories. A full
 * factory takes an instance from the static pool, resets it through a private initialize and adds
 * it to the PolygonMap entity list. Each frame, update follows the entity or bone and advances the
 * animation, while paint only queues the instance with AdditiveObjectManager, which does the
 * drawing. Animation events and completion go to the caller entity; completion marks the effect
 * for removal and onDestroy puts it back in the pool. initAdditiveVFXPool must run before any
 * factory call, and _deallocateStatic or deallocatePool ends the pool's life.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * One instance is one running effect; instances are reused through the pool, so every field set by
 * initialize must be set again on each reuse or it keeps the value from the previous effect.
 */
public class AdditiveVFX extends GameObject {
    /**
     * Animation ids: each constant hashes an animation name with PlatformService.hashString, and
     * the result is passed as the id argument of createAdditiveVFX, which hands it to
     * animation.setAnimation. Several constants may be used together by the same kind of effect,
     * so give a new constant its own name string unless it is meant to play the same animation.
     */
    public static final int IMPACT_54 = PlatformService.hashString("energyBall_impact54");
    public static final int IMPACT_65 = PlatformService.hashString("energyBall_impact65");
    public static final int IMPACT_62 = PlatformService.hashString("energyBall_impact62");

    public static final int RANK_UP_BAR_EFFECT = PlatformService.hashString("rankUP_effect");
    public static final int CARD_LEGENDARY = PlatformService.hashString("_cardLegendary");
    public static final int CARD_COMMON = PlatformService.hashString("_cardCom");
    public static final int CARD_EPIC = PlatformService.hashString("_cardEpic");
    public static final int CARD_RARE = PlatformService.hashString("_cardRare");
    public static final int BOSS_BULLET_IMPACT = PlatformService.hashString("bossBullet_impact");
    public static final int DANCING_BOT_SHOOT_IMPACT = PlatformService.hashString("dancingBot_impact");
    public static final int SMALL_BLAST = PlatformService.hashString("_smallBlast");
    public static final int MEDIUM_BLAST = PlatformService.hashString("_medium");
    public static final int GIANT_BLAST = PlatformService.hashString("_gaint");

    public static final int BIG_BLAST = PlatformService.hashString("_big");
    public static final int WEAK_SPOT_1 = PlatformService.hashString("weakSpot1");
    public static final int BOSS_MUZZLE_3 = PlatformService.hashString("bossMuzzle3");
    public static final int BOSS_MUZZLE_6 = PlatformService.hashString("bossMuzzle6");

    public static final int BOSS_MUZZLE_7 = PlatformService.hashString("bossMuzzle7");
    public static final int BOSS_MUZZLE_8 = PlatformService.hashString("bossMuzzle8");
    public static final int BOSS_MUZZLE_RAY = PlatformService.hashString("bossMuzzleRay");
    public static final int BOSS_RAY_MUZZLE1_ORANGE = PlatformService.hashString("bossRayMuzzle1_orange");
    public static final int BOSS_RAY_MUZZLE1_SCORPIO = PlatformService.hashString("bossRayMuzzle1_scorpio");
    public static final int BOSS_RAY_MUZZLE1_PURPLE = PlatformService.hashString("bossRayMuzzle1_parpul");
    public static final int BOSS_RAY_MUZZLE2_ORANGE = PlatformService.hashString("bossRayMuzzle2_orange");
    public static final int BOSS_RAY_MUZZLE2_SCORPIO = PlatformService.hashString("bossRayMuzzle2_scorpio");
    public static final int BOSS_RAY_MUZZLE2_PURPLE = PlatformService.hashString("bossRayMuzzle2_parpul");
    public static final int DASH = PlatformService.hashString("dash");

    public static final int ENERGY_BALL_8 = PlatformService.hashString("energyBall8");
    public static final int ENERGY_BALL_9 = PlatformService.hashString("energyBall9");
    public static final int ENERGY_BALL_106 = PlatformService.hashString("energyBall106");
    public static final int ENERGY_BALL_10 = PlatformService.hashString("energyBall106");
    public static final int ENERGY_BALL_11 = PlatformService.hashString("energyBall11");
    public static final int ENERGY_BALL_13 = PlatformService.hashString("energyBall13");
    public static final int ENERGY_BALL_14 = PlatformService.hashString("energyBall14");
    public static final int ENERGY_BALL_19 = PlatformService.hashString("energyBall19");
    public static final int ENERGY_BALL_26 = PlatformService.hashString("energyBall26");
    public static final int ENERGY_BALL_27 = PlatformService.hashString("energyBall27");
    public static final int ENERGY_BALL_74 = PlatformService.hashString("energyBall74");
    public static final int ENERGY_BALL_82 = PlatformService.hashString("energyBall82");
    public static final int ENERGY_BALL_IMPACT_BIKE_FAT = PlatformService.hashString("energyBall_impact");
    public static final int ENERGY_BALL_IMPACT_BIKE_BIG = PlatformService.hashString("energyBall_impact68");
    public static final int ENERGY_BALL_IMPACT_BIKE_SMALL = PlatformService.hashString("energyBall_impact14");
    public static final int ANT_TANK_ENERGY_BALL_1 = PlatformService.hashString("antTank_energyBall1");
    public static final int BUG_BOSS_ENERGY_BALL_12 = PlatformService.hashString("bugBoss_energyBall12");
    public static final int ENERGY_STORE_1 = PlatformService.hashString("energyStore1");
    public static final int ENERGY_STORE_2 = PlatformService.hashString("energyStore2");
    public static final int ENERGY_STORE_5 = PlatformService.hashString("energyStore5");
    public static final int ENERGY_STORE_6 = PlatformService.hashString("energyStore6");
    public static final int FIRE_BALL_1 = PlatformService.hashString("fireBall1");
    public static final int IMPACT = PlatformService.hashString("impact");
    public static final int IMPACT_5 = PlatformService.hashString("impact5");
    public static final int KOMODO_LASER_IMPACT = PlatformService.hashString("komodo_laserImpact");
    public static final int IMPACT_21_1 = PlatformService.hashString("impact21.1");
    public static final int ENERGY_BALL_9_IMPACT = PlatformService.hashString("energyBall_impact9");
    public static final int WALL_MACHINE_IMPACT = PlatformService.hashString("wallMachineGun_impact");
    public static final int COMODO_YELLOW_IMPACT = PlatformService.hashString("comodoYellow_impact");
    public static final int IMPACT_22 = PlatformService.hashString("impact22");
    public static final int IMPACT_23 = PlatformService.hashString("impact23");
    public static final int IMPACT_26_1 = PlatformService.hashString("impact26.1");
    public static final int IMPACT_26_2 = PlatformService.hashString("impact26.2");
    public static final int IMPACT_26_3 = PlatformService.hashString("impact26.3");
    public static final int IMPACT_32 = PlatformService.hashString("impact32");
    public static final int IMPACT_43 = PlatformService.hashString("energyBall_impact43");
    public static final int IMPACT_33_WALL_CRAWLER = PlatformService.hashString("impact33_wallCrawler");
    public static final int IMPACT_METAL_BODY = PlatformService.hashString("impact_metalBody");
    public static final int FLYINGBOT_1_IMPACT = PlatformService.hashString("flyingBot1-1_impact6");
    public static final int FLYINGBOT_2_IMPACT = PlatformService.hashString("flyingBot1-2_impact6");
    public static final int HELICOPTER_1_IMPACT = PlatformService.hashString("helicopter1_impact6");
    public static final int ROBOT_WITH_SHIELD_IMPACT_6 = PlatformService.hashString("robotWithShield_impact6");
    public static final int T5_MG_IMPACT_6 = PlatformService.hashString("t5_MG_impact6");
    public static final int T5_IMPACT = PlatformService.hashString("t5Impact");
    public static final int WALL_TURRET_IMPACT_6 = PlatformService.hashString("wallTurret_impact6");
    public static final int WALL_TURRET_IMPACT_22 = PlatformService.hashString("wallTurret_impact22");
    public static final int HUMAN_TURRET_IMPACT_6 = PlatformService.hashString("humanTurret_impact6");
    public static final int SUBMARINE_1_IMPACT_6 = PlatformService.hashString("submarine1_impact6");
    public static final int SUBMARINE_2_IMPACT_6 = PlatformService.hashString("submarine2_impact6");
    public static final int ANT_TANK_IMPACT_6 = PlatformService.hashString("antTank_impact6");
    public static final int ANT_TANK_IMPACT_22 = PlatformService.hashString("antTank_impact22");
    public static final int ANT_TANK_MUZZLE_5 = PlatformService.hashString("antTank_muzzle5");
    public static final int BUG_BOSS_IMPACT_21 = PlatformService.hashString("bugBoss_impact21");
    public static final int DANCINGBOT_IMPACT_22 = PlatformService.hashString("dancingbot_impact22");
    public static final int CRAWLER_IMPACT_6 = PlatformService.hashString("crawler_impact6");
    public static final int MOTHERTANK_IMPACT6 = PlatformService.hashString("mother tank_impact6");
    public static final int JET_11 = PlatformService.hashString("jet11");
    public static final int MACHINE_GUN = PlatformService.hashString("machineGun");
    public static final int MUZZLE_14 = PlatformService.hashString("muzzle14");
    public static final int MUZZLE_15 = PlatformService.hashString("muzzle15");
    public static final int AERIAL_IMPACT = PlatformService.hashString("aerialAi_impact");
    public static final int AERIAL_ENERGY_BALL = PlatformService.hashString("aerialAi_energyBall");
    public static final int MUZZLE_16 = PlatformService.hashString("muzzle16");
    public static final int MUZZLE_23 = PlatformService.hashString("muzzle23");
    public static final int MUZZLE_24 = PlatformService.hashString("muzzle24");
    public static final int MUZZLE_25 = PlatformService.hashString("muzzle25");
    public static final int MUZZLE_26 = PlatformService.hashString("muzzle26");
    public static final int MOTHER_TANK_MUZZLE = PlatformService.hashString("motherTank_muzzle");
    public static final int TELEPORT = PlatformService.hashString("teleport");
    public static final int WEAK_SPOT_6 = PlatformService.hashString("weakSpot6");
    public static final int FORM_CHANGING = PlatformService.hashString("formChanging");
    public static final int FORM_CHANGING_1 = PlatformService.hashString("formChanging1");
    public static final int FORM_CHANGING_2 = PlatformService.hashString("formChanging2");
    public static final int FORM_CHANGING_3 = PlatformService.hashString("formChanging3");
    public static final int FORM_CHANGING_4 = PlatformService.hashString("formChanging4");
    public static final int ARROW_1 = PlatformService.hashString("arrow_1");
    public static final int ARROW_5 = PlatformService.hashString("arrow_5");
    public static final int ARROW_MULTI = PlatformService.hashString("arrow_multi");
    public static final int GROUND_RAY_1 = PlatformService.hashString("groundRay1");
    public static final int WAVE = PlatformService.hashString("wave");
    public static final int IMPACT_10 = PlatformService.hashString("impact10");
    public static final int PLAYER_POWER_UP = PlatformService.hashString("playerPowerUp");
    public static final int ZODIAC_BOSS_IMPACT = PlatformService.hashString("shipBoss_impact");
    public static final int ZODIAC_BOSS_MUZZLE = PlatformService.hashString("shipBoss_muzzle");
    public static final int DANCING_BOT_BOUNCE_IMPACT = PlatformService.hashString("dancingBot_BounceImpact");
    public static final int SCORPIO_ENERGY_STORE = PlatformService.hashString("scorpio_energyStore");
    public static final int BOSS_RAY_MUZZLE_1_PARPUL_IMPACT = PlatformService.hashString("bossRayMuzzle1_parpul_impact");
    public static final int POWER_UP_BREAK = PlatformService.hashString("_powerUpBrk");
    public static final int AERIAL_AIIMPACT_22 = PlatformService.hashString("aerialAi_impact22");
    public static final int AERIAL_AI_BOSS_MUZZLE_5 = PlatformService.hashString("aerialAi_bossMuzzle5");
    public static final int DASH_UP = PlatformService.hashString("dashUp");
    public static final int HUMAN_MG_IMPACT_6 = PlatformService.hashString("humanMG_impact6");
    public static final int HUMAN_MG_IMPACT_7 = PlatformService.hashString("fatGuyBullet_impact");
    public static final int BOSS_BULLET = PlatformService.hashString("bossBullet");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.hashString("playerLaser_muzzle");
    public static final int RESPAWN_VFX = PlatformService.hashString("_respawn");
    public static final int BOX = PlatformService.hashString("_boxOpen");
    public static final int VIP_BOX = PlatformService.hashString("_boxOpenVIP");
    public static final int PLAYER_HAMMER_GUN_IMPACT = PlatformService.hashString("playerHammerGun_impact");
    /**
     * Shared by every instance and every factory overload. It is null until initAdditiveVFXPool
     * runs and is set back to null by _deallocateStatic, deallocatePool and _initStatic, and the
     * factories dereference it without a check.
     */
    public static ObjectPool pool;

    /**
     * Slot under which paint queues this effect with AdditiveObjectManager. The convenience
     * overloads pass 1 unless they take an objectManagerIndex argument.
     */
    public int VFXManagerIndex;
    /**
     * Re-entry guard for _deallocateClass, which also deallocates the caller. If that call leads
     * back to this effect, the nested call returns at once instead of recursing.
     */
    boolean blockDeallocation = false;
    private Bone bone;
    private Entity caller;
    private boolean flipX;
    /**
     * When both flags are set, update applies the bone position last, so the bone wins over the
     * entity.
     */
    private boolean moveWithBone, moveWithEntity;

    public AdditiveVFX() {
        // The time scale of 2 and framesToSkip are set only here, once per pooled instance, and
        // initialize never resets them, so every reuse keeps them.
        super(423);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        framesToSkip = 1;
        animation.skeleton.setTimeScale(2);

    }

    /**
     * Tears down the whole pool: every pooled instance gets _deallocateClass, each per-class list
     * is emptied, then the pool is disposed. Only non-null entries are deallocated.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            // values() returns an array, but the loop bound comes from pools.size(), so only the
            // first size() entries of that array are read.
            Object[] lists = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((AdditiveVFX) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }

            pool.dispose();
        }

        pool = null;
    }

    /**
     * Only clears the reference without deallocating anything. Call initAdditiveVFXPool afterwards
     * before creating effects.
     */
    public static void _initStatic() {
        pool = null;
    }

    /**
     * Full factory that the shorter overloads call. caller must be non-null, because both this
     * method and initialize read fields from it. Returns null after logging when the pool gives no
     * instance, so callers must handle null.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithEntity, int count,
                                                float rotation, float scale, boolean flipX, float r, float g, float b, float a, int objectManagerIndex, Entity caller, boolean moveWithBone, Bone bone) {
        AdditiveVFX bullet = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (bullet == null) {
            Debug.logInfo("Additive VFX Pool Empty");
            return null;
        }
        bullet.initialize(id, x, y, moveWithEntity, count, rotation, scale, flipX, r, g, b, a, objectManagerIndex, caller, moveWithBone, bone);
        // The name is built from the caller's name, for example a caller named boss gives
        // Caller-boss, so an effect can be traced back to the entity that spawned it.
        bullet.name = "Caller-" + caller.name;
        // Adding to the entity list is what gets update, paint and removal called on the effect;
        // an instance obtained from the pool but not added would never run.
        PolygonMap.getInstance().entityList.add(bullet);
        return bullet;
    }


    /**
     * Passes the pool to Bullet.registerPool under this class and then drops the static reference.
     * Unlike _deallocateStatic, it does not deallocate the instances here.
     */
    public static void deallocatePool() {
        Bullet.registerPool(pool, AdditiveVFX.class);
        pool = null;
    }

    /**
     * Preallocates 8 instances. If construction throws, the error is logged and pool may be left
     * holding a partly filled pool or stay null, and later factory calls depend on which.
     */
    public static void initAdditiveVFXPool() {
        try {
            pool = new ObjectPool();
            pool.preallocate(AdditiveVFX.class, 8);
        } catch (Exception e) {
            Debug.logInfo("Error creating Additive VFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Returning true here and in shouldUpdateObject keeps the effect updated and in play no matter
     * which cell is tested, since it is never placed in a cell (see shouldAddGameObjectToCell).
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect cellRect) {
        return true;
    }

    @Override
    public void _deallocateClass() {
        // A nested call made while the caller is being deallocated stops here. The flag is cleared
        // at the end so the instance can be deallocated again after reuse.
        if (blockDeallocation) {
            return;
        }

        blockDeallocation = true;

        // This deallocates the owning entity too, not just this effect's link to it.
        if (caller != null)
            caller._deallocateClass();
        caller = null;

        bone = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int trackIndex, float time, final String event) {
        if (caller != null) {
            caller.onAdditiveVFXEvent(this, trackIndex, time, event);
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (caller != null) {
            caller.onAdditiveVFXComplete(this, trackIndex);
        }
        removeAdditiveVFX();
    }

    @Override
    public void deallocate() {
        bone = null;
        caller = null;

        if (animation != null) {
            if (animation.skeleton != null) {
                if (animation.skeleton.skeletonResources != null)
                    animation.skeleton.skeletonResources.dispose();
            }
        }

        if (animation != null)
            animation.deallocate();

        if (collision != null)
            collision.deallocate();
    }

    @Override
    public void delayedUpdate() {

    }

    public void initialize() {
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // Drawing is done by the additive object manager
        AdditiveObjectManager.addObject(VFXManagerIndex, this);
    }

    public void removeAdditiveVFX() {
        setRemove(true);
    }

    @Override
    public void resetGameObject() {


    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect cellRect) {
        return true;
    }

    @Override
    public void update() {
        if (moveWithEntity) {
            position.x = caller.position.x;
            position.y = caller.position.y;
        }
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Flip and scale are set on the skeleton every frame because update is where the stored
        // flipX and scale reach the skeleton; initialize only stores them.
        animation.skeleton.skeleton.setFlipX(flipX);
        animation.skeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    /**
     * Resets a pooled instance for a new effect and places it one draw step above the caller. With
     * a bone, the bone's world position replaces x and y, which is why the bone overloads pass 0,
     * 0.
     */
    private void initialize(int id, float x, float y, boolean moveWithEntity, int count, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int objectManagerIndex, Entity caller, boolean moveWithBone, Bone bone) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }

        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;
        // Going back to the setup pose first stops bones posed by the previous effect from
        // carrying into the new animation's first frame.
        animation.skeleton.skeleton.setToSetupPose();

        // The loop flag is true and count is passed along, so how often the animation plays is
        // decided by count. animationStateComplete fires when it finishes.
        animation.setAnimation(id, true, count);
        // Updating right away applies the first frame, so the effect does not show a stale pose
        // before its first regular update.
        animation.update();

        setScale(scale);
        this.flipX = flipX;
        tintColor.set(r, g, b, a);
        // The tint is stored in tintColor and also pushed onto the skeleton. The overloads pass 1,
        // 1, 1, 1 when no colour is given, which leaves the animation's own colours as they are.
        animation.skeleton.skeleton.setColor(tintColor);

        this.caller = caller;
        // Draws just above the owner, for example a caller with drawOrder 5 gives 6.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = objectManagerIndex;
        // Clears the removal flag left from the previous use, so the reused instance is not
        // dropped on its first frame.
        setRemove(false);

        this.moveWithBone = moveWithBone;
        this.bone = bone;


    }

    /**
     * Same as the full factory above, except the draw order is set explicitly instead of being
     * taken from the caller's drawOrder + 1.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithEntity, int count,
                                                float rotation, float scale, boolean flipX, float r, float g, float b, float a, int objectManagerIndex, Entity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        AdditiveVFX bullet = (AdditiveVFX) pool.obtain(AdditiveVFX.class);
        if (bullet == null) {
            Debug.logInfo("Additive VFX Pool Empty");
            return null;
        }
        bullet.initialize(id, x, y, moveWithEntity, count, rotation, scale, flipX, r, g, b, a, objectManagerIndex, caller, moveWithBone, bone, drawOrder);
        bullet.name = "Caller-" + caller.name;
        PolygonMap.getInstance().entityList.add(bullet);
        return bullet;
    }

    //////// ------------------- Methods ------------------ ////////

    private void initialize(int id, float x, float y, boolean moveWithEntity, int count, float rotation, float scale, boolean flipX, float r, float g, float b, float a, int objectManagerIndex, Entity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }

        this.moveWithEntity = moveWithEntity;
        velocity.setXY(0, 0);
        this.rotation = rotation;
        animation.skeleton.skeleton.setToSetupPose();

        animation.setAnimation(id, true, count);
        animation.update();

        setScale(scale);
        this.flipX = flipX;
        tintColor.set(r, g, b, a);
        animation.skeleton.skeleton.setColor(tintColor);

        this.caller = caller;
        this.drawOrder = drawOrder;
        this.VFXManagerIndex = objectManagerIndex;
        setRemove(false);

        this.moveWithBone = moveWithBone;
        this.bone = bone;
    }

    //////// ------------- Static Methods ------------- ////////

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, int count, Entity caller) {
        return createAdditiveVFX(id, x, y, false, count, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, float scale, int count, Entity caller) {
        return createAdditiveVFX(id, x, y, false, count, 0, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, Point position, boolean moveWithEntity, int count, Entity caller) {
        return createAdditiveVFX(id, position.x, position.y, moveWithEntity, count, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, Point position, boolean moveWithEntity, int count, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(id, position.x, position.y, moveWithEntity, count, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, Point position, boolean moveWithEntity, int count, float rotation, float scale, boolean flipX, Entity caller) {
        return createAdditiveVFX(id, position.x, position.y, moveWithEntity, count, rotation, scale, flipX, 1, 1, 1, 1, 1, caller, false, null);
    }


    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithEntity, int count, Entity caller) {
        return createAdditiveVFX(id, x, y, moveWithEntity, count, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithEntity, int count, float rotation, float scale, Entity caller) {
        return createAdditiveVFX(id, x, y, moveWithEntity, count, rotation, scale, false, 1, 1, 1, 1, 1, caller, false, null);
    }

    /**
     * Bone overloads pass x and y as 0. If bone is null the effect sits at (0, 0), and if
     * moveWithBone is set with a null bone, update fails on its first call.
     */
    public static AdditiveVFX createAdditiveVFX(int id, boolean moveWithEntity, int count, float rotation, float scale, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(id, 0, 0, moveWithEntity, count, rotation, scale, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int id, int count, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(id, 0, 0, false, count, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int id, int count, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(id, 0, 0, false, count, 0, 1, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    public static AdditiveVFX createAdditiveVFX(int id, int count, float scale, boolean flipX, Entity caller, boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(id, 0, 0, false, count, 0, scale, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone);
    }

    /**
     * Copies the colour's components into the tint. The Color object itself is not kept, so
     * changing it later does not affect the effect.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithEntity, int count, float rotation, float scale, Color color, Entity caller) {
        return createAdditiveVFX(id, x, y, moveWithEntity, count, rotation, scale, false, color.r, color.g, color.b, color.a, 1, caller, false, null);
    }

    /**
     * Lets the effect be queued under an AdditiveObjectManager slot other than the default 1.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, int count, int objectManagerIndex, Entity caller) {
        return createAdditiveVFX(id, x, y, false, count, 0, 1, false, 1, 1, 1, 1, objectManagerIndex, caller, false, null);
    }

    public static AdditiveVFX createAdditiveVFX(int id, Point position, boolean moveWithEntity, int count, float rotation, float scale, boolean flipX, int objectManagerIndex, Entity caller) {
        return createAdditiveVFX(id, position.x, position.y, moveWithEntity, count, rotation, scale, flipX, 1, 1, 1, 1, objectManagerIndex, caller, false, null);
    }
}

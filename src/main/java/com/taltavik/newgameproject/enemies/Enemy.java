/*
 * Base behaviour for every enemy object: the constructor reads per-entity map attributes,
 * initFromAttributes and onCreatedAllObjects then set up ranges, death effects and skeleton bones,
 * and the final update method runs one fixed per-frame pipeline. State changes are never applied
 * at once: setStateId only queues pendingState, and applyPendingState swaps statePool entries at
 * the start of the next update. Damage flows from takeDamage into applyDamage, which either shows
 * hit feedback or hands a killing blow to applyDamageState to choose a death state, and then
 * takeDamage runs score, wave and HP-switch bookkeeping. The inner Range class tests whether a
 * point lies inside a circular sector in front of the enemy, mirrored when it faces left.
 * Subclasses supply body movement, painting and bullet-hit handling, and must fill statePool and
 * the animation ids.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public abstract class Enemy extends GameObject {

    /**
     * Twice the screen width; used as the radius of detectRange, so detection reaches two screen
     * widths from the enemy.
     */
    public static final float rangeRadius = GameManager.screenWidth * 2;
    /**
     * Applied by flashOnHit to enemies without impact bones; updateTintTimers sets the tint back
     * to opaque white when hitFlashTimer runs out.
     */
    public static final Color hitTintColor = new Color(0.7f, 0f, 0f, 1);
    /**
     * Static, so one switch covers every enemy; when false, handleDeath removes a dead enemy at
     * once instead of starting deathTimer.
     */
    public static boolean deathTimerEnabled = true;

    /**
     * Animation ids are compared with animation.currentAnimation; a value of 0 is treated as unset
     * by playAttackAnim, mixAnimation and playJumpAnim.
     */
    public int fallAnim, deadAnim, walkAnim, idleAnim, hitAnim, bounceStartAnim, bounceLoopAnim, bounceEndAnim;
    public int dieAnim, explodeAnim, dieBackAnim, dieFrontAnim, dieFireAnim, dieShockAnim, dieFallAnim, dieAirAnim, dieRollAnim, dieLandAnim;
    public int attackStartAnim, attackLoopAnim, attackEndAnim, parachuteAnim;
    public int jumpStartAnim, jumpLoopAnim, jumpLandAnim, jumpFallAnim;
    public int animBazooka, animHeavy, animChaser, animPistol, animShield, animKnife, animKnifeShield;
    /**
     * Filled in onCreatedAllObjects from the animation's current id and loop count as they stand
     * once all map objects exist.
     */
    public int startAnimId, endAnimId;

    public boolean isHuman;
    public boolean isSpecialFlag;
    public boolean isAlerted;
    public Enemy linkedEnemy;
    public Range attackRange;
    /**
     * Full sector width in degrees; initFromAttributes splits it into plus and minus half, so the
     * default 90 gives a sector from +45 to -45.
     */
    public float angleRange = 90;
    public Range detectRange;
    public boolean useAltDeathStates;
    public boolean explodeOnDeath;
    public EnemyState state, previousState;
    public boolean canRespawn;
    /**
     * Maps a state index to its EnemyState; setStateId throws when an index has no entry, so
     * subclasses must fill it before any state is queued.
     */
    public DictionaryKeyValue statePool;
    /**
     * Queued again when the hit animation completes and when the enemy lands from a parachute.
     */
    public int defaultState;
    public int alternateState;
    // state used when the enemy dies
    public int fallbackState;
    public float lowHealthThreshold;
    public NumberPool spawnPool;
    /**
     * 0 means no entry move, 1 jump and 2 roll (see readEntryState); 3 is set on landing or when
     * the entry ends, which turns hasJumpOrRollEntry false.
     */
    public int entryState;
    /**
     * turnAndSetState rewrites the sign of its x so that it points away from the player.
     */
    public Point knockbackPoint;
    /**
     * When present, paint switches to the blinking variant; handleDeath starts it and
     * updateRemoveTimer removes the enemy when it runs out.
     */
    public Timer deathTimer;
    public Bone mainBone, secondBone, headBone, shadowBone, rootBone;
    public int rideId;
    public boolean playerDanceOnDie;
    public VFX vfxEffect;
    public BulletData bulletData;
    /**
     * hitFlashTimer lasts 0.032 s, impactTimer one frame and dieFlashTimer two frames; the end of
     * the hit flash starts dieFlashTimer, and flashOnHit ignores hits while either runs.
     */
    public Timer impactTimer, hitFlashTimer, dieFlashTimer;
    public Color blueTint;
    public Timer scoreTimer, outOfScreenTimer;
    public float timeScale;
    public boolean needsSpawnPosition, needsFacing;
    public boolean shakeCameraOnHit;
    /**
     * Decremented on the linked enemy when this one is destroyed.
     */
    public int childEnemyCount;
    /**
     * When set, clampVelocity passes velocity.x through a dead zone of maxSpeed; the flag clears
     * itself once velocity.x is exactly 0.
     */
    public boolean clampVelocityX = false;
    public float maxSpeed = 0;
    public float aimAngle, pathAimAngle;
    public boolean scoreGiven;
    public FireBurn fireBurn;
    public DieExplosions dieExplosions;
    public ExplosionFrame explosionFrame;
    /**
     * -1 until detectSizeFromName finds "fat" (1), "big" (2) or "small" (3) in the name; it
     * selects the hit sound set and the blood effect.
     */
    public int sizeType = -1;
    public boolean directRide;
    public Point velocityCopy;
    public Slot shadowSlot;
    public boolean parachuteDropped;
    public Attachment shadowAttachment;
    public boolean instantRemove;
    public Player player;
    public VFXData waterExplosionVFX;
    public float turnSmoothing = 0.8f;
    public boolean pendingLoop;
    public Timer landingTimer;
    public ArrayList customBullets;
    public boolean isDeallocated = false;
    public Bone currentBone;
    public ArrayList shakeBones, impactBones;
    public DictionaryKeyValue impactSlotMap, impactAttachmentMap;
    /**
     * -1 picks a side at random, 1 forces the left edge, 2 the right edge and 0 keeps the map
     * position; read by spawnPosition.
     */
    public byte spawnSide;
    /**
     * -999 is the sentinel for "nothing queued"; applyPendingState compares against it, so no real
     * state may use that index.
     */
    public int pendingState = -999;
    public float boneRotationSpeed = 2.0f;
    public Bone launcherBone;
    public NumberPool powerUpPool;
    public Timer powerUpTimer;
    /**
     * Each pair holds fractions of the camera width or height; readPowerUps fills only one of
     * them, and spawnPowerUp picks its placement by whether powerUpRangeX is null.
     */
    public float[] powerUpRangeX, powerUpRangeY;
    public float powerUpFlySpeed;
    public boolean moveInScreen;
    /**
     * getScoreValue multiplies maxHP by this; the map default is 0, which gives a score value of 0
     * unless an attacker minimum applies.
     */
    public float timeConversionMultiplier;
    /**
     * A nonzero value turns on paintScorePopup; takeDamage sets it, together with the text and
     * position, when the enemy dies in game mode 1009.
     */
    public float scorePopupValue;
    public String scoreText;
    public Point scorePopupPos;
    public float scorePopupOffset;
    public Timer scorePopupTimer;
    public boolean keepRunning;
    public FormationBlasts formationBlasts;
    public SpineSkeleton skeleton;
    public boolean hitAnimPlaying;
    public float hitRotation;
    public boolean removeFromWaveOnDie;
    public Slot jetpackSlot, jetpackSlot2, jetMuzzleSlot, jetMuzzleSlot2, helmetSlot;
    public Attachment jetpackAttachment, jetpack2Attachment, jetMuzzleAttachment, jetMuzzle2Attachment, helmetAttachment;
    public float boneOffsetX, boneOffsetY;
    /**
     * hpSwitches maps an HP threshold to the switch it activates; hpThresholds keeps the
     * thresholds in map order, and takeDamage removes each one as it fires.
     */
    public DictionaryKeyValue hpSwitches;
    public ArrayList hpThresholds;
    public boolean applyRotation;
    /**
     * Bone named "shake" on the shared shake skeleton, found once in the constructor.
     */
    public final Bone shakeBone;
    public final VFXData blastVFX;
    public VFXData fatGuyBloodVFX;
    public VFXData bigGuyBloodVFX;
    public VFXData smallGuyBloodVFX;

    /**
     * readMapInfo runs before everything else so that entryState is known when initAnimStates
     * chooses jump or roll animations a few lines later.
     */
    public Enemy(int id, EntityMapInfo levelInfoObject) {
        super(id, levelInfoObject);
        isEnemy = true;
        enemy = this;

        canPlayerRide = false;

        readMapInfo(levelInfoObject);

        bulletData = new BulletData();
        GameMode mode = LevelInfo.currentGameMode;
        if (mode != null && mode.modeId == 1002) {
        }

        // A start of 90 and an end of -90 make the detection sector the whole half-plane ahead of
        // the enemy.
        detectRange = new Range(rangeRadius, 90, -90, this);

        hitFlashTimer = new Timer(0.032f);
        impactTimer = new Timer(Timer.framesToSeconds(1f));
        dieFlashTimer = new Timer(Timer.framesToSeconds(2f));
        initAnimStates();

        blueTint = new Color(0, 0, 1, 1);

        scoreTimer = new Timer(0.5f);
        outOfScreenTimer = new Timer(3);

        timeScale = 1f;
        needsSpawnPosition = true;
        needsFacing = true;
        targetable = true;

        customBullets = new ArrayList();

        detectSizeFromName();

        scorePopupPos = new Point();
        scorePopupTimer = new Timer(1);

        // The cached shake skeleton must be loaded before SpineSkeleton wraps it; the test
        // animation plays once so the "shake" bone can be looked up right after.
        BitmapCacher.loadShakeSkeleton();
        skeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeleton);
        skeleton.playAnimation(Constants.testAnimId, 1);
        shakeBone = skeleton.skeleton.findBone("shake");

        // Each effect spec is parsed once per enemy and reused by spawnHitEffect and onDeathRemove
        // through getBlastVFX and blastVFX.
        blastVFX = VFXData.parseSpec("timelineFX/blast_ground/small_bot");

        fatGuyBloodVFX = VFXData.parseSpec("timelineFX/blood/sideBlood_fatGuy");
        bigGuyBloodVFX = VFXData.parseSpec("timelineFX/blood/sideBlood_bigGuy");
        smallGuyBloodVFX = VFXData.parseSpec("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * True only for entryState 1 (jump) or 2 (roll); once landing sets 3, update stops taking the
     * entry branches.
     */
    private boolean hasJumpOrRollEntry() {
        return entryState == 1 || entryState == 2;
    }

    /**
     * Returns true for exactly five listed ids and false for every other.
     */
    public static boolean isSpecialEnemyId(int id) {
        return id == 15 || id == 71 || id == 323 || id == 17 || id == 18;
    }

    /**
     * The two boolean flags read at the end default to false and true when their attribute is
     * absent.
     */
    private void readMapInfo(EntityMapInfo levelInfoObject) {
        readKillBulletsOnDie(levelInfoObject);
        readPlayerRide(levelInfoObject);
        readEntryState(levelInfoObject);
        readPowerUps(levelInfoObject);
        readShakeCamera(levelInfoObject);
        this.applyRotation = Boolean.parseBoolean(levelInfoObject.attributes.getOrDefault("applyRotation", "false"));
        this.removeFromWaveOnDie = Boolean.parseBoolean(levelInfoObject.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }

    /**
     * Builds DieExplosions from the config in one of two ways, then FireBurn for non-humans and
     * formationBlasts if the skeleton has a "formation" bone. With no config only the last two are
     * built. Blast names come from the comma-separated dieBlasts or default to two names, and a
     * blast interval of 0 becomes 0.2 s.
     */
    private void initDeathEffects(ConfigrationAttributes config) {
        Array array = animation.skeleton.skeleton.getBones();

        if (config != null) {
            // Only the exact lowercase string "true" selects the particle variant, which passes
            // the blast names and effect name unhashed with an empty hash array and particle id 0.
            String burstExplosion = config.attributes.getOrDefault("particleEffectBlasts", "false");
            if (burstExplosion != null && burstExplosion.equals("true")) {
                String[] blastNames = config.dieBlasts != null ? config.dieBlasts.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String particleEffect = config.dieParticleEffect != null ? config.dieParticleEffect : "";
                float burstGap = config.dieBlastInterval != 0 ? config.dieBlastInterval : 0.2f;

                int[] hashes = new int[0];
                dieExplosions = new DieExplosions(this, hashes, 0, burstGap, array, blastNames, particleEffect);
            } else {
                String[] blastNames;
                if (config.dieBlasts != null) {
                    blastNames = config.dieBlasts.split(",");
                } else {
                    blastNames = new String[]{"smallBlast", "inAirExplosionBIG"};
                }
                // Here each blast name is hashed instead; for example dieBlasts "a,b" gives two
                // hashes in the same order as the names.
                int[] hashes = new int[blastNames.length];
                for (int i = 0; i < hashes.length; i++) {
                    hashes[i] = PlatformService.hashString(blastNames[i]);
                }

                int particleEffectId;
                // Without a configured death particle effect the small blast effect id is used.
                if (config.dieParticleEffect != null) {
                    particleEffectId = PlatformService.hashString(config.dieParticleEffect);
                } else {
                    particleEffectId = VFX.SMALL_BLAST;
                }

                float burstGap = config.dieBlastInterval == 0 ? 0.2f : config.dieBlastInterval;
                dieExplosions = new DieExplosions(this, hashes, particleEffectId, burstGap, array);
            }
        }

        // Human enemies get no fire-burn effect, so onCollision's fire check and the fire stops in
        // updateOnGround and removeIfOutOfScreen only act on non-humans.
        if (!isHuman) {
            fireBurn = new FireBurn(this, array);
        }

        formationBlasts = createFormationBlasts();
    }

    public static void setDeathTimerEnabled(boolean value) {
        deathTimerEnabled = value;
    }

    /**
     * Validates the id right away but only queues it; the change happens in applyPendingState at
     * the start of the next update, and a later call in the same frame replaces an earlier one.
     */
    public void setStateId(int stateId) {
        if (statePool.get(stateId) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + stateId);
        }
        this.pendingState = stateId;
    }

    /**
     * Same entry test as hasJumpOrRollEntry, applied to another enemy; used when placing spawned
     * children.
     */
    public final boolean isEnemyJumpOrRoll(Enemy child) {
        return child.entryState == 1 ||
                child.entryState == 2;
    }

    /**
     * Called at the start of every update and in onCreatedAllObjects; many methods dereference
     * enemy.player, so it must have found a player before they run.
     */
    public final void refreshPlayer() {
        this.player = ViewGameplay.playerQuery.getNearestPlayer(position);
    }

    /**
     * Enemies with impact bones show a slot attachment near the hit point instead of tinting the
     * whole body; either way, hits that arrive while a flash timer runs are ignored.
     */
    public void flashOnHit(Entity from) {
        if (hitFlashTimer.isRunning() || dieFlashTimer.isRunning()) return;

        if (impactBones != null) {
            clearHitSlots();
            updateHitSlots(from);
        } else {
            if (tintColor != null) {
                tintColor.set(hitTintColor);
            }
            hitFlashTimer.start();
        }
    }

    /**
     * True if any of the listed state ids matches or the enemy is not yet at low health; for
     * example with maxHP 100 and threshold 30, HP 80 can be knocked back and HP 70 cannot unless a
     * state id matches.
     */
    public final boolean canBeKnockedBack() {
        if (alternateState == 18 || defaultState == 19 || defaultState == 21 || isNotLowHealth()) {
            return true;
        }
        return false;
    }

    /**
     * Only humans react: a horizontal push of 5 in the moving direction and a y speed of -8, the
     * same sign used for jump launches, and the enemy is marked airborne.
     */
    public final void applyJumpKick() {
        if (isHuman) {
            velocity.x = movingDirection * 5;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    public final boolean isInSpecialAnim() {
        return (animation.currentAnimation == attackStartAnim
                || animation.currentAnimation == attackLoopAnim
                || animation.currentAnimation == attackEndAnim);
    }

    /**
     * The push direction follows the sign of the bullet's x velocity, so a bullet with x velocity
     * 0 pushes toward negative x.
     */
    public final void applyKnockbackFrom(Entity enemyBullet) {
        if (isHuman) {
            float dir = (enemyBullet.velocity.x > 0) ? 1f : -1f;
            velocity.x = dir * 5;
            velocity.y = -8;
            enemy.isOnGround = false;
        }
    }

    /**
     * The threshold counts HP lost from the maximum: maxHP 100 and threshold 30 makes any HP of 70
     * or less low.
     */
    public boolean isLowHealth() {
        return enemy.currentHP <= enemy.maxHP - enemy.lowHealthThreshold;
    }

    public void onSpecialEvent() {
    }

    public boolean isKeepRunning() {
        return keepRunning;
    }

    public void onEnemyDestroyed() {
    }

    public void playHitAnim(Entity entity) {
        playHitAnimation(entity, Constants.testAnimId);
    }

    /**
     * While dead the body is drawn only on frames where the death timer's elapsed frame count is a
     * multiple of 4, giving a blink; this path needs deathTimer to be non-null, which paint
     * checks.
     */
    public final void paintBlinking(PolygonSpriteBatch batch, Point cameraPos) {
        // blink while dying
        if (currentHP <= 0 && deathTimer.getElapsedFrames() % 4 == 0) {
            paintBody(batch, cameraPos);
        } else if (currentHP > 0) {
            paintBody(batch, cameraPos);
        }
    }

    /**
     * Picks the shake bone nearest to the hitter (the root bone when the hitter or the bone list
     * is null), records its rest offset and plays the shake animation on it;
     * animationStateComplete restores the offset when the animation ends. For bullets the hit
     * rotation is the bullet's rotation turned by 180.
     */
    public void playHitAnimation(Entity entity, int i) {
        if (entity != null && entity.isBullet) {
            hitRotation = entity.rotation + 180;
        } else {
            hitRotation = 0;
        }
        Bone nearestBone = findNearestBone(entity, shakeBones);

        // restore the previously shaken bone before switching
        if (hitAnimPlaying && currentBone != null) {
            currentBone.setX(boneOffsetX);
            currentBone.setY(boneOffsetY);
        }

        currentBone = nearestBone;
        boneOffsetX = nearestBone.getX();
        boneOffsetY = nearestBone.getY();
        skeleton.playAnimation(i, 1);
        hitAnimPlaying = true;
    }

    /**
     * Ignores all damage in state 20, applies the damage multiplier, and then splits on whether HP
     * is still above 0. Survivors get hit feedback only; a killing blow either removes an
     * exploding enemy or passes the scaled damage to applyDamageState.
     */
    public void applyDamage(Entity from, float damageDone) {
        if (state != null && state.stateIndex == 20) return;

        if (isHuman && from != null) {
            int fromId = from.ID;
            // Human enemies hit by one of these four ids or by a shock bullet (a bullet whose
            // scoreValue is 5) take 999 damage before the multiplier.
            if (fromId == 123 || fromId == 109 || fromId == 120 || fromId == 112 || hasShockBullet(from)) {
                damageDone = 999;
            }
        }

        // For example a multiplier of 0.5 and 40 damage takes 20 HP.
        currentHP -= damageTakenMultiplier * damageDone;

        if (currentHP > 0) {
            if (isHuman) {
                if (from != null) {
                    // Humans that can still be knocked back only show the hit effect while the
                    // player is shooting; when the player is not shooting, a bullet hit instead
                    // stops them with the hit animation.
                    if (canBeKnockedBack()) {
                        if (enemy.player.isShooting()) {
                            spawnHitEffect(from);
                        } else if (from.isBullet) {
                            stopMoving();
                        }
                    } else {
                        spawnHitEffect(from);
                    }
                }
            } else {
                flashOnHit(from);
            }
        } else if (currentHP <= 0) {
            // Exploding enemies skip death states entirely: onDeathRemove flags removal and spawns
            // a blast if they are on screen.
            if (explodeOnDeath) {
                onDeathRemove();
            } else {
                if (isHuman && from != null) {
                    spawnHitEffect(from);
                }
                applyDamageState(from, damageDone * damageTakenMultiplier);
            }
        }
    }

    /**
     * Parses "threshold-name" pairs separated by commas, such as "50-gateA,20-gateB", looking each
     * switch up by name, so it must run after all map objects exist, as onCreatedAllObjects does.
     * takeDamage stops at the first threshold not yet reached, so thresholds need to be listed
     * from highest to lowest.
     */
    public final void initHpSwitches() {
        String switchIds = entityMapInfo.attributes.get("hpSwitchToActivate");
        if (switchIds != null) {
            hpThresholds = new ArrayList();
            hpSwitches = new DictionaryKeyValue();
            String[] switchData = switchIds.split(",");
            for (String switchValue : switchData) {
                String[] parts = switchValue.split("-");
                float key = Float.parseFloat(parts[0]);
                Switch_v2 switch_v2 = (Switch_v2) PolygonMap.entitiesByName.get(parts[1]);
                hpSwitches.put(key, switch_v2);
                hpThresholds.add(key);
            }
        }
    }

    /**
     * Meant for human enemies; for others it logs an error but still carries on. Damage is skipped
     * while in states 13, 11 or 37, and a shock collider queues state 13 after the damage.
     */
    public final void takeDamageFromCollider(CollisionPoly collider, float damage) {
        if (!isHuman) {
            GameError.logError("takeDamageFromCollider should only be called for human Enemies !!!");
        }

        int currentState = state.stateIndex;
        if (currentState != 13 && currentState != 11 && currentState != 37) {
            takeDamage(null, collider.damage);
            if (collider.shock) {
                setStateId(13);
            }
        }
    }

    /**
     * Collects every bone whose name contains "slotImpact", pairs it with the slot of the same
     * name, and caches the first default-skin attachment of that slot. The bone map is keyed by
     * bone index and the attachment map by slot index, which is how updateHitSlots links a nearest
     * bone back to its attachment.
     */
    public final void initImpactSlots() {
        Array bones = animation.skeleton.skeleton.getBones();
        for (int i = 0; i < bones.size; i++) {
            Bone bone = (Bone) bones.get(i);

            if (bone.getData().getName().contains("slotImpact")) {
                if (impactBones == null) {
                    impactBones = new ArrayList();
                    impactSlotMap = new DictionaryKeyValue();
                    impactAttachmentMap = new DictionaryKeyValue();
                }
                impactBones.add(bone);
            }
        }

        if (impactBones != null) {
            Iterator it = impactBones.iterator();
            while (it.advance()) {
                Bone bone = (Bone) it.getCurrent();
                Slot slot = animation.skeleton.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    impactSlotMap.put(bone.getData().getIndex(), slot);
                    int slotIndex = slot.getData().getIndex();
                    Array attachmentArray = new Array<>();
                    animation.skeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachmentArray);
                    Attachment attachment = (Attachment) attachmentArray.get(0);
                    impactAttachmentMap.put(slotIndex, attachment);
                }
            }
        }
    }

    /**
     * Looks up "shakeBone", then "shakeBone2", "shakeBone3" and so on, because i starts at 1 and
     * is pre-incremented; the chain stops at the first missing name, and shakeBones stays null if
     * even "shakeBone" is missing.
     */
    public final void initShakeBones() {
        Bone currentBone = animation.skeleton.skeleton.findBone("shakeBone");
        int i = 1;
        while (currentBone != null) {
            if (shakeBones == null) {
                shakeBones = new ArrayList();
            }
            shakeBones.add(currentBone);
            currentBone = animation.skeleton.skeleton.findBone("shakeBone" + ++i);
        }
    }

    /**
     * Per-frame logic during a jump or roll entry. Alive enemies play the landing animation once
     * grounded or fall under gravity otherwise; dead ones start their death handling once grounded
     * or off the paint area. In states 12, 13 or fallbackState nothing here runs and the entry
     * mode ends instead.
     */
    public final void updateOnGround() {
        int stateIndex = state.stateIndex;
        if (stateIndex != 12 && stateIndex != 13 && stateIndex != fallbackState) {
            if (currentHP > 0) {
                if (isOnGround) {
                    playDefaultAnim();
                } else {
                    EnemyUtils.applyGravity(this);
                }
                // A positive y velocity makes the enemy take its wave's draw order.
                if (velocity.y > 0) {
                    if (parentWave != null) {
                        drawOrder = parentWave.drawOrder;
                    }
                }
            } else if (currentHP <= 0 && (isOnGround || !Utility.entityIntersectsRect(enemy, PolygonMap.paintRect))) {
                handleDeath();
                if (fireBurn != null && fireBurn.active) {
                    fireBurn.stopParticles();
                }
            }
            EnemyUtils.alignToGroundRotating(this, false);
            animation.skeleton.skeleton.setFlipX(facingDirection == -1);
            updateFacingOffset();
            animation.update();
            collision.updateBounds();
            return;
        }
        // Leaving entry mode here makes update use updateBody from the next frame on.
        entryState = 3;
    }

    /**
     * Spawns the size-specific blood effect at the bullet's spawn point (or the hitter's
     * position), turned 180 degrees when the hitter's rotation is exactly 0, and marks the bullet
     * handled. Hitters with ID 351 or shock damage produce no effect.
     */
    public final void spawnHitEffect(Entity from) {
        if (from.ID == 351 || from.doesShockDamage) return;

        float rotation = from.rotation;
        if (rotation != 270) {
            int side = rotation > 90 ? 1 : rotation == 90 ? 0 : -1;
        }
        int rot = rotation == 0 ? 1 : 0;

        Point spawnPosition = from.position;
        if (from.isBullet) {
            spawnPosition = from.bullet.getSpawnPosition();
        }

        Entity e = VFXData.spawn(getBlastVFX(sizeType), spawnPosition.x, spawnPosition.y, false, 1, 0, getScaleX() * 0.8f, false, this, false, null);
        if (e != null) {
            ((ParticleFX) e).animation.timelineFX.setRotation(rot != 0 ? 180 : 0);
        }

        if (from.isBullet) {
            from.bullet.markHandled();
        }
    }

    /**
     * Used while the parent has ID 111, which the code treats as a Parachute. Alive enemies face
     * the player, follow a path if one is set and, for humans, aim within range. The enemy lands
     * as soon as it or the parent's game object is on the ground.
     */
    public final void updateParachuteEnemy() {
        if (currentHP > 0) {
            faceTowardPlayer();

            if (pathWay != null) {
                followPath();
            }
            if (isHuman) {
                updateRangeAim();
            }
        }

        if (!isOnGround) {
            if (parent.gameObject != null && parent.gameObject.isOnGround) {
                landFromParachute();
            }
        } else {
            landFromParachute();
        }

        EnemyUtils.alignToGroundRotating(enemy, false);

        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
        collision.updateBounds();
    }

    /**
     * Plays one random sound from a set of three, two or three for fat, big and small sizes;
     * sizeType -1 plays nothing.
     */
    public final void playSizeSound() {
        switch (sizeType) {
            case 1:
                switch (PlatformService.randomIntBelow(3)) {
                    case 0:
                        SoundManager.playSoundWithVolume(373, 1, false);
                        break;
                    case 1:
                        SoundManager.playSoundWithVolume(374, 1, false);
                        break;
                    case 2:
                        SoundManager.playSoundWithVolume(375, 1, false);
                        break;
                }
                break;

            case 2:
                switch (PlatformService.randomIntBelow(2)) {
                    case 0:
                        SoundManager.playSoundWithVolume(371, 1, false);
                        break;
                    case 1:
                        SoundManager.playSoundWithVolume(372, 1, false);
                        break;
                }
                break;
            case 3:
                switch (PlatformService.randomIntBelow(3)) {
                    case 0:
                        SoundManager.playSoundWithVolume(376, 1, false);
                        break;
                    case 1:
                        SoundManager.playSoundWithVolume(377, 1, false);
                        break;
                    case 2:
                        SoundManager.playSoundWithVolume(378, 1, false);
                        break;
                }
                break;
        }
    }

    /**
     * Used by human children waiting on a respawn parent; landingTimer is set by
     * initSpawnChildren. When it fires on a ground level the child detaches and starts its jump,
     * and until then it just turns toward the player.
     */
    public final void updateTimedOut() {
        if (landingTimer.advance(deltaTime) && LevelInfo.isGroundLevel()) {
            breakFromParent();
            resetAfterParachute();
        }

        faceTowardPlayer();
        animation.skeleton.skeleton.setFlipX(facingDirection == -1);
        animation.update();
    }

    public final void stopMoving() {
        velocity.x = 0;
        animation.setAnimation(hitAnim, true, 1);
    }

    /**
     * In range, the attack animation starts and the aim angle is clamped to the shooting sector;
     * out of range the aim resets to the facing direction and pendingLoop makes the next
     * playStandAnim loop.
     */
    public final void updateRangeAim() {
        if (isPlayerInRange()) {
            playAttackAnim();
            if (enemy.mainBone != null) {
                float aimAngle = enemy.getAimAngle();
                enemy.aimAngle = enemy.attackRange.clampAngle(aimAngle);
            }
        } else {
            enemy.updateFacingOffset();
            pendingLoop = true;
        }
    }

    /**
     * Removal is always flagged, but the blast is spawned only when the enemy overlaps the paint
     * area.
     */
    public void onDeathRemove() {
        setRemove(true);
        if (Utility.entityIntersectsRect(this, PolygonMap.paintRect)) {
            VFXData.spawn(blastVFX, position.x, position.y, false, 1, 0, 1, false, this, false, null);
        }
    }

    /**
     * Each time the interval passes, the pool's next name is spawned as a power-up; enemies
     * without a powerUpList attribute have a null timer and skip this.
     */
    public final void updatePowerUpTimer() {
        if (powerUpTimer != null && powerUpTimer.advance(deltaTime)) {
            spawnPowerUp((String) powerUpPool.next());
        }
    }

    public final void lateUpdate() {
    }

    /**
     * Dancing on death implies clearing bullets, so that attribute forces killBulletsOnDie on.
     */
    public final void readKillBulletsOnDie(EntityMapInfo levelInfoObject) {
        killBulletsOnDie = Boolean.parseBoolean(levelInfoObject.attributes.getOrDefault("killBulletsOnDie", "false"));
        playerDanceOnDie = Boolean.parseBoolean(levelInfoObject.attributes.getOrDefault("playerDanceOnDie", "false"));
        if (playerDanceOnDie) {
            killBulletsOnDie = true;
        }
    }

    /**
     * Impact slot attachments therefore show for one frame after updateHitSlots starts this timer.
     */
    public void updateImpactTimer() {
        if (impactTimer.advance(deltaTime)) {
            clearHitSlots();
            impactTimer.stop();
        }
    }

    /**
     * Needs a current state, since the outgoing state's exit is called before the new state's
     * enter; an id missing from statePool would leave state null.
     */
    public final void changeState(int state) {
        previousState = this.state;
        previousState.exit();
        this.state = (EnemyState) statePool.get(state);
        this.state.enter();
    }

    /**
     * Any value, even "false", turns camera shake on; only the attribute's absence leaves it off.
     */
    public final void readShakeCamera(EntityMapInfo levelInfoObject) {
        if (levelInfoObject.attributes.get("shakeCamera") != null) {
            shakeCameraOnHit = true;
        }
    }

    /**
     * When the hit flash ends the tint returns to white and the two-frame dieFlashTimer starts,
     * which keeps flashOnHit from re-flashing on the very next hits.
     */
    public void updateTintTimers() {
        if (hitFlashTimer.advance(deltaTime)) {
            hitFlashTimer.stop();
            tintColor.set(1, 1, 1, 1);
            dieFlashTimer.start();
        }
        updateImpactTimer();
        if (dieFlashTimer.advance(deltaTime)) {
            dieFlashTimer.stop();
        }
    }

    /**
     * False only while the current screen has id 421; Range.isInRange then reports no target.
     */
    public boolean isScreenValid() {
        Screen screen = ViewGameplay.currentScreen;
        return screen == null || screen.id != 421;
    }

    /**
     * Because && binds tighter than ||, the enemy is shifted when the scroll object exists and
     * either it is dead and not a drop or power-up object, or it is not a HUD object and is on the
     * ground. The shift cancels the scroll speed for this frame, and a human moving at exactly ±8
     * is stopped.
     */
    public void applyScrollOffset() {
        if (SimpleObject.getInstance() != null && position != null
                && (!Constants.isDropObject(ID) && !Constants.isPowerUpObject(ID) && currentHP <= 0
                || !Constants.isHudObject(ID) && isOnGround)) {
            position.x -= SimpleObject.getInstance().baseSpeed.x * deltaTime;
            position.y -= SimpleObject.getInstance().baseSpeed.y * deltaTime;

            if (isHuman && Math.abs(velocity.x) == 8) {
                velocity.x = 0;
            }
        }
    }

    /**
     * Moves 15% of the way from the current rotation toward the velocity direction offset by 90
     * degrees on each call, so turns are smoothed over several frames.
     */
    public void rotateToVelocity() {
        float targetRotation = -Utility.angleDegrees(velocity.x, velocity.y) - 90;
        rotation = Utility.normalizeAngle(Utility.lerpAngle(rotation, targetRotation, 0.15f));
    }

    /**
     * An absent attribute leaves entryState at its current value; any text other than "jump" or
     * "roll" sets 3, which counts as no entry move.
     */
    public void readEntryState(EntityMapInfo levelInfoObject) {
        String entry = levelInfoObject.attributes.getOrDefault("entryState", "---");
        switch (entry) {
            case "---":
                break;
            case "jump":
                entryState = 1;
                break;
            case "roll":
                entryState = 2;
                break;
            default:
                entryState = 3;
                break;
        }
    }

    /**
     * The flag stays set until velocity.x reaches exactly 0, then turns itself off.
     */
    public final void clampVelocity() {
        if (clampVelocityX) {
            velocity.x = Utility.applyDeadZone(velocity.x, maxSpeed);
        }
        if (velocity.x == 0) {
            clampVelocityX = false;
        }
    }

    /**
     * Each ride flag reads the ride id from its own attribute, "playerRide" or "directPlayerRide".
     */
    public void readPlayerRide(EntityMapInfo levelInfoObject) {
        // When both attributes exist, the directPlayerRide value overwrites rideId; both values
        // must parse as integers.
        if (levelInfoObject.attributes.get("playerRide") != null) {
            canPlayerRide = true;
            rideId = Integer.parseInt(levelInfoObject.attributes.get("playerRide").toLowerCase());
        }
        if (levelInfoObject.attributes.get("directPlayerRide") != null) {
            directRide = true;
            rideId = Integer.parseInt(levelInfoObject.attributes.get("directPlayerRide").toLowerCase());
        }
    }

    /**
     * Immune enemies skip the shake; ID 109 and shock bullets play the second test animation,
     * everything else the first.
     */
    public void onHitByEntity(Entity entity) {
        if (isImmune) return;
        if (entity != null && (entity.ID == 109 || hasShockBullet(entity))) {
            playHitAnimation(entity, Constants.test2AnimId);
        } else {
            playHitAnim(entity);
        }
    }

    /**
     * The map's isRandomSpawn overrides the config default, a parachute spawn forces a fixed side,
     * and spawnLeft is checked before spawnRight, so setting both gives left.
     */
    public final void readSpawnSide(ConfigrationAttributes config) {
        DictionaryKeyValue attributes = entityMapInfo.attributes;

        boolean randomSpawn = Boolean.parseBoolean((String) attributes.getOrDefault("isRandomSpawn", "" + config.isRandomSpawn));
        boolean parachuteSpawn = Boolean.parseBoolean((String) attributes.getOrDefault("spawnWithParachute", "false"));

        if (parachuteSpawn) {
            randomSpawn = false;
        }

        if (randomSpawn) {
            spawnSide = -1;
        } else if (Boolean.parseBoolean((String) attributes.getOrDefault("spawnLeft", "false"))) {
            spawnSide = 1;
        } else if (Boolean.parseBoolean((String) attributes.getOrDefault("spawnRight", "false"))) {
            spawnSide = 2;
        } else {
            spawnSide = 0;
        }
    }

    /**
     * Runs first in each update after the player lookup, so a state queued in one frame takes
     * effect at the start of the next.
     */
    public void applyPendingState() {
        if (pendingState != -999) {
            changeState(pendingState);
            pendingState = -999;
        }
    }

    /**
     * powerUpList is a comma-separated pool and powerUpInterval defaults to 15 s. A powerUpRangeX
     * such as "0.2-0.8" drops power-ups from the top between those fractions of the camera width;
     * without it they fly in at 0.2 to 0.3 of the camera height with fly speed 5 by default.
     */
    public void readPowerUps(EntityMapInfo levelInfoObject) {
        if (levelInfoObject.attributes.containsKey("powerUpList")) {
            powerUpPool = new NumberPool(Utility.splitString(levelInfoObject.attributes.get("powerUpList"), ","));

            float powerUpInterval = Float.parseFloat(levelInfoObject.attributes.getOrDefault("powerUpInterval", "15"));
            powerUpTimer = new Timer(powerUpInterval);
            powerUpTimer.start();

            if (levelInfoObject.attributes.containsKey("powerUpRangeX")) {
                String[] temp = levelInfoObject.attributes.get("powerUpRangeX").split("-");
                powerUpRangeX = new float[]{Float.parseFloat(temp[0]), Float.parseFloat(temp[1])};
            } else {
                powerUpRangeY = new float[]{0.2F, 0.3F};
                powerUpFlySpeed = Float.parseFloat(levelInfoObject.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            moveInScreen = Boolean.parseBoolean(levelInfoObject.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Checks run in this order, so a name containing both "small" and "big" gets size 3; a name
     * with none of the words leaves -1.
     */
    public final void detectSizeFromName() {
        if (name != null) {
            if (name.toLowerCase().contains("small")) {
                sizeType = 3;
            } else if (name.toLowerCase().contains("big")) {
                sizeType = 2;
            } else if (name.toLowerCase().contains("fat")) {
                sizeType = 1;
            }
        }
    }

    /**
     * Opens the parachute, detaches from it, removes all of the parachute's children and queues
     * the default state; parent is dereferenced even when the earlier null check fails.
     */
    public void landFromParachute() {
        if (parent != null) {
            if (parent.gameObject != null) {
                parent.gameObject.isOnGround = true;
            }
        }
        ((Parachute) parent).playOpenAnimation();
        breakFromParent();
        parent.removeAllChildren();
        setStateId(defaultState);
    }

    /**
     * The isDeallocated flag blocks re-entry while this method runs, for example when a linked
     * enemy links back and calls it again. Each owned timer, effect, state and custom bullet is
     * released and its field nulled.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocated) return;
        isDeallocated = true;
        if (knockbackPoint != null)
            knockbackPoint.dispose();
        knockbackPoint = null;
        if (deathTimer != null)
            deathTimer.clearDead();
        deathTimer = null;

        mainBone = null;
        secondBone = null;

        if (vfxEffect != null) {
            vfxEffect._deallocateClass();
        }
        vfxEffect = null;

        if (bulletData != null) {
            bulletData.deallocate();
        }
        bulletData = null;

        if (linkedEnemy != null) {
            linkedEnemy._deallocateClass();
        }
        linkedEnemy = null;

        attackRange = null;
        detectRange = null;

        if (hitFlashTimer != null)
            hitFlashTimer.clearDead();
        hitFlashTimer = null;

        blueTint = null;

        if (state != null)
            state.exit();
        state = null;

        if (previousState != null) {
            previousState.exit();
        }
        previousState = null;

        // Every pooled state gets exit called, in addition to the current and previous states
        // above, before the pool is emptied.
        if (statePool != null) {
            Iterator it = statePool.keyIterator();
            while (it.advance()) {
                if (statePool.get(it.getCurrent()) != null) {
                    ((EnemyState) statePool.get(it.getCurrent())).exit();
                }
            }
            statePool.clear();
        }
        statePool = null;

        spawnPool = null;

        if (scoreTimer != null)
            scoreTimer.clearDead();
        scoreTimer = null;

        headBone = null;
        shadowBone = null;

        if (outOfScreenTimer != null)
            outOfScreenTimer.clearDead();
        outOfScreenTimer = null;

        rootBone = null;

        if (fireBurn != null)
            fireBurn._deallocateClass();
        fireBurn = null;

        if (dieExplosions != null)
            dieExplosions.deallocate();
        dieExplosions = null;

        if (explosionFrame != null)
            explosionFrame._deallocateClass();
        explosionFrame = null;

        if (velocityCopy != null) {
            velocityCopy.dispose();
        }
        velocityCopy = null;

        if (landingTimer != null)
            landingTimer.clearDead();
        landingTimer = null;

        if (customBullets != null) {
            for (int i = 0; i < customBullets.size(); i++) {
                if (customBullets.get(i) != null)
                    ((CustomBullet) customBullets.get(i))._deallocateClass();
            }
            customBullets.clear();
        }
        customBullets = null;

        launcherBone = null;

        isDeallocated = false;
    }

    /**
     * The sector is mirrored whenever the enemy is not facing right.
     */
    public boolean isPlayerInRange() {
        return attackRange.isInRange(enemy.player.position.x, enemy.player.position.y, facingDirection != 1);
    }

    public void updateRemoveTimer() {
        if (deathTimer != null && deathTimer.advance(deltaTime)) {
            setRemove(true);
        }
    }

    /**
     * Dispatches Spine animation events by track number. Track 404 spawns coins and stops there;
     * some tracks act only while dead, others at any time, and every event also reaches the
     * parachute handler when the parent has ID 111 and then the subclass hook onAnimEvent.
     */
    @Override
    public void animationEvent(int track, float time, String name) {

        if (track == 404) {
            Coin.spawnCoins(this.position);
            return;
        }

        if (currentHP <= 0) {
            switch (track) {
                case 40:
                    // Event 12 makes each on-screen enemy take 9999 damage through its
                    // onExternalEvent.
                    ArrayList enemiesOnScreen = PolygonMap.getInstance().getEnemiesOnScreen();
                    for (int i = 0; i < enemiesOnScreen.size(); i++) {
                        ((GameObject) enemiesOnScreen.get(i)).onExternalEvent(12, this);
                    }
                    break;
                case 50:
                    // The old custom bullet list is emptied, then the field points at the map's
                    // bullet list, and each bullet receives event 611.
                    customBullets.clear();
                    customBullets = PolygonMap.getInstance().getBullets();

                    for (int i = 0; i < customBullets.size(); i++) {
                        ((CustomBullet) customBullets.get(i)).onExternalEvent(611, this);
                    }
                    // Event 618 kills only those enemies whose linkedEnemy is this one.
                    ArrayList enemies = PolygonMap.getInstance().getEnemiesOnScreen();
                    for (int i = 0; i < enemies.size(); i++) {
                        ((GameObject) enemies.get(i)).onExternalEvent(618, this);
                    }
                    break;
                case 60:
                    dieExplosions.onTimerEnd();
                    break;
                case 70:
                    // The final burst at every bone is skipped while the enemy is off the paint
                    // area.
                    if (Utility.entityIntersectsRect(this, PolygonMap.paintRect)) {
                        dieExplosions.onFinished();
                        dieExplosions.spawnBurstAtAllBones();
                    }
                    break;
                case 191:
                    // Blood is placed at the enemy's x and up to 99 units below the camera's
                    // center y, drawn at order 200 and scaled by 4.
                    Entity entity = VFXData.spawn(VFXData.createFromId(PlatformService.hashString("fatGuyBlood"), 1), position.x, CameraController.getCenterY() + PlatformService.randomIntBelow(100), false, 1, 0, 4, false, this, false, null);
                    if (entity != null) {
                        entity.drawOrder = 200;
                    }
                    break;
                case 222:
                    spawnDebris(name);
                    break;
            }
        }

        switch (track) {
            case 44:
                if (isHuman) {
                    playSizeSound();
                }
                break;

            case 55:
                // Reset after sending, so onDestroy and onSleep do not send event 612 again.
                if (playerDanceOnDie) {
                    enemy.player.onExternalEvent(612, this);
                    playerDanceOnDie = false;
                }
                break;

            case 81:
                if (formationBlasts != null) {
                    formationBlasts.playAnimation(name);
                }
                break;
        }

        if (parent.ID == 111) {
            onParachuteEvent(track);
        }

        onAnimEvent(track, time, name);
    }

    /**
     * Shake animations ending restore the shaken bone's offset. Otherwise a finished jump start
     * moves to the jump loop, a finished landing idles, stops and ends entry mode, and other
     * animations reach onStateComplete only outside a jump or roll entry. Parachute children route
     * everything to updateParachuteAnim instead.
     */
    @Override
    public void animationStateComplete(int state) {
        if (parent.ID == 111) {
            updateParachuteAnim(state);
        } else if (state != Constants.testAnimId && state != Constants.test2AnimId) {
            if (state == jumpStartAnim) {
                playEntryAnim();
            } else if (state == jumpLandAnim) {
                animation.setAnimation(idleAnim, false, -1);
                velocity.x = 0;
                entryState = 3;
                enemy.updateFacingOffset();
            } else if (!hasJumpOrRollEntry()) {
                onStateComplete(state);
            }
        } else {
            hitAnimPlaying = false;
            if (currentBone != null) {
                currentBone.setX(boneOffsetX);
                currentBone.setY(boneOffsetY);
            }
        }

        // The explode flag is cleared once the explode animation ends, so later killing blows go
        // through applyDamageState.
        if (state == explodeAnim && explodeOnDeath) {
            explodeOnDeath = false;
        }

        // Finishing the hit animation queues the default state.
        if (state == hitAnim) {
            setStateId(defaultState);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // While hanging from a parachute, visibility is judged by the parachute's bounds.
        if (parent.ID == 111) {
            return parent.areObjectBoundsInsideRect(rect);
        }
        return super.areObjectBoundsInsideRect(rect);
    }

    public final boolean isNotLowHealth() {
        return !isLowHealth();
    }

    /**
     * outOfScreenTimer advances only while the enemy is off the paint area. When it fires, enemies
     * whose parent has ID 8999 or that own a VFX stay; others are set to 0 HP and removed, taking
     * a parachute parent with them.
     */
    public void removeIfOutOfScreen() {
        if (!Utility.entityIntersectsRect(enemy, PolygonMap.paintRect) && outOfScreenTimer.advance(deltaTime)) {
            int parentId = parent.ID;
            if (parentId != 8999 && vfxEffect == null) {
                currentHP = 0;
                if (parentId == 111) {
                    parent.setRemove(true);
                }

                Debug.logInfo("Removing Enemy (Out Of Screen): " + name);
                setRemove(true);

                if (fireBurn != null && fireBurn.active) {
                    fireBurn.stopParticles();
                }
            }
        }
    }

    /**
     * Only an enemy with ID 432 that is not a child of another 432, has not scored yet, is inside
     * the paint area and is not immune adds to the kill streak, and only once thanks to
     * scoreGiven.
     */
    public final void checkBonusKill() {
        if ((parent == null || parent.ID != 432) && !scoreGiven && ID == 432 && isPositionInsideRect(PolygonMap.paintRect) && !isImmune) {
            ScoreManager.incrementKillStreak();
            scoreGiven = true;
        }
    }

    /**
     * Reads the main bone's world angle, asks lerpAngle for a point between it and aimAngle
     * weighted by turnSmoothing, and adds the normalized difference to the bone's local rotation,
     * so the bone turns gradually toward the aim.
     */
    public void updateBoneRotation() {
        pathAimAngle = Utility.normalizeAngle(-mainBone.getWorldRotationX());

        float deltaRotation = Utility.normalizeAngle(Utility.lerpAngle(pathAimAngle, aimAngle, turnSmoothing) - pathAimAngle);

        // mirrored skeletons rotate the other way
        deltaRotation *= animation.skeleton.skeleton.getFlipX() ? -1 : 1;

        mainBone.setRotation(mainBone.getRotation() + deltaRotation);
    }

    /**
     * The jump or parachute animation is chosen only after the parachute object exists.
     */
    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
        playJumpAnim();
    }

    /**
     * Sends event 607 to the wave before dropping the reference, so the wave hears about the loss
     * exactly once from here.
     */
    public final void detachFromWave() {
        if (parentWave != null) {
            parentWave.onExternalEvent(607, parentWave);
            parentWave = null;
        }
    }

    public void updateFacingOffset() {
        aimAngle = facingDirection == 1 ? 0 : 180;
    }

    /**
     * Draws "+value s" text while scorePopupTimer runs; for example a value of 2.5 reads "+2.5s".
     * The scale eases from 0 toward its target by factor 0.4 each call and the text rises 0.2
     * units per call.
     */
    public final void paintScorePopup(PolygonSpriteBatch g, Point cameraPos) {
        if (!scorePopupTimer.isRunning()) return;

        int fontColor;
        float targetScale;

        // Larger bonuses use black text and a bigger scale
        if (scorePopupValue > 2) {
            fontColor = 0;
            targetScale = 1.8f;
        } else {
            fontColor = 255;
            targetScale = 1.5f;
        }

        scorePopupOffset = Utility.lerp(scorePopupOffset, targetScale, 0.4f);

        String formattedScore = "+" + scoreText + "s";

        float textWidth = HUDManager.boosterFont.measureWidth(formattedScore);
        float textHeight = HUDManager.boosterFont.getLineHeight();
        float risingEffect = 0.2f;

        scorePopupPos.y -= risingEffect;

        GameFont font = HUDManager.boosterFont;

        // Adjust position to center the text
        float textX = scorePopupPos.x - cameraPos.x - (textWidth * scorePopupOffset) / 2;
        float textY = scorePopupPos.y - cameraPos.y - (textHeight * scorePopupOffset) / 2;

        font.drawWithColor(formattedScore, g, textX, textY, fontColor, 255, fontColor, 255, scorePopupOffset);
    }

    /**
     * The name is checked for keywords in a fixed order; "knife" is tested before "shield", so a
     * knife-and-shield name gets its own animation, and a name with no keyword falls back to the
     * jump start.
     */
    public final void playNameAnimation() {
        if (name.toLowerCase().contains("bazooka")) {
            animation.setAnimation(animBazooka, false, 1);
        } else if (name.toLowerCase().contains("chaser")) {
            animation.setAnimation(animChaser, false, 1);
        } else if (name.toLowerCase().contains("heavy")) {
            animation.setAnimation(animHeavy, false, 1);
        } else if (name.toLowerCase().contains("knife")) {
            if (name.toLowerCase().contains("shield")) {
                animation.setAnimation(animKnifeShield, false, 1);
            } else {
                animation.setAnimation(animKnife, false, 1);
            }
        } else if (name.toLowerCase().contains("shield")) {
            animation.setAnimation(animShield, false, 1);
        } else if (name.toLowerCase().contains("pistol")) {
            animation.setAnimation(animPistol, false, 1);
        } else {
            animation.setAnimation(jumpStartAnim, false, 1);
        }
    }

    /**
     * Steps the attack chain start to loop to end to stand, or handles death if HP is gone.
     * Independently, a finished parachute animation starts the attack and a finished bounce
     * animation returns to standing.
     */
    public final void updateParachuteAnim(int prevState) {
        if (currentHP <= 0) {
            handleDeath();
        } else if (prevState == attackStartAnim) {
            animation.setAnimation(attackLoopAnim, false, attackloop);
        } else if (prevState == attackLoopAnim) {
            animation.setAnimation(attackEndAnim, false, 1);
        } else if (prevState == attackEndAnim) {
            playStandAnim();
        }
        if (prevState == parachuteAnim) {
            playAttackAnim();
        } else if (isSpecialAnimState()) {
            playStandAnim();
        }
    }

    /**
     * Each weapon-specific jump animation id comes from the shared human jump table;
     * playNameAnimation picks among them.
     */
    public final void loadHumanAnims() {
        animBazooka = Constants.HUMAN_JUMP.bazookaId;
        animChaser = Constants.HUMAN_JUMP.multiId;
        animHeavy = Constants.HUMAN_JUMP.heavyId;
        animPistol = Constants.HUMAN_JUMP.gunId;
        animShield = Constants.HUMAN_JUMP.gunShieldId;
        animKnife = Constants.HUMAN_JUMP.knifeId;
        animKnifeShield = Constants.HUMAN_JUMP.knifeShieldId;
    }

    public void onAnimEvent(int event, float value, String extraString) {
    }

    public final void onParachuteEvent(int event) {
        if (event == 10) {
            onSpecialEvent();
        }
    }

    /**
     * deathTimer is started only if it exists and is not already running, so repeated calls from
     * updateOnGround do not restart the blink period.
     */
    public void handleDeath() {
        if (instantRemove) {
            setRemove(true);
            return;
        }
        if (deathTimerEnabled) {
            if (deathTimer != null && !deathTimer.isRunning()) {
                deathTimer.start();
            }
        } else {
            setRemove(true);
        }
    }

    public void onStateComplete(int state) {
    }

    /**
     * Example: a knockback x of 4 with the player to the right becomes -4, pushing the enemy away
     * from the player.
     */
    public void turnAndSetState(int state) {
        knockbackPoint.x = Math.abs(knockbackPoint.x);

        if (enemy.player.position.x > position.x) {
            knockbackPoint.x = -knockbackPoint.x;
        }

        setStateId(state);
    }

    /**
     * When the player is exactly level in x the enemy turns left; with no player or a dead one,
     * direction is left unchanged.
     */
    public void faceTowardPlayer() {
        if (enemy.player != null && !enemy.player.isDead()) {
            if (enemy.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    /**
     * Chooses the death state for a human: no hitter gives 11 with a jump kick, shock damage 13,
     * IDs 123, 425, 120 and 112 give 12, ID 109 gives 37 with blood on the ground, and anything
     * else 11 with knockback.
     */
    public final void applyEntityHit(Entity from, float damageDone) {
        if (from == null) {
            setStateId(11);
            applyJumpKick();
            return;
        }
        if (from.doesShockDamage) {
            setStateId(13);
        } else {
            int fromId = from.ID;
            if (fromId != 123 && fromId != 425 && fromId != 120 && fromId != 112) {
                if (fromId == 109) {
                    if (isHuman && isOnGround) {
                        BloodSplatter.spawn(position.x, position.y, drawOrder - 2);
                    }
                    setStateId(37);
                } else {
                    setStateId(11);
                    applyKnockbackFrom(from);
                }
            } else {
                setStateId(12);
            }
        }
    }

    /**
     * Same decision as faceTowardPlayer.
     */
    public void faceTowardPlayerAlt() {
        if (enemy.player != null && !enemy.player.isDead()) {
            if (enemy.player.position.x > position.x) {
                movingDirection = 1;
                facingDirection = 1;
            } else {
                movingDirection = -1;
                facingDirection = -1;
            }
        }
    }

    /**
     * Stun and death animations block a second death state. Non-humans go straight to
     * fallbackState. Humans on a parachute drop it, get a death state and are flung back with HP
     * set to 0; humans using alternate death states (except ID 94) pick 6, 13 or 132; the rest go
     * through applyEntityHit.
     */
    public void applyDamageState(Entity from, float damageDone) {
        if (isStunnedAnim()) {
            return;
        }

        if (!isHuman) {
            setStateId(fallbackState);
            return;
        }

        if (parent.ID == 111) {
            ((Parachute) parent).playOpenAnimation();
            breakFromParent();
            parachuteDropped = true;

            if (from != null && from.doesShockDamage) {
                setStateId(13);
            } else if (from != null && (from.ID == 123 || from.ID == 425)) {
                setStateId(12);
            } else {
                if (statePool.get(fallbackState) == null) {
                    setStateId(11);
                } else {
                    setStateId(fallbackState);
                }
            }

            // The fling is opposite the facing direction: facing right (1) gives x -8, with y -10.
            velocity.x = facingDirection * -8;
            velocity.y = -10;
            currentHP = 0;
            return;
        }

        if (useAltDeathStates && ID != 94) {
            if (fallbackState == 6) {
                if (from != null && from.doesShockDamage) {
                    setStateId(13);
                } else {
                    setStateId(6);
                }
            } else {
                if (from != null && from.doesShockDamage) {
                    setStateId(13);
                    return;
                }
                setStateId(132);
            }
            return;
        }
        applyEntityHit(from, damageDone);
    }

    /**
     * Returns the bone whose world position is closest to the hitter, keeping the first one on
     * ties; with a null hitter or list it falls back to the skeleton's root bone.
     */
    public final Bone findNearestBone(Entity fromEntity, ArrayList boneArray) {
        if (fromEntity == null || boneArray == null) {
            return animation.skeleton.skeleton.getRootBone();
        }

        Point from = fromEntity.position;

        float fromX = from.x;
        float fromY = from.y;

        Iterator it = boneArray.iterator();

        Bone closest = null;
        float minDistanceSquared = Integer.MAX_VALUE;

        while (it.advance()) {
            Bone b = (Bone) it.getCurrent();
            float distanceSquared = Utility.distance(fromX, fromY, b.getWorldX(), b.getWorldY());
            if (distanceSquared < minDistanceSquared) {
                minDistanceSquared = distanceSquared;
                closest = b;
            }
        }
        return closest;
    }

    /**
     * Reloads the entry animation ids, then starts the jump or parachute animation with them.
     */
    public final void resetAfterParachute() {
        initAnimStates();
        playJumpAnim();
    }

    /**
     * Runs once, from onAwake. A random side may move the enemy just past the camera edge opposite
     * its half of the screen, for example from right of center to left of the left edge; fixed
     * sides place it one frame width outside that edge.
     */
    public final void spawnPosition() {
        if (!needsSpawnPosition) return;
        if (spawnSide == -1) {
            if (!enemyNotNormalSpawn && parent.ID != 111) {
                faceTowardPlayer();
                if (PlatformService.randomIntInRange(0, 2) == 1) {
                    if (position.x > CameraController.getCenterX()) {
                        position.x = CameraController.getX() - animation.getFrameWidth();
                    } else {
                        position.x = CameraController.getRight() + animation.getFrameWidth();
                    }
                }
            }
        } else if (spawnSide == 1) {
            position.x = CameraController.getX() - animation.getFrameWidth(); //left spawn
        } else if (spawnSide == 2) {
            position.x = CameraController.getRight() + animation.getFrameWidth(); //right spawn
        }
        resetAfterParachute();
        needsSpawnPosition = false;
    }

    /**
     * Parachute children play parachuteAnim, defaulting to idle. Jump or roll entries are launched
     * with the jump speeds; the name-based animation is applied and advanced one step before
     * jumpStartAnim replaces it.
     */
    public void playJumpAnim() {
        if (parent.ID == 111) {
            if (parachuteAnim == 0) {
                parachuteAnim = idleAnim;
            }
            animation.setAnimation(parachuteAnim, false, -1);
        } else if (hasJumpOrRollEntry()) {
            isOnGround = false;
            velocity.x = jumpSpeedX;
            velocity.y = -jumpSpeedY;
            // Skeletons without a "rollJumpStart" animation use the plain jump ids even for roll
            // entries.
            if (isHuman && animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadRollJumpAnims();
            }
            playNameAnimation();
            animation.update();
            animation.setAnimation(jumpStartAnim, false, 1);
        }
    }

    /**
     * Runs once, on the first update. Each child of a respawn object or ID 34 is placed on this
     * object's top edge at a random multiple of 10% of the frame width sideways; children with a
     * jump or roll entry idle and get a landing timer of 1 to 5 s for updateTimedOut.
     */
    public void initSpawnChildren() {
        if (!needsFacing) return;

        if (entityMapInfo.attributes.containsKey("parentWave")) {
            outOfScreenTimer.start();
        } else if (Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
            createParachuteObject();
        } else if (parent.ID == 111) {
            parent.position.setXYZ(position.x, position.y, position.z - 1);
            parent.drawOrder = drawOrder - 1;
        }
        if ((Constants.isRespawnObject(ID) || ID == 34) && childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                Enemy child = (Enemy) childrenList.get(i);
                child.position.y = top - child.collision.getHeight() / 2;
                child.position.x = position.x + animation.getFrameWidth() * 0.1f * PlatformService.randomIntInRange(-4, 4);
                if (isEnemyJumpOrRoll(child)) {
                    child.animation.setAnimation(child.idleAnim, false, -1);
                    child.landingTimer = new Timer(PlatformService.randomFloat(1, 5));
                }
            }
        }
        faceTowardPlayer();
        needsFacing = false;
    }

    public final void loadRollJumpAnims() {
        jumpStartAnim = Constants.HUMAN_JUMP.jumpStartId;
        jumpLoopAnim = Constants.HUMAN_JUMP.jumpLoopId;
        jumpLandAnim = Constants.HUMAN_JUMP.jumpEndId;
    }

    /**
     * velocity is replaced by the direction pathWay returns, and position moves by that direction
     * times movementSpeed times deltaTime.
     */
    public void followPath() {
        Point followPath = pathWay.updateMovement(position, velocity, movementSpeed, pathType);
        velocity = followPath;
        position.x += followPath.x * movementSpeed * deltaTime;
        position.y += followPath.y * movementSpeed * deltaTime;

        if (applyRotation) {
            rotateToVelocity();
        }
    }

    public final void playEntryAnim() {
        animation.setAnimation(jumpLoopAnim, false, -1);
    }

    @Override
    public void onAwake() {
        spawnPosition();
    }

    /**
     * Handles player contact (ID 100) and fire (ID 123), then always hands the object to
     * onObjectCollided and onBulletHit unless an invincible-player case returned early; the method
     * returns false in every path.
     */
    @Override
    public boolean onCollision(GameObject gameObject) {
        int collidedId = gameObject.ID;
        if (collidedId == 100) {
            Player p = (Player) gameObject;
            // An invincible player knocks a human enemy into a death state and sets its HP to 0.
            if (isHuman && p.isInvincible() && !isStunnedAnim()) {
                if (useAltDeathStates) {
                    if (fallbackState == 6) {
                        setStateId(6);
                    } else {
                        setStateId(132);
                    }
                } else {
                    if (parent.ID == 111) {
                        ((Parachute) parent).playOpenAnimation();
                        breakFromParent();
                    }
                    turnAndSetState(14);
                    velocity.x = gameObject.movingDirection * 6;
                    velocity.y = -8;
                    currentHP = 0;
                }
                return false;
            }
            if (Constants.isSpecialObject(ID) && p.isInvincible()) {
                currentHP = 0;
                setRemove(true);
                gameObject.onExternalEvent(10, this);
                return false;
            }
            // A dead rideable enemy touched by a living, vulnerable player is offered as the ride
            // and the controller UI is shown.
            if (currentHP <= 0 && canPlayerRide && !p.isDead() && !p.isInvincible()) {
                p.rideToEnter = this;
                ControllerManager.onShow();
            }
            if (!p.isDead() && isAcidBody) {
                gameObject.onExternalEvent(10, this);
            }
        } else if (collidedId == 123) {
            if (fireBurn != null && !fireBurn.active && currentHP > 0 && !isHuman) {
                fireBurn.startEffect(1);
            }
        }

        onObjectCollided(gameObject);
        onBulletHit(gameObject);

        return false;
    }

    /**
     * Runs once every map object exists, so name lookups for HP switches and tutorials resolve
     * here; skeleton-based setup (shake bones, impact slots, shadow, jetpack) also waits until
     * now.
     */
    @Override
    public void onCreatedAllObjects() {
        refreshPlayer();
        initHpSwitches();

        if (entityMapInfo.attributes.containsKey("playerRide")) {
            showTutorial = (TutorialPanel) PolygonMap.entitiesByName.get(entityMapInfo.attributes.getOrDefault("showTutorial", "").trim());
        }

        Animation animation = this.animation;
        if (animation != null) {
            startAnimId = animation.currentAnimation;
            endAnimId = animation.loopCount;
            velocityCopy = velocity;
            if (animation.skeleton != null) {
                initShakeBones();
                initImpactSlots();
            }
        }

        if (isHuman && this.animation != null && this.animation.skeleton != null) {
            shadowSlot = this.animation.skeleton.skeleton.findSlot("shadow");
            shadowAttachment = this.animation.skeleton.skeleton.getAttachment("shadow", "shadow");
            initJetpack();
            if (isHuman && LevelInfo.isWaterLevel()) {
                waterExplosionVFX = VFXData.parseSpecWithType("waterExplosion/waterExplosion_small", 3);
            }
        }
    }

    /**
     * Event 607 goes through onExternalEvent, which forwards it to the wave before the reference
     * is cleared.
     */
    @Override
    public void onDestroy() {
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }
        PolygonMap.getInstance().enemies.remove(this);
        onEnemyDestroyed();
        if (vfxEffect != null) {
            vfxEffect.setRemove(true);
        }
        if (linkedEnemy != null) {
            linkedEnemy.childEnemyCount--;
        }

        if (playerDanceOnDie) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /**
     * 12 kills outright, 613 flashes, 618 kills only when sent by the linked enemy, and 606 and
     * 607 are forwarded to the parent wave, which must be set for those two.
     */
    @Override
    public void onExternalEvent(int event, Entity fromEntity) {
        super.onExternalEvent(event, fromEntity);
        switch (event) {
            case 12:
                takeDamage(null, 9999);
                break;
            case 613:
                flashOnHit(fromEntity);
                break;
            case 618:
                if (linkedEnemy != null && fromEntity.UID == linkedEnemy.UID) {
                    takeDamage(null, 9999);
                }
                break;
            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;
            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
        }
    }

    /**
     * A dead enemy going to sleep still sends the player's dance event once.
     */
    @Override
    public void onSleep() {
        super.onSleep();
        if (playerDanceOnDie && currentHP <= 0) {
            enemy.player.onExternalEvent(612, this);
            playerDanceOnDie = false;
        }
    }

    /**
     * Null when the skeleton has no "formation" bone, which keeps the update and event-81 calls
     * inert.
     */
    public final FormationBlasts createFormationBlasts() {
        Bone formationRoot = animation.skeleton.skeleton.findBone("formation");
        if (formationRoot == null) return null;
        return new FormationBlasts(formationRoot, BitmapCacher.spareSkeleton3, this);
    }

    /**
     * Only starts the landing animation if it is not already playing, so calling it every frame
     * does not restart it.
     */
    public final void playDefaultAnim() {
        if (animation.currentAnimation != jumpLandAnim) {
            animation.setAnimation(jumpLandAnim, false, 1);
        }
    }

    /**
     * Chooses the blinking body draw when a death timer exists, then overlays the score popup when
     * a value is set.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPos) {
        if (deathTimer != null) {
            paintBlinking(batch, cameraPos);
        } else {
            paintBody(batch, cameraPos);
        }
        if (scorePopupValue != 0) {
            paintScorePopup(batch, cameraPos);
        }
        if (attackRange != null) {
            String[] debugStrings = Debug.optionNames;
        }
        drawBounds(batch, cameraPos);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point cameraPos) {
        if (state != null) {
            entityProperiesDebug.add("state: " + state);
        }
    }

    /**
     * The aim angle comes from EnemyUtils given the main bone.
     */
    public float getAimAngle() {
        return EnemyUtils.distanceToBone(enemy, enemy.mainBone);
    }

    /**
     * Sets 0.2 s blends between landing, idle, walking and falling; mixAnimation does nothing for
     * non-humans.
     */
    public final void setupAnimMixes() {
        if (isHuman && animation.skeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadRollJumpAnims();
        }

        mixAnimation(jumpLandAnim, idleAnim, 0.2f);
        mixAnimation(jumpLandAnim, walkAnim, 0.2f);
        mixAnimation(idleAnim, walkAnim, 0.2f);
        mixAnimation(walkAnim, idleAnim, 0.2f);
        mixAnimation(jumpFallAnim, walkAnim, 0.2f);
        mixAnimation(walkAnim, jumpFallAnim, 0.2f);
    }

    /**
     * Sizes 1, 2 and 3 map to fat, big and small blood; any other size, including -1, uses small.
     */
    public final VFXData getBlastVFX(int sizeType) {
        switch (sizeType) {
            case (1):
                return fatGuyBloodVFX;
            case (2):
                return bigGuyBloodVFX;
            case (3):
                return smallGuyBloodVFX;
            default:
                return smallGuyBloodVFX;
        }
    }

    /**
     * Human enemies with an unset (0) animation id get a debug toast shown for 2000 instead of a
     * mix.
     */
    public void mixAnimation(int fromAnim, int toAnim, float duration) {
        if (!isHuman) {
            return;
        }
        if (fromAnim != 0 && toAnim != 0) {
            animation.skeleton.setMixByIndex(fromAnim, toAnim, duration);
            return;
        }
        DebugScreenDisplay.showToast("Animation state not found for enemy mixing " + name, 2000);
    }

    /**
     * Base value is maxHP times timeConversionMultiplier, e.g. 10 × 0.02 = 0.2. Kills by ID 337,
     * 115 or 312 raise it to at least 5 for drop or utility objects, 0.5 for humans and 1 for
     * others; other attackers keep the base value.
     */
    public final float getScoreValue(Entity from) {
        float scoreValue = maxHP * timeConversionMultiplier;

        if (from != null) {
            int fromId = from.ID;
            if (fromId == 337 || fromId == 115 || fromId == 312) {
                if (Constants.isDropObject(this.ID) || Constants.isUtilityObject(this.ID)) {
                    if (scoreValue < 5) {
                        scoreValue = 5;
                    }
                } else {
                    if (isHuman) {
                        if (scoreValue < 0.5f) {
                            scoreValue = 0.5f;
                        }
                    } else {
                        if (scoreValue < 1) {
                            scoreValue = 1;
                        }
                    }
                }
            }
        }

        return scoreValue;
    }

    public void onObjectCollided(GameObject gameObject) {
    }

    @Override
    public void setKeepAlive() {
        // Defaults to true, and kept-alive enemies are registered by name on the map.
        this.keepAlive = Boolean.parseBoolean(this.entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().registerName(this);
        }
    }

    /**
     * Builds a power-up map entry that removes itself on a timer. With an x range it starts at the
     * paint area's top at a random x; otherwise it flies in from the left edge for a positive fly
     * speed or the right edge for others, at a random height, drawn 20 above the player.
     */
    public final void spawnPowerUp(String name) {
        EntityMapInfo entityObject = new EntityMapInfo();
        entityObject.reset();
        entityObject.name = name;
        entityObject.attributes.put("removeOnTimer", "true");
        entityObject.attributes.put("moveInScreen", "" + moveInScreen);

        if (powerUpRangeX != null) {
            entityObject.position = new float[]{PlatformService.randomFloat(CameraController.getX() + powerUpRangeX[0] * CameraController.getWidth(), CameraController.getX() + powerUpRangeX[1] * CameraController.getWidth()), PolygonMap.paintRect.getTop(), enemy.player.drawOrder + 20};
        } else {
            entityObject.attributes.put("isFlying", "true");
            entityObject.attributes.put("flySpeed", "" + powerUpFlySpeed);
            entityObject.position = new float[]{powerUpFlySpeed > 0 ? PolygonMap.paintRect.getLeft() : PolygonMap.paintRect.getRight(), PlatformService.randomFloat(CameraController.getY() + powerUpRangeY[0] * CameraController.getHeight(), CameraController.getY() + powerUpRangeY[1] * CameraController.getHeight()), enemy.player.drawOrder + 20};
        }

        PowerUps r = new PowerUps(entityObject);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), r, entityObject.name, entityObject.attributes);
    }

    public final void loadSecondaryAnims() {
        jumpStartAnim = Constants.HUMAN_JUMP.rollJumpStartId;
        jumpLoopAnim = Constants.HUMAN_JUMP.rollJumpLoopId;
        jumpLandAnim = Constants.HUMAN_JUMP.rollJumpEndId;
    }

    /**
     * Dead enemies ignore further damage. A killing blow stops sounds, leaves the wave if
     * configured, drops collisions for non-rideable non-humans, reports the kill and, in mode
     * 1009, feeds the score timer and popup; surviving non-humans play the hit shake.
     */
    @Override
    public final void takeDamage(Entity from, float damageDone) {
        if (currentHP <= 0) return;

        applyDamage(from, damageDone);

        if (currentHP <= 0) {
            stopSpineSounds();

            if (removeFromWaveOnDie) {
                detachFromWave();
            }

            if (!canPlayerRide && !isHuman) {
                collision.setLayer("ignoreCollisions");
            }

            // Only kills by the player object itself (ID 100) count toward the achievement.
            if (from != null && (from.isBullet || from.ID == 100)) {
                if (from.ID == 100) {
                    AchievementsStorageClass.onPlayerKill();
                }
            }

            ScoreManager.onEnemyKilled(this, from);

            GameMode mode = LevelInfo.currentGameMode;
            if (mode != null && mode.modeId == 1009) {
                float scoreValue = getScoreValue(from);
                ScoreManager.updateTimer(scoreValue);

                if (scoreValue != 0) {
                    scorePopupValue = scoreValue;
                    scoreText = String.format("%.1f", scoreValue);
                    scorePopupPos.x = position.x;
                    scorePopupPos.y = top - 0;
                    scorePopupOffset = 0;
                    scorePopupTimer.start();
                }
            }

            if (powerUpTimer != null) {
                powerUpTimer.stop();
            }
        } else if (!isHuman) {
            onHitByEntity(from);
        }

        // HP switches are checked after every damage, including the killing blow.
        if (hpThresholds == null) return;

        // With thresholds [50, 20], a drop to 40 HP fires the 50 switch and removes it, then stops
        // at 20; a drop straight to 10 fires both.
        Iterator it = hpThresholds.iterator();
        while (it.advance()) {
            Float threshold = (Float) it.getCurrent();
            if (!(currentHP <= threshold)) {
                return;
            }
            ((Switch_v2) hpSwitches.get(threshold)).activate();
            it.remove();
        }
    }

    /**
     * Humans load the weapon jump ids, then override the jump ids with roll ids for entry 2 or
     * plain jump ids for entry 1.
     */
    public final void initAnimStates() {
        if (isHuman) {
            loadHumanAnims();

            if (entryState == 2) {
                loadSecondaryAnims();
            } else if (entryState == 1) {
                loadRollJumpAnims();
            }
        }
    }

    public void initLeftBone() {
        if (animation != null && animation.skeleton != null)
            rootBone = animation.skeleton.skeleton.getRootBone();
    }

    /**
     * Per-frame order: scoring check, player lookup, queued state, formation blasts, first-frame
     * spawn setup and bone aiming come before movement. Exactly one movement branch runs:
     * respawn-parent wait, parachute, entry jump or roll, or the subclass body. Scrolling, speed
     * clamp, scale sync, timers and lateUpdate follow.
     */
    @Override
    public final void update() {
        checkBonusKill();

        refreshPlayer();

        applyPendingState();

        if (formationBlasts != null) {
            formationBlasts.update();
        }

        initSpawnChildren();

        // The main bone is not aimed while a human is still doing its jump or roll entry.
        if (mainBone != null && !(isHuman && hasJumpOrRollEntry())) {
            updateBoneRotation();
        }

        if (showTutorial == null) {
            removeIfOutOfScreen();
        }

        if (isHuman && hasJumpOrRollEntry() && Constants.isRespawnObject(parent.ID)) {
            drawOrder = parent.drawOrder - 1;
            updateTimedOut();
        } else if (parent.ID == 111) {
            updateParachuteEnemy();
        } else if (hasJumpOrRollEntry()) {
            updateOnGround();
        } else {
            updateBody();
        }

        // The shadow attachment is hidden while airborne and restored on the ground.
        if (shadowSlot != null) {
            if (!isOnGround) {
                shadowSlot.setAttachment(null);
            } else {
                shadowSlot.setAttachment(shadowAttachment);
            }
        }

        applyScrollOffset();
        clampVelocity();
        // Root bone scale follows the object's scale each frame, and again before cinematic
        // timeline updates.
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
        if (dieExplosions != null) {
            dieExplosions.update();
        }
        updateRemoveTimer();
        updatePowerUpTimer();
        updateTintTimers();
        if (scorePopupTimer.advance(deltaTime)) {
            scorePopupTimer.stop();
        }

        // During cinematics lateUpdate runs from updateAfterCinematicTimeLineUpdate instead.
        if (!isCinematicPlaying)
            lateUpdate();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        lateUpdate();
    }

    @Override
    public void updateBeforeCinematicTimeLineUpdate() {
        super.updateBeforeCinematicTimeLineUpdate();
        if (rootBone != null) {
            rootBone.setScaleX(getScaleX());
            rootBone.setScaleY(getScaleY());
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
        // A parachute child shares its parachute's top edge.
        if (parent.ID == 111) top = parent.top;
    }

    /**
     * Called only for human enemies with a skeleton; the five slots named here are each
     * dereferenced, so those skeletons are expected to have all of them.
     */
    public final void initJetpack() {
        jetpackSlot = animation.skeleton.skeleton.findSlot("jetpack");
        jetpackSlot2 = animation.skeleton.skeleton.findSlot("jetpack2");
        jetMuzzleSlot = animation.skeleton.skeleton.findSlot("jetMuzzle");
        jetMuzzleSlot2 = animation.skeleton.skeleton.findSlot("jetMuzzle2");
        jetpackAttachment = animation.skeleton.skeleton.getAttachment(jetpackSlot.getData().getIndex(), "jetpack");
        jetpack2Attachment = animation.skeleton.skeleton.getAttachment(jetpackSlot2.getData().getIndex(), "jetpack");
        jetMuzzleAttachment = animation.skeleton.skeleton.getAttachment(jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        jetMuzzle2Attachment = animation.skeleton.skeleton.getAttachment(jetMuzzleSlot2.getData().getIndex(), "jetMuzzle");
        helmetSlot = animation.skeleton.skeleton.findSlot("Helmet");
        helmetAttachment = animation.skeleton.skeleton.getAttachment(helmetSlot.getData().getIndex(), "Helmet");
    }

    /**
     * Does nothing if an attack animation is already playing or no attack start id is set, so
     * repeated calls from updateRangeAim do not restart it.
     */
    public final void playAttackAnim() {
        if (!isInSpecialAnim()) {
            if (attackStartAnim != 0) {
                animation.setAnimation(attackStartAnim, false, 1);
            }
        }
    }

    /**
     * The rangeAngle attribute is a half-angle that gets doubled, e.g. "30" makes angleRange 60
     * and a sector from +30 to -30; its default is half of the current angleRange. The shooting
     * angle defaults to the full sector width and is also halved into plus and minus limits.
     */
    public void initFromAttributes(ConfigrationAttributes config) {
        readSpawnSide(config);
        String angle = "" + angleRange / 2;
        angleRange = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeAngle", angle)) * 2;
        float centerOffset = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeCenterOffset", "" + config.rangeCenterOffset));
        String intensityString = config.attributes.getOrDefault("rangeShootAngle", String.valueOf(angleRange));
        float shootAngle = Float.parseFloat(entityMapInfo.attributes.getOrDefault("rangeShootAngle", intensityString));

        attackRange = new Range(range, angleRange / 2, -angleRange / 2, this, centerOffset, shootAngle / 2, -shootAngle / 2);

        initLeftBone();
        initDeathEffects(config);
        if (isHuman) {
            jumpFallAnim = Constants.HUMAN_JUMP.jumpLoop2Id;
        }
        if (!enemy.name.toLowerCase().contains("swimming")) {
            setupAnimMixes();
        }
        if (canPlayerRide) {
            launcherBone = animation.skeleton.skeleton.findBone("launcherExplosion");
        }
        timeConversionMultiplier = Float.parseFloat(entityMapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        keepRunning = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("keepRunning", "false"));
        generateDebris();
    }

    /**
     * Shows the cached attachment on the impact slot nearest the hitter; bones with no parent are
     * skipped, and impactTimer clears the slots again one frame later.
     */
    public final void updateHitSlots(Entity entity) {
        if (impactBones == null) return;

        impactTimer.start();
        Bone bone = findNearestBone(entity, impactBones);

        if (bone.getParent() != null) {
            Slot slot = (Slot) impactSlotMap.get(bone.getData().getIndex());
            if (slot != null) {
                slot.setAttachment((Attachment) impactAttachmentMap.get(slot.getData().getIndex()));
            }
        }
    }

    /**
     * True while any death, fall or explode animation plays; applyDamageState and onCollision use
     * it to avoid a second death state.
     */
    public boolean isStunnedAnim() {
        return (animation.currentAnimation == dieFallAnim
                || animation.currentAnimation == dieRollAnim
                || animation.currentAnimation == dieBackAnim
                || animation.currentAnimation == dieShockAnim
                || animation.currentAnimation == dieFrontAnim
                || animation.currentAnimation == dieFireAnim
                || animation.currentAnimation == deadAnim
                || animation.currentAnimation == dieAirAnim
                || animation.currentAnimation == explodeAnim
                || animation.currentAnimation == fallAnim
                || animation.currentAnimation == dieAnim
                || animation.currentAnimation == dieLandAnim);
    }

    /**
     * Empties every impact slot; does nothing when the skeleton had no impact bones.
     */
    public final void clearHitSlots() {
        if (impactSlotMap != null) {
            Iterator it = impactSlotMap.keyIterator();
            while (it.advance()) {
                Integer key = (Integer) it.getCurrent();
                Slot slot = (Slot) impactSlotMap.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    public boolean isSpecialAnimState() {
        return (animation.currentAnimation == bounceStartAnim || animation.currentAnimation == bounceLoopAnim || animation.currentAnimation == bounceEndAnim);
    }

    /**
     * A pending loop request from updateRangeAim is used once, then cleared.
     */
    public final void playStandAnim() {
        if (pendingLoop) {
            pendingLoop = false;
            playLoop(true);
        } else {
            playLoop(false);
        }
    }

    /**
     * A hitter counts as shock only when its bullet's scoreValue is exactly 5; null hitters and
     * non-bullets do not.
     */
    public final boolean hasShockBullet(Entity from) {
        boolean isShock = false;
        if (from != null) {
            Bullet bullet = from.bullet;
            if (bullet != null && bullet.scoreValue == 5) {
                isShock = true;
            }
        }
        return isShock;
    }

    public final void playLoop(boolean loop) {
        if (loop) {
            animation.setAnimation(parachuteAnim, false, -1);
        } else {
            animation.setAnimation(parachuteAnim, true, standloop);
        }
    }

    /**
     * Called from onCollision for every collision that does not return early.
     */
    public abstract void onBulletHit(GameObject o);

    /**
     * Called by paint and paintBlinking to draw the body itself.
     */
    public abstract void paintBody(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos);

    /**
     * The default movement branch of update, used when none of the entry or parachute branches
     * apply.
     */
    public abstract void updateBody();

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Circular sector relative to the owner: points on the radius at the start and end angles,
     * their mirrors for a left-facing owner, and optional narrower shooting limits used by
     * clampAngle.
     */
    public class Range {
        public Point startPoint, endPoint, mirrorStartPoint, mirrorEndPoint, shootStartPoint, shootEndPoint, shootMirrorStartPoint, shootMirrorEndPoint;
        public float radius, startAngle, endAngle, centerOffset, shootStartAngle, shootEndAngle;
        public Enemy owner;

        public Range(float radius, float startAngle, float endAngle, Enemy owner) {
            this.radius = radius;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            this.startPoint = new Point(Utility.cosDegrees(startAngle) * radius, Utility.sinDegrees(startAngle) * radius);
            this.endPoint = new Point(Utility.cosDegrees(endAngle) * radius, Utility.sinDegrees(endAngle) * radius);

            // 180 minus an angle reflects it across the vertical axis, e.g. 45 becomes 135, giving
            // the sector's left-facing copy.
            float q = 180 - startAngle;
            this.mirrorStartPoint = new Point(Utility.cosDegrees(q) * radius, Utility.sinDegrees(q) * radius);

            q = 180 - endAngle;
            this.mirrorEndPoint = new Point(Utility.cosDegrees(q) * radius, Utility.sinDegrees(q) * radius);
            this.owner = owner;
        }

        /**
         * Adds a horizontal origin offset and shooting angles, which can be narrower than the
         * detection sector.
         */
        public Range(float radius, float startAngle, float endAngle, Enemy owner, float offset, float startAngleAdjusted, float endAngleAdjusted) {
            this(radius, startAngle, endAngle, owner);
            this.centerOffset = offset;
            this.shootStartAngle = startAngleAdjusted;
            this.shootEndAngle = endAngleAdjusted;
            this.shootStartPoint = new Point(Utility.cosDegrees(startAngleAdjusted) * radius, Utility.sinDegrees(startAngleAdjusted) * radius);
            this.shootEndPoint = new Point(Utility.cosDegrees(endAngleAdjusted) * radius, Utility.sinDegrees(endAngleAdjusted) * radius);

            float q = 180 - startAngleAdjusted;
            this.shootMirrorStartPoint = new Point(Utility.cosDegrees(q) * radius, Utility.sinDegrees(q) * radius);

            q = 180 - endAngleAdjusted;
            this.shootMirrorEndPoint = new Point(Utility.cosDegrees(q) * radius, Utility.sinDegrees(q) * radius);
        }

        /**
         * The expression is the negated 2D cross product p1 × p2, so it is true when that cross
         * product is zero or negative.
         */
        public final boolean isCrossPositive(float p1X, float p1Y, float p2X, float p2Y) {
            return -p1X * p2Y + p1Y * p2X >= 0;
        }

        /**
         * Compares squared lengths, so no square root is needed.
         */
        public final boolean isWithinRadius(float p2X, float p2Y) {
            return p2X * p2X + p2Y * p2Y <= radius * radius;
        }

        /**
         * Angles 90 or below and 270 or above count as the right half and are clamped to the
         * shooting limits; left-half angles are mirrored, clamped and mirrored back. With limits
         * 30 and -30 (330): 50 becomes 30, 300 becomes 330, and 120 mirrors to 60 and returns 150.
         */
        public float clampAngle(float newAngle) {
            float normalized = Utility.normalizeAngle(newAngle);

            float start = this.shootStartAngle;
            float end = Utility.normalizeAngle(this.shootEndAngle);

            boolean inRightHalf = normalized <= 90 || normalized >= 270;

            if (inRightHalf) {
                // Clamp directly between shootStartAngle and shootEndAngle
                if (normalized <= 90 && normalized > start) return start;
                if (normalized >= 270 && normalized < end) return end;
            } else {
                // Mirror the angle
                float mirrored = 180 - normalized;
                mirrored = Utility.normalizeAngle(mirrored);

                if (mirrored < 90 && mirrored > start) {
                    return Utility.normalizeAngle(180 - start);
                }
                if (mirrored > 270 && mirrored < end) {
                    return Utility.normalizeAngle(180 - end);
                }
            }

            return Utility.normalizeAngle(newAngle);
        }

        /**
         * The point must be within the radius and on the inner side of both sector edges; the
         * left-facing case uses the mirrored edges with the two side tests swapped.
         */
        public boolean isInRange(float x, float y, boolean mirrored) {

            if (!isScreenValid()) return false;

            float xSign;
            float enemyX = owner.position.x;
            float enemyY = owner.position.y;
            float pointX, pointY;

            if (!mirrored) {
                // The sector's origin is shifted by centerOffset toward negative x when facing
                // right and toward positive x when mirrored, i.e. behind the enemy in both
                // facings.
                xSign = enemyX - this.centerOffset;
                pointX = x - xSign;
                pointY = y - enemyY;
                return isWithinRadius(pointX, pointY) && isCrossPositive(startPoint.x, startPoint.y, pointX, pointY) && !isCrossPositive(endPoint.x, endPoint.y, pointX, pointY);
            } else {
                xSign = enemyX + this.centerOffset;
                pointX = x - xSign;
                pointY = y - enemyY;
                return isWithinRadius(pointX, pointY) && !isCrossPositive(mirrorStartPoint.x, mirrorStartPoint.y, pointX, pointY) && isCrossPositive(mirrorEndPoint.x, mirrorEndPoint.y, pointX, pointY);
            }
        }
    }
}

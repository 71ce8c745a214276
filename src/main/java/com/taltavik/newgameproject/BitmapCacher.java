/*
 * Caches the game's graphics in static fields: fonts, Spine skeleton resources, single bitmaps,
 * sprite frame sequences, laser animations, and the per-object scale factors that the skeletons
 * are built with. Most load methods create a resource only while its field is null, so repeated
 * calls reuse it; a few screen loaders rebuild their skeletons on every call. A scale field is
 * read once, when a skeleton is constructed, so loadScales has to run before any loader that
 * passes one of them. disposeAll disposes each held resource and nulls its field so the loaders
 * build it again, whereas clearReferences only drops references and zeroes scales. Every caller
 * shares the same fields, so a resource loaded for one screen is the one the next screen gets.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the instance flag active, every member is static and callers use the class directly.
 * Throughout the class, a null field means the resource is not loaded, and a non-null one is
 * reused exactly as it stands, whatever scale it was built with.
 */
public class BitmapCacher {

    /**
     * Not created here: loadFont points it at Game.fontGroup2, and neither disposeAll nor
     * clearReferences touches it.
     */
    public static GameFont gameFont;
    /**
     * Created once by loadWhiteFont with packing switched off. disposeAll disposes and nulls it;
     * clearReferences only nulls it.
     */
    public static GameFont whiteFont;

    /**
     * Rebuilt from Configs/GameObjects/Booster.csv on every loadBoosters call. After that, any
     * keys in Game.boosterValuesConfig replace the CSV values in its attributes map.
     */
    public static ConfigrationAttributes boosterConfig;

    /**
     * Raw key/value map that loadScales parses the scale fields from. It is null after disposeAll
     * and an empty new dictionary after clearReferences; loadScales replaces it outright in either
     * case.
     */
    public static DictionaryKeyValue configValues;
    /**
     * Maps the last path segment of each animated laser entry to a FrameAnimation. Null means
     * loadLasers has not run since the last disposeAll, and this null check is the only guard for
     * both laser maps.
     */
    public static DictionaryKeyValue laserAnimations;
    /**
     * Maps the file name of each anticipation image, extension included, to its Bitmap. It is
     * built only in the same loadLasers pass as laserAnimations and released with it in
     * disposeAll.
     */
    public static DictionaryKeyValue laserAnticipations;

    /**
     * Scale for skeletons that have no config entry of their own, used by loadLevelSelectLayout.
     * clearReferences puts it back to 1 rather than 0.
     */
    public static float defaultScale = 1.0f;

    /**
     * Each scale starts at Java's default of 0.0f and keeps that value until loadScales finds its
     * key. A skeleton built while its scale is still 0 keeps that scale until it is disposed and
     * rebuilt, because the loaders read the field only at construction.
     */
    public static float powerUpGuiScale;
    public static float shotGunBulletScale;
    public static float bulletsScale;
    public static float vfxScale;
    public static float flyingBot1Scale;
    public static float flyingBot2Scale;
    public static float helicopterScale;
    public static float bigGuyScale;
    public static float fatGuyScale;
    public static float smallGuyScale;
    public static float humanTurretScale;
    public static float bombThrowerPlaneScale;
    public static float smasherPlaneScale;
    public static float policeJeepScale;
    public static float truckScale;
    public static float waveCompleteScale;
    public static float bugBossScale;
    public static float jumBossScale;
    public static float jumBossWaveScale;
    public static float motherSpawnerBossScale;
    public static float smallBugBotScale;
    public static float robotWithShieldScale;
    public static float tank1Scale;
    public static float tank2Scale;
    public static float tank3Scale;
    public static float tank4Scale;
    public static float tank5Scale;
    public static float jellyFishScale;
    public static float submarine1Scale;
    public static float submarine2Scale;
    public static float submarine3Scale;
    public static float parachuteScale;
    public static float powerUpScale;
    public static float playerScale;
    public static float ninjaRoboScale;
    public static float aerialAIScale;
    public static float mothertankBossScale;
    public static float smasherScale;
    public static float dancingBotScale;
    public static float crawlerScale;
    public static float switchScale;
    public static float giantRoboBossScale;
    public static float wallTurretScale;
    public static float waterMineScale;
    public static float sensorBombScale;
    public static float motherbotScale;
    public static float runningBombScale;
    public static float antBossScale;
    public static float airStrikePlaneScale;
    public static float explosiveObjectScale;
    public static float armyTruckScale;
    public static float playerDroneScale;
    public static float directionScale;
    public static float laserNodeScale;
    public static float platformScale;
    public static float collapsingPlatformScale;
    public static float raftPlatformScale;
    public static float machineGunScale;
    public static float crawlerBotScale;
    public static float directionPointerScale;
    public static float wallCrawlerBossScale;
    public static float formationAttackScale;
    public static float ariesBossScale;
    public static float scorpioBossScale;
    public static float sagittariusBossScale;
    public static float geminiBossScale;
    public static float zodiacBossScale;
    public static float wallMachineBossScale;
    public static float wallMachineBossSpawnerScale;
    public static float wallMachineBossWeakSpotScale;
    public static float komodoBossScale;
    public static float dropPodScale;
    public static float bombSiteScale;
    public static float formationBlastScale;
    public static float tutorialSceneScale;
    public static float tutorialPanelScale;
    public static float watchScale;
    /**
     * These are the GUI variants, chosen by the forGui or switchToGuiVfxScale flags of
     * loadBullets, loadVfx, loadAdditiveVfx and loadSmokeVfx. clearReferences leaves both of them
     * untouched.
     */
    public static float bulletsGuiScale;
    public static float vfxGuiScale;

    /**
     * fireTrailFrames is filled by loadBullets after the trails atlas loads; armTrailFrames and
     * trailFrames are filled by loadTrailFrames. disposeAll releases fireTrailFrames through
     * SpriteFrame.disposeFrames and the two trail arrays through Disposal.disposeFrames.
     */
    public static SpriteFrame[] fireTrailFrames;
    public static SpriteFrame[] armTrailFrames;
    public static SpriteFrame[] trailFrames;
    /**
     * disposeAll releases spareFrames1 to spareFrames8 with SpriteFrame.disposeFrames and nulls
     * each one. clearReferences nulls all eight without releasing them.
     */
    public static SpriteFrame[] spareFrames1;
    public static SpriteFrame[] spareFrames2;
    public static SpriteFrame[] spareFrames3;
    public static SpriteFrame[] spareFrames4;
    public static SpriteFrame[] spareFrames5;
    public static SpriteFrame[] spareFrames6;
    public static SpriteFrame[] spareFrames7;
    public static SpriteFrame[] spareFrames8;

    /**
     * Shared by loadPlayerSkeleton, loadPlayerAirSkeleton and loadPlayerWaterSkeleton. Whichever
     * of them succeeds first fixes which skeleton variant is held. The others then leave it alone
     * until disposePlayerSkeleton, disposeAll or clearReferences clears the field.
     */
    public static SkeletonResources playerSkeleton;
    /**
     * Loaded at a fixed 0.1 scale by the air and water player loaders, not from playerScale.
     * disposeAll releases it; disposePlayerSkeleton does not.
     */
    public static SkeletonResources crGunSkeleton;
    public static SkeletonResources waveHudSkeleton;
    public static SkeletonResources redScreenSkeleton;
    public static SkeletonResources warningScreenSkeleton;
    public static SkeletonResources tank1Skeleton;
    public static SkeletonResources tank2Skeleton;
    public static SkeletonResources tank3Skeleton;
    public static SkeletonResources tank4Skeleton;
    public static SkeletonResources tank5Skeleton;
    public static SkeletonResources helicopterSkeleton;
    public static SkeletonResources jellyFishSkeleton;
    public static SkeletonResources submarine1Skeleton;
    public static SkeletonResources submarine2Skeleton;
    public static SkeletonResources submarine3Skeleton;
    public static SkeletonResources machineGunSkeleton;
    /**
     * Replaced on every loadBullets call, using the GUI or gameplay bullet scale depending on that
     * call's argument.
     */
    public static SkeletonResources enemyBulletsSkeleton;
    /**
     * Built once by loadWatch with watchScale. If construction throws, the error is logged and the
     * field stays null, so a later call tries again.
     */
    public static SkeletonResources watchSkeleton;
    public static SkeletonResources fireVfxSkeleton;
    public static SkeletonResources additiveVfxSkeleton;
    public static SkeletonResources vfxSkeleton;
    public static SkeletonResources smokeVfxSkeleton;
    public static SkeletonResources sideMissionSkeleton;
    public static SkeletonResources powerUpSkeleton;
    public static SkeletonResources jumBossWaveSkeleton;
    public static SkeletonResources motherBotSkeleton;
    public static SkeletonResources switchSkeleton;
    public static SkeletonResources heavyDroneSkeleton;
    public static SkeletonResources chaserDroneSkeleton;
    public static SkeletonResources machineGunDroneSkeleton;
    public static SkeletonResources alternateMachineGunDroneSkeleton;
    public static SkeletonResources dropPodSkeleton;
    public static SkeletonResources laserNodeSkeleton;
    public static SkeletonResources bombSiteSkeleton;
    public static SkeletonResources quickShopSkeleton;
    public static SkeletonResources parachuteSkeleton;
    public static SkeletonResources airStrikerSkeleton;
    public static SkeletonResources tutorialPanelSkeleton;
    public static SkeletonResources tutorialSceneSkeleton;
    public static SkeletonResources armyTruckSkeleton;
    public static SkeletonResources directionSkeleton;
    public static SkeletonResources levelSelectLayoutSkeleton;
    public static SkeletonResources pauseScreenSkeleton;
    public static SkeletonResources levelSelectPaletteSkeleton;
    public static SkeletonResources shakeSkeleton;
    public static SkeletonResources shotGunBulletsSkeleton;
    public static SkeletonResources levelSelectSkeleton;
    public static SkeletonResources shipSelectScreenSkeleton;
    public static SkeletonResources airStrikeSkeleton;
    public static SkeletonResources boostersSkeleton;
    public static SkeletonResources boosterVfxSkeleton;
    public static SkeletonResources droneSkeleton;
    public static SkeletonResources levelClearSkeleton;
    public static SkeletonResources levelClearLeaderboardSkeleton;
    public static SkeletonResources victoryDefeatedSkeleton;
    public static SkeletonResources trailSkeleton;
    public static SkeletonResources planeSelectorSkeleton;
    public static SkeletonResources buttonsSkeleton;
    public static SkeletonResources cloudSyncSkeleton;

    /**
     * spareSkeleton4 receives the player bullet skeleton in loadBullets. disposeAll releases the
     * spare skeletons one by one. clearReferences nulls each of them except spareSkeleton41,
     * spareSkeleton43 and those from 56 to 75.
     */
    public static SkeletonResources spareSkeleton1;
    public static SkeletonResources spareSkeleton2;
    public static SkeletonResources spareSkeleton3;
    public static SkeletonResources spareSkeleton4;
    public static SkeletonResources spareSkeleton5;
    public static SkeletonResources spareSkeleton6;
    public static SkeletonResources spareSkeleton7;
    public static SkeletonResources spareSkeleton8;
    public static SkeletonResources spareSkeleton9;
    public static SkeletonResources spareSkeleton10;
    public static SkeletonResources spareSkeleton11;
    public static SkeletonResources spareSkeleton12;
    public static SkeletonResources spareSkeleton13;
    public static SkeletonResources spareSkeleton14;
    public static SkeletonResources spareSkeleton15;
    public static SkeletonResources spareSkeleton16;
    public static SkeletonResources spareSkeleton17;
    public static SkeletonResources spareSkeleton18;
    public static SkeletonResources spareSkeleton19;
    public static SkeletonResources spareSkeleton20;
    public static SkeletonResources spareSkeleton21;
    public static SkeletonResources spareSkeleton22;
    public static SkeletonResources spareSkeleton23;
    public static SkeletonResources spareSkeleton24;
    public static SkeletonResources spareSkeleton25;
    public static SkeletonResources spareSkeleton26;
    public static SkeletonResources spareSkeleton27;
    public static SkeletonResources spareSkeleton28;
    public static SkeletonResources spareSkeleton29;
    public static SkeletonResources spareSkeleton30;
    public static SkeletonResources spareSkeleton31;
    public static SkeletonResources spareSkeleton32;
    public static SkeletonResources spareSkeleton33;
    public static SkeletonResources spareSkeleton34;
    public static SkeletonResources spareSkeleton35;
    public static SkeletonResources spareSkeleton36;
    public static SkeletonResources spareSkeleton37;
    public static SkeletonResources spareSkeleton38;
    public static SkeletonResources spareSkeleton39;
    public static SkeletonResources spareSkeleton40;
    public static SkeletonResources spareSkeleton41;
    public static SkeletonResources spareSkeleton42;
    public static SkeletonResources spareSkeleton43;
    public static SkeletonResources spareSkeleton44;
    public static SkeletonResources spareSkeleton45;
    public static SkeletonResources spareSkeleton46;
    public static SkeletonResources spareSkeleton47;
    public static SkeletonResources spareSkeleton48;
    public static SkeletonResources spareSkeleton49;
    public static SkeletonResources spareSkeleton50;
    public static SkeletonResources spareSkeleton51;
    public static SkeletonResources spareSkeleton52;
    public static SkeletonResources spareSkeleton53;
    public static SkeletonResources spareSkeleton54;
    public static SkeletonResources spareSkeleton55;
    public static SkeletonResources spareSkeleton56;
    public static SkeletonResources spareSkeleton57;
    public static SkeletonResources spareSkeleton58;
    public static SkeletonResources spareSkeleton59;
    public static SkeletonResources spareSkeleton60;
    public static SkeletonResources spareSkeleton61;
    public static SkeletonResources spareSkeleton62;
    public static SkeletonResources spareSkeleton63;
    public static SkeletonResources spareSkeleton64;
    public static SkeletonResources spareSkeleton65;
    public static SkeletonResources spareSkeleton66;
    public static SkeletonResources spareSkeleton67;
    public static SkeletonResources spareSkeleton68;
    public static SkeletonResources spareSkeleton69;
    public static SkeletonResources spareSkeleton70;
    public static SkeletonResources spareSkeleton71;
    public static SkeletonResources spareSkeleton72;
    public static SkeletonResources spareSkeleton73;
    public static SkeletonResources spareSkeleton74;
    public static SkeletonResources spareSkeleton75;

    /**
     * Health bar pieces created together by loadSmallHealthBar; disposeAll disposes and nulls all
     * three.
     */
    public static Bitmap smallBarBitmap;
    public static Bitmap smallFillBitmap;
    public static Bitmap smallBarOutlineBitmap;
    public static Bitmap bubblesBitmap;
    /**
     * Currency icons taken from GUIData.getStoreItemBitmap by loadCurrencyIcons.
     * clearCurrencyIcons and clearReferences only drop the references, while disposeAll calls
     * dispose on them.
     */
    public static Bitmap usdIconBitmap;
    public static Bitmap rcIconBitmap;
    public static Bitmap pcIconBitmap;
    public static Bitmap timeIconBitmap;
    /**
     * Rate-us widgets for the level clear screen. Each is created only while its own field is
     * null, except submitPressedBitmap, which is created together with submitBitmap under the
     * submitBitmap check.
     */
    public static Bitmap submitBitmap;
    public static Bitmap submitPressedBitmap;
    public static Bitmap rateUsBaseBitmap;
    public static Bitmap reviewFullBitmap;
    public static Bitmap reviewEmptyBitmap;
    public static Bitmap redTickBitmap;
    public static Bitmap crossBitmap;
    /**
     * Loaded with packing switched off by whichever of loadGuiAssets or loadGameplayAssets runs
     * first, then reused by the other.
     */
    public static Bitmap droneBulletBitmap;
    /**
     * Created by loadNoAds, which loadGuiAssets calls. clearReferences nulls it without disposing
     * it.
     */
    public static Bitmap noAdsBitmap;

    // booster bitmaps
    public static Bitmap greenBoosterBitmap;
    public static Bitmap greyBoosterBitmap;
    public static Bitmap orangeBoosterBitmap;
    /**
     * These icons are created together by loadBoosters under a single check on airStrikeBitmap and
     * looked up by name through getBoosterBitmap.
     */
    public static Bitmap airStrikeBitmap;
    public static Bitmap magnetBitmap;
    public static Bitmap laserBitmap;
    public static Bitmap droneBitmap;
    public static Bitmap shieldBitmap;
    public static Bitmap healthBitmap;
    public static Bitmap spawnerBitmap;
    public static Bitmap fillBitmap;

    /**
     * spareBitmap15 to 17 are filled by loadPauseScreen. spareBitmap33 to 47 are released as a
     * group by disposeLooseBitmaps and 48 to 61 by disposeExtraBitmaps. The rest are disposed one
     * at a time in disposeAll.
     */
    public static Bitmap spareBitmap1;
    public static Bitmap spareBitmap2;
    public static Bitmap spareBitmap3;
    public static Bitmap spareBitmap4;
    public static Bitmap spareBitmap5;
    public static Bitmap spareBitmap6;
    public static Bitmap spareBitmap7;
    public static Bitmap spareBitmap8;
    public static Bitmap spareBitmap9;
    public static Bitmap spareBitmap10;
    public static Bitmap spareBitmap11;
    public static Bitmap spareBitmap12;
    public static Bitmap spareBitmap13;
    public static Bitmap spareBitmap14;
    public static Bitmap spareBitmap15;
    public static Bitmap spareBitmap16;
    public static Bitmap spareBitmap17;
    public static Bitmap spareBitmap18;
    public static Bitmap spareBitmap19;
    public static Bitmap spareBitmap20;
    public static Bitmap spareBitmap21;
    public static Bitmap spareBitmap22;
    public static Bitmap spareBitmap23;
    public static Bitmap spareBitmap24;
    public static Bitmap spareBitmap25;
    public static Bitmap spareBitmap26;
    public static Bitmap spareBitmap27;
    public static Bitmap spareBitmap28;
    public static Bitmap spareBitmap29;
    public static Bitmap spareBitmap30;
    public static Bitmap spareBitmap31;
    public static Bitmap spareBitmap32;
    public static Bitmap spareBitmap33;
    public static Bitmap spareBitmap34;
    public static Bitmap spareBitmap35;
    public static Bitmap spareBitmap36;
    public static Bitmap spareBitmap37;
    public static Bitmap spareBitmap38;
    public static Bitmap spareBitmap39;
    public static Bitmap spareBitmap40;
    public static Bitmap spareBitmap41;
    public static Bitmap spareBitmap42;
    public static Bitmap spareBitmap43;
    public static Bitmap spareBitmap44;
    public static Bitmap spareBitmap45;
    public static Bitmap spareBitmap46;
    public static Bitmap spareBitmap47;
    public static Bitmap spareBitmap48;
    public static Bitmap spareBitmap49;
    public static Bitmap spareBitmap50;
    public static Bitmap spareBitmap51;
    public static Bitmap spareBitmap52;
    public static Bitmap spareBitmap53;
    public static Bitmap spareBitmap54;
    public static Bitmap spareBitmap55;
    public static Bitmap spareBitmap56;
    public static Bitmap spareBitmap57;
    public static Bitmap spareBitmap58;
    public static Bitmap spareBitmap59;
    public static Bitmap spareBitmap60;
    public static Bitmap spareBitmap61;
    public static Bitmap spareBitmap62;
    public static Bitmap spareBitmap63;
    public static Bitmap spareBitmap64;
    public static Bitmap spareBitmap65;
    public static Bitmap spareBitmap66;
    public static Bitmap spareBitmap67;
    public static Bitmap spareBitmap68;
    public static Bitmap spareBitmap69;
    public static Bitmap spareBitmap70;
    public static Bitmap spareBitmap71;
    public static Bitmap spareBitmap72;
    public static Bitmap spareBitmap73;
    public static Bitmap spareBitmap74;
    public static Bitmap spareBitmap75;
    public static Bitmap spareBitmap76;
    public static Bitmap spareBitmap77;
    public static Bitmap spareBitmap78;
    public static Bitmap spareBitmap79;

    public boolean active = false;


    /**
     * Loads what the menus need, using the GUI scale variants for bullets, VFX and additive VFX.
     * The VFX loaders skip a non-null skeleton, so calling this before loadGameplayAssets leaves
     * the GUI-scaled VFX in place for gameplay until disposeAll clears them. The bullet skeletons,
     * by contrast, are rebuilt at gameplay scale by loadGameplayAssets.
     */
    public static void loadGuiAssets()
    {
        loadTrailFrames();
        loadNoAds();
        loadBullets(true);
        loadVfx(true);
        loadAdditiveVfx(true);
        // loadFireVfx has no GUI flag and always builds with the gameplay vfxScale, even on this
        // menu path.
        loadFireVfx();
        loadDirection();
        // Packing is switched off only around the drone bullet bitmap and restored straight after.
        // Everything above it in this method loads under whatever packing mode was current on
        // entry.
        Bitmap.setPacking(Bitmap.Packing.NONE);

        if (droneBulletBitmap == null)
            droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }

    /**
     * Builds the white font once, with packing switched off in the same way as the other unpacked
     * single assets.
     */
    public static void loadWhiteFont()
    {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {
            if (whiteFont==null)
                whiteFont = new GameFont("fonts/white/White");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Placed after the catch so packing is restored even when the font throws IOException. In
        // that case whiteFont stays null and the next call tries again.
        Bitmap.resetPacking();


    }

    /**
     * Creates the three small health bar bitmaps. disposeAll later disposes and nulls each of
     * them.
     */
    public static void loadSmallHealthBar() {
        if (spareBitmap10 == null) {
            smallBarBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar.png");
            smallFillBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallFill.png");
            smallBarOutlineBitmap = new Bitmap("Images/GUI/HealthBar/SmallNormal/smallBar_outline.png");
        }
    }

    /**
     * Uses playerDroneScale, which loadScales reads from the playerDrone key, so loadScales must
     * have run first. The chaser and machine-gun drone loaders follow the same rule.
     */
    public static void loadHeavyDrone() {
        if (heavyDroneSkeleton == null) {
            heavyDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Heavy", playerDroneScale);
        }
    }

    /**
     * Builds both laser maps in one pass, guarded only by laserAnimations; once that map is
     * non-null, later calls do nothing, even if some entries failed. Paths come from the extracted
     * asset bundle folder when it exists, otherwise from the internal assets.
     */
    public static void loadLasers() {
        if (laserAnimations==null)
        {
            laserAnimations=new DictionaryKeyValue();
            // Per-laser frame timing, keyed by the same last path segment that the map keys use. A
            // laser missing from this CSV gets 150.
            DictionaryKeyValue keys = LoadResources.loadKeyValues("Configs/GameObjects/Bullets/laserAnimSpeeds.csv");
            ArrayList<String> paths = new ArrayList<String>();

            // With isAssets true the extension is stripped, so a file Images/lasers/animated/a.png
            // is collected as Images/lasers/animated/a, which is what SpriteFrame.loadFrames
            // receives below.
            collectAssetPaths("Images/lasers/animated", paths, true);

            for (int i = 0; i < paths.size(); i++) {

                FrameAnimation spareFrameAnim = new FrameAnimation(null);

                try {
                    SpriteFrame[] frames = SpriteFrame.loadFrames(paths.get(i));
                    for (int j = 0; j < frames.length; j++) {
                        frames[j].image.setWrap(1, 0);
                    }
                    // Worked example: the collected path Images/lasers/animated/a splits into four
                    // parts, so the key is a. If the CSV maps a to 80, the frames are added with
                    // 80; otherwise they get 150. A CSV value that is not an integer makes
                    // Integer.parseInt throw NumberFormatException, which this catch does not
                    // handle, so the method stops with laserAnimations already non-null.
                    String parts[] = paths.get(i).split("/");
                    spareFrameAnim.addFrames(frames,(keys.get(parts[parts.length-1])!=null)? Integer.parseInt((String) keys.get(parts[parts.length-1])):150);
                    laserAnimations.put(parts[parts.length-1],spareFrameAnim);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Created fresh here, so it is rebuilt only together with laserAnimations.
            laserAnticipations=new DictionaryKeyValue();

            ArrayList<String> paths2 = new ArrayList<String>();

            // With isAssets false the extension is kept, so Images/lasers/anticipations/b.png
            // becomes the key b.png. This differs from the extensionless laser animation keys.
            collectAssetPaths("Images/lasers/anticipations", paths2, false);

            for (int i = 0; i < paths2.size(); i++) {
                String parts[] = paths2.get(i).split("/");
                Bitmap bitmap=new Bitmap(paths2.get(i));
                laserAnticipations.put(parts[parts.length-1],bitmap);
            }
        }
    }

    /**
     * Builds with laserNodeScale, which stays 0 until loadScales reads the laserNodeScale key.
     */
    public static void loadLaserNode() {
        if (laserNodeSkeleton == null) {
            laserNodeSkeleton = new SkeletonResources("Images/GameObjects/laserNode", laserNodeScale);
        }
    }

    /**
     * The three screen skeletons are rebuilt on every call without a null check, replacing
     * whatever the fields held. Only the rate-us bitmaps are created once and then reused across
     * calls.
     */
    public static void loadLevelClearScreen() {
        levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1);
        levelClearLeaderboardSkeleton = new SkeletonResources("Images/GUI/LevelClearScreenLeaderboard/", 1);
        victoryDefeatedSkeleton = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/", 1);
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Same as loadLevelClearScreen, except that the level clear skeleton comes from the
     * levelClearLeader_skeleton subfolder when loadLeaderboard is true. The leaderboard and
     * victory skeletons and the rate-us bitmaps are handled identically.
     */
    public static void loadLevelClearScreenLayout(boolean loadLeaderboard) {
        if (!loadLeaderboard)
            levelClearSkeleton = new SkeletonResources("Images/GUI/LevelClearScreen/", 1);
        else
            levelClearSkeleton=new SkeletonResources("Images/GUI/LevelClearScreen/levelClearLeader_skeleton", 1);
        levelClearLeaderboardSkeleton = new SkeletonResources("Images/GUI/LevelClearScreenLeaderboard/", 1);
        victoryDefeatedSkeleton = new SkeletonResources("Images/GUI/VictoryDefeatedAnim/", 1);
        if (reviewEmptyBitmap == null) {
            reviewEmptyBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewEmpty.png");
        }
        if (reviewFullBitmap == null) {
            reviewFullBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/reviewFull.png");
        }
        if (rateUsBaseBitmap == null) {
            rateUsBaseBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/base.png");
        }
        if (submitBitmap == null) {
            submitBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submit.png");
            submitPressedBitmap = new Bitmap("Images/GUI/LevelClearScreen/rateUs/submitPressed.png");
        }
    }

    /**
     * Rebuilds both level select skeletons on every call, at scale 1; disposeAll releases and
     * nulls them.
     */
    public static void loadLevelSelect() {
        levelSelectSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect", 1);
        levelSelectPaletteSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/pallette", 1);
    }

    /**
     * The alternate skeleton is created under the same check as the main one, so both exist or
     * neither does. disposeAll releases them together, both at playerDroneScale.
     */
    public static void loadMachineGunDrone() {
        if (machineGunDroneSkeleton == null) {
            machineGunDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/MG", playerDroneScale);
            alternateMachineGunDroneSkeleton=new SkeletonResources("Images/GameObjects/Player/Drones/MG/alternate", playerDroneScale);
        }
    }

    /**
     * Uses machineGunScale from the machineGunScale key. clearReferences resets that scale to 0,
     * so loadScales has to run again before a rebuild.
     */
    public static void loadMachineGun() {
        if (machineGunSkeleton == null) {
            machineGunSkeleton = new SkeletonResources("Images/GameObjects/Player/MachineGun", machineGunScale);
        }
    }

    /**
     * The layout skeleton uses defaultScale, which is 1 unless something else sets it. The red
     * tick bitmap has its own check, so it survives a layout rebuild.
     */
    public static void loadLevelSelectLayout() {
        if (levelSelectLayoutSkeleton == null) {
            levelSelectLayoutSkeleton = new SkeletonResources("Images/GUI/viewLevelSelect/", defaultScale);
        }
        if (redTickBitmap == null) {
            redTickBitmap = new Bitmap("Images/GUI/viewLevelSelect/redTick");
        }
    }

    /**
     * Called from loadGuiAssets; the bitmap is created only once until disposeAll or
     * clearReferences nulls it.
     */
    public static void loadNoAds() {
        if (noAdsBitmap == null) {
            noAdsBitmap = new Bitmap("Images/GUI/NoAds.png");
        }
    }

    /**
     * Uses parachuteScale, which is 0 until loadScales reads the parachuteScale key.
     */
    public static void loadParachute() {
        if (parachuteSkeleton == null) {
            parachuteSkeleton = new SkeletonResources("Images/GameObjects/Parachute/", parachuteScale);
        }
    }

    /**
     * The skeleton and the three controls bitmaps have separate checks. The bitmaps are guarded
     * only by spareBitmap15, so spareBitmap16 and 17 are created alongside it.
     */
    public static void loadPauseScreen() {
        if (pauseScreenSkeleton == null) {
            pauseScreenSkeleton = new SkeletonResources("Images/GUI/PauseScreen/skeleton/", 1);
        }
        // The controls screen's back and pause buttons and its hint.
        if (spareBitmap15 == null) {
            spareBitmap15 = new Bitmap("Images/GUI/PauseScreen/controlsBack");
            spareBitmap16 = new Bitmap("Images/GUI/PauseScreen/controlsPause");
            spareBitmap17 = new Bitmap("Images/GUI/PauseScreen/controlsHint");
        }
    }

    /**
     * Builds the player skeleton from the skel/max_air folder of the current skin while reusing
     * that skin's root atlas, then also loads the gun skeleton. The player ID from PlayerProfile
     * picks the skin folder at call time, so a skin change takes effect only after playerSkeleton
     * has been cleared.
     */
    public static void loadPlayerAirSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId()  + "/skeleton.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            // The scale is set before readSkeletonData because Spine's SkeletonBinary applies it
            // while reading. Changing it afterwards would not affect SkeletonData that has already
            // been built.
            skeletonBinary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skel/max_air/";
            // When the skeleton file is not available from the asset bundles, the method returns
            // with playerSkeleton still null, so a later call retries. The gun skeleton below is
            // also skipped in that case.
            if(AssetsBundleManager.isBundleUnavailable(skeletonPath + "/skeleton.skel"))
            {
                return;
            }
            SkeletonData skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Same steps as the air variant, but it reads the skeleton from the skin's root folder and
     * loads no gun skeleton.
     */
    public static void loadPlayerSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skeleton.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/";
            if(AssetsBundleManager.isBundleUnavailable(skeletonPath + "/skeleton.skel"))
            {
                return;
            }
            SkeletonData skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
    }

    /**
     * Same steps as the air variant, reading from skel/max_water. All three variants write
     * playerSkeleton, so this builds nothing new if another variant already filled it.
     */
    public static void loadPlayerWaterSkeleton() {
        if (playerSkeleton == null) {
            Debug.logInfo("Loading loadPlayerSkeleton");
            float scale = playerScale;
            TextureAtlas atlas = Bitmap.loadTextureAtlas("Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId()  + "/skeleton.atlas");
            SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
            skeletonBinary.setScale(scale);
            String skeletonPath = "Images/GameObjects/Player/Skin/" + PlayerProfile.getPlayerId() + "/skel/max_water/";
            if(AssetsBundleManager.isBundleUnavailable(skeletonPath + "/skeleton.skel"))
            {
                return;
            }
            SkeletonData skeletonData = skeletonBinary.readSkeletonData(AssetsBundleManager.getBundleFile(skeletonPath + "/skeleton.skel"));
            playerSkeleton = new SkeletonResources(atlas, skeletonData);
        }
        if (crGunSkeleton == null) {
            crGunSkeleton = new SkeletonResources("Images/GameObjects/Player/guns/animated/CR_Gun", 0.1f);
        }
    }

    /**
     * Uses powerUpScale; powerUpGuiScale is a separate field filled from its own key.
     */
    public static void loadPowerUp() {
        if (powerUpSkeleton == null) {
            powerUpSkeleton = new SkeletonResources("Images/GameObjects/PowerUp/", powerUpScale);
        }
    }

    /**
     * crossBitmap is created inside the quick shop check, so it is rebuilt only when
     * quickShopSkeleton is null. disposeAll releases both.
     */
    public static void loadQuickShop() {
        if (quickShopSkeleton == null) {
            crossBitmap = new Bitmap("Images/GUI/quickShop/cross.png");
            quickShopSkeleton = new SkeletonResources("Images/GUI/quickShop", 1);
        }
    }

    /**
     * Uses a fixed 0.67 scale, independent of the scale config.
     */
    public static void loadRedScreen() {
        if (redScreenSkeleton == null) {
            redScreenSkeleton = new SkeletonResources("Images/GUI/Red_screen_image/redScreen/", 0.67f);
        }
    }

    /**
     * Uses a fixed 0.7 scale, independent of the scale config.
     */
    public static void loadCloudSync() {
        if (cloudSyncSkeleton == null) {
            cloudSyncSkeleton = new SkeletonResources("Images/GUI/SaveYourProgressScreen/cloudSync_skeleton", 0.7f);
        }
    }

    /**
     * Reads the config through LoadResources.loadKeyValues and copies known keys into the scale
     * fields. A missing key leaves that field at its current value, which is 0 at start or after
     * clearReferences. A value that is not a number makes Float.parseFloat throw
     * NumberFormatException, leaving every later field unread. Values are cast to String, so the
     * map must hold strings.
     */
    public static void loadScales(String config) {
        configValues = LoadResources.loadKeyValues(config);
        // Worked example: a config entry tutorialSceneScale with value 0.5 passes containsKey and
        // sets tutorialSceneScale to 0.5f. Without that entry, the field is not touched at all.
        if (configValues.containsKey("tutorialSceneScale"))
            tutorialSceneScale = Float.parseFloat((String) configValues.get("tutorialSceneScale"));

        if (configValues.containsKey("tutorialPanelScale"))
            tutorialPanelScale = Float.parseFloat((String) configValues.get("tutorialPanelScale"));

        if (configValues.containsKey("watchScale"))
            watchScale = Float.parseFloat((String) configValues.get("watchScale"));

        if (configValues.containsKey("bigGuyScale"))
            bigGuyScale = Float.parseFloat((String) configValues.get("bigGuyScale"));

        if (configValues.containsKey("fatGuyScale"))
            fatGuyScale = Float.parseFloat((String) configValues.get("fatGuyScale"));

        if (configValues.containsKey("smallGuyScale"))
            smallGuyScale = Float.parseFloat((String) configValues.get("smallGuyScale"));

        if (configValues.containsKey("humanTurretScale"))
            humanTurretScale = Float.parseFloat((String) configValues.get("humanTurretScale"));

        // Key and field names differ here: bombThrowerPlane fills bombThrowerPlaneScale, and
        // smasherPlane fills smasherPlaneScale.
        if (configValues.containsKey("bombThrowerPlane"))
            bombThrowerPlaneScale = Float.parseFloat((String) configValues.get("bombThrowerPlane"));

        if (configValues.containsKey("smasherPlane"))
            smasherPlaneScale = Float.parseFloat((String) configValues.get("smasherPlane"));

        if (configValues.containsKey("flyingBot1Scale"))
            flyingBot1Scale = Float.parseFloat((String) configValues.get("flyingBot1Scale"));

        if (configValues.containsKey("flyingBot2Scale"))
            flyingBot2Scale = Float.parseFloat((String) configValues.get("flyingBot2Scale"));

        if (configValues.containsKey("wallTurretScale"))
            wallTurretScale = Float.parseFloat((String) configValues.get("wallTurretScale"));


        if (configValues.containsKey("tank1Scale"))
            tank1Scale = Float.parseFloat((String) configValues.get("tank1Scale"));

        if (configValues.containsKey("tank2Scale"))
            tank2Scale = Float.parseFloat((String) configValues.get("tank2Scale"));

        if (configValues.containsKey("tank3Scale"))
            tank3Scale = Float.parseFloat((String) configValues.get("tank3Scale"));

        if (configValues.containsKey("tank4Scale"))
            tank4Scale = Float.parseFloat((String) configValues.get("tank4Scale"));

        if (configValues.containsKey("tank5Scale"))
            tank5Scale = Float.parseFloat((String) configValues.get("tank5Scale"));

        if (configValues.containsKey("bulletsScale"))
            bulletsScale = Float.parseFloat((String) configValues.get("bulletsScale"));

        // The GUI keys are spelled differently from their fields: powerUpGUIScale, bulletsGUIScale
        // and vfxScaleGUI fill powerUpGuiScale, bulletsGuiScale and vfxGuiScale.
        if (configValues.containsKey("powerUpGUIScale"))
            powerUpGuiScale = Float.parseFloat((String) configValues.get("powerUpGUIScale"));

        if (configValues.containsKey("shotGunBulletScale"))
            shotGunBulletScale = Float.parseFloat((String) configValues.get("shotGunBulletScale"));

        if (configValues.containsKey("bulletsGUIScale"))
            bulletsGuiScale = Float.parseFloat((String) configValues.get("bulletsGUIScale"));

        if (configValues.containsKey("vfxScaleGUI"))
            vfxGuiScale = Float.parseFloat((String) configValues.get("vfxScaleGUI"));

        if (configValues.containsKey("formationBlastScale"))
            formationBlastScale = Float.parseFloat((String) configValues.get("formationBlastScale"));

        if (configValues.containsKey("policeJeepScale"))
            policeJeepScale = Float.parseFloat((String) configValues.get("policeJeepScale"));

        if (configValues.containsKey("truckScale"))
            truckScale = Float.parseFloat((String) configValues.get("truckScale"));

        if (configValues.containsKey("waveCompleteScale"))
            waveCompleteScale = Float.parseFloat((String) configValues.get("waveCompleteScale"));

        if (configValues.containsKey("armyTruckScale"))
            armyTruckScale = Float.parseFloat((String) configValues.get("armyTruckScale"));

        if (configValues.containsKey("helicopterScale"))
            helicopterScale = Float.parseFloat((String) configValues.get("helicopterScale"));

        if (configValues.containsKey("smallBugBotScale"))
            smallBugBotScale = Float.parseFloat((String) configValues.get("smallBugBotScale"));

        if (configValues.containsKey("robotWithShieldScale"))
            robotWithShieldScale = Float.parseFloat((String) configValues.get("robotWithShieldScale"));

        if (configValues.containsKey("jellyFishScale"))
            jellyFishScale = Float.parseFloat((String) configValues.get("jellyFishScale"));

        if (configValues.containsKey("submarine1Scale"))
            submarine1Scale = Float.parseFloat((String) configValues.get("submarine1Scale"));

        if (configValues.containsKey("submarine2Scale"))
            submarine2Scale = Float.parseFloat((String) configValues.get("submarine2Scale"));

        if (configValues.containsKey("submarine3Scale"))
            submarine3Scale = Float.parseFloat((String) configValues.get("submarine3Scale"));

        if (configValues.containsKey("vfxScale"))
            vfxScale = Float.parseFloat((String) configValues.get("vfxScale"));

        if (configValues.containsKey("waterMineScale"))
            waterMineScale = Float.parseFloat((String) configValues.get("waterMineScale"));

        if (configValues.containsKey("sensorBombScale"))
            sensorBombScale = Float.parseFloat((String) configValues.get("sensorBombScale"));

        if (configValues.containsKey("bugBossScale"))
            bugBossScale = Float.parseFloat((String) configValues.get("bugBossScale"));

        if (configValues.containsKey("jumBossScale"))
            jumBossScale = Float.parseFloat((String) configValues.get("jumBossScale"));

        if (configValues.containsKey("jumBossWaveScale"))
            jumBossWaveScale = Float.parseFloat((String) configValues.get("jumBossWaveScale"));

        if (configValues.containsKey("ninjaRoboScale"))
            ninjaRoboScale = Float.parseFloat((String) configValues.get("ninjaRoboScale"));

        if (configValues.containsKey("motherSpawnerBossScale"))
            motherSpawnerBossScale = Float.parseFloat((String) configValues.get("motherSpawnerBossScale"));

        if (configValues.containsKey("parachuteScale"))
            parachuteScale = Float.parseFloat((String) configValues.get("parachuteScale"));

        // The three player skeleton loaders read playerScale when they build the skeleton, so they
        // must run after this.
        if (configValues.containsKey("playerScale"))
            playerScale = Float.parseFloat((String) configValues.get("playerScale"));

        if (configValues.containsKey("powerUpScale"))
            powerUpScale = Float.parseFloat((String) configValues.get("powerUpScale"));

        if (configValues.containsKey("mothertankBossScale"))
            mothertankBossScale = Float.parseFloat((String) configValues.get("mothertankBossScale"));

        // The key is aerialAI, without the Scale suffix the field carries.
        if (configValues.containsKey("aerialAI"))
            aerialAIScale = Float.parseFloat((String) configValues.get("aerialAI"));

        if (configValues.containsKey("motherbotScale"))
            motherbotScale = Float.parseFloat((String) configValues.get("motherbotScale"));

        if (configValues.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat((String) configValues.get("runningBombScale"));

        if (configValues.containsKey("runningBombScale"))
            runningBombScale = Float.parseFloat((String) configValues.get("runningBombScale"));

        if (configValues.containsKey("antBossScale"))
            antBossScale = Float.parseFloat((String) configValues.get("antBossScale"));

        if (configValues.containsKey("smasherScale"))
            smasherScale = Float.parseFloat((String) configValues.get("smasherScale"));

        if (configValues.containsKey("airStrikePlaneScale"))
            airStrikePlaneScale = Float.parseFloat((String) configValues.get("airStrikePlaneScale"));

        if (configValues.containsKey("explosiveObjectScale"))
            explosiveObjectScale = Float.parseFloat((String) configValues.get("explosiveObjectScale"));

        if (configValues.containsKey("formationAttackScale"))
            formationAttackScale = Float.parseFloat((String) configValues.get("formationAttackScale"));

        // The key playerDrone feeds playerDroneScale, which the heavy, chaser and machine-gun
        // drone loaders use.
        if (configValues.containsKey("playerDrone"))
            playerDroneScale = Float.parseFloat((String) configValues.get("playerDrone"));

        if (configValues.containsKey("dancingBotScale"))
            dancingBotScale = Float.parseFloat((String) configValues.get("dancingBotScale"));

        if (configValues.containsKey("switchScale"))
            switchScale = Float.parseFloat((String) configValues.get("switchScale"));

        if (configValues.containsKey("crawlerScale"))
            crawlerScale = Float.parseFloat((String) configValues.get("crawlerScale"));

        if (configValues.containsKey("directionScale"))
            directionScale = Float.parseFloat((String) configValues.get("directionScale"));

        if (configValues.containsKey("wallCrawlerBossScale"))
            wallCrawlerBossScale = Float.parseFloat((String) configValues.get("wallCrawlerBossScale"));

        if (configValues.containsKey("ariesBossScale"))
            ariesBossScale = Float.parseFloat((String) configValues.get("ariesBossScale"));

        if (configValues.containsKey("scorpioBossScale"))
            scorpioBossScale = Float.parseFloat((String) configValues.get("scorpioBossScale"));

        if (configValues.containsKey("sagittariusBossScale"))
            sagittariusBossScale = Float.parseFloat((String) configValues.get("sagittariusBossScale"));

        if (configValues.containsKey("geminiBossScale"))
            geminiBossScale = Float.parseFloat((String) configValues.get("geminiBossScale"));

        if (configValues.containsKey("zodiacBossScale"))
            zodiacBossScale = Float.parseFloat((String) configValues.get("zodiacBossScale"));

        if (configValues.containsKey("wallMachineBossScale"))
            wallMachineBossScale = Float.parseFloat((String) configValues.get("wallMachineBossScale"));

        if (configValues.containsKey("wallMachineBossSpawnerScale"))
            wallMachineBossSpawnerScale = Float.parseFloat((String) configValues.get("wallMachineBossSpawnerScale"));

        if (configValues.containsKey("wallMachineBossWeakSpotScale"))
            wallMachineBossWeakSpotScale = Float.parseFloat((String) configValues.get("wallMachineBossWeakSpotScale"));

        if (configValues.containsKey("komodoBossScale"))
            komodoBossScale = Float.parseFloat((String) configValues.get("komodoBossScale"));

        if (configValues.containsKey("komodoBossScale"))
            komodoBossScale = Float.parseFloat((String) configValues.get("komodoBossScale"));

        if (configValues.containsKey("giantRoboBossScale"))
            giantRoboBossScale = Float.parseFloat((String) configValues.get("giantRoboBossScale"));

        if (configValues.containsKey("laserNodeScale"))
            laserNodeScale = Float.parseFloat((String) configValues.get("laserNodeScale"));

        if (configValues.containsKey("platformScale"))
            platformScale = Float.parseFloat((String) configValues.get("platformScale"));

        if (configValues.containsKey("collapsingPlatformScale"))
            collapsingPlatformScale = Float.parseFloat((String) configValues.get("collapsingPlatformScale"));

        if (configValues.containsKey("raftPlatformScale"))
            raftPlatformScale = Float.parseFloat((String) configValues.get("raftPlatformScale"));

        if (configValues.containsKey("machineGunScale"))
            machineGunScale = Float.parseFloat((String) configValues.get("machineGunScale"));

        if (configValues.containsKey("crawlerBotScale"))
            crawlerBotScale = Float.parseFloat((String) configValues.get("crawlerBotScale"));

        if (configValues.containsKey("directionPointerScale"))
            directionPointerScale = Float.parseFloat((String) configValues.get("directionPointerScale"));

        if (configValues.containsKey("dropPodScale"))
            dropPodScale = Float.parseFloat((String) configValues.get("dropPodScale"));

        if (configValues.containsKey("bombSiteScale"))
            bombSiteScale = Float.parseFloat((String) configValues.get("bombSiteScale"));
    }

    public static void loadShakeSkeleton() {
        if (shakeSkeleton == null) {
            shakeSkeleton = new SkeletonResources("Images/GameObjects/enemies/shakeSkeleton", 1);
        }
    }

    /**
     * Uses shotGunBulletScale, which clearReferences does not reset, so a rebuild after
     * clearReferences keeps the last loaded value.
     */
    public static void loadShotGunBullets() {
        if (shotGunBulletsSkeleton == null) {
            shotGunBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/shotGunBullets",shotGunBulletScale);
        }
    }

    public static void loadSideMission() {
        if (sideMissionSkeleton == null) {
            sideMissionSkeleton = new SkeletonResources("Images/GUI/SideMission/", 1);
        }
    }

    /**
     * Disposes every resource it handles and sets each field to null, so the load methods' null
     * checks rebuild them on the next call. Fields are released one at a time in a fixed sequence;
     * only the cloud sync skeleton's dispose is wrapped, so any other dispose that throws ends the
     * method there. The laser maps are released last, with each entry deallocated or disposed
     * before its map is cleared.
     */
    public static void disposeAll() {
        // The field is nulled after the catch, so it is cleared whether or not dispose succeeded.
        try {
            if (cloudSyncSkeleton != null) {
                cloudSyncSkeleton.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cloudSyncSkeleton = null;
        if (buttonsSkeleton != null) {
            buttonsSkeleton.dispose();
        }
        buttonsSkeleton = null;
        // Parachute.sprite is only dereferenced here; no dispose call is made on it.
        Parachute.sprite = null;

        // The two group disposers release spareBitmap48 to 61 and spareBitmap33 to 47, and null
        // those fields.
        disposeExtraBitmaps();
        disposeLooseBitmaps();

        if (orangeBoosterBitmap != null) {
            orangeBoosterBitmap.dispose();
            orangeBoosterBitmap = null;
        }

        if (greenBoosterBitmap != null) {
            greenBoosterBitmap.dispose();
            greenBoosterBitmap = null;
        }

        if (greenBoosterBitmap != null) {
            greenBoosterBitmap.dispose();
            greenBoosterBitmap = null;
        }
        if (airStrikeBitmap != null) {
            airStrikeBitmap.dispose();
            airStrikeBitmap=null;
        }

        if (shieldBitmap != null) {
            shieldBitmap.dispose();
            shieldBitmap=null;
        }
        if (laserBitmap != null) {
            laserBitmap.dispose();
            laserBitmap=null;
        }
        if (droneBitmap != null) {
            droneBitmap.dispose();
            droneBitmap=null;
        }
        if (fillBitmap != null) {
            fillBitmap.dispose();
            fillBitmap=null;
        }

        if (healthBitmap != null) {
            healthBitmap.dispose();
            healthBitmap=null;
        }

        if (spawnerBitmap != null) {
            spawnerBitmap.dispose();
            spawnerBitmap=null;
        }
        if (magnetBitmap != null) {
            magnetBitmap.dispose();
            magnetBitmap=null;
        }
        if (fireTrailFrames != null) {
            SpriteFrame.disposeFrames(fireTrailFrames);
        }

        fireTrailFrames = null;

        if (trailSkeleton != null) {
            trailSkeleton.dispose();
        }

        trailSkeleton = null;

        if (spareFrames8 != null) {
            SpriteFrame.disposeFrames(spareFrames8);
        }

        spareFrames8 = null;

        if (spareFrames1 != null) {
            SpriteFrame.disposeFrames(spareFrames1);
        }

        spareFrames1 = null;

        if (spareFrames2 != null) {
            SpriteFrame.disposeFrames(spareFrames2);
        }

        spareFrames2 = null;

        if (spareFrames3 != null) {
            SpriteFrame.disposeFrames(spareFrames3);
        }

        spareFrames3 = null;

        // The trail arrays are released through Disposal.disposeFrames; the other frame arrays go
        // through SpriteFrame.disposeFrames.
        if (trailFrames != null) {
            Disposal.disposeFrames(trailFrames);
        }

        trailFrames = null;

        if (armTrailFrames != null) {
            Disposal.disposeFrames(armTrailFrames);
        }


        armTrailFrames = null;

        if (spareFrames4 != null) {
            SpriteFrame.disposeFrames(spareFrames4);
        }

        spareFrames4 = null;

        if (spareFrames5 != null) {
            SpriteFrame.disposeFrames(spareFrames5);
        }

        spareFrames5 = null;

        if (spareFrames6 != null) {
            SpriteFrame.disposeFrames(spareFrames6);
        }

        spareFrames6 = null;

        if (spareFrames7 != null) {
            SpriteFrame.disposeFrames(spareFrames7);
        }

        spareFrames7 = null;

        // Same release as disposePlayerSkeleton, so the next player loader reads the current
        // skin's files again.
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }

        playerSkeleton = null;

        if (spareSkeleton43 != null) {
            spareSkeleton43.dispose();
        }

        spareSkeleton43 = null;

        if (spareSkeleton44 != null) {
            spareSkeleton44.dispose();
        }

        spareSkeleton44 = null;

        if (spareSkeleton45 != null) {
            spareSkeleton45.dispose();
        }

        spareSkeleton45 = null;

        if (spareSkeleton46 != null) {
            spareSkeleton46.dispose();
        }

        spareSkeleton46 = null;

        if (spareSkeleton47 != null) {
            spareSkeleton47.dispose();
        }

        spareSkeleton47 = null;

        if (shakeSkeleton != null) {
            shakeSkeleton.dispose();
        }

        shakeSkeleton = null;

        if (waveHudSkeleton != null) {
            waveHudSkeleton.dispose();
        }

        waveHudSkeleton = null;

        if (spareSkeleton48 != null) {
            spareSkeleton48.dispose();
        }

        spareSkeleton48 = null;

        if (spareSkeleton49 != null) {
            spareSkeleton49.dispose();
        }

        spareSkeleton49 = null;

        if (spareSkeleton50 != null) {
            spareSkeleton50.dispose();
        }

        spareSkeleton50 = null;

        if (spareSkeleton51 != null) {
            spareSkeleton51.dispose();
        }

        spareSkeleton51 = null;

        if (spareSkeleton52 != null) {
            spareSkeleton52.dispose();
        }

        spareSkeleton52 = null;

        if (spareSkeleton53 != null) {
            spareSkeleton53.dispose();
        }

        spareSkeleton53 = null;

        if (spareSkeleton54 != null) {
            spareSkeleton54.dispose();
        }

        spareSkeleton54 = null;

        if (spareSkeleton55 != null) {
            spareSkeleton55.dispose();
        }

        spareSkeleton55 = null;

        // The tank and submarine skeletons are released here; their scales stay as loaded, since
        // disposeAll does not touch scale fields.
        if (tank1Skeleton != null) {
            tank1Skeleton.dispose();
        }

        tank1Skeleton = null;

        if (tank2Skeleton != null) {
            tank2Skeleton.dispose();
        }

        tank2Skeleton = null;

        if (tank3Skeleton != null) {
            tank3Skeleton.dispose();
        }

        tank3Skeleton = null;

        if (tank4Skeleton != null) {
            tank4Skeleton.dispose();
        }

        tank4Skeleton = null;

        if (tank5Skeleton != null) {
            tank5Skeleton.dispose();
        }

        tank5Skeleton = null;

        if (spareSkeleton1 != null) {
            spareSkeleton1.dispose();
        }

        spareSkeleton1 = null;

        if (spareSkeleton2 != null) {
            spareSkeleton2.dispose();
        }

        spareSkeleton2 = null;

        if (spareSkeleton3 != null) {
            spareSkeleton3.dispose();
        }

        spareSkeleton3 = null;

        if (helicopterSkeleton != null) {
            helicopterSkeleton.dispose();
        }

        helicopterSkeleton = null;

        if (spareSkeleton4 != null) {
            spareSkeleton4.dispose();
        }

        spareSkeleton4 = null;

        if (spareSkeleton5 != null) {
            spareSkeleton5.dispose();
        }

        spareSkeleton5 = null;

        if (spareSkeleton6 != null) {
            spareSkeleton6.dispose();
        }

        spareSkeleton6 = null;

        if (spareSkeleton7 != null) {
            spareSkeleton7.dispose();
        }

        spareSkeleton7 = null;

        if (jellyFishSkeleton != null) {
            jellyFishSkeleton.dispose();
        }

        jellyFishSkeleton = null;

        if (submarine1Skeleton != null) {
            submarine1Skeleton.dispose();
        }

        submarine1Skeleton = null;

        if (submarine2Skeleton != null) {
            submarine2Skeleton.dispose();
        }

        submarine2Skeleton = null;

        if (submarine3Skeleton != null) {
            submarine3Skeleton.dispose();
        }

        submarine3Skeleton = null;

        if (spareSkeleton8 != null) {
            spareSkeleton8.dispose();
        }

        spareSkeleton8 = null;

        if (spareSkeleton9 != null) {
            spareSkeleton9.dispose();
        }

        spareSkeleton9 = null;

        if (spareSkeleton10 != null) {
            spareSkeleton10.dispose();
        }

        spareSkeleton10 = null;

        if (spareSkeleton11 != null) {
            spareSkeleton11.dispose();
        }

        spareSkeleton11 = null;

        if (machineGunSkeleton != null) {
            machineGunSkeleton.dispose();
        }

        machineGunSkeleton = null;

        if (enemyBulletsSkeleton != null) {
            enemyBulletsSkeleton.dispose();
        }

        enemyBulletsSkeleton = null;

        // watchSkeleton is disposed here, but it is set to null further down, after the level
        // select and skin select skeletons are released.
        if (watchSkeleton != null) {
            watchSkeleton.dispose();
        }
        if (levelClearLeaderboardSkeleton != null) {
            levelClearLeaderboardSkeleton.dispose();
        }
        levelClearLeaderboardSkeleton = null;
        if (levelClearSkeleton != null) {
            levelClearSkeleton.dispose();
        }
        levelClearSkeleton = null;
        if (victoryDefeatedSkeleton != null) {
            victoryDefeatedSkeleton.dispose();
        }
        victoryDefeatedSkeleton = null;
        if (levelSelectSkeleton != null) {
            levelSelectSkeleton.dispose();
        }
        levelSelectSkeleton = null;
        if (levelSelectPaletteSkeleton != null) {
            levelSelectPaletteSkeleton.dispose();
        }
        levelSelectPaletteSkeleton = null;
        if (shipSelectScreenSkeleton != null) {
            shipSelectScreenSkeleton.dispose();
        }
        shipSelectScreenSkeleton = null;
        if (planeSelectorSkeleton != null) {
            planeSelectorSkeleton.dispose();
        }
        planeSelectorSkeleton = null;

        watchSkeleton = null;

        if (spareSkeleton12 != null) {
            spareSkeleton12.dispose();
        }

        spareSkeleton12 = null;

        if (fireVfxSkeleton != null) {
            fireVfxSkeleton.dispose();
        }

        fireVfxSkeleton = null;

        if (additiveVfxSkeleton != null) {
            additiveVfxSkeleton.dispose();
        }

        additiveVfxSkeleton = null;

        if (vfxSkeleton != null) {
            vfxSkeleton.dispose();
        }

        vfxSkeleton = null;

        if (smokeVfxSkeleton != null) {
            smokeVfxSkeleton.dispose();
        }

        smokeVfxSkeleton = null;

        if (sideMissionSkeleton != null) {
            sideMissionSkeleton.dispose();
        }

        sideMissionSkeleton = null;

        if (warningScreenSkeleton != null) {
            warningScreenSkeleton.dispose();
        }

        warningScreenSkeleton = null;

        if (redScreenSkeleton != null) {
            redScreenSkeleton.dispose();
        }

        redScreenSkeleton = null;

        if (powerUpSkeleton != null) {
            powerUpSkeleton.dispose();
        }

        powerUpSkeleton = null;

        if (spareSkeleton13 != null) {
            spareSkeleton13.dispose();
        }

        spareSkeleton13 = null;

        if (spareSkeleton14 != null) {
            spareSkeleton14.dispose();
        }

        spareSkeleton14 = null;

        if (spareSkeleton15 != null) {
            spareSkeleton15.dispose();
        }

        spareSkeleton15 = null;

        if (jumBossWaveSkeleton != null) {
            jumBossWaveSkeleton.dispose();
        }

        jumBossWaveSkeleton = null;

        if (spareSkeleton16 != null) {
            spareSkeleton16.dispose();
        }

        spareSkeleton16 = null;

        if (spareSkeleton41 != null) {
            spareSkeleton41.dispose();
        }

        spareSkeleton41 = null;

        if (spareSkeleton17 != null) {
            spareSkeleton17.dispose();
        }

        spareSkeleton17 = null;

        if (spareSkeleton18 != null) {
            spareSkeleton18.dispose();
        }

        spareSkeleton18 = null;

        if (spareSkeleton19 != null) {
            spareSkeleton19.dispose();
        }

        spareSkeleton19 = null;

        if (spareSkeleton20 != null) {
            spareSkeleton20.dispose();
        }

        spareSkeleton20 = null;

        if (spareSkeleton21 != null) {
            spareSkeleton21.dispose();
        }

        spareSkeleton21 = null;

        if (motherBotSkeleton != null) {
            motherBotSkeleton.dispose();
        }
        motherBotSkeleton = null;

        if (spareSkeleton22 != null) {
            spareSkeleton22.dispose();
        }

        spareSkeleton22 = null;

        if (spareSkeleton23 != null) {
            spareSkeleton23.dispose();
        }

        spareSkeleton23 = null;

        if (spareSkeleton24 != null) {
            spareSkeleton24.dispose();
        }

        spareSkeleton24 = null;

        if (switchSkeleton != null) {
            switchSkeleton.dispose();
        }
        switchSkeleton = null;

        if (spareBitmap75 != null) {
            spareBitmap75.dispose();
        }

        spareBitmap75 = null;

        if (spareBitmap76 != null) {
            spareBitmap76.dispose();
        }

        spareBitmap76 = null;

        if (spareBitmap77 != null) {
            spareBitmap77.dispose();
        }

        spareBitmap77 = null;

        if (spareBitmap78 != null) {
            spareBitmap78.dispose();
        }

        spareBitmap78 = null;

        if (spareBitmap79 != null) {
            spareBitmap79.dispose();
        }

        spareBitmap79 = null;

        if (heavyDroneSkeleton != null) {
            heavyDroneSkeleton.dispose();
        }

        heavyDroneSkeleton = null;

        if (chaserDroneSkeleton != null) {
            chaserDroneSkeleton.dispose();
        }

        chaserDroneSkeleton = null;

        if (machineGunDroneSkeleton != null) {
            machineGunDroneSkeleton.dispose();
        }

        machineGunDroneSkeleton = null;
        if (alternateMachineGunDroneSkeleton != null) {
            alternateMachineGunDroneSkeleton.dispose();
        }
        alternateMachineGunDroneSkeleton = null;

        if (spareSkeleton25 != null) {
            spareSkeleton25.dispose();
        }

        spareSkeleton25 = null;

        if (spareSkeleton26 != null) {
            spareSkeleton26.dispose();
        }

        spareSkeleton26 = null;

        if (spareSkeleton27 != null) {
            spareSkeleton27.dispose();
        }

        spareSkeleton27 = null;

        if (spareSkeleton28 != null) {
            spareSkeleton28.dispose();
        }

        spareSkeleton28 = null;

        if (spareSkeleton29 != null) {
            spareSkeleton29.dispose();
        }

        spareSkeleton29 = null;

        if (spareSkeleton30 != null) {
            spareSkeleton30.dispose();
        }

        spareSkeleton30 = null;

        if (spareSkeleton31 != null) {
            spareSkeleton31.dispose();
        }

        spareSkeleton31 = null;

        if (spareSkeleton32 != null) {
            spareSkeleton32.dispose();
        }

        spareSkeleton32 = null;

        if (spareSkeleton33 != null) {
            spareSkeleton33.dispose();
        }

        spareSkeleton33 = null;

        if (spareSkeleton34 != null) {
            spareSkeleton34.dispose();
        }

        spareSkeleton34 = null;

        if (spareSkeleton35 != null) {
            spareSkeleton35.dispose();
        }

        spareSkeleton35 = null;

        if (spareSkeleton36 != null) {
            spareSkeleton36.dispose();
        }

        spareSkeleton36 = null;

        if (spareSkeleton37 != null) {
            spareSkeleton37.dispose();
        }

        spareSkeleton37 = null;

        if (dropPodSkeleton != null) {
            dropPodSkeleton.dispose();
        }

        dropPodSkeleton = null;

        if (spareSkeleton38 != null) {
            spareSkeleton38.dispose();
        }

        spareSkeleton38 = null;

        if (spareSkeleton39 != null) {
            spareSkeleton39.dispose();
        }

        spareSkeleton39 = null;

        if (spareSkeleton40 != null) {
            spareSkeleton40.dispose();
        }

        spareSkeleton40 = null;

        if (laserNodeSkeleton != null) {
            laserNodeSkeleton.dispose();
        }
        laserNodeSkeleton = null;

        if (bombSiteSkeleton != null) {
            bombSiteSkeleton.dispose();
        }
        bombSiteSkeleton = null;

        if (quickShopSkeleton != null) {
            quickShopSkeleton.dispose();
        }
        quickShopSkeleton = null;

        if (parachuteSkeleton != null) {
            parachuteSkeleton.dispose();
        }
        parachuteSkeleton = null;

        if (airStrikerSkeleton != null) {
            airStrikerSkeleton.dispose();
        }
        airStrikerSkeleton = null;

        if (spareSkeleton42 != null) {
            spareSkeleton42.dispose();
        }
        spareSkeleton42 = null;

        if (tutorialPanelSkeleton != null) {
            tutorialPanelSkeleton.dispose();
        }

        tutorialPanelSkeleton = null;

        if (tutorialSceneSkeleton != null) {
            tutorialSceneSkeleton.dispose();
        }

        tutorialSceneSkeleton = null;
        // configValues becomes null here and stays null until loadScales or clearReferences sets
        // it again.
        configValues = null;

        if (armyTruckSkeleton != null) {
            armyTruckSkeleton.dispose();
        }

        armyTruckSkeleton = null;

        if (directionSkeleton != null) {
            directionSkeleton.dispose();
        }

        directionSkeleton = null;

        if (spareBitmap2 != null) {
            spareBitmap2.dispose();
        }
        spareBitmap2 = null;

        if (spareBitmap4 != null) {
            spareBitmap4.dispose();
        }
        spareBitmap4 = null;

        if (spareBitmap6 != null) {
            spareBitmap6.dispose();
        }
        spareBitmap6 = null;

        if (spareBitmap8 != null) {
            spareBitmap8.dispose();
        }
        spareBitmap8 = null;

        if (spareBitmap11 != null) {
            spareBitmap11.dispose();
        }
        spareBitmap11 = null;

        if (spareBitmap13 != null) {
            spareBitmap13.dispose();
        }
        spareBitmap13 = null;

        if (bubblesBitmap != null) {
            bubblesBitmap.dispose();
        }
        bubblesBitmap = null;

        if (spareBitmap18 != null) {
            spareBitmap18.dispose();
        }
        spareBitmap18 = null;

        if (spareBitmap21 != null) {
            spareBitmap21.dispose();
        }
        spareBitmap21 = null;

        if (spareBitmap26 != null) {
            spareBitmap26.dispose();
        }
        spareBitmap26 = null;

        if (levelSelectLayoutSkeleton != null) {
            levelSelectLayoutSkeleton.dispose();
        }
        levelSelectLayoutSkeleton = null;

        if (spareBitmap27 != null) {
            spareBitmap27.dispose();
        }
        spareBitmap27 = null;

        // whiteFont is disposed, but gameFont is left alone, because it only refers to
        // Game.fontGroup2.
        if (whiteFont != null) {
            whiteFont.dispose();
        }
        whiteFont = null;

        if (shakeSkeleton != null) {
            shakeSkeleton.dispose();
        }
        shakeSkeleton = null;

        if (spareSkeleton56 != null) {
            spareSkeleton56.dispose();
        }
        spareSkeleton56 = null;

        if (spareSkeleton57 != null) {
            spareSkeleton57.dispose();
        }
        spareSkeleton57 = null;

        if (spareSkeleton58 != null) {
            spareSkeleton58.dispose();
        }
        spareSkeleton58 = null;

        if (spareSkeleton59 != null) {
            spareSkeleton59.dispose();
        }
        spareSkeleton59 = null;

        if (spareSkeleton60 != null) {
            spareSkeleton60.dispose();
        }
        spareSkeleton60 = null;

        if (spareSkeleton61 != null) {
            spareSkeleton61.dispose();
        }
        spareSkeleton61 = null;

        if (spareSkeleton62 != null) {
            spareSkeleton62.dispose();
        }
        spareSkeleton62 = null;

        if (spareSkeleton63 != null) {
            spareSkeleton63.dispose();
        }
        spareSkeleton63 = null;

        if (spareSkeleton64 != null) {
            spareSkeleton64.dispose();
        }
        spareSkeleton64 = null;

        if (spareSkeleton65 != null) {
            spareSkeleton65.dispose();
        }
        spareSkeleton65 = null;

        if (spareSkeleton66 != null) {
            spareSkeleton66.dispose();
        }
        spareSkeleton66 = null;

        if (spareSkeleton67 != null) {
            spareSkeleton67.dispose();
        }
        spareSkeleton67 = null;

        if (spareSkeleton68 != null) {
            spareSkeleton68.dispose();
        }
        spareSkeleton68 = null;

        if (spareSkeleton69 != null) {
            spareSkeleton69.dispose();
        }
        spareSkeleton69 = null;

        if (spareSkeleton70 != null) {
            spareSkeleton70.dispose();
        }
        spareSkeleton70 = null;

        if (spareSkeleton71 != null) {
            spareSkeleton71.dispose();
        }
        spareSkeleton71 = null;

        if (spareSkeleton72 != null) {
            spareSkeleton72.dispose();
        }
        spareSkeleton72 = null;

        if (spareSkeleton73 != null) {
            spareSkeleton73.dispose();
        }
        spareSkeleton73 = null;

        if (spareSkeleton74 != null) {
            spareSkeleton74.dispose();
        }
        spareSkeleton74 = null;

        if (spareSkeleton75 != null) {
            spareSkeleton75.dispose();
        }
        spareSkeleton75 = null;

        if (shotGunBulletsSkeleton != null) {
            shotGunBulletsSkeleton.dispose();
        }
        shotGunBulletsSkeleton = null;

        if (usdIconBitmap!= null) {
            usdIconBitmap.dispose();
        }
        usdIconBitmap= null;

        if (rcIconBitmap!= null) {
            rcIconBitmap.dispose();
        }
        rcIconBitmap= null;

        if (pcIconBitmap!= null) {
            pcIconBitmap.dispose();
        }
        pcIconBitmap= null;

        if (timeIconBitmap!= null) {
            timeIconBitmap.dispose();
        }
        timeIconBitmap= null;

        if (spareBitmap28 != null) {
            spareBitmap28.dispose();
        }
        spareBitmap28 = null;

        if (spareBitmap29 != null) {
            spareBitmap29.dispose();
        }
        spareBitmap29 = null;

        if (spareBitmap30 != null) {
            spareBitmap30.dispose();
        }
        spareBitmap30 = null;

        if (spareBitmap31 != null) {
            spareBitmap31.dispose();
        }
        spareBitmap31 = null;

        if (spareBitmap32 != null) {
            spareBitmap32.dispose();
        }
        spareBitmap32 = null;
        if (pauseScreenSkeleton != null) {
            pauseScreenSkeleton.dispose();
        }
        pauseScreenSkeleton = null;

        if (submitBitmap != null) {
            submitBitmap.dispose();
        }
        submitBitmap = null;

        if (submitPressedBitmap != null) {
            submitPressedBitmap.dispose();
        }
        submitPressedBitmap = null;

        if (rateUsBaseBitmap != null) {
            rateUsBaseBitmap.dispose();
        }
        rateUsBaseBitmap = null;

        if (reviewFullBitmap != null) {
            reviewFullBitmap.dispose();
        }
        reviewFullBitmap = null;

        if (reviewEmptyBitmap != null) {
            reviewEmptyBitmap.dispose();
        }
        reviewEmptyBitmap = null;

        if (spareBitmap62 != null) {
            spareBitmap62.dispose();
        }
        spareBitmap62 = null;

        if (spareBitmap63 != null) {
            spareBitmap63.dispose();
        }
        spareBitmap63 = null;

        if (spareBitmap64 != null) {
            spareBitmap64.dispose();
        }
        spareBitmap64 = null;

        if (spareBitmap65 != null) {
            spareBitmap65.dispose();
        }
        spareBitmap65 = null;

        if (spareBitmap66 != null) {
            spareBitmap66.dispose();
        }
        spareBitmap66 = null;

        if (redTickBitmap != null) {
            redTickBitmap.dispose();
        }
        redTickBitmap = null;

        if (crGunSkeleton != null) {
            crGunSkeleton.dispose();
        }
        crGunSkeleton = null;

        if (spareBitmap67 != null) {
            spareBitmap67.dispose();
        }
        spareBitmap67 = null;

        if (spareBitmap68 != null) {
            spareBitmap68.dispose();
        }
        spareBitmap68 = null;

        if (spareBitmap69 != null) {
            spareBitmap69.dispose();
        }
        spareBitmap69 = null;

        if (spareBitmap70 != null) {
            spareBitmap70.dispose();
        }
        spareBitmap70 = null;

        if (crossBitmap != null) {
            crossBitmap.dispose();
        }
        crossBitmap = null;

        if (droneBulletBitmap != null) {
            droneBulletBitmap.dispose();
        }
        droneBulletBitmap = null;

        if (noAdsBitmap != null) {
            noAdsBitmap.dispose();
        }
        noAdsBitmap = null;

        if (spareBitmap71 != null) {
            spareBitmap71.dispose();
        }
        spareBitmap71 = null;

        if (spareBitmap72 != null) {
            spareBitmap72.dispose();
        }
        spareBitmap72 = null;

        if (spareBitmap73 != null) {
            spareBitmap73.dispose();
        }
        spareBitmap73 = null;

        if (spareBitmap74 != null) {
            spareBitmap74.dispose();
        }
        spareBitmap74 = null;

        if (spareBitmap1 != null) {
            spareBitmap1.dispose();
        }
        spareBitmap1 = null;

        if (spareBitmap3 != null) {
            spareBitmap3.dispose();
        }
        spareBitmap3 = null;

        if (spareBitmap5 != null) {
            spareBitmap5.dispose();
        }
        spareBitmap5 = null;

        if (spareBitmap7 != null) {
            spareBitmap7.dispose();
        }
        spareBitmap7 = null;

        if (spareBitmap9 != null) {
            spareBitmap9.dispose();
        }
        spareBitmap9 = null;

        if (spareBitmap10 != null) {
            spareBitmap10.dispose();
        }
        spareBitmap10 = null;

        if (spareBitmap12 != null) {
            spareBitmap12.dispose();
        }
        spareBitmap12 = null;

        if (spareBitmap14 != null) {
            spareBitmap14.dispose();
        }
        spareBitmap14 = null;

        if (spareBitmap15 != null) {
            spareBitmap15.dispose();
        }
        spareBitmap15 = null;

        if (spareBitmap16 != null) {
            spareBitmap16.dispose();
        }
        spareBitmap16 = null;

        if (spareBitmap23 != null) {
            spareBitmap23.dispose();
        }
        spareBitmap23 = null;

        if (spareBitmap17 != null) {
            spareBitmap17.dispose();
        }
        spareBitmap17 = null;

        if (spareBitmap20 != null) {
            spareBitmap20.dispose();
        }
        spareBitmap20 = null;

        if (smallBarBitmap != null) {
            smallBarBitmap.dispose();
        }
        smallBarBitmap = null;

        if (smallFillBitmap != null) {
            smallFillBitmap.dispose();
        }
        smallFillBitmap = null;

        // smallBarOutlineBitmap is nulled further down, together with spareBitmap19, 22, 24 and
        // 25.
        if (smallBarOutlineBitmap != null) {
            smallBarOutlineBitmap.dispose();
        }

        if (spareBitmap19 != null) {
            spareBitmap19.dispose();
        }
        spareBitmap19  = null;

        if (spareBitmap22 != null) {
            spareBitmap22.dispose();
        }
        spareBitmap22 = null;

        if (spareBitmap24 != null) {
            spareBitmap24.dispose();
        }

        if (spareBitmap25 != null) {
            spareBitmap25.dispose();
        }

        smallBarOutlineBitmap = null;
        spareBitmap25 = null;
        spareBitmap24 = null;
        spareBitmap22  = null;
        spareBitmap19 = null;

        // Each FrameAnimation is deallocated by key before the map is cleared and nulled, so the
        // next loadLasers call builds both maps again.
        if (laserAnimations!=null)
        {
            Object[] keys = laserAnimations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation)laserAnimations.get((String)keys[i])).deallocate();
            }

            laserAnimations.clear();
            laserAnimations=null;
        }
        // Anticipation bitmaps are disposed one by one before their map is cleared and nulled.
        if (laserAnticipations!=null)
        {
            Object[] keys = laserAnticipations.keys();
            for (int i = 0; i < keys.length; i++) {
                ((Bitmap)laserAnticipations.get((String)keys[i])).dispose();
            }
            laserAnticipations.clear();
            laserAnticipations=null;
        }

    }

    /**
     * Rebuilds both skin select skeletons on every call, at scale 1; disposeAll releases them.
     */
    public static void loadSkinSelect() {
        shipSelectScreenSkeleton = new SkeletonResources("Images/GUI/SkinSelect/shipSelectScreen_skeleton", 1);
        planeSelectorSkeleton = new SkeletonResources("Images/GUI/SkinSelect/planeSelector_skeleton", 1);
    }

    /**
     * Drops references and resets values without disposing anything, apart from the call to
     * BloodSplatter.disposeTextures partway through. Scales it zeroes stay 0 until loadScales runs
     * again. Scales it leaves alone, such as bulletsGuiScale, vfxGuiScale, shotGunBulletScale,
     * watchScale and bombSiteScale, keep their last loaded value. configValues ends as an empty
     * dictionary rather than null.
     */
    public static void clearReferences() {
        buttonsSkeleton = null;
        trailFrames = null;
        armTrailFrames = null;
        sideMissionSkeleton = null;
        // Also clears a static icon held by IAPGUIButtonScrollable, outside this class.
        IAPGUIButtonScrollable.popularIcon = null;
        noAdsBitmap = null;
        spareFrames8 = null;
        spareFrames4 = null;
        spareFrames5 = null;
        spareFrames6 = null;
        spareFrames7 = null;
        redTickBitmap = null;
        waveHudSkeleton = null;
        watchSkeleton = null;
        smokeVfxSkeleton = null;
        configValues = null;

        // Worked example: after this, a loadTank1 call builds tank1Skeleton at scale 0 unless
        // loadScales runs again first.
        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        truckScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        waveCompleteScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;

        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap2 = null;
        spareBitmap4 = null;
        spareBitmap6 = null;
        spareBitmap8 = null;
        spareBitmap11 = null;
        spareBitmap13 = null;
        spareBitmap15 = null;
        bubblesBitmap = null;
        spareBitmap18 = null;
        spareBitmap21 = null;
        spareBitmap26 = null;
        levelSelectLayoutSkeleton = null;
        spareBitmap27 = null;
        whiteFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        spareBitmap28 = null;
        spareBitmap29 = null;
        spareBitmap30 = null;
        spareBitmap31 = null;
        spareBitmap32 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        // defaultScale goes back to its initial 1.0f rather than 0, so loadLevelSelectLayout still
        // builds at full size.
        defaultScale = 1;
        fireTrailFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        helicopterSkeleton = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        spareSkeleton12 = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        jumBossWaveSkeleton = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        spareSkeleton21 = null;
        motherBotSkeleton = null;
        spareSkeleton22 = null;
        spareSkeleton23 = null;
        spareSkeleton24 = null;
        switchSkeleton = null;
        spareBitmap75 = null;
        spareBitmap76 = null;
        spareBitmap77 = null;
        spareBitmap78 = null;
        spareBitmap79 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        alternateMachineGunDroneSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        dropPodSkeleton = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        spareSkeleton42 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        // configValues is left as a new empty map instead of null; loadScales replaces it with the
        // loaded one.
        configValues = new DictionaryKeyValue();

        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;

        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap2 = null;
        spareBitmap4 = null;
        spareBitmap6 = null;
        spareBitmap8 = null;
        spareBitmap11 = null;
        spareBitmap13 = null;
        spareBitmap15 = null;
        bubblesBitmap = null;
        spareBitmap18 = null;
        spareBitmap21 = null;
        spareBitmap26 = null;
        levelSelectLayoutSkeleton = null;
        spareBitmap27 = null;
        whiteFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        spareBitmap28 = null;
        spareBitmap29 = null;
        spareBitmap30 = null;
        spareBitmap31 = null;
        spareBitmap32 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScale = 1;
        fireTrailFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton47 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton50 = null;
        spareSkeleton51 = null;
        spareSkeleton52 = null;
        spareSkeleton53 = null;
        spareSkeleton54 = null;
        spareSkeleton55 = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        helicopterSkeleton = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        spareSkeleton12 = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        jumBossWaveSkeleton = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        spareSkeleton21 = null;
        motherBotSkeleton = null;
        spareSkeleton22 = null;
        spareSkeleton23 = null;
        spareSkeleton24 = null;
        switchSkeleton = null;
        spareBitmap75 = null;
        spareBitmap76 = null;
        spareBitmap77 = null;
        spareBitmap78 = null;
        spareBitmap79 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        alternateMachineGunDroneSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        dropPodSkeleton = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        spareSkeleton42 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configValues = new DictionaryKeyValue();

        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;

        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap2 = null;
        spareBitmap4 = null;
        spareBitmap6 = null;
        spareBitmap8 = null;
        spareBitmap11 = null;
        spareBitmap13 = null;
        spareBitmap15 = null;
        bubblesBitmap = null;
        spareBitmap18 = null;
        spareBitmap21 = null;
        spareBitmap26 = null;
        levelSelectLayoutSkeleton = null;
        spareBitmap27 = null;
        whiteFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        spareBitmap28 = null;
        spareBitmap29 = null;
        spareBitmap30 = null;

        BloodSplatter.disposeTextures();

        spareBitmap31 = null;
        spareBitmap32 = null;
        pauseScreenSkeleton = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        defaultScale = 1;
        fireTrailFrames = null;
        spareFrames1 = null;
        playerSkeleton = null;
        spareSkeleton44 = null;
        spareSkeleton45 = null;
        spareSkeleton46 = null;
        spareSkeleton48 = null;
        spareSkeleton49 = null;
        spareSkeleton47 = null;
        tank1Skeleton = null;
        tank2Skeleton = null;
        tank3Skeleton = null;
        tank4Skeleton = null;
        tank5Skeleton = null;
        spareSkeleton1 = null;
        spareSkeleton2 = null;
        spareSkeleton3 = null;
        helicopterSkeleton = null;
        spareSkeleton4 = null;
        spareSkeleton5 = null;
        spareSkeleton6 = null;
        spareSkeleton7 = null;
        jellyFishSkeleton = null;
        submarine1Skeleton = null;
        submarine2Skeleton = null;
        submarine3Skeleton = null;
        spareSkeleton8 = null;
        spareSkeleton9 = null;
        spareSkeleton10 = null;
        spareSkeleton11 = null;
        machineGunSkeleton = null;
        enemyBulletsSkeleton = null;
        spareSkeleton12 = null;
        fireVfxSkeleton = null;
        additiveVfxSkeleton = null;
        vfxSkeleton = null;
        powerUpSkeleton = null;
        spareSkeleton13 = null;
        spareSkeleton14 = null;
        spareSkeleton15 = null;
        jumBossWaveSkeleton = null;
        spareSkeleton16 = null;
        spareSkeleton17 = null;
        spareSkeleton18 = null;
        spareSkeleton19 = null;
        spareSkeleton20 = null;
        spareSkeleton21 = null;
        motherBotSkeleton = null;
        spareSkeleton22 = null;
        spareSkeleton23 = null;
        spareSkeleton24 = null;
        switchSkeleton = null;
        spareBitmap75 = null;
        spareBitmap76 = null;
        spareBitmap77 = null;
        spareBitmap78 = null;
        spareBitmap79 = null;
        heavyDroneSkeleton = null;
        chaserDroneSkeleton = null;
        machineGunDroneSkeleton = null;
        alternateMachineGunDroneSkeleton = null;
        spareSkeleton25 = null;
        spareSkeleton26 = null;
        spareSkeleton27 = null;
        spareSkeleton28 = null;
        spareSkeleton29 = null;
        spareSkeleton30 = null;
        spareSkeleton31 = null;
        spareSkeleton32 = null;
        shotGunBulletsSkeleton = null;
        spareSkeleton33 = null;
        spareSkeleton34 = null;
        spareSkeleton35 = null;
        spareSkeleton36 = null;
        spareSkeleton37 = null;
        dropPodSkeleton = null;
        spareSkeleton38 = null;
        spareSkeleton39 = null;
        spareSkeleton40 = null;
        laserNodeSkeleton = null;
        spareFrames2 = null;
        spareFrames3 = null;
        parachuteSkeleton = null;
        airStrikerSkeleton = null;
        spareSkeleton42 = null;
        tutorialPanelSkeleton = null;
        tutorialSceneSkeleton = null;
        configValues = new DictionaryKeyValue();

        bulletsScale = 0;
        vfxScale = 0;
        flyingBot1Scale = 0;
        flyingBot2Scale = 0;
        helicopterScale = 0;
        bigGuyScale = 0;
        fatGuyScale = 0;
        smallGuyScale = 0;
        humanTurretScale = 0;
        bombThrowerPlaneScale = 0;
        smasherPlaneScale = 0;
        policeJeepScale = 0;
        bugBossScale = 0;
        waveCompleteScale = 0;
        jumBossScale = 0;
        jumBossWaveScale = 0;
        motherSpawnerBossScale = 0;
        smallBugBotScale = 0;
        robotWithShieldScale = 0;
        tank1Scale = 0;
        tank2Scale = 0;
        tank3Scale = 0;
        tank4Scale = 0;
        tank5Scale = 0;
        jellyFishScale = 0;
        submarine1Scale = 0;
        submarine2Scale = 0;
        submarine3Scale = 0;
        parachuteScale = 0;
        powerUpScale = 0;
        playerScale = 0;
        ninjaRoboScale = 0;
        aerialAIScale = 0;
        mothertankBossScale = 0;
        smasherScale = 0;
        dancingBotScale = 0;
        crawlerScale = 0;
        switchScale = 0;
        giantRoboBossScale = 0;
        wallTurretScale = 0;
        waterMineScale = 0;
        sensorBombScale = 0;
        motherbotScale = 0;
        runningBombScale = 0;
        antBossScale = 0;
        airStrikePlaneScale = 0;
        explosiveObjectScale = 0;
        armyTruckScale = 0;
        playerDroneScale = 0;
        directionScale = 0;
        laserNodeScale = 0;
        platformScale = 0;
        collapsingPlatformScale = 0;
        raftPlatformScale = 0;
        machineGunScale = 0;
        crawlerBotScale = 0;
        directionPointerScale = 0;
        wallCrawlerBossScale = 0;
        formationAttackScale = 0;
        ariesBossScale = 0;
        scorpioBossScale = 0;
        sagittariusBossScale = 0;
        geminiBossScale = 0;
        zodiacBossScale = 0;
        wallMachineBossScale = 0;
        wallMachineBossSpawnerScale = 0;
        wallMachineBossWeakSpotScale = 0;
        komodoBossScale = 0;
        dropPodScale = 0;

        armyTruckSkeleton = null;
        directionSkeleton = null;
        spareBitmap2 = null;
        spareBitmap4 = null;
        spareBitmap6 = null;
        spareBitmap8 = null;
        spareBitmap11 = null;
        spareBitmap13 = null;
        spareBitmap15 = null;
        bubblesBitmap = null;
        spareBitmap18 = null;
        spareBitmap21 = null;
        spareBitmap26 = null;
        levelSelectLayoutSkeleton = null;
        spareBitmap27 = null;
        whiteFont = null;
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
        spareBitmap28 = null;
        spareBitmap29 = null;
        tutorialSceneScale = 0.0f;
        tutorialPanelScale = 0.0f;
        spareBitmap30 = null;
        spareBitmap31 = null;
        spareBitmap32 = null;
        pauseScreenSkeleton = null;
    }

    /**
     * Picks vfxGuiScale when the flag is set and the gameplay vfxScale otherwise, but only for a
     * new skeleton; an existing smokeVfxSkeleton is kept whatever its scale. Example: called first
     * with true, the skeleton is built at vfxGuiScale, and a later call with false reuses it
     * unchanged.
     */
    public static void loadSmokeVfx(boolean switchToGuiVfxScale) {
        // The local name shadows the static field, which is why the field is read through
        // BitmapCacher.vfxScale.
        float vfxScale = BitmapCacher.vfxScale;
        if(switchToGuiVfxScale) {
            vfxScale = vfxGuiScale;
        }
        if (smokeVfxSkeleton == null) {
            smokeVfxSkeleton = new SkeletonResources("Images/GameObjects/SmokeVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Alias for getBoosterBitmap.
     */
    public static Bitmap boosterIcon(String name) {
        return getBoosterBitmap(name);
    }

    public static void loadSwitch() {
        if (switchSkeleton == null) {
            switchSkeleton = new SkeletonResources("Images/GameObjects/Switch/", switchScale);
        }
    }

    /**
     * Names are matched exactly and case-sensitively, since a String switch compares with equals.
     * A null name throws NullPointerException. Every case returns null until loadBoosters has
     * created the bitmaps, and again after disposeAll.
     */
    public static Bitmap getBoosterBitmap(String boosterName) {
        switch (boosterName) {
            case "health":
                return healthBitmap;
            case "shield":
                return shieldBitmap;
            case "magnet":
                return magnetBitmap;
            case "drone":
                return droneBitmap;
            case "laser":
                return laserBitmap;
            case "airstrike":
                return airStrikeBitmap;
            case "spawner":
                return spawnerBitmap;
            // Unknown booster names fall back to the air strike icon. Once boosters are loaded,
            // callers therefore get a bitmap rather than null.
            default:
                return airStrikeBitmap;
        }
    }

    /**
     * Loads the arm and trail frame sets in one try. If the arm set throws IOException, the trail
     * set is not attempted in this call; both null checks let a later call retry.
     */
    public static void loadTrailFrames() {
        try {
            if (armTrailFrames == null)
                armTrailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/arms");
            if (trailFrames == null)
                trailFrames = SpriteFrame.loadFrames("Images/GameObjects/Trail/trail");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the class object to Deallocator.deallocate with null and true; what gets released is
     * decided inside Deallocator.
     */
    public static void deallocate() {
        Deallocator.deallocate(BitmapCacher.class, null, true);
    }

    // Recursively collects the png files below the given folder
    public static void collectPngPaths(FileHandle img, ArrayList<String> paths, boolean isAssets) {
        // Walks the tree depth-first in the order list() returns, finishing each subfolder before
        // moving to the next entry.
        for (FileHandle asset : img.list()) {
            if (asset.isDirectory()) {
                collectPngPaths(asset, paths, isAssets);
            } else {
                // The test is a substring match on the extension, so png passes, and so would any
                // extension containing those three letters.
                if (asset.extension().contains("png")) {
                    // With isAssets, a/b/c.png is stored as a/b/c, the form SpriteFrame.loadFrames
                    // receives in loadLasers. Otherwise the full a/b/c.png is stored, the form
                    // passed to the Bitmap constructor.
                    if (isAssets) {
                        paths.add(asset.pathWithoutExtension());
                    } else {
                        paths.add(asset.path());
                    }
                }
            }
        }
    }

    /**
     * Built at scale 1; disposeAll releases it, while clearReferences leaves it in place.
     */
    public static void loadTrail() {
        if (trailSkeleton == null) {
            trailSkeleton = new SkeletonResources("Images/GameObjects/Trail/", 1);
        }
    }

    /**
     * Same scale choice as loadSmokeVfx: the flag matters only when additiveVfxSkeleton is still
     * null.
     */
    public static void loadAdditiveVfx(boolean switchToGuiVfxScale) {
        float vfxScale = BitmapCacher.vfxScale;
        if(switchToGuiVfxScale) {
            vfxScale = vfxGuiScale;
        }
        if (additiveVfxSkeleton == null) {
            additiveVfxSkeleton = new SkeletonResources("Images/GameObjects/AdditiveVFX/", vfxScale);
        }
    }

    /**
     * tutorialPanelScale and tutorialSceneScale are filled by loadScales and reset to 0 by
     * clearReferences, so these tutorial loaders need loadScales after any clearReferences.
     */
    public static void loadTutorialPanel() {
        if (tutorialPanelSkeleton == null) {
            tutorialPanelSkeleton = new SkeletonResources("Images/GUI/Tutorial/Panel/", tutorialPanelScale);
        }
    }

    /**
     * Uses airStrikePlaneScale, read from the airStrikePlaneScale key.
     */
    public static void loadAirStriker() {
        if (airStrikerSkeleton == null) {
            airStrikerSkeleton = new SkeletonResources("Images/GameObjects/airstriker", airStrikePlaneScale);
        }
    }

    public static void loadTutorialScene() {
        if (tutorialSceneSkeleton == null) {
            tutorialSceneSkeleton = new SkeletonResources("Images/GUI/Tutorial/Scene/", tutorialSceneScale);
        }
    }

    /**
     * bombSiteScale survives clearReferences, so a rebuilt skeleton uses the last loaded value.
     */
    public static void loadBombSite() {
        if (bombSiteSkeleton == null) {
            bombSiteSkeleton = new SkeletonResources("Images/GameObjects/BombSite", bombSiteScale);
        }
    }

    /**
     * Same scale choice as loadSmokeVfx. Gameplay callers get the GUI scale if a GUI caller built
     * vfxSkeleton first.
     */
    public static void loadVfx(boolean switchToGuiVfxScale) {
        float vfxScale = BitmapCacher.vfxScale;
        if(switchToGuiVfxScale) {
            vfxScale = vfxGuiScale;
        }
        if (vfxSkeleton == null) {
            vfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", vfxScale);
        }

        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Reads the booster settings, rebuilds the four booster-related skeletons on every call, and
     * creates the icon bitmaps once.
     */
    public static void loadBoosters() {
        // A new ConfigrationAttributes replaces the previous one on each call, so overrides from
        // earlier calls carry over only through Game.boosterValuesConfig.
        boosterConfig = new ConfigrationAttributes("Configs/GameObjects/Booster.csv");

        // Values from Game override the ones read from the csv
        JSONObject config = Game.boosterValuesConfig;
        if (config != null) {
            // Every key in the JSON object is written over the CSV value as a string. A key for
            // which getString throws JSONException is logged and skipped, so the CSV value for
            // that key stays.
            Iterator<String> keys = config.keys();
            String key;

            while(keys.hasNext()) {
                key = keys.next();
                try {
                    boosterConfig.attributes.put(key, Game.boosterValuesConfig.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // These skeletons have no null check and are replaced on every call. boosterVfxSkeleton
        // reads the same VFX folder as vfxSkeleton, but always at scale 1.
        airStrikeSkeleton = new SkeletonResources("Images/GameObjects/AirStrike/", 1);
        boostersSkeleton = new SkeletonResources("Images/GameObjects/Boosters/", 1);
        boosterVfxSkeleton = new SkeletonResources("Images/GameObjects/VFX/", 1);
        // The drone skeleton uses a fixed 0.2 scale, not playerDroneScale.
        droneSkeleton = new SkeletonResources("Images/GameObjects/Drone/", 0.2f);
        // All icon bitmaps are created under one check on airStrikeBitmap, so they load together
        // and are reused together. disposeAll nulls airStrikeBitmap, which lets the next call
        // create them again.
        if (airStrikeBitmap == null) {
            greenBoosterBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/green.png");
            greyBoosterBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/grey.png");

            orangeBoosterBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/orange.png");


            airStrikeBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/airStrike.png");

            magnetBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/magnet.png");

            shieldBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/shield.png");


            laserBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/laser.png");


            droneBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/drone.png");


            fillBitmap = new Bitmap("Images/GUI/SkinSelect/fill.png");

            healthBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/health.png");
            spawnerBitmap = new Bitmap("Images/GUI/SkinSelect/Boosters/health.png");

        }
    }

    public static void loadWarningScreen() {
        if (warningScreenSkeleton == null) {
            warningScreenSkeleton = new SkeletonResources("Images/GUI/GamePlayView/warningScreen", 1);
        }
    }

    /**
     * The bullet skeletons are replaced on every call. The trail frames load only while
     * fireTrailFrames is null.
     */
    public static void loadBullets(boolean forGui) {
        // Example: loadBullets(true) builds both bullet skeletons at bulletsGuiScale, and
        // loadBullets(false) at bulletsScale; whichever call came last decides the scale in use.
        float scale = forGui ? bulletsGuiScale : bulletsScale;
        enemyBulletsSkeleton = new SkeletonResources("Images/GameObjects/Bullets/enemyBullets", scale);
        spareSkeleton4 = new SkeletonResources("Images/GameObjects/Bullets/playerBullets", scale);

        if (fireTrailFrames == null) {
            try {
                // The trails atlas is loaded with packing off before the fire trail frames, and
                // packing is restored after them.
                Bitmap.setPacking(Bitmap.Packing.NONE);
                Bitmap.loadAtlas("Images/trails/package");
                fireTrailFrames = SpriteFrame.loadFrames("Images/trails/animated/fireTrail/fireTrail");
                Bitmap.resetPacking();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Construction errors of any kind are caught and logged, leaving watchSkeleton null so a later
     * call retries.
     */
    public static  void loadWatch() {
        if(watchSkeleton == null) {
            try {
                watchSkeleton = new SkeletonResources("Images/GameObjects/Watch/", watchScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a fixed 1.2 scale, independent of the scale config.
     */
    public static void loadButtons() {
        if (buttonsSkeleton == null) {
            buttonsSkeleton = new SkeletonResources("Images/GUI/buttons", 1.2f);
        }
    }

    /**
     * The wave HUD is scaled by waveCompleteScale, which loadScales reads from the
     * waveCompleteScale key.
     */
    public static void loadWaveHud() {
        if(waveHudSkeleton == null) {
            waveHudSkeleton = new SkeletonResources("Images/GUI/GamePlayView/HUD/wave/", waveCompleteScale);
        }
    }

    /**
     * Uses playerDroneScale, like the heavy and machine-gun drone loaders.
     */
    public static void loadChaserDrone() {
        if (chaserDroneSkeleton == null) {
            chaserDroneSkeleton = new SkeletonResources("Images/GameObjects/Player/Drones/Chaser", playerDroneScale);
        }
    }

    /**
     * Fetched from GUIData on every call, with no null check, rather than loaded from files here.
     */
    public static void loadCurrencyIcons() {
        usdIconBitmap = GUIData.getStoreItemBitmap("USD");
        rcIconBitmap = GUIData.getStoreItemBitmap("RC");
        pcIconBitmap = GUIData.getStoreItemBitmap("PC");
        timeIconBitmap=GUIData.getStoreItemBitmap("time");
    }

    /**
     * Uses directionScale. loadGuiAssets calls this, so that scale must already be loaded before
     * the menu assets load.
     */
    public static void loadDirection() {
        if (directionSkeleton == null) {
            directionSkeleton = new SkeletonResources("Images/GameObjects/Direction/", directionScale);
        }
    }

    // Uses the extracted asset bundle folder when present, otherwise the given folder
    public static boolean collectAssetPaths(String dir, ArrayList<String> paths, boolean isAssets) {
        // A copy under assets_bundles_extracted in local storage takes priority over the internal
        // assets. The two trees are never merged, so only one of them is listed.
        if (Gdx.files.local("assets_bundles_extracted/" + dir).exists()) {
            collectPngPaths(Gdx.files.local("assets_bundles_extracted/" + dir), paths, isAssets);
        } else {
            collectPngPaths(Gdx.files.internal(dir), paths, isAssets);
        }
        return false;
    }

    public static void loadDropPod() {
        if (dropPodSkeleton == null) {
            dropPodSkeleton = new SkeletonResources("Images/GameObjects/dropPod", dropPodScale);
        }
    }

    /**
     * When spareBitmap33 is set, spareBitmap34 to 47 are disposed without checks of their own, so
     * these fifteen have to be loaded together. All fifteen fields are nulled either way.
     */
    public static void disposeLooseBitmaps() {
        if (spareBitmap33 != null) {
            spareBitmap33.dispose();
            spareBitmap34.dispose();
            spareBitmap35.dispose();
            spareBitmap36.dispose();
            spareBitmap37.dispose();
            spareBitmap38.dispose();
            spareBitmap39.dispose();
            spareBitmap40.dispose();
            spareBitmap41.dispose();
            spareBitmap42.dispose();
            spareBitmap43.dispose();
            spareBitmap44.dispose();
            spareBitmap45.dispose();
            spareBitmap46.dispose();
            spareBitmap47.dispose();
        }

        spareBitmap33 = null;

        spareBitmap34 = null;

        spareBitmap35 = null;

        spareBitmap36 = null;

        spareBitmap37 = null;

        spareBitmap38 = null;

        spareBitmap39 = null;

        spareBitmap40 = null;

        spareBitmap41 = null;

        spareBitmap42 = null;

        spareBitmap43 = null;

        spareBitmap44 = null;

        spareBitmap45 = null;

        spareBitmap46 = null;

        spareBitmap47 = null;

    }

    /**
     * Uses armyTruckScale, read from the armyTruckScale key.
     */
    public static void loadArmyTruck() {
        if (armyTruckSkeleton == null) {
            armyTruckSkeleton = new SkeletonResources("Images/GameObjects/enemies/armyTruck/", armyTruckScale);
        }
    }

    /**
     * Releases only the player skeleton, so the next loadPlayer*Skeleton call reads the current
     * skin's files again. crGunSkeleton is kept.
     */
    public static void disposePlayerSkeleton() {
        if (playerSkeleton != null) {
            playerSkeleton.dispose();
        }

        playerSkeleton = null;


    }

    /**
     * Uses helicopterScale, read from the helicopterScale key.
     */
    public static void loadHelicopter() {
        if (helicopterSkeleton == null) {
            helicopterSkeleton = new SkeletonResources("Images/GameObjects/enemies/helicopter/", helicopterScale);
        }
    }

    /**
     * When spareBitmap48 is set, spareBitmap48 to 58 are disposed as a block with no checks of
     * their own, while 59 to 61 are checked one by one. All fourteen fields are nulled afterwards.
     */
    public static void disposeExtraBitmaps() {
        if (spareBitmap48 != null) {
            spareBitmap48.dispose();
            spareBitmap49.dispose();
            spareBitmap50.dispose();
            spareBitmap51.dispose();
            spareBitmap52.dispose();
            spareBitmap53.dispose();
            spareBitmap54.dispose();

            spareBitmap55.dispose();
            spareBitmap56.dispose();
            spareBitmap57.dispose();
            spareBitmap58.dispose();
            if (spareBitmap59 != null) {
                spareBitmap59.dispose();
            }

            if (spareBitmap60 != null) {
                spareBitmap60.dispose();
            }

            if (spareBitmap61 != null) {
                spareBitmap61.dispose();
            }
        }

        spareBitmap48 = null;

        spareBitmap49 = null;

        spareBitmap50 = null;

        spareBitmap51 = null;

        spareBitmap52 = null;

        spareBitmap53 = null;

        spareBitmap54 = null;

        spareBitmap55 = null;

        spareBitmap56 = null;

        spareBitmap57 = null;

        spareBitmap58 = null;

        spareBitmap59 = null;

        spareBitmap60 = null;

        spareBitmap61 = null;
    }

    /**
     * Uses motherbotScale, read from the motherbotScale key.
     */
    public static void loadMotherBot() {
        if (motherBotSkeleton == null) {
            motherBotSkeleton = new SkeletonResources("Images/GameObjects/enemies/motherBot/", motherbotScale);
        }
    }

    /**
     * Drops the four icon references without disposing them; disposeAll is where dispose is called
     * on these fields.
     */
    public static void clearCurrencyIcons() {
        usdIconBitmap = null;
        rcIconBitmap = null;
        pcIconBitmap = null;
        timeIconBitmap = null;
    }

    /**
     * Uses jumBossWaveScale, read from the jumBossWaveScale key.
     */
    public static void loadJumBossWave() {
        if (jumBossWaveSkeleton == null) {
            jumBossWaveSkeleton = new SkeletonResources("Images/GameObjects/enemies/semiBosses/jumBoss/wave", jumBossWaveScale);
        }
    }

    /**
     * Each tank and submarine loader uses the scale whose key matches its number, for example
     * tank1Scale here.
     */
    public static void loadTank1() {
        if (tank1Skeleton == null) {
            tank1Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t1/", tank1Scale);
        }
    }

    public static void loadTank3() {
        if (tank3Skeleton == null) {
            tank3Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t3/", tank3Scale);
        }
    }

    public static void loadTank4() {
        if (tank4Skeleton == null) {
            tank4Skeleton = new SkeletonResources("Images/GameObjects/enemies/tank/t4/", tank4Scale);
        }
    }

    public static void loadSubmarine2() {
        if (submarine2Skeleton == null) {
            submarine2Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine2/", submarine2Scale);
        }
    }

    public static void loadSubmarine3() {
        if (submarine3Skeleton == null) {
            submarine3Skeleton = new SkeletonResources("Images/GameObjects/enemies/waterEnemy/submarine3/", submarine3Scale);
        }
    }

    /**
     * Unlike the other VFX loaders, it takes no GUI flag and always uses the gameplay vfxScale,
     * even when called from loadGuiAssets.
     */
    public static void loadFireVfx() {
        if (fireVfxSkeleton == null) {
            fireVfxSkeleton = new SkeletonResources("Images/GameObjects/FireVFX/", vfxScale);
        }
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.resetPacking();
    }

    /**
     * Only copies a reference to Game.fontGroup2; nothing is loaded.
     */
    public static void loadFont() {
        gameFont = Game.fontGroup2;
    }

    /**
     * Loads what gameplay needs, using the gameplay scale variants. Bullet and booster skeletons
     * are rebuilt here on every call, while VFX skeletons already loaded by loadGuiAssets are
     * reused at their GUI scale.
     */
    public static void loadGameplayAssets() {
        loadBullets(false);
        loadVfx(false);
        loadAdditiveVfx(false);
        loadSmokeVfx(false);
        loadBoosters();

        // bubblesBitmap is loaded under the packing mode current on entry, before packing is
        // switched off for the drone bullet.
        if (bubblesBitmap == null)
            bubblesBitmap = new Bitmap("Images/bubbles.png");
        Bitmap.setPacking(Bitmap.Packing.NONE);
        if (droneBulletBitmap == null)
            droneBulletBitmap = new Bitmap("Images/GameObjects/Player/Drones/bullet.png");
        Bitmap.resetPacking();
    }
}

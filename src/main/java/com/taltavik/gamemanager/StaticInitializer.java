/*
 * Puts the game's static state back to its starting values by calling reset, clear and init hooks
 * on many classes in a fixed order. Static fields keep their values for as long as their class
 * stays loaded, so anything not reset here carries over from the previous session. resetStatics is
 * the entry point: it first releases dispose lists and deallocated statics, then resets platform,
 * storage, audio and game-manager state, delegates to initUiStatics and
 * initBulletAndWeaponStatics, resets camera, particles, input and config, and finally copies the
 * music setting into the player profile. All the state lives in the called classes.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LeaderboardSprint.LeaderboardValues;
import com.taltavik.newgameproject.LeaderboardSprint.RemoteConfigReader;
import com.taltavik.newgameproject.LeaderboardSprint.ViewLeaderBoard;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.AirTargetMissiles;
import com.taltavik.newgameproject.bullets.enemybullets.AriesBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BazookaBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BouncyBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.BugBossRoofBomb;
import com.taltavik.newgameproject.bullets.enemybullets.CannonBallBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ChaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.HelicopterBombBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoAirBullet;
import com.taltavik.newgameproject.bullets.enemybullets.KomodoMissile;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MachineGunBullet;
import com.taltavik.newgameproject.bullets.enemybullets.MagneticBullets;
import com.taltavik.newgameproject.bullets.enemybullets.PistolBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RainingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RifleBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SagitarriusBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SideCollidingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AlienGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.BouncyBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.newgameproject.player.rides.PlayerAircraft;
import com.taltavik.newgameproject.player.rides.PlayerSubmarine;
import com.taltavik.newgameproject.player.rides.PlayerTank;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.LevelSelectButton;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSkinSelect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;

/**
 * Holds no state of its own; each method only calls static hooks on other classes, so what
 * actually gets reset is decided inside those hooks.
 */
public class StaticInitializer
{

    /**
     * Runs every step in sequence on the calling thread. Nothing here catches exceptions, so a
     * hook that throws stops the sequence and leaves every class after it unreset.
     */
    public static void resetStatics()
    {
        // These two calls come before every re-initialization below.
        ListsToDisposeLists.reset();
        DeallocateStatic.deallocateAll();

        // A countdown flag left true by the previous session would otherwise still be set in the
        // next one.
        ScreenPause.countdownActive = false;
        RemoteConfigReader.clear();
        LeaderboardValues.reset();
        // A new client object replaces the old one before initialize() is called.
        ExtensionGDX.gameClient = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();

        //Language code
        LocalizationManager.currentLocale = LocalizationManager.locale.english;

        //bullet manager
        if (CustomBulletManager.instance != null) {
            // If a manager exists, it gets initialize() once more before its reference is dropped;
            // with no manager, only the null assignment below happens.
            CustomBulletManager.instance.initialize();
        }
        // Left null here; this method never creates a new manager.
        CustomBulletManager.instance = null;

        //vfx
        SpriteVFX.vfxPool = null;

        // A queued screen switch and its pending flag are cleared together, so neither survives
        // without the other.
        ViewGameplay.pendingScreen = null;
        ViewGameplay.screenTransitionPending = false;

        //debug
        Debug.initDebug();

        GameData.initSkipSaveKeys();

        LevelSelectButton.releaseAll();
        // The executor is started again here, before the storage steps that follow
        // it.
        GameGDX.initExecutor();

        // Cleared so the menu counts the starter pack as not yet shown in this session.
        ViewMenu.starterPackShown = false;
        PlatformService.resetState();
        Storage.initPrefs();
        GuiDailyRewardManager.clearStatics();

        ViewLeaderBoard.clearFocusPanelIndex();
        ViewSkinSelect.activeScreen = null;
        ScreenLoading.isUnloading = false;

        Bitmap.initStatics();
        OfflineLevelWallet.resetWallet();

        Music.resetInstanceCount();
        Sound.initSoundTimes();
        Storage.initPrefs();

        // GameManager and the object registry are reset before the two helper methods run their
        // per-class hooks.
        GameManager.reset();

        GameObjectManager.clearAll();

        // Most per-class resets are delegated to the two helpers below. They take no arguments and
        // are public, so they can also be called on their own.
        initUiStatics();
        initBulletAndWeaponStatics();
        PolygonMap.resetStatics();
        CameraController.deallocate();
        GUIData.reset();
        GuiViewAssetCacher.releasePatches();
        ParticleEffectManager.clearInstance();
        ParticleEffect.init();

        ControllerManager.initialize();
        DynamicConfigClient.resetState();
        MusicManager.resetState();
        // The setting is read after MusicManager.resetState(), so it reflects MusicManager's state
        // once it has been reset. When music is enabled, the profile is marked on and audio focus
        // is requested asynchronously with a null argument. When it is disabled, the profile is
        // only marked off and no focus request is made.
        if (MusicManager.isMusicEnabled()) {
            PlayerProfile.setMusicEnabled(true);
            ExtensionManager.requestAudioFocusAsync(null);

        } else {
            PlayerProfile.setMusicEnabled(false);
        }
    }

    /**
     * Resets the statics of menu, button, level-select, shop, player economy and credits classes.
     * It starts with the gun slot lists and ends with the credits view, and it returns nothing.
     */
    public static void initUiStatics() {
        GunSlotAndEquip.initGunLists();
        LevelInfo.resetState();
        GUIButtonToggle._initStatic();
        IAPGUIButtonScrollable._initStatic();
        ScrollingButtonManager.resetScrollCenter();
        ShopCategoriesButton._initStatic();
        CurrencyConvertorObject._initStatic();
        LevelSelectAreaImage._initStatic();
        GUIGameView.resetStatics();
        LevelSelectArea._initStatic();
        LevelSelectScreen.createLists();
        EquipButton._initStatic();
        RankUpObject._initStatic();

        // The view stack is initialized before the gun-select and menu view resets that follow it.
        StackOfViewsEntered.initialize();
        ViewGunAndGadgetSelect.resetStatics();
        ViewMenu.resetStatics();

        // Player data follows the view resets: ranks, wallet balances, stamina and loot crate
        // timers, then the shop and payment statics.
        PlayerRankInfo.clearRanks();
        PlayerWallet.resetBalances();
        StaminaRecharger.reset();
        CommonLootCrateBuilder.resetRecharge();
        RareLootCrateBuilder.reset();
        InformationCenter.reset();
        ItemBuilder.initQueue();
        PaymentManager.clearInstance();
        StoreConstants.clearAll();
        ViewShop.resetStatics();
        CreditCategory.reset();
        CreditContent.reset();
        ViewCredits.clearStatics();
    }

    /**
     * Resets combat statics: additive VFX and the bitmap cache first, then the enemy and player
     * bullet classes, VFX helpers, guns, rides, screens, waves, inventory, and drone configs last.
     */
    public static void initBulletAndWeaponStatics() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        BitmapCacher.clearReferences();
        AirTargetMissiles._initStatic();
        AriesBossBullet._initStatic();
        BazookaBullet._initStatic();
        BouncyBallBullet._initStatic();
        BugBossRoofBomb._initStatic();
        CannonBallBullet._initStatic();
        ChaserBullet._initStatic();
        CustomBullet._initStatic();
        EnergyWave._initStatic();
        HelicopterBombBullet._initStatic();
        KomodoAirBullet._initStatic();
        KomodoMissile._initStatic();
        LaserBullet._initStatic();
        Bullet._initStatic();
        MachineGunBullet._initStatic();
        MagneticBullets._initStatic();
        PistolBullet._initStatic();
        RainingBullet._initStatic();
        RifleBullet._initStatic();

        // The full package name is needed because the simple name PistolBullet refers to the
        // imported enemy bullet class. This line targets the player bullet class of the same name.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._initStatic();
        PistolBullet._initStatic();
        PlayerMachineGunBullet._initStatic();
        RoundingBullet._initStatic();
        SagitarriusBossBullet._initStatic();
        ScorpioBossBullet._initStatic();
        SideCollidingBullet._initStatic();
        SniperMarkerMissile._initStatic();
        WallMachineBossLaser._initStatic();
        AircraftMissile._initStatic();
        AirStrikeBomb._initStatic();
        AlienGunBullet._initStatic();
        BouncyBullet._initStatic();
        PlayerGrenadeBullet._initStatic();
        HammerBullet._initStatic();
        HomingBullet._initStatic();
        Laser._initStatic();
        PlasmaGunBullet._initStatic();
        NuclearBlasterBullet._initStatic();
        PlayerCustomBullet._initStatic();
        PlayerFireStreamBulletAnimation._initStatic();
        Bullet._initStatic();
        PlayerTankMachineGunBullet._initStatic();
        Rocket._initStatic();
        ShotGunBullet._initStatic();
        WeaponXBullet._initStatic();
        WideGunBullet._initStatic();

        // Non-bullet gameplay statics start here, once every bullet class above has been handled.
        ComboManager.resetState();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal.reset();
        SniperMarker._initStatic();
        SniperMarkerCreator._initStatic();
        BombSite._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManager.clearReferences();
        HUDPlayerInfo.resetCount();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        // Each gun class has its own resetState, including the Gun class in the middle of the
        // list.
        FireGun.resetState();
        GrenadeLauncher.resetState();
        Gun.resetState();
        HammerGun.resetState();
        HomingGun.resetState();
        LaserGun.resetState();
        ThunderGun.resetState();
        MachineGun5.resetState();
        PlasmaGun.resetState();
        NuclearBlaster.resetState();
        RocketLauncher1.resetState();
        ShotGun5.resetState();
        Smg4.resetState();
        WeaponX.resetState();
        WideGun.resetState();
        PlayerState.onUnload();
        PlayerState.onUnload();
        PlayerState.onUnload();
        PlayerState.onUnload();
        // Ride and power-up statics are reset, and the scores are cleared.
        PlayerAircraft._initStatic();
        PlayerSubmarine._initStatic();
        PlayerTank._initStatic();
        PowerUps._initStatic();
        ScoreManager.resetScores();

        // Screen statics: the debug panel is closed, and each gameplay screen drops its own flags
        // or references.
        DebugConfigView.closePanel();
        ScreenAdjustControll.resetStatics();
        ScreenBossFight.resetCinematic();
        ScreenLevelClear.reservedHook();
        ScreenPause.resetStaticState();
        ScreenTutorial.clearTutorialReferences();
        SimpleObject._initStatic();
        SoundManager.initialize();
        TutorialPanel._initStatic();
        TutorialScene._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();

        // Inventories are set up after all the gun and ride resets above.
        PlayerInventory.initInventories();

        // Drone configs are released last; the drone classes name this step differently
        // (clearConfig, unloadConfig).
        HeavyDrone.clearConfig();
        ChaserDrone.unloadConfig();
        MachineGunDrone.clearConfig();
    }
}

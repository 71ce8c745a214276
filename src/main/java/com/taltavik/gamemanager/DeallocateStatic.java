/*
 * Resets the game's static state in one pass. deallocateAll calls a static dispose, clear, reset,
 * release or init method on a fixed list of classes, running from camera, cinematic and collision
 * code through bullets, HUD, menus, player, screens and shop to platform helpers. It keeps no
 * state of its own and takes no input, so what each call frees or rebuilds is decided inside the
 * class it names. The calls run strictly in source order with no exception handling, so a throw
 * from any one leaves every later class untouched. A class is reached only if it is listed here,
 * because nothing discovers classes automatically.
 */
package com.taltavik.gamemanager;

import com.taltavik.GameMode;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DailyRewards;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.EnemyDamagingObject;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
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
import com.taltavik.newgameproject.bullets.enemybullets.ScorpioBossLaser;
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
import com.taltavik.newgameproject.bullets.playerbullets.PlayerHandGrenade;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.hud.HUDSlots;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GUILoadingScreen;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.MessageNotificationOnGUIPurchase;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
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
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenGameOveBossMission;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenGameOverSideMission;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.screens.ScreenSideMissionLevelComplete;
import com.taltavik.newgameproject.screens.ScreenSideMissionLevelCompleteBoss;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.newgameproject.shop.MenuSkillButtonManager;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.LootCard;
import com.taltavik.newgameproject.views.OpenCrateScreen;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.platform.AtlasPacker;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.KeyboardMapping;

/**
 * Has no fields, and its single static method is its whole interface, so callers use it without
 * creating an instance.
 */
public class DeallocateStatic {

    /**
     * Takes no arguments and returns nothing, so a caller cannot tell which resets did any work.
     * Any class whose static data must not survive this call needs its own line here, placed where
     * its order relative to the other calls is right. Because every call is static, this method
     * can run when no game object or map exists.
     */
    public static void deallocateAll() {
        // Pool and camera resets come first. Camera2D, ChildParentManager, Entity,
        // GameObjectManager, InvalidEntity and PolygonMap need no import because they are in this
        // same package.
        BulletTrailPool.dispose();
        lightningBoltPool.deallocatePool();
        CameraController.releaseResources();
        CamNode.resetStatics();
        Camera2D.initialize();
        ChildParentManager.releaseEntities();
        CinematicManager.deallocateAll();
        EntityTimeLineManager.init();
        Collision.initialize();
        Controller.initialize();
        Entity._deallocateStatic();
        GameObjectManager.disposeAll();
        InvalidEntity._deallocateStatic();
        PolygonMap.clearStatics();
        Respawner.reset();
        // GameMode comes from the root com.taltavik package rather than a gamemanager or
        // newgameproject subpackage.
        GameMode.initStatics();
        AdditiveVFX._deallocateStatic();
        // BitmapCacher is reached through two different methods: disposeAll here near the start
        // and deallocate as the very last step of this method.
        BitmapCacher.disposeAll();

        // Bullet types come next, with the Bullet base followed by the enemybullets classes.
        // Static methods are bound to the named class at compile time and do not dispatch to
        // subclasses, so Bullet._deallocateStatic never reaches a subclass's own static method,
        // and each type needs its own line.
        BombSite._deallocateStatic();
        Bullet._deallocateStatic();
        AirTargetMissiles._deallocateStatic();
        AriesBossBullet._deallocateStatic();
        BazookaBullet._deallocateStatic();
        BouncyBallBullet._deallocateStatic();
        BugBossRoofBomb._deallocateStatic();
        CannonBallBullet._deallocateStatic();
        ChaserBullet._deallocateStatic();
        CustomBullet._deallocateStatic();
        EnergyWave._deallocateStatic();
        HelicopterBombBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        KomodoAirBullet._deallocateStatic();
        KomodoMissile._deallocateStatic();
        LaserBullet._deallocateStatic();
        MachineGunBullet._deallocateStatic();
        MagneticBullets._deallocateStatic();
        PistolBullet._deallocateStatic();
        RainingBullet._deallocateStatic();
        RifleBullet._deallocateStatic();
        RoundingBullet._deallocateStatic();
        SagitarriusBossBullet._deallocateStatic();
        ScorpioBossBullet._deallocateStatic();
        ScorpioBossLaser._deallocateStatic();
        SideCollidingBullet._deallocateStatic();
        SniperMarkerMissile._deallocateStatic();
        WallMachineBossLaser._deallocateStatic();
        // Classes from the playerbullets package follow, matching the imports. The playerbullets
        // PistolBullet is handled separately near the end because of a name clash.
        AircraftMissile._deallocateStatic();
        AirStrikeBomb._deallocateStatic();
        AlienGunBullet._deallocateStatic();
        BouncyBullet._deallocateStatic();
        PlayerGrenadeBullet._deallocateStatic();
        PlayerHandGrenade._deallocateStatic();
        HammerBullet._deallocateStatic();
        HomingBullet._deallocateStatic();
        Laser._deallocateStatic();
        NuclearBlasterBullet._deallocateStatic();
        PlasmaGunBullet._deallocateStatic();
        PlayerCustomBullet._deallocateStatic();
        PlayerFireStreamBulletAnimation._deallocateStatic();
        Bullet._deallocateStatic();
        PlayerMachineGunBullet._deallocateStatic();
        PlayerTankMachineGunBullet._deallocateStatic();
        Rocket._deallocateStatic();
        ShotGunBullet._deallocateStatic();
        WeaponXBullet._deallocateStatic();
        WideGunBullet._deallocateStatic();

        // Gameplay helpers use several method names (onInit, releaseResources, reset,
        // _deallocateStatic). Each is still a plain static call with no arguments, so renaming any
        // of them means updating the line here too.
        ComboManager.onInit();
        CustomVFX._deallocateStatic();
        DailyRewards.releaseResources();
        DirectionPointer._deallocateStatic();
        Disposal.reset();
        SniperMarker._deallocateStatic();
        SniperMarkerCreator._deallocateStatic();
        EnemyDamagingObject._deallocateStatic();
        FireBurn._deallocateStatic();
        FireVFX._deallocateStatic();

        // GuiDailyRewardManager is cleared on its own, apart from the DailyRewards release above.
        GuiDailyRewardManager.clearStatics();

        // For the HUD classes, HUDManager.deallocate runs after HUDHelpPrompts.releaseBitmaps and
        // before the HUDPlayerInfo and HUDSlots initStatic calls. Keep that order if these lines
        // are moved.
        HUDHelpPrompts.releaseBitmaps();
        HUDManager.deallocate();
        HUDPlayerInfo.initStatic();
        HUDSlots.initStatic();

        // Laser nodes and beams are followed by the button classes from the menu, buttons and
        // customDecorations packages.
        LaserBeam._deallocateStatic();
        LaserNode._deallocateStatic();
        GUIButtonToggle._deallocateStatic();
        IAPGUIButtonScrollable._deallocateStatic();
        ScrollingButtonManager.initStaticData();
        ShopCategoriesButton._deallocateStatic();
        ButtonSelector.clearSelected();
        CurrencyConvertorObject._deallocateStatic();
        GUIButtonScrollable._deallocateStatic();

        // Level-select classes, GUI data and the menu views are each cleared through their own
        // static method, so a new view with static fields needs a line added to this block.
        LevelSelectAreaImage._deallocateStatic();
        GUIData.disposeCaches();
        GUIGameView.clearStatics();
        GUILoadingScreen.disposeInstance();
        LevelSelectArea._deallocateStatic();
        LevelSelectScreen.deallocateLists();
        MessageNotificationOnGUIPurchase.clearMessages();
        EquipButton._deallocateStatic();
        RankUpObject._deallocateStatic();
        ViewGunAndGadgetSelect.clearStatics();
        ViewControlsMapping.clearStatics();
        ViewMenu.clearStatics();
        ViewStory.clearStatics();
        ViewSurvival.clearStatics();

        // The spawner, parachute, air-strike plane and common loot-crate builder are reset before
        // the drone classes.
        ObjectSpawner._deallocateStatic();
        Parachute._deallocateStatic();
        AirStrikePlane._deallocateStatic();
        CommonLootCrateBuilder.onInit();

        ChaserDrone._deallocateStatic();
        HeavyDrone._deallocateStatic();
        MachineGunDrone._deallocateStatic();

        ExplosiveObject._deallocateStatic();

        // Gun and each weapon class expose their own static clearConfigs. Since static calls do
        // not dispatch, Gun.clearConfigs acts only on Gun's own statics, so each weapon class has
        // its own line.
        FireGun.clearConfigs();
        GrenadeLauncher.clearConfigs();
        Gun.clearConfigs();
        HammerGun.clearConfigs();
        HomingGun.clearConfigs();
        LaserGun.clearConfigs();
        MachineGun5.clearConfigs();
        NuclearBlaster.clearConfigs();
        PlasmaGun.clearConfigs();
        RocketLauncher1.clearConfigs();
        ShotGun5.clearConfigs();
        Smg4.clearConfigs();
        ThunderGun.clearConfigs();
        WeaponX.clearConfigs();
        WideGun.clearConfigs();

        // Player statics and the player-state classes run before the ride vehicles, the wallet and
        // the rare loot-crate builder are initialised in between, and StaminaRecharger.init comes
        // after the rides.
        Player._deallocateStatic();
        PlayerState.onLoad();
        PlayerStateMoveAbstract.onLoad();
        PlayerStateEmpty.onLoad();
        PlayerState.onLoad();
        PlayerWallet.init();
        RareLootCrateBuilder.init();

        PlayerAircraft._deallocateStatic();
        PlayerSubmarine._deallocateStatic();
        PlayerTank._deallocateStatic();
        StaminaRecharger.init();

        // PowerUps is deallocated and QuickShop re-initialised before the screen classes.
        PowerUps._deallocateStatic();
        QuickShop.initStatics();

        // For the screen classes, only the named static method is called and no result is checked.
        // What preload, onLoadComplete, spareHook or preloadHook do here depends entirely on their
        // own bodies.
        ScreenAnimImageRotate.preload();
        DebugConfigView.clearStatics();
        ScreenAdjustControll.disposeSkeletonResources();
        ScreenBossFight.disposeCinematic();
        ScreenGameOveBossMission.disposeSharedBitmap();
        ScreenGameOver.onLoadComplete();
        ScreenGameOverSideMission.disposeBackground();
        ScreenLevelClear.spareHook();
        ScreenLoading.preloadHook();
        ScreenPause.releaseSavedState();
        ScreenSaveME.resetStatics();
        ScreenSideMissionLevelComplete.releaseBitmap();
        ScreenSideMissionLevelCompleteBoss.releaseBitmap();
        ScreenTutorial.disposeTutorialObjects();

        // The shop managers, the payment manager instance and the shop views are released
        // together.
        MenuLootCrateButtonManager.release();
        MenuSkillButtonManager.release();
        PaymentManager.destroyInstance();
        ViewOpenCrate.clearStatics();
        ViewShop.clearStatics();

        // SimpleObject, TutorialScene and the VFX base are deallocated separately from the other
        // VFX classes above.
        SimpleObject._deallocateStatic();
        TutorialScene._deallocateStatic();
        VFX._deallocateStatic();

        // The credit, loot-card and crate-screen classes are handled next, then the gameplay and
        // gun-try views.
        CreditCategory.prepare();
        CreditContent.prepare();
        LootCard._deallocateStatic();
        OpenCrateScreen.clearCrateState();
        ViewCredits.clearStatics();
        ViewGameplay.clearStatics();
        ViewGunTry.clearStatics();

        // Waves are reset before the platform-level helpers: atlas packing, particle effects,
        // keyboard mapping, the 3D model temp vector and the Spine skeleton.
        Wave._deallocateStatic();
        WaveManager._deallocateStatic();
        AtlasPacker.clearAtlases();
        ParticleEffectManager.destroy();
        ParticleEffect.reset();
        KeyboardMapping.clearState();

        Model3D.resetTempVector();

        SpineSkeleton.init();
        // Writes the public static field directly instead of calling a method. Until something
        // assigns vfxPool again, any code that dereferences it gets a NullPointerException.
        SpriteVFX.vfxPool = null;
        // Fully qualified because the simple name PistolBullet already refers to the enemybullets
        // class imported above. Both packages define a class with that name, so Java requires the
        // full name for the playerbullets one.
        com.taltavik.newgameproject.bullets.playerbullets.PistolBullet._deallocateStatic();
        // Calls through the current instance, when a map has made one (at start-up none has).
        if (AdditiveObjectManager.instance != null)
            AdditiveObjectManager.instance.deallocate();
        // This is the last call, so it runs after every other class has been reset, including the
        // AdditiveObjectManager instance above.
        BitmapCacher.deallocate();
    }
}

/*
 * Runs the gameplay view: it owns the static slots for every overlay screen, the booster button
 * and counts, touch and key routing, the time-scale tween and the end-of-level and game-over flow.
 * Screen changes are deferred: switchScreen only records pendingScreen, and applyPendingScreen,
 * called at the start of each updateLogic while no platform loading is active, resets the old
 * screen, loads the new one and logs the view. While activeScreen is null the map, camera,
 * collisions and HUD run through updateGameplay and the UI pass draws the HUD; otherwise the
 * screen gets the tick, draw and input calls. Most state is static and reached through instance,
 * which the constructor sets and clearStatics nulls.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BoosterParent;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.OfflineLevelWallet;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenNoInternet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.screens.ScreenQuickshopSteam;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewGameplay extends GameView implements EntityLifecycleListener {
	public static ViewGameplay instance = null;
	public GUIObject boosterButton;
	/**
	 * Working copies of the GameData booster stocks. handleBoosterTap decrements them, and only
	 * saveBoosterCounts writes them back, so loadBoosterCounts discards any unsaved use.
	 */
	public int airStrikeBoosters, magnetBoosters, laserBoosters, droneBoosters, shieldBoosters;
	public Timer idleTimer = new Timer(2.0f);
	public boolean paused = false;
	public boolean disposing = false;
	public static ScreenLevelClear levelClearScreen;
	public static ScreenGameOver gameOverScreen;
	public static Screen retryScreen;
	public static Screen shopScreen;
	public static Screen tutorialScreen;
	public TutorialPanel tutorialPanel;
	public static Screen activeScreen;
	public static Screen fadeInScreen;
	public static Screen pauseScreen;
	public static Screen overlayScreen;
	public static Screen loadingOverlayScreen;
	public static Screen secondaryOverlayScreen;
	public static Screen extraScreen;
	public static Screen helpScreen;
	public static Screen settingsScreen;
	public static Screen rewardScreen;
	public static Screen adScreen;
	public static Screen resultScreen;
	public static Screen continueScreen;
	public static Screen errorScreen;
	public static PlayerQuery playerQuery;
	public static PlayerManager playerManager;
	public static HealthBar leftHealthBar;
	public static HealthBar rightHealthBar;
	/**
	 * Fraction of the overlay bitmap's height drawn over the booster button: 0 draws nothing, 1
	 * draws the full height.
	 */
	public float overlayFill = 0;
	public static boolean pointerHandled;
	public static Entity playerEntity;
	public static Screen normalLevelScreen;
	public static Screen bonusLevelScreen;
	public static CameraObject cameraObject;
	public static CheckpointInfo checkpointInfo;
	/**
	 * Written nowhere in this class; other code may use it.
	 */
	public static int gameplayTickCount;
	public static String debugLabel;
	public static float debugValue;
	public static String debugText;
	public Timer adCheckTimer = new Timer(2.0f);
	public static boolean inputBlocked;
	/**
	 * Set by switchScreen and cleared by applyPendingScreen, so a requested screen becomes active
	 * at the start of the next logic update. If several requests arrive first, only the last
	 * pendingScreen is applied.
	 */
	public static boolean screenTransitionPending;
	public static Screen pendingScreen;
	/**
	 * Elapsed milliseconds of the time-scale tween, clamped to the duration in
	 * updateTimeScaleTween.
	 */
	public static int transitionStep;
	public static float startTimeScale, startGameSpeed;
	public static boolean timeScaleTweening;
	public static float targetTimeScale;
	public static float targetGameSpeed;
	public static float tweenDuration;
	/**
	 * Pointer that currently owns the drag; -999 matches no real pointer until onTouchDragged
	 * claims one.
	 */
	public int touchPointerId;
	public static ScreenNoInternet noInternetScreen;

	/**
	 * Once started by startIntervalTimer, it ends the level through showLevelClear when it fires,
	 * unless the screen with id 404 is already active.
	 */
	public static final Timer interstitialTimer = new Timer(4.8f);
	public static Timer debugFlashTimer = new Timer(1.0f);

	/**
	 * Multiplier stored by applyTimeScale; updateMusicSpeed compares against 1.0f to decide
	 * whether music needs adjusting.
	 */
	public static float gameSpeed = 1.0f;

	public ScreenRedEffect redEffectTop;
	public ScreenRedEffect redEffectBottom;

	public Bitmap overlayBitmap;
	public PlayerStoppingDetector playerStoppingDetector;

	public GUIObject overlayButton;
	/**
	 * True from a booster tap until resetBoosterOverlay; it blocks further taps and makes renderUI
	 * grow overlayFill.
	 */
	public boolean boosterActivated;
	public GUIObject nextButton;
	/**
	 * Lets the offline-level deduction in updateLogic run at most once for this view instance.
	 */
	public boolean walletCheckPending;
	public int offlineWalletBalance;

	public ViewGameplay() {
		super("ViewGameplay");
		ListsToDisposeLists.setEnabled(true);

		// No pointer owns the drag yet, so onTouchDown and onTouchUp ignore every pointer until
		// one is claimed.
		touchPointerId = -999;
		playerQuery = new PlayerQuery();
		SpriteVFX.initVFXPool();
		BulletSpawnerPowerUpVariants.loadVariants();
		GUIGameView.tutorial = null;

		PlatformService.logMemoryStats();
		Sound.totalLoadTime = 0L;
		viewId = 500;
		// Must be set before the screen setup below, because ScreenLoading receives instance and
		// switchScreen calls instance.trackView.
		instance = this;

		redEffectTop = new ScreenRedEffect(102);
		redEffectBottom = new ScreenRedEffect(101);

		overlayBitmap = new Bitmap("Images/GUI/overlay.png");

		// With a loaded profile the loading screen is made active directly; otherwise the fade-in
		// screen is requested and applied at once, so a screen is active before the first update.
		if (PlayerProfile.profileLoaded) {
			showLoadingScreen();

		} else {
			fadeInScreen = new ScreenFadeIn(415, this);
			switchScreen(fadeInScreen);
			applyPendingScreen();
		}
		playerStoppingDetector = new PlayerStoppingDetector();

		// Counts are loaded before getBoosterIconPath runs, because it tests them and the fields
		// start at zero.
		loadBoosterCounts();
		// The button exists only when some equipped booster has stock and Game.skipBoosterIcon is
		// false; the rest of the class null-checks boosterButton.
		if(getBoosterIconPath()!=null) {
			if(!Game.skipBoosterIcon) {
				Bitmap boosterIconBtn =new Bitmap(getBoosterIconPath());
				float xcoordinates=50;
				float ycoordinates=800;
				Point boosterbtnPosition=new Point(xcoordinates,ycoordinates);
				boosterButton = GUIObject.createFromBitmap(111, xcoordinates,ycoordinates, boosterIconBtn);
			}
		}

		PowerUps.collectedCount = 1;
		ScoreManager.setLevelCoins(0);

		inputBlocked = false;

		GameGDX.instance.callPlatform();

		if(Game.showNextButton) {
			nextButton = GUIObject.createText(111,"NEXT",(int)(GameManager.screenWidth *0.3f),(int)(GameManager.screenHeight *0.3f),100,100);
		}

		adCheckTimer.start();
		// Snapshot of the offline level count; updateLogic compares this copy, not a fresh read,
		// against zero.
		walletCheckPending = true;
		offlineWalletBalance  = OfflineLevelWallet.getOfflineLevelCount();
	}

	public static void resetGameManager() {
		GameManager.clearSoundReset();
	}

	public static ViewGameplay getInstance() {
		return instance;
	}

	public static float getGameSpeed() {
		return gameSpeed;
	}



	/**
	 * Loads the current level's map with EntityCreatorAlphaGuns2, creates all its objects and aims
	 * the camera at the primary player. playerQuery must already exist. It returns true on every
	 * path.
	 */
	public static boolean loadLevelEntities() {
		PolygonMap map = PolygonMap.createInstance();
		map.load(101,new String[]{LevelInfo.getMapPath(LevelInfo.getCurrentLevel())},null,".tex",
				"gameData",new EntityCreatorAlphaGuns2());
		map.createAllObjects();
		//Set Camera Target Entity to primary player
		CameraController.setTargetEntity( playerQuery.getPlayer());
		return true;
	}

	public static void loadStaticConfigs() {
		BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
		Bullet.loadPoolSizes("Configs/GameObjects/Bullets/BulletPool.csv");
		HeavyDrone.loadConfig();
		MachineGunDrone.loadConfig();
		ChaserDrone.loadConfig();
		MachineGunDroneUnlimited.loadConfig();
		ChaserDroneUnlimited.loadConfig();
	}


	/**
	 * Acts only when either the current gameSpeed or the target speed is exactly 1. With both
	 * targets 1, Game.defaultSpeed becomes 1.0f; otherwise it becomes 0.3f. For example, gameSpeed
	 * 1 with targets (0.5, 0.5) sets 0.3f, while gameSpeed 0.5 with targets (1, 0.5) changes
	 * nothing. Each branch also resets the music to its base volume, but only if music is audible
	 * and MusicManager.music is non-null.
	 */
	public static void updateMusicSpeed(float targetScale, float targetSpeed) {
		if (gameSpeed == 1.0f || targetSpeed == 1.0f) {
			if (targetScale == 1.0f && targetSpeed == 1.0f) {
				if (PlayerProfile.isMusicAudible() && MusicManager.music != null) {
					float musicTargetVolume = MusicManager.music.getBaseVolume();

					Game.defaultSpeed = 1.0f;
					MusicManager.setMusicVolume(musicTargetVolume);
				}
			} else {
				if (PlayerProfile.isMusicAudible() && MusicManager.music!= null) {
					float musicTargetVolume = MusicManager.music.getBaseVolume();

					Game.defaultSpeed = 0.3f;
					MusicManager.setMusicVolume(musicTargetVolume);
				}
			}
		}
	}

	public static void noOp() {
	}


	/**
	 * Resets laser and respawn state, clears every player's inventory and reloads booster counts
	 * from GameData, dropping unsaved uses. True calls GameManager.resetSound(1); false pushes
	 * view 500, the viewId this class sets in its constructor.
	 */
	public static void exitGameplay(boolean createAtInitialCheckPoint) {
		Laser.resetStatic();
		Respawner.reinitialize();

		Iterator playerIterator = playerQuery.getPlayers().iterator();
		while (playerIterator.advance()) {
			PlayerInventory.clearInventory((Player) playerIterator.getCurrent());
		}
		instance.loadBoosterCounts();
		SoundManager.stopAllSounds();
		if (createAtInitialCheckPoint)
		{
			GameManager.resetSound(1);
		} else {
			Game.pushView(500);
		}
	}

	/**
	 * Releases each player-related static only when it is non-null, then nulls it. The screens go
	 * last through instance.clearSubViews, and instance is nulled, so getInstance returns null
	 * afterwards.
	 */
	public static void clearStatics() {

		if (playerQuery != null) {
			playerQuery.deallocate();
		}
		playerQuery = null;


		if (playerManager != null) {
			playerManager.performTransfer();
		}

		playerManager = null;


		if (leftHealthBar != null) {
			leftHealthBar.deallocate();
		}

		leftHealthBar = null;


		if (rightHealthBar != null) {
			rightHealthBar.deallocate();
		}

		rightHealthBar = null;


		if (playerEntity != null) {
			playerEntity._deallocateClass();
		}

		playerEntity = null;


		if (normalLevelScreen != null) {
			normalLevelScreen.releaseResources();
		}

		normalLevelScreen = null;


		if (bonusLevelScreen != null) {
			bonusLevelScreen.releaseResources();
		}

		bonusLevelScreen = null;


		if (pendingScreen != null) {
			pendingScreen.releaseResources();
		}

		pendingScreen = null;

		if (instance != null) {
			instance.clearSubViews();
		}

		instance = null;
	}

	/**
	 * Despite the name, this starts playback of the checkpoint's music node and activates each
	 * switch it lists. Both are looked up by name in PolygonMap.entitiesByName; a null music name
	 * or switch array is skipped.
	 */
	public static void stopCheckpointMedia() {
		if(checkpointInfo != null) {
			String music = checkpointInfo.getMusic();
			if (music != null) {
				((MusicNode) PolygonMap.entitiesByName.get(music)).startPlayback();
			}

			String switches[] = checkpointInfo.getSwitchesToActivate();
			for (int i = 0; switches != null && i < switches.length; i++) {
				((Switch_v2) PolygonMap.entitiesByName.get(switches[i])).activate();
			}
		}
	}

	/**
	 * A positive duration records the current Player.playerTimeScale and gameSpeed as the tween
	 * start, and updateTimeScaleTween moves toward the targets on later frames. Otherwise the
	 * values apply at once. Music is updated right away in both branches, and in the immediate
	 * branch it runs before applyTimeScale, so it still sees the old gameSpeed.
	 */
	public static void setTimeScaleSmooth(float toTimeScale, float toGameSpeed, float duration) {

		if(duration > 0) {
			transitionStep = 0;
			timeScaleTweening = true;
			targetTimeScale = toTimeScale;
			targetGameSpeed = toGameSpeed;
			tweenDuration = duration;
			startTimeScale = Player.playerTimeScale;
			startGameSpeed = gameSpeed;
			updateMusicSpeed(toTimeScale, toGameSpeed);
		} else{
			updateMusicSpeed(toTimeScale, toGameSpeed);
			applyTimeScale(toTimeScale, toGameSpeed);
		}
	}

	public static void applyTimeScale(float timeScale,float speed) {
		Player.playerTimeScale = timeScale;
		gameSpeed  = speed;

		// Particle scale is inversely tied to speed: speed 1 gives 60, speed 0.5 gives 120.
		ParticleEffect.setGlobalScale(60.0f / speed);

	}

	/**
	 * Bypasses the deferred switch: the loading screen replaces activeScreen right away and is
	 * paused, then loaded. A failure while logging analytics is only logged, so it does not stop
	 * the switch.
	 */
	public static synchronized void showLoadingScreen() {
		if(activeScreen != null) {
			activeScreen.reset();
		}
		ScreenLoading.isUnloading = true;

		activeScreen = new ScreenLoading(400,instance);
		activeScreen.pause();
		activeScreen.load();

		try {
			DictionaryKeyValue params = new DictionaryKeyValue();
			params.put("ScreenName", activeScreen.name);
			AnalyticsManager.logEvent("game_view_screen", params, false);
		} catch (Exception e) {
			Debug.logInfo("Error While Creating Analytics View gamePlay Event");
		}
	}


	public static void showDefaultScreen() {
		switchScreen(retryScreen);
	}

	public static void showQuickShopScreen() {
		switchScreen(shopScreen);
	}

	/**
	 * Only queues the change; activeScreen stays as it is until applyPendingScreen runs. Null
	 * means a return to plain gameplay, which also clears Selector.active. A failure in trackView
	 * is printed and does not block the queued switch.
	 */
	public static void switchScreen(Screen screen) {

		if (screen == null) {
			Selector.active = false;
		}

		try {
			//Reporting GameView Screen Event
			String screenName = "gameplayScreen";
			if (screen != null) {
				screenName = screen.name;
			}

			GameView view = instance;
			instance.trackView(view.viewName,screenName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		screenTransitionPending = true;
		pendingScreen = screen;
	}

	/**
	 * Runs only when a switch is queued. The outgoing screen is reset before the new one loads. A
	 * null target calls resetGameManager and logs the gameplay view instead of loading anything,
	 * and activeScreen becomes null so updateLogic runs updateGameplay again.
	 */
	public static void applyPendingScreen() {
		if(screenTransitionPending) {
			if (activeScreen != null) {
				activeScreen.reset();
			}
			if(pendingScreen != null) {
				pendingScreen.load();
				try {
					DictionaryKeyValue params = new DictionaryKeyValue();
					params.put("ScreenName", pendingScreen.name);
					AnalyticsManager.logEvent("game_view_screen", params, false);
				} catch (Exception e) {
					Debug.logInfo("Error While Creating Analytics View gamePlay Event");
				}
			}else{
				resetGameManager();
				try {
					DictionaryKeyValue params = new DictionaryKeyValue();
					params.put("ScreenName", "gameplayScreen");
					AnalyticsManager.logEvent("game_view_screen", params, false);
				} catch (Exception e) {
					Debug.logInfo("Error While Creating Analytics View gamePlay Event");
				}
			}

			activeScreen = pendingScreen;
			pendingScreen = null;
			screenTransitionPending = false;
		}
	}


	/**
	 * Game mode 1005 ends on the bonus screen; every other mode ends on the normal one.
	 */
	public static void showLevelEndScreen() {
		if (LevelInfo.currentGameMode.modeId == 1005) {
			switchScreen(bonusLevelScreen);
		} else {
			switchScreen(normalLevelScreen);
		}
	}

	@Override
	public void onResume() {
		// Resuming with no screen open shows the retry screen, so gameplay does not resume
		// straight away.
		if (activeScreen != null) {
			activeScreen.onResume();
		}else{
			showDefaultScreen();
		}
	}


	public final void loadBoosterCounts() {
		airStrikeBoosters = GameData.airstrikeCount;
		magnetBoosters = GameData.magnetCount;
		laserBoosters = GameData.laserCount;
		droneBoosters = GameData.droneCount;
		shieldBoosters=GameData.shieldCount;
	}

	/**
	 * Checks the boosters in a fixed order (air strike, magnet, shield, laser, drone), each when
	 * either of its two equip flags is set and its count is positive. The first match supplies the
	 * icon, and null means no usable booster. For example, with magnet and laser equipped and
	 * stock only in laser, the laser icon is returned.
	 */
	public final String getBoosterIconPath() {

		String path = null;
		if((GameData.booster1Equipped||GameData.booster6Equipped) && airStrikeBoosters > 0) {
			path = "Images/GUI/SkinSelect/booster1.png";
		}
		else if((GameData.booster2Equipped||GameData.booster7Equipped) && magnetBoosters > 0) {
			path ="Images/GUI/SkinSelect/booster2.png";
		}
		else if((GameData.booster3Equipped||GameData.booster8Equipped) && shieldBoosters>0) {
			path ="Images/GUI/SkinSelect/booster3.png";
		}
		else if((GameData.booster4Equipped||GameData.booster9Equipped)  && laserBoosters > 0) {
			path = "Images/GUI/SkinSelect/booster4.png";
		}
		else if((GameData.booster5Equipped||GameData.booster10Equipped)  && droneBoosters > 0) {
			path = "Images/GUI/SkinSelect/booster5.png";
		}
		return path;
	}

	/**
	 * Ends the tap lockout. The overlay is cleared to 0 when a booster is still usable, or filled
	 * to 1 to cover the button when none is.
	 */
	public void resetBoosterOverlay() {

		getInstance().boosterActivated = false;
		if(getBoosterIconPath()!=null) {
			overlayFill = 0;
		}else{
			overlayFill = 1;
		}

	}


	@Override
	public void updateLogic() {

		String[] optionNames = Debug.optionNames;

		// The tween and the pending screen switch are applied before anything ticks, so this
		// frame's tick and draw see the new time scale and screen.
		updateTimeScaleTween();
		if(!GameGDX.instance.loadingActive) {
			applyPendingScreen();
		}
		// An open screen replaces the gameplay update entirely, so the map, camera and collisions
		// are frozen while any screen is shown.
		if (activeScreen != null) {
			activeScreen.tick();
		} else {
			updateGameplay();
		}

		// The top and bottom red effects are updated around the secondary overlay's tick, matching
		// the order in which renderUI draws them.
		redEffectTop.updateEffect();

		if(secondaryOverlayScreen != null) {
			secondaryOverlayScreen.tick();
		}

		redEffectBottom.updateEffect();

		OfflineLevelWallet.checkAdBlockerIfNeeded();

		// This block only runs on frames when adCheckTimer.advanceFrame() reports true, during
		// plain gameplay with no switch queued.
		if(adCheckTimer.advanceFrame() && activeScreen == null && !screenTransitionPending) {
			// With the offline wallet enabled and empty, offline and with interstitials allowed,
			// play past the configured level is blocked by the no-internet screen.
			if(OfflineLevelWallet.enabled && offlineWalletBalance <= 0 && (!Game.adsDisabled && !AdManager.isInterstitialDisabled()) && !GameGDX.instance.platform.isConnected()) {
				try {
					int number = LevelInfo.getCurrentLevel().getIndex();
					if(number >= OfflineLevelWallet.showAfterLevel) {
						switchScreen(noInternetScreen);
					}
				}catch(Exception e) {e.printStackTrace();}
			}
			// The first check that finds no network deducts one offline level, and
			// walletCheckPending stops any repeat for this view.
			if(!com.taltavik.riextensions.utilities.Utility.isNetworkConnected()&&walletCheckPending) {walletCheckPending = false;

				OfflineLevelWallet.removeOfflineLevel();

			}

		}
		// The timer is stopped before showLevelClear runs, so it fires only once per start.
		if(interstitialTimer.advanceFrame()) {
			interstitialTimer.stop();
			if (activeScreen == null || activeScreen.id != 404) {
				showLevelClear();
			}
		}
	}

	/**
	 * Steps are ordered: player transfers and controller input come before the map update, the
	 * camera follows the updated entities, and collisions, score and HUD run on the final
	 * positions.
	 */
	public void updateGameplay() {
		LaserBeam.resetStatics();
		if (playerManager != null) {
			playerManager.performTransfer();
		}
		ControllerManager.updateAll();
		if (PolygonMap.getInstance() != null) {
			PolygonMap.getInstance().update();
		}
		playerStoppingDetector.updateDetector();
		PolygonMap.getInstance().updateGUIEntities();
		CameraController.update();
		// Any Throwable from the report is swallowed, so reporting cannot break the frame.
		try {
			// report a camera that lost its target
			if (CameraController.cameraRect == null) {
				String state = "polygon_NOT_null";
				if (CameraController.currentMap == null) {
					state = "polygon_null";
				}
				PlatformService.reportError("CamNull_gamplay " + (!CameraController.isInitialized ? state + "_notInit" : state),
						new NullPointerException());
			}
		} catch (Throwable e) {
		}
		CollisionManager.checkCollisions();
		ScoreManager.update();
		HUDManager.update();
	}

	@Override
	public void renderGame(PolygonSpriteBatch gSB, float scaleX) {


		if(playerQuery != null && playerQuery.getPlayer() != null)
		DebugScreenDisplay.logHStat("drawOrder", playerQuery.getPlayer().drawOrder);

			// An open screen draws its own background in place of the map.
			if (activeScreen != null) {
				activeScreen.drawBackground(gSB);
				return;
			}

			paintMap(gSB);
	}

	@Override
	public void render3D(ModelBatch modelBatch) {

	}


	public void paintMap(PolygonSpriteBatch gSB) {
		if (PolygonMap.getInstance() != null) {
			PolygonMap.getInstance().paint(gSB);
		}
	}

	@Override
	public void renderUI(PolygonSpriteBatch gsb) {
		// Restores standard alpha blending, since earlier drawing may have left a different blend
		// mode.
		gsb.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);



		if (activeScreen == null) {
			// A cameraObject, when set, draws in place of the combo, health bars, controllers and
			// HUD.
			if (cameraObject != null) {
				cameraObject.paintOnGUI(gsb);
			} else {
				if (Debug.topLevelDebug) {
					ScoreManager.paintCombo(gsb);
				}
				if (leftHealthBar != null) {
					leftHealthBar.paintScreenBar(gsb);
				}
				if (rightHealthBar != null) {
					rightHealthBar.paintScreenBar(gsb);
				}

				ControllerManager.paint(gsb);
				HUDManager.paint(gsb);
			}
			PolygonMap.getInstance().paintGUI(gsb);

			redEffectTop.drawEffect(gsb);

			if(secondaryOverlayScreen != null) {
				secondaryOverlayScreen.drawForeground(gsb);
			}

			redEffectBottom.drawEffect(gsb);


			if(boosterButton!=null) {
				boosterButton.draw(gsb);
				// overlay height grows with overlayFill
				Bitmap.drawImage(gsb,
						overlayBitmap,
						boosterButton.getX2() - overlayBitmap.getWidth() / 2.0f,
						boosterButton.getY2() - overlayBitmap.getHeight() / 2.0f,
						0.0f,
						0.0f,
						overlayBitmap.getWidth(),
						overlayBitmap.getHeight() * overlayFill,
						255,
						255,
						255,
						255,
						overlayBitmap.getWidth() / 2,
						overlayBitmap.getHeight() / 2,
						0.0f,
						1.0f,
						1.0f
				);

				// The overlay grows by 0.0015 per UI frame, so going from 0 to the full bitmap
				// height takes about 667 frames.
				if(boosterActivated) {
					overlayFill = overlayFill + 0.0015f;
				}
			}

			if(nextButton != null) {
				nextButton.draw(gsb);
			}

		}else {
			activeScreen.drawForeground(gsb);
		}
		// Camera debug and the debug label are drawn on every path, over either gameplay or a
		// screen.
		CameraController.renderDebug(gsb);

			drawDebugInfo(gsb);
	}


	@Override
	public void unloadResources() {
	}

	@Override
	public void onBackPressed() {
		// Level limit 53 is set by showLevelClear while an ad plays; back presses are ignored in
		// that state.
		if(Game.levelLimit == 53){
			return;
		}
		if (activeScreen == null) {
			showDefaultScreen();
		}

	}

	@Override
	public void onScreenChanged(Screen screen ) {
		// Stores the screen that is active now, before the switch is queued.
		GameView.currentScreen = activeScreen;
		switchScreen(screen);
	}

	@Override
	public void onTextInput(int eventId, String parameter) {
		// The text is treated as an entity name: the camera retargets to it when it exists, and
		// the text is passed to the open screen either way.
		Entity entity = (Entity) PolygonMap.entitiesByName.get(parameter);
		if(entity == null) {
			GameError.logError("Entity Not Found: "+parameter);
		}else{
			CameraController.setTargetEntity(entity);
		}

		if(activeScreen != null) {
			activeScreen.onMessage(parameter);
		}

	}

	@Override
	public void onCommand(int dialogId, int buttonIndex, String[] data) {
		// Every dialog result is also passed on to the current screen and to the quick shop.
		if (dialogId == 2007) {
			// A result with button index 1 returns here, before the forwarding at the end of the
			// method, so neither the screen nor the quick shop sees it.
			if (buttonIndex == 1) {
				return;
			}
			ShopManagerV2.getCreditCost(data[0], 100, 1);
		} else if (dialogId == 2008) {
			if (buttonIndex == 1) {
				return;
			}
			ShopManagerV2.getCreditCost(data[0], 100, 0);
		} else if (dialogId == 2012) {
			ShopManagerV2.getCreditCost(data[0], 100, 2);
		} else if (dialogId == 2013) {
			ShopManagerV2.getCreditCost(data[0], 100, 2);
		} else if (activeScreen == null && dialogId == 2006) {
			PlatformService.showDialogWithButtons(Constants.QUIT_EVENT, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?",
					new String[]{"Yes", "No"});
		} else if (dialogId == Constants.QUIT_EVENT && buttonIndex == 0) {
			Game.pushView(517);
			StackOfViewsEntered.clearStack();
		}

		if (activeScreen != null) {
			activeScreen.onCommand(dialogId, buttonIndex, data);
		}
		QuickShop quickShop = HUDManager.quickShop;
		if (quickShop != null) {
			quickShop.onDialogResult(dialogId, buttonIndex);
		}
	}

	@Override
	public void onTouchDown(int pointerId, int x, int y) {
		// The open screen receives this as onTouchDrag; the handlers in this class pass events to
		// the screen under different names.
		if (activeScreen != null) {
			activeScreen.onTouchDrag(pointerId, x, y);
		}
		if(activeScreen == null || activeScreen.id == 421) {
			// Only the pointer that claimed the drag moves the controls and the pan. The pan delta
			// is computed before the anchor moves to the new point.
			if (touchPointerId == pointerId && !inputBlocked) {
				ControllerManager.onHold(pointerId, x, y);
				updateTouchDrag(x, y);
				setTouchAnchor(x, y);
			}
		}
	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y) {
		// A hit on the NEXT button ends the level before any other handling.
		if(nextButton != null && nextButton.contains(x,y)){
			showLevelClear();
			return;
		}

		pointerHandled = false;
		if (Debug.topLevelDebug && activeScreen == null) {
			CinematicManager.selectAt(pointerId, x, y);
		}

		if(activeScreen == null || activeScreen.id == 421) {
			HUDManager.pointerPressed(pointerId, x, y);
			// The first pointer down while nothing is held claims the drag, sets the anchor and
			// can trigger the booster button.
			if (!touchHeld && !inputBlocked) {
				touchPointerId = pointerId;
				touchHeld = true;
				ControllerManager.onRelease(pointerId, x, y);
				setTouchAnchor(x, y);
				handleBoosterTap(x, y);
			}
		}


		// While a screen is open it receives the event and the tutorial check is skipped.
		if(activeScreen != null) {
			activeScreen.onTouchUp(pointerId,x,y);
			return;
		}

		if(tutorialPanel != null) {
			// The decoration is tested in world coordinates, so the screen point is converted
			// first.
			float wx = Utility.screenToWorldX(x), wy = Utility.screenToWorldY(y);
			if(tutorialPanel.decoration != null && tutorialPanel.decoration.containsPoint(wx,wy)) {
				tutorialPanel.tryActivateByCollision();
			}

		}


	}

	@Override
	public void onTouchUp(int pointerId, int x, int y) {
		// Releasing the owning pointer always clears the hold, even with a screen open, so a later
		// press can claim the drag.
		if (touchPointerId == pointerId) {
			touchHeld = false;
		}
		if (activeScreen == null && touchPointerId == pointerId && !inputBlocked) {
			touchHeld = false;
			if (!DebugFreeScroller.scrolling) {
				ControllerManager.onMove(pointerId, x, y);
			}
			HUDManager.pointerReleased(pointerId, x, y);
			// A release on the pause button opens the retry screen.
			if (HUDManager.isPauseButtonHit(x, y)) {
				Game.playButtonSound();
				showDefaultScreen();
			}
		}

		if(activeScreen != null) {
			activeScreen.onTouchDown(pointerId,x,y);
		}

	}

	public boolean isTouchHeld() {
		return touchHeld;
	}

	/**
	 * Pans the player by twice the movement since the last anchor. Moving from (100,200) to
	 * (110,195) gives dx 10 and dy -5, adding (20,-10) to panOffset. The primary player must
	 * exist.
	 */
	public final void updateTouchDrag(int x, int y) {
		if(lastTouchPoint == null) {
			lastTouchPoint = new Point();
		}
		float dx = x - lastTouchPoint.x, dy = y - lastTouchPoint.y;
		playerQuery.getPlayer().panOffset.x += dx * 2;
		playerQuery.getPlayer().panOffset.y += dy * 2;
	}

	public Point lastTouchPoint;
	public boolean touchHeld;

	public final void setTouchAnchor(int x, int y) {
		if(lastTouchPoint == null) {
			lastTouchPoint = new Point();
		}
		lastTouchPoint.x = x;
		lastTouchPoint.y = y;
	}


	@Override
	public void initialize() {
	}

	@Override
	public void updateGame() {
	}

	@Override
	public void onPointerDown(int direction, int strength) {
	}

	@Override
	public void onResize(int width, int height) {
		if (activeScreen != null) activeScreen.onResize(width, height);
	}

	public void keyTyped(int keyCode, int repeat) {
	}

	@Override
	public void onPointerUp(int keyCode, int repeat) {
		// Key 162 closes the Steam quick shop and returns at once, so it does not reach the
		// booster and controller handling below.
		if (activeScreen != null && activeScreen instanceof ScreenQuickshopSteam) {
			if (keyCode == 162) {
				switchScreen(null);
				return;
			}
		}

		// When Game.debugEnabled is false, these key codes grant coins, spawn boosters, end or
		// fail the level, open the quick shop or drop a power-up next to the player.
		if(!Game.debugEnabled) {
			if (keyCode == 113) ScoreManager.setCoins(100000);
			if (keyCode == 162) {
				BoosterParent boosterParent = Boosters.createBooster("AirStrike");
				PolygonMap.getInstance().addEntity(boosterParent);

			}
		if (keyCode == 163) {
			BoosterParent boosterParent = Boosters.createBooster("Magnet");
			PolygonMap.getInstance().addEntity(boosterParent);
			playerQuery.getPlayer().addChild(boosterParent);

		}

			if(keyCode==151){
				BoosterParent boosterParent = Boosters.createBooster("Shield");
				PolygonMap.getInstance().addEntity(boosterParent);
				playerQuery.getPlayer().addChild(boosterParent);

			}

			if(keyCode==170) {
				BoosterParent boosterParent = Boosters.createBooster("Laser");
				PolygonMap.getInstance().addEntity(boosterParent);
				playerQuery.getPlayer().addChild(boosterParent);
			}

			if(keyCode==160) {
				BoosterParent boosterParent = Boosters.createBooster("Drone1");
				PolygonMap.getInstance().addEntity(boosterParent);
				BoosterParent boosterParent2 = Boosters.createBooster("Drone2");
				PolygonMap.getInstance().addEntity(boosterParent2);
			}

			if(keyCode==159) {

				playerQuery.getPlayer().velocity.y = 0;
				playerQuery.getPlayer().animation.skeleton.setAnimation(PlatformService.hashString("exit"), false);
				showLevelClear();

			}
			if(keyCode== 157) {
				ScoreManager.incrementHitCount();
				PlayerProfile.decrementLives();

				handleGameOver();
			}
			if(keyCode == 165) {
				showQuickShopScreen();
			}

			if(keyCode== 158) {

				PowerUps.spawnAt("",new Point(playerQuery.getPlayer().position.x,playerQuery.getPlayer().position.y - 5) );

			}

		}

		if(Debug.topLevelDebug) {
			CinematicManager.onKeyEvent(keyCode);
		}

			if (keyCode == 109) {
				if (CameraController.isLocked()) {
					GameManager.resetSound(2);
				}
			}


			// While the free scroller is active, keys stop here and never reach the controllers.
			if (DebugFreeScroller.scrolling) {
				return;
			}
			ControllerManager.onButtonPressed(keyCode, repeat);

	}

	@Override
	public void onPointerMoved(int keyCode, int repeat) {
		// The screen sees this as a key release, and the controllers get onButtonReleased unless
		// the free scroller is active.
		if(activeScreen != null) {
			activeScreen.onKeyRelease(keyCode);
		}
		if (DebugFreeScroller.scrolling) {
			return;
		}
		ControllerManager.onButtonReleased(keyCode, repeat);
	}


	@Override
	public void onControllerDisconnected() {
		// A disconnect during gameplay opens the retry screen and stops the music; with a screen
		// already open it is ignored.
		if (activeScreen == null) {
			PlatformService.showInfoDialog("Controller","Controller Disconnected");
			showDefaultScreen();
			MusicManager.stopMusic();
		}
	}

	@Override
	public void deallocate() {
		if (interstitialTimer != null) {
			interstitialTimer.stop();
		}
		// Each of these two steps is wrapped in its own try, so a failure in either is printed and
		// the teardown below still runs.
		try {
			Bitmap.runtimePacker.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CameraController.deallocate();
			Boosters.activateCurrent();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Game.ready = false;
		Game.loadingLevel = false;
		// Drops any queued switch so nothing can load after teardown.
		pendingScreen = null;
		screenTransitionPending = false;

		ListsToDisposeLists.disposeAll();

		Bitmap.disposeAllAtlases();
		Bitmap.clearAtlases();

		clearSubViews();

		DeallocateStatic.deallocateAll();


		SoundManager.unloadAll();
		ParticleEffectManager.effectSounds = null;
		MusicManager.deallocate();
		PlayerInventory.initInventories();
		ExplosiveObject.disposeCache();
		FormationAttack.disposeAll();
		StackOfViewsEntered.clearStack();
		Respawner.reinitialize();
		CollisionManager.deallocate();
		PlayerProfile.resetSessionCount();
		GunAndMeleeItems.initAllGuns();
		StaticInitializer.initBulletAndWeaponStatics();
		InformationCenter.resetBonuses();
		Bitmap.setPacking(Bitmap.Packing.NONE);

		// Custom bullet statics are reinitialised, the manager is initialised and released, and
		// then the statics are deallocated, in that order.
		CustomBullet._initStatic();
		if(CustomBulletManager.instance != null) CustomBulletManager.instance.initialize();
		CustomBulletManager.instance = null;
		CustomBullet._deallocateStatic();
	}

	@Override
	public void onEntityRemoved(Entity entity) {
		Debug.logInfo("Entity Destroy Event " + entity.getUID());

	}
	@Override
	public void onEntityAdded(Entity entity) {
		Debug.logInfo("Entity Create Event " + entity.getUID());
	}
	@Override
	public void onEntityEvent(int eventId, Entity entity, Object[] parameters) {
		Debug.logInfo("Event "+ eventId +" from "+ entity.getUID());
	}

	/**
	 * Shows the label and text only while debugLabel is set. The label clears once
	 * debugFlashTimer.advance reports true and no camera shake is running.
	 */
	public final void drawDebugInfo(PolygonSpriteBatch spriteBatch) {
		if (debugLabel != null && Debug.topLevelDebug) {
			Bitmap.drawText(spriteBatch, "" + debugText, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
			Bitmap.drawText(spriteBatch, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);
			if(debugFlashTimer.advance(1.0f) && !CamShakeSpine.isShaking) {
				debugLabel = null;
			}
		}

	}


	public final void consumeBooster() {
		SoundManager.playSoundWithVolume(222, 1.0f, false);
		boosterActivated = true;
	}

	/**
	 * The checks are not exclusive: one tap fires every equipped booster that has stock, and each
	 * one decrements its own count and plays the sound. The tap needs a visible button and a
	 * usable booster, no prior activation and unblocked input.
	 */
	public final void handleBoosterTap(int x, int y) {
		if (boosterButton != null && boosterButton.contains(x, y) && getBoosterIconPath() != null && !boosterActivated && !inputBlocked) {
				if ((GameData.booster1Equipped || GameData.booster6Equipped) && airStrikeBoosters > 0) {
					BoosterParent boosterParent = Boosters.createBooster("AirStrike");
					PolygonMap.getInstance().addEntity(boosterParent);
					airStrikeBoosters--;
					consumeBooster();
				}
				if ((GameData.booster2Equipped || GameData.booster7Equipped) && magnetBoosters > 0) {
					BoosterParent boosterParent = Boosters.createBooster("Magnet");
					PolygonMap.getInstance().addEntity(boosterParent);
					playerQuery.getPlayer().addChild(boosterParent);
					magnetBoosters--;
					consumeBooster();
				}
				if ((GameData.booster3Equipped || GameData.booster8Equipped) && shieldBoosters>0){
					BoosterParent boosterParent = Boosters.createBooster("Shield");
					PolygonMap.getInstance().addEntity(boosterParent);
					playerQuery.getPlayer().addChild(boosterParent);
					shieldBoosters--;
					consumeBooster();
				}
				if ((GameData.booster4Equipped || GameData.booster9Equipped)  && laserBoosters > 0) {
					BoosterParent boosterParent = Boosters.createBooster("Laser");
					PolygonMap.getInstance().addEntity(boosterParent);
					playerQuery.getPlayer().addChild(boosterParent);
					laserBoosters--;
					consumeBooster();
				}
				if ((GameData.booster5Equipped || GameData.booster10Equipped)  && droneBoosters > 0) {
					BoosterParent boosterParent = Boosters.createBooster("Drone1");
					PolygonMap.getInstance().addEntity(boosterParent);
					BoosterParent boosterParent2 = Boosters.createBooster("Drone2");
					PolygonMap.getInstance().addEntity(boosterParent2);
					droneBoosters--;
					consumeBooster();
				}
		}
	}

	public void saveBoosterCounts() {
		GameData.airstrikeCount = airStrikeBoosters;
		GameData.magnetCount = magnetBoosters;
		GameData.laserCount = laserBoosters;
		GameData.droneCount = droneBoosters;
		GameData.shieldCount = shieldBoosters;
	}

    public void startIntervalTimer() {
		interstitialTimer.start();
    }

	@Override
	public void clearSubViews() {
		// The player query and supplies are released before the disposing guard, so a nested call
		// still frees them.
		if (playerQuery != null) {
			playerQuery.deallocate();
		}
		playerQuery = null;
		PlayerSupplies.deallocate();
		// Guards against re-entry while screens release their resources; the flag is cleared at
		// the end.
		if (disposing) {
			return;
		}
		disposing = true;
		if (activeScreen != null) {
			activeScreen.releaseResources();
		}
		activeScreen = null;
		if (retryScreen != null) {
			retryScreen.releaseResources();
		}
		retryScreen = null;
		if (gameOverScreen != null) {
			gameOverScreen.releaseResources();
		}
		gameOverScreen = null;
		if (levelClearScreen != null) {
			levelClearScreen.releaseResources();
		}
		levelClearScreen = null;
		if (shopScreen != null) {
			shopScreen.releaseResources();
		}
		shopScreen = null;
		if (tutorialScreen != null) {
			tutorialScreen.releaseResources();
		}
		tutorialScreen = null;
		if (fadeInScreen != null) {
			fadeInScreen.releaseResources();
		}
		fadeInScreen = null;
		if (pauseScreen != null) {
			pauseScreen.releaseResources();
		}
		pauseScreen = null;
		if (loadingOverlayScreen != null) {
			loadingOverlayScreen.releaseResources();
		}
		loadingOverlayScreen = null;
		if (overlayScreen != null) {
			overlayScreen.releaseResources();
		}
		overlayScreen = null;
		if (secondaryOverlayScreen != null) {
			secondaryOverlayScreen.releaseResources();
		}
		secondaryOverlayScreen = null;
		if (extraScreen != null) {
			extraScreen.releaseResources();
		}
		extraScreen = null;
		if (helpScreen != null) {
			helpScreen.releaseResources();
		}
		helpScreen = null;
		if (settingsScreen != null) {
			settingsScreen.releaseResources();
		}
		settingsScreen = null;
		if (rewardScreen != null) {
			rewardScreen.releaseResources();
		}
		rewardScreen = null;
		if (adScreen != null) {
			adScreen.releaseResources();
		}
		adScreen = null;
		if (resultScreen != null) {
			resultScreen.releaseResources();
		}
		resultScreen = null;
		if (continueScreen != null) {
			continueScreen.releaseResources();
		}
		continueScreen = null;
		if (errorScreen != null) {
			errorScreen.releaseResources();
		}
		errorScreen = null;
		if (overlayButton != null) {
			overlayButton.unload();
		}
		overlayButton = null;
		tutorialPanel = null;
		if (idleTimer != null) {
			idleTimer.clearDead();
		}
		idleTimer = null;
		disposing = false;
	}

	/**
	 * The level fail is reported first. Below the interstitial level cap the game-over screen
	 * opens directly; otherwise a ready start ad, then a middle ad, is shown with levelLimit 52,
	 * and the game-over screen is not switched to here.
	 */
	public void handleGameOver() {
		gameOverScreen.reportLevelFail();

		if(LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap) {
			showGameOver();
			return;
		}
		if(!Game.adsDisabled && AdManager.hasReadyAd("start")){
			Game.levelLimit = 52;
			AdManager.showAd("start");
			AdManager.downloadAd("middle");
			AdManager.downloadAd("end");
		}else if(!Game.adsDisabled && AdManager.hasReadyAd("middle")){
			Game.levelLimit = 52;
			AdManager.showAd("middle");
		}else{
			showGameOver();
		}
	}
	public void showGameOver() {
		switchScreen(gameOverScreen);
	}
	/**
	 * Mirrors handleGameOver: the level-complete bookkeeping always runs, then either finishLevel
	 * or an ad with levelLimit 53. The flag name aside, it only compares the last unlocked level
	 * with the cap.
	 */
	public void showLevelClear() {
		interstitialTimer.stop();
		boolean noInternetCheck = LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap;
		levelClearScreen.onLevelComplete();
		 if(noInternetCheck) {
			finishLevel();
		} else if(!Game.adsDisabled && AdManager.hasReadyAd("start")) {
			Game.levelLimit = 53;
			 AdManager.showAd("start");
			 AdManager.downloadAd("middle");
			 AdManager.downloadAd("end");
		}else if(!Game.adsDisabled && AdManager.hasReadyAd("middle")) {
			Game.levelLimit = 53;
			 AdManager.showAd("middle");
		} else{
			finishLevel();
		}
	}

	public void finishLevel() {
		// The guard compares activeScreen, which changes only after applyPendingScreen, so two
		// calls in one frame both pass it.
		if (activeScreen != levelClearScreen) {
			PlatformService.flushReports();
			// Stars are saved from progress as a percentage of the maximum.
			LevelInfo.saveLevelStars(ScoreManager.getProgress() / ScoreManager.getMaxProgress() * 100.0f);
			if(!Game.adsDisabled && !AdManager.isDownloading("middle") && !AdManager.hasReadyAd("middle")) {
				AdManager.downloadAd("middle");
			}
			switchScreen(levelClearScreen);
			PowerUps.collectedCount = 1;
		}
	}

	// maps the current screen id to a view id, -1 when none applies
	@Override
	public int getTransitionType() {
		// While the pause countdown is active the result is -1, whatever screen is open.
		if (activeScreen != null && !ScreenPause.countdownActive) {
			switch (activeScreen.id) {
				case 400: {
					return 3;
				}
				case 401: {
					return 4;
				}
				case 404: {
					// The level-clear screen gives -1 while its save-progress pop-up is active or
					// the rating is shown, and 5 otherwise.
					if (levelClearScreen != null && levelClearScreen.saveProgressPopUp != null && levelClearScreen.saveProgressPopUp.active) {
						return -1;
					}
					if (levelClearScreen != null && levelClearScreen.showRating) {
						return -1;
					}
					return 5;
				}
				case 405: {
					return 6;
				}
			}
			return -1;
		}
		return -1;

	}

	@Override
	public int getLoadingStyle() {

		// The same as getTransitionType, but it also gives -1 while sub-views are open or no view is
		// current.
		if (activeScreen != null && (subViews == null || subViews.size() <= 0) && GameManager.currentView != null && !ScreenPause.countdownActive) {
			switch (activeScreen.id) {
				case 400: {
					return 3;
				}
				case 401: {
					return 4;
				}
				case 404: {
					if (levelClearScreen != null && levelClearScreen.saveProgressPopUp != null && levelClearScreen.saveProgressPopUp.active) {
						return -1;
					}
					if (levelClearScreen != null && levelClearScreen.showRating) {
						return -1;
					}
					return 5;
				}
				case 405: {
					return 6;
				}

			}
			return -1;
		}
		return -1;

	}


	// advances the time scale tween by one 16 ms step
	public final void updateTimeScaleTween() {
		if(timeScaleTweening) {
			// For example, a 0.5 s tween gives a duration of 500; after 31 calls the step is 496,
			// the 32nd call clamps it to 500, applies the exact targets and ends the tween.
			int duration = (int)(tweenDuration * 1000.0f);
			transitionStep = transitionStep + 16;
			if(transitionStep > duration) {
				transitionStep = duration;
			}
			applyTimeScale(TweenFunctions.Cubic.easeIn(startTimeScale, targetTimeScale, transitionStep, duration), TweenFunctions.Cubic.easeIn(startGameSpeed, targetGameSpeed, transitionStep, duration));
			if(transitionStep == duration){
				timeScaleTweening = false;
			}
		}
	}

}

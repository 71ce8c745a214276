package com.taltavik.newgameproject.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.LootCrate;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

/**
 * The menus built on GUIGameView, entered as the pause screen enters the shop (517) and left by the shop's way back to
 * the menu (508). Screen taps in pixels of the 480x800 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class MenusTest {
	Backend backend;
	Device device;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void stop() {
		device.close();
		backend.stop();
	}

	/** The game started with the given stored values. */
	void start(String... saved) throws Exception {
		SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Strike_Squad", 0).edit();
		for (int i = 0; i < saved.length; i += 2) {
			prefs.putString(saved[i], saved[i + 1]);
		}
		prefs.commit();
		device = Device.start(AndroidLauncher.class, 480, 800);
	}

	/** The game started to its level map with the given stored values, then into the shop as the pause screen opens it. */
	void shop(String... saved) throws Exception {
		start(saved);
		device.frames(60);
		device.relaunch();
		until(ViewLevelSelect.class, 900);
		Gdx.app.postRunnable(() -> {
			Game.pushView(517);
			StackOfViewsEntered.clearStack();
		});
		until(ViewShop.class, 60);
		device.frames(60);
	}

	void until(Class<?> view, int frames) {
		assertTrue(view.getSimpleName() + " not open", device.framesUntil(() -> view.isInstance(GameManager.currentView), frames));
	}

	void tap(int x, int y, int frames) {
		device.tap(x, y);
		device.frames(frames);
	}

	GuiScreens screen() {
		return ((GUIGameView) GameManager.currentView).currentScreen2;
	}

	/**
	 * The first launch plays the first level; its pause screen's SHOP opens the shop, where the coin pack for 20 coins is
	 * asked, bought, the coins spent and the pack's 300 plane coins added and stored.
	 */
	@Test
	public void theShopFromThePauseScreenSellsACoinItemForCoins() throws Exception {
		start("PC", "100");
		device.framesUntil(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.activeScreen == null, 900);
		tap(444, 32, 10); // pause
		tap(240, 222, 10); // SHOP
		until(ViewShop.class, 60);
		device.frames(60);
		int planeCoins = ScoreManager.getCoins();
		tap(137, 325, 40); // +300 COINS
		tap(163, 496, 40); // Yes
		assertEquals(80f, PlayerWallet.getBalance(0), 0f);
		assertEquals(planeCoins + 300, ScoreManager.getCoins());
		assertEquals("80.0", Storage.getString("PC", ""));
		tap(345, 325, 40); // +900 COINS, 50 coins
		tap(163, 496, 40);
		tap(163, 496, 40);
		assertEquals(30f, PlayerWallet.getBalance(0), 0f);
		tap(345, 325, 40); // 50 more than the 30 left: refused
		tap(163, 496, 40);
		assertEquals(30f, PlayerWallet.getBalance(0), 0f);
		assertEquals(planeCoins + 1200, ScoreManager.getCoins());
	}

	/**
	 * The shop's COIN PACKS sell coins for money: the store lists the $0.99 pack, which goes to billing with no dialog of
	 * the game's; nobody pays, so billing's failure shows and neither coins nor wallet change.
	 */
	@Test
	public void aMoneyItemInTheShopGoesToBillingWhichAnswersUnpaid() throws Exception {
		shop("PC", "100");
		int planeCoins = ScoreManager.getCoins();
		tap(167, 675, 90); // CATEGORIES
		tap(240, 347, 90); // COIN PACKS
		tap(137, 325, 0); // 1000 COINS, $0.99
		String title = null;
		for (int frame = 0; frame < 120 && title == null; frame++) {
			device.frame();
			for (int i = 0; i < GameManager.currentView.getSubViews().size(); i++) {
				Object view = GameManager.currentView.getSubViews().get(i);
				title = view instanceof DialogBoxView ? ((DialogBoxView) view).titleBox.textLines[0].text.trim() : title;
			}
		}
		assertEquals("Cancelled", title);
		assertEquals(100f, PlayerWallet.getBalance(0), 0f);
		assertEquals(planeCoins, ScoreManager.getCoins());
	}

	/**
	 * The shop's back leads to the menu, where today's reward waits: collected, its coins are added and the day stored;
	 * then each menu button opens its view, whose back returns, and PLAY leads to the level map.
	 */
	@Test
	public void theMenuGivesTheDailyRewardAndOpensEachViewFromItsButton() throws Exception {
		shop();
		tap(49, 424, 90); // BACK
		until(ViewMenu.class, 60);
		assertTrue(screen() instanceof GuiScreenDailyReward);
		tap(245, 752, 90); // COLLECT
		tap(312, 239, 120); // CLAIM
		assertEquals(100f, PlayerWallet.getBalance(0), 0f);
		assertEquals("1000000", Storage.getString("RECORD_OF_DAYS", ""));
		assertTrue(screen() == ((GUIGameView) GameManager.currentView).baseScreen);
		Object[][] buttons = {{256, ViewShop.class}, {325, ViewCharacterSelect.class}, {394, ViewSurvival.class},
				{462, ViewCrateSelect.class}, {600, ViewControlsMapping.class}};
		for (Object[] button : buttons) {
			tap(267, (Integer) button[0], 90);
			until((Class<?>) button[1], 30);
			tap(49, 424, 90); // BACK
			until(ViewMenu.class, 60);
		}
		tap(267, 531, 90); // GUN TRY: the first shop gun not owned (none is on a clean start), on the try map's plane
		until(ViewGunTry.class, 60);
		device.frames(60);
		assertEquals("machineGun5", ViewGunTry.gunId);
		assertEquals(ViewGunTry.gunId, PlayerInventory.getActiveGun(ViewGameplay.playerQuery.getPlayer()).gunId);
		tap(240, 22, 30); // pause
		tap(316, 451, 60); // Exit
		until(ViewMenu.class, 60);
		tap(267, 669, 60); // HELP
		until(ViewHelp.class, 30);
		tap(455, 400, 20); // next page
		assertEquals(1, ((ViewHelp) GameManager.currentView).currentPage);
		tap(30, 720, 60); // its BACK
		until(ViewMenu.class, 30);
		tap(267, 187, 60); // PLAY
		until(ViewLevelSelect.class, 60);
	}

	/** Coins spent past 80 offer the gold supply pack; the next menu shows it, and its buy, unpaid, grants nothing. */
	@Test
	public void theStarterPackShowsAfterEightyCoinsAreSpent() throws Exception {
		shop("PC", "100", "SPEND_PC", "75", "RECORD_OF_DAYS", "1000000", "LAST_DATE_APP_ACCESSED", "");
		tap(137, 325, 40);
		tap(163, 496, 40); // 20 more coins spent: 95
		assertTrue(Storage.getString("ACTIVE_PACK", "").startsWith("EVENT_GOLD_SUPPLY|"));
		tap(49, 424, 90);
		until(ViewMenu.class, 60);
		device.frames(30);
		assertTrue(screen() instanceof GuiScreenStarterPack);
		assertEquals("goldSupply", GUIGameView.starterPack.starterPack.packInfo.name);
		tap(240, 427, 60); // its price button
		assertFalse(SidePacksManager.isPurchased("EVENT_GOLD_SUPPLY"));
		assertEquals(80f, PlayerWallet.getBalance(0), 0f);
	}

	/**
	 * The free common crate of a first start opens in the crate view from the crates' COMMON: it is used up, its three
	 * items are rolled from the crate tables and given (coin rewards added to the wallet), and its opening plays on a touch.
	 */
	@Test
	public void theFreeCommonCrateOpensWithItsRolledItemsGiven() throws Exception {
		shop();
		tap(49, 424, 90); // BACK
		until(ViewMenu.class, 60);
		tap(245, 752, 90); // the daily reward's COLLECT
		tap(312, 239, 120); // CLAIM: 100 coins
		tap(267, 462, 90); // CRATES
		until(ViewCrateSelect.class, 30);
		tap(267, 225, 10); // COMMON
		until(ViewOpenCrate.class, 60);
		ViewOpenCrate view = (ViewOpenCrate) GameManager.currentView;
		assertEquals(0, PlayerProfile.getCommonLootCrates());
		float coins = 100;
		for (LootCrate.Item item : view.crate.items) {
			coins += item.itemId.equals("premiumCurrency") ? item.amount : 0;
		}
		assertEquals(coins, PlayerWallet.getBalance(0), 0f);
		tap(240, 600, 10);
		assertTrue(view.isAnimating);
	}

	/** Experience past a rank stores the rank's rewards as pending; the next menu shows the rank-up, and claim pays them. */
	@Test
	public void theRankUpShowsAfterARankIsReachedAndPaysItsRewards() throws Exception {
		shop();
		Gdx.app.postRunnable(() -> {
			PlayerProfile.addXp(200); // as the kills of a level add it
			Game.pushView(517);
		});
		device.frames(60);
		until(ViewShop.class, 60);
		assertEquals("2,", Storage.getString("rankRewardsPending", ""));
		assertTrue(screen() instanceof ScreenRankUp);
		device.frames(400);
		tap(240, 210, 200); // CLAIM
		assertEquals(50f, PlayerWallet.getBalance(0), 0f); // the Pilot rank's reward
		assertEquals("", Storage.getString("rankRewardsPending", ""));
	}

	/**
	 * The menu's SURVIVAL opens the survival panel; each mode it offers, then START, plays the mode's own map, and its
	 * pause button opens the pause screen, whose SHOP leads out; in the last mode Resume plays on until the plane's lives
	 * run out, then save-me and game over show.
	 */
	@Test
	public void aSurvivalModePickedInTheSurvivalPanelPlaysItsMap() throws Exception {
		start("RECORD_OF_DAYS", "1111111");
		device.frames(60);
		device.relaunch();
		until(ViewLevelSelect.class, 900);
		device.frames(30);
		tap(237, 706, 60); // the first level
		tap(240, 87, 10); // PLAY
		device.framesUntil(() -> GameManager.currentView instanceof ViewGameplay && ViewGameplay.activeScreen == null, 900);
		tap(444, 32, 10); // pause
		tap(240, 222, 10); // SHOP
		Object[][] modes = {{200, 1002, "saviour_1GB/saviour"}, {268, 1004, "mercenary_1GB/mercenary"}, {337, 1008, "bossRush/bossRush"},
				{406, 1009, "timeTrial/timeTrial"}};
		for (Object[] mode : modes) {
			until(ViewShop.class, 60);
			tap(49, 424, 90); // BACK
			until(ViewMenu.class, 60);
			tap(267, 394, 90); // SURVIVAL
			until(ViewSurvival.class, 30);
			tap(267, (Integer) mode[0], 30);
			tap(267, 512, 30); // START
			until(ViewGameplay.class, 60);
			device.framesUntil(() -> ViewGameplay.activeScreen == null, 600);
			assertEquals(mode[1], LevelInfo.currentGameMode.modeId);
			assertEquals("maps/survival/" + mode[2] + ".map", PolygonMap.getInstance().mapFilePaths[0]);
			assertTrue(ViewGameplay.playerQuery.getPlayer() != null);
			tap(444, 32, 10); // pause
			assertTrue(ViewGameplay.activeScreen instanceof ScreenPause);
			if (mode != modes[modes.length - 1]) tap(240, 222, 10); // SHOP
		}
		tap(240, 287, 0); // Resume
		assertTrue(device.framesUntil(() -> ViewGameplay.activeScreen == null, 200));
		PlayerProfile.setLives(1);
		ViewGameplay.playerQuery.getPlayer().currentHP = 1; // one hit from the end
		assertTrue(device.framesUntil(() -> ViewGameplay.activeScreen == ViewGameplay.shopScreen, 900)); // save-me
		assertTrue(device.framesUntil(() -> ViewGameplay.activeScreen == ViewGameplay.gameOverScreen, 1500));
		assertEquals(1009, LevelInfo.currentGameMode.modeId);
	}

	/**
	 * A campaign (mode 1001) level's start charges the level's stamina: the first level costs 1, so 5 stored become 4.
	 */
	@Test
	public void startingACampaignLevelChargesItsStamina() throws Exception {
		shop("storageStamina", "5");
		Gdx.app.postRunnable(() -> {
			LevelInfo.selectGameModeById(1001);
			LevelInfo.setCurrentLevel(LevelInfo.getFirstLevel());
			ButtonAction.create("custom", "reducedStaminaForLevel", null).perform(PolygonMap.getInstance(), null);
		});
		device.frames(2);
		assertEquals(4, PlayerProfile.getStamina());
		assertEquals("4", Storage.getString("storageStamina", ""));
	}

	/** A GUI map's entry at the origin with the given data and textures. */
	static EntityMapInfo mapEntry(String data, Bitmap... textures) {
		EntityMapInfo info = new EntityMapInfo();
		info.name = data;
		info.position = new float[] {0, 0, 0};
		info.rotation = new float[] {0, 0, 0};
		info.scale = new float[] {1, 1, 1};
		info.bounds = new float[] {-50, -20, 50, 20};
		info.tintColor = new float[] {1, 1, 1, 1};
		info.attributes = new DictionaryKeyValue<>();
		info.attributes.put("data", data);
		info.textures = textures;
		return info;
	}

	/**
	 * The recommended-gun panel for the secondary slot, whose equipped knife is below the level's melee power: in the
	 * campaign (mode 1001) it recommends the current level's melee item, and with no current level it hides.
	 */
	@Test
	public void theRecommendedGunComesFromTheCurrentLevelAndHidesWithoutOne() throws Exception {
		shop();
		DecorationImageRecommendedGun[] panel = new DecorationImageRecommendedGun[1];
		Gdx.app.postRunnable(() -> {
			LevelInfo.selectGameModeById(1001);
			LevelInfo.setCurrentLevel(LevelInfo.getFirstLevel());
			panel[0] = new DecorationImageRecommendedGun(mapEntry("recommededSecondary", new Bitmap("Images/close.png")));
			panel[0].hide = false;
			panel[0].update();
		});
		device.frames(2);
		assertFalse(panel[0].hide);
		assertEquals(LevelInfo.getFirstLevel().description, panel[0].recommendedItem);
		Gdx.app.postRunnable(() -> {
			LevelInfo.clearCurrentLevel();
			panel[0].update();
		});
		device.frames(2);
		assertTrue(panel[0].hide);
	}

	/**
	 * A rifle's level-2 bar (category 1) whose upgrade is being built shows its value and delta on a phone whose language
	 * writes decimals with a comma: "600.0+0.0".
	 */
	@Test
	public void anUpgradeBarShowsItsDeltaUnderACommaDecimalLocale() throws Exception {
		shop();
		GUIDataBarUpgradable[] bar = new GUIDataBarUpgradable[1];
		Locale locale = Locale.getDefault();
		Gdx.app.postRunnable(() -> {
			Bitmap image = new Bitmap("Images/close.png");
			bar[0] = new GUIDataBarUpgradable(mapEntry("plasmaGun|2", image, image, image, image));
			bar[0].onCreatedAllObjects();
			EntityMapInfo label = mapEntry("value");
			label.font = Game.fontGroup2;
			bar[0].valueLabel = new DecorationText(label);
			ItemBuilder.queue.add(new ItemBuilder.BuildQueueTask("plasmaGun", 2, 2, Long.MAX_VALUE, 0));
			Locale.setDefault(Locale.GERMANY);
			try {
				bar[0].onGUIExternalEvent(8001);
			} finally {
				Locale.setDefault(locale);
			}
		});
		device.frames(2);
		assertEquals("600.0+0.0", bar[0].valueLabel.text);
	}
}

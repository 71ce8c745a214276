package com.taltavik.localization;

import static org.junit.Assert.assertEquals;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestandin.Backend;
import devicestandin.Device;
import devicestandin.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
public class LocalizationManagerTest {

	/** The game's texts once its remote config is in, on a phone in the given language. */
	static String[] texts(String... phrases) throws Exception {
		Backend backend = Backend.start(); // its remote config enables translation
		Device device = Device.start(AndroidLauncher.class, 480, 800);
		device.frames(30); // the splash
		// The first launch leaves the splash for the tutorial level once the config is applied.
		device.framesUntil(() -> GameManager.currentView instanceof ViewGameplay, 2400);
		device.frames(30);
		String[] texts = new String[phrases.length];
		for (int i = 0; i < phrases.length; i++) {
			texts[i] = LocalizationManager.localize(phrases[i]);
		}
		device.close();
		backend.stop();
		return texts;
	}

	/** On a Spanish phone the texts come from locale/Spanish.csv, numbers kept in their place. */
	@Test
	@Config(qualifiers = "es")
	public void aSpanishPhoneShowsTheSpanishTexts() throws Exception {
		String[] texts = texts("Try", "Total = 300", "Purchase 20 Coins?", "Level");
		assertEquals(LocalizationManager.locale.spanish, LocalizationManager.currentLocale);
		assertEquals("PROBAR", texts[0]);
		assertEquals("TOTAL = 300", texts[1]);
		assertEquals("COMPRAR 20 MONEDAS?", texts[2]);
		assertEquals("Level", texts[3]); // no entry: the text stays
	}

	/** Any other language keeps the game's own texts. */
	@Test
	@Config(qualifiers = "en")
	public void anEnglishPhoneKeepsTheTexts() throws Exception {
		assertEquals("Try", texts("Try")[0]);
		assertEquals(LocalizationManager.locale.english, LocalizationManager.currentLocale);
	}
}

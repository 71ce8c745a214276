package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Test
    public void aBoughtSkinAndTheWalletAreThereOnTheNextLaunch() {
        Gdx.app = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Storage.initPrefs();
        GameData.initSkipSaveKeys();
        ScoreManager.coins = 5000;

        GameData.unlockSkin(3); // "PlayerSkin3" bought in the shop
        ScoreManager.coins -= GameData.skinPrices[2];
        PlayerProfile.setPlayerId("P3");
        GameData.saveAll(true);

        GameData.lockSkin(3); // the next launch starts from nothing
        ScoreManager.coins = 0;
        PlayerProfile.setPlayerId("P1");
        Storage.initPrefs();
        GameData.loadAllData(); // as the level map does when it opens
        assertTrue(GameData.skin3Purchased);
        assertFalse(GameData.skin4Purchased);
        assertEquals(2000, ScoreManager.getCoins());
        assertEquals("P3", PlayerProfile.getPlayerId());
    }
}

package com.taltavik.newgameproject.shop;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentManagerTest {

    @Test
    public void coinsPayForWhatTheWalletCoversAndNothingElse() {
        Gdx.app = Robolectric.buildActivity(AndroidApplication.class).create().get();
        Storage.initPrefs();
        PlayerWallet.resetBalances();
        PlayerWallet.addCurrency(100, 1); // 100 coins
        List<Integer> results = new ArrayList<>();
        PaymentManagerListener shop = (payment, status) -> results.add(status);

        PaymentInformation first = new PaymentInformation(1);
        first.configure("magnet", 1, 1, 1, shop, 60);
        PaymentManager.processPayment(first);
        PaymentInformation second = new PaymentInformation(1);
        second.configure("laser", 1, 1, 1, shop, 60);
        PaymentManager.processPayment(second);

        assertEquals(List.of(101, 105), results); // paid, then refused
        assertEquals(40f, PlayerWallet.getBalance(1), 0f);
        assertEquals("40.0", Storage.getString("RC", "none")); // the balance is saved
    }
}

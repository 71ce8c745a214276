package com.taltavik.newgameproject.dynamicConfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayerBagPackTest {

    @Test
    public void boostersAreCappedAndTheOverflowIsReported() {
        PlayerBagPack.initAmounts();

        PlayerBagPack.addItem("shield", 15);
        assertEquals(3, PlayerBagPack.addItem("shield", 8)); // only 5 fit under the cap of 20
        assertEquals(20, PlayerBagPack.getAmount("shield"));

        PlayerBagPack.useItem("shield"); // used in a level
        assertEquals(19, PlayerBagPack.getAmount("shield"));
        assertEquals(0, PlayerBagPack.getAmount("laser"));
    }
}

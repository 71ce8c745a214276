/*
 * Picks the first view: the splash screen when debugging or when skipAdsOnce is unset; otherwise
 * managers start, level 0 loads and gameplay opens, with the splash as fallback if that view's
 * constructor throws.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewSplash;

public class GameStart {
    public static GameView createStartView() {
        if (Game.debugEnabled || !Game.skipAdsOnce) {
            return new ViewSplash();
        }
        Game.initializeManagers();
        LevelInfo.startLevelById(0);
        try {
            return new ViewGameplay();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ViewSplash();
    }

}

/*
 * Defers view changes to the libGDX render thread. queueViewChange posts a Runnable that applies
 * the view and then clears the shared pendingViewChange reference, and it refuses to queue while
 * that Runnable still sits in the Android application's runnable list. applyView decides what a
 * change means from the current view and Game.levelLimit. In gameplay it may show game over or
 * finish the level; elsewhere it re-enters the current view or switches to viewId. Feature flag 16
 * decides whether failures are reported and swallowed or thrown to the caller.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Debug;

public class ChangeViewOnThread {
    public static Runnable pendingViewChange;

    public static Runnable setPendingViewChange(Runnable runnable) {
        pendingViewChange = runnable;

        return runnable;
    }

    public static synchronized void queueViewChange(final int viewId) {
        Debug.log("changinggggggggg");

        if (isViewChangePending()) {
            return;
        }

        pendingViewChange = new Runnable() {
            @Override
            public void run() {
                changeViewSafe(viewId);
                setPendingViewChange(null);
            }
        };

        Gdx.app.postRunnable(pendingViewChange);
    }

    public static void clearPendingViewChange() {
        pendingViewChange = null;
    }

    public static boolean isViewChangePending() {
        // On non-Android backends there is no list to check, so nothing counts as pending and
        // every call queues a new change.
        Array<Runnable> list = Gdx.app instanceof AndroidApplication ? ((AndroidApplication) Gdx.app).getRunnables() : null;
        if (list == null) {
            return false;
        }

        for (Runnable r : list) {
            // The anonymous Runnable does not override equals, so this matches by identity.
            if (r.equals(pendingViewChange)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void changeViewSafe(int viewId) {
        if (GameManager.featureEnabled[16]) {
            try {
                applyView(viewId);
            } catch (Throwable t) {
                PlatformService.reportError("CHANGE_VIEW_SET_VIEW", t);
            }
        } else {
            applyView(viewId);
        }

    }

    public static void applyView(int viewId) {

        if (GameManager.currentView instanceof ViewGameplay) {
            switch (Game.levelLimit) {
                case 52:
                    ViewGameplay.getInstance().showGameOver();
                    break;
                case 53:
                    ViewGameplay.getInstance().finishLevel();
                    break;
            }
            // Any gameplay change resets levelLimit to 50, whether or not 52 or 53 triggered an
            // action.
            Game.levelLimit = 50;
        } else {
            // Value 54 is consumed here without changing or re-entering a view.
            if (Game.levelLimit == 54) {

                Game.levelLimit = 50;

            } else if (GameManager.currentView != null) {
                GameManager.currentView.onEnter();
            } else {
                if (viewId == 500 && (GameGDX.instance.loadingActive || ScreenLoading.isUnloading)) {
                    // loading is already in progress
                    return;
                }
                Game.changeView(viewId);
            }

        }

    }


}

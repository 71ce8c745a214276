/*
 * Abstract base for top-level views. Each view registers itself as Game.gameView when constructed,
 * keeps a list of sub-views, and routes input, rendering and commands to abstract methods.
 * processFrame runs one logic tick in a fixed order: sound, shop tasks, debug counters, the view's
 * updateLogic, the music fade, and finally any view change stored through setPendingAction. The
 * constructor that takes a name also logs an analytics event and creates the pack screen used when
 * coins run short.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class GameView implements GameViewInterface
{
    public static Screen currentScreen;

    /**
     * -999 means no view change is pending; processFrame sets it back to -999 after acting on it.
     */
    public int pendingAction = -999;
    public DynamicPackScreen packScreen;

    @Override
    public int getPriority()
    {
        // The priority is simply the view id.
        return viewId;
    }

    public int viewId;

    public String viewName  = "";
    public ArrayList subViews = new ArrayList();

    public GameView()
    {
        Game.gameView = this;
    }

    public abstract void initialize();

    public abstract void renderGame(PolygonSpriteBatch polygonSpriteBatch, float lerpVar);

    public abstract void renderUI(PolygonSpriteBatch polygonSpriteBatch);

    public abstract void render3D(ModelBatch modelBatch);

    public abstract void updateGame();

    public abstract void onPointerDown(int x, int y);

    public abstract void onPointerUp(int x, int y);

    public abstract void onPointerMoved(int x, int y);

    public abstract void onTouchDown(int x, int y, int pointer);

    public abstract void onTouchUp(int x, int y, int pointer);

    public abstract void onTouchDragged(int x, int y, int pointer);

    public abstract void onCommand(int command, int value, String[] params);

    public abstract void onTextInput(int eventType, String name);

    public void onNamedEvent(String name)
    {
    }

    public void onNamedAction(String arg)
    {
    }

    public void onScreenChanged(Screen screen)
    {
    }

    public void onBackPressed()
    {
        // By default, going back runs initialize again, which restarts the view.
        initialize();
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onControllerDisconnected()
    {
    }

    public void mouseMoved(int x, int y)
    {
    }

    public void onHide()
    {
    }

    public void onEnter()
    {
    }

	@Override
    public abstract void deallocate();

    public abstract void unloadResources();

    public abstract void updateLogic();

    public void addSubView(GuiSubGameView subView)
    {
        subViews.add(subView);
    }



    public ArrayList getSubViews()
    {
        return subViews;
    }

    public void removeSubView(GuiSubGameView subView)
    {
        // Every branch removes subView from the list; the id checks only decide which return is
        // taken.
        GameView currentView = GameManager.currentView;
        if (currentView != null)
        {
            if (currentView.viewId != 500)
            {
                subViews.remove(subView);
                return;
            }
            Screen screen = ViewGameplay.activeScreen;
            if (screen != null && screen.id != 401)
            {
                subViews.remove(subView);
                return;
            }
        }

		if(GameManager.currentView != null && GameManager.currentView.viewId == 500)
        {
			Timer timer = ViewGameplay.interstitialTimer;
        }
        subViews.remove(subView);
    }

    public void onInsufficientFunds(int itemIndex, float price, String itemId)
    {
        // With dynamic packs enabled, the pack screen is shown for the item with a "coins"
        // placement, or an info dialog appears if there is no pack screen. Otherwise the shop's
        // buy-credits prompt handles the shortfall.
        if (Game.dynamicPacksEnabled)
        {
            if (packScreen != null)
            {
                packScreen.setPlacement(itemId, "coins");
                onScreenChanged(packScreen);
            }
            else
            {
                PlatformService.showInfoDialog("Insufficient funds", "You don't have enough coins !");
            }
        }
        else
        {
            ShopManagerV2.showBuyCreditsPrompt(itemIndex, price, itemId);
        }
    }

    public void onBatchPaint(PolygonSpriteBatch batch){}

    public void onResize(int w, int h){}

    public final void processFrame(){
        Sound.tick();
        ItemBuilder.completeFinishedTasks();
        if(Debug.topLevelDebug){
            DebugScreenDisplay.resetSkeletonUpdates();
        }
        // The pending action is applied after updateLogic, so a view change requested during this
        // frame's logic takes effect at the end of the same frame.
        updateLogic();

        MusicManager.updateFade();
        if (pendingAction != -999) {
            Game.changeViewWithAds(pendingAction);
            pendingAction = -999;
        }
    }

    public int getTransitionType(){
        return -1;
    }

    public void clearSubViews(){
        // clearing prevents re-entry while the list is being emptied.
        if(clearing){
            return;
        }

        clearing = true;

        if(subViews != null){
            subViews.clear();
        }

        clearing = false;
    }

    public int getPendingAction(){
        return pendingAction;
    }

    public int getLoadingStyle(){
        return -1;
    }

	@Override
	public String toString() {
        return getClass().getSimpleName();
    }

    public boolean clearing = false;

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    public GameView(String viewName){
        this.viewName = viewName;
        Game.gameView = this;
        // An empty view name skips analytics tracking.
        if(!viewName.equals("")) {
            trackView(viewName, "NA");
        }

		// packScreen has no initializer, so every view built through this constructor creates its
		// own pack screen.
		if(packScreen == null) packScreen = new DynamicPackScreen(this);
    }

	public static void clearStatics(){
    }

    /**
     * Track View and Screen in Game
     * @param viewName
     * @param screenName
     */
    public void trackView(String viewName, String screenName){
        // Sends a "GameView" event with the view name, the screen name and the current coin count
        // as text. Any exception is printed and swallowed, so tracking cannot break view
        // construction.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("ViewName", viewName);
            params.put("ScreenName", screenName);
            params.put("currency", "" + ScoreManager.getCoins());
            AnalyticsManager.logEvent("GameView", params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the ScreenName from Screen Id
     * @param screenId
     * @return
     */
    public static String getScreenName(int screenId){
        // Id 500 maps to "levelClear", or to "levelClear_Leaderboard" while the loading screen
        // reports the leaderboard as shown.
        switch(screenId){
            case 500:
                if (ScreenLoading.isLeaderboardShown()) {
                    return "levelClear_Leaderboard";
                }
                return "levelClear";
            case 505:
                return "levelSelect";
            case 12121:
                return "skinSelect";
        }
        // Unknown ids fall back to the previous view id as text.
        return "" + GameManager.previousViewId;
    }
}

/*
 * Connects the host game loop to the extension UI layer through static state. The host calls
 * onFrame each frame to record the render thread id, run queued tasks and update the current view,
 * promo animations, button scanner, memory stats and analytics uploads, and calls renderOverlay to
 * draw the view, promos, status text and loading GUI over the game. Touches go first to the
 * loading GUI, then a showing promo widget, then currentView, else the platform info provider.
 * initialize() creates pendingTasks and the background executor and posts Bitmap set-up that sets
 * initDone when it has run; showViewWithData swaps the single currentView on the render thread.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;
import com.taltavik.ext_gamemanager.debug.DebugScreenDisplay;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.ViewHouseAd;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.admanager.promoanims.PromoWidget;
import com.taltavik.riextensions.analytics.PerformanceObserver;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.cloudsync2.CloudSyncManager;
import com.taltavik.riextensions.cloudsync2.RealUserLoadingGUI;
import com.taltavik.riextensions.cloudsync2.ViewCloudSyncConflict;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.rateme.FeedbackView;
import com.taltavik.riextensions.ui.rateme.RateMe;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExtensionGDX {
    /**
     * Host game callbacks; most accessors below call it without a null check, so it has to be set
     * before they are used.
     */
    public static GameClientInterface gameClient;
    /**
     * The single extension view; showViewWithData deallocates it before putting a new one in its
     * place.
     */
    public static GameView currentView;
    public static GameView overlayView;
    public static GameFont font;
    public static boolean touchHandled;
    public static Thread mainThread;
    /**
     * Runnables run and then cleared by runPendingTasks on the next onFrame; null until
     * initialize() creates the list.
     */
    public static ArrayList pendingTasks;
    public static ExecutorService executor;
    /**
     * Render thread id, stored by onFrame and the initialize() callbacks; while it is 0,
     * showViewWithData runs on whatever thread calls it.
     */
    public static long mainThreadId;
    public boolean ready = true;
    public static ExtensionGDX instance;
    public static boolean initialized;
    /**
     * update() starts this timer when it releases keep-screen-on and releases again only once the
     * timer has stopped.
     */
    public static Timer timer = new Timer(0.2f);
    public static void removePreference(String key)
    {
        gameClient.openUrl(key);
    }

    public static void disposeView()
    {
        if(currentView!=null)
        {
            currentView.deallocate();
        }
        currentView = null;
    }

    public static void runPendingTasks()
    {
        if(pendingTasks !=null&&pendingTasks.size()> 0)
        {
            // A task's exception is printed and the loop goes on; size() is re-read each pass, so
            // tasks added during the loop also run before clear() empties the list.
            for (int i = 0; i< pendingTasks.size(); i++)
            {
                Runnable runnable = (Runnable) pendingTasks.get(i);
                try
                {
                    runnable.run();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
            pendingTasks.clear();
        }
    }
    public static void savePreference(String key,String value)
    {
        gameClient.setPreference(key, value);
    }

    public static void onMouseMove(float x,float y) {
        gameClient.setCameraOffset(x, y);
    }

    public static void showRateMe()
    {
        showViewWithData(17, null);

    }

    public static void update()
    {
        // A timer that has fired is stopped, which lets the next frame release keep-screen-on
        // again.
        if(timer.tick())
        {
            timer.stop();
        }
        if(currentView!=null)
        {
            currentView.update();
            // The platform info provider is updated only on frames with no current view.
            if(ExtensionManager.isKeepScreenOnSet() &&!timer.isRunning())
            {
                timer.startUnlessInfinite();
                ExtensionManager.releaseKeepScreenOn();
            }
        }else if(ExtensionManager.platformInfoProvider != null)
        {
            ExtensionManager.platformInfoProvider.update();
        }
        if(PromoAnimationManager.instance!=null)
        {
            try {
                PromoAnimationManager.instance.update();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if(ButtonScanner.enabled)
        {
            ButtonScanner.tick();
        }
        PerformanceObserver observer = ExtensionManager.performanceObserver;
        if(observer !=null)
        {
            observer.collectMemoryStats();
        }
    }

    public static void onSuspend() {
        pauseDesktop();
    }

    public static boolean initDone = false;

    public static boolean setInitDone(boolean done)
    {
        // Returns the stored value so the call can sit inside an expression.
        return initDone = done;
    }

    public static void showView(int viewId) {
        showViewWithData(viewId, new DictionaryKeyValue());
    }
    public static void showViewWithData(int viewId, DictionaryKeyValue data)
    {
        // A view's textures can only be made on the render thread: from any other thread the view is made there.
        if (mainThreadId != 0 && Thread.currentThread().getId() != mainThreadId) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Runs again with the same id and data on the render thread, where the thread
                    // id now matches and the view is built inline.
                    showViewWithData(viewId, data);
                }
            });
            return;
        }

        // Only ids 13, 14, 17 and 18 build a view; for 15 or any other id currentView stays null
        // after disposal.
        disposeView();
        if(viewId == 13)
        {
            currentView = new ViewCloudSyncConflict(data);
        }else if(viewId == 14)
        {
            currentView = new ViewHouseAd(data);
        }else if(viewId == 15)
        {
            ExtensionManager.platformInfoProvider.onPause();
        }else if(viewId == 17)
        {
           currentView = new RateMe();
        }else if(viewId == 18)
        {
            currentView = new FeedbackView();
        }
    }

    public static Map getSettings() {
        return gameClient.getProperties();
    }

    public static int getStatusCode() {
        return gameClient.getDifficulty();
    }

    public static int getScreenHeight() {
        return gameClient.getScreenHeight();
    }

    public static Thread getMainThread()
    {
        return mainThread;
    }

    public static int getDensity()
    {
        return gameClient.getBuildNumber();
    }

    public static void renderOverlay(PolygonSpriteBatch spriteBatch)
    {
        if (spriteBatch == null) return;
        // Standard alpha blending (src alpha, one minus src alpha)
        spriteBatch.setBlendFunction(770, 771);
        renderOverlayContents(spriteBatch);
    }


    public static void onFrame(long threadId)
    {
        // The thread id is stored first, so showViewWithData calls made by pending tasks or view
        // updates during this frame run inline instead of being posted again.
        mainThreadId = threadId;
        runPendingTasks();
        Sound.nextGeneration();
        update();
        RIAnalyticsAgent.checkAutoUpload();
        RIAnalyticsAgentRoomDBClient.checkAutoUpload();
    }

    public static boolean hasBlockingView() {
        // True only when a view exists and has its active flag set.
        return currentView !=null&& currentView.active;
    }

    public static void initialize() {
        // A thread whose name contains "glthread" releases the view directly; any other caller
        // posts the release to the render thread.
        if (currentView != null) {
            try {
                // The view has to be released on the GL thread
                if (Thread.currentThread().getName().toLowerCase().contains("glthread")) {

                    mainThreadId = Thread.currentThread().getId();

                    currentView.deallocate();
                    currentView = null;
                } else {
                    Gdx.app.postRunnable(new Runnable() {

                        public void run() {

                            mainThreadId = Thread.currentThread().getId();

                            currentView.deallocate();
                            currentView = null;
                        }
                    });
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        instance = new ExtensionGDX();
        
        pendingTasks = new ArrayList();

        // shutdownNow interrupts running work and drops queued background tasks of the old
        // executor before a new single-thread executor replaces it.
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newSingleThreadExecutor();

        PlatformService.initStringCache();
        SoundManager.initMaps();
        Sound.initPool();

        if(PlatformService.isDesktop())
        {
            DesktopStub.readAppInfo();
        }

        ButtonScanner.initScreenBounds();

        // initDone becomes true only inside this posted task, after Bitmap set-up even when it
        // throws, so isInitDone() stays false until the render thread has run it.
        runOnMainThread(new Runnable() {
                            public void run() {

                                mainThreadId = Thread.currentThread().getId();

                try {
                    Bitmap.initialize();
                    ExtensionGDX.onSuspend();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ExtensionGDX.setInitDone(true);
            }
        });

    }

    public static void pauseDesktop()
    {
        if(PlatformService.isDesktop())
        {
            try
            {
                DesktopStub.initBackend();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    public static void reset()
    {
        // currentView, the executor and pendingTasks are left untouched.
        initDone = false;
        overlayView = null;
    }

    public static boolean isInitDone()
    {
        return initDone;
    }

    public static boolean isDebug() {
        return ExtensionManager.isTestDevice;
    }

    public static boolean onKeyDown(int keyCode) {
        if (currentView != null)
            return currentView.onKeyDown(keyCode);
        return false;
    }

    public static boolean onKeyUp(int keyCode) {
        // The view's onKeyUp always runs first when a view exists; for key 4 with a view present,
        // isComplete() is then called and true is returned whatever the view answered.
        boolean keyUp = currentView != null && currentView.onKeyUp(keyCode);
        // 4 is the back key
        if (keyCode == 4 && (currentView != null)) {
            try {
                currentView.isComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return keyUp;
    }

    public static void renderOverlayContents(PolygonSpriteBatch spriteBatch) {
        // The first thread to render is recorded as mainThread.
        if(mainThread == null)
            mainThread = Thread.currentThread();

        if (currentView != null) {
            currentView.render(spriteBatch);
        }else if(ExtensionManager.platformInfoProvider != null) ExtensionManager.platformInfoProvider.render(spriteBatch);

        if (PromoAnimationManager.instance != null) {
            PromoAnimationManager.instance.draw(spriteBatch);
        }

        // Status lines and toasts appear only while a game client exists and is not paused; the
        // first line's exceptions are swallowed silently, the later ones are printed.
        if(gameClient !=null&&!gameClient.isPaused())
        {
            try
            {
                Bitmap.drawTextRight(spriteBatch, ExtensionManager.buildSdRuleSummary(), getScreenHeight(), 0, 0.5f);
            }catch (Exception e)
            {
            }
            if(Bitmap.font!=null) {

                try {
                    Bitmap.drawTextRight(spriteBatch, "Consent=" + ExtensionManager.userConsent, getScreenHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f, 0.5f);
                    Bitmap.drawTextRight(spriteBatch, "RemoteConfig=" + RemoteConfigManager.getStatus(), getScreenHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 2, 0.5f, 255, 0, 0, 255);
                    Bitmap.drawTextRight(spriteBatch, "CloudPrimaryKey=" + CloudSyncManager.userPk, getScreenHeight(), Bitmap.font.getLineHeight() * 1.2f * 0.5f * 3, 0.5f, 255, 0, 0, 255);

                }catch ( Exception e)
                {
                    e.printStackTrace();
                }
            }

            DebugScreenDisplay.getInstance().drawToasts(spriteBatch);

        }
        if(RealUserLoadingGUI.isInstantiated())
        {
            RealUserLoadingGUI.draw(spriteBatch);
        }
    }

    public static void onBackPressed()
    {
        gameClient.reset();
    }
    public static boolean onTouch(int finger, float x, float y) {
        // Reset on every touch down; isTouchHandled reads it again on the matching touch up.
        touchHandled = false;
        // A tap taken by the loading GUI sets touchHandled and returns it.
        if(RealUserLoadingGUI.isInstantiated() && RealUserLoadingGUI.handleTap(x, y)) return touchHandled = true;
        // A tap inside the showing promo widget dismisses it on a background task and consumes the
        // touch.
        if(PromoAnimationManager.instance!=null && PromoWidget.instance!=null && PromoWidget.instance.state == PromoWidget.State.SHOWING) {
            GUIObject guiObject = PromoAnimationManager.instance.guiObject;
            if (guiObject != null && guiObject.containsPoint(x, y)) {

                Utility.executeAsync(new Runnable() {
                    @Override
                    public void run() {
                        PromoAnimationManager.dismissWebViewSpot();
                    }
                });
                return true;
            }
        }
        // touchHandled is always false at this point, so the branch depends only on currentView;
        // with no view the platform info provider's answer is returned without updating
        // touchHandled.
        if (!touchHandled && currentView !=null) {
            touchHandled = currentView.onTouchDown(finger, x, y);
        }
        else if(ExtensionManager.platformInfoProvider !=null)
        {
           return ExtensionManager.platformInfoProvider.onTouchDown(finger, x, y);
        }
        return touchHandled;
    }

    public static boolean isTouchHandled(int finger, float x, float y) {
        // When a view exists its onTouchUp runs whatever the touch down did; the result is true if
        // either the release or the earlier touch down was handled.
        boolean b = currentView !=null?currentView.onTouchUp(finger, x, y):false;
        b = b || touchHandled;
        return b;
    }

    public static void runOnMainThread(Runnable runnable)
    {
        // Posted runnables run on the libGDX render thread before a later frame is drawn.
        Gdx.app.postRunnable(runnable);
    }

    public static void runInBackground(Runnable runnable)
    {
        try
        {
            // Needs the executor from initialize(); a null or shut-down executor throws, and the
            // exception is printed and the task dropped.
            executor.execute(runnable);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String loadPreference(String key,String defaultValue)
    {
        return gameClient.getLocalizedString(key, defaultValue);
    }
}

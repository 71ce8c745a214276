package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void onAPhone() {
        // the SDK runs inside the game on Android; no game is started here, only its type is asked
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class},
                (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : null);
    }

    @Test
    public void aWatchedRewardedVideoRewardsThePlayerOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.onCreateActivity(activity); // the launcher's lifecycle calls
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null);
        ExtensionManager.isInForeground = true;
        // the waterfall the backend's answer names for rewarded videos
        ExtensionManager.serverFeedback = new JSONObject(
                "{\"videoAds\":[{\"name\":\"admobVideo\",\"timeout\":\"20\",\"adUnitId\":\"video-unit\"}]}");
        AdManager.resetState();
        AdManager.createExecutors();
        AdManager.init();
        AdManager.setListener(new AdManagerEvents() {
            public void onAdLoaded() { events.add("skipped"); }
            public void onAdFailedToLoad() { events.add("returned"); }
            public void onAdShown(String spot) { events.add("ready " + spot); }
            public void onAdClosed() { events.add("userSkipped"); }
            public void onRewardEarned(String spot) { events.add("onScreen " + spot); }
            public void onAdDismissed() { events.add("reward"); }
            public void onAdError(String spot) { events.add("failed " + spot); }
        });

        AdManager.downloadAd("video1");
        waitFor(() -> AdManager.hasReadyAd("video1") || events.contains("failed video1"));
        assertTrue(events.toString(), AdManager.hasReadyAd("video1"));

        AdManager.showAd("video1");
        waitFor(() -> events.contains("returned") && events.contains("reward"));
        assertTrue(events.toString(), events.contains("onScreen video1"));
        assertTrue(events.toString(), events.indexOf("reward") == events.lastIndexOf("reward") && events.contains("reward"));
        assertTrue(events.toString(), !events.contains("userSkipped"));
        assertTrue(!AdManager.hasReadyAd("video1")); // a shown ad is used up
    }

    @Test
    public void theWaterfallTriesItsNetworksInOrderAndFallsBackToTheNextOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.onCreateActivity(activity);
        ExtensionManager.initExtension(activity, new DictionaryKeyValue(), null); // no Unity game key
        ExtensionManager.isInForeground = true;
        ExtensionManager.serverFeedback = new JSONObject("{\"ads\":[{\"spot\":\"start\",\"order\":["
                + "{\"name\":\"unity\",\"timeout\":\"20\",\"adUnitId\":\"start-unity\"},"
                + "{\"name\":\"admob\",\"timeout\":\"20\",\"adUnitId\":\"start-admob\"}]}]}");
        AdManager.resetState();
        AdManager.createExecutors();
        AdManager.init();

        AdManager.downloadAd("start"); // Unity can't fill without its key: the next network does
        waitFor(() -> AdManager.hasReadyAd("start"));
        assertTrue(AdManager.getReadyAds().get("start") instanceof AdmobAd);

        ExtensionManager.idsDictionary.put("unity_key", "game"); // the first network can fill now, and does
        AdManager.removeReadyAd("start");
        AdManager.downloadAd("start");
        waitFor(() -> AdManager.hasReadyAd("start"));
        assertTrue(AdManager.getReadyAds().get("start") instanceof UnityAd);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

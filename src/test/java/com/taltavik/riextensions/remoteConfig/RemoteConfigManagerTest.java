package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Test
    public void backendAnswerIsAppliedAndALaterCachedAnswerCannotReplaceIt() throws Exception {
        ExtensionManager.activityContext = RuntimeEnvironment.getApplication();
        Utility.initialize();
        ExtensionGDX.setInitDone(true);
        List<RemoteConfigManager.RemoteConfigState> told = new ArrayList<>();
        RemoteConfigManager.setListener(told::add);
        RemoteConfigManager.init();

        // the backend's answer, as ExtensionManager.fetchServerFeedback hands it on
        JSONObject answer = new JSONObject("{\"remote_config\":{\"params\":{\"rateMeLevel\":7,"
                + "\"adInterval\":\"45\",\"hpJson\":{\"boss\":3},\"empty\":\"\"}}}");
        RemoteConfigManager.applyConfig(answer, RemoteConfigManager.RemoteConfigState.online);

        assertEquals(List.of(RemoteConfigManager.RemoteConfigState.online), told);
        assertEquals("7", RemoteConfigManager.getStringOrDefault("rateMeLevel", "12"));
        assertEquals("{\"boss\":3}", RemoteConfigManager.getString("hpJson"));
        assertEquals("d", RemoteConfigManager.getStringOrDefault("empty", "d"));
        assertEquals(45, AdManager.getAdIntervalSeconds()); // handed on to the ad manager

        // the cached answer that turns up at the timeout comes too late and is dropped
        ExtensionManager.cachedServerResponse = new JSONObject("{\"remote_config\":{\"rateMeLevel\":\"2\"}}");
        RemoteConfigManager.applyCachedConfig(System.currentTimeMillis());
        assertEquals(1, told.size());
        assertEquals("7", RemoteConfigManager.getStringOrDefault("rateMeLevel", "12"));
    }
}

/*
 * Builds the PerformanceObserver as an androidx.startup Initializer from a fixed JSON
 * configuration, so it is created with the app's startup initializers. The shared state is reset
 * before the new observer is built. The configuration has top-level sampling and focus-loss
 * settings plus a nested uiThreadMonitorConfig block. The JSON is constant, so a JSONException is
 * rethrown as a RuntimeException rather than returning a partly configured observer.
 * dependencies() returns an empty list, so no other initializer has to run first.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceObserverInitializer implements Initializer<PerformanceObserver> {
    @Override
    public PerformanceObserver create(Context context) {
        PerformanceObserver.reset();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject("{\n" +
                    "              \"enabled\": true,\n" +
                    "              \"profile_sample_duration_in_seconds\": 2.5,\n" +
                    "              \"stop_on_focus_loss_delay_in_seconds\": 600,\n" +
                    "              \"uiThreadMonitorConfig\": {\n" +
                    "                \"enabled\": true,    \n" +
                    "                \"useLegacyANRWatchdog\":true,\n" +
                    "                \"kill\": true,\n" +
                    "                \"tick_ms\":80,\n" +
                    "                \"anr_detect_threshold_time_ms\": 4600,\n" +
                    "                \"event_logging_budget_ms\":200,\n" +
                    "                \"bypassForegroundCheck\":false,\n" +
                    "                \"bypassTouchCheck\":false,\n" +
                    "                \"bypassInteractionChecks\":true,\n" +
                    "                \"no_input_tolerance_ms\":0\n" +
                    "              }\n" +
                    "            }");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return new PerformanceObserver(context, jsonObject);
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}

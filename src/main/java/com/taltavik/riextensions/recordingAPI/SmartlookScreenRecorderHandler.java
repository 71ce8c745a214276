/*
 * Wraps the Smartlook SDK behind a static active flag. Each forwarding method reaches the SDK only
 * while smartlookActive is true and swallows any exception it throws. setupSmartlook must run
 * first: it chooses the setup call from the recording mode and sets the flag, which
 * ScreenRecorder.resetState later clears through deactivate.
 */
package com.taltavik.riextensions.recordingAPI;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.smartlook.sdk.smartlook.Smartlook;

import org.json.JSONObject;

public class SmartlookScreenRecorderHandler {
    /**
     * Set true only after a mode 1 or mode 2 setup call returns without throwing.
     */
    public static boolean smartlookActive = false;

    public static void deactivate() {
        smartlookActive = false;
    }

    /**
     * Mode 1 sets up without recording, leaving start and stop to ScreenRecorder's events, while
     * mode 2 sets up and starts recording at once. Other modes, an empty key or an exception leave
     * the flag false.
     */
    public static void setupSmartlook(String apiKey) {
        try {
            if (apiKey == null || apiKey.isEmpty()) {
                smartlookActive = false;
                return;
            }

            int analyticsProvider = AppInitializeConfig.getInstance().getRecordingMode();
            switch (analyticsProvider) {
                case 1: {
                    Smartlook.setup(new Smartlook.SetupOptionsBuilder(apiKey).setActivity((Activity) ExtensionManager.activityContext).build());
                    smartlookActive = true;
                    // The flag is already true here, so this session reset actually reaches the
                    // SDK.
                    resetSession(false);
                    return;
                }

                case 2: {
                    Smartlook.setupAndStartRecording(new Smartlook.SetupOptionsBuilder(apiKey).setActivity((Activity) ExtensionManager.activityContext).build());
                    smartlookActive = true;
                    resetSession(false);
                    return;
                }

                default: {
                    smartlookActive = false;
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        smartlookActive = false;
    }

    public static void resetSession(boolean withUserId) {
        try {
            if (smartlookActive) {
                Smartlook.resetSession(withUserId);
            }
        } catch (Exception ignored) {
        }
    }

    public static void setUserId(@NonNull String userId) {
        try {
            if (smartlookActive) {
                Smartlook.setUserIdentifier(userId);
            }
        } catch (Exception ignored) {
        }
    }

    public static void startRecording() {
        try {
            if (smartlookActive) {
                Smartlook.startRecording();
            }
        } catch (Exception ignored) {
        }
    }

    public static void stopRecording() {
        try {
            if (smartlookActive) {
                Smartlook.stopRecording();
            }
        } catch (Exception ignored) {
        }
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        try {
            if (smartlookActive) {
                Smartlook.trackCustomEvent(eventName, properties);
            }
        } catch (Exception ignored) {
        }
    }
}

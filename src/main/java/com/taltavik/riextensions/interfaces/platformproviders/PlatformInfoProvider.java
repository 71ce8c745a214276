package com.taltavik.riextensions.interfaces.platformproviders;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Abstract class representing platform-specific information and behaviors.
 * <p>
 * This class should be extended and implemented by platform-specific classes to provide
 * details about the platform, such as its name and version.
 * </p>
 */
public abstract class PlatformInfoProvider {

    /**
     * Returns whether this platform is supported.
     * <p>
     * When true, consent is treated as denied without showing a consent dialog.
     * </p>
     *
     * @return true if supported, false otherwise.
     */
    public abstract boolean isSupported();

    /**
     * Returns the name of the store for the platform.
     *
     * @return The name of the store.
     */
    public abstract String getStoreName();

    /**
     * Returns the name of the platform.
     *
     * @return The name of the platform.
     */
    public abstract String getPlatformName();

    /**
     * Returns the installed apps value of the platform.
     *
     * @return The installed apps value.
     */
    public abstract String getInstalledApps();

    /**
     * Initializes the platform.
     */
    public abstract void init();

    /**
     * Lifecycle hooks default to no-ops, so subclasses override only the ones they need.
     */
    public void onPause() {}
    public void onResume() {}
    public void onBackPressed() {}
    public void onDestroy() {}
    public void onStart() {}
    public void onStop() {}

    public void onFocusLost(){}

    public void onFocusGained(){}

    /**
     * Draws nothing by default, so a platform without an overlay needs no override.
     */
    public void render(PolygonSpriteBatch spriteBatch) {}
    /**
     * Returning false by default leaves the touch for the game to handle.
     */
    public boolean onTouchDown(int x, float y , float p){return false;}

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * Called each frame by the game's extension layer.
     */
    public void update() {
    }

    /**
     * Called when a new server feedback has been applied.
     */
    public void onServerFeedbackUpdated() {
    }

    /**
     * A minimal (child-directed) build sends no personal data.
     */
    public boolean isMinimalized() {
        return false;
    }

    /**
     * A restricted platform gets no third-party uninstall tracking.
     */
    public boolean isRestrictedPlatform() {
        return false;
    }

    /**
     * Whether cloud sync is blocked on this platform.
     */
    public boolean isCloudSyncBlocked() {
        return false;
    }

    /**
     * Lets a test device buy through the store's test (sandbox) flow; nothing to switch here.
     */
    public void enableSandboxPurchase() {
    }

    /**
     * Listed device models get a timeout for purchases pending across an activity resume.
     */
    public void enableIapOnResumeTimeout() {
    }

    /**
     * Called after a new remote config has been applied.
     */
    public void onRemoteConfigUpdated() {
    }
}

// Stand-in for the Facebook SDK's ProfileManager: no one is logged in here, so there is no profile to load.
package com.facebook;

public final class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    private Profile currentProfile;

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    public boolean loadCurrentProfile() {
        return currentProfile != null;
    }
}

// Stand-in for the Play Install Referrer library (com.android.installreferrer:installreferrer).
package com.android.installreferrer.api;

/**
 * The install's referrer details as the store reports them.
 */
public class ReferrerDetails {

    private final String installReferrer;
    private final long clickSeconds, installBeginSeconds, clickServerSeconds, installBeginServerSeconds;
    private final String installVersion;
    private final boolean instant;

    public ReferrerDetails(String installReferrer, long clickSeconds, long installBeginSeconds, long clickServerSeconds,
                           long installBeginServerSeconds, String installVersion, boolean instant) {
        this.installReferrer = installReferrer;
        this.clickSeconds = clickSeconds;
        this.installBeginSeconds = installBeginSeconds;
        this.clickServerSeconds = clickServerSeconds;
        this.installBeginServerSeconds = installBeginServerSeconds;
        this.installVersion = installVersion;
        this.instant = instant;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return clickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return installBeginSeconds;
    }

    public long getReferrerClickTimestampServerSeconds() {
        return clickServerSeconds;
    }

    public long getInstallBeginTimestampServerSeconds() {
        return installBeginServerSeconds;
    }

    public String getInstallVersion() {
        return installVersion;
    }

    public boolean getGooglePlayInstantParam() {
        return instant;
    }
}

/*
 * Caches the advertising id, reads the build type from ExtensionManager.idsDictionary and keeps a
 * string under the key installedApps in step between server feedback and local storage.
 * isSupported mirrors BuildConfig.debugEnabled, and onStop marks the cached id stale so the next
 * lookup off the main thread fetches it again.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.taltavik.riextensions.BuildConfig;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;

public class PlatformInfoGP extends PlatformInfoProvider {
    /**
     * Null until a background lookup succeeds with consent given and ad tracking not limited.
     */
    public String advertisingId = null;
    /**
     * Set by onStop; checked and cleared under the object lock before the next background lookup.
     */
    public boolean advertisingIdStale = false;

    @Override
    public void init() {

    }

    @Override
    public String getStoreName() {
        // On the main thread only the cache is read, since
        // AdvertisingIdClient.getAdvertisingIdInfo must not run there; "NA" is returned when
        // nothing is cached, and the stale flag is ignored, so an id cached before onStop is still
        // returned.
        if (Utility.isOnMainThread()) {
            return advertisingId == null ? "NA" : advertisingId;
        } else {
            // Concurrent background callers wait on the object lock, so at most one fetch runs at
            // a time and the rest reuse its result.
            synchronized (this) {
                if (advertisingIdStale) {
                    advertisingIdStale = false;
                    advertisingId = null;
                }
                if (advertisingId == null) {
                    // Without consent, with limited ad tracking or when the lookup throws, "NA" is
                    // returned and nothing is cached, so the next call tries again.
                    if (ExtensionManager.userConsent) {
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.activityContext);
                            if (!adInfo.isLimitAdTrackingEnabled()) {
                                advertisingId = adInfo.getId();
                                return advertisingId;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return "NA";
                }
                return advertisingId;
            }
        }
    }

    @Override
    public String getPlatformName() {
        // A missing buildType key gives "NA"; any other value is cast to String.
        return ExtensionManager.idsDictionary.get("buildType") != null ? (String) ExtensionManager.idsDictionary.get("buildType") : "NA";
    }

    @Override
    public String getInstalledApps() {
        String installedApps = Utility.getPackageName();

        // A server value wins and is stored; otherwise the stored value is used, falling back to
        // getPackageName.
        if (ExtensionManager.serverFeedback != null && ExtensionManager.serverFeedback.has("installedApps")) {
            try {
                installedApps = ExtensionManager.serverFeedback.getString("installedApps");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utility.putExtensionString("installedApps", installedApps);
        } else {
            installedApps = Utility.getExtensionString("installedApps", installedApps);
        }

        return installedApps;
    }

    @Override
    public boolean isSupported() {
        // Result equals BuildConfig.debugEnabled; the other providers in this package skip their
        // work when the platform info provider reports true.
        if(BuildConfig.debugEnabled){
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only marks the cache; the id is dropped on the next background call to getStoreName.
        advertisingIdStale = true;
    }
}

/*
 * Fills a shared cache with remote config values and marks the provider ready when the fetch
 * settles. load gets the config object through j.d(). It calls r() when the app version differs
 * from the one saved after the last fetch that reported an update, and then starts fetchConfig.
 * The fetch listener copies g's value for every key from getAllKeys into the cache. On a true
 * result it saves the current version name, and on every path it calls markReady.
 */
package com.taltavik.riextensions.remoteConfig.providers;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigProviderAbstract;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import e.f.d.z.j;

import java.util.Set;

public class FireBaseRemoteConfigProvider extends RemoteConfigProviderAbstract {
    public j remoteConfig;

    public FireBaseRemoteConfigProvider() {
    }

    @Override
    public void load(final DictionaryKeyValue cache) {
        remoteConfig = j.d();
        String lastVersionName = Storage.getValue("last_cached_version_name", "");
        if (!lastVersionName.equals(Utility.getAppVersionName())) {//App version changed since the config was last cached
            remoteConfig.r();
        }
        fetchConfig(cache);
    }

    @Override
    public String getString(String key) {
        return remoteConfig.g(key);
    }

    /**
     * Asynchronous; the cache is filled inside the listener, so callers must wait until the
     * provider is marked ready rather than read after this returns.
     */
    public final void fetchConfig(final DictionaryKeyValue cache) {
        final long startTime = System.currentTimeMillis();
        remoteConfig.c()
        .addOnCompleteListener((Activity) ExtensionManager.activityContext, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Keys are copied before the success check, so a failed fetch still fills the
                // cache with whatever g returns for each key.
                try {
                    // set params in cache.
                    for (String key : getAllKeys()) {
                        // Each key has its own try, so one failing key does not stop the others
                        // from being cached.
                        try {
                            cache.put(key, remoteConfig.g(key));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        // The version is saved only on a true result. A fetch with no update
                        // leaves the old name, so the next load may call r() again.
                        if (updated) {
                            Storage.save("last_cached_version_name", Utility.getAppVersionName());
                        }
                        FireBaseRemoteConfigProvider.this.logPair("FirebaseRemoteConfig", "Config params updated: " + updated + "Thread " + Utility.isOnMainThread() + "Time = " + (System.currentTimeMillis() - startTime));
                    } else {
                        FireBaseRemoteConfigProvider.this.logPair("FirebaseRemoteConfig", "Config params fetch failed: ");
                    }
                } catch (Exception e) {
                    // Records the failure under FirebaseRC in InitTracker before the provider is
                    // marked ready.
                    InitTracker.markFailed("FirebaseRC");
                    e.printStackTrace();
                }
                // Marked ready on every path, including exceptions, so waiters are always released.
                FireBaseRemoteConfigProvider.this.markReady();
            }
        });

        logPair("FirebaseRemoteConfig", "Waiting For fetch to complete");
    }

    public final Set<String> getAllKeys() {
        return remoteConfig.f("");
    }


}

/*
 * Sets up the ad networks unless the platform info provider reports isSupported. In that case load
 * resets or initializes each ad network implementation, show initializes the Unity helper and
 * setEnabled passes the consent flag to Unity metadata. setConfig fills a dictionary that maps
 * network keys to implementation classes, adding the Facebook and AppLovin entries only when its
 * flag is true.
 */
package com.taltavik.riextensions.initializers;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.implementations.AdmobAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookAd;
import com.taltavik.riextensions.admanager.implementations.FacebookVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServersideAd;
import com.taltavik.riextensions.admanager.implementations.UnityAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.riextensions.admanager.implementations.utils.AudienceNetworkInitializeHelper;
import com.taltavik.riextensions.admanager.implementations.utils.UnityInitHelper;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.platform.DictionaryKeyValue;
import com.unity3d.ads.metadata.MetaData;

public class AdManagerGP extends Ads {
    @Override
    public void load() {
        // load and show both act only when isSupported is false; the early return here and the
        // negated test in show state the same condition.
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        AdmobInitHelper.reset();
        AppLovinVideoAd.reset();
        AudienceNetworkInitializeHelper.noOp();
        ServersideAd.initialize();
        AdmobAd.initialize();
        UnityAd.init();
        FacebookAd.reset();
        AdmobVideoAd.resetInitialized();
        UnityVideoAd.init();
        FacebookVideoAd.reset();
    }

    @Override
    public void show() {
        if (!ExtensionManager.platformInfoProvider.isSupported()) {
            UnityInitHelper.initialize();
        }
    }

    @Override
    public void setConfig(boolean isGdprApplicable, DictionaryKeyValue config) {
        // With the flag false, the facebook and facebookVideo keys are removed if present, while
        // applovin and applovinVideo are left untouched.
        if (isGdprApplicable) {
            config.put("facebook", FacebookAd.class);
            config.put("applovin", AppLovinAd.class);
            config.put("applovinVideo", AppLovinVideoAd.class);
        } else if (config.containsKey("facebook")) {
            config.remove("facebook");
        }
        // unity, admob and serverside, and unityVideo and admobVideo below, are put on every call
        // whatever the flag, replacing earlier values.
        config.put("unity", UnityAd.class);
        config.put("admob", AdmobAd.class);
        config.put("serverside", ServersideAd.class);
        if (isGdprApplicable) {
            config.put("facebookVideo", FacebookVideoAd.class);
        } else if (config.containsKey("facebookVideo")) {
            config.remove("facebookVideo");
        }
        config.put("unityVideo", UnityVideoAd.class);
        config.put("admobVideo", AdmobVideoAd.class);
    }

    @Override
    public void setEnabled(boolean isGdprApplicable) {
        if (ExtensionManager.platformInfoProvider.isSupported()) {
            return;
        }
        // activityContext is cast to Context; the flag is stored under gdpr.consent, and commit
        // writes it to the Unity SDK's metadata.
        MetaData metaData = new MetaData((Context) ExtensionManager.activityContext);
        metaData.set("gdpr.consent", isGdprApplicable);
        metaData.commit();
    }
}

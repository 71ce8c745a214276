/*
 * Factory that returns the implementations behind the shared platform and SDK provider interfaces.
 * Each static method builds a new object on every call rather than reusing one, so any caching
 * inside a returned object lasts only as long as the caller keeps it.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.cloudsync2.GoogleAmazonLogInAPI;
import com.taltavik.riextensions.cloudsync2.googlelogin.GoogleLogInAPI;
import com.taltavik.riextensions.interfaces.platformproviders.Ads;
import com.taltavik.riextensions.interfaces.platformproviders.DynamicConfig;
import com.taltavik.riextensions.interfaces.platformproviders.Iap;
import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;
import com.taltavik.riextensions.interfaces.platformproviders.PlatformInfoProvider;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerSDKInterface;
import com.taltavik.riextensions.interfaces.sdkproviders.FirebaseSDKInterface;

public class ModuleInstanceProvider {
    /**
     * Only the static methods are used; an instance carries no state.
     */
    public ModuleInstanceProvider() {
    }

    /**
     * Each call returns a fresh PlatformInfoGP, so its cached advertising id and stale flag belong
     * to that instance alone.
     */
    public static PlatformInfoProvider createPlatformInfo(){
        return new PlatformInfoGP();
    }

    public static Ads createAds(){
        return new AdManagerGP();
    }

    public static AppsFlyerSDKInterface createAppsFlyerSdk(){
        return new AppsFlyerSDKProvider();
    }

    public static FirebaseSDKInterface createFirebaseSdk(){
        return new FirebaseSDKProvider();
    }

    /**
     * GoogleLogInAPI is the object returned for the GoogleAmazonLogInAPI type.
     */
    public static GoogleAmazonLogInAPI createGoogleLogIn(){
        return new GoogleLogInAPI();
    }

    public static DynamicConfig createDynamicConfig(){
        return new DynamicConfigGP();
    }

    public static InstallReferrerProvider createInstallReferrer(){
        return new InstallReferrerGP();
    }

    public static Iap createIap() {
        return new IapGP();
    }
}

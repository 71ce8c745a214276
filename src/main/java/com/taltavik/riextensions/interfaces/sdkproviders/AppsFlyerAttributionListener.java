package com.taltavik.riextensions.interfaces.sdkproviders;

import java.util.Map;

/**
 * Listener for receiving callbacks during AppsFlyer attribution data loading.
 * Implementers can override the relevant methods to handle success or failure scenarios.
 */
public abstract class  AppsFlyerAttributionListener {
    /**
     * Every callback is an empty default, so a subclass overrides only the events it cares about.
     */
    public void onConversionDataLoaded(Map<String, Object> conversionData){
    };
    public void onAttributionFailed(String errorMessage){
    };
    public void onAppOpenAttribution(String attributionData){
    };

    public void onInstallConversionData(Map<String, Object> installConversionData){

    }
}

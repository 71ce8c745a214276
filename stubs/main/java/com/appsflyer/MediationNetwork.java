// Stand-in for the AppsFlyer SDK's MediationNetwork (the mediation platform an ad revenue comes through).
package com.appsflyer;

public enum MediationNetwork {
    GOOGLE_ADMOB,
    APPLOVIN_MAX,
    UNITY,
    CUSTOM_MEDIATION
}

/*
 * Holds public string constants used as lookup keys, next to four nested classes that declare no
 * members.
 */
package com.taltavik.riextensions;

public class ExtensionConstants {

	/**
	 * Unlike the other three, this nested class is not static, so creating one needs an
	 * ExtensionConstants instance.
	 */
	public class VIEW_IDS{
	}

	public static class SOUNDS{
	}
	
	public static class SlowMotion{
	}
	
	public static class ParticleEffect{
	}
	
	/**
	 * These fields are not final, so any code can reassign a key at runtime.
	 */
	public static String disableAdsForPurchasersKey = "disableAdsForPurchasers";
	public static String initAdSdkOnLaunchKey = "initAdSDKOnLaunch";
	public static String analyticsExcludeListKey = "analyticsExcludeList";
	public static String criticalAnalyticsEventsKey = "criticalAnalyticsEvents";
	public static String noInternetPopupConfigKey = "no_internet_popup_config";
	public static String cachedDeviceUidKey = "cached_device_uid";
	public static String backEndResponseUpdateThreadConfigKey = "backEndResponseUpdateThreadConfig";
	public static String eventNameVsValueTableKey = "eventNameVsValueTable";
	public static String fbEventNameVsValueTableKey = "fbEventNameVsValueTable";
	public static String fbStandardEventsLookupTableKey = "fbStandardEventsLookupTable";
	public static String fbStandardEventsParamsLookupTableKey = "fbStandardEventsParamsLookupTable";
	public static String cloudSyncSignInTimeOutKey = "cloudSyncSignInTimeOut";
}

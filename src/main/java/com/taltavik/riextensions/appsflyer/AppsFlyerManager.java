/*
 * Sets up AppsFlyer attribution from remote config and reports how it turned out. restart, or
 * getInstance().initialize(), reads the config through isEnabled, which also fills the event
 * filters in AppsFlyerAnalytics. It then either takes a disabled path or registers a conversion
 * listener, stores the AppsFlyer id and starts the provider. The first listener callback to act
 * builds the attribution string, logs a success or failure event with the delay since
 * startTracking, and calls finishAttribution; once that has run, later callbacks do nothing. The
 * disabled paths also call finishAttribution, so waitForAttribution, which polls the same flag,
 * returns at once when AppsFlyer is off.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;
import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.InstallReferrer.InstallReferrerUtility;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.interfaces.sdkproviders.AppsFlyerAttributionListener;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {

	/**
	 * Lazily created by getInstance; restart clears it so a fresh manager is built with all
	 * instance flags back at their defaults.
	 */
	public static AppsFlyerManager instance;
	public final boolean locked;
	public boolean initialized;

	/**
	 * Static, so it survives restart; it is restored from Storage in initialize and overwritten
	 * when the provider returns an id.
	 */
	public static String appsFlyerId = "";
	/**
	 * Set only after the listener is registered; AppsFlyerAnalytics.safeTrackEvent and
	 * startTracking both require it.
	 */
	public boolean started = false;

	public String attributionData = null;
	/**
	 * Guard against handling more than one outcome; set by finishAttribution and polled by
	 * waitForAttribution.
	 */
	public boolean attributionReceived = false;
	/**
	 * Set in startTracking; sendAttributionEvent reports the time elapsed since then as
	 * responseDelay.
	 */
	public long startTime = 0;
	public String campaignData = null;
	/**
	 * Created only by resetState, which must run before addAttributionKeys or the
	 * install-conversion callback reads the set.
	 */
	public static HashSet attributionKeys;

	/**
	 * Single-thread executor created only in restart and used by finishAttribution for the
	 * referrer refetch.
	 */
	public static ExecutorService executor;

	public AppsFlyerManager() {
		locked = false;
	}

	public static AppsFlyerManager getInstance() {
		if (instance == null) {
			instance = new AppsFlyerManager();
		}
		return instance;
	}

	public static String getAppsFlyerId() {
		return appsFlyerId;
	}

	/**
	 * shutdownNow drops queued refetch tasks and interrupts a running one before a new executor
	 * replaces it. Each stage has its own try, so an executor failure still lets initialization
	 * run.
	 */
	public static void restart() {
		try {

			if (executor != null) {
				executor.shutdownNow();
			}
			executor = Executors.newSingleThreadExecutor();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			instance = null;
			AppsFlyerAnalytics.stopTracking();
			Log.d("AppsFlyerManager", "Called on normal Thread ");
			// Runs initialize on the calling thread, so its referrer waits block the caller.
			getInstance().initialize();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isStarted() {
		return started;
	}

	public static void resetState() {
		attributionKeys = new HashSet();
		appsFlyerId = "";
	}

	/**
	 * A non-string entry is logged and skipped without stopping the loop.
	 */
	public static void addAttributionKeys(JSONArray keys) {
		for (int i = 0; i < keys.length(); i++) {
			try {
				attributionKeys.add(keys.getString(i));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls the install-referrer flag every 100 ms until it finishes or the budget runs out. With
	 * a 1000 ms timeout that is at most ten sleeps, and an already finished referrer returns
	 * without sleeping.
	 */
	public static void waitForReferrer() throws InterruptedException {
		int timeout = AppInitializeConfig.getInstance().getInstallReferrerTimeout();

		while (!InstallReferrerUtility.getInstance().finished) {
			Thread.sleep(100);
			timeout -= 100;
			if (timeout <= 0) {
				break;
			}
		}

	}

	/**
	 * Decides whether AppsFlyer should start and, as a side effect, sets
	 * AppsFlyerAnalytics.enabled and adds the event filters. Any exception returns the output
	 * value reached so far and skips the remaining side effects.
	 */
	public final boolean isEnabled() {

		boolean output = false;

		try {

			// A dev-key resource equal to "default" disables the module before any config is read.
			if(((Context) ExtensionManager.activityContext).getString(R.string.stringSecond).equalsIgnoreCase("default")) {
				Log.d("AppsFlyerManager", "No dev key ");
				return false;
			}

			JSONObject config = AppInitializeConfig.getInstance().getConfigJson();

			if (config != null && config.has("enableAppflyer") && !config.isNull("enableAppflyer")) {
				output = config.getBoolean("enableAppflyer");

				Log.d("AppsFlyerManager", "Flag status " + output);

				if (output) {
					// Both key lists are matched against the campaign referrer, so the referrer is
					// awaited first.
					if(config.has("attributionKeysToConsiderForAFlyer") || config.has("attributionKeysToExcludeForAFlyer")) {
						InitTracker.onModuleStarted("IR.waitForAttribution");
						waitForReferrer();
						InitTracker.onModuleComplete("IR.waitForAttribution", InitTracker.status.success);
					}

					if(config.has("attributionKeysToConsiderForAFlyer")) {
						try {
							JSONArray exKeys = config.getJSONArray("attributionKeysToConsiderForAFlyer");
							// Stays enabled only if "all" or a listed key is found in the campaign referrer
							output = false;
							// If reading the list throws, output stays false from the reset above.
							for (int i = 0; i < exKeys.length(); i++) {
								if (exKeys.getString(i).equals("all")) {
									output = true;
									break;
								}
								// Matching is substring containment, so key "utm_source" matches
								// referrer "utm_source=ads&x=1".
								if (InstallReferrerUtility.getInstance().getCampaignReferrer().contains(exKeys.getString(i))) {
									output = true;
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						// Exclusion runs after inclusion and wins: a referrer matching both lists
						// ends disabled.
						if(config.has("attributionKeysToExcludeForAFlyer")) {
							JSONArray keys = config.getJSONArray("attributionKeysToExcludeForAFlyer");
							for (int i = 0; i < keys.length(); i++) {
								if (InstallReferrerUtility.getInstance().getCampaignReferrer().contains(keys.getString(i))) {
									output = false;
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Analytics and event filters are applied even when enableAppflyer is false or
			// missing.
			if(config.has("enableAppsFlyerAnalytics")) {
				AppsFlyerAnalytics.enabled = config.getBoolean("enableAppsFlyerAnalytics");
			}else {
				AppsFlyerAnalytics.enabled = false;
			}

			if(config.has("event_filter") && !config.isNull("event_filter")) {
				JSONObject event_filter = config.getJSONObject("event_filter");
				if(event_filter.has("includedEvents") && !event_filter.isNull("includedEvents")) {
					JSONArray includedEvents = event_filter.getJSONArray("includedEvents");
					for(int i = 0; i < includedEvents.length(); i++) {
						AppsFlyerAnalytics.addIncludedEvent(includedEvents.getString(i));
					}
				}
				if(event_filter.has("excludedEvents") && !event_filter.isNull("excludedEvents")) {
					JSONArray excludedEvents = event_filter.getJSONArray("excludedEvents");
					for(int i = 0; i < excludedEvents.length(); i++) {
						AppsFlyerAnalytics.addExcludedEvent(excludedEvents.getString(i));
					}
				}
			}

			return output;

		} catch (Exception e) {
			Log.d("AppsFlyerManager", "isEnabled Exception ");
		}

		return output;
	}

	/**
	 * Logs the raw campaign referrer as campaign_referrer, with the install timestamp when known;
	 * finishAttribution calls it each time it runs.
	 */
	public final void sendCampaignReferrer() {
		try {
			DictionaryKeyValue data = new DictionaryKeyValue();
			data.put("campaign", InstallReferrerUtility.getInstance().getCampaignReferrer());

			if (ExtensionManager.installTimestamp != null) {
				data.put("install_timestamp", ExtensionManager.installTimestamp);
			}

			AnalyticsManager.logRIEvent("campaign_referrer", data, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void initialize() {

		Log.d("AppsFlyerManager", "AppsFlyer initialize ");

		try {

			// Restores the previously saved AppsFlyer id before the provider can report a new one.
			appsFlyerId = Storage.getValue("appsFlyerID", Storage.getValue("appsFlyerID", ""));

			InitTracker.onModuleStarted("AppsFlyerManager.init");
			// The disabled path still waits for the referrer and calls finishAttribution, so
			// attributionReceived is set and waiters are released.
			if (!isEnabled()) {
				waitForReferrer();
				InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.disabled);
				finishAttribution();
				initialized = false;
				return;
			}

			// When platformInfoProvider reports supported, the same disabled path is taken.
			if (ExtensionManager.platformInfoProvider.isSupported()) {
				waitForReferrer();
				InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.disabled);
				finishAttribution();
				initialized = false;
				return;
			}

			initialized = true;

			Log.d("AppsFlyerManager", "AppsFlyer is Enabled ");

			String devKey = ((Context)ExtensionManager.activityContext).getString(R.string.stringSecond);

			// Each callback acts only if no earlier callback finished, and its finally calls
			// finishAttribution, so once one callback has finished the others do nothing.
			AppsFlyerAttributionListener conversionListener = new AppsFlyerAttributionListener() {
				@Override
				public void onConversionDataLoaded(Map conversionData) {
					super.onConversionDataLoaded(conversionData);
					if (!isAttributionReceived(AppsFlyerManager.this)) {
						try {
							Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
							String _dataResult = null;
							DictionaryKeyValue params = new DictionaryKeyValue();

							// Joins every entry as key=value separated by commas, e.g. {a=1, b=2}
							// gives "a=1,b=2" in the map's iteration order; null values become
							// "null" in params.
							for (Object key : conversionData.keySet()) {
								String keyString = (String) key;
								if (_dataResult == null) {
									_dataResult = keyString + "=" + (String) conversionData.get(keyString);
								} else {
									_dataResult = _dataResult + "," + keyString + "=" + (String) conversionData.get(keyString);
								}
								String value;
								if (conversionData.get(keyString) == null) {
									value = "null";
								} else {
									value = (String) conversionData.get(keyString) + "";
								}
								params.put(keyString, value);
								Log.d("AppsFlyerManager", "attribute: " + keyString + " = " + value);
							}
							// The joined string is written to the campaign with an "AF_" prefix,
							// logged as a success and saved under afly_ri_campaign_attribution.
							InstallReferrerUtility.getInstance().writeToCampaign(_dataResult, "AF_");
							logAttribution(AppsFlyerManager.this, 0, _dataResult, params);
							Storage.save("afly_ri_campaign_attribution", _dataResult);
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.success);
						} catch (Exception e) {
							logError(AppsFlyerManager.this, e);
						} finally {
							finishAttribution();
						}

					}
				}

				@Override
				public void onAttributionFailed(String error) {
					super.onAttributionFailed(error);
					if (!isAttributionReceived(AppsFlyerManager.this)) {
						try {
							Log.d("AppsFlyerManager", "onAttributionFailure() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
							Log.d("AppsFlyerManager", "error onAttributionFailure : " + error);
							logAttribution(AppsFlyerManager.this, 1, null, null);
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
						} catch (Exception ignored) {
						} finally {
							finishAttribution();
						}
					}
				}

				@Override
				public void onAppOpenAttribution(String attributionData) {
					super.onAppOpenAttribution(attributionData);
					if (!isAttributionReceived(AppsFlyerManager.this)) {
						try {
							Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));
							Log.d("AppsFlyerManager", "error getting conversion data: " + attributionData);
							DictionaryKeyValue params = new DictionaryKeyValue();
							if (attributionData != null) {
								params.put("error", attributionData);
							} else {
								params.put("error", "nullString");
							}
							logAttribution(AppsFlyerManager.this, 1, null, params);
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
						} catch (Exception e) {
							logError(AppsFlyerManager.this, e);
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
						} finally {
							finishAttribution();
						}
					}
				}

				@Override
				public void onInstallConversionData(Map conversionData) {
					super.onInstallConversionData(conversionData);
					if (!isAttributionReceived(AppsFlyerManager.this)) {
						try {

							Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - getStartTime(AppsFlyerManager.this)));

							DictionaryKeyValue params = new DictionaryKeyValue();

							// Without af_status nothing is recorded, but the module is still
							// marked successful.
							if (conversionData.get("af_status") != null) {
								String _dataResult = null;
								for (Object key : conversionData.keySet()) {
									String keyString = (String) key;
									// Keeps only keys listed in attributionKeys, or every key when
									// that set contains "all". With keys {media_source} and data
									// {media_source=x, af_status=Organic}, the result is
									// "media_source=x".
									if (getAttributionKeys().contains(keyString) || getAttributionKeys().contains("all")) {
										String value = "" + conversionData.get(keyString);

										if (_dataResult == null) {
											_dataResult = keyString + "=" + value;
										} else {
											_dataResult = _dataResult + "," + keyString + "=" + value;
										}
										params.put(keyString, conversionData.get(keyString) == null ? "null" : "" + conversionData.get(keyString));
									}
								}
								AppsFlyerManager.setAttributionData(AppsFlyerManager.getInstance(), _dataResult);
								AppsFlyerManager.setCampaignData(AppsFlyerManager.getInstance(), _dataResult);
								InstallReferrerUtility.getInstance().writeToCampaign(_dataResult, "AF_");
								logAttribution(AppsFlyerManager.this, 0, _dataResult, params);
								Storage.save("afly_ri_campaign_attribution", _dataResult);
							}
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.success);
						} catch (Exception e) {
							logError(AppsFlyerManager.this, e);
							InitTracker.onModuleComplete("AppsFlyerManager.init", InitTracker.status.failed);
						} finally {
							finishAttribution();
						}
					}

				}
			};

			// The listener is registered before startTracking starts the provider.
			ExtensionManager.appsFlyerProvider.registerListener(devKey, conversionListener, ((Context)ExtensionManager.activityContext));

			ExtensionManager.appsFlyerProvider.setUserId(Utility.getInstallationId());
			String appsFlyerId = ExtensionManager.appsFlyerProvider.getId(((Context)ExtensionManager.activityContext));
			if (appsFlyerId != null) {
				AppsFlyerManager.appsFlyerId = appsFlyerId;
				Storage.save("appsFlyerID", appsFlyerId);
			}

			// started must be true first, because startTracking does nothing otherwise.
			started = true;

			startTracking();

		} catch (Exception e) {
		}
	}

	/**
	 * A result of 0 logs a success event and any other value a failure. When _dataResult is
	 * non-null, params is merged without a null check, so callers pass a map in that case.
	 */
	public final void sendAttributionEvent(int result, String _dataResult, DictionaryKeyValue params) {
		Log.d("AppsFlyerManager", "Logging Attribution Event");

		long duration = System.currentTimeMillis() - startTime;

		String eventName = "aflyer_attribution_success";
		DictionaryKeyValue data = new DictionaryKeyValue();
		if (result != 0) {
			eventName = "aflyer_attribution_failed";
		}
		if (_dataResult == null) {
			data.put("attribution", "null_attribution");
			if (params != null) {
				data.putAll(params);
			}
		} else {
			data.put("attribution", _dataResult);
			data.putAll(params);
		}

		if (ExtensionManager.installTimestamp != null) {
			data.put("install_timestamp", ExtensionManager.installTimestamp);
		}
		data.put("responseDelay", duration);
		AnalyticsManager.logRIEvent(eventName, data, false);

	}

	/**
	 * Reported as a failed attribution, reusing the attributionData recorded so far, with the
	 * exception message as the error.
	 */
	public final void reportException(Exception exception) {
		exception.printStackTrace();
		DictionaryKeyValue params = new DictionaryKeyValue();
		params.put("error", exception.getMessage());
		sendAttributionEvent(1, this.attributionData, params);
	}

	/**
	 * These static helpers give the anonymous listener access to this manager's state and
	 * reporting.
	 */
	public static boolean isAttributionReceived(AppsFlyerManager self) {
		return self.attributionReceived;
	}

	public static long getStartTime(AppsFlyerManager self) {
		return self.startTime;
	}

	public static void logAttribution(AppsFlyerManager self, int result, String _dataResult, DictionaryKeyValue params) {
		self.sendAttributionEvent(result, _dataResult, params);
	}

	public static void logError(AppsFlyerManager self, Exception error) {
		self.reportException(error);
	}

	public static String setAttributionData(AppsFlyerManager self, String value) {
		self.attributionData = value;
		return value;
	}

	public static String setCampaignData(AppsFlyerManager self, String value) {
		self.campaignData = value;
		return value;
	}

	public static HashSet getAttributionKeys() {
		return attributionKeys;
	}

	/**
	 * Attribution is marked done first, so late callbacks are ignored even if the rest of the
	 * method throws.
	 */
	public void finishAttribution() {
		attributionReceived = true;
		sendCampaignReferrer();
		try {
			String referrer = ExtensionManager.getCampaignReferrer();
			// A referrer of "init" is returned with nothing compared.
			if(referrer.equals("init")) return;

			String savedReferrer = Storage.getValue("campaignReferrer", "NA");
			// When the current referrer differs from the saved one (default "NA"), a background
			// task clears two client-saved remote-config entries, sets the campaign referrer to
			// the saved value and refetches server feedback tagged delayedAttribution.
			if (!referrer.equals(savedReferrer)) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							Utility.removePref("_remote_config_", "campaignReferrer_clientsave");
							Utility.removePref("_remote_config_", "afly_ri_campaign_attribution_clientsave");
							ExtensionManager.setCampaignReferrer(savedReferrer);
							ExtensionManager.refetchServerFeedback("delayedAttribution");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only after initialize has set started, so a disabled manager never starts the provider.
	 */
	public void startTracking() {
		if (started) {
			startTime = System.currentTimeMillis();
			ExtensionManager.appsFlyerProvider.start(((Context)ExtensionManager.activityContext));
			Log.d("AppsFlyerManager", "Start Tracking ");
		}
	}

	/**
	 * Blocks the caller, polling every 100 ms up to the configured AppsFlyer timeout; e.g. 3000 ms
	 * allows 30 polls. Completion is reported as success even on timeout.
	 */
	public void waitForAttribution() {
		InitTracker.onModuleStarted("AF.waitForAttribution");
		int timeout = AppInitializeConfig.getInstance().getAppsFlyerTimeout();
		while (!attributionReceived) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout -= 100;
			if(timeout <= 0) {
				break;
			}
		}
		InitTracker.onModuleComplete("AF.waitForAttribution", InitTracker.status.success);
	}

}

/*
 * Measures how long each initialization module takes and reports the results as one analytics
 * event. reset must run first, because it creates the shared static maps; before that, calls that
 * use the maps fail inside their own try and only print a stack trace. onModuleStarted stores a
 * start time per module, and onModuleComplete turns it into a rounded duration with a status and
 * thread name. sendReport sends the totals plus entries for slow or unsuccessful modules. Both
 * calls replace dots in module names with underscores, so the keys match.
 */
package com.taltavik.riextensions;

import android.util.Log;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class InitTracker
{
	public enum status{
		success,
		failed,
		disabled,
		pending;
		/**
		 * Returns a new array of all four statuses in declaration order.
		 */
		public static status[] allStatuses() {
			return new status[]
			{
					 success,
					 failed,
					 disabled,
					 pending
			};
		}
	}

	public static void log(String msg){
		Log.d("initTracker", msg);
	}

	public static HashMap moduleStartTimes;
	public static HashMap moduleDurations;
	public static HashMap moduleStatuses;
	public static HashMap moduleThreadNames;
	public static HashMap moduleSequence;
	/**
	 * Numbers modules in the order each name is first seen by either a start or a complete call.
	 */
	public static int sequenceCounter;
	public static int postParamRequestCount;
	public static long initStartTime;
	public static long postParamRequestTime;
	public static long postParamEncryptTime;

	public static void sendReport(){
		try {
			long now = System.currentTimeMillis();
			DictionaryKeyValue params = new DictionaryKeyValue();
			// e.g. 12,345 ms since reset gives 12.3 s after rounding to one decimal.
			float totalInitTime = (now - initStartTime)/1000.0f;
			totalInitTime = Utility.roundToDecimals(totalInitTime, 1);
			params.put("isInternetConnected", Utility.isNetworkConnected());
			params.put("initTimeInSec", totalInitTime);
			params.put("postParamReqTime", Utility.roundToDecimals(postParamRequestTime/1000.0f, 1));
			params.put("postParamEncTime", Utility.roundToDecimals(postParamEncryptTime/1000.0f, 1));
			params.put("postParamReqCount", postParamRequestCount);
			// Only completed modules appear, since the loop walks the durations map.
			for (String tag : (Set<String>) moduleDurations.keySet()) {
				float initTime = (float) moduleDurations.get(tag);
				// A module is included only when it took longer than 0.1 s or did not succeed;
				// each one goes in as a JSON string under its own name.
				if(initTime > 0.1 || moduleStatuses.get(tag) != status.success){
					JSONObject json = new JSONObject();
					json.put("seq", moduleSequence.get(tag));
					json.put("tname", moduleThreadNames.get(tag));
					json.put("status", "" + moduleStatuses.get(tag).toString());
					json.put("tsec", moduleDurations.get(tag));
					params.put(tag, json.toString());
				}
			}
			AnalyticsManager.logEvent("ri_ext_initialized", params, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void reset() {
		postParamRequestCount = 0;
		postParamEncryptTime = 0L;
		postParamRequestTime = 0L;
		initStartTime = System.currentTimeMillis();
		moduleStartTimes = new HashMap();
		moduleDurations = new HashMap();
		moduleStatuses = new HashMap();
		moduleThreadNames = new HashMap();
		moduleSequence = new HashMap();
		sequenceCounter = 0;
	}

	public static void onModuleComplete(String moduleName, status status){
		try {
			log("initTracker onModuleComplete: " + moduleName);
			moduleName = moduleName.replace(".","_");
			// A module that was never started has no start time, so unboxing null throws, the
			// exception is caught, and nothing is recorded.
			long startTime = (long)moduleStartTimes.get(moduleName);
			float timeInSeconds = (System.currentTimeMillis() - startTime)/1000.0f;
			timeInSeconds = Utility.roundToDecimals(timeInSeconds, 1);

			log("onModuleInitSuccessful  " + moduleName + " time : " +  timeInSeconds
					+ " status: " + status + " tname " + Thread.currentThread().getName());

			if(!moduleSequence.containsKey(moduleName)){
				sequenceCounter++;
				moduleSequence.put(moduleName, sequenceCounter);
			}
			moduleDurations.put(moduleName, timeInSeconds);
			moduleStatuses.put(moduleName, status);
			moduleThreadNames.put(moduleName, Thread.currentThread().getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onModuleStarted(String moduleName) {
		try {
			moduleName = moduleName.replace(".","_");
			long startTime = System.currentTimeMillis();
			log("onModuleInitStarted  " + moduleName + " time : " + startTime + " tid " + Thread.currentThread().getId());
			if(!moduleSequence.containsKey(moduleName)){
				sequenceCounter++;
				moduleSequence.put(moduleName, sequenceCounter);
			}
			moduleStartTimes.put(moduleName, startTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addEncryptTime(long elapsedTime){
		postParamEncryptTime += elapsedTime;
	}

	public static void addRequestTime(long elapsedTime){
		postParamRequestTime += elapsedTime;
		// Only request time increments the count; encrypt time is a plain sum.
		postParamRequestCount++;
	}
}

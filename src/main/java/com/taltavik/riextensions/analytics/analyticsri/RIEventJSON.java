/*
 * Builds one analytics event as a JSONObject when constructed, stamping it with the session start,
 * the event's offset from that start and the first session time from RIAnalyticsAgent. Debug mode
 * gives a reduced record, while normal mode adds carrier, device identifier, model, maker and
 * country. Carrier, device info and app version are looked up once and kept in static fields that
 * every instance shares until resetCachedInfo clears them.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RIEventJSON {
    public boolean isEnabled = false;
    public long creationTime;
    public JSONObject eventJson;
    public String eventName;
    /**
     * Static caches filled lazily by the non-debug branch and shared by all events;
     * resetCachedInfo sets them back to null.
     */
    public static String deviceId=null;
    public static String carrier =null;
    public static String appVersion=null;

    public RIEventJSON(int num,String eventName, Map parameters) {
        this.eventName = eventName;
        creationTime = System.currentTimeMillis();

        Date date = new Date(RIAnalyticsAgent.getSessionStartTime());
        String sessionDate = RIAnalyticsAgent.dateFormat.format(date);
        JSONObject localEventJson = new JSONObject();
        try {
            // Debug records skip the cached device fields and read the app version fresh for each
            // event, and a deviceIdentifier entry stays inside the parameters.
            if (RIAnalyticsDebug.isDebugMode()) {
                localEventJson.put("eventNum", num + "");
                localEventJson.put("eventName", eventName);
                localEventJson.put("eventParameters", paramsToJson(parameters));
                localEventJson.put("sessionTimestamp", RIAnalyticsAgent.getSessionStartTime() + "");
                localEventJson.put("sessionDate_UTC", sessionDate + "");
                // Offset in milliseconds from session start, stored as text: a session started at
                // 1000 and an event created at 4500 gives "3500".
                localEventJson.put("eventOffset", (creationTime - RIAnalyticsAgent.getSessionStartTime()) + "");
                localEventJson.put("firstSessionTimestamp", RIAnalyticsAgent.getFirstSessionTime() + "");
                localEventJson.put("appVersion", Utility.getAppVersionName());
            } else {
                localEventJson.put("eventNum", num + "");
                localEventJson.put("eventName", eventName);

                localEventJson.put("sessionTimestamp", RIAnalyticsAgent.getSessionStartTime() + "");
                localEventJson.put("eventOffset", (creationTime - RIAnalyticsAgent.getSessionStartTime()) + "");
                localEventJson.put("firstSessionTimestamp", RIAnalyticsAgent.getFirstSessionTime() + "");
                localEventJson.put("sessionDate_UTC", sessionDate);

                if (carrier==null)
                    carrier=Utility.getNetworkOperatorName();

                if (deviceId==null)
                    deviceId=RIAnalyticsHelper.getDeviceInfo();

                if (appVersion==null)
                    appVersion=Utility.getAppVersionName();


                localEventJson.put("carrier", carrier);

                // An explicit deviceIdentifier parameter overrides the cached device info and is
                // removed from the caller's map before eventParameters is built, so it is not
                // repeated there and the caller sees its map changed.
                if(parameters.containsKey("deviceIdentifier")){
                    localEventJson.put("deviceIdentifier",RIAnalyticsHelper.getDeviceInfoWithId((String) parameters.get("deviceIdentifier")));
                    parameters.remove("deviceIdentifier");
                }else{
                    localEventJson.put("deviceIdentifier", deviceId);
                }

                localEventJson.put("appVersion", appVersion);
                localEventJson.put("eventParameters", paramsToJson(parameters));
                localEventJson.put("deviceModel", RIAnalyticsHelper.getDeviceName());
                localEventJson.put("deviceSubModel", RIAnalyticsHelper.getManufacturer());
                localEventJson.put("countryISO", RIAnalyticsHelper.getCountry());
            }

        } catch (Exception e) {
            // Any failure leaves eventJson holding only the fields put before the exception; in
            // normal mode a null parameters map also ends here.
            e.printStackTrace();
        }

        eventJson = localEventJson;
    }

    public JSONObject getEventJson() {
        return eventJson;
    }

    /**
     * Makes the next non-debug event look up carrier, device info and app version again.
     */
    public static void resetCachedInfo() {
        deviceId=null;
        carrier=null;
        appVersion=null;
    }


    /**
     * Converts standard map to JSON Object
     *
     * @param customParams - hashmap with all values
     * @return complete JSON object
     */
    public final JSONObject paramsToJson(Map customParams) {
        JSONObject params = new JSONObject();
        try {
            Iterator<String> iterator = customParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next() + "";
                // Each key and value is turned into text, so numbers become strings and a null
                // value becomes "null".
                String value = customParams.get(key) + "";
                params.put(key, value);
            }
        } catch (Exception e) {
            // The entries added before the failure are still returned; a null map ends here and
            // yields an empty object.
            RIAnalyticsDebug.log("Error in converting parameters to json for event " + eventName, "RIAnalyticsAgent", "Error");

        }

        return params;
    }
}

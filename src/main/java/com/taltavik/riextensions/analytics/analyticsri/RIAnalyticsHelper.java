/*
 * Routes the analytics agent's storage calls through one static AnalyticsClient, reads and saves
 * key-value settings through Storage, and sends form-encoded HTTP requests. getPlatform returns
 * "android" when there is no client and otherwise returns the client's upload URL, so the
 * platform-dependent methods take the android branch only without a client or when that URL equals
 * "android". The client wrappers return "" or false and skip writes while no client is set.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * RiAnalytics Helper class is a set of functions/methods and properties used by RiAnalytics to make calls that are dependent on external classes.
 */
public class RIAnalyticsHelper {

    public static AnalyticsClient getClient() {
        return client;
    }

    /**
     * Is set by setClient before RIAnalyticsAgent.initialize and is shared by every wrapper here.
     */
    public static AnalyticsClient client = null;

    public static String getPlatform(){
        if(client == null){
            return "android";
        }
        else {
            return client.getUploadUrl();
        }
    }

    /**
     * The non-android branch always returns "IN".
     */
    public static String getCountry(){
        String platform = getPlatform();
        if(platform.equals("android")) {
            return ExtensionManager.countryCode;
        }else {
            return "IN";
        }
    }

    /**
     * Returns "{}" if building the JSON fails.
     */
    public static String getDeviceInfo(){
        try {
            String platform = getPlatform();
            if (platform.equals("android")) {
                return new JSONObject().put("AndroidId", Utility.getInstallationId()).toString();
            } else {
                return new JSONObject().put("deviceID", "Desktop").toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "{}";
    }

    public static String getDeviceInfoWithId(String id){
        try {
            String platform = getPlatform();
            if (platform.equals("android")) {
                return new JSONObject().put("AndroidId", id).toString();
            } else {
                return new JSONObject().put("deviceID", "Desktop").toString();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return "{}";
    }

    public static String getDeviceName(){
        String platform = getPlatform();
        if(platform.equals("android")){
            return Utility.getManufacturer();
        }else{
            return "Desktop";
        }
    }

    public static String getManufacturer(){
        String platform = getPlatform();
        if(platform.equals("android")){
            return Utility.getModel();
        }else{
            return "Desktop";
        }
    }

    /**
     * Builds pairs URL-encoded as UTF-8, each starting with '&', e.g. key a with value "x y" gives
     * "&a=x+y". A null value becomes the text "null", and a pair that fails to encode is skipped.
     */
    public static String encodeParams(DictionaryKeyValue params){
        Object[] k = params.keys();
        String dataValues = "";
        for(int i = 0;i<k.length;i++){
            try {
                dataValues += "&" + URLEncoder.encode((String) k[i], "UTF-8") + "=" + URLEncoder.encode(params.get((String) k[i])+"", "UTF-8");
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return dataValues;
    }

    public static DictionaryKeyValue getDeviceParams(){
        String platform = getPlatform();
        if(platform.equals("android")){
            return Utility.getPostParamsWithFlag(false);
        }else{
            return new DictionaryKeyValue();
        }
    }

    /**
     * Returns the body lines joined without separators. It returns null when focus is ignored, on
     * a 301 or 302 status, or on any exception, and 4xx or 5xx responses make getInputStream
     * throw, which also ends in null.
     */
    public static String  sendHttpRequest(String connurl, int connectTimeout, int readTimeout, String encodedWrite, String method){
        Debug.log("connection server: "+connurl);
        try {
            if(ExtensionManager.isFocusIgnored){
                return null;
            }
            // Forces https
            connurl = connurl.replace("http://", "https://");

            URL url = new URL(connurl);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setRequestMethod(method);
            uc.setDoInput(true);
            uc.setDoOutput(true);
            uc.setConnectTimeout(connectTimeout);
            uc.setReadTimeout(readTimeout);
            // This loop only logs; pairs without '=' or with an empty value are not logged.
            String[] prms = encodedWrite.split("&");
            for(int i = 0;i<prms.length;i++)
            {
                if(prms[i].contains("="))
                {
                    String[] tmp = prms[i].split("=");
                    if(tmp.length >=2) {
                        Debug.log(tmp[0] + " ==> " + tmp[1]);
                    }
                }
            }
            // The body is written before connect, because getOutputStream opens the connection
            // itself.
            byte[] data = encodedWrite.getBytes("UTF-8");
            OutputStream os = uc.getOutputStream();
            os.write(data);
            os.flush();
            os.close();
            uc.connect();
            int status = uc.getResponseCode();
            if(status != HttpURLConnection.HTTP_MOVED_TEMP && status != HttpURLConnection.HTTP_MOVED_PERM) {
                BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                String stringResponse = response.toString();
                Debug.log("Server response: "+stringResponse);
                return stringResponse;
            }
        } catch (Exception e2) {
            System.out.println("error in conn1:"+e2);

            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false without a client, so loadCache then calls setClientValue, which is also a
     * no-op.
     */
    public static boolean hasKey(String key){
        if(client != null) {
            return client.hasPending(key);
        }
        return false;
    }

    /**
     * Returns "" without a client; the client's IOException passes to the caller.
     */
    public static String readStoredData(String key) throws IOException{
        if(client != null) return client.readPayload(key);
        return "";
    }

    /**
     * Storage reads and writes work without a client, which initialize relies on for the counter
     * and first-session stamp.
     */
    public static String getStorageValue(String key, String aDefault){
        return Storage.getValue(key, aDefault);
    }

    public static void saveStorageValue(String key, String data){
        Storage.save(key, data);
    }

    public static void setClientValue(String key, String data){
        if(client != null) client.setValue(key, data);
    }

    /**
     * isAppend is passed on to storeEvent; the agent passes true for the cache and uploaded
     * records.
     */
    public static void writeToClient(String key, String data, boolean isAppend){
        if(client != null) {
            client.storeEvent(key, data, isAppend);
        }
    }

    /**
     * Sets the analytics client.
     * The analytics client is a class that has to provide storage for the analytics (local and persistent) and specify a location to upload analytics.
     * The client should be set before RIAnalytics is initialized. RIAnalytics is initialized after a call to
     * {@link com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent#initialize()} is made.
     *
     * @param client the object that will be used as client for storage and upload.
     */
    public static void setClient(AnalyticsClient client) {
        RIAnalyticsHelper.client = client;
    }
}

/*
 * Fetches server configuration in the background through WorkManager and caches it in shared
 * preferences. enqueueWork schedules one unique, network-bound job carrying the caller's request
 * string and app name. doWork appends every allowed stored preference as form parameters, posts
 * the same body to an app-init endpoint and a backend-manager endpoint, and stores each JSON reply
 * with a worker flag and a timestamp. collectPostParams gathers four preference files and drops
 * keys found in a fixed exclusion list, extended by the cached app-init config, as well as keys
 * registered with ExtensionManager. doWork asks for a retry whenever the backend-manager reply is
 * missing.
 */
package com.taltavik.riextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ServerResponseFetchWorkerTask extends Worker {

    public Context appContext;
    /**
     * Static but rebuilt by every constructor, so keys loaded by an earlier worker instance are
     * discarded.
     */
    public static ArrayList excludedParams;

    public ServerResponseFetchWorkerTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
        // These six keys are skipped in the first three preference sources, whatever the cached
        // config adds.
        excludedParams = new ArrayList();
        excludedParams.add("appInitializeJson");
        excludedParams.add("iap_dynamic_config");
        excludedParams.add("promo_action_json");
        excludedParams.add("DynamicNotificationPayload");
        excludedParams.add("ServerResponse");
        excludedParams.add("RI_UUID");
    }
    public static void cancelWork(Context context){
        try {
            // Uses the same unique name as enqueueWork, so it cancels that job.
            WorkManager.getInstance(context).cancelUniqueWork("server_response_fetch_worker");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static ArrayList getExcludedParams() {
        return excludedParams;
    }
    /**
     * REQUEST_PARAMS should already be form-encoded, because doWork appends "&key=value" pairs to
     * it directly.
     */
    public static void enqueueWork(Context context, String REQUEST_PARAMS){
        try{

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class);
            builder.setInputData(new Data.Builder().putString("REQUEST_PARAMS", REQUEST_PARAMS).
                    putString("appName", Utility.getAppName()).build());
            OneTimeWorkRequest oneTimeWorkRequest = builder.
                    setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).
                    setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .build();

            // REPLACE cancels any job already queued or running under this name, so at most one
            // fetch is pending.
            WorkManager.getInstance(context).enqueueUniqueWork("server_response_fetch_worker",ExistingWorkPolicy.REPLACE,oneTimeWorkRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public final void loadExcludedParams() {
        try {
            JSONObject appInitJSON = getCachedAppInitJson();
            if (appInitJSON != null && appInitJSON.has("paramExcludeList")) {
                // The list is split on commas without trimming, so "a, b" adds " b", which matches
                // no key named b.
                String[] keys = appInitJSON.getString("paramExcludeList").split(",");
                for (int i = 0; i < keys.length; i++) excludedParams.add(keys[i]);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public final String getAppName(){
        // labelRes is the resource id of the app label; getAppPrefs uses this only when the input
        // data lacks an app name.
        int stringId = appContext.getApplicationInfo().labelRes;
        return appContext.getString(stringId);
    }
    public String getAppVersionName(){
        String versionName = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;

        }catch (Exception e){
            e.printStackTrace();
        }
        // A null versionName becomes the string "null"; an exception leaves the empty string.
        return versionName + "";
    }
    @Override
    public @NonNull Result doWork() {
        try{
            // While ExtensionManager holds an activity context no request is made; returning retry
            // has WorkManager run the job again after the back-off.
            if(ExtensionManager.activityContext!=null) return Result.retry();
            String serverRequestParams = getInputData().getString("REQUEST_PARAMS");
            // e.g. "a=1" becomes "a=1&k=v&...&requestSource=server_response_fetch_worker", and
            // both endpoints get this same body.
            serverRequestParams = serverRequestParams + encodeParams(collectPostParams());
            serverRequestParams += "&requestSource=server_response_fetch_worker";
            String appInitResponse = httpRequest("https://config.example/DynamicConfiguration/AppInitializeConfig/", 30000, 30000, serverRequestParams, "POST"); //Caching appinit response
            if(appInitResponse!=null){
                try {
                    // A reply that is not a JSON object is not cached, but doWork still goes on to
                    // the second request.
                    JSONObject jsonObject = new JSONObject(appInitResponse);
                    jsonObject.put("isFetchedByWorker", true);
                    // response_timestamp is the key that BackEndManagerResponseUpdateThread's
                    // constructor reads to work out a response's age.
                    jsonObject.put("response_timestamp", System.currentTimeMillis());
                    // commit writes synchronously, so the cache is on disk before the worker
                    // returns.
                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("appInitializeJson", jsonObject.toString()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached AppInit Response");
                }catch (Exception ignored){ }
            }
            String serverResponse = httpRequest("https://config.example/BackendManager/BackendManager.php", 30000, 30000, serverRequestParams, "POST");//Caching BackEndManager response
            if(serverResponse!=null){
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    jsonObject.put("isFetchedByWorker", true);
                    jsonObject.put("response_timestamp", System.currentTimeMillis());
                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("ServerResponse", jsonObject.toString()).commit();
                    // Records which app version the cached backend-manager reply belongs to.
                    getPrefs("com.taltavik.non_cloud_prefs").edit().putString("last_cached_version_name_backendmanager", getAppVersionName()).commit();
                    System.out.println("ServerResponseFetchWorkerTask>> Cached Server Response");
                }catch (Exception ignored){}
            }
            // Only the backend-manager reply decides the result, so a failed app-init request
            // alone still ends in success, as does a non-JSON reply.
            if(serverResponse == null) return Result.retry();
            return Result.success();
        }catch(Exception e){
            return Result.retry();
        }
    }

    /**
     * Reads from the "com.taltavik.extension" file, not the non-cloud file the worker writes
     * to.
     */
    public final JSONObject getCachedAppInitJson(){
        // Returns null when nothing is stored or the stored text is not a JSON object.
        String savedData = getPrefs("com.taltavik.extension").getString("appInitializeJson", null);
        JSONObject data = null;
        if (savedData != null) {
            try {
                data = new JSONObject(savedData);
            } catch (Exception e) { }
        }
        return data;
    }
    public final SharedPreferences getPrefs(String prefName){
       return appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
    public final SharedPreferences getAppPrefs(String appName){
        if(appName==null) appName = getAppName();
        // e.g. an app named "My Game" uses the prefs file whose name ends in "My_Game".
        appName = appName.replace(" ","_");
        return appContext.getSharedPreferences("com.taltavik." + appName, Context.MODE_PRIVATE);
    }
    /**
     * Each pair is prefixed with "&", so the result is either empty or starts with "&" and can be
     * appended to an existing query string; a key that is not a String is skipped.
     */
    public final String encodeParams(DictionaryKeyValue postParams){
        String str = "";
        Object [] keys = postParams.keys();
        for(int i=0; i < keys.length; i++){
            try {
                String key = (String) keys[i];
                // Values go through string concatenation, so a null value is sent as "null".
                str = str + "&" + URLEncoder.encode(key,"UTF-8") + "=" + URLEncoder.encode("" + postParams.get(key), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }
    public final DictionaryKeyValue collectPostParams(){
        // Must run first so the cached config's exclusions apply below.
        loadExcludedParams();
        DictionaryKeyValue postParams = new DictionaryKeyValue();
        Map allpref = new HashMap();
        try {
            // Sources are read in this order: extension prefs, app prefs, non-cloud prefs, then
            // remote-config prefs.
            allpref.putAll(getPrefs("com.taltavik.extension").getAll());
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) allpref.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getExcludedParams().contains(entry.getKey())) postParams.put(entry.getKey(), entry.getValue());
                else Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }catch (Exception e){ }
        try {
            SharedPreferences appPref = getAppPrefs( getInputData().getString("appName"));
            allpref.clear();
            allpref.putAll(appPref.getAll());
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) allpref.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getExcludedParams().contains(entry.getKey())) postParams.put(entry.getKey(), entry.getValue());
                else Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            allpref.putAll(getPrefs("com.taltavik.non_cloud_prefs").getAll());
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) allpref.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                if (!getExcludedParams().contains(entry.getKey())) postParams.put(entry.getKey(), entry.getValue());
                else Log.d("PostParams", "Ignoring request parameter " + entry.getKey());
            }
        }catch (Exception e){ }
        try {
            SharedPreferences remotePref = getPrefs("_remote_config_");
            allpref.clear();
            allpref.putAll(remotePref.getAll());
            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) allpref.entrySet()) {
                if (entry == null || entry.getKey() == null) continue;
                // Remote-config entries bypass the exclusion list.
                postParams.put(entry.getKey(), entry.getValue());
            }
        }catch (Exception e){ }
        try {
            // Keys are copied into an array first, so removing entries does not disturb the loop.
            Object [] keys = postParams.keys();
            for(int i=0; i < keys.length; i++) {
                String key = (String) keys[i];
                if(ExtensionManager.isTagRegistered(key)) postParams.remove(key);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return postParams;
    }
    public final String httpRequest(String url, int connectionTimeout, int readTimeout, String postParams, String httpType){

        // While ExtensionManager.isFocusIgnored is set, returns null without any request, just as
        // it does on failure.
        if(ExtensionManager.isFocusIgnored) return null;
        Debug.log("connection server: "+url);
        try
        {
            // Any plain-http URL is forced onto https.
            url = url.replace("http://","https://");
            URL entryURL = new URL(url);
            HttpURLConnection connection  =(HttpURLConnection)entryURL.openConnection();
            connection.setRequestMethod(httpType);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);

            // Logs each key/value pair of the body through Debug; pairs lacking "=" or a value are
            // not logged.
            String [] datPoints = postParams.split("&");
            for(int i=0; i < datPoints.length; i++){
                if(datPoints[i].contains("=")){
                    String [] values = datPoints[i].split("=");
                    if(values.length>=2){
                        Debug.log(values[0]+ " ==> " + values[1]);
                    }
                }
            }

            byte [] array=postParams.getBytes("UTF-8");
            OutputStream os= connection.getOutputStream();
            os.write(array);
            os.flush();
            os.close();
            // getOutputStream has already opened the connection, so this connect call makes no
            // further request.
            connection.connect();

            int responceCode=connection.getResponseCode();

            // Only 301 and 302 are handled here; other error codes make getInputStream throw, and
            // the catch returns null.
            if(responceCode==HttpURLConnection.HTTP_MOVED_TEMP || responceCode==HttpURLConnection.HTTP_MOVED_PERM )
            {
                return  null;
            }
            BufferedReader br=new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuffer sb=new StringBuffer();
            String line;
            // readLine drops line breaks, so the reply is returned as its lines joined end to end.
            while ((line=br.readLine())!=null)
            {
                sb.append(line);
            }
            br.close();
            Debug.log("Server response: "+sb.toString());
            return sb.toString();
        }
        catch(Exception e){
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
            return null;
        }
    }

}

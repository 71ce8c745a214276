/*
 * Gathers app and device parameters and posts them, form-encoded, to a backend endpoint on
 * background threads. readAppInfo must run first: it fills the shared static appInfo from the
 * manifest and strings.xml, and getAppParams reads that object. getAppParams builds the base map,
 * the game client's cache is merged over it, and encodeParams turns the resulting dictionary into
 * the POST body. initBackend stores the parsed response in ExtensionManager.serverFeedback and
 * then drives remote config, asset checksum setup and dynamic config from it. sendRequest adds
 * caller data to the parameters and passes any iap_pack object in the reply to the registered
 * listener.
 */
package com.taltavik;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class DesktopStub {
    /**
     * Assigned in readAppInfo and read by getAppParams on each request; it stays null until
     * readAppInfo gets past parsing the manifest.
     */
    public static AppInfo appInfo;
    /**
     * Runs on a new thread; errors are only printed, and the caller gets no result.
     */
    public static void sendRequest(final DictionaryKeyValueTyped<String, String> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = getAppParams();
                    DictionaryKeyValueTyped<String, String> dic = new DictionaryKeyValueTyped<>();
                    // Filled once here, then again in the loop after the extra params are added.
                    dic.map.putAll(params);
                    // Cache entries with the same key as an app parameter replace it in params,
                    // and the loop below carries that replacement into dic.
                    params.putAll(ExtensionGDX.gameClient.getCache());

                    Set<Map.Entry<String, String>> set = params.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        // params is a HashMap, which can hold one null key; such an entry is
                        // skipped rather than put into dic.
                        if(entry==null || entry.getKey()==null)
                            continue;
                        dic.put(entry.getKey(), entry.getValue());
                    }
                    // data is read on the worker thread after sendRequest has returned, not at the
                    // moment of the call.
                    Object[] keys = data.keys();
                    for(int i=0;i<keys.length;i++)
                    {
                        // Caller data is added last, so it overrides app and device parameters
                        // with the same key.
                        dic.put((String)keys[i], data.get((String)keys[i]));
                    }

                    PlatformService platformService = new PlatformService();
                    String url = "https://api.example/BackendManager/BackendManager.php";
                    // The body starts with "&" because encodeParams prefixes every pair; 15000 is
                    // passed as the timeout argument.
                    String response = platformService.getStringFromServerPost(url, encodeParams(dic), 15000);
                    // A reply that is not a JSON object throws here and lands in the catch below,
                    // so neither the listener nor the log line runs.
                    JSONObject responseJSON = new JSONObject(response);
                    if (responseJSON.has("iap_pack")) {
                        if (DynamicConfigManager.getIapPackListener() != null) DynamicConfigManager.getIapPackListener().onIapPackReceived(responseJSON.getJSONObject("iap_pack"));
                    }
                    Debug.log("Response " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Every pair gets a leading "&", e.g. {a=1} gives "&a=1"; a pair that fails to encode is
     * dropped.
     */
    public static String encodeParams(DictionaryKeyValueTyped<String, String> params)
    {
        String encodedString = "";
        Object[] keys = params.keys();
        for(int i=0;i<keys.length;i++)
        {
            try {
                // A null value passes through + "" and is sent as the text null, e.g. {a=null}
                // gives "&a=null"; an empty dictionary returns "".
                encodedString += "&" + URLEncoder.encode((String)keys[i], "UTF-8") + "=" + URLEncoder.encode(params.get((String)keys[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return encodedString;
    }

    /**
     * Needs readAppInfo to have set appInfo first, otherwise this throws.
     */
    public static Map<String, String> getAppParams() {
        Map<String, String> params = new HashMap<>();
        params.put("platform","android");
        params.put("appVersionName", appInfo.versionName);
        params.put("buildType","android");
        params.put("appVersion", appInfo.versionCode);
        params.put("packageName",appInfo.packageName);
        params.put("appName",appInfo.appName);
        // The device id is turned into text with + "", so a null id is sent as "null".
        params.put("deviceUID",Utility.getDeviceUid() + "");
        // Defaults are merged last and replace any entry above that shares a key.
        params.putAll(Utility.getPostParamsDefault().map);
        return params;
    }

    /**
     * Sends app parameters on a new thread, stores the response as the backend config, then sets
     * up remote config, remote assets and dynamic IAP.
     */
    public static void initBackend() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    DictionaryKeyValueTyped<String, String> dic = new DictionaryKeyValueTyped<>();
                    Map<String, String> params = getAppParams();
                    params.putAll(ExtensionGDX.gameClient.getCache());

                    final Set<Map.Entry<String, String>> set = params.entrySet();
                    final Iterator<Map.Entry<String, String>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<String, String> entry = iterator.next();
                        if (entry == null || entry.getKey() == null)
                            continue;
                        dic.put(entry.getKey(), entry.getValue());
                    }
                    String encodedParams = encodeParams(dic);
                    AssetsBundleManager.BundlesMetaData metaData = null;
                    // deploy is true once the bundle manager is initialized; only an uninitialized
                    // manager adds the bundle list and the initialize flag.
                    boolean deploy = AssetsBundleManager.isInitialized();
                    // the first request also registers the local asset bundle
                    if(!deploy)
                    {
                        metaData = AssetsBundleManager.getBundlesMetaData();
                        // metaData fetched here is reused by the remote asset update below.
                        encodedParams+="&bundleName=" + metaData.bundleListString;
                        // These pairs are appended after encodeParams has run, so bundleListString
                        // goes into the body without URL encoding.
                        encodedParams+="&initialize=true";
                    }

                    PlatformService platformService = new PlatformService();
                    String url = "https://api.example/BackendManager/BackendManager.php";
                    String response = platformService.getStringFromServerPost(url, encodedParams, 15000);
                    JSONObject app =null;
                    // With a null response, serverFeedback keeps whatever an earlier call stored,
                    // and app stays null, so the iap_pack step is skipped.
                    if(response!=null) {
                        app = new JSONObject(response);
                        // This shared static is what the remote asset and dynamic config steps
                        // below read, not the local app.
                        ExtensionManager.serverFeedback = app;
                    }
                    // Remote config failures are printed so the rest of setup still runs.
                    try {
                        // init and loadOnline share one try, so if init throws, loadOnline does
                        // not run.
                        RemoteConfigManager.init();
                        RemoteConfigManager.loadOnline();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // With a null response and no earlier config this throws, ending setup for the
                    // thread.
                    if(ExtensionManager.serverFeedback.has("remote_asset")) {
                        try {
                            JSONObject data = ExtensionManager.serverFeedback.getJSONObject("remote_asset");
                            // Reuses the metadata from the first-request branch when it was
                            // fetched; otherwise it is fetched now.
                            if (metaData == null)
                                metaData = AssetsBundleManager.getBundlesMetaData();
                            AssetsBundleManager.initializeChecksums(metaData.bundleNames, data, false);
                        } catch (Exception e) {
                            // The rethrown exception reaches the outer Throwable catch, which
                            // skips dynamic config and the iap_pack step.
                            throw new RuntimeException(e);
                        }
                    }

                    // Only Error is caught here; an Exception from reset or applyServerConfig goes
                    // to the outer catch and skips the iap_pack step.
                    try{
                        DynamicConfigManager.reset();
                        DynamicConfigManager.applyServerConfig(ExtensionManager.serverFeedback);
                    }catch (Error e) {
                        e.printStackTrace();
                    }
                    // Checks only this call's response, not a serverFeedback left over from an
                    // earlier call.
                    if (app!=null && app.has("iap_pack")) {
                        if (DynamicConfigManager.getIapPackListener() != null) DynamicConfigManager.getIapPackListener().onIapPackReceived(app.getJSONObject("iap_pack"));
                    }

                    Debug.log("Response " + response);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Plain holder for manifest and strings.xml values; a manifest attribute that is missing comes
     * back from DOM getAttribute as an empty string.
     */
    public static class AppInfo
    {
        public String versionCode;
        public String versionName;
        public String packageName;
        public String appName;
    }

    /**
     * Reads version and package from the manifest beside the assets folder and the app name from
     * strings.xml.
     */
    public static void readAppInfo()
    {
        try {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Secure processing and a doctype ban stop the parser from reading external entities.
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // The local storage path is cut at its last occurrence of separator plus "assets",
            // e.g. /game/android/assets/ becomes /game/android, and AndroidManifest.xml is read
            // from there; without that segment lastIndexOf returns -1 and substring throws.
            Document doc = dBuilder.parse(new File(Gdx.files.getLocalStoragePath().substring(0,Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets"))+ File.separator+"AndroidManifest.xml"));
            doc.getDocumentElement().normalize();
            appInfo = new AppInfo();
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            File file = new File(Gdx.files.getLocalStoragePath().substring(0,Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets"))+ File.separator+"res"+ File.separator+"values"+File.separator+"strings.xml");

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Any line containing app_name matches, e.g. <string name="app_name">Demo</string>
                // yields Demo.
                if(line.contains("app_name"))
                {
                    // Takes the text between the last "\">" and the last "</"; the last matching
                    // line wins.
                    appInfo.appName = line.substring(line.lastIndexOf("\">")+2,line.lastIndexOf("</"));
                }
            }


        } catch (Exception e) {
            // Failures are only printed; appInfo may then be null, or hold the manifest fields
            // with appName still null.
            e.printStackTrace();
        }
    }
}

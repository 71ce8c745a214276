/*
 * Fetches a server-chosen ad for a spot and prepares it for display. requestAd posts the spot to
 * the ad server and walks the render list. A webview entry saves the page HTML and its asset files
 * into a per-spot, per-config folder under app storage, fills params and returns at once. Image
 * and text entries are only gathered and are then checked together with the action and beacon
 * lists. setAdUnit later reads params to find the saved video and open a view, so it needs a prior
 * successful webview request.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.content.Context;
import android.graphics.Bitmap;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServersideAd extends Ad {
    public Bitmap bitmap = null;
    /**
     * Static, so every instance shares it; overwritten each time a request reaches the bitmap
     * download.
     */
    public static Bitmap bitmapCache;
    public String spotName;
    public String imageUrl = null;
    public String text = null;
    public String clickUrl = null;
    /**
     * Filled from the response's beacon array; BeaconSender posts to each entry.
     */
    public String[] beaconUrls = null;
    public boolean actionEnabled = false;
    public boolean shown = false;
    /**
     * Assigned only in the webview branch of requestAd and read by setAdUnit.
     */
    public DictionaryKeyValue params;
    public String configId = null;

    public ServersideAd() {
    }

    public static void initialize() {
        Debug.log("serversidead init");
    }

    private void logAd(String message) {
        Debug.log("<SERVER_AD>" + message);
    }

    /**
     * Root of all saved ad files, the app files directory plus /serverAdLocal; needs
     * ExtensionManager.activityContext to be a Context.
     */
    public static String getLocalDirectory() {
        return ((Context) ExtensionManager.activityContext).getFilesDir().getPath() + "/" + "serverAdLocal";
    }

    /**
     * Canonical paths resolve .. segments, and the base carries a trailing separator, so names
     * like ../x, the root itself and a sibling such as serverAdLocalX are all rejected.
     */
    private static boolean isInsideLocalDirectory(File file) throws IOException {
        String base = new File(getLocalDirectory()).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }


    // Cache Ad for next Playtime
    @Override
    public boolean requestAd(String adLocation, String unitId) {
        Debug.log("cache serversidead ad");
        spotName = adLocation;
        try {

            // recordEndTime is called only on the two paths that return true.
            recordStartTime();

            // This local shadows the params field and holds only the request body; the field is
            // set through this.params.
            DictionaryKeyValue params = Utility.getPostParamsWithFlag(true);
            params.put("adLocation", adLocation);
            params.put("isWebviewSupport", true);
            String responseString = Utility.getServerResponse("https://www.adserver.example/adManager/serverside/ad.php?gaID=0", Utility.encodeParams(params), "POST");

            // A null response or one under 10 characters counts as no ad.
            if (responseString == null || responseString.length() < 10) {
                setPlacement("responseString:" + responseString);
                return false;
            }

            JSONObject jsonObject = new JSONObject(responseString);

            JSONArray rendersArray = jsonObject.getJSONArray("render");

            // The first webview entry ends the method with true; image and text entries only set
            // fields and the loop goes on.
            for (int i = 0; i < rendersArray.length(); i++) {

                JSONObject renderObject = rendersArray.getJSONObject(i);
                String type = renderObject.getString("type");
                switch (type) {
                    case "webview":

                        String urlStr = imageUrl = renderObject.getString("url");

                        logAd("WebView URL : " + "https://www.adserver.example/adManager/serverside/ad.php?gaID=0");

                        JSONArray array = renderObject.getJSONArray("files");

                        // The page HTML is fetched by POSTing the same request body to the render
                        // URL; this happens even when the page is already saved, but the result is
                        // written only if no WebView.html exists.
                        String response = Utility.getServerResponse(urlStr, Utility.encodeParams(params), "POST");
                        configId = renderObject.getString("config_id");

                        // remove folders left from other configurations of this spot
                        File filesForConfig = new File(getLocalDirectory() + "/" + adLocation + "/");
                        // Deletes every other config folder for this spot, comparing names
                        // case-insensitively; listFiles gives null when the spot folder does not
                        // exist yet, as on a first request.
                        File[] files = filesForConfig.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                if (file.isDirectory() && !configId.equalsIgnoreCase(file.getName()))
                                    Utility.deleteRecursive(file);
                            }
                        }

                        String filePath = getLocalDirectory() + "/" + adLocation + "/" + configId + "/" + "WebView.html";
                        File htmlFile = new File(filePath);
                        // Rejects a configId that would resolve outside the local root, for
                        // example one containing ../.
                        if (!isInsideLocalDirectory(htmlFile)) {
                            setPlacement("invalidPath:" + configId);
                            return false;
                        }
                        // An existing WebView.html is reused as is, so a config's page is written
                        // once and kept until its folder is deleted.
                        if (!htmlFile.exists()) {
                            File dirs = htmlFile.getParentFile();
                            if (dirs != null)
                                dirs.mkdirs();

                            if (response != null) {
                                Writer writer = null;
                                BufferedWriter output = null;
                                try {
                                    // On a write failure the partial file is deleted, so the next
                                    // request rewrites it instead of reusing a broken page.
                                    writer = new FileWriter(htmlFile);
                                    output = new BufferedWriter(writer);
                                    output.write(response);
                                    output.close();
                                } catch (Exception e) {
                                    try {
                                        htmlFile.delete();
                                        if (writer != null)
                                            writer.close();
                                        if (output != null)
                                            output.close();
                                        setPlacement("writerFailed");
                                        return false;
                                    } catch (Exception closeException) {
                                        setPlacement("writerFailedException");
                                        e.printStackTrace();
                                        return false;
                                    }
                                }
                            } else {
                                setPlacement("responseNull");
                                return false;
                            }
                        }
                        // Every listed file is stored flat in the config folder under its last
                        // path segment; video.webm entries are never fetched. A URL ending in
                        // /b/img.png goes to .../spot/config/img.png, and assets/x/y.js is copied
                        // from app assets to .../y.js.
                        for (int j = 0; j < array.length(); j++) {
                            String destPath;
                            String url = array.get(j).toString();
                            final String fileName = url.substring(url.lastIndexOf('/') + 1);
                            if (fileName.equals("video.webm"))
                                continue;

                            destPath = getLocalDirectory() + "/" + adLocation + "/" + configId + "/" + fileName;

                            logAd("File To download : " + fileName + " : " + destPath);

                            File tempFile = new File(destPath);
                            if (!isInsideLocalDirectory(tempFile)) {
                                logAd("Invalid file path " + url);
                                setPlacement("invalidPath:" + url);
                                return false;
                            }
                            // Files already present are skipped, so a retry after a partial
                            // failure fetches only what is missing.
                            if (tempFile.exists()) {
                                logAd("File already in memory, No need to download");
                            } else if (url.startsWith("assets/")) {
                                boolean copyStatus = Utility.copyAssetFile(url, destPath);
                                if (!copyStatus) {
                                    logAd("Failed to copy file " + url);
                                    setPlacement("Failed to copy file" + url);
                                    return false;
                                }
                            } else {
                                boolean status = Utility.downloadFile(url, destPath);
                                if (!status) {
                                    logAd("Failed to download file " + url);
                                    setPlacement("Failed to download file " + url);
                                    return false;
                                }
                            }
                        }

                        this.params = new DictionaryKeyValue();
                        // Relative to local storage: spot home with config 42 gives
                        // /serverAdLocal/home/42/, the folder written above, which setAdUnit
                        // resolves through Gdx local files.
                        this.params.put("directory_path", String.format("/%s/%s/%s/", "serverAdLocal", adLocation, configId));
                        this.params.put("play_button", renderObject.getJSONObject("play_button"));
                        this.params.put("close_button", renderObject.getJSONObject("close_button"));
                        this.params.put("event_url", jsonObject.getString("event_url"));
                        this.params.put("store_url", renderObject.getString("store_url"));
                        this.params.put("campaign_id", renderObject.getString("campaign_id"));
                        this.params.put("spot", adLocation);
                        this.params.put("cacheTimeInSeconds", getDuration());
                        // True only off Fire TV and when the response carries a true
                        // isVideoClickable value.
                        this.params.put("isVideoClickable", !ExtensionManager.isFireTv && jsonObject.has("isVideoClickable") && jsonObject.getBoolean("isVideoClickable"));
                        recordEndTime();
                        return true;

                    case "image":
                        imageUrl = renderObject.getString("url");
                        Debug.log("-----serverSideAd bitmapUrl = " + imageUrl);
                        break;

                    case "text":
                        text = renderObject.getString("text");
                        Debug.log("-----serverSideAd text = " + text);
                        break;

                }
            }
            // Reached only when no webview entry exists; the ad passes this check if a bitmap was
            // downloaded from imageUrl or a text entry was given.
            bitmap = Utility.downloadBitmap(imageUrl);
            bitmapCache = bitmap;
            if ((imageUrl == null || bitmap == null) && (text == null)) {
                setPlacement("URL:" + "https://www.adserver.example/adManager/serverside/ad.php?gaID=0" + " bitmap:" + bitmap + " text:" + text);
                return false;
            }
            JSONArray actionsArray = jsonObject.getJSONArray("action");

            // The last url-type action sets clickUrl and the last action's action field sets
            // actionEnabled; getString throws on a missing key, so each action needs both type and
            // action.
            for (int i = 0; i < actionsArray.length(); i++) {
                JSONObject actionObject = actionsArray.getJSONObject(i);
                if (actionObject.getString("type").equals("url")) {
                    clickUrl = actionObject.getString("url");
                    Debug.log("----clickUrl in cacheAd = " + clickUrl);
                }
                if (actionObject.getString("action") != null) {
                    actionEnabled = actionObject.getString("action").equals("1");
                }

            }

            // A blank or missing click URL fails the request even when an image or text is
            // present.
            if (clickUrl == null || clickUrl.trim().equals("")) {
                setPlacement("clickUrl:" + clickUrl);
                return false;
            }

            // The beacon array must be present, though it may be empty.
            JSONArray beaconArray = jsonObject.getJSONArray("beacon");
            beaconUrls = new String[beaconArray.length()];

            for (int i = 0; i < beaconUrls.length; i++) {
                beaconUrls[i] = beaconArray.getString(i);
            }

            recordEndTime();

        } catch (Exception e) {
            // Any JSON, network or file exception, including a missing required key, ends here and
            // reports failure with the exception's message.
            setPlacement("clickUrl:" + e.getMessage());
            Debug.log("<<Exception Invalid response for House AD-----!!!!!!");
            e.printStackTrace();
            return false;
        }

        return true;

    }

    @Override
    public void showAd() {
    }


    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Matches any name containing video-new., ignoring case, for example Video-New.mp4; dir is not
     * used.
     */
    public static boolean isVideoFile(final File dir, final String name) {
        return name.toLowerCase().contains("video-new.");
    }

    /**
     * Needs params from a webview request; adds spot_name, lists the matching video files in
     * directory_path and opens the view only if the first match exists. unitId is ignored; a
     * missing folder fails requireNonNull and an empty list makes listedFiles[0] throw.
     */
    @Override
    public void setAdUnit(String unitId) {

        params.put("spot_name", spotName);

        String directoryPath = (String) params.get("directory_path");
        String[] listedFiles = Gdx.files.local(directoryPath).file().list((dir, name) -> isVideoFile(dir, name));
        Objects.requireNonNull(listedFiles);

        if (Gdx.files.local(String.format("%s/%s", directoryPath, listedFiles[0])).exists()) {
            ExtensionGDX.showViewWithData(14, params);
        }

    }

}

/*
 * Holds session-level details rather than per-frame samples: viewport size, app version, maps
 * keyed by frame count or name, a UTC session timestamp, and rule numbers read from server
 * feedback. It uses the no-argument base constructor, so no per-frame arrays are ever allocated.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceMetaDataContainer extends RecorderDataContainer
{
    public static final boolean NO_STUB = true;
    private static final long serialVersionUID = 6829685098267757690L;
    public int viewPortWidth;
    public int viewPortHeight;
    public String appVersion;
    /**
     * Each map starts empty. Because they are HashMaps, putting a key that is already present
     * replaces its earlier value rather than adding a second entry.
     */
    public HashMap<Integer, String>frameCountVsLevelMapping;
    public HashMap<Integer, String>frameCountVsFocusMapping;
    public HashMap<Integer, String>frameCountVsActivityMapping;
    public HashMap<Integer, String>frameCountVsExceptionMapping;
    public HashMap<Integer, String>frameCountVsViewMapping;
    public HashMap<Integer, Long>adDurationMapping;
    public HashMap<Integer, Long>focusDurationMapping;
    public HashMap<String,String>checksumMapping;
    public HashMap<String,String>bundleMapping;
    public HashMap<Integer, String>frameCountVsBackKeyMapping;
    /**
     * Copied from RecorderConfig at construction, so a later change to the config does not alter
     * an existing instance.
     */
    public int FPS = RecorderConfig.recordingFps;
    public int RECORDING_DURATION_IN_SECONDS = RecorderConfig.recordingBufferDuration;
    public String sessionTimeStamp;
    public String sd_rule_remote_config;
    public String sd_rule_iap_pack;
    public String sd_rule_remoteAssets;
    public String lastRecordedPath = null;
    public String lastRecordedView = null;

    /**
     * Height comes before width in the parameter list, which is the reverse of the field order.
     */
    public DeviceMetaDataContainer(int deviceHeight , int deviceWidth, String appVersion)
    {
        super();
        this.viewPortWidth = deviceWidth;
        this.viewPortHeight = deviceHeight;
        this.appVersion = appVersion;
        frameCountVsLevelMapping = new HashMap<>();
        frameCountVsFocusMapping = new HashMap<>();
        frameCountVsActivityMapping = new HashMap<>();
        frameCountVsExceptionMapping = new HashMap<>();
        frameCountVsViewMapping = new HashMap<>();
        adDurationMapping = new HashMap<>();
        focusDurationMapping = new HashMap<>();
        checksumMapping = new HashMap<>();
        bundleMapping = new HashMap<>();
        frameCountVsBackKeyMapping = new HashMap<>();
        // The base no-arg constructor allocated nothing, so these assignments leave the per-frame
        // arrays absent, as they already were.
        resourceIndex = null;
        drawOrder = null;
        scaleY = null;
        scaleX = null;
        rotation = null;
        posY = null;
        posX = null;
        lastRecordedPath = null;
        lastRecordedView = null;

        try
        {
            // Uses UTC and a fixed English locale, so the stamp does not depend on the device's
            // zone or language. If formatting fails, sessionTimeStamp stays null.
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss" , Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            sessionTimeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // All three reads share one try block. The first missing object or key stops the rest
            // and leaves that rule field and the ones after it null, and a null serverFeedback
            // does the same.
            JSONObject remoteConfig = ExtensionManager.serverFeedback.getJSONObject("remote_config");
            sd_rule_remote_config = remoteConfig.getString("sd_rule_number");
            JSONObject iapPack = ExtensionManager.serverFeedback.getJSONObject("iap_pack");
            sd_rule_iap_pack = iapPack.getString("sd_rule_number");
            JSONObject remoteAsset = ExtensionManager.serverFeedback.getJSONObject("remote_asset");
            sd_rule_remoteAssets = remoteAsset.getString("sd_rule_number");
        } catch (Exception e)
        {
        }
    }

}

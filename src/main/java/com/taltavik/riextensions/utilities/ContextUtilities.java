package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * Request parameters that can be built from a bare Context, for work that runs while no activity
 * exists (alarms, notification pings).
 */
public class ContextUtilities {

    public static DictionaryKeyValue getContextInfo(Context context) {
        DictionaryKeyValue info = new DictionaryKeyValue();
        info.put("platform", "android");
        info.put("packageName", context.getPackageName());
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("appVersion", packageInfo.versionCode + "");
            info.put("appVersionName", packageInfo.versionName + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.put("deviceModel", android.os.Build.MODEL);
        info.put("osVersion", android.os.Build.VERSION.RELEASE);
        SharedPreferences prefs = context.getSharedPreferences("com.taltavik.extension", 0);
        info.put("installation_id", prefs.getString("RI_UUID", "NA"));
        info.put("launchCount", prefs.getString("launchCount", "1"));
        return info;
    }
}

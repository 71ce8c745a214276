/*
 * Handles the install broadcast described below. Only a non-empty referrer is trimmed and saved
 * under the "campaignReferrer" key, which InstallReferrerUtility later reads through Storage.
 */
package com.taltavik.riextensions.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

/**
 * Stores the install referrer in the "com.taltavik.extension" preferences, then always passes
 * the broadcast on to the Google Analytics receiver.
 */
public class CampaignReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String campaign_data = "";
        Log.e("CampaignReceiver", "RECEIVED BROADCAST");
        Bundle extras = null;
        try {
            // A failure while reading the extras is only printed, and the broadcast is still
            // forwarded below.
            extras = intent.getExtras();
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (extras != null) {

            campaign_data = extras.getString("referrer");
            // Null or empty referrers leave any earlier stored value unchanged.
            if (campaign_data != null && !campaign_data.isEmpty()) {
                campaign_data = campaign_data.trim();
                Log.e("CampaignReceiver", "Campaign data  " + campaign_data);
                //save campaign data to shared preferences
                try {
                    SharedPreferences sp = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("campaignReferrer", campaign_data);
                    // apply() writes in the background, so the value may not be on disk yet when
                    // onReceive returns.
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A fresh Google Analytics receiver is created for each broadcast.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }

}

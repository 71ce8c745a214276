/*
 * Broadcast receiver that reads the referrer extra from an install intent and stores it in shared
 * preferences. On a background thread, every parameter of the referrer gets a CR_ prefix before it
 * is saved. The intent is then passed on to the Google Analytics CampaignTrackingReceiver.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(final Context context, Intent intent) {
      Log.e("CampaignReceiver", "RECEIVED BROADCAST");
      Bundle extras = null;
      // If reading the extras fails, extras stays null, so nothing is stored but the intent is
      // still forwarded.
      try {
         extras = intent.getExtras();
      } catch (Exception e) {
         e.printStackTrace();
      }
      if (extras != null) {
         String referrer = extras.getString("referrer");
         if (referrer != null && !referrer.isEmpty()) {
            final String dataTrimmed = referrer.trim();

            if (dataTrimmed != null && !dataTrimmed.isEmpty()) {
               Log.e("CampaignReceiver", "Campaign data  " + dataTrimmed);

               // The rewrite and save run off the receiver's thread; dataTrimmed is final so the
               // runnable can capture it.
               new Thread(new Runnable() {
                  @Override
                  public void run() {
                     // Prefix every referrer parameter with "CR_" and store the result
                     try {
                        // Commas count as separators too, for example "a=1,b=2&c=3" becomes
                        // "CR_a=1&CR_b=2&CR_c=3".
                        String campaignDataTrimmed = dataTrimmed.replace(",", "&");
                        String result = "";
                        String[] splitString = campaignDataTrimmed.split("&");
                        for (int i = 0; i < splitString.length; i++) {
                           result = result + "CR_" + splitString[i];
                           if (i < splitString.length - 1) {
                              result += "&";
                           }
                        }
                        SharedPreferences preferences = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Each broadcast overwrites this key, and apply writes the change
                        // asynchronously.
                        editor.putString("campaignReferrerFromBroadcast", result);
                        editor.apply();
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  }
               }).start();
            }
         }
      }
      CampaignTrackingReceiver cr = new CampaignTrackingReceiver();
      cr.onReceive(context, intent);
   }
}

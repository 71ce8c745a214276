// Stand-in for Google Analytics' campaign receiver (com.google.android.gms:play-services-analytics): a remote-service client that can't be reached here.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Prints the install referrer that Google Analytics would take from the broadcast, and sends
 * nothing.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("CampaignTrackingReceiver(stand-in) referrer " + intent.getStringExtra("referrer"));
    }
}

/*
 * Broadcast receiver that first passes the intent to CampaignReceiver, then handles referrers that
 * lack utm_source. For those it stores the referrer and waits until ExtensionManager reports
 * initialization. It then posts the referrer with extra parameters to fulfillmentUrl and hands the
 * server response to the registered InstallReferrerListener. The network work runs on a new thread
 * so onReceive returns quickly.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public static String fulfillmentUrl = "https://fulfillment.example/InstallReferrer/GiveLinkFulfillment.php?";
    /**
     * Static and read by the background thread when it runs, so it holds the latest referrer
     * received.
     */
    public static String referrerData = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A failure in CampaignReceiver is caught so fulfillment handling still runs.
        try {
            CampaignReceiver campaignReceiver = new CampaignReceiver();
            campaignReceiver.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Referrers containing utm_source get only the campaign handling above.
            if (intent.getStringExtra("referrer") != null
                    && !intent.getStringExtra("referrer").contains("utm_source")) {

                System.out.println("RIInstallReferrerReceiver\tReferrer:\t" + intent.getStringExtra("referrer"));
                referrerData = intent.getStringExtra("referrer");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String parameter = "&payload=" + referrerData;
                        // Polls once a second with no time limit until the extension manager is
                        // ready.
                        while (!ExtensionManager.isInitialized)
                            Utility.sleepMillis(1000);
                        Storage.save("payload", referrerData);

                        Storage.save("Referred", "true");
                        // The request body is "&payload=" plus the referrer, followed by the
                        // encoded post parameters.
                        parameter += Utility.encodeParams(Utility.getPostParamsWithFlag(false));
                        System.out.println("RIInstallReferrerReceiver\tparameter:\t" + parameter);
                        String response = Utility.getServerResponse(fulfillmentUrl, parameter, "POST");
                        System.out.println("RIInstallReferrerReceiver\tresponse:\t" + response);
                        InstallReferrerListener listener = InstallReferrerUtility.listener;
                        // Without a registered listener the response is only printed.
                        if (listener != null) {
                            listener.onReferrerResponse(referrerData, response);
                        }

                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

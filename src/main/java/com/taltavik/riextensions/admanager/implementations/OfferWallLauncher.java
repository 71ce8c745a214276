/*
 * Starts the offer wall on the UI thread, then blocks its own thread until the page reports it has
 * loaded or a timeout passes. The URL is built from the device parameters, encoded onto the query
 * string. The wait polls OfferWall.pageLoaded every 100 ms for up to 5000 ms. On timeout it
 * finishes the activity through the static reference that OfferWall.onCreate stored.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Intent;

import com.buongiorno.wrapper.StartActivity;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public final class OfferWallLauncher implements Runnable {
    @Override
    public void run() {
        final Intent intent = new Intent((Activity) ExtensionManager.activityContext, OfferWall.class);
        DictionaryKeyValue params = Utility.getDeviceParams(false);
        OfferWall.log("Show OfferWall");

        String url = "https://ads-server.example/InstallReferrer/OfferWall.php" + "?" + Utility.encodeParams(params);

        intent.putExtra("url", url);
        int waitTime = 5000;
        int total = 0;

        ((Activity) ExtensionManager.activityContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from starting the activity are only printed, so the polling below
                    // still runs and will time out.
                    StartActivity.startActivity((Activity) ExtensionManager.activityContext, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Fifty 100 ms sleeps bring total to 5000, and the next check takes the timeout branch.
        // The loop exits sooner as soon as the page calls loaded().
        while (!OfferWall.pageLoaded) {
            if (total >= waitTime) {
                OfferWall.log("load failed");
                Utility.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OfferWall.activity.finish();
                    }
                });
                break;
            }
            Utility.sleep(100);
            total += 100;
        }
    }
}

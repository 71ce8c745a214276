/*
 * Waits up to 10 seconds for OfferWall.listener to be set, then POSTs the device parameters to the
 * server and hands the parsed reply to the listener's onReward when it reports an install. It does
 * blocking network work, so it belongs on a background thread. A timeout, a null response or
 * unparsable JSON ends it with no callback.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferWallRewardChecker implements Runnable{
    @Override
    public void run() {
        int waitTime = 10000;
        int total = 0;
        // The listener is polled every 500 ms, so 20 polls make up the 10000 ms limit before
        // giving up silently.
        while (OfferWall.listener == null) {
            if (total >= waitTime) return;
            Utility.sleepMillis(500);
            total += 500;
        }

        String params = Utility.encodeParams(Utility.getPostParamsWithFlag(false));
        String response = Utility.getServerResponse("http://ads-server.example/InstallReferrer/ChecksDownloads.php", params, "POST");


        if (response != null) {
            try {
                OfferWall.log("CheckForReward Response : " + response);
                JSONObject object = new JSONObject(response);
                // This is a substring match, so any status text that contains "installed" counts
                // as a reward.
                if (object.has("offerwallstatus") && object.getString("offerwallstatus").contains("installed")) {

                    // Checked again because the listener is static and may have been cleared since
                    // the wait loop.
                    if (OfferWall.listener != null) {
                        OfferWall.listener.onReward(object);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}

package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Waits until the spot's download marker clears and then shows the ad if one arrived. The thread
 * returns quietly when the download failed and the key is gone.
 */
class ShowAdAfterDownloadThread extends Thread {
    public String spot;

    @Override
    public void run() {
        try {
            if (AdManager.getReadyAds().get(spot) instanceof String) { //we are currently downloading the ad. It will be downloaded shortly.
                Debug.log("Admanager:" + spot + ": (waiting for download to finish)");
            }

            // Polls each second with no time limit, so a download that never finishes keeps this
            // thread alive.
            while (AdManager.getReadyAds().get(spot) != null && AdManager.getReadyAds().get(spot) instanceof String) { //we specifically return only if it is null. otherwise wait till download finishes!
                Utility.sleepMillis(1000);
            }

            if (AdManager.getReadyAds().get(spot) == null) {
                return;
            }
            AdManager.showAdNow(spot);
        } catch (Exception e) {
            if (AdManager.getListener() != null) {
                AdManager.notifyListener();
            }
            Debug.logException("AdManager->showAd->thread:" + spot, e);
            Utility.logError("AdManager->showAd->thread:" + spot, e);
        }
    }
}

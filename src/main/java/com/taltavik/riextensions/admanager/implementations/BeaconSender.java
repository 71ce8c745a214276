/*
 * Background thread that POSTs to each beacon URL of the assigned ad in order; set ad before
 * starting, because any exception skips the remaining URLs.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.taltavik.riextensions.utilities.Utility;

class BeaconSender extends Thread {
    public ServersideAd ad;

    @Override
    public void run() {
        try {
            for (int i = 0; i < ad.beaconUrls.length; i++) {
                Utility.getServerResponse(ad.beaconUrls[i], null, "POST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

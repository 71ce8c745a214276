/*
 * Gathers the install referrer from two sources and logs it as the "campaign_referrer" analytics
 * event. startConnection connects to the Play install referrer service. When the connection is
 * ready, checkPlayReferrer fills the stored "campaignReferrer" value if the broadcast receiver
 * left none. Then parseCampaignReferrer splits that stored value into utm parameters, records the
 * source in the referrer field and sends the event. The singleton instance and the stored
 * preference are the state these steps share.
 */
package com.taltavik.riextensions.analytics;

import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;

public class InstallReferrerUtility {

    public String referrer = "NA";
    public static InstallReferrerUtility instance;
    public InstallReferrerClient installReferrerClient;

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    /**
     * Drops the current singleton and starts a new connection on a fresh instance, so referrer
     * starts again at "NA".
     */
    public static void reset() {
        instance = null;
        getInstance().startConnection();
    }

    public final void parseCampaignReferrer() {
        try {
            String campaign_referrer = Storage.getValue("campaignReferrer", null);
            DictionaryKeyValue params = new DictionaryKeyValue();
            // For example, "utm_source=abc&utm_medium=cpc" gives referrer "abc", params
            // utm_source=abc and utm_medium=cpc, plus referrerUrl holding the whole string.
            if (campaign_referrer != null && (!campaign_referrer.isEmpty())) {

                String[] params_sub_array = campaign_referrer.split("&");
                if (params_sub_array.length > 0) {

                    for (String params_sub : params_sub_array) {

                        String key_val_pairs[] = params_sub.split("=");
                        // A piece with no "=" or with more than one "=" is not split into a pair.
                        // Instead the whole stored string becomes the referrer.
                        boolean valid = key_val_pairs.length == 2;
                        if (valid) {

                            String key = key_val_pairs[0];
                            String val = key_val_pairs[1];
                            if (key != null && val != null) {

                                switch (key) {
                                    case "utm_source": {

                                        // Only utm_source changes the referrer, and a later piece
                                        // can overwrite it.
                                        referrer = val;
                                        params.put(key, val);
                                    }
                                    break;
                                    case "utm_medium":
                                        params.put(key, val);
                                        break;
                                    case "utm_term":
                                        params.put(key, val);
                                        break;
                                    case "utm_campaign":
                                        params.put(key, val);
                                        break;
                                }
                                // Every well-formed pair is added, including keys outside the four
                                // utm names.
                                params.put(key,val);
                            }


                        } else {
                            referrer = campaign_referrer;
                        }

                    }
                    //finally add refferer to params too
                    params.put("referrerUrl",campaign_referrer);
                }
            } else {
                // With no stored referrer, every utm field is reported as "others" so the event
                // always carries the same keys.
                params.put("utm_source","others");
                params.put("utm_campaign","others");
                params.put("utm_medium","others");
                params.put("utm_term","others");
                params.put("referrerUrl","null");

                referrer = "others";
            }
            Log.e("CampaignReceiver", "Campaign_Referrer_Logged");
            AnalyticsManager.logEvent("campaign_referrer",params,false);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public final void checkPlayReferrer() {
        try {
            ReferrerDetails response = installReferrerClient.getInstallReferrer();
            String playReferrer = response.getInstallReferrer();
            if (playReferrer != null) {

                String storedReferrer = Storage.getValue("campaignReferrer", null);
                // A value saved by the broadcast receiver takes priority. The Play value is stored
                // only when nothing is stored yet, and a mismatch is only logged.
                if (storedReferrer == null || storedReferrer.isEmpty()) {
                    Storage.save("campaignReferrer", playReferrer);
                    Log.e("CampaignReceiver", "Utility 1 failed but playReferrer succeeded with campaign_data " + playReferrer);
                } else if (playReferrer.equalsIgnoreCase(storedReferrer)) {
                    //Utility 1 and 2 both success
                    Log.e("CampaignReceiver", " Both Utilities successful");
                } else {
                    Log.e("CampaignReceiver", " Utility 1 : " + storedReferrer);
                    Log.e("CampaignReceiver", " Utility 2 : " + playReferrer);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    public final void startConnection() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        installReferrerClient = InstallReferrerClient.newBuilder(ExtensionManager.appContext).build();
        installReferrerClient.startConnection(new InstallReferrerStateListener() {
            // Per-connection state: up to three reconnects after the service disconnects, and
            // whether setup has already completed.
            int retries = 3;
            boolean connected = false;
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        checkPlayReferrer();
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                }
                // This runs for every response code, so the stored referrer is parsed and logged
                // even when the Play service could not provide one.
                try {
                    //disconnect and log the stored campaign referrer
                    installReferrerClient.endConnection();
                    parseCampaignReferrer();
                    connected = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    installReferrerClient.endConnection();
                    // Each disconnect uses up one retry, and reconnecting reuses this listener so
                    // the retry count and the connected flag carry over.
                    if (retries > 0) {
                        retries--;
                        installReferrerClient.startConnection(this);
                    }
                    // If setup never completed, the stored referrer is still logged once for this
                    // disconnect.
                    if ((!connected)) {
                        parseCampaignReferrer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Reads the Play install referrer once per initialize call and records it as campaign attribution.
 * initialize resets the singleton, loads the stored campaign string, replaces the single-thread
 * executor and calls setupClient, which opens the InstallReferrerClient connection. Both
 * connection callbacks hand their work to that executor, so reading, retrying and reporting to
 * InitTracker run one at a time off the callback thread. A successful read merges the referrer's
 * parameters, prefixed "IR_", into campaignReferrer and storage through writeToCampaign. It also
 * logs the full referrer details as an analytics event.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReferrerUtility {
    /**
     * "NA" marks that no campaign string is held yet; writeToCampaign replaces it rather than
     * appending to it.
     */
    public String campaignReferrer = "NA";
    public InstallReferrerClient referrerClient;
    public static ExecutorService executor;
    /**
     * Remaining reconnect attempts after a service disconnect; the constructor sets it back to 1,
     * so each fresh instance allows one reconnect.
     */
    public static int retryCount = 2;
    /**
     * Static, so every instance shares it; it is set true only when the setup callback finishes
     * without throwing.
     */
    public static boolean setupSucceeded = false;
    public boolean finished = false;
    public static InstallReferrerUtility instance;
    public static InstallReferrerListener listener;

    public InstallReferrerUtility() {
        retryCount = 1;
        setupSucceeded = false;
        finished = false;
    }

    public static InstallReferrerUtility getInstance() {
        if (instance == null) {
            instance = new InstallReferrerUtility();
        }
        return instance;
    }

    public static void initialize() {
        // Clearing the instance first makes getInstance build a new object, which resets
        // retryCount and both flags before the new connection starts.
        instance = null;
        getInstance().campaignReferrer = Storage.getValue("campaignReferrer", "NA");
        try {
            // A previous executor is stopped with shutdownNow, which drops its queued tasks and
            // interrupts a running one, before a new executor replaces it.
            if (executor != null) {
                executor.shutdownNow();
            }
            // The executor has to exist before setupClient runs, because the connection callbacks
            // submit their work to it; with a null executor the submit throws and the callback
            // only prints the error.
            executor = Executors.newSingleThreadExecutor();
        getInstance().setupClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new state listener is made on every call, including the reconnect from the disconnect
     * callback; exceptions are printed, not rethrown.
     */
    public final void startConnection() {
        try{
            referrerClient.startConnection(createStateListener());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try
                {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                // A non-OK code skips the read, but the connection is still ended
                                // and the module is still reported as a success. Read errors are
                                // caught inside, so failure is reported only when endConnection or
                                // the tracker throws.
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {
                                        readInstallReferrer();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                referrerClient.endConnection();
                            InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.success);
                            setupSucceeded = true;
                            finished = true;
                            }
                            catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                    }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try
                {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                referrerClient.endConnection();
                                // With retryCount at 1, the first disconnect reconnects and drops
                                // it to 0. A second disconnect reports failure unless an earlier
                                // setup succeeded, then marks the work finished.
                                if (retryCount > 0)
                                {
                                    retryCount--;
                                    startConnection();
                                }
                                else
                                {
                                    if(!setupSucceeded)
                                    {
                                        InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                    }
                                    finished = true;
                                }
                            }
                            catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.status.failed);
                                e.printStackTrace();
                            }
                    }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public String getCampaignReferrer() {
        return campaignReferrer;
    }

    public final void readInstallReferrer()
    {
        try
        {
            // getInstallReferrer queries the connected service, so this has to run before
            // endConnection in the setup callback.
            final ReferrerDetails response = referrerClient.getInstallReferrer();
            final String referrerUrl = response.getInstallReferrer();
            // Only a non-null referrer is merged into the campaign string, but the attribution
            // event is logged either way, with a null attribution when there is none.
            if (referrerUrl != null) {
                writeToCampaign(referrerUrl, "IR_");
            }
            logAttribution(referrerUrl, response.getReferrerClickTimestampSeconds(), response.getInstallBeginTimestampSeconds(), response.getReferrerClickTimestampServerSeconds(), response.getInstallBeginTimestampServerSeconds(), response.getInstallVersion(), response.getGooglePlayInstantParam());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupClient()
    {
        InitTracker.onModuleStarted("InstallReferrer.init");
        referrerClient = InstallReferrerClient.newBuilder((Context) ExtensionManager.activityContext).build();
        startConnection();
    }

    public final void logAttribution(String attribution, long referrer_click_timestamp_seconds, long install_begin_timestamp_seconds, long referrer_click_timestamp_server_seconds, long install_begin_timestamp_server_seconds, String install_version, boolean google_play_instant){
        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("attribution", attribution);
        data.put("referrer_click_timestamp_seconds", referrer_click_timestamp_seconds);
        data.put("install_begin_timestamp_seconds", install_begin_timestamp_seconds);
        data.put("referrer_click_timestamp_server_seconds", referrer_click_timestamp_server_seconds);
        data.put("install_begin_timestamp_server_seconds", install_begin_timestamp_server_seconds);
        data.put("install_version", install_version);
        data.put("google_play_instant", google_play_instant);
        // The install timestamp is added only when ExtensionManager holds one, so the event can
        // lack that key.
        if (ExtensionManager.installTimestamp != null) {
            data.put("install_timestamp", ExtensionManager.installTimestamp);
        }
        AnalyticsManager.logRIEvent("ir_attribution_success", data, false);
    }

    /**
     * Merges a comma- or ampersand-separated parameter list into campaignReferrer, prefixing each
     * parameter and saving the result under "campaignReferrer". Example: with campaignReferrer
     * "NA" and value "utm_source=a,utm_medium=b", temp becomes "IR_utm_source=a&IR_utm_medium=b"
     * and replaces "NA". A repeat call finds both parameters present and leaves temp empty; since
     * every string contains "", nothing changes.
     */
    public void writeToCampaign(String value, String prefix)
    {
        System.out.println("INSTALL REFERER: writeToCampaignValue" + value + "  " + prefix + "  " + campaignReferrer);
        if(value == null)
        {
            return;
        }
        String temp = value.replace(",", "&");
        String campaignValue = "";

        if (!temp.equals("")) {
            // Prefix each parameter and keep only those not already stored
            String[] params = temp.split("&");
            for (int i = 0; i < params.length; i++) {
                String newValue = prefix + params[i];
                // Presence is a substring test, so a parameter counts as stored if its prefixed
                // text appears anywhere in campaignReferrer.
                if (!campaignReferrer.contains(newValue)) {
                    campaignValue += newValue;
                    if (i < (params.length - 1)) {
                        campaignValue += "&";
                    }
                }
            }
            // The separator is added by position in params, so when the last parameter is skipped
            // as already stored the value ends with "&". For example, kept "IR_a" followed by
            // skipped "IR_b" gives "IR_a&", which is trimmed to "IR_a".
            if(campaignValue.endsWith("&"))
            {
                temp = campaignValue.substring(0, campaignValue.length()-1);
            }else{
                temp = campaignValue;
            }
        }

        // An empty value leaves temp empty, so when campaignReferrer is "NA" this stores an empty
        // string.
        if (campaignReferrer == null || campaignReferrer.equals("NA")) {
            campaignReferrer = temp;
            Storage.save("campaignReferrer", temp);
        } else if (!campaignReferrer.contains(temp)) {
                campaignReferrer = campaignReferrer + "&" + temp;
            Storage.save("campaignReferrer", campaignReferrer);
        }
    }

}

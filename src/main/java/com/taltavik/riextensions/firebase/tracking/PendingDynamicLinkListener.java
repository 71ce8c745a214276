/*
 * Receives the result of a Firebase pending dynamic link lookup and forwards any link found to the
 * DynamicLinks listener. The link's query parameters are copied into a dictionary, for example
 * "?a=1&b=2" gives a=1 and b=2. A background thread then waits up to five seconds for a listener
 * to be registered and calls onDeepLink with the link and those parameters.
 */
package com.taltavik.riextensions.firebase.tracking;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Set;

public final class PendingDynamicLinkListener  implements OnSuccessListener<PendingDynamicLinkData>{

    @Override
    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        // Data can be null when no pending link exists. Nothing is forwarded then, although "Link
        // Found" is still logged.
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        Uri finalUrl = deepLink;
        DynamicLinks.log("Link Found");
        DynamicLinks.log("deep link =   " + deepLink);
        if (finalUrl != null) {
            final DictionaryKeyValue params = new DictionaryKeyValue();

            Set<String> params_set = deepLink.getQueryParameterNames();
            // Only the first value of a repeated query key is kept.
            for (String key : params_set) {
                params.put(key, deepLink.getQueryParameter(key));
            }
            final Uri link = finalUrl;
            new Thread(new Runnable() {
                int attempts = 0;
                int maxAttempts = 5;

                @Override
                public void run() {
                    // wait up to maxAttempts seconds for a listener to be set
                    while (DynamicLinks.getListener() == null && attempts < maxAttempts) {
                        attempts++;
                        Utility.sleepMillis(1000);
                    }
                    if (DynamicLinks.getListener() != null)
                        DynamicLinks.getListener().onDeepLink(link, params);
                }
            }).start();
        }
    }
}

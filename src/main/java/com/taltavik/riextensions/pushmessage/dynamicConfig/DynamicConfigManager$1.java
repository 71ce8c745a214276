package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable behind the IAP-only request. It always sets iapOnlyState back to finished, on success
 * or failure.
 */
class DynamicConfigManager$1 implements Runnable {
    public DictionaryKeyValue requestParams;

    // Requests only the IAP pack from the backend and hands it to the IAP pack listener
    @Override
    public void run() {
        try {

            DictionaryKeyValue params = Utility.getPostParamsWithFlag(true);
            // Caller parameters are merged after the defaults, so a shared key takes the caller's
            // value.
            if (requestParams != null)
                params.putAll(requestParams);
            params.put("IAPPackOnlyRequest", "true");
            String encodedParams;
            encodedParams = Utility.encodeParams(params);
            String responseString;
            responseString = Utility.getServerResponse("https://backend.example/BackendManager/BackendManager.php", encodedParams, "POST");
            Debug.log("IAPOnly Server Response " + responseString);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (DynamicConfigManager.getIapPackListener() != null) {
                // If the response does not parse, the listener gets null. A parsed response that
                // lacks "iap_pack" throws, so the listener is not called at all.
                DynamicConfigManager.getIapPackListener().onIapPackReceived(jsonObject != null ? jsonObject.getJSONObject("iap_pack") : jsonObject);
            }
            DynamicConfigManager.iapOnlyState=DynamicConfigManager.iapOnlyRequestStates.finished;

        } catch (Exception e) {
            DynamicConfigManager.iapOnlyState=DynamicConfigManager.iapOnlyRequestStates.finished;
        }
    }
}

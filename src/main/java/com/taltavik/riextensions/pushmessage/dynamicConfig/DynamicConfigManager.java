/*
 * Keeps the static state shared by every dynamic-config manager and turns server feedback into IAP
 * and subscription pack parameters. setSpot maps a spot number to a name and, when the spot
 * changes, passes that name to every registered manager on a new thread. processServerResponse
 * picks the pack params, from test files when the test flags are set and otherwise from the
 * "iap_pack" and "sub_pack" entries. It then hands them to DynamicIAPManager.initialize and copies
 * any "save_data" pairs into extension storage. notifyListeners forwards the raw feedback to the
 * two listener slots, and reset clears the pack params and the manager list, so managers must
 * register again after it.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {

    public enum iapOnlyRequestStates{
        pending,finished;

        /**
         * Returns a new array on each call, so callers may change it without affecting other
         * callers.
         */
        public static iapOnlyRequestStates[] allStates() {
            return new iapOnlyRequestStates[]{pending,finished};
        }
    }

    /**
     * reset swaps in a new empty list, so managers registered before reset no longer receive spot
     * changes.
     */
    public static ArrayList<DynamicConfigManager> managers = new ArrayList<>();
    /**
     * A value of -1 means no spot has been applied yet. Setting it back to -1 makes the next
     * setSpot call notify managers even when the number is unchanged.
     */
    public static int currentSpot = -1;
    public static String currentSpotName = "";
    public static boolean spotChangePending = false;
    /**
     * Both stay null until a server response or a test file supplies them, and they keep their
     * last value across calls when later feedback lacks the key.
     */
    public static JSONObject iapPackParams, subPackParams;
    public static DynamicConfigListener dynamicListener;
    /**
     * When true, processServerResponse reads iap_test.json or sub_iap_test.json in place of the
     * server's pack params.
     */
    public static boolean iapTestEnabled = false,subIapTestEnabled =false;
    public static IAPPackListener iapPackListener;
    public DictionaryKeyValue extraParams;
    /**
     * Filled lazily by getSubIapDir and cached for the rest of this instance's life.
     */
    public String subIapDir;

    public static boolean serverRequestDisabled = false;

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }

    /**
     * IapOnlyRequestTask sets this to finished whether its request succeeds or fails, and reset
     * also sets it to finished.
     */
    public static iapOnlyRequestStates iapOnlyState;

    // Flags every dynamic product to show its pop-up on the next show, every subPopUpAfterAdImp spots, while no subscription is purchased
    public static void updatePopUpFlags(int spots) {
        Object[] ids = DynamicIAPManager.products.keys();
        DynamicIAPProduct dynamicIAPProduct;
        for (int i = 0; i < ids.length; i++) {
            // The check runs again for each product. If subPopUpAfterAdImp is -999 or
            // "dynamicSubPurchased" holds any non-empty value, no flag is saved and currentSpot is
            // left unchanged.
            if (RemoteConfigManager.subPopUpAfterAdImp != -999 && Utility.getAppPrefs(true).getString("dynamicSubPurchased", "").equals("")) {
                dynamicIAPProduct = (DynamicIAPProduct) DynamicIAPManager.products.get(ids[i]);
                // With subPopUpAfterAdImp 3, spots 6 gives 6 % 3 == 0, so the flag is saved, while
                // spots 7 saves nothing. A value of 0 makes the modulo throw ArithmeticException.
                if (spots % RemoteConfigManager.subPopUpAfterAdImp == 0) {
                    Storage.save("popUpOnNextShow" + dynamicIAPProduct.productId, "true");
                }
                // Clearing currentSpot makes the next setSpot call notify managers again, even for
                // the same spot.
                currentSpot = -1;
            }
        }
    }

    public static void registerManager(DynamicConfigManager manager) {
        // Nothing checks for duplicates: a manager added twice gets onSpotChanged twice for each
        // change.
        managers.add(manager);
    }

    private static void log(String text) {
        Debug.log("<<DynamicConfigManager>> " + text);
    }

    public static void setServerRequestDisabled(boolean serverRequestDisabled) {
        DynamicConfigManager.serverRequestDisabled = serverRequestDisabled;
    }

    public static String getStorageDir(String dirName) {
        if (PlatformService.isDesktop()) {
            // On desktop, assets are stored beside the assets folder. The path uses Windows
            // separators and expects "\assets" to appear in Gdx.files.getLocalStoragePath(). If it is absent,
            // lastIndexOf returns -1 and substring throws.
            return Gdx.files.getLocalStoragePath().substring(0,Gdx.files.getLocalStoragePath().lastIndexOf("\\assets"))+"\\" + "extensionAssetDir" + "\\" + dirName;
        }else {
            // Context.getDir creates the app-private directory if it does not exist yet.
            // activityContext must really be a Context, or the cast throws.
            return ((Context)ExtensionManager.activityContext).getDir(dirName, Context.MODE_PRIVATE).getPath();
        }
    }

    /**
     * currentSpotName, both listeners and the test flags are left as they are.
     */
    public static void reset() {
        currentSpot = -1;
        iapPackParams = null;
        subPackParams = null;
        managers = new ArrayList<>();
        iapOnlyState=iapOnlyRequestStates.finished;
    }

    public static void applyServerConfig(JSONObject serverFeedback) {
        processServerResponse(serverFeedback);
    }

    public static void setDynamicListener(DynamicConfigListener listener) {
        dynamicListener = listener;
    }

    /**
     * Numbers 0 to 11 map to fixed names, and any other number is looked up through
     * PlatformService.getString. The name is returned even when no manager is notified. For
     * example, calling setSpot(5) twice returns "level_complete" both times, but it notifies
     * managers only on the first call.
     */
    public static String setSpot(int spotNumber) {
        final String spot;
        switch (spotNumber) {
            case 0:
                spot = "menu";
                break;
            case 1:
                spot = "level_select";
                break;
            case 2:
                spot = "character_select";
                break;
            case 3:
                spot = "level_loading";
                break;
            case 4:
                spot = "level_pause";
                break;
            case 5:
                spot = "level_complete";
                break;
            case 6:
                spot = "level_over";
                break;
            case 7:
                spot = "help";
                break;
            case 8:
                spot = "credits";
                break;

            case 9:
                spot = "gameplay";
                break;

            case 10:
                spot = "shop";
                break;

            case 11:
                spot = "save_me";
                break;
            default:
                spot = PlatformService.getString(spotNumber);
                // When the lookup gives null, currentSpot drops to -1, so the check below still
                // passes and managers receive onSpotChanged(null).
                if (spot==null) {
                    currentSpot = -1;
                }
                break;
        }
        currentSpotName = spot;
        // With no managers registered, currentSpot is not updated, so the same spot will notify
        // managers once one has registered.
        if (currentSpot != spotNumber) {
            if (!managers.isEmpty()) {
                log("onSpotChanged");
                currentSpot = spotNumber;

                // Each change starts a new thread, which calls the managers in registration order,
                // so onSpotChanged runs away from the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (DynamicConfigManager manager : managers) {
                            manager.onSpotChanged(spot);
                        }
                    }
                }).start();
            }
        }
        return spot;
    }

    /**
     * Receives the spot name from the thread started in setSpot. The name is null when an unmapped
     * number has no platform string.
     */
    public abstract void onSpotChanged(String string);

    public String getSubIapDir() {
        if (subIapDir == null) {
            subIapDir = getStorageDir("subdynamiciap");
        }
        return subIapDir;
    }

    /**
     * Order matters: the pack params must be settled before DynamicIAPManager.initialize reads
     * them, and applySaveData reads the final iapPackParams.
     */
    public static void processServerResponse(JSONObject serverFeedback) {
        try {

            InitTracker.onModuleStarted("DynamicConfig.Process");

            try {
                JSONObject jsonObject = null;
                // A loaded test object makes the check below skip the server's iap_pack. If the
                // file does not parse, jsonObject stays null and getJSONObject throws. The catch
                // below handles it, and that also skips the sub_pack lookup.
                if (iapTestEnabled) {
                    String content = Utility.readFile(true, "iap_test.json");

                    try {
                        jsonObject = new JSONObject(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    iapPackParams = jsonObject.getJSONObject("iap");
                }

                if (jsonObject == null && serverFeedback != null && serverFeedback.has("iap_pack"))
                    iapPackParams = serverFeedback.getJSONObject("iap_pack").getJSONObject("params");
                if (serverFeedback != null && serverFeedback.has("sub_pack")) {
                    subPackParams = serverFeedback.getJSONObject("sub_pack").getJSONObject("params");
                }

            } catch (Exception e) {
                Debug.log("getDynamicFeedback Server Response exception");
                e.printStackTrace();
            }

            // The sub test file replaces whatever sub_pack gave. If the file does not parse, the
            // server value is kept.
            if (subIapTestEnabled) {
                String content = Utility.readFile(true, "sub_iap_test.json");

                try {
                    subPackParams = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // These run even when both params are null. Success is reported only if both
                // finish without an exception.
                DynamicIAPManager.initialize(iapPackParams, subPackParams);
                applySaveData();
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.success);

            } catch (Exception e) {
                InitTracker.onModuleComplete("DynamicConfig.Process", InitTracker.status.failed);
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each save_data pair as an extension string. For example, {"a":"1","b":"2"} stores
     * "a"→"1" and "b"→"2". An exception stops the copy of any keys not yet processed.
     */
    public static void applySaveData() {
        try {
            if (iapPackParams == null || !iapPackParams.has("save_data")) return;
            JSONObject keyValues = iapPackParams.getJSONObject("save_data");
            Iterator iterator = keyValues.keys();
            while (iterator.hasNext()){
                String key = (String) iterator.next();
                if (keyValues.getString(key)!=null) {
                    Utility.putExtensionString(key, keyValues.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyListeners() {
        // Reads ExtensionManager.serverFeedback directly instead of the stored params, so the test
        // files have no effect on what listeners receive here.
        JSONObject serverFeedback = ExtensionManager.serverFeedback;
        // When there is no server feedback, the IAP listener is called with null. This call,
        // like the ones below, checks iapPackListener for null.
        if (serverFeedback == null) {
            if (iapPackListener != null)
                iapPackListener.onIapPackReceived(null);
            return;
        }
        // dynamicListener receives the whole iap_pack object, while iapPackListener receives only
        // its "params". Separate try blocks keep a failure in one from skipping the other.
        if (serverFeedback.has("iap_pack")) {
            try {
                if (dynamicListener != null)
                    dynamicListener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (iapPackListener != null)
                    iapPackListener.onIapPackReceived(ExtensionManager.serverFeedback.getJSONObject("iap_pack").getJSONObject("params"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (serverFeedback.has("sub_pack")) {
            try {
                if (iapPackListener != null)
                    iapPackListener.onSubPackReceived(ExtensionManager.serverFeedback.getJSONObject("sub_pack").getJSONObject("params"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Within this class, only onIapPackReceived is invoked, by notifyListeners.
     */
    public interface DynamicConfigListener {
        void onIapPackReceived(JSONObject jsonParams);
        void onProductRefreshed(DynamicIAPProduct dynamicIAPProduct);

        void onProductTextChanged(DynamicIAPProduct dynamicIAPProduct, String text);

        boolean shouldProcessPurchase(DynamicIAPProduct dynamicIAPProduct, IAPPurchase purchase);

        void onProductUpdated(DynamicIAPProduct dynamicIAPProduct, boolean purchase);

        void onConfigReset();
    }

    /**
     * requestParams, when set, are merged over the default post params.
     */
    static class IapOnlyRequestTask implements Runnable {
        public DictionaryKeyValue requestParams;

        // Requests only the IAP pack from the backend and hands it to the IAP pack listener
        @Override
        public void run() {
            try {

                DictionaryKeyValue params = Utility.getPostParamsWithFlag(true);
                if (requestParams != null)
                    params.putAll(requestParams);
                // This is put after putAll, so a "IAPPackOnlyRequest" entry in requestParams is
                // always overwritten with "true".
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
                    // A response that is not JSON passes null to the listener. A JSON response
                    // without "iap_pack" throws instead, so the listener is not called. Either
                    // way, the state ends as finished.
                    DynamicConfigManager.getIapPackListener().onIapPackReceived(jsonObject != null ? jsonObject.getJSONObject("iap_pack") : jsonObject);
                }
                DynamicConfigManager.iapOnlyState=DynamicConfigManager.iapOnlyRequestStates.finished;

            } catch (Exception e) {
                DynamicConfigManager.iapOnlyState=DynamicConfigManager.iapOnlyRequestStates.finished;
            }
        }
    }
}

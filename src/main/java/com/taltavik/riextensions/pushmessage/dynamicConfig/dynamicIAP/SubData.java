package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes what a single subscription entry unlocks.
 *
 * Each JSON item contains:
 *
 * <ul>
 *   <li>{@code "sku_id"}: IAP product ID</li>
 *   <li>{@code "rewards"} / {@code "dailyRewards"} → {@link #dailyRewards}</li>
 *   <li>{@code "rewards"} / {@code "subscriptionUnlocks"} → {@link #subscriptionUnlocks}</li>
 *   <li>{@code "boneNameVersusRewardAmount"} → {@link #boneInfos}</li>
 *   <li>{@code "placementBoneName"} / {@code "priceBoneName"}: bone names</li>
 *   <li>{@code "boundingBox"}: kept as is</li>
 *   <li>{@code "import_scale"}: Float scale</li>
 *   <li>{@code "dailyRewardMsg"}: Custom Daily reward Message </li>
 * </ul>
 *
 * On top of this, {@link BoneInfo} describes the offsets, scale and reward text for a bone.
 *
 */
public class SubData {
    /** Entries of {@code "rewards"} / {@code "subscriptionUnlocks"}, each written as key|value. */
    public DictionaryKeyValue subscriptionUnlocks = new DictionaryKeyValue<>();
    /** Entries of {@code "rewards"} / {@code "dailyRewards"}, each written as key|value. */
    public DictionaryKeyValue dailyRewards = new DictionaryKeyValue<>();
    /** Map of bone name → {@link BoneInfo}. */
    public DictionaryKeyValueTyped boneInfos = new DictionaryKeyValueTyped<>();
    public int index;
    public String skuId;
    public String enterState;
    public String idleState;
    public String exitState;
    public String rewards;
    public String placementBoneName;
    public String priceBoneName;
    public String boundingBox;
    public String dailyRewardMsg;
    public float importScale = 1;

    /**
     * Only "sku_id" is required; if it is missing the exception is printed and every other field
     * keeps its default.
     */
    public SubData(JSONObject object, int index) {
        try {
            this.index = index;
            skuId = object.getString("sku_id");
            if (object.has("placementBoneName")) {
                placementBoneName = object.getString("placementBoneName");
            }
            if (object.has("priceBoneName")) {
                priceBoneName = object.getString("priceBoneName");
            }
            if (object.has("boundingBox")) {
                boundingBox = object.getString("boundingBox");
            }
            if (object.has("import_scale")) {
                importScale = Float.parseFloat(object.getString("import_scale"));
            }
            if (object.has("dailyRewardMsg")) {
                dailyRewardMsg = object.getString("dailyRewardMsg");
            }
            if (object.has("enterState")) {
                enterState = object.getString("enterState");
            }
            if (object.has("idleState")) {
                idleState = object.getString("idleState");
            }
            if (object.has("exitState")) {
                exitState = object.getString("exitState");
            }
            if (object.has("rewards")) {
                // The raw rewards object is kept as JSON text alongside the parsed maps.
                rewards = object.getJSONObject("rewards").toString();
                if (object.getJSONObject("rewards").has("subscriptionUnlocks")) {
                    // The format is "key|value,key|value"; an entry without '|' throws
                    // ArrayIndexOutOfBoundsException, which is not caught here. A repeated key
                    // goes through put again.
                    String[] unlocks = object.getJSONObject("rewards").getString("subscriptionUnlocks").split(",");
                    for (int i = 0; i < unlocks.length; i++) {
                        String[] idVsRewardName = unlocks[i].split("\\|");
                        subscriptionUnlocks.put(idVsRewardName[0], idVsRewardName[1]);
                    }
                }
                if (object.getJSONObject("rewards").has("dailyRewards")) {
                    String[] unlocks = object.getJSONObject("rewards").getString("dailyRewards").split(",");
                    for (int i = 0; i < unlocks.length; i++) {
                        String[] idVsRewardName = unlocks[i].split("\\|");
                        dailyRewards.put(idVsRewardName[0], idVsRewardName[1]);
                    }
                }

            }

            // This runs after both reward maps are filled, because each BoneInfo reads its item
            // text from them.
            if (object.has("boneNameVersusRewardAmount")) {
                try {
                    Iterator<String> nameIt = object.getJSONObject("boneNameVersusRewardAmount").keys();

                    while (nameIt.hasNext()) {
                        String name = nameIt.next();
                        // Each bone entry must be an object; one that is not stops the loop and
                        // later bones are skipped.
                        JSONObject boneInfo = object.getJSONObject("boneNameVersusRewardAmount").getJSONObject(name);
                        boneInfos.put(name, new BoneInfo(boneInfo, dailyRewards, subscriptionUnlocks));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets, scale and reward text of an item placed on a bone.
     * The text is looked up by item name, first in the daily rewards, then in the subscription unlocks.
     */
    public class BoneInfo {
        /**
         * Offsets default to 50 percent when absent or unreadable.
         */
        public float xOffsetPercent = 50;
        public float yOffsetPercent = 50;
        public String itemName = "";
        public float scale = 1;

        public BoneInfo(JSONObject object, DictionaryKeyValue dailyRewards, DictionaryKeyValue subscriptionUnlocks) {
            if (object.has("X_Offset_percent")) {
                try {
                    // getInt is used, so a fractional percentage loses its fraction.
                    xOffsetPercent = object.getInt("X_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (object.has("Y_Offset_percent")) {
                try {
                    yOffsetPercent = object.getInt("Y_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (object.has("itemName")) {
                try {
                    String rewardName = object.getString("itemName");
                    // Daily rewards win over subscription unlocks for the same name; a name in
                    // neither leaves itemName as "".
                    if (dailyRewards.get(rewardName) != null) {
                        itemName = "" + dailyRewards.get(rewardName);
                    } else if (subscriptionUnlocks.get(rewardName) != null) {
                        itemName = "" + subscriptionUnlocks.get(rewardName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (object.has("scale")) {
                try {
                    // The value is read as a double and narrowed to float.
                    scale = (float) object.getDouble("scale");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

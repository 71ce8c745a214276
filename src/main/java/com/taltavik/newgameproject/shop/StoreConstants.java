/*
 * Holds static shop data: stat labels, pack rotation lists, and fixed ids and amounts in nested
 * classes. initStatLabels fills statLabels, which getStatLabel reads using a prefix chosen by item
 * category. SidePacksManager reads packRotations with category keys such as "6", "13" and "14".
 * clearAll sets both tables to null, so each must be filled again before any lookup.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class StoreConstants {

    public static DictionaryKeyValue<String, String> statLabels;
    /**
     * Maps a category key to an array of pack names; SidePacksManager reads "6" for combo packs
     * and "13" and "14" for the daily and weekly rotations.
     */
    public static DictionaryKeyValue<String,String[]> packRotations;

    public static void clearAll() {

        statLabels = null;
        packRotations = null;
    }

    /**
     * Categories 1 and 7 share the GUN_ labels and category 8 uses MELEE_; any other item uses its
     * own name as the prefix. For example, "airstrike" with tempId 2 becomes "airstrike_2", which
     * gives "CRIT DAMAGE".
     */
    public static String getStatLabel(String weaponType, int tempId) {

        int category = InformationCenter.getCategory(weaponType);

        if (category == 1 || category == 7)
            weaponType = "GUN_";
        else if(category == 8)
            weaponType = "MELEE_";
        else
            weaponType = weaponType + "_";

        return (statLabels.get(weaponType + tempId));

    }

    /**
     * Only tempId 0 has a default bonus, 0.1; every other id gets 0.
     */
    public static float getDefaultBonus(int tempId) {

        float bonusAttribute;
        if (tempId == 1) {
            bonusAttribute = 0f;
        } else if (tempId == 0) {
            bonusAttribute = 0.1f;
        } else {
            bonusAttribute = 0f;
        }
        return bonusAttribute;
    }

    /**
     * Keys are a prefix followed by a stat index, matching the keys getStatLabel builds. Each call
     * replaces the whole table.
     */
    public static void initStatLabels() {
        statLabels = new DictionaryKeyValue<>();
        statLabels.put("GUN_0", "DAMAGE");
        statLabels.put("GUN_1", "CLIP SIZE");
        statLabels.put("GUN_2", "RANGE");
        statLabels.put("GUN_3", "CRIT CHANCE");
        statLabels.put("GUN_4", "CRIT DAMAGE");

        statLabels.put("CHARACTER_0", "DAMAGE");
        statLabels.put("CHARACTER_1", "CRIT CHANCE");
        statLabels.put("CHARACTER_2", "MONEY REWARD");

        statLabels.put("MELEE_0", "DAMAGE");
        statLabels.put("MELEE_1", "CRIT CHANCE");
        statLabels.put("MELEE_2", "CRIT DAMAGE");

        statLabels.put("airstrike_0", "DAMAGE");
        statLabels.put("airstrike_1", "CRIT CHANCE");
        statLabels.put("airstrike_2", "CRIT DAMAGE");

        statLabels.put("adrenaline_0", "DAMAGE");
        statLabels.put("adrenaline_1", "DURATION");

        statLabels.put("machineGunDrone_0", "DAMAGE");
        statLabels.put("machineGunDrone_1", "BULLETS");

        statLabels.put("chaserDrone_0", "DAMAGE");
        statLabels.put("chaserDrone_1", "BULLETS");

        statLabels.put("heavyDrone_0", "HEALTH");
        statLabels.put("heavyDrone_1", "BULLETS");
    }

    public static class ItemTypes{

    }

    public static class Gadgets{

        public static  String lifeGadget = "life" ;
        public static  String bulletsGadget = "bullets" ;
        public static  String energyDrinkGadget = "energyDrink" ;

        public static class HeavyDrone{
            /**
             * Each gadget id is the PlatformService hash of its name, computed when the class
             * loads.
             */
            public static final int heavyDroneId  = PlatformService.hashString("heavyDrone");

            public static class Attribute{

            }
        }

        public static class MachineGunDrone{
            public static final int machineGunDroneId  = PlatformService.hashString("machineGunDrone");

            public static class Attribute{

            }
        }

        public static class ChaserDrone{
            public static final int chaserDroneId  = PlatformService.hashString("chaserDrone");

            public static class Attribute{

            }
        }

        public static class AirStrike{
            public static final int airStrikeId  = PlatformService.hashString("airstrike");

            public static class Attribute{

            }
        }

        public static class Adrenaline {
            public static final int adrenalineId = PlatformService.hashString("adrenaline");

            public static class Attribute{

            }
        }
    }

    public static class DynamicIAPConstant{

    }

    public static class RewardsOnAdReturn {
        public static String premiumCurrencyRewardType = "premiumCurrency";
        public static String staminaRewardType = "stamina";
        /**
         * A rewarded ad grants 2 premium currency or 3 stamina.
         */
        public static int premiumRewardAmount = 2;
        public static int staminaRewardAmount = 3;
    }

    public static class NonConsumablesID{

    }

    public static class ComboPacks{

    }

    public static class PremiumCreditsPack{
    }

    public static class RegularCreditsPack{

    }

    public static class Character{
        public static class Attribute{

        }
        public static class ID{

        }
    }

    public static class Melee{
        public static class Attribute{

        }
        public static class ID{

        }
    }

    public static class Gun{
        public static class Attribute{

        }
        public static class PISTOL_GUN_ID{

        }
        public static class RIFFLE_GUN_ID{

        }
    }

    public static class Consumables{

    }

    public static class DailyPacks{
    }

    public static class FreePremiumCurrency{
        public static String facebookLikeKey = "facebookLike";
        public static String twitterLikeKey = "twitterLike";
        public static String youtubeLikeKey = "youtubeLike";
        /**
         * Each social like grants 15 premium currency.
         */
        public static int likeRewardAmount = 15;
    }

}

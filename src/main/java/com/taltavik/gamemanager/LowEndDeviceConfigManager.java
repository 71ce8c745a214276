/*
 * Decides whether texture atlases load at a reduced scale. init enables this when the platform
 * density is at most 2, with scale 0.5. load can then enable it from a remote JSON config, where
 * the first matching range sets the scale and an exclude list. getScaleFor returns 1 for atlases
 * that isAllowed accepts and the reduced scale for all others.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {

    public  static ArrayList includeList;
    public  static ArrayList excludeList;
    public static float scale = 0.5f;
    public static boolean enabled =false;

    public static void init(){
        includeList = new ArrayList();
        excludeList = new ArrayList();
        // For example, density 2 enables it and 2.5 does not.
        enabled = GameGDX.instance.platform.getDensity() <= 2;
        scale = 0.5f;
        reset();
    }
    public static boolean isIncluded(String atlasName) {
        if(!enabled)return false;
        return includeList.contains(atlasName);
    }
    /**
     * Returns true while disabled. When enabled, only names in excludeList pass.
     */
    public static boolean isAllowed(String atlasName) {
        if(!enabled)return true;
        return excludeList.contains(atlasName);
    }
    public static void reset() {

    }

    public static float getScaleFor(String atlasName){
       // Example: enabled with scale 0.5, an atlas in excludeList gets 1 and any other gets 0.5.
       // When disabled, every atlas gets 1.
       return isAllowed(atlasName)?1: getScale();
    }

    public static float getScale(){
        return enabled? scale :1;
    }

    /**
     * init must run first, since loadExcludeList adds to excludeList. A missing key, a bad number
     * or a null list throws and lands in the catch, which disables scaling with scale 1.
     */
    public static void load(){
        try {
            String remoteConfigString = Game.getRemoteConfigString("lowEndConfigs");
            JSONArray arr = (new JSONObject(remoteConfigString)).getJSONArray("lowEndConfigs");
            for (int i=0;i<arr.length();i++){
                JSONObject jsonObject = arr.getJSONObject(i);
                String ramRange = jsonObject.getString("ramRange");
                // A negative minimum such as "-999-3" is kept whole: only a "-" that follows
                // a digit separates the minimum from the maximum.
                String[] ramSplit = ramRange.split("(?<=\\d)-");

                DeviceRamKey deviceRamKey = new DeviceRamKey(Float.parseFloat(ramSplit[0]),Float.parseFloat(ramSplit[1]));
                // Each range is tested against the platform density. The loop stops at the first
                // match, and if nothing matches, enabled and scale keep the values init set.
                if(deviceRamKey.matches(GameGDX.instance.platform.getDensity())){
                    enabled = true;
                    scale = Float.parseFloat(jsonObject.getString("packerScale"));
                    if(jsonObject.has("excludeList")){
                        JSONArray jsonArray = jsonObject.getJSONArray("excludeList");
                        loadExcludeList(jsonArray);
                    }
                    break;
                }
            }

        }catch (Exception e){
            reset();
            enabled = false;
            scale = 1;
        }
    }

	public static void loadExcludeList(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Duplicates are skipped, and an entry that getString rejects is logged and passed
				// over.
				if(!excludeList.contains(jsonArray.getString(i))) {
					excludeList.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    public static class DeviceRamKey {
        public float  minRam;
        public float  maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam= minRam;
            this.maxRam= maxRam;
        }

        public boolean matches(float ramSize) {
            // A minimum of -999 means no lower bound. Otherwise both ends are inclusive, so the
            // range 2-4 matches 2, 3.5 and 4.
            if (minRam==-999)return  ramSize<=maxRam;
            return  ramSize >= minRam && ramSize <= maxRam;
        }
    }

}

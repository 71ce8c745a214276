/*
 * Reads loot crate odds from jsonFiles/lootCrates.json into static tables. Each crate type gets
 * per-rarity chances, and each item rarity gets a list of units whose percentages are stacked into
 * back-to-back roll ranges. LootCrate reads these fields, so load must run before any crate is
 * generated.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;

public class LootCrateStats {
	
	public static LootCratePercentages commonPercentages;
	public static LootCratePercentages rarePercentages;
	public static LootCratePercentages legendaryPercentages;
	
	public static LootCrateItems commonItems;
	public static LootCrateItems rareItems;
	public static LootCrateItems epicItems;
	public static LootCrateItems legendaryItems;

	/**
	 * The crates' rarity chances and each rarity's item table, from jsonFiles/lootCrates.json.
	 */
	public static void load() {
		// All seven keys must exist, since libGDX's get returns null for a missing key and each
		// constructor reads fields from its argument.
		JsonValue json = new JsonReader().parse(Gdx.files.internal("jsonFiles/lootCrates.json"));
		commonPercentages = new LootCratePercentages(json.get("commonCrate"));
		rarePercentages = new LootCratePercentages(json.get("rareCrate"));
		legendaryPercentages = new LootCratePercentages(json.get("legendaryCrate"));
		commonItems = new LootCrateItems(json.get("commonItems"));
		rareItems = new LootCrateItems(json.get("rareItems"));
		epicItems = new LootCrateItems(json.get("epicItems"));
		legendaryItems = new LootCrateItems(json.get("legendaryItems"));
	}
	
	public static class LootCratePercentages {
		public float commonChance;
		public float rareChance;
		public float epicChance;
		public float legendaryChance;
		
		public LootCratePercentages(JsonValue config) {
			commonChance			= parsePercent(	config.get("commonItem"));
			rareChance				= parsePercent(	config.get("rareItem"));
			epicChance				= parsePercent(	config.get("epicItem"));
			legendaryChance			= parsePercent(	config.get("legendaryItem"));
		}
		
		/**
		 * If the text contains '%', the last character is cut off, so "12.5%" gives 12.5 and "40"
		 * gives 40.
		 */
		public final float parsePercent(JsonValue value) {
			String val = value.asString();
			if(val.contains("%")) val=val.substring(0,val.length()-1);
			float chance = Float.parseFloat(val);
			return chance;
		}
	}
	
	
	
	public static class LootCrateItems {
		public LootCrateItemUnit[] units;
		
		/**
		 * Each child's name is "itemId|amount" and its value a percent; ranges stack in file
		 * order. Example: {"coins|100":"30%","WeaponPart|1":"70%"} gives (0,30] and (30,100].
		 */
		public LootCrateItems(JsonValue config) {
			int length = config.size;
			units = new LootCrateItemUnit[length];
			float lastMax = 0;

			for (int i = 0; i < length; i++) {
				final JsonValue unit = config.get(i);
				String id = unit.name();
				float minRoll = lastMax;
				float maxRoll = lastMax + parsePercent(unit);
				lastMax = maxRoll;
				units[i] = new LootCrateItemUnit(id,minRoll,maxRoll);
			}
		}
		
		public final float parsePercent(JsonValue value) {
			String val = value.asString();
			if(val.contains("%")) val=val.substring(0,val.length()-1);
			float chance = Float.parseFloat(val);
			return chance;
		}
	}
	
	public static class LootCrateItemUnit {
		public String itemId;
		public float minRoll;
		public float maxRoll;
		public int amount;
		
		/**
		 * The id must contain '|' followed by an integer amount, otherwise parsing fails.
		 */
		public LootCrateItemUnit(String id, float min, float max) {
			String[] parts = Utility.splitString(id, "\\|");
			itemId = parts[0];
			amount = Integer.parseInt(parts[1]);
			minRoll = min;
			maxRoll = max;
		}
	}
}

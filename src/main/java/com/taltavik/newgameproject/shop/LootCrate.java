/*
 * Builds a loot crate of three items and grants them. For each slot it rolls an item rarity from
 * the crate's percentages, takes that rarity's item table from LootCrateStats and rolls against
 * the table's cumulative ranges. "WeaponPart" and "Skill" entries are swapped for an unowned item
 * or a non-visible skill. pickItem grants each reward as soon as it picks it, so generate both
 * creates and awards the crate. LootCrateStats.load must have run first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.LootCrateStats.LootCrateItems;
import com.taltavik.newgameproject.shop.LootCrateStats.LootCratePercentages;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class LootCrate {

	public static enum CrateRarity {
		Common,
		Rare,
		Legendary;

		/**
		 * Returns the key of the JSON object that LootCrateStats.load reads for that rarity; it
		 * uses the argument, not the constant it is called on.
		 */
		public String getID(CrateRarity rarity) {
			switch(rarity) {
			case Common:
				return "commonCrate";
			case Rare:
				return "rareCrate";
			case Legendary:
				return "legendaryCrate";
			}
			return null;
		}

		public static void _deallocateStatic() {
		}

		public void _deallocateClass() {
		}
	}

	public static enum ItemRarity {
		Common,
		Rare,
		Epic,
		Legendary;
	}

	/**
	 * Holds three entries after generate.
	 */
	public Item[] 					items;
	public CrateRarity 			rarity;


	public static class Item {
		public String itemId;
		public ItemRarity rarity;
		public int amount;
		
		@Override
		public String toString() {
			return rarity+": "+amount+" "+itemId;
		}
	}

	public static LootCrate generate(CrateRarity rarity) {
		Debug.logInfo("---------generatingLootCrate-------");

		Debug.logInfo("rarity: "+rarity);
		final LootCrate lootCrate = new LootCrate();

		lootCrate.items = new Item[3];
		lootCrate.rarity = rarity;

		LootCratePercentages percentages = getPercentages(rarity);

		for(int i=0;i<lootCrate.items.length;i++) {

			Debug.logInfo("Picking Item Rarity");
			final ItemRarity itemRarity = rollRarity(percentages);

			Debug.logInfo("itemRarity chosen: "+itemRarity);
			final LootCrateItems itemsTable = getItemTable(itemRarity);
			final Item item = rollItem(itemsTable, itemRarity);
			
			lootCrate.items[i] = item;
		}
		Debug.logInfo("==generated==");

		return lootCrate;
	}

	/**
	 * Any value other than Common, Rare or Epic, null included, gets the legendary table.
	 */
	public static LootCrateItems getItemTable(ItemRarity itemRarity) {
		if(itemRarity==ItemRarity.Common) return LootCrateStats.commonItems;
		else if(itemRarity == ItemRarity.Rare) return LootCrateStats.rareItems;
		else if(itemRarity == ItemRarity.Epic) return LootCrateStats.epicItems;
		else return LootCrateStats.legendaryItems;
	}

	/**
	 * Rare, and any value that is not Common or Legendary, falls through to the rare percentages.
	 */
	public static LootCratePercentages getPercentages(CrateRarity rarity) {
		if(rarity == CrateRarity.Common) return LootCrateStats.commonPercentages;
		if(rarity == CrateRarity.Legendary) return LootCrateStats.legendaryPercentages;
		return LootCrateStats.rarePercentages;
	}

	/**
	 * Draws skills from a NumberPool until the pool returns null, and returns the first skill id
	 * that InformationCenter.isVisible reports false for; null when none qualify, which makes
	 * pickItem roll again.
	 */
	public static String pickRandomSkill() {
		ArrayList skills = SkillsTracker.getAllSkills();

		Skill[] array = new Skill[skills.size()];
		for(int i=0;i<array.length;i++) {
			array[i] = (Skill) skills.get(i);
		}

		NumberPool<Skill> skillPool = new NumberPool<Skill>(array, false);
		Skill item = (Skill) skillPool.next();
		while(item!=null) {
			if(!InformationCenter.isVisible(item.skillId)) {
				return item.skillId;	
			}
			item = (Skill) skillPool.next();
		}
		return null;
	}

	/**
	 * Works like pickRandomSkill, but over the rarity's item list from getItemPool, and skips ids
	 * already owned.
	 */
	public static String pickRandomItemId(ItemRarity rarity) {
		ArrayList itemIds = getItemPool(rarity);
		String[] array = (String[]) itemIds.toStringArray();
		NumberPool<String> itemIdPool = new NumberPool<>( array, false);
		
		String itemId = (String) itemIdPool.next();
		while(itemId!=null) {
			Information info = InformationCenter.getInformation(itemId);
			if(!info.owned) {
				return itemId;
			}

			itemId = (String) itemIdPool.next();
		}
		return null;
	}

	public static ArrayList getItemPool(ItemRarity itemRarity) {
		if(itemRarity==ItemRarity.Common) return InformationCenter.pendingList;
		if(itemRarity==ItemRarity.Rare) return InformationCenter.dailyList;
		if(itemRarity==ItemRarity.Epic) return InformationCenter.eventList;
		if(itemRarity==ItemRarity.Legendary) return InformationCenter.cacheList;
		return null;
	}

	/**
	 * Part items gain one part; on reaching maxParts the count is clamped and the item unlocked,
	 * so 4 of 5 parts becomes 5 and unlocks. A category-10 item that SkillsTracker knows is
	 * activated with the amount. Anything else goes to PlayerProfile.giveReward with the amount as
	 * text.
	 */
	public static void giveReward(Item item) {
		Debug.logInfo("giving reward....");

		final String itemId = item.itemId;
		Information itemInfo = InformationCenter.getInformation(itemId);

		if(itemInfo!=null && itemInfo.hasParts()) {
			itemInfo.currentParts++;
			
			if(itemInfo.currentParts >= itemInfo.maxParts ) {
				itemInfo.currentParts = itemInfo.maxParts;
				InformationCenter.unlockItem(itemInfo.saveKey);
			}
			Debug.logInfo("reward part: "+itemInfo+", "+itemInfo.currentParts);
			itemInfo.saveParts();
		}
		else if (itemInfo!=null && itemInfo.category==10 && SkillsTracker.hasSkill(itemInfo.itemId)) {
			Debug.logInfo("activateSkill "+item.itemId);
			SkillsTracker.activateSkill(itemInfo.itemId, item.amount);
		} else {
			PlayerProfile.giveReward(item.itemId, ""+item.amount);
		}
	}

	public static Item rollItem(LootCrateItems lootCrateItemsTable, ItemRarity rarity) {
		final int randomNo = PlatformService.randomIntInRange(1, 101);
		Debug.logInfo("picking item... ");
		return pickItem(lootCrateItemsTable,rarity, randomNo);
	}

	/**
	 * A unit matches when minRoll < roll <= maxRoll. Example: units of 30% and 70% cover (0,30]
	 * and (30,100], so roll 30 picks the first and 31 the second. Returns null if the roll lies
	 * outside every range.
	 */
	public static Item pickItem(LootCrateItems lootCrateTable, ItemRarity rarity, int randomNo) {
		Debug.logInfo("randomNo: "+randomNo);
		for(int i=0; i<lootCrateTable.units.length;i++) {
			if(randomNo>lootCrateTable.units[i].minRoll && randomNo <= lootCrateTable.units[i].maxRoll) {
				final Item item = new Item();
				String itemId = lootCrateTable.units[i].itemId;
				Debug.logInfo("item picked: "+itemId);
				
				// The comparison ignores case, so "weaponpart" in the table also matches.
				if(itemId.toUpperCase().equals("WeaponPart".toUpperCase())) {
					// A weapon-part entry is swapped for a real unowned item.
					itemId = pickRandomItemId(rarity);
				} else if(itemId.toUpperCase().equals("Skill".toUpperCase())) {
					Debug.logInfo("Picking random skill..");
					itemId = pickRandomSkill();
				}
				// If nothing is left, rerolls between 1 and this unit's maxRoll so this or an
				// earlier unit is chosen; the first unit rerolls above its maxRoll instead.
				if(itemId == null)  {
					Debug.logInfo("item invalid. picking again..: ");
					int item2Random = lootCrateTable.units[i].minRoll < 1
							? PlatformService.randomIntInRange((int) lootCrateTable.units[i].maxRoll + 1, 101)
							: PlatformService.randomIntInRange(1, (int) lootCrateTable.units[i].maxRoll);
					return pickItem(lootCrateTable, rarity, item2Random);
				}
				
				item.itemId = itemId;
				item.amount = lootCrateTable.units[i].amount;
				item.rarity = rarity;
				
				// The reward is granted here, before returning. For part items the returned amount
				// then becomes the current part count rather than the table amount.
				giveReward(item);
				if(InformationCenter.hasItem(itemId)) {
					Information info = InformationCenter.getInformation(itemId);
					if(info.hasParts()) {
						item.amount = info.currentParts;
					}
				}
				
				Debug.logInfo("item selected: "+item);
				return item;
			}
		}

		return null;
	}

	/**
	 * The chances are read as running totals. Example: common 60, rare 25, epic 10 gives Common
	 * for 1–60, Rare for 61–85, Epic for 86–95, and Legendary for anything higher; legendaryChance
	 * itself is never read.
	 */
	public static ItemRarity rollRarity(LootCratePercentages lootCratePercentages) {
		int randomNo = PlatformService.randomIntInRange(1, 101);
		Debug.logInfo("rolling item rarity random: "+randomNo);

		if(randomNo<=lootCratePercentages.commonChance) return ItemRarity.Common;
		else if(randomNo > lootCratePercentages.commonChance && randomNo<=lootCratePercentages.commonChance+lootCratePercentages.rareChance) return ItemRarity.Rare;
		else if(randomNo > lootCratePercentages.commonChance+lootCratePercentages.rareChance
				&&
				randomNo <= lootCratePercentages.commonChance+lootCratePercentages.rareChance+lootCratePercentages.epicChance) return ItemRarity.Epic;
		else return ItemRarity.Legendary;
	}

}

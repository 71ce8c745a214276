/*
 * Weapon shop items, plus static helpers that build a Gun by name, reset every gun class's static
 * state, and set up bullet pools by name. After populate and after each upgrade, powerRating is
 * recomputed from two current part values times 10 times the fire-rate multiplier. Category 8 uses
 * different parts, locked levels and maximums from the other categories. loadCache is overridden
 * empty, so the base cache load never runs for these items.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.newgameproject.player.guns.GrenadeLauncher;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.player.guns.NuclearBlaster;
import com.taltavik.newgameproject.player.guns.PlasmaGun;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.player.guns.ShotGun5;
import com.taltavik.newgameproject.player.guns.Smg4;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.newgameproject.player.guns.WeaponX;
import com.taltavik.newgameproject.player.guns.WideGun;
import com.taltavik.platform.ArrayList;

public class GunAndMeleeItems extends Information {
	public float fireRateMultiplier;
	public float powerRating;

	public GunAndMeleeItems(String name, int category) {
		super(name, category);
	}

	public void populate(JsonValue superJson, int category, JsonValue libItem) {
		super.populate(superJson, category, libItem);
		// With premium unlocked, slot 1 takes slot 0 if it is zero, then slot 2; slots 0 and 2 are
		// then zeroed. For example, {500,0,0} becomes {0,500,0}.
		if (Game.premiumUnlocked) {
			if (buildCost.values[1] == 0)
				buildCost.values[1] = buildCost.values[0];
			if (buildCost.values[1] == 0)
				buildCost.values[1] = buildCost.values[2];

			buildCost.values[0] = 0;
			buildCost.values[2] = 0;
		}
		// Without "fireRate" the multiplier is 1, which leaves the rating unscaled.
		if (libItem.has("fireRate")) {
			fireRateMultiplier = Float.parseFloat(libItem.getString("fireRate"));
		} else
			fireRateMultiplier = 1f;

		// The return value is ignored; the call only refreshes powerRating.
		getDefaultLevel();
	}

	public void save() {
		// Sets elapsed to maxParts before the base save persists the item.
		this.elapsed = this.maxParts;
		super.save();
	}

	public void onClose() {
		unlock();
		save();
	}

	/**
	 * Category 8 locks only upgrade level 0; other categories lock levels 0 and 1.
	 */
	public boolean isLocked(int upgradeLevel) {
		if (category != 8) {
			if (upgradeLevel == 0 || upgradeLevel == 1) return true;
		} else {
			if (upgradeLevel == 0) return true;
		}
		return false;
	}

	public void onLoad() {
		special = false;
	}

	public void upgrade(int currencyType, String name) {
		super.upgrade(currencyType, name);
		getDefaultLevel();

	}

	/**
	 * Both branches return 100 for level 0 and 1 for every other level.
	 */
	public int getIncrement(int upgradeLevel) {
		if (category == 8) {
			if (upgradeLevel == 0) return 100;
		} else {
			if (upgradeLevel == 0) return 100;
		}
		return 1;
	}

	/**
	 * Category 8 multiplies parts 2 and 0; others use parts 4 and 0. Example: values "3" and "2.5"
	 * with a multiplier of 1.2 give 3*2.5*10*1.2 = 90. Non-numeric values throw.
	 */
	public int getDefaultLevel() {
		if (category == 8)
			powerRating = Float.parseFloat(getCurrentName(2)) * Float.parseFloat(getCurrentName(0)) * 10.0F * fireRateMultiplier;
		else
			powerRating = Float.parseFloat(getCurrentName(4)) * Float.parseFloat(getCurrentName(0)) * 10.0F * fireRateMultiplier;
		return (int) powerRating;
	}

	public void onReset() {
		special = true;
	}

	/**
	 * Category 8 defines parts 0 to 2 and the other categories parts 0 to 4; any other part falls
	 * through to 0.
	 */
	public float getMaxValue(int parts) {
		if (category == 8) {
			switch (parts) {
			case 0:
				return 20;

			case 1:
				return 50;

			case 2:
				return 300;
			}
		} else {
			switch (parts) {
			case 0:
				return 20;

			case 1:
				return 400;

			case 2:
				return 1;

			case 3:
				return 50;

			case 4:
				return 300;
			}
		}

		return 0;
	}

	public ArrayList getUpgradeList() {
		return InformationCenter.purchaseQueue;
	}

	public int getPurchaseState(int buyLevel, int currencyType, int category) {
		// Uses the item's own category instead of the one passed in.
		return super.getPurchaseState(buyLevel, currencyType, this.category);
	}

	public void loadCache() {
	}


	/**
	 * will create a gun based onits name
	 *
	 */
	public static Gun createGunByName(String name) {
		// Names match case-insensitively. Unlisted names, including "grenadeLauncher", return
		// null.
		Gun gun = null;
		if (name.equalsIgnoreCase("fireGun")) {
			gun = FireGun.fromSupplies(null);
		} else if (name.equalsIgnoreCase("hammerGun")) {
			gun = HammerGun.fromSupplies(null);
		} else if (name.equalsIgnoreCase("homingGun")) {
			gun = HomingGun.fromSupplies(null);
		} else if (name.equalsIgnoreCase("laserGun")) {
			gun = LaserGun.fromSupplies(null);
		} else if (name.equalsIgnoreCase("thunderGun")) {
			gun = ThunderGun.createGun(null);
		} else if (name.equalsIgnoreCase("machineGun5")) {
			gun = MachineGun5.fromSupplies(null);
		} else if (name.equalsIgnoreCase("rocketLauncher1")) {
			gun = (RocketLauncher1.createGun(null));
		} else if (name.equalsIgnoreCase("shotGun5")) {
			gun = ShotGun5.createGun(null);
		} else if (name.equalsIgnoreCase("smg4")) {
			gun = Smg4.createGun(null);
		} else if (name.equalsIgnoreCase("weaponX")) {
			gun = WeaponX.createGun(null);
		} else if (name.equalsIgnoreCase("wideGun")) {
			gun = WideGun.createGun(null);
		} else if (name.equalsIgnoreCase("plasmaGun")) {
			gun = PlasmaGun.createGun(null);
		} else if (name.equalsIgnoreCase("nuclearBlaster")) {
			gun = NuclearBlaster.createGun(null);
		}


		return gun;
	}

	/**
	 * Resets the base Gun and every listed subclass, including GrenadeLauncher, which
	 * createGunByName cannot build.
	 */
	public static void initAllGuns() {
		FireGun.resetState();
		GrenadeLauncher.resetState();
		Gun.resetState();
		HammerGun.resetState();
		HomingGun.resetState();
		LaserGun.resetState();
		ThunderGun.resetState();
		MachineGun5.resetState();
		PlasmaGun.resetState();
		NuclearBlaster.resetState();
		RocketLauncher1.resetState();
		ShotGun5.resetState();
		Smg4.resetState();
		WeaponX.resetState();
		WideGun.resetState();
	}


	/**
	 * create bullet objects and init bullet pools for a given gun
	 */
	public static void preloadBullets(String name) {

		// Names are matched case-insensitively; an unmatched name initialises no pool.
		if (name.equalsIgnoreCase("fireGun")) {
			Bullet.initFireStreamPool();
		} else if (name.equalsIgnoreCase("grenadeLauncher")) {
			Bullet.initPlayerGrenadePool();
		} else if (name.equalsIgnoreCase("hammerGun")) {
			Bullet.initHammerPool();
		} else if (name.equalsIgnoreCase("homingGun")) {
			Bullet.initHomingPool();
		} else if (name.equalsIgnoreCase("machineGun5")) {
			Bullet.initPlayerMachineGunPool();
		} else if (name.equalsIgnoreCase("rocketLauncher1")) {
			Bullet.initRocketPool();
		} else if (name.equalsIgnoreCase("shotGun5")) {
			Bullet.initShotGunPool();
		} else if (name.equalsIgnoreCase("smg4")) {
			// smg4 shares the player machine-gun pool with machineGun5.
			Bullet.initPlayerMachineGunPool();
		} else if (name.equalsIgnoreCase("weaponX")) {
			Bullet.initWeaponXPool();
		} else if (name.equalsIgnoreCase("wideGun")) {
			Bullet.initWideGunPool();
		} else if (name.equalsIgnoreCase("plasmaGun")) {
			Bullet.initPlasmaGunPool();
		} else if (name.equalsIgnoreCase("laserGun")) {
			Bullet.initLaserPool();
		} else if (name.equalsIgnoreCase("thunderGun")) {
			// thunderGun reuses the laser pool that laserGun sets up.
			Bullet.initLaserPool();
		} else if (name.equalsIgnoreCase("nuclearBlaster")) {
			Bullet.initNuclearBlasterPool();
		}
	}

}

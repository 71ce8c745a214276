/*
 * Connects the shop to the billing extension. initProducts fills two static maps: productIds maps
 * game pack ids to store ids, and storeIdToProduct maps store ids back to game item ids. It must
 * run before getIapIds, requestPurchase or IapListener's restore path reads them. requestPurchase
 * and buyWithListener each start a background thread that calls the IAP purchase method, consumes
 * a returned purchase where needed and reports it, so the caller returns at once. requestPurchase
 * reports through PaymentManager with the billing response code, while buyWithListener calls the
 * given listener with the product id.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.IAPPurchaseListener;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager
{
	/**
	 * Maps a game pack id to the store product id sent to billing; initProducts fills only the
	 * five GoldPack entries.
	 */
	public static DictionaryKeyValue productIds;
	/**
	 * Maps a store id back to a game item id; the restore path reads it to unlock a pending
	 * purchase by its store id.
	 */
	public static DictionaryKeyValue storeIdToProduct;

	/**
	 * Returns the store ids held as values of productIds, in the map's value order; initProducts
	 * must have built productIds first.
	 */
	public static String[] getIapIds()
	{
		Object[] productIds = IAPManager.productIds.values();
		String[] iapIds = new String[productIds.length];
		for (int i = 0; i < iapIds.length; i++)
		{
			iapIds[i] = (String) productIds[i];
			Debug.logInfo("IAP=> getIapIds " + iapIds[i]);
		}
		return iapIds;
	}

	/**
	 * Each call builds both maps anew, dropping whatever they held before.
	 */
	public static void initProducts()
	{
		productIds = new DictionaryKeyValue();
		storeIdToProduct =new DictionaryKeyValue();
		productIds.put("GoldPack1", "goldpack1");
		productIds.put("GoldPack2", "goldpack2");
		productIds.put("GoldPack3", "goldpack3");
		productIds.put("GoldPack4", "goldpack4");
		productIds.put("GoldPack5", "goldpack5");

		// Game.loadingComplete decides which store ids the first six packs answer to: the _india
		// ids when it is set, the plain ids otherwise. The entries after this block are registered
		// in both cases.
		if (Game.loadingComplete) {
			storeIdToProduct.put("cash_pack_1_india", "CashPack1");
			storeIdToProduct.put("cash_pack_2_india", "CashPack2");
			storeIdToProduct.put("gold_pack_1_india", "GoldPack1");
			storeIdToProduct.put("gold_pack_2_india", "GoldPack2");
			storeIdToProduct.put("dailypackcash1_india", "dailyPackCash1");
			storeIdToProduct.put("dailypackgold1_india", "dailyPackGold1");
		} else {
			storeIdToProduct.put("cash_pack_1", "CashPack1");
			storeIdToProduct.put("cash_pack_2", "CashPack2");
			storeIdToProduct.put("goldpack1", "GoldPack1");
			storeIdToProduct.put("goldpack2", "GoldPack2");
			storeIdToProduct.put("dailypackcash1", "dailyPackCash1");
			storeIdToProduct.put("dailypackgold1", "dailyPackGold1");
		}

		storeIdToProduct.put("supplypack", "supplyPack");
		storeIdToProduct.put("cash_pack_3", "CashPack3");
		storeIdToProduct.put("cash_pack_4", "CashPack4");
		storeIdToProduct.put("cash_pack_5", "CashPack5");

		storeIdToProduct.put("cash_pack_7", "CashPack7");
		storeIdToProduct.put("goldpack3", "GoldPack3");
		storeIdToProduct.put("goldpack4", "GoldPack4");
		storeIdToProduct.put("goldpack5", "GoldPack5");
		storeIdToProduct.put("gold_pack_7", "GoldPack7");
		storeIdToProduct.put("double_jump", "doubleJump");
		storeIdToProduct.put("ninja_jump", "ninjaJump");
		storeIdToProduct.put("double_cash", "doubleCash");
		storeIdToProduct.put("double_damage", "doubleDamage");
		storeIdToProduct.put("remove_ads", "removeAds");
		storeIdToProduct.put("firegun", "fireGun");
		storeIdToProduct.put("grenadelauncher", "grenadeLauncher");
		storeIdToProduct.put("hammergun", "hammerGun");
		storeIdToProduct.put("hominggun", "homingGun");
		storeIdToProduct.put("lasergun", "laserGun");
		storeIdToProduct.put("machinegun5", "machineGun5");
		storeIdToProduct.put("rocketlauncher1", "rocketLauncher1");
		storeIdToProduct.put("shotgun5", "shotGun5");
		storeIdToProduct.put("weaponx", "weaponX");
		storeIdToProduct.put("widegun", "wideGun");
		storeIdToProduct.put("smg4", "smg4");
		storeIdToProduct.put("plasmagun", "plasmaGun");
		storeIdToProduct.put("bat", "bat");
		storeIdToProduct.put("crowbar", "crowbar");
		storeIdToProduct.put("karambit", "karambit");
		storeIdToProduct.put("machete", "machete");
		storeIdToProduct.put("sword", "sword");
		storeIdToProduct.put("starterpack70", "pack70PercentOff");
		storeIdToProduct.put("starterpack70india", "pack70PercentOffIndia");

		storeIdToProduct.put("cashsupplypack", "cashComboPack");
		storeIdToProduct.put("goldsupplypack", "goldComboPack");
		storeIdToProduct.put("ultrapack", "ultraPackSticker");
		storeIdToProduct.put("killerpack", "killerPackSticker");
		storeIdToProduct.put("destructionpack", "destructionPack");
		storeIdToProduct.put("hunterpack", "hunterPack");

		storeIdToProduct.put("smallcashpack", "smallPack");
		storeIdToProduct.put("smallgoldpack", "smallPack");
		storeIdToProduct.put("smallcashpack", "smallPack");
		storeIdToProduct.put("smallgoldpack", "smallPackGold");
		storeIdToProduct.put("supersaver", "superSaverPack");
		storeIdToProduct.put("supersaverindia", "superSaverPackIndia");
		storeIdToProduct.put("championspacks", "championsPacks");
		storeIdToProduct.put("hunterpackindia", "hunterPackIndia");
		storeIdToProduct.put("bigsaverpack", "bigSaverPack");

		storeIdToProduct.put("survivalpack", "survivalPack");
		storeIdToProduct.put("hammerpack", "hammerPack");
		storeIdToProduct.put("utility", "utility");
		storeIdToProduct.put("alien", "alien");
		storeIdToProduct.put("cashsupply", "cashSupply");
		storeIdToProduct.put("goldsupply", "goldSupply");

		storeIdToProduct.put("golddailydeals1", "goldDailyDeal1");
		storeIdToProduct.put("golddailydeals2", "goldDailyDeal2");
		storeIdToProduct.put("goldcashdailydeal", "goldCashDailyDeal1");
		storeIdToProduct.put("cashdailydeals1", "cashDailyDeal1");
		storeIdToProduct.put("cashdailydeals2", "cashDailyDeal2");
		storeIdToProduct.put("utilitydailydeal", "utilityDailyDeal1");

		storeIdToProduct.put("goldweeklydeals1", "weekGoldDeal");
		storeIdToProduct.put("goldcashweeklydeal", "weekGoldCashDeal");
		storeIdToProduct.put("cashweeklydeals1", "weekCashDeal");
		storeIdToProduct.put("utilityweeklydeal", "weekgoldUtilityDeal");

	}

	public static boolean hasRemovedAds()
	{
		// With no stored REMOVE_ADS value the default "false" is parsed, so the method returns
		// false.
		return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
	}

	public static void requestPurchase(PaymentInformation paymentInfo, String productId)
	{
		// In top-level debug no billing call is made, and PaymentManager is told at once with the
		// fixed response code 101.
		if (Debug.topLevelDebug == true)
		{
			PaymentManager.notifyListener(paymentInfo, 101);
			return;
		}

		// The game item id in paymentInfo is turned into the store id through productIds.
		String storeProductId = (String) productIds.get(paymentInfo.productId);
		Debug.logWithLevel("IAP request made : " + storeProductId, (short) 1);
		try
		{
			// The purchase runs on its own thread, so requestPurchase returns before billing
			// responds.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						try
						{
							// Sends the store id, whether the item is already owned and its parsed
							// shop options along with the request.
							PendingIAPInfo pendingInfo = new PendingIAPInfo(storeProductId, InformationCenter.isOwned(paymentInfo.productId), InformationCenter.parseProductOptions(paymentInfo));
							IAPPurchaseResponse response = IAP.purchaseProduct(storeProductId, pendingInfo, false);
							// a purchase the player cancelled has no response; billing told the player already
							if (response == null)
								return;
							IAPPurchase purchase = response.purchase;
							int purchaseResponse = response.responseCode;
							Debug.logInfo(" IAPResponse = " + purchaseResponse);

							// A response is consumed and reported only when it carries a purchase;
							// a response code with no purchase is only logged.
							if (purchase != null)
							{
								paymentInfo.setPurchase(purchase);
								// The purchase is consumed before PaymentManager is notified.
								IAP.consumePurchase(purchase);
								PaymentManager.notifyListener(paymentInfo, purchaseResponse);
							}
							// Reports are flushed after any attempt that gets a response, and
							// again in the catch below, so a failed attempt also flushes.
							PlatformService.flushReports();
                        }
                        catch (Exception e1)
                        {
							PlatformService.flushReports();
                            e1.printStackTrace();
                        }
                    } catch (Throwable e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }).start();
			// This runs right after the thread starts, not after the purchase completes.
			PlatformService.setWindowSize(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        } catch (Exception e)
        {
            e.printStackTrace();
        } catch (Error e)
		{
			e.printStackTrace();
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Unlike requestPurchase, this takes the store id directly and bypasses productIds and
	 * PaymentManager.
	 */
	public static void buyWithListener(String productId, IAPPurchaseListener listener, boolean consumable)
	{
		// On desktop no billing runs, and the listener is granted the product immediately.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop)
		{
			if (listener != null) listener.onPurchase(productId);
			return;
		}

		try
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						try
						{
							// consumable is passed to billing, and it also decides below whether
							// the purchase is consumed.
							IAPPurchaseResponse response  = IAP.purchaseProductWithFlags(productId, consumable, true);
							// a purchase the player cancelled has no response; billing told the player already
							if (response == null)
								return;
							IAPPurchase purchase = response.purchase;
							Debug.logInfo(" IAPResponse = " + response.responseCode);
							// The listener hears only of purchases that came back; an attempt with
							// no purchase leaves it uncalled.
							if (purchase!=null) {
								if(consumable){
									IAP.consumePurchase(purchase);
								}

								listener.onPurchase(productId);
								PlatformService.flushReports();

                            }
                        } catch (Exception e1)
                        {
                            e1.printStackTrace();
                        }
                    } catch (Throwable e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }).start();
		} catch (Throwable e1)
		{
			e1.printStackTrace();
		}
	}
}

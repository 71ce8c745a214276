/*
 * Receives the billing extension's callbacks through one shared instance. registerListener
 * installs it both for pending purchases and for purchase updates. When billing reports that owned
 * purchases were queried, it marks billing ready and asks for pending purchases to be restored.
 * Restored purchases are granted on a background thread: ads are removed, the matching shop item
 * is unlocked, the pending entry is cleared, and the purchase is either consumed or its store id
 * is marked in Storage.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.PurchaseUpdatesFinishedListener;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class IapListener implements IAP.PendingPurchases, PurchaseUpdatesFinishedListener
{

	public static IapListener instance;

	public IapListener()
	{

	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static IapListener getInstance()
	{
		return instance == null ? (instance = new IapListener()) : instance;
	}

	public static void registerListener()
	{
		IAP.setPendingPurchases(getInstance());
		IAP.purchaseUpdatesListener = getInstance();
	}

	/**
	 * Billing has queried the owned purchases: IAP is ready, and the purchases left pending by an earlier run are handed
	 * over again.
	 */
	@Override
	public void onPurchaseUpdatesFinished(boolean success)
	{
		IAP.onBillingReady();
		IAP.restorePendingPurchases();
	}

	/**
	 * The map is keyed by store id with PendingIAPInfo values; entries with no extras are skipped
	 * and left untouched.
	 */
	@Override
	public void onPurchasesRestored(final DictionaryKeyValueTyped purchases)
	{
		new Thread(new Runnable()
		{
			public void run()
			{

				// One try covers the whole loop, so an exception on one entry stops the remaining
				// entries from being granted in this pass.
				try
				{
					Object[] pids = purchases.keys();
					for (int i = 0; i < pids.length; i++)
					{
						PendingIAPInfo info = (PendingIAPInfo) purchases.get((String) pids[i]);
						if (info.extras != null && info.extras.size() > 0)
						{
							Game.removeAds();

							// The store id is mapped back to the game item through
							// IAPManager.storeIdToProduct, so initProducts must have run first.
							InformationCenter.unlockItem((String) IAPManager.storeIdToProduct.get(info.productId));
							IAP.removePendingPurchase(info.purchase.productId);
							// Purchases marked retry are consumed; all others are recorded in
							// Storage with "true" under their store id.
							if (info.retry)
								IAP.consumePurchase(info.purchase);
							else
								Storage.putString(info.productId, "true");

							// The success dialog appears only outside gameplay, keyed by a hash of
							// the purchase tag name.
							if (!(GameManager.currentView instanceof ViewGameplay)) {
								PlatformService.showOkDialog(PlatformService.hashString(info.purchase.tagName), "Success", "Your Purchase of " + info.purchase.tagName + " is Complete, If Rewards are not received, re-purchase the same pack again to automatically get the rewards without paying");
							}
							System.out.println("Pending Purchase Complete ... " + info.productId);
						}
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
}

/*
 * Drives in-app purchases through the Play Billing library's Purchase and SkuDetails types. Calls
 * are made to billing-client methods, and the calling thread then polls the shared fields
 * querying, purchaseFlag, responseCode and consumeResponseCode until a callback updates them.
 * startBillingConnection must run first, because it creates billingClient; its setup callback
 * reloads existing purchases into purchasesBySku. purchaseProduct, consumePurchase and the
 * SKU-detail queries then block on those flags. A pending-SKU list is kept as one string of
 * "sku:millis" entries joined by "|", with the literal "null" meaning empty; entries are pruned
 * once they are older than pendingExpiryMillis.
 */
package com.taltavik.riextensions.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import e.a.a.a.a_2;
import e.a.a.a.b;
import e.a.a.a.c_2;
import e.a.a.a.e_2;
import e.a.a.a.f_2;
import e.a.a.a.h;
import e.a.a.a.i;
import e.a.a.a.j;
import e.a.a.a.m;
import e.a.a.a.n;
import e.a.a.a.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements m so that its a(h, List<Purchase>) callback, passed to the client builder in
 * startBillingConnection, receives purchase results and sets the flags that purchaseProduct waits
 * on.
 */
public class IapImpl implements m {

	public static String lastError = null;
	public Activity activity;
	/**
	 * Shared instance, created lazily by getInstance and dropped by clearInstance.
	 */
	public static IapImpl instance = null;
	/**
	 * Null before startBillingConnection runs and again after endConnection.
	 */
	public c_2 billingClient;

	/**
	 * A new setup or reconnect thread is started only when this one is null or has finished, so
	 * the callbacks never start a second one while one is alive.
	 */
	public static Thread billingThread;
	/**
	 * querySkuDetails sets this before each request and waits for it to be false both before and
	 * after; the details listener clears it, so only one detail query is in flight at a time.
	 */
	public boolean querying = false;
	/**
	 * Cleared at the start of purchaseProduct and set in every branch of callback a, including its
	 * exception handler; purchaseProduct loops until it is true.
	 */
	public boolean purchaseFlag = false;
	/**
	 * Holds the raw code of the last billing result, or 111 when a pending SKU completes, or 105
	 * while a consume is in flight; it is read through to_result_code.
	 */
	public int responseCode = -1;
	/**
	 * -1 means a consume is still waiting; the consume listener replaces it with the result code.
	 */
	public int consumeResponseCode = -1;
	/**
	 * Purchases keyed by the first SKU of each Purchase; processPurchases fills it and
	 * queryExistingPurchases clears it first.
	 */
	public DictionaryKeyValue purchasesBySku = new DictionaryKeyValue();
	public IAP.PendingPurchases pendingPurchases;
	// pending SKUs older than 12 hours are dropped
	public static final Long pendingExpiryMillis = (long) (43200000);

	public IapImpl() {
		lastError = null;
	}

	/**
	 * Drops the current instance's Activity reference before forgetting the instance, so the next
	 * getInstance builds a fresh object with a null billingClient.
	 */
	public static void clearInstance() {
		if(instance!=null){
			instance.activity = null;
		}
		instance = null;
	}

	public static Thread getBillingThread() {
		return billingThread;
	}

	public static Thread setBillingThread(Thread thread) {
		billingThread = thread;
		return thread;
	}

	public static void log(String message) {
		logMessage(message);
	}

	/**
	 * Static helpers that take the instance explicitly; the anonymous listeners below call them
	 * with IapImpl.this. The setters return the value they set.
	 */
	public static void refreshPurchases(IapImpl iapImpl) {
		iapImpl.queryExistingPurchases();
	}

	public static c_2 getBillingClient(IapImpl iapImpl) {
		return iapImpl.billingClient;
	}

	public static int setConsumeResponseCode(IapImpl iapImpl, int responseCode) {
		iapImpl.consumeResponseCode = responseCode;
		return responseCode;
	}

	public static int setResponseCode(IapImpl iapImpl, int responseCode) {
		iapImpl.responseCode = responseCode;
		return responseCode;
	}

	public static boolean setQuerying(IapImpl iapImpl, boolean isQuerying) {
		iapImpl.querying = isQuerying;
		return isQuerying;
	}

	public static IAPPurchase getPurchase(IapImpl iapImpl, String sku) {
		return iapImpl.findCachedPurchase(sku);
	}

	public static String getSkuPrice(IapImpl iapImpl, String sku) {
		return iapImpl.querySkuPrice(sku);
	}

	public static IAP.PendingPurchases getPendingPurchasesOf(IapImpl iapImpl) {
		return iapImpl.pendingPurchases;
	}

	/**
	 * Every log line gets the "IAB >> " prefix before it is passed to Debug.b.
	 */
	public static void logMessage(String message) {
		Debug.b("IAB >> " + message);
	}

	public static IapImpl getInstance() {
		if (instance == null) {
			instance = new IapImpl();
		}
		return instance;
	}

	/**
	 * When the list is non-null, each SkuDetails is passed to value.g under its e() string, and
	 * querying is then cleared, which releases the second wait loop in querySkuDetails.
	 */
	public final o createSkuDetailsListener(final DictionaryKeyValue value) {
		return new o() {

			@Override
			public void a(h billingResult, List<SkuDetails> list) {
				if (list != null) {
					for (SkuDetails skuDetail : list) {
						value.g(skuDetail.e(), skuDetail);
					}
					setQuerying(IapImpl.this, false);
				}
			}
		};
	}

	/**
	 * Blocks on a "subs" detail query, then returns an array whose indexes match strArr; SKUs
	 * without details stay null. For example, ["a","b"] with details only for "b" yields [null,
	 * product b]. Each product carries the cached purchase for its SKU, if any.
	 */
	public IAPProduct[] getSubsProducts(String[] strArr) {
		SkuDetails skuDetails;
		DictionaryKeyValue productDetail = querySkuDetails(strArr, "subs");
		IAPProduct[] products = new IAPProduct[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			if ((skuDetails = (SkuDetails) productDetail.c(strArr[i])) != null) {
				logMessage("product iad: " + skuDetails.toString());
				String id = skuDetails.e();
				String description = skuDetails.b();
				String price = skuDetails.d();
				String CurrencyCode = skuDetails.a();
				String title = skuDetails.f();
				IAPPurchase iAPPurchase = findCachedPurchase(strArr[i]);
				String b_priceStr = skuDetails.g();
				double b_priceAmount = skuDetails.c();
				IAPProduct IAPProduct = new IAPProduct(title, id, CurrencyCode, description, price, iAPPurchase, b_priceStr, b_priceAmount);
				products[i] = IAPProduct;
			}
		}
		return products;
	}

	/**
	 * The Activity comes from ExtensionManager.h, and the client is built with this object as the
	 * callback receiver. The h call receives a listener whose two callbacks start worker threads.
	 * Expired pending entries are pruned at once, without waiting for setup to finish.
	 */
	public void startBillingConnection() {
		activity = (Activity) ExtensionManager.h;
		c_2.a_2 clientBuilder = c_2.e(activity);
		clientBuilder.b();
		clientBuilder.c(this);
		billingClient = clientBuilder.a();
		billingClient.h(new e_2() {
			@Override
			public void a(@NonNull h billingResult) {
				// Does nothing when IAP.b is true; otherwise the work runs on billingThread, but
				// only if no such thread is alive.
				if (IAP.b) {
					return;
				}
				if (getBillingThread() == null || !getBillingThread().isAlive()) {
					try {
						setBillingThread(new Thread(new Runnable() {
							@Override
							public void run() {
								int responseCode = billingResult.b();
								log("onBillingSetupFinished: " + responseCode + " " + billingResult.a());
								// Both outcomes go on to reload purchases and call IAP.a; no retry
								// happens here despite the log text.
								if (responseCode == 0) {
									log("onBillingSetupFinished: Successful");
								} else {
									log("onBillingSetupFinished: Failed Retrying");
								}
								refreshPurchases(IapImpl.this);
								IAP.a();
							}
						}));
						getBillingThread().start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				try {
					if (!IAP.b) {
						if (getBillingThread() == null || !getBillingThread().isAlive()) {
							// Captures the listener itself, because inside the Runnable `this`
							// would refer to the Runnable; reconnecting with the same listener
							// makes a later success rerun the setup callback above.
							final e_2 listener = this;
							setBillingThread(new Thread(new Runnable() {
								@Override
								public void run() {
									log("onBillingServiceDisconnected: Retrying");
									if (getBillingClient(IapImpl.this) != null) {
										getBillingClient(IapImpl.this).h(listener);
									}
								}
							}));
							getBillingThread().start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cleanExpiredPendingPurchases();
	}

	/**
	 * Prunes expired entries first, then scans each unexpired "sku:millis" entry for a
	 * case-insensitive match on the SKU part. With the stored value "gems:1000|coins:5000" and a
	 * current time of 20000, the name "COINS" returns true. Any exception, such as a non-numeric
	 * timestamp, gives false.
	 */
	public boolean isSkuPending(String name) {
		try {
			cleanExpiredPendingPurchases();
			String pendingSkus = Storage.b("pendingPurchasesSku", "null");
			logMessage("pending SKUs are" + pendingSkus);
			if (!pendingSkus.equalsIgnoreCase("null")) {
				for (String sku : pendingSkus.split("\\|")) {
					String[] chunk = sku.split(":");
					if (chunk.length > 1) {
						long time = Long.parseLong(chunk[1]);
						if (time + pendingExpiryMillis > System.currentTimeMillis()) {
							if (chunk[0].equalsIgnoreCase(name)) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public final void trackPurchaseAnalytics(String sku) {
		// The work runs inside a Runnable given to AnalyticsManager.n. In-app details are tried
		// first; only when they are missing does it fall back to subscriptions, and in that case
		// appsFlyerEvent stays null.
		AnalyticsManager.n(new Runnable() {
			@Override
			public void run() {
				IAPProduct[] products = getInAppProducts(new String[]{sku});
				String appsFlyerEvent = null;
				if(products == null || products.length == 0 || products[0] == null) {
					products = getSubsProducts(new String[]{sku});
				}else{
					appsFlyerEvent = "ri_iap_only_finished";
				}
				if(products != null && products.length > 0){
					IAPProduct product = products[0];
					// The price string is converted by Utility.r0. The same fields then go to
					// IAP.p together with the event name, and to AnalyticsManager.o with a
					// quantity of 1.
					double productPrice = Utility.r0(product.d);
					DictionaryKeyValue appsFlyerInfo = new DictionaryKeyValue();
					appsFlyerInfo.g("productName", product.a);
					appsFlyerInfo.g("productId", product.b);
					appsFlyerInfo.g("productPrice", productPrice);
					appsFlyerInfo.g("productTransactionId", product.f.a);
					appsFlyerInfo.g("currencyCode", product.e);
					appsFlyerInfo.g("countryCode", ExtensionManager.z);
					IAP.p(appsFlyerInfo, appsFlyerEvent);

					DictionaryKeyValue purchaseInfo = new DictionaryKeyValue();
					purchaseInfo.g("currencyCode", product.e);
					AnalyticsManager.o(
							product.a,
							product.b,
							1,
							productPrice,
							product.e,
							product.f.a,
							purchaseInfo
					);
				}
			}
		});
	}

	/**
	 * Once the reference is nulled, any later billing call needs startBillingConnection to run
	 * again.
	 */
	public void endConnection() {
		if (billingClient != null) {
			billingClient.c();
		}
		billingClient = null;
	}

	/**
	 * A null list does nothing. Each non-null Purchase is wrapped and cached under its first SKU,
	 * so a later purchase with the same first SKU replaces an earlier one. Purchases whose e() is
	 * 1 are also sent to acknowledgePurchase.
	 */
	public final void processPurchases(List<Purchase> list) {

		if (list != null) {
			for (Purchase purchase : list) {
				IAPPurchase iAPPurchase = null;
				if (purchase != null) {
					// The Purchase itself is the eighth argument; purchaseProduct reads it back
					// through the wrapper's h field.
					iAPPurchase = new IAPPurchase(
							purchase.b(),
							purchase.i().get(0),
							purchase.f(),
							purchase.e(),
							purchase.a(),
							purchase.g(),
							purchase.c(),
							purchase,
							purchase.h(),
							purchase.d()
					);
					if (purchase.e() == 1)
						acknowledgePurchase(purchase);
				}
				if (iAPPurchase != null) {
					purchasesBySku.g(purchase.i().get(0), iAPPurchase);
				}
			}
		}
	}

	/**
	 * Blocking purchase flow. It resets the flag and code, then queries details of the given type;
	 * if the SKU is missing, it returns null without launching anything or showing a message.
	 * Otherwise it launches through billingClient.d, waits for callback a, reads the cached
	 * purchase and branches on the mapped result code.
	 */
	public IAPPurchase purchaseProduct(String sku, String skuName, String type, boolean sendAnalyticsEvent) {
		IAPPurchase iAPPurchase = null;

		try {
			logMessage("Setting Flag for  purchase " + sku);

			purchaseFlag = false;
			responseCode = -1;
			Purchase purchase = null;
			// stays true when the item was already owned rather than freshly bought
			boolean trackPurchaseResult = true;
			DictionaryKeyValue productDetail = querySkuDetails(new String[]{sku}, type);
			if (productDetail.b(sku)) {

				f_2
						.a_2 newBuilder = f_2.b();
				newBuilder
						.b(
								(SkuDetails) productDetail.c(
										sku
								)
						);
				f_2 build = newBuilder.a();

				billingClient.d(activity, build);

				// Calls Utility.G0(1000) repeatedly until callback a sets purchaseFlag.
				while (!purchaseFlag) {
					Utility.G0(1000);
				}
				iAPPurchase = findCachedPurchase(sku);
				if (iAPPurchase != null && iAPPurchase.h != null) {
					purchase = (Purchase) iAPPurchase.h;
				}
				int resultCode = getResultCode();
				// 111 means callback a completed a pending SKU and has already notified the
				// listener on its own thread, so the cached purchase is returned without dialogs
				// or the IapUtil.e check.
				if (resultCode == 111) {
					return findCachedPurchase(sku);
				}
				// 101 goes on to check the purchase's e() value; 103 with a purchase goes straight
				// to validation; 102 reports a cancellation and passes the SKU to IapUtil.c; every
				// other code, such as 104 or 105, fails.
				switch (resultCode) {
					case 103:
						if (purchase != null) {
							break;
						}
						// no purchase details: handled like a plain result below
					case 101:
						if (purchase == null) {

							// Purchase Failed
							IAP.t(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
							return null;
						}

						// e() value 2 records every SKU of the purchase as pending and returns
						// null; 1 continues to validation with trackPurchaseResult false; 0 and
						// any other value fail.
						switch (purchase.e()) {
							case 0:
								// Purchase Failed
								IAP.t(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
								return null;
							case 2:
								for (int i = 0; i < purchase.i().size(); i++) {
									addPendingSku(purchase.i().get(i));
								}
								// Purchase Pending
								IAP.t(9999, "Pending", "Purchase pending. Waiting for verification.", new String[]{"Ok"}, null, null);
								return null;
							case 1:
								trackPurchaseResult = false;
								break;
							default:
								// Purchase Failed
								IAP.t(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
								return null;
						}

						break;
					case 102:

						IAP.t(9999, "Failed", "Purchase cancelled.", new String[]{"Ok"}, null, null);
						IapUtil.c(sku);
						return null;

					default:
						// Purchase Failed
						IAP.t(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
						return null;
				}

				// Exceptions from this analytics call are ignored, so they cannot prevent the
				// purchase from being returned.
				try{
					if (purchase != null){
						AppsFlyerAnalytics.h(
								purchase.i().get(0),
								purchase.h(),
								purchase.c());
					}

				}catch (Exception ignored){

				}

				// When IapUtil.e accepts the purchase it is returned; dialogs appear only if
				// sendAnalyticsEvent is true. The already-owned path also calls IapUtil.d(false)
				// and removes the SKU's pending entry. On rejection, responseCode is reset to -1.
				if (IapUtil.e(iAPPurchase, type)) {

					if(trackPurchaseResult){
						IapUtil.d(false);
						getInstance().removePendingPurchase(sku);
						if (sendAnalyticsEvent) {
							IAP.t(9999, "Success", "You have already purchased this item.", new String[]{"Ok"}, null, null);
						}
					}else if (sendAnalyticsEvent) {
						IAP.t(9999, "Success", "Purchase Successful, Thank you!", new String[]{"Ok"}, null, null);
					}
					return iAPPurchase;
				} else {
					IAP.t(9999, "Failed", "Purchase Failed, if this is an error, please contact us at support@studio.example", new String[]{"Ok"}, null, null);
					this.responseCode = -1;
					return null;
				}

			}
		} catch (Exception e) {
			// Any exception is logged through Utility.y0, and the method falls through to return
			// null.
			e.printStackTrace();
			Utility.y0("IAP->purchaseProduct", e);
		}
		return null;
	}

	/**
	 * Rebuilds the pending string, keeping only entries that have a timestamp and are not yet
	 * expired. For "a:100|b|c:T", where T is recent, the result is "c:T": "a:100" has expired and
	 * "b" has no ":". An empty result is written as "null". A parse failure aborts before anything
	 * is written, leaving the stored value unchanged.
	 */
	public final void cleanExpiredPendingPurchases(){
		try {
			String pendingSkus = Storage.b("pendingPurchasesSku", "null");
			StringBuilder finalString = new StringBuilder();
			if (!pendingSkus.equalsIgnoreCase("null")) {
				for (String sku: pendingSkus.split("\\|")) {
					String[] chunk = sku.split(":");
					if (chunk.length > 1) {
						long time = Long.parseLong(chunk[1]);
						if (time + pendingExpiryMillis > System.currentTimeMillis()) {
							finalString.append(sku).append("|");
						}
					}
				}
				if(finalString.length() == 0){
					Storage.d("pendingPurchasesSku", "null");
				}else{
					// Strips the trailing "|" left by the last append.
					Storage.d("pendingPurchasesSku", finalString.toString().substring(0,finalString.toString().length()-1));
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Drops every entry whose SKU part matches case-insensitively, whatever its timestamp, and
	 * keeps all other entries unchanged.
	 */
	public final void removePendingPurchase(String productSku){
		try {
			String pendingSkus = Storage.b("pendingPurchasesSku", "null");
			StringBuilder finalString = new StringBuilder();
			if (!pendingSkus.equalsIgnoreCase("null")) {
				for (String sku: pendingSkus.split("\\|")) {
					String[] chunk = sku.split(":");
					if (!chunk[0].equalsIgnoreCase(productSku)) {
						finalString.append(sku).append("|");
					}
				}
				if(finalString.length() == 0){
					Storage.d("pendingPurchasesSku", "null");
				}else{
					Storage.d("pendingPurchasesSku", finalString.toString().substring(0,finalString.toString().length()-1));
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Null is ignored, so once a listener is set it cannot be cleared through this method.
	 */
	public void setPendingPurchases(IAP.PendingPurchases obj) {
		if (obj != null) {
			this.pendingPurchases = obj;
		}
	}

	/**
	 * Records the raw code, caches the purchases (and acknowledges those whose e() is 1), then
	 * looks only at the first purchase. For a pending SKU, the listener is notified only when e()
	 * is 1. For a SKU that is not pending, analytics run whatever the e() value. With no purchase,
	 * code 6 triggers the listener's b(null, null, null). purchaseFlag is set on every path.
	 */
	@Override
	public void a(@NonNull h billingResult, @Nullable List<Purchase> list) {
		try {
			logMessage("on PurchaseUpdated called...");
			responseCode = billingResult.b();
			processPurchases(list);
			Purchase p_purchase = null;
			if (list != null && list.size() > 0) {
				logMessage("on PurchaseUpdated" + ((String) list.get(0).i().get(0)));
				p_purchase = list.get(0);
			}
			if (responseCode != 0) {
			}

			if (p_purchase != null) {
				final String sku = p_purchase.i().get(0);
				logMessage("checking pending status for sku " + sku);
				if (isSkuPending(sku)) {
					if (pendingPurchases != null && p_purchase.e() == 1) {
						// to_result_code passes 111 through unchanged, so purchaseProduct's
						// getResultCode sees 111 and returns the cached purchase.
						responseCode = 111;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									try {
										// Waits one second before notifying.
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									// If DynamicIAPManager.r holds this SKU, each matching key's
									// product gets the purchase through y. Otherwise the pending
									// listener's a receives the SKU, querySkuPrice's value and the
									// cached purchase.
									if (DynamicIAPManager.r != null && DynamicIAPManager.r.c(sku) != null) {
										Object[] productStringIDs = DynamicIAPManager.r.e();
										for (int i = 0; i < productStringIDs.length; i++) {
											if (productStringIDs[i].equals(sku)) {
												((DynamicIAPProduct) DynamicIAPManager.r.c(productStringIDs[i])).y(getPurchase(IapImpl.this, sku));
											}
										}
									} else {
										getPendingPurchasesOf(IapImpl.this).a(sku, getSkuPrice(IapImpl.this, sku), getPurchase(IapImpl.this, sku));
									}
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}).start();
					}
					if (p_purchase.e() == 1) {
						trackPurchaseAnalytics(sku);
						removePendingPurchase(sku);
					}
					purchaseFlag = true;
					logMessage("Skipped Setting Flag for pending purchase " + sku);
				} else {
					logMessage("Resetting Flag for valid purchase " + sku);
					purchaseFlag = true;
					trackPurchaseAnalytics(sku);
				}
			} else {
				logMessage("Resetting Flag for error purchase ");
				purchaseFlag = true;
				if (pendingPurchases != null && responseCode == 6) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getPendingPurchasesOf(IapImpl.this).b(null, null, null);
						}
					}).start();
				}
			}
		} catch (Exception e3) {
			// Setting the flag here too keeps purchaseProduct from waiting forever after an
			// exception.
			purchaseFlag = true;
			logMessage("onPurchasesUpdated: " + e3);
			e3.printStackTrace();
		}
	}

	/**
	 * Only purchases whose e() is 1 and whose j() is false are sent, using their g() value for the
	 * parameters. The result listener ignores the outcome and exceptions are swallowed, so a
	 * failure leaves no trace.
	 */
	public final void acknowledgePurchase(Purchase purchase) {
		try {
			b listener = new b() {
				@Override
				public void a(@NonNull h billingResult) {
				}
			};
			if (purchase.e() == 1 && !purchase.j()) {
				a_2.a_3 ackBuilder = a_2.b();
				ackBuilder.b(purchase.g());
				a_2 ackParams = ackBuilder.a();
				billingClient.a(
						ackParams,
						listener
				);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds an entry stamped with the current time: stored "null" plus "gems" at 5000 gives
	 * "gems:5000", and then "coins" at 6000 gives "gems:5000|coins:6000". Unlike the other pending
	 * helpers, exceptions here are not caught.
	 */
	public final void addPendingSku(String name) {
		logMessage("adding to pending SKU " + name);
		String pendingSkus = Storage.b("pendingPurchasesSku", "null");
		if (!pendingSkus.equalsIgnoreCase("null")) {
			if (!Arrays.asList(pendingSkus.split("\\|")).contains(name)) {
				pendingSkus = pendingSkus + "|" + name + ":" + System.currentTimeMillis();
			}
		} else {
			pendingSkus = name + ":" + System.currentTimeMillis();
		}
		Storage.d("pendingPurchasesSku", pendingSkus);
	}

	/**
	 * Calls a() on the existing dictionary, or creates a new one if the field is null.
	 */
	public final void resetPurchaseCache() {
		DictionaryKeyValue dictionaryKeyValue = this.purchasesBySku;
		if (dictionaryKeyValue != null) {
			dictionaryKeyValue.a();
		} else {
			this.purchasesBySku = new DictionaryKeyValue();
		}
	}

	/**
	 * Blocks until the consume listener sets consumeResponseCode, then maps responseCode: a result
	 * of 0 returns 101. An exception returns to_result_code(6), which is 105.
	 */
	public int consumePurchase(final IAPPurchase purchase) {
		this.responseCode = 105;
		this.consumeResponseCode = -1;
		try {
			i.a_2 consumeBuilder = i.b();
			consumeBuilder.b(purchase.f);
			i consumeParams = consumeBuilder.a();
			j local_ConsumeResponseListener = new j() {
				@Override
				public void a(h billingResult, String str) {
					// Purchases are reloaded before the codes are set, so when the wait loop exits
					// the cache already reflects the consume.
					refreshPurchases(IapImpl.this);
					responseCode = billingResult.b();
					setConsumeResponseCode(IapImpl.this, responseCode);
					if (billingResult.b() == 0) {
						log("Successfully consumed purchase: " + purchase);
					} else {
						log("Error consuming purchase " + purchase);
					}
				}
			};

			billingClient.b(
					consumeParams,
					local_ConsumeResponseListener
			);
			while (this.consumeResponseCode == -1) {
				Utility.G0(1000);
			}
			return to_result_code(this.responseCode);
		} catch (Exception e) {
			e.printStackTrace();
			Utility.y0("IAP->consume", e);
			return to_result_code(6);
		}
	}

	/**
	 * Tries in-app details first and then subscriptions, so up to two blocking queries run. It
	 * returns the f() value of whichever details are found, or null if neither is.
	 */
	public final String querySkuPrice(String sku) {
		DictionaryKeyValue dictionaryKeyValue = querySkuDetails(new String[]{sku}, "inapp");
		SkuDetails skuDetails = (SkuDetails) dictionaryKeyValue.c(sku);
		if (skuDetails != null) {
			return skuDetails.f();
		}
		SkuDetails skuDetails2 = (SkuDetails) querySkuDetails(new String[]{sku}, "subs").c(sku);
		if (skuDetails2 != null) {
			return skuDetails2.f();
		}
		return null;
	}

	public IAP.PendingPurchases getPendingPurchases() {
		return this.pendingPurchases;
	}

	/**
	 * Same as getSubsProducts, but for "inapp": the result has strArr's length and null where no
	 * details exist.
	 */
	public IAPProduct[] getInAppProducts(String[] strArr) {
		SkuDetails skuDetails;
		DictionaryKeyValue productDetail = querySkuDetails(strArr, "inapp");
		IAPProduct[] IAPProducts = new IAPProduct[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			if ((skuDetails = (SkuDetails) productDetail.c(strArr[i])) != null) {
				logMessage("product iad: " + skuDetails.toString());
				String b_SKU = skuDetails.e();
				String b_Desc = skuDetails.b();
				String b_PriceAmountMicros = skuDetails.d();
				String b_Price_Currency_code = skuDetails.a();
				String b_title = skuDetails.f();
				IAPPurchase iAPPurchase = findCachedPurchase(strArr[i]);
				String b_billing_cycles = skuDetails.g();
				double b_priceAmount = skuDetails.c();
				IAPProduct IAPProduct = new IAPProduct(b_title, b_SKU, b_Price_Currency_code, b_Desc, b_PriceAmountMicros, iAPPurchase, b_billing_cycles, b_priceAmount);
				IAPProducts[i] = IAPProduct;
			}
		}
		return IAPProducts;
	}

	/**
	 * Returns null when the SKU has no cached purchase.
	 */
	public final IAPPurchase findCachedPurchase(String sku) {
		return (IAPPurchase) purchasesBySku.d(sku, null);
	}

	/**
	 * The in-app and subscription results both go into the same cache. The cache is cleared once,
	 * before the first non-null result, so if the in-app query throws or returns null it is
	 * cleared before the subscriptions instead. Each query's exception is logged separately, so
	 * the subscription query still runs.
	 */
	public final void queryExistingPurchases() {

		boolean cleanedProductsCache = false;
		try {
			Purchase.a_2 result = billingClient.f("inapp");
			if (result != null) {
				List<Purchase> list = result.a();
				this.resetPurchaseCache();
				cleanedProductsCache = true;
				this.processPurchases(list);
			}
		} catch (Exception e) {
			Debug.b("Exception at getPurchaseInfo: " + e.getMessage());
		}
		try {
			Purchase.a_2 result = billingClient.f("subs");
			if (result != null) {
				List<Purchase> list = result.a();
				if (!cleanedProductsCache) {
					this.resetPurchaseCache();
				}
				this.processPurchases(list);
			}
		} catch (Exception e) {
			Debug.b("Exception at getPurchaseInfo: " + e.getMessage());
		}

	}

	public int getResultCode() {
		return to_result_code(this.responseCode);
	}

	/**
	 * Waits for any detail query in flight, marks a new one, sends it for the given type ("inapp"
	 * or "subs") and waits again until the listener clears querying. It returns the dictionary
	 * keyed by each detail's e() string.
	 */
	public final DictionaryKeyValue querySkuDetails(String[] str_array, String str) {
		while (this.querying) {
			Utility.G0(1000);
		}
		List<String> param1List = new ArrayList<String>(Arrays.asList(str_array));
		n.a_2 builder = n.c();
		builder.b(param1List);
		builder.c(str);
		this.querying = true;
		DictionaryKeyValue r_dict = new DictionaryKeyValue();
		o ski = this.createSkuDetailsListener(r_dict);
		billingClient.g(builder.a(), ski);
		while (this.querying) {
			Utility.G0(1000);
		}
		return r_dict;

	}

	// maps a billing response code to the IAP result code used by the rest of the extension
	public int to_result_code(int BillingResponseCode) {
		// 0→101, 1→102, 7→103, 8→104, 111→111; any other value, such as 6 or -1, gives 105.
		if (BillingResponseCode != 0) {
			if (BillingResponseCode != 1) {

				if (BillingResponseCode != 7) {
					if (BillingResponseCode != 8) {
						return BillingResponseCode != 111 ? 105 : 111;
					}
					return 104;
				}
				return 103;
			}
			return 102;
		}
		return 101;
	}

}

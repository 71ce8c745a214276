/*
 * Builds one node of a tree of configurable on-screen offer panels from JSON, then loads its art,
 * shows it, animates it, handles purchases and expiry, and routes touches. The JSON constructor
 * parses position, action lists, expiry settings and nested children recursively. loadAll loads
 * assets depth-first, and onAssetLoaded creates a skeleton or bitmap object; the root reports
 * itself ready to PanelManager once every child is loaded. start or activate positions the panel
 * and runs its enter actions. After that, update drives the purchase state, expiry, ad rewards,
 * idle actions and slot transitions each frame, while draw and handleTouch walk the same tree. The
 * static value maps and the price-fetch executor are shared by every panel.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.annontations.Blocking;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.Bitmap;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GUIObject;
import com.taltavik.ext_gamemanager.GameFont;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.ext_gamemanager.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.ext_gamemanager.SoundManager;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.CollisionSpineRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;

import e.b.a.u.b;
import e.b.a.u.s.e_2;
import e.core.Services;
import e.core.collections.DictionaryKeyValue;
import e.core.store.StoreScreen;
import e.core.store.panel.BoneAnimationInfo;
import e.core.store.panel.EmbeddedPanel;
import e.core.store.panel.PricingData;
import e.core.store.panel.StoreManager;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Panel implements AnimationEventListener, ExtensionIAPListener, EmbeddedPanel
{
    /**
     * Filled by fetchPrice from executor threads under two keys per product: the product id,
     * holding "currency@formatted", and the id plus "_micros", holding the raw micros. getValue
     * reads it.
     */
    public static DictionaryKeyValueTypedConcurrent<String, String> productPrices;
    /**
     * Values shared by all panels that getValue and resolveValue consult before stored values.
     * applyOperations writes it, and getValue caches looked-up stored values here when the caller
     * passes a meaningful default.
     */
    public static DictionaryKeyValueTypedConcurrent<String, String> dynamicValues;
    public boolean isSticker;
    /**
     * Screen names this panel belongs to, compared by matchesSpots. It gains "all" when one of its
     * own start actions carries no spot condition.
     */
    public ArrayList<String> spots;
    public String panelId;
    /**
     * Absolute deadline in milliseconds, compared with getServerTime in isExpired; -1 disables it.
     */
    public long expireTime = -1;
    /**
     * Set from "maximum_launch_count"; -1 disables it. The panel expires once
     * ExtensionManager.launchCount is greater than this value.
     */
    public int maxLaunchCount = -1;
    /**
     * These three fields form a window measured from startTime. All stay -1 unless the JSON has
     * "expireDays"; when it does, any part not given becomes 0.
     */
    public int expireDays = -1;
    public int expireMinutes = -1;
    public int expireHours = -1;

    /**
     * Start of the relative expiry window. It is read back from stored value "startTime_"+panelId
     * and written on the first activate that finds it at -1.
     */
    public long startTime = -1;


    /**
     * Each action list is null when its JSON key is absent, so every run method checks for null
     * first.
     */
    public Action[] triggerActions;
    public Action[] enterActions;
    public Action[] idleActions;
    public Action[] clickActions;
    public Action[] buyActions;
    public Action[] expireActions;
    public Action[] failedPurchaseActions;
    public String assetId;
    /**
     * Purchase state. startPurchase moves it to inProgress, the purchase callbacks set complete or
     * failed, and update runs the matching actions and resets it to notStarted.
     */
    public iapStates state = iapStates.notStarted;
    /**
     * Set when loadAsset receives null JSON; isLoaded then treats the panel as loaded without an
     * asset.
     */
    public boolean assetless;

    public boolean hidden;
    /**
     * When true, update plays boneAnimation instead of moving the panel and skips children,
     * handleTouch ignores input, and draw overlays a marker on the animated bone plus the
     * collision boxes.
     */
    public boolean boneMode;
    public CollisionSpineRI collision;
    public BoneAnimationInfo boneAnimation;
    public Panel parent;
    public ArrayList<Panel> children;
    public ArrayList<JSONObject> extraObjects;
    /**
     * Children this panel currently shows. A child's isActive depends on being listed here;
     * activate clears the list and addDependency fills it.
     */
    public ArrayList<Panel> waitingFor;
    /**
     * Panels whose "start" actions start this one. collectActionSpots on those panels adds them,
     * and mergeSpots copies their spots into this panel.
     */
    public ArrayList<Panel> dependents;
    public PanelPositionInfo positionInfo;
    /**
     * Maps a screen name to its position; "default" holds the position from the "position" key.
     * updatePositionInfo picks from it.
     */
    public DictionaryKeyValue<String, PanelPositionInfo> spotPositions;
    /**
     * One label per bone, so adding a second label on the same bone replaces the first.
     */
    public DictionaryKeyValue<BoneRI, Label> labels;
    /**
     * Position captured by shiftToNextSpot, from which update interpolates toward the new slot.
     */
    public Point startPoint;
    public float positionX;
    public float positionY;
    /**
     * Interpolation factor for a slot shift. Values below 1 mean a shift is running: touches are
     * refused, and children report the parent's interpolated position.
     */
    public float transitionProgress = 1;
    /**
     * Animation id of a click animation still playing. While it is nonzero, isAnimationPending
     * stays true and touches are swallowed; onAnimationComplete resets it to 0.
     */
    public int pendingIdleAnim = 0;
    public int pendingLoopAnim = 0;
    public Action pendingAnimAction;
    /**
     * For each action, a map from animation id to the actions to trigger when that animation
     * completes. onAnimationComplete reads it using pendingAnimAction and the completed index.
     */
    public DictionaryKeyValue<Action, DictionaryKeyValue<Integer, ArrayList<Action>>> animCompleteActions;
    /**
     * Actions waiting for a rewarded ad. The first update after adWatched tries each with the
     * watch-ad event, then clears the list.
     */
    public ArrayList<Action> pendingActions;
    public Asset asset;
    public SpineSkeletonRI skeleton;
    /**
     * Set by dispatchTrigger on child panels; the parent's update then removes the child from its
     * children list.
     */
    public boolean dismissRequested;
    public GUIObject guiObject;
    /**
     * True only for purchases started by buy, so onPurchase consumes those purchases;
     * purchaseProduct clears it.
     */
    public boolean purchasePending;
    /**
     * Amount added to transitionProgress per update. At 0.05 a shift takes 20 updates;
     * setShiftStep changes it for all panels, and each JSON constructor resets it.
     */
    public static float shiftStep = 0.05f;
    public static Bitmap boneBitmap;


    /**
     * Recreates the shared maps when they are null, as after releaseResources.
     */
    public Panel()
    {
        if (productPrices == null)
        {
            productPrices = new DictionaryKeyValueTypedConcurrent<>();
        }
        if (dynamicValues == null)
        {
            dynamicValues = new DictionaryKeyValueTypedConcurrent<>();
        }
    }

    /**
     * Static resolver used by lookupValue. It checks in this order: the special names, stored
     * "str_" values, extension launch count, platform values that are not "NA", dynamicValues, and
     * finally the extension store with the default. Unlike getValue it never consults
     * productPrices or store pricing data, and it never caches.
     */
    public static String resolveValue(String value, String defaultValue)
    {
        if (value.equals("currentSpot"))
        {
            return Conditions.getScreenName(PanelManager.getCurrentSpot());
        }

        if (value.startsWith("str_"))
        {
            // Every occurrence of "str_" is removed, so "str_coins" looks up "coins". The
            // extension store is tried first, then Storage, then the default.
            value = value.replace("str_", "");
            String v = ExtensionGDX.getStoredValue(value, null);
            if (v == null)
            {
                v = Storage.getValue(value, defaultValue);
                if (v == null)
                {
                    return defaultValue;
                }
            }
            return v;
        }

        // Without extension storage, "launchCount" falls through to the platform, dynamic and
        // stored lookups below.
        if (value.equals("launchCount"))
        {
            if (PlatformService.usesExtensionStorage())
                return ExtensionGDX.getStoredValue(value, "0");
        }

        String name = ExtensionGDX.instance.getPlatformValue(value);
        if (!name.equals("NA"))
        {
            return name;
        }

        if (dynamicValues.contains(value))
        {
            return dynamicValues.getOrDefault(value, defaultValue);
        } else
        {
            String r = ExtensionGDX.getStoredValue(value, defaultValue);
            return r;
        }

    }

    /**
     * Formats a millisecond span as the two largest units. For example, 93,784,000 ms is 93,784 s:
     * 26 h, 3 min and 4 s, with 26 h split into 1 day and 2 h, giving "1d 2h". Likewise 125,000 ms
     * gives "2m 5s", and anything under one second gives "Instant".
     */
    public static String formatTime(long s)
    {
        String time = "";
        int temp = (int) (s / 1000);
        int hours = temp / 3600;
        temp = temp - (hours * 3600);
        int mins = temp / 60;
        temp = temp - (mins * 60);
        int secs = temp;

        // Days come out of the hour count after the hours are computed, so hours ends up between 0
        // and 23 whenever days is nonzero.
        int days = hours / 24;
        hours = hours - (24 * days);
        if (days == 0)
        {
            if (hours == 0)
            {
                if (mins == 0)
                {
                    if (secs == 0)
                    {
                        time = "Instant";
                    } else
                    {
                        time = secs + "s";
                    }

                } else
                {
                    time = mins + "m " + secs + "s";
                }
            } else
            {
                if (mins == 0)
                {
                    time = hours + "h";
                } else
                {
                    time = hours + "h " + mins + "m";
                }

            }

        } else
        {
            time = days + "d " + hours + "h";
        }
        return time;
    }

    /**
     * Assigned only in releaseResources, so fetchPrice needs that method to have run at least
     * once.
     */
    public static ExecutorService executor;

    /**
     * Resets shared state. It interrupts any running price fetches with shutdownNow and starts a
     * new five-thread pool. It also nulls the value maps, which the next Panel construction
     * recreates, and disposes the bone marker bitmap.
     */
    public static void releaseResources()
    {
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }
        executor = Executors.newFixedThreadPool(5);
        productPrices = null;
        dynamicValues = null;
        if (boneBitmap != null)
            boneBitmap.dispose();
        boneBitmap = null;
    }

    /**
     * Purchase progress held in the state field; see that field for the transitions.
     */
    public enum iapStates
    {
        inProgress,
        complete,
        failed,
        notStarted;
    }

    public boolean adWatched;

    /**
     * Values passed to the skeleton's setColor in draw. tintDimmed goes to panels that are not the
     * store screen's focused panel in embedded mode; tintWhite goes to all others.
     */
    public static final b tintWhite = new b(1, 1, 1, 1);
    public static final b tintDimmed = new b(1, 1, 1, 0.7f);

    /**
     * Uses the local clock, except in embedded mode with a store screen open, where the pricing
     * data's "dateMillis" string replaces it. A missing key or an unparsable value leaves the
     * local time in place.
     */
    public final long getServerTime()
    {
        long time = System.currentTimeMillis();

        if (PanelManager.embeddedMode && StoreScreen.instance != null)
        {
            PricingData data = Services.storeManager.getPricingData();
            try
            {
                time = data.getValues().get("dateMillis") != null ? Long.parseLong((String) data.getValues().get("dateMillis")) : time;
            } catch (Exception o)
            {
            }

        }
        return time;
    }


    /**
     * Recurses depth-first through all descendants; start calls it after activate.
     */
    public void startChildren()
    {
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).startChildren();
        }
    }

    public int inProgressFrames;
    /**
     * Caps how long an in-progress purchase counts as a pending animation. After 300 updates in
     * inProgress, isAnimationPending stops blocking touches even if no callback has arrived.
     */
    private static final int MAX_IN_PROGRESS_FRAMES = 300;

    /**
     * Inactive panels never block. Active ones block during a purchase that is under the frame
     * cap, or while a click animation is pending.
     */
    public final boolean isAnimationPending()
    {
        if (!isActive())
            return false;
        return (this.isPurchaseInProgress() && inProgressFrames < MAX_IN_PROGRESS_FRAMES) || pendingIdleAnim != 0;
    }


    public void setHidden(boolean value)
    {
        hidden = value;
    }

    /**
     * Gives the index of the first active child that asked to be dismissed, or 0 when there is
     * none. setShiftStep adds 1 to this and shifts the children from that index on.
     */
    public int indexOfDismissedChild()
    {
        for (int i = 0; i < children.size(); i++)
        {
            Panel c = children.get(i);
            if (c.isActive() && c.dismissRequested)
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * A panel is busy when any descendant is busy or its own animation is pending; handleTouch
     * swallows touches while this holds for the panel or its parent.
     */
    public boolean isBusy()
    {
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i).isBusy())
            {
                return true;
            }
        }

        return isAnimationPending();
    }

    /**
     * Returns Float.MAX_VALUE unless the relative window has passed. Otherwise it returns (serverT
     * - deadline) * 1000f. For example, startTime 0 with expireDays 1 puts the deadline at
     * 86,400,000; at serverT 86,400,500 this gives 500,000f.
     */
    public float getExpiredMillis()
    {
        long serverT = getServerTime();

        long newExpireOfferTime = startTime + TimeUnit.DAYS.toMillis(expireDays) + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes);

        long diff = startTime == -1 ? 0 : newExpireOfferTime - serverT;
        // Without an "expireDays" config all three parts are -1, so the sum is negative once
        // startTime is set, but this second clause keeps the window from counting as expired.
        boolean planExpired = diff < 0 && (expireDays != -1 || expireMinutes != -1 || expireHours != -1);

        float result = Float.MAX_VALUE;

        if (planExpired)
        {
            result = (serverT - newExpireOfferTime) * 1000f;
        }


        return result;
    }

    /**
     * Bone-anchored panels use the bone's world x plus their offset, and other panels use
     * center.x. While the parent is mid-shift, a child returns the parent's interpolated x
     * instead, so children travel with it.
     */
    public float getPositionX()
    {
        if (positionInfo.bone != null)
        {
            if (parent != null)
            {
                if (parent.transitionProgress < 1f)
                {
                    return parent.positionX;
                }
                return positionInfo.bone.getWorldX() + positionInfo.position.x;
            } else
            {
                return positionInfo.bone.getWorldX() + positionInfo.position.x;
            }
        } else
        {
            if (parent != null && parent.transitionProgress < 1f)
            {
                return parent.positionX;
            }
        }
        return positionInfo.center.x;
    }


    /**
     * Same rules as getPositionX, applied to the y axis.
     */
    public float getPositionY()
    {

        if (positionInfo.bone != null)
        {
            if (parent != null)
            {
                if (parent.transitionProgress < 1f)
                {
                    return parent.positionY;
                }
                return positionInfo.bone.getWorldY() + positionInfo.position.y;
            } else
            {
                return positionInfo.bone.getWorldY() + positionInfo.position.y;
            }
        } else
        {
            if (parent != null && parent.transitionProgress < 1f)
            {
                return parent.positionY;
            }
        }
        return positionInfo.center.y;
    }

    /**
     * Runs once per frame, in an order that matters. A finished or failed purchase runs its
     * actions and returns early for that frame, and so does expiry. After those come the ad
     * reward, idle actions, movement, and scale and skeleton updates; labels and children follow
     * last.
     */
    public void update()
    {
        if (!isActive())
            return;

        // Counts frames spent in inProgress up to the 300 cap and resets the count whenever the
        // state is anything else.
        if (state == iapStates.inProgress)
        {
            inProgressFrames++;
            if (inProgressFrames > MAX_IN_PROGRESS_FRAMES)
                inProgressFrames = MAX_IN_PROGRESS_FRAMES;
        } else
        {
            inProgressFrames = 0;
        }

        // State is reset before the actions run, so a buy action can start a new purchase without
        // being blocked by startPurchase's notStarted check.
        if (state == iapStates.complete)
        {
            System.out.println("IAP>> complete " + panelId);
            state = iapStates.notStarted;
            runBuyActions();
            return;
        } else if (state == iapStates.failed)
        {
            state = iapStates.notStarted;
            runFailedPurchaseActions();
            return;
        }
        // Expiry first dismisses the panel through dispatchTrigger(""), then runs the one-time
        // expire actions.
        if (isExpired())
        {
            dispatchTrigger("");
            runExpireActions();
            return;
        }
        // The flag is set by the rewarded-ad callback. The first pending action that accepts the
        // watch-ad event wins, all pending actions are dropped, and the buy actions run as for a
        // purchase.
        if (adWatched)
        {
            adWatched = false;
            for (int i = 0; i < pendingActions.size(); i++)
            {
                if (pendingActions.get(i).tryTrigger(this, Action.watchAdCompleteName))
                {
                    break;
                }
            }
            pendingActions.clear();
            runBuyActions();
        }
        runIdleActions();
        if (skeleton != null)
        {
            // Example: with shiftStep 0.05 and progress 0.5, the panel sits halfway between
            // startPoint and its new slot position. Progress reaches 1 after 20 frames, and the
            // next frame snaps to applyPosition.
            if (transitionProgress < 1)
            {
                positionX = GameManagerUtility.lerp(startPoint.x, getPositionX(), transitionProgress);
                positionY = GameManagerUtility.lerp(startPoint.y, getPositionY(), transitionProgress);
                skeleton.skeleton.setPosition(positionX, positionY);
                transitionProgress = transitionProgress + shiftStep;
            } else
            {
                // In bone mode the configured bone animation is restarted from the setup pose only
                // when a different animation is playing, so it keeps looping instead of resetting
                // every frame.
                if (boneMode)
                {
                    if (boneAnimation != null)
                    {
                        if (skeleton.getCurrentAnimation() != boneAnimation.getAnimationId())
                        {
                            skeleton.skeleton.setToSetupPose();
                            skeleton.setAnimationById(boneAnimation.getAnimationId(), true);
                        }
                    }
                } else
                {
                    transitionProgress = 1;
                    applyPosition();
                }

            }
            // The root bone scale is the asset scale times the anchor bone's scale when the panel
            // is bone-anchored, so slots scale with the parent skeleton.
            skeleton.skeleton.getRootBone().setScale(asset.scale * (positionInfo.bone != null ? positionInfo.bone.getScale() : 1));
            skeleton.update();
            collision.update();
        } else if (guiObject != null)
        {
            guiObject.setScale(asset.scale);
            guiObject.update();
        }

        Object[] keys = labels.getKeys();
        for (int i = 0; i < keys.length; i++)
        {
            BoneRI b = (BoneRI) keys[i];
            labels.get(b).update();
        }
        // Dismissed children are removed here, and their own children lists are emptied too.
        // Decrementing i keeps the next child, which slides into the same index, from being
        // skipped.
        if (!boneMode)
        {
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i).dismissRequested)
                {
                    children.get(i).children.clear();
                    children.remove(i);
                    i--;
                } else
                {
                    children.get(i).update();
                }
            }
        }

    }

    /**
     * Resolves a named value for actions and text. Embedded store pricing data wins when it has a
     * non-empty entry; "str_" is stripped from the key first. After that come computed names,
     * stored "str_" values, launch count, fetched prices, platform values, dynamicValues, and
     * finally the extension store.
     */
    public String getValue(String value, String defaultValue)
    {
        if (PanelManager.embeddedMode && StoreScreen.instance != null)
        {
            // in embedded mode the value may come from the store's pricing data
            PricingData data = Services.storeManager.getPricingData();
            DictionaryKeyValueTyped pricingValuesDictionary = new DictionaryKeyValueTyped<>(data.getValues());
            String key = value.replace("str_", "");
            if (pricingValuesDictionary.containsKey(key) && !((String) pricingValuesDictionary.getValue(key)).equals(""))
                return (String) pricingValuesDictionary.getOrDefault(key, defaultValue);

        }
        // Remaining time to the absolute deadline; a past deadline gives a negative span.
        if (value.equals("expireTime"))
        {
            long expireOfferTime = expireTime;
            long t = expireOfferTime - getServerTime();
            return formatTime(t);
        } else if (value.equals("expireDays"))
        {
            // Remaining time in the relative window, where deadline = startTime plus the
            // configured days, hours and minutes.
            long newExpireOfferTime = startTime + TimeUnit.DAYS.toMillis(expireDays) + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes);
            long t = newExpireOfferTime - getServerTime();
            return formatTime(t);
        } else if (value.startsWith("anim"))
        {
            // Any name starting with "anim" returns the current animation id of this panel's
            // skeleton.
            return "" + skeleton.getCurrentAnimation();
        } else if (value.equals("random"))
        {
            // The number comes from PlatformService.getRandom(1, 101).
            return "" + PlatformService.getRandom(1, 101);
        } else if (value.equals("currentSpot"))
        {
            return Conditions.getScreenName(PanelManager.getCurrentSpot());
        } else if (value.startsWith("str_"))
        {
            value = value.replace("str_", "");
            String v = ExtensionGDX.getStoredValue(value, null);
            if (v == null)
            {
                v = Storage.getValue(value, defaultValue);
                if (v == null)
                {
                    return defaultValue;
                }
            }

            return v;
        } else if (value.equals("launchCount"))
        {
            if (PlatformService.usesExtensionStorage())
            {
                return ExtensionGDX.getStoredValue(value, "0");
            } else
            {
                // Unlike resolveValue, launch count always resolves here: without extension
                // storage it falls back to Storage, with a default of "0".
                return Storage.getValue("launchCount", "0");
            }
        } else if (productPrices.contains(value))
        {
            return productPrices.get(value);
        }

        // A platform answer of null or "NA" means the platform has no value, so the lookup
        // continues.
        String platform = ExtensionGDX.instance.getPlatformValue(value);
        if (platform != null && !platform.equals("NA"))
        {
            return platform;
        }
        if (dynamicValues.contains(value))
        {
            return dynamicValues.getOrDefault(value, defaultValue);
        } else
        {
            String r = ExtensionGDX.getStoredValue(value, defaultValue);
            // Results are cached in dynamicValues unless the default is "not_set" or blank. For
            // example, getValue("coins", "0") caches the stored value, and later reads of "coins"
            // hit the cache before the store.
            if (!defaultValue.equals("not_set") && !defaultValue.replace(" ", "").equals(""))
            {
                dynamicValues.put(value, r);
            }

            return r;
        }

    }

    /**
     * Only a panel in notStarted begins a purchase, so repeated taps during an open purchase start
     * nothing. The result arrives through onPurchase or onPurchaseError.
     */
    public final void startPurchase(String productId, boolean isConsumable)
    {
        if (state == iapStates.notStarted)
        {
            state = iapStates.inProgress;
            ExtensionGDX.purchase(productId, this, isConsumable);
        }
    }

    public final boolean hasDependency(Panel p)
    {
        return waitingFor.contains(p);
    }

    /**
     * Any one rule is enough to expire the panel: the launch count exceeds maxLaunchCount, the
     * absolute expireTime is reached, or the relative window has passed. For example,
     * maxLaunchCount 3 with launchCount 4 expires it.
     */
    public boolean isExpired()
    {
        long serverT = getServerTime();
        boolean isExpiredCount = false;
        boolean isOfferExpired;
        boolean isplanExpired;

        isExpiredCount = maxLaunchCount != -1 && maxLaunchCount < ExtensionManager.launchCount;

        isOfferExpired = expireTime != -1 && expireTime - serverT <= 0;
        long newExpireOfferTime = startTime + TimeUnit.DAYS.toMillis(expireDays) + TimeUnit.HOURS.toMillis(expireHours) + TimeUnit.MINUTES.toMillis(expireMinutes);
        long diff = startTime == -1 ? 0 : newExpireOfferTime - serverT;
        isplanExpired = diff < 0 && (expireDays != -1 || expireMinutes != -1 || expireHours != -1);

        return isExpiredCount || isOfferExpired || isplanExpired;
    }

    /**
     * Consumable purchase path. An empty product id, or a pending reload, skips the store and goes
     * straight to onPurchase with no purchase object.
     */
    public void buy(String productID)
    {
        purchasePending = true;
        if (productID.equals(""))
        {
            onPurchase(productID, null);
        } else if (PanelManager.pendingReload)
        {
            onPurchase(productID, null);
        } else
        {
            startPurchase(productID, true);
        }
    }

    public boolean isPurchaseInProgress()
    {
        if (this.state == iapStates.inProgress)
        {
            return true;
        }
        return false;
    }

    /**
     * Records "Dynamic_"+productID as "true" in extension storage and marks the state complete, so
     * the next update runs the buy actions. Only a real purchase started through buy is consumed;
     * the pending flag is cleared first so a repeated callback does not consume it twice.
     */
    @Override
    public void onPurchase(String productID, IAPPurchase purchase)
    {
        ExtensionGDX.saveValue("Dynamic_" + productID, "true");
        state = iapStates.complete;
        if (purchase != null && purchasePending)
        {
            purchasePending = false;
            IAP.consumePurchase(purchase);
        }
        AdManager.refreshAdFreeState();
    }


    /**
     * The next update turns this state into the failed-purchase actions.
     */
    @Override
    public void onPurchaseError(String errorMsg)
    {
        state = iapStates.failed;
    }

    /**
     * A panel counts as loaded with an asset or when marked assetless, and only when every
     * descendant is loaded as well.
     */
    public final boolean isLoaded()
    {
        if (asset == null && !assetless)
        {
            return false;
        }
        for (int i = 0; i < children.size(); i++)
        {
            if (!children.get(i).isLoaded())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one Action per array element with this panel as owner. Unlike parseActionList, it
     * needs the array to exist.
     */
    public Action[] parseActions(JSONArray array) throws Exception
    {

        Action[] actions = new Action[array.length()];
        for (int a = 0; a < array.length(); a++)
        {
            actions[a] = new Action(this, array.getJSONObject(a));
        }
        return actions;
    }

    /**
     * Returns null rather than an empty array when the key is missing.
     */
    public Action[] parseActionList(JSONObject parent, String type) throws Exception
    {
        if (parent.has(type))
        {
            JSONArray actionsList = parent.getJSONArray(type);
            Action[] actions = new Action[actionsList.length()];
            for (int i = 0; i < actionsList.length(); i++)
            {
                actions[i] = new Action(this, actionsList.getJSONObject(i));
            }

            return actions;
        }
        return null;
    }

    /**
     * Loads one asset synchronously, reusing PanelManager's cached copy when the id is known. Null
     * JSON marks the panel assetless and reports it ready right away. A freshly loaded asset
     * reaches onAssetLoaded only when loading succeeded; otherwise the method throws.
     */
    @Blocking
    public final void loadAsset(JSONObject assetJson) throws Exception
    {
        if (assetJson == null)
        {
            assetless = true;
            PanelManager.onPanelReady(this);
            return;
        }
        log("<<Panel>> Loading " + panelId);
        Asset asset = PanelManager.getAsset(assetJson.getString("id"));
        if (asset == null)
        {
            asset = new Asset(assetJson, this);
            asset.load();
            if (asset.loaded)
            {
                log("<<Panel>> Loaded" + panelId);
                onAssetLoaded(asset);
            }
        } else
        {
            log("<<Panel>> Loaded from cache" + panelId);
            onAssetLoaded(asset);
        }
        if (!asset.loaded)
        {
            throw new IllegalStateException("Asset Loading Failed..");
        }
    }

    /**
     * Recursively loads all related panel assets
     */
    @Blocking
    public void loadAll(JSONObject assetJson) throws Exception
    {
        // Children load first, so when this panel's own asset arrives, allChildrenLoaded can
        // already be true and the root can report ready. Each child's asset JSON comes from
        // PanelManager.jsonCache by its asset id.
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).loadAll(PanelManager.jsonCache.get(children.get(i).assetId));
        }

        // Extra objects load before the panel's own asset, so anything they register is in place
        // when the main asset is adopted.
        for (int i = 0; i < extraObjects.size(); i++)
        {
            loadAsset(extraObjects.get(i));
        }
        loadAsset(assetJson);
    }

    /*LOGS*/
    public final void log(String msg)
    {
        System.out.println("Panel_" + panelId + ": " + msg);
    }

    /**
     * Called When the asset is loaded in Memory!
     */
    @Blocking
    public void onAssetLoaded(Asset a)
    {
        // Every loaded asset is registered, but the panel adopts it only when its id matches
        // assetId; extra assets such as fonts pass through without changing the panel.
        PanelManager.registerAsset(a, this);
        if (a.id.equals(assetId))
        {
            asset = a;
            // Skeleton assets get a skeleton wrapper with this panel passed in, plus collision
            // boxes for hit tests. Bitmap assets get a GUI object placed at the current position.
            if (a.type.equals("skeleton"))
            {
                skeleton = new SpineSkeletonRI(this, a.skeleton);
                collision = new CollisionSpineRI(skeleton.skeleton);
            } else if (a.type.equals("bitmap"))
            {
                guiObject = GUIObject.create(-1, getPositionX(), getPositionY(), a.bitmap);
            }
            // Children's slot bones can only be looked up once this parent's skeleton exists.
            for (int i = 0; i < children.size(); i++)
            {
                children.get(i).resolveBones();
            }
            // Only a root reports readiness, and only after all its children are loaded.
            if (parent == null)
            {
                Debug.log("loaded");

                if (allChildrenLoaded())
                {
                    PanelManager.onPanelReady(this);
                }
            }
        }
        // Fonts go into assetCache so addLabel can find them by id.
        if (a.type.equals("font"))
        {
            PanelManager.assetCache.put(a.id, a);
        }

    }

    public final void addLinkedPanel(Panel linked)
    {
        if (!dependents.contains(linked))
        {
            dependents.add(linked);
        }
    }

    /**
     * Adds spots to the target panel without duplicates. With no spot conditions, the target gets
     * "all" only when it is this panel. The "all" check reads this panel's spots, not the
     * target's.
     */
    public final void addSpots(ArrayList<String> newSpots, Panel to)
    {
        if (newSpots.size() == 0 && !spots.contains("all"))
        {
            if (to.equals(this))
                to.spots.add("all");
        } else
        {
            for (int i = 0; i < newSpots.size(); i++)
            {
                String spot = newSpots.get(i);
                if (!to.spots.contains(spot))
                {
                    to.spots.add(spot);
                }
            }
        }
    }

    /**
     * Scans every action list for "start" actions. This fills spot lists and the dependents of
     * started panels, so panelsById must already hold every panel that is named.
     */
    public void collectSpots()
    {
        collectActionSpots(triggerActions);
        collectActionSpots(enterActions);
        collectActionSpots(clickActions);
        collectActionSpots(idleActions);
        collectActionSpots(buyActions);
        collectActionSpots(failedPurchaseActions);
        collectActionSpots(expireActions);
    }

    /**
     * For each action it first gathers spots from conditions: "spot=home|shop" yields home and
     * shop. It then scans the action's command strings for start verbs and assigns those spots to
     * the panel being started.
     */
    public final void collectActionSpots(Action[] actions)
    {
        if (actions != null)
        {
            for (int i = 0; i < actions.length; i++)
            {
                ArrayList<String> actionSpots = new ArrayList<>();
                Action action = actions[i];

                for (int j = 0; j < action.conditions.length; j++)
                {
                    String c = action.conditions[j];
                    if (c.contains("spot"))
                    {
                        String[] parts = c.split("=")[1].split("\\|");
                        for (int k = 0; k < parts.length; k++)
                        {
                            actionSpots.add(parts[k]);
                        }
                    }

                }
                for (int x = 0; x < action.actions.length; x++)
                {

                    for (int y = 0; y < action.actions[x].length; y++)
                    {
                        String a = action.actions[x][y];
                        // The callback markers are stripped, so "start:offer2@onAnimComplete"
                        // reads as verb "start" and noun "offer2".
                        if (a.contains("@onAnimComplete"))
                        {
                            a = a.replace("@onAnimComplete", "");
                        }

                        if (a.contains("@onWatchAdComplete"))
                        {
                            a = a.replace("@onWatchAdComplete", "");
                        }

                        String[] parts = a.split(":");
                        String verb = parts[0];
                        String noun = parts.length > 1 ? parts[1] : "";
                        if (verb.equals("start"))
                        {
                            if (noun.equals(""))
                            {
                                addSpots(actionSpots, this);
                            } else
                            {
                                // The started panel records this panel as a dependent and inherits
                                // the spots of the condition.
                                Panel p = PanelManager.panelsById.get(noun);
                                p.addLinkedPanel(this);
                                addSpots(actionSpots, p);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unions the spots of all dependents into this panel. dependents is filled by the other
     * panels' collectActionSpots, so this is only complete after collectSpots has run on every
     * panel.
     */
    public void mergeSpots()
    {
        for (int i = 0; i < dependents.size(); i++)
        {
            ArrayList<String> spots = dependents.get(i).spots;
            for (int j = 0; j < spots.size(); j++)
            {
                if (!this.spots.contains(spots.get(j)))
                {
                    this.spots.add(spots.get(j));
                }
            }
        }
    }

    /**
     * Parses one panel from JSON and builds its children recursively, each with this panel as
     * parent. Every construction resets the shared shiftStep to 0.05. In embedded mode the first
     * construction also loads the bone marker bitmap.
     */
    public Panel(JSONObject jsonObject) throws Exception
    {
        if (boneBitmap == null && PanelManager.embeddedMode)
        {
            boneBitmap = new Bitmap("donotdelete/bone.png");
        }
        spots = new ArrayList<>();
        dependents = new ArrayList<>();
        shiftStep = 0.05f;
        extraObjects = new ArrayList<>();
        labels = new DictionaryKeyValue<>();
        panelId = jsonObject.getString("id");
        // Panels without "asset" get "NA" as their asset id.
        assetId = jsonObject.has("asset") ? jsonObject.getString("asset") : "NA";
        positionInfo = new PanelPositionInfo();
        if (jsonObject.has("position"))
        {
            String position = jsonObject.getString("position");
            parsePosition(position, positionInfo);
        }
        animCompleteActions = new DictionaryKeyValue<>();
        pendingActions = new ArrayList<>();
        // The failed-purchase list is read from the key "failedPurchaseAction", singular.
        triggerActions = parseActionList(jsonObject, "triggerActions");
        enterActions = parseActionList(jsonObject, "enterActions");
        idleActions = parseActionList(jsonObject, "idleActions");
        clickActions = parseActionList(jsonObject, "clickActions");
        buyActions = parseActionList(jsonObject, "buyActions");
        failedPurchaseActions = parseActionList(jsonObject, "failedPurchaseAction");
        expireActions = parseActionList(jsonObject, "expireActions");

        waitingFor = new ArrayList<>();
        children = new ArrayList<>();
        if (jsonObject.has("children"))
        {
            JSONArray childList = jsonObject.getJSONArray("children");
            for (int i = 0; i < childList.length(); i++)
            {
                Panel child = new Panel(childList.getJSONObject(i));
                children.add(child);
                child.setParent(this);
            }
        }

        // Both values are read with getString and parsed, so the JSON holds them as strings.
        if (jsonObject.has("expireTime"))
        {
            expireTime = Long.parseLong(jsonObject.getString("expireTime"));
        }
        if (jsonObject.has("maximum_launch_count"))
        {
            maxLaunchCount = Integer.parseInt(jsonObject.getString("maximum_launch_count"));
        }

        // Example: "days=1|mins=30" gives expireDays 1, expireHours 0 and expireMinutes 30. The
        // start time comes from storage, so a window started in an earlier session keeps counting.
        if (jsonObject.has("expireDays"))
        {
            startTime = Long.parseLong(ExtensionGDX.getStoredValue("startTime_" + panelId, "-1"));
            DictionaryKeyValue<String, String> valueDictionary = new DictionaryKeyValue<>();
            String[] param = jsonObject.getString("expireDays").split("\\|");
            for (int i = 0; i < param.length; i++)
            {
                String[] parts = param[i].split("=");
                valueDictionary.put(parts[0], parts[1]);
            }

            expireDays = Integer.parseInt(valueDictionary.getOrDefault("days", "0"));
            expireHours = Integer.parseInt(valueDictionary.getOrDefault("hours", "0"));
            expireMinutes = Integer.parseInt(valueDictionary.getOrDefault("mins", "0"));
        }

        if (dynamicValues == null)
        {
            dynamicValues = new DictionaryKeyValueTypedConcurrent<>();
        }
        // "default" always exists, so updatePositionInfo has a fallback for unknown screens.
        spotPositions = new DictionaryKeyValue<>();
        spotPositions.put("default", positionInfo);
        if (jsonObject.has("spotPositions"))
        {
            JSONObject spotData = jsonObject.getJSONObject("spotPositions");
            Iterator<String> dataIter = spotData.keys();
            while (dataIter.hasNext())
            {
                String spot = dataIter.next();
                PanelPositionInfo positionInfo = new PanelPositionInfo();
                parsePosition(spotData.getString(spot), positionInfo);
                spotPositions.put(spot, positionInfo);
            }
        }


        if (jsonObject.has("isSticker"))
        {
            isSticker = jsonObject.getBoolean("isSticker");
        }
        Debug.log("Panel Init done.. " + panelId);
    }

    public final boolean allChildrenLoaded()
    {
        for (int i = 0; i < children.size(); i++)
        {
            if (!children.get(i).isLoaded())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets animation ids on this panel and its direct children, then clears waitingFor, so no
     * child is active until an action adds it. A non-expired panel is then positioned for the
     * current screen, gets its start time recorded once, runs its enter actions and joins the main
     * panel list. An expired panel does none of this.
     */
    public void activate()
    {

        resetAnimIds();
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).resetAnimIds();
        }

        waitingFor.clear();
        if (!isExpired())
        {
            updatePositionInfo();
            resolveBones();
            applyPosition();
            // The first activation stores the local clock under "startTime_"+panelId; the
            // constructor reads it back later.
            if (startTime == -1)
            {
                ExtensionGDX.saveValue("startTime_" + panelId, "" + System.currentTimeMillis());
                startTime = System.currentTimeMillis();
            }
            runEnterActions();
            PanelManager.addToMainPanelList(this);
        }

    }

    /**
     * Clears the pending animations, so a hidden panel stops blocking touches, and removes the
     * panel from the main list.
     */
    public void hide()
    {
        resetAnimIds();
        PanelManager.removeFromMainPanelList(this);
    }

    /**
     * Picks the position for the current screen, or "default" when none is configured, for this
     * panel and all descendants.
     */
    public final void updatePositionInfo()
    {
        String targetSpot = Conditions.getScreenName(PanelManager.getCurrentSpot());
        PanelPositionInfo p = spotPositions.get(targetSpot);
        if (p != null)
        {
            positionInfo = p;
        } else
        {
            positionInfo = spotPositions.get("default");
        }
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).updatePositionInfo();
        }

    }


    public final void resetAnimIds()
    {
        pendingLoopAnim = 0;
        pendingIdleAnim = 0;
    }

    /**
     * Affects only skeleton panels. When the position is enabled, the safe-area offset moves x on
     * landscape screens and y on portrait screens.
     */
    public final void applyPosition()
    {
        if (skeleton != null)
        {
            float x = getPositionX();
            float y = getPositionY();
            if (positionInfo.enabled)
            {
                if (ExtensionGDX.getScreenWidth() > ExtensionGDX.getScreenHeight())
                {
                    x = adjustForScreen(positionInfo.center.x, ExtensionGDX.getScreenWidth(), x);
                } else
                {
                    y = adjustForScreen(positionInfo.center.y, ExtensionGDX.getScreenHeight(), y);
                }
            }
            skeleton.skeleton.setPosition(x, y);
        }
    }

    /**
     * Moves the position toward the screen middle. Example: on a 1920-wide landscape screen a
     * pivot at 1700 is past 960, so the offset is subtracted; a pivot at 200 gets it added.
     */
    public final float adjustForScreen(float pivot, int actual, float position)
    {
        if (pivot > actual / 2f)
        {
            position -= ExtensionGDX.getSafeAreaOffset();
        } else
        {
            position += ExtensionGDX.getSafeAreaOffset();
        }
        return position;
    }

    /**
     * Reads one of two formats. "540,960:true" sets center (540,960) and enables adjustment.
     * "bone:3:10,-5:true" names slot "3", with offset (10,-5) and adjustment enabled; its first
     * segment is ignored. Text containing "bone", or no comma, always takes the second format.
     */
    public final void parsePosition(String position, PanelPositionInfo info)
    {

        if (position.contains(",") && !position.contains("bone"))
        {
            if (position.contains(":"))
            {
                String[] parts = position.split(":");
                if (parts.length > 1)
                {
                    position = parts[0];
                    info.enabled = Boolean.parseBoolean(parts[1]);
                }
            }
            String[] parts = position.split(",");
            info.center = new Point(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]));
        } else
        {
            String[] parts = position.split(":");
            if (parts.length > 2)
            {
                String[] pos = parts[2].split(",");
                info.position = new Point(Float.parseFloat(pos[0]), Float.parseFloat(pos[1]));
                if (parts.length > 3)
                    info.enabled = Boolean.parseBoolean(parts[3]);
            }
            info.name = parts[1];
        }
    }


    /**
     * Uses the same position and adjustment as applyPosition, then applies offsets given as "+12"
     * or "-8"; "-" is checked first. PanelManager does the drawing.
     */
    public void drawText(GameFont font, String text, int maxWidth, String offsetX, String offsetY, float scaleX, float scaleY, int anchor)
    {
        float x = getPositionX();
        float y = getPositionY();
        if (positionInfo.enabled)
        {
            if (ExtensionGDX.getScreenWidth() > ExtensionGDX.getScreenHeight())
            {
                x = adjustForScreen(positionInfo.center.x, ExtensionGDX.getScreenWidth(), x);
            } else
            {
                y = adjustForScreen(positionInfo.center.y, ExtensionGDX.getScreenHeight(), y);
            }
        }
        if (offsetX != null)
        {
            if (offsetX.contains("-"))
                x -= Integer.parseInt(offsetX.split("-")[1]);
            else if (offsetX.contains("+"))
                x += Integer.parseInt(offsetX.split("\\+")[1]);
        }

        if (offsetY != null)
        {

            if (offsetY.contains("-"))
                y -= Integer.parseInt(offsetY.split("-")[1]);
            else if (offsetY.contains("+"))
                y += Integer.parseInt(offsetY.split("\\+")[1]);
        }

        PanelManager.drawText(font, text, maxWidth, x, y, scaleX, scaleY, anchor);
    }

    // topmost ancestor, or this panel when it has no parent
    @Override
    public Panel getRoot()
    {
        Panel r = parent;
        while (r != null && r.parent != null)
        {
            r = r.parent;
        }
        return r == null ? this : r;
    }

    /**
     * "panelId@anim" loops the animation on another panel, which is skipped when the id is
     * unknown; plain text loops it on this panel.
     */
    public void playAnim(String params)
    {
        if (params.contains("@"))
        {
            String[] parts = params.split("@");
            String panelID = parts[0];
            String animation = parts[1];
            Panel panel = PanelManager.panelsById.get(panelID);
            if (panel != null)
            {
                panel.skeleton.setAnimation(animation, true);
            }
        } else
        {
            skeleton.setAnimation(params, true);
        }

    }

    /**
     * The sound id is derived from the file name, and the sound is loaded on first use.
     */
    public void playSound(String wavFile)
    {
        int sound = PlatformService.stringToId(wavFile);
        if (!SoundManager.isSoundLoaded(sound))
            SoundManager.loadSound(sound, wavFile);
        SoundManager.playSound(PlatformService.stringToId(wavFile), 1, false, null);
    }

    /**
     * Sets the shared shift step; an empty value restores 0.05. It then shifts the root's active
     * children that come after the dismissed child down one slot. Example: with root children
     * [a,b,c,d] and b dismissed, c and d shift. With none dismissed, shifting starts at index 1.
     */
    public void setShiftStep(String value)
    {
        if (value.equals(""))
        {
            shiftStep = 0.05f;
        } else
        {
            shiftStep = Float.parseFloat(value);
        }
        if (parent == null)
        {
            ExtensionGDX.instance.showDialog("Error", "Parent is null, and trying to shift", true, new DialogBoxButtonInfo("Ok"));
            return;
        }
        Panel p = getRoot();
        int i = p.indexOfDismissedChild() + 1;
        while (i < p.children.size())
        {
            Panel c = p.children.get(i);
            if (c.isActive())
                c.shiftToNextSpot();
            i++;
        }
    }

    /**
     * Slot names must be numbers. "3" becomes "2", while "1" stays "1" but still re-runs the
     * transition. A name that is not a number prints the exception and leaves the panel in place.
     */
    public final void shiftToNextSpot()
    {

        try
        {
            int currentSlot = Integer.parseInt(positionInfo.name);
            if (currentSlot > 1)
                currentSlot--;
            positionInfo.name = "" + currentSlot;
            // The current position is captured before the bone is rebound, so update can
            // interpolate from the old slot to the new one.
            startPoint = new Point(getPositionX(), getPositionY());
            positionInfo.bone = parent.skeleton.skeleton.findBone(positionInfo.name);
            transitionProgress = 0;

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Binds this panel's named slot to the bone in the parent's skeleton, skipping parents without
     * a skeleton, then recurses through the children.
     */
    public final void resolveBones()
    {
        if (positionInfo.name != null)
        {
            if (parent.skeleton != null)
            {
                positionInfo.bone = parent.skeleton.skeleton.findBone(positionInfo.name);
            }
        }

        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).resolveBones();
        }
    }

    /**
     * "id" or "id@..." forwards the dismissal to that panel. An empty value hides this panel,
     * flags it so its parent's update removes it, and clears the focus on its root.
     */
    public void dispatchTrigger(String value)
    {
        if (value.contains("@"))
        {
            String panelID = value.split("@")[0];
            PanelManager.panelsById.get(panelID).dispatchTrigger("");
        } else if (!value.equals(""))
        {
            PanelManager.panelsById.get(value).dispatchTrigger("");
        } else
        {
            hide();
            if (parent != null)
            {
                dismissRequested = true;
            }
            PanelManager.clearFocusedPanel(getRoot());
        }
    }

    /**
     * As in the other run methods, actions are tried in order and the first whose tryTrigger
     * returns true stops the rest.
     */
    public void runIdleActions()
    {
        if (idleActions != null)
        {
            for (int m = 0; m < idleActions.length; m++)
            {
                if (idleActions[m].tryTrigger(this, Action.idleName))
                {
                    break;
                }
            }
        }
    }

    /**
     * Idle actions run here only when the panel has no enter list at all.
     */
    public void runEnterActions()
    {
        if (enterActions != null)
        {
            for (int i = 0; i < enterActions.length; i++)
            {
                if (enterActions[i].tryTrigger(this, Action.startName))
                {
                    break;
                }
            }
        }
        if (enterActions == null)
        {
            runIdleActions();
        }

    }

    /**
     * The stored "expired_"+panelId flag makes this run once per panel, even though update calls
     * it every frame while the panel is expired. The flag is saved before the actions run.
     * Children are tried with their own flags.
     */
    public void runExpireActions()
    {
        if (Boolean.parseBoolean(ExtensionGDX.getStoredValue("expired_" + panelId, "false")))
        {
            return;
        }
        ExtensionGDX.saveValue("expired_" + panelId, "true");
        if (expireActions != null)
        {
            for (int i = 0; i < expireActions.length; i++)
            {
                if (expireActions[i].tryTrigger(this, Action.expireName))
                {
                    break;
                }
            }
        }
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).runExpireActions();
        }
    }


    /**
     * Buy actions are tried with the exit event and repeated down the tree. Afterwards the
     * purchase state is refreshed through ExtensionGDX, and failures there are only printed.
     */
    public void runBuyActions()
    {
        if (buyActions != null)
        {
            for (int i = 0; i < buyActions.length; i++)
            {
                if (buyActions[i].tryTrigger(this, Action.exitName))
                {
                    break;
                }
            }
        }
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).runBuyActions();
        }
        try
        {
            ExtensionGDX.instance.refreshPurchaseState();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Failed-purchase actions use the exit event as well, but they do not recurse into children.
     */
    public final void runFailedPurchaseActions()
    {
        if (failedPurchaseActions != null)
        {
            for (int i = 0; i < failedPurchaseActions.length; i++)
            {
                if (failedPurchaseActions[i].tryTrigger(this, Action.exitName))
                {
                    break;
                }
            }
        }
    }

    /**
     * Returns true when a click action accepted the hit data, which lets handleTouch consume the
     * touch.
     */
    public boolean runClickActions(String data)
    {
        if (clickActions != null)
        {
            for (int i = 0; i < clickActions.length; i++)
            {
                if (clickActions[i].tryClick(this, data))
                    return true;
            }
        }

        return false;
    }

    public void setOrClearValue(String params)
    {
        String[] parts = params.split(";");
        String key = parts[0];
        String value = parts[1];
        if (value.contains("@"))
        {
            value = value.replace("@", "");
            value = getValue(value, "0");
        }
        if (value.equals("null"))
        {
            ExtensionGDX.removeValue(key);
        } else
        {
            ExtensionGDX.saveValue(key, value);
        }
    }

    /**
     * Takes "id1|x;id2"; only the part before each "|" is used, and each id's remote asset is
     * unloaded.
     */
    public void clearPanels(String params)
    {
        String[] parts = params.split(";");
        for (int i = 0; i < parts.length; i++)
        {
            String[] p = parts[i].split("\\|");
            String id = p[0];
            PanelManager.unloadRemoteAsset(id);
        }
    }

    public void showNotice(String message)
    {
        PanelManager.setFocusedPanel(getRoot());
        ExtensionGDX.instance.showDialog("Notice", message, true, new DialogBoxButtonInfo("Ok"));
    }

    /**
     * Runs on the shared executor, so the price appears in productPrices later and not on return.
     * "$gems" queries "gems". Any failure is swallowed and leaves no entry, so getValue falls
     * through to its other lookups.
     */
    public void fetchPrice(String product)
    {

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    IAPProduct[] prices = IAP.getProducts(new String[]{product.replace("$", "")});
                    if (prices != null && prices.length > 0 && prices[0] != null)
                    {
                        String formattedPrice = PriceUtils.formatMicros(prices[0].priceMicros);
                        productPrices.put(prices[0].productId + "_micros", prices[0].priceMicros + "");
                        productPrices.put(prices[0].productId, prices[0].currencyCode + "@" + formattedPrice);
                    }
                } catch (Exception e)
                {

                }
            }
        });

    }

    /**
     * Takes "k1|v1;k2|v2". A pair without "|" throws, is printed and skipped, and the rest still
     * reach updateSharedMap.
     */
    public void setSharedMap(String params)
    {
        String[] data = params.split(";");
        DictionaryKeyValue<String, String> map = new DictionaryKeyValue<>();
        for (int i = 0; i < data.length; i++)
        {
            try
            {
                String[] kv = data[i].split("\\|");
                map.put(kv[0], kv[1]);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        ExtensionGDX.instance.updateSharedMap(map.hashMap);
    }

    /**
     * Same "k|v;k|v" parsing as setSharedMap, passed on to updateSharedValues.
     */
    public void setSharedValues(String params)
    {
        String[] data = params.split(";");
        DictionaryKeyValue<String, String> map = new DictionaryKeyValue<>();
        for (int i = 0; i < data.length; i++)
        {
            try
            {
                String[] kv = data[i].split("\\|");
                map.put(kv[0], kv[1]);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        ExtensionGDX.instance.updateSharedValues(map.hashMap);
    }

    /**
     * Takes "bone=text|asset=fontId|width=300|scale=1.5", or "panelId@..." to forward to another
     * panel. The first segment names the bone and the text. Width defaults to 200, line spacing to
     * 10 and scale to 1. A font id must already be in assetCache, which onAssetLoaded fills.
     */
    public void addLabel(String params)
    {
        if (params.contains("@"))
        {
            String[] parts = params.split("@");
            String panelID = parts[0];
            String data = parts[1];
            Panel panel = PanelManager.panelsById.get(panelID);
            if (panel != null)
            {
                panel.addLabel(data);
            }
            return;
        }
        GameFont asset = null;
        String[] dat = params.split("\\|");
        String value = dat[0];

        DictionaryKeyValue<String, String> options = new DictionaryKeyValue<>();

        // Every segment needs an "="; the first segment also lands in options under the bone name,
        // where nothing reads it.
        for (int j = 0; j < dat.length; j++)
        {
            String[] parts = dat[j].split("=");
            options.put(parts[0], parts[1]);
        }
        if (options.containsKey("asset"))
        {
            String assetId = options.get("asset");
            asset = PanelManager.assetCache.get(assetId).font;
        }

        String bone = value.split("=")[0];
        String text = value.split("=")[1];
        int wdith = Integer.parseInt(options.getOrDefault("width", "200"));
        int hDist = Integer.parseInt(options.getOrDefault("verticalLineSpacing", "10"));
        float scale = Float.parseFloat(options.getOrDefault("scale", "1f"));
        BoneRI b = skeleton.skeleton.findBone(bone);
        Label label = new Label(asset, this, text, b, wdith, hDist, scale);
        labels.put(b, label);
    }

    /**
     * Takes "a=1|b=2"; segments without a value are skipped, and the rest are persisted through
     * PanelManager.
     */
    public void setDictionaryValues(String params)
    {
        DictionaryKeyValueTyped<String, String> values = new DictionaryKeyValueTyped<>();
        String[] data = params.split("\\|");
        for (int i = 0; i < data.length; i++)
        {
            String[] dat = data[i].split("=");
            if (dat.length > 1)
                values.put(dat[0], dat[1]);
        }
        PanelManager.getInstance().persistConfig(values);
    }

    public void addObject(JSONObject object)
    {
        extraObjects.add(object);
    }

    /**
     * The argument is ignored; opening the store only deallocates every panel.
     */
    public void openStore(String x)
    {
        PanelManager.deallocateAllPanels();
    }

    public void addDependency(Panel panel)
    {
        if (!waitingFor.contains(panel))
        {
            waitingFor.add(panel);
        }
    }

    /**
     * The reward callback only sets a flag; the pending actions and buy actions run on the next
     * update.
     */
    public void watchAd()
    {
        ExtensionGDX.showRewardedAd(new CustomAdEventListener()
        {
            @Override
            public void onAdEvent()
            {
                setAdWatched(Panel.this, true);
            }
        }, "dynamicIAPWatchAD");
    }

    public static boolean setAdWatched(Panel panel, boolean value)
    {
        panel.adWatched = value;
        return value;
    }


    /**
     * Prepares the animation-complete callbacks for every action list, so animCompleteActions is
     * filled before any animation ends.
     */
    public void bindAllActions()
    {
        bindActions(triggerActions);
        bindActions(enterActions);
        bindActions(idleActions);
        bindActions(buyActions);
        bindActions(clickActions);
        bindActions(expireActions);
        bindActions(failedPurchaseActions);
    }

    public final void bindActions(Action[] actions)
    {
        if (actions != null)
        {
            for (int j = 0; j < actions.length; j++)
            {
                actions[j].prepareAnimCallbacks(this);
            }
        }
    }

    /**
     * Applies "#key+=n", "#key-=n" or "#key=v" to dynamicValues after dropping "#". The "=" case
     * is tested last because the other two also contain "=". Example: "#coins+=5" with coins at
     * "10" stores "15". "#offer=random" stores the result of getValue("random").
     */
    public void applyOperations(String value)
    {
        value = value.replace("#", "");
        String key;
        String v = "0";

        if (value.contains("+="))
        {
            String[] parts = value.split("\\+=");
            key = parts[0];
            int amount = Integer.parseInt(parts[1]);
            int x = Integer.parseInt(getValue(key, "0")) + amount;
            v = x + "";
            dynamicValues.put(key, "" + v);
        } else if (value.contains("-="))
        {
            String[] parts = value.split("-=");
            key = parts[0];
            int amount = Integer.parseInt(parts[1]);
            int x = Integer.parseInt(getValue(key, "0")) - amount;
            v = x + "";
            dynamicValues.put(key, "" + v);
        } else if (value.contains("="))
        {
            String[] parts = value.split("=");
            key = parts[0];
            v = parts[1];
            if (v.contains("@str_") || v.contains("str_") || v.equals("random") || v.contains("@"))
            {
                v = v.replace("@", "");
                v = getValue(v, "0");
            }
            dynamicValues.put(key, "" + v);
        }
    }

    /**
     * Non-consumable path. A store manager handles the purchase when present. Otherwise the same
     * shortcuts as buy apply, and purchasePending stays false, so onPurchase never consumes.
     */
    public void purchaseProduct(final String productId)
    {
        purchasePending = false;
        StoreManager m = Services.storeManager;
        if (m != null)
        {
            m.purchase(productId, this);
        } else
        {
            if (productId.equals(""))
            {
                onPurchase(productId, null);
            } else if (PanelManager.pendingReload)
            {
                onPurchase(productId, null);
            } else
            {
                startPurchase(productId, false);
            }
        }
    }

    /**
     * Returns true when the touch is consumed. Busy panels, or panels whose parent is busy,
     * swallow touches. Children are tested from last to first, the reverse of draw order, so the
     * child drawn on top gets the touch first.
     */
    public boolean handleTouch(float x, float y)
    {
        if (!isActive())
            return false;
        if (boneMode)
            return false;
        if (transitionProgress < 1)
            return false;
        if (isBusy())
        {
            return true;
        } else if (parent != null && parent.isBusy())
        {
            return true;
        }
        for (int i = children.size() - 1; i >= 0; i--)
        {
            Panel panel = children.get(i);
            if (panel.handleTouch(x, y))
            {
                return true;
            }
        }

        // A hit on a named box consumes the touch even if no click action matched. A miss passes
        // "null" and lets the click actions decide.
        if (collision != null)
        {
            String e = collision.getCollidingBox(x, y);
            boolean r = runClickActions(e.equals("") ? "null" : e);
            return e.equals("") ? r : true;
        } else if (guiObject != null)
        {
            boolean result = guiObject.contains((int) x, (int) y);
            if (result)
                runClickActions("");
            return result;
        }

        return false;
    }

    /**
     * Plays an animation once on this panel or on "panelId@anim". The animation restarts only when
     * a different id is playing. A start event records it as the loop animation and updates the
     * skeleton at once; a click event records it as pending idle, which blocks touches until it
     * completes.
     */
    public void setAnimation(Action action, String anim, String event)
    {
        System.out.println("IAP>> complete, Setting Anim " + anim);
        if (anim.contains("@"))
        {
            String[] params = anim.split("@");
            String panelID = params[0];
            String animName = params[1];
            int loopAnim = PlatformService.stringToId(animName);
            Panel panel = PanelManager.panelsById.get(panelID);
            if (panel != null)
            {
                // An animation started from an animation-complete callback hands the wait to the
                // parent action, so chained callbacks are looked up under the parent.
                if (!event.equals(Action.animCompleteName))
                {
                    panel.pendingAnimAction = action;
                } else
                {
                    panel.pendingAnimAction = action.parent;
                }

                if (panel.skeleton.getCurrentAnimation() != loopAnim)
                {
                    panel.skeleton.setAnimation(animName, false);
                }
                if (event.equals(Action.startName))
                {
                    panel.pendingLoopAnim = loopAnim;
                    panel.skeleton.update();
                } else
                {
                    panel.pendingLoopAnim = 0;
                }

                if (event.equals(Action.clickName))
                {
                    panel.pendingIdleAnim = loopAnim;
                } else
                {
                    panel.pendingIdleAnim = 0;
                }
            }
            System.out.println("IAP>> complete, Anim Set Secondary " + PlatformService.idToString(loopAnim));

        } else
        {
            int loopAnim = PlatformService.stringToId(anim);
            if (!event.equals(Action.animCompleteName))
            {
                pendingAnimAction = action;
            } else
            {
                pendingAnimAction = action.parent;
            }
            if (skeleton.getCurrentAnimation() != loopAnim)
            {
                skeleton.setAnimation(anim, false);
            }
            if (event.equals(Action.startName))
            {
                pendingLoopAnim = loopAnim;
                skeleton.update();
            } else
            {
                pendingLoopAnim = 0;
            }

            if (event.equals(Action.clickName))
            {
                pendingIdleAnim = loopAnim;
            } else
            {
                pendingIdleAnim = 0;
            }
            System.out.println("IAP>> complete, Anim Set " + PlatformService.idToString(loopAnim));
        }
    }

    @Override
    public void onPurchaseRestored(String data)
    {
        onPurchase(data, null);
    }

    /**
     * A null list matches every panel; otherwise any shared spot name matches.
     */
    public boolean matchesSpots(java.util.ArrayList<String> targetSpots)
    {
        if (targetSpots == null)
        {
            return true;
        }
        for (int a = 0; a < spots.size(); a++)
        {
            if (targetSpots.contains(spots.get(a)))
                return true;
        }
        return false;
    }

    /**
     * Draws the skeleton, the bitmap, the labels and then the children, so children appear over
     * their parent. Inactive panels draw nothing, and neither do their children.
     */
    public void draw(e_2 spriteBatch)
    {
        if (!isActive())
            return;

        if (skeleton != null)
        {
            SpineSkeletonRI.draw(spriteBatch, skeleton.skeleton);
            if (boneMode)
            {
                String anim = boneAnimation.getBoneName();
                BoneRI b = skeleton.skeleton.findBone(anim);
                Bitmap.drawBitmap(spriteBatch, boneBitmap, (int) b.getWorldX() - boneBitmap.getWidth() / 2, (int) b.getWorldY() - boneBitmap.getHeight() / 2);

                collision.draw(spriteBatch, Point.ZERO);
            } else
            {
                // Dimming applies only in embedded mode with a focused panel on the store screen;
                // with no focused panel the color is left as it was.
                if (PanelManager.embeddedMode)
                {
                    if (StoreScreen.instance != null)
                    {

                        EmbeddedPanel manager = StoreScreen.instance.focusedPanel;
                        if (manager != null)
                        {
                            if (!manager.equals(this))
                            {
                                skeleton.skeleton.setColor(tintDimmed);
                            } else
                            {
                                skeleton.skeleton.setColor(tintWhite);
                            }
                        }
                    } else
                    {
                        skeleton.skeleton.setColor(tintWhite);
                    }
                } else
                {
                    skeleton.skeleton.setColor(tintWhite);
                }
            }

        }
        // Bitmap panels are positioned here every frame, with the same adjustment as
        // applyPosition.
        if (guiObject != null)
        {

            float x = getPositionX();
            float y = getPositionY();
            if (positionInfo.enabled)
            {
                if (ExtensionGDX.getScreenWidth() > ExtensionGDX.getScreenHeight())
                {
                    x = adjustForScreen(positionInfo.center.x, ExtensionGDX.getScreenWidth(), x);
                } else
                {
                    y = adjustForScreen(positionInfo.center.y, ExtensionGDX.getScreenHeight(), y);
                }
            }
            guiObject.setPosition(x, y);
            guiObject.draw(spriteBatch);
        }
        Object[] keys = labels.getKeys();
        for (int i = 0; i < keys.length; i++)
        {
            BoneRI b = (BoneRI) keys[i];
            labels.get(b).draw(spriteBatch);
        }
        for (int i = 0; i < children.size(); i++)
        {
            children.get(i).draw(spriteBatch);
        }
    }

    /**
     * Event, loop and start notifications need no handling here; only completion drives panel
     * state.
     */
    @Override
    public void onAnimationEvent(int trackIndex, final float elapsed, String eventCompleted)
    {

    }

    @Override
    public void onAnimationLoop(int trackIndex, int loopCount)
    {

    }

    @Override
    public void onAnimationStart(int trackIndex)
    {

    }

    /**
     * Clears whichever pending animation id matches the completed index. It then runs the
     * animation-complete actions registered for pendingAnimAction under that index.
     * pendingAnimAction is cleared before they run, so a triggered action can set a new one.
     */
    @Override
    public void onAnimationComplete(int trackIndex)
    {
        if (trackIndex == pendingIdleAnim)
        {
            pendingIdleAnim = 0;
        }
        if (trackIndex == pendingLoopAnim)
        {
            pendingLoopAnim = 0;
        }
        if (pendingAnimAction != null)
        {
            if (animCompleteActions.get(pendingAnimAction) != null)
            {
                ArrayList<Action> pending = animCompleteActions.get(pendingAnimAction).get(trackIndex);
                System.out.println("IAP>> Anim Complete Action " + panelId);
                pendingAnimAction = null;
                if (pending != null)
                {
                    for (int i = 0; i < pending.size(); i++)
                    {
                        pending.get(i).tryTrigger(this, Action.animCompleteName);
                    }
                }
            }
        } else
        {
            Debug.log("last executed actions is null,Error please check...");
        }
    }

    /**
     * Unknown names resolve to "not_set".
     */
    @Override
    public String lookupValue(String value)
    {
        return resolveValue(value, "not_set");
    }

    @Override
    public String getId()
    {
        return panelId;
    }

    /**
     * A hidden panel is inactive and a root is active. A child is active only while its parent
     * lists it in waitingFor.
     */
    @Override
    public boolean isActive()
    {
        if (hidden)
        {
            return false;
        }
        if (parent == null)
        {
            return true;
        }
        return parent.hasDependency(this);
    }

    public final void setParent(Panel p)
    {
        this.parent = p;
    }

    /**
     * "id" or "id@..." starts another panel. An empty value activates this panel and then walks
     * its children.
     */
    @Override
    public void start(String params)
    {
        if (params.contains("@"))
        {
            String[] p = params.split("@");
            String panelId = p[0];
            PanelManager.panelsById.get(panelId).start("");
        } else if (!params.equals(""))
        {
            PanelManager.panelsById.get(params).start("");
        } else
        {
            activate();
            log(":-Started");
            startChildren();
        }
    }

}

/*
 * Callback taking an item tag, stored by ShopManagerV2 alongside its pending item.
 */
package com.taltavik.newgameproject.shop;

public interface PendingItemListener {
    void onPendingItem(String itemTag);
}

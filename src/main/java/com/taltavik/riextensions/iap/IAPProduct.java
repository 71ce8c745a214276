/*
 * Holds the store details of one product and, when it is owned, its purchase. getCacheKey joins
 * the name, id, description, price and currency into one string, and toString prints those fields
 * plus the purchase.
 */
package com.taltavik.riextensions.iap;

public class IAPProduct {
    public String name;
    public String description;

    public IAPPurchase purchase;
    public long timestamp;
    public String type;
    public String price;
    public String currencyCode;
    public String productId;
    public boolean consumed = false;
    public int quantity = 0;

    public String sku;
    public boolean active = true;
    /**
     * Defaults to "week"; the constructor does not set it.
     */
    public String period = "week";

    public String developerPayload;

    public IAPProduct(String name, String productId, String description, String price, String
            currencyCode, IAPPurchase purchase, String type, long timestamp, String developerPayload) {
        this.name = name;
        this.productId = productId;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
        this.purchase = purchase;
        this.timestamp = timestamp;
        this.type = type;
        this.developerPayload = developerPayload;
    }

    public String getCacheKey() {
        return name + "@" + productId + "@" + description + "@" + price + "@" + currencyCode;
    }

    @Override
    public String toString() {
        return "IAPProduct [name=" + name + ", productId=" + productId + ", description=" + description
                + ", price=" + price + ", currencyCode=" + currencyCode + ", purchases=" + purchase + "]";
    }
}

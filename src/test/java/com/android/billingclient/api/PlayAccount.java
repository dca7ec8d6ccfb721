package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test-only access to the billing stand-in's Play account: lets a test own a product, which the
 * app itself has no way to do.
 */
public final class PlayAccount {

    private PlayAccount() {
    }

    public static void own(String purchaseJson) throws JSONException {
        BillingClient.ownedPurchases.add(new Purchase(purchaseJson, ""));
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }

    public static ProductDetails productDetails(String json) throws JSONException {
        return new ProductDetails(new org.json.JSONObject(json));
    }
}

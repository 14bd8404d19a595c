// Stand-in for the store's billing client (a billing service is not rebuilt): a purchase, under
// the one-letter name the code calls.
package com.android.billingclient.api;

public class i {
    private final String sku;
    private final String purchaseToken;

    i(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return sku;
    }

    public String b() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + purchaseToken;
    }
}

// Stand-in for the store's billing client (a billing service is not rebuilt): a purchase history
// record, under the one-letter name the code calls. It carries what a purchase carries: a() the
// product id, b() the token.
package com.android.billingclient.api;

public class j extends i {
    j(String sku, String purchaseToken) {
        super(sku, purchaseToken);
    }
}

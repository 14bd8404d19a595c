// Stand-in for the store's billing client (a billing service is not rebuilt): consume parameters,
// their own builder, under the one-letter name the code calls.
package com.android.billingclient.api;

public class g {
    String token;

    public static g b() {
        return new g();
    }

    public g a(String purchaseToken) {
        token = purchaseToken;
        return this;
    }

    public g a() {
        return this;
    }
}

// Stand-in for the store's billing client (a billing service is not rebuilt): product query
// parameters, their own builder, under the one-letter name the code calls.
package com.android.billingclient.api;

import java.util.List;

public class n {
    List<String> skus;

    public static n c() {
        return new n();
    }

    public n a(List<String> skus) {
        this.skus = skus;
        return this;
    }

    /** The product type: the stand-in's store holds one type. */
    public n a(String skuType) {
        return this;
    }

    public n a() {
        return this;
    }
}

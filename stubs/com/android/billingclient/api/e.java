// Stand-in for the store's billing client (a billing service is not rebuilt): purchase launch
// parameters, their own builder, under the one-letter name the code calls.
package com.android.billingclient.api;

public class e {
    m product;

    public static e e() {
        return new e();
    }

    public e a(m product) {
        this.product = product;
        return this;
    }

    public e a() {
        return this;
    }
}

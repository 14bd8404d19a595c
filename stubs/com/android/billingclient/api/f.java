// Stand-in for the store's billing client (a billing service is not rebuilt): an answer, under the
// one-letter name the code calls.
package com.android.billingclient.api;

public class f {
    private final int responseCode;
    private final String message;

    f(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int a() {
        return responseCode;
    }

    public String b() {
        return message;
    }
}

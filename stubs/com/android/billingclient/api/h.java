// Stand-in for the store's billing client (a billing service is not rebuilt): its consume
// listener, under the one-letter name the code calls.
package com.android.billingclient.api;

public interface h {
    void a(f billingResult, String purchaseToken);
}

// Stand-in for the store's billing client (a billing service is not rebuilt): its purchases
// listener, under the one-letter name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void onPurchasesUpdated(f billingResult, List<i> purchases);
}

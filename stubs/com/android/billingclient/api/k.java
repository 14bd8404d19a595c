// Stand-in for the store's billing client (a billing service is not rebuilt): its purchase history
// listener, under the one-letter name the code calls.
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void a(f billingResult, List<j> purchaseHistory);
}

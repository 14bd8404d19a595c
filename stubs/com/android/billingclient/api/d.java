// Stand-in for the store's billing client (a billing service is not rebuilt): its connection
// listener, under the one-letter name the code calls.
package com.android.billingclient.api;

public interface d {
    /** Connected, with the response code in the result. */
    void a(f billingResult);

    /** Disconnected. */
    void a();
}
